package server.data.exceptions;

import common.MSSException;

/**
 * Exception thrown if an action is performed that implies that a database should exist
 * although it actually doesn't and hence no action can be performed on it.
 */
public class NoDBException extends MSSException {
  
  /**
   * Constructs a new {@code MSSException} that includes the current stack trace.
   */
  public NoDBException() {}

  /**
   * Constructs a new {@code MSSException} with the current stack trace
   * and the specified detail message.
   * @param   msg
   *          the detail message.
   */
  public NoDBException(String msg) {
    super(msg);
  }

  /**
   * Constructs a new {@code MSSException} with the current stack trace
   * and the specified cause.
   * @param   cause
   *          the cause (which is saved for later retrieval by the
   *          {@link #getCause()} method).  (A {@code null} value is
   *          permitted, and indicates that the cause is nonexistent or
   *          unknown.)
   */
  public NoDBException(Throwable cause) {
    super(cause);
  }

  /**
   * Constructs a new {@code MSSException} with the current stack trace,
   * the specified detail message and the specified cause.
   * @param   message
   *          the detail message.
   * @param   cause
   *          the cause (which is saved for later retrieval by the
   *          {@link #getCause()} method).  (A {@code null} value is
   *          permitted, and indicates that the cause is nonexistent or
   *          unknown.)
   */
  public NoDBException(String message, Throwable cause) {
    super(message, cause);
  }
}
