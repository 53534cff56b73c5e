/*
 * Evaluates every listed expression and joins their results into one sequence, in list order.
 */
package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;

/**
 * A comma-separated list of expressions.
 */
public final class List extends Arr {
  /**
   * Constructor.
   * @param l expressions
   */
  public List(final Expr[] l) {
    super(l);
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final SeqIter si = new SeqIter();
    // Each operand is evaluated eagerly, and duplicates are kept, unlike in Path, which sorts and
    // deduplicates nodes.
    for(final Expr e : expr) si.add(e.iter(ctx));
    return si;
  }
}
