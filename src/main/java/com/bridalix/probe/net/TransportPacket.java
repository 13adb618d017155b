/*
 * Reads the source and destination ports from the first four bytes of a transport header fixed at
 * 8 bytes, picks one port as the protocol number and parses the inner layer registered for it
 * through Packet.parseLayer.
 */
package com.bridalix.probe.net;

import java.util.BitSet;

import strings.StringTable;

/**
 * Common functionality for transport protocol datagrams.
 */
public class TransportPacket extends Packet {

  private BitSet knownPorts;
  private int srcPort;
  private int dstPort;

  /**
   * Constructor.
   */
  public TransportPacket(final BitSet enabled, final Packet parent,
      final BitSet knownPorts) {
    super(enabled, parent);

    if (enabled == null) {
      throw new IllegalArgumentException(StringTable.get(-15428));
    }
    if (knownPorts == null) {
      throw new IllegalArgumentException(StringTable.get(-15410));
    }

    this.knownPorts = knownPorts;
    setHeaderLength(8);
  }

  /**
   * Parses data.
   */
  public final void parse(final byte[] data, final int pos, final int len) {
    super.parse(data, pos, len);

    if (data == null || pos < 0 || pos > data.length - 4) {
      return;
    }

    srcPort = 0;
    srcPort |= (data[pos + 0] & 0xFF) << 8;
    srcPort |= data[pos + 0 + 1] & 0xFF;

    dstPort = 0;
    dstPort |= (data[pos + 2] & 0xFF) << 8;
    dstPort |= data[pos + 2 + 1] & 0xFF;

    // A port below 1024 wins, the destination first, and depth records which side won, 2 or 1;
    // otherwise depth stays at the 0 that Packet.parse set. After that, equal ports, a single
    // enabled port or the known-ports set breaks the tie. Failing all of these, protocol is -1,
    // which finds no layer, so the shared scratch packet is used. For example, source 51000 and
    // destination 443 give protocol 443 and depth 2.
    if (dstPort < 1024) {
      protocol = dstPort;
      depth = 2;
    } else if (srcPort < 1024) {
      protocol = srcPort;
      depth = 1;
    } else if (srcPort == dstPort) {
      protocol = srcPort;
    } else if (isEnabled(srcPort) && !isEnabled(dstPort)) {
      protocol = srcPort;
    } else if (!isEnabled(srcPort) && isEnabled(dstPort)) {
      protocol = dstPort;
    } else if (isEnabled(srcPort) && isEnabled(dstPort)) {
      if (knownPorts.get(srcPort)) {
        protocol = srcPort;
      } else if (knownPorts.get(dstPort)) {
        protocol = dstPort;
      } else {
        protocol = -1;
      }
    } else {
      protocol = -1;
    }

    // len, the end given to this call, is passed on unchanged as the inner layer's end.
    parseLayer(protocol, srcAddr, dstAddr, len);
  }

  public final int getSrcPort() {
    return srcPort;
  }

  public final int getDstPort() {
    return dstPort;
  }

  /**
   * For debugging.
   */
  public final void dump(final int pos) {
    System.out.println(StringTable.get(-15383)
        + getSrcPort() + StringTable.get(9747) + getDstPort());

    Packet inner = getNextLayer();
    if (inner != null) {
      inner.dump(getStart() + getHeaderLength());
    } else {
      super.dump(getStart() + getHeaderLength());
    }
  }
}
