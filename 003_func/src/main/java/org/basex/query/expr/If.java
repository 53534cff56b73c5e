package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.iter.Iter;

/**
 * A conditional expression.
 */
public final class If extends Arr {
  /**
   * Constructor.
   * @param c condition
   * @param t then branch
   * @param e else branch
   */
  public If(final Expr c, final Expr t, final Expr e) {
    super(c, t, e);
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    return expr[expr[0].value(ctx).bool() ? 1 : 2].iter(ctx);
  }
}
