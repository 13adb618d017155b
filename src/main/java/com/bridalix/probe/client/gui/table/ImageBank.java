/*
 * Loads images from the class path and caches them by name in a static Hashtable. getImage looks
 * up a class by name once, finds the resource through that class's class loader, and blocks on a
 * MediaTracker until the image has loaded before caching it. A name that is not found is not
 * cached, so each later call tries again. flushImages releases each cached image's resources but
 * keeps the entries.
 */
package com.bridalix.probe.client.gui.table;

import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import strings.StringTable;

/*
 * Loads images from the class path and caches them by resource name.
 */

public class ImageBank
{
	private static Hashtable cache = new Hashtable();
	static Class bankClass;

    public static final Image getImage(final String file)
    {

        if (file == null) return null;
        Image awt = (Image)cache.get(file);
        if (awt == null) 
        {
            // The class is looked up only on the first cache miss and then kept in bankClass.
            if (bankClass == null) bankClass = classForName(StringTable.get(12057));
            final URL url = bankClass.getClassLoader().getResource(file);
            if (url != null) awt = Toolkit.getDefaultToolkit().getImage(url);
            if (awt != null)
            {
                try
                {
                    MediaTracker mediatracker = new MediaTracker(new Canvas());
                    mediatracker.addImage(awt, 0);
                    // Blocks the caller until loading ends; if one of the caught exceptions
                    // occurs, a message is printed and the image is still cached.
                    mediatracker.waitForID(0);
                }
                catch (SecurityException e)
                {
                    System.out.println(StringTable.get(12107)+file);
                }
                catch (InterruptedException e)
                {
                    System.out.println(StringTable.get(12149)+file);
                }
                catch (NullPointerException e)
                {
                    System.out.println(StringTable.get(12193)+file);
                }
            }
            if (awt != null) cache.put(file, awt);
        }
        return awt;
    }
    private static final Class classForName(String s) {

        try {
        return Class.forName(s);
    
        }
        catch (ClassNotFoundException _ex) {
            // Turns the checked exception into an Error, so callers need no try block.
            throw new NoClassDefFoundError(_ex.getMessage());
        }
    }

	public static final void flushImages()
	{
		Enumeration enumeration = cache.keys();
		while (enumeration.hasMoreElements())
		{
			String s = (String)enumeration.nextElement();
			Image image = (Image)cache.get(s);
			// Per AWT, a flushed image is rebuilt from its source when next drawn, so cached
			// entries stay usable.
			image.flush();
			image = null;
		}
	}
}
