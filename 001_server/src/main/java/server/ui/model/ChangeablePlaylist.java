package server.ui.model;

import common.Playlist;
import common.Song;

/**
 * Representation of a to-be saved playlist.
 * 
 * @see server.ui.gui.EditPanel
 */
public class ChangeablePlaylist extends Playlist {
	
	/**
	 * Creates the playlist from an array of songs.
	 * 
	 * @param name the playlist name
	 * @param songs the songs to save
	 */
	public ChangeablePlaylist(String name, Song[] songs) {
		super(name, songs);
	}

	/**
	 * Creates the playlist from another playlist.
	 * 
	 * @param plName the new playlist's name
	 * @param playlist an existing playlist to add to the new one.
	 */
	public ChangeablePlaylist(String plName, Playlist playlist) {
		// The new playlist starts empty and takes each song of the source in order; the Song
		// objects themselves are shared with the source playlist.
		this(plName);
		for (Song song : playlist)
			add(song);
	}

	/**
	 * Creates an empty playlist with a given name.
	 */
	public ChangeablePlaylist(String name) {
		super(name, new Song[0]);
	}
	
	/**
	 * Swaps the song <tt>oldPos</tt> with the one after it.<br>
	 * This method does nothing when the song <tt>oldPos</tt> is
	 * the last one.
	 * 
	 * @param oldPos the position of the song to move
	 */
	public void down(int oldPos) {
		// Only a position before the last one moves. With 3 songs, oldPos 2 does nothing, and
		// oldPos 1 swaps positions 1 and 2.
		if(oldPos < getLength()-1) {
			Song temp = songs.get(oldPos);
			songs.set(oldPos, songs.get(oldPos+1));
			songs.set(oldPos+1, temp);
		}
	}

	/**
	 * Swaps the song <tt>oldPos</tt> with the one before it.<br>
	 * This method does nothing when the song <tt>oldPos</tt> is
	 * the first one.
	 * 
	 * @param oldPos the position of the song to move
	 */
	public void up(int oldPos) {
		// Position 0 has nothing before it, so only positions from 1 upward move.
		if(oldPos > 0) {
			Song temp = songs.get(oldPos);
			songs.set(oldPos, songs.get(oldPos-1));
			songs.set(oldPos-1, temp);
		}
	}
	
	/**
	 * Adds a song to the end of the playlist.
	 * @param song the song to be added
	 */
	public void add(Song song) {
		songs.add(song);
	}
	
	/**
	 * Inserts the song at the position <tt>pos</tt>.
	 * @param song the song to be inserted
	 * @param pos the position
	 */
	public void insert(Song song, int pos) {
		// The song takes position pos, and the songs from pos onward each move one position back.
		songs.add(pos, song);
	}
	
	/**
	 * Deletes the song at the position <tt>pos</tt>.
	 * @param pos the position of the song to be removed
	 */
	public void delete(int pos) {
		songs.remove(pos);
	}
	
	/**
	 * Changes the playlist name to <tt>newName</tt>.
	 * @param newName the new playlist name
	 */
	public void setName(String newName) {
		name = newName;
	}
}
