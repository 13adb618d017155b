package app.metrics;

import app.util.DelimitedScanner;
import app.util.LineReader;
import app.util.Preconditions;
import com.bridalix.probe.util.Logger;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;

/**
 * Stores comma-separated sample rows in an underlying file, or in memory when
 * no file is given, and keeps the timestamps of the sample slots for the
 * configured interval and period.
 */
public class TimeBuckets
{
    /**
     * Underlying file, or null to keep the data in memory
     */
    private File                     file;
    
    /**
     * In-memory data used when there is no file
     */
    private ByteArrayInputStream     emptyInput            = new ByteArrayInputStream(new byte[0]);

    /**
     * Timestamps of the sample slots, oldest first
     */
    private long[]                   slots;
    
    /**
     * Sampling interval in minutes
     */
    private int                      interval;
    
    /**
     * Sampling period in seconds
     */
    private int                      period;

    /**
     * Separators of samples values
     */
    private byte[]                   separators;

    /**
     * Creates a new empty TimeBuckets object with the specified
     * interval/period. The interval is measured in minutes, the period in
     * seconds.
     */
    public TimeBuckets(int interval, int period)
    {
        // The period must divide the interval evenly, so every slot covers the same span; e.g.
        // interval 5 and period 30 give 300 / 30 = 10 slots, while period 70 is rejected.
        Preconditions.checkTrue(interval >= 0);
        Preconditions.checkTrue(period >= 0);
        Preconditions.checkTrue(period == 0 || (interval * 60 % period) == 0);

        this.interval = interval;
        this.period = period;
        // slotCount() also sizes the separator buffer, so it must run after interval and period
        // are set.
        this.slots = new long[slotCount()];
    }

    /**
     * Creates a new TimeBuckets object with the specified underlying file. An
     * existing file of that name is deleted. If interval or period is 0, there
     * are no sample slots.
     * 
     * @param file File name to store samples
     * @param interval Samples interval
     * @param period Samples period
     */
    public TimeBuckets(String file, int interval, int period)
    {
        // The interval and period checks run before the file is touched, so bad arguments leave
        // any existing file in place.
        this(interval, period);

        Preconditions
            .checkNotBlank(ResourceMessages.StringTable.get(13138) + file, file);

        this.file = new File(file);

        // An old file of the same name is removed so the buckets start empty and rows from an
        // earlier run are never merged.
        if (this.file.exists())
        {
            this.file.delete();
        }
    }

    /**
     * Return buckets interval
     * 
     * @return Interval of samples
     */
    public final synchronized int getInterval()
    {
        return this.interval;
    }

    /**
     * Return buckets period
     * 
     * @return Period of samples
     */
    public final synchronized int getPeriod()
    {
        return this.period;
    }

    /**
     * Returns the number of sample slots for the current interval and period,
     * or 0 if either is 0. Also keeps the separator buffer sized to match.
     * 
     * @return Number of slots.
     */
    public final synchronized int slotCount()
    {
        
        // With either value 0 there are no slots, and the separator buffer is dropped so it cannot
        // be mistaken for a valid size.
        if (this.interval == 0 || this.period == 0)
        {
            this.separators = null;
            return 0;
        }

        // Round sample count
        int slotCount = Math.round((this.interval * 60) / this.period);

        // Rows hold one value per slot, joined by slotCount - 1 commas; e.g. 10 slots need 9
        // separators.
        if (this.separators == null || this.separators.length != slotCount - 1)
        {

            this.separators = new byte[slotCount - 1];

            // Create separators
            for (int i = 0; i < this.separators.length; i++)
            {
                this.separators[i] = ',';
            }
            
        }

        return slotCount;
    }

    
    /**
     * Returns the timestamps of the sample slots, oldest first.
     * @return The slot timestamps
     */
    public final synchronized long[] getTimestamps()
    {
        return this.slots;
    }

