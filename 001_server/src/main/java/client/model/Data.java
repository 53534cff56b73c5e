/*
 * Holds the client's runtime state and is the one place that talks to the server. Incoming
 * callbacks (changeStreamGroup, updateState) overwrite the fields and then redraw the GUI, while
 * the StreamServerFacade methods pass each call to the looked-up server stub. A connect must run
 * in order: getServerIP sets serverIP, connectRMI uses it to find the stub, and connectToServer
 * registers through that stub and opens the audio socket. Each of these steps reports failure as
 * ServerNotFoundException, and a successful connect replaces any earlier Player.
 */
package client.model;

import client.broadcast.ServerIPFinder;
import client.controller.Player;
import client.view.ClientGUI;

import common.Client;
import common.MSSError;
import common.Message;
import common.Playlist;
import common.Settings;
import common.Song;
import common.State;
import common.StreamClientFacade;
import common.StreamGroupInfo;
import common.StreamServerFacade;

import java.io.DataOutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.BitSet;
import java.util.TreeSet;

/**
 * This class contains runtime data of the client, and it encapsulates all server 
 * communication upkeep.
 * 
 */
public final class Data implements StreamClientFacade, StreamServerFacade {
	
	private static Data instance;
	
	/**
	 * Field initializers run before this body whatever their position in the class, so colSet
	 * already exists here; a tag is shown by default when its ordinal bit is set in
	 * DEFAULT_DISPLAYED_TAGS.
	 */
	private Data() {
		for (Song.Tag t : Song.Tag.values()) {
			if (Settings.DEFAULT_DISPLAYED_TAGS.get(t.ordinal()))
				colSet.add(t);
		}
		// A TreeSet of enum constants iterates in ordinal order, so columns always appear in tag
		// order, not in the order they were switched on.
		displayedTags = colSet.toArray(new Song.Tag[colSet.size()]);
		try {
			// Port 0 lets RMI pick any free port; the exported stub is what the server later calls
			// back on.
			ownStub = (StreamClientFacade) UnicastRemoteObject
					.exportObject(this, 0);
		} catch (RemoteException e) {
			throw new MSSError("Coldn't export client facade", e);
		}
	}

	private final TreeSet<Song.Tag> colSet = new TreeSet<Song.Tag>();
	private Song.Tag[] displayedTags;

	/**
	 * Written by getServerIP and read by connectRMI and connectToServer, so those two depend on it
	 * being set first.
	 */
	public String serverIP;

	private int id;
	/**
	 * Empty arrays rather than null let the list and name getters work before the first server
	 * update.
	 */
	private Client[] clients = new Client[0];
	private StreamClientFacade ownStub;
	private StreamServerFacade serverStub;
	private String clientName;
	private BitSet groupClients = new BitSet();
	private Playlist[] playlists = new Playlist[0];
	private State state;
	private int currentPlaylist;
	private int selectedPlaylist;
	private int currentSong;
	private boolean repeat;
	private boolean random;
	private int playPlaylist;
	private int playSong;
	private Player player;

	/**
	 * Attempts to connect to the server.
	 * @throws ServerNotFoundException
	 */
	public void connectToServer() throws ServerNotFoundException {
		try {
			// Registering first yields the id, which is then sent as the first four bytes (a
			// big-endian int) of the stream socket on port 6666.
			id = register(clientName, ownStub);
			Socket sock = new Socket(serverIP, 6666);
			new DataOutputStream(sock.getOutputStream()).writeInt(id);
			// Killing the old player closes its socket, so at most one player keeps writing to the
			// sound line.
			if (player != null)
				player.kill();
			player = new Player(sock);
			player.start();
		} catch (Exception e) {
			throw new ServerNotFoundException(e);
		}
	}

	/**
	 * Searches for the server via UDP broadcast.
	 * 
	 * @throws ServerNotFoundException
	 */
	public void getServerIP() throws ServerNotFoundException {
		try {
			ServerIPFinder sip = new ServerIPFinder();
			// Blocks until some host answers the broadcast; only socket setup errors reach the
			// catch clauses.
			serverIP = sip.getServerIP();
		} catch (SocketException e) {
			throw new ServerNotFoundException(e);
		} catch (UnknownHostException e) {
			throw new ServerNotFoundException(e);
		}
	}

	/**
	 * Looks up the server's RMI stub at the found address.
	 * 
	 * @throws ServerNotFoundException
	 */
	public void connectRMI() throws ServerNotFoundException {
		String name = "//" + serverIP + "/Server";
		try {
			serverStub = (StreamServerFacade) Naming.lookup(name);
		} catch (MalformedURLException e) {
			throw new ServerNotFoundException(e);
		} catch (RemoteException e) {
			throw new ServerNotFoundException(e);
		} catch (NotBoundException e) {
			throw new ServerNotFoundException(e);
		}
	}

	public static Data getInstance() {
		if (instance == null)
			instance = new Data();
		return instance;
	}

	/**
	 * The index refers to the client array from the last updateState, and out-of-range values
	 * throw.
	 */
	public int getClientIdByIndex(int index) {
		return clients[index].id;
	}

	public String[] getClientNames() {
		String[] clientNames = new String[clients.length];
		for (int i = 0; i < clients.length; i++) {
			clientNames[i] = clients[i].name;
		}
		return clientNames;
	}

