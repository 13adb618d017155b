package com.bridalix.probe.client.gui.table;

import app.check.ByteTokenizer;
import app.check.IntObjectMap;
import app.check.Preconditions;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.HostNameCache;
import com.bridalix.probe.client.IntervalData;
import text.StringTable;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
*  Represents columnar results from a probe.
* <p>
*  Supports sorting on a column, filtering
*  rows out of view, summing results in a
*  column and finding the largest value in a 
*  column.
*/

public class ResultTable
{
   private ContentFetcher probe;
   private IntervalData intervals = new IntervalData();
   private DataStore dataStore;

   private IntObjectMap rows = new IntObjectMap();
   private Column columns [];
   private TextEditor editors [];

   /**
    * Row ids in display order; entries from 0 to rowCount - 1 are live.
    */
   private int order [];
   /**
    * Filtered view of the order array; entries from 0 to visibleRowCount - 1 are live.
    */
   private int sortedOrder [];

   private Locale locale = Locale.getDefault();
   private DateFormat dateFormat = new SimpleDateFormat(StringTable.get(6961));
   private NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
   private Date scratchDate = new Date();
   private int columnCount;
   private int rowCount;
   private int visibleRowCount;
   /**
    * Highest row id ever assigned. It is not lowered when rows are removed, so new ids stay
    * unique.
    */
   private int maxIndex = -1;  // max row identifier (not index) in the table
   private boolean indexDirty;
   private char separator = ',';

   //--------------------------------------------------------------------------
   // Construction

   /**
    * Creates a table with the given number of columns.
    */
   
   public ResultTable (final int columnCount)
   {
      // A table needs at least one column.
      Preconditions.checkArgumentWithMessage(
         StringTable.get(7590) + columnCount,
         columnCount >= 1);
      this.columnCount = columnCount;
      this.numberFormat.setGroupingUsed(true);
   }

   /**
    * Creates a table with the given number of columns and a probe
    * that generates the results for the table. 
    */
   
   public ResultTable (final int columnCount, final ContentFetcher probe)
   {
      this(columnCount);
      Preconditions.checkNotNullWithMessage(StringTable.get(8557), probe);
      this.probe = probe;
   }

   /**
    * Creates a table with the given number of columns, a probe that
    * generates the results for the table, and a data store used
    * for name lookups.
    */
   
   public ResultTable (final int columnCount, final ContentFetcher probe, final DataStore dataStore)
   {
      this(columnCount, probe);
      Preconditions.checkNotNullWithMessage(StringTable.get(13303), dataStore);
      this.dataStore = dataStore;
   }

   //--------------------------------------------------------------------------
   // Export

   /**
    * Sets the separator character.
    */
   
   public final void setSeparator (final char separator)
   {
      this.separator = separator;
   }

   /**
    * Returns the separator character.
    * 
    * @return  the separator.
    */
   
   public final char getSeparator ()
   {
      return separator;
   }

   //--------------------------------------------------------------------------
   // Reading and storing

   /**
    * Reads one row from the tokens, storing each token
    * according to its column type.
    */

   public synchronized void readFrom (final ByteTokenizer bytes)
   {
      Preconditions.checkNotNull(bytes);
      // The first token is the row id; each following token fills the next column in order. Tokens
      // beyond the column count would overrun the columns array.
      int row = (int)bytes.readLong();
      String name = null;

      for (int col = 0; bytes.hasToken(); ++col)
      {
         final Column column = columns [col];

         // An empty field is skipped and leaves the cell unset, except in type 11 columns, where
         // readIndex stores -1 for it.
         if (bytes.atDelimiter() && column.getType() != 11)
            bytes.advance();
         else if (column.getType() == 0)
            setCellText(row, col, bytes.readToken());
         else if (column.getType() == 11)
            setCellNumber(row, col, readIndex(bytes));
         else if (column.getType() == 9)
            name = bytes.readToken();
         else if (column.getType() == 3)
         {
            setCellNumber(row, col, bytes.readLong());
            // A name of exactly ":" registers the value as a key with no name. Any other non-empty
            // name is recorded for the value. Either way the name is used only once.
            if (name != null && name.length() == 1 && name.charAt(0) == ':')
            {
               getLookup().addKey((long)rawNumber(row, col));
               name = null;
            }
            else if (name != null && name.length() > 0)
            {
               getLookup().addName((long)rawNumber(row, col), name);
               name = null;
            }
         }
         else if (column.getType() == 14)
            setCellNumber(row, col, bytes.readDouble());
         else
            setCellNumber(row, col, bytes.readLong());
      }
   }

   //--------------------------------------------------------------------------
   // Accessors

   /**
    * Returns the number of columns in the table.
    *
    * @return  the column count.
    */

   public final synchronized int getColumnCount ()
   {
      return columnCount;
   }

   /**
    * Sets a string at the column, row intersection, adding
    * a new row if necessary. A row of -1 adds a new row.
    *
    * @return  the row index.
    */
   
   public final synchronized int setCellText (final int row, final int col, final String text)
   {
      checkRange(-1, row, col);
      if (columnType(col) != 0)
         throw new IllegalStateException(StringTable.get(5790) + col);

      final int index = ensureRow(row, getColumn(col));
      final Row m = getOrCreateRow(index);

      // Text and number arrays are allocated lazily, one slot per column, sized to the column
      // count at that moment.
      m.labels = m.labels != null ? m.labels : new String [getColumnCount()];
      m.labels [col] = text;
      getColumn(col).setAutoRepaint(true);
      getColumn(col).setExpandable(true);
      // Any write invalidates the visible-row index, which the next read rebuilds.
      setIndexDirty(true);
      return index;
   }

   /**
    * Sets a number at the column, row intersection, adding
    * a new row if necessary. A row of -1 adds a new row.
    *
    * @return  the row index.
    */

