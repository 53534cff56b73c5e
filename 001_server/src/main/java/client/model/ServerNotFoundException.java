package client.model;

import client.controller.Controller;

import common.MSSException;

/**
 * The server can't be reached.
 */
public class ServerNotFoundException extends MSSException {

	/**
	 * Thrown by {@link Data} when connecting fails.
	 * @param cause why it failed
	 */
	public ServerNotFoundException(Throwable cause) {
		super("Server nicht gefunden", cause);
	}

	/**
	 * Created where a call to the server failed: sends the client back to searching.
	 */
	public ServerNotFoundException() {
		super("Server nicht erreichbar");
		Controller.getInstance().connectEvent();
	}
}