    /**
     * Returns the delay before the next sample is to occur, or -1 if sampling
     * is disabled.
     * 
     * @param lastIntervalValue The time of the last recorded sampled
     * @return Time to the next scheduled sample
     */
    public final synchronized long nextUpdateDelay(long lastIntervalValue)
    {
        // Sampling is disabled when either value is not positive; callers get -1 instead of a
        // delay.
        if (this.getInterval() <= 0 || this.getPeriod() <= 0)
        {
            return -1;
        }

        // System current value
        long systemCurrentValue = System.currentTimeMillis();
        
        // Length of the period in milliseconds
        long roundedLengthOfPeriod = (this.getPeriod() * 1000L);

        // Check time stamps
        if (this.slots == null || this.slots.length == 0 || this.slots[this.slots.length - 1] == 0 || this.slots[this.slots.length - 1] < lastIntervalValue) 

        {
            // With no newest slot time, or one older than the last recorded sample, the next
            // sample is due one period after that sample. E.g. period 30 gives 30000 ms; with the
            // last sample at t and now at t + 10000, the delay is 20000. The result is negative
            // when the sample is overdue.
            return lastIntervalValue + roundedLengthOfPeriod - systemCurrentValue;
        }

        // Otherwise the next sample is due one period after the newest slot time.
        return this.slots[this.slots.length - 1] + roundedLengthOfPeriod - systemCurrentValue;

    }

    /**
     * Writes the current counters of the cached entries into the underlying
     * file: rows already in the file are rewritten, entries newer than the
     * file's rows are appended, and then the slot timestamps are shifted.
     * 
     * @param cache Cache to write
     * @throws IOException IO error will be thrown
     */
    public final synchronized void merge(Cache cache) throws IOException
    {
        Preconditions.checkNotNull(cache);

        InputStream input = null;
        OutputStream output = null;

        // Reads the current data and writes a new copy. commitOutput replaces the old data only
        // after both loops finish. Rows whose entry is no longer cached are not copied, so they
        // are dropped.
        input = this.openInput();
        output = this.openOutput();

        int slot = -1;
        long linePosition = 0;
        long lastSlot = -1;

        SampleLine sampleLine = new SampleLine();
        LineReader lines = new LineReader(input);
        byte[] bytes = new byte[2600];
        int[] lenPtr = new int[1];

        // Rewrite current sample entries
        while ((bytes = lines.readLine(bytes, lenPtr)) != null)
        {
            // Parses source, destination, metric, time and slot from the row; the scanner is then
            // rewound so writeEntry can copy the row from its first value.
            sampleLine.reset(bytes, 0, lenPtr[0]);

            // Track the newest time in the file
            slot = Math.max(slot, sampleLine.getTime());

            // Get entry from current cache
            BaseEntry entry = cache.getEntry(sampleLine.getSourceId(), sampleLine.getDestId(), sampleLine.getMetricId());

            // Write in file
            if (entry != null)
            {
                // Only the first row of each time sets the entry's parent address, so writeEntries
                // can later skip straight to it. linePosition is the byte offset of that row in
                // the new copy, not in the old one.
                if (lastSlot != sampleLine.getTime())
                {
                    entry.setParentAddress(linePosition);

                    lastSlot = sampleLine.getTime();
                }

                // writeEntry returns the length of the line it wrote, including the newline, which
                // keeps linePosition an exact byte offset.
                linePosition += this.writeEntry(entry, sampleLine, output);
            }
        }

        // Append entries newer than the rows in the file
        BaseEntry newEntry = null;
        // The append pass tracks its own first row per time, so the value left by the rewrite pass
        // must not carry over.
        lastSlot = -1;

        while ((newEntry = cache.nextEntry(newEntry)) != null)
        {
            // Get newest entries from cache
            if (newEntry.getLastSeen() > slot)
            {
                if (lastSlot != newEntry.getLastSeen()) // Entry is first entry in this slot.
                {
                    newEntry.setParentAddress(linePosition);

                    lastSlot = sampleLine.getTime();
                }

                // writeCounters returns the bytes it wrote, so parent addresses set for appended
                // rows stay byte-accurate.
                linePosition += newEntry.writeCounters(this.slotCount(), output);
            }
        }

        // The new data must be in place before the slots shift, so the stored rows and the
        // timestamps move forward together.
        this.commitOutput(input, output);

        // Drops the oldest slot time and stamps the newest slot with the current time, matching
        // the oldest value removed from each rewritten row.
        this.shiftSlots();
    }

