/*
 * Runs a query on the context's database and writes each result item to the stream: non-attribute
 * nodes are serialized as XML, while attributes and atomic values are written as text. Nothing is
 * written when the stream is null.
 */
package org.basex.core.proc;

import java.io.OutputStream;

import org.basex.core.Context;
import org.basex.data.Data;
import org.basex.query.QueryProcessor;
import org.basex.query.item.Item;
import org.basex.query.item.Nod;
import org.basex.query.iter.Iter;
import org.basex.util.Token;
import org.w3c.dom.Node;

/**
 * Runs a query and writes its results: nodes as XML, atomic values as text.
 */
public final class XQuery extends Proc {
  /** Query. */
  private final String query;

  /**
   * Constructor.
   * @param q query
   */
  public XQuery(final String q) {
    query = q;
  }

  @Override
  protected void run(final Context ctx, final OutputStream out) throws Exception {
    // query() has already applied pending updates, so they take effect even when out is null.
    final Iter iter = new QueryProcessor(query, ctx).query();
    boolean atom = false;
    for(Item it; out != null && (it = iter.next()) != null;) {
      if(it instanceof Nod && ((Nod) it).node.getNodeType() != Node.ATTRIBUTE_NODE) {
        Data.serialize(((Nod) it).node, out);
        atom = false;
      } else {
        // Adjacent text items are space-separated, e.g. 1 then 2 gives "1 2"; a serialized node
        // resets the flag.
        if(atom) out.write(' ');
        out.write(Token.token(it instanceof Nod ? it.toString() : it.s()));
        atom = true;
      }
    }
  }
}
