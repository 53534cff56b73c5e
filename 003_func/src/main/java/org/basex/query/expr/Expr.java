package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Item;
import org.basex.query.item.Type;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;

/**
 * An expression of a query.
 */
public abstract class Expr {
  /** Static type of the result, or null if unknown. */
  public Type type;

  /**
   * Compiles the expression.
   * @param ctx query context
   * @return compiled expression, maybe another one
   * @throws QueryException query exception
   */
  public Expr comp(final QueryContext ctx) throws QueryException {
    return this;
  }

  /**
   * Evaluates the expression.
   * @param ctx query context
   * @return iterator over the result
   * @throws QueryException query exception
   */
  public abstract Iter iter(QueryContext ctx) throws QueryException;

  /**
   * Evaluates the expression to one value.
   * @param ctx query context
   * @return value: the empty sequence, an item or a sequence
   * @throws QueryException query exception
   */
  public Item value(final QueryContext ctx) throws QueryException {
    return SeqIter.get(iter(ctx)).value();
  }

  /**
   * Evaluates the expression to at most one atomized item.
   * @param ctx query context
   * @return atomic item, or null for the empty sequence
   * @throws QueryException if the result has more than one item
   */
  public Item atomic(final QueryContext ctx) throws QueryException {
    final Item it = value(ctx);
    if(it.size() > 1) Err.or(QueryText.SINGLE, it);
    return it.e() ? null : it.atom();
  }

  /**
   * Evaluates the expression to its atomized items.
   * @param ctx query context
   * @return atomic items
   * @throws QueryException query exception
   */
  public SeqIter atoms(final QueryContext ctx) throws QueryException {
    final Iter iter = iter(ctx);
    final SeqIter si = new SeqIter();
    for(Item it; (it = iter.next()) != null;) si.add(it.atom());
    return si;
  }

  /**
   * Checks if the expression must be kept even where its value is not needed, since it raises
   * an error.
   * @return result of check
   */
  public boolean v() {
    return false;
  }

  /**
   * Compiles the given expressions in place.
   * @param ctx query context
   * @param ex expressions
   * @throws QueryException query exception
   */
  protected static void compile(final QueryContext ctx, final Expr... ex) throws QueryException {
    for(int e = 0; e < ex.length; e++) if(ex[e] != null) ex[e] = ex[e].comp(ctx);
  }
}
