package server.streaming;

import common.MSSException;

/**
 * Exception thrown if a connection to a client couldn't be established.
 */
public class ClientConnectionException extends MSSException {

  public ClientConnectionException(final String name, final String ip, final Throwable cause) {
    super("Couldn't connect to Client '" + name + "' at IP " + ip, cause);
  }
}
