package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.item.Bln;
import org.basex.query.item.Type;
import org.basex.query.iter.Iter;

/**
 * A logical and.
 */
public final class And extends Arr {
  /**
   * Constructor.
   * @param l left operand
   * @param r right operand
   */
  public And(final Expr l, final Expr r) {
    super(l, r);
    type = Type.BLN;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    return Bln.get(expr[0].value(ctx).bool() && expr[1].value(ctx).bool()).iter(ctx);
  }
}
