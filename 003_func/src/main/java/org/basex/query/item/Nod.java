/*
 * Wraps a DOM node as a query item. The item is always true and atomizes to an untyped value of
 * its text content. For display, it is serialized as markup.
 */
package org.basex.query.item;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.basex.data.Data;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A node item, wrapping a DOM node.
 */
public final class Nod extends Item {
  /** DOM node. */
  public final Node node;

  /**
   * Constructor.
   * @param n DOM node
   */
  public Nod(final Node n) {
    super(Type.NOD);
    node = n;
  }

  @Override
  public boolean bool() {
    return true;
  }

  @Override
  public Item atom() {
    return new Str(s(), Type.ATM);
  }

  @Override
  public String s() {
    // A document takes its string value from its root element; a missing element or null text
    // content gives the empty string.
    final Node n = node instanceof Document ? ((Document) node).getDocumentElement() : node;
    final String s = n == null ? null : n.getTextContent();
    return s == null ? "" : s;
  }

  @Override
  public Object java() {
    return node;
  }

  @Override
  public String toString() {
    // Attributes print as name="value"; other nodes are serialized as UTF-8, and the node name is
    // used if serialization fails.
    if(node.getNodeType() == Node.ATTRIBUTE_NODE) {
      return node.getNodeName() + "=\"" + node.getNodeValue() + '"';
    }
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      Data.serialize(node, out);
    } catch(final IOException ex) {
      return node.getNodeName();
    }
    return out.toString(java.nio.charset.StandardCharsets.UTF_8);
  }
}
