/*
 * Plays one song locally for previewing on the server, as a singleton with one PausablePlayer at a
 * time. A null state means nothing is loaded, and every state change is pushed to PlayPanel.
 * loadSong closes any player and prepares the new song as STOPPED. play cycles the state: it
 * pauses while playing, resumes while paused, and when stopped opens a fresh player on a
 * background thread.
 */
package server.ui.controller;

import common.Song;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javazoom.jl.decoder.JavaLayerException;

import server.streaming.MP3Helper;
import server.ui.gui.PlayPanel;

public final class CurrentSongPlayer {
	PausablePlayer player;
	Thread playerThread;
	private common.State state;
	private Song currentSong;
	private static CurrentSongPlayer instance;

	public static CurrentSongPlayer getInstance() {
		if (instance == null) {
			instance = new CurrentSongPlayer();
		}
		return instance;
	}

	private CurrentSongPlayer() {
		setState(null);
	}

	/**
	 * A null song, or one whose file cannot be opened, leaves the state at null, so play() does
	 * nothing.
	 */
	public synchronized void loadSong(Song song) {
		// If there is a player, playing or not, we close it
		if (player != null) {
			player.close();
			playerThread = null;
			player = null;
		}

		// Cancel if there is no song we could play
		if (song == null) {
			setState(null);
			return;
		}

		// Otherwise it is stopped
		// and we create a new player for it
		currentSong = song;
		setState(common.State.STOPPED);
		try {
			FileInputStream in = MP3Helper.inputStream(new File(currentSong
					.getPath()));
			player = new PausablePlayer(new BufferedInputStream(in));
		} catch (Exception e) {
			currentSong = null;
			setState(null);
		}
	}

	public synchronized void play() {
		if (state == null) {
			return;
		}
		switch (state) {
		case PLAYING:
			player.pause();
			setState(common.State.PAUSED);
			break;
		case PAUSED:
			try {
				player.play();
			} catch (JavaLayerException e1) {
			}
			// The state becomes PLAYING even when resuming threw.
			setState(common.State.PLAYING);
			break;
		case STOPPED:
			if (player != null)
				player.close();
			try {
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(currentSong.getPath()));
				player = new PausablePlayer(in);
			} catch (Exception e1) {
				currentSong = null;
				setState(null);
				return;
			}
			// Captured so the finishing thread can tell whether it still owns the current player.
			final PausablePlayer p = player;
			setState(common.State.PLAYING);
			playerThread = new Thread() {
				@Override
				public void run() {
					common.State end = common.State.STOPPED;
					try {
						p.play();
					} catch (JavaLayerException e) {
						end = null;
					}
					// only if no other song was loaded or played meanwhile
					synchronized (CurrentSongPlayer.this) {
						if (player == p) {
							setState(end);
							player = null;
							playerThread = null;
						}
					}
				}
			};
			playerThread.start();
			break;
		}
	}

	/**
	 * Sets no state itself; any change comes from the playing thread after p.play returns.
	 */
	public synchronized void stop() {
		if (state == common.State.PLAYING || state == common.State.PAUSED) {
			player.close();

		}
	}

	void setState(common.State st) {
		this.state = st;
		PlayPanel.getInstance().updateState(state);
	}

}
