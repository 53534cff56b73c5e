package org.basex.query.expr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Item;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;
import org.w3c.dom.Node;

/**
 * A path: each step is evaluated with every node of the previous one as context.
 */
public final class Path extends Arr {
  /**
   * Constructor.
   * @param s steps
   */
  public Path(final Expr[] s) {
    super(s);
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    SeqIter cur = SeqIter.get(expr[0].iter(ctx));
    final Item fi = ctx.item;
    final int fp = ctx.pos, fs = ctx.size;
    for(int s = 1; s < expr.length; s++) {
      final SeqIter res = new SeqIter();
      final int n = cur.size();
      for(int i = 0; i < n; i++) {
        ctx.item = cur.get(i);
        if(!(ctx.item instanceof Nod)) Err.or(QueryText.NONODE, ctx.item);
        ctx.pos = i + 1;
        ctx.size = n;
        res.add(expr[s].iter(ctx));
      }
      cur = n > 1 ? order(ctx, res) : res;
    }
    ctx.item = fi;
    ctx.pos = fp;
    ctx.size = fs;
    return cur;
  }

  /**
   * Puts nodes in document order, without duplicates.
   * @param ctx query context
   * @param si items
   * @return ordered items
   * @throws QueryException if nodes are mixed with atomic values
   */
  private static SeqIter order(final QueryContext ctx, final SeqIter si) throws QueryException {
    final IdentityHashMap<Node, Item> map = new IdentityHashMap<>();
    boolean atom = false;
    for(int i = 0; i < si.size(); i++) {
      if(si.get(i) instanceof Nod) map.putIfAbsent(((Nod) si.get(i)).node, si.get(i));
      else atom = true;
    }
    if(map.isEmpty()) return si;
    if(atom) Err.or(QueryText.MIXED);
    final ArrayList<Item> list = new ArrayList<>(map.values());
    list.sort(Comparator.comparingInt(it -> ctx.pre(((Nod) it).node)));
    return new SeqIter(list.toArray(new Item[0]));
  }
}
