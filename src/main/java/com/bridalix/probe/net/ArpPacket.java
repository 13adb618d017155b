/*
 * Decodes an ARP header into its opcode, hardware addresses and protocol addresses, keeping the
 * protocol addresses in the inherited srcAddr and dstAddr. It parses no inner layer. Its only
 * effect on the packet chain is to mark the root strict when an address matches the static key set
 * through Packet.setMatch.
 */
package com.bridalix.probe.net;

import strings.StringTable;

/**
 * Implementation of ARP packet decoding methods.
 */
public class ArpPacket extends Packet {

  private int opcode;
  private long senderHwAddr;
  private long targetHwAddr;

  /**
   * Public constructor.
   */
  public ArpPacket(final Packet parent) {
    // No enabled-protocol set is passed, so isEnabled answers false for every protocol.
    super(null, parent);
  }

  /*
   * Decodes the ARP header.
   */
  public final void parse(final byte[] data, final int pos, final int len) {
    super.parse(data, pos, len);

    // 0 - 1: Hardware type
    // 2 - 3: Protocol type
    // 4: hardware address length, 5: protocol address length

    if (data == null || pos < 0 || pos > data.length - 8) {
      return;
    }

    // Only the low octet of the two-octet opcode field is kept.
    opcode = data[pos + 6 + 1] & 0xFF;

    int hwAddrLen = data[pos + 4] & 0xFF;
    int protoAddrLen = data[pos + 5] & 0xFF;

    // Fields run from offset 8 in this order: sender hardware, sender protocol, target hardware,
    // target protocol; with widths 6 and 4 the target protocol address starts at 8+6+4+6 = 24.
    senderHwAddr = Packet.readUnsigned(data, pos + 8, hwAddrLen);
    srcAddr = Packet.readUnsigned(data, pos + 8 + hwAddrLen,
        protoAddrLen);
    targetHwAddr = Packet.readUnsigned(data, pos + 8 + hwAddrLen
        + protoAddrLen, hwAddrLen);
    dstAddr = Packet.readUnsigned(data, pos + 8 + hwAddrLen + protoAddrLen
        + hwAddrLen, protoAddrLen);

    // Opcodes 1 and 3 test the sender protocol address and opcodes 2 and 4 the target; setStrict
    // passes the flag up to the root packet.
    if ((opcode == 1 || opcode == 3) && Packet.matchesKey(srcAddr)) {
      setStrict(true);
    } else if ((opcode == 2 || opcode == 4) && Packet.matchesKey(dstAddr)) {
      setStrict(true);
    }
  }

  public final long getSenderHwAddr() {
    return senderHwAddr;
  }

  public final String getOpName() {
    String opName = null;
    switch (opcode) {
      case 1 :
        opName = StringTable.get(-24731);
        break;
      case 2 :
        opName = StringTable.get(-24719);
        break;
      case 3 :
        opName = StringTable.get(-24709);
        break;
      case 4 :
        opName = StringTable.get(-24696);
        break;
    }
    return opName;
  }

  /**
   * For debugging.
   */
  public final void dump(final int pos) {
    System.out.println(StringTable.get(-24787)
        + Ipv4Packet.toIpString(srcAddr) + StringTable.get(9747)
        + Ipv4Packet.toIpString(dstAddr));
    System.out.println(StringTable.get(-24775)
        + getOpName());
    System.out.println(StringTable.get(-24752)
        + MacFrame.formatMac(senderHwAddr) + StringTable.get(9747)
        + Ipv4Packet.toIpString(srcAddr));
    System.out.println();
  }
}
