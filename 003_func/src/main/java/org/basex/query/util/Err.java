package org.basex.query.util;

import org.basex.query.QueryException;
import org.basex.query.QueryText;
import org.basex.query.expr.Expr;
import org.basex.query.item.Item;

/**
 * Raises the errors of the queries.
 */
public final class Err {
  /** Hidden constructor. */
  private Err() { }

  /**
   * Returns the exception of an error descriptor.
   * @param err descriptor: code, number (null to take the code as it is), message
   * @param ext values inserted into the message
   * @return exception
   */
  public static QueryException get(final Object[] err, final Object... ext) {
    final String code = err[1] == null ? String.valueOf(err[0])
        : String.format("%s%04d", err[0], err[1]);
    final String msg = String.valueOf(err[2]);
    return new QueryException(code, ext.length == 0 ? msg : String.format(msg, ext));
  }

  /**
   * Throws the exception of an error descriptor.
   * @param err descriptor: code, number (null to take the code as it is), message
   * @param ext values inserted into the message
   * @return never
   * @throws QueryException always
   */
  public static Item or(final Object[] err, final Object... ext) throws QueryException {
    throw get(err, ext);
  }

  /**
   * Throws the error of an empty sequence where an item is expected.
   * @param expr expression that met it
   * @throws QueryException always
   */
  public static void empty(final Expr expr) throws QueryException {
    or(QueryText.EMPTY, expr);
  }
}
