package com.bridalix.probe.util;

import app.util.DelimitedScanner;

import app.util.Preconditions;

import com.bridalix.probe.server.ServerOptions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Utility for checking IP addresses. Does not resolve host names!
 */
public class NetAddressUtil {
	public NetAddressUtil() {
	}

	/**
	* Returns the local IP address.
	* @return The local IP address encoded into a <code>long</code>
	*         or -1 if unresolved.
	* @see #formatAddress
	* @see #parseBytesToLong
	*/
	public static final long getLocalAddress() {
		try {
			return NetAddressUtil.bytesToLong(
					InetAddress.getLocalHost().getAddress(), 0, 4);
		} catch (UnknownHostException e) {
			Logger.getInstance().info(
					StringTable.get(10427) + e.getMessage());
		} catch (NullPointerException e) {
			Logger.getInstance().info(e.getMessage());
		}
		return -1;
	}

	/**
	 * Checks whether a string is a valid port.
	 * @param port The string to check
	 * @return <code>true</code> if valid
	 */
	public static final boolean isValidPort(String port) {
		Preconditions.checkNotNull(StringTable.get(-20875), port);
		int p = 0;
		try {
			// Input outside int range or with non-digits raises NumberFormatException and ends as
			// false.
			p = Integer.parseInt(port);

			return isValidPort(p);
		} catch (NumberFormatException e) {
		}
		return false;
	}

