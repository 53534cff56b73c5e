package common;

import java.io.Serializable;
import java.util.BitSet;

/**
 * The state of a stream group, sent to each of its clients when it changes.
 */
public class Message implements Serializable {

	/** index of the playing playlist */
	public final int playlist;
	/** index of the playing song in that playlist */
	public final int song;
	/** playback state */
	public final State state;
	/** random order on */
	public final boolean random;
	/** repeat on */
	public final boolean repeat;
	/** all clients in any stream group */
	public final Client[] clients;
	/** ids of the clients in this stream group */
	public final BitSet sync;

	/**
	 * Creates a message.
	 * @param playlist index of the playlist
	 * @param song index of the song
	 * @param state playback state
	 * @param random random order on
	 * @param repeat repeat on
	 * @param clients all clients
	 * @param sync ids of the clients in the group
	 */
	public Message(int playlist, int song, State state, boolean random, boolean repeat, Client[] clients,
			BitSet sync) {
		this.playlist = playlist;
		this.song = song;
		this.state = state;
		this.random = random;
		this.repeat = repeat;
		this.clients = clients;
		this.sync = sync;
	}
}
