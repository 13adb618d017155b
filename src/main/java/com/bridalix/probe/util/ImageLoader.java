package com.bridalix.probe.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Loads images from class path resources into memory.
 */
public class ImageLoader {

	/**
	 * Singleton instance of this class.
	 */
	private static ImageLoader instance = new ImageLoader();
	
	/**
	 * A private constructor to prevent instantiation outside <tt>Singleton</tt> instance.
	 */
	private ImageLoader() {}
	
	/**
	 * Returns singleton instance of <tt>ImageLoader</tt>.
	 */
	public final static ImageLoader getInstance() { return instance; } 
	

	/**
	 * Loads image in <b>gif</b>, <b>jpeg</b> or <b>png</b> file format.
     *
	 * @param name name of the file.
	 * @return image created from the bytes that could be read.
	 */
	public final Image loadImage(String name) {
		// This local is never used.
		Object result = null;
 
		ByteArrayOutputStream deblokt = new ByteArrayOutputStream();
		// The name is resolved against a fixed prefix from the string table through this class's
		// getResource lookup.
		BufferedInputStream bufin = new BufferedInputStream(getClass().getResourceAsStream(strings.StringTable.getString(8310) + name));
		try {
			int data;
			// Reading one byte at a time is acceptable only because the buffered stream absorbs
			// the cost.
			while ((data = bufin.read()) >= 0)
				deblokt.write(data);
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
		// If reading fails, the bytes read so far are still turned into an image rather than
		// returning null.
		return Toolkit.getDefaultToolkit().createImage(deblokt.toByteArray());
	}

}
