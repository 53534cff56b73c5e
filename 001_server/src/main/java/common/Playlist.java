package common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A named list of songs.
 */
public class Playlist implements Iterable<Song>, Serializable {

	/** name of the playlist */
	protected String name;

	/** the songs in their order */
	protected final ArrayList<Song> songs;

	/**
	 * Creates a playlist.
	 * @param name the name
	 * @param songs the songs in their order
	 */
	public Playlist(String name, Song[] songs) {
		this.name = name;
		this.songs = new ArrayList<>(Arrays.asList(songs));
	}

	/** @return the name */
	public String getName() {
		return name;
	}

	/** @return the number of songs */
	public int getLength() {
		return songs.size();
	}

	/**
	 * @param index position of the song
	 * @return the song at that position
	 */
	public Song getSong(int index) {
		return songs.get(index);
	}

	@Override
	public Iterator<Song> iterator() {
		return songs.iterator();
	}
}
