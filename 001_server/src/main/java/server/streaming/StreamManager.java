/*
 * Serves as the single RMI-exported server that tracks registered clients and the stream groups
 * they belong to. Construction starts the IPResponder and StreamAcceptor and binds this object as
 * "Server" in an RMI registry on the default port. A client first calls register to get an id; its
 * socket later arrives through registerSocket, which creates a StreamGroup for it. Remote commands
 * then look up the caller's group by id and delegate to it. Two concurrent maps hold client ids,
 * and a list guarded by its own monitor holds the live groups.
 */
package server.streaming;

import common.StreamClientFacade;
import common.StreamServerFacade;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import server.broadcast.IPResponder;
import server.data.exceptions.NoDBException;

/**
 * This class manages connected clients and their corresponding stream groups.
 *
 */
public final class StreamManager extends UnicastRemoteObject implements
		StreamServerFacade {
	/**
	 * Concurrent maps, because RMI calls and the acceptor reach them from different threads.
	 */
	private final ConcurrentHashMap<Integer, Client> id2Client = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<Integer, StreamGroup> client2StreamGroup;
	/**
	 * A plain list, so each access shown is synchronized on the list itself.
	 */
	private final ArrayList<StreamGroup> streamGroups = new ArrayList<>();
	private static StreamManager instance;

	private StreamManager() throws SocketException, RemoteException {
		this.client2StreamGroup = new ConcurrentHashMap<>();
		IPResponder.getInstance().start();
		StreamAcceptor.getInstance().start();
		Registry registry;
		try {
			// Creating the registry fails when the port is already taken, in which case an
			// existing local registry on that port is used.
			registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		} catch (final RemoteException e) {
			registry = LocateRegistry.getRegistry();
		}
		registry.rebind("Server", this);
	}

	Client getClient(int cID) {
		return id2Client.get(cID);
	}

	private void addClient(int cID, Client cl) {
		id2Client.put(cID, cl);
	}

	protected StreamGroup getStreamGroup(int cl) {
		return client2StreamGroup.get(cl);
	}

	protected void setStreamGroup(int cl, StreamGroup sg) {
		client2StreamGroup.put(cl, sg);
	}

	/**
	 * Like the other delegating calls, this looks up the caller's group and throws
	 * NullPointerException for an id that has no group yet. The client itself stays in id2Client.
	 */
	@Override
	public void deregister(int cID) {
		final StreamGroup sg = getStreamGroup(cID);
		sg.remove(getClient(cID));
		notifyAllClients();
	}

	@Override
	public void next(int cID) {
		getStreamGroup(cID).next();

	}

	@Override
	public void play(int cID, int playlist, int song) {
		getStreamGroup(cID).play(playlist, song);
	}

	@Override
	public void pause(int cID) {
		getStreamGroup(cID).pause();

	}

	@Override
	public void previous(int cID) {
		getStreamGroup(cID).previous();
	}

	@Override
	public void random(int cID, boolean random) {
		getStreamGroup(cID).random(random);

	}

	@Override
	public int register(String name, StreamClientFacade stub) {
		final Client client = new Client(stub, name);
		addClient(client.id, client);
		return client.id;
	}

	@Override
	public void repeat(int cID, boolean repeat) {
		getStreamGroup(cID).repeat(repeat);

	}

	@Override
	public void stop(int cID) {
		getStreamGroup(cID).stopPlayback();
	}

	/**
	 * Runs on a separate ClientSynchronizer thread, with the other client passed first and the
	 * caller second.
	 */
	@Override
	public void sync(int cID, int other, boolean sync) {
		new ClientSynchronizer(this.getClient(other), this.getClient(cID), sync)
				.start();
	}

	/**
	 * Synchronized so only one instance is built; if construction throws, instance stays null and
	 * the next call tries again.
	 */
	public static synchronized StreamManager getInstance()
			throws SocketException, RemoteException {
		if (instance == null) {
			instance = new StreamManager();
		}
		return instance;
	}

	public void registerSocket(int cID, Socket sock) {
		final Client c = getClient(cID);
		if (c != null) {
			c.registerSocket(sock);
			try {
				// The new group registers itself with this manager, so the reference is not kept
				// here.
				new StreamGroup(c);
			} catch (final NoDBException e) {
				e.printStackTrace();
			} catch (final RemoteException e) {
				e.printStackTrace();
			} catch (final SocketException e) {
				e.printStackTrace();
			}
		} else {
			Logger.getLogger("mss.server.streaming").fine("couldn't find client " + cID);
			try {
				// An unknown id gets its socket closed.
				sock.close();
			} catch (final IOException e) {
				// nothing more to release
			}
		}
	}

	/**
	 * Holds the list lock and then each group's clients lock, the same order notifyAllClients
	 * uses.
	 */
	public common.Client[] getEveryClient() {
		final ArrayList<common.Client> ret = new ArrayList<>();
		synchronized (streamGroups) {
			for (final StreamGroup s : streamGroups) {
				ret.addAll(Arrays.asList(s.getAllClients()));
			}
		}
		return ret.toArray(new common.Client[ret.size()]);
	}

	protected void addStreamGroup(StreamGroup sg, int initiator) {
		synchronized (streamGroups) {
			streamGroups.add(sg);
			setStreamGroup(initiator, sg);
		}
		notifyAllClients();
	}

	/**
	 * Only drops the group from the list; client2StreamGroup entries that point to it stay.
	 */
	protected void removeStreamGroup(StreamGroup sg) {
		synchronized (streamGroups) {
			streamGroups.remove(sg);
		}
	}

	public void notifyAllClients() {
		synchronized (streamGroups) {
			for (final StreamGroup sg : streamGroups) {
				sg.notifyClients();
			}
		}
	}

	/**
	 * Drops the client from both maps and rebroadcasts so other clients see the change.
	 */
	protected void removeClient(Client c) {
		id2Client.remove(c.id);
		client2StreamGroup.remove(c.id);
		notifyAllClients();
	}

}
