package com.bridalix.probe.client.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The table in a frame: rows from a gzip source, a header click, the scroll bar, a row press, and
 * an aborted load.
 */
public class DataTableTest {

  private static final String[] NAMES = {"gamma", "alpha", "delta", "beta", "eta", "zeta", "iota",
      "theta", "kappa", "mu", "nu", "xi", "pi", "rho", "tau", "phi", "chi", "psi", "omega", "lambda"};

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Frame frame;
  private DataTable table;
  private List<TableEvent> events = new Vector<TableEvent>();

  @Before
  public void showTable() throws Exception {
    table = new DataTable(3, new ContentFetcher(true), new DataStore());
    int[] types = {0, 1, 5};
    for (int i = 0; i < 3; i++) {
      table.getColumn(i).setLabel("c" + i);
      table.getColumn(i).setType(types[i]);
    }
    table.addListener(e -> events.add(e));
    frame = new Frame();
    frame.add(table);
    frame.setSize(400, 260);
    frame.setVisible(true);
  }

  @After
  public void dispose() {
    table.stopThreads();
    frame.dispose();
  }

  @Test(timeout = 20000)
  public void loadsGzipRowsAndSortsOnHeaderClicks() throws Exception {
    load();
    assertEquals(NAMES.length, table.getModel().getRowCount());
    assertEquals("gamma", table.getModel().getCellText(table.getModel().getRowIndex(0), 0));
    assertEquals(1300, table.getModel().getCellNumber(0, 1), 0);
    assertEquals(3, events.get(0).getType());

    // A click on the label of the packets column sorts it ascending, a second one reverses it.
    Rectangle header = table.getHeader().getBounds();
    int x = table.getColumn(0).getIndex() + 20;
    click(x, header.y + header.height / 2);
    assertEquals(1, table.getSortColumn());
    assertEquals("xi", firstName());
    click(x, header.y + header.height / 2);
    assertEquals("kappa", firstName());
  }

  @Test(timeout = 20000)
  public void scrollsAndSelectsARowForItsListeners() throws Exception {
    load();
    // The down arrow of the vertical scroll bar moves the view one row.
    Rectangle bar = DataTable.verticalScrollBarOf(table).getBounds();
    assertTrue(bar.height > 0);
    press(bar.x + bar.width / 2, bar.y + bar.height - 5);
    send(MouseEvent.MOUSE_RELEASED, bar.x + bar.width / 2, bar.y + bar.height - 5);
    assertEquals(1, table.getRow());
    assertEquals(7, events.get(events.size() - 1).getType());

    // A press on the second visible row selects it, tells the listeners and paints the pressed
    // cell in the selected-cell color.
    events.clear();
    Rectangle rows = table.getTableBounds();
    int y = rows.y + 1 + table.getRowHeight() + 2;
    press(rows.x + 10, y);
    int id = table.getModel().getRowIndex(2);
    assertEquals(id, table.getSelected());
    assertEquals(0, events.get(events.size() - 1).getType());
    assertEquals(table.getSelectedCellColor().getRGB(), paint().getRGB(rows.x + 1, y));
  }

  @Test(timeout = 20000)
  public void downKeyMovesTheSelectionOneRowInSortedOrder() throws Exception {
    load();
    Rectangle header = table.getHeader().getBounds();
    click(table.getColumn(0).getIndex() + 20, header.y + header.height / 2);
    assertEquals("xi", firstName());
    // A press on the second visible row, then the down arrow selects the third one.
    Rectangle rows = table.getTableBounds();
    press(rows.x + 10, rows.y + 1 + table.getRowHeight() + 2);
    assertEquals(table.getModel().getRowIndex(1), table.getSelected());
    KeyEvent down = new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
    EventQueue.invokeAndWait(() -> table.dispatchEvent(down));
    assertEquals(table.getModel().getRowIndex(2), table.getSelected());
  }

  @Test(timeout = 20000)
  public void abortedLoadStops() throws Exception {
    table.setBordered(false);
    InputStream endless = new InputStream() {
      private int row;

      public int read() {
        throw new UnsupportedOperationException();
      }

      public int read(byte[] b, int off, int len) throws IOException {
        sleep(5);
        byte[] line = (row + ",r" + row++ + ",1,1\n").getBytes();
        System.arraycopy(line, 0, b, off, line.length);
        return line.length;
      }
    };
    IOException[] failure = new IOException[1];
    Thread loader = new Thread(() -> {
      try {
        table.loadRows(endless);
      } catch (IOException e) {
        failure[0] = e;
      }
    });
    loader.start();
    while (table.getModel().getRowCount() < 5)
      sleep(5);
    table.closeStreams();
    loader.join(5000);
    assertFalse(loader.isAlive());
    assertTrue(failure[0] instanceof InterruptedIOException);
    int rows = table.getModel().getRowCount();
    sleep(50);
    assertEquals(rows, table.getModel().getRowCount());
    assertEquals(3, events.get(events.size() - 1).getType());
  }

  private void load() throws Exception {
    File file = folder.newFile("rows.gz");
    try (Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), "US-ASCII")) {
      out.write("header\n");
      for (int i = 0; i < NAMES.length; i++)
        out.write(i + "," + NAMES[i] + "," + (1000 + (i * 7 + 3) % 20 * 100) + "," + i * 100000 + "\n");
    }
    table.setSource(file.toURI().toURL().toString());
    table.reload(true);
    paint();
  }

  private String firstName() {
    return table.getModel().getCellText(table.getModel().getRowIndex(0), 0);
  }

  /** Paints the table, which also lays out its parts. */
  private BufferedImage paint() throws Exception {
    BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
    EventQueue.invokeAndWait(() -> {
      Graphics g = image.getGraphics();
      table.paint(g);
      g.dispose();
    });
    return image;
  }

  private void click(int x, int y) throws Exception {
    press(x, y);
    send(MouseEvent.MOUSE_RELEASED, x, y);
    send(MouseEvent.MOUSE_CLICKED, x, y);
  }

  private void press(int x, int y) throws Exception {
    send(MouseEvent.MOUSE_PRESSED, x, y);
    paint();
  }

  private void send(int id, int x, int y) throws Exception {
    MouseEvent event = new MouseEvent(table, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    EventQueue.invokeAndWait(() -> table.dispatchEvent(event));
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }
}
