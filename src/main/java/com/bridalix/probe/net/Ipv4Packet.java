/*
 * Decodes an IPv4 header and records its addresses, protocol number and header length, then hands
 * the rest of the buffer to the inner layer registered for that protocol through
 * Packet.parseLayer. Static helpers convert between dotted-quad strings, four raw octets and
 * unsigned 32-bit values, and isValidIp reports whether a string parses.
 */
package com.bridalix.probe.net;

import java.util.BitSet;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import app.util.Preconditions;
import strings.StringTable;

/**
 * Implementation of IPv4 packet decoding methods.
 */
public class Ipv4Packet extends Packet {

  /**
   * Public constructor.
   */
  public Ipv4Packet(final BitSet enabled, final Packet parent) {
    super(enabled, parent);
    if (enabled == null) {
      throw new IllegalArgumentException(StringTable.get(-15428));
    }
  }

  /*
   * Parses the IPv4 header. All offsets below take the form
   * [pkt_offset + data_offset].
   */
  public final void parse(final byte[] data, final int pos, final int len) {
    super.parse(data, pos, len);

    // The parent's oversized flag is cleared before the bounds check, so a short or null buffer
    // leaves it false.
    parent.oversized = false;
    if (data == null || pos < 0 || pos > data.length - 20) {
      return;
    }
    srcAddr = Packet.readUnsigned(data, pos + 12, 4);
    dstAddr = Packet.readUnsigned(data, pos + 16, 4);
    protocol = data[pos + 9] & 0xFF;

    // For example, a first octet of 0x45 gives 5 * 4 = 20 bytes.
    setHeaderLength((data[pos + 0] & 0xF) * 4); // Low 4 bits of the first octet.

    // Overall length.
    end = 0;
    end |= (data[pos + 2] & 0xFF) << 8;
    end |= data[pos + 2 + 1] & 0xFF;

    // end becomes the 16-bit overall-length field plus pos plus 4, and the inner layer receives
    // that value as its end.
    end += pos + 4;

    if (end > 1518) {
      parent.oversized = true;
    }

    parseLayer(protocol, srcAddr, dstAddr, end);
  }

  /**
   * Returns string containing standard dotted-quad IP.
   */
  public final static String toIpString(final long val) {
    StringBuffer str = new StringBuffer(15);

    // Only the low 32 bits are printed, most significant octet first; 3232235777 gives
    // 192.168.1.1.
    str.append(val >> 24 & 0xFFL);
    str.append('.');
    str.append(val >> 16 & 0xFFL);
    str.append('.');
    str.append(val >> 8 & 0xFFL);
    str.append('.');
    str.append(val & 0xFFL);

    return str.toString();
  }

  /**
   * Converts an IPv4 address string to a 32-bit long.
   * @exception IllegalArgumentException If the address is malformed.
   */
  public final static long ipToLong(final String ip) {
    return readUnsigned(parseIpBytes(ip), 0, 4);
  }

  public final static byte[] parseIpBytes(String ip) {
    Preconditions.checkNotBlank(StringTable.get(10717) + ip, ip);
    try {
      byte[] raw = new byte[4];
      ip = ip.trim();
      // Exactly four tokens are read. Fewer raise NoSuchElementException, which becomes an
      // IllegalArgumentException just like a non-numeric or out-of-range token. Tokens after the
      // fourth are ignored.
      StringTokenizer st = new StringTokenizer(ip, StringTable.get(8850));
      for (int i = 0; i < 4; i++) {
        int val = Integer.parseInt(st.nextToken());
        if (val < 0 || val > 255) {
          throw new NumberFormatException();
        }
        raw[i] = (byte) val;
      }
      return raw;
    } catch (final NumberFormatException nfe) {
      throw new IllegalArgumentException(
          StringTable.get(10743)
          + ip);
    } catch (final NoSuchElementException nsee) {
      throw new IllegalArgumentException(
          StringTable.get(10743)
          + ip);
    }
  }

  /**
   * Any IllegalArgumentException from parseIpBytes yields false.
   */
  public final static boolean isValidIp(final String ip) {
    try {
      parseIpBytes(ip);
      return true;
    } catch (final IllegalArgumentException iae) {
      return false;
    }
  }

  /**
   * For debugging.
   */
  public final void dump(final int pos) {
    System.out.println(StringTable.get(-24569)
        + toIpString(srcAddr) + StringTable.get(9747) + toIpString(dstAddr));
    System.out.println(StringTable.get(-24557) + getEnd());
    System.out.println(StringTable.get(-24537) + protocol);

    // The dump continues into the inner layer from the end of this header; with no inner layer,
    // the raw bytes are hex-dumped instead.
    Packet inner = getNextLayer();
    if (inner != null) {
      inner.dump(getStart() + getHeaderLength());
    } else {
      super.dump(getStart() + getHeaderLength());
    }
  }
}
