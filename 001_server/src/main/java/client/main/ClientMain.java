package client.main;

import client.controller.Controller;

/**
 * Main class for the Client component. Has the sole purpose of starting a {@link Controller} instance.
 * 
 */
public final class ClientMain {
	private ClientMain() {}

	/**
	 * Runs the client application.
	 * @param args ignored
	 */
	public static void main(String[] args) {
		Controller.getInstance();
	}
}
