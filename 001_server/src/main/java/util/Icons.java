package util;

import common.MSSError;
import common.Settings;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Icon loading facility.
 */
public final class Icons {
	
	private Icons() {}
	
	/**
	 * Loads the icon with the given name from icons/NAME.png.
	 * @param name the icon name
	 * @param desc the icon description
	 * @return the icon
	 */
	public static Icon get(String name, String desc) {
		try {
			// Icons resolve to "icons/NAME.png". For example, SAVE_ICON gives "icons/disk.png",
			// which is looked up on the classpath first and then under resources.
			return new ImageIcon(Images.load("icons/" + name + ".png"), desc);
		} catch (IOException e) {
			// get declares no checked exception, so a missing icon surfaces as an MSSError.
			throw new MSSError("icon not found", e);
		}
	}
	
	/**
	 * Creates an JButton displaying an image icon matching the given {@code name}.<br>
	 * If an error occurs during the icon loading process {@link #get(String, String)} throws
	 * an {@link MSSError}.
	 * @param name the name of the icon to load
	 * @param desc the icon description, also used as tooltip
	 * @return the button
	 */
	public static JButton button(String name, String desc) {
		JButton b = new JButton(get(name, desc));
		b.setToolTipText(desc);
		// Every image button gets the same preferred size from Settings.
		b.setPreferredSize(Settings.IMAGE_BUTTON_SIZE);
		return b;
	}
	
	/**
	 * Creates two the icons and adds one as the normal looking icon of a new button and the
	 * other as the icon the button should use when pressed.
	 * 
	 * @param icon image to display on button
	 * @param pressedIcon image to display when the button is pressed
	 * @param desc the icon description
	 * @return an JButton that displays two different images if a user presses or releases the button.
	 */
	public static JButton buttonWithPressedIcon(String icon, String pressedIcon, String desc) {
		JButton butt = new JButton(get(icon, desc));
		butt.setPressedIcon(get(pressedIcon, desc));
		// With the border and background off, only the two images show, and the pressed state is
		// visible only as the image swap.
		butt.setBorderPainted(false);
		butt.setContentAreaFilled(false);
		return butt;
	}
	
	/**
	 * These values are file base names under icons/, used as the name argument of get and button.
	 */
	public static final String SAVE_ICON = "disk";
	public static final String NEW_PL_ICON = "page_white_star";
	public static final String REFRESH_MBO_ICON = "database_refresh";
	public static final String CLEAR_PL_ICON = "page_white_delete";
	public static final String DELETE_ICON = "bin";
	public static final String REMOVE_ICON = "delete";
	public static final String ADD_ICON = "add";
	public static final String ARROW_UP = "arrow_up";
	public static final String ARROW_DOWN = "arrow_down";
}
