package common;

import java.awt.Color;
import java.awt.Dimension;
import java.util.BitSet;

import javax.sound.sampled.AudioFormat;

/**
 * Settings shared by server and client.
 */
public final class Settings {

	private Settings() {}

	/** Format of the streamed audio: 44.1 kHz, 16 bit, stereo, signed PCM, little endian. */
	public static final AudioFormat TRANSFER_FORMAT = new AudioFormat(44100f, 16, 2, true, false);

	/** Columns shown at start, by {@link Song.Tag} ordinal: title, artist, album, length. */
	public static final BitSet DEFAULT_DISPLAYED_TAGS = new BitSet();

	static {
		for(Song.Tag t : new Song.Tag[] { Song.Tag.TITLE, Song.Tag.ARTIST, Song.Tag.ALBUM, Song.Tag.LENGTH })
			DEFAULT_DISPLAYED_TAGS.set(t.ordinal());
	}

	/** Minimum size of the main windows. */
	public static final Dimension DEFAULT_WINDOW_DIM = new Dimension(1100, 700);

	/** Size of a button showing an icon. */
	public static final Dimension IMAGE_BUTTON_SIZE = new Dimension(28, 28);

	/** Background of the client's panels. */
	public static final Color BACKGROUND_COLOR = new Color(45, 45, 45);

	/** Text colour on {@link #BACKGROUND_COLOR}. */
	public static final Color FOREGROUND_COLOR = Color.WHITE;

	/** Address the client's server search is sent to: system property soundcreek.broadcast. */
	public static final String BROADCAST_ADDRESS = System.getProperty("soundcreek.broadcast", "255.255.255.255");
}
