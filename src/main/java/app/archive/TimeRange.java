/*
 * Holds an ordered pair of millisecond times and writes them to a stream as constant text pieces,
 * with each time written once as a decimal number and once formatted by a date pattern.
 */
package app.archive;

import streamutil.NumberWriter;

import app.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRange
{
	private long start;
	private long end;

	public TimeRange(long start, long end)
	{
		// An end equal to the start is allowed and gives an empty range; an end before the start
		// is rejected.
		Preconditions.checkTrue(ResourceStrings.StringTable.getString(20446), end >= start);

		this.start = start;
		this.end = end;
	}

	public final long getStart()
	{
		return start;
	}

	public final long getEnd()
	{
		return end;
	}

	public final void writeTo(OutputStream out) throws IOException
	{
		Preconditions.checkNotNull(ResourceStrings.StringTable.getString(20051), out);

		// The output order is fixed: the start as a decimal, then the start formatted, then the
		// end as a decimal and the end formatted, all surrounded by constant strings. The
		// formatted dates are encoded with the charset named by a table entry, while the other
		// pieces go through NumberWriter.
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21822), out);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21810), out);
		NumberWriter.writeDecimal(getStart(), out);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21798), out);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21785), out);
		out.write(formatDate(ResourceStrings.StringTable.getString(-21764), getStart()).getBytes(ResourceStrings.StringTable.getString(2862)));
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21741), out);

		NumberWriter.writeString(ResourceStrings.StringTable.getString(-26008), out);
		NumberWriter.writeDecimal(getEnd(), out);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-26001), out);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21719), out);
		out.write(formatDate(ResourceStrings.StringTable.getString(-21703), getEnd()).getBytes(ResourceStrings.StringTable.getString(2862)));
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21686), out);
		NumberWriter.writeString(ResourceStrings.StringTable.getString(-21669), out);
	}

	private String formatDate(final String format, final long time)
	{
		// A fresh formatter per call means no SimpleDateFormat instance, which is not thread-safe,
		// is shared; it formats in the default locale and time zone.
		final SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern(format);
		return dateFormat.format(new Date(time));
	}
}
