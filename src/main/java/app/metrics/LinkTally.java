/*
 * Counts traffic between a source and a destination address for a third address. It holds two
 * counters, each with a saved snapshot, and all of them are guarded by the object's lock. Slots 0
 * and 1 select counter A and counter B, while slotOf maps a counter index to the unit kind that
 * DirectoryRegistry uses. The entry renders itself as a display string, as a comma-separated row,
 * or as tagged text driven by a list of tag names.
 */
package app.metrics;

import app.archive.Account;
import com.bridalix.probe.alarm.AlarmStore;
import app.util.Preconditions;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

public class LinkTally extends BaseEntry {
   private long counterA;
   private long savedA;
   private long counterB;
   private long savedB;
   /**
    * Selects which of the two marker columns in writeRow may receive a colon.
    */
   private int mode;
   
   public LinkTally(long sourceAddress, long destAddress, long address, int mode) {
      this.sourceAddress = sourceAddress;
      this.destAddress = destAddress;
      this.address = address;
      this.mode = mode;
   }
   
   /**
    * Takes the newest of its own serial and both endpoints' update times, so a change to either
    * endpoint raises it.
    */
   public final long getSerial() {
      long result = super.getSerial();
      CacheEntry source = EntryCache.getInstance().getEntry(sourceAddress);
      CacheEntry dest = EntryCache.getInstance().getEntry(destAddress);
      if(source != null) {
         result = Math.max(result, source.getLastUpdated());
      }
      if(dest != null) {
         result = Math.max(result, dest.getLastUpdated());
      }
      return result;
   }
   
   public final String toString() {
      String base = new StringBuffer().append(CacheEntry.formatIpAddress(sourceAddress)).append(StringTable.get(9747)).append(CacheEntry.formatIpAddress(destAddress)).toString();
      RegistryEntry entry = Registry.getInstance().getEntry(address);
      if(entry != null) {
         return new StringBuffer().append(base).append(StringTable.get(3411)).append(entry.toString()).toString();
      }
      // Falls back to the formatted code when the registry has no entry for the address.
      return new StringBuffer().append(base).append(StringTable.get(3411)).append(RegistryEntry.formatCode(address)).toString();
   }
   
   /**
    * Slots other than 0 and 1 are ignored, as in addCounter and saveCounter.
    */
   public final synchronized void setCounter(int slot, long value) {
      switch(slot) {
      case 0: 
         counterA = value;
         break;
      case 1: 
         counterB = value;
      }
   }
   
   public final synchronized void addCounter(int slot, long delta) {
      switch(slot) {
      case 0: 
         counterA += delta;
         break;
      case 1: 
         counterB += delta;
      }
   }
   
   /**
    * Returns -1 for an unknown slot, which cannot be told apart from a counter that is really -1.
    */
   public final synchronized long getCounter(int slot) {
      switch(slot) {
      case 0: 
         return counterA;
      case 1: 
         return counterB;
      default: 
         return -1L;
      }
   }
   
   /**
    * Counter 0 maps to kind 1 (divide by maxBytes, count labels) and counter 1 maps to kind 0
    * (times 8 over maxBytes, magnitude labels).
    */
   public final int slotOf(int counter) {
      switch(counter) {
      case 0: 
         return 1;
      case 1: 
         return 0;
      default: 
         return -1;
      }
   }
   
   /**
    * Returns the sum of what writeLine reports for both slots.
    */
   public final int writeCounters(int index, OutputStream out) throws IOException {
      return writeLine(0, index, out) + writeLine(1, index, out);
   }
   
   public final synchronized void saveCounter(int slot) {
      switch(slot) {
      case 0: 
         savedA = counterA;
         break;
      case 1: 
         savedB = counterB;
      }
   }
   
   public final synchronized long getSavedCounter(int slot) {
      switch(slot) {
      case 0: 
         return savedA;
      case 1: 
         return savedB;
      default: 
         return -1L;
      }
   }
   
   /**
    * Byte 44 is a comma and 58 is a colon; the columns are last seen, alarm, marker, source,
    * marker, destination, an empty column, address, both counters, created and expires time.
    */
   public final void writeRow(Account account, OutputStream out, long since) throws IOException {
      Preconditions.checkNotNull(out);
      writeNumber(getLastSeen(), out);
      out.write(44);
      writeAlarmOrDefault(account, out);
      out.write(44);
      // The colon appears only when the mode matches and the masked address equals the fixed
      // pattern; mode 2 moves it to the column before the destination.
      if(mode == 1 && (address & 0x1080000060050L) == 290271070126160L) {
         out.write(58);
      }
      out.write(44);
      writeNumber(sourceAddress, out);
      out.write(44);
      if(mode == 2 && (address & 0x1080000060050L) == 290271070126160L) {
         out.write(58);
      }
      out.write(44);
      writeNumber(destAddress, out);
      out.write(44);
      out.write(44);
      writeNumber(address, out);
      out.write(44);
      writeNumber(getCounter(0), out);
      out.write(44);
      writeNumber(getCounter(1), out);
      out.write(44);
      writeNumber(getCreatedAt(), out);
      out.write(44);
      writeNumber(getExpiresAt(), out);
   }
   
   public final void writeTagged(String tags, Account account, OutputStream out) throws IOException {
      Preconditions.checkNotNull(StringTable.get(-20371), out);
      // Each tag becomes an opening and a closing element named after the tag, and a value is
      // written between them only for the known names, matched without regard to case, so unknown
      // tags give empty elements.
      StringTokenizer tokenizer = new StringTokenizer(tags, StringTable.get(10417));
      while(tokenizer.hasMoreTokens()) {
         String tag = tokenizer.nextToken();
         writeText(StringTable.get(6465), out);
         writeText(tag, out);
         writeText(StringTable.get(6460), out);
         if(StringTable.get(-21509).equalsIgnoreCase(tag)) {
            writeNumber(getLastSeen(), out);
         }
         if(StringTable.get(-20115).equalsIgnoreCase(tag)) {
            writeNamedAddress(sourceAddress, out);
         }
         if(StringTable.get(-20349).equalsIgnoreCase(tag)) {
            writeIpAddress(sourceAddress, out);
         }
         if(StringTable.get(-20103).equalsIgnoreCase(tag)) {
            writeNamedAddress(destAddress, out);
         }
         if(StringTable.get(-20307).equalsIgnoreCase(tag)) {
            writeIpAddress(destAddress, out);
         }
         if(StringTable.get(-20091).equalsIgnoreCase(tag)) {
            writeHostName(out);
         }
         if(StringTable.get(-20078).equalsIgnoreCase(tag)) {
            writeAddress(out);
         }
         if(StringTable.get(-20265).equalsIgnoreCase(tag)) {
            writeNumber(getCounter(0), out);
         }
         if(StringTable.get(-20257).equalsIgnoreCase(tag)) {
            writeNumber(getCounter(1), out);
         }
         // The alarm value is written only when a key other than -1 exists, and the store is asked
         // twice.
         if(StringTable.get(7776).equalsIgnoreCase(tag) && AlarmStore.getInstance().getAlarmKey(this, account) != -1L) {
            writeNumber(AlarmStore.getInstance().getAlarmKey(this, account), out);
         }
         writeText(StringTable.get(6462), out);
         writeText(tag, out);
         writeText(StringTable.get(6460), out);
      }
   }
}
