/*
 * Holds an enabled or disabled range of protocol path keys, built from a protocol name and one or
 * two ports that protocolId adds onto a fixed base for each name. containsEnabled and
 * containsDisabled test a full path key against the range and also compare its shorter prefixes.
 * The range prints as path strings through Packet.toPathString.
 */
package com.bridalix.probe.net;

import app.util.Preconditions;
import strings.StringTable;

/**
 * Defines a range of protocol path keys. Each protocol in a path occupies
 * 16 bits, with the outermost protocol in the most significant position.
 */
public class ProtocolFilter extends Range {

  /**
   * Constructor.
   */
  public ProtocolFilter(final String proto, final String strMinPort,
      final String strMaxPort, final boolean enabled) {
    // A blank port falls back to the other one; if both are blank, Integer.parseInt throws
    // NumberFormatException.
    this(protocolId(proto, Preconditions.isBlank(strMinPort)
        ? Integer.parseInt(strMaxPort)
        : Integer.parseInt(strMinPort)), protocolId(proto,
            Preconditions.isBlank(strMaxPort)
                ? Integer.parseInt(strMinPort)
                : Integer.parseInt(strMaxPort)), enabled);
  }

  public ProtocolFilter(final long minPort, final long maxPort,
      final boolean enabled) {
    super(minPort, maxPort, enabled);

    // Keys must lie between 1 and 562949953421311, that is 2^49 - 1.
    Preconditions.checkTrue(StringTable.get(-27538),
        minPort >= 1 && minPort <= 562949953421311l);

    Preconditions.checkTrue(StringTable.get(-27519),
        maxPort >= 1 && maxPort <= 562949953421311l);
  }

  public final boolean containsEnabled(final long port) {
    return matches(port, true);
  }

  public final boolean containsDisabled(final long port) {
    return matches(port, false);
  }

  public final String getMinString() {
    return formatPort(getMin());
  }

  public final String getMaxString() {
    return formatPort(getMax());
  }

  public final String getProtocolName() {
    // Each test covers one of the four bases that protocolId uses, plus 0 to 65535, so this
    // recovers the name that built the minimum key; any other key gives an empty string.
    if (getMin() >= 65536 && getMin() <= 131071) {
      return StringTable.get(-27901);
    } else if (getMin() >= 4429185024l && getMin() <= 4429250559l) {
      return StringTable.get(7264);
    } else if (getMin() >= 290271070126080l && getMin() <= 290271070191615l) {
      return StringTable.get(8021);
    } else if (getMin() >= 290271070846976l && getMin() <= 290271070912511l) {
      return StringTable.get(8025);
    }

    return "";
  }

  public final String describe() {
    return StringTable.get(-28016)
        + getProtocolName()
        + StringTable.get(-27976)
        + StringTable.get(-27964)
        + getMinString()
        + StringTable.get(-27956)
        + StringTable.get(-27947)
        + getMaxString()
        + StringTable.get(-27941)
        + StringTable.get(-27934)
        + isEnabled()
        + StringTable.get(-27923)
        + StringTable.get(-27911);
  }

  public final String toString() {
    return (isSingle() ? Packet.toPathString(getMin())
        : Packet.toPathString(getMin())
            + StringTable.get(3413)
            + Packet.toPathString(getMax()))
        + StringTable.get(3411)
        + (isEnabled()
            ? StringTable.get(-28034)
            : StringTable.get(-28025));
  }

  /**
   * For the first name the key is 65536 + port, so port 80 gives 65616, whose low 16 bits hold the
   * port.
   */
  private static long protocolId(final String proto, final int port) {
    Preconditions.checkNotBlank(StringTable.get(-27470)
        + proto, proto);
    if (StringTable.get(-27901).equals(proto)) {
      return 65536l + port;
    } else if (StringTable.get(7264).equals(proto)) {
      return 4429185024l + port;
    } else if (StringTable.get(8021).equals(proto)) {
      return 290271070126080l + port;
    } else if (StringTable.get(8025).equals(proto)) {
      return 290271070846976l + port;
    }

    throw new IllegalArgumentException(
        StringTable.get(-27443)
        + proto);
  }

  private boolean matches(final long port, final boolean enabled) {
    // A call matches only when the requested flag equals this filter's own enabled flag.
    if (enabled && !isEnabled()) {
      return false;
    }
    if (!enabled && isEnabled()) {
      return false;
    }

    // Keys of 2^48 and above also match on their top 16 and top 32 bits, keys from 2^32 upward
    // also match on their top 32 bits, and keys below 65536 never match. For example, a filter of
    // 65616 matches key 65616 << 16 | 443 = 4300210619, because shifting that key right by 16
    // gives 65616.
    if (port >= 281474976710656l) {
      if (port >> 32 >= getMin() && port >> 32 <= getMax() || port >> 16 >= getMin()
          && port >> 16 <= getMax() || port >= getMin() && port <= getMax()) {
        return true;
      }
    } else if (port >= 4294967296l) {
      if (port >> 16 >= getMin() && port >> 16 <= getMax() || port >= getMin()
          && port <= getMax()) {
        return true;
      }
    } else if (port >= 65536) {
      if (port >= getMin() && port <= getMax()) {
        return true;
      }
    }
    return false;
  }

  private String formatPort(final long port) {
    // Keeps only the low 16 bits, so 65616 prints as 80.
    return new StringBuilder().append(port & 0xFFFF).append("")
            .toString();
  }
}
