/*
 * Reads a client ID as a four-byte big-endian int from a newly accepted socket and registers the
 * socket under that ID with StreamManager, all on its own thread.
 */
package server.streaming;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

class RegisterSocketThread extends Thread {
  private final Socket socket;

  public RegisterSocketThread(final Socket sock) {
    super();
    socket = sock;
  }

  public void run() {
    try {
      socket.setSendBufferSize(8192);
      final DataInputStream dis = new DataInputStream(socket.getInputStream());
      final int clientID = dis.readInt();
      StreamManager.getInstance().registerSocket(clientID, socket);
    } catch(final IOException e) {
      Logger.getLogger("mss.server.streaming").log(Level.FINE, "couldn't register socket", e);
      // An IOException from reading the ID or registering closes the socket, so it is not left
      // open.
      try {
        socket.close();
      } catch(final IOException ex) {
        // nothing more to release
      }
    }
  }
}
