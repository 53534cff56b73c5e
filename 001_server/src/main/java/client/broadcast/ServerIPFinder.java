package client.broadcast;

import common.Settings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Represents a broadcast client that searches for the server on the network.
 * 
 */
public class ServerIPFinder extends Thread {
	private final byte[] rcvBuffer = new byte[1024];
	private final DatagramPacket rcvPkt = new DatagramPacket(rcvBuffer,
			rcvBuffer.length);
	private final DatagramPacket sndPkt;
	private final DatagramSocket rcvSock;
	private InetAddress server;
	private final InetAddress broadcast = InetAddress
			.getByName(Settings.BROADCAST_ADDRESS);

	/**
	 * Creates a new IP finder.
	 * 
	 * @throws SocketException
	 * @throws UnknownHostException
	 */
	public ServerIPFinder() throws SocketException, UnknownHostException {
		sndPkt = new DatagramPacket("Get-IP".getBytes(), 6, broadcast, 27654);
		rcvSock = new DatagramSocket();
		rcvSock.setSoTimeout(50);
	}

	@Override
	public void run() {
		while (server == null) {
			try {
				rcvSock.send(sndPkt);
				rcvSock.receive(rcvPkt);
				server = rcvPkt.getAddress();
			} catch (SocketTimeoutException e) {
				try {
					sleep(1000);
				} catch (InterruptedException e1) {
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocks until the server was found.
	 * 
	 * @return the server's IP address in the network
	 */
	public String getServerIP() {
		run();
		rcvSock.close();
		return server.getHostAddress();
	}
}
