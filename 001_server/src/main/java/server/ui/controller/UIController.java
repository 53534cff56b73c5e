package server.ui.controller;

import com.asprise.util.ui.progress.ProgressDialog;

import common.Playlist;
import common.Song;

import java.io.File;
import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import server.data.MusicStore;
import server.data.exceptions.NoDBException;
import server.data.exceptions.PlaylistExistsException;
import server.streaming.StreamManager;
import server.ui.gui.EditPanel;
import server.ui.gui.InformationPane;
import server.ui.gui.InspectPanel;
import server.ui.gui.PlaylistPane;
import server.ui.gui.ServerGUI;
import server.ui.model.ChangeablePlaylist;
import server.ui.model.EditTableModel;
import server.ui.model.InspectTableModel;
import server.ui.model.ServerPlaylistsListModel;
import server.ui.model.UIModel;

/**
 * <p>
 * The controller for the server program part which is responsible for creating
 * a server GUI and the administration of playlists.
 * </p>
 * <p>
 * This controller also starts listening on the given network for client
 * broadcasts and at the same time starts the streaming server.
 * </p>
 * 
 */
public final class UIController {
	private static UIController instance;

	private UIController() {
		// Initializing stuff:
		// We get an instance of the StreamManager, so it begins IPResponding
		try {
			StreamManager.getInstance();
		} catch (SocketException e1) {
			// Catch the error thrown when a server is already running
			if (ServerGUI
					.getInstance()
					.showErrorDialog(
							"Es ist ein Fehler aufgetreten: Es läuft bereits ein Server.",
							e1)) {
				System.exit(-1);
			}
		} catch (RemoteException e1) {
			// Catch the error thrown when network-connection fails
			if (ServerGUI
					.getInstance()
					.showErrorDialog(
							"Es ist ein Fehler aufgetreten: Netzwerkverbindung fehlgeschlagen.",
							e1)) {
				System.exit(-1);
			}
		}

		// Loading the GUI before loading the MBO
		ServerGUI.getInstance();

		// Initalizing the DB
		try {
			MusicStore.getInstance();
		} catch (NoDBException e) {

			newMBO(null);
		}
		updateDisplayedPlaylists();
		search("");

	}

	/**
	 * Reloads the playlists from the database to the {@link UIModel}.
	 */
	private void updateDisplayedPlaylists() {
		Playlist[] pls;
		try {
			pls = MusicStore.getInstance().getPlaylists();
			UIModel.getInstance().setPlaylists(pls);
		} catch (NoDBException e) {
			newMBO(e);
		}

	}

	/**
	 * Return the instance of the UIController. When there is none, it will
	 * create a new one and return that.
	 * 
	 * @return the instance of the UIController.
	 */
	public static UIController getInstance() {
		if (instance == null) {
			instance = new UIController();
		}
		return instance;
	}

	/**
	 * Calls {@link MusicStore#search(String, java.util.Map)} with the given
	 * Search-String and the search terms from the {@link UIModel}. Also sets
	 * the result to the {@link InspectTableModel}
	 * 
	 * @param query
	 *            to be searched for
	 * @see MusicStore#search(String, java.util.Map)
	 */
	public void search(String query) {

		final Map<Song.Tag, String> terms = UIModel.getInstance()
				.getSearchTerms();

		try {
			Song[] result = MusicStore.getInstance().search(query, terms);

			InspectTableModel.getInstance().setData(result);

		} catch (NoDBException e) {
			newMBO(e);
		}

	}