    /**
     * Writes the rows whose time equals id, and whose slot equals the given
     * slot unless it is -1, to the given output. Reading starts at the parent
     * address of the cached entry for id and stops at the first row with
     * another time.
     * 
     * @param cache Cache to write from
     * @param id Entry identifier to find
     * @param slot Slot flag value
     * @param output Destination to write samplings to
     * @throws IOException Any stream error will cause a throw
     */
    public final synchronized void writeEntries(Cache cache, long id, int slot, OutputStream output) throws IOException
    {
        Preconditions.checkNotNull(cache);
        Preconditions.checkNotNull(output);

        InputStream input = null;

        try
        {
            input = this.openInput();

            // Get current service entry
            BaseEntry service = cache.getEntry(id);

            if (service != null)
            {

                // Starts reading at the entry's first row. Without a cached entry, reading starts
                // at the beginning of the data.
                input.skip(service.getParentAddress());
            }

            LineReader lines = new LineReader(input);
            byte[] bytes = new byte[2600];
            int[] lenPtr = new int[1];
            SampleLine sampleLine = new SampleLine();

            // Read the sample rows
            while ((bytes = lines.readLine(bytes, lenPtr)) != null)
            {
                try
                {
                    sampleLine.reset(bytes, 0, lenPtr[0]);

                    // Check service id and correct slot.
                    if (sampleLine.getTime() == id && (slot == -1 || slot == sampleLine.getSlot()))
                    {
                        // Write values using skipped tokens
                        this.writeSampleRow(sampleLine, -1, output);
                    }
                    else
                    {
                        // Stop at the first row of another entry
                        if (sampleLine.getTime() != id)
                        {
                            // Rows of one time are stored next to each other, so the first row
                            // with another time ends the search.
                            return;
                        }
                    }

                }
                catch (NoSuchElementException ex)
                {
                    // Skip malformed rows
                }
            }

        }
        finally
        {
            if (input != null)
            {
                // For in-memory data this rewinds the shared stream instead of closing it, so the
                // next openInput reads from offset 0.
                this.closeInput(input);
            }
        }

    }

    /**
     * Returns the slot values of the rows written by
     * {@link #writeEntries(Cache, long, int, OutputStream)}, with
     * Long.MIN_VALUE for empty slots, or null if no row matched.
     * @param cache Cache to lookup entry. 
     * @param id The entry to look up 
     * @param slot Flag value
     * @return Time series array
	 * @throws IOException if an I/O error occured
     */

    public final long[] fetchValues(Cache cache, long id, int slot) throws IOException
    {
        // Collects the matching rows as text, so they can be parsed back into numbers below.
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        long sampleValue = 0;

        // Write samplings into stream
        this.writeEntries(cache, id, slot, arrayOutputStream);

        // Nothing to return
        if (arrayOutputStream.size() == 0)
        {

            // Null, not an empty array, tells callers that no row matched.
            return null;
        }

        // The size - 1 passed to the scanner below leaves out the trailing newline written by
        // writeSampleRow.
        DelimitedScanner delimitedScanner = new DelimitedScanner(',');

        // Reset scanner line
        delimitedScanner.reset(arrayOutputStream.toByteArray(), 0, arrayOutputStream.size() - 1);

        // Skip first two tokens
        delimitedScanner.skipDelimiter();
        // The first two values are the time and slot written by writeSampleRow; they are not part
        // of the series.
        delimitedScanner.skipDelimiter();

        // Create new array for tokens values
        long[] timeSeries = new long[delimitedScanner.countTokens() - 2];

        int sampleIndex = 0;

        while (delimitedScanner.hasNext())
        {
            // Read new token
            if (!delimitedScanner.isAtDelimiter())
            {
                // Each non-empty token becomes one slot value.
                sampleValue = delimitedScanner.nextDecimal();

                timeSeries[sampleIndex++] = sampleValue;
            }
            else
            // No any token
            {
                // Mark as inactive
                timeSeries[sampleIndex++] = Long.MIN_VALUE;

                // An empty value between two commas marks a slot with no sample. Consuming its
                // delimiter lets the loop move on to the next slot.
                delimitedScanner.skipDelimiter();
            }

        }

        return timeSeries;
    }

