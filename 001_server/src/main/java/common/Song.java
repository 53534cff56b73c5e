package common;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.Artwork;

/**
 * An mp3 file of the music base folder with its tags.
 */
public class Song implements Serializable {

	/** The tags a user sees and searches. */
	public enum Tag {
		/** title */
		TITLE("title", "Titel"),
		/** artist */
		ARTIST("artist", "Interpret"),
		/** album */
		ALBUM("album", "Album"),
		/** track number */
		TRACK("track", "Nr."),
		/** genre */
		GENRE("genre", "Genre"),
		/** year */
		YEAR("year", "Jahr"),
		/** duration as m:ss */
		LENGTH("duration", "Länge");

		/** name of the metadata element */
		private final String key;
		/** column name */
		private final String label;

		/**
		 * @param key name of the metadata element
		 * @param label column name
		 */
		Tag(String key, String label) {
			this.key = key;
			this.label = label;
		}

		/** @return the name of the metadata element */
		public String getKey() {
			return key;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	/** path of the mp3 file */
	private final String path;
	/** tag values */
	private final EnumMap<Tag, String> tags = new EnumMap<>(Tag.class);
	/** cover art as read from the file, or null */
	private byte[] coverArt;
	/** whether {@link #readImage()} has looked at the file */
	private boolean imageRead;

	/**
	 * Creates a song.
	 * @param path path of the mp3 file
	 * @param atts metadata by element name
	 * @throws FileNotFoundException if there is no such file
	 */
	public Song(String path, Map<String, String> atts) throws FileNotFoundException {
		if(!new File(path).isFile())
			throw new FileNotFoundException(path);
		this.path = path;
		for(Tag t : Tag.values()) {
			String v = atts.get(t.getKey());
			if(v != null)
				tags.put(t, v);
		}
	}

	/** @return path of the mp3 file */
	public String getPath() {
		return path;
	}

	/**
	 * @param t the tag
	 * @return its value, or an empty string
	 */
	public String getTag(Tag t) {
		String v = tags.get(t);
		return v == null ? "" : v;
	}

	/** Reads the cover art from the mp3 file, once. */
	public synchronized void readImage() {
		if(imageRead)
			return;
		imageRead = true;
		try {
			Artwork a = AudioFileIO.read(new File(path)).getTag().getFirstArtwork();
			if(a != null)
				coverArt = a.getBinaryData();
		} catch(Exception e) {
			// no tag or unreadable: no cover art
		}
	}

	/** @return the cover art read by {@link #readImage()}, or null */
	public byte[] getCoverArt() {
		return coverArt;
	}
}
