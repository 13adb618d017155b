/*
 * Keeps MAC, IP and protocol filters in three lists, and listFor files each filter by its runtime
 * subclass. matches decides whether a MacFrame passes: it checks the frame's own addresses against
 * the MAC filters, its next layer's addresses against the IP filters and its parent path key
 * against the protocol filters. It stops at the first group that rejects. Within a group, a filter
 * whose enabled range holds a value admits the frame at once, and a disabled hit rejects unless a
 * later filter admits. A value that no filter covers passes.
 */
package com.bridalix.probe.net;

import app.util.Preconditions;
import java.util.ArrayList;
import text.StringTable;

public class FilterList {
	private ArrayList macFilters;
	private ArrayList ipFilters;
	private ArrayList protocolFilters;

	public FilterList() {
		macFilters      = new ArrayList();
		ipFilters       = new ArrayList();
		protocolFilters = new ArrayList();
	}

	/**
	 * A duplicate, as judged by the list's contains, is refused and reported with false.
	 */
	public synchronized final boolean addFilter(Range filter) {
		Preconditions.checkNotNull(StringTable.get(-27578), filter);
		if (!containsFilter(filter)) {
			ArrayList list = listFor(filter);
			list.add(filter);
			return true;
		}
		return false;
	}

	public synchronized final boolean containsFilter(Range filter) {
		Preconditions.checkNotNull(StringTable.get(-27578), filter);
		return (listFor(filter).contains(filter));
	}

	public synchronized final Range removeFilter(Range filter) {
		Preconditions.checkNotNull(StringTable.get(-27578), filter);
		// Returns its argument whether or not it was in the list.
		listFor(filter).remove(filter);
		return filter;
	}

	public synchronized final MacFilter[] getMacFilters() {
		// Returns null, not an empty array, when there are no MAC filters. The two getters below
		// follow the same rule.
		return (MacFilter []) (macFilters.size() > 0? macFilters.toArray(new MacFilter[0]) : null);
	}

	public synchronized final IpFilter[] getIpFilters() {
		return (IpFilter []) (ipFilters.size() > 0? ipFilters.toArray(new IpFilter[0]) : null);
	}

	public synchronized final ProtocolFilter[] getProtocolFilters() {
		return (ProtocolFilter []) (protocolFilters.size() > 0? protocolFilters.toArray(new ProtocolFilter[0]) : null);
	}

	public synchronized final ProtocolFilter[] getProtocolFiltersByPort(long portNum) {
		ArrayList protocolFiltersArray = new ArrayList();
		ProtocolFilter [] filters = getProtocolFilters();
		for (int i = 0; filters != null && i < filters.length; i++) {
			// Compares the bits above the low 16 of either bound: a min of 0x00500006 shifted
			// right by 16 gives 0x50, so it matches a portNum of 80.
			if (filters[i].getMin() >> 16 == portNum || filters[i].getMax() >> 16 == portNum) {
				protocolFiltersArray.add(filters[i]);
			}
		}
		return (ProtocolFilter []) (protocolFiltersArray.size() > 0? protocolFiltersArray.toArray(new ProtocolFilter[0]) : null);
	}

	public synchronized final void clearFilters() {
		macFilters.clear();
		ipFilters.clear();
		protocolFilters.clear();
	}

	public final boolean matches(MacFrame frame) {
		if (frame == null) {
			return false;
		} else if (macFilters.size() == 0 && ipFilters.size() == 0 && protocolFilters.size() == 0) {
			return true;
		}
		boolean matches = true;

		if (matches && macFilters.size() > 0) {
			// MAC filters use the same enabled/disabled scan as IP filters.
			matches = matchesIpFilters(macFilters, frame.getSrcAddr(), frame.getDstAddr());
		}
		// IP filters apply only when the frame has a next layer. Without one they are skipped
		// rather than failed.
		if (matches && frame.getNextLayer() != null && ipFilters.size() > 0) {
			matches = matchesIpFilters(ipFilters, frame.getNextLayer().getSrcAddr(), frame.getNextLayer().getDstAddr());
		}
		if (matches && protocolFilters.size() > 0) {
			matches = matchesProtocolFilters(protocolFilters, frame.getParentPathKey());
		}
		return matches;
	}

	private synchronized boolean matchesIpFilters(ArrayList filters, long srcAddr, long dstAddr) {
		Range filter;
		boolean matches = true;

		for (int i = 0; i < filters.size(); i++) {
			filter = (Range) filters.get(i);
			// For the filters [A disabled on src, B enabled on dst] the result is true: A sets
			// matches to false, then B returns early.
			if (filter.containsEnabled(srcAddr) || filter.containsEnabled(dstAddr)) {
				return true;
			} else if (filter.containsDisabled(srcAddr) || filter.containsDisabled(dstAddr)) {
				matches = false;
			}
		}
		return matches;
	}

	private synchronized boolean matchesProtocolFilters(ArrayList filters, long pathKey) {
		ProtocolFilter filter;
		boolean matches = true;

		for (int i = 0; i < filters.size(); i++) {
			filter = (ProtocolFilter) filters.get(i);
			if (filter.containsEnabled(pathKey)) {
				return true;
			} else if (filter.containsDisabled(pathKey)) {
				matches = false;
			}
		}
		return matches;
	}

	/**
	 * Any other Range subclass maps to null, so add, contains and remove then throw
	 * NullPointerException.
	 */
	private ArrayList listFor(Range filter) {
		if (filter instanceof MacFilter) {
			return macFilters;
		} else if (filter instanceof IpFilter) {
			return ipFilters;
		} else if (filter instanceof ProtocolFilter) {
			return protocolFilters;
		} else {
			return null;
		}
	}
}
