/*
 * Holds two long counters for one source/destination address pair and writes them out either as a
 * comma-separated row or as tagged columns. Flag 0 and flag 1 select the two counters in every
 * counter method. NetMeter adds 1 per frame to flag 0 and the frame's getEnd value to flag 1.
 * TimeBuckets.writeEntry reads a counter and its saved copy and then calls saveCounter, so each
 * sample holds the change since the last one. Addresses are resolved through the EntryCache
 * singleton.
 */
package app.metrics;

import app.archive.Account;
import app.util.Preconditions;
import com.bridalix.probe.alarm.AlarmStore;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ServiceValue extends BaseEntry
{
    private long hits;
	private long savedHits;
	private long misses;
	private long savedMisses;
	  
	public ServiceValue(long sourceAddress, long destAddress)
	{
		this.sourceAddress = sourceAddress;
		this.destAddress = destAddress;		
	}

	/**
	 * Resolves the source address through EntryCache and returns that entry's getIpAddress value,
	 * or 0 when the address is not cached.
	 */
	public final long getSourceValue()
	{
		CacheEntry sourceEntry = EntryCache.getInstance().lookupEntry(this.sourceAddress);
		
		return (sourceEntry != null ? sourceEntry.getIpAddress() : 0);
	}

	public final long getDestValue()
	{
		CacheEntry destEntry = EntryCache.getInstance().lookupEntry(this.destAddress);
	
		return (destEntry != null ? destEntry.getIpAddress() : 0);
	}

	
	/**
	 * Returns the largest of this entry's own serial and the getLastUpdated values of both cached
	 * address entries, so a change to either endpoint counts as a change here. For example, own
	 * serial 5, source 9 and no destination entry give 9.
	 */
	public final long getSerial()
	{
		long serial = super.getSerial();
	
		CacheEntry sourceEntry = EntryCache.getInstance().lookupEntry(this.sourceAddress);
		
		CacheEntry destEntry = EntryCache.getInstance().lookupEntry(this.destAddress);
	
		if (sourceEntry != null)
		{
			serial = Math.max(serial, sourceEntry.getLastUpdated());
		}
		
		if (destEntry != null)
		{
			serial = Math.max(serial, destEntry.getLastUpdated());
		}
			
		return serial;
	}

	public final String toString()
	{
		return CacheEntry.formatMacAddress(this.sourceAddress) + ResourceMessages.StringTable.get(9747)
		+ CacheEntry.formatMacAddress(this.destAddress);
	}

	/**
	 * Flag 0 selects hits and flag 1 misses here and in the methods below. Setters ignore any
	 * other flag, and getters return -1 for it.
	 */
	public final synchronized void setCounter(int flag, long counter)
	{
		switch (flag)
		{
			case 0:
			this.hits = counter;
			
			break;
			
			case 1:
			this.misses = counter;
			
			break;
		}
	}

	public final synchronized void addCounter(int flag, long counter)
	{
		
		switch (flag)
		{
			case 0:
			this.hits += counter;
			
			break;
			
			case 1:
			this.misses += counter;
			
			break;
	  
		}
	}

	public final synchronized long getCounter(int flag)
	{
		switch (flag)
		{
			case 0:
			return this.hits;
			
			case 1:
			return this.misses;
			
		}
		return -1;
	}

	/**
	 * Maps flag 0 to 1, flag 1 to 0, and anything else to -1.
	 */
	public final int slotOf(int flag)
	{
	 
		switch (flag)
		{
		      
			case 0:
			return 1;
			
			case 1:
			return 0;
			
		}
		return -1;
	}

	/**
	 * Writes the line for counter 0 and then the one for counter 1, and returns the sum of both
	 * writeLine results, which TimeBuckets.merge adds to its byte offset.
	 */
	public final int writeCounters(int slotCount, OutputStream output) throws IOException
	{
		return this.writeLine(0, slotCount, output)
		+ this.writeLine(1, slotCount, output);
	}

	/**
	 * Takes a snapshot of the counter. With a counter of 150 and a snapshot of 100, writeEntry
	 * writes 50 for a non-rate counter, and 150 becomes the next snapshot.
	 */
	public final synchronized void saveCounter(int flag)
	{
		switch (flag)
		{
			case 0:
			this.savedHits = this.hits;
	      
			break;
			
			case 1:
			this.savedMisses = this.misses;
	      
			break;
		}
	}

	public final synchronized long getSavedCounter(int flag)
	{
		switch (flag)
		{
			case 0:
			return this.savedHits;
	      
			case 1:
			return this.savedMisses;
	      
			
		}
		return -1;
	}

	/**
	 * Writes fourteen fields with no trailing newline. They are last seen, alarm, source address
	 * and value, two empty fields, destination address and value, two empty fields, both counters,
	 * then created and expiry times.
	 */
	public final void writeRow(Account user, OutputStream output, long _timeStamp) throws IOException
	{
		Preconditions.checkNotNull(output);
		
		writeNumber(getLastSeen(), output);
		output.write(',');

		writeAlarmOrDefault(user, output);
		output.write(',');

		writeNumber(sourceAddress, output);
		output.write(',');

		writeNumber(getSourceValue(), output);
		output.write(',');

		output.write(',');
		output.write(',');
		
		writeNumber(destAddress, output);
		output.write(',');
		
		writeNumber(getDestValue(), output);
		output.write(',');
		
		output.write(',');
		output.write(',');

		writeNumber(getCounter(0), output);
		output.write(',');

		writeNumber(getCounter(1), output);
		output.write(',');

		writeNumber(getCreatedAt(), output);
		output.write(',');
		
		writeNumber(getExpiresAt(), output);
	}

	/**
	 * For each column, writes an opening marker built from table strings and the column name, then
	 * the value of every name that matches case-insensitively, then a closing marker. An unknown
	 * column leaves the markers empty.
	 */
	public final void writeTagged(String expression, Account user,
			OutputStream output) throws IOException
	{
		Preconditions.checkNotNull(ResourceMessages.StringTable.get(-20371), output);
		Preconditions.checkNotNull(ResourceMessages.StringTable.get(2765), user);

		StringTokenizer tokenizer = new StringTokenizer(expression, ResourceMessages.StringTable.get(10417));
		
		while (tokenizer.hasMoreTokens())
		{
			String column = tokenizer.nextToken();
			writeText(ResourceMessages.StringTable.get(6465), output);
			writeText(column, output);
			writeText(ResourceMessages.StringTable.get(6460), output);
			
			if (ResourceMessages.StringTable.get(-21509).equalsIgnoreCase(column))
			{
				writeNumber(getLastSeen(), output);
			}
			
			if (ResourceMessages.StringTable.get(-20349).equalsIgnoreCase(column))
			{
				writeMacAddress(sourceAddress, output);
			}
			
			if (ResourceMessages.StringTable.get(-20338).equalsIgnoreCase(column))
			{
				writeIpAddress(getSourceValue(), output);
			}

			// Writes the URL-encoded display name if the entry has one, else its IP value, else a
			// fixed table string when the address is not cached.
			if (ResourceMessages.StringTable.get(-20325).equalsIgnoreCase(column))
			{
				CacheEntry source = EntryCache.getInstance().lookupEntry(sourceAddress);
				if (source != null && source.hasName())
				{
					writeText(URLEncoder.encode(source.getDisplayName(), ResourceMessages.StringTable.get(7359)),output);
				}
				else if (source != null)
				{
					writeIpAddress(source.getIpAddress(), output);
				} 
				else
				{
					writeText(ResourceMessages.StringTable.get(8407), output);
				}
			}

			if (ResourceMessages.StringTable.get(-20317).equalsIgnoreCase(column))
			{
				EntryCache.getInstance().writeName(this.sourceAddress, output);
			}
			
			if (ResourceMessages.StringTable.get(-20307).equalsIgnoreCase(column))
			{
				writeMacAddress(destAddress, output);
			}
			
			if (ResourceMessages.StringTable.get(-20296).equalsIgnoreCase(column))
			{
				writeIpAddress(getDestValue(), output);
			}
			
			if (ResourceMessages.StringTable.get(-20283).equalsIgnoreCase(column))
			{
				CacheEntry destination = EntryCache.getInstance().lookupEntry(destAddress);
				if (destination != null && destination.hasName())
				{
					writeText(URLEncoder.encode(destination.getDisplayName(), ResourceMessages.StringTable.get(7359)), output);
				}
				else if (destination != null)
				{
					writeIpAddress(destination.getIpAddress(), output);
				}
				else
				{
					writeText(ResourceMessages.StringTable.get(8407), output);
				}
			}
			
			if (ResourceMessages.StringTable.get(-20275).equalsIgnoreCase(column))
			{
				EntryCache.getInstance().writeName(this.destAddress, output);
			}
			
			if (ResourceMessages.StringTable.get(-20265).equalsIgnoreCase(column))
			{
				writeNumber(getCounter(0), output);
			}
			
			if (ResourceMessages.StringTable.get(-20257).equalsIgnoreCase(column))
			{
				writeNumber(getCounter(1), output);
			}
			
			// Writes the alarm key only when AlarmStore returns something other than -1.
			if (ResourceMessages.StringTable.get(7776).equalsIgnoreCase(column) && AlarmStore.getInstance().getAlarmKey(this, user) != -1)
			{
				writeNumber(AlarmStore.getInstance().getAlarmKey(this, user), output);
			}
			
			writeText(ResourceMessages.StringTable.get(6462), output);
			writeText(column, output);
			writeText(ResourceMessages.StringTable.get(6460), output);
		}
	}
}
