package client.view;

import client.controller.Controller;
import client.model.Data;

import common.MSSError;
import common.Playlist;
import common.Song;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import util.Images;

/**
 * "Now Playing" panel. This panel displays the cover art of the songs in the
 * current playlist.
 * 
 */
public final class CurrentPlaylist extends JPanel {
	/**
	 * The light semi transparent "play" overlay image.
	 */
	public static final Image LIGHT_OVERLAY;
	
	/**
	 * The semi transparent "play" overlay image.
	 */
	public static final Image OVERLAY;
	
	/**
	 * The image to use for songs with no cover art attached to them.
	 */
	private static final Image NO_COVER;
	
	/**
	 * The singleton instance.
	 */
	private static CurrentPlaylist instance;
	
	/**
	 * The panel to store the buttons in.
	 */
	private final JPanel imgPanel;
	
	/**
	 * The scroll pane to use for centering the currently playing song on the screen.
	 */
	private final JScrollPane scroll;
	
	/*
	 * Load images that never change.
	 */
	static {
		try {
			LIGHT_OVERLAY = Images.load("images/play_overlay_light.png");
		} catch (IOException e) {
			throw new MSSError("'play_overlay_light.png' is missing", e);
		}
		try {
			OVERLAY = Images.load("images/play_overlay.png");
		} catch (IOException e) {
			throw new MSSError("'play_overlay.png' is missing", e);
		}
		// Resized once for all songs. Each song draws overlays onto its image, so it gets its own
		// copy below rather than this shared one.
		NO_COVER = Images.resize(Images.UNKNOWN_ARTWORK, 150, 150);
	}
	
	/**
	 * Private constructs. Creates the scroll pane and initializes it with the
	 * current playlist.
	 */
	private CurrentPlaylist() {
		setLayout(new BorderLayout());
		imgPanel = new JPanel(new GridLayout(1, 0));
		imgPanel.setBackground(Color.DARK_GRAY);
		scroll = new JScrollPane(imgPanel);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		add(scroll);
		refresh();
	}
	
	/**
	 * Refreshes the panel by removing all components and then building them
	 * from scratch.
	 */
	public void refresh() {
		// Rebuilt from scratch on every call, dropping the old buttons and their listeners.
		imgPanel.removeAll();
		int playing = Data.getInstance().getCurrentSong();
		final Playlist pl = Data.getInstance().getCurrentPlaylistAsList();
		int c = 0;
		// With no current playlist the panel stays empty and the scroll position is not touched.
		if (pl != null) {
			for (final Song s : pl) {
				// Create the unselected version of the image
				final int c2=c;
				Image cover;
				if (s.getCoverArt() != null) {
					cover = Images.resize(s.getCoverArt(), 150, 150);
				} else {
					cover = Images.copy(NO_COVER);
				}
				
				// Create the hover version of the image.
				Image hover = Images.copy(cover);
				// The overlay goes on a copy so the resting cover stays plain.
				Graphics g = hover.getGraphics();
				g.drawImage(OVERLAY, 0, 0, null);
				g.dispose();
				
				// If this is the song that is playing, then draw over the selected
				// version of the cover image.
				if (c2 == playing) {
					// Only the playing song's resting icon gets the light overlay; hovering still
					// shows the darker one.
					g = cover.getGraphics();
					g.drawImage(LIGHT_OVERLAY, 0, 0, null);
					g.dispose();
				}
				
				// Create the two icons.
				final ImageIcon icon = new ImageIcon(cover, "Cover");
				final ImageIcon hoverIcon = new ImageIcon(hover, "Hovered Cover");
				
				// Create the button (font is bold for the currently playing song)
				final JButton butt = new JButton(s.getTag(Song.Tag.ARTIST) + " - " + s.getTag(Song.Tag.TITLE), icon);				
				butt.setVerticalTextPosition(AbstractButton.BOTTOM);
				butt.setHorizontalTextPosition(AbstractButton.CENTER);
				// Each entry is 180 pixels wide; the centring arithmetic below relies on this.
				butt.setPreferredSize(new Dimension(180, 180));				
				butt.setContentAreaFilled(false);			
				butt.setForeground(Color.WHITE);
				if (c2 == playing) {
					butt.setFont(butt.getFont().deriveFont(Font.BOLD));
				}				
				// Add the same click listener to all of the buttons.
				butt.addActionListener(new ActionListener() {					
					@Override
					public void actionPerformed(ActionEvent e) {
						// Clicking makes the displayed playlist the one to play, then starts at
						// this entry's index.
						Data.getInstance().setPlayPlaylist(Data.getInstance().getCurrentPlaylist());
						Data.getInstance().setPlaySong(c2);
						Controller.getInstance().playEvent();
					}
				});
				// Change the hover image on mouse hover.
				butt.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent e) {
						butt.setIcon(hoverIcon);
					}
					@Override
					public void mouseExited(MouseEvent e) {
						butt.setIcon(icon);
					}
				});
				// Finally, add the new button to the panel.
				imgPanel.add(butt);
				c++;
			}
			imgPanel.revalidate();
			imgPanel.repaint();
			
			// Center the selected song on the display. The value midPos is the
			// number of pixels from the left edge to the center of the scroll
			// frame.
			int width = scroll.getViewport().getWidth();
			// width will be zero on the first call, because the component
			// hasn't been displayed yet. Just use a default value in this case.
			int midPos;
			if (width == 0) {
				// Before the first layout the viewport width is 0, so a fixed offset stands in for
				// half the view.
				midPos = 420;
			} else {
				midPos = width / 2 - 90;// Center in the width
			}
			// Find the proper location.
			int pos = Math.max(Math.min(playing * 180 - midPos, pl.getLength() * 180 - width), 0);
			scroll.getViewport().setViewPosition(new Point(pos, 0));
		} else {
			imgPanel.revalidate();
			imgPanel.repaint();
		}
	}
	
	/**
	 * Returns the singleton instance.
	 * 
	 * @return The singleton instance.
	 */
	public static CurrentPlaylist getInstance(){
		if(instance==null){
			instance=new CurrentPlaylist();
		}
		return instance;
	}
}
