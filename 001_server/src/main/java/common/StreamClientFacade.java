package common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What the server calls on a client.
 */
public interface StreamClientFacade extends Remote {

	/**
	 * The client joined a stream group.
	 * @param sgi the group's state, playlists and the client's name
	 * @throws RemoteException if the client can't be reached
	 */
	void changeStreamGroup(StreamGroupInfo sgi) throws RemoteException;

	/**
	 * The client's stream group changed.
	 * @param msg the group's state
	 * @throws RemoteException if the client can't be reached
	 */
	void updateState(Message msg) throws RemoteException;
}
