package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;

/**
 * A comma-separated list of expressions.
 */
public final class List extends Expr {
  /** Expressions. */
  private final Expr[] list;

  /**
   * Constructor.
   * @param l expressions
   */
  public List(final Expr[] l) {
    list = l;
  }

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    compile(ctx, list);
    return this;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final SeqIter si = new SeqIter();
    for(final Expr e : list) si.add(e.iter(ctx));
    return si;
  }
}