   public final synchronized int setCellNumber (final int row, final int col, final double value)
   {
      checkRange(-1, row, col);
      final Column column = getColumn(col);

      // Type 3 values must fit in 32 bits and type 4 values in 48 bits; otherwise the value is
      // rejected before any row is created.
      if (column.getType() == 3 && !fitsIn32Bits((long)value))
         throw new IllegalArgumentException(StringTable.get(5747) + value + StringTable.get(2818) +
                                            Long.toHexString((long)value));
      if (column.getType() == 4 && !fitsIn48Bits((long)value))
         throw new IllegalArgumentException(StringTable.get(5768) + value + StringTable.get(2818) +
                                            Long.toHexString((long)value));

      final int index = ensureRow(row, column);
      final Row m = getOrCreateRow(index);

      m.values = m.values != null ? m.values : new double [getColumnCount()];
      m.values [col] = value;
      column.setAutoRepaint(true);
      column.setExpandable(true);
      setIndexDirty(true);
   
      return index;
   }

   /**
    * Retrieves a numeric value from the column, row intersection.
    * If no number is stored there, returns the missing-value
    * marker (the lowest long value as a double).
    *
    * @return  the number at the intersection.
    */

   public final synchronized double getCellNumber (final int row, final int col)
   {
      // Rows here are ids, not display positions, so 0 is the smallest allowed.
      checkRange(0, row, col);
      ensureIndex();
      return rawNumber(row, col);
   }

   /**
    * Retrieves a string value from the column, row intersection.
    *
    * @return  the text at the intersection.
    */

   public final synchronized String getCellText (final int row, final int col)
   {
      return formatCell(row, col, false);
   }

   /**
    * Returns the text for the cell, formatted by the column type.
    */

   public synchronized String formatCell (final int row, final int col, final boolean forDisplay)
   {
      checkRange(0, row, col);
      ensureIndex();

      // Collapsed columns yield a fixed string when displayed.
      if (forDisplay && getColumn(col).isCollapsed())
         return StringTable.get(2340);

      switch (columnType(col))
      {
         case 0:
         {
            final Row m = (Row) rows.get(row);
            return m != null && m.labels != null ? m.labels [col] : null;
         }

         case 1:
            return formatDecimal(rawNumber(row, col), 0, true);

         case 2:
            scratchDate.setTime((long)rawNumber(row, col));
            return getDateFormat().format(scratchDate);

         case 3:
            if (rawNumber(row, col) == 0)
               return StringTable.get(2184);
            if (rawNumber(row, col) == 1)
               return StringTable.get(2192);
            return formatIp((long)rawNumber(row, col));

         case 4:
            return formatMac((long)rawNumber(row, col));

         case 5:
            return formatBytes((long)rawNumber(row, col));

         case 6:
            return formatGroups((long)rawNumber(row, col));

         // Types 7, 8, 9 and 10 read their value from the column named by the column's size, or
         // from the column itself when the size is -1.
         case 7:
            return HostNameCache.getInstance().getDisplayName((long)rawNumber(row, resolveSource(col)));

         case 8:
            return HostNameCache.getInstance().lookupName((long)rawNumber(row, resolveSource(col)));

         case 9:
         {
            if (dataStore == null)
               throw new IllegalStateException(StringTable.get(2343));
            final long value = (long)rawNumber(row, resolveSource(col));
            final String name = dataStore.lookup(value);
            return name != null ? name : formatIp(value);
         }

         // Type 10 and an unmatched type 12 value fall through to the type-name lookup after the
         // switch.
         case 10:
            break;

         case 11:
            return formatNumberCell(row, col, true);

         case 12:
         {
            final long ip = (long)rawNumber(row, col);

            // A type 12 value prints as an IP when it fits in 32 bits, otherwise as a MAC when it
            // fits in 48 bits.
            if (fitsIn32Bits(ip))
               return formatIp(ip);
            if (fitsIn48Bits(ip))
               return formatMac(ip);
            break;
         }

         case 14:
            return formatDouble(rawNumber(row, col), true);

         default:
            return null;
      }
      return HostNameCache.getInstance().getTypeName((long)rawNumber(row, resolveSource(col)));
   }

   /**
    * Retrieves a list of strings from column starting
    * at row and continuing for <code>count</code> entries.
    * If <code>count</code> is negative, reads to the end
    * of the column. If fewer rows exist, returns as many
    * rows as possible.
    *
    * @return  strings from the column.
    */

   public final synchronized String [] getCellTexts (final int col, final int row, final int count)
   {
      // The count is clamped to the visible rows remaining from row, so a start past the end gives
      // an empty array.
      final String strings [] = new String [clampCount(col, row, count)];

      for (int i = row; i - row < strings.length; ++i)
         strings [i - row] = getCellText(getRowIndex(i), col);
      return strings;
   }

   /**
    * Retrieves a list of numbers from column starting
    * at row and continuing for <code>count</code> entries.
    * If <code>count</code> is negative, reads to the end
    * of the column. If fewer rows exist, returns as many
    * rows as possible.
    *
    * @return  numbers from the column.
    */

   public final synchronized double [] getCellNumbers (final int col, final int row, final int count)
   {
      final double numbers [] = new double [clampCount(col, row, count)];

      for (int i = row; i - row < numbers.length; ++i)
         numbers [i - row] = getCellNumber(getRowIndex(i), col);
      return numbers;
   }

   //--------------------------------------------------------------------------
   // Row manipulation

   /**
    * True if the row index has text or numbers
    * in one or more columns.
    *
    * @return  true if the row is filled.
    */

   public final synchronized boolean hasRow (final int row)
   {
      if (row < 0)
         throw new IllegalArgumentException(StringTable.get(2452) + row);
      return rows.get(row) != null;
   }

   /**
    * Removes the row with the specified id. Throws an
    * exception if row is negative. If row
    * <code>row</code> does not exist, does nothing.
    */

   public synchronized void removeRow (final int row)
   {
      if (!hasRow(row))
         return;

      rows.remove(row);
      // The row is removed from the map before removeFromOrder, which scans one slot past the
      // reduced count.
      rowCount -= 1;
      removeFromOrder(row);
      setAllFlags(true);
      setIndexDirty(true);
   }

   /**
    * Removes all rows from the table.
    */

   public final synchronized void clearRows ()
   {
      rows.clear();
      rowCount = 0;
      setAllFlags(true);
      setIndexDirty(true);
      // Interval data is reset only by clearRows; removing single rows leaves it alone.
      intervals.clear();
   }

