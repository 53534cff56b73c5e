package org.deepfs.util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.basex.core.BaseXException;
import org.deepfs.fsml.DeepFile;
import org.deepfs.fsml.MetaElem;
import org.deepfs.fsml.ParserRegistry;
import org.deepfs.fsml.parsers.IFileParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Imports a folder into one document: its folders, files and their metadata.
 */
public final class FSImporter {
  /** Registry of the parsers. */
  private final ParserRegistry registry = new ParserRegistry();
  /** Number of files to read. */
  private volatile int total;
  /** Number of files read. */
  private volatile int done;
  /** File being read. */
  private volatile String detail;
  /** Whether the import is to stop. */
  private volatile boolean stopped;
  /** Document being built. */
  private Document doc;

  /**
   * Imports a folder.
   * @param root folder
   * @return document: fsml, holding deepfs with the folder's canonical path as backingstore
   * @throws Exception if the folder cannot be read, a parser fails or the import is stopped
   */
  public Document importFS(final File root) throws Exception {
    final File dir = root.getCanonicalFile();
    if(!dir.isDirectory()) throw new BaseXException("'" + root + "' is no folder.");
    doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    final Element deepfs = elem("deepfs", elem("fsml", doc));
    deepfs.setAttributeNS(null, "backingstore", dir.getPath());
    total = count(dir);
    read(dir, deepfs);
    return doc;
  }

  /**
   * Counts the files below a folder.
   * @param dir folder
   * @return number of files
   */
  private static int count(final File dir) {
    int c = 0;
    for(final File f : list(dir)) c += f.isDirectory() ? count(f) : f.isFile() ? 1 : 0;
    return c;
  }

  /**
   * Returns the files and folders in a folder, sorted by name, without linked folders.
   * @param dir folder
   * @return files and folders
   */
  private static File[] list(final File dir) {
    final File[] fs = dir.listFiles(f -> !f.isDirectory() || !Files.isSymbolicLink(f.toPath()));
    if(fs == null) return new File[0];
    Arrays.sort(fs);
    return fs;
  }

  /**
   * Adds the contents of a folder to an element.
   * @param dir folder
   * @param parent parent element
   * @throws Exception if a parser fails or the import is stopped
   */
  private void read(final File dir, final Element parent) throws Exception {
    for(final File f : list(dir)) {
      if(stopped) throw new BaseXException("Import stopped.");
      if(f.isDirectory()) {
        final Element e = elem("dir", parent);
        e.setAttributeNS(null, "name", f.getName());
        read(f, e);
      } else if(f.isFile()) {
        file(f, elem("file", parent));
        done++;
      }
    }
  }

  /**
   * Fills the element of a file.
   * @param f file
   * @param e element
   * @throws Exception if the parser fails
   */
  private void file(final File f, final Element e) throws Exception {
    detail = f.getPath();
    final String name = f.getName();
    final int dot = name.lastIndexOf('.');
    final String suffix = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ENGLISH) : "";
    e.setAttributeNS(null, "name", name);
    e.setAttributeNS(null, "suffix", suffix);
    e.setAttributeNS(null, "size", Long.toString(f.length()));
    final IFileParser parser = registry.getParser(suffix);
    final DeepFile df = new DeepFile(f);
    if(parser == null || !parser.check(df)) return;
    parser.extract(df);
    for(final Map.Entry<String, String> a : df.getFSAtts().map().entrySet())
      e.setAttributeNS(null, a.getKey(), a.getValue());
    for(final Map.Entry<MetaElem, ArrayList<String>> m : df.getMeta().entrySet()) {
      for(final String v : m.getValue()) elem(m.getKey().getName(), e).setTextContent(v);
    }
  }

  /**
   * Appends a new element.
   * @param name element name
   * @param parent parent node
   * @return element
   */
  private Element elem(final String name, final org.w3c.dom.Node parent) {
    return (Element) parent.appendChild(doc.createElementNS(null, name));
  }

  /**
   * Returns the share of the files read.
   * @return share from 0 to 1
   */
  public double progress() {
    final int t = total;
    return t == 0 ? 0 : (double) done / t;
  }

  /**
   * Returns the file being read.
   * @return path, or null
   */
  public String detail() {
    return detail;
  }

  /** Stops the import. */
  public void stop() {
    stopped = true;
  }

  /**
   * Makes a text safe inside a quoted query string and a constructor attribute.
   * @param text text
   * @return text with & < > ' " { } as character references
   */
  public static String escape(final String text) {
    final StringBuilder sb = new StringBuilder();
    for(final char c : text.toCharArray()) {
      if("&<>'\"{}".indexOf(c) >= 0) sb.append("&#").append((int) c).append(';');
      else sb.append(c);
    }
    return sb.toString();
  }
}
