package client.view;

import client.controller.Controller;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The first screen of the client: takes the client's name and starts the search for the server.
 */
public final class StartScreen extends JPanel {
	/** The singleton instance. */
	private static StartScreen instance;

	/**
	 * Returns the singleton instance.
	 * @return the instance
	 */
	public static StartScreen getInstance() {
		if (instance == null)
			instance = new StartScreen();
		return instance;
	}

	/**
	 * Builds the name field and the connect button.
	 */
	private StartScreen() {
		super(new GridBagLayout());
		final JTextField name = new JTextField(20);
		final JButton connect = new JButton("Verbinden");
		final ActionListener start = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				connect.setEnabled(false);
				Controller.getInstance().setClientName(name.getText().trim());
				Controller.getInstance().connectEvent();
			}
		};
		name.addActionListener(start);
		connect.addActionListener(start);
		add(new JLabel("Ihr Name: "));
		add(name);
		add(connect);
	}
}
