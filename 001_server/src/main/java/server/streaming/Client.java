package server.streaming;

import common.Message;
import common.StreamClientFacade;
import common.StreamGroupInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The actual streaming-client!.
 * 
 */
public class Client extends Thread {
  private final static AtomicInteger ID_GEN = new AtomicInteger();
  
  public final int id;
  public final String clientName;
  private final StreamClientFacade rmiStub;
  private Socket socket;
  private common.Client cClient;
  
  /**
   * Creates a new client with a unique name and starts its message thread.
   */
  public Client(StreamClientFacade stub, String cName) {
    super();
    setDaemon(true);
    id = ID_GEN.getAndIncrement();
    rmiStub = stub;
    clientName = uniqueName(cName);
    start();
  }
  
  /**
   * Queues a message to be sent to the client.
   * non-blocking.
   * @param msg the message to send
   */
  public void update(final Message msg) {
    msgQ.offer(msg);
  }
  
  /**
   * Queues a change of stream-group to be sent to the client.
   * @param sgi the new stream-group information
   */
  public void changeStreamGroup(final StreamGroupInfo sgi) {
    msgQ.offer(sgi);
  }
  
  /** registers a socket for this client */
  void registerSocket(final Socket sock) {
    socket = sock;
  }

  /** returns the registered socket of this client, or null */
  Socket getSocket() {
    return socket;
  }
  
  /** releases this client's name */
  public void close() {
	  removeName(clientName);
  }
  
  /** converts this server-side client into a common.Client object */
  public common.Client getCommonClient() {
    if (cClient == null) {
      cClient = new common.Client(id, clientName);
    }
    return cClient;
  }
  
  // --- for unique name generation --- //
  private static final HashMap<String, BitSet> CLIENT_NAMES = new HashMap<>();
  /**
   * Generates a new unique name from a given name.
   * Any index information is stripped from the given name first.
   * The following pattern is applied on a clients name:
   * "{NAME} (id)"
   * 
   * @param givenName the requested name
   * @return the unique name
   */
  private static String uniqueName(String givenName  ) {
    String name = givenName;
    
    // retrieve the base-version of this name
    for (String[] parsed = getIndex(name); parsed != null; parsed = getIndex(name)) {
      name = parsed[0];
    }
    
    // just make sure the base-name isn't an empty string
    if(name.isEmpty()) { name = "Client"; }
    
    synchronized (CLIENT_NAMES) {
	    // search for an unused index for this name
	    // if the index for name is new, just return name
	    BitSet taken = CLIENT_NAMES.get(name);
	    if(taken == null) {
	      final BitSet bs = new BitSet();
	      bs.set(0);
	      CLIENT_NAMES.put(name, bs);
	      return name;
	    } else {
	      // replacement: return name + (id+1)
	      final int id = taken.nextClearBit(0);
	      taken.set(id);
	      return (id == 0 ? name : name+" ("+(id+1)+")");
	    }
    }
  }
  
  private static void removeName(final String uniqueName) {
    String[] parsed = getIndex(uniqueName);
    String name = parsed == null ? uniqueName : parsed[0];
    int index = parsed == null ? 0 : Integer.parseInt(parsed[1])-1;
    
    synchronized (CLIENT_NAMES) {
      BitSet taken = CLIENT_NAMES.get(name);
      if(taken != null) taken.clear(index);
    }
  }

  private static final Pattern INDEX = Pattern.compile("^(.*) \\((\\d+)\\)$");
  private static String[] getIndex(final String name) {
    final Matcher m = INDEX.matcher(name);
    if(m.matches()) return new String[] {m.group(1), m.group(2)};
    return null;
  }
  
  // sends the queued messages to the client
  private final LinkedBlockingQueue<Message> msgQ = new LinkedBlockingQueue<>();
  @Override
  public void run() {
	try {
	  while(!isInterrupted()) {
	    final Message msg = msgQ.take();
	    try {
	      if(msg instanceof StreamGroupInfo)
	        rmiStub.changeStreamGroup((StreamGroupInfo)msg);
	      else rmiStub.updateState(msg);
	    } catch(RemoteException e) {
	      // this message is lost; the later ones are still sent
	      Logger.getLogger("mss.server.streaming").log(Level.FINE, "message not delivered", e);
	    }
	  }
	} catch(Exception e) { return; }
  }

  public OutputStream getOutputStream() throws IOException {
    return socket.getOutputStream();
  }
}
