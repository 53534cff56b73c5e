package server.ui.model;

import common.Song;
import common.Song.Tag;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Represents the model of the left half playlist table.
 * It handles the media information and the displayed columns
 * as well as the rown count that should equal the number of entries
 * in the currently selected playlist and its songs.
 *
 */
public final class InspectTableModel extends AbstractTableModel {
	
	private static InspectTableModel instance;

	/**
	 * @return the only instance of this class
	 */
	public static InspectTableModel getInstance() {
		if(instance == null)
			instance = new InspectTableModel();
		return instance;
	}
	
	private Song[] rowData;
	
	private Tag[] cols;
	
	/**
	 * Search terms are indexed by Tag ordinal, not by column. A term therefore survives its column
	 * being hidden and shown again.
	 */
	private final String[] searchFields;
	
	private InspectTableModel() {
		rowData = new Song[0];
		cols = UIModel.getInstance().getCols();
		searchFields = new String[Tag.values().length];
		// Every term starts as an empty string, so row 0 never shows null.
		for(int i = 0; i < searchFields.length; i++)
			searchFields[i] = "";
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only row 0, the search row, can be edited. Song rows are read-only.
		if(rowIndex == 0)
			return true;
		return false;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The column index is turned into a tag through the current cols, so the term is stored
		// under that tag's ordinal.
		if(isCellEditable(rowIndex, columnIndex))
			searchFields[cols[columnIndex].ordinal()] = aValue.toString();
	}

	/**
	 * Returns the number of Columns the playlist table shows.
	 */
	@Override
	public int getColumnCount() {
		return cols.length;
	}

	/**
	 * Returns the number of songs that are currently displayed within the table
	 * plus one (because of the search box).
	 */
	@Override
	public int getRowCount() {
		// The extra row is the search row, so an empty song array still gives 1 row.
		return rowData.length + 1;
	}

	/**
	 * Returns the search term of the column for row 0, otherwise the requested
	 * tag value of the song at {@code rowIndex-1}.
	 * {@code columnIndex} must be in range {@code 0..getColumnCount()-1}. <br>
	 * Delegates the call to {@link Song#getTag(Song.Tag)}.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(rowIndex == 0)
			return searchFields[cols[columnIndex].ordinal()];
		// The row index is shifted past the search row: row 1 shows rowData[0].
		return rowData[rowIndex-1].getTag(cols[columnIndex]);
	}
	
	/**
	 * Sets new data to display.
	 * @param data the new data
	 */
	public void setData(Song[] data) {
		rowData = data;
		fireTableDataChanged();
	}
	
	/**
	 * Handles change of columns that are visible in a table.
	 */
	public void colsChanged() {
		cols = UIModel.getInstance().getCols();
		fireTableStructureChanged();
	}

	/**
	 * Returns the song at the selected row without the heading column.
	 * @param index the row's index with at least a value of 1 
	 * @return the song at the position {@code row-1}.
	 */
	public Song getSong(int index) {
		// index is a table row and must be at least 1. Row 1 returns the first song.
		return rowData[index-1];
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
	 * Always returns {@code String.class} because of the shown String values.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}
	
	public void updateSearchTerm(int column, String newVal) {
		// This uses the same column-to-tag mapping as setValueAt, but no table event is fired.
		searchFields[cols[column].ordinal()] = newVal;
	}
	
	/**
	 * Returns a copy of all search terms as a {@link Map Map&lt;Tag, String&gt;}.<br>
	 * The map does <b>not</b> contain any empty search values.
	 */
	public Map<Tag, String> getSearchTerms() {
		HashMap<Tag, String> terms = new HashMap<>();
		// Only visible columns contribute, so terms of hidden tags are kept but ignored. Each term
		// is trimmed: " rock " becomes "rock", and "  " is left out.
		for(Tag tag : cols) {
			String field = searchFields[tag.ordinal()];
			if(field != null && !field.trim().isEmpty())
				terms.put(tag, field.trim());
		}
		return terms;
	}
}
