/*
 * Shows the playlists held on the server in a single-selection list backed by
 * ServerPlaylistsListModel. A button above the list re-reads the music base folder, and another
 * deletes a playlist. Selecting or clicking an entry records its index in selectedPl and asks
 * UIController to load that playlist into the editor. The delete button acts on that recorded
 * index.
 */
package server.ui.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import server.ui.controller.UIController;
import server.ui.model.ServerPlaylistsListModel;

import util.Icons;

/**
 * Panel, der die vorhandenen Playlisten auf dem Server anzeigt. Man kann daraus also sehen, welche Playlists auf dem Server liegen.
 * Zudem bietet es die Möglichkeit einen neuen Musikbasisordner auszuwählen und eine Playlist zu löschen.
 */
@SuppressWarnings("serial")
public final class PlaylistPane extends JPanel
{
	private static PlaylistPane instance;
	
	public static PlaylistPane getInstance()
	{
		if(instance == null)
			instance = new PlaylistPane();
		return instance;
	}
	
	/**
	 * Erstellt das Panel
	 */
	private PlaylistPane()
	{
		super();
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setPreferredSize(new java.awt.Dimension(824, 200));
		JPanel listPanel = new JPanel();
		listPanel.setMaximumSize(new Dimension(300, 40));
		final JButton mbo = Icons.button(Icons.REFRESH_MBO_ICON, "Musikbasisordner einlesen");
		mbo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The confirmation dialog runs on a separate thread, so the button handler returns
				// at once; only a Yes answer calls newMBO with null.
				new Thread()
				{
					public void run()
					{
						int res = JOptionPane.showConfirmDialog(ServerGUI.getInstance(), 
								"Möchten Sie wirklich einen neuen Musikbasisordner auswählen?\n" +
								"Dadurch gehen alle von Ihnen erstellten Playlists verloren!", "Warnung!",
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				        if (res == JOptionPane.YES_OPTION)
				            UIController.getInstance().newMBO(null);
					}
				}.start();
			}
		});
		listPanel.add(mbo);
		listPanel.add(new JLabel("Playlists"));
		delete = Icons.button(Icons.DELETE_ICON, "Playlist löschen");
		delete.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Deletes the index last recorded by the list listeners: -1 if the selection was
				// cleared, 0 if nothing was ever selected.
				UIController.getInstance().deletePlaylist(selectedPl);
			}
		});
		// The delete button starts disabled, and nothing in this class enables it; that is left to
		// callers of the public setDeleteable.
		setDeleteable(false);
		listPanel.add(delete);
		add(listPanel);
		final JList list = new JList(ServerPlaylistsListModel.getInstance());
		list.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e)
			{
				if(!e.getValueIsAdjusting())
				{
					// getSelectedIndex returns -1 when the selection is cleared, and that value is
					// passed on unchanged.
					selectedPl = list.getSelectedIndex();
                    UIController.getInstance().setEditPlaylist(selectedPl);
				}
			}
		});
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(list);
        add(scroll);
        // A click on the entry that is already selected fires no selection event, so this listener
        // reloads that playlist into the editor anyway.
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                selectedPl = list.getSelectedIndex();
                UIController.getInstance().setEditPlaylist(selectedPl);
            }
        });
	}
	
	public void setDeleteable(boolean deleteable)
	{
		delete.setEnabled(deleteable);
	}
	
	/**
	 * Index of the playlist last chosen in the list, shared by the list listeners and the delete
	 * button.
	 */
	int selectedPl;
	/** Der Löschen-Button */
	private final JButton delete;
}
