/*
 * Reads fields of a DNS message held in the shared packet byte array, with every offset taken from
 * getStart(): the response flag, the answer count, the first question name and the IPv4 addresses
 * in answer records. getAddresses calls fillAddresses twice, once to count and once to fill an
 * array of exactly that size. toString joins the question name with those addresses for responses.
 * Each reader returns 0 or null rather than reading past the end of data.
 */
package com.bridalix.probe.net;

import app.util.Preconditions;
import text.StringTable;

/**
 * DNS message packet.
 */
public class DnsMessage extends Packet {

	public DnsMessage(Packet parent) {
		super(null, parent);
		// The fixed 12-byte DNS header. Every read below indexes data from getStart().
		setHeaderLength(12);
	}

	public synchronized final void parse(byte [] records, int srcPos, int length) {
		super.parse(records, srcPos, length);
		// Marks the message strict when matchesKey accepts either the source or the destination
		// address.
		if (matchesKey(srcAddr) || matchesKey(dstAddr)) {
			setStrict(true);
		}
	}

	public final DnsMessage copy() {
		DnsMessage copy = new DnsMessage(null);
		byte [] bytes = new byte[data.length];
		System.arraycopy(data, 0, bytes, 0, data.length);
		// The copy parses its own byte array and has no parent, so it shares no array with this
		// message.
		copy.parse(bytes, getStart(), bytes.length);
		return copy;
	}

	public synchronized final int isResponse() {
		if (getStart() + 2 >= data.length) {
			return 0;
		}
		// The top bit of header byte 2 is the query/response flag: 0x81 gives 1 and 0x01 gives 0.
		return (data[getStart() + 2] & 0x80) >> 7;
	}

	public synchronized final int getAnswerCount() {
		if (getStart() + 6 + 1 >= data.length) {
			return 0;
		}
		// Header bytes 6 and 7 hold the count big-endian: 0x00 0x03 gives 3.
		return ((data[getStart() + 6] & 0xff) << 8) + (data[getStart() + 6 + 1] & 0xff);
	}

	public synchronized final String readName() {
		StringBuffer buf = new StringBuffer();
		// The question name starts right after the 12-byte header, as length-prefixed labels that
		// end in a zero byte.
		int nameLen, namePos = 12;

		for (;;) {
			if (getStart() + namePos >= data.length) {
				//name runs past the end of the packet
				return null;
			}
			nameLen = data[getStart() + namePos] & 0xff;
			if ((nameLen & 0xC0) == 0xC0) {
				//name offset encountered where normal name is expected
				return null;
			} else if (nameLen == 0) {
				//end of name encountered
				break;
			}
			++namePos;
			if (getStart() + namePos + nameLen > data.length) {
				//label runs past the end of the packet
				return null;
			}
			for (int i = 0; i < nameLen; ++i, ++namePos) {
				buf.append((char) data[getStart() + namePos]);
			}
			buf.append('.');
		}
		if (buf.length() > 0) {
			return buf.substring(0, buf.length() - 1);
		}
		return null;
	}

	public synchronized final long [] getAddresses() {
		// With no answers the result is null, not an empty array.
		if (getAnswerCount() == 0) {
			return null;
		}
		long [] addrs = null;
		int count;

		// The first pass only counts, so the array gets exactly the size the second pass fills.
		if ((count = fillAddresses(null)) != 0) {
			addrs = new long[count];
			fillAddresses(addrs);
		}
		return addrs;
	}

	public static final boolean isKnownAddress(long addr) {
		return addr == 290271070126133L || addr == 290271070847029L;
	}

	public synchronized final void dump(int level) {
		System.out.println(StringTable.get(-24685) + (isResponse() == 0? StringTable.get(-24662) : StringTable.get(-24652)));
		super.dump(getStart());
	}

	public synchronized final String toString() {
		String s = readName();
		long [] addrs;

		if (isResponse() == 1) {
			addrs = getAddresses();
			for (int i = 0; addrs != null && i < addrs.length; i++) {
				s += (StringTable.get(3411) + Ipv4Packet.toIpString(addrs[i]));
			}
		}
		return s;
	}

	private int fillAddresses(long [] addrs) {
		String s;

		if (Preconditions.isBlank(s = readName())) {
			return 0;
		}
		int count = getAnswerCount(), addrCount = 0;
		int pos = getStart() + 12 + s.length() + 6;
		int type, addrLen;

		for (int i = 0; i < count && pos < data.length; i++) {
			// Only answers whose name is a 2-byte pointer are decoded. For any other answer pos
			// stays where it is, so the remaining iterations add nothing.
			if ((data[pos] & 0xff & 0xC0) == 0xC0) {
				//answer name given as a compressed label
				if (pos + 3 >= data.length) {
					break;
				}
				type = ((data[pos+2] & 0xff) << 8) + (data[pos+3] & 0xff);
				// The step covers 2 pointer bytes, 2 type bytes, 2 class bytes and 4 TTL bytes,
				// which lands on the 2-byte data length.
				pos += (2 + 4 + 4);
				if (pos + 1 >= data.length) {
					break;
				}
				addrLen = ((data[pos] & 0xff) << 8) + (data[pos+1] & 0xff);

				// Type 1 with 4 data bytes is read as an IPv4 address. Other records are stepped
				// over by their data length.
				if (type == 1 && addrLen == 4) { //IPv4 address
					if (pos + 2 + 4 > data.length) {
						break;
					}
					// A null array means this is the counting pass.
					if (addrs != null) {
						if (addrCount >= addrs.length) {
							break;
						}
						addrs[addrCount] = Packet.readUnsigned(data, pos + 2, 4);
					}
					++addrCount;
				}
				pos += 2 + addrLen;
			}
		}
		return addrCount;
	}
}