	/**
	 * Tries to create a new Databse with the given MBO. Does not return until
	 * this was successful, or the user decided not to create a Database.
	 * <p>
	 * If a database already exists, the user may cancel choosing a new MBO.
	 * <p>
	 * When the database was successfully created, this method calls
	 * {@link #updateGUI()}.
	 * 
	 * @param cause
	 *            the exception that we were handling, or {@code null}
	 */
	public void newMBO(Throwable cause) {
		if (cause != null) {
			ServerGUI.getInstance()
					.showErrorDialog("Fehler bei Kommunikation mit der Datenbank",
							cause);
		}
		boolean dbExists = true;
		try {
			MusicStore.getInstance().playlistNameOK("Most Populara");
		} catch (NoDBException e) {
			dbExists = false;
		}
		File mboPath = null;
		do {
			mboPath = ServerGUI.getMBOPath();

			if (mboPath == null) {
				if (dbExists) {
					// Everything was already initalized
					return;
				} else {
					int res = JOptionPane
							.showConfirmDialog(
									ServerGUI.getInstance(),
									"Wollen Sie wirklich keinen Musik-Basisordner einlesen?\n"
											+ "Das Programm wird dann beendet.",
									"Bestätigung", JOptionPane.YES_NO_OPTION,
									JOptionPane.INFORMATION_MESSAGE);
					if (res == JOptionPane.YES_OPTION) {
						System.exit(-1);
					}
				}
			}
		} while (mboPath == null);
		// Create a new Progress-Dialog and, once it is shown, remove
		// the second component from its content panel
		final ProgressDialog pd = new ProgressDialog(ServerGUI.getInstance(),
				"Reading MBO..");
		pd.modal = true;
		ProgressDialog.e(pd).addAncestorListener(new AncestorListener() {
			private boolean found;

			@Override
			public synchronized void ancestorAdded(AncestorEvent arg0) {
				if (!found) {
					final JDialog jd = ProgressDialog.c(pd);
					if (jd != null) {
						found = true;
						final JLayeredPane jl = (JLayeredPane) jd.getRootPane()
								.getComponent(1);
						final JPanel jp = (JPanel) jl.getComponent(0);
						jp.remove(1);
						jp.revalidate();
						jp.repaint();
					}
				}

			}

			@Override
			public void ancestorMoved(AncestorEvent arg0) {

			}

			@Override
			public void ancestorRemoved(AncestorEvent arg0) {

			}
		});
		try {
			MusicStore.setMBO(mboPath, pd);
		} catch (NoDBException e) {
			e.printStackTrace();
			System.exit(-1);
		}

		updateGUI();
	}

	/**
	 * Updates the GUI: calls {@link UIModel#update()} and
	 * {@link ServerPlaylistsListModel#update()}. It also resets the
	 * {@link EditTableModel} and {@link InspectTableModel}
	 */
	private void updateGUI() {
		UIModel.getInstance().update();
		ServerPlaylistsListModel.getInstance().update();
		EditTableModel.getInstance()
				.setData(new ChangeablePlaylist("", new Song[] {}));
		search("");
		InformationPane.getInstance().displaySongInfo(null);

	}

	/**
	 * Returns the closed state of the {@link UIModel}.
	 * 
	 * @return {@link UIModel#isClosed()}
	 */
	public boolean isClosed() {
		return UIModel.getInstance().isClosed();
	}

	/**
	 * Sets the Playlist in the {@link EditTableModel} identified by the given
	 * index. Also sets the text in the TextField in the {@link EditPanel} to
	 * the name of the chosen Playlist.
	 * 
	 * @param index
	 *            the index of the playlist
	 * @see UIModel#getPlaylist(int)
	 */
	public void setEditPlaylist(int index) {
		Playlist pl = UIModel.getInstance().getPlaylist(index);
		ChangeablePlaylist cpl = new ChangeablePlaylist(pl.getName(), pl);
		EditTableModel.getInstance().setData(cpl);

		// Setting the playlist name in the editpanel
		setPLText(cpl.getName());
		// Enabling or disabling the delete button
		if (isMostPopularSelected(index)) {
			setDeleteable(false);
		} else if (index >= 0) {
			setDeleteable(true);
		}
	}

