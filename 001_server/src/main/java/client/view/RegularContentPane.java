/*
 * Assembles the connected client screen: a Tags menu bar on top, a horizontal split with the
 * playlists and clients on the left and MainScreen on the right, and the NowPlaying controls at
 * the bottom. ClientGUI installs this singleton in setNormalMode, and its window-closing handler
 * compares the content pane against it to decide whether to say goodbye to the server.
 */
package client.view;

import client.controller.Controller;

import common.Settings;
import common.Song;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The regular content pane of the user interface.
 * 
 */
public final class RegularContentPane extends JPanel {
	/**
	 * To store all components.
	 */
	private final NowPlaying nowPlaying;
	private final PlayListsClients playListsClients;
	private final MainScreen mainScreen;
	/**The singleton instance*/
	static RegularContentPane instance;

	public static RegularContentPane getInstance(){
		if(instance==null){
			instance = new RegularContentPane();
		}
		return instance;
	}
	
	/**
	 * Constructs the user interface for the client.
	 */
	private RegularContentPane() {
		setLayout(new BorderLayout());
			JMenuBar menuBar = new JMenuBar();
			
			//Die Tags
			JMenu tags = new JMenu("Tags");
			int i=0;
			// One checkbox per Song.Tag value, starting checked when the tag's bit in
			// Settings.DEFAULT_DISPLAYED_TAGS, indexed by ordinal, is set.
			for (final Song.Tag t : Song.Tag.values())
	        {
	          final JCheckBoxMenuItem tag = new JCheckBoxMenuItem(t.toString());
	          tag.setSelected(Settings.DEFAULT_DISPLAYED_TAGS.get(t.ordinal()));

	          // j counts iterations from 0 and so equals t.ordinal(); the column index follows
	          // enum declaration order, for example the third tag toggles column 2.
	          final int j = i++;
	          tag.addActionListener(new ActionListener()
	          {
	            @Override
	            public void actionPerformed(ActionEvent e) {
	              Controller.getInstance().setColumnVisible(j, tag.isSelected());
	            }
	          });

	          tags.add(tag);
	        }
			tags.setMnemonic(KeyEvent.VK_T);
			menuBar.add(tags);
					
		    add(menuBar,BorderLayout.NORTH);
		
		    this.mainScreen = MainScreen.getInstance();
		    this.playListsClients = PlayListsClients.getInstance();
		
		    final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,playListsClients, mainScreen);		
		    splitPane.setOneTouchExpandable(true);
		    splitPane.setDividerLocation(250);	
		
			add(splitPane, BorderLayout.CENTER);
			this.nowPlaying = NowPlaying.getInstance();
			add(nowPlaying, BorderLayout.PAGE_END);
		}
}
