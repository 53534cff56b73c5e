package server.streaming;

import java.net.SocketException;
import java.rmi.RemoteException;

import server.data.exceptions.NoDBException;

/**
 * This class represents a sync/unsync operation
 * 
 * The structure of this class is to give it all relevant parameters
 * with its constructor, then let it handle the call
 */

class ClientSynchronizer extends Thread {
  private final Client client;
  private final Client other;
  private final boolean synchron;
  public ClientSynchronizer(final Client cl, final Client newFriend, final boolean sync) {
	super();
	client = cl;
	other = newFriend;
	synchron = sync;
  }

  @Override
  public void run() {
	try {
		final StreamManager sm = StreamManager.getInstance();
		final StreamGroup old = sm.getStreamGroup(client.id);
		final StreamGroup nw = sm.getStreamGroup(other.id);
		if(synchron && old != nw) {
		  // do sync two clients
		  old.remove(client);
		  nw.add(client);
		  sm.setStreamGroup(client.id, nw);
		} else if (!synchron && old == nw) {
		    // desync two clients
		    old.remove(client);
		    new StreamGroup(client);
		  }
	} catch (SocketException e) {
		e.printStackTrace();
	} catch (RemoteException e) {
		e.printStackTrace();
	} catch (NoDBException e) {
		e.printStackTrace();
	}
  }
}
