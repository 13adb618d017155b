package com.bridalix.probe.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class loader that loads classes from jar-file.
 */
public class JarClassLoader extends ClassLoader{

	/** Register for loaded classes. */
	protected Hashtable classes = new Hashtable();

	/**
	 * Sentinel stored in the class table so a name that already failed lookup fails at once the
	 * next time.
	 */
	private static final Object NOT_FOUND = new Object();

	/** Jar file's classes are bytes stored here. */
	private Hashtable classBytes = new Hashtable();

	/**
	 * Adds classes from new jar file.
	 * Classes from previously loaded jar files (=those which have not been
	 * loaded yet) will also be stored in memory during the call.
	 *
	 * @param file jar file which contains the classes.
	 * @throws IOException if file could not be found, or if reading of its
	 * contents failed.
	 * @throws IllegalArgumentException
	 */
	public void loadJar(File file) throws IOException {
		if (file == null)
			throw new IllegalArgumentException(strings.StringTable.getString(-15970));
		if (!file.isFile())
			throw new FileNotFoundException(file.getName());
		Hashtable files = new Hashtable();

		ZipFile jar = new ZipFile(file);
		// The returned name is discarded; the call has no effect.
		file.getName();
		Enumeration entries = jar.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry)entries.nextElement();
			if (!entry.isDirectory()
				&& entry.getName().endsWith(strings.StringTable.getString(3175))) {
				String name = entry.getName();
				// The entry path has its suffix cut off and its path separators mapped, so that
				// keys match the names findClass receives.
				name = name.substring(0, name.length() -
									   strings.StringTable.getString(3175).length());
				name = StringUtil.replaceAll(name, strings.StringTable.getString(8310),
									 strings.StringTable.getString(8850));
				byte[] data = readEntry(jar, entry);
				// The first jar to supply a name wins; later jars never overwrite stored bytes.
				if (data != null && classBytes.get(name) == null){
					// store class internally
					classBytes.put(name, data);
					if (classes.get(name) == NOT_FOUND)
						classes.remove(name);
					// Only names added by this call are defined below, so classes from earlier
					// jars are not defined again.
					files.put(name, name);
				}
			}
		}
		entries = files.keys();
		while (entries.hasMoreElements()) {
			String name = (String)entries.nextElement();
			byte[] data = (byte[])classBytes.get(name);
			if (data != null && classes.get(name) == null) {
				try {
					// A null name lets defineClass take the name from the bytes, and the class is
					// registered under that name.
					Class c = defineClassFromBytes(null, data, 0, data.length);
					if (c != null) {
						classes.put(c.getName(), c);
					}
				} catch (LinkageError err) {
					// class could not be defined; it is skipped
				}
			}
		}
		// The jar is not closed if an earlier read throws.
		jar.close();
	}

    /**
	 * Loads class with given name. Searches class bytes from jar files loaded with
	 * {@link #loadJar}.
     *
	 * @inheritDoc
	 * @throws IllegalArgumentException
     */
	protected final Class findClass(String name) throws ClassNotFoundException {
		if (name == null || name.equals(""))
			throw new IllegalArgumentException(strings.StringTable.getString(-15957));
		// A name already recorded as missing is rejected without looking at the stored bytes
		// again.
		if (classes.get(name) == NOT_FOUND) {
			throw new ClassNotFoundException(name);
		}
		Class result;
		byte[] data = (byte[])classBytes.get(name);
		if (data != null) {
			result = defineClassFromBytes(null, data, 0, data.length);
			if (result != null) {
				classes.put(result.getName(), result);
				return result;
			} else
				return null;
		} else {
			classes.put(name, NOT_FOUND);
			throw new ClassNotFoundException(name);
		}
	}

	/**
	 * Returns byte content of loaded class.
	 *
	 * @param name name of class whose byte content is searched.
	 * @return bytes, or <tt>null</tt> if name was <tt>null</tt> or class is not loaded.
	 */
	public final byte[] getClassBytes(String name) {
		return name != null ? (byte[])classBytes.get(name) : null;
	}

	/**
	 * Reads contents of zip entry to byte array.
	 * If entry contains no data, method will return an empty array.
     *
	 * @param zip zip file.
	 * @param entry
	 * @return read data, or <tt>null</tt> if either argument was <tt>null</tt>.
	 * @throws IOException if I/O error occurs.
     */
	private byte[] readEntry(ZipFile zip, ZipEntry entry) throws IOException {
		if (zip == null || entry == null)
			return null;
		InputStream in = zip.getInputStream(entry);
		// The array is sized from the declared entry size; the loop stops early on end of stream,
		// so a short entry leaves zero bytes at the end.
		byte[] data = new byte[(int)entry.getSize()];

		int offset = 0;
		int read;
		while (offset < data.length) {
			read = in.read(data, offset, data.length - offset);
			if (read == -1)
				break;
			offset += read;
		}
		in.close();
		return data;
	}

	/**
	 * Creates class from byte data. This method is just a wrapper for
	 * {@link ClassLoader#defineClass}.
     *
	 * @param name class name, or <b>null</b> if not known.
	 * @param data
	 * @param offset
	 * @param len
	 * @return defined class.
	 */
	protected Class defineClassFromBytes(String name, byte[] data, int offset,
									   int len) {
		return defineClass(name, data, offset, len);
	}

	public static final void main(String[] args) {
		JarClassLoader cl = new JarClassLoader();
		try {
			cl.loadJar(new File(args[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
