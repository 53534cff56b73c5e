package server.streaming;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes a client whose socket failed from the StreamManager and releases its name.
 */
class ClientKiller extends Thread {
  /** The failed client. */
  private final Client client;

  /**
   * Creates the thread.
   * @param c the failed client
   */
  ClientKiller(final Client c) {
    super();
    setDaemon(true);
    client = c;
  }

  @Override
  public void run() {
    client.interrupt();
    client.close();
    try {
      StreamManager.getInstance().removeClient(client);
      client.getSocket().close();
    } catch(final IOException e) {
      Logger.getLogger("mss.server.streaming").log(Level.FINE, "client not removed", e);
    }
  }
}
