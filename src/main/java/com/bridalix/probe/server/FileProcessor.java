/*
 * Converts data files found in a directory into new output files and writes a sorted summary, and
 * separately rebuilds XML configuration files in place. processDirectory validates the directory,
 * then sends each non-empty matching file to convertGzip, processGzipFile or copyFile. Each of the
 * three writes to a path built from a table string plus the file name, not from rootDir, and
 * leaves the input file unchanged. writeSummary then reads file names made of two '_'-separated
 * numbers from a fixed directory and writes them in sorted order. rewriteConfig and
 * processSubdirectories rebuild XML from selected elements, replacing the local address where it
 * sits between two table strings.
 */
package com.bridalix.probe.server;

import com.bridalix.probe.util.NetAddressUtil;
import app.util.ArraySorter;
import app.util.DelimitedScanner;
import app.util.FileUtils;
import app.util.LineReader;
import app.util.Preconditions;
import app.util.XmlUtils;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import streamutil.NumberWriter;
import text.StringTable;

public class FileProcessor {

	/**
	 * Processes the data files in the given directory and writes a summary.
	 */
	public final void processDirectory(String rootDir) throws IOException, IllegalAccessException {
		checkDirectory(rootDir);
		File rootDirFile = new File(rootDir), file;
		String name;
		File [] files;
		int count = 0, total = 0;

		System.out.println(StringTable.get(-10882));
		files = rootDirFile.listFiles();
		// listFiles is null when the path can't be listed, and the null checks then skip both
		// loops.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(StringTable.get(-22450))) {
				++total;
			}
		}
		// total counts every file with this suffix, including ones the loop below skips, so the
		// running count may differ from total.
		System.out.println(StringTable.get(-10865) + total + StringTable.get(-10853));

		for (int i = 0; files != null && i < files.length; i++) {
			file = files[i];
			name = file.getName();
			if (file.length() > 0 && file.isFile() && name.endsWith(StringTable.get(-10843))
				&& name.indexOf(StringTable.get(11585)) >= 0) {
				System.out.println(++count + StringTable.get(8310) + total + StringTable.get(10127) + file);
				convertGzip(file);
			} else if (file.length() > 0 && file.isFile() && name.endsWith(StringTable.get(-22450))
				&& name.indexOf(StringTable.get(11585)) >= 0) {
				System.out.println(++count + StringTable.get(8310) + total + StringTable.get(10127) + file);
				// Files whose names carry one of the three markers that writeRecord handles are
				// rewritten line by line. All others are copied byte for byte.
				if (hasKnownMarker(file)) {
					processGzipFile(file);
				} else {
					copyFile(file);
				}
			}
		}
		System.out.println(StringTable.get(-10830));
		writeSummary();
		System.out.println(StringTable.get(-10808));
	}

	public final void rewriteConfig() throws IOException {
		File configFile = new File(StringTable.get(11599));
		if (!configFile.exists() || !configFile.isFile()) {
			return;
		}
		String config = FileUtils.readText(configFile);
		if (Preconditions.isBlank(config)) {
			return;
		}
		// Only the found elements are written back, so any text between or around them is dropped.
		// With no elements the file keeps only the wrapper strings.
		String [] elements = XmlUtils.findElements(StringTable.get(10365), config );
		String elem, xml = "";
		
		for (int i = 0; elements != null && i < elements.length; i++) {
			elem = elements[i];
			if (needsRewrite(elem)) {
				// replaceAll reads its first argument as a regular expression, so characters in
				// the built address pattern keep their regex meaning.
				elem = elem.replaceAll(StringTable.get(8928) + NetAddressUtil.formatAddress(NetAddressUtil.getLocalAddress()) + StringTable.get(8934), StringTable.get(-11034));
			}
			xml += elem;
		}
		FileUtils.writeText(StringTable.get(-10969) + xml + StringTable.get(19801), configFile);
	}

	public final void processSubdirectories() throws IOException {
		File configDir = new File(StringTable.get(21503));
		if (!configDir.exists()) {
			return;
		}
		File [] files = configDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				processSubdirectory(files[i]);
			}
		}
	}

	private void processSubdirectory(File file) throws IOException {
		File [] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			// For each nested directory, the first entry whose path contains the table string is
			// rewritten. findSubdirectory lists the directory a second time for that call.
			if (files[i].isDirectory() && findSubdirectory(files[i]) != null) {
				rewriteFile(findSubdirectory(files[i]));
			}
		}
	}

	private void rewriteFile(File file) throws IOException {
		// Normalization rewrites the file before it is read again for element parsing.
		normalizeFile(file);
		String config = FileUtils.readText(file);
		String [] elements = XmlUtils.findElements(StringTable.get(-11060), config);
		String xml = StringTable.get(-11053);

		for (int i = 0; elements != null && i < elements.length; i++) {
			// Each element is followed by the separator string. The address is replaced only in
			// elements whose nested value equals the table string, ignoring case.
			xml += (hasTrueValue(elements[i])? replaceMarkers(elements[i]) : elements[i]) + StringTable.get(3294);
		}
		xml = xml + StringTable.get(-11044);
		FileUtils.writeText(StringTable.get(6250) + xml, file);
	}

	private String replaceMarkers(String xml) {
		return xml.replaceAll(StringTable.get(8928) + NetAddressUtil.formatAddress(NetAddressUtil.getLocalAddress()) + StringTable.get(8934), StringTable.get(-11034));
	}

	private boolean hasTrueValue(String element) {
		String value = XmlUtils.findElement(StringTable.get(-11015), element);
		if (value.equalsIgnoreCase(StringTable.get(-11006))) {
			return true;
		} else {
			return false;
		}
	}

	private File findSubdirectory(File root) {
		File [] files = root.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Returns the first entry in listFiles order, whether file or directory, whose path
			// contains the string.
			if (files[i].getPath().indexOf(StringTable.get(24225)) > -1) {
				return files[i];
			}
		}
		return null;
	}

	private boolean needsRewrite(String element) {
		// A rewrite needs both the marker and the enclosed local address to be present.
		if (element.indexOf(StringTable.get(-10905)) == -1) {
			return false;
		}
		if (element.indexOf(StringTable.get(8928) + NetAddressUtil.formatAddress(NetAddressUtil.getLocalAddress()) + StringTable.get(8934)) == -1) {
			return false;
		}
		return true;
	}

	private void normalizeFile(File file) throws IOException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			StringBuffer buf = new StringBuffer();
			char [] cbuf = new char[4096];
			int num;
			while ((num = in.read(cbuf, 0, cbuf.length)) != -1) {
				buf.append(cbuf, 0, num);
			}
			String xml = buf.toString();
			xml = xml.replaceAll(StringTable.get(-10992), StringTable.get(-10981));
			// The reader is closed before writeText overwrites the same file. The close in finally
			// then has no further effect, because closing an already closed reader does nothing.
			in.close();
			FileUtils.writeText(xml, file);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Reads and cleans up the contents of the given gzip file
	 * and writes the result to a gzip file having the same name
	 * prepended by a special tag.
	 * The original file is unchanged.
	 */
	private void processGzipFile(File origFile) throws IOException {
		FileInputStream fin = new FileInputStream(origFile);
		GZIPInputStream gin = new GZIPInputStream(fin);
		GZIPOutputStream gout = new GZIPOutputStream(new FileOutputStream(StringTable.get(-10767) + origFile.getName()));
		LineReader in = new LineReader(gin);
		int [] len = new int[1];
		byte [] line = new byte[2600];
		// The first line is read and dropped, and a fixed header plus the separator take its
		// place.
		line = in.readLine(line, len);

		NumberWriter.writeString(StringTable.get(-10753), gout);
		NumberWriter.writeString(StringTable.get(3294), gout);

		while ((line = in.readLine(line, len)) != null) {
			writeRecord(new String(line, 0, len[0]), origFile.getName(), gout);
			gout.write('\n');
		}
		// finish writes the gzip trailer before the streams are closed.
		gout.finish();
		gin.close();
		gout.close();
		fin.close();
	}

	private void writeRecord(String csv, String origFileName, GZIPOutputStream gout) throws IOException {
		DelimitedScanner tokens = new DelimitedScanner(csv.getBytes(), csv.length(), ',');
		int len = tokens.countTokens();

		// Copies all but the last two fields, each followed by a comma. For "a,b,c,d" this writes
		// "a,b," before the optional insertion, then "c,d".
		for (int j = 0; j < len - 2; ++j) {
			gout.write(nextField(tokens).getBytes());
			gout.write(',');
		}
		// The insertion needs both a name marker and the count that countTokens then reports: 8,
		// 10 or 9 for the three markers in turn.
		if (origFileName.indexOf(StringTable.get(-10741)) >= 0 && tokens.countTokens() == 8) {
			gout.write(StringTable.get(-10727).getBytes());
		} else if (origFileName.indexOf(StringTable.get(-10722)) >= 0 && tokens.countTokens() == 10) {
			gout.write(StringTable.get(-10727).getBytes());
		} else if (origFileName.indexOf(StringTable.get(-10710)) >= 0 && tokens.countTokens() == 9) {
			gout.write(StringTable.get(-10696).getBytes());
		}
		gout.write(nextField(tokens).getBytes());
		gout.write(',');
		gout.write(nextField(tokens).getBytes());
	}

	private String nextField(DelimitedScanner tok) {
		byte [] field = new byte[tok.tokenLength()];
		String str = "";
		int len;

		// An empty field yields "" and its delimiter is skipped, which keeps later columns
		// aligned.
		if (field.length > 0) {
			len = tok.readInto(field, 0);
			str = new String(field, 0, len);
		} else {
			tok.skipDelimiter();
		}
		return str;
	}

	/**
	 * Writes a sorted summary of the data files to the summary file.
	 */
	private void writeSummary() throws IOException {
		File dir = new File(StringTable.get(-10803));
		File [] files = dir.listFiles();
		Hashtable ht = new Hashtable();
		DelimitedScanner tok = new DelimitedScanner('_');
		String name;
		long timeStamp, eventNo;

		for (int i = 0; files != null && i < files.length; i++) {
			name = files[i].getName();
			if (!files[i].isFile() || !name.endsWith(StringTable.get(-22450))) {
				continue;
			}
			// Each name is read as two '_'-separated decimals. Names that lack them or hold
			// non-numbers land in the empty catches and are skipped.
			tok.reset(name.getBytes(), 0, name.length());

			try {
				timeStamp = tok.nextDecimal();
				eventNo = tok.nextDecimal();
				// Entries are keyed by timestamp, so a later file with the same timestamp replaces
				// the earlier entry.
				ht.put(new Long(timeStamp), new TimedEntry(this, timeStamp, eventNo));
			} catch (NoSuchElementException e) {
			} catch (NumberFormatException e) {}
		}
		TimedEntry [] entries = new TimedEntry[ht.size()];
		int i = 0;
		for (Enumeration e = ht.elements(); entries != null && e.hasMoreElements() && i < entries.length; ++i) {
			entries[i] = (TimedEntry) e.nextElement();
		}
		// Hashtable enumeration order is unspecified, so the entries are sorted before they are
		// written.
		ArraySorter.sort(entries);

		FileOutputStream fout = new FileOutputStream(new File(StringTable.get(-10790)));

		for (i = 0; entries != null && i < entries.length; ++i) {
			// One line per entry: timestamp, a space, then sequence.
			NumberWriter.writeDecimal(entries[i].timestamp, fout);
			fout.write(' ');
			NumberWriter.writeDecimal(entries[i].sequence, fout);
			fout.write('\n');
		}
		fout.close();
	}

	private void convertGzip(File origFile) throws IOException {
		FileInputStream fin = new FileInputStream(origFile);
		GZIPInputStream gin = null;

		try {
			// For a file without a gzip header the constructor throws, and the file is copied
			// unchanged instead.
			gin = new GZIPInputStream(fin);
		} catch (IOException exc) { //occurs when the existing file lacks the GZIP tag
			fin.close();
			copyFile(origFile);
			return;
		}
		// Output on this path is written uncompressed.
		FileOutputStream fout = new FileOutputStream(StringTable.get(-10767) + origFile.getName());
		LineReader in = new LineReader(gin);
		int [] len = new int[1];
		byte [] line = new byte[2600];

		line = in.readLine(line, len);
		// The header line is kept as it is.
		fout.write(line, 0, len[0]);
		fout.write('\n');

		int colShift = getColumnIndex(origFile.getName());
		DelimitedScanner tok = new DelimitedScanner(',');
		long eventNo, timestamp;

		while ((line = in.readLine(line, len)) != null) {
			if (len[0] <= 0) { //skip empty lines
				continue;
			}
			tok.reset(line, 0, len[0]);
			timestamp = tok.nextDecimal();
			eventNo   = tok.nextDecimal();

			NumberWriter.writeDecimal(timestamp, fout);
			fout.write(',');
			// The second field is lowered by the column shift taken from the name: with a shift of
			// 3, "1000,12,..." becomes "1000,9,...".
			NumberWriter.writeDecimal(eventNo - colShift, fout);
			fout.write(',');
			tok.writeLastTokens(-1, fout);
			fout.write('\n');
		}
		fin.close();
		fout.close();
	}

	private void checkDirectory(String rootDir) throws FileNotFoundException, IllegalAccessException {
		File rootDirFile = new File(rootDir);

		if (!rootDirFile.isDirectory()) {
			throw new FileNotFoundException(StringTable.get(-10558) + rootDirFile);
		} else if (new File(StringTable.get(-10533)).getAbsoluteFile().equals(rootDirFile.getAbsoluteFile())) {
			throw new IllegalAccessException(StringTable.get(-10530));
		}
	}

	private int getColumnIndex(String fileName) {
		// Checks run in this order and the first substring found decides the shift. A name that
		// matches none gets 0, which leaves the second field unchanged.
		if (fileName.indexOf(StringTable.get(-10693)) >= 0) {
			return 3;
		} else if (fileName.indexOf(StringTable.get(-10675)) >= 0) {
			return 2;
		} else if (fileName.indexOf(StringTable.get(-10659)) >= 0) {
			return 4;
		} else if (fileName.indexOf(StringTable.get(-10641)) >= 0) {
			return 4;
		} else if (fileName.indexOf(StringTable.get(-10625)) >= 0) {
			return 6;
		} else if (fileName.indexOf(StringTable.get(-10607)) >= 0) {
			return 4;
		} else if (fileName.indexOf(StringTable.get(-10592)) >= 0) {
			return 8;
		} else if (fileName.indexOf(StringTable.get(-10575)) >= 0) {
			return 1;
		} else {
			return 0;
		}
	}

	private boolean hasKnownMarker(File file) {
		// These are the same three markers that writeRecord checks.
		if (file.getName().indexOf(StringTable.get(-10741)) >= 0) {
			return true;
		} else if (file.getName().indexOf(StringTable.get(-10722)) >= 0) {
			return true;
		} else if (file.getName().indexOf(StringTable.get(-10710)) >= 0) {
			return true;
		} else {
			return false;
		}
	}

	private void copyFile(File origFile) throws IOException {
		FileInputStream fin = new FileInputStream(origFile);
		BufferedInputStream bin = new BufferedInputStream(fin);
		FileOutputStream fout = new FileOutputStream(StringTable.get(-10767) + origFile.getName());
		BufferedOutputStream bout = new BufferedOutputStream(fout);
		int num;
		byte [] buf = new byte [8192]; //8 kbytes

		while ((num = bin.read(buf)) >= 0) {
			bout.write(buf, 0, num);
		}
		fin.close();
		// bout buffers its writes, so it is flushed before fout closes. Closing fout alone would
		// lose the buffered tail.
		bout.flush();
		fout.close();
	}
}