   /**
    * Returns the number of rows in the table,
    * including rows that are excluded by the
    * filter.
    *
    * @return  the number of rows in the table.
    */

   public final synchronized int getRowCount ()
   {
      return rowCount;
   }

   /**
    * Returns the number of visible rows in the table,
    * after filtering.
    *
    * @return  the number of visible rows in the table.
    */

   public final synchronized int getVisibleRowCount ()
   {
      ensureIndex();
      // With no active filter every row is visible, so the stored visible count is ignored.
      return hasActiveEditor() ? visibleRowCount : getRowCount();
   }

   /**
    * Returns the sum of the visible numbers in a summable
    * column, counting missing values as 0. For other
    * columns, returns the number of rows.
    *
    * @return  the column sum.
    */

   public final synchronized long getColumnSum (final int col)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2279) + col,
         col >= 0 && col < getColumnCount());

      long sum = 0;

      if (notSummable(col) == 0)
      {
         // The sum is cached in the column and recomputed only when the column reports a pending
         // change. Writes set that through setAutoRepaint(true).
         if (getColumn(col).isAutoRepaint())
         {
            ensureIndex();
            for (int i = 0; i < getVisibleRowCount(); ++i)
            {
               double value = getCellNumber(getRowIndex(i), col);

               // Missing cells add 0. Type 11 cells add only their low 24 bits via rowKey.
               if (value != -9.223372036854776E18)
                  if (getColumn(col).getType() == 11)
                     value = rowKey(col, i);
               sum += value != -9.223372036854776E18 ? value : 0;
            }
            getColumn(col).setLastUpdate(sum);
            getColumn(col).setAutoRepaint(false);
         }
         return getColumn(col).getLastUpdate();
      }
      else
         return getRowCount();
   }

   /**
    * Returns a text string for the column's footer,
    * or empty if no footer is appropriate.
    *
    * @return  the footer text.
    */

   public final String getFooter (final int col)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2279) + col,
         col >= 0 && col < getColumnCount());

      // Byte columns show a formatted total. Filtered non-summable columns show "visible/total".
      // Otherwise the sum or row count is shown.
      if (!getColumn(col).isCollapsed() && getColumn(col).isFrozen())
         return columnType(col) == 5 ?
            formatBytes(getColumnSum(col)) :
            hasActiveEditor() &&
            columnType(col) != 1 &&
            columnType(col) != 11 ?
            formatDecimal(getVisibleRowCount(), 0, true) + StringTable.get(2271) + formatDecimal(getRowCount(), 0, true) :
            formatDecimal(getColumnSum(col), 0, true);
      return "";
   }

   /**
    * Returns the largest number in the column. The column
    * must be summable, otherwise throws an exception.
    * 
    * @return the largest number in the column.
    */

   public final synchronized double getMaxValue (final int col)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2279) + col,
         col >= 0 && col < getColumnCount());
      Preconditions.checkOrThrow(
         new IllegalStateException(
            StringTable.get(5031)),
         notSummable(col) == 0);

      // The maximum is cached as the column weight and recomputed only after a write marks the
      // column expandable. It starts from 0, so an all-negative column reports 0.
      if (getColumn(col).isExpandable())
      {
         double max = 0;
   
         for (int row = 0; row < getRowCount(); ++row)
            max = Math.max(max, getCellNumber(getOrder() [row], col));
         getColumn(col).setWeight(max);
         getColumn(col).setExpandable(false);
      }
      return getColumn(col).getWeight();
   }

   /**
    * Returns the visible rows and columns as a table
    * of text strings.
    * 
    * @param newLine  the character placed after each field; at the
    *    end of a row it is replaced by a line break.
    *    
    * @return the row-column text.
    */

   public final synchronized String toText (final char newLine)
   {
      ensureIndex();
      final StringBuffer text = new StringBuffer();

      for (int row = 0; row < getVisibleRowCount(); ++row)
      {
         for (int col = 0; col < getColumnCount(); ++col)
            if (!getColumn(col).isCollapsed() && getColumn(col).getPercent() >= 5)
            {
               text.append(displayText(getRowIndex(row), col));
               text.append(newLine);
            }
         // A trailing field separator becomes "\r\n". A row with no exported column gets a fixed
         // line instead.
         if (text.length() > 0 && text.charAt(text.length() - 1) == newLine)
         {
            text.setCharAt(text.length() - 1, '\r');
            text.append('\n');
         }
         else
            text.append(StringTable.get(7143));
      }
      return text.toString();
   }

   public final synchronized int getMaxIndex ()
   {
      return maxIndex;
   }

   //--------------------------------------------------------------------------
   // Formatting

   /**
    * Sets the locale for number, date and
    * interval formatting. Changes format instances.
    */

   public void setLocale (final Locale locale)
   {
      this.locale = locale != null ? locale : Locale.getDefault();
      this.dateFormat = new SimpleDateFormat(StringTable.get(6961), this.locale);
      this.numberFormat = NumberFormat.getInstance(this.locale);
      this.numberFormat.setGroupingUsed(true);
      intervals.setLocale(this.locale);
   }

   public final Locale getLocale ()
   {
      return locale;
   }

   /**
    * Returns the row id for the row in the nth row position.
    *
    * @param row the row position.
    *
    * @return  the row id for the row in the nth row position.
    */
   
   public final synchronized int getRowIndex (final int row)
   {
      Preconditions.checkArgument(row >= 0);
      ensureIndex();

      // With a filter active, positions index the filtered view; otherwise they index the full
      // order. Positions past the visible count give -1.
      if (row < getVisibleRowCount() && hasActiveEditor())
         return getSortedOrder() [row];
      else if (row < getVisibleRowCount())
         return getOrder() [row];
      return -1;
   }

   /**
    * Returns the display index for the row with
    * the given identifier, or -1 if it is not shown.
    *
    * @param row the row identifier.
    *
    * @return  the display index for the row.
    */
   
   public final synchronized int getDisplayIndex (final int row)
   {
      Preconditions.checkArgument(row >= 0);
      ensureIndex();

      final Row m = (Row) rows.get(row);

      if (hasActiveEditor())
         return m != null && m.flagged ? m.index : -1;
      return m != null ? m.index : -1;
   }

   /**
    * Returns the id of the first visible row containing the
    * given text, or -1 if not found.
    * 
    * @param col   the column in which to look for text.
    * @param text   the text to search for.
    * 
    * @return the row id, or -1 if not found.
    */

   public final synchronized int indexOfText (final int col, final String text)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2279) + col,
         col >= 0 && col < getColumnCount());
      Preconditions.checkNotNullWithMessage(StringTable.get(6220), text);

      final String substring = text.toLowerCase();

      // An empty search text matches nothing and returns -1. The search is case-insensitive.
      for (int i = 0; substring.length() > 0 && i < getVisibleRowCount(); ++i)
      {
         final String cellText = getCellText(getRowIndex(i), col);

         if (cellText != null)
            if (cellText.toLowerCase().indexOf(substring) != -1)
               return getRowIndex(i);
      }
      return -1;
   }

   //--------------------------------------------------------------------------
   // Miscellaneous

   public final DataStore getLookup ()
   {
      return dataStore;
   }
   
   public final synchronized void setSortOrder (final int col, final int order)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2279) + col,
         col >= 0 && col < getColumnCount());
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2296) + order,
         order == 0 || order == 1);

      // Only sorts when the values are final; other columns drop to mode 2 (unknown order).
      sortRange(getOrder(), 0, getRowCount() - 1, col, order);
      for (int i = 0; i < getColumnCount(); ++i)
         getColumn(i).setSortOrder(i == col ? order : 2);
      setIndexDirty(true);
   }

   public final synchronized void reverseOrder (final int col)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2279) + col,
         col >= 0 && col < getColumnCount());

      // Swaps both ends toward the middle. An odd middle row stays put.
      for (int i = 0, n = getRowCount() / 2; i < n; ++i)
      {
         final int temp = getOrder() [getRowCount() - i - 1];

         getOrder() [getRowCount() - i - 1] = getOrder() [i];
         getOrder() [i] = temp;
      }
      // Mode 2 (unknown) is left unchanged by reversing.
      if (getColumn(col).getSortOrder() == 0)
         getColumn(col).setSortOrder(1);
      else if (getColumn(col).getSortOrder() == 1)
         getColumn(col).setSortOrder(0);
      setIndexDirty(true);
   }

   /**
    * Checks all rows in a column to make sure they're sorted
    * as requested.
    *
    * @return true if the check succeeded.
    */

   public final synchronized boolean isSortValid (final int col)
   {
      final Column column = getColumn(col);

      if (column.isSelected())
      {
         for (int i = 0; i < getRowCount() - 1; ++i)
         {
            final int result = compareRows(getOrder() [i], getOrder() [i + 1], col, column.getSortOrder());

            // Any pair that is not strictly ordered, ties included, marks the sort unknown.
            if (column.getSortOrder() == 0 && result != -1)
            {
               getColumn(col).setSortOrder(2);
               break;
            }
            if (column.getSortOrder() == 1 && result != -1)
            {
               getColumn(col).setSortOrder(2);
               break;
            }
         }
         column.setSelected(false);
      }
      return getColumn(col).isSorted();
   }

   /**
    * Rebuilds the row index based on current row flags and
    * editor matches.
    */

   public final synchronized void rebuildIndex ()
   {
      indexDirty = false;
      visibleRowCount = 0;

      // With filters, each row is tested and matches are copied to the sorted order with
      // consecutive display indexes. Without filters, every row is visible at its stored position.
      if (hasActiveEditor())
      {
         for (int row = 0; row < rowCount; ++row)
         {
            // Every id in the order array up to rowCount must map to a row; a gap would throw
            // here.
            final Row m = (Row) rows.get(getOrder() [row]);

            m.flagged = false;
            m.index = -1;
            if (matchesAllEditors(getOrder() [row]))
            {
               m.flagged = true;
               m.index = visibleRowCount;
               getSortedOrder() [visibleRowCount++] = getOrder() [row];
            }
         }
      }
      else
      {
         for (int row = 0; row < rowCount; ++row)
         {
            final Row m = (Row) rows.get(getOrder() [row]);

            m.flagged = true;
            m.index = row;
         }
      }
      // Marks every column changed so cached sums and maxima are recomputed against the new view.
      setAllFlags(true);
   }

   /**
    * Returns true if the row passes the current filters.
    * Creates an empty entry for an unknown row.
    */

   public final synchronized boolean isCellSet (final int row)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2452) + row,
         row >= 0);

      // This call adds an entry for an unknown row, and that entry is never null.
      final Row m = getOrCreateRow(row);

      return m != null ? m.flagged : false;
   }

   /**
    * Sets the column editors to contain the text from the
    * designated row.
    * <p>
    * Passing -1, or a row that does not exist, clears all editors.
    *
    * @param row  the row from which to copy values.
    */

   public final synchronized void refreshColumns (final int row)
   {
      Preconditions.checkArgumentWithMessage(
         StringTable.get(2452) + row,
         row >= -1);

      for (int col = 0; col < getColumnCount(); ++col)
         if (row == -1 || !hasRow(row))
            getFilter(col).clear();
         else if (columnType(col) == 1 || columnType(col) == 5)
            getFilter(col).setText(formatDecimal(getCellNumber(row, col), 0, false));
         else if (columnType(col) != 2)
            getFilter(col).setText(getCellText(row, col));
         else
         {
            // Date columns get both the raw time value and its display text.
            getFilter(col).setValue(getCellNumber(row, col));
            getFilter(col).setText(getCellText(row, col));
         }
   }

   /**
    * Copies values from a row of one table into the column
    * editors of this table, which may be the same table,
    * and rebuilds the index.
    *
    * @param table    the source table.
    * @param row      the source row.
    * @param srcCols  the source columns.
    * @param dstCols  the destination columns. Elements
    *    in <code>dstCols</code> must be less than the number
    *    of columns in the table.
    */

   public final synchronized void copyFrom (final ResultTable table, final int row, final int [] srcCols, final int [] dstCols)
   {
      Preconditions.checkNotNullWithMessage(StringTable.get(10367), table);
      Preconditions.checkNotNullWithMessage(StringTable.get(10393), srcCols);
      Preconditions.checkNotNullWithMessage(StringTable.get(10416), dstCols);
      Preconditions.checkArgumentWithMessage(
         StringTable.get(10444),
         srcCols.length == dstCols.length);
      Preconditions.checkArgumentWithMessage(
         StringTable.get(10483) + row,
         row >= 0);

      // All editors are cleared first, so only the copied columns filter afterwards.
      for (int j = 0; j < getColumnCount(); ++j)
         getFilter(j).clear();
      for (int i = 0; i < srcCols.length; ++i)
      {
         if (columnType(dstCols [i]) == 1 || columnType(dstCols [i]) == 5)
            getFilter(dstCols [i]).setText(formatDecimal(table.getCellNumber(row, srcCols [i]), 0, false) + StringTable.get(5593));
         else if (columnType(dstCols [i]) == 2)
         {
            getFilter(dstCols [i]).setValue(table.getCellNumber(row, srcCols [i]));
            getFilter(dstCols [i]).setText(table.getCellText(row, srcCols [i]) + StringTable.get(5593));
         }
         else
            getFilter(dstCols [i]).setText(table.getCellText(row, srcCols [i]));
         getFilter(dstCols [i]).setValid(true);
      }
      rebuildIndex();
   }

    /**
     * Returns true if the table value in the column and row
     * intersection matches the text in the column's text
     * editor.
     *
     * @return  true if the value matches the text in the column editor.
     */

   public final synchronized boolean matches (final TextEditor editor, final int row, final int col)
   {
      Preconditions.checkNotNull(editor);
      checkRange(0, row, col);

      // An editor with no normalized text matches every row.
      if (!editor.hasNormalized())
         return true;

      switch (editor.getValueType())
      {
         case 0:
            return matchesEqual(editor, row, col);
         case 1:
            return matchesContains(editor, row, col);
         case 2:
            return !matchesContains(editor, row, col);
         case 3:
            return !matchesEqual(editor, row, col);
         case 4:
            return matchesGreater(editor, row, col);
         // Types 5 and 7 are the negations of less-than and greater-than, i.e. "at least" and "at
         // most".
         case 5:
            return !matchesLess(editor, row, col);
         case 6:
            return matchesLess(editor, row, col);
         case 7:
            return !matchesGreater(editor, row, col);
         default:
            return false;
      }
   }

   /**
    * Returns true if the column has a valid URL.
    *
    * @return  true if the column has a URL.
    */

   public final boolean hasLink (final int row, final int col)
   {
      checkRange(0, row, col);

      // Only type 3 and 9 columns can link. The address is read from the column named by the
      // column's size.
      final int type = columnType(col) != 3 &&
                       columnType(col) != 9 ? 0 : 1;

      final long ip = (long)getCellNumber(row, getColumn(col).getSize());

      // Throws if the table was built without a data store.
      return type != 0 && getLookup().contains(ip);
   }

   /**
    * Returns a correctly formatted URL to the resource at row, col.
    * Writes ip addresses into the URL as dotted decimals.
    *
    * @return  the URL to the resource.
    */

   public final synchronized URL getLink (final int row, final int col)
   {
      checkRange(0, row, col);

      if (hasLink(row, col))
         try
         {
            final long ip = (long)getCellNumber(row, getColumn(col).getSize());

            // A stored name is preferred over the dotted address when building the URL.
            if (getLookup().lookup(ip) != null)
               return new URL(StringTable.get(6280) + getLookup().lookup(ip));
            return new URL(StringTable.get(6280) + formatIp(ip));
         }
         catch (final MalformedURLException e)
         {
            return null;
         }
      return null;
   }

   public final Column getColumn (final int col)
   {
      if (col < 0 || col >= getColumnCount())
         throw new IllegalArgumentException(StringTable.get(2279) + col);

      // The columns array is created or resized lazily, keeping existing Column objects by
      // position.
      if (columns == null || columns.length != getColumnCount())
      {
         final Column [] tempColumns = new Column [getColumnCount()];

         for (int i = 0; i < tempColumns.length; ++i)
            tempColumns [i] = columns != null && i < columns.length ? columns [i] : new Column(i);
         columns = tempColumns;
      }
      return columns [col];
   }

   public final TextEditor getFilter (final int col)
   {
      if (col < 0 || col >= getColumnCount())
         throw new IllegalArgumentException(StringTable.get(2317) + col);

      // Editors are created lazily, each with the type its column had at that moment.
      if (editors == null || editors.length != getColumnCount())
      {
         final TextEditor [] tempEditors  = new TextEditor [getColumnCount()];

         for (int i = 0; i < tempEditors.length; ++i)
            tempEditors [i] = editors != null && i < editors.length ? editors [i] : new TextEditor(getColumn(i).getType());
         editors = tempEditors;
      }
      return editors [col];
   }

   public final ContentFetcher getProbe ()
   {
      // Only tables built with a probe can read type 11 indexes.
      if (probe != null)
         return probe;
      throw new IllegalStateException(StringTable.get(5215));
   }

   public final IntervalData interval ()
   {
      return intervals;
   }

   //--------------------------------------------------------------------------
   // Utility functions

   protected final DateFormat getDateFormat ()
   {
      return dateFormat;
   }

   protected final String formatIp (final long ip)
   {
      final StringBuffer text = new StringBuffer();

      // Writes the low 32 bits as four dotted bytes; higher bits are ignored.
      text.append(ip >> 24 & 0xff);
      text.append('.');
      text.append(ip >> 16 & 0xff);
      text.append('.');
      text.append(ip >> 8 & 0xff);
      text.append('.');
      text.append(ip & 0xff);
      return text.toString();
   }

   protected static final String formatMac (final long mac)
   {
      final StringBuffer text = new StringBuffer();

      // Hex bytes are not zero-padded, so 0x0a prints as "a".
      text.append(Long.toHexString(mac >> 40 & 0xff));
      text.append(':');
      text.append(Long.toHexString(mac >> 32 & 0xff));
      text.append(':');
      text.append(Long.toHexString(mac >> 24 & 0xff));
      text.append(':');
      text.append(Long.toHexString(mac >> 16 & 0xff));
      text.append(':');
      text.append(Long.toHexString(mac >> 8 & 0xff));
      text.append(':');
      text.append(Long.toHexString(mac & 0xff));
      return text.toString();
   }

   /**
    * Missing-cell callers pass the marker check first. A stored -1 counts as 0, otherwise only the
    * low 24 bits add to the sum.
    */
   private long rowKey (final int col, final int row)
   {
      final double value = getCellNumber(getRowIndex(row), col);

      // Compares with -1.0, not the missing-value marker, which getColumnSum already excludes.
      if (value == -1.0)
         return 0;
      else
         return (long)value & 0xff_ff_ff;  // low 24 bits of the key
   }

   private synchronized double rawNumber (final int row, final int col)
   {
      final Row m = (Row) rows.get(row);

      // A row with no stored values, or no such row, yields the missing-value marker (the lowest
      // long as a double); callers compare against that literal.
      return m != null && m.values != null ? m.values [col] : -9.223372036854776E18;
   }

   private synchronized String formatNumberCell (final int row, final int col, final boolean forDisplay)
   {
      final long key = (long)rawNumber(row, col);
      int number = (int)key;

      // -1 stays -1 and formats as blank (or a placeholder when exporting). Other keys keep their
      // low 24 bits; for example 0x01_00_00_05 shows as 5.
      if (key != -1L)
         number = (int)(key & 0xff_ff_ff);
      return
         number == -1 ?
            forDisplay ? "" : StringTable.get(21) :
            formatDecimal(number, 0, true);
   }

   private void setAllFlags (final boolean changed)
   {
      for (int i = 0; i < getColumnCount(); ++i)
      {
         getColumn(i).setAutoRepaint(changed);
         getColumn(i).setExpandable(changed);
      }
   }

   private void setIndexDirty (final boolean dirty)
   {
      indexDirty = dirty;
   }

   private void ensureIndex ()
   {
      if (indexDirty)
         rebuildIndex();
   }

   private Row getOrCreateRow (final int row)
   {
      final Row m = (Row) rows.get(row);

      // Relies on put returning the stored value rather than the previous one; otherwise a new row
      // would come back as null.
      return m != null ? m : (Row) rows.put(row, new Row(this));
   }

   private boolean matchesAllEditors (final int row)
   {
      // Reads the editors array directly, so it must only run after getFilter has created it;
      // rebuildIndex checks hasActiveEditor first.
      for (int col = 0; col < getColumnCount(); ++col)
         if (editors [col].hasNormalized() && !matches(editors [col], row, col))
            return false;
      return true;
   }

   private boolean matchesEqual (final TextEditor editor, final int row, final int col)
   {
      if (usesTextMatch(col))
      {
         final String text = getCellText(row, col);

         return text != null && text.equalsIgnoreCase(editor.getNormalized());
      }
      // Numeric columns compare the raw value exactly. "Contains" is also equality for them.
      return rawNumber(row, col) == editor.getValue();
   }

   private boolean matchesContains (final TextEditor editor, final int row, final int col)
   {
      if (usesTextMatch(col))
      {
         final String text = getCellText(row, col);

         return text != null && text.toLowerCase().indexOf(editor.getNormalized()) != -1;
      }
      return rawNumber(row, col) == editor.getValue();
   }

   private boolean matchesLess (final TextEditor editor, final int row, final int col)
   {
      if (isTextual(col))
      {
         final String text = getCellText(row, col);

         return text != null && text.toLowerCase().compareTo(editor.getNormalized()) < 0;
      }
      else
      {
         double value = rawNumber(row, col);
         // Group values are aligned high first, so "1" compares as a prefix of "1.2".
         value = columnType(col) == 6 ? alignHigh((long)value) : value;
         return value < editor.getValue();
      }
   }

   private boolean matchesGreater (final TextEditor editor, final int row, final int col)
   {
      if (isTextual(col))
      {
         String text = getCellText(row, col);

         return text != null && text.toLowerCase().compareTo(editor.getNormalized()) > 0;
      }
      else
      {
         double value = rawNumber(row, col);
         value = columnType(col) == 6 ? alignHigh((long)value) : value;
         return value > editor.getValue();
      }
   }

   private int ensureRow (final int row, final Column column)
   {
      // A row of -1 takes the next id after maxIndex. An explicit new id raises maxIndex so later
      // -1 rows never reuse it.
      int id = row;
 
      // hasRow throws on negatives other than -1, so -1 must be tested first.
      if (row == -1 || !hasRow(row))
      {
         if (id == -1)
            id = maxIndex += 1;
         maxIndex = Math.max(maxIndex, id);
         getOrder() [rowCount++] = id;
         // A newly added row leaves the column's sort state unknown (mode 2). Updating an existing
         // row only marks the column selected, so isSortValid rechecks the order.
         column.setSortOrder(2);
      }
      else
         column.setSelected(true);
      maxIndex = Math.max(id, maxIndex);
      return id;
   }

   private void removeFromOrder (final int id)
   {
      boolean removed = false;

      // Shifts every later entry down by one after the removed id. The loop runs to rowCount
      // inclusive because rowCount was already decremented, so the slot that held the last id is
      // read. The getOrder() growth rule keeps index i + 1 in bounds.
      for (int i = 0; i <= getRowCount(); ++i)
      {
         if (getOrder() [i] == id)
            removed = true;
         getOrder() [i] = getOrder() [removed ? i + 1 : i];
      }
      // Clears the now-unused tail slot after the shift.
      getOrder() [getRowCount()] = -1;
   }

   private String displayText (final int row, final int col)
   {
      if (columnType(col) == 1 || columnType(col) == 5)
         return formatDecimal(getCellNumber(row, col), 0, false);
      else if (columnType(col) == 11)
         return formatNumberCell(row, col, false);
      else
         return getCellText(row, col);
   }

   private int [] getOrder ()
   {
      // Grows by at least 1000 slots, or half the row count if larger, whenever the row count
      // reaches capacity. For example 3000 rows grow the array to 4500. ensureRow writes
      // order[rowCount] and needs that spare slot.
      if (order == null || getRowCount() >= order.length)
         order = resize(order, getRowCount() + Math.max(1000, getRowCount() / 2));
         
      return order;
   }

   private int [] getSortedOrder ()
   {
      // The sorted view is kept the same length as the order array so rebuildIndex can write up to
      // rowCount visible entries.
      if (sortedOrder == null || sortedOrder.length != getOrder().length)
         sortedOrder = resize(sortedOrder, getOrder().length);
      return sortedOrder;
   }

   private boolean hasActiveEditor ()
   {
      for (int i = 0; editors != null && i < editors.length; ++i)
         if (editors [i].hasNormalized())
            return true;
      return false;
   }

   private boolean usesTextMatch (final int col)
   {
      return columnType(col) != 1 && columnType(col) != 5;
   }

   private boolean isTextual (final int col)
   {
      return columnType(col) == 0 ||
             columnType(col) == 7 ||
             columnType(col) == 8 ||
             columnType(col) == 9 ||
             columnType(col) == 10;
   }

   /**
    * How many tokens surround the index depends on the probe's lenient, retry and keep-alive
    * settings. Each branch must consume exactly its share of tokens so the columns that follow
    * stay aligned.
    */
   private int readIndex (final ByteTokenizer bytes)
   {
      int row = -1;

      if (!getProbe().isLenient())
         row = readOrMissing(bytes);
      else if (getProbe().getRetryCount() == 0)
      {
         row = readOrMissing(bytes);
         bytes.skipTokens(2);
      }
      else if (getProbe().getRetryCount() == 1)
      {
         bytes.advance();
         row = readOrMissing(bytes);
         bytes.advance();
      }
      else
      {
         bytes.skipTokens(2);
         if (getProbe().isKeepAlive())
            row = readOrMissing(bytes);
         else
            bytes.advance();
      }
      return row;
   }

   private int readOrMissing (final ByteTokenizer bytes)
   {
      // An empty field is consumed and reported as -1, the same value formatNumberCell shows as
      // blank.
      if (bytes.atDelimiter())
      {
         bytes.advance();
         return -1;
      }
      else
         return (int)bytes.readLong();
   }

   private int [] resize (final int [] source, final int newSize)
   {
      final int [] resized = new int [newSize];

      for (int i = 0; source != null && i < Math.min(source.length, resized.length); ++i)
         resized [i] = source [i];
      return resized;
   }

   /**
    * Quicksort on row ids in place, comparing through compareRows. Mode 0 sorts ascending and mode
    * 1 descending. An empty or single-slot range returns at once.
    */
   private void sortRange (final int [] order, final int low, final int high, final int col, final int mode)
   {
      if (low < 0 || high < 0 || order == null || order.length <= 1)
         return;

      int left = low;
      int right = high;

      if (high > low)
      {
         // The pivot is captured as an id, not a position, so swaps during partitioning do not
         // change it.
         final int mid = (low + high) / 2;
         final int midId = order [mid];

         while (left <= right)
         {
            while (left < high && compareRows(order [left], midId, col, mode) == -1)
               ++left;
            while (right > low && compareRows(order [right], midId, col, mode) == 1)
               --right;
            if (left <= right)
            {
               final int temp = order [left];
   
               order [left] = order [right];
               order [right] = temp;
               ++left;
               --right;
            }
         }
         if (low < right)
            sortRange(order, low, right, col, mode);
         if (left < high)
            sortRange(order, left, high, col, mode);
      }
   }

   private int compareRows (final int row1, final int row2, final int col, final int mode)
   {
      final Column column = columns [col];

      if (column.getTypeCategory() == 2)
      {
         // Assumes both rows exist and have values. A row holding only text would fail here.
         final double value1 = ((Row) rows.get(row1)).values [col];
         final double value2 = ((Row) rows.get(row2)).values [col];
         int result = 0;

         if (column.getType() == 7)
            result = HostNameCache.getInstance().compareKeys((long)value1, (long)value2);
         else if (column.getType() == 8)
            result = HostNameCache.getInstance().compareNames((long)value1, (long)value2);
         else if (column.getType() == 9)
            result = dataStore.compare((long)value1, (long)value2);
         // Category 2 compares through external name lookups. Mode 1 flips only results of exactly
         // -1 or 1, so other magnitudes are returned unchanged.
         if (mode == 0)
            return result;
         if (result == -1)
            return 1;
         if (result == 1)
            return -1;
      }
      else if (column.getTypeCategory() == 0)
      {
         final String s1 = getCellText(row1, col);
         final String s2 = getCellText(row2, col);
         final String string1 = s1 != null ? s1.toLowerCase() : s1;
         final String string2 = s2 != null ? s2.toLowerCase() : s2;

         // Missing text and missing values sort after present ones whatever the mode.
         if (string1 == null && string2 == null)
            return 0;
         if (string1 == null && string2 != null)
            return 1;
         if (string1 != null && string2 == null)
            return -1;
         if (string1.compareTo(string2) < 0)
            return mode == 0 ? -1 : 1;
         if (string1.compareTo(string2) > 0)
            return mode == 0 ? 1 : -1;
      }
      else if (column.getTypeCategory() == 1)
      {
         final Row m1 = (Row) rows.get(row1);
         final Row m2 = (Row) rows.get(row2);
         
         if (m1.values == null && m2.values == null)
            return 0;
         if (m1.values == null && m2.values != null)
            return 1;
         if (m1.values != null && m2.values == null)
            return -1;

         double value1 = m1.values [col];
         double value2 = m2.values [col];

         if (column.getType() == 6)
         {
            value1 = alignHigh((long)value1);
            value2 = alignHigh((long)value2);
         }

         if (value1 < value2)
            return mode == 0 ? -1 : 1;
         if (value1 > value2)
            return mode == 0 ? 1 : -1;
      }
      return 0;
   }

   private int notSummable (final int col)
   {
      return columnType(col) != 1 &&
             columnType(col) != 5 &&
             columnType(col) != 11 ? 1 : 0;
   }

   private String formatBytes (final long bytes)
   {
      // Thresholds use powers of 1024, with one fraction digit above 1023; for example 1536
      // formats as "1.5" followed by its unit suffix.
      if (bytes < 1024)
         return formatDecimal(bytes, 0, true);
      else if (bytes < 1024 * 1024)
         return formatDecimal(bytes / 1024.0, 1, true) + StringTable.get(2438);
      else if (bytes < 1024 * 1024 * 1024)
         return formatDecimal(bytes / 1024.0 / 1024.0, 1, true) + StringTable.get(2442);
      else
         return formatDecimal(bytes / 1024.0 / 1024 / 1024, 1, true) + StringTable.get(2446);
   }

   private static String formatGroups (final long groups)
   {
      final StringBuffer text = new StringBuffer();

      // Picks how many 16-bit parts to print from the magnitude. A last part of 0xffff prints as
      // "?", so 0x0003_ffff formats as "3.?".
      if ((groups & Long.MAX_VALUE) <= 0xff_ff)
         text.append(groups & 0xff_ff);
      else if ((groups & Long.MAX_VALUE) <= 0xff_ff_ff_ffL)
      {
         text.append(groups >> 16 & 0xff_ff);
         text.append('.');
         if ((groups & 0xff_ff) == 0xff_ff)
            text.append('?');
         else
            text.append(groups & 0xff_ff);
      }
      else if ((groups & Long.MAX_VALUE) <= 0xff_ff_ff_ff_ff_ffL)
      {
         text.append(groups >> 32 & 0xff_ff);
         text.append('.');
         text.append(groups >> 16 & 0xff_ff);
         text.append('.');
         if ((groups & 0xff_ff) == 0xff_ff)
            text.append('?');
         else
            text.append(groups & 0xff_ff);
      }
      else if ((groups & Long.MAX_VALUE) <= Long.MAX_VALUE)
      {
         text.append(groups >> 48 & 0xff_ff);
         text.append('.');
         text.append(groups >> 32 & 0xff_ff);
         text.append('.');
         text.append(groups >> 16 & 0xff_ff);
         text.append('.');
         if ((groups & 0xff_ff) == 0xff_ff)
            text.append('?');
         else
            text.append(groups & 0xff_ff);
      }
      return text.toString();
   }

   private long alignHigh (final long val)
   {
      // Shifts a short group value left so its leading part lines up in the top bits, letting
      // values of different lengths compare by prefix. For example 0x0001 becomes
      // 0x0001_0000_0000_0000 and 0x0001_0002 becomes the same prefix followed by 0x0002.
      if ((val & Long.MAX_VALUE) <= 0xff_ff)
         return val << 48;
      else if ((val & Long.MAX_VALUE) <= 0xff_ff_ff_ffL)
         return val << 32;
      else if ((val & Long.MAX_VALUE) <= 0xff_ff_ff_ff_ff_ffL)
         return val << 16;
      return val;
   }

   private boolean fitsIn32Bits (final long ip)
   {
      // True only when every bit above the low 32 is clear; negative values always fail because
      // their sign bits are set.
      return (ip | 0xff_ff_ff_ffL) == 0xff_ff_ff_ffL;
   }

   private boolean fitsIn48Bits (final long mac)
   {
      // Same test as fitsIn32Bits for the low 48 bits; for example 0x1_00_00_00_00_00_00 fails.
      return (mac | 0xff_ff_ff_ff_ff_ffL) == 0xff_ff_ff_ff_ff_ffL;
   }

   /**
    * Formats a floating point number, using more fraction
    * digits the smaller the number is. Whole numbers of 1
    * or more get no fraction digits.
    *
    *@param value   the floating point value.
    *@param group   if true, uses the locale grouping.
    *
    *@return        the formatted float, or null if the
    *               value is missing.
    */

   public final String formatDouble (final double value, final boolean group)
   {
      // Smaller magnitudes get more fraction digits. For example 0.005 keeps 3 and 2.5 keeps 1.
      // Negative values get 4.
      if (value < .001)
         return formatDecimal(value, 4, group);
      else if (value < .01)
         return formatDecimal(value, 3, group);
      else if (value < .1)
         return formatDecimal(value, 2, group);
      else if (value < 1)
         return formatDecimal(value, 1, group);
      else if ((long)value != value)
         return formatDecimal(value, 1, group);
      else
         return formatDecimal(value, 0, group);
   }

   /**
    * Formats a number with the given number of fraction
    * digits, or returns null for a missing value.
    *
    *@param value   double
    *@return        formatted double
    */
   private String formatDecimal (final double value, final int fractionDigits, final boolean group)
   {
      // The missing-value marker and NaN both format as null, so callers must handle a null
      // string.
      if (value == -9.223372036854776E18 || Double.isNaN(value))
         return null;
      numberFormat.setGroupingUsed(group);
      // Zero always prints without fraction digits, so 0 shows as "0" instead of "0.0".
      numberFormat.setMaximumFractionDigits(value != 0 ? fractionDigits : 0);
      numberFormat.setMinimumFractionDigits(value != 0 ? fractionDigits : 0);
      return numberFormat.format(value);
   }

   //--------------------------------------------------------------------------

   private int columnType (final int col)
   {
      return getColumn(col).getType();
   }

   private int resolveSource (final int col)
   {
      // A column size of -1 means the column reads its own value.
      return getColumn(col).getSize() == -1 ? col : getColumn(col).getSize();
   }

   private int clampCount (final int col, final int row, final int count)
   {
      checkRange(0, row, col);
      Preconditions.checkArgumentWithMessage(StringTable.get(5051),
         count >= -1);
      // A count of -1 means to the end of the visible rows; the result is never negative.
      return Math.max(0, Math.min(count < 0 ? getVisibleRowCount() - row : count, getVisibleRowCount() - row));
   }

   private void checkRange (final int minRow, final int row, final int col)
   {
      if (row < minRow)
         throw new IllegalArgumentException(StringTable.get(2452) + row);

      if (col < 0 || col >= getColumnCount())
         throw new IllegalArgumentException(StringTable.get(2279) + col);
   }
}
