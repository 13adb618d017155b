package com.bridalix.probe.client;

import app.check.ByteTokenizer;
import app.check.LineInputReader;
import app.check.LongLongMap;
import app.check.Preconditions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

/**
 * Mappings from protocol numbers, port numbers and address prefixes
 * to names.
 * <p/>
 * Names are loaded from gzip compressed tables with '|' separated fields
 * and stored in a single byte buffer as length prefixed strings. Each
 * record holds a name followed by an optional description. The index
 * arrays and tables hold the positions of the records in that buffer.
 * 
 */
public class HostNameCache {

	/**
	 * Buffer containing the length prefixed names, the indices point
	 * into this buffer.
	 */
	private byte[] buffer;

	/**
	 * Index of the protocol names (type 1).
	 */
	private LongLongMap nameIndex;
	/**
	 * Index of the names for type 0x10800 values in the range 0 to 255.
	 */
	private int[] smallIndex = new int[256];
	/**
	 * Index of the TCP and UDP port names.
	 */
	private int[] largeIndex = new int[49152];
	/**
	 * Index of the address prefix names.
	 */
	private LongLongMap entryIndex;

	/**
	 * The next free position in buffer. Records are only appended, never removed.
	 */
	private int bufferEnd;
	/**
	 * Holds the table types already loaded, so each type is read only once.
	 */
	private Hashtable loadedTables = new Hashtable();

	private boolean loaded;

	private static HostNameCache instance = new HostNameCache();

	private byte[] ethernetBytes = {'e','t','h','e','r','n','e','t'};
	private byte[] labelBytes1    = {'i','p','.'};
	private byte[] labelBytes2    = {'i','p','.','t','c','p','.'};
	private byte[] labelBytes3    = {'i','p','.','u','d','p','.'};
	private byte[] labelBytes4    = {'u','n','k','n','o','w','n'};
	private byte[] labelBytes5    = {' ','p','o','r','t',' '};
	/**
	 * Work area for compareNames and compareKeys. The two methods share it without locking, so
	 * concurrent calls can overwrite each other's bytes.
	 */
	private byte[] scratch = new byte[256];

	private HostNameCache() {
		buffer = new byte[260000];
		// -1 marks a value with no entry. The lookup methods test for it before reading the
		// buffer.
		for (int i = 0; i < this.smallIndex.length; i++) this.smallIndex[i] = -1;
		for (int i = 0; i < this.largeIndex.length; i++) this.largeIndex[i] = -1;
		nameIndex = new LongLongMap();
		entryIndex = new LongLongMap();
	}

	/**
	 * Returns the singleton instance of the cache. Tables can be added to
	 * this cache by calling one of the {@link #loadNames}, {@link #loadTable} methods.
	 * 
	 * @return the singleton, never <code>null</code>
	 */
	public static final HostNameCache getInstance() {
		return instance;
	}

	/**
	 * Returns a name for the specified key, prefixed by its protocol label. 
	 * 
	 * @param key the key
	 * @return the name, never <code>null</code>
	 */
	public final String getDisplayName(long key) {
		return formatName(key, true);
	}

