package client.model;

import javax.swing.AbstractListModel;

/**
 * Displays a list of all playlists on the server in a list box.
 * 
 */
public final class PlaylistsListModel extends AbstractListModel {
	/**
	 * Get the singleton instance.
	 * @return the instance object
	 */
	public static PlaylistsListModel getInstance() {
		if (instance == null)
			instance = new PlaylistsListModel();
		return instance;
	}
	
	private static PlaylistsListModel instance;
	private PlaylistsListModel() {}

	@Override
	public Object getElementAt(int index) {
		return Data.getInstance().getPlaylists()[index].getName();
	}

	@Override
	/**
	 * Returns the length of the playlists array.
	 */
	public int getSize() {
		return Data.getInstance().getPlaylists().length;
	}
	
	/**
	 * Sends notification event to refresh the GUI.
	 */
	public void refresh() {
		fireContentsChanged(this, 0, getSize());
	}
}
