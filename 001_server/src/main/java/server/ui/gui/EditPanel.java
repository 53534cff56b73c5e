/*
 * Builds the one playlist-editing panel: a name field with new, save and remove buttons above a
 * single-selection table backed by EditTableModel. Every user action is handed to UIController,
 * and the controller calls back through the small public setters for save and remove enablement,
 * the name text and the selected row. Typing in the name field asks the controller to refresh the
 * panel. Selecting a row enables removal and shows that song's details. Any model change that
 * leaves at least one row turns saving on.
 */
package server.ui.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import server.ui.controller.UIController;
import server.ui.model.EditTableModel;
import server.ui.model.ServerPlaylistsListModel;

import util.Icons;

/**
 * Panel zum erstellen und manipulieren von Playlisten.
 */
@SuppressWarnings("serial")
public final class EditPanel extends JPanel
{
	/**
	 * Created lazily by the first getInstance call and kept for the rest of the run.
	 */
	private static EditPanel instance;
	public static EditPanel getInstance()
	{
		if(instance == null)
			instance = new EditPanel();
		return instance;
	}
	
	/** 
	 * Erstellt das Panel
	 */
	private EditPanel()
	{
		super();
		// This works even though it runs first, because field initializers such as the one for
		// save run after super() and before the rest of the constructor body.
		setSaveable(false);
		save.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The playlist is saved before the server playlist list is updated, so the list is
				// rebuilt only after the save has been done.
				UIController.getInstance().savePlaylist();
				ServerPlaylistsListModel.getInstance().update();
			}
		});
		newPL = Icons.button(Icons.NEW_PL_ICON, "Neue Playlist erstellen");
		newPL.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The edit playlist and the name text are reset first, so createPlaylist receives
				// the field text as it stands after those two calls.
				UIController.getInstance().setEmptyEditPlaylist();
				UIController.getInstance().setPLText("");
				UIController.getInstance().createPlaylist(getTextFieldText());
			}
        });
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(400,0));
		
        namePanel.setPreferredSize(new Dimension(400,40));
        namePanel.add(new JLabel("Playlistname:"));
        plName = new JTextField(15);
        // Verhalten der Textbox definieren
        plName.getDocument().addDocumentListener(new DocumentListener(){
		    public void changedUpdate(DocumentEvent e)
		    {
		    	UIController.getInstance().updateEditPanel();
		    }
		    public void insertUpdate(DocumentEvent e)
		    {
		    	UIController.getInstance().updateEditPanel();
		    }
		    public void removeUpdate(DocumentEvent e) {
		    	UIController.getInstance().updateEditPanel();
		    }
		});
        del = Icons.button(Icons.REMOVE_ICON, "Lied aus der Playlist entfernen");
        // This must come after del is assigned on the line above; called earlier, del would still
        // be null and throw NullPointerException.
        setRemoveAble(false);
        del.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				UIController.getInstance().deleteSongFromPlaylist();
			}
        });
        namePanel.add(plName);
        namePanel.add(newPL);
        namePanel.add(save);
        namePanel.add(del);
        
        add(namePanel, BorderLayout.NORTH);
		table = new JTable(EditTableModel.getInstance());
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
                //If cell selection is enabled, both row and column change events are fired
				if(!e.getValueIsAdjusting())
				{
					// Swing reports -1 when no row is selected, which the else branch turns into a
					// disabled remove button.
					selectedRow = table.getSelectedRow();
					if(selectedRow >= 0)
					{
						setRemoveAble(true);
                        UIController.getInstance().displaySongInfo(EditTableModel.getInstance().getSong(selectedRow));
					}
					else setRemoveAble(false);
				}
			}           
		});
		
		table.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e)
			{
				// This only ever enables saving; a change that empties the model leaves the save
				// button as it was.
				if(EditTableModel.getInstance().getRowCount() > 0)
					EditPanel.getInstance().setSaveable(true);
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	
	public void setSaveable(boolean saveable)
	{
		save.setEnabled(saveable);
	}
	
	public void setRemoveAble(boolean removeable)
	{
		del.setEnabled(removeable);
	}
	
	public void setPLText(String text)
	{
		plName.setText(text);
	}
	
	public String getTextFieldText()
	{
		return plName.getText();
	}

    public int getSelectedRow()
    {
        return selectedRow;
    }

    public void setSelectedRow(int pos)
    {
        // Selecting the interval pos..pos selects exactly one row, and the selection listener
        // above then updates selectedRow and the remove button.
        table.getSelectionModel().setSelectionInterval(pos, pos);
    }

	/** das Panel für den Playlist Namen */
	private final JPanel namePanel = new JPanel();
	private final JButton save = Icons.button(Icons.SAVE_ICON, "Playlist speichern");
	final JButton del;
	private final JButton newPL;
	final JTextField plName;
	final JTable table;
	/**
	 * Last row reported by the selection listener: -1 after the selection is cleared, and 0 before
	 * any selection event.
	 */
	int selectedRow;
}
