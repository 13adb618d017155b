package app.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The line reader the table and name loads read their records with. */
public class LineInputReaderTest {

  @Test
  public void splitsOnEveryLineEnd() throws IOException {
    LineInputReader reader = reader("a\nb\r\nc\n\nd\re");
    byte[] line = new byte[10];
    for (String expected : new String[] {"a", "b", "c", "", "d", "e"}) {
      int n = reader.readLine(line);
      assertEquals(expected, new String(line, 0, n));
    }
    assertEquals(-1, reader.readLine(line));
    assertEquals(-1, reader.readLine(line));
  }

  @Test
  public void joinsACrLfSplitAtTheBufferEnd() throws IOException {
    // The '\r' is the last byte of the first 8 KB buffer, its '\n' the first of the next read.
    char[] first = new char[8191];
    Arrays.fill(first, 'x');
    LineInputReader reader = reader(new String(first) + "\r\ny\n");
    byte[] line = new byte[9000];
    assertEquals(8191, reader.readLine(line));
    assertEquals(1, reader.readLine(line));
    assertEquals('y', line[0]);
    assertEquals(-1, reader.readLine(line));
  }

  @Test
  public void growsForLongLines() throws IOException {
    char[] longLine = new char[20000];
    Arrays.fill(longLine, 'z');
    LineInputReader reader = reader("abcdefghij\n" + new String(longLine));
    int[] count = new int[1];
    byte[] line = reader.readLineBytes(new byte[4], count);
    assertEquals("abcdefghij", new String(line, 0, count[0]));
    line = reader.readLineBytes(line, count);
    assertEquals(20000, count[0]);
    assertNull(reader.readLineBytes(line, count));
  }

  private static LineInputReader reader(String text) {
    return new LineInputReader(new ByteArrayInputStream(text.getBytes()));
  }
}
