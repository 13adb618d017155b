package com.bridalix.probe.client;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import com.bridalix.probe.client.MessageKeys;
import app.check.Preconditions;
import app.check.LongLongMap;
import app.check.ByteTokenizer;

/**
 * Tracks a series of values over a range into the past. One value
 * is stored for each of a number of samples taken over a range into
 * the past.
 */
public class IntervalData
{
  /**
   * Indicates whether this interval is enabled. Disabling an
   * interval clears its data.
   */
  private boolean enabled;
  
  /**
   * The number of samples available. 
   */
  private int sampleCount;

  /**
   * The number of timestamps available.
   */
  private int timestampCount;
  
  /**
   * The number of rows available. 
   */
  private int rowCount;
  
  /**
   * Timestamps of the samples.
   */
  private long[] timestamps;
  
  /**
   * The currently selected locale for date and time output.
   * The locale determines the formatting of timestamps. 
   */
  private Locale locale;

  /**
   * The collection of values by timestamp
   */
  private DoubleArrayCache cache;
  
  /**
   * Maps ids to the values stored through <code>setValue</code>.
   */
  private LongLongMap valueStore;
  
  /**
   * Creates a new, enabled data model.
   */
  public IntervalData()
  {
    this.enabled = true;
    this.locale = Locale.getDefault();
    this.valueStore = new LongLongMap();
    this.cache = new DoubleArrayCache();
  }

  /**
   * Sets the locale to use for rendering timestamps.
   */
  public final void setLocale(Locale s)
  {
    this.locale = s != null ? s : Locale.getDefault();
  }
  
  /**
   * Loads data about available samples from this record.
   */
  public final synchronized void load(ByteTokenizer response)
  {
    // The record must be non-null. Every load re-enables the interval, though an enabled attribute
    // later in the same record can turn it off again.
    Preconditions.checkNotNullWithMessage(MessageKeys.get(5276), response);
    
    this.enabled = true;
    
    // One scratch parser is reused to split each attribute at '='.
    final ByteTokenizer line = new ByteTokenizer('=');
    
    // Attributes apply in record order. An attribute whose value is missing keeps the previous
    // count.
    while (response.hasToken())
    {
      /* Scan the next name=value attribute. */
      response.transferTo(line);
      
      /* Process known attributes. */
      if (line.startsWith(MessageKeys.get(5297)))
        this.timestampCount = line.advance() ? (int)line.readLong() : this.timestampCount;
      
      else if (line.startsWith(MessageKeys.get(5303)))
        this.rowCount = line.advance() ? (int)line.readLong() : this.rowCount;
      
      else if (line.startsWith(MessageKeys.get(5308)))
      {
        // Timestamps and cached series are dropped only when the sample count actually changes.
        // Reloading the same count keeps them.
        int previous = this.sampleCount;
        this.sampleCount = line.advance() ? (int)line.readLong() : this.sampleCount;
        if (previous != this.sampleCount)
        {
        	// Sized from the timestamp count read so far, so that attribute has to come earlier in
        	// the record to take effect here.
        	this.timestamps = new long[timestampCount];
        	this.cache.clear();
        }
      }
      else if (line.startsWith(MessageKeys.get(5317)))
      {
        // A comma-separated list replaces the timestamps only when it is non-empty.
        if (line.advance())
          loadTimestamps(line.transferTo(new ByteTokenizer(',')));
      }
      else if (line.startsWith(MessageKeys.get(5321)))
      {
        // Disables only when a value is present and starts with key 5329. A bare attribute
        // enables. Disabling also clears the cached data.
        setEnabled(!line.advance() || !line.startsWith(MessageKeys.get(5329)));
      }
    }
  }

  /**
   * Expects a series id, then an id looked up through setValue's store, then one field per value.
   * Records with fewer than two delimiters are ignored.
   */
  public final synchronized void loadSeries(ByteTokenizer response)
  {
    if (response == null || response.countDelimiters() < 2)
    {
      return;
    }

    int seriesId = (int)response.readLong();
    // The second field is not used directly. It is mapped through valueAt to get the timestamp id.
    int timestampId = valueAt((int)response.readLong());
    // The two header fields are subtracted from the delimiter count.
    double[] values = new double[response.countDelimiters() - 2];
    for (int i = 0; i < values.length && response.hasToken(); i++)
    {
      // An empty field is stored as NaN, which formatValues skips.
      values[i] = !response.atDelimiter() ? response.readDecimalLong() : Double.NaN;
      response.advance();
    }

    // Replaces any earlier array stored for this series and timestamp pair.
    this.cache.set(seriesId, timestampId, values);
  }

  /**
   * Returns the array of data values of an interval.
   */
  public final synchronized double[] getValues(int seriesId, int timestampId)
  {
    return this.cache.get(seriesId, timestampId);
  }

