package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.item.Item;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;

/**
 * An expression followed by predicates.
 */
public final class Filter extends Expr {
  /** Filtered expression. */
  private Expr expr;
  /** Predicates. */
  private final Expr[] preds;

  /**
   * Constructor.
   * @param e filtered expression
   * @param p predicates
   */
  public Filter(final Expr e, final Expr[] p) {
    expr = e;
    preds = p;
  }

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    expr = expr.comp(ctx);
    compile(ctx, preds);
    return this;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    return preds(ctx, SeqIter.get(expr.iter(ctx)), preds);
  }

  /**
   * Filters items by predicates: a number keeps the item at that position, another value keeps
   * the items for which it is true. The full-text scores of kept nodes are recorded.
   * @param ctx query context
   * @param si items
   * @param preds predicates
   * @return kept items
   * @throws QueryException query exception
   */
  static SeqIter preds(final QueryContext ctx, final SeqIter si, final Expr[] preds)
      throws QueryException {
    final Item fi = ctx.item;
    final int fp = ctx.pos, fs = ctx.size, sc = ctx.score;
    SeqIter cur = si;
    for(final Expr p : preds) {
      final SeqIter res = new SeqIter();
      final int n = cur.size();
      for(int i = 0; i < n; i++) {
        final Item it = cur.get(i);
        ctx.item = it;
        ctx.pos = i + 1;
        ctx.size = n;
        ctx.score = 0;
        final Item v = p.value(ctx);
        if(v.num() ? v.dbl() == i + 1 : v.bool()) {
          res.add(it);
          if(ctx.scores != null && it instanceof Nod) {
            ctx.scores.merge(((Nod) it).node, ctx.score, Integer::sum);
          }
        }
      }
      cur = res;
    }
    ctx.item = fi;
    ctx.pos = fp;
    ctx.size = fs;
    ctx.score = sc;
    return cur;
  }
}
