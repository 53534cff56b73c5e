package server.ui.model;

import common.Playlist;
import common.Settings;
import common.Song.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;

import server.data.MusicStore;
import server.data.exceptions.NoDBException;
import server.ui.gui.ServerGUI;

/**
 * A singleton class to provide the UI with Objects it
 * displays or that is used to determine the display..
 * 
 *
 */
public final class UIModel {
	
	/**
	 * The defaults are cloned so that toggling columns never changes the shared set in Settings.
	 */
	private final BitSet cols = (BitSet) Settings.DEFAULT_DISPLAYED_TAGS.clone();
	
	/*
	 * Marks that the application is closing.
	 */
	private boolean isClosed;
	
	private static UIModel instance;
	
	/*
	 * The currently managed playlists.
	 */
	private final ArrayList<Playlist> playlists = new ArrayList<>();
	
	private final ArrayList<Tag> colList = new ArrayList<>();
	
	private UIModel() {
		refreshColList();
	}
	
	private void refreshColList() {
		colList.clear();
		// Each bit index is a Tag ordinal, so colList is always in Tag order, not in toggle order.
		// For example, bits {0, 3} give Tag.values()[0] and then Tag.values()[3].
		for(int i = cols.nextSetBit(0); i >= 0; i = cols.nextSetBit(i+1))
			colList.add(Tag.values()[i]);
	}
	
	/**
	 * @return the only instance of this class
	 */
	public static UIModel getInstance() {
		if(instance == null)
			instance = new UIModel();
		return instance;
	}
	
	/**
	 * Checks if the application is closing.
	 * @return {@code true} for exit and {@code false} for not exiting
	 */
	public boolean isClosed() {
		return isClosed;
	}
	
	/**
	 * Sets a new collection of playlists.
	 * This method overrides the old values in the collection.
	 * @param pls the playlists to save (for display)
	 */
	public void setPlaylists(Playlist[] pls) {
		// Clear and addAll run under one lock, so getPlaylists never sees a half-filled list.
		synchronized(playlists) {			
			playlists.clear();
			playlists.addAll(Arrays.asList(pls));
			// Notify assigned view about changes
			ServerPlaylistsListModel.getInstance().update();
		}
	}
	
	/**
	 * Returns all currently saved playlists.
	 * @return the playlists currently in use
	 */
	public Playlist[] getPlaylists() {
		synchronized(playlists) {
			// Callers get a new array, so changing it does not touch the managed list.
			return playlists.toArray(new Playlist[playlists.size()]);
		}
	}
	
	public Playlist getPlaylist(int index) {
		synchronized(playlists) {
			return playlists.get(index);
		}
	}
	
	/**
	 * Returns a map the data of the rows that should be searched for.
	 * Each music data value has its specific column and can be identified
	 * through its corresponding music tag.
	 * @return map of search values
	 */
	public Map<Tag,String> getSearchTerms() {
		return InspectTableModel.getInstance().getSearchTerms();
	}
	
	/**
	 * Marks a column for display if the parameter {@code state} equals {@code true}.
	 * Otherwise the column is set to <b>not</b> be displayed.
	 * 
	 * @param tag the tag to display as a column
	 * @param state shows the column when {@code true} and hides it when set to {@code false}
	 */
	public void changeDisplayedColumns(Tag tag, boolean state) {
		// The table models read getCols while this lock is held, and getCols locks cols again on
		// the same thread. The bit set and colList change together.
		synchronized(cols) {
			cols.set(tag.ordinal(), state);
			refreshColList();
			InspectTableModel.getInstance().colsChanged();
			EditTableModel.getInstance().colsChanged();
		}
	}


	/**
	 * @return the currently visible columns as an array of tags
	 */
	public Tag[] getCols() {
		synchronized(cols) {
			return colList.toArray(new Tag[colList.size()]);
		}
	}
	
	/**
	 * Updates the content of the model.
	 */
	public void update() {
		try {
			Playlist[] pls = MusicStore.getInstance().getPlaylists();
			setPlaylists(pls);
		} catch (NoDBException e) {
			// On a database error the previous playlists stay as they were, and the user sees a
			// dialog.
			ServerGUI.getInstance().showErrorDialog("Fehler beim Auslesen der Playlists aus der Datenbank!", e);
		}
	}
}
