package app.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.NoSuchElementException;

import org.junit.Test;

/** The tokenizer the table rows and the interval records are read with. */
public class ByteTokenizerTest {

  @Test
  public void readsTypedTokensAndEmptyOnes() {
    ByteTokenizer t = new ByteTokenizer("7,-12,ff,,2.5,x,", ',');
    assertEquals(7, t.countDelimiters());
    assertEquals(7, t.readLong());
    assertEquals(-12, t.readDecimalLong());
    // readDecimalLong leaves the token in place.
    assertEquals(-12, t.readLong());
    assertEquals(255, t.readInteger(16));
    assertTrue(t.atDelimiter());
    assertEquals("", t.readToken());
    assertEquals(2.5, t.readDouble(), 0);
    assertTrue(t.startsWith("x"));
    assertEquals("x", t.readToken());
    // The trailing delimiter leaves one empty token.
    assertTrue(t.hasToken());
    assertEquals("", t.readToken());
    assertFalse(t.hasToken());
    try {
      t.advance();
      fail();
    } catch (NoSuchElementException expected) {
    }
  }

  @Test
  public void rejectsBadNumbers() {
    for (String text : new String[] {",1", "1a", "1 "}) {
      try {
        new ByteTokenizer(text, ',').readLong();
        fail(text);
      } catch (NumberFormatException expected) {
      }
    }
  }

  @Test
  public void resetsOnARangeAndHandsTokensOn() {
    byte[] data = "skip|a=1&b=22|".getBytes();
    ByteTokenizer record = new ByteTokenizer('&');
    record.reset(data, 5, 8);
    assertEquals(2, record.countDelimiters());
    ByteTokenizer pair = record.transferTo(new ByteTokenizer('='));
    assertEquals("a", pair.readToken());
    assertEquals(1, pair.readLong());
    pair = record.transferTo(pair);
    pair.skipTokens(1);
    assertEquals(22, pair.readLong());
    assertFalse(record.hasToken());
  }
}
