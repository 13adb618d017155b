package app.archive;

import app.util.Preconditions;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ServerMode;
import com.bridalix.probe.server.ServerSession;
import com.bridalix.probe.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import ResourceStrings.ProjectEvent;

/**
 * The archive of closed time segments. A segment is the time range of an archive of triggered
 * alarms, the file the alarm store writes as prefix 11573, begin, separator 11585, end and suffix
 * 11587. The data of a meter for a segment lies next to it, named prefix, begin, separator, end,
 * separator and the meter's name. Segments older than the maximum age (in days, -1 for no limit)
 * are removed on request; the alarm store removes its own file on the event posted for each.
 */
public class RecordArchive {

	private static final String MAX_AGE = "archive.maxage";

	private static final long DAY = 24L * 60L * 60L * 1000L;

	private static final RecordArchive instance = new RecordArchive();

	/** Entry indexes of exported meter data, by meter name and segment end. */
	private final Hashtable indexes = new Hashtable();

	private RecordArchive() {
	}

	public static final RecordArchive getInstance() {
		return instance;
	}

	/** @return the maximum age of segments in days, -1 for no limit */
	public final long getMaxAge() {
		String age = ConfigStore.getInstance().getValue(MAX_AGE);
		return age != null ? Long.parseLong(age.trim()) : -1L;
	}

	/** @param days the maximum age of segments in days, -1 for no limit */
	public final void setMaxAge(long days) {
		ConfigStore.getInstance().setValue(MAX_AGE, String.valueOf(days));
	}

