package org.basex.core.proc;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.basex.core.BaseXException;
import org.basex.core.Context;
import org.basex.data.Data;
import org.w3c.dom.Document;

/**
 * Creates a database from an XML file, or from every XML file in a folder, and opens it.
 */
public final class CreateDB extends Proc {
  /** Path to the input. */
  private final String path;
  /** Database name. */
  private final String name;

  /**
   * Constructor.
   * @param p path to an XML file or a folder
   * @param nm database name
   */
  public CreateDB(final String p, final String nm) {
    path = p;
    name = nm;
  }

  @Override
  protected void run(final Context ctx, final OutputStream out) throws Exception {
    final File in = new File(path);
    if(!in.exists()) throw new BaseXException("File '" + path + "' not found.");
    final File[] files = in.isDirectory() ? in.listFiles((d, n) -> n.endsWith(".xml"))
        : new File[] { in };
    Arrays.sort(files);
    final ArrayList<Document> docs = new ArrayList<>();
    for(final File f : files) docs.add(Data.parse(f));
    if(ctx.pinned(name)) ctx.unpin(ctx.data);
    ctx.openDB(Data.create(name, docs));
  }
}
