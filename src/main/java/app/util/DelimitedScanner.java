package app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;

/**
 * Reads delimiter-separated tokens from a range of bytes, for example one line of a data file.
 * A position moves forward through the range as tokens are read; two delimiters in a row hold an
 * empty token, and a delimiter at the end of the range is followed by one more, empty, token.
 * Reading past the last token throws <code>NoSuchElementException</code>.
 */
public class DelimitedScanner {


  /* ---------------------------------------------------------------
   *  Data
   * --------------------------------------------------------------- */

  private byte [] data;
  /**
   * The range is data[start, start + count). pos is where the next token starts, or -1 once the
   * last token has been read.
   */
  private int start;
  private int count;
  private int pos = -1;
  private char delimiter;


  //
  // CONSTRUCTORS
  //

  /**
   * Constructor; reset gives the scanner its bytes.
   */
  public DelimitedScanner (char delimiter) {
    this.delimiter = delimiter;
  }


  /**
   * Scans the bytes of the string in the platform's default charset.
   */
  public DelimitedScanner (String data, char delimiter) {
    this (delimiter);
    byte [] bytes = data.getBytes ();
    reset (bytes, 0, bytes.length);
  }


  /**
   * Scans the first count bytes of data.
   */
  public DelimitedScanner (byte [] data, int count, char delimiter) {
    this (delimiter);
    reset (data, 0, count);
  }


  //
  // METHODS
  //

  /**
   * Scans length bytes of data from start on, from the first token.
   */
  public synchronized void reset (byte [] data, int start, int length) {
    Preconditions.checkNotNull (data);
    Preconditions.checkTrue (start >= 0 && length >= 0 && start + length <= data.length);

    this.data  = data;
    this.start = start;
    this.count = length;
    this.pos   = start;
  }


  /**
   * Returns the number of bytes in the range.
   */
  public final synchronized int getLength () {
    return count;
  }


  /**
   * Counts the tokens in the whole range, whatever the position: "a,b,c" and "a,,c" give 3, an
   * empty range 0.
   */
  public final synchronized int countTokens () {
    if (count == 0)
      return 0;

    int tokens = 1;
    for (int i = start; i < start + count; i++) {
      if (data [i] == delimiter)
        tokens++;
    }
    return tokens;
  }


  /**
   * Returns <code>true</code> if a token, possibly empty, remains to be read.
   */
  public final synchronized boolean hasNext () {
    int end = start + count;
    if (pos == end)
      return count > 0 && data [end - 1] == delimiter;

    return pos >= start && pos < end;
  }


  /**
   * Returns <code>true</code> if the current token is empty.
   */
  public final synchronized boolean isAtDelimiter () {
    ensureToken ();
    return tokenEnd () == pos;
  }


  /**
   * Moves past the current token and the delimiter after it.
   */
  public final synchronized void skipDelimiter () {
    ensureToken ();
    moveAfter (tokenEnd ());
  }


  /**
   * Moves to the given byte offset from the start of the range; seek(0) reads the range again
   * from its first token.
   */
  public final synchronized void seek (int offset) {
    Preconditions.checkTrue (offset >= 0 && offset <= count);
    pos = start + offset;
  }


  /**
   * Returns the length in bytes of the current token, 0 for an empty one.
   */
  public final synchronized int tokenLength () {
    ensureToken ();
    return tokenEnd () - pos;
  }


  /**
   * Reads the current token as a decimal number with an optional leading '-' and moves past it.
   * @throws NumberFormatException if the token is empty or not a number; the position stays
   */
  public final synchronized long nextDecimal () {
    ensureToken ();

    int end = tokenEnd ();
    long value = parseDecimal (pos, end);
    moveAfter (end);
    return value;
  }


  /**
   * Returns the current token as text, "" for an empty one, and moves past it.
   */
  public final synchronized String nextToken () {
    ensureToken ();

    int end = tokenEnd ();
    String token = new String (data, pos, end - pos);
    moveAfter (end);
    return token;
  }


  /**
   * Copies the current token into target at targetOff and moves past it.
   * @return the number of bytes copied
   */
  public final synchronized int readInto (byte [] target, int targetOff) {
    ensureToken ();

    int end = tokenEnd ();
    int length = end - pos;
    System.arraycopy (data, pos, target, targetOff, length);
    moveAfter (end);
    return length;
  }


  /**
   * Writes the next n tokens, with the delimiters between them, and moves past them and the
   * delimiter after the last one, so that a following call continues with the next token.
   * n of -1 writes everything from the position to the end of the range, 0 writes nothing.
   * @throws NoSuchElementException if fewer than n tokens remain
   */
  public final synchronized void writeFirstTokens (int n, OutputStream output) throws IOException {
    if (n == 0)
      return;

    ensureToken ();
    int from = pos;
    int end = start + count;
    if (n > 0) {
      for (int i = 0; i < n; i++) {
        ensureToken ();
        end = tokenEnd ();
        moveAfter (end);
      }
    } else {
      pos = -1;
    }

    output.write (data, from, end - from);
  }


  /**
   * Writes the last n tokens of the range, with the delimiters between them, whatever the
   * position, and ends the reading; a range of fewer tokens is written whole. n of -1 writes
   * everything from the position to the end of the range, like writeFirstTokens, and 0 writes
   * nothing.
   */
  public final synchronized void writeLastTokens (int n, OutputStream output) throws IOException {
    if (n == 0)
      return;

    if (n < 0) {
      writeFirstTokens (-1, output);
      return;
    }

    int end = start + count;
    int from = start;
    int tokens = 0;
    for (int i = end - 1; i >= start; i--) {
      if (data [i] == delimiter && ++tokens == n) {
        from = i + 1;
        break;
      }
    }

    output.write (data, from, end - from);
    pos = -1;
  }


  /**
   * Returns the whole range as text, whatever the position.
   */
  public String toString () {
    if (data == null)
      return "";

    return new String (data, start, count);
  }


  /**
   * Returns the index where the current token ends: the next delimiter or the end of the range.
   */
  private int tokenEnd () {
    int end = start + count;
    for (int i = pos; i < end; i++) {
      if (data [i] == delimiter)
        return i;
    }
    return end;
  }


  /**
   * Moves past the delimiter at tokenEnd, or to -1 if the token ended with the range.
   */
  private void moveAfter (int tokenEnd) {
    pos = (tokenEnd < start + count) ? tokenEnd + 1 : -1;
  }


  private long parseDecimal (int from, int to) {
    boolean negative = (from < to && data [from] == '-');
    int i = negative ? from + 1 : from;
    if (i == to)
      throw new NumberFormatException (new String (data, from, to - from));

    long value = 0;
    for (; i < to; i++) {
      int digit = data [i] - '0';
      if (digit < 0 || digit > 9)
        throw new NumberFormatException (new String (data, from, to - from));
      value = value * 10 + digit;
    }
    return negative ? -value : value;
  }


  private void ensureToken () {
    if (!hasNext ())
      throw new NoSuchElementException ();
  }
}
