/*
 * Keeps single-line text with a cursor and, after every edit, re-derives three values from it:
 * affix-stripped lower-case text, a type code picked by which table prefix or suffix the text
 * carries, and a number. The constructor's kind picks how the number is parsed: dot-separated
 * groups of 16 or 8 decimal bits, colon-separated hexadecimal bytes, a day-range lookup, a plain
 * decimal long, or no number at all. Parse failures yield NaN.
 */
package com.bridalix.probe.client.gui.table;

import app.check.DayBounds;
import app.check.Preconditions;

import java.util.StringTokenizer;

public class TextEditor {

   /**
    * Fixed after construction; 0 means computeValue always returns NaN, and kinds other than 0, 2,
    * 3, 4 and 6 parse a decimal long.
    */
   private int kind = 0;

   private int valueType;
   private String text = "";
   private String label = StringTable.Lookup.get(2450);
   private int cursor;

   private String normalized;
   private double value = Double.NaN;
   private boolean valid;

   public TextEditor() {
   }

   public TextEditor(int kind) {
      this.kind = kind;
   }

   public final void clear() {
      text = "";
      normalized = null;
      value = Double.NaN;
      valid = false;
      cursor = 0;
   }

   /**
    * update gets the raw argument, so null leaves text "" but sets normalized to null, type 0 and
    * value NaN.
    */
   public final void setText(String s) {
      text = (s != null) ? s : "";
      cursor = text.length();
      update(s);
   }

   public final String getText() {
      return text;
   }

   public final String getNormalized() {
      return normalized;
   }

   public final void setValue(double value) {
      this.value = value;
   }

   public final double getValue() {
      return value;
   }

   public final int getValueType() {
      return valueType;
   }

   public final void setValid(boolean valid) {
      this.valid = valid;
   }

   public final boolean isValid() {
      return valid;
   }

   public final boolean hasNormalized() {
      return valid && normalized != null && normalized.length() > 0;
   }

