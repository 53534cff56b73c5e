package server.ui.model;

import javax.swing.AbstractListModel;

/**
 * Model of the list of playlists.
 * 
 * @see server.ui.gui.InspectPanel
 * @see server.ui.gui.PlaylistPane
 */
public final class ServerPlaylistsListModel extends AbstractListModel {

	private static ServerPlaylistsListModel instance;
	
	/**
	 * @return the only instance of this class
	 */
	public static ServerPlaylistsListModel getInstance() {
		if(instance == null)
			instance = new ServerPlaylistsListModel();
		return instance;
	}
	
	private ServerPlaylistsListModel() {
	}

	@Override
	public Object getElementAt(int index) {
		// The names are read from UIModel on every call; this model keeps no list of its own.
		return UIModel.getInstance().getPlaylists()[index].getName();
	}

	@Override
	public int getSize() {
		return UIModel.getInstance().getPlaylists().length;
	}

	public void update() {
		// The whole range is reported. With no playlists this gives the range 0..-1.
		fireContentsChanged(this, 0, getSize() - 1);
	}

}
