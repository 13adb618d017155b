package com.bridalix.probe.net;

import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;

import java.util.BitSet;
import java.util.StringTokenizer;

import strings.StringTable;

/**
 * Defines properties and methods common to all packets.
 */
public class Packet {

  /**
   * Holds a reference to the caller's buffer; parse and init store it as given, and each layer of
   * one packet shares the same array.
   */
  protected byte[] data;
  private Packet nextLayer; // Reference to next (inner) subpacket.
  private Packet[] layers; // List of generic subpackets.
  private BitSet enabled; // Supported packet layers.
  /**
   * Shared by every Packet instance, so a layer built for an unregistered protocol is overwritten
   * by the next such packet parsed anywhere.
   */
  private static Packet scratch = new Packet(null, null); // Used when no layer is registered

  protected Packet parent; // Reference to previous (outer) subpacket.
  protected long srcAddr;
  protected long dstAddr;
  private long pathKey;
  private long parentPathKey;
  protected int end;
  protected boolean oversized;
  protected int headerLength;
  private int start;
  protected int protocol;
  private static long matchKey;
  private static int matchCode;
  protected int depth;
  private static long sharedValue;
  private boolean strict;

  /**
   * Constructor.
   * @param enabled BitSet of enabled protocol IDs.
   * @param parent Outer packet of this packet.
   */
  public Packet(final BitSet enabled, final Packet parent) {
    this.enabled = enabled;
    this.parent = parent;
  }

  /*
   * Stores the underlying buffer, the start position and the end offset,
   * and resets the depth.
   */
  public void parse(final byte[] data, final int start, final int end) {
    this.data = data;
    this.start = start;
    this.end = end;
    depth = 0;
  }

  public final long getSrcAddr() {
    return srcAddr;
  }

  public final long getDstAddr() {
    return dstAddr;
  }

  /**
   * Sets the ID of this packet in relation to its parent packet.
   * @param pathKey The ID of this packet.
   */
  public final void setPathKey(final long pathKey) {
    this.pathKey = pathKey;
  }

  /**
   * Returns the ID of this packet in relation to its parent packet.
   */
  public final long getPathKey() {
    return pathKey;
  }

  /**
   * Returns the path key set while parsing inner layers.
   */
  public final long getParentPathKey() {
    return parentPathKey;
  }

  public int getEnd() {
    return end;
  }

  public final boolean isOversized() {
    return oversized;
  }

  public final void setHeaderLength(final int inLen) {
    headerLength = inLen;
  }

  public final int getHeaderLength() {
    return headerLength;
  }

  public final int getStart() {
    return start;
  }

  public final static void setSharedValue(final long val) {
    sharedValue = val;
  }

  public final static long getSharedValue() {
    return sharedValue;
  }

  public final int getDepth() {
    return depth;
  }

  /**
   * Strictness lives only on the outermost packet; an inner layer forwards the call up its parent
   * chain.
   */
  public final void setStrict(final boolean b) {
    if (parent != null) {
      parent.setStrict(b);
    } else {
      strict = b;
    }
  }

  public final boolean isStrict() {
    if (parent != null) {
      return parent.isStrict();
    }
    return strict;
  }

  /**
   * Match state is static and thus shared by all packets and threads; ArpPacket compares addresses
   * against matchKey.
   */
  public final static void setMatch(final long key, final int code) {
    matchKey = key;
    matchCode = code;
  }

  public final static long getMatchKey() {
    return matchKey;
  }

  public final static boolean matchesKey(final long key) {
    return key == matchKey;
  }

  public final static boolean matchesCode(final int code) {
    return matchCode == code;
  }

  public final static int getMatchCode() {
    return matchCode;
  }

  public final boolean isEnabled(final int protocol) {
    return enabled != null ? enabled.get(protocol) : false;
  }

  public final void setLayer(final int position, final Packet packet) {
    // Position zero, negative positions and null packets are ignored without error.
    if (position <= 0 || packet == null) {
      return;
    }

    if (layers == null) {
      layers = new Packet[254];
    }

    // Grows the table to position + 1, capped at 65534 slots; a position of 65534 or above is then
    // still out of range and is dropped by the check below.
    if (position >= layers.length) {
      Packet[] tmp = new Packet[Math.min(position + 1, 65534)];
      System.arraycopy(layers, 0, tmp, 0, layers.length);
      layers = tmp;
    }

    if (position < layers.length) {
      layers[position] = packet;
    }
  }

  public final Packet getLayer(final int position) {
    if (layers == null || position < 0 || position >= layers.length) {
      return null;
    }
    return layers[position];
  }

