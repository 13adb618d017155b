package streamutil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The NumberWriter class is provided to perform quickly the tasks of writing numeric values and free text to an output stream.
 */
public class NumberWriter {
	
	/**
	 * An array of bytes representing the Hexadecimal digits.
	 */
	private static final byte[] DIGITS = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * Writes the specified text to the target output stream.
	 * @param text An object containing text to write to the stream.
	 * @param target The output stream to write to.
	 * @return The number of characters written to the stream.
	 * @throws IOException If an error occurred accessing the target stream.
	 */
	public final static int writeString(String text, OutputStream target)
			throws IOException {
		// An empty string is rejected along with null, so callers must check for empty text
		// themselves.
		if (text == null || text.length() == 0)
			throw new IllegalArgumentException(ResourceStrings.StringTable
					.get(2543)
					+ text);
		if (target == null)
			throw new IllegalArgumentException(ResourceStrings.StringTable
					.get(2570));
		// Each char is written as a single byte, which keeps only its low 8 bits, so the text
		// should be ASCII or Latin-1.
		int i, length = text.length();
		for (i = 0; i < length; i++)
			target.write(text.charAt(i));
		return length;
	}
	
	/**
	 * Writes the specified 64-bit integer to the particular output stream.
	 * @param number The value to write to the stream.
	 * @param target The stream to write to.
	 * @return The number of characters required to represent the specified value.
	 * @throws IOException An error occured accessing the target stream.
	 */
	public final static int writeDecimal(long number, OutputStream target)
			throws IOException {
		if (target == null)
			throw new IllegalArgumentException(ResourceStrings.StringTable
					.get(2521));
		// Negative values take the slow path through string concatenation, so the '-' sign and
		// Long.MIN_VALUE are handled without special cases.
		if (number < 0) {
			return writeString(number + "", target);
		}
		// The divider is the largest power of ten not above the number. For example, 4321 gives
		// 1000, so the loop emits four digits.
		long divider = 1;
		if (number < 10L)
			divider = 1;
		else if (number < 100L)
			divider = 10L;
		else if (number < 1000L)
			divider = 100L;
		else if (number < 10000L)
			divider = 1000L;
		else if (number < 100000L)
			divider = 10000L;
		else if (number < 1000000L)
			divider = 100000L;
		else if (number < 10000000L)
			divider = 1000000L;
		else if (number < 100000000L)
			divider = 10000000L;
		else if (number < 1000000000L)
			divider = 100000000L;
		else if (number < 10000000000L)
			divider = 1000000000L;
		else if (number < 100000000000L)
			divider = 10000000000L;
		else if (number < 1000000000000L)
			divider = 100000000000L;
		else if (number < 10000000000000L)
			divider = 1000000000000L;
		else if (number < 100000000000000L)
			divider = 10000000000000L;
		else if (number < 1000000000000000L)
			divider = 100000000000000L;
		else if (number < 10000000000000000L)
			divider = 1000000000000000L;
		else if (number < 100000000000000000L)
			divider = 10000000000000000L;
		else if (number < 1000000000000000000L)
			divider = 100000000000000000L;
		else
			divider = 1000000000000000000L;
		// For the number 0 the divider stays at 1, so exactly one '0' is written.
		int count = 0;
		while (divider > 0) {
			// Dividing then taking modulo 10 picks out one digit, from the most significant to the
			// least.
			int current = (int) ((number / divider) % 10L);
			divider /= 10L;
			target.write(DIGITS[current]);
			count++;
		}
		return count;
	}
	
	/**
	 * Writes the specified 64-bit integer in lowercase hexadecimal to the particular output stream.
	 * @param number The value to write to the stream.
	 * @param target The stream to write to.
	 * @throws IOException An error occured accessing the target stream.
	 */
	public final static void writeHex(long number, OutputStream target)
			throws IOException {
		if (target == null)
			throw new IllegalArgumentException(ResourceStrings.StringTable
					.get(2521));
		// Long.toHexString prints a negative number as its 16-digit two's-complement form, with no
		// sign.
		if (number < 0) {
			writeString(Long.toHexString(number), target);
			return;
		}
		// The divider is the largest power of 16 not above the number. For example, 0x1a3 gives
		// 256, so the digits are 1, a and 3.
		long divider = 1;
		if (number < 16L)
			divider = 1;
		else if (number < 256L)
			divider = 16L;
		else if (number < 4096L)
			divider = 256L;
		else if (number < 65536L)
			divider = 4096L;
		else if (number < 1048576L)
			divider = 65536L;
		else if (number < 16777216L)
			divider = 1048576L;
		else if (number < 268435456L)
			divider = 16777216L;
		else if (number < 4294967296L)
			divider = 268435456L;
		else if (number < 68719476736L)
			divider = 4294967296L;
		else if (number < 1099511627776L)
			divider = 68719476736L;
		else if (number < 17592186044416L)
			divider = 1099511627776L;
		else if (number < 281474976710656L)
			divider = 17592186044416L;
		else if (number < 4503599627370496L)
			divider = 281474976710656L;
		else if (number < 72057594037927936L)
			divider = 4503599627370496L;
		else if (number < 1152921504606846976L)
			divider = 72057594037927936L;
		else
			divider = 1152921504606846976L;
		while (divider > 0) {
			int current = (int) ((number / divider) % 16L);
			divider /= 16L;
			target.write(DIGITS[current]);
		}
	}
}
