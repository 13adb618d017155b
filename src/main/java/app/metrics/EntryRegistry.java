/*
 * Keeps twelve named ResourceStats buckets in a Cache and updates them from captured frames.
 * recordPacket adds one packet and the frame length to counters 0 and 1 of the total bucket, of a
 * bucket picked by address type, of a size-range bucket and, for address type 2, of one more
 * bucket. nextEntry walks the buckets in array order, which expire uses to zero them; clear
 * expires and then empties the store.
 */
package app.metrics;

import java.io.IOException;

import com.bridalix.probe.net.MacFrame;

import text.StringTable;

public class EntryRegistry extends Cache {

    private static final String[] bucketNames = {
        StringTable.get(12911),
        StringTable.get(12923),
        StringTable.get(9583),
        StringTable.get(9617),
        StringTable.get(12939),
        StringTable.get(12956),
        StringTable.get(12980),
        StringTable.get(13005),
        StringTable.get(13030),
        StringTable.get(13056),
        StringTable.get(13083),
        StringTable.get(13102)
    };
    /**
     * Holds the objects stored into the cache by the constructor, indexed from 0; entry(n) reads
     * slot n - 1.
     */
    private ResourceStats[]           buckets     = new ResourceStats[bucketNames.length];

    public EntryRegistry(int pCapacity, int pMemLimit) {
        super(2, pCapacity, pMemLimit);

        for (int i = 0; i < bucketNames.length; i++) {
            // Keeps what put returns, so later updates reach the cached instance; the second
            // argument is the one-based position that entry() also uses.
            buckets[i] = (ResourceStats) put(new ResourceStats(bucketNames[i],
                    i + 1));
        }
    }

    /**
     * Maps a name, ignoring case, to the counter recordPacket fills: 0 for packets, 1 for bytes;
     * any other name gives -1.
     */
    public final int keyOf(String name) {
        if ((StringTable.get(-20265)).equalsIgnoreCase(name)) {
            return 0;
        }
        if ((StringTable.get(-20257)).equalsIgnoreCase(name)) {
            return 1;
        }
        return -1;
    }

    public final void recordPacket(MacFrame frame) {
        if (frame == null) {
            return;
        }

        int frameLen = frame.getEnd();

        // Packets
        entry(1).addCounter(0, 1);

        // Packet bytes
        entry(1).addCounter(1, frameLen);

        entry(1).nextSerial();

        // Entry for the address type
        BaseEntry typeEntry = null;

        // Address types other than 0, 1 and 2 leave typeEntry null, so only the total, size and
        // broadcast steps apply.
        switch (frame.getAddressType()) {
        case 0:
            typeEntry = entry(2);
            break;

        case 1:
            typeEntry = entry(4);
            break;

        case 2:
            typeEntry = entry(3);
            break;
        }

        if (typeEntry != null) {
            typeEntry.addCounter(0, 1);
            typeEntry.addCounter(1, frameLen);
            typeEntry.nextSerial();
        }

        BaseEntry sizeEntry = null;

        // Upper bounds are inclusive: a 100-byte frame fails the 64 test, passes 127 and lands in
        // entry(6), while 64 itself goes to entry(5), as do zero and negative lengths.
        if (frameLen <= 64) {
            sizeEntry = entry(5);

        } else if (frameLen <= 127) {
            sizeEntry= entry(6);

        } else if (frameLen <= 255) {
            sizeEntry= entry(7);

        } else if (frameLen <= 511) {
            sizeEntry= entry(8);

        } else if (frameLen <= 1023) {
            sizeEntry= entry(9);

        } else if (frameLen <= 1517) {
            sizeEntry= entry(10);

        } else if (frameLen >= 1518) {
            sizeEntry= entry(11);
        }

        // Size bucket
        if (sizeEntry != null) {
            sizeEntry.addCounter(0, 1);
            sizeEntry.addCounter(1, frameLen);
            sizeEntry.nextSerial();
        }

        // Broadcast packets
        if (frame.getAddressType() == 2) {
            entry(12).addCounter(0, 1);
            entry(12).addCounter(1, frameLen);
            entry(12).nextSerial();
        }
    }

    //----------------------------------
    // Public methods overrides
    //----------------------------------

    /* Retrieves the next entry; a null argument returns the first one.
     *
     * @param last Last entry
     *
     * @return entry object
     */
    public final synchronized BaseEntry nextEntry(BaseEntry last) {
        // A non-null last entry's getLastSeen value is used as the index of the next bucket; a
        // value of buckets.length or more ends the walk with null.
        if (last == null) {
            return buckets[0];
        } else if (last.getLastSeen() < buckets.length) {
            return buckets[(int) last.getLastSeen()];
        } else {
            return null;
        }
    }

    /* Resets all counters and the store. */
    public synchronized final void clear() {
        try {
            // never taken; keeps the IOException handler valid
            if (false) throw (IOException) null;
            expire();
            getStore().clear();
        }catch (IOException e) {
            // ignored
        }
    }

    public final synchronized void expire() {

        //
        // Find next entry
        ResourceStats entry = null;
        while ((entry = (ResourceStats) nextEntry(entry)) != null) {
            entry.setCounter(0, 0);
            entry.setCounter(1, 0);

            entry.hitsSnapshot = 0;
            entry.missesSnapshot = 0;
        }
    }

    //----------------------------------
    // Private methods
    //----------------------------------

    /**
     * Returns a packet type counter entry.
     *
     *
     * @param which Type of counter
     *
     * @return Counter entry
     */
    private ResourceStats entry(int which) {
        // One-based: entry(1) is buckets[0] and entry(12) is buckets[11]; 0 or 13 throws
        // ArrayIndexOutOfBoundsException.
        return buckets[which - 1];
    }


}
