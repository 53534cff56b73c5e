package client.model;

import common.Playlist;
import common.Song;

import javax.swing.table.AbstractTableModel;

/**
 * Controls the playlist table GUI component.
 * 
 */
public final class PlaylistTableModel extends AbstractTableModel {
	/**
	 * Get the singleton instance.
	 * @return the instance object
	 */
	public static PlaylistTableModel getInstance() {
		if (instance == null)
			instance = new PlaylistTableModel();
		return instance;
	}
	
	private static PlaylistTableModel instance;
	private PlaylistTableModel() {}
	
	private Playlist rowData = new Playlist("", new Song[0]);

	@Override
	public int getColumnCount() {
		return Data.getInstance().displayedCols().length;
	}

	@Override
	public int getRowCount() {
		return rowData.getLength();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return rowData.getSong(rowIndex).getTag(Data.getInstance().displayedCols()[columnIndex]);
	}
	
	/**
	 * Updates the table with a {@link Playlist} data type.
	 * 
	 * @param pl the new table model data
	 */
	public void setData(Playlist pl) {
		rowData = pl;
		fireTableDataChanged();
	}

	/**
	 * Provides name to header column.
	 */
	@Override
	public String getColumnName(int column) {
		return Data.getInstance().displayedCols()[column].toString();
	}
	
	/**
	 * Refresh the GUI.
	 */
	public void refresh() {
		setData(Data.getInstance().getPlaylists()[0]);
	}
}
