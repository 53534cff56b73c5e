/*
 * Shows details of one song: a cover image beside the PlayPanel buttons on the left, and a
 * headerless tag table from InformationTableModel in the center. displaySongInfo loads the song's
 * image, which setCoverArt scales to 180 by 180 or replaces with the default picture, and then
 * passes the song to the table model. The stored image is written and read under a lock on NO_IMG,
 * so the paint code and displaySongInfo can run on different threads.
 */
package server.ui.gui;

import common.Song;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import server.ui.model.InformationTableModel;

import util.Images;

/**
 * Panel, der Informationen über einen Song (im ServerGUI) darstellt.
 */
@SuppressWarnings("serial")
public final class InformationPane extends JPanel
{
	private final JPanel imgPanel;
	private static InformationPane instance;
    
	private InformationPane()
	{
		super();
        setPreferredSize(new Dimension(1024, 200));
        setLayout(new BorderLayout());
        
        imgPanel = new JPanel(){
			// Paints a 200 by 200 black square and then the cover at offset 10 with size 180,
			// leaving a 10-pixel black frame on each side (10 + 180 + 10 = 200).
			public void paint(Graphics g)
			{
				Image cover = getCoverArt();
				Graphics2D g2d = (Graphics2D) g;
                g2d.setColor(Color.BLACK);
                g2d.fillRect(0,0,200,200);
                g2d.drawImage(cover,10,10,180,180,null);
			}
		};
        imgPanel.setPreferredSize(new Dimension(200, 200));
        imgPanel.setMaximumSize(new Dimension(200, 200));
        JPanel left = new JPanel(new BorderLayout());
        
        left.add(imgPanel, BorderLayout.CENTER);
        left.add(PlayPanel.getInstance(), BorderLayout.EAST);
        add(left, BorderLayout.WEST);
        
        JTable tagTable = new JTable(InformationTableModel.getInstance());
        tagTable.setTableHeader(null);
        tagTable.setFillsViewportHeight(true);
		//Spaltenbreite anpassen
        TableColumn col1 = tagTable.getColumnModel().getColumn(1);
        col1.setPreferredWidth(350);
        
        JScrollPane sp = new JScrollPane(tagTable);
        // The header is removed from both the table and the scroll pane so that no header row is
        // shown.
        sp.setColumnHeaderView(null);
        add(sp, BorderLayout.CENTER);
	}
	
	public static InformationPane getInstance()
	{
		if(instance == null)
			instance = new InformationPane();
		return instance;
	}
    
	/**
	 * NO_IMG is static and set before any instance exists, so coverArt is never null. NO_IMG, which
	 * is never reassigned, serves as the lock.
	 */
	private Image coverArt = NO_IMG;
	/** Standardkoverbild */
	private static final Image NO_IMG = Images.resize(Images.UNKNOWN_ARTWORK, 180, 180);

	/**
	 * A non-null image is scaled to 180 by 180 on every call; null restores the default picture.
	 * The panel is repainted in either case.
	 */
	private void setCoverArt(Image img)
	{
		synchronized(NO_IMG)
		{	
			if(img != null)
				coverArt = Images.resize(img, 180, 180);
			else
			{
				if(coverArt != NO_IMG) coverArt = NO_IMG;
			}
			imgPanel.repaint();
		}
	}
	
	Image getCoverArt()
	{
		synchronized(NO_IMG)
		{
			return coverArt;
		}
	}
	
	/**
	 * Zeigt Informationen zu <code>song</code> an
	 * @param song der Song, über den man informationen erhalten will.
	 */
    public synchronized void displaySongInfo(Song song)
    {
		if(song == null)
			setCoverArt(null);
		else
        {
            // readImage is called before the cover bytes are fetched. If Images.fromBytes yields
            // null, setCoverArt falls back to the default picture.
            song.readImage();
			setCoverArt(Images.fromBytes(song.getCoverArt()));
        }
        // The table model receives the song even when it is null.
        InformationTableModel.getInstance().setData(song);
    }
}
