package com.bridalix.probe.server;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Logical container for arg-value pairs.
 * 
 */
@SuppressWarnings("rawtypes")
public class PropertyMap
{
	/**
	 * Keys are stored trimmed and in lower case, so lookups ignore case and surrounding spaces.
	 */
	private Hashtable properties = new Hashtable();
	
	
	/**
	 * Put a value for a key.
	 * 
	 * @param key the key.
	 * @param value the value.
	 */
	public final void putProperty(String key, String value)
	{
		// A null value removes the key, and a null key is ignored.
		if ((key != null) && (value != null))
		{
			properties.put(key.trim().toLowerCase(), value);
		}
		else if (key != null)
		{
			properties.remove(key.trim().toLowerCase());
		}
	}
	
	
	/**
	 * Get the value for a key.
	 * 
	 * @param key the key.
	 * 
	 * @return the value or null.
	 */
	public final String getProperty(String key)
	{
		return (key != null) ? (String) properties.get(key.trim().toLowerCase()) : null;
	}
	
	
	/**
	 * List the keys.
	 * 
	 * @return array of keys, not null.
	 */
	public final String[] listKeys()
	{
		// The order follows the Hashtable's enumeration and is not sorted.
		String[] keys = new String[properties.size()];
		int i = 0;
		for (Enumeration enumeration = properties.keys(); enumeration.hasMoreElements();)
		{
			keys[i++] = (String) enumeration.nextElement();
		}
		return keys;
	}
}
