package common;

/**
 * The playback state of a stream group or of the server's preview player.
 */
public enum State {
	/** playing a song */
	PLAYING,
	/** holding a song */
	PAUSED,
	/** not playing */
	STOPPED
}
