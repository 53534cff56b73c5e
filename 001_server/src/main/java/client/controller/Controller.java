package client.controller;

import client.model.Data;
import client.model.PlaylistTableModel;
import client.model.ServerNotFoundException;
import client.view.ClientGUI;

import common.StreamClientFacade;

import java.rmi.RemoteException;

/**
 * Implements the Mediator pattern to handle user events. Initializes the client startup and connects to the server.
 * Handles connection breaks and system events (other than exceptions).
 * 
 */
public final class Controller {
	private static Controller instance;
	
	/**
	 * Get the singleton instance.
	 * @return the instance object
	 */
	public static Controller getInstance() {
		if (instance == null)
			instance = new Controller();
		return instance;
	}
	
	private Controller() {
		ClientGUI.getInstance();
	}
	
	public Data data = Data.getInstance();
	
	/**
	 * Registers the stub with the server and the given client name.
	 * @param newClientName the client name
	 * @param stub the client stub
	 */
	public void register(String newClientName,
			StreamClientFacade stub) {
		try {
			data.register(newClientName, stub);
		}
		catch (RemoteException e) {
			connectToServer();
		}
	}

	/**
	 * Unsubscribe the client from the server
	 * @param cID the client's ID
	 */
	public void goodbye(int cID) {
		try {
			data.deregister(cID);
		}
		catch (RemoteException e) {
			connectToServer();
		}
	}

	/**
	 * Handles client's starting playback.
	 */
	public void playEvent() {
		try {
			data.play(data.getClientId(), data.getPlayPlaylist(),
					data.getPlaySong());
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * Stops playback.
	 */
	public void stopEvent() {
		try {
			data.stop(data.getClientId());
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * Handles client's playback 'next' command.
	 */
	public void nextEvent() {
		try {
			data.next(data.getClientId());
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * Handles client's playback 'previous' command.
	 */
	public void prevEvent() {
		try {
			data.previous(data.getClientId());
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * Toggles repeated playback.
	 */
	public void repeatEvent() {
		try {
			data.repeat(data.getClientId(), !data.getRepeat());
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * Sync <br/>
	 * Synchronizes playback with another client.
	 * @param cID - client to synchronize with
	 * @param sync - true for sync on, false for sync off
	 */
	public void syncEvent(int cID, boolean sync) {
		try {
			data.sync(data.getClientId(), cID, sync);
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * setClientName <br/>
	 * Sets client name.
	 * @param text - client name
	 */
	public void setClientName(String text) {
		data.setClientName(text);
	}
	
	/**
	 * Activate or deactivate random state.
	 */
	public void randomEvent() {
		if (data.getRandom()) {
			data.setRandom(false);
		}
		else {
			data.setRandom(true);
		}
		try {
			data.random(data.getClientId(), data.getRandom());
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * Pause playback.
	 */
	public void pauseEvent() {
		try {
			data.pause(data.getClientId());
		}
		catch (RemoteException e) {
			new ServerNotFoundException();
		}
	}
	
	/**
	 * Shows or hides a column of the playlist table.
	 */
	public void setColumnVisible(int col, boolean visible) {
		Data.getInstance().displayCol(col, visible);
		PlaylistTableModel.getInstance().fireTableStructureChanged();
	}
	
	/**
	 * Connects to the server and registers the client.
	 */
	void connectToServer() {
		ClientGUI.getInstance().setSearchMode();
		while (true) {
			try {
				data.getServerIP();
				data.connectRMI();
				data.connectToServer();
				break;
			}
			catch (ServerNotFoundException e) {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e1) {}
			}
		}
	}

	/**
	 * Creates a separate thread to search for a new server and connect to it.
	 */
	public void connectEvent() {
		new Thread() {
			@Override
			public void run() {
				connectToServer();
			}
		}.start();
	}

	/**
	 * Tells the player to stop streaming or does nothing
	 */
	public void killPlayer() {
		Data.getInstance().killPlayer();
	}
}
