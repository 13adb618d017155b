package I;

import java.io.InputStream;

/**
 * Loads a packed string table from a class resource once, and hands out strings by key with a
 * 256-slot cache.
 */
public class Strings {
	static byte[] data;
	static String[] cache = new String [256];
	static int[] keys = new int [256];
	
	static {
		try {
			// Load data
			InputStream is = new Strings().getClass().getResourceAsStream('I' + "." + 'g' + 'i' + 'f');
			if (is != null) {
				// Read in length
				int length = is.read () << 16 | is.read () << 8 | is.read ();
				data = new byte [length];
				// Each data byte is XORed with the low byte of the length while being read.
				int b = length, e = 0, k = (byte) length;
				// Read the data, unmasking it with the low byte of the length
				while (b != 0) {
					int read = is.read (data, e, b);
					// A short stream stops the loop early and leaves the rest of data zero.
					if (read == -1) 
						break;
					b -= read;
					for (int limit = e + read; e < limit; e++) 
						data[e] ^= k;
				}
				is.close();
			}
		} catch (Exception e) {}
	}
	
	public static final synchronized String decode (int key) {
		// The cache slot is the key's low byte, so two keys sharing it evict each other.
		int index = key & 0xFF;
		if (keys[index] != key) {
			// Get position and length
			keys[index] = key;
			
			// Load the string
			if (key < 0) key &= 0xFFFF;
			// The key is the start offset; the byte just before it gives the string's length.
			cache[index] = (new String (data, 0, key, data[key-1] & 0xFF)).intern();
		}
		return cache[index];
	}
}
