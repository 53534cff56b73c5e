/*
 * Bottom player panel: a toolbar of transport buttons above the shared CurrentPlaylist cover
 * strip. Each button only forwards its click to the matching Controller event, and the panel
 * changes no playback state itself. refresh is run on the event dispatch thread by
 * ClientGUI.updateGui after the Data model changes. It reads repeat, random and the player state
 * back from Data and swaps in the plain or blue icon, so the highlighted buttons show what the
 * model reports, not what was last clicked.
 */
package client.view;

import client.controller.Controller;
import client.model.Data;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import util.Icons;

public final class NowPlaying extends JPanel{
	private static NowPlaying instance;	
	//Images
	private static final Icon[] PLAY_ICON, PAUSE_ICON, STOP_ICON, RANDOM_ICON, REPEAT_ICON;
	//Buttons
	JButton stop = Icons.buttonWithPressedIcon("control_stop", "control_stop_blue", "Stop");
	JButton pause = Icons.buttonWithPressedIcon("control_pause", "control_pause_blue", "Pause");
	JButton play = Icons.buttonWithPressedIcon("control_play", "control_play_blue", "Play");
	JButton rewind = Icons.buttonWithPressedIcon("control_rewind", "control_rewind_blue", "Previous");
	JButton next = Icons.buttonWithPressedIcon("control_fastforward", "control_fastforward_blue", "Next");
	JButton repeat = Icons.buttonWithPressedIcon("control_repeat", "control_repeat_blue", "Repeat");
	JButton random = Icons.buttonWithPressedIcon("control_random", "control_random_blue", "Random");

	/**
	 * Each array holds two icons: index 0 is the plain look and index 1 the blue look that marks
	 * an active setting or state; refresh picks the index from a boolean or from the player state.
	 */
	static
	{
		PLAY_ICON = new Icon[] { Icons.get("control_play", "Play"), Icons.get("control_play_blue", "Play") };
		PAUSE_ICON = new Icon[] { Icons.get("control_pause", "Pause"), Icons.get("control_pause_blue", "Pause") };
		STOP_ICON = new Icon[] { Icons.get("control_stop", "Stop"), Icons.get("control_stop_blue", "Stop") };
		RANDOM_ICON = new Icon[] { Icons.get("control_random", "Random"), Icons.get("control_random_blue", "Random") };
		REPEAT_ICON = new Icon[] { Icons.get("control_repeat", "Repeat"), Icons.get("control_repeat_blue", "Repeat") };	
	}
	
	public static NowPlaying getInstance(){
		if(instance==null){
			instance=new NowPlaying();
		}
		return instance;
	}
	
	/**
	 * The CurrentPlaylist singleton is added as the center; since a Swing component has only one
	 * parent, the strip appears in whichever NowPlaying was built last, which is why callers go
	 * through getInstance.
	 */
	public NowPlaying(){
		super(new BorderLayout());
		setPreferredSize(new Dimension(200, 250));
		stop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Controller.getInstance().stopEvent();
			}
		});	
		play.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Controller.getInstance().playEvent();
			}
		});	
		pause.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Controller.getInstance().pauseEvent();
			}
		});	
		rewind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Controller.getInstance().prevEvent();
			}
		});	
		next.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Controller.getInstance().nextEvent();
			}
		});	
		repeat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Controller.getInstance().repeatEvent();
			}
		});	
		random.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Controller.getInstance().randomEvent();
			}
		});	
		
		// The order of the add calls is the left-to-right order on screen: previous, stop, play,
		// pause, next, repeat, random.
		JToolBar playControlsToolBar = new JToolBar("Player controls");
		playControlsToolBar.add(rewind);
		playControlsToolBar.add(stop);
		playControlsToolBar.add(play);	
		playControlsToolBar.add(pause);	
		playControlsToolBar.add(next);
		playControlsToolBar.add(repeat);
		playControlsToolBar.add(random);	
		playControlsToolBar.setAlignmentX(Component.LEFT_ALIGNMENT);

		add(playControlsToolBar,BorderLayout.PAGE_START);

		// The first getInstance call builds the strip, and its constructor already runs refresh
		// against the current Data.
		add(CurrentPlaylist.getInstance(),BorderLayout.CENTER);
	}

	/**
	 * Updates the stop/pause/play/repeat/random buttons.
	 */
	  public void refresh()
	  {
	    // A true flag maps to index 1; for example, with repeat on the button shows the
	    // control_repeat_blue icon, and with it off the plain control_repeat icon.
	    repeat.setIcon(REPEAT_ICON[(Data.getInstance().getRepeat() ? 1 : 0)]);
	    random.setIcon(RANDOM_ICON[(Data.getInstance().getRandom() ? 1 : 0)]);

	    // In each of the three handled states exactly one of play, stop and pause is blue; any
	    // other state value leaves all three icons as they were.
	    switch (Data.getInstance().getState())
	    {
	      case PLAYING:
	        this.play.setIcon(PLAY_ICON[1]);
	        this.stop.setIcon(STOP_ICON[0]);
	        this.pause.setIcon(PAUSE_ICON[0]);
	        break;
	      case PAUSED:
	        this.play.setIcon(PLAY_ICON[0]);
	        this.stop.setIcon(STOP_ICON[0]);
	        this.pause.setIcon(PAUSE_ICON[1]);
	        break;
	      case STOPPED:
	        this.play.setIcon(PLAY_ICON[0]);
	        this.stop.setIcon(STOP_ICON[1]);
	        this.pause.setIcon(PAUSE_ICON[0]);
	        break;
	    }
	  }
	
}
