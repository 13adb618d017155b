package app.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HeaderParserTest {

  @Test
  public void findsNothingForBlankInputOrBehindPlaceholderSeparators() {
    assertNull(HeaderParser.findHeaderValue(" ", "id"));
    assertNull(HeaderParser.findHeaderValue("id=7", null));
    // As in StringUtils.extractValue, the separators are table strings, so no name matches.
    assertNull(HeaderParser.findHeaderValue("id=7&code=x", "id"));
  }
}
