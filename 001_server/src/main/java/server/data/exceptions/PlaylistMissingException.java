package server.data.exceptions;

import common.MSSException;

/**
 * An exception that indicates, that a playlist is missing.
 */
public class PlaylistMissingException extends MSSException {
  
  /**
   * Constructs a new {@code MSSException} that includes the current stack trace.
   */
  public PlaylistMissingException() {}

  /**
   * Constructs a new {@code MSSException} with the current stack trace
   * and the specified detail message.
   * @param   msg
   *          the detail message.
   */
  public PlaylistMissingException(String msg) {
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
  public PlaylistMissingException(Throwable cause) {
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
  public PlaylistMissingException(String message, Throwable cause) {
    super(message, cause);
  }
}