    /**
     * Resample the existing buckets to the specified new sample interval/period
     * times. The given cache provides the entries whose parent addresses are
     * updated.
     * 
     * @param cache Cache to recreate samples from
     * @param interval Buckets interval
     * @param period Sampling period, or -1 to keep the current one
     * @throws IOException IO errors throwing
     */
    public final synchronized void reconfigure(Cache cache, int interval, int period) throws IOException
    {
        Preconditions.checkNotNull(cache);
        Preconditions.checkTrue(interval >= 0);
        // -1 is the only negative period accepted; it means keep the current period.
        Preconditions.checkTrue(period >= -1);

        if (period == -1)
        {
            period = this.getPeriod(); // Leave old period if this is not specified
        }

        // Check new period is set and is evenly divisible by interval*60 or zero.
        Preconditions.checkTrue(period == 0 || (interval * 60 % period) == 0);

        // If new interval and period are the same, we don't have to resample.
        if (interval == this.interval && period == this.period)
        {
            // Identical settings leave the data and the slot times untouched.
            return;
        }

        try
        {
            // Remember older number of slot and period values
            int oldSlotCount = this.slotCount();
            // The old slot count and period are captured before the fields change, because
            // slotCount() reads the fields.
            int oldPeriod = this.period;

            // Setup new interval and period values
            this.interval = interval;
            // From here on slotCount() reports the new count and resizes the separator buffer to
            // match.
            this.period = period;

            // Resize slots
            this.resize(this.slotCount());

            // Clear slots if the period has changed.
            for (int i = 0; oldPeriod != period && i < this.slots.length; i++)
            {
                // Timestamps taken at the old period do not line up with the new slots, so they
                // are all cleared.
                this.slots[i] = 0;
            }

            // Get current slot count
            int currentSlotCount = this.slotCount();

            // Rebuild underlying samples file if period hasn't changed
            if (period == oldPeriod)
            {
                // With the same period the old values are kept and only padded or cropped at the
                // oldest end, as resize() does for the timestamps.
                this.rebuildSlots(cache, oldSlotCount, currentSlotCount, true);
            }
            else
            {
                // Rebuild underlying samples file if period is differ
                this.rebuildSlots(cache, oldSlotCount, currentSlotCount, false);
            }

        }
        finally
        {
            // Reset input 
            emptyInput.reset();
        }
    }

    /**
     * Removes all samples: deletes the underlying file or resets the in-memory
     * data, and clears the slot timestamps.
     */
    public final synchronized void clear()
    {
        // When the file cannot be deleted, the failure is only logged; the slot times are still
        // cleared below.
        if (this.file != null && this.file.exists())
        {
            if (!this.file.delete())
            {
                Logger.getInstance().log(2, ResourceMessages.StringTable.get(14636) + this.file);
            }
        }
        else
        {
            // Reset the in-memory data
            this.emptyInput = new ByteArrayInputStream(new byte[0]);
        }

        // Fresh zero timestamps mark every slot as empty; slotCount() also refreshes the separator
        // buffer.
        this.slots = new long[this.slotCount()];
    }

    /**
     * Removes all rows from the underlying file whose entries are not present
     * in the given cache.
     * 
     * @param cache
     *          The cache where only existing entries will be left in file.
     * @throws IOException
     *          Will be thrown if any IO errors occured.
     */
    public final synchronized void prune(Cache cache) throws IOException
    {
        Preconditions.checkNotNull(cache);

        InputStream input = null;
        OutputStream output = null;

        // As in merge, the new copy replaces the old data only in commitOutput.
        input = this.openInput();

        LineReader lines = new LineReader(input);
        byte[] bytes = new byte[2600];
        int[] lenPtr = new int[1];

        output = this.openOutput();

        SampleLine sampleLine = new SampleLine();
        long linePosition = 0;
        long lastSlot = -1;

        // Rebuild sample file
        while ((bytes = lines.readLine(bytes, lenPtr)) != null)
        {
            // Read line values
            sampleLine.reset(bytes, 0, lenPtr[0]);

            // Check existence in cache
            BaseEntry pruned = cache.getEntry(sampleLine.getSourceId(), sampleLine.getDestId(), sampleLine.getMetricId());

            // Only rows whose source, destination and metric are still cached are copied
            // unchanged.
            if (pruned != null)
            {
                // The first kept row of each time sets the entry's parent address in the new copy.
                if (lastSlot != sampleLine.getTime())
                {
                    pruned.setParentAddress(linePosition);

                    lastSlot = sampleLine.getTime();
                }

                // Write all slots
                sampleLine.writeFirstTokens(-1, output);
                output.write('\n');

                linePosition += (sampleLine.getLength() + 1);
            }
        }

        this.commitOutput(input, output);
    }

