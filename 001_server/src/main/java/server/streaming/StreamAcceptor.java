package server.streaming;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The receptor of connections. Accepts client sockets and hands them
 * over to be registered.
 * His Constructor is private, so there can't be more than one acceptor.
 */
public final class StreamAcceptor extends Thread {
  
  /** singleton accessor */
  public static synchronized StreamAcceptor getInstance() {
    if(instance == null) instance = new StreamAcceptor();
    return instance;
  }
  private static StreamAcceptor instance;

  /** private singleton constructor */
  private StreamAcceptor() {
    super();
    setDaemon(true);
  }
  
  @Override
  public void run() {
    // Create a server socket
    ServerSocket sSocket;
    try { sSocket = new ServerSocket(6666); }
    catch (IOException e) {
      Logger.getLogger("mss.server.streaming").log(Level.SEVERE, "ServerSocket failed to be created", e);
      return;
    }
    Socket client;

    // enter de infinite loop to accept new Clients
    while (true) try {
      client = sSocket.accept();
      // create a thread for receiving the client's registration request.
      new RegisterSocketThread(client).start();
    } catch (IOException e) {
      Logger.getLogger("mss.server.streaming").log(Level.FINE, "Exception while connecting to the client",e);
    }
  }
}
