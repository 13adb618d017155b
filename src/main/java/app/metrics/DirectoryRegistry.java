/*
 * Builds a chart-ready series for one counter of one cache entry. It fetches raw samples and their
 * timestamps from the cache's store, converts them by the counter's unit kind and clamps them to
 * an optional limit. For kind 0 it also divides them by a power of a thousand chosen from the
 * largest value. From the result it derives the peak, a rounded axis scale, a decimal count, unit
 * labels and a text for the covered time range. All work happens in the constructor and the
 * getters only read what it filled; if the entry is absent or the newest sample is Long.MIN_VALUE,
 * the arrays stay null and the defaults remain.
 */
package app.metrics;

import app.util.Preconditions;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DirectoryRegistry {
   
   /**
    * Each array is the pair returned by getFirstLabel and getSecondLabel; the last four kinds have
    * an empty second label.
    */
   private static final String[] byteLabels = new String[] { StringTable.get(9343), StringTable.get(9343) };
   private static final String[] kiloLabels = new String[] { StringTable.get(9349), StringTable.get(9349) };
   private static final String[] megaLabels = new String[] { StringTable.get(9356), StringTable.get(9356) };
   private static final String[] gigaLabels = new String[] { StringTable.get(9363), StringTable.get(9363) };
   private static final String[] countLabels = new String[] { StringTable.get(-17188), StringTable.get(-17188) };
   private static final String[] timeLabels = new String[] { StringTable.get(9462), "" };
   private static final String[] dateLabels = new String[] { StringTable.get(9468), "" };
   private static final String[] percentLabels = new String[] { StringTable.get(9543), "" };
   private static final String[] powerLabels = new String[] { StringTable.get(-17181), "" };
	
   /**
    * Converted, clamped and scaled samples, with NaN where a sample was missing.
    */
   private double[] values;
   private long[] timestamps;
   /**
    * Same samples before clamping, used by getAverage.
    */
   private double[] rawValues;
   private double maxValue;
   private long scale = 100L;
   private String rangeLabel = "";
   private String[] labels = byteLabels;
   private long limit = -1L;
   /**
    * Largest clamped value before magnitude scaling; it picks both the divisor and the magnitude
    * labels.
    */
   private double maxRaw = 0.0D;
   
   public DirectoryRegistry(Cache cache, long address, int counter) throws IOException {
      this(cache, address, counter, -1L);
   }
   
   /**
    * A limit of zero or below disables clamping.
    */
   public DirectoryRegistry(Cache cache, long address, int counter, long limit) throws IOException {
      Preconditions.checkNotNull(cache);
      this.limit = limit;
      // Built before the entry check, so a missing entry still gets a range text.
      rangeLabel = buildRangeLabel(cache.getStore());
      if(cache.getEntry(address) == null) {
         return;
      }
      long[] rawData = cache.getStore().fetchValues(cache, address, counter);
      // Long.MIN_VALUE marks a missing sample; when the newest one is missing, no series is built.
      if(rawData != null && rawData.length > 0 && rawData[rawData.length - 1] != Long.MIN_VALUE) {
         timestamps = new long[rawData.length];
         long[] timeData = cache.getStore().getTimestamps();
         // Aligns the samples with the newest timestamps, the last rawData.length entries of the
         // store's array.
         System.arraycopy(timeData, timeData.length - rawData.length, timestamps, 0, rawData.length);
         values = new double[rawData.length];
         rawValues = new double[rawData.length];
         BaseEntry entry = cache.getEntry(address);
         int i;
         for(i = 0; i < rawData.length; ++i) {
            values[i] = Double.NaN;
            rawValues[i] = Double.NaN;
            if(rawData[i] != Long.MIN_VALUE) {
               values[i] = convertByUnit((double)rawData[i], cache.getMaxBytes(), entry.slotOf(counter));
               rawValues[i] = values[i];
               values[i] = limit > 0L && values[i] > (double)limit ? (double)limit : values[i];
               // maxRaw tracks the clamped value, so a limit also caps the chosen magnitude.
               maxRaw = Math.max(maxRaw, values[i]);
            }
         }
         // Only kind 0 is scaled; for example, a maxRaw of 2,500,000 divides every value by 1e6,
         // so 2,500,000 becomes 2.5.
         for(i = 0; entry.slotOf(counter) == 0 && i < values.length; ++i) {
            if(!Double.isNaN(values[i])) {
               values[i] = scaleByMagnitude(values[i], maxRaw);
               rawValues[i] = scaleByMagnitude(rawValues[i], maxRaw);
            }
         }
         for(i = 0; i < values.length; ++i) {
            if(!Double.isNaN(values[i])) {
               maxValue = Math.max(maxValue, values[i]);
            }
         }
         // All-NaN or all-zero data falls back to a peak of 100.
         maxValue = maxValue > 0.0D ? maxValue : 100.0D;
         scale = roundUpToMagnitude(maxValue);
         labels = selectLabels(entry.slotOf(counter), maxRaw);
      }
   }
	
   public final double[] getValues() {
      return values;
   }
   
   /**
    * Copies the samples newer than timestamp to the front, and each older sample shortens the
    * result by one; for example, timestamps 10, 20 and 30 with timestamp 15 give the values at 20
    * and 30.
    */
   public final double[] valuesSince(long timestamp) {
      if(values == null || timestamps == null) {
         return null;
      }
      double[] result = new double[values.length];
      int index = 0;
      for(int i = 0; values != null && i < values.length; ++i) {
         if(timestamps[i] <= timestamp) {
            double[] temp = new double[result.length - 1];
            System.arraycopy(result, 0, temp, 0, result.length - 1);
            result = temp;
         }
         else {
            result[index] = values[i];
            ++index;
         }
      }
      return result;
   }
   
   public final long getLastTimestamp() {
      return timestamps == null ? 0L : timestamps[timestamps.length - 1];
   }
   
   /**
    * Averages only the non-NaN unclamped values, then caps the result at the limit scaled the same
    * way as the series.
    */
   public final double getAverage() {
      double sum = 0.0D;
      int count = 0;
      for(int i = 0; rawValues != null && i < rawValues.length; ++i) {
         if(!Double.isNaN(rawValues[i])) {
            sum += rawValues[i];
            ++count;
         }
      }
      double average = sum / (double)count;
      return limit > 0L && average > scaleByMagnitude((double)limit, maxRaw) ? scaleByMagnitude((double)limit, maxRaw) : average;
   }
   
   public final double getMax() {
      return maxValue;
   }
   
   public final long getScale() {
      return scale;
   }
   
   /**
    * A scale of 3 gives 1 decimal and 50 gives 0; a scale of zero or below gives 3.
    */
   public final int getDecimals() {
      return scale < 0.1D ? 3 : scale < 1L ? 2 : scale < 10L ? 1 : 0;
   }
   
   public final String getRangeText() {
      return rangeLabel;
   }
   
   public final String getFirstLabel() {
      return labels[0];
   }
   
   public final String getSecondLabel() {
      return labels[1];
   }
   
   /**
    * Unit 0 gives value*8/maxBytes, so 1000 with maxBytes 100 becomes 80; unit 1 divides by
    * maxBytes; other units, or a maxBytes of zero or below, leave the value unchanged.
    */
   private double convertByUnit(double value, int maxBytes, int unit) {
      return unit == 0 && maxBytes > 0 ? value * 8.0D / (double)maxBytes : (unit == 1 && maxBytes > 0 ? value / (double)maxBytes : value);
   }
   
   private double scaleByMagnitude(double value, double maxRaw) {
      return maxRaw < 1000.0D ? value : (maxRaw < 1e+006D ? value / 1000.0D : (maxRaw < 1e+009D ? value / 1e+006D : value / 1e+009D));
   }
   
   /**
    * The kind is the entry's slotOf result for the counter; an unknown kind yields two empty
    * labels.
    */
   private String[] selectLabels(int kind, double maxRaw) {
      switch(kind) {
      case 0: 
         return magnitudeLabels(maxRaw);
      case 1: 
         return countLabels;
      case 2: 
         return timeLabels;
      case 3: 
         return dateLabels;
      case 4: 
         return percentLabels;
      case 5: 
         return powerLabels;
      default: 
         return new String[] {"", ""};
      }
   }
   
   private String[] magnitudeLabels(double maxRaw) {
      return maxRaw < 1000.0D ? byteLabels : (maxRaw < 1e+006D ? kiloLabels : (maxRaw < 1e+009D ? megaLabels : gigaLabels));
   }
   
   /**
    * Rounds up to the next multiple of the leading power of ten: 347 has 3 digits, so the
    * magnitude is 100 and the result is 400, while 300 stays 300; values below 1 end up as 1 after
    * the ceiling.
    */
   private long roundUpToMagnitude(double value) {
      int digits = 0;
      long whole = (long)value;
      while(whole > 0L) {
         whole /= 10L;
         ++digits;
      }
      double magnitude = Math.pow(10.0D, (double)(digits - 1));
      double scaled = value;
      if(scaled % magnitude != 0.0D) {
         scaled -= scaled % magnitude;
         scaled += magnitude;
      }
      return (long)Math.ceil(scaled);
   }
   
   /**
    * Counts the positive timestamps and reads the first of them at length-found, which relies on
    * the valid times sitting at the tail of the array.
    */
   private String buildRangeLabel(TimeBuckets buckets) {
      long[] times = buckets.getTimestamps();
      int found = 0;
      for(int i = 0; times != null && i < times.length; ++i) {
         if(times[i] > 0L) {
            ++found;
         }
      }
      if(found > 0) {
         String start = formatTime(times[times.length - found]);
         String endTime = formatTime(times[times.length - 1]);
         return new StringBuffer().append(start).append(StringTable.get(-17511)).append(endTime).toString();
      }
      return StringTable.get(-17145);
   }
   
   /**
    * A new formatter is made on each call, so none is shared between threads.
    */
   private String formatTime(long timestamp) {
      SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getInstance();
      formatter.applyPattern(StringTable.get(-17114));
      return formatter.format(new Date(timestamp));
   }
}
