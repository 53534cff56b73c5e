package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;

/**
 * An expression with an array of operands, compiled in place.
 */
public abstract class Arr extends Expr {
  /** Operands. */
  protected final Expr[] expr;

  /**
   * Constructor.
   * @param e operands
   */
  protected Arr(final Expr... e) {
    expr = e;
  }

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    compile(ctx, expr);
    return this;
  }
}
