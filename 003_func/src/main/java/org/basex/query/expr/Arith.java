package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Dbl;
import org.basex.query.item.Item;
import org.basex.query.item.Itr;
import org.basex.query.item.Type;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;

/**
 * An addition; untyped operands are cast to doubles.
 */
public final class Arith extends Arr {
  /**
   * Constructor.
   * @param l left operand
   * @param r right operand
   */
  public Arith(final Expr l, final Expr r) {
    super(l, r);
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final Item a = num(expr[0].atomic(ctx)), b = num(expr[1].atomic(ctx));
    if(a == null || b == null) return new SeqIter();
    return (a.type == Type.ITR && b.type == Type.ITR ? new Itr(a.itr() + b.itr())
        : new Dbl(a.dbl() + b.dbl())).iter(ctx);
  }

  /**
   * Returns an operand as a number.
   * @param it atomic item, or null
   * @return number, or null
   * @throws QueryException if the item is no number
   */
  private static Item num(final Item it) throws QueryException {
    if(it == null || it.num()) return it;
    return it.type == Type.ATM ? new Dbl(it.dbl()) : Err.or(QueryText.TYPE, "number", it.type, it);
  }
}
