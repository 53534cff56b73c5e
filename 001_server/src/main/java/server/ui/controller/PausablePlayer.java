package server.ui.controller;

import java.io.InputStream;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

/**
 * A JLayer player that can be paused and resumed.
 */
public class PausablePlayer extends Player {
	/** guards {@link #paused} and {@link #closed} */
	private final Object lock = new Object();
	/** whether playback is held */
	private boolean paused;
	/** whether the player was closed */
	private boolean closed;

	/**
	 * Creates a player for an mp3 stream on the default audio device.
	 * @param in the mp3 stream
	 * @throws JavaLayerException if no audio device can be had
	 */
	public PausablePlayer(InputStream in) throws JavaLayerException {
		super(in);
	}

	/**
	 * Plays the stream to its end on the calling thread; if paused, resumes and returns at once.
	 * @throws JavaLayerException if decoding fails
	 */
	@Override
	public void play() throws JavaLayerException {
		synchronized(lock) {
			if(paused) {
				paused = false;
				lock.notifyAll();
				return;
			}
		}
		super.play();
	}

	/** Holds playback until {@link #play()} is called again. */
	public void pause() {
		synchronized(lock) {
			paused = true;
		}
	}

	/** Ends playback. */
	@Override
	public void close() {
		synchronized(lock) {
			closed = true;
			lock.notifyAll();
		}
		super.close();
	}

	/** Decodes the next frame, waiting while paused. */
	@Override
	protected boolean decodeFrame() throws JavaLayerException {
		synchronized(lock) {
			while(paused && !closed) {
				try {
					lock.wait();
				} catch(InterruptedException e) {
					return false;
				}
			}
			if(closed)
				return false;
		}
		return super.decodeFrame();
	}
}
