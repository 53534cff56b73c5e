/*
 * Main server window, built once by the first getInstance call. The constructor sets the Nimbus
 * look and feel, waits for the program icon to load, and builds a Tags menu with one checkbox per
 * Song.Tag and an Edit menu that moves songs up and down. It then lays out the panels: the
 * playlist list on the left, search and edit side by side on the right, and song information at
 * the bottom, and shows the frame. getMBOPath asks the user for a base directory, and
 * showErrorDialog shows a message with a stack trace and returns whether the user wants to exit.
 */
package server.ui.gui;

import common.Settings;
import common.Song;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import server.ui.controller.UIController;

import util.Icons;
import util.Images;

/**
 * Frame, der die Hauptbenutzeroberfläche auf dem Server darstellt.
 */
@SuppressWarnings("serial")
public final class ServerGUI extends JFrame
{
	private static ServerGUI instance;
	
	/**
	 * Liefert die einzige Instanz der Klasse.
	 * @return die Instanz der Klasse
	 */
	public static ServerGUI getInstance()
	{
		if(instance == null)
			instance = new ServerGUI();
		return instance;
	}
	private ServerGUI()
    {
		//Look and Feel
        try
        {
            // If the class cannot be loaded the exception is ignored and the current look and feel
            // stays. It is set before any of the panels are created, so they are built with it.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
        }
        catch(Exception e){}
        
        Image icon = null;
		try
		{
			// If loading throws IOException, icon stays null.
			icon = Images.load("images/programmicon.gif");
		}
        catch(IOException e){}
		
		//Warten, bis Icon geladen worden ist
		while(true)
		{
			// The loop has no limit and ends only when prepareImage reports the image as fully
			// prepared, polling every 100 milliseconds.
			if(this.getToolkit().prepareImage(icon, -1, -1, this))
				break;
			try{Thread.sleep(100);}
			catch(Exception e){}
		}
		setIconImage(icon);
		
		//Menubar definieren
		JMenuBar bar = new JMenuBar();
        JMenu tags = new JMenu("Tags");
        // Each tag gets its own checkbox. Its initial state is the entry at the tag's ordinal in
        // DEFAULT_DISPLAYED_TAGS.
        for(final Song.Tag t : Song.Tag.values())
		{
			final JCheckBoxMenuItem tag = new JCheckBoxMenuItem(t.toString());
			tag.setSelected(Settings.DEFAULT_DISPLAYED_TAGS.get(t.ordinal()));
			tag.addActionListener(new ActionListener(){
                // getState is read when the event fires, so the controller receives the checkbox
                // state after the click has toggled it.
                public void actionPerformed(ActionEvent e){UIController.getInstance().changeDisplayedColumns(t, tag.getState());}
            });
			// This sets the same mnemonic on the menu on every pass; one call would have the same
			// effect.
			tags.setMnemonic(KeyEvent.VK_T);
			tags.add(tag);
		}
		bar.add(tags);
		JMenu edit = new JMenu("Edit");
        JMenuItem up = new JMenuItem("Up");
        up.setIcon(Icons.get(Icons.ARROW_UP, "Lied nach oben tauschen."));
        // Up and Down are bound to Alt+Up and Alt+Down and move the song through the controller.
        up.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.ALT_MASK));
        up.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e)
    		{
    			UIController.getInstance().moveSongUp();
    		}
    	});
        JMenuItem down = new JMenuItem("Down");
        down.setIcon(Icons.get(Icons.ARROW_DOWN, "Lied nach unten tauschen."));
        down.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.ALT_MASK));
        down.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent e)
    		{
    			UIController.getInstance().moveSongDown();
    		}
    	});
        edit.add(up); edit.add(down);
        bar.add(edit);
        
        setJMenuBar(bar);
        setTitle("SoundCreek Server");
		setMinimumSize(Settings.DEFAULT_WINDOW_DIM);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLayout(new BorderLayout());
        
        // The inner split starts with its divider at 400 pixels, and weight 0.5 shares extra width
        // equally between search and edit.
        JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, InspectPanel.getInstance(), EditPanel.getInstance());
        right.setOneTouchExpandable(true);
        right.setDividerLocation(400);
		right.setResizeWeight(0.5);
        // The outer split starts with its divider at 200 pixels, and weight 0.0 gives all extra
        // width to the right-hand pair, so the playlist list keeps its width.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, PlaylistPane.getInstance(), right);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(200);
		splitPane.setResizeWeight(0.0);
        add(splitPane, BorderLayout.CENTER);
        // InformationPane also places the PlayPanel next to the cover image.
        add(InformationPane.getInstance(), BorderLayout.SOUTH);
        
        // The frame is shown at the end of the constructor, after all components have been added.
        setVisible(true);	
    }
	
	public static File getMBOPath()
	{
		// The chooser opens in the user's home directory and allows only directories.
		JFileChooser baseDir = new JFileChooser(System.getProperty("user.home"));
        baseDir.setDialogTitle("Wählen Sie den Basisordner aus");
        baseDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Passing getInstance as the parent builds the main window first if it does not exist yet.
        // Cancel, closing the dialog or an error returns null.
        int res = baseDir.showOpenDialog(ServerGUI.getInstance());
        if(res == JFileChooser.APPROVE_OPTION) return baseDir.getSelectedFile();
        else return null;
	}
	
    /**
     * Setzt den Button zum Speichern der Playlist abhängig von <code>ok</code>
     * @param ok Ob man die Playlist hinzufügen darf oder nicht
     */
    public void setPlaylistNameOK(boolean ok)
    {
    	EditPanel.getInstance().setSaveable(ok);
    }
	
	/**
	 * Zeigt einen Dialog, der den gegebenen String <code>msg</code> zusammen mit
	 * dem Stack Trace von <code>cause</code> darstellt und den Benutzer fragt, ob das Programm beendet werden soll.
	 * 
	 * @param msg  die anzuzeigende Nachricht
	 * @param cause die Exception, deren Stack Trace angezeigt wird
	 * @return ob das Programm beendet werden soll oder nicht
	 */
	public boolean showErrorDialog(String msg, Throwable cause)
	{
		// The stack trace is printed into an in-memory buffer and turned into a string with the
		// platform default charset, so it can go into a scrollable text area.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		cause.printStackTrace(new PrintStream(baos, true));
		String stackTrace = baos.toString();
		JPanel error = new JPanel();
        error.setLayout(new BoxLayout(error, BoxLayout.Y_AXIS));
        JLabel ta1 = new JLabel(msg);
        JScrollPane js = new JScrollPane(new JTextArea(stackTrace));
        js.setPreferredSize(new Dimension(350, 150));
        JLabel ta2 = new JLabel("Wollen Sie das Programm beenden?");
        error.add(ta1);
        error.add(Box.createRigidArea(new Dimension(0,15)));
        error.add(js);
        error.add(Box.createRigidArea(new Dimension(0,15)));
        error.add(ta2);
		// Returns true only for Yes; No or closing the dialog gives false.
		int res = JOptionPane.showConfirmDialog(ServerGUI.getInstance(), error, "Fehler", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
        if (res == JOptionPane.YES_OPTION) return true;
        return false;
	}
}
