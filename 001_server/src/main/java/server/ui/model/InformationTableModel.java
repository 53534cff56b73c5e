package server.ui.model;

import common.Song;
import common.Song.Tag;

import javax.swing.table.AbstractTableModel;

/**
 * Model for the information table.
 * It has only one instance and shows the tags of a single song,
 * one tag per row with its name and its value.
 * 
 * @see server.ui.gui.InformationPane
 */
public final class InformationTableModel extends AbstractTableModel {
	
	private Song rowData;
	
	private static InformationTableModel instance;

	/**
	 * @return the only instance of this class
	 */
	public static InformationTableModel getInstance() {
		if(instance == null)
			instance = new InformationTableModel();
		return instance;
	}
	
	private InformationTableModel() {
	}

	/**
	 * Returns the information table's column count.
	 * Currently this method always returns 2.
	 */
	@Override
	public int getColumnCount() {
		// Column 0 holds the tag name and column 1 holds that tag's value in the current song.
		return 2;
	}

	/**
	 * The invariate number of rows in this table is
	 * {@code Song.Tag.values().length}.
	 */
	@Override
	public int getRowCount() {
		// There is one row per Tag whether or not a song is set, so with no song the table still
		// lists every tag name.
		return Tag.values().length;
	}

	/**
	 * Returns the respecting value of the selected table cell.<br>
	 * Modifiers in range {@code 0..(Song.Tag.values().length-1)} select the rows.
	 * If the first column (0) is requested the name of the tag at {@code rowIndex} is returned.
	 * Otherwise the value of that tag in the currently displayed song is returned,
	 * or an empty string when no song is displayed.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Rows follow the declaration order of Tag.
		Tag tag = Tag.values()[rowIndex];
		if(columnIndex == 0) {
			return tag.toString();
		}
		else {
			// A null song means nothing is displayed, so the value column shows empty strings.
			return rowData == null ? "" : rowData.getTag(tag);
		}
	}
	
	/**
	 * Updates the displayed content.
	 * @param data the new value to display, can be {@code null}
	 */
	public void setData(Song data) {
		rowData = data;
		fireTableDataChanged();
	}
}
