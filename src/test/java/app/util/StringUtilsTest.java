package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StringUtilsTest {

  @Test
  public void replacesMatchesLeftToRight() {
    assertEquals("ba", StringUtils.replaceAll("aaa", "aa", "b"));
    assertEquals("xyz", StringUtils.replaceAll("x.y.z", ".", ""));
    String none = "abc";
    assertSame(none, StringUtils.replaceAll(none, "d", "e"));
    // The default replacement is a table string, so its placeholder shows.
    assertEquals("as2450bs2450", StringUtils.replaceAllDefault("a--b--", "--"));
  }

  @Test
  public void rejectsBlankInputAndEmptyTarget() {
    String[][] bad = {{" ", "a", "b"}, {"abc", "", "b"}, {"abc", "a", null}};
    for (String[] args : bad) {
      try {
        StringUtils.replaceAll(args[0], args[1], args[2]);
        fail(args[0] + args[1] + args[2]);
      } catch (IllegalArgumentException expected) {
      }
    }
    try {
      StringUtils.extractValue("a=b", " ");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void extractValueFindsNoKeyBehindPlaceholderSeparators() {
    // The token and key separators are table strings; every character of their placeholders
    // splits tokens, so no token can start with a key followed by its separator.
    assertNull(StringUtils.extractValue("id=7&code=x", "id"));
  }
}
