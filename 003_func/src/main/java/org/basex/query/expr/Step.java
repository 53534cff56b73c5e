package org.basex.query.expr;

import java.util.Objects;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A location step: an axis, a node test and predicates.
 */
public final class Step extends Expr {
  /** Child axis. */
  public static final int CHILD = 0;
  /** Attribute axis. */
  public static final int ATTR = 1;
  /** Descendant-or-self axis. */
  public static final int DESC = 2;
  /** Axis. */
  private final int axis;
  /** Node kind that passes the test ({@link Node#TEXT_NODE} and others), 0 for any node. */
  private final short kind;
  /** Namespace URI of the tested name, or null. */
  private final String uri;
  /** Local name of the tested name. */
  private final String name;
  /** Predicates. */
  private final Expr[] preds;

  /**
   * Constructor.
   * @param a axis
   * @param k node kind, 0 for any node
   * @param u namespace URI, or null
   * @param n local name, or null
   * @param p predicates
   */
  public Step(final int a, final short k, final String u, final String n, final Expr[] p) {
    axis = a;
    kind = k;
    uri = u;
    name = n;
    preds = p;
  }

  @Override
  public Expr comp(final QueryContext ctx) throws QueryException {
    compile(ctx, preds);
    return this;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    if(!(ctx.item instanceof Nod)) Err.or(ctx.item == null ? QueryText.NOCTX : QueryText.NONODE,
        ctx.item);
    final Node n = ((Nod) ctx.item).node;
    final SeqIter si = new SeqIter();
    if(axis == ATTR) {
      final NamedNodeMap atts = n.getAttributes();
      for(int a = 0; atts != null && a < atts.getLength(); a++) add(atts.item(a), si);
    } else if(axis == CHILD) {
      for(Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) add(c, si);
    } else {
      desc(n, si);
    }
    return Filter.preds(ctx, si, preds);
  }

  /**
   * Adds a node and its descendants that pass the test.
   * @param n node
   * @param si result
   */
  private void desc(final Node n, final SeqIter si) {
    add(n, si);
    for(Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) desc(c, si);
  }

  /**
   * Adds a node if it passes the test.
   * @param n node
   * @param si result
   */
  private void add(final Node n, final SeqIter si) {
    final short t = n.getNodeType();
    if(kind == Node.TEXT_NODE ? t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE
        : kind == 0 || t == kind && name.equals(n.getLocalName() == null ? n.getNodeName()
        : n.getLocalName()) && Objects.equals(uri, n.getNamespaceURI() == null
        || n.getNamespaceURI().isEmpty() ? null : n.getNamespaceURI())) si.add(new Nod(n));
  }
}
