package app.util;

import core.StringTable;

import java.io.IOException;
import java.io.InputStream;

/* --------------------------------------------------------------------------------
 * This I/O class is line-oriented, it simplifies working with raw InputStream
 * composed of lines.<br/>
 * --------------------------------------------------------------------------------
 *
 * @see LineReader#readChunk(byte[])
 * @see LineReader#readLine
 * @see LineReader#reset(InputStream)
 */
public class LineReader {


/* ---------------------------------------------------------------
 *  Data
 * --------------------------------------------------------------- */

  /**
   * The given input stream contains byte array.
   */
  private InputStream input;

  /**
   * Grows by 8192 bytes when full.
   */
  private byte [] buffer;

  /**
   * Unconsumed bytes lie in buffer[start, end); pos is where the next read writes. An end of -1
   * marks that the stream is exhausted.
   */
  private int start;
  private int end;
  private int pos;

  /**
   * Set when a '\r' was the last byte of the buffer, so a '\n' arriving in the next fill is not
   * read as an empty line.
   */
  private boolean skipLf;
  /**
   * True after a fill that has not yet produced a line; fill then grows the buffer instead of
   * compacting it, since compacting would free no space.
   */
  private boolean pending;


  //
  // CONSTRUCTORS
  //


  public LineReader() {
    pending = true;
    buffer  = new byte [8 * 1024]; // malloc
  }


  /**
   * This constructor takes a raw input stream, for instance a Socket working
   * with a http request to receive and send strings by line.
   */
  public LineReader (InputStream input) {
    if (input == null)
      throw new IllegalArgumentException (StringTable.get (6573));

    this.input = input;
    this.buffer = new byte [8 * 1024];
    this.pending = true;
  }


  //
  // METHODS
  //

  /**
   * Reads the next line into the given buffer, without its end-of-line marker,
   * and returns its length, <tt>-1</tt> when finished.
   * The method may block while the underlying input stream blocks.
   * @throws IndexOutOfBoundsException if the given buffer is too small for the line.
   * @throws IOException
   */
  public final synchronized int readChunk (byte [] buffer) throws IOException {
    if (buffer == null)
      throw new IllegalArgumentException (StringTable.get (6521));

    if (input == null)
      throw new IllegalStateException (StringTable.get (6541));

    if (end == -1)
      return -1;

    // a '\r' ended the previous buffer: skip the '\n' that may follow it
    if (skipLf && start == 0 && end > 0) {
      skipLf = false;
      if (this.buffer [0] == '\n') {
        start = 1;
      }
    }

    //
    // scan at current position
    //
    for (int i = start; i < end; i++) {
      if (isEol (this.buffer, i)) {
        // return substring
        int length = (i - start);
        // Throws IndexOutOfBoundsException when the caller's array is shorter than the line;
        // readLine relies on that to retry with a larger array.
        System.arraycopy (this.buffer, start, buffer, 0, length);

        // When '\r' is the last buffered byte, the next byte is unseen, so the check is
        // deferred through skipLf.
        if (this.buffer [i] == '\r' && i == end - 1) {
          // next one will be gone, "\n" usually
          skipLf = true;
        }

        else if (this.buffer [i] == '\r' && this.buffer [i + 1] == '\n') {
          // next one will be gone, "\n" usually
          i++;
        }

        // assign start position, just *AFTER* eol marker, greedy
        start = i + 1;
        pending = false;
        return length;
      }
    }

    // no line in buffer, read more
    int read = fill (pending);
    // Recursion rescans from start after each fill, so a long line may take several fills before
    // it ends.
    if (read > 0) {
      pending = true;
      return readChunk (buffer);
    }

    if (read == -1) {
      // At end of stream an unterminated last line is still returned; an empty remainder returns
      // -1.
      int length = (end - start > 0) ? (end - start) : -1;
      if (length > 0)
        System.arraycopy (this.buffer, start, buffer, 0, length);

      end = -1;
      return length;
    }

    return -1;
  }


  /**
   * Read a line of text.  A line is considered to be terminated by any one
   * of a line feed ('\n', '0x0A'), a carriage return ('\r', '0x0D') or the end
   * of the underlying stream. The line length is stored in <tt>size[0]</tt>.
   * If the given chunk is too small, a larger one is allocated and returned.
   * @return the chunk holding the line, or null when finished.
   * @throws IOException
   */
  public final synchronized byte [] readLine (byte [] returnedChunk, int [] size) throws IOException {
    if (size == null)
      throw new IllegalArgumentException (StringTable.get (17634));

    if (size.length == 0)
      throw new IllegalArgumentException (StringTable.get (17659));

    // end of stream already reached
    if (end == -1)
      return null;

    // on overflow: double chunk size and retry
    boolean retry = false;
    if (returnedChunk == null)
      returnedChunk = new byte [1000];

    do {
      try {
        size [0] = readChunk (returnedChunk);
        retry = false;
      }

      catch (IndexOutOfBoundsException ex) {
        // OK to catch and retry ...
        retry = true;
        // Doubling from 1000 gives 2000, then 4000; the failed attempt consumed nothing, because
        // start moves only after a successful copy.
        returnedChunk = new byte [2 * returnedChunk.length];
      }
    }

    while (retry);
    // A length of 0 is an empty line and still returns the chunk; only -1 means finished.
    return (size [0] >= 0) ? returnedChunk : null;
  }


  /**
   * Reset same buffer with a new input stream, i.e. do not reallocate a buffer
   * @param input the input stream containing raw bytes 
   */
  public final synchronized void reset (InputStream input) {
    // The grown buffer is kept, so its size may exceed 8192 after a reset.
    if (input == null)
      throw new IllegalArgumentException (StringTable.get (-9252));

    this.input = input;
    this.start = 0;
    this.end   = 0;
    this.pos   = 0;
    this.pending = true;
    this.skipLf  = false;
  }


  /**
   * Fill buffer with data from the input stream; grows the buffer by 8192 bytes
   * when it is full, else compacts it first.
   * @return number of bytes read, -1 means eof.
   */
  private int fill (boolean grow) throws IOException {
    // re-size buffer
    if (grow && end == buffer.length) {
      byte [] tmp = new byte [buffer.length + (8 * 1024)];
      System.arraycopy (buffer, 0, tmp, 0, buffer.length);
      buffer = tmp;
    }
    // move unread data to the front
    else if (!grow) {
      // Compaction moves unread bytes to the front, freeing the space before start for the next
      // read.
      end = Math.max (0, end - start);
      System.arraycopy (buffer, start, buffer, 0, end);
      start = 0;
      pos = end;
    }

    int read = input.read (buffer, pos, buffer.length - pos);
    if (read >= 0) {
      end = end + read;
      pos = end;
    }

    return read;
  }


  private final boolean isEol (byte [] buffer, int pos) {
    // does "buffer [pos]" equal newline or carriage return ?
    if (buffer [pos] == '\n' || buffer [pos] == '\r')
      return true;

    return false;
  }
}
