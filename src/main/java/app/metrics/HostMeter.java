/*
 * Keeps per-address frame and byte counters in an eight-column Cache, plus a persisted list of
 * addresses already seen. The constructor loads that list from ConfigStore. recordPacket credits
 * each frame to its source and destination entries, creating them through getOrCreateStats. expire
 * runs only while capture is stopped or paused; it appends new source addresses to the list,
 * writes the list back under the same config key, then runs the base expiry. The addresses array
 * and addressCount are shared by these paths, and addressCount marks the filled prefix.
 */
package app.metrics;

import app.util.Preconditions;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ProbeController;
import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import java.util.StringTokenizer;

/**
 * A meter keeping per-host frame statistics and the list of known hosts.
 *
 */
public class HostMeter extends Cache {
	
	//============================================================
    // Members
    //============================================================
    
    private long[] addresses;
    /**
     * Number of filled slots at the start of addresses; slots past it are unused zeros and are
     * never scanned.
     */
    private int    addressCount;

    //============================================================
    // Constructor
    //============================================================
    
    /**
     * Constructor for HostMeter
     * 
     * @param slotSize an int representing the number of buckets in the table
     * @param chainSize an int representing the maximum length of each chain
     */
    public HostMeter(int slotSize, int chainSize) {
        // The 8 passed here matches the eight counter columns that keyOf maps and recordPacket
        // fills.
        super(ResourceStrings.StringTable.get(13250), 
                8, slotSize, chainSize);
        // Runs after super, so the list exists before any frame is recorded or isNewAddress is
        // consulted.
        loadAddresses();
    }

	//============================================================
    // Public methods
    //============================================================

    /**
     * Returns the index of a named counter column.
     *
     * @param counterName a String representing the counter name to query
     * @return an int representing the mapped counter column index (0..7), or -1 if unknown
     */
    public final int keyOf(String counterName) {
        if (ResourceStrings.StringTable.get(-20221).equalsIgnoreCase(counterName)) {
            return 0;
        } else if (ResourceStrings.StringTable.get(-20211).equalsIgnoreCase(counterName)) {
            // The second name maps to column 2 and the third to column 1, so the mapping does not
            // follow the order of the checks.
            return 2;
        } else if (ResourceStrings.StringTable.get(-20202).equalsIgnoreCase(counterName)) {
            return 1;
        } else if (ResourceStrings.StringTable.get(-20191).equalsIgnoreCase(counterName)) {
            return 3;
        } else if (ResourceStrings.StringTable.get(-20181).equalsIgnoreCase(counterName)) {
            return 4;
        } else if (ResourceStrings.StringTable.get(-20164).equalsIgnoreCase(counterName)) {
            return 5;
        } else if (ResourceStrings.StringTable.get(-20148).equalsIgnoreCase(counterName)) {
            return 6;
        } else if (ResourceStrings.StringTable.get(-20131).equalsIgnoreCase(counterName)) {
            return 7;
        }
        return -1;
    }
    
    //============================================================
	// Overidden methods
	//============================================================

	public final void expire() {	    
	    // Throws IllegalStateException while capture is live: expiry proceeds only when the engine
	    // is stopped, the controller is not started, or it is paused.
	    Preconditions.check(
	            new IllegalStateException(ResourceStrings.StringTable.get(-22847)),
	                    !ProbeEngine.getInstance().isRunning() ||
	                    !ProbeController.getInstance().isStarted() ||
	                    ProbeController.getInstance().isPaused());
	    
	    String value;
		synchronized (this) {
	        ProcessValue entry = null;
		    // Appends each cached entry whose source address is not yet listed and marks it
		    // inactive; later entries with the same address find it listed, so no duplicates are
		    // added.
		    while ((entry = (ProcessValue) nextEntry(entry)) != null) {
	            if (isNewAddress(entry.sourceAddress)) {
	                // Grows the array first because the next line writes at index addressCount;
	                // once all 255 initial slots are full it becomes 510.
	                addresses = ensureCapacity(addresses, addressCount);

	                addresses[addressCount++] = entry.sourceAddress;
	                entry.setActive(false);
	            }
	        }

		    value = "";
		}

	    for (int index = 0; index < addressCount; index++) {
	        value = value + addresses[index] + 
	                ResourceStrings.StringTable.get(10417);
	    }
	    
	    // Strip a trailing separator
	    value = value.trim();
	    // Removes the separator only when it is the last character, so loadAddresses can parse the
	    // stored value back into the same list.
	    if (value.length() > 1 && 
	        value.lastIndexOf(ResourceStrings.StringTable.get(10417)) == value.length() - 1) {
	        value = value.substring(0, value.lastIndexOf(ResourceStrings.StringTable.get(10417)));
	    }            

	    // Saves the list under the key loadAddresses reads, so known addresses survive a restart;
	    // an empty list is stored as an empty string.
	    ConfigStore.getInstance().setValue(ResourceStrings.StringTable.get(13264), 
	            value);
	    super.expire();
	}