	/**
	 * Removes the segments that ended more than the given number of days ago, with their meter
	 * data.
	 *
	 * @param days the age in days; below 0 removes nothing
	 */
	public final synchronized void pruneOlderThan(long days) {
		if (days < 0) {
			return;
		}
		long limit = System.currentTimeMillis() - days * DAY;
		TimeRange[] segments = getSegments();
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].getEnd() < limit) {
				File[] files = dataFiles(segments[i]);
				for (int f = 0; f < files.length; f++) {
					files[f].delete();
				}
				try {
					ServerSession.getInstance().post(new ProjectEvent(ServerMode.QUATERNARY.getValue(), segments[i]));
				} catch (IOException e) {
					Logger.getInstance().info("Archive segment not removed: " + e.getMessage());
				}
			}
		}
	}

	/** @return the segments, oldest first */
	public final TimeRange[] getSegments() {
		ArrayList list = new ArrayList();
		File[] files = directory().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			TimeRange range = rangeOf(files[i].getName());
			if (range != null) {
				int at = 0;
				while (at < list.size() && ((TimeRange) list.get(at)).getStart() <= range.getStart()) {
					at++;
				}
				list.add(at, range);
			}
		}
		return (TimeRange[]) list.toArray(new TimeRange[0]);
	}

	/** @return the bytes held by all segments and their meter data */
	public final long getTotalSize() {
		long size = 0;
		TimeRange[] segments = getSegments();
		for (int i = 0; i < segments.length; i++) {
			size += segmentFile(segments[i]).length();
			File[] files = dataFiles(segments[i]);
			for (int f = 0; f < files.length; f++) {
				size += files[f].length();
			}
		}
		return size;
	}

	/**
	 * @param time a time in milliseconds
	 * @return the start of the segment that holds the time, or -1 if none does
	 */
	public final long findStartOf(long time) {
		TimeRange segment = findSegment(time);
		return segment != null ? segment.getStart() : -1L;
	}

	/**
	 * Writes the segment that holds the time.
	 *
	 * @throws ArchiveException if no segment holds the time
	 */
	public final void exportSegment(long time, OutputStream out) throws ArchiveException, IOException {
		copy(segmentFile(requireSegment(time)), 0, out);
	}

	/**
	 * Writes a meter's data of the segment that holds the time.
	 *
	 * @throws ArchiveException if no segment holds the time or it has no data of the meter
	 */
	public final void exportData(String meter, long time, OutputStream out) throws ArchiveException, IOException {
		copy(requireData(meter, time), 0, out);
	}

	/**
	 * Indexes a meter's data of the segment that holds the time by entry, so that an export can
	 * start at any entry.
	 *
	 * @throws ArchiveException if no segment holds the time or it has no data of the meter
	 */
	public final synchronized void indexSegment(String meter, long time) throws ArchiveException, IOException {
		File data = requireData(meter, time);
		SegmentIndex index = new SegmentIndex(this);
		index.setTime(requireSegment(time).getEnd());
		InputStream in = new FileInputStream(data);
		try {
			long offset = 0;
			long entry = 0;
			index.put(entry++, 0);
			int c;
			while ((c = in.read()) != -1) {
				offset++;
				if (c == '\n') {
					index.put(entry++, offset);
				}
			}
		} finally {
			in.close();
		}
		indexes.put(meter + '@' + index.getTime(), index);
	}

	/**
	 * Writes a meter's data of the segment that holds the time, from the given entry on. The data
	 * must have been indexed.
	 *
	 * @throws ArchiveException if the data or the entry is not indexed
	 */
	public final synchronized void exportEntries(String meter, long entry, long time, OutputStream out)
			throws ArchiveException, IOException {
		File data = requireData(meter, time);
		SegmentIndex index = (SegmentIndex) indexes.get(meter + '@' + requireSegment(time).getEnd());
		long offset = index != null ? index.get(entry) : -1L;
		if (offset < 0) {
			throw ArchiveException.ERROR_TWO;
		}
		copy(data, offset, out);
	}

	private TimeRange findSegment(long time) {
		TimeRange[] segments = getSegments();
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].getStart() <= time && time <= segments[i].getEnd()) {
				return segments[i];
			}
		}
		return null;
	}

	private TimeRange requireSegment(long time) throws ArchiveException {
		TimeRange segment = findSegment(time);
		if (segment == null) {
			throw ArchiveException.ERROR_ONE;
		}
		return segment;
	}

	private File requireData(String meter, long time) throws ArchiveException {
		Preconditions.checkNotBlank(meter);
		TimeRange segment = requireSegment(time);
		File data = new File(StringTable.get(11573) + segment.getStart() + StringTable.get(11585) + segment.getEnd()
				+ StringTable.get(11585) + meter);
		if (!data.isFile()) {
			throw ArchiveException.ERROR_TWO;
		}
		return data;
	}

	private File segmentFile(TimeRange segment) {
		return new File(StringTable.get(11573) + segment.getStart() + StringTable.get(11585) + segment.getEnd()
				+ StringTable.get(11587));
	}

	private File[] dataFiles(TimeRange segment) {
		final String prefix = new File(StringTable.get(11573) + segment.getStart() + StringTable.get(11585)
				+ segment.getEnd() + StringTable.get(11585)).getName();
		ArrayList list = new ArrayList();
		File[] files = directory().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().startsWith(prefix)) {
				list.add(files[i]);
			}
		}
		return (File[]) list.toArray(new File[0]);
	}

	/** @return the directory the prefix points into */
	private File directory() {
		return new File(StringTable.get(11573) + '0').getAbsoluteFile().getParentFile();
	}

	/** @return the segment a file name stands for, or null if it names no segment */
	private TimeRange rangeOf(String name) {
		String prefix = new File(StringTable.get(11573) + '0').getName();
		prefix = prefix.substring(0, prefix.length() - 1);
		String separator = StringTable.get(11585);
		String suffix = StringTable.get(11587);
		if (!name.startsWith(prefix) || !name.endsWith(suffix)
				|| name.length() < prefix.length() + suffix.length()) {
			return null;
		}
		String times = name.substring(prefix.length(), name.length() - suffix.length());
		int at = times.indexOf(separator);
		try {
			return at > 0 ? new TimeRange(Long.parseLong(times.substring(0, at)),
					Long.parseLong(times.substring(at + separator.length()))) : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private void copy(File file, long offset, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			in.skip(offset);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			in.close();
		}
	}
}
