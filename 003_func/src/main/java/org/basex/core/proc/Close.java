/*
 * Releases the context's opened database, leaving ctx.data null.
 */
package org.basex.core.proc;

import java.io.OutputStream;

import org.basex.core.Context;

/**
 * Closes the opened database.
 */
public final class Close extends Proc {
  @Override
  protected void run(final Context ctx, final OutputStream out) {
    ctx.unpin(ctx.data);
  }
}