   /**
    * Valid positions run from 0 to the text length inclusive; the accepted position is returned.
    */
   public final int setCursor(int position) {
      Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(6252)+position,
         position > -1 && position <= getText().length());
      return this.cursor = position;
   }

   public final int getCursor() {
      return cursor;
   }

   /**
    * Relies on the cursor already lying in 0..length, which setCursor and the move methods keep.
    */
   public final void insert(char c) {
      if( cursor == 0 ) {
         text = c+text;
      } else if( cursor == text.length() ) {
         text += c;
      } else {
         text = text.substring(0, cursor)+c+text.substring(cursor);
      }

      ++cursor;
      update(text);
   }

   public final int moveRight() {
      cursor += (cursor < text.length()) ? 1 : 0;
      return cursor;
   }

   public final int moveLeft() {
      cursor -= (cursor > 0) ? 1 : 0;
      return cursor;
   }

   /**
    * At cursor 0 the text is unchanged, yet update still runs.
    */
   public final void backspace() {
      if( cursor > 0 && cursor == text.length() ) {
         text = text.substring(0, text.length()-1);
      } else if( cursor > 0 ) {
         text = text.substring(0, cursor-1)+text.substring(cursor);
      }
      cursor -= (cursor > 0) ? 1 : 0;
      update(text);
   }

   /**
    * The cursor does not move; at the end of the text nothing is removed.
    */
   public final void deleteForward() {
      if( cursor == 0 && text.length() > 0 ) {
         text = text.substring(1);
      } else if( cursor < text.length() ) {
         text = text.substring(0, cursor)+text.substring(cursor+1);
      }
      update(text);
   }

   /**
    * value is assigned last because typedValue reads the previous value, so kind 2 derives the new
    * number from the one before this edit.
    */
   private void update(String text) {
      this.normalized = normalize(text);
      valueType = detectType(text);
      this.value = computeValue(text);
   }

   private String normalize(String text) {
      return (text != null) ? stripAffixes(text) : null;
   }

   /**
    * An empty string with the default long branch throws and ends as NaN, but the group parsers
    * return 0 for it since no token is read.
    */
   private double computeValue(String text) {
      try {
         if( kind == 6 ) {
            return (text != null) ? parseDotted16(stripAffixes(text)) : Double.NaN;
         } else if( kind == 3 ) {
            return (text != null) ? parseIp(stripAffixes(text)) : Double.NaN;
         } else if( kind == 4 ) {
            return (text != null) ? parseMac(stripAffixes(text)) : Double.NaN;
         } else if( kind == 2 ) {
            return typedValue(text);
         } else if( kind == 0 ) {
            return Double.NaN;
         }

         return (text != null) ? Long.parseLong(stripAffixes(text)) : Double.NaN;
      } catch( NumberFormatException e ) {
         // Fall through
      }
      return Double.NaN;
   }

   /**
    * Type codes 5 and 6 take the first element of the day range of the current value truncated to
    * long, codes 4 and 7 the second; other codes keep the value unchanged.
    */
   private double typedValue(String text) {
      if( text == null ) return Double.NaN;

      if( detectType(text) == 6 || detectType(text) == 5 ) {
         long bits[] = DayBounds.dayRange((long)value);
         return bits[0];
      } else if( detectType(text) == 4 || detectType(text) == 7 ) {
         long bits[] = DayBounds.dayRange((long)value);
         return bits[1];
      }
      return value;
   }

   /**
    * Prefixes are tested before suffixes and the first five entries before the last three,
    * removing two or one characters respectively; every result is lower-cased.
    */
   private String stripAffixes(String text) {
      if( text.startsWith(StringTable.Lookup.get(5911)) || text.startsWith(StringTable.Lookup.get(5914)) ||
        text.startsWith(StringTable.Lookup.get(5917)) || text.startsWith(StringTable.Lookup.get(5920)) ||
        text.startsWith(StringTable.Lookup.get(5923))) {
         return text.substring(2).toLowerCase();
      } else if( text.endsWith(StringTable.Lookup.get(5911)) || text.endsWith(StringTable.Lookup.get(5914)) ||
        text.endsWith(StringTable.Lookup.get(5917)) || text.endsWith(StringTable.Lookup.get(5920)) ||
        text.endsWith(StringTable.Lookup.get(5923))) {
         return text.substring(0, text.length()-2).toLowerCase();
      } else if( text.startsWith(StringTable.Lookup.get(5926)) || text.startsWith(StringTable.Lookup.get(5928)) ||
        text.startsWith(StringTable.Lookup.get(5593))) {
         return text.substring(1).toLowerCase();
      } else if( text.endsWith(StringTable.Lookup.get(5926)) || text.endsWith(StringTable.Lookup.get(5928)) ||
        text.endsWith(StringTable.Lookup.get(5593))) {
         return text.substring(0, text.length()-1).toLowerCase();
      }
      return text.toLowerCase();
   }

   private long parseDotted16(String dotted) {
      return parseGroups(dotted, '.', 16, 10, 4);
   }

   private long parseIp(String ip) {
      return parseGroups(ip, '.', 8, 10, 4);
   }

   private long parseMac(String mac) {
      return parseGroups(mac, ':', 8, 16, 6);
   }

   private long parseGroups(String str, char delim, int groupBits, int radix,
     int maxGroups) {
      StringTokenizer st = new StringTokenizer(str, delim+"");
      int i = 0;
      long value = 0L;
      while( i++ < maxGroups ) {
         value <<= groupBits;
         if( st.hasMoreTokens() ) {
            value += (long)Integer.parseInt(st.nextToken(), radix);
         }
      }
      return value;
   }

   /**
    * The first matching entry decides the code, checked from top to bottom; text matching none
    * gives 1 and null gives 0.
    */
   private int detectType(String text) {
      if( text == null ) {
         return 0;
      } else if( text.startsWith(StringTable.Lookup.get(5911)) || text.endsWith(StringTable.Lookup.get(5911)) ) {
         return 7;
      } else if( text.startsWith(StringTable.Lookup.get(5914)) || text.endsWith(StringTable.Lookup.get(5914)) ) {
         return 5;
      } else if( text.startsWith(StringTable.Lookup.get(5917)) || text.endsWith(StringTable.Lookup.get(5917)) ||
        text.startsWith(StringTable.Lookup.get(5923)) || text.endsWith(StringTable.Lookup.get(5923))) {
         return 3;
      } else if( text.startsWith(StringTable.Lookup.get(5920)) || text.endsWith(StringTable.Lookup.get(5920)) ) {
         return 2;
      } else if( text.startsWith(StringTable.Lookup.get(5926)) || text.endsWith(StringTable.Lookup.get(5926)) ) {
         return 6;
      } else if( text.startsWith(StringTable.Lookup.get(5928)) || text.endsWith(StringTable.Lookup.get(5928)) ) {
         return 4;
      } else if( text.startsWith(StringTable.Lookup.get(5593)) || text.endsWith(StringTable.Lookup.get(5593)) ) {
         return 0;
      }

      return 1;
   }
}
