/*
 * A long-keyed map tied to its parent archive, carrying a time value that stays -1 until setTime
 * is called.
 */
package app.archive;

import app.util.Preconditions;

class SegmentIndex extends app.util.LongHashMap
{
	private long time;
	private final RecordArchive parent;

	SegmentIndex(final RecordArchive parent)
	{
		super();
		this.time = -1L;
		this.parent = parent;
	}

	final void setTime(long time)
	{
		this.time = time;
	}

	final long getTime()
	{
		return time;
	}
}
