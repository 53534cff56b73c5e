/*
 * Manages searching: a search field and an add button above a single-selection table backed by
 * InspectTableModel. Every edit of the search field calls search(), which passes the field's text
 * to UIController.search. The table's cell editor works as a per-column filter: its text is stored
 * in the model as the search term for the column being edited, and then the search runs again.
 * Selecting a row shows that song's details and enables adding; a double click adds the song to
 * the playlist.
 */
package server.ui.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;

import server.ui.controller.UIController;
import server.ui.model.InspectTableModel;

import util.Icons;

/**
 * Panel, das die Suche verwaltet.
 */
@SuppressWarnings("serial")
public final class InspectPanel extends JPanel
{
	private static InspectPanel instance;
	
	public static InspectPanel getInstance()
	{
		if(instance == null)
			instance = new InspectPanel();
		return instance;
	}
	
	/**
	 * Reads the field text anew on each call, so both the field listener and the cell-editor
	 * listener search with the current query.
	 */
	void search()
	{
		UIController.getInstance().search(searchField.getText());
	}
	
	/**
	 * Erstellt das Panel
	 */
	private InspectPanel()
	{
		super();
		searchPanel.setPreferredSize(new Dimension(400,40));
        setMinimumSize(new Dimension(400,0));
        searchField = new JTextField(15);
        // All three document events run the search, so the query is re-run on every keystroke or
        // deletion.
        searchField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                search();
            }   
            public void insertUpdate(DocumentEvent e)
            {
            	search();
            }
            public void removeUpdate(DocumentEvent e)
            {
            	search();
            }
        });
        setLayout(new BorderLayout());
        searchPanel.add(new JLabel("Suche:"));
        searchPanel.add(searchField);
        add = Icons.button(Icons.ADD_ICON, "Lied zur Playlist hinzufügen");
        // add has just been assigned on the line above; calling this earlier would hit a null
        // button.
        setAddable(false);
        add.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				UIController.getInstance().addSongToPlaylist();
			}
        });
        searchPanel.add(add);
        add(searchPanel, BorderLayout.NORTH);
        final JTable table = new JTable(InspectTableModel.getInstance());
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e)
            {
                //If cell selection is enabled, both row and column change events are fired
            	if(!e.getValueIsAdjusting())
            	{
            		selectedRow = table.getSelectedRow();
            		// Only rows above 0 enable adding and show song info. Selecting row 0 or
            		// clearing the selection (-1) disables the add button.
            		if(selectedRow > 0)
            		{
            			setAddable(true);
                        UIController.getInstance().displaySongInfo(InspectTableModel.getInstance().getSong(selectedRow));
            		}
            		else
            			setAddable(false);
            	}
            }
        });
        table.addMouseListener(new MouseAdapter(){
        	public void mouseClicked(MouseEvent e)
        	{
        		// The first click of a double click has already selected the row through the
        		// selection listener; the second click then adds the song.
        		if(e.getClickCount() > 1)
        			UIController.getInstance().addSongToPlaylist();
        	}
        });
		// The cast assumes the editor for cell 0,0 uses a JTextField component, as Swing's default
		// editor for plain object columns does. Swing keeps one default editor per column class,
		// so this listener sees typing in every column that uses that editor.
		final TableCellEditor edit = table.getCellEditor(0, 0);
		final JTextField f = (JTextField) edit.getTableCellEditorComponent(table, "", true, 0, 0);
		f.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent e)
			{
				// getEditingColumn is -1 when no cell is being edited, so text changes outside an
				// edit are ignored.
				final int col = table.getEditingColumn();
				if(col >= 0)
				{
					// The term is stored in the model before search() runs, so the new search
					// already uses the updated column filter.
					InspectTableModel.getInstance().updateSearchTerm(col, f.getText());
					search();
				}
			}
			public void insertUpdate(DocumentEvent e)
			{
				final int col = table.getEditingColumn();
				if(col >= 0)
				{
					InspectTableModel.getInstance().updateSearchTerm(col, f.getText());
					search();
				}
			}
			public void removeUpdate(DocumentEvent e)
			{
				final int col = table.getEditingColumn();
				if(col >= 0)
				{
					InspectTableModel.getInstance().updateSearchTerm(col, f.getText());
					search();
				}
			}        		
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
	}
	
	public int getSelectedRow(){return selectedRow;}
	
	public void setAddable(boolean addable){add.setEnabled(addable);}
	
	/** das Panel für den Suchbereich */
    private final JPanel searchPanel = new JPanel();
    
    /** Textfeld für die Suche */
    final JTextField searchField;
    /** Der Hinzufügenbutton */
    final JButton add;
    
    /** row mit der Selektion */
    int selectedRow;
}
