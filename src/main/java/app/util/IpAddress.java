/*
 * Validates and parses dotted numeric addresses and six-part hexadecimal hardware addresses. Each
 * isValid method first checks for blank input through Preconditions.checkNotBlank, then runs the
 * matching parser and turns its IllegalArgumentException into false. parseShortArray keeps up to
 * four decimal parts in 0..255, and parseDottedValues accepts parts in 0..65535. parseMacToLong
 * packs six hex bytes into one long through toLong.
 */
package app.util;

import app.check.ByteTokenizer;
import app.check.Preconditions;
import app.text.StringTable;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class IpAddress {
    public static final boolean isValidDotted(String ipAddress) {
        Preconditions.checkNotBlank(StringTable.get(9924), ipAddress);

        try {
            parseDotted(ipAddress);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    public static final boolean isValidIpv4(String ipAddress) {
        Preconditions.checkNotBlank(StringTable.get(9858), ipAddress);

        try {
            // Both checks are needed: parseShortArray reads at most four parts and ignores the
            // rest, so the token count on the same separator must be exactly 4, while
            // parseShortArray checks each part's range.
            return new StringTokenizer(ipAddress.trim(), StringTable.get(2830)).countTokens() == 4
                    && parseShortArray(ipAddress).length == 4;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    public static final boolean isValidMac(String macAddress) {
        Preconditions.checkNotBlank(StringTable.get(9808), macAddress);

        try {
            parseMacToLong(macAddress);
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    public static final short[] parseShortArray(String ipAddress) {
        Preconditions.checkNotBlank(new StringBuffer().append(StringTable.get(9877)).append(ipAddress).toString(), ipAddress);

        try {
            short[] shortArray = new short[4];
            int arrayLength = 0;

            ipAddress = ipAddress.trim();
            StringTokenizer tokenizer = new StringTokenizer(ipAddress, StringTable.get(2830));

            int i = 0;

            // Reads no more than four parts; fewer valid parts give a shorter array, for example
            // two parts give a length-2 result.
            while (tokenizer.hasMoreElements() && i < 4) {
                int octet = Integer.parseInt(tokenizer.nextToken());
                arrayLength++;

                // An out-of-range part is thrown as NumberFormatException, so it takes the same
                // path as non-numeric text and ends as IllegalArgumentException.
                if (!isOctet(octet))
                    throw new NumberFormatException();

                shortArray[i] = (short) octet;
                i++;
            }

            short[] outArray = new short[arrayLength];

            for (i = 0; i < arrayLength; i++)
                outArray[i] = shortArray[i];

            return outArray;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(9903)).append(ipAddress).toString());
        } catch (NoSuchElementException exception) {
            throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(9903)).append(ipAddress).toString());
        }
    }

    public static final long[] parseDotted(String ipAddress) {
        return parseDottedValues(ipAddress, false);
    }

    /**
     * With removeIllegalBoundingCharacters set, one leading and one trailing '.' are dropped
     * before parsing, so ".10.20." becomes "10.20".
     */
    public static final long[] parseDottedValues(String ipAddress, boolean removeIllegalBoundingCharacters) {
        Preconditions.checkNotBlank(StringTable.get(9941), ipAddress);

        if (removeIllegalBoundingCharacters) {
            ipAddress = stripBoundingDots(ipAddress);
        }

        ByteTokenizer tokenizer = new ByteTokenizer('.');
        tokenizer.reset(ipAddress.getBytes(), 0, ipAddress.length());

        int delimiterCount = tokenizer.countDelimiters();
        // The result array is sized by the tokenizer's delimiter count and filled in token order.
        long[] longArray = new long[delimiterCount];
        int i = 0;

        while (tokenizer.hasToken()) {
            try {
                // Each part must be a decimal from 0 to 65535; a negative, larger or non-numeric
                // part raises IllegalArgumentException with the input appended.
                long octet = Long.parseLong(tokenizer.readToken());

                if (octet < 0) {
                    throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(9977)).append(ipAddress).toString());
                }

                if (octet > 65535) {
                    throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(9977)).append(ipAddress).toString());
                }

                longArray[i] = octet;
                i++;
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(9977)).append(ipAddress).toString());
            }
        }

        return longArray;
    }

    public static final long parseMacToLong(String macAddress) {
        Preconditions.checkNotBlank(new StringBuffer().append(StringTable.get(9828)).append(macAddress).toString(), macAddress);

        // The trimmed string must give six bytes, which are packed big-endian with the first byte
        // in bits 40 to 47.
        short[] octets = parseMacOctets(macAddress.trim());
        return toLong(octets, 0, 6);
    }

    /**
     * Removes no more than one dot at each end.
     */
    private static String stripBoundingDots(String src) {
        if (src.charAt(0) == '.') {
            src = src.substring(1);
        }

        if (src.charAt(src.length() - 1) == '.') {
            src = src.substring(0, src.length() - 1);
        }

        return src;
    }

    private static boolean isOctet(int octet) {
        if (octet >= 0 && octet <= 255) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs exactly six parts on a table-string separator, each read as hex, so "0a" gives 10 and
     * "FF" gives 255; NumberFormatException extends IllegalArgumentException, so isValidMac's
     * catch also covers bad hex and out-of-range parts.
     */
    private static short[] parseMacOctets(String macAddress) {
        short[] octets = new short[6];
        macAddress = macAddress.trim();
        StringTokenizer tokenizer = new StringTokenizer(macAddress, StringTable.get(2277));
        if (tokenizer.countTokens() != 6) {
            throw new IllegalArgumentException(new StringBuffer().append(StringTable.get(5768)).append(macAddress).toString());
        }

        for (int i = 0; i < 6; i++) {
            int value = Integer.valueOf(tokenizer.nextToken(), 16);

            if (value < 0 || value > 255)
                throw new NumberFormatException(new StringBuffer().append(StringTable.get(5768)).append(macAddress).toString());

            octets[i] = (short) value;
        }

        return octets;
    }

    /**
     * Packs length bytes from offset big-endian, masking each with 255 so only its low 8 bits
     * count; {1, 2} with length 2 gives 258, while a null array or a length other than 1, 2, 3, 4
     * or 6 gives 0.
     */
    private static long toLong(short[] array, int offset, int length) {
        if (array == null)
            return 0L;

        long l = 0L;

        switch (length) {
            default:
                break;

            case 6:
                l = (array[offset] & 255L) << 40
                        | (array[offset + 1] & 255L) << 32
                        | (array[offset + 2] & 255L) << 24
                        | (array[offset + 3] & 255L) << 16
                        | (array[offset + 4] & 255L) << 8
                        | array[offset + 5] & 255L;
                break;

            case 4:
                l = (array[offset] & 255L) << 24
                        | (array[offset + 1] & 255L) << 16
                        | (array[offset + 2] & 255L) << 8
                        | array[offset + 3] & 255L;
                break;

            case 3:
                l = (array[offset] & 255L) << 16
                        | (array[offset + 1] & 255L) << 8
                        | array[offset + 2] & 255L;
                break;

            case 2:
                l = (array[offset] & 255L) << 8
                        | array[offset + 1] & 255L;
                break;

            case 1:
                l = array[offset] & 255L;
                break;
        }

        return l;
    }
}
