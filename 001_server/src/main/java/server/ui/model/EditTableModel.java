package server.ui.model;

import common.Song;
import common.Song.Tag;

import javax.swing.table.AbstractTableModel;

/**
 * Model representing the left half of the {@code edit}-tab.
 * It handles the <b>temporary</b> list of songs that are in the playlist
 * that is to be saved.<br>
 * Since the playlist is editable an object of this class is editable by instances
 * of {@link server.ui.gui.EditPanel EditPanel}.
 * 
 * @see server.ui.gui.EditPanel
 * @see ChangeablePlaylist
 */
public final class EditTableModel extends AbstractTableModel {

	private static EditTableModel instance;

	/**
	 * @return the only instance of this class
	 */
	public static EditTableModel getInstance() {
		if(instance == null)
			instance = new EditTableModel();
		return instance;
	}
	
	private ChangeablePlaylist rowData;
	
	private Tag[] cols;
	
	private EditTableModel() {
		rowData = new ChangeablePlaylist("", new Song[0]);
		// cols holds the visible tags as they were when the model was created. Only colsChanged
		// replaces it.
		cols = UIModel.getInstance().getCols();
	}

	/**
	 * Returns the number of Columns the playlist table shows.
	 */
	@Override
	public int getColumnCount() {
		return cols.length;
	}

	/**
	 * Returns the number of songs that are currently in the playlist, that is
	 * to be saved.
	 */
	@Override
	public int getRowCount() {
		return rowData.getLength();
	}

	/**
	 * Returns the requested tag value of the song at {@code rowIndex}.
	 * {@code columnIndex} must be in range {@code 0..getColumnCount()-1}. <br>
	 * Delegates the call to {@link Song#getTag(Song.Tag)}.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Row indexes map directly to playlist positions, because this table has no search row.
		return rowData.getSong(rowIndex).getTag(cols[columnIndex]);
	}
	
	public void setData(ChangeablePlaylist pl) {
		rowData = pl;
		// A full data change makes the JTable re-read every row. It also clears the table's
		// selection.
		fireTableDataChanged();
	}
	
	/**
	 * Handles change of columns that are visible in a table.
	 */
	public void colsChanged() {
		cols = UIModel.getInstance().getCols();
		// A structure change is fired because the column count and names may differ. A data change
		// would leave the old header.
		fireTableStructureChanged();
	}

	/**
	 * Returns the name of the requested column.
	 * The modifiers of {@code columnIndex} must be in range accordingly to {@link #getColumnCount()}.
	 */
	@Override
	
	public String getColumnName(int column) {
		return cols[column].toString();
	}

	/**
	 * @param index the index of the song in the list
	 * @return the song at the given position
	 */
	public Song getSong(int index) {
		return rowData.getSong(index);
	}
	
	/**
	 * Creates a new playlist.
	 * @param name the name of the new playlist
	 */
	public ChangeablePlaylist createPlaylist(String name) {
		// The new playlist replaces the displayed one, but no table event is fired here.
		rowData = new ChangeablePlaylist(name, new Song[0]);
		return rowData;
	}
	
	/**
	 * This method is for saving a playlist.<br>
	 * The playlist can be edit with a {@link server.ui.gui.EditPanel}.
	 * @return the playlist
	 */
	public ChangeablePlaylist getChangeablePlaylist() {
		return rowData;
	}
	
	/**
	 * @param name the name of the playlist
	 * @param cpl the playlist to save
	 */
	public void createPlaylist(String name, ChangeablePlaylist cpl) {
		// The songs of cpl are added to a new playlist under name. No table event is fired.
		rowData = new ChangeablePlaylist(name, cpl);
	}
	
	public void addSong(Song s) {
		rowData.add(s);
		// Each mutator below fires a full data change, so the selection is cleared and callers
		// must reselect a moved row.
		fireTableDataChanged();
	}
	
	public void deleteSong(int pos) {
		rowData.delete(pos);
		fireTableDataChanged();
	}
	
	public void moveSongUp (int pos) {
		rowData.up(pos);
		fireTableDataChanged();
	}
	
	public void moveSongDown (int pos) {
		rowData.down(pos);
		fireTableDataChanged();
	}
	
}