  /**
   * Looks up the next inner subpacket and parses its contents.
   */
  protected final void parseLayer(final int protocol, final long srcAddr,
      final long dstAddr, final int end) {
    nextLayer = getLayer(protocol);

    if (nextLayer != null) {
      // Appends the protocol as a new low 16-bit group, e.g. pathKey 0x1 and protocol 6 give
      // 0x10006; groups shifted past bit 63 are lost after four levels.
      nextLayer.pathKey = pathKey << 16 | protocol & 0xFFFF;
      nextLayer.srcAddr = srcAddr;
      nextLayer.dstAddr = dstAddr;

      // The newest path key is recorded on the immediate parent, or on this packet when it is the
      // outermost.
      if (parent != null) {
        parent.parentPathKey = nextLayer.pathKey;
      } else {
        parentPathKey = nextLayer.pathKey;
      }

      nextLayer.parse(data, start + getHeaderLength(), end);
    } else {
      // With no registered layer the shared scratch packet stands in, so getNextLayer never
      // returns null after parseLayer.
      scratch.pathKey = pathKey << 16 | protocol & 0xFFFF;
      scratch.srcAddr = srcAddr;
      scratch.dstAddr = dstAddr;

      if (parent != null) {
        parent.parentPathKey = scratch.pathKey;
      } else {
        parentPathKey = scratch.pathKey;
      }

      scratch.init(data, start + getHeaderLength(), end, depth);
      nextLayer = scratch;
    }
  }

  /**
   * Returns the next protocol contained in this datagram.
   */
  public final Packet getNextLayer() {
    return nextLayer;
  }

  /*
   * Same as parse, but also sets the depth.
   */
  private void init(final byte[] data, final int start, final int end,
      final int depth) {
    this.data = data;
    this.start = start;
    this.end = end;
    this.depth = depth;
  }

  /**
   * Reports the number of 16-bit words needed to represent the given value.
   */
  public final static int countOctets(final long x) {
    if ((x & ~0xFFFFFFFFFFFFl) > 0xFFFFFFFFFFFFl) {
      return 4;
    }
    if ((x & ~0xFFFFFFFFl) > 0xFFFFFFFFl) {
      return 3;
    }
    if ((x & ~0xFFFFl) > 0xFFFFl) {
      return 2;
    }
    return 1;
  }

  /**
   * Returns the protocol path string for the given path key.
   */
  public final static String toPathString(long pathKey) {
    String path = "";
    int id = 0;
    // Stops at the first zero or negative key, so a key with the top bit set yields an empty
    // string.
    while (pathKey > 0) {
      id = (int) (pathKey & 0xFFFF);

      // A group of 0xFFFF is shown as -1, matching the -1 protocol that TransportPacket uses for
      // no match.
      if (id == 0xFFFF) {
        id = -1;
      }

      pathKey >>= 16;
      if (pathKey > 0) {
        path = StringTable.get(8850) + id + path;
      } else {
        path = id + path;
      }
    }
    return path;
  }

  /**
   * Converts a delimited protocol path string into a path key.
   * @param path Protocol path string.
   * @exception IllegalArgumentException If the string could not be parsed
   * correctly.
   */
  public final static long parsePath(final String path) {
    if (path == null) {
      throw new IllegalArgumentException(StringTable.get(10616));
    }

    long pathKey = 0;
    StringTokenizer st = new StringTokenizer(path, StringTable.get(8850));
    while (st.hasMoreTokens()) {
      try {
        // Each token keeps only its low 16 bits; "1" then "6" gives 0x10006, and more than four
        // tokens push the oldest out.
        pathKey = pathKey << 16 | Long.parseLong(st.nextToken()) & 0xFFFF;
      } catch (final NumberFormatException nfe) {
        throw new IllegalArgumentException(
            StringTable.get(10633)
            + path);
      } catch (final Throwable t) {
        if (ServerOptions.getInstance().isVerbose()) {
          Logger.getInstance().info(StringTable.get(10655) + t.getMessage());
        }
      } 
    }

    return pathKey;
  }

  /**
   * Parses a delimited list of integers and returns them in an array.
   */
  public final static int[] parseIntList(final String list) {
    if (list == null) {
      throw new IllegalArgumentException(StringTable.get(10616));
    }

    String s = list.trim();

    // One wrapping character is removed from the start and one from the end, where present.
    if (s.startsWith(StringTable.get(6465))
        || s.startsWith(StringTable.get(6460))) {
      s = s.substring(1);
    }
    if (s.endsWith(StringTable.get(6465))
        || s.endsWith(StringTable.get(6460))) {
      s = s.substring(0, s.length() - 1);
    }

    int i = 0;
    StringTokenizer st = new StringTokenizer(s, StringTable.get(8850));
    // Sized from the token count up front; a token that fails in another way leaves a trailing
    // zero slot.
    int vals[] = new int[st.countTokens()];
    while (st.hasMoreTokens()) {
      try {
        vals[i++] = Integer.parseInt(st.nextToken());
      } catch (final NumberFormatException nfe) {
        throw new IllegalArgumentException(
            StringTable.get(10633)
            + s);
      } catch (final Throwable t) {
        if (ServerOptions.getInstance().isVerbose()) {
          Logger.getInstance().info(
                  StringTable.get(-9571)
              + t.getMessage());
        }
      } 
    }
    return vals;
  }

