package org.basex.query.expr;

import org.basex.query.QueryContext;
import org.basex.query.QueryException;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.query.iter.SeqIter;
import org.w3c.dom.Element;

/**
 * A direct constructor of an empty element with literal attributes.
 */
public final class CElem extends Expr {
  /** Element name. */
  private final String name;
  /** Attribute names and values, alternating. */
  private final String[] atts;

  /**
   * Constructor.
   * @param n element name
   * @param a attribute names and values, alternating
   */
  public CElem(final String n, final String[] a) {
    name = n;
    atts = a;
  }

  @Override
  public Iter iter(final QueryContext ctx) throws QueryException {
    final Element e = ctx.doc().createElementNS(null, name);
    for(int a = 0; a < atts.length; a += 2) e.setAttributeNS(null, atts[a], atts[a + 1]);
    return new SeqIter(new Nod(e));
  }
}
