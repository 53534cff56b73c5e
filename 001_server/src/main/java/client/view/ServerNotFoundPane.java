/*
 * Waiting screen shown while no server is reachable: ClientGUI.setSearchMode installs this
 * singleton at 1024x768 with resizing turned off. It shows German hints, an indeterminate progress
 * bar and an exit button. The layout is absolute, so every child sits at fixed pixel bounds sized
 * for that fixed window.
 */
package client.view;

import common.MSSError;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import util.Images;

/**
 * The "Server Not Found" screen for the client.
 * 
 */

public final class ServerNotFoundPane extends JPanel {
	
	/**
	 * The singleton instance.
	 */
	public static ServerNotFoundPane instance;
	
	/**
	 * Constructs the screen.
	 */
	private ServerNotFoundPane() {
		// With a null layout, setBounds alone places each child; a child without bounds would have
		// zero size and not appear.
		setLayout(null);
		int x = 630;
		int y = 550;
		
		Font f = new Font("Arial", Font.PLAIN, 16);
		Color c = Color.black;
		
		// The hint lines stack from (630, 550): the first two are 25 px apart, then a 45 px gap
		// leads to the two bullet lines at y+70 and y+95, that is 620 and 645.
		JLabel description1 = new JLabel("Sollte keine Verbindung gefunden werden,"); 
		description1.setFont(f);	
		description1.setForeground(c);
		description1.setBounds(x, y, 400, 20);				
		add(description1);
		
		JLabel description2 = new JLabel("überprüfen Sie bitte ob:"); 
		description2.setFont(f);
		description2.setForeground(c);
		description2.setBounds(x, y+25, 400, 20);
		add(description2);
		
		JLabel description3 = new JLabel("     - eine Netzwerkverbindung besteht"); 
		description3.setFont(f);
		description3.setForeground(c);
		description3.setBounds(x, y+70, 400, 20);
		add(description3);
		
		JLabel description4 = new JLabel("     - der Server gestartet wurde"); 
		description4.setFont(f);
		description4.setForeground(c);
		description4.setBounds(x, y+95, 400, 20);
		add(description4);
		
		JButton beenden = new JButton("Beenden");		
		beenden.setBounds(100, 650, 100, 30);
		beenden.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Ends the JVM directly, so unlike the window-closing handler in ClientGUI,
				// neither goodbye nor killPlayer is called.
				System.exit(0);	
			}
		});
		add(beenden);
		
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setBounds(500, 300, 400, 10);		
		add(progressBar);
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return The singleton instance.
	 */
	public static ServerNotFoundPane getInstance() {
		if (instance == null) {
			instance = new ServerNotFoundPane();
		}
		return instance;
	}

	@Override
	public void paintComponent(Graphics g) {
		// Images.load runs on every repaint, and both images are drawn unscaled, the background at
		// the origin and the connect graphic at (300, 35); a failed load becomes an MSSError
		// thrown out of painting.
		try {
			Image img = Images.load("images/background.jpg");
			g.drawImage(img, 0, 0, null);		
			Image connect = Images.load("images/connect.png");
			g.drawImage(connect, 300, 35, null);	
			
		} catch (IOException e) {
			throw new MSSError("Images are missing", e);
		}
	}
	

	

}
