package org.basex.query.expr;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.item.Item;
import org.basex.query.item.Itr;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;

/**
 * A FLWOR expression: for and let clauses, where, order by and return.
 */
public final class FLWOR extends Expr {
  /** For flags of the clauses. */
  private final boolean[] fors;
  /** Variable names of the clauses. */
  private final String[] vars;
  /** Score variable names of the for clauses, or null entries. */
  private final String[] scores;
  /** Bound expressions of the clauses. */
  private final Expr[] exprs;
  /** Where clause, or null; order keys; return clause (last). */
  private final Expr[] rest;
  /** Descending flags of the order keys. */
  private final boolean[] desc;

  /**
   * Constructor.
   * @param f for flags of the clauses
   * @param v variable names
   * @param s score variable names, or null entries
   * @param e bound expressions
   * @param w where clause, or null
   * @param k order keys
   * @param d descending flags of the order keys
   * @param r return clause
   */
  public FLWOR(final boolean[] f, final String[] v, final String[] s, final Expr[] e,
      final Expr w, final Expr[] k, final boolean[] d, final Expr r) {
    fors = f;
    vars = v;
    scores = s;
    exprs = e;
    desc = d;
    rest = new Expr[k.length + 2];
    rest[0] = w;
    System.arraycopy(k, 0, rest, 1, k.length);
    rest[k.length + 1] = r;
  }

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    compile(ctx, exprs);
    compile(ctx, rest);
    return this;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final Item[] old = new Item[vars.length * 2];
    for(int v = 0; v < vars.length; v++) {
      old[v] = ctx.vars.get(vars[v]);
      if(scores[v] != null) old[vars.length + v] = ctx.vars.get(scores[v]);
    }
    final ArrayList<Item[]> tuples = new ArrayList<>();
    bind(ctx, 0, tuples);
    final int k = desc.length;
    if(k != 0) {
      final QueryException[] err = { null };
      tuples.sort((a, b) -> {
        for(int i = 0; i < k; i++) {
          final Item x = a[vars.length * 2 + i], y = b[vars.length * 2 + i];
          int c = 0;
          try {
            c = x == null ? y == null ? 0 : -1 : y == null ? 1 : x.num() && y.num()
                ? Double.compare(x.dbl(), y.dbl()) : x.s().compareTo(y.s());
          } catch(final QueryException ex) {
            err[0] = ex;
          }
          if(c != 0) return desc[i] ? -c : c;
        }
        return 0;
      });
      if(err[0] != null) throw err[0];
    }
    final SeqIter si = new SeqIter();
    for(final Item[] t : tuples) {
      set(ctx, t);
      si.add(rest[k + 1].iter(ctx));
    }
    set(ctx, old);
    return si;
  }

  /**
   * Binds the variables of a clause and those after it, and records each tuple that passes
   * the where clause, with its variable values and order keys.
   * @param ctx query context
   * @param c clause
   * @param tuples tuples
   * @throws QueryException query exception
   */
  private void bind(final QueryContext ctx, final int c, final ArrayList<Item[]> tuples)
      throws QueryException {
    final int vl = vars.length;
    if(c == vl) {
      if(rest[0] != null && !rest[0].value(ctx).bool()) return;
      final Item[] t = new Item[vl * 2 + desc.length];
      for(int v = 0; v < vl; v++) {
        t[v] = ctx.vars.get(vars[v]);
        if(scores[v] != null) t[vl + v] = ctx.vars.get(scores[v]);
      }
      for(int i = 0; i < desc.length; i++) t[vl * 2 + i] = rest[i + 1].atomic(ctx);
      tuples.add(t);
    } else if(!fors[c]) {
      ctx.vars.put(vars[c], exprs[c].value(ctx));
      bind(ctx, c + 1, tuples);
    } else {
      final IdentityHashMap<org.w3c.dom.Node, Integer> sc = ctx.scores;
      if(scores[c] != null) ctx.scores = new IdentityHashMap<>();
      final SeqIter si = SeqIter.get(exprs[c].iter(ctx));
      final IdentityHashMap<org.w3c.dom.Node, Integer> map = ctx.scores;
      ctx.scores = sc;
      for(Item it; (it = si.next()) != null;) {
        ctx.vars.put(vars[c], it);
        if(scores[c] != null) {
          final Integer s = it instanceof Nod ? map.get(((Nod) it).node) : null;
          ctx.vars.put(scores[c], new Itr(s == null ? 0 : s));
        }
        bind(ctx, c + 1, tuples);
      }
    }
  }

  /**
   * Assigns the variables of a tuple.
   * @param ctx query context
   * @param t variable values, followed by score values
   */
  private void set(final QueryContext ctx, final Item[] t) {
    for(int v = 0; v < vars.length; v++) {
      ctx.vars.put(vars[v], t[v]);
      if(scores[v] != null) ctx.vars.put(scores[v], t[vars.length + v]);
    }
  }
}
