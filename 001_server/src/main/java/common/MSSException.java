package common;

/**
 * Base class of the checked exceptions of the program.
 */
public class MSSException extends Exception {

	/** Constructs an exception without message. */
	public MSSException() {}

	/**
	 * Constructs an exception with a message.
	 * @param msg the message
	 */
	public MSSException(String msg) {
		super(msg);
	}

	/**
	 * Constructs an exception with a cause.
	 * @param cause the cause
	 */
	public MSSException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs an exception with a message and a cause.
	 * @param msg the message
	 * @param cause the cause
	 */
	public MSSException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