	public final void recordPacket(MacFrame macFrame) {
        if (macFrame == null) {
            return;
        }

        // --------- Updating statistics for the source address of the frame --------- 
        long          address;
	    ProcessValue stats;
	    int           length;

	    address = macFrame.getSrcAddr();
	    stats   = getOrCreateStats(address);
	    // getEnd supplies the frame length for every byte counter below.
	    length  = macFrame.getEnd();
	    if (stats != null) {
	        // The source gets one frame in column 0 and its length in column 2; the destination
	        // gets columns 1 and 3, plus 6 and 7 for address type 1 or 4 and 5 for type 2.
	        // Example: a 60-byte type-2 frame from A to B adds 1 and 60 to A's columns 0 and 2,
	        // and 1, 60, 1, 60 to B's columns 1, 3, 4 and 5.
	        stats.addCounter(0,  1);
	        stats.addCounter(2,   length);
	        stats.setExpiresAt(Packet.getSharedValue());
        }

        // --------- Updating statistics for the destination address of the frame --------- 
        address = macFrame.getDstAddr();
        stats   = getOrCreateStats(address);
        if (stats != null) {
            stats.addCounter(1,  1);
            stats.addCounter(3,   length);
            switch (macFrame.getAddressType()) {
            case 1:
                stats.addCounter(6,       1);
                stats.addCounter(7,        length);
                break;
            case 2:
                stats.addCounter(4,     1);
                stats.addCounter(5,      length);
                break;
            default:
                break;
            }
            stats.setExpiresAt(Packet.getSharedValue());
        }
    }
   
    //============================================================
    // Private methods
    //============================================================

	private ProcessValue getOrCreateStats(long source) {

	    ProcessValue stats;
	    
	    // Entries are keyed by the address alone, with the other two keys zero.
	    stats = (ProcessValue) getEntry(source, 0, 0);
	    if (stats == null) {
	        // A new entry is put into the cache first and starts active only if isNewAddress finds
	        // its address unlisted.
	        stats = new ProcessValue(source);
	        
	        // Insert into entry cache
	        put(stats);
	        
	        // Active only if the address is not yet known
	        stats.setActive(isNewAddress(stats.sourceAddress));
	    }
	    // Always true here, since a missing entry was just created; nextSerial runs on every
	    // lookup, and createdAt is set only when takeDirty returns true.
	    if (stats != null) {
	        stats.nextSerial();
	        if (stats.takeDirty()) {
	            stats.setCreatedAt(Packet.getSharedValue());
	        }
	    }
	    
	    return stats;
	}

	
	private void loadAddresses() {
	    String value;

	    ConfigStore.getInstance().setComment(ResourceStrings.StringTable.get(13264), 
	            ResourceStrings.StringTable.get(13290));
	    // Starts with 255 slots; ensureCapacity doubles the array as tokens are added.
	    addresses  =  new long[255];
	    value      =  ConfigStore.getInstance().getValue(ResourceStrings.StringTable.get(13264));
	    if (value != null && value.trim().length() > 0) {
	        StringTokenizer tokens;
	        boolean         invalid;

	        invalid = false;
	        // A non-numeric token is skipped and sets invalid, which logs the whole value once
	        // after the loop; other exceptions are logged only when error logging is on.
	        tokens  = new StringTokenizer(value, ResourceStrings.StringTable.get(10417));
	        while (tokens.hasMoreTokens()) {
	            try {
	                addresses = ensureCapacity(addresses, addressCount);

	                addresses[addressCount++] = Long.parseLong(tokens.nextToken());
	            } catch (NumberFormatException ex) {
	                invalid = true;
	            } catch (Exception ex) {
	                if (ServerOptions.getInstance().isLogErrors()) {
	                    Logger.getInstance().info(
	                            ResourceStrings.StringTable.get(13346) 
	                            + ex.getMessage());
	                }
	            }
	        }

	        if (invalid) {
	            Logger.getInstance().info(
	                    ResourceStrings.StringTable.get(13380) + value);
	        }
	    }
	}
	
	private long[] ensureCapacity(long[] set, int size) {
	    long[] newSet;
	    
	    if (set == null || size < set.length) {
	        return set;
	    }
	    
	    // Doubles the capacity when size has reached the length, copying each existing element; a
	    // full 255-slot array becomes 510.
	    newSet = new long[size << 1];
	    System.arraycopy(set, 0, newSet, 0, set.length);
	    return newSet;
	}
	
	private boolean isNewAddress(long address) {
	    boolean isNew;
	    
	    // Addresses with bit 40 set are never new, so they are never appended to the list or
	    // stored.
	    if ((address & 0x10000000000L) == 1099511627776L) {
	        return false;
	    }
	    
        isNew = true;
        try {
          // Linear scan of the filled prefix only; if it throws, the error is logged and the
          // address is still reported as new.
          for (int index = 0; index < addressCount; index++) {
              if (addresses[index] == address) {
                  return false;
              }
          }
        } catch (Exception ex) {
            if (ServerOptions.getInstance().isLogErrors()) {
                Logger.getInstance().info(
                        ResourceStrings.StringTable.get(-24816) 
                        + ex.getMessage());
            }
        }
      
	    return isNew;
	}
}
