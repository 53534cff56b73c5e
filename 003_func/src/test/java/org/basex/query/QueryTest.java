/*
 * Each test fills the database "test" through the inherited create(), runs queries or commands on
 * it and checks the items, serialized text or error codes they return; the inherited drop()
 * removes the database after each test. The cases cover the music store's lookups, the most-played
 * list, the transformer's rule lookup, the Close, Open and DropDB commands, and query errors.
 */
package org.basex.query;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.basex.core.BaseXException;
import org.basex.core.proc.Close;
import org.basex.core.proc.Open;
import org.basex.core.proc.XQuery;
import org.basex.query.func.Fun;
import org.basex.query.func.FunDef;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests the queries that read, and the database commands.
 */
public final class QueryTest extends DBTest {
  /**
   * Tests the reading queries of the music store, with the values it puts in.
   * @throws Exception exception
   */
  @Test
  public void musicStore() throws Exception {
    // The playlists element goes after deepfs inside the fsml root; &apos; makes the first
    // playlist's name it's, and p2 stays empty.
    create(MUSIC.replace("</deepfs>", "</deepfs><playlists>"
        + "<playlist name='it&apos;s'><song id='4'/><song id='1'/></playlist>"
        + "<playlist name='p2'/></playlists>"));
    assertEquals("\"/music\"", new QueryProcessor("data(//deepfs[1]/@backingstore)", ctx)
        .query().toString());
    // %s takes a file name; the query yields that file's id in folder a, or -1 when there is none.
    final String id = "let $id := //deepfs/dir[@name = 'a']/file[@name = '%s']/@id "
        + "return if (exists($id)) then data($id) else -1";
    assertEquals(1, (int) ((Iter) new QueryProcessor(String.format(id, "b.mp3"), ctx).query())
        .get(0).itr());
    // x.mp3 lies directly under deepfs, not in folder a, so $id is empty and the else branch gives
    // -1.
    assertEquals(-1, (int) query(String.format(id, "x.mp3")).get(0).itr());
    // In the query's string literal &#39; is a character reference for the apostrophe, so the
    // literal equals it's; the next check shows that eq does not match a prefix.
    assertTrue(query("exists(//playlist[@name eq 'it&#39;s'])").get(0).bool());
    assertFalse(query("exists(//playlist[@name eq 'it'])").get(0).bool());
    final SeqIter names = query("data(//playlist/@name)");
    assertEquals("it's", names.get(0).java());
    assertEquals("p2", names.get(1).java());
    // Songs come back in the order of the song elements, ids 4 then 1, so x.mp3 comes before
    // b.mp3.
    final SeqIter songs = query("for $id in //playlist[@name = 'it&#39;s']/song/@id "
        + "return //file[@id = $id]");
    assertEquals("x.mp3", ((Element) songs.get(0).java()).getAttribute("name"));
    assertEquals("b.mp3", ((Element) songs.get(1).java()).getAttribute("name"));
  }

  /**
   * Tests that the most-played query orders by counter and keeps the first 20.
   * @throws Exception exception
   */
  @Test
  public void mostPopular() throws Exception {
    final StringBuilder sb = new StringBuilder("<fsml><deepfs>");
    // Since 7 and 25 share no factor, i * 7 % 25 gives each counter from 0 to 24 once, e.g. i = 1
    // gives 7 and i = 4 gives 3.
    for(int i = 0; i < 25; i++) sb.append("<file id='").append(i).append("' counter='")
        .append(i * 7 % 25).append("'/>");
    create(sb.append("</deepfs></fsml>").toString());
    // Adding 0 makes the order numeric, so 24 sorts above 9 rather than below it; the counters are
    // distinct, so basex:random() never decides and the first 20 are 24 down to 5.
    final SeqIter si = query("(for $f in //file order by $f/@counter + 0 descending, "
        + "basex:random() return $f)[position() <= 20]");
    assertEquals(20, si.size());
    for(int i = 0; i < 20; i++) {
      assertEquals(String.valueOf(24 - i), ((Element) si.get(i).java()).getAttribute("counter"));
    }
  }

  /**
   * Tests the rule lookup of the transformer: serialized by XQuery and parsed back.
   * @throws Exception exception
   */
  @Test
  public void transformer() throws Exception {
    final String rules = "<r:Rules xmlns:r='JPSearch:schema:management'>"
        + "<r:TransformationRules toFormat=\"%s\"/></r:Rules>";
    create(String.format(rules, "mpeg7"), String.format(rules, "it's dc"));
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Inside the XQuery literal the doubled apostrophe stands for one, so only the second document
    // matches.
    new XQuery("declare namespace jps_mngt='JPSearch:schema:management'; "
        + "for $doc in collection()where $doc//jps_mngt:TransformationRules/@toFormat="
        + "'it''s dc'return $doc").execute(ctx, out);
    // The serialized document is parsed again; its root is Rules and its first child the
    // TransformationRules element.
    final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
        new ByteArrayInputStream(out.toByteArray()));
    assertEquals("it's dc", ((Element) doc.getDocumentElement().getFirstChild())
        .getAttribute("toFormat"));
  }

  /**
   * Tests that a database survives Close and is gone after DropDB.
   * @throws Exception exception
   */
  @Test
  public void commands() throws Exception {
    create(MUSIC);
    new Close().execute(ctx);
    assertNull(ctx.data);
    new Open("test").execute(ctx);
    // MUSIC holds three files with suffix mp3.
    assertEquals(3, query("//file[@suffix = 'mp3']").size());
    drop();
    try {
      new Open("test").execute(ctx);
      fail("Database still exists");
    } catch(final BaseXException ex) { }
  }

  /**
   * Tests errors in queries, and the rewrite of not(empty(...)) in a query.
   * @throws Exception exception
   */
  @Test
  public void errors() throws Exception {
    create(MUSIC);
    // Each pair holds a query and the error code it must raise.
    final String[][] bad = { { "//file[", "XPST0003" }, { "unknown(1)", "XPST0017" },
      { "basex:random(1)", "XPST0017" }, { "$x", "XPST0008" }, { "//p:x", "XPST0081" },
      { "<a>b</a>", "XPST0003" }, { "'a' + 1", "XPTY0004" }, { "//file + 1", "XPTY0004" } };
    for(final String[] b : bad) {
      try {
        query(b[0]);
        fail("Query should fail: " + b[0]);
      } catch(final QueryException ex) {
        assertEquals(b[0], b[1], ex.code());
      }
    }
    try {
      new XQuery("1 +").execute(ctx);
      fail("Command should fail");
    } catch(final BaseXException ex) { }
    // Compiling rewrites not(empty(...)) into a call of exists on the same argument.
    final QueryProcessor qp = new QueryProcessor("not(empty(//dir[@name = 'a']))", ctx);
    assertSame(FunDef.EXISTS, ((Fun) qp.compile()).func);
    assertTrue(qp.query().get(0).bool());
  }
}