	/**
	 * Returns the name of the port specified by the key. The description
	 * is returned if there is one, otherwise the name. Ports without an
	 * entry are named after their protocol and port number.
	 *
	 * @param key the key for the port whose name is requested
	 * @return the port name, or <code>null</code> if there is none
	 */
	public final String lookupName(long key) {
		// The key holds the table type above bit 16 and the value in the low 16 bits. For example,
		// a key of 0x10050 gives type 1 and value 0x50, which is 80.
		long type = key >> 16;
        int value = (int) (key & 0xffff);
		int offset = -1;
		if (type == 1) {
			offset = (int) nameIndex.get(value);
		}
		else if (type == 0x10800) {
			offset = (value >= 0 && value < smallIndex.length) ? smallIndex[value] : -1;
		}
		else if (type == 0x108000006L || type == 0x108000011L) {
			offset = (value >= 0 && value < largeIndex.length) ? largeIndex[value] : -1;
		}
		// 0xFFFF is checked after the index lookup, so it takes priority over any entry stored for
		// it.
		if (value == 0xFFFF) { // special case
			return Messages.MessageKeys.getMessage(2184);
		}
		if (offset == -1) {
			// try to find the port information on the protocol level
			if (type != 0) {
				// Falls back to the protocol's own name by looking up the type itself as a key,
				// followed by the port number.
				return lookupName(type)+Messages.MessageKeys.getMessage(2369)+value;
			}
			else {
				return Messages.MessageKeys.getMessage(2376);
			}
		}
		else if (offset >= 0 && offset < buffer.length) {
			// skip the name and read the description (if any)
			int x = offset+((buffer[offset] & 0xff)+1);
			int length = buffer[x] & 0xff;
			if (length > 0 && length <= 127) {
				return new String(buffer, x+1, length);
			}
			else if (length == 0) {
				// no description, use the name
				return formatName(key, false);
			}
			else {
				// Length bytes above 127 are never written by addEntry, so any other length is
				// treated as corrupt.
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the name for the specified address. The broadcast address and
	 * multicast and group addresses have fixed names, other addresses are
	 * looked up by their 24 bit prefix.
	 * 
	 * @param key the address to lookup the name for
	 * @return the name, never <code>null</code>
	 */
	public final String getTypeName(long key) {
		String name = Messages.MessageKeys.getMessage(2184);
		// The all-ones 48 bit value is tested first, then the masks, so the more specific patterns
		// win over the broader one.
		if (key == 0xFFFFFFFFFFFFl) {
			name = Messages.MessageKeys.getMessage(2202);
		}
		else if ((key & 0x1005E000000l) == 0x1005E000000l) {
			name = Messages.MessageKeys.getMessage(2212);
		}
		else if ((key & 0x10000000000l) == 0x10000000000l) {
			name = Messages.MessageKeys.getMessage(2192);
		}
		else {
			// The top 24 bits of the 48 bit address are the prefix key used in entryIndex.
			int offset = (int) entryIndex.get(key >> 24);
			if (offset >= 0 && offset < buffer.length) {
				int length = buffer[offset] & 0xff;
				if (length > 0 && length <= 127) {
					name = new String(buffer, offset+1, length);
				}
			}
		}
		return name;
	}

	/**
	 * Compares two names for the two keys. This method is faster than
	 * calling lookupName on both keys and comparing the names out
	 * of that call.
	 * 
	 * @param key1 the first key
	 * @param key2 the second key
	 * 
	 * @return the value <code><0</code> if key1 < key2; 
	 * 		the value 0, if key1 == key2; and a value > 0 if key1 > key2
	 */
	public final int compareNames(long key1, long key2) {
		// Both names go into one scratch array. The first starts at 0 and the second directly
		// after it, and compareBytes splits them again by length.
		int length1 = writeName(scratch, 0, key1);
		int length2 = writeName(scratch, length1, key2);
		// A name longer than the space left in scratch makes arraycopy throw, since scratch is
		// only 256 bytes.
		return compareBytes(scratch, length1, length2);
	}

	/**
	 * Compares two keys for lexicographical order. This method avoids
	 * heavy object usage by combining the two keys into a temporary
	 * byte array which is used to perform the comparison on, the
	 * values are prefixed by their protocol label.
	 * 
	 * @param key1 the first key
	 * @param key2 the second key
	 * 
	 * @return the value <code><0</code> if key1&lt;key2; 
	 * 		the value 0, if key1 == key2; and a value > 0 if key1 &gt; key2
	 */
	public final int compareKeys(long key1, long key2) {
		int length1 = writeKey(scratch, 0, key1);
		int length2 = writeKey(scratch, length1, key2);
		return compareBytes(scratch, length1, length2);
	}

	/**
	 * Loads a .gz zipped name table from the URL. Entries are inserted into the
	 * cache. Each line holds a value, a name and an optional description,
	 * separated by '|'. A table is only loaded the first time this method
	 * is called for its type.
	 * 
	 * @param type the table type
	 * @param url the URL to the zipped .gz file
	 */
	public final synchronized void loadTable(long type, URL url) {
		try {
			Preconditions.checkArgumentWithMessage(Messages.MessageKeys.getMessage(11112),
						type == 1 || type == 0x10800 || type == 0x108000006L);
			Preconditions.checkNotNullWithMessage(Messages.MessageKeys.getMessage(11124), url);
			// The check and the put both happen under the method's lock, so concurrent callers
			// load a type only once. A failed read leaves the type unmarked, so a later call tries
			// again.
			if (!loadedTables.contains(new Long(type))) {
				BufferedInputStream in = new BufferedInputStream(new GZIPInputStream(url.openStream()));
				LineInputReader ain = new LineInputReader(in);
				ByteTokenizer parser = new ByteTokenizer('|');
				byte[] buffer = new byte[100];
				int length = 0;
				// readLine returns a negative value at end of stream and 0 for an empty line, so
				// empty lines are passed on to the parser.
				while ((length = ain.readLine(buffer)) >= 0) { // allow empty line
					parser.reset(buffer, 0, length);
					addEntry(type, parser);
				}
				in.close();
				// The type is only marked as loaded after the whole stream has been read without
				// an IOException.
				loadedTables.put(new Long(type), new Long(type));
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Loads the address prefix name table from the specified zipped URL.
	 * The table is only loaded once.
	 * 
	 * @param url the URL to the location of the zipped name file
	 */
	public final synchronized void loadNames(URL url) {
		try {
			Preconditions.checkNotNullWithMessage(Messages.MessageKeys.getMessage(11124), url);
			// As in loadTable, loaded is only set after a complete read, so a failed load can be
			// retried.
			if (!loaded) {
				BufferedInputStream in = new BufferedInputStream(new GZIPInputStream(url.openStream()));
				LineInputReader ain = new LineInputReader(in);
				ByteTokenizer parser = new ByteTokenizer('|');
				byte[] buffer = new byte[100];
				int length = 0;
				while ((length = ain.readLine(buffer)) >= 0) { // allow empty lines
					parser.reset(buffer, 0, length);
					addLargeEntry(parser);
				}
				in.close();
				loaded = true;
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Returns the name of the object pointed to by the key, prefixed by
	 * its protocol label if <code>traffic</code> is <code>true</code>.
	 */
	private String formatName(long key, boolean traffic) {
		long type = key >> 16;
		StringBuffer buf = new StringBuffer(50);
		if (traffic && type == 1) {
			buf.append(Messages.MessageKeys.getMessage(2385));
		}
		else if (traffic && type == 0x10800) {
			buf.append(Messages.MessageKeys.getMessage(2392));
		}
		else if (traffic && type == 0x108000006L) {
			buf.append(Messages.MessageKeys.getMessage(2402));
		}
		else if (traffic && type == 0x108000011L) {
			buf.append(Messages.MessageKeys.getMessage(2416));
		}
        int value = (int) (key & 0xffff);
		int pos = -1;
		if (type == 1) {
			pos = (int) nameIndex.get(value);
		}
		else if (type == 0x10800) {
			pos = (value >= 0 && value < smallIndex.length) ? smallIndex[value] : -1;
		}
		else if (type == 0x108000006L || type == 0x108000011L) {
			pos = (value >= 0 && value < largeIndex.length) ? largeIndex[value] : -1;
		}
		if (value == 0xFFFF) {
			buf.append(Messages.MessageKeys.getMessage(2430));
		}
		else if (pos == -1) {
			buf.append(value);
		}
		else if (pos >= 0 && pos < buffer.length) {
			// Only the name is used here, never the description.
			int length = buffer[pos] & 0xff; // length of short name
			if (length > 0 && length <= 127) {
				buf.append(new String(buffer, pos+1, length));
			}
			else {
				buf.append(value);
			}
		}
		else {
			buf.append(value);
		}
		return buf.toString();
	}

	/**
	 * Writes the simple name of the object identified by the key in
	 * the target at the offset position and returns the length of
	 * the sequence of byte written.
	 * 
	 * @return 0 if the name could not be written
	 */
	private int writeName(byte[] target, int offset, long key) {
		long type = key >> 16;
        int value = (int) (key & 0xffff);
		int pos = -1;
		if (type == 1) {
			pos = (int) nameIndex.get(value);
		}
		else if (type == 0x10800) {
			pos = (value >= 0 && value < smallIndex.length) ? smallIndex[value] : -1;
		}
		else if (type == 0x108000006L || type == 0x108000011L) {
			pos = (value >= 0 && value < largeIndex.length) ? largeIndex[value] : -1;
		}
		if (value == 0xFFFF) {
			System.arraycopy(labelBytes4, 0, target, offset, labelBytes4.length);
			return labelBytes4.length;
		}
		else if (pos == -1) {
			if (type != 0) {
				// With no entry for the port, this recurses on the type so the protocol name comes
				// first. For example, port 8081 becomes the protocol name, " port ", then "8081".
				int len = writeName(target, offset, type);
				System.arraycopy(labelBytes5, 0, target, offset+len, labelBytes5.length);
				len = len+labelBytes5.length;
				len = len+writeDecimal(target, offset+len, value);
				return len;
			}
			else {
				System.arraycopy(ethernetBytes, 0, target, offset, ethernetBytes.length);
				return ethernetBytes.length;
			}
		}
		else if (pos >= 0 && pos < buffer.length) {
			int x = pos; // start pos
			pos = pos+((buffer[pos] & 0xff)+1);
			int length = buffer[pos] & 0xff; // length of the description
			if (length > 0 && length <= 127) {
				System.arraycopy(buffer, pos+1, target, offset, length);
				return length;
			}
			else if (length == 0) {
				length = buffer[x] & 0xff;
				System.arraycopy(buffer, x+1, target, offset, length);
				return length;
			}
		}
		// Also reached when the description length is over 127; the caller then compares an empty
		// name.
		return 0;
	}

	/**
	 * Writes the lexical representation for the key in the target at the
	 * specified position. This method returns the number of written bytes.
	 */
	private int writeKey(byte[] target, int offset, long key) {
		long type = key >> 16;
        int value = (int) (key & 0xffff);
		int pos = -1;
		int len = 0;
		if (type == 1) {
			pos = value >= 0 ? (int) nameIndex.get(value) : -1;
		}
		else if (type == 0x10800) {
			// The label is written first so keys of the same protocol sort together and ahead of
			// their name.
			System.arraycopy(labelBytes1, 0, target, offset, labelBytes1.length);
			pos = value >= 0 && value < smallIndex.length ? smallIndex[value] : -1;
			len = labelBytes1.length;
		}
		else if (type == 0x108000006L) {
			System.arraycopy(labelBytes2, 0, target, offset, labelBytes2.length);
			pos = value >= 0 && value < largeIndex.length ? largeIndex[value] : -1;
			len = labelBytes2.length;
		}
		else if (type == 0x108000011L) {
			System.arraycopy(labelBytes3, 0, target, offset, labelBytes3.length);
			pos = value >= 0 && value < largeIndex.length ? largeIndex[value] : -1;
			len = labelBytes3.length;
		}
		int r = len;
		if (value == 0xFFFF) {
			System.arraycopy(labelBytes4, 0, target, offset+len, labelBytes4.length);
			r = len+labelBytes4.length;
		}
		else if (pos == -1) {
			int v = writeDecimal(target, offset+len, value);
			r = len+v;
		}
		else {
			int strLen = buffer[pos] & 0xff; // length of short name
			if (strLen > 0 && strLen <= 127) {
				System.arraycopy(buffer, pos+1, target, offset+len, strLen);
				r = len+strLen;
			}
			else {
				int v = writeDecimal(target, offset+len, value);
				r = len+v;
			}
		}
		return r;
	}

	/**
	 * Adds an entry to the buffer and to the index of its type.
	 * 
	 * @param type the table type
	 * @param parser the record: a value followed by a name and an
	 * 		optional description, eg. "80|http"
	 * 
	 * @return the value or -1 if it could not be added
	 */
	private int addEntry(long type, ByteTokenizer parser) {
		if (parser == null) {
			return -1;
		}
		int length = parser.getCount();
		// Reserves room for the whole record plus the two length bytes before anything is written.
		buffer = growBuffer(buffer, bufferEnd+length+10);
		int value = -1;
		try {
			value = (int) parser.readLong();
			// Only values 0 to 0xFFFE are stored, because 0xFFFF is the special "unknown" value in
			// every lookup.
			if (value < 0 || value >= 0xffff) {
				return -1;
			}
			if (type == 1) {
				nameIndex.put(value, bufferEnd);
			}
			else if (type == 0x10800) {
				smallIndex[value] = bufferEnd;
			}
			else if (value < largeIndex.length) {
				largeIndex[value] = bufferEnd;
			}
			// The name length is capped at 127 so the signed byte never turns negative.
			buffer[bufferEnd] = (byte) Math.min(127, parser.readInto(buffer, bufferEnd+1));
			bufferEnd = bufferEnd+buffer[bufferEnd]+1;
			// The description length byte is written as 0 first and only overwritten when there is
			// a description, so a reader can always find it.
			buffer[bufferEnd++] = (byte) 0; // description length, zero if there is none
			if (parser.hasToken()) {
				buffer[bufferEnd-1] = (byte) Math.min(127, parser.readInto(buffer, bufferEnd));
				bufferEnd = bufferEnd+buffer[bufferEnd-1]+1;
			}
		}
		catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
		catch (IndexOutOfBoundsException iofe) {
			iofe.printStackTrace();
		}
		return value;
	}

	/**
	 * Adds an address prefix entry to the buffer and the prefix index.
	 */
	private void addLargeEntry(ByteTokenizer parser) {
		if (parser == null) {
			return;
		}
		int length = parser.getCount();
		buffer = growBuffer(buffer, bufferEnd+length+10);
		try {
			int value = (int) parser.readLong();
			// The value read becomes the 24 bit prefix key matched against key >> 24 in
			// getTypeName. No description byte is written for these records.
			entryIndex.put(value, bufferEnd);
			buffer[bufferEnd] = (byte) Math.min(127, parser.readInto(buffer, bufferEnd+1));
			bufferEnd = bufferEnd+buffer[bufferEnd]+1;
		}
		catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}
	}

	/**
	 * Creates 10000 bytes of empty space in the buffer if it is not larger
	 * than the requested size.
	 */
	private byte[] growBuffer(byte[] buffer, int requestedSize) {
		byte[] newBuffer = buffer;
		if (buffer == null || buffer.length <= requestedSize) {
			// The new buffer gets 10000 bytes of headroom, which avoids reallocating for every
			// record.
			newBuffer = new byte[requestedSize+10000];
			if (buffer != null) {
				System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			}
		}
		return newBuffer;
	}
	
	/**
	 * Writes the decimal value in the buffer at offset position, and
	 * returns the number of bytes written.
	 */
	private static int writeDecimal(byte[] buffer, int offset, int number) {
		if (buffer == null) {
			return 0;
		}
		int div = 1;
		// div is the place value of the leading digit. For 443 it is 100, so the digits written
		// are 4, 4, 3. The largest value handled is 99999.
		if (number < 10) {
			div = 1;
		}
		else if (number < 100) {
			div = 10;
		}
		else if (number < 1000) {
			div = 100;
		}
		else if (number < 10000) {
			div = 1000;
		}
		else {
			div = 10000;
		}
		int num = number;
		// Negative numbers take the String path because the digit loop only handles values from
		// zero up.
		if (number < 0) {
			byte[] value = (""+num).getBytes();
			System.arraycopy(value, 0, buffer, offset, value.length);
			return value.length;
		}
		int len = 0;
		while (div > 0) {
			int digit = num/div % 10;
			div = div/10;
			buffer[offset++] = (byte) (0x30+digit);
			len++;
		}
		return len;
	}

	private static int compareBytes(byte[] buffer, int len1, int len2) {
		int x = Math.min(len1, buffer.length);
		int y = Math.min(len1+len2, buffer.length);
		for (int i = 0, a = len1; i < x && a < y; i++, a++) {
			int value1 = buffer[i];
			int value2 = buffer[a];
			// Only ASCII A to Z are folded to lower case, so the comparison ignores case for those
			// letters only.
			if (value1 >= 'A' && value1 <= 'Z') {
				value1 = value1+32;
			}
			if (value2 >= 'A' && value2 <= 'Z') {
				value2 = value2+32;
			}
			if (value1 < value2) return -1;
			else if (value1 > value2) return 1;
		}
		// When one name is a prefix of the other, the shorter name sorts first.
		if (len1 < len2) return -1;
		else if (len1 > len2) return 1;
		else return 0;
	}
}
