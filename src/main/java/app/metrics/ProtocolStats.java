package app.metrics;

import app.text.StringTable;
import app.util.Preconditions;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import java.util.ArrayList;

public class ProtocolStats extends Cache {
  /** Maintains protocol entries. */
  public ProtocolStats(int capacity, int size) {
    // The 9 passed here sits where HostPairStats passes 3 and PortPairStats passes 2; the latter
    // two are read back from MeterRegistry by that number.
    super(StringTable.get(13218), 9, capacity, size);
  } // ProtocolStats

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
    // The destination side is counted first, in counters 0 and 2; the source side below uses 1 and
    // 3, so one packet between two known hosts bumps both entries.
    FlowRecord flow = entryFor(packet.getDstAddr());
    // The byte counter grows by the packet offset, not by a payload or frame length.
    int len = packet.getEnd();
    if (flow != null) {
      flow.addCounter(0, 1);
      flow.addCounter(2, len);
      // Each side's expiry is stamped with the same shared packet value after its counters change.
      flow.setExpiresAt(Packet.getSharedValue());
    } // if (flow != null)
    flow = entryFor(packet.getSrcAddr());
    if (flow != null) {
      flow.addCounter(1, 1);
      flow.addCounter(3, len);
      // Counter 4 is bumped only for the sending side, and only when the frame's address type is
      // nonzero.
      if ((frame.getAddressType()) != 0)
        flow.addCounter(4, 1);
      flow.setExpiresAt(Packet.getSharedValue());
    } // if (flow != null)
  } // recordPacket()

  /**
   * Returns an array of FlowRecord objects whose address matches the given
   * pattern of address bytes, or null if none match.
   * Matching is done on the whole address if "force" is false. Otherwise, it
   * is done on any run of consecutive bytes in the address (1, 2, 3 or 4
   * bytes).
   */
  public final FlowRecord[] matchEntries(short[] pattern, boolean force) {
    Preconditions.checkNotNull(StringTable.get(-19045), pattern);
    ArrayList list = new ArrayList();
    BaseEntry next = null;
    // nextEntry(null) starts the walk; a null return ends it.
    while ((next = entries.nextAfter(next)) != null)
      if (matches(pattern, (FlowRecord)next, force))
        list.add((FlowRecord)next);
    // An empty result gives null rather than an empty array, so callers must test for null.
    return list.size() > 0 ? (FlowRecord[])list.toArray(new FlowRecord[0]) : null;
  } // matchEntries()

  /**
   * Indexes 6 and 7 are returned out of textual order; the value matters, not the order of the
   * tests.
   */
  public final int keyOf(String type) {
    if (StringTable.get(-20221).equalsIgnoreCase(type)) return 0; else
    if (StringTable.get(-20202).equalsIgnoreCase(type)) return 1; else
    if (StringTable.get(-20211).equalsIgnoreCase(type)) return 2; else
    if (StringTable.get(-20191).equalsIgnoreCase(type)) return 3; else
    if (StringTable.get(-19963).equalsIgnoreCase(type)) return 4; else
    if (StringTable.get(-19973).equalsIgnoreCase(type)) return 5; else
    if (StringTable.get(-19939).equalsIgnoreCase(type)) return 7; else
    if (StringTable.get(-20257).equalsIgnoreCase(type)) return 6; else
    if (StringTable.get(-20265).equalsIgnoreCase(type)) return 8; else
    return -1;
  } // typeIndex()

  //
  // Internals
  //

  /**
   * Returns the entry for this ip address, after updating it.
   */
  private FlowRecord entryFor(long ip) {
    // Address 0 never gets an entry, so both sides of recordPacket skip it.
    if (ip == 0)
      return (null);
    FlowRecord flow = (FlowRecord)getEntry(ip, 0, 0);
    if (flow == null) {
      flow = new FlowRecord(ip);
      put(flow);
    }
    // Bumping the serial and taking the dirty flag happen on every lookup, so a new entry gets its
    // creation time on first use.
    if (flow != null) {
      flow.nextSerial();
      if (flow.takeDirty())
        flow.setCreatedAt(Packet.getSharedValue());
    }
    return flow;
  } // entryFor()

  /**
   * Returns true if the entry's address matches this pattern, false
   * otherwise. Matching is done on the whole address if "force" is false.
   * Otherwise, it is done on any run of consecutive bytes in the address.
   */
  private boolean matches(short[] pattern,
                          FlowRecord entry, boolean force)
  {
    long srcAddr = entry.getSourceAddress();
    long addr;
    if (!force) {
      addr = 0;
      // The first element is masked with 0xffff, not 0xff, so values above 255 spill into bits
      // above the top byte and cannot match a 32-bit address.
      addr |= (((long)pattern[0]) & 0x0000ffff) << 24;
      if (pattern.length > 1)
        addr |= (((long)pattern[1]) & 0x000000ff) << 16;
      if (pattern.length > 2)
        addr |= (((long)pattern[2]) & 0x000000ff) << 8;
      if (pattern.length > 3)
        addr |= (((long)pattern[3]) & 0x000000ff) << 0;
      if (srcAddr == addr)
        return (true);
      else
        return (false);
    }
    // Patterns longer than 4 elements fall through every case and never match.
    switch (pattern.length) {
      case 4:
        addr = 0;
        addr |= (((long)pattern[0]) & 0x000000ff) << 24;
        addr |= (((long)pattern[1]) & 0x000000ff) << 16;
        addr |= (((long)pattern[2]) & 0x000000ff) << 8;
        addr |= (((long)pattern[3]) & 0x000000ff) << 0;
        if (srcAddr == addr)
          return (true);
        break;
      case 3:
        addr = 0;
        addr |= (((long)pattern[0]) & 0x000000ff) << 16;
        addr |= (((long)pattern[1]) & 0x000000ff) << 8;
        addr |= (((long)pattern[2]) & 0x000000ff) << 0;
        // Three bytes match either the high three (addr >> 8) or the low three of the address.
        if (((srcAddr & ~0x000000ffL) >> 8) == addr)
          return (true);
        if ((srcAddr & 0x00ffffffL) == addr)
          return (true);
        break;
      case 2:
        addr = 0;
        addr |= (((long)pattern[0]) & 0x000000ff) << 8;
        addr |= (((long)pattern[1]) & 0x000000ff) << 0;
        // Two bytes match the high, low or middle pair.
        if (((srcAddr & ~0x0000ffffL) >> 16) == addr)
          return (true);
        if ((srcAddr & 0x0000ffffL) == addr)
          return (true);
        if (((srcAddr & 0x00ffff00L) >> 8) == addr)
          return (true);
        break;
      case 1:
        // One byte matches any of the four address bytes.
        long a0 = (((long)pattern[0]) & 0x000000ff);
        if ((srcAddr & 0x000000ffL) == a0)
          return (true);
        if (((srcAddr & 0x0000ff00L) >> 8) == a0)
          return (true);
        if (((srcAddr & 0x00ff0000L) >> 16) == a0)
          return (true);
        if (((srcAddr & ~0x00ffffffL) >> 24) == a0)
          return (true);
        break;
    }
    return (false);
  } // matches()

} // ProtocolStats
