package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.iter.Iter;

/**
 * A conditional expression.
 */
public final class If extends Expr {
  /** Condition, then and else branch. */
  private final Expr[] expr;

  /**
   * Constructor.
   * @param c condition
   * @param t then branch
   * @param e else branch
   */
  public If(final Expr c, final Expr t, final Expr e) {
    expr = new Expr[] { c, t, e };
  }

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    compile(ctx, expr);
    return this;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    return expr[expr[0].value(ctx).bool() ? 1 : 2].iter(ctx);
  }
}
