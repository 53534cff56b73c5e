package server.ui.gui;

import common.State;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import server.ui.controller.UIController;

import util.Icons;

/**
 * Panel, das Buttons anzeigt, mit denen ein Lied abgespielt, pausiert oder gestoppt werden kann.
 * Während ein Lied abgespielt wird, zeigt der Play-Button das Pause-Symbol.
 */
@SuppressWarnings("serial")
public final class PlayPanel extends JPanel
{
	/**
	 * Erstellt das Panel
	 */
	private PlayPanel()
	{
		super();
		// Two rows: play on top, stop below.
		setLayout(new GridLayout(2, 1));
		setPreferredSize(new Dimension(32, 200));
		setMaximumSize(new Dimension(32, 200));
		play = Icons.button("control_play", "");
		// The icon arrays are field initializers, so they are filled before this constructor body
		// runs.
		setIcon(play, playIcon);
		// Both buttons stay disabled until updateState receives a non-null state.
		play.setEnabled(false);
		play.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){UIController.getInstance().playSong();}
		});
		stop = Icons.button("control_stop", "");
		setIcon(stop, stopIcon);
		stop.setEnabled(false);
		stop.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){UIController.getInstance().stopSong();}
        });
		add(play);
		add(stop);
	}
	
	private static PlayPanel instance;
    
    /**
     * Liefert die Instanz der Klasse.
     * @return die Instanz
     */
    public static PlayPanel getInstance()
    {
        if(instance == null)
        	instance = new PlayPanel();
        return instance;
    }
	
	/**
	 * icon[0] is the normal and icon[1] the pressed image, so each array needs at least two
	 * entries.
	 */
	private void setIcon(JButton button, Icon[] icon)
    {
		button.setIcon(icon[0]);
		button.setPressedIcon(icon[1]);
    }
	
	/** 
	 * Ändert den Zustand der Buttons, je nachdem welcher Status übergeben worden ist.
	 * @param state der Zustand des Players.
	 */
	public void updateState(State state)
	{
		// null disables both buttons. While playing, play stays enabled and shows the pause icon.
		// Stop is enabled except when stopped.
		if(state != null)
		{
			play.setEnabled(true);
			switch(state)
			{
				case PLAYING:
					setIcon(play, pauseIcon);
					stop.setEnabled(true);
					break;
				case PAUSED:
					setIcon(play, playIcon);
					stop.setEnabled(true);
					break;
				case STOPPED:
					setIcon(play, playIcon);
					stop.setEnabled(false);
					break;
			}
		}
		else
		{
			play.setEnabled(false);
			stop.setEnabled(false);
		}
	}
	
	/**Die Icons*/
	private final Icon[] playIcon  = {Icons.get("control_play",  "Play"),  Icons.get("control_play_blue",  "Play")};
    private final Icon[] pauseIcon = {Icons.get("control_pause", "Pause"), Icons.get("control_pause_blue", "Pause")};
    private final Icon[] stopIcon  = {Icons.get("control_stop",  "Stop"),  Icons.get("control_stop_blue",  "Stop")};
	private final JButton play;
	private final JButton stop;
}
