package client;

import static org.junit.Assert.*;

import client.controller.Controller;
import client.controller.Player;
import client.model.Data;
import client.model.PlaylistTableModel;
import client.view.ClientGUI;
import client.view.RegularContentPane;
import client.view.ServerNotFoundPane;
import client.view.StartScreen;

import common.Song;
import common.StreamServerFacade;

import java.awt.Component;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

import util.Images;

import server.TestData;
import server.streaming.StreamManager;

/**
 * The client's window, from the start screen to the main view and back to searching.
 */
public class ClientTest {
  /**
   * The start screen's name and button lead to the main view titled with that name; a failed
   * call sends the client back to searching until the server answers again; the Tags menu's
   * call shows and hides a column; a goodbye takes the client off the server's list, and killing
   * the player ends every player thread.
   * @throws Exception on failure
   */
  @Test
  public void connectAndLoseServer() throws Exception {
    TestData.readMBO();
    final StreamManager sm = StreamManager.getInstance();
    Controller.getInstance();
    final ClientGUI gui = ClientGUI.getInstance();
    assertSame(StartScreen.getInstance(), gui.getContentPane());
    for(final Component c : StartScreen.getInstance().getComponents()) {
      if(c instanceof JTextField) ((JTextField) c).setText("Lena");
      if(c instanceof JButton) ((JButton) c).doClick();
    }
    await(() -> gui.getContentPane() == RegularContentPane.getInstance());
    assertEquals("SoundCreek - Lena", gui.getTitle());
    assertTrue(Data.getInstance().getPlaylists().length > 0);

    final Registry reg = LocateRegistry.getRegistry("127.0.0.1");
    final Remote down = (Remote) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { StreamServerFacade.class }, (p, m, a) -> {
          throw new RemoteException("down");
        });
    reg.rebind("Server", UnicastRemoteObject.exportObject(down, 0));
    try {
      Data.getInstance().connectRMI();
      Controller.getInstance().playEvent();
      await(() -> gui.getContentPane() == ServerNotFoundPane.getInstance());
    } finally {
      reg.rebind("Server", sm);
    }
    await(() -> gui.getContentPane() == RegularContentPane.getInstance());

    final int cols = PlaylistTableModel.getInstance().getColumnCount();
    Controller.getInstance().setColumnVisible(Song.Tag.GENRE.ordinal(), true);
    assertEquals(cols + 1, PlaylistTableModel.getInstance().getColumnCount());
    Controller.getInstance().setColumnVisible(Song.Tag.GENRE.ordinal(), false);
    assertEquals(cols, PlaylistTableModel.getInstance().getColumnCount());

    final int id = Data.getInstance().getClientId();
    final BooleanSupplier listed = () -> Arrays.stream(sm.getEveryClient()).anyMatch(c -> c.id == id);
    await(listed);
    Controller.getInstance().goodbye(id);
    assertFalse(listed.getAsBoolean());
    Controller.getInstance().killPlayer();
    await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Player));
  }

  /**
   * Cover art that can't be decoded is drawn as the missing-artwork image.
   */
  @Test
  public void unreadableCover() {
    assertNotNull(Images.resize(new byte[] { 1, 2, 3 }, 150, 150));
  }

  /**
   * Waits up to ten seconds for a condition.
   * @param cond the condition
   * @throws InterruptedException if interrupted
   */
  private static void await(final BooleanSupplier cond) throws InterruptedException {
    for(long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); Thread.sleep(50))
      assertTrue("timed out", System.currentTimeMillis() < end);
  }
}
