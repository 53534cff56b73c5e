package util;

import common.MSSError;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

/**
 * Automates resource loading and image creating.
 */
public final class Images {
	
	/**
	 * The image to display whenever a song artwork is missing.
	 */
	public static final Image UNKNOWN_ARTWORK;

	static {
		// This runs at class initialisation. If it throws, Images cannot be initialised, and
		// Images.load fails for every caller, Icons included.
		try {
			UNKNOWN_ARTWORK = load("images/missing.jpg");
		} catch (IOException e) {
			throw new MSSError("'missing.jpg' is missing", e);
		}
	}

	private Images() {}

	/**
	 * Loads the image specified by {@code path}.<br>
	 * If the resource exists on the classpath it is loaded from there,
	 * otherwise from the {@code resources} directory.
	 * 
	 * @param path the resource path
	 * @return the loaded image
	 * @throws IOException if the image couldn't be loaded properly.
	 */
	public static Image load(String path) throws IOException {
		// The leading slash resolves the path from the classpath root instead of the util package.
		URL url = Images.class.getResource("/" + path);
		if(url != null)
			return ImageIO.read(url);
		// The fallback path is relative to the working directory.
		return ImageIO.read(new File("resources/" + path));
	}

	/**
	 * Creates a BufferedImage from the byte representation of the image.
	 * Returns null on errors.<br>
	 * Silently catches all exceptions not creating the image.
	 * 
	 * @param data the raw image data
	 */
	public static BufferedImage fromBytes(byte[] data) {
		if(data != null) {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				// Any failure, including a stream that cannot be created, yields null.
				// ImageIO.read also returns null for formats it cannot read.
				ImageInputStream iis = ImageIO.createImageInputStream(bais);
				return ImageIO.read(iis);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Copies an image.
	 * 
	 * @param img the image to create a copy from
	 * @return the copied image
	 */
	public static BufferedImage copy(Image img) {
		// The image must already know its size, because getWidth and getHeight return -1
		// otherwise. ARGB keeps transparency.
		BufferedImage res = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = res.getGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return res;
	}

	/**
	 * Returns a resized instance of the {@link Image} {@code img}.
	 * 
	 * @param img the image to scale
	 * @param width the maximum width of the scaled image
	 * @param height the maximum height or the scaled image
	 * @return the resized image
	 */
	public static BufferedImage resize(Image img, int width, int height) {
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		int nw = width, nh = height;
		// The side that is longer relative to the box fills its limit and the other side keeps the
		// aspect ratio. A 400x200 image fitted into 100x100 gives nw 100, nh round(200*100/400) = 50.
		if((long) w * height > (long) h * width) //Landscape
			nh = (int) Math.round((1.0*h * width) / w);
		else //Portrait or Square
			nw = (int) Math.round((1.0*w * height) / h);
		// The canvas is always width x height. The scaled image is centred, so the 400x200 example
		// is drawn at y (100-50)/2 = 25 with transparent bands above and below.
		BufferedImage nImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = nImg.getGraphics();
		g.drawImage(img.getScaledInstance(nw, nh, Image.SCALE_SMOOTH),
				(width - nw) / 2, (height - nh) / 2, nw, nh, null);
		g.dispose();
		return nImg;
	}
	
	/**
	 * Returns a resized instance of the image given as raw bytes.
	 * 
	 * @param img the image data to scale
	 * @param width the maximum width of the scaled image
	 * @param height the maximum height or the scaled image
	 * @return the resized image
	 */
	public static BufferedImage resize(byte[] img, int width, int height) {
		// Bytes that ImageIO can't decode give the missing-artwork image.
		final BufferedImage read = fromBytes(img);
		return resize(read == null ? UNKNOWN_ARTWORK : read, width, height);
	}


}
