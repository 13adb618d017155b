/*
 * Holds an enabled or disabled range of 48-bit MAC addresses, parsed from strings by
 * MacFrame.parseMac or given as numbers, and formats the ends through MacFrame.formatMac.
 */
package com.bridalix.probe.net;

import app.util.Preconditions;
import strings.StringTable;

/**
 * Defines a range of MAC addresses that may be ignored or accepted
 * when applied to network data.
 */
public class MacFilter extends Range {

  /**
   * Constructor.
   * @param minMac Starting MAC address.
   * @param maxMac Ending MAC address.
   */
  public MacFilter(final String minMac, final String maxMac,
      final boolean enabled) {
    // A blank end takes the other end's value, so giving only one address yields a single-address
    // range.
    this(!Preconditions.isBlank(minMac)
        ? toLong(minMac)
        : toLong(maxMac), !Preconditions.isBlank(maxMac)
            ? toLong(maxMac)
            : toLong(minMac), enabled);
  }

  public MacFilter(final long minMac, final long maxMac,
      final boolean enabled) {
    super(minMac, maxMac, enabled);

    // Both ends must lie between 0 and 281474976710655, the largest 48-bit value; these checks run
    // after Range has stored them.
    Preconditions.checkTrue(StringTable.get(-27425),
        minMac >= 0 && minMac <= 281474976710655l);

    Preconditions.checkTrue(StringTable.get(-27403),
        maxMac >= 0 && maxMac <= 281474976710655l);
  }

  public final String getMinString() {
    return MacFrame.formatMac(getMin());
  }

  public final String getMaxString() {
    return MacFrame.formatMac(getMax());
  }

  public final String describe() {
    // Built from the same message fragments as IpFilter.describe, differing only in the leading
    // fragment.
    return StringTable.get(-27762)
        + MacFrame.formatMac(getMin())
        + StringTable.get(-27956)
        + StringTable.get(-27947)
        + MacFrame.formatMac(getMax())
        + StringTable.get(-27941)
        + StringTable.get(-27934)
        + isEnabled()
        + StringTable.get(-27923)
        + StringTable.get(-27911);
  }

  public final String toString() {
    // Unlike IpFilter, both ends are always printed, even when they are equal.
    return MacFrame.formatMac(getMin())
        + StringTable.get(3413)
        + MacFrame.formatMac(getMax())
        + StringTable.get(3411)
        + (isEnabled()
            ? StringTable.get(-28034)
            : StringTable.get(-28025));
  }

  private static long toLong(final String inStr) {
    return MacFrame.parseMac(inStr);
  }
}
