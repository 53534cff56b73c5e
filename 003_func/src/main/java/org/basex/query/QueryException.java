package org.basex.query;

import org.basex.query.iter.Iter;

/**
 * An error raised while a query is parsed or evaluated.
 */
public final class QueryException extends Exception {
  /** Items attached by error(), or null. */
  public Iter iter;
  /** Error code. */
  private final String code;

  /**
   * Constructor.
   * @param c error code
   * @param msg message
   */
  public QueryException(final String c, final String msg) {
    super("[" + c + "] " + msg);
    code = c;
  }

  /**
   * Returns the error code.
   * @return code
   */
  public String code() {
    return code;
  }
}