    /**
     * Saves the buckets to the given file.
     * @param fileName The file to save buckets
     * @throws IOException
     *           Will be thrown if any IO errors occured.
     */
    public final synchronized void save(String fileName) throws IOException
    {
        // The header line stores the slot count, the period and the timestamps, so a reader can
        // match each value to its slot.
        Preconditions.checkNotBlank(fileName);

        // Samples input stream
        InputStream input = null;

        // Samples output to file stream
        OutputStream output = null;

        try
        {
            output = new BufferedOutputStream(new FileOutputStream(fileName), 8192);

            // Write header line
            writeText(ResourceMessages.StringTable.get(-22683), output);
            writeNumber(this.slotCount(), output);
            writeText(ResourceMessages.StringTable.get(-22676), output);
            writeNumber(this.getPeriod(), output);
            output.write('&');
            // A lastSlot of 0 writes every non-empty slot time.
            writeTimestamps(0, output);
            output.write('\n');

            input = this.openInput();

            LineReader lines = new LineReader(input);
            byte[] bytes = new byte[2600];
            int[] lenPtr = new int[1];
            SampleLine sampleLine = new SampleLine();

            // Write each sample row
            while ((bytes = lines.readLine(bytes, lenPtr)) != null)
            {
                sampleLine.reset(bytes, 0, lenPtr[0]);

                // With lastTimestamp 0, each row keeps as many trailing values as there are
                // non-empty slot times, so rows line up with the header.
                this.writeSampleRow(sampleLine, 0, output);
            }

        }
        finally
        {
            // Close files
            if (input != null)
            {
                this.closeInput(input);
            }

            // Close file
            if (output != null)
            {
                output.close();
            }
        }

    }

    /**
     * Writes the timestamps prefix followed by the slot timestamps newer than
     * lastSlot. Empty slots are skipped.
     * @param lastSlot Only timestamps newer than this are written
     * @param output Stream to write to
     * @throws IOException
     */
    public final synchronized void writeTimestamps(long lastSlot, OutputStream output) throws

    IOException
    {
        // -1 is allowed so that every non-zero slot time passes the newer-than test.
        Preconditions.checkTrue(lastSlot >= -1);
        Preconditions.checkNotNull(output);

        writeText(ResourceMessages.StringTable.get(-22649), output);

        for (int i = 0; this.slots != null && i < this.slots.length; i++)
        {
            // Zero marks a slot that has never been sampled; it is left out of the list.
            if (this.slots[i] == 0)
            {
                continue;
            }

            if (this.slots[i] > lastSlot)
            {
                writeNumber(this.slots[i], output);
                // The comma depends on the index, not on how many times were written, so the list
                // can end with a comma when the later slots are skipped.
                if (i < this.slots.length - 1)
                {
                    output.write(',');
                }
            }
        }
    }

