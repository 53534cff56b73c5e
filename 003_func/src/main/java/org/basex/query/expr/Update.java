package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Item;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An updating expression; its update is applied when the query ends.
 */
public final class Update extends Arr {
  /** Insert after the target. */
  public static final int AFTER = 0;
  /** Insert as last child into the target. */
  public static final int INTO = 1;
  /** Delete the target nodes. */
  public static final int DELETE = 2;
  /** Replace the value of the target. */
  public static final int REPLACE = 3;
  /** Kind of update. */
  private final int kind;
  /**
   * Constructor.
   * @param k kind of update
   * @param t target
   * @param s source nodes or new value, or null
   */
  public Update(final int k, final Expr t, final Expr s) {
    super(t, s);
    kind = k;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final SeqIter trg = SeqIter.get(expr[0].iter(ctx));
    if(kind == DELETE) {
      for(Item it; (it = trg.next()) != null;) {
        if(!(it instanceof Nod)) Err.or(QueryText.TARGET, it);
        final Node n = ((Nod) it).node;
        ctx.deletes.add(() -> {
          final Element o = n instanceof Attr ? ((Attr) n).getOwnerElement() : null;
          if(o != null) {
            o.removeAttributeNode((Attr) n);
          } else if(n.getParentNode() != null) {
            n.getParentNode().removeChild(n);
          }
        });
      }
      return new SeqIter();
    }
    if(trg.size() != 1 || !(trg.get(0) instanceof Nod)) Err.or(QueryText.TARGET, trg);
    final Node t = ((Nod) trg.get(0)).node;
    if(kind == REPLACE) {
      final String v = expr[1].atoms(ctx).value().s();
      ctx.updates.add(() -> {
        if(t.getNodeType() == Node.ELEMENT_NODE) t.setTextContent(v);
        else t.setNodeValue(v);
      });
      return new SeqIter();
    }
    final Node p = t.getParentNode();
    if(kind == AFTER && p == null) Err.or(QueryText.TARGET, trg);
    final Document d = t.getOwnerDocument() == null ? (Document) t : t.getOwnerDocument();
    final SeqIter src = SeqIter.get(expr[1].iter(ctx));
    ctx.updates.add(() -> {
      Node ref = kind == AFTER ? t.getNextSibling() : null;
      for(Item it; (it = src.next()) != null;) {
        final Node n = it instanceof Nod ? d.importNode(((Nod) it).node, true)
            : d.createTextNode(it.s());
        (kind == AFTER ? p : t).insertBefore(n, ref);
      }
    });
    return new SeqIter();
  }
}