	/**
	 * Sets the {@link ChangeablePlaylist} in the {@link EditTableModel} to a
	 * ChangeablePlaylist with an empty name. Also sets the text in the
	 * TextField in the {@link EditPanel} to {@code ""}.
	 * 
	 */
	public void setEmptyEditPlaylist() {
		EditTableModel.getInstance().setData(
				new ChangeablePlaylist("", new Song[] {}));

		// Setting the playlist name in the editpanel
		EditPanel.getInstance().setPLText("");
	}

	/**
	 * Updates the name of the Playlist in the {@link EditTableModel} from the
	 * {@link EditPanel}.
	 * <p>
	 * It is then checked that the Playlist has more than 0 (zero) Songs and
	 * that the name is accepted by the DB. The result is passed to
	 * {@link ServerGUI#setPlaylistNameOK(boolean)}.
	 */

	public void updateEditPanel() {
		try {
			ChangeablePlaylist cpl = EditTableModel.getInstance()
					.getChangeablePlaylist();
			cpl.setName(EditPanel.getInstance().getTextFieldText());
			boolean ok = MusicStore.getInstance().playlistNameOK(
					cpl.getName())
					&& cpl.getLength() > 0;
			ServerGUI.getInstance().setPlaylistNameOK(ok);
		} catch (NoDBException e) {
			newMBO(e);
		}
	}

	/**
	 * Calls
	 * {@link EditTableModel#createPlaylist(String)} and sets the data in the
	 * {@link EditTableModel} to the newly created playlist.
	 * 
	 * @param name
	 *            the name of the playlist
	 * @see EditTableModel#createPlaylist(String)
	 * @see EditTableModel#setData(ChangeablePlaylist)
	 */
	public void createPlaylist(String name) {
		final ChangeablePlaylist pl = EditTableModel.getInstance()
				.createPlaylist(name);
		EditTableModel.getInstance().setData(pl);
	}

	/**
	 * Saves the current Playlist in the {@link EditTableModel} to the DB. Also
	 * calls {@link #updateDisplayedPlaylists()} and {@link #updateEditPanel()}.
	 */
	public void savePlaylist() {
		try {
			MusicStore.getInstance().addPlaylist(
					EditTableModel.getInstance().getChangeablePlaylist());
			updateDisplayedPlaylists();
			this.updateEditPanel();
		} catch (PlaylistExistsException e) {
			e.printStackTrace();
		} catch (NoDBException e) {
			newMBO(e);
		}
	}

	/**
	 * Sets the Text in the TextField in the {@link EditPanel} to the given
	 * String.
	 * 
	 * @param str
	 *            String, which should be in the TextField
	 */
	public void setPLText(String str) {
		EditPanel.getInstance().setPLText(str);
	}

	/**
	 * Sets the given {@link ChangeablePlaylist} and the given String in the
	 * {@link EditTableModel}.
	 * 
	 * @param text
	 *            the name of the Playlist
	 * @param cpl
	 *            the ChangeablePlaylist, which should be in the table
	 */

	public void createPlaylist(String text, ChangeablePlaylist cpl) {
		EditTableModel.getInstance().createPlaylist(text, cpl);

	}

	/**
	 * Adds the {@link Song} at the currently selected Row
	 * ({@link InspectTableModel#getSong(int)}) to the {@link EditTableModel}.
	 * {@link #updateEditPanel()} is also called.
	 */
	public void addSongToPlaylist() {
		int row = InspectPanel.getInstance().getSelectedRow();
		Song s = InspectTableModel.getInstance().getSong(row);
		EditTableModel.getInstance().addSong(s);
		updateEditPanel();

	}

	/**
	 * Deletes a {@link Song} at the selected Row of the {@link EditTableModel}
	 * . {@link #updateEditPanel()} is also called.
	 */
	public void deleteSongFromPlaylist() {
		final int row = EditPanel.getInstance().getSelectedRow();
		EditTableModel.getInstance().deleteSong(row);
		updateEditPanel();
	}