    /**
     * Rewrites a sample row for the given entry, dropping the oldest value and
     * appending the entry's counter change (or its value if it is a rate).
     * Returns the length of the written line.
     */
    private int writeEntry(BaseEntry entry, DelimitedScanner scanner, OutputStream output) throws IOException
    {
        // Start from the length of the original line
        int length = scanner.getLength();

        // The returned length must equal the bytes written, because merge turns it into parent
        // addresses. It starts at the old row length and is adjusted only where the row changes.
        try
        {
            // Copy the first four values
            scanner.writeFirstTokens(4, output);

            // The fifth value is copied unchanged and also selects the counter written at the end
            // of the row.
            output.write(',');

            // Token number for flag
            int flagTokenNumder = (int) scanner.nextDecimal();

            // Write it
            writeNumber(flagTokenNumder, output);

            output.write(',');

            // Skip the oldest value
            if (scanner.hasNext())
            {
                // The oldest value is dropped. Its text length is subtracted, and the new value's
                // length is added below; the number of commas stays the same. E.g.
                // "1,2,3,4,0,10,20" becomes "1,2,3,4,0,20,55", a change of 2 - 2 = 0.
                length -= scanner.tokenLength();

                scanner.skipDelimiter();
            }

            // Copy the remaining values
            if (scanner.hasNext())
            {
                scanner.writeLastTokens(-1, output);

                output.write(',');
            }

            // Read counter
            long counter = entry.getCounter(flagTokenNumder);

            // Read saved counter
            long savedCounter = entry.getSavedCounter(flagTokenNumder);

            // Save current counter
            entry.saveCounter(flagTokenNumder);

            // Get packetValue
            long packetValue = counter;

            // For a plain counter the row stores the change since the last merge; e.g. counter 150
            // and saved 100 store 50. A rate is stored as read. The saved value is read before
            // saveCounter replaces it.
            if (!entry.isRate(flagTokenNumder))
            {
                packetValue -= savedCounter;
            }

            // Write it
            length += writeNumber(packetValue, output);

            output.write('\n');

        }
        catch (NoSuchElementException ex)
        {
            // Throw exception to top
            throw new IllegalArgumentException(ResourceMessages.StringTable.get(-25395) + scanner);
        }

        // Read new line character
        length += 1;

        return length;
    }

    /**
     * Writes the time and slot values of a row followed by as many of its last
     * values as there are slots newer than lastTimestamp.
     * @param sample Scanner line to get object
     * @param lastTimestamp The last good timestamp.
     * @param output Stream to write to
     * @throws IOException Thrown on errors
     */
    private void writeSampleRow(SampleLine sample, long lastTimestamp, OutputStream output) throws IOException
    {
        int slotNumber = 0;

        try
        {
            // Source, destination and metric are skipped; only time and slot are copied.
            sample.skipDelimiter();
            sample.skipDelimiter();
            sample.skipDelimiter();

            writeNumber(sample.nextDecimal(), output);
            output.write(',');
            writeNumber(sample.nextDecimal(), output);
            output.write(',');

            // Find slot for copy
            for (int i = 0; i < this.slots.length; i++)
            {
                if (slots[i] == 0)
                {
                    continue;
                }

                // Counts the non-empty slot times newer than lastTimestamp; e.g. 10 slots with 4
                // still 0 and lastTimestamp 0 give 6. Only that many of the newest values are
                // copied.
                if (slots[i] > lastTimestamp)
                {
                    slotNumber++;
                }
            }

            sample.writeLastTokens(slotNumber, output);

            // Each row ends with a newline, so LineReader and the parsing in fetchValues can split
            // rows again.
            output.write('\n');

        }
        catch (NoSuchElementException ex)
        {
            // Throw illegal argument exception
            throw new IllegalArgumentException(ResourceMessages.StringTable.get(-22665) + sample);
        }
    }

    /**
     * Recreate the underlying samples file based on the specified new sampling
     * intervals. This method can deal with both a changed number of slots (i.e.
     * the interval has changed) or a changed period (the interval can stay the
     * same). If the period is changed, all slots are written empty. A second
     * pass updates the parent addresses of the cached entries.
     * 
     * @param cache Cache from where samples can be retrieved.
     * @param oldSlotCount The old slot count
     * @param newSlotCount The new slot count
     * @param sameWidth true if the period is unchanged
     * @throws IOException on I/O errors
     */
    private void rebuildSlots(Cache cache, int oldSlotCount, int newSlotCount, boolean sameWidth) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;

        SampleLine sampleLine = new SampleLine();
        boolean rebuilt = false;

