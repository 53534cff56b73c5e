package org.basex.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.basex.core.Context;
import org.basex.query.item.Item;
import org.basex.query.item.Nod;
import org.basex.query.iter.SeqIter;
import org.basex.query.util.Err;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The state of one query evaluation: focus, variables, pending updates and scores.
 */
public final class QueryContext {
  /** Database context, or null. */
  public final Context context;
  /** Variable values. */
  public final HashMap<String, Item> vars = new HashMap<>();
  /** Context item, or null. */
  public Item item;
  /** Context position. */
  public int pos;
  /** Context size. */
  public int size;
  /** Pending inserts and replacements, applied when the query ends. */
  public final ArrayList<Runnable> updates = new ArrayList<>();
  /** Pending deletions, applied after the other updates. */
  public final ArrayList<Runnable> deletes = new ArrayList<>();
  /** Full-text scores of the filtered nodes, while a score variable is bound; else null. */
  public IdentityHashMap<Node, Integer> scores;
  /** Full-text terms matched in the current predicate. */
  public int score;
  /** Document order of the nodes seen so far. */
  private IdentityHashMap<Node, Integer> order;
  /** Document of the constructed nodes. */
  private Document doc;

  /**
   * Constructor.
   * @param ctx database context, or null
   */
  public QueryContext(final Context ctx) {
    context = ctx;
  }

  /**
   * Reports evaluation info, such as trace output, to standard error.
   * @param str info
   */
  public void evalInfo(final String str) {
    System.err.println(str);
  }

  /**
   * Returns the documents of the opened database.
   * @return document nodes
   * @throws QueryException if no database is opened
   */
  public SeqIter docs() throws QueryException {
    if(context == null || context.data == null) Err.or(QueryText.NODB);
    final SeqIter si = new SeqIter();
    for(final Document d : context.data.docs) si.add(new Nod(d));
    return si;
  }

  /**
   * Returns the document that holds constructed nodes.
   * @return document
   * @throws QueryException if no document can be created
   */
  public Document doc() throws QueryException {
    try {
      if(doc == null) doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    } catch(final Exception ex) {
      Err.or(QueryText.UPDATE, ex);
    }
    return doc;
  }

  /**
   * Returns the position of a node in document order.
   * @param n node
   * @return position
   */
  public int pre(final Node n) {
    if(order == null) {
      order = new IdentityHashMap<>();
      if(context != null && context.data != null) for(final Node d : context.data.docs) index(d);
    }
    Integer i = order.get(n);
    if(i == null) {
      Node r = n;
      for(Node p = r; p != null; p = p instanceof Attr ? ((Attr) p).getOwnerElement()
          : p.getParentNode()) r = p;
      index(r);
      i = order.get(n);
    }
    return i;
  }

  /**
   * Numbers a node and its descendants in document order.
   * @param n node
   */
  private void index(final Node n) {
    order.put(n, order.size());
    final NamedNodeMap atts = n.getAttributes();
    for(int a = 0; atts != null && a < atts.getLength(); a++) order.put(atts.item(a), order.size());
    for(Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) index(c);
  }

  /**
   * Applies the pending updates and writes the changed database back.
   * @throws QueryException if an update or the writing fails
   */
  public void update() throws QueryException {
    if(updates.isEmpty() && deletes.isEmpty()) return;
    try {
      for(final Runnable r : updates) r.run();
      for(final Runnable r : deletes) r.run();
      updates.clear();
      deletes.clear();
      if(context != null && context.data != null) context.data.flush();
    } catch(final Exception ex) {
      Err.or(QueryText.UPDATE, ex.getMessage());
    }
  }
}
