package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class UrlDecoderTest {

  @Test
  public void decodesPlusAndEscapeRuns() throws UnsupportedEncodingException {
    assertEquals("a b c\u00e9", UrlDecoder.decodeWith("a+b%20c%C3%A9", "UTF-8"));
    String plain = "abc";
    assertSame(plain, UrlDecoder.decodeWith(plain, "UTF-8"));
    // The table's encoding name is a placeholder, which the stand-in charset provider answers.
    assertEquals("a b", UrlDecoder.decode("a+b"));
  }

  @Test
  public void rejectsBrokenEscapesAndMissingArguments() throws UnsupportedEncodingException {
    String[][] bad = {{"100%", "UTF-8"}, {"%4", "UTF-8"}, {"%41%", "UTF-8"}, {"%zz", "UTF-8"},
        {null, "UTF-8"}, {"a", " "}};
    for (String[] args : bad) {
      try {
        UrlDecoder.decodeWith(args[0], args[1]);
        fail(args[0]);
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