  /**
   * Reads a series of bytes as an unsigned big-endian integer.
   * Only lengths of 4 and 6 octets are supported; other lengths give 0.
   * @param data Data to be read as an unsigned integer.
   * @param pos Starting position of first octet, inclusive.
   * @param len Number of octets to read.
   */
  public final static long readUnsigned(final byte[] data, final int pos,
      final int len) {
    // Bounds are checked before the length switch, so an unsupported length within bounds still
    // returns 0.
    if (data == null || pos < 0 || len < 0 || pos > data.length - len) {
      return 0L;
    }

    long val = 0;

    switch (len) {
      case 4 :
        val = (data[pos] & 0xFFL) << 24 | (data[pos + 1] & 0xFFL) << 16
            | (data[pos + 2] & 0xFFL) << 8 | data[pos + 3] & 0xFFL;
        break;
      case 6 :
        val = (data[pos] & 0xFFL) << 40 | (data[pos + 1] & 0xFFL) << 32
            | (data[pos + 2] & 0xFFL) << 24 | (data[pos + 3] & 0xFFL) << 16
            | (data[pos + 4] & 0xFFL) << 8 | data[pos + 5] & 0xFFL;
        break;
    }
    return val;
  }

  /**
   * Packs up to four 16-bit values into a long, the first value taking the
   * most significant position.
   * @param data Array of one to four 16-bit values.
   * @return The packed value, or 0 for a null array or any other length.
   */
  public final static long packInts(final int[] data) {
    if (data == null) {
      return 0;
    }
    long val = 0;
    switch (data.length) {
      case 4 :
        // Four values fill all 64 bits, e.g. {1,2,3,4} gives 0x0001000200030004; a first value of
        // 0x8000 or more makes the result negative.
        val = val | (long) (data[0] & 0xFFFF) << 48
            | (long) (data[1] & 0xFFFF) << 32 | (long) (data[2] & 0xFFFF) << 16
            | data[3] & 0xFFFF;
        break;
      case 3 :
        val = val | (long) (data[0] & 0xFFFF) << 32
            | (long) (data[1] & 0xFFFF) << 16 | data[2] & 0xFFFF;
        break;
      case 2 :
        val = val | (long) (data[0] & 0xFFFF) << 16 | data[1] & 0xFFFF;
        break;
      case 1 :
        val = val | data[0] & 0xFFFF;
        break;
    }
    return val;
  }

  /**
   * For debugging.
   */
  public final void dumpFromRoot() {
    if (parent != null) {
      parent.dump(0);
    } else {
      dump(0);
    }
  }

  /**
   * Prints a description of the packet contents.
   */
  public void dump(int pos) {
    // Stops four bytes before the end and shows at most 160 bytes from pos.
    int end = Math.min(getEnd() - 4, pos + 160);

    System.out.println(hexDump(data, pos, end));
  }

  /**
   * Generic debugging function.
   */
  public final static String hexDump(final byte[] data, final int start,
      final int end) {
    int byteNo = 0;

    int width = 16;
    int base = 0; // Gives row address.
    String result = "";
    String row = "";
    String hex = "";
    String strOut = "";
    int hexVal;

    // A null buffer gives an empty result; start and end are clamped to the array.
    int last = data != null ? Math.min(end, data.length) : 0;
    int i = Math.max(start, 0);
    while (i < last) {
      hexVal = data[i];

      hex = Integer.toHexString(hexVal); // Returns 32-bit if negative.

      if (hex.length() > 2) {
        hex = hex.substring(hex.length() - 2, hex.length());
      } else if (hex.length() == 1) {
        hex = StringTable.get(3406) + hex;
      }

      row += hex + StringTable.get(3411);

      char c = (char) data[i];
      // The byte is sign-extended before the char cast, so values of 0x80 and above become chars
      // above 127 and are printed as is.
      if (c >= 32 && c < 127 || c > 127) {
        strOut += c;
      } else {
        strOut += StringTable.get(8850);
      }

      i++;

      byteNo++;

      // Only complete 16-byte rows are appended; the bytes of a final partial row are dropped.
      if (byteNo >= width) {
        byteNo = 0;

        result = result + formatOffset(base) + StringTable.get(10127) + row
            + StringTable.get(3411) + strOut + StringTable.get(3294);

        base += width;
        row = "";
        strOut = "";
      }
    }
    return result;
  }

  /**
   * Left-pads offsets below 1000 to four characters.
   */
  private static String formatOffset(final int i) {
    if (i < 10) {
      return StringTable.get(-24791) + i;
    }
    if (i < 100) {
      return StringTable.get(3408) + i;
    }
    if (i < 1000) {
      return StringTable.get(3406) + i;
    }
    return i + "";
  }

}
