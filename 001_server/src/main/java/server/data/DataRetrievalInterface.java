package server.data;

import common.Playlist;
import common.Song;

import java.util.Map;

import server.data.exceptions.NoDBException;

/**
 * Reads the stored music data: songs and playlists.
 */
public interface DataRetrievalInterface {

	/**
	 * @param name a playlist name
	 * @return whether a new playlist may have that name
	 * @throws NoDBException if there is no database
	 */
	boolean playlistNameOK(String name) throws NoDBException;

	/**
	 * @return "Most Popular", then the stored playlists
	 * @throws NoDBException if there is no database
	 */
	Playlist[] getPlaylists() throws NoDBException;

	/**
	 * Finds songs.
	 * @param query free text, each word a prefix
	 * @param atts a term for each tag to match
	 * @return the songs found, best first
	 * @throws NoDBException if there is no database
	 */
	Song[] search(String query, Map<Song.Tag, String> atts) throws NoDBException;
}
