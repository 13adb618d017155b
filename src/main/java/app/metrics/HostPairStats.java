package app.metrics;

import app.text.StringTable;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;

/**
 * Maintains a list of link stats and reports them on demand.
 */
public class HostPairStats extends Cache {

  /** Maintains a list of host pairs. */
  public HostPairStats(int capacity, int size) {
    // The 3 here is the number UrlRecord uses to look this cache up in MeterRegistry.
    super(StringTable.get(13200), 3, capacity, size);
  } // HostPairStats

  //
  // Public interface
  //

  /**
   * Called when a MAC frame is received.
   */
  public final void recordPacket(MacFrame frame) {
    if (frame == null)
      return;
    Packet packet = frame.getNextLayer();
    if (packet == null)
      return;
    HostPairEntry pair = entryFor(packet.getSrcAddr(), 
                                  packet.getDstAddr());
    if (pair != null) {
      pair.addCounter(0, 1);
      // Bytes here grow by the frame offset, unlike ProtocolStats and PortPairStats, which use the
      // packet offset.
      pair.addCounter(1, frame.getEnd());
      pair.setExpiresAt(Packet.getSharedValue());
    }
  } // recordPacket()

  /**
   * Indexes match HostPairEntry counters: 0 packets, 1 bytes, 2 errors.
   */
  public final int keyOf(String type) {
    if (StringTable.get(-20265).equalsIgnoreCase(type)) return 0; 
    if (StringTable.get(-20257).equalsIgnoreCase(type)) return 1; 
    if (StringTable.get(-19973).equalsIgnoreCase(type)) return 2; 
    return -1;
  } // typeIndex()

  //
  // Internals
  //
 
  /**
   * Returns the entry for this pair of ip addresses, after updating it.
   */
  private HostPairEntry entryFor(long src, long dst) {
    // A zero on either side means no entry is made or updated.
    if (src == 0 || dst == 0)
      return (null);
    // Lookup is by the ordered pair, so A to B and B to A are kept as separate entries.
    HostPairEntry pair = (HostPairEntry)getEntry(src, dst, 0);
    if (pair == null) {
      pair = new HostPairEntry(src, dst);
      put(pair);
    }
    if (pair != null) {
      pair.nextSerial();
      if (pair.takeDirty())
        pair.setCreatedAt(Packet.getSharedValue());
    }
    return pair;
  } // entryFor()

} // HostPairStats
