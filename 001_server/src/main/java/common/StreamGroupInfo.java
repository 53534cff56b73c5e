package common;

/**
 * Sent to a client that joins a stream group: the group's state, its playlists and the client's name.
 */
public class StreamGroupInfo extends Message {

	/** the group's playlists */
	public final Playlist[] snapshot;
	/** the unique name the server gave the client */
	public final String clientName;

	/**
	 * Creates the information.
	 * @param msg the group's state
	 * @param snapshot the group's playlists
	 * @param clientName the client's unique name
	 */
	public StreamGroupInfo(Message msg, Playlist[] snapshot, String clientName) {
		super(msg.playlist, msg.song, msg.state, msg.random, msg.repeat, msg.clients, msg.sync);
		this.snapshot = snapshot;
		this.clientName = clientName;
	}
}
