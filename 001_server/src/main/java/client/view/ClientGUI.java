package client.view;

import client.controller.Controller;
import client.model.Data;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import util.Images;

/**
 * The GUI of the client.
 * 
 */
public final class ClientGUI extends JFrame {

	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The singleton instance.
	 */
	private static ClientGUI instance;
	
	/**
	 * The default dimension of the user interface.
	 */
	private static final Dimension DEFAULT_DIM = new Dimension(1024,768);
	 
	/**
	 * The different content panes.
	 */
	private final Container regularContentPane;
	public ServerNotFoundPane serverNotFoundPane;
	private final JPanel startScreen;
	
	/**
	 * Read once when the frame is built and used only to centre it; a later change of screen size
	 * is not picked up.
	 */
	Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * Constructs the user interface.
	 */
	private ClientGUI() {


		try {
			// Set before the panes are built so they take on this look and feel. If the class
			// cannot be loaded, the default look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			// ignore
		}	

		setTitle("SoundCreek");
		setMinimumSize(DEFAULT_DIM);		
		setResizable(false);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// Centres the default size on the screen, e.g. on 1920x1080: x = 960 - 512 = 448, y = 540
		// - 384 = 156.
		setLocation(dimension.width / 2 - DEFAULT_DIM.width / 2, dimension.height / 2 - DEFAULT_DIM.height / 2);

		Image icon = null;
		try {
			icon = Images.load("images/programmicon.gif");
		} catch (IOException e) {
		}
		// Wait until the icon image is fully loaded.
		while (!getToolkit().prepareImage(icon, -1, -1, this)) {
			try {
				// Polls every 100 ms until the toolkit reports the icon fully loaded, blocking the
				// constructing thread meanwhile.
				Thread.sleep(100);
			} catch (Exception e1) {
			}
		}
		setIconImage(icon);		

		regularContentPane = RegularContentPane.getInstance();
		serverNotFoundPane = ServerNotFoundPane.getInstance();
		startScreen = StartScreen.getInstance();
		// The start screen is shown first; the other panes are built now but shown only through
		// the mode switches below.
		setContentPane(startScreen);
		setVisible(true);
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return The singleton instance.
	 */
	public static ClientGUI getInstance() {
		if (instance == null) {
			// The close listener is attached only here, when the instance is first created, so it
			// is registered once.
			instance = new ClientGUI();
			instance.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					Controller c = Controller.getInstance();
					Data d = Data.getInstance();
					// A goodbye is sent only from the regular pane; closing from the start or
					// search screen skips it. The player is killed and the JVM exits in every
					// case.
					if(ClientGUI.getInstance().getContentPane().equals(RegularContentPane.getInstance())){
						c.goodbye(d.getClientId());
					}
					Controller.getInstance().killPlayer();
					System.exit(0);
				}
			});
		}
		return instance;
	}

	/**
	 * Forces all subcomponents of the UI to update themselves from the Data
	 * model.
	 */
	public void updateGui() {
		// Called from RMI threads: the panels are rebuilt on the event dispatch thread only.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				NowPlaying.getInstance().refresh();
				PlayListsClients.getInstance().repaint();
				CurrentPlaylist.getInstance().refresh();

				PlayListsClients.getInstance().refreshClients();
			}
		});
	}
	
	/**
	 * Set content pane to 'serverNotFound' display
	 */
	public void setSearchMode(){
		// Search mode restores the default size and locks resizing; normal mode unlocks it again.
		setSize(DEFAULT_DIM);
		setResizable(false);
		setContentPane(ServerNotFoundPane.getInstance());
		setVisible(true);
		repaint();
	}
	
	/**
	 * Set content pane to regular display
	 */
	public void setNormalMode(){
		setContentPane(regularContentPane);
		setResizable(true);
		setVisible(true);
	}
	
}
