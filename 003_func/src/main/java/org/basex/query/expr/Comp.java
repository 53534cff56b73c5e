package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Bln;
import org.basex.query.item.Item;
import org.basex.query.item.Type;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;

/**
 * A general ({@code =}, {@code !=}, {@code <}, ...) or value ({@code eq}, {@code ne}, ...)
 * comparison.
 */
public final class Comp extends Arr {
  /** General operators, in the order of the value operators. */
  public static final String[] GEN = { "=", "!=", "<=", ">=", "<", ">" };
  /** Value operators. */
  public static final String[] VAL = { "eq", "ne", "le", "ge", "lt", "gt" };
  /** Operator: index in {@link #GEN}. */
  private final int op;
  /** General comparison flag. */
  private final boolean gen;

  /**
   * Constructor.
   * @param l left operand
   * @param o operator: index in {@link #GEN}
   * @param g general comparison flag
   * @param r right operand
   */
  public Comp(final Expr l, final int o, final boolean g, final Expr r) {
    super(l, r);
    op = o;
    gen = g;
    if(g) type = Type.BLN;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    if(!gen) {
      final Item a = expr[0].atomic(ctx), b = expr[1].atomic(ctx);
      return a == null || b == null ? new SeqIter() : Bln.get(ok(cmp(a, b, false))).iter(ctx);
    }
    final SeqIter l = expr[0].atoms(ctx), r = expr[1].atoms(ctx);
    for(int i = 0; i < l.size(); i++) {
      for(int j = 0; j < r.size(); j++) {
        if(ok(cmp(l.get(i), r.get(j), true))) return Bln.TRUE.iter(ctx);
      }
    }
    return Bln.FALSE.iter(ctx);
  }

  /**
   * Checks a comparison result against the operator.
   * @param c comparison result
   * @return result of check
   */
  private boolean ok(final int c) {
    return op == 0 ? c == 0 : op == 1 ? c != 0 : op == 2 ? c <= 0 : op == 3 ? c >= 0
        : op == 4 ? c < 0 : c > 0;
  }

  /**
   * Compares two atomic items: numbers as numbers (with untyped values, in a general
   * comparison, cast to numbers), booleans as booleans, else as strings.
   * @param a first item
   * @param b second item
   * @param g general comparison flag
   * @return comparison result
   * @throws QueryException if the items cannot be compared
   */
  public static int cmp(final Item a, final Item b, final boolean g) throws QueryException {
    if(a.num() || b.num()) {
      if(!num(a, g) || !num(b, g)) Err.or(QueryText.TYPE, a.type, b.type, b);
      return Double.compare(a.dbl(), b.dbl());
    }
    if(a.type == Type.BLN || b.type == Type.BLN) {
      if(a.type != b.type) Err.or(QueryText.TYPE, a.type, b.type, b);
      return Boolean.compare(a.bool(), b.bool());
    }
    return a.s().compareTo(b.s());
  }

  /**
   * Checks if an item is compared as a number.
   * @param it item
   * @param g general comparison flag
   * @return result of check
   */
  private static boolean num(final Item it, final boolean g) {
    return it.num() || g && it.type == Type.ATM;
  }
}
