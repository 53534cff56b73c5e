package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;
import org.w3c.dom.Node;

/**
 * The context item ({@code .}) or the root of its document ({@code /}); without a context item,
 * the documents of the database.
 */
public final class Ctx extends Expr {
  /** Root flag. */
  private final boolean root;

  /**
   * Constructor.
   * @param r root flag
   */
  public Ctx(final boolean r) {
    root = r;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    if(ctx.item == null) return ctx.docs();
    if(!root) return ctx.item.iter(ctx);
    if(!(ctx.item instanceof Nod)) Err.or(QueryText.NONODE, ctx.item);
    final Node n = ((Nod) ctx.item).node;
    return new SeqIter(new Nod(n.getNodeType() == Node.DOCUMENT_NODE ? n : n.getOwnerDocument()));
  }
}
