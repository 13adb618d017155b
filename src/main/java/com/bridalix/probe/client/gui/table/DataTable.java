/*
 * Loads delimited rows from a probe URL into a ResultTable model and draws them as a lightweight
 * AWT table, with a header, an optional filter bar and totals bar, two scroll bars, a hover
 * tooltip and an expanded view of cells whose text overflows. The load methods stream lines into
 * the model, then fire table events and repaint. Each paint recomputes the whole layout through
 * layoutComponents and draws into one offscreen image shared by all tables. Mouse and key events
 * go through processEvent to handlers that change the selection, sorting, filters, column widths
 * and first visible row, and each change is reported to every registered TableListener through
 * fireEvent. The static accessors at the end give the helper threads access to scroll, tooltip and
 * thread state.
 */
package com.bridalix.probe.client.gui.table;

import app.check.ByteTokenizer;
import app.check.IntObjectMap;
import app.check.LineInputReader;
import app.check.Preconditions;

import com.bridalix.chart.LineChart;
import com.bridalix.probe.client.ChartWindow;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.ContextMenu;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.MenuActionEvent;
import com.bridalix.probe.client.ProbeListener;
import com.bridalix.probe.client.ProbeUrl;
import com.bridalix.probe.client.TableMenuItem;

import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/**
 * The table registers itself as listener of its own context menu in getPopupMenu, and handleEvent
 * reacts to that menu's actions.
 */
public class DataTable extends Component implements ProbeListener {

  private static final long serialVersionUID = 1L;

  private static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

  private static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

