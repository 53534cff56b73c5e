package org.basex.query;

import org.basex.core.Context;
import org.basex.query.expr.Expr;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;

/**
 * Parses, compiles and evaluates a query on the database of a context.
 */
public final class QueryProcessor {
  /** Query. */
  private final String query;
  /** Query context. */
  private final QueryContext ctx;
  /** Compiled expression, or null. */
  private Expr root;

  /**
   * Constructor.
   * @param q query
   * @param c database context
   */
  public QueryProcessor(final String q, final Context c) {
    query = q;
    ctx = new QueryContext(c);
  }

  /**
   * Parses and compiles the query, once.
   * @return compiled expression
   * @throws QueryException syntax error
   */
  public Expr compile() throws QueryException {
    if(root == null) root = new QueryParser(query).parse().comp(ctx);
    return root;
  }

  /**
   * Evaluates the query; pending updates are then applied and the database is written back.
   * @return iterator over the whole result
   * @throws QueryException query exception
   */
  public Iter query() throws QueryException {
    final SeqIter si = SeqIter.get(compile().iter(ctx));
    ctx.update();
    return si;
  }

  /**
   * Evaluates the query, as {@link #query()} does.
   * @return iterator over the whole result
   * @throws QueryException query exception
   */
  public Iter iter() throws QueryException {
    return query();
  }
}