	public BitSet getGroupClients() {
		return groupClients;
	}

	public void setClientName(String name) {
		clientName = name;
		ClientGUI.getInstance().setTitle("SoundCreek - " + clientName);
	}

	public String getClientName() {
		return clientName;
	}

	public int getClientId() {
		return id;
	}

	public int getCurrentPlaylistInt() {
		return currentPlaylist;
	}

	public int getCurrentSong() {
		return currentSong;
	}

	public boolean getRepeat() {
		return repeat;
	}

	public void setRepeat(boolean rep) {
		repeat = rep;
	}

	public void setPlaylists(Playlist[] snapshot) {
		playlists = snapshot;
		PlaylistsListModel.getInstance().refresh();
	}

	public State getState() {
		return state;
	}

	public void setClients(Client[] allClients) {
		clients = allClients;
	}

	public void setGroupClients(BitSet sync) {
		groupClients = sync;
	}

	public void setPlaylist(int pl) {
		currentPlaylist = pl;
	}

	public void setRandom(boolean rnd) {
		random = rnd;
	}

	public void setCurrentSong(int song) {
		currentSong = song;
	}

	public void setState(State st) {
		state = st;
	}

	public Playlist[] getPlaylists() {
		return playlists;
	}

	public void setSelectedPlaylist(int index) {
		selectedPlaylist = index;
	}

	/**
	 * Throws when no playlists have been received yet, since the array is then empty.
	 */
	public Playlist getSelectedPlaylist() {
		return playlists[selectedPlaylist];
	}

	public boolean getRandom() {
		return random;
	}

	@Override
	public void deregister(int cid) throws RemoteException {
		// All forwarding methods need a successful connectRMI first; before that serverStub is
		// null.
		serverStub.deregister(cid);
	}

	@Override
	public void next(int cid) throws RemoteException {
		serverStub.next(cid);
	}

	@Override
	public void pause(int cid) throws RemoteException {
		serverStub.pause(cid);
	}

	@Override
	public void play(int cid, int pl, int sng) throws RemoteException {
		serverStub.play(cid, pl, sng);
	}

	@Override
	public void previous(int cid) throws RemoteException {
		serverStub.previous(cid);
	}

	@Override
	public void random(int cid, boolean rnd) throws RemoteException {
		serverStub.random(cid, rnd);
	}

	@Override
	public int register(String name, StreamClientFacade stub)
			throws RemoteException {
		return serverStub.register(name, stub);
	}

	@Override
	public void repeat(int cid, boolean rep) throws RemoteException {
		serverStub.repeat(cid, rep);
	}

	@Override
	public void stop(int cid) throws RemoteException {
		serverStub.stop(cid);
	}

	@Override
	public void sync(int cid, int other, boolean sync) throws RemoteException {
		serverStub.sync(cid, other, sync);
	}

	/**
	 * Updates all data related to the playlists on the server and GUI.
	 */
	@Override
	public void changeStreamGroup(StreamGroupInfo stream) {
		// Playlists are set before the table refresh, which reads playlists[0] and so needs at
		// least one playlist in the snapshot.
		setPlaylists(stream.snapshot);
		updateState(stream);
		ClientGUI.getInstance().setNormalMode();
		PlaylistTableModel.getInstance().refresh();
		setClientName(stream.clientName);
	}

	@Override
	public void updateState(Message msg) {
		// Every field is replaced from the message before one GUI redraw, so the view never sees a
		// half-applied update.
		setClients(msg.clients);
		setGroupClients(msg.sync);
		setPlaylist(msg.playlist);
		setRandom(msg.random);
		setRepeat(msg.repeat);
		setCurrentSong(msg.song);
		setState(msg.state);

		ClientGUI.getInstance().updateGui();
	}

	public int getCurrentPlaylist() {
		return currentPlaylist;
	}

	public void setPlayPlaylist(int playlist) {
		playPlaylist = playlist;
	}

	public int getPlayPlaylist() {
		return playPlaylist;
	}

	public void setPlaySong(int song) {
		playSong = song;
	}

	public int getPlaySong() {
		return playSong;
	}

	/**
	 * Get the current playlist.
	 * @return the playlist, or null if there are none
	 */
	public Playlist getCurrentPlaylistAsList() {
		// Only the empty case is checked; currentPlaylist itself is used as sent by the server.
		if (playlists.length == 0)
			return null;
		return playlists[currentPlaylist];
	}

	/**
	 * Adds or removes a song tag column from the playlist table.
	 * 
	 * @param col tag's ordinal number
	 * @param visible whether to show or hide the column
	 */
	public void displayCol(int col, boolean visible) {
		// col is a tag ordinal and must be in range; adding an already visible tag changes nothing
		// because the set ignores duplicates.
		if (visible)
			colSet.add(Song.Tag.values()[col]);
		else
			colSet.remove(Song.Tag.values()[col]);
		// The array is rebuilt on every change, so the table model reads one fixed snapshot
		// between structure changes.
		displayedTags = colSet.toArray(new Song.Tag[colSet.size()]);
	}

	public Song.Tag[] displayedCols() {
		return displayedTags;
	}

	public void killPlayer() {
		// Before the first successful connect there is no player, so this does nothing.
		if (player != null)
			player.kill();
	}
}
