package server.broadcast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers each "Get-IP" packet of a searching client, so that it learns the server's address.
 */
public final class IPResponder extends Thread {
  /** UDP port the clients search on. */
  private static final int PORT = 27654;
  /** The request a searching client sends. */
  private static final String REQUEST = "Get-IP";
  /** The singleton. */
  private static IPResponder instance;
  /** The bound socket. */
  private final DatagramSocket socket;

  /**
   * Returns the responder, binding its port on the first call.
   * @return the responder
   * @throws SocketException if the port is taken, e.g. by another server
   */
  public static synchronized IPResponder getInstance() throws SocketException {
    if(instance == null) instance = new IPResponder();
    return instance;
  }

  /**
   * Binds the port.
   * @throws SocketException if the port is taken
   */
  private IPResponder() throws SocketException {
    super("IPResponder");
    setDaemon(true);
    socket = new DatagramSocket(PORT);
  }

  @Override
  public void run() {
    final byte[] buf = new byte[64];
    while(true) {
      try {
        final DatagramPacket p = new DatagramPacket(buf, buf.length);
        socket.receive(p);
        if(REQUEST.equals(new String(p.getData(), 0, p.getLength(), "US-ASCII")))
          socket.send(new DatagramPacket(buf, p.getLength(), p.getSocketAddress()));
      } catch(final IOException e) {
        Logger.getLogger("mss.server.broadcast").log(Level.FINE, "no answer sent", e);
      }
    }
  }
}