  /**
   * Formats the values of a series as belonging to a particular time frame
   * (timestamp). Returns an empty string if no data is available.
   */
  public final synchronized String formatValues(int seriesId, int timestampId, boolean renderDate, boolean renderTime)
  {
    StringBuffer b = new StringBuffer();
    double[] v = getValues(seriesId, timestampId);
    // Prints nothing unless there is exactly one value per timestamp. A length mismatch yields an
    // empty string.
    for (int i = 0; v != null && timestamps != null && v.length == timestamps.length && i < v.length; i++)
    {
      // Non-positive timestamps, such as slots never filled, and NaN values are skipped.
      if (timestamps[i] > 0 && !Double.isNaN(v[i]))
      {
        b.append(formatTimestamp(timestamps[i], renderDate, renderTime));
        // Values are truncated toward zero, so 12.9 prints as 12.
        b.append((long)v[i]);
        b.append('\n');
      }
    }
    return b.toString();
  }

  public final void setValue(int seriesId, int value)
  {
    this.valueStore.put(seriesId, value);
  }

  public final int valueAt(int seriesId)
  {
    return (int) this.valueStore.get(seriesId);
  }

  /**
   * Returns the number of samples indexed by this interval.
   */
  public final synchronized int getSampleCount()
  {
    return this.sampleCount;
  }

  /**
   * Returns the current number of rows available.
   */
  public final synchronized int getRowCount()
  {
    return this.rowCount;
  }

  /**
   * Returns the array of data timestamps of each of the intervals.
   * This method returns a reference to the internal timestamps
   * buffer. Updates to the buffer by a loading thread will be
   * reflected in the returned array. A null value is returned if
   * no timestamps are available.
   */
  public final synchronized long[] getTimestamps()
  {
    return this.timestamps;
  }

  public final synchronized long getLastTimestamp()
  {
    // Returns 0 when there are no timestamps.
    return this.timestamps == null || this.timestamps.length <= 0 ? 0 : this.timestamps[this.timestamps.length - 1];
  }

  /**
   * Tells whether the interval is enabled and holds a timestamp.
   */
  public final synchronized boolean hasData()
  {
    return this.enabled && getLastTimestamp() > 0;
  }

  /**
   * Returns the length of one interval in seconds: the gap between the last two timestamps, or 0
   * with fewer than two.
   */
  public final synchronized int getIntervalSeconds()
  {
    if (this.timestamps == null || this.timestamps.length < 2)
    {
      return 0;
    }
    return (int) ((this.timestamps[this.timestamps.length - 1] - this.timestamps[this.timestamps.length - 2]) / 1000);
  }

  /**
   * Returns the seconds from now until the interval that follows the last timestamp ends;
   * negative once it has passed.
   */
  public final synchronized int getSecondsUntilNext()
  {
    return (int) ((getLastTimestamp() + getIntervalSeconds() * 1000L - System.currentTimeMillis()) / 1000);
  }

  /**
   * sampleCount, rowCount and enabled are kept. Timestamps return only through a later timestamp
   * list or a sample-count change.
   */
  public final synchronized void clear()
  {
  	cache.clear();
    timestamps = null;
    timestampCount = 0;
  }

  /**
   * Not synchronized itself. clear takes the lock.
   */
  public final void setEnabled(boolean v)
  {
    this.enabled = v;
    if (!v)
    {
      clear();
    }
  }

  public final synchronized boolean isEnabled()
  {
    return this.enabled;
  }

  /**
   * Loads timestamps from a list of comma-separated values.
   */
  private synchronized void loadTimestamps(ByteTokenizer response)
  {
    // An empty list leaves the current timestamps in place.
    if (response.countDelimiters() > 0)
    {
      timestamps = new long[response.countDelimiters()];
      // Stops early if tokens run out, leaving the remaining slots at 0.
      for (int i = 0; i < timestamps.length && response.hasToken(); i++)
      {
        this.timestamps[i] = response.readLong();
      }
    }
  }

  /**
   * Each prefix ends with the key 4131 text. With neither flag set, only values are printed.
   */
  private String formatTimestamp(long timestamp, boolean renderDate, boolean renderTime)
  {
    if (renderDate && renderTime)
    {
      return new StringBuffer().append(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, this.locale).format(new Date(timestamp))).append(MessageKeys.get(4131)).toString();
    }
    else if (renderDate)
    {
      return new StringBuffer().append(DateFormat.getDateInstance(DateFormat.SHORT, this.locale).format(new Date(timestamp))).append(MessageKeys.get(4131)).toString();
    }
    else if (renderTime)
    {
      return new StringBuffer().append(DateFormat.getTimeInstance(DateFormat.MEDIUM, this.locale).format(new Date(timestamp))).append(MessageKeys.get(4131)).toString();
    }
    else
    {
      return "";
    }
  }
}
