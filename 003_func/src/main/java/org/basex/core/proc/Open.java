package org.basex.core.proc;

import java.io.OutputStream;

import org.basex.core.BaseXException;
import org.basex.core.Context;
import org.basex.data.Data;

/**
 * Opens a database.
 */
public final class Open extends Proc {
  /** Database name. */
  private final String name;

  /**
   * Constructor.
   * @param nm database name
   */
  public Open(final String nm) {
    name = nm;
  }

  @Override
  protected void run(final Context ctx, final OutputStream out) throws BaseXException {
    ctx.openDB(open(ctx, name));
  }

  /**
   * Returns the database of the given name, the opened one if it is pinned.
   * @param ctx context
   * @param name database name
   * @return database
   * @throws BaseXException if there is no such database
   */
  public static Data open(final Context ctx, final String name) throws BaseXException {
    if(ctx.pinned(name)) return ctx.data;
    try {
      return Data.open(name);
    } catch(final Exception ex) {
      throw new BaseXException(ex);
    }
  }
}
