package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.iter.Iter;

/**
 * A variable reference.
 */
public final class VarRef extends Expr {
  /** Variable name. */
  private final String name;

  /**
   * Constructor.
   * @param n variable name
   */
  public VarRef(final String n) {
    name = n;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    return ctx.vars.get(name).iter(ctx);
  }
}
