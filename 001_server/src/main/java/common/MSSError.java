package common;

/**
 * An error the program can't recover from, such as a missing resource.
 */
public class MSSError extends Error {

	/**
	 * Constructs an error with a message and a cause.
	 * @param msg the message
	 * @param cause the cause
	 */
	public MSSError(String msg, Throwable cause) {
		super(msg, cause);
	}
}
