/*
 * Holds hit and miss counts for one labelled resource as a cache entry, using counter 0 for hits
 * and counter 1 for misses throughout. Counters can be set, added to and snapshotted under the
 * object's lock. The values are written either as a comma-separated row or as a tagged document
 * whose field order follows a model the caller supplies.
 */
package app.metrics;

import app.archive.Account;
import app.util.Preconditions;
import app.text.StringTable;
import com.bridalix.probe.alarm.AlarmStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class ResourceStats extends BaseEntry
{
	private long hits;
	private long misses;
	private String label;
	protected long hitsSnapshot;
	/**
	 * Copies of hits and misses taken by saveCounter, read back by getSavedCounter and shown by
	 * toString.
	 */
	protected long missesSnapshot; 
	
	public ResourceStats(String name, int addr)
	{
		Preconditions.checkNotBlank(name);
		this.label = name;
		// The integer address is kept as the source address, which is one of the fields the owning
		// table removes entries by.
		sourceAddress = addr;
	}
	
	public final String getLabel()
	{
		return label;
	}
	
	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(label).append(StringTable.get(10127)).append(getCounter(0));
		sb.append(StringTable.get(8310)).append(hitsSnapshot);
		sb.append(StringTable.get(11731)).append(getCounter(1));
		sb.append(StringTable.get(8310)).append(missesSnapshot).append(StringTable.get(11742));
		return sb.toString();
	}

	public final synchronized void setCounter(int cntId, long value)
	{
		// Ids other than 0 and 1 are ignored here and in addCounter and saveCounter, while
		// getCounter and getSavedCounter return -1 for them.
		switch(cntId)
		{
			case 0:
			{
				this.hits = value;
				break;
			}
			case 1:
			{
				this.misses = value;
				break;
			}
		}
	}

	public final synchronized void addCounter(int cntId, long value)
	{
		switch(cntId)
		{
			case 0:
			{
				this.hits += value;
				return;
			}
			case 1:
			{
				this.misses += value;
				return;
			}
		}
	}

	public final synchronized long getCounter(int cntId)
	{
		switch(cntId)
		{
			case 0:
			{
				return hits;
			}
			case 1:
			{
				return misses;
			}
		}
		
		return -1;
	}

	public final int slotOf(int id)
	{
		// Maps counter 0 to slot 1 and counter 1 to slot 0, and any other id to -1.
		switch(id)
		{
			case 0:
			{
				return 1;
			}

			case 1:
			{
				return 0;
			}
		}

		return -1;
	}

	public final int writeCounters(int timebase, OutputStream os) throws IOException
	{
		// Returns the sum of what the two writeLine calls report, writing hits first and then
		// misses.
		return writeLine(0, timebase, os) +
		writeLine(1, timebase, os);
	}
	public final synchronized void saveCounter(int id)
	{
		switch(id)
		{
			case 0:
			{
				hitsSnapshot = hits;
				return;
			}
			case 1:
			{
				missesSnapshot = misses;
				return;
			}
		}
	}
	public final synchronized long getSavedCounter(int id)
	{
		switch(id)
		{
			case 0:
			{
				return hitsSnapshot;
			}
			case 1:
			{
				return missesSnapshot;
			}
		}

		return -1L;
	}
	public final void writeRow(Account account, OutputStream sink, long timestamp)
	 throws IOException
	{
		Preconditions.checkNotNull(sink);
		// Field order is last-seen serial, alarm value, label, hits and misses, with no trailing
		// separator or line end.
		writeNumber(getLastSeen(), sink);
		sink.write(',');
		writeAlarmOrDefault(account, sink);
		sink.write(',');
		writeText(label, sink);
		sink.write(',');
		writeNumber(getCounter(0), sink);
		sink.write(',');
		writeNumber(getCounter(1),sink);
	}
	public final void writeTagged(String model, Account acct, OutputStream sink)
	 throws IOException
{
	Preconditions.checkNotNull(StringTable.get(-20371), sink);
	Preconditions.checkNotNull(StringTable.get(2765), acct);
	// Each token of the model selects one field, and the same opening and closing text wraps every
	// token. A token that matches no field still gets its wrapper, with nothing inside.
	StringTokenizer st = new StringTokenizer(model, StringTable.get(10417));
	while(st.hasMoreTokens())
	{
		String tok = st.nextToken();
		writeText(StringTable.get(6465), sink);
		writeText(tok, sink);
		writeText(StringTable.get(6460), sink);

		if(StringTable.get(-21509).equalsIgnoreCase(tok))
		{
			writeNumber(getLastSeen(), sink);
			
		}
		if(StringTable.get(14944).equalsIgnoreCase(tok))
		{
			if(label != null)
				writeText(label, sink);
			else
				writeText(StringTable.get(8407),sink);
			
		}
		if(StringTable.get(-20265).equalsIgnoreCase(tok))
		{
			writeNumber(getCounter(0), sink);
		}
		if(StringTable.get(-20257).equalsIgnoreCase(tok))
		{
			writeNumber(getCounter(1), sink);
		}
		if(StringTable.get(7776).equalsIgnoreCase(tok))
		{
			// The alarm key is written only when it is not -1; otherwise the element is left
			// empty.
			if(AlarmStore.getInstance().getAlarmKey(this, acct) != -1)
				writeNumber(AlarmStore.getInstance().getAlarmKey(this, acct), sink);
		}
		writeText(StringTable.get(6462), sink);
		writeText(tok, sink);
		writeText(StringTable.get(6460), sink);
	}
}
}
