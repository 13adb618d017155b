package app.metrics;

import app.util.Preconditions;
import app.text.StringTable;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.server.ProbeController;
import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class Cache
{
	private CacheCleaner worker;
	boolean running;
	protected EntryTable entries = new EntryTable();
	private TimeBuckets buckets;
	private boolean enabled = false;
	private long serial;
	protected int capacity;
	protected long lastCleanup;
	/**
	 * A random starting interval between 0 and 29 spreads workers of different caches apart.
	 */
	private int interval = (int)(Math.random() * 30);

	public Cache(int keeps, int maxEntries, int flushInterval)
	{
		Preconditions.checkTrue( StringTable.get(11876), keeps >= 0);
		buckets = new TimeBuckets(maxEntries, flushInterval);
		capacity = keeps;
	}

	/**
		Ctor
		@param name String - cache name
		@param keeps int - must not be negative
		@param maxEntries int
		@param flushInterval int
	*/
	public Cache(String name, int keeps, int maxEntries, int flushInterval)
	{
		this(keeps, maxEntries, flushInterval);
		Preconditions.checkNotBlank(StringTable.get(13138)+name, name);
		buckets = new TimeBuckets(StringTable.get(11573)+name, maxEntries, flushInterval);
	}

	public abstract void recordPacket(MacFrame mf);
	public abstract int keyOf(String s);

	public final int getCapacity()
	{
		return capacity;
	}
	/**
		Adds the entry to the cache, stamps it with the next serial
		and returns it.
		@param entry the instance to add
		@return the entry
	*/
	public final BaseEntry put(BaseEntry entry)
	{
		entries.add(entry);
		entry.nextSerial();
		entry.setLastSeen(++serial);
		return entry;
	}
	
	public BaseEntry getEntry(long srcMac, long destMac, long srcIP)
	{
		return entries.get(srcMac, destMac, srcIP);
	}

	/**
	 * Linear scan by last-seen value; returns null when no entry matches.
	 */
	public BaseEntry getEntry(long serial)
	{
		Preconditions.checkTrue(StringTable.get(17544), serial >= 0);
		BaseEntry entry = null;
		while(true)
		{
			entry = entries.nextAfter(entry);
			if(entry == null)
				return null;
			if(entry.getLastSeen() == serial)
				break;
		}

		return entry;
	}

	/**
		Removes a matching cache entity.
	*/

	public final void removeEntry(long srcMac, long destMac, long srcIP)
	{
		entries.remove(srcMac, destMac, srcIP);
	}
	/**
		Returns the entry that follows the given one in the cache.
		@param entity BaseEntry - the entry to find the next sibling for.
		@return BaseEntry - the next cached item
	*/

	public BaseEntry nextEntry(BaseEntry entry)
	{
		return entries.nextAfter(entry);
	}

	/**
		Returns the entries whose serial is above the given one.
		@param serial long - the serial of the last known entry
		@return BaseEntry[] - the matching entries
	*/
	public final synchronized BaseEntry[] add(long serial)
	{
		Preconditions.checkTrue( StringTable.get(-17372) + serial, serial >= -1 );
		int count = 0;
		BaseEntry entry = null;
		while(true)
		{
			entry = entries.nextAfter(entry);
			if(entry == null)
				break;

			if(entry.getSerial() > serial)
			count++;
		}

		BaseEntry[] entries = new BaseEntry[count];
		for(int i = 0; i < entries.length; i++)
		{
			entry = this.entries.nextAfter(entry);
			if(entry == null)
				break;

			if(entry.getSerial() > serial)
				entries[i] = entry;
			else
				i--;
		}

		return entries;
	}

	/**
		Returns at most <tt>how</tt> cache entries, sorted by the given counter.
		@param how int - positive
		@param entry int - the selected counter
		@throws IllegalArgumentException IF how is invalid
	*/

	public synchronized BaseEntry[] getTop(int how, int entry)
	{
		Preconditions.checkTrue( StringTable.get(-19750)+how, how > 0);
		// Returns null rather than an empty array when the cache is empty.
		BaseEntry[] all = add(-1);
		if(Preconditions.isEmpty(all))
			return null;

		quickSort(all, 0, all.length - 1, entry);
		BaseEntry[] best = new BaseEntry[Math.min(how, all.length)];
		System.arraycopy(all, 0, best, 0, best.length);
		return best;
	}
	/**
		Returns at most <tt>how</tt> cache entries that match the given
		filter, sorted by the given counter.
		@param how int - positive
		@param entry int - the selected counter
		@throws IllegalArgumentException IF how is invalid
	*/
	public synchronized BaseEntry[] getMatching(EntryFilter filter, int how, int entry)
	{
		Preconditions.checkNotNull(StringTable.get(-19714), filter);
		Preconditions.checkTrue( StringTable.get(-19750)+how, how > 0);

		BaseEntry[] result = filterEntries(filter);
		if(result != null)
		{
			BaseEntry[] top = sortBy(result, entry);
			// Result length is the smaller of how and the match count, e.g. how 10 with 3 matches
			// gives 3.
			BaseEntry[] res = new BaseEntry[how > top.length ? top.length : how];
			System.arraycopy(top, 0, res, 0, res.length);
			return res;
		}

		return null;
	}

	/**
		Removes all entries from the kept store
	*/
	public synchronized void clear()
	{
		entries.clear();
		// Resetting the serial restarts numbering from 1 for later puts.
		serial = 0L;
		buckets.clear();
	}
	/**
		Removes the entries that fail the counter check for the cache capacity.
	*/
	public synchronized void purgeInvalid()
	{
		// Purging is only allowed while the probe is stopped, not started, or paused.
		Preconditions.check( new IllegalStateException( StringTable.get(-22847) ),
			!ProbeEngine.getInstance().isRunning() ||
			!ProbeController.getInstance().isStarted() ||
			ProbeController.getInstance().isPaused() );

		// Entries are removed while walking the table; each step asks for the entry after the
		// current one.
		BaseEntry entry = null;
		while(true)
		{
			entry = entries.nextAfter(entry);
			if(entry == null)
				break;
			if(!entry.hasCounters(getCapacity()))
			{
				entries.remove(entry.sourceAddress,entry.destAddress, entry.address);

			}
		}

	}
	/**
		Returns the actual number of cache entries.
		@return int - 0 if the cache is empty
	*/
	public final int size()
	{
		return entries.size();
	}
	/**
		Starts/stops the cache. Stopping clears it and drops the worker.
		@param state boolean - <tt>true</tt> starts the cache
	*/
	public final synchronized void setRunning(boolean state)
	{
		try
		{ 
		// never taken; keeps the IOException handler valid
		if(false)
			throw (IOException) null;
		if(state != this.running)
		{
			this.running = state;
			if(!state)
			{
				// Stopping clears all entries and the store before dropping the worker.
				clear();
				if(worker != null)
				{
					worker.interrupt();
					worker = null;
				}
			}
		}
		}
	catch(IOException e)
	{
		Logger.getInstance().info(StringTable.get(-25353));
	}
	}
	/**
		Checks if the this cache is running.

		@return <tt>true</tt> if the cache is running; <tt>false</tt> otherwise.
	*/
	public final synchronized boolean isRunning()
	{
		return running;
	}
	private BaseEntry[] filterEntries(EntryFilter filter)
	{
		Preconditions.checkNotNull(StringTable.get(-19714), filter);
		ArrayList result = new ArrayList();
		BaseEntry current = null;
		while(true)
		{
			current = entries.nextAfter(current);
			if(current == null)
				break;

			if(filter.matches(current))
			{
				result.add(current);
			}
		}

		return result.size() > 0 ? (BaseEntry[]) result.toArray(new BaseEntry[0]) : null;
	}
	/**
		Perform expiration
	*/
	public synchronized void expire()
	{
		Preconditions.check( new IllegalStateException( StringTable.get(-22847) ),
			!ProbeEngine.getInstance().isRunning() ||
			!ProbeController.getInstance().isStarted() ||
			ProbeController.getInstance().isPaused() );
		BaseEntry entry = null;
		while(true)
		{
			entry = entries.nextAfter(entry);
			if(entry == null)
				break;
			// Entries whose counters no longer fit the capacity are dropped; the rest have their
			// counters rolled over.
			if(!entry.hasCounters(getCapacity()))
				entries.remove(entry.sourceAddress, entry.destAddress, entry.address);
			else
				entry.resetCounters(getCapacity());
		}

		try
		{
			buckets.prune(this);
		}
		catch(IOException ioe)
		{

			Logger.getInstance().log(2,
			StringTable.get(-22819) + ioe.getMessage());
		}
		// Records the cleanup as a global serial, not a clock time.
		lastCleanup = BaseEntry.nextGlobalSerial();
	}
	/**
		Gets the serial of the last cleanup/expiration
		@return long - the serial obtained by calling <tt>BaseEntry.nextGlobalSerial()</tt>
	*/
	public final long getLastCleanup()
	{
		return lastCleanup;
	}
	/**
		Hands the cache to the store when limits are set.
		@throws IOException If an I/O error occurs
	*/
	public final void flush() throws IOException
	{
		if(hasLimits())
			buckets.merge(this);
	}

	/**
		Writes the entry with the given serial to the given output stream
		@param serial long
		@param sink OutputStream
		@throws IOException
	*/
	public final synchronized void writeEntry(long serial, OutputStream os)
	throws IOException
	{
		writeEntryCounter(serial, -1, os);
	}

	public final synchronized void writeEntryCounter(long serial, int cntId, OutputStream sink)
	throws IOException
	{
		Preconditions.checkTrue(serial >= 0);

		if(buckets != null)
			buckets.writeEntries(this, serial, cntId, sink);
	}

	/**
		Sets the flush limits to the given values.

		@see #flush()
		@see #getMaxEntries()
		@see #getMaxBytes()
	*/
	public final synchronized void setLimits(int maxEntries,int maxBytes) throws IOException
	{
		Preconditions.checkTrue(maxEntries >= 0);
		Preconditions.checkTrue(maxBytes >= -1);

		// A byte limit of -1 keeps the current one.
		int limitSize = maxBytes == -1 ? getMaxBytes() : maxBytes;

		// Nothing changes when both limits already match.
		if(buckets == null || (maxEntries == buckets.getInterval() &&
			((limitSize == getMaxBytes()))))
			return;

		// The worker is restarted when the byte limit changes or entries are set to 0, since it
		// was built with the old byte limit.
		if(worker != null && (limitSize != getMaxBytes() || maxEntries == 0))
		{
			worker.interrupt();
			worker = null;
		}

		buckets.reconfigure(this, maxEntries, limitSize);
		if(hasLimits() && worker == null)
			startWorker(interval);
	}

	/**
		Gets the maximum number of cache entities in memory.
		This method is not synchronized.

		@return int - 0 if there is no store
	*/
	public final int getMaxEntries()
	{
		return (buckets != null) ? buckets.getInterval() : 0;
	}

	/**
		Gets the maximum number of bytes of disk storage to use.
		This method is not synchronized.

		@return int - 0 if there is no store
	*/
	public final int getMaxBytes()
	{
		return (buckets != null) ? buckets.getPeriod() : 0;
	}

	/**
		Checks whether diskflush limits are set.
		@return <tt>true</tt> if both the entries and the size limit are set.
		@see #getMaxEntries()
		@see #getMaxBytes()
	*/
	public final synchronized boolean hasLimits()
	{
		return buckets != null && buckets.getInterval() > 0 && buckets.getPeriod() > 0;
	}
	/**
		Returns the stores by date count
		@return int
	*/
	public final synchronized int getCount()
	{
		return (buckets != null) ? buckets.slotCount() : 0;
	}
	/**
		Returns the number of milliseconds till the next flush.
		@return long - -1 if there is no store or the worker is not running
		@see #startWorker(int)
		@see #isWorkerActive()
	*/
	public final synchronized long getRemaining()
	{
		if(buckets == null || worker == null)
			return -1;
		return buckets.nextUpdateDelay(worker.getDeadline());
	}

	public final synchronized TimeBuckets getStore()
	{
		return buckets;
	}

	public final synchronized void writeEntryTo(long serial, OutputStream sink)
	throws IOException
	{
		if(buckets != null)
			buckets.writeTimestamps(serial, sink);
	}

	/**
		Sorts the given entities in place by the given counter, largest first, and
		returns the array.
		@param entries BaseEntry[]
		@param entry int
		@return BaseEntry[]
		@throws IllegalArgumentException If one or several arguments are invalid
	*/
	public final BaseEntry[] sortBy(BaseEntry[] entries, int entry)
	{
		Preconditions.checkNotNull(StringTable.get(-19692), entries);

		quickSort(entries, 0, entries.length - 1,entry);
		return entries;
	}
	/**
		Starts the worker thread if the cache is enabled.
		@param interval int - the new interval; ignored if negative
		@throws IllegalStateException If no limits are set or a worker already exists
	*/
	public final synchronized void startWorker(int interval)
	{
		// Throws unless limits are set and no worker exists; the worker only starts when the cache
		// is enabled.
		Preconditions.check( new IllegalStateException( StringTable.get(-25587) ), hasLimits() );
		Preconditions.check( new IllegalStateException( StringTable.get(-25563) ), worker == null );

		if(interval >= 0)
			this.interval = interval;
		if(enabled)
		{
			worker = new CacheCleaner(this, getMaxBytes());
			worker.start();
		}
	}
	public final synchronized boolean isWorkerActive()
	{
		return worker != null;
	}
	public final synchronized void setEnabled(boolean what)
	{
		this.enabled = what;
		
		if( !enabled )
		{
		
			// Disabling drops the worker reference without interrupting it.
			worker = null;
		}
	}
	/**
	 * Sorts in descending order of the chosen counter.
	 */
	private static void quickSort(BaseEntry[] entries, int left, int right,int entry)
	{
		if(left < 0 || right < 0 || entries == null || entries.length <= 1)
			return;

		int i = left;
		int j = right;
		BaseEntry temp;

		if(right > left)
		{
			// The middle element is the pivot, e.g. left 0 and right 9 picks index 4.
			BaseEntry pivot = entries[(left + right) / 2];
			while(i <= j)
			{
				while(i < right && entries[i].getCounter(entry) > pivot.getCounter(entry))
					i++;
				while(j > left && entries[j].getCounter(entry) < pivot.getCounter(entry))
					j--;
				if(i <= j)
				{
					temp = entries[i];
					entries[i] = entries[j];
					entries[j] = temp;
					i++;
					j--;
				}
			}
			if(left < j)
				quickSort(entries, left, j, entry);
			if(i < right)
				quickSort(entries, i, right, entry);
		}
	}

	static final int getInterval(Cache cache)
	{
		return cache.interval;
	}

	static final CacheCleaner getWorker(Cache cache)
	{
		return cache.worker;
	}
}
