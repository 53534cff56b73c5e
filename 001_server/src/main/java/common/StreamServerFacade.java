package common;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What a client calls on the server, bound as "Server" in the RMI registry.
 */
public interface StreamServerFacade extends Remote {

	/**
	 * Registers a client; its stream group starts once its socket connects.
	 * @param name the wanted name
	 * @param stub the client's callback
	 * @return the client's id
	 * @throws RemoteException if the server can't be reached
	 */
	int register(String name, StreamClientFacade stub) throws RemoteException;

	/**
	 * Takes a client out of its stream group.
	 * @param cID the client's id
	 * @throws RemoteException if the server can't be reached
	 */
	void deregister(int cID) throws RemoteException;

	/**
	 * Plays a song in the client's group.
	 * @param cID the client's id
	 * @param playlist index of the playlist
	 * @param song index of the song
	 * @throws RemoteException if the server can't be reached
	 */
	void play(int cID, int playlist, int song) throws RemoteException;

	/**
	 * Pauses the client's group.
	 * @param cID the client's id
	 * @throws RemoteException if the server can't be reached
	 */
	void pause(int cID) throws RemoteException;

	/**
	 * Stops the client's group.
	 * @param cID the client's id
	 * @throws RemoteException if the server can't be reached
	 */
	void stop(int cID) throws RemoteException;

	/**
	 * Plays the next song in the client's group.
	 * @param cID the client's id
	 * @throws RemoteException if the server can't be reached
	 */
	void next(int cID) throws RemoteException;

	/**
	 * Plays the previous song in the client's group.
	 * @param cID the client's id
	 * @throws RemoteException if the server can't be reached
	 */
	void previous(int cID) throws RemoteException;

	/**
	 * Sets repeat in the client's group.
	 * @param cID the client's id
	 * @param repeat repeat on
	 * @throws RemoteException if the server can't be reached
	 */
	void repeat(int cID, boolean repeat) throws RemoteException;

	/**
	 * Sets random order in the client's group.
	 * @param cID the client's id
	 * @param random random order on
	 * @throws RemoteException if the server can't be reached
	 */
	void random(int cID, boolean random) throws RemoteException;

	/**
	 * Puts two clients in one stream group, or separates them.
	 * @param cID the calling client's id
	 * @param other the other client's id
	 * @param sync true to join, false to separate
	 * @throws RemoteException if the server can't be reached
	 */
	void sync(int cID, int other, boolean sync) throws RemoteException;
}
