package org.basex.query.func;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.expr.Comp;
import org.basex.query.expr.Expr;
import org.basex.query.item.Bln;
import org.basex.query.item.Item;
import org.basex.query.item.Itr;
import org.basex.query.item.Nod;
import org.basex.query.item.QNm;
import org.basex.query.item.Seq;
import org.basex.query.item.Str;
import org.basex.query.iter.SeqIter;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Tests the functions of FNSimple and FNOut, called through FunDef.
 */
public final class FunTest {
  /** Query context. */
  private final QueryContext ctx = new QueryContext(null);
  /** The empty sequence. */
  private static final Item NONE = Seq.EMPTY;
  /** One item. */
  private static final Item ONE = new Str("a");
  /** Two strings. */
  private static final Item TWO = Seq.get(new Item[] { new Str("a"), new Str("b") });

  /**
   * Compiles and evaluates a call.
   * @param f function
   * @param args arguments
   * @return result value
   * @throws QueryException query exception
   */
  private Item eval(final FunDef f, final Expr... args) throws QueryException {
    return SeqIter.get(f.get(args).comp(ctx).iter(ctx)).value();
  }

  /**
   * Evaluates a call that must fail.
   * @param code expected error code
   * @param f function
   * @param args arguments
   * @return exception
   */
  private QueryException error(final String code, final FunDef f, final Expr... args) {
    try {
      fail("Expected " + code + ", got " + eval(f, args));
    } catch(final QueryException ex) {
      assertEquals(code, ex.code());
      return ex;
    }
    return null;
  }

  /**
   * Tests boolean(), not(), empty() and exists() on empty, one and several items.
   * @throws Exception exception
   */
  @Test
  public void bool() throws Exception {
    final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    final Item nodes = Seq.get(new Item[] { new Nod(doc), new Nod(doc) });
    assertSame(Bln.FALSE, eval(FunDef.BOOL, NONE));
    assertSame(Bln.TRUE, eval(FunDef.BOOL, ONE));
    assertSame(Bln.TRUE, eval(FunDef.BOOL, nodes));
    error("FORG0006", FunDef.BOOL, TWO);
    assertSame(Bln.TRUE, eval(FunDef.NOT, NONE));
    assertSame(Bln.FALSE, eval(FunDef.NOT, new Str("x")));
    assertSame(Bln.FALSE, eval(FunDef.NOT, nodes));
    error("FORG0006", FunDef.NOT, TWO);
    assertSame(Bln.TRUE, eval(FunDef.EMPTY, NONE));
    assertSame(Bln.FALSE, eval(FunDef.EMPTY, TWO));
    assertSame(Bln.FALSE, eval(FunDef.EXISTS, NONE));
    assertSame(Bln.TRUE, eval(FunDef.EXISTS, ONE));
  }

  /**
   * Tests unordered(), zero-or-one(), exactly-one() and one-or-more().
   * @throws Exception exception
   */
  @Test
  public void cardinality() throws Exception {
    assertEquals("(\"a\", \"b\")", eval(FunDef.UNORDER, TWO).toString());
    assertSame(ONE, eval(FunDef.ZEROONE, ONE));
    assertTrue(eval(FunDef.ZEROONE, NONE).e());
    error("FORG0003", FunDef.ZEROONE, TWO);
    assertSame(ONE, eval(FunDef.EXONE, ONE));
    error("FORG0005", FunDef.EXONE, NONE);
    error("FORG0005", FunDef.EXONE, TWO);
    assertEquals(2, eval(FunDef.ONEMORE, TWO).size());
    error("FORG0004", FunDef.ONEMORE, NONE);
  }

  /**
   * Tests the compile-time rewrites.
   * @throws Exception exception
   */
  @Test
  public void rewrites() throws Exception {
    final Fun empty = FunDef.EMPTY.get(TWO);
    final Expr ex = FunDef.NOT.get(empty).comp(ctx);
    assertSame(FunDef.EXISTS, ((Fun) ex).func);
    assertSame(empty.expr, ((Fun) ex).expr);
    assertSame(ex, FunDef.BOOL.get(ex).comp(ctx));
    assertTrue(FunDef.BOOL.get(ONE).comp(ctx) instanceof Fun);
    assertSame(Bln.FALSE, eval(FunDef.BOOL, new Comp(NONE, 0, false, new Itr(1))));
    assertSame(Bln.TRUE, FunDef.TRUE.get().comp(ctx));
    assertSame(Bln.FALSE, FunDef.FALSE.get().comp(ctx));
  }

  /**
   * Tests error() with its different arguments.
   */
  @Test
  public void errors() {
    assertTrue(error("FOER0000", FunDef.ERROR).getMessage().endsWith("Halted on error()."));
    final QueryException ex = error("CODE", FunDef.ERROR, new QNm("p:CODE"), new Str("Msg"), TWO);
    assertTrue(ex.getMessage().endsWith("Msg"));
    assertEquals("b", ex.iter.get(1).s());
    assertTrue(error("FOER0000", FunDef.ERROR, NONE, new Str("Msg")).getMessage().endsWith("Msg"));
    error("XPTY0004", FunDef.ERROR, NONE);
    error("XPTY0004", FunDef.ERROR, ONE);
  }

  /**
   * Tests that trace() returns its sequence and prints it with the label.
   * @throws Exception exception
   */
  @Test
  public void trace() throws Exception {
    final PrintStream err = System.err;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setErr(new PrintStream(out, true, "UTF-8"));
    try {
      assertEquals(2, eval(FunDef.TRACE, TWO, new Str("lbl")).size());
    } finally {
      System.setErr(err);
    }
    assertEquals("lbl (\"a\", \"b\")", out.toString("UTF-8").trim());
  }
}