  private static final Cursor RESIZE_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);

  private static final Cursor TEXT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);

  private static final Color LINK_COLOR = new Color(1530510);

  private static final Color DEFAULT_SELECTION_COLOR = new Color(664682);

  /**
   * Chosen once when the class loads: the first face when useAlternateFont matches the system
   * property, otherwise the second, both plain 11 point. paintContent sets every Graphics it draws
   * with to this font.
   */
  private static final Font TABLE_FONT = useAlternateFont() ? new Font(StringTable.Lookup.get(6194), Font.PLAIN, 11) : new Font(StringTable.Lookup.get(3191), Font.PLAIN, 11);

  /**
   * Read only through getAlternateColor for the backgrounds of type 11 and type 13 cells; an index
   * outside 0 to 3 gives null.
   */
  private static final Color[] STATUS_COLORS = {new Color(14481113), new Color(16777126), new Color(16767142), new Color(16754343)};

  /**
   * Holds the rows, sort order, filter index and interval data. Row ids in this class are model
   * ids; getRowIndex maps a display position to an id and getDisplayIndex maps back.
   */
  private ResultTable model;

  /**
   * topBar and bottomBar are the pop-up windows opened by showTableWindow and showChartWindow;
   * their contents back getTitle and getSubtitle, and setName sets their titles.
   */
  private ChartWindow topBar = new ChartWindow(this, 0);

  private ChartWindow bottomBar = new ChartWindow(this, 1);

  /**
   * Shared by every DataTable instance and used only inside offscreenLock, so two tables never
   * draw into it at the same time; paint enlarges it when a table is bigger than the current
   * image.
   */
  private static Image offscreen;

  private static Object offscreenLock = new Object();

  private CursorBlinker tooltipThread;

  private RepaintThread repaintThread;

  /**
   * Set while a scroll arrow or track is held down; mouseMoved and mouseReleased set it back to
   * null and reset both bars.
   */
  private AutoScrollThread autoScroll;

  private Thread loaderThread;

  private AppletContext appletContext;

  private HashSet<TableListener> listeners = new HashSet<>();

  private Rectangle tableBounds = new Rectangle();

  private Rectangle tipCellBounds = new Rectangle();

  private TableHeader header;

  private TableCellGrid filterBar;

  private ColumnHeader totalsBar;

  /**
   * The vertical bar keeps its track length in its minimum. The horizontal bar's value is the
   * pixel offset of the columns, and the same object is passed to the header, filter bar and
   * totals bar so all of them scroll together.
   */
  private ScrollBar verticalScrollBar = new ScrollBar();

  private ScrollState horizontalScrollBar = new ScrollState();

  /**
   * hitTest fills hover again on each move, press and click. lastHover keeps the last cell
   * reported to listeners, so mouseMoved fires a hover event only when the cell under the mouse
   * changes.
   */
  private TableCursor hover = new TableCursor(this);

  private TableCursor lastHover = new TableCursor(this);

  /**
   * Kept only so closeStreams can abort a load in progress from another thread.
   */
  private StringTable.MonitoredStream rowStream;

  private StringTable.MonitoredStream detailStream;

  private ContextMenu popupMenu;

  private int id;

  private String code;

  private ProbeUrl source;

  /**
   * Changed by setBordered. When true, loadRows treats the first line of the stream as a header
   * line and passes it to parseHeader.
   */
  private boolean readHeader = true;

  private Color selectionColor;

  private Color selectedCellColor;

  private boolean paintEnabled = true;

  private boolean autoRepaint = true;

  private boolean gridShown = true;

  /**
   * Keyed by model row id, not by display position. clear replaces the whole map and removeItem
   * drops one entry.
   */
  private IntObjectMap rowColors = new IntObjectMap();

  /**
   * Model row id of the selected row, or -1 when no row is selected.
   */
  private int selectedRow = -1;

  private boolean expandableX;

  private Color stripeColor;

  private String labelText;

  private Image headerIcon;

  /**
   * The column whose background markColumn or select darkened; getSelectedRow returns this value.
   */
  private int selectedColumn = -1;

  /**
   * Set at the end of each loadRows call; consumeInterrupt reads it and clears it.
   */
  private boolean loadFinished;

  private boolean available = true;

  /**
   * Becomes false when the header line equals one fixed marker string; paintContent then shows
   * only a message in place of the table.
   */
  private boolean dataValid = true;

  private boolean loading;

  /**
   * Raised once per 100 lines read; paintLoading draws one dot for each unit.
   */
  private int progress;

  /**
   * tipRow and tipColumn hold the cell last passed to updateHover, or -1 after the mouse leaves
   * the table or moves over the header or filter bar; paintExpandedCell draws this cell.
   */
  private int tipRow;

  private int tipColumn;

  /**
   * Display index of the top visible row. Scroll handlers, key navigation and the static accessors
   * change it, and layoutVerticalScrollBar pulls it back when fewer than a page of rows remain
   * below it.
   */
  private int firstRow;

  /**
   * Column of the focused cell inside the selected row; clicks and the left and right keys move
   * it, and clear sets it back to -1.
   */
  private int focusColumn = -1;

  /**
   * The y just below the last painted row, written by paintRows. paintGrid stops its lines there,
   * and mousePressed ignores table clicks below it.
   */
  private int rowsBottom;

  private Point mousePosition = new Point();

  private Tooltip tooltip = new Tooltip();

  private boolean tooltipShown;

  /**
   * Set to 500 when a new tip text is waiting and to Integer.MAX_VALUE when none is; helper
   * threads read it and count it down through the static accessors.
   */
  private int tooltipDelay;

  /**
   * Number of visible rows, set in layoutVerticalScrollBar; scrolling pages by it and clamps
   * firstRow with it.
   */
  private int pageSize;

  public DataTable()
  {
    this(new ResultTable(1));
  }

  public DataTable(int columns)
  {
    this(new ResultTable(columns));
  }

  public DataTable(int columns, ContentFetcher fetcher, DataStore config)
  {
    this(new ResultTable(columns, fetcher, config));
  }

  /**
   * Header, filter bar and totals bar share the model and the horizontal scroll state. The repaint
   * thread starts here, so startThreads only needs to add the tooltip thread unless stopThreads
   * has run since.
   */
  protected DataTable(ResultTable model)
  {
    this.model = model;
    header = new TableHeader(model, horizontalScrollBar);
    filterBar = new TableCellGrid(model, horizontalScrollBar);
    totalsBar = new ColumnHeader(model, horizontalScrollBar);
    setBackground(new Color(13619150));

    setFont(TABLE_FONT);
    repaintThread = new RepaintThread(this);
    repaintThread.start();
    layoutColumns();

    // Turns on delivery of the event kinds that processEvent handles, even when no listeners are
    // registered.
    enableEvents(57L);
  }

  public final void setSource(String url)
  {
    // A malformed URL is printed and the previous source is kept.
    try {
      source = new ProbeUrl(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  public final ProbeUrl getSource2()
  {
    return source;
  }

  public final void setBordered(boolean readHeader)
  {
    this.readHeader = readHeader;
  }

  /**
   * Does nothing without a source. The URL stream is gunzipped and handed to loadRows, which
   * closes it.
   */
  public final synchronized void loadGzipped()
    throws IOException
  {
    if (source != null)
      loadRows(new GZIPInputStream(source.getCurrentUrl().openStream()));
  }

  /**
   * Reads the stream line by line into the model, using the model's separator to split each line.
   * The method holds the table's monitor for the whole read, so paintTable's synchronized block
   * waits until the load ends.
   */
  public synchronized void loadRows(InputStream stream)
    throws IOException
  {
    // A null stream is rejected before any field changes.
    Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(5255), stream);
    try {
      StringTable.MonitoredStream monitored = new StringTable.MonitoredStream(new BufferedInputStream(stream));
      // Published before reading, so closeStreams can abort it while this method still blocks.
      rowStream = monitored;
      available = true;
      loading = true;
      LineInputReader reader = new LineInputReader(monitored);
      byte[] buffer = new byte[1000];

      // Only the first line is parsed as a header; it can mark the data invalid, set a URL
      // parameter, or clear the table.
      if (readHeader) {
        int headerLength = reader.readLine(buffer);
        if (headerLength > 0)
          parseHeader(new String(buffer, 0, headerLength));
      }
      progress = 0;
      int count = 0;
      ByteTokenizer tokenizer = new ByteTokenizer(getModel().getSeparator());
      int length;
      while ((length = reader.readLine(buffer)) >= 0) {
        tokenizer.reset(buffer, 0, length);
        getModel().readFrom(tokenizer);
        if (count++ % 100 == 0) {
          progress++;
          repaint();
        }
      }
    } catch (EOFException e) {
      System.out.println(StringTable.Lookup.get(5734) + stream);
      return;
    } finally {
      try {
        stream.close();
      } catch (IOException e) {
      }
      loading = false;
      loadFinished = true;
      refresh();
      fireEvent(new TableEvent(this, 3));
    }
  }

  /**
   * Loads detail data for the selected row, or for the first displayed row when nothing is
   * selected. buildDetailUrl gives null when the source is missing or the code is blank, and then
   * nothing is read.
   */
  public final synchronized void loadSelected()
    throws IOException
  {
    if (getSource2() != null) {
      int row = getSelected() >= 0 ? getSelected() : getModel().getRowIndex(0);
      if (row >= 0) {
        URL url = buildDetailUrl(getSource2(), code, row);
        if (url != null)
          loadTokens(url.openStream());
      }
    }
  }

  /**
   * Feeds the model's interval: the first line, split on '&', goes to load, and each later line,
   * split on ',', goes to loadSeries.
   */
  public final synchronized void loadTokens(InputStream stream)
    throws IOException
  {
    Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(5255), stream);
    try {
      StringTable.MonitoredStream monitored = new StringTable.MonitoredStream(new BufferedInputStream(stream));
      detailStream = monitored;
      LineInputReader reader = new LineInputReader(monitored);
      byte[] buffer = new byte[2600];
      ByteTokenizer tokenizer = new ByteTokenizer('&');
      int[] length = new int[1];
      // readLineBytes returns the line bytes and writes their length into length[0]; an empty
      // first line is skipped.
      byte[] record = reader.readLineBytes(buffer, length);
      if ((record != null) && (length[0] > 0)) {
        tokenizer.reset(record, 0, length[0]);
        getModel().interval().load(tokenizer);
      }
      tokenizer.setDelimiter(',');
      // The returned array is passed back in as the next buffer, so each line reuses the array the
      // reader last handed out.
      while ((record = reader.readLineBytes(record, length)) != null) {
        tokenizer.reset(record, 0, length[0]);
        getModel().interval().loadSeries(tokenizer);
      }
    }
    finally {
      try {
        stream.close();
      }
      catch (IOException e)
      {
      }
      // Listeners are told the detail load ended even when reading failed.
      fireEvent(new TableEvent(this, 4));
    }
  }

  /**
   * true loads at once on the calling thread and prints any IOException; false hands the load to a
   * DelayedShowThread, kept in loaderThread where loaderThreadOf can read it.
   */
  public final synchronized void startLoad(boolean now)
  {
    if (now)
      try {
        loadSelected();
      } catch (IOException e) {
        System.out.println(StringTable.Lookup.get(4653) + e.getMessage());
      }
    else {
      loaderThread = new DelayedShowThread(this);
      loaderThread.start();
    }
  }

  /**
   * Test and clear: true once after each finished loadRows call, then false until the next load
   * finishes.
   */
  public final boolean consumeInterrupt()
  {
    if (loadFinished) {
      loadFinished = false;
      return true;
    }
    return false;
  }

  /**
   * Not synchronized, so it does not wait for the monitor that loadRows and loadTokens hold while
   * they read, and can abort their streams from another thread.
   */
  public final void closeStreams() {
    if (rowStream != null) {
      rowStream.abort();
      rowStream = null;
    }
    if (detailStream != null) {
      detailStream.abort();
      detailStream = null;
    }
  }

  /**
   * true reloads rows and detail on the calling thread; false starts a ShowThread.
   */
  public final void reload(boolean now)
  {
    if (now) {
      try {
        loadGzipped();
        loadSelected();
      } catch (InterruptedIOException e) {
        if (getModel().getProbe().isKeepAlive()) {
          clear();
        }
      } catch (EOFException e) {
        e.printStackTrace();
      } catch (IOException e) {
        if (getModel().getProbe().isKeepAlive()) {
          setAvailable(false);
          clear();
        }
      } finally {
        setAutoRepaint(true);
        refresh();
      }
    }
    else {
      new ShowThread(this).start();
    }
  }

  /**
   * The row's color entry goes with it. If it was selected, the selection is cleared and the
   * model's columns are refreshed for no row.
   */
  public final synchronized void removeItem(int row)
  {
    getModel().removeRow(row);
    rowColors.remove(row);

    if (getSelected() == row) {
      setRowSelected(-1, false);
      getModel().refreshColumns(-1);
    }
    fireEvent(new TableEvent(this, 9, -1, row));
    refresh();
  }

  /**
   * Clears rows, focus and row colors, but selectedRow keeps its value.
   */
  public final synchronized void clear() {
    getModel().clearRows();
    focusColumn = -1;
    rowColors = new IntObjectMap();
    fireEvent(new TableEvent(this, 10));
    refresh();
  }

  public synchronized void reset() {
    clear();
  }

  public final String getTitle() {
    return topBar.getContent();
  }

  public final String getSubtitle() {
    return bottomBar.getContent();
  }

  /**
   * The window opens 20 pixels right of and below the table's screen position; getLocationOnScreen
   * throws if the table is not showing.
   */
  public final synchronized ChartWindow showTableWindow(int width, int height, char separator) {
    topBar.setSeparator(separator);
    topBar.showAt(getLocationOnScreen().x + 20, getLocationOnScreen().y + 20, width, height);
    return topBar;
  }

  public final synchronized ChartWindow showChartWindow(int width, int height) {
    bottomBar.showAt(getLocationOnScreen().x + 20, getLocationOnScreen().y + 20, width, height);
    return bottomBar;
  }

  public final ResultTable getModel() {
    return model;
  }

  /**
   * Valid columns run from 0 to getCount() - 1; any other value fails the check before the header
   * is asked.
   */
  public final Column getColumn(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    return header.getColumn(column);
  }

  public final TableHeader getHeader() {
    return header;
  }

  public final Rectangle getTableBounds() {
    return tableBounds;
  }

  /**
   * Created on first use. The table listens to the menu's actions and holds it as a child
   * component.
   */
  public final ContextMenu getPopupMenu() {
    if (popupMenu == null) {
      popupMenu = new ContextMenu(this);
      popupMenu.addListener(this);
      add(popupMenu);
    }
    return popupMenu;
  }

  public final void setId(int id) {
    this.id = id;
  }

  public final int getIdValue() {
    return id;
  }

  public final void setCode(String code) {
    // A blank code is stored as null, and buildDetailUrl then yields no URL.
    this.code = (!Preconditions.isBlank(code) ? code : null);
  }

  public final void setName(String name) {
    // Both window titles come from string table entries joined with the name; a blank name picks
    // other fixed entries.
    topBar.setTitle(!Preconditions.isBlank(name) ? StringTable.Lookup.get(10945) + name : StringTable.Lookup.get(7048));
    bottomBar.setTitle(!Preconditions.isBlank(name) ? StringTable.Lookup.get(10945) + name + StringTable.Lookup.get(10953) : StringTable.Lookup.get(7066));
    super.setName(name);
  }

  public final synchronized boolean isDataValid() {
    return dataValid;
  }

  public final synchronized void setLoading(boolean loading) {
    this.loading = loading;
    progress = 0;
    refresh();
  }

  public final void setAvailable(boolean available) {
    this.available = available;
    refresh();
  }

  public final synchronized void setExpandableX(boolean expandableX) {
    this.expandableX = expandableX;
  }

  public final synchronized boolean isExpandableX() {
    return expandableX;
  }

  /**
   * Unlike select, it does not restore the background of the column marked before and does not
   * check the column type.
   */
  public final synchronized void markColumn(int column)
  {
    header.setFirstColumn(column);
    selectedColumn = column;
    setColumnBackground(column, darken(getBackground()));
  }

  public final synchronized void setColumnTooltip(int column, String text)
  {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    getColumn(column).setText(text);
  }

  public final synchronized String getColumnTooltip(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    return getColumn(column).getText();
  }

  public final synchronized void setLabelText(String labelText) {
    this.labelText = (!Preconditions.isBlank(labelText) ? labelText : null);
  }

  public final synchronized String getLabelText() {
    return labelText;
  }

  public final TableListener addListener(TableListener listener) {
    Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(8369), listener);
    listeners.add(listener);
    return listener;
  }

  /**
   * Column count comes from the model, so every column range check in this class follows the
   * model.
   */
  public final synchronized int getCount()
  {
    return getModel().getColumnCount();
  }

  public final synchronized void setColumnIcon(int column, Image icon) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    getColumn(column).setIcon(icon);
    refresh();
  }

  public final synchronized Image getColumnIcon(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    return getColumn(column).getIcon();
  }

  public final void setHeaderIcon(Image headerIcon)
  {
    this.headerIcon = headerIcon;
  }

  public final Image getHeaderIcon()
  {
    return headerIcon;
  }

  public final synchronized String getColumnLabel(int column)
  {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(3350) + column, (column >= 0) && (column < getCount()));
    return getColumn(column).getLabel();
  }

  public final void setColumnBackground(int column, Color color) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(3350) + column, (column >= 0) && (column < getCount()));
    getColumn(column).setColor(color);
    refresh();
  }

  /** A width of -1 sizes the column to fit its visible content. */
  public final void setColumnWidth(int column, int width)
  {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(10691) + width, width >= -1);
    if (width >= 0) {
      // The width is stored in pixels in the column's percent field, which getColumnWidth rounds
      // back.
      getColumn(column).setPercent((double) width);
    } else {
      // Only the rows now visible are measured, so the width fits what is on screen, not the whole
      // table.
      String[] texts = getModel().getCellTexts(column, getRow(), getVisibleRows());
      FontMetrics metrics = getFontMetrics(getFont());

      int textWidth = 0;
      for (int i = 0; i < texts.length; i++) {
        textWidth = texts[i] != null ? Math.max(textWidth, metrics.stringWidth(texts[i])) : textWidth;
      }
      Image icon = getColumnIcon(column);
      int iconWidth = icon != null ? icon.getWidth(this) : 0;
      int cellWidth = textWidth + (iconWidth > 0 ? iconWidth + 2 : 0);
      int labelWidth = TableCell.measure(getColumnLabel(column), metrics).width + (isCollapsible(column) ? 7 : 0);
      int sortMarkWidth = getSortColumn() == column ? 11 : 0;
      // Example: widest text 40 and icon 16 give 58; label 30 plus 7 for a collapse button and 11
      // for the sort mark give 48; the width becomes max(58, 48) + 6 = 64.
      getColumn(column).setPercent((double) (Math.max(cellWidth, labelWidth + sortMarkWidth) + 6));
    }
    refresh();
  }

  public final int getColumnWidth(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    // Fractional widths from proportional layout or dragging are rounded to whole pixels.
    return (int)Math.round(getColumn(column).getPercent());
  }

  /**
   * The flag lives on the header. When on, layoutColumns rescales widths to fill the table,
   * mouseDragged resizes in that mode, and no horizontal bar is shown.
   */
  public final void setAlternateRows(boolean fit) {
    header.setDrawBorder(fit);
    refresh();
  }

  public final boolean isAlternateRows() {
    return header.isDrawBorder();
  }

  public final void setSelectionColor(Color selectionColor) {
    this.selectionColor = selectionColor;
    refresh();
  }

  public final Color getSelectionColor() {
    return selectionColor != null ? selectionColor : DEFAULT_SELECTION_COLOR;
  }

  /**
   * A color with every component at or below 180 is brightened, any other is darkened: (100, 120,
   * 180) becomes brighter, (200, 40, 40) darker, so the focused cell stands out from the selected
   * row.
   */
  public final Color getSelectedCellColor() {
    if (selectedCellColor != null) {
      return selectedCellColor;
    }
    Color color = getSelectionColor();
    if ((color.getRed() <= 180) && (color.getGreen() <= 180) && (color.getBlue() <= 180)) {
      return color.brighter();
    }
    return color.darker();
  }

  /**
   * -1 is allowed and means no row; a non-negative id must exist in the model. Passing false
   * clears the selection whatever row is given.
   */
  public final synchronized void setRowSelected(int row, boolean selected) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(3350) + row, row >= -1);
    if (row >= 0) {
      Preconditions.checkOrThrow(new IllegalStateException(StringTable.Lookup.get(5930)), getModel().hasRow(row));
    }
    selectedRow = (selected ? row : -1);
    refresh();
  }

  public final int getSelected() {
    return selectedRow;
  }

  /**
   * Only columns of type 1 or 5 can be marked; the previously marked column gets its background
   * back before the new one is darkened.
   */
  public final void select(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2317) + column, (column >= 0) && (column < getCount()));
    Preconditions.checkOrThrow(new IllegalStateException(StringTable.Lookup.get(4684) + column), (getColumnType(column) == 1) || (getColumnType(column) == 5));
    if (selectedColumn != -1) {
      setColumnBackground(selectedColumn, null);
    }
    selectedColumn = column;
    setColumnBackground(column, darken(getBackground()));
  }

  /**
   * Returns the column marked by select or markColumn, not a row.
   */
  public final synchronized int getSelectedRow() {
    return selectedColumn;
  }

  public final int getFocusColumn() {
    return focusColumn;
  }

  public final int getHoverRow() {
    return hover.rowId;
  }

  public final int getHoverColumn() {
    return hover.column;
  }

  public final int getRow() {
    return firstRow;
  }

  /**
   * Counts how many full rows fit between the header and the filter bar, totals bar and horizontal
   * bar. Example: height 300, header 21, no bars, row height 15: rows start at y 24 and the last
   * start allowed is 282, giving starts 24, 39 up to 279, which is 18 rows.
   */
  public final synchronized int getVisibleRows()
  {
    try {
      Rectangle bounds = new Rectangle();
      computeHeaderBounds(bounds);
      int headerHeight = bounds.height;
      computeFilterBarBounds(bounds);
      int filterHeight = bounds.height;
      computeTotalsBounds(bounds);
      int totalsHeight = bounds.height;
      boolean horizontalBar = false;
      // A horizontal bar is only possible when widths are not fitted and there is more than one
      // column; its 15 pixels are then taken from the bottom.
      if ((!isAlternateRows()) && (getCount() > 1)) {
        int maxWidth = getSize().width - 2 - 1 - 15;
        horizontalBar = (getTotalWidth() > maxWidth) || (horizontalScrollBar.getValue() < 0);
      }
      int rowHeight = getRowHeight();
      int top = 3 + headerHeight;
      int bottom = getSize().height - 2 - 1 - filterHeight - totalsHeight - rowHeight;
      if (horizontalBar) {
        bottom -= 15;
      }
      int rows = 0;
      for (int y = top; y <= bottom; y += rowHeight) {
        rows++;
      }
      return rows;
    } catch (NullPointerException e) {
      return 0;
    }
  }

  /**
   * Font height plus 2, raised to the tallest column icon plus 2 so icons are never cut off.
   */
  public final int getRowHeight()
  {
    int height = getFontMetrics(getFont()).getHeight() + 2;
    for (int column = 0; column < getCount(); column++) {
      Image icon = getColumnIcon(column);
      if (icon != null) {
        height = Math.max(height, icon.getHeight(this) + 2);
      }
    }
    return height;
  }

  /**
   * -1 applies the flag to every column.
   */
  public final void setColumnSortable(int column, boolean sortable) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= -1) && (column < getCount()));
    if (column >= 0) {
      getColumn(column).setEnabled(sortable);
    } else {
      for (int i = 0; i < getCount(); i++)
        getColumn(i).setEnabled(sortable);
    }
  }

  public final boolean isColumnSortable(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= -1) && (column < getCount()));
    // With -1 the answer is true when any column is sortable.
    for (int i = 0; (column == -1) && (i < getCount()); i++) if (getColumn(i).isEnabled()) return true;
    return column >= 0 ? getColumn(column).isEnabled() : false;
  }

  public final int getDefaultSortOrder(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    return getColumn(column).getSortDirection();
  }

  public final int getSortOrder(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    return getColumn(column).getSortOrder();
  }

  public final int getSortColumn() {
    return header.getSortColumn();
  }

  /**
   * The model reorders its rows and the header records which column shows the sort mark.
   */
  public final synchronized void sort(int column, int order) {
    getModel().setSortOrder(column, order);
    header.setSortColumn(column);
    refresh();
  }

  /**
   * Sorts by the column last pressed in the header, in that column's default order.
   */
  public final void sortRequested() {
    int column = getHeader().getLastColumn();
    if (column >= 0)
      sort(column, getDefaultSortOrder(column));
  }

  public final void resort()
  {
    // Re-sorts only when the sort column is also the column returned by getSelectedRow and the
    // model reports that its sort is no longer valid; an order of 2 is replaced by the column's
    // default order.
    if ((getSortColumn() >= 0) && (getSortColumn() == getSelectedRow()) && (!getModel().isSortValid(getSortColumn())))
    {
      if (getSortOrder(getSortColumn()) == 2)
        sort(getSortColumn(), getDefaultSortOrder(getSortColumn()));
      else
        sort(getSortColumn(), getSortOrder(getSortColumn()));
    }
  }

  public final synchronized void reverseSort(int column)
  {
    getModel().reverseOrder(column);
    header.setSortColumn(column);
    refresh();
  }

  public final void setFilterBarShown(boolean shown) {
    filterBar.setEditable(shown);
    refresh();
  }

  public final boolean isFilterBarShown() {
    return filterBar.isEditable();
  }

  public final synchronized void setFilter(int column, String text) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    filterBar.setText(column, text);
    // The index is rebuilt only when filtering is on for this column, so a filter on a disabled
    // column just stores text.
    if (isFilterEnabled(column)) {
      getModel().rebuildIndex();
    }
    refresh();
  }

  public final synchronized void copySelectedRow(DataTable table, int[] from, int[] to) {
    Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(10346), table);
    if (table.getSelected() >= 0) {
      // Values are copied from the other table's selected row using the from and to index arrays;
      // nothing happens when that table has no selection.
      getModel().copyFrom(table.getModel(), table.getSelected(), from, to);
      refresh();
    }
  }

  public final synchronized void setFilterEnabled(int column, boolean enabled) {
    filterBar.setSelected(column, enabled);
    getModel().rebuildIndex();
    // When the selected row is filtered out, its display index is negative, and the first
    // displayed row is selected in its place.
    if ((getSelected() >= 0) && (getModel().getDisplayIndex(getSelected()) < 0) && (getModel().getRowCount() > 0)) {
      setRowSelected(getModel().getRowIndex(0), true);
    }
    refresh();
  }

  public final synchronized boolean isFilterEnabled(int column)
  {
    return filterBar.isSelected(column);
  }

  public final Color getRowColor(int row) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2452) + row, row >= -1);
    // Rows without an entry in rowColors are white.
    Color color = (Color)rowColors.get(row);
    return color != null ? color : Color.white;
  }

  public final void setStripeColor(Color stripeColor)
  {
    this.stripeColor = stripeColor;
    refresh();
  }

  public final boolean isCollapsible(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    return getColumn(column).isCollapsible();
  }

  public final void setColumnCollapsed(int column, boolean collapsed)
  {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= -1) && (column < getCount()));
    // -1 collapses or expands every column.
    if (column == -1) {
      for (int i = 0; i < getCount(); i++)
        getColumn(i).setCollapsed(collapsed);
    } else {
      getColumn(column).setCollapsed(collapsed);
    }
    refresh();
  }

  public final boolean isColumnCollapsed(int column) {
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(2279) + column, (column >= 0) && (column < getCount()));
    return getColumn(column).isCollapsed();
  }

  /**
   * paintTable and computeTotalsBounds pass -1 to decide whether the totals bar is drawn at all.
   */
  public final boolean isTotalsShown(int column) {
    return totalsBar.isFrozenAt(column);
  }

  public final void setGridShown(boolean gridShown)
  {
    this.gridShown = gridShown;
    refresh();
  }

  public final boolean isGridShown() {
    return gridShown;
  }

  /**
   * Unlike the other setters it does not refresh; turning painting back on shows nothing until the
   * next repaint.
   */
  public final void setPaintEnabled(boolean paintEnabled) {
    this.paintEnabled = paintEnabled;
  }

  public void showPopup(ContextMenu menu, Component component, int x, int y) {
    Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(6301), menu);
    Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(6315), component);

    menu.show(component, x, y);
  }

  public final void setAutoRepaint(boolean autoRepaint) {
    this.autoRepaint = autoRepaint;
  }

  public final boolean isAutoRepaint() {
    return autoRepaint;
  }

  public final void setAppletContext(AppletContext appletContext) {
    this.appletContext = appletContext;
  }

  public final void showDocument(URL url, String target) {
    // Without an applet context, showDocument and showStatus do nothing.
    if ((appletContext != null) && (url != null))
      appletContext.showDocument(url, target);
  }

  public final void showStatus(String status)
  {
    if ((appletContext != null) && (status != null))
      appletContext.showStatus(status);
  }

  /**
   * Lays out first so the threads start with valid geometry. Each thread starts only when its
   * field is null.
   */
  public final void startThreads() {
    layoutComponents();
    if (repaintThread == null) {
      repaintThread = new RepaintThread(this);
      repaintThread.start();
    }
    if (tooltipThread == null) {
      tooltipThread = new CursorBlinker(this);
      tooltipThread.start();
    }
  }

  public final void stopThreads() {
    if (repaintThread != null) {
      // The field is cleared before the interrupt, so startThreads can start a new thread at once.
      Thread thread = repaintThread;
      repaintThread = null;
      thread.interrupt();
    }
    if (tooltipThread != null) {
      Thread thread = tooltipThread;
      tooltipThread = null;
      thread.interrupt();
    }
  }

  /**
   * Frees each column icon's image resources; the icons stay assigned to their columns.
   */
  public final void flushImages()
  {
    for (int column = 0; column < getCount(); column++) {
      Image icon = getColumnIcon(column);
      if (icon != null) {
        icon.flush();
        icon = null;
      }
    }
  }

  /** True for the middle or right mouse button. */
  public static final boolean isRightButton(MouseEvent event)
  {
    // The masks are tested on getModifiers, so both the middle and the right button count.
    return ((event.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) | ((event.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK);
  }

  protected final Color darken(Color color) {
    // Each component drops by 30 with a floor of 0: (20, 100, 200) becomes (0, 70, 170).
    return new Color(Math.max(0, color.getRed() - 30), Math.max(0, color.getGreen() - 30), Math.max(0, color.getBlue() - 30));
  }

  protected final Color getAlternateColor(int index) {
    return ((index >= 0) && (index < STATUS_COLORS.length)) ? STATUS_COLORS[index] : null;
  }

  /**
   * Subclasses override this to give cell tooltips; null means no tooltip for the cell.
   */
  public String getTooltip(int row, int column)
  {
    return null;
  }

  /**
   * Every repaint in this class passes through here, so setPaintEnabled(false) stops all painting.
   */
  public final void repaint() {
    if (paintEnabled)
      super.repaint();
  }

  /**
   * Used after state changes; honours autoRepaint as well as paintEnabled, so reload can hold back
   * repaints until its finally block.
   */
  public final void refresh() {
    if (autoRepaint)
      repaint();
  }

  /**
   * Calls paint directly so the whole picture is drawn through the offscreen image.
   */
  public final void update(Graphics graphics) {
    if (graphics != null)
      paint(graphics);
  }

  public final void paint(Graphics graphics) {
    if (graphics == null) {
      return;
    }

    Dimension size = getSize();
    // Clamped to 1 so createImage is never asked for an empty image.
    size.width = Math.max(size.width, 1);
    size.height = Math.max(size.height, 1);

    synchronized (offscreenLock) {
      // The shared image is replaced only when it is too small for this table; a larger image left
      // by another table is reused.
      if ((offscreen == null) || (offscreen.getWidth(this) < size.width) || (offscreen.getHeight(this) < size.height)) {
        try {
          offscreen = createImage(size.width, size.height);
        } catch (Throwable e) {
          offscreen = null;
        }
      }
    }
    Graphics target = graphics;
    synchronized (offscreenLock)
    {
      if (offscreen != null) {
        target = offscreen.getGraphics();
      }
    }
    // Drawing and copying happen under the lock, because another table could otherwise draw into
    // the same buffer between the two steps.
    synchronized (offscreenLock)
    {
      paintContent(target);
      if (target != graphics) {
        graphics.drawImage(offscreen, 0, 0, this);
        target.dispose();
      }
    }
    super.paint(graphics);
  }

  /**
   * Columns come first because every later bound depends on column edges. The vertical bar is laid
   * out before the horizontal one, whose width depends on it, and table bounds come last from all
   * the others.
   */
  protected final void layoutComponents() {
    layoutColumns();
    computeHeaderBounds(header.getBounds());
    layoutVerticalScrollBar();
    layoutHorizontalScrollBar();
    computeFilterBarBounds(filterBar.getBounds());
    computeTotalsBounds(totalsBar.getBounds());
    computeTableBounds(tableBounds);
  }

  protected final void hitTest(int x, int y, TableCursor hit)
  {
    // Every field is reset to -1 first, so a miss reports -1 for the row, column, or both.
    Preconditions.checkNotNullWithMessage(StringTable.Lookup.get(6288), hit);

    hit.rowHeight = -1;
    hit.rowY = -1;
    hit.rowIndex = -1;
    hit.column = -1;
    hit.rowId = -1;

    for (int column = 0; column < getCount(); column++) {
      // A column's index is its right edge; x hits the first column whose edge minus 1, shifted by
      // the scroll, is at or right of it. With an edge of 133 and no scroll, x up to 132 is in
      // that column.
      if (x <= getColumn(column).getIndex() - 1 - horizontalScrollBar.getValue()) {
        hit.column = column;
        break;
      }
    }

    int bottom = tableBounds.y + tableBounds.height;
    if (y < bottom)
    {
      int rowY = tableBounds.y + 1;
      int rowIndex = getRow();
      int rowHeight = getRowHeight();
      // Rows are walked from the top visible one, each rowHeight tall, until the table bottom or
      // the last model row.
      while ((rowY < bottom) && (rowIndex >= 0) && (rowIndex < getModel().getRowCount())) {
        if ((y >= rowY) && (y < rowY + rowHeight))
        {
          hit.rowId = getModel().getRowIndex(rowIndex);
          hit.rowIndex = rowIndex;
          hit.rowY = rowY;
          hit.rowHeight = rowHeight;
          return;
        }

        rowIndex++;
        rowY += rowHeight;
      }
    }
  }

  /**
   * Only one state is drawn, in this order: the invalid-data message, the unavailable message on a
   * keep-alive probe, the loading progress when expandableX is set, otherwise the table.
   */
  protected final void paintContent(Graphics g) {
    g.setFont(TABLE_FONT);
    if (!isDataValid()) {
      Color previousColor = g.getColor();
      g.setColor(Color.red);
      Font previousFont = g.getFont();
      g.setFont(new Font(StringTable.Lookup.get(3191), Font.BOLD, 16));
      FontMetrics metrics = g.getFontMetrics();
      g.drawString(StringTable.Lookup.get(10833), getSize().width / 2 - metrics.stringWidth(StringTable.Lookup.get(10833)) / 2, getSize().height / 2);
      g.setFont(previousFont);
      g.setColor(previousColor);
    } else if ((!available) && (getModel().getProbe().isKeepAlive())) {
      Color previousColor = g.getColor();
      g.setColor(Color.red);
      g.drawString(StringTable.Lookup.get(10843), getTableBounds().x, getTableBounds().y + g.getFontMetrics().getHeight());
      g.setColor(previousColor);
    } else if ((loading) && (isExpandableX())) {
      paintLoading(g);
    } else
      paintTable(g);
  }

  /**
   * Draws a label followed by one dot per progress unit, 3 pixels apart, wrapping to x 2 on the
   * next text line when a dot would pass the right border.
   */
  private void paintLoading(Graphics g)
  {
    Rectangle bounds = new Rectangle(getSize());
    Color previousColor = g.getColor();
    g.setColor(Color.white);
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    paintBorder(g, bounds);
    FontMetrics metrics = g.getFontMetrics();
    int x = 5 + 2;
    int y = metrics.getHeight() + 2 + 2;
    g.drawString(StringTable.Lookup.get(10929), x, y);
    x += metrics.stringWidth(StringTable.Lookup.get(10929)) + 2;
    for (int i = 0; i < progress; i++) {
      g.drawLine(x, y - 1, x, y - 1);
      x += 3;
      if (x > bounds.width - 4) {
        x = 2;
        y += metrics.getHeight();
      }
    }
    g.setColor(previousColor);
  }

  private void paintTable(Graphics g)
  {
    // Layout runs on each paint, so bounds always follow the current size, columns and scroll
    // state.
    layoutComponents();
    Dimension size = getSize();
    g.setClip(0, 0, size.width, size.height);
    g.setColor(Color.white);
    g.fillRect(0, 0, size.width, size.height);
    // The model parts are painted under the table's monitor, so they wait for a synchronized load
    // or edit to finish and never see half-changed rows.
    synchronized (this) {
      paintRows(g, tableBounds);
      if (isGridShown()) {
        paintGrid(g, tableBounds);
      }
      paintExpandedCell(g, tipCellBounds, tipRow, tipColumn);
      header.paint(g);
      if (isTotalsShown(-1)) {
        totalsBar.paint(g);
      }
      if (isFilterBarShown()) {
        filterBar.paint(g);
      }
    }
    if (verticalScrollBar.isVisible()) {
      verticalScrollBar.paint(g);
    }
    if (horizontalScrollBar.isVisible()) {
      horizontalScrollBar.paint(g);
    }
    paintBorder(g, new Rectangle(size));
    // The tooltip is drawn last so it lies over everything, offset 5 right and 25 down from the
    // mouse.
    if ((tooltipShown) && (tooltip.getText() != null))
      tooltip.paint(g, getSize(), mousePosition.x + 5, mousePosition.y + 25);
  }

  private void paintRows(Graphics g, Rectangle bounds)
  {
    if ((g == null) || (bounds == null)) {
      return;
    }
    int rowIndex = getRow();
    int bottom = bounds.y + bounds.height;
    Rectangle columnBounds = new Rectangle();
    getColumnBounds(getCount() - 1, columnBounds);
    Rectangle rowBounds = new Rectangle(bounds);
    // Row backgrounds stop at the right edge of the last column instead of filling the full width.
    rowBounds.width = Math.min(rowBounds.width, columnBounds.x + columnBounds.width - rowBounds.x);
    int rowHeight = getRowHeight();
    while ((rowBounds.y < bottom) && (rowIndex >= 0) && (rowIndex < getModel().getRowCount())) {
      int rowId = getModel().getRowIndex(rowIndex);
      rowBounds.height = rowHeight;
      paintRowBackground(g, rowBounds, rowIndex);
      paintSelection(g, rowBounds, rowId);
      rowIndex++;
      rowBounds.y += rowBounds.height;
    }
    // rowsBottom is only updated here, so paintGrid and mousePressed use the value from the last
    // paint.
    rowsBottom = rowBounds.y;
    for (int column = 0; column < getCount(); column++) {
      getColumnBounds(column, columnBounds);
      int clipX = Math.max(columnBounds.x, bounds.x);
      // Each column is clipped to itself and to the table. A column at x 380, 60 wide, in a table
      // spanning 3 to 403 gets a clip width of min(60, 437, 23) = 23.
      int clipWidth = Math.min(Math.min(columnBounds.width, columnBounds.x + columnBounds.width - bounds.x), bounds.x + bounds.width - columnBounds.x);

      if (clipWidth > 0) {
        g.setClip(clipX, columnBounds.y, clipWidth, columnBounds.height);
        paintColumn(g, columnBounds, column);
      }
    }
  }

  /**
   * row is a display position: stripes go on even positions, and a row color, looked up by the
   * row's model id, is painted over the stripe.
   */
  protected void paintRowBackground(Graphics g, Rectangle r, int row) {
    if ((g == null) || (r == null)) {
      return;
    }

    if ((stripeColor != null) && (row % 2 == 0)) {
      g.setColor(stripeColor);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    if ((row < getModel().getRowCount()) && (rowColors.get(getModel().getRowIndex(row)) != null)) {
      g.setColor(getRowColor(getModel().getRowIndex(row)));
      g.fillRect(r.x, r.y, r.width, r.height);
    }
  }

  private void paintSelection(Graphics g, Rectangle r, int rowId) {
    if ((g == null) || (r == null)) {
      return;
    }

    if (getSelected() == rowId) {
      g.setColor(getSelectionColor());
      g.fillRect(r.x, r.y, r.width, r.height);
    }
  }

  private void paintColumn(Graphics g, Rectangle columnBounds, int col) {
    Rectangle textBounds = new Rectangle();
    Rectangle cellBounds = new Rectangle();

    cellBounds.x = columnBounds.x;
    cellBounds.y = columnBounds.y;
    cellBounds.width = columnBounds.width;

    int rowIndex = getRow();
    int bottom = columnBounds.y + columnBounds.height;
    FontMetrics metrics = getFontMetrics(getFont());
    int rowHeight = getRowHeight();
    while ((cellBounds.y < bottom) && (rowIndex >= 0) && (rowIndex < getModel().getRowCount())) {
      int rowId = getModel().getRowIndex(rowIndex);
      cellBounds.height = rowHeight;
      boolean collapsed = isColumnCollapsed(col);

      g.setColor(Color.black);
      // Link cells are colored as links only when their row is not selected; the selected row's
      // text is white.
      if ((getModel().hasLink(rowId, col)) && (getSelected() != rowId))
        g.setColor(LINK_COLOR);
      else if (getSelected() == rowId) {
        g.setColor(Color.white);
      }
      Image icon = null;
      int iconWidth = 0;
      // Collapsed columns show no icon and their text moves 1 pixel left.
      if (!collapsed) {
        icon = getColumnIcon(col);
        if (icon != null) {
          iconWidth = icon.getWidth(this);
        }
      }
      String text = getModel().formatCell(rowId, col, true);
      layoutText(text, cellBounds, textBounds, iconWidth, rowIndex, col, metrics);

      if (collapsed) {
        textBounds.x -= 1;
      }
      paintCell(g, cellBounds, text, textBounds, icon, rowId, col);

      rowIndex++;
      cellBounds.y += cellBounds.height;
    }
  }

  private void paintCell(Graphics g, Rectangle cell, String text, Rectangle textBounds, Image icon, int rowId, int col) {
    // The underline is drawn first, then the background, then the text and icon.
    if ((rowId >= 0) && (!isColumnCollapsed(col)) && (getModel().hasLink(rowId, col))) {
      paintUnderline(g, cell, text, textBounds, icon, rowId, col);
    }
    paintCellBackground(g, cell, text, textBounds, icon, rowId, col);
    paintCellContent(g, cell, text, textBounds, icon, rowId, col);
  }

  private void paintUnderline(Graphics g, Rectangle cell, String text, Rectangle r, Image icon, int rowId, int col) {
    if ((g == null) || (cell == null) || (r == null)) {
      return;
    }

    g.drawLine(r.x, r.y + 1, r.x + r.width,
      r.y + 1);
  }

  private void paintCellBackground(Graphics g, Rectangle r1, String text, Rectangle textBounds, Image icon, int rowId, int col)
  {
    if ((g == null) || (textBounds == null) || (r1 == null) || (rowId < 0)) {
      return;
    }

    Color previousColor = g.getColor();

    // Type 11 cells with a non-negative value take their color from the high bits through
    // colorIndex; type 13 cells use the value itself as the index; type 15 cells draw a 5-line
    // triangle.
    if ((getColumnType(col) == 11) && (getModel().getCellNumber(rowId, col) >= 0.0D)) {
      g.setColor(getAlternateColor(colorIndex((long)getModel().getCellNumber(rowId, col))));
      g.fillRect(r1.x, r1.y, r1.width, r1.height);
    } else if (getColumnType(col) == 13) {
      g.setColor(getAlternateColor((int)getModel().getCellNumber(rowId, col)));
      g.fillRect(r1.x, r1.y, r1.width, r1.height);
    } else if (getColumnType(col) == 15) {
      // small triangle whose direction depends on whether the value is zero
      g.setColor(Color.black);
      int centerX = r1.x + r1.width / 2 - 1;
      boolean isZero = getModel().getCellNumber(rowId, col) == 0.0D;
      // Line j runs half-width j when the value is zero, so the triangle widens downward, and
      // half-width 4 - j otherwise, so it narrows downward.
      for (int j = 0; j < 5; j++)
        g.drawLine(isZero ? centerX - j : centerX - (4 - j), r1.y + 6 + j, isZero ? centerX + j : centerX + (4 - j), r1.y + 6 + j);
    }
    else if ((getSelected() == rowId) && (getFocusColumn() == col)) {
      g.setColor(getSelectedCellColor());
      g.fillRect(r1.x, r1.y, r1.width, r1.height);
    }
    g.setColor(previousColor);
  }

  private void paintCellContent(Graphics g, Rectangle r1, String text, Rectangle textBounds, Image icon, int rowId, int col) {
    if ((g == null) || (textBounds == null) || (r1 == null)) {
      return;
    }

    Shape clip = g.getClip();

    if ((icon != null) && (getColumn(col).getAlignment() == 2)) {
      // With a right-aligned icon the text is clipped short of the icon plus 3 pixels so the two
      // never overlap.
      g.setClip(r1.x, r1.y, r1.width - icon.getWidth(this) - 3, r1.height);
    }
    if (text != null) {
      if (getColumnType(col) == 11) {
        g.setColor(Color.black);
      }
      g.drawString(text, textBounds.x, textBounds.y);
    }
    if (icon != null) {
      // The icon sits at the cell bottom with 1 pixel to spare, but never higher than 2 pixels
      // below the cell top.
      int iconY = Math.max(r1.y + r1.height - icon.getHeight(this) - 1, r1.y + 2);

      // The original clip is restored first, so the icon is not cut by the text clip.
      g.setClip(clip);
      switch (getColumn(col).getAlignment())
      {
      case 0:
        g.drawImage(icon, r1.x + 2, iconY, this);
        break;
      case 1:
        g.drawImage(icon, textBounds.x - icon.getWidth(this) - 2, iconY, this);

        break;
      case 2:
        g.drawImage(icon, r1.x + r1.width - icon.getWidth(this) - 2, iconY, this);

        break;
      default:
        break;
      }
    }
  }

  /** Draws the hovered cell's full text when it does not fit its column. */
  private void paintExpandedCell(Graphics g, Rectangle r1, int rowId, int col) {
    // mouseMoved sets the bounds to -1 on each move, so nothing is drawn unless updateHover has
    // placed the cell since.
    if ((r1.x <= 0) || (r1.y <= 0) || (rowId < 0) || (col < 0)) {
      return;
    }

    Image icon = null;
    int iconWidth = 0;
    boolean collapsed = isColumnCollapsed(col);

    if (!collapsed) {
      icon = getColumnIcon(col);
      if (icon != null) {
        iconWidth = icon.getWidth(this);
      }
    }
    Color textColor = Color.black;
    if ((getModel().hasLink(rowId, col)) && (getSelected() != rowId))
      textColor = LINK_COLOR;
    else if (getSelected() == rowId) {
      textColor = Color.white;
    }
    FontMetrics metrics = g.getFontMetrics();
    String text = getModel().getCellText(rowId, col);

    int width = iconWidth;
    boolean truncated = false;
    if ((text != null) && (text.length() > 0)) {
      width += metrics.stringWidth(text);
      // A cell counts as cut off when its column is collapsed or its text plus icon plus 6 is
      // wider than the column: text 60 with icon 16 gives 82, which overflows a 64 pixel column.
      truncated = (!isColumnCollapsed(col)) && (width + 6 <= getColumnWidth(col)) ? false : true;
      // The bounds are those of tipCellBounds itself, so the widened width stays in that field
      // until updateHover calls getColumnBounds again.
      if (getColumn(col).getAlignment() == 2)
        r1.width = (width + 5);
      else
        r1.width = (width + 6);
    }
    if ((text != null) && (truncated)) {
      Rectangle textBounds = new Rectangle();
      layoutText(text, r1, textBounds, iconWidth, hover.rowIndex, col, metrics);
      if (collapsed) {
        textBounds.x -= 1;
      }
      g.setClip(r1.x, r1.y, r1.width + 1, r1.height + 1);
      if (getSelected() == rowId)
        g.setColor(getSelectedCellColor());
      else {
        g.setColor(getRowColor(rowId));
      }
      // The widened area is filled with the selection or row color so the columns behind it do not
      // show through.
      g.fillRect(r1.x, r1.y + 1, r1.width, r1.height);
      g.setColor(textColor);
      if (getModel().hasLink(rowId, col)) {
        g.drawLine(textBounds.x, textBounds.y + 1, textBounds.x + textBounds.width, textBounds.y + 1);
      }

      paintCell(g, r1, text, textBounds, icon, rowId, col);
      g.setColor(getBackground());
      g.drawRect(r1.x - 1, r1.y, r1.width, r1.height);
    }
  }

  private void paintGrid(Graphics g, Rectangle r) {
    // No lines are drawn when the model has no rows.
    if ((g == null) || (r == null) || (getModel().getRowCount() < 1)) {
      return;
    }
    g.setClip(r);
    g.setColor(getBackground());

    int y = r.y;
    // Horizontal lines end at the smaller of the table's right edge and the last column's edge
    // minus 1.
    int right = Math.min(r.x + r.width, getTotalWidth() - 1);
    int rowHeight = getRowHeight();
    int rowIndex = getRow();
    while ((rowIndex < getModel().getRowCount()) && (y < rowsBottom)) {
      g.drawLine(r.x, y + rowHeight, right, y + rowHeight);
      y += rowHeight;
      rowIndex++;
    }

    int count = getCount();
    Rectangle columnBounds = new Rectangle();
    for (int column = 0; column < count; column++) {
      getColumnBounds(column, columnBounds);
      if (columnBounds.width > 0)
        g.drawLine(columnBounds.x + columnBounds.width - 1, columnBounds.y, columnBounds.x + columnBounds.width - 1, rowsBottom);
    }
  }

  private void paintBorder(Graphics g, Rectangle rectangle) {
    if (g == null) {
      return;
    }
    if (rectangle == null) {
      rectangle = new Rectangle(getSize());
    }
    g.setColor(getBackground());
    g.setClip(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    // Two background-colored outlines, then a sunken 3D frame, then black top and left lines.
    for (int i = 0; i < 2; i++) {
      g.drawRect(rectangle.x + i, rectangle.y + i, rectangle.width - i * 2, rectangle.height - i * 2);
    }

    g.draw3DRect(rectangle.x + 2, rectangle.y + 2, rectangle.width - 4, rectangle.height - 4, false);

    g.setColor(Color.black);
    g.drawLine(rectangle.x + 2, rectangle.y + 2, rectangle.x + 2, rectangle.height - 2);

    g.drawLine(rectangle.x + 2, rectangle.y + 2, rectangle.width - 2, rectangle.y + 2);
  }

  public void handleEvent(MenuActionEvent event)
  {
    // Menu items are matched by label against string table entries. A LineChart owner opens the
    // chart window at 450 by 500; any other owner opens the table window at 620 by 400 with '|' as
    // separator.
    if (StringTable.Lookup.get(10282).equals(event.getItem().getLabel())) {
      if ((event.getMenu().getOwner() instanceof LineChart))
        showChartWindow(450, 500);
      else
        showTableWindow(620, 400, '|');
    }
    else if (StringTable.Lookup.get(10294).equals(event.getItem().getLabel())) {
      try {
        // The URL is read from the text of the menu item found by label and opened in a fixed
        // target.
        showDocument(new ProbeUrl(((TableMenuItem)event.getMenu().findItem(StringTable.Lookup.get(10294))).getText()).getCurrentUrl(), StringTable.Lookup.get(10299));
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      }
    }
  }

  protected final void processEvent(AWTEvent event)
  {
    // While disabled or loading, events are dropped completely, including dispatch to registered
    // listeners.
    if ((!isEnabled()) || (loading) || (event == null)) {
      return;
    }
    if ((event instanceof MouseEvent)) {
      // The position is recorded before dispatch; tooltip painting uses it.
      mousePosition.x = ((MouseEvent)event).getX();
      mousePosition.y = ((MouseEvent)event).getY();

      switch (event.getID()) {
      // Exiting hides the tooltip and clears the hovered cell.
      case MouseEvent.MOUSE_CLICKED:
        mouseClicked((MouseEvent)event);
        break;
      case MouseEvent.MOUSE_PRESSED:
        mousePressed((MouseEvent)event);
        break;
      case MouseEvent.MOUSE_RELEASED:
        mouseReleased((MouseEvent)event);
        break;
      case MouseEvent.MOUSE_MOVED:
        mouseMoved((MouseEvent)event);
        break;
      case MouseEvent.MOUSE_EXITED:
        tooltipDelay = Integer.MAX_VALUE;
        tooltip.setText(null);
        tooltipShown = false;
        tipRow = -1;
        tipColumn = -1;
        repaint();
        break;
      case MouseEvent.MOUSE_DRAGGED:
        mouseDragged((MouseEvent)event);
        break;
      default:
        break;
      }
    } else if (((event instanceof KeyEvent)) && ((event.getID() == KeyEvent.KEY_PRESSED) & (filterBar.getFocusIndex() < 0))) {
      handleKey((KeyEvent)event);
    } else if (((event instanceof KeyEvent)) && ((event.getID() == KeyEvent.KEY_TYPED) || (filterBar.getFocusIndex() >= 0))) {
      handleFilterKey((KeyEvent)event);
    } else if (((event instanceof ComponentEvent)) && (event.getID() == ComponentEvent.COMPONENT_RESIZED) && (event.getSource() == this) && (getSize().width > 0) && (getSize().height > 0))
    {
      repaint();
    }
    // Passes the event on so listeners added with the usual AWT methods still receive it.
    super.processEvent(event);
  }

  protected final void mouseMoved(MouseEvent event)
  {
    if (event == null) {
      return;
    }
    hitTest(event.getX(), event.getY(), hover);
    tipCellBounds.x = -1;
    // The expanded cell is hidden until the table branch below places it again.
    tipCellBounds.y = -1;
    Cursor cursor = DEFAULT_CURSOR;
    String tip = null;

    if ((hover.rowId != lastHover.rowId) || (hover.column != lastHover.column)) {
      fireEvent(new TableEvent(this, 11, hover.column, hover.rowId, mousePosition));

      lastHover.rowId = hover.rowId;
      lastHover.column = hover.column;
    }

    // The header is in resize mode when the mouse is near a column edge or a resize line is
    // already active.
    int resizeColumn = Math.max(header.columnAt(event.getX()), header.getLineColumn());
    if ((header.contains(event.getX(), event.getY())) && (resizeColumn >= 0) && (getCount() > 1))
    {
      cursor = RESIZE_CURSOR;
      tip = hover.column >= 0 ? getColumnTooltip(hover.column) : null;
      tipRow = -1;
      tipColumn = -1;

    }
    else if (header.contains(event.getX(), event.getY())) {
      cursor = HAND_CURSOR;
      tip = hover.column >= 0 ? getColumnTooltip(hover.column) : null;
      tipRow = -1;
      tipColumn = -1;

    }
    else if ((tableBounds.contains(event.getX(), event.getY())) && (!horizontalScrollBar.contains(event.getX(), event.getY())))
    {
      // Over a table cell, a link shows the hand cursor and its URL in the status bar; the status
      // is cleared for other cells.
      String status = "";
      if ((hover.rowId >= 0) && (hover.column >= 0)) {
        URL url = getModel().getLink(hover.rowId, hover.column);
        if (url != null) {
          cursor = HAND_CURSOR;

          status = url.toString();
        }
        tip = getTooltip(hover.rowId, hover.column);
      }

      showStatus(status);
      updateHover(hover.rowId, hover.column, hover.rowY - 1, hover.rowHeight);
    } else if ((filterBar.contains2(event.getX(), event.getY())) && (!verticalScrollBar.contains(event.getX(), event.getY())) && (!horizontalScrollBar.contains(event.getX(), event.getY())))
    {
      tipRow = -1;
      tipColumn = -1;

      cursor = TEXT_CURSOR;
      tip = getLabelText();
    }

    if ((getCursor() == null) || (getCursor() != cursor))
      setCursor(cursor);
    // A tip equal to the one shown repaints so it follows the mouse; a different tip, compared
    // without case, restarts the 500 delay; no tip hides the tooltip.
    if ((tip != null) && (tooltip.equals(tip)) && (tooltipShown))
      repaint();
    else if ((tip != null) && (!tip.equalsIgnoreCase(tooltip.getText())))
    {
      tooltip.setText(tip);
      tooltipDelay = 500;
    } else if (tip == null) {
      tooltipDelay = Integer.MAX_VALUE;
      tooltip.setText(null);
      if (tooltipShown) {
        tooltipShown = false;
        repaint();
      }
    }
    // Moving off a pressed header cell releases it, so a sort press does not stay stuck.
    if ((header.getLastColumn() >= 0) && (getColumn(header.getLastColumn()).isPressed()))
    {
      getColumn(header.getLastColumn()).setPressed(false);
      repaint();
    }

    // Any mouse move ends auto scrolling and releases both bars.
    if (autoScroll != null)
    {
      verticalScrollBar.reset();
      horizontalScrollBar.reset();
      autoScroll = null;
      repaint();
    }
  }

  private void mousePressed(MouseEvent event)
  {
    if (event == null) {
      return;
    }

    // Takes keyboard focus so arrow and filter keys reach processEvent afterward.
    requestFocus();
    hitTest(event.getX(), event.getY(), hover);

    header.setPosition(event.getX());
    header.setLastColumn(hover.column);
    header.setLineColumn(header.columnAt(event.getX()));

    tooltipDelay = Integer.MAX_VALUE;
    tooltip.setText(null);
    tooltipShown = false;

    // On a column edge, a double click fits the column with setColumnWidth -1; a single press
    // starts a resize drag.
    if (header.isOverEdge(event.getX(), event.getY())) {
      if (event.getClickCount() >= 2)
        setColumnWidth(header.getLineColumn(), -1);
      else
        header.setHovered(true);
    }
    else if (header.isOverCell(event.getX(), event.getY())) {
      boolean onCollapseButton = false;
      if (isCollapsible(header.getLastColumn()))
      {
        // The collapse button is the first 9 pixels of the column, in scrolled coordinates: with
        // the previous edge at 120 and scroll 30, a press at x 95 gives 125, which lies in 120 to
        // 128. The first column's button spans 2 to 10.
        int scrolledX = event.getX() + horizontalScrollBar.getValue();

        if (header.getLastColumn() > 0) {
          onCollapseButton = (scrolledX >= getColumn(header.getLastColumn() - 1).getIndex()) && (scrolledX < getColumn(header.getLastColumn() - 1).getIndex() + 9);
        } else {
          onCollapseButton = (scrolledX >= 2) && (scrolledX < 11);
        }
      }
      // Only sortable, expanded columns show a pressed header; the collapse button does not press
      // the header.
      if ((isColumnSortable(header.getLastColumn())) && (!onCollapseButton) && (!isColumnCollapsed(header.getLastColumn())))
      {
        getColumn(header.getLastColumn()).setPressed(true);
      }
    }
    else if (verticalScrollBar.contains(event.getX(), event.getY())) {
      handleVerticalScroll(event);
    } else if (horizontalScrollBar.contains(event.getX(), event.getY())) {
      handleHorizontalScroll(event);
    }
    else if ((filterBar.contains2(event.getX(), event.getY())) && (header.getLastColumn() >= 0)) {
      if (isRightButton(event))
      {
        // Right button toggles filtering for the column under the mouse; other buttons start
        // editing its filter cell.
        setFilterEnabled(hover.column, !isFilterEnabled(hover.column));
        fireEvent(new TableEvent(this, 6, hover.column, -1, null));
      }
      else
        editFilter(hover.column, true);
    }
    else if ((tableBounds.contains(event.getX(), event.getY())) && (event.getY() < rowsBottom) && (hover.column >= 0))
    {
      // Presses below the last painted row or beside the columns select nothing.
      selectCell(event, hover.rowId, hover.column, hover.rowIndex);
    }
    else
    {
      // A press anywhere else stops filter editing; a right press also fires an event with the
      // mouse point.
      editFilter(-1, false);
      if (isRightButton(event)) {
        fireEvent(new TableEvent(this, 2, new Point(event.getX(), event.getY())));
      }
    }

    repaint();
  }

  private void mouseDragged(MouseEvent event)
  {
    // Resizing needs more than one column; otherwise a drag moves whichever scroll bar was
    // pressed.
    if ((header.isHovered()) && (getCount() > 1))
    {
      int column = Math.max(header.columnAt(event.getX()), header.getLineColumn());

      double delta = event.getX() - header.getPosition();

      if ((isAlternateRows()) && (column < getCount() - 1)) {
        if (delta < 0.0D) {
          double left = 2.0D;
          if (column > 0) {
            left = getColumn(column - 1).getIndex();
          }
          // When widths fill the table, shrinking stops at the previous column's edge, 2 for the
          // first column. Example: widths 100, 200, 100 and a drag of -50 on the middle column
          // leave it 150.
          delta = -Math.min(Math.abs(delta), getColumn(column).getIndex() - left);
        }
        if (column < getCount())
          getColumn(column).percent += delta;
        double remaining = getTotalWidth() - getColumn(column).getIndex();
        // The columns to the right share the change: in that example 100 pixels remain right of
        // the middle column, so scale is (100 + 50) / 100 = 1.5 and the last column grows to 150.
        // Each keeps at least 5 pixels.
        double scale = (remaining - delta) / remaining;
        for (int i = column + 1; i < getCount(); i++) {
          getColumn(i).percent *= scale;
          getColumn(i).percent = Math.max(getColumnWidth(i), 5);
        }
      }
      else if ((!isAlternateRows()) && (column >= 0)) {
        // Without fitting, shrinking stops at width 0, and growing only follows while the mouse is
        // right of the column's visible edge.
        if (delta < 0.0D) {
          getColumn(column).percent += delta;
          getColumn(column).percent = Math.max(0, getColumnWidth(column));
        }
        else if (event.getX() >= getColumn(column).getIndex() - horizontalScrollBar.getValue())
        {
          getColumn(column).percent += delta;
        }
      }

      // The new x becomes the base for the next drag delta.
      header.setPosition(event.getX());
      repaint();
    } else if (verticalScrollBar.isPressed()) {
      handleVerticalScroll(event);
    } else if (horizontalScrollBar.isPressed()) {
      handleHorizontalScroll(event);
    }
  }

  private void mouseReleased(MouseEvent event) {
    if (event == null) {
      return;
    }
    // Ends any drag: header resize, both scroll bars and the resize line.
    header.setHovered(false);
    verticalScrollBar.reset();
    horizontalScrollBar.reset();
    header.setLineColumn(-1);
    if (autoScroll != null) {
      autoScroll = null;
    }
    if ((header.contains(event.getX(), event.getY())) && (header.getLastColumn() >= 0))
    {
      getColumn(header.getLastColumn()).setPressed(false);
    }
    else if ((isRightButton(event)) && (getTableBounds().contains(event.getX(), event.getY())))
    {
      // A right release inside the table opens the context menu at the mouse.
      showPopup(getPopupMenu(), this, event.getX(), event.getY());
    }

    repaint();
  }

  protected final void mouseClicked(MouseEvent event)
  {
    if (event == null) {
      return;
    }
    // Returns when header.columnAt finds a column at x, so such clicks neither collapse nor sort.
    if (header.columnAt(event.getX()) >= 0) {
      return;
    }
    hitTest(event.getX(), event.getY(), hover);
    boolean onCollapseButton = false;
    if ((header.contains(event.getX(), event.getY())) && (header.getLastColumn() >= 0) && (isCollapsible(header.getLastColumn())))
    {
      int scrolledX = event.getX() + horizontalScrollBar.getValue();

      if (header.getLastColumn() > 0) {
        onCollapseButton = (scrolledX >= getColumn(header.getLastColumn() - 1).getIndex()) && (scrolledX < getColumn(header.getLastColumn() - 1).getIndex() + 9);
      } else {
        onCollapseButton = (scrolledX >= 2) && (scrolledX < 11);
      }
    }
    // A single click on the collapse button toggles the column; a double click does not.
    if ((onCollapseButton) && (event.getClickCount() < 2)) {
      setColumnCollapsed(header.getLastColumn(), !isColumnCollapsed(header.getLastColumn()));
    } else if ((header.isOverCell(event.getX(), event.getY())) && (isColumnSortable(header.getLastColumn())) && (event.getClickCount() < 2) && (!isColumnCollapsed(header.getLastColumn())))
    {
      // Clicking the current sort column while its sort is valid reverses it; any other sortable
      // column is sorted in its default order.
      if ((header.getLastColumn() == getSortColumn()) && (getModel().isSortValid(header.getLastColumn()))) {
        if ((header.getLastColumn() == getSortColumn()) && (getModel().isSortValid(header.getLastColumn())))
          reverseSort(header.getLastColumn());
      } else {
        sort(header.getLastColumn(), getDefaultSortOrder(header.getLastColumn()));
      }

      focusColumn = header.getLastColumn();

      fireEvent(new TableEvent(this, 5, header.getLastColumn(), -1, null));
    }
    else if ((tableBounds.contains(event.getX(), event.getY())) && (hover.rowId >= 0) && (hover.column >= 0) && (!isRightButton(event)))
    {
      // A left click on a cell opens its link in a fixed target; showDocument ignores a null link.
      showDocument(getModel().getLink(hover.rowId, hover.column), StringTable.Lookup.get(6271));
    }
    repaint();
  }

  private void selectCell(MouseEvent event, int row, int column, int rowIndex) {
    // Row ids outside 0 to the model's maximum index are ignored.
    if ((row < 0) || (row > getModel().getMaxIndex())) {
      return;
    }
    // A left press on a link cell does not select; the click that follows opens the link.
    if ((getModel().hasLink(row, column)) && (!isRightButton(event))) {
      return;
    }
    focusColumn = column;
    editFilter(-1, false);
    int previous = selectedRow;
    // When another row was selected, it is cleared first and a deselect event with the mouse point
    // is fired.
    if ((row != -1) && (row != selectedRow)) {
      setRowSelected(previous, false);

      fireEvent(new TableEvent(this, 1, -1, -1, new Point(event.getX(), event.getY())));
    }
    if (row >= 0)
      setRowSelected(row, true);
    if (isFilterBarShown()) {
      getModel().refreshColumns(row);
    }
    // The final event type tells listeners which button selected the row.
    int type = isRightButton(event) ? 2 : 0;

    fireEvent(new TableEvent(this, type, column, row, new Point(event.getX(), event.getY())));
  }

  private void handleVerticalScroll(MouseEvent event)
  {
    if (event.getID() == MouseEvent.MOUSE_PRESSED) {
      // Arrows step one row and start an AutoScrollThread in the matching mode; a down step needs
      // more than a page of rows below the top.
      if (verticalScrollBar.isOverUpArrow(event.getX(), event.getY())) {
        verticalScrollBar.setUpPressed(true);
        if (getRow() > 0) {
          firstRow -= 1;
          autoScroll = new AutoScrollThread(this, 3);
        }
      } else if (verticalScrollBar.isOverDownArrow(event.getX(), event.getY())) {
        verticalScrollBar.setDownPressed(true);
        if (getModel().getRowCount() - getRow() > pageSize) {
          firstRow += 1;
          autoScroll = new AutoScrollThread(this, 4);
        }
      } else if (verticalScrollBar.isAboveThumb(event.getX(), event.getY())) {
        // Presses on the track page by pageSize and record the target y.
        firstRow -= pageSize;
        verticalScrollBar.setPageTarget(event.getY());
        autoScroll = new AutoScrollThread(this, 7);
      } else if (verticalScrollBar.isBelowThumb(event.getX(), event.getY())) {
        firstRow += pageSize;
        verticalScrollBar.setPageTarget(event.getY());
        autoScroll = new AutoScrollThread(this, 8);
      } else if (verticalScrollBar.isOverThumb(event.getX(), event.getY()))
      {
        verticalScrollBar.setPressed(true);
        verticalScrollBar.setLastMouse(event.getY());
      }

      // firstRow is raised to 0 and then lowered to row count minus pageSize.
      firstRow = Math.max(getRow(), 0);
      firstRow = Math.min(getRow(), getModel().getRowCount() - pageSize);
    }
    else if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
      int delta = event.getY() - verticalScrollBar.getLastMouse();
      verticalScrollBar.setLastMouse(event.getY());
      // The thumb follows a drag only while the mouse moves away from its trailing edge, so a drag
      // past the track's end does not pull it back early.
      if (((event.getY() >= verticalScrollBar.getPosition()) && (delta > 0)) || ((event.getY() < verticalScrollBar.getPosition() + verticalScrollBar.getThumbSize()) && (delta < 0)))
      {
        verticalScrollBar.setPosition(verticalScrollBar.getPosition() + delta);
        verticalScrollBar.setPosition(Math.max(verticalScrollBar.getPosition(), verticalScrollBar.getBounds().y + 15));

        verticalScrollBar.setPosition(Math.min(verticalScrollBar.getPosition(), verticalScrollBar.getBounds().y + 15 + verticalScrollBar.getMinimum() - verticalScrollBar.getThumbSize() - 2));

        // The thumb offset maps back to a row: with track 250, thumb 43, 100 rows and a page of
        // 18, an offset of 103 gives round(103 * 82 / 205) = 41.
        firstRow = (int)Math.round((double)((verticalScrollBar.getPosition() - verticalScrollBar.getBounds().y - 15) * (getModel().getRowCount() - pageSize)) / (verticalScrollBar.getMinimum() - verticalScrollBar.getThumbSize() - 2));

        firstRow = Math.max(0, getRow());
        repaint();
      }
    }
    // Every call reports the row now at the top, even when nothing moved.
    fireEvent(new TableEvent(this, 7, -1, getModel().getRowIndex(getRow()), null));
  }

  private void handleHorizontalScroll(MouseEvent event) {
    if (event.getID() == MouseEvent.MOUSE_PRESSED) {
      if (horizontalScrollBar.isOverDecreaseButton(event.getX(), event.getY())) {
        horizontalScrollBar.setIncreaseHot(true);
        // Buttons move 10 pixels; the value is clamped at 0 when scrolling left, while
        // layoutHorizontalScrollBar clamps the right side on the next paint.
        horizontalScrollBar.setValue(horizontalScrollBar.getValue() - 10);
        horizontalScrollBar.setValue(Math.max(0, horizontalScrollBar.getValue()));
        autoScroll = new AutoScrollThread(this, 1);
      }
      else if (horizontalScrollBar.isOverIncreaseButton(event.getX(), event.getY())) {
        horizontalScrollBar.setDecreaseHot(true);
        horizontalScrollBar.setValue(horizontalScrollBar.getValue() + 10);
        autoScroll = new AutoScrollThread(this, 2);
      }
      else if (horizontalScrollBar.isOverThumbTrack(event.getX(), event.getY())) {
        // Track presses move by the track length plus 30 pixels and record the target x.
        horizontalScrollBar.setValue(horizontalScrollBar.getValue() - (30 + horizontalScrollBar.getMinimum()));

        horizontalScrollBar.setValue(Math.max(0, horizontalScrollBar.getValue()));
        horizontalScrollBar.setPageTarget(event.getX());
        autoScroll = new AutoScrollThread(this, 5);
      }
      else if (horizontalScrollBar.isOverTrackAfter(event.getX(), event.getY())) {
        horizontalScrollBar.setValue(horizontalScrollBar.getValue() + (30 + horizontalScrollBar.getMinimum()));

        horizontalScrollBar.setPageTarget(event.getX());
        autoScroll = new AutoScrollThread(this, 6);
      }
      else if (horizontalScrollBar.isOverThumb(event.getX(), event.getY()))
      {
        horizontalScrollBar.setPressed(true);
        horizontalScrollBar.setLastMouse(event.getX());
      }
    }
    else if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
      int delta = event.getX() - horizontalScrollBar.getLastMouse();
      horizontalScrollBar.setLastMouse(event.getX());
      if (((event.getX() >= horizontalScrollBar.getPosition()) && (delta > 0)) || ((event.getX() < horizontalScrollBar.getPosition() + horizontalScrollBar.getLength()) && (delta < 0)))
      {
        // Mouse movement is scaled to column pixels: 10 pixels of drag with 1200 pixels of columns
        // on a 300 pixel track moves the columns 40 pixels.
        int offset = (int)Math.round(delta * ((double)getTotalWidth() / horizontalScrollBar.getMinimum()));
        horizontalScrollBar.setValue(horizontalScrollBar.getValue() + offset);
        repaint();
      }
    }
  }

  private void handleKey(KeyEvent event) {
    if (event == null) {
      return;
    }
    // Navigation works on display positions; -1 when nothing is selected.
    int rowIndex = selectedRow >= 0 ? getModel().getDisplayIndex(selectedRow) : -1;
    int previousFocus = focusColumn;
    // Enter opens the focused cell's link, and F5 reloads in the background when idle and not
    // keep-alive.
    switch (event.getKeyCode()) {
    case KeyEvent.VK_ENTER:
      showDocument(getModel().getLink(selectedRow, getFocusColumn()), StringTable.Lookup.get(6271));
      break;
    case KeyEvent.VK_PAGE_UP:
      rowIndex -= getVisibleRows();
      break;
    case KeyEvent.VK_PAGE_DOWN:
      rowIndex += getVisibleRows();
      break;
    case KeyEvent.VK_END:
      rowIndex = getModel().getRowCount() - 1;
      break;
    case KeyEvent.VK_HOME:
      rowIndex = 0;
      break;
    case KeyEvent.VK_LEFT:
      focusColumn -= focusColumn > 0 ? 1 : 0;
      break;
    case KeyEvent.VK_UP:
      rowIndex -= rowIndex > 0 ? 1 : 0;
      break;
    case KeyEvent.VK_RIGHT:
      focusColumn += focusColumn < getCount() - 1 ? 1 : 0;
      break;
    case KeyEvent.VK_DOWN:
      rowIndex += rowIndex < getModel().getRowCount() - 1 ? 1 : 0;
      break;
    case KeyEvent.VK_F5:
      if ((!loading) && (!getModel().getProbe().isKeepAlive()))
        reload(false);
      break;
    default:
      break;
    }
    // The target is clamped to 0 to row count minus 1.
    int newIndex = Math.min(Math.max(rowIndex, 0), getModel().getRowCount() - 1);

    // Selection changes only when the target differs from the current display position: deselect
    // event for the old row, select the new one, refresh the model's columns for it, then a select
    // event.
    if (newIndex != (selectedRow >= 0 ? getModel().getDisplayIndex(selectedRow) : -1)) {
      if (selectedRow >= 0) {
        setRowSelected(selectedRow, false);

        fireEvent(new TableEvent(this, 1, -1, selectedRow, null));
      }

      setRowSelected(getModel().getRowIndex(newIndex), true);
      getModel().refreshColumns(selectedRow);
      fireEvent(new TableEvent(this, 0, -1, selectedRow, null));
    }

    // A focus move inside the same row fires its own event.
    if ((previousFocus != focusColumn) && (selectedRow >= 0)) {
      fireEvent(new TableEvent(this, 0, getFocusColumn(), selectedRow, null));
    }
    // A scroll event fires only when scrollToRow reports a change.
    if (scrollToRow(newIndex)) {
      fireEvent(new TableEvent(this, 7, getFocusColumn(), selectedRow, null));
    }
    repaint();
  }

  private void handleFilterKey(KeyEvent event)
  {
    // Typing hides any tooltip.
    tooltipDelay = Integer.MAX_VALUE;
    tooltip.setText(null);
    tooltipShown = false;

    filterBar.handleKey(event);

    filterBar.setFocused(true);

    int column = filterBar.getFocusIndex();

    if (column >= 0) {
      // Looks for a row whose cell in the focused column matches the typed filter text; -1 when
      // none does.
      int row = getModel().indexOfText(column, filterBar.getText(column));

      if ((row != -1) && (row != getSelected())) {
        fireEvent(new TableEvent(this, 1, -1, -1));
      }

      // Without a match the first displayed row is selected, but scrollToRow gets -1.
      setRowSelected(row >= 0 ? row : getModel().getRowIndex(0), true);
      fireEvent(new TableEvent(this, 0, column, getSelected()));
      if (scrollToRow(row >= 0 ? getModel().getDisplayIndex(row) : -1)) {
        fireEvent(new TableEvent(this, 7, getFocusColumn(), selectedRow, null));
      }

      // The index is rebuilt only when the edited column is visible in the model.
      if ((column >= 0) && (getModel().getColumn(column).isVisible())) {
        getModel().rebuildIndex();
      }

    }

    fireEvent(new TableEvent(this, 6, filterBar.getFocusIndex(), -1, null));
  }

  private void fireEvent(TableEvent event)
  {
    // HashSet iteration order is unspecified, so listeners must not depend on being called in any
    // order; a listener added twice is called once.
    for (TableListener listener : listeners) {
      listener.onEvent(event);
    }
  }

  private void parseHeader(String line) {
    if (line == null) {
      return;
    }
    // A header line equal to a fixed marker, ignoring case, marks the data invalid and ends
    // parsing.
    dataValid = (!StringTable.Lookup.get(5810).equalsIgnoreCase(line));

    if (!dataValid) {
      return;
    }
    // Tokens are compared in lower case: one prefix sets a URL parameter on the source, one word
    // resets the table, and one clears it and turns off the model's interval.
    StringTokenizer tokenizer = new StringTokenizer(line, StringTable.Lookup.get(4131));

    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      try {
        if ((token.toLowerCase().startsWith(StringTable.Lookup.get(5823))) && (source != null))
          source.setParameter(token);
        else if (token.toLowerCase().equals(StringTable.Lookup.get(5829)))
          reset();
        else if (token.toLowerCase().equals(StringTable.Lookup.get(5840))) {
          clear();
          if (getModel().interval() != null)
            getModel().interval().setEnabled(false);
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
  }

  private void editFilter(int column, boolean editing) {
    // -1 is allowed and means no filter cell.
    Preconditions.checkArgumentWithMessage(StringTable.Lookup.get(10653) + column, (column >= -1) && (column < getCount()));

    filterBar.setFocusIndex(column);
    filterBar.setFocused(editing);

    // Focus is taken only when editing begins, so typed keys reach the filter bar.
    if (editing) {
      requestFocus();
    }
    refresh();
  }

  private void updateHover(int row, int column, int y, int height) {
    // Ignored unless both row and column are valid, so tipRow and tipColumn keep the last real
    // cell.
    if ((row < 0) || (column < 0)) {
      return;
    }

    boolean changed = (tipRow != row) || (tipColumn != column);
    boolean needsRepaint = false;
    if (changed) {
      try {
        boolean collapsed = (tipColumn >= 0) && (isColumnCollapsed(tipColumn));

        // A repaint is needed only if the old or new cell overflows its column; a collapsed column
        // counts as 6 wide. Text 70 wide needs 76 and overflows a 64 pixel column.
        needsRepaint = getCellTextWidth(tipRow, tipColumn) + 6 > ((!collapsed) && (tipColumn != -1) ? getColumnWidth(tipColumn) : 6);

        if (!needsRepaint)
        {
          boolean newCollapsed = isColumnCollapsed(column);
          needsRepaint = getCellTextWidth(row, column) + 6 > (newCollapsed ? 6 : getColumnWidth(column));
        }
      }
      catch (IndexOutOfBoundsException e)
      {
      }
    }
    tipRow = row;
    tipColumn = column;

    // Bounds follow the column, but y and height come from the hovered row.
    getColumnBounds(column, tipCellBounds);
    tipCellBounds.y = y;
    tipCellBounds.height = height;
    if (needsRepaint)
      repaint();
  }

  private int getCellTextWidth(int row, int column) {
    if ((row < 0) || (column < 0)) {
      return 0;
    }
    FontMetrics metrics = getFontMetrics(getFont());
    Image icon = getColumnIcon(column);

    // Width is icon plus text, without padding; callers add the 6 pixel margin.
    int width = icon != null ? icon.getWidth(this) : 0;
    String text = getModel().getCellText(row, column);
    if ((text != null) && (text.length() > 0)) {
      width += metrics.stringWidth(text);
    }
    return width;
  }

  private synchronized boolean scrollToRow(int rowIndex) {
    // Returns false only when the row is already on screen. Example with a page of 18 and top 0:
    // row 5 gives false, row 20 gives top 20 - 17 = 3, and with top 10 row 2 scrolls up to 2.
    int index = Math.min(Math.max(rowIndex, -1), getModel().getRowCount() - 1);

    if (index >= 0) {
      if (index < getRow())
        firstRow = index;
      else if (index < getRow() + pageSize)
        return false;
      else
        firstRow = (index - (pageSize - 1));
    }
    // Reached as well when the index clamps to -1, which leaves firstRow unchanged but
    // non-negative and still returns true.
    firstRow = Math.max(getRow(), 0);

    refresh();

    return true;
  }

  private void layoutColumns()
  {
    int width = getSize().width - 2;

    int visibleRows = getVisibleRows();
    // 15 pixels are kept for the vertical bar when rows overflow or the view is scrolled.
    if ((getModel().getRowCount() > visibleRows) || (getRow() > 0)) {
      width -= 15;
    }
    // Widths are rescaled so their sum fills the space. Widths 100 and 300 with 396 pixels
    // available become 99 and 297.
    if (isAlternateRows()) {
      double total = 0.0D;
      for (int i = 0; i < getCount(); i++) {
        total += (double) getColumnWidth(i);
      }
      int fitWidth = width - 2;
      for (int i = 0; i < getCount(); i++) {
        double columnWidth = getColumnWidth(i);
        if (total != 0.0D) {
          getColumn(i).percent = (int)Math.round(fitWidth * (columnWidth / total));
        }
      }
    }

    // Right edges are summed from 3; collapsed columns take 10 pixels. Widths 50 and 80 followed
    // by a collapsed column give edges 53, 133 and 143.
    int right = 3;

    for (int i = 0; i < getCount(); i++) {
      if (!isColumnCollapsed(i))
        right += getColumnWidth(i);
      else if (isColumnCollapsed(i)) {
        right += 10;
      }
      getColumn(i).setIndex(right);
    }

    // In fitted mode, or with a single column, the last column reaches the table's right edge
    // exactly.
    if ((isAlternateRows()) || (getCount() == 1)) {
      getColumn(getCount() - 1).setIndex(width);
    }
  }

  private void computeHeaderBounds(Rectangle r) {
    r.x = 3;
    r.width = (getSize().width - 4 - 2);
    r.y = 3;

    FontMetrics metrics = getFontMetrics(getFont());
    // Height is the tallest label, at least 15, plus 6: labels 13 high give 21.
    r.height = 15;
    for (int i = 0; i < getCount(); i++) {
      Dimension labelSize = TableCell.measure(getColumnLabel(i), metrics);

      r.height = Math.max(r.height, labelSize.height);
    }
    r.height += 6;
  }

  private void layoutVerticalScrollBar() {
    computeHeaderBounds(verticalScrollBar.getBounds());
    int headerHeight = verticalScrollBar.getBounds().height;

    pageSize = getVisibleRows();
    // When fewer than a page of rows remain below the top, the top moves back to show a full page.
    if ((getModel().getRowCount() - getRow() < pageSize) && (getRow() > 0)) {
      firstRow = Math.max(getModel().getRowCount() - pageSize, 0);
    }

    boolean horizontalBar = false;
    Dimension size = getSize();
    if ((!isAlternateRows()) && (getCount() > 1)) {
      int maxWidth = size.width - 2 - 1 - 15;

      horizontalBar = (getTotalWidth() > maxWidth) || (horizontalScrollBar.getValue() < 0);
    }

    // Track length is height minus header minus 32, 15 less with a horizontal bar.
    verticalScrollBar.setMinimum(Math.max(0, size.height - headerHeight - 30 - 2));
    if (horizontalBar) {
      verticalScrollBar.setMinimum(Math.max(0, verticalScrollBar.getMinimum() - 15));
    }
    verticalScrollBar.setVisible((getModel().getRowCount() - getRow() > pageSize) || (getRow() > 0));
    verticalScrollBar.getBounds().setBounds(0, 0, 0, 0);
    if (verticalScrollBar.isVisible()) {
      verticalScrollBar.getBounds().width = 15;
      verticalScrollBar.getBounds().x = (getSize().width - 2 - 0 - 15);

      verticalScrollBar.getBounds().y = (3 + headerHeight);
      verticalScrollBar.getBounds().height = (getSize().height - verticalScrollBar.getBounds().y - 2);
      if (horizontalBar)
        verticalScrollBar.getBounds().height -= 15;
    }
    int visible = Math.min(pageSize, getModel().getRowCount());
    // Thumb size follows the visible share: 18 of 100 rows on a 250 track gives 45 - 2 = 43, at
    // least 6.
    verticalScrollBar.setThumbSize((int)Math.round((double)visible / getModel().getRowCount() * verticalScrollBar.getMinimum()) - 2);

    verticalScrollBar.setThumbSize(Math.max(verticalScrollBar.getThumbSize(), 6));

    // The thumb position is not changed while it is being dragged. Top row 41 of 82 scrollable
    // rows puts it half of 205 pixels, rounded to 103, below the arrow.
    if (!verticalScrollBar.isPressed())
      verticalScrollBar.setPosition(verticalScrollBar.getBounds().y + 15 + (int)Math.round((double)getRow() / (getModel().getRowCount() - pageSize) * (verticalScrollBar.getMinimum() - verticalScrollBar.getThumbSize() - 2)));
  }

  private void layoutHorizontalScrollBar()
  {
    Dimension size = getSize();

    int viewWidth = size.width - 2 - 1;
    if (verticalScrollBar.isVisible()) {
      viewWidth -= 15;
    }
    if ((!isAlternateRows()) && (getCount() > 1)) {
      // Visibility only updates when widths are not fitted and there is more than one column.
      horizontalScrollBar.setVisible((getTotalWidth() > viewWidth) || (horizontalScrollBar.getValue() < 0));
    }

    horizontalScrollBar.setMinimum(Math.max(0, size.width - 30 - 4 - 2));
    if (verticalScrollBar.isVisible()) {
      horizontalScrollBar.setMinimum(horizontalScrollBar.getMinimum() - 15);
    }
    horizontalScrollBar.getBounds().setBounds(0, 0, 0, 0);
    if (horizontalScrollBar.isVisible()) {
      horizontalScrollBar.getBounds().x = 3;
      horizontalScrollBar.getBounds().height = 15;
      horizontalScrollBar.getBounds().y = (size.height - 2 - horizontalScrollBar.getBounds().height);

      horizontalScrollBar.getBounds().width = (size.width - 4 - 2);
      if (verticalScrollBar.isVisible()) {
        horizontalScrollBar.getBounds().width -= 15;
      }
    }

    int visibleWidth = horizontalScrollBar.getMinimum() + 30;
    // Thumb length follows the visible share: 394 of 1200 pixels on a 364 track gives 120.
    horizontalScrollBar.setLength((int)Math.round((double)visibleWidth / getTotalWidth() * horizontalScrollBar.getMinimum()));

    horizontalScrollBar.setLength(Math.max(horizontalScrollBar.getLength(), 6));
    // The offset is clamped so the last column cannot scroll past the right edge: 1200 pixels in a
    // 397 pixel view allow at most 805.
    horizontalScrollBar.setValue(Math.min(horizontalScrollBar.getValue(), getTotalWidth() - viewWidth + 2));

    horizontalScrollBar.setValue(Math.max(horizontalScrollBar.getValue(), 0));

    horizontalScrollBar.setPosition(18 + (int)Math.round((double)horizontalScrollBar.getValue() / (getTotalWidth() - visibleWidth) * (horizontalScrollBar.getMinimum() - horizontalScrollBar.getLength())));
  }

  private void computeFilterBarBounds(Rectangle r) {
    // Zero bounds when the filter bar is hidden.
    r.setBounds(0, 0, 0, 0);
    if (isFilterBarShown()) {
      computeHeaderBounds(r);
      r.x = 3;
      r.width = (getTotalWidth() - r.x);

      // One text line plus 4, placed at the bottom above the horizontal bar.
      r.height = (getFontMetrics(getFont()).getHeight() + 4);

      r.y = (getSize().height - 2 - 1 - r.height);

      if (horizontalScrollBar.isVisible())
        r.y -= 15;
    }
  }

  private void computeTotalsBounds(Rectangle r) {
    // When hidden, it zeroes totalsBar's own bounds and leaves r unchanged.
    if (isTotalsShown(-1)) {
      computeFilterBarBounds(r);
      int filterHeight = r.height;
      r.x = 3;
      r.width = (getTotalWidth() - r.x);

      r.height = (getFontMetrics(getFont()).getHeight() + 3);

      r.y = (getSize().height - 2 - 1 - r.height);

      if (horizontalScrollBar.isVisible())
        r.y -= 15;
      // The totals bar sits directly above the filter bar.
      r.y -= filterHeight;
    } else {
      totalsBar.getBounds().setBounds(0, 0, 0, 0);
    }
  }

  private void computeTableBounds(Rectangle r)
  {
    // Example: 400 by 300 with header 21, a horizontal bar, a vertical bar and no totals or filter
    // bar gives bounds 3, 24, 379, 258.
    int top = 3 + header.getBounds().height;
    int bottom = 3 + totalsBar.getBounds().height;

    int left = 3;
    int right = 3;

    if (horizontalScrollBar.isVisible()) {
      bottom += 15;
    }
    if (verticalScrollBar.isVisible()) {
      right += 15;
    }
    int bottomTotal = bottom + filterBar.getBounds().height;

    Dimension size = getSize();
    r.setBounds(left, top, size.width - left - right, size.height - top - bottomTotal);
  }

  private void getColumnBounds(int column, Rectangle rectangle) {
    // Columns outside the range get empty bounds.
    rectangle.setBounds(0, 0, 0, 0);
    if ((column >= 0) && (column < getCount())) {
      rectangle.y = tableBounds.y;
      rectangle.x = tableBounds.x;

      rectangle.height = tableBounds.height;

      if (column > 0) {
        rectangle.x = getColumn(column - 1).getIndex();
      }
      rectangle.width = (getColumn(column).getIndex() - rectangle.x);

      // The left edge is the previous column's right edge, shifted by the scroll: edges 53 and 133
      // with scroll 20 put column 1 at x 33, 80 wide.
      rectangle.x -= horizontalScrollBar.getValue();
    }
  }

  private void layoutText(String s, Rectangle r1, Rectangle r2, int iconWidth, int rowIndex, int col, FontMetrics metrics)
  {
    if ((r1 == null) || (r2 == null)) {
      return;
    }
    r2.width = (s != null ? metrics.stringWidth(s) : 0);

    r2.height = metrics.getHeight();

    // Text sits on a baseline one descent above the cell bottom.
    r2.y = (r1.y + r1.height - metrics.getDescent());

    if (iconWidth > 0) {
      iconWidth += 2;
    }

    // In a cell at x 100, 80 wide, with text 30 and icon 16 (18 with gap): alignment 0 gives 121,
    // alignment 1 centers at 125 but not left of 121, alignment 2 gives 130 but not left of 103.
    switch (getColumn(col).getAlignment())
    {
    case 0:
      r2.x = (r1.x + 3 + iconWidth);

      break;
    case 1:
      r2.x = (r1.x + r1.width / 2 - r2.width / 2);

      r2.x = Math.max(r2.x, r1.x + 3 + iconWidth);

      break;
    case 2:
      r2.x = (r1.x + r1.width - r2.width - 2 - iconWidth);

      r2.x = Math.max(r2.x, r1.x + 3);
      break;
    default:
      break;
    }
  }

  private synchronized URL buildDetailUrl(ProbeUrl url, String key, int row)
    throws MalformedURLException
  {
    // No URL without a source or a non-blank code.
    if ((url == null) || (Preconditions.isBlank(key))) {
      return null;
    }

    String base = StringTable.Lookup.get(5413) + getModel().getProbe().getLabel();

    // A parameter from the source URL is copied into the base when present.
    if (url.getUrl().indexOf(StringTable.Lookup.get(5419)) > -1) {
      base = base + StringTable.Lookup.get(5429) + app.util.StringUtils.extractValue(url.getUrl(), StringTable.Lookup.get(5419));
    }

    // Keep-alive probes get a path built from the code, row and a header value of the source URL;
    // other probes get a different path ending with the interval's last timestamp.
    if (getModel().getProbe().isKeepAlive()) {
      String path = base + StringTable.Lookup.get(5441) + key + StringTable.Lookup.get(5477) + row;

      String full = path + StringTable.Lookup.get(5494) + app.util.HeaderParser.findHeaderValue(url.getUrl(), StringTable.Lookup.get(5514));

      return new ProbeUrl(full).getCurrentUrl();
    }

    String path = base + StringTable.Lookup.get(5519) + key + StringTable.Lookup.get(5575) + row;

    String full = path + StringTable.Lookup.get(5583) + getModel().interval().getLastTimestamp();
    return new ProbeUrl(full).getCurrentUrl();
  }

  /** The status color index is kept in the bits above the low 24 of the value. */
  private int colorIndex(long value)
  {
    // The mask keeps the bits above the low 24 and the shift moves them down: 0x03000010 gives
    // index 3, and any value below 0x01000000 gives 0.
    return (int)(value & ~0xffffffL) >> 24;
  }

  private int getTotalWidth() {
    // The last column's right edge, which is the width of all columns.
    return getColumn(getCount() - 1).getIndex();
  }

  private int getColumnType(int column) {
    return getColumn(column).getType();
  }

  private static boolean useAlternateFont() {
    // Any exception while reading the property, such as a refused access, means the default font.
    try {
      return StringTable.Lookup.get(6211).equals(System.getProperty(StringTable.Lookup.get(4617)));
    } catch (Exception e) {
      return false;
    }
  }

  // Accessors used by the table's helper threads.

  static final Thread loaderThreadOf(DataTable table)
  {
    // The thread started by startLoad(false), or null.
    return table.loaderThread;
  }

  static final CursorBlinker tooltipThreadOf(DataTable table) {
    return table.tooltipThread;
  }

  /**
   * Returns the value just stored.
   */
  static final CursorBlinker setTooltipThread(DataTable table, CursorBlinker thread) {
    table.tooltipThread = thread;
    return thread;
  }

  static final RepaintThread repaintThreadOf(DataTable table) {
    return table.repaintThread;
  }

  static final int setTooltipDelay(DataTable table, int delay) {
    table.tooltipDelay = delay;
    return delay;
  }

  static final int tooltipDelayOf(DataTable table) {
    return table.tooltipDelay;
  }

  static final int decreaseTooltipDelay(DataTable table, int amount) {
    // Returns the delay after the decrease.
    return table.tooltipDelay -= amount;
  }

  static final boolean setTooltipShown(DataTable table, boolean shown) {
    table.tooltipShown = shown;
    return shown;
  }

  static final AutoScrollThread autoScrollOf(DataTable table) {
    return table.autoScroll;
  }

  static final int pageSizeOf(DataTable table) {
    return table.pageSize;
  }

  static final int incrementFirstRow(DataTable table) {
    // Postfix form: returns the top row from before the increase.
    return table.firstRow++;
  }

  static final void notifyListeners(DataTable table, TableEvent event) {
    table.fireEvent(event);
  }

  static final int decrementFirstRow(DataTable table) {
    // Also postfix: returns the previous top row.
    return table.firstRow--;
  }

  static final int setFirstRow(DataTable table, int row) {
    table.firstRow = row;
    return row;
  }

  static final ScrollBar verticalScrollBarOf(DataTable table) {
    return table.verticalScrollBar;
  }

  static final int addToFirstRow(DataTable table, int amount) {
    // Returns the new top row; no range check is made here.
    return table.firstRow += amount;
  }

  static final int subtractFromFirstRow(DataTable table, int amount) {
    return table.firstRow -= amount;
  }

  static final ScrollState horizontalScrollBarOf(DataTable table) {
    return table.horizontalScrollBar;
  }

  static final int totalWidthOf(DataTable table) {
    // Lets helper threads scale horizontal scrolling by the full column width.
    return table.getTotalWidth();
  }
}
