package server.data;

import common.Playlist;
import common.Song;

import server.data.exceptions.NoDBException;
import server.data.exceptions.PlaylistExistsException;

/**
 * Changes the stored music data: playlists and play counts.
 */
public interface DataManagementInterface {

	/**
	 * Stores a new playlist.
	 * @param pl the playlist
	 * @throws PlaylistExistsException if the name is not allowed or taken
	 * @throws NoDBException if there is no database
	 */
	void addPlaylist(Playlist pl) throws PlaylistExistsException, NoDBException;

	/**
	 * Deletes the playlist of that name.
	 * @param name the name
	 * @throws NoDBException if there is no database
	 */
	void deletePlaylist(String name) throws NoDBException;

	/**
	 * Counts one play of the song.
	 * @param s the song just played
	 */
	void notifyPlayed(Song s);
}