        // Fix slots count
        try
        {
            input = this.openInput();
            output = this.openOutput();

            LineReader lines = new LineReader(input);
            // The first pass writes each row in its new slot layout; the second pass below
            // recomputes parent addresses in the rebuilt data.
            byte[] bytes = new byte[4096];
            int[] lenPtr = new int[1];

            // Rebuild sample file
            while ((bytes = lines.readLine(bytes, lenPtr)) != null)
            {
                sampleLine.reset(bytes, 0, lenPtr[0]);

                // Write the first five values
                sampleLine.writeFirstTokens(5, output);

                output.write(',');

                if (newSlotCount == oldSlotCount && sameWidth)
                {
                    sampleLine.writeFirstTokens(-1, output); // Write it all.
                }
                else if (newSlotCount != oldSlotCount && sameWidth)
                {
                    // Change of the slot count
                    if (newSlotCount > oldSlotCount)
                    {
                        // New slots are added as empty values at the oldest end, like resize()
                        // does for the timestamps; e.g. going from 10 to 12 slots writes two empty
                        // values first.
                        int nSlots = newSlotCount - oldSlotCount;
                        for (int i = 0; i < nSlots; i++)
                        {
                            output.write(',');
                        } // Create empty slot count
                        sampleLine.writeFirstTokens(-1, output); // Write old slots count
                    }
                    else
                    {
                        // With fewer slots only the newest newSlotCount values are kept, and the
                        // oldest are dropped.
                        sampleLine.writeLastTokens(newSlotCount, output);
                    }
                }
                else
                // oldPeriod != newPeriod
                {
                    // After a period change no old value fits any new slot, so newSlotCount - 1
                    // commas write newSlotCount empty values.
                    for (int i = 0; i < newSlotCount - 1; i++)
                    {
                        output.write(',');
                    }
                }

                output.write('\n');
            }

            // Close files
            this.commitOutput(input, output);

            // Reopens the data just committed, so the offsets are measured in the rebuilt rows.
            input = this.openInput();
            output = this.openOutput();
            LineReader newLines = new LineReader(input);

            long linePosition = 0;
            long lastSlot = -1;

            // Fix new offsets in samples file
            while ((bytes = newLines.readLine(bytes, lenPtr)) != null)
            {
                sampleLine.reset(bytes, 0, lenPtr[0]);

                if (lastSlot != sampleLine.getTime())
                {
                    BaseEntry entry = cache.getEntry(sampleLine.getSourceId(), sampleLine.getDestId(), sampleLine.getMetricId());

                    if (entry != null)
                    {
                        // The parent address is the byte offset of this row in the copy written by
                        // this pass; it is the sum of each earlier row's length plus one for its
                        // newline.
                        entry.setParentAddress(linePosition);

                        lastSlot = entry.getLastSeen();
                    }
                }

                // Write all slots
                sampleLine.writeFirstTokens(-1, output);

                // Write end-of-line marker
                output.write('\n');

                // Update line position
                linePosition += (sampleLine.getLength() + 1);
            }

            rebuilt = true;

        }
        catch (NoSuchElementException ex)
        {
            // Throw illegal argument exception to the top
            throw new IllegalArgumentException(ResourceMessages.StringTable.get(-25538) + sampleLine);
        }
        finally
        {
            // Commits the second pass's copy, which has the same content as the rebuilt data, only
            // when both passes completed; otherwise the streams are closed and the data is kept.
            if (rebuilt)
            {
                this.commitOutput(input, output);
            }
            else
            {
                if (input != null)
                {
                    this.closeInput(input);
                }

                if (output != null)
                {
                    output.close();
                }
            }
        }
    }

    /**
     * Shifts the slot timestamps to the left, dropping the first one, and
     * stores the current time in the last slot.
     */
    private void shiftSlots()
    {
        // With no slots there is nothing to shift. E.g. [t1, t2, t3] becomes [t2, t3, now].
        if (this.slots.length > 0)
        {
            for (int i = 0; i < this.slots.length - 1; i++)
            {
                this.slots[i] = this.slots[i + 1];
            }
            this.slots[this.slots.length - 1] = System.currentTimeMillis();
        }
    }

    /**
     * Returns an input stream for reading from the buckets file. If the file does
     * not exist, an empty stream is returned. Without a file, the in-memory
     * data is returned. Make sure to close the stream returned by this method
     * when reading is done.
     */
    private InputStream openInput() throws FileNotFoundException
    {
        // Without a file, the shared in-memory stream is returned. It must be rewound by
        // closeInput or commitOutput replacing it before it is read again.
        if (this.file == null)
        {
            return this.emptyInput;
        }
        // A missing file reads as empty data, so the first merge after the constructor deletes the
        // file still works.
        return (this.file.exists() ? new BufferedInputStream(new FileInputStream(this.file)) : new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Returns an output stream for writing a new version of the buckets file
     * into a temporary file, which {@link #commitOutput(InputStream, OutputStream)}
     * moves into place. Without a file, an in-memory stream is returned.
     */
    private OutputStream openOutput() throws FileNotFoundException
    {
        if (this.file == null)
        {
            return new ByteArrayOutputStream();
        }
        // New data goes to a temporary file next to the real one; the real file stays unchanged
        // until commitOutput.
        File tempFile = new File(this.file.getAbsolutePath() + ResourceMessages.StringTable.get(-25506));
        return new BufferedOutputStream(new FileOutputStream(tempFile));
    }

    /**
     * Commit changes from methods {@link #openInput()} and
     * {@link #openOutput()}. Closes the streams, deletes the old file and
     * renames the temporary file to it.
     * <p>
     * Without a file, the written bytes become the new in-memory data.
     */
    private void commitOutput(InputStream input, OutputStream output) throws IOException
    {
        if (this.file == null && output instanceof ByteArrayOutputStream)
        {
            // The in-memory stream is replaced by a new one positioned at offset 0, so the old
            // input needs no rewind.
            this.emptyInput = new ByteArrayInputStream(((ByteArrayOutputStream) output).toByteArray());
        }
        else
        {
            if (this.file == null)
            {
                // A file-less instance must always be paired with the in-memory stream from
                // openOutput.
                throw new IllegalStateException(ResourceMessages.StringTable.get(-25501));
            }

            // Close files
            if (input != null)
            {
                // Both streams are closed before the delete and rename, so the temporary file is
                // complete when it is moved into place.
                input.close();
            }

            if (output != null)
            {
                output.close();
            }

            // Delete real file
            if (this.file.exists())
            {
                this.file.delete();
            }

            File tempFile = new File(this.file.getAbsolutePath() + ResourceMessages.StringTable.get(-25506));

            tempFile.renameTo(this.file);
        }
    }

    /**
     * Closes the input stream, or rewinds it if it is the in-memory data.
     * @param input
     * @throws IOException
     */
    private void closeInput(InputStream input) throws IOException
    {
        if (input == this.emptyInput)
        {
            // The in-memory stream is shared across calls, so it is rewound rather than closed.
            this.emptyInput.reset();
        }
        else
        {
            input.close();
        }
    }

    /**
     * Resize the slots array. If the array is smaller than the new size, zero
     * values are added. If the array is larger than the new size, values are
     * cropped at the beginning of the array (i.e. the oldest values are thrown
     * away).
     */
    private void resize(int newSize)
    {
        if (this.slots.length != newSize)
        {
            // Keeps the newest timestamps, aligned to the end; e.g. [a, b, c, d] resized to 2
            // gives [c, d], and resized to 6 gives [0, 0, a, b, c, d].
            long[] newSlots = new long[newSize];
            int count = Math.min(this.slots.length, newSlots.length);
            int fromIndex = this.slots.length - count;
            int toIndex = newSlots.length - count;
            System.arraycopy(this.slots, fromIndex, newSlots, toIndex, count);
            this.slots = newSlots;
        }
    }

    /**
     * Writes a string to the given stream.
     */
    private void writeText(String txt, OutputStream output) throws IOException
    {
        BaseEntry.writeText(txt, output);
    }

    /**
     * Writes a numeric value to the given stream and returns the number of
     * bytes written.
     */
    private int writeNumber(long val, OutputStream output) throws IOException
    {
        return BaseEntry.writeNumber(val, output);
    }

}
