package org.basex.core.proc;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import org.basex.core.Context;
import org.basex.data.Data;
import org.deepfs.util.FSImporter;
import org.w3c.dom.Document;

/**
 * Creates a database from a folder, with the metadata the registered parsers read, and opens it.
 */
public final class CreateFS extends Proc {
  /** Importer. */
  private final FSImporter importer = new FSImporter();
  /** Path to the folder. */
  private final String path;
  /** Database name. */
  private final String name;

  /**
   * Constructor.
   * @param p path to the folder
   * @param nm database name
   */
  public CreateFS(final String p, final String nm) {
    path = p;
    name = nm;
  }

  @Override
  protected void run(final Context ctx, final OutputStream out) throws Exception {
    final ArrayList<Document> docs = new ArrayList<>();
    docs.add(importer.importFS(new File(path)));
    final Data data = Data.create(name, docs);
    if(ctx.pinned(name)) ctx.unpin(ctx.data);
    ctx.openDB(data);
  }

  /**
   * Returns the share of the files read.
   * @return share from 0 to 1
   */
  public double progress() {
    return importer.progress();
  }

  /**
   * Returns the file being read.
   * @return path, or null
   */
  public String detail() {
    return importer.detail();
  }

  /** Stops the command: execute ends with an exception. */
  public void stop() {
    importer.stop();
  }
}
