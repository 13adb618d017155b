package app.metrics;

import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;

import text.StringTable;

public class FlowMeter extends Cache {

    public FlowMeter(int pCapacity, int pMemLimit) {
        // Each entry has four counters.
        super(StringTable.get(13184), 4, pCapacity, pMemLimit);
    }

    //
    // Key indexing
    //
    public final int keyOf(String key) {
        // Names map to indexes 0, 2, 1 and 3, the same pairing LinkEntry.writeTagged uses.
        if ((StringTable.get(-20221)).equalsIgnoreCase(key)) {
            return 0;
        }
        if ((StringTable.get(-20211)).equalsIgnoreCase(key)) {
            return 2;
        }
        if ((StringTable.get(-20202)).equalsIgnoreCase(key)) {
            return 1;
        }
        if ((StringTable.get(-20191)).equalsIgnoreCase(key)) {
            return 3;
        }
        return -1;
    }

    /**
     * Counts packets.
     *
     * @param frame Incoming packet
     */
    public final void recordPacket(MacFrame frame) {
        if (frame == null) {
            return;
        }

        Packet layer3packet = frame.getNextLayer();

        // Frames with no next-layer packet are not counted.
        if (layer3packet == null) {
            return;
        }

        long address = frame.getParentPathKey();

        int length = layer3packet.getEnd();

        // One shared time value is read here and used as the expiry for both entries of this
        // frame.
        long currentTime = Packet.getSharedValue();

        // Counters 0 and 2 of the destination entry
        LinkEntry entry = findOrCreateHost(layer3packet.getDstAddr(), address);

        // The destination entry gets +1 on counter 0 and +length on counter 2, and the source
        // entry gets counters 1 and 3. Both are keyed with the frame's host address. If source
        // equals destination, one entry receives all four updates.
        if (entry != null) {
            entry.addCounter(0, 1);
            entry.addCounter(2, length);
            entry.setExpiresAt(currentTime);
        }

        // Counters 1 and 3 of the source entry
        entry = findOrCreateHost(layer3packet.getSrcAddr(), address);

        if (entry != null) {
            entry.addCounter(1, 1);
            entry.addCounter(3, length);
            entry.setExpiresAt(currentTime);
        }
    }

    /**
     * Looks up the entry for the given address pair, creating and storing
     * it if it does not exist yet. The entry's serial is advanced and, if it
     * was dirty, its creation time is set.
     *
     * @param      address   the entry address.
     * @param      proto     the second key of the entry.
     *
     * @return     the entry, or null if either argument is zero.
     *
     */
    private LinkEntry findOrCreateHost(long address, long proto) {
        // A zero address or key yields null, so that side of the packet is skipped.
        if (proto == 0 || address == 0) {
            return null;
        }

        LinkEntry host = null;
        // The middle key is always 0 for these entries.
        LinkEntry entry = (LinkEntry) getEntry(address, 0, proto);

        if (entry == null) {
            host = new LinkEntry(address, proto);
            this.put(host);
        } else {
            host = entry;
        }

        // Refresh
        if (host != null) {
            host.nextSerial();

            // The creation time is set only when takeDirty reports the entry dirty, for example on
            // first use. Otherwise it is left as is.
            if (host.takeDirty()) { // Dirty: set creation time to the current shared value
                host.setCreatedAt(Packet.getSharedValue());
            }
        }

        return host;
    }

}