	/**
	 * If the current selected Row is greater 0 (zero) it will move the Song
	 * upwards in the playlist in the {@link EditTableModel}.
	 * {@link #updateEditPanel()} is also called.
	 * 
	 * @see EditTableModel#moveSongUp(int)
	 */
	public void moveSongUp() {
		final int row = EditPanel.getInstance().getSelectedRow();
		if (row > 0) {
			EditTableModel.getInstance().moveSongUp(row);
			updateEditPanel();
			EditPanel.getInstance().setSelectedRow(row - 1);
		}
	}

	/**
	 * If the current selected Row is not negative and smaller than the last
	 * song it will move the Song downwards in the playlist in the
	 * {@link EditTableModel}. {@link #updateEditPanel()} is also called.
	 * 
	 * @see EditTableModel#moveSongDown(int)
	 */
	public void moveSongDown() {
		final int row = EditPanel.getInstance().getSelectedRow();
		if (row >= 0
				&& row < EditTableModel.getInstance().getRowCount() - 1) {
			EditTableModel.getInstance().moveSongDown(row);
			updateEditPanel();
			EditPanel.getInstance().setSelectedRow(row + 1);
		}
	}

	/**
	 * Deletes the Playlist in the {@link UIModel} at the Position given by
	 * {@code index} from the database. It also sets the
	 * {@link #setEmptyEditPlaylist() EditTable} to an empty list and
	 * {@link #updateDisplayedPlaylists() updates} the Display of existing
	 * Playlists
	 * 
	 * @param index
	 *            the index of the playlist to be deleted
	 */
	public void deletePlaylist(int index) {
		try {
			MusicStore.getInstance().deletePlaylist(
					UIModel.getInstance().getPlaylist(index).getName());
			updateDisplayedPlaylists();
			setEmptyEditPlaylist();
		} catch (NoDBException e) {
			newMBO(e);
		}
	}

	/**
	 * Calls {@link PlaylistPane#setDeleteable(boolean)} with the given
	 * boolean. The deletability of the Playlist is thus set.
	 * 
	 * @param deleteable
	 *            whether the playlist can be deleted
	 * @see PlaylistPane#setDeleteable(boolean)
	 */
	public void setDeleteable(boolean deleteable) {
		PlaylistPane.getInstance().setDeleteable(deleteable);

	}

	/**
	 * Checks if the PlaylistName of the Playlist gotten by
	 * {@link UIModel#getPlaylist(int)} and the given Integer
	 * equals {@code "Most Popular"} and returns {@code true} if it is.
	 * 
	 * @param selectedPl
	 *            the number for the playlistname
	 * @return true if according playlist has name "Most Popular", false
	 *         otherwise
	 */
	public boolean isMostPopularSelected(int selectedPl) {
		return UIModel.getInstance().getPlaylist(selectedPl).getName().equals(
				"Most Popular");
	}

	/**
	 * Displays the information of the given {@link Song} in the
	 * {@link InformationPane} and loads the song into the
	 * {@link CurrentSongPlayer} via {@link CurrentSongPlayer#loadSong(Song)}.
	 * 
	 * @param song
	 *            which information will be displayed in the InformationPane
	 * @see CurrentSongPlayer#loadSong(Song)
	 * @see InformationPane#displaySongInfo(Song)
	 */
	public void displaySongInfo(Song song) {
		CurrentSongPlayer.getInstance().loadSong(song);
		InformationPane.getInstance().displaySongInfo(song);
	}

	/**
	 * Changes the Boolean values for a certain tag, identified by the given
	 * {@link Song.Tag}
	 * 
	 * @param t
	 *            the {@link Song.Tag}, which should contain the boolean value
	 * @param state
	 *            the boolean value to set
	 */
	public void changeDisplayedColumns(Song.Tag t, boolean state) {
		UIModel.getInstance().changeDisplayedColumns(t, state);

	}

	/**
	 * Calls {@link CurrentSongPlayer#play()}.
	 * 
	 * @see CurrentSongPlayer#play()
	 */
	public void playSong() {
		CurrentSongPlayer.getInstance().play();

	}

	public void stopSong() {
		CurrentSongPlayer.getInstance().stop();

	}
}
