package server.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import common.Song;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import server.TestData;
import server.ui.controller.UIController;
import server.ui.gui.EditPanel;
import server.ui.gui.InspectPanel;
import server.ui.model.EditTableModel;
import server.ui.model.InformationTableModel;
import server.ui.model.InspectTableModel;
import server.ui.model.ServerPlaylistsListModel;
import server.ui.model.UIModel;

/**
 * The server's window as ServerMain starts it: playlists and the preview player.
 */
public class ServerUITest {
	/** the controller */
	private static UIController ui;

	/** Reads the test music and starts the server's UI on it. */
	@BeforeClass
	public static void start() throws Exception {
		TestData.readMBO();
		SwingUtilities.invokeAndWait(() -> ui = UIController.getInstance());
	}

	/** the first component of that type whose tooltip starts with tip, or null */
	private static <T extends Component> T find(Container c, Class<T> type, String tip) {
		for(Component k : c.getComponents()) {
			if(type.isInstance(k) && (tip == null || tip.equals(((javax.swing.JComponent) k).getToolTipText())))
				return type.cast(k);
			if(k instanceof Container) {
				final T t = find((Container) k, type, tip);
				if(t != null) return t;
			}
		}
		return null;
	}

	/** whether the playlist in the editor can be saved, after its name is set to name */
	private static boolean saveable(String name) {
		EditPanel.getInstance().setPLText(name);
		return find(EditPanel.getInstance(), JButton.class, "Playlist speichern").isEnabled();
	}

	/** Builds (adds, moves, removes), saves, lists, loads and deletes a playlist; refuses bad names and empty lists. */
	@Test
	public void playlistLifecycle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ui.search("");
			final JTable songs = find(InspectPanel.getInstance(), JTable.class, null);
			ui.setEmptyEditPlaylist();
			assertFalse(saveable("Mix"));
			for(int row = 1; row <= 2; row++) {
				songs.setRowSelectionInterval(row, row);
				ui.addSongToPlaylist();
			}
			assertEquals(2, EditTableModel.getInstance().getRowCount());
			final Song a = EditTableModel.getInstance().getSong(0);
			EditPanel.getInstance().setSelectedRow(0);
			ui.moveSongDown();
			assertEquals(a, EditTableModel.getInstance().getSong(1));
			ui.moveSongUp();
			assertEquals(a, EditTableModel.getInstance().getSong(0));
			songs.setRowSelectionInterval(3, 3);
			ui.addSongToPlaylist();
			EditPanel.getInstance().setSelectedRow(2);
			ui.deleteSongFromPlaylist();
			assertEquals(2, EditTableModel.getInstance().getRowCount());
			assertFalse(saveable(" "));
			assertFalse(saveable("Most Popular"));
			assertTrue(saveable("Mix"));
			final Song first = EditTableModel.getInstance().getSong(0);
			ui.savePlaylist();
			assertEquals(Arrays.asList("Most Popular", "Mix"), Arrays.asList(
				ServerPlaylistsListModel.getInstance().getElementAt(0), ServerPlaylistsListModel.getInstance().getElementAt(1)));
			assertFalse(saveable("Mix"));

			ui.setEditPlaylist(1);
			assertEquals("Mix", EditPanel.getInstance().getTextFieldText());
			assertEquals(2, EditTableModel.getInstance().getRowCount());
			assertEquals(first.getPath(), EditTableModel.getInstance().getSong(0).getPath());
			ui.deletePlaylist(1);
			assertEquals(1, UIModel.getInstance().getPlaylists().length);
		});
	}

	/** The Tags menu shows and hides a column; a selected song's tags and cover art show. */
	@Test
	public void columnsAndSongInfo() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final int cols = InspectTableModel.getInstance().getColumnCount();
			ui.changeDisplayedColumns(Song.Tag.GENRE, true);
			assertEquals(cols + 1, InspectTableModel.getInstance().getColumnCount());
			ui.changeDisplayedColumns(Song.Tag.GENRE, false);
			assertEquals(cols, InspectTableModel.getInstance().getColumnCount());

			ui.search("Morning");
			final Song song = InspectTableModel.getInstance().getSong(1);
			ui.displaySongInfo(song);
			assertEquals("Morning Light", InformationTableModel.getInstance().getValueAt(0, 1));
			assertNotNull(song.getCoverArt());
		});
	}

	/** The preview plays into the stand-in sound device, holds on pause and resumes. */
	@Test
	public void previewPlaysAndPauses() throws Exception {
		// a long mp3: the frames of a test song, many times over
		final byte[] mp3 = Files.readAllBytes(new File("target/music/Roads/Stone Road.mp3").toPath());
		final File longMp3 = new File("target/long.mp3");
		try(OutputStream out = new FileOutputStream(longMp3)) {
			for(int i = 0; i < 40; i++)
				out.write(mp3, 222, mp3.length - 222);
		}
		final File pcm = new File(System.getenv("SOUNDCREEK_PCM_FILE"));
		pcm.delete();
		final Song song = new Song(longMp3.getPath(), new HashMap<>());
		SwingUtilities.invokeAndWait(() -> ui.displaySongInfo(song));
		ui.playSong();
		waitFor(() -> pcm.length() > 200000);
		ui.playSong();
		Thread.sleep(200);
		final long held = pcm.length();
		Thread.sleep(300);
		assertEquals(held, pcm.length());
		ui.playSong();
		waitFor(() -> pcm.length() > held);
		ui.stopSong();
	}

	/** waits up to 10 seconds for a condition */
	private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for(int i = 0; i < 1000 && !cond.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(cond.getAsBoolean());
	}
}
