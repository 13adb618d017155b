/*
 * Keeps a cache of LinkTally entries, one per source address, destination address and parent path
 * key, each holding two counters. For each frame, recordPacket finds or creates the entry and adds
 * one packet and the packet's end offset.
 */
package app.metrics;

import app.text.StringTable;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;

public class PortPairStats extends Cache {
    public PortPairStats(int capacity, int size) {
        super(StringTable.get(13166), 2, capacity, size); }

    public final int keyOf(String type) {
        if (StringTable.get(-20265).equalsIgnoreCase(type)) return 0; else
        if (StringTable.get(-20257).equalsIgnoreCase(type)) return 1; else
        return -1;
    }

    public final void recordPacket(MacFrame frame) {
        if (frame == null)
            return;
        int depth = frame.getDepth();
        Packet packet = frame.getNextLayer();
        if (packet == null)
            return;
        long flowKey = frame.getParentPathKey();
        // The frame depth is passed as the fourth argument. It is only stored when a new entry is
        // created and is not part of the lookup key.
        LinkTally flow = entryFor(packet.getSrcAddr(), packet.getDstAddr(), flowKey, depth);
        if (flow != null) {
            flow.addCounter(0, 1);
            flow.addCounter(1, packet.getEnd());
            flow.setExpiresAt(Packet.getSharedValue());
        }
    }

    private LinkTally entryFor(long src, long dst, long srcPort, int destPort) {
        // A zero address or a zero path key means no entry. The caller then skips counting for
        // that packet.
        if (src == 0 || dst == 0 || srcPort == 0)
            return (null);
        // Lookup uses only the address pair and the path key. A later packet with the same three
        // values but a different depth reuses the first entry.
        LinkTally flow = (LinkTally)getEntry(src, dst, srcPort);
        if (flow == null) {
            flow = new LinkTally(src, dst, srcPort, destPort);
            put(flow);
        }
        if (flow != null) {
            flow.nextSerial();
            if (flow.takeDirty())
                flow.setCreatedAt(Packet.getSharedValue());
        }
        return flow;
    }

}
