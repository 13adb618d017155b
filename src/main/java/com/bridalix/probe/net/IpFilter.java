/*
 * Holds an enabled or disabled range of IPv4 addresses as unsigned 32-bit values, built from
 * dotted-quad strings through Ipv4Packet.ipToLong or from numbers, and prints the ends back
 * through Ipv4Packet.toIpString.
 */
package com.bridalix.probe.net;

import app.util.Preconditions;
import strings.StringTable;

/**
 * Defines a range of IPv4 addresses for filtering.
 */
public class IpFilter extends Range {

  /**
   * Constructor.
   * @param inMinIp Starting IP address.
   * @param inMaxIp Ending IP address.
   */
  public IpFilter(final String inMinIp, final String inMaxIp,
      final boolean enabled) {
    // A blank end takes the other end's value, so giving only one address yields a single-address
    // range.
    this(!Preconditions.isBlank(inMinIp) ? toLong(inMinIp) : toLong(inMaxIp),
        !Preconditions.isBlank(inMaxIp) ? toLong(inMaxIp) : toLong(inMinIp),
        enabled);
  }

  public IpFilter(final long inMinIp, final long inMaxIp,
      final boolean enabled) {
    super(inMinIp, inMaxIp, enabled);

    // Both ends must fit an unsigned 32-bit value, 0 to 4294967295; these checks run after the
    // Range constructor has stored them.
    Preconditions.checkTrue(StringTable.get(-27425),
        inMinIp >= 0 && inMinIp <= 4294967295l);

    Preconditions.checkTrue(StringTable.get(-27403),
        inMaxIp >= 0 && inMaxIp <= 4294967295l);
  }

  public final String getMinString() {
    return Ipv4Packet.toIpString(getMin());
  }

  public final String getMaxString() {
    return Ipv4Packet.toIpString(getMax());
  }

  public final String describe() {
    return StringTable.get(-27609)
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
    // A single-address range prints one address; otherwise both ends are joined by a separator.
    return (isSingle() ? getMinString() : getMinString() + StringTable.get(3413)
        + getMaxString())
        + StringTable.get(3411)
        + (isEnabled()
            ? StringTable.get(-28034)
            : StringTable.get(-28025));
  }

  private static long toLong(final String ip) {
    return Ipv4Packet.ipToLong(ip);
  }
}
