package org.basex.core;

/**
 * The checked exception that a failed command throws.
 */
public final class BaseXException extends Exception {
  /**
   * Constructor.
   * @param msg message
   */
  public BaseXException(final String msg) {
    super(msg);
  }

  /**
   * Constructor, wrapping the cause of a failed command.
   * @param cause cause
   */
  public BaseXException(final Exception cause) {
    super(cause.getMessage(), cause);
  }
}
