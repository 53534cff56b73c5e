package client.view;

import client.controller.Controller;
import client.model.Data;
import client.model.PlaylistTableModel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The songs of the selected playlist: selecting one chooses it to play, a double click plays it.
 */
public final class MainScreen extends JPanel {
	/** The singleton instance. */
	private static MainScreen instance;

	/**
	 * Returns the singleton instance.
	 * @return the instance
	 */
	public static MainScreen getInstance() {
		if (instance == null)
			instance = new MainScreen();
		return instance;
	}

	/**
	 * Builds the table of the playlist's songs.
	 */
	private MainScreen() {
		super(new BorderLayout());
		final JTable table = new JTable(PlaylistTableModel.getInstance());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (table.getSelectedRow() >= 0)
					Data.getInstance().setPlaySong(table.getSelectedRow());
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					Controller.getInstance().playEvent();
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
