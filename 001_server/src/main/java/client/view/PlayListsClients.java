package client.view;

import client.controller.Controller;
import client.model.Data;
import client.model.PlaylistTableModel;
import client.model.PlaylistsListModel;
import client.model.ServerNotFoundException;

import common.Settings;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.BitSet;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is a 'JSplitPane', one component is a list that
 * displays all available playlists, the other component is a panel
 * that displays all other clients, each with a checkbox that is 'true' if and
 * only if the current client is in the same group as the client associated to
 * the specific checkbox.
 * 
 */
public final class PlayListsClients extends JSplitPane {

	/**
	 * The upper panel displaying the current list of playlists.
	 */
	private final JPanel playlistsUpperPanel;

	/**
	 * The lower panel displaying the other clients.
	 */
	private final JPanel clientsLowerPanel;
	
	
	/**
	 * The scroll pane for the clients panel.
	 */
	JScrollPane clientsScrollPane;
	/**
	 * The singleton instance.
	 */
	private static PlayListsClients instance;

	/**
	 * Returns the singleton instance.
	 * 
	 * @return The singleton instance.
	 */
	public static PlayListsClients getInstance() {
		if (instance == null) {
			instance = new PlayListsClients();
		}
		return instance;
	}

	/**
	 * Private constructs. Constructs the playlist and the clients list view.
	 */
	private PlayListsClients() {
		super(JSplitPane.VERTICAL_SPLIT);
		// Both panels paint the metal image as their background.
		playlistsUpperPanel = new MetalPanel();
		clientsLowerPanel = new MetalPanel();
		clientsScrollPane = new JScrollPane(clientsLowerPanel);

		playlistsUpperPanel.setLayout(new BoxLayout(playlistsUpperPanel, BoxLayout.PAGE_AXIS));
		playlistsUpperPanel.setBackground(Settings.BACKGROUND_COLOR);

		JLabel playlistLabel = new JLabel("Playlists");
		Font f = new Font("Arial", Font.BOLD, 12);
		playlistLabel.setFont(f);
		playlistLabel.setForeground(Settings.FOREGROUND_COLOR);
		playlistLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		playlistsUpperPanel.add(playlistLabel);

		
		final JList list = new JList(PlaylistsListModel.getInstance());
		list.setBackground(Settings.BACKGROUND_COLOR);
		list.setForeground(Settings.FOREGROUND_COLOR);
		// Single selection, so the selected index names one playlist.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// The selected playlist is both shown and made the one to play. With nothing
				// selected the index is -1 and is passed on as is.
				Data.getInstance().setSelectedPlaylist(list.getSelectedIndex());
				Data.getInstance().setPlayPlaylist(list.getSelectedIndex());
				PlaylistTableModel.getInstance().setData(Data.getInstance().getSelectedPlaylist());
			}
		});
		//Add a mouselistener (for playing selected playlist)
		list.addMouseListener(new MouseAdapter() {
		     @Override
		    public void mouseClicked(MouseEvent e) {
		        // The first click of a double click has already set the play playlist through the
		        // selection listener. A RemoteException sends the client back to searching.
		        if (e.getClickCount() == 2) {
		           	 Data d = Data.getInstance();
		        		try {
		        			Data.getInstance().play(d.getClientId(), d.getPlayPlaylist(), d.getPlaySong());
		        		} catch (RemoteException e1) {
		        			new ServerNotFoundException();
		        		}
		        }
		    }
		});
		playlistsUpperPanel.add(new JScrollPane(list));
		setTopComponent(playlistsUpperPanel);

		clientsLowerPanel.setLayout(new BoxLayout(clientsLowerPanel, BoxLayout.PAGE_AXIS));
		clientsLowerPanel.setBackground(Settings.BACKGROUND_COLOR);
		
				refreshClients();
		setBottomComponent(clientsScrollPane);	

		// Initial height of the playlists panel, in pixels.
		setDividerLocation(200);
	}

	public void refreshClients() {

		String[] clientNames = Data.getInstance().getClientNames();
		final BitSet inGroup = Data.getInstance().getGroupClients();
		final int ownID = Data.getInstance().getClientId();
		// Cleared and rebuilt on every call, so each checkbox reflects the group state at this
		// moment.
		this.clientsLowerPanel.removeAll();
		this.clientsLowerPanel.revalidate();
		this.clientsLowerPanel.repaint();
		JLabel otherClients = new JLabel("Andere Clients");
		Font f = new Font("Arial", Font.BOLD, 12);
		otherClients.setFont(f);
		otherClients.setForeground(Settings.FOREGROUND_COLOR);
		clientsLowerPanel.add(otherClients);
		// Names are read by position, while the group BitSet is read by client ID, so each ID is
		// looked up by index first.
		for (int i = 0; i < clientNames.length; i++) {
			final int cID = Data.getInstance().getClientIdByIndex(i);
			// The own client gets no checkbox.
			if (cID != ownID) {
				final boolean syncd = inGroup.get(cID);			
				final JCheckBox b = new JCheckBox(clientNames[i]);
				b.setSelected(syncd);
				b.setForeground(Settings.FOREGROUND_COLOR);
				b.addItemListener(new ItemListener() {
					
					@Override
					public void itemStateChanged(ItemEvent e) {
						boolean selected = e.getStateChange() == ItemEvent.SELECTED;
						// Reset the checkbox and let the controller request the group change.
						if(selected != syncd){
							// The box snaps back to the known state and changes only when a later
							// refresh rebuilds it. The ItemEvent from this setSelected finds
							// selected equal to syncd, so it sends no second request.
							b.setSelected(syncd);
							Controller.getInstance().syncEvent(cID, !syncd);
						}						
					}
				});

				this.clientsLowerPanel.add(b);
			}
		}
		clientsLowerPanel.revalidate();
	}

}
