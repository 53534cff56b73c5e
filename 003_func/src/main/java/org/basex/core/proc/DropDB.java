package org.basex.core.proc;

import java.io.OutputStream;

import org.basex.core.BaseXException;
import org.basex.core.Context;
import org.basex.data.Data;

/**
 * Deletes a database, closing it first if it is opened.
 */
public final class DropDB extends Proc {
  /** Database name. */
  private final String name;

  /**
   * Constructor.
   * @param nm database name
   */
  public DropDB(final String nm) {
    name = nm;
  }

  @Override
  protected void run(final Context ctx, final OutputStream out) throws BaseXException {
    if(ctx.pinned(name)) ctx.unpin(ctx.data);
    if(!Data.drop(name)) throw new BaseXException("Database '" + name + "' not found.");
  }
}
