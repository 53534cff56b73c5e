package org.basex.core.proc;

import java.io.OutputStream;

import org.basex.core.BaseXException;
import org.basex.core.Context;

/**
 * Base class of the database commands.
 */
public abstract class Proc {
  /**
   * Executes the command.
   * @param ctx context
   * @throws BaseXException if the command fails
   */
  public final void execute(final Context ctx) throws BaseXException {
    execute(ctx, null);
  }

  /**
   * Executes the command, writing its output to the given stream.
   * @param ctx context
   * @param out output stream, or null
   * @throws BaseXException if the command fails
   */
  public final void execute(final Context ctx, final OutputStream out)
      throws BaseXException {
    try {
      run(ctx, out);
    } catch(final BaseXException ex) {
      throw ex;
    } catch(final Exception ex) {
      throw new BaseXException(ex);
    }
  }

  /**
   * Runs the command.
   * @param ctx context
   * @param out output stream, or null
   * @throws Exception any failure
   */
  protected abstract void run(Context ctx, OutputStream out) throws Exception;
}