	/**
	 * Checks whether a number is a valid port.
	 * @param port The number to check
	 * @return <code>true</code> if valid
	 */
	public static final boolean isValidPort(int port) {
		// Accepts 0 through 65535 inclusive; zero counts as valid.
		if (port < 0 || port > 0xFFFF) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether a string is a valid IP number.
	 * @param ip The string to check
	 * @return <code>true</code> if valid
	 */
	public static final boolean isValidIpAddress(String ip) {
		Preconditions.checkNotNull(StringTable.get(21352), ip);
		try {
			parseDottedParts(ip);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether a string is a valid dotted IP number, ignoring a
	 * leading or trailing dot. Does not perform a dns lookup.
	 * @param host The string to check
	 * @return <code>true</code> if valid IP number
	 */
	public static final boolean isValidHostAddress(String host) {
		Preconditions.checkNotNull(StringTable.get(21352), host);
		try {
			// Only one leading and one trailing dot are stripped before the parts are checked.
			parseDotted(host, true);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if the string is IP v4 four octet address.
	 * @param ip The IPv4 string to check
	 * @return <code>true</code> if valid
	 */
	public static final boolean isValidFourPartAddress(String ip) {
		Preconditions.checkNotNull(StringTable.get(7245), ip);
		try {
			// Fewer than four octets parse without error, so the length check is what rejects
			// "10.1".
			short[] arr = parseOctets(ip);
			return arr.length == 4;
		} catch (IllegalArgumentException e) {
		}
		return false;
	}

	/**
	 * Checks if the string is a list of at most four valid IP octets.
	 * @param ip The string to check
	 * @return <code>true</code> if the string is a four part IP or a shorter IP
	 */
	public static final boolean isValidOctets(String ip) {
		Preconditions.checkNotNull(StringTable.get(7245), ip);
		StringTokenizer tokenizer = new StringTokenizer(ip,
				StringTable.get(8850));
		// Counting before parsing rejects five or more parts even when each is a valid octet.
		if (tokenizer.countTokens() > 4) {
			return false;
		}
		try {
			while (tokenizer.hasMoreTokens()) {
				// An empty string yields no tokens and therefore returns true.
				int num = Integer.parseInt(tokenizer.nextToken());
				if (num < 0 || num > 0xFF) {
					return false;
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether a string is a valid MAC address HEX string.
	 * @param mac The string to check
	 * @return <code>true</code> if valid
	 */
	public static final boolean isValidMacAddress(String mac) {
		Preconditions.checkNotNull(StringTable.get(-19536), mac);
		try {
			parseMacAddress(mac);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * Converts the IP address string to a <code>long</code>.
	 * Not fully qualified addresses are packed from the octets given.
	 * @param ip The IP address to parse
	 * @return The IP address encoded as a long number
	 * @throws IllegalArgumentException If the string contains invalid IP octets
	 * @see #formatAddress
	 * @see #isValidOctets
	 * @see #isValidIpAddress
	 * @see #getLocalAddress
	 */
	public static final long parseBytesToLong(String ip) {
		Preconditions.checkNotNull(StringTable.get(11800) + ip, ip);
		short[] octets = parseOctets(ip);
		// Packing uses the octet count, so "10.1" packs two bytes to 0x0A01 = 2561 instead of a
		// full address.
		return packBytes(octets, 0, octets.length);
	}

	/**
	 * Formats the IP address to a string.
	 * @param ip The IP address to format
	 * @return The given IP address as an IP4 string
	 * @throws IllegalArgumentException If the address has an invalid octet
	 * @see #parseBytesToLong
	 */
	public static final String formatAddress(long ip) {
		// Negative values are rejected up front; bits above the low 32 are silently ignored by the
		// formatter.
		Preconditions.checkTrue(StringTable.get(9410) + ip, ip >= 0);
		return buildDottedString(ip);
	}

	/**
	 * Extracts the octets out of a dotted string IP. On errors throws <code>IllegalArgumentException</code>.
	 * @param ddn IP to parse. 
	 * @return The parsed IP as an array of <code>short</code> octets
	 * Not fully qualified IPs are allowed.
	 * @exception IllegalArgumentException If the string contains invalid IP octets
	 */
	public static final short[] parseOctets(String ddn) {
		Preconditions.checkNotNull(StringTable.get(10717) + ddn, ddn);
		try {
			short[] octets = new short[4];
			int count = 0;
			ddn = ddn.trim();
			StringTokenizer octetsTokenizer = new StringTokenizer(ddn,
					StringTable.get(8850));
			int index = 0;
			int num = 0;
			// Tokens beyond the fourth are never read, so "1.2.3.4.5" parses as the first four
			// octets.
			while (octetsTokenizer.hasMoreElements() && index < 4) {
				num = Integer.parseInt(octetsTokenizer.nextToken());
				count++;
				if (!isValidOctet(num)) {
					throw new NumberFormatException();
				}
				octets[index++] = (short) num;
			}
			// The result holds exactly the parsed octets, which is how callers tell a partial
			// address from a full one.
			short[] result = new short[count];
			for (int i = 0; i < count; i++) {
				result[i] = octets[i];
			}
			return result;
		} catch (NumberFormatException e) {
			// Both the range check and a non-numeric token surface as the same
			// IllegalArgumentException.
			throw new IllegalArgumentException(StringTable.get(10743) + ddn);
		} catch (NoSuchElementException e) {
			throw new IllegalArgumentException(StringTable.get(10743) + ddn);
		}
	}

	/**
	 * Converts a dotted number string to a packed long, 16 bits per part.
	 * @param ddn <code>String</code> containing the dotted address to parse.
	 * @return The parsed IP as a <code>long</code>.
	 * @exception IllegalArgumentException If the string contains invalid IP octets
	 */
	public static final long parseDottedToLong(String ddn) {
		Preconditions.checkNotNull(StringTable.get(21369), ddn);
		// Each part takes 16 bits, e.g. "1.2" packs to (1 << 16) | 2 = 65538.
		return packParts(parseDottedParts(ddn));
	}

	/**
	 * Splits a dotted IP string into its parts.
	 * On errors throws <code>IllegalArgumentException</code>.
	 * @param ddn IP to parse. 
	 * @return The parsed IP as an array of <code>long</code> octets.
	 * Not fully qualified IPs are allowed.
	 * @throws IllegalArgumentException If the string contains invalid IP octets
	 */
	public static final long[] parseDottedParts(String ddn) {
		return parseDotted(ddn, false);
	}

	/**
	 * Splits a dotted IP string into its parts.
	 * On errors throws <code>IllegalArgumentException</code>.
	 * @param ddn IP to parse. 
	 * @return The parsed IP as an array of <code>long</code> parts.
	 * @see #parseDottedParts
	 * @throws IllegalArgumentException If the string contains invalid IP octets
	 * @throws IllegalArgumentException If <code>trimDots</code> is <code>false</code>
	 * and the input contains dots in a wrong manner, e.g. "1.1.1.1." or ".1.1.1.1"
	 */
	public static final long[] parseDotted(String ddn, boolean trimDots) {
		Preconditions.checkNotNull(StringTable.get(21369), ddn);
		if (trimDots) {
			ddn = trimDots(ddn);
		}
		long[] result = null;
		int index = 0;
		DelimitedScanner octetsTokenizer = new DelimitedScanner(
				'.');
		octetsTokenizer.reset(ddn.getBytes(), 0, ddn.length());
		// The array is sized from the token count before parsing, so every slot is filled when all
		// tokens parse.
		result = new long[octetsTokenizer.countTokens()];
		long num = 0;
		while (octetsTokenizer.hasNext()) {
			try {
				num = Long.parseLong(octetsTokenizer.nextToken());
				if (num < 0) {
					throw new IllegalArgumentException(StringTable.get(10633)
							+ ddn);
				}
				// Parts may reach 0xFFFF because packParts stores 16 bits per part.
				if (num > 0xFFFF) {
					throw new IllegalArgumentException(StringTable.get(10633)
							+ ddn);
				}
				result[index++] = num;
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(StringTable.get(10633) + ddn);
			}
		}
		return result;
	}

	/**
	* Returns the given MAC address as a <code>long</code>.
	* @param mac The MAC address to parse
	* @return The MAC address encoded as a long
	* @throws IllegalArgumentException If the given string is a invalid MAC address
	* @see #isValidMacAddress
	* @see #getLocalAddress
	*/
	public static final long parseMacAddress(String mac) {
		Preconditions.checkNotNull(StringTable.get(10687) + mac, mac);
		// Exactly six octets are required, so packing always uses all 48 bits, e.g.
		// 00:00:00:00:01:FF gives 511.
		return packBytes(parseMacOctets(mac.trim()), 0, 6);
	}

	/**
	 * Returns the part of the string after the first occurrence of a fixed
	 * marker, or the string itself if the marker is absent.
	 * @param text The string to strip
	 * @return The string without the part up to and including the marker
	 */
	public static final String substringAfterMarker(String text) {
		Preconditions.checkNotNull(StringTable.get(-16129), text);
		int pos = text.indexOf(StringTable.get(-16078));
		if (pos > -1) {
			// Skips the marker itself so the result starts right after it.
			return text.substring(pos+(new String(StringTable.get(-16078)).length()));
		}
		return text;
	}

	/**
	 * Sends the certain data to the server and writes all the response to the 
	 * output stream.
	 * @param data <code>String</code> containing the data to send.
	 * @param host The four part IP number of the host.
	 * @param port The host port.
	 * @param timeout The timeout value to be used in milliseconds.<br>
	 * zero or less - no timeout.
	 * @param out The output stream where to pipe the response
	 * @throws IOException If the connection or the transfer fails
	 */
	public static final void sendAndCopy(String data, String host, int port,
			int timeout, OutputStream out) throws IOException {
		Preconditions.checkNotNull(StringTable.get(13647), data);
		// Only four-part numeric addresses are accepted, so no host name lookup happens when
		// building the socket address.
		Preconditions.checkTrue(StringTable.get(13697),
				isValidFourPartAddress(host));
		Preconditions.checkTrue(StringTable.get(13739), port >= 0);
		Preconditions.checkNotNull(StringTable.get(13775), out);
		Socket socket = null;
		OutputStream to_server = null;
		InputStream from_server = null;
		try {
			InetSocketAddress adr = new InetSocketAddress(host, port);
			socket = new Socket();
			// A non-positive timeout falls back to a blocking connect with no limit.
			if (timeout > 0) {
				socket.connect(adr, timeout);
			} else {
				socket.connect(adr);
			}
			to_server = socket.getOutputStream();
			from_server = new BufferedInputStream(socket.getInputStream());
			to_server.write(data.getBytes());
			// Copies until the server closes its side; the request is not followed by a shutdown
			// of output.
			copyStream(from_server, out);
		} finally {
			// Close failures are only logged, so an exception from the transfer itself is never
			// masked.
			try {
				if (to_server != null) {
					to_server.close();
				}
				if (from_server != null) {
					from_server.close();
				}
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				if (ServerOptions.getInstance().isVerbose()) {
					Logger.getInstance().info(
							StringTable.get(13829) + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Checks whether the string starts with a fixed prefix.
	 * @param text The string to check
	 * @return <code>true</code> if the prefix is present
	 */
	public static final boolean hasPrefix(String text) {
		if (text.startsWith(StringTable.get(-16152))) {
			return true;
		}
		return false;
	}

	private static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 2400-byte chunks; a read of 0 bytes loops again, only -1 stops it.
		byte[] data = new byte[2400];
		int length = 0;
		while ((length = in.read(data)) >= 0) {
			out.write(data, 0, length);
		}
	}

	private static String trimDots(String str) {
		// An empty string, or one that becomes empty after the leading dot is removed, is
		// rejected as invalid.
		if (str.length() > 0 && str.charAt(0) == '.')
			str = str.substring(1);
		if (str.length() == 0)
			throw new IllegalArgumentException(StringTable.get(10633) + str);
		if (str.charAt(str.length() - 1) == '.')
			str = str.substring(0, str.length() - 1);
		return str;
	}

	private static String buildDottedString(long ip) {
		StringBuffer buf = new StringBuffer(15);
		int target = (int) (ip >> 24) & 0xFF;
		if (!isValidOctet(target)) {
			throw new IllegalArgumentException(StringTable.get(9432) + ip);
		}
		buf.append(target);
		buf.append('.');
		target = (int) (ip >> 16) & 0xFF;
		if (!isValidOctet(target)) {
			throw new IllegalArgumentException(StringTable.get(9432) + ip);
		}
		buf.append(target);
		buf.append('.');
		target = (int) (ip >> 8) & 0xFF;
		if (!isValidOctet(target)) {
			throw new IllegalArgumentException(StringTable.get(9432) + ip);
		}
		buf.append(target);
		buf.append('.');
		target = (int) ip & 0xFF;
		if (!isValidOctet(target)) {
			throw new IllegalArgumentException(StringTable.get(9432) + ip);
		}
		buf.append(target);
		return buf.toString();
	}

	private static boolean isValidOctet(int num) {
		if (num < 0 || num > 0xFF) {
			return false;
		}
		return true;
	}

	private static short[] parseMacOctets(String mac) {
		short[] octets = new short[6];
		String newMac = mac.trim();
		StringTokenizer maStringTokenizer = new StringTokenizer(newMac,
				StringTable.get(7463));
		if (maStringTokenizer.countTokens() != 6) {
			throw new IllegalArgumentException(
					StringTable.get(9752) + newMac);
		}
		for (int i = 0; i < 6; i++) {
			// Tokens are parsed as hex; a non-hex token throws NumberFormatException, which the
			// public callers see as IllegalArgumentException.
			Integer mem = Integer.valueOf(maStringTokenizer.nextToken(), 16);
			if (mem.intValue() < 0 || mem.intValue() > 0xFF) {
				throw new NumberFormatException(
						StringTable.get(9752) +
								newMac);
			}
			octets[i] = mem.shortValue();
		}
		return octets;
	}

	/**
	 * Sizes outside 1 to 4 return 0 just like a null array.
	 */
	private static long packParts(long[] arr) {
		if (arr == null) {
			return 0;
		}
		long result = 0;
		switch (arr.length) {
		case 1:
			result = arr[0] & 0xFFFFL;
			break;
		case 2:
			result = ((arr[0] & 0xFFFFL) << 16) |
					(arr[1] & 0xFFFFL);
			break;
		case 3:
			result = ((arr[0] & 0xFFFFL) << 32) |
					((arr[1] & 0xFFFFL) << 16) |
					(arr[2] & 0xFFFFL);
			break;
		case 4:
			result = ((arr[0] & 0xFFFFL) << 48) |
					((arr[1] & 0xFFFFL) << 32) |
					((arr[2] & 0xFFFFL) << 16) |
					(arr[3] & 0xFFFFL);
			break;
		}
		return result;
	}

	private static long packBytes(short[] arr, int pos, int size) {
		if (arr == null) {
			return 0;
		}
		long result = 0;
		// Sizes 5 and above 6 fall through and return 0.
		switch (size) {
		case 1:
			result = arr[pos] & 0x00FFL;
			break;
		case 2:
			result = ((arr[pos] & 0x00FFL) << 8) |
					(arr[pos + 1] & 0x00FFL);
			break;
		case 3:
			result = ((arr[pos] & 0x00FFL) << 16) |
					((arr[pos + 1] & 0x00FFL) << 8) |
					(arr[pos + 2] & 0x00FFL);
			break;
		case 4:
			result = ((arr[pos] & 0x00FFL) << 24) |
					((arr[pos + 1] & 0x00FFL) << 16) |
					((arr[pos + 2] & 0x00FFL) << 8) |
					(arr[pos + 3] & 0x00FFL);
			break;
		case 6:
			result = ((arr[pos] & 0x00FFL) << 40) |
					((arr[pos + 1] & 0x00FFL) << 32) |
					((arr[pos + 2] & 0x00FFL) << 24) |
					((arr[pos + 3] & 0x00FFL) << 16) |
					((arr[pos + 4] & 0x00FFL) << 8) |
					(arr[pos + 5] & 0x00FFL);
			break;
		}
		return result;
	}

	/**
	 * Only sizes 4 and 6 are packed; any other size returns 0.
	 */
	public static final long bytesToLong(byte[] arr, int pos, int size) {
		if (arr == null) {
			return 0;
		}
		long result = 0;
		switch (size) {
		case 4:
			result = ((arr[pos] & 0x00FFL) << 24) |
					((arr[pos + 1] & 0x00FFL) << 16) |
					((arr[pos + 2] & 0x00FFL) << 8) |
					(arr[pos + 3] & 0x00FFL);
			break;
		case 6:
			result = ((arr[pos] & 0x00FFL) << 40) |
					((arr[pos + 1] & 0x00FFL) << 32) |
					((arr[pos + 2] & 0x00FFL) << 24) |
					((arr[pos + 3] & 0x00FFL) << 16) |
					((arr[pos + 4] & 0x00FFL) << 8) |
					(arr[pos + 5] & 0x00FFL);
			break;
		}
		return result;
	}
}
