package client.controller;

import common.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Receives audio data from the stream server and plays it back.
 * 
 */
public class Player extends Thread {
	private final Socket socket;
	private SourceDataLine line;
	private volatile boolean killed;

	public Player(Socket sock) {
		socket = sock;
		try {
			socket.setReceiveBufferSize(4096);
		} catch (SocketException e) {
			kill();
		}
	}
	
	/**
	 * Ends playback: the socket is closed, so a blocked read returns at once.
	 */
	public void kill() {
		killed = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		if (killed)
			return;
		try {
			DataLine.Info info = new DataLine.Info(SourceDataLine.class, Settings.TRANSFER_FORMAT);
			line = (SourceDataLine) AudioSystem.getLine(info);
			InputStream stream = socket.getInputStream();
			byte[] data = new byte[4096];
			line.open(Settings.TRANSFER_FORMAT, 12288);
			line.start();
			int nBytesRead = 0;
			while (nBytesRead != -1 && !killed) {
				nBytesRead = stream.read(data, 0, data.length);
				if (nBytesRead != -1)
					line.write(data, 0, nBytesRead);
			}
			line.stop();
		} catch (SocketException e) {
			// server is dead, connect to another server (unless this player was killed)
			if (!killed)
				Controller.getInstance().connectEvent();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		} finally {
			if (line != null)
				line.close();
			kill();
		}
	}
}
