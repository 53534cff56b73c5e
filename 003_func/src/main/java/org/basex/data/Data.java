package org.basex.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.basex.core.Prop;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One database: its name and its XML documents, read from and written back to its own folder.
 */
public final class Data {
  /** Database name. */
  public final String name;
  /** Documents, in document order. */
  public final List<Document> docs;

  /**
   * Constructor.
   * @param nm database name
   * @param d documents
   */
  private Data(final String nm, final List<Document> d) {
    name = nm;
    docs = d;
  }

  /**
   * Returns the folder of a database.
   * @param name database name
   * @return folder
   */
  private static File dir(final String name) {
    return new File(Prop.dbpath(), name);
  }

  /**
   * Creates a database from the given documents, replacing one of the same name.
   * @param name database name
   * @param docs documents
   * @return database
   * @throws IOException I/O exception
   */
  public static Data create(final String name, final List<Document> docs) throws IOException {
    drop(name);
    final Data data = new Data(name, docs);
    data.flush();
    return data;
  }

  /**
   * Opens an existing database.
   * @param name database name
   * @return database
   * @throws IOException if the database does not exist or cannot be read
   */
  public static Data open(final String name) throws IOException {
    final File[] files = dir(name).listFiles();
    if(files == null) throw new IOException("Database '" + name + "' not found.");
    Arrays.sort(files);
    final ArrayList<Document> docs = new ArrayList<>();
    for(final File f : files) docs.add(parse(f));
    return new Data(name, docs);
  }

  /**
   * Deletes a database.
   * @param name database name
   * @return true if the database existed
   */
  public static boolean drop(final String name) {
    final File[] files = dir(name).listFiles();
    if(files == null) return false;
    for(final File f : files) f.delete();
    return dir(name).delete();
  }

  /**
   * Writes the documents back to the database folder.
   * @throws IOException I/O exception
   */
  public void flush() throws IOException {
    final File dir = dir(name);
    final File[] old = dir.listFiles();
    if(old != null) for(final File f : old) f.delete();
    dir.mkdirs();
    for(int d = 0; d < docs.size(); d++) {
      try(OutputStream out = new FileOutputStream(new File(dir, String.format("%08d.xml", d)))) {
        serialize(docs.get(d), out);
      }
    }
  }

  /**
   * Parses an XML file into a namespace-aware document; whitespace-only text is dropped.
   * @param file XML file
   * @return document
   * @throws IOException if the file cannot be read or parsed
   */
  public static Document parse(final File file) throws IOException {
    try {
      final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      final Document doc = dbf.newDocumentBuilder().parse(file);
      chop(doc);
      return doc;
    } catch(final Exception ex) {
      throw ex instanceof IOException ? (IOException) ex : new IOException(ex.getMessage(), ex);
    }
  }

  /**
   * Removes whitespace-only text nodes below the given node.
   * @param node node
   */
  private static void chop(final Node node) {
    for(Node n = node.getFirstChild(); n != null;) {
      final Node next = n.getNextSibling();
      if(n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty()) {
        node.removeChild(n);
      } else {
        chop(n);
      }
      n = next;
    }
  }

  /**
   * Serializes a node as XML, without an XML declaration.
   * @param node node
   * @param out output stream
   * @throws IOException I/O exception
   */
  public static void serialize(final Node node, final OutputStream out) throws IOException {
    try {
      final javax.xml.transform.Transformer tr =
          TransformerFactory.newInstance().newTransformer();
      tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      tr.transform(new DOMSource(node), new StreamResult(out));
    } catch(final Exception ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }
}
