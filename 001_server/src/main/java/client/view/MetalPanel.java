package client.view;

import common.MSSError;

import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

import javax.swing.JPanel;

import util.Images;

/**
 * A panel that draws a metal image in the background.
 * 
 */
public class MetalPanel extends JPanel {

	private static final Image ALU;
	static {
		try {
			ALU = Images.load("images/alu.jpg");

		} catch (IOException e) {
			// A missing image fails class initialisation, so no MetalPanel can be created.
			throw new MSSError("alu.jpg missing", e);
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		// Draws only the image at its natural size from the top-left; super.paintComponent is not
		// called, so the background colour is not filled.
		g.drawImage(ALU, 0, 0, null);
	}
}
