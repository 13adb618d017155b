package com.bridalix.probe.server;

import text.StringTable;

/**
 * Sorting uses timestamp only.
 */
@SuppressWarnings("rawtypes")
class TimedEntry implements Comparable
{
	private final FileProcessor owner;
	
	long timestamp;
	
	long sequence;
	
	
	TimedEntry(FileProcessor owner, long timestamp, long sequence)
	{
		this.owner = owner;
		this.timestamp = timestamp;
		this.sequence = sequence;
	}
	
	
	public final int compareTo(Object obj)
	{
		TimedEntry other = (TimedEntry)obj;
		// Entries with equal timestamps compare as 0 whatever their sequence, so this ordering is
		// not consistent with equals.
		if (timestamp < other.timestamp)
		{
			return -1;
		}
		else if (timestamp > other.timestamp)
		{
			return +1;
		}
		else
		{
			return 0;
		}
	}
	
	
	public final String toString()
	{
		return timestamp + StringTable.getString(3411) + sequence; // $NON-NLS-1$
	}
}
