package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.MenuActionEvent;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alarm tab: defined alarms below, triggered alarms above, each read from a gzip source.
 */
public class DualPanelTest {

  /** Defined alarms: id, type, sub-index, host, origin, time, order, min, max, units, level, comment, status, priority, enabled. */
  private static final String DEFINED = "1;s7724;2;167772161;;;0;5.5;;s8468;s8475;0;first%20one;1;2;s11690\n"
      + "2;s4441;1;3;;;1;2;7;a;b;1;second;3;0;no\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Frame frame;
  private DualPanel panel;

  @Before
  public void show() {
    panel = new DualPanel(new ContentFetcher(true), new DataStore());
    frame = new Frame();
    frame.add(panel);
    frame.setSize(900, 500);
    frame.setVisible(true);
  }

  @After
  public void dispose() {
    panel.close();
    frame.dispose();
  }

  @Test(timeout = 20000)
  public void listsAlarmsAndStopsOpeningTheEditor() throws Exception {
    load(panel.getTable(), DEFINED);
    // The triggered table reads a header line first.
    load(panel.getDetailTable(), "header\n7;1000|1700000000000;0;5|9;s7724;2;167772161;167772162;;0;5.5;;s8468;s8475;0;c;2;1;s11690\n");

    ProbePanel defined = panel.getTable();
    assertEquals(2, defined.getModel().getRowCount());
    assertEquals("s8023", defined.getModel().formatCell(1, 5, false));
    assertEquals("first one", defined.getModel().formatCell(1, 6, false));
    assertEquals("s13757", defined.getModel().formatCell(1, 7, false));
    assertEquals("s14489", defined.getModel().formatCell(1, 8, false));
    assertEquals("s14498", defined.getModel().formatCell(2, 8, false));
    SearchPanel triggered = panel.getDetailTable();
    assertEquals(1, triggered.getModel().getRowCount());
    assertEquals("10.0.0.1s1050610.0.0.2", triggered.getModel().formatCell(7, 3, false));
    assertEquals("9", triggered.getModel().formatCell(7, 6, false));

    // The editor is a frame whose root panel is added under a hidden region name.
    try {
      panel.handleEvent(new MenuActionEvent(defined, defined.getPopupMenu(), defined.getPopupMenu().findItem("s6347")));
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("s4434"));
    }
  }

  @Test(timeout = 20000)
  public void aLoadDropsTheRowsItDoesNotNameAndUpdatesTheOthersInPlace() throws Exception {
    ProbePanel defined = panel.getTable();
    load(defined, DEFINED);
    BaseRow second = defined.getRecord(2);
    load(defined, "2;s4441;1;3;;;1;2;7;a;b;1;changed;0;0;s11690\n");

    assertEquals(1, defined.getModel().getRowCount());
    assertNull(defined.getRecord(1));
    assertEquals(second, defined.getRecord(2));
    assertEquals("changed", defined.getModel().formatCell(2, 6, false));
    assertEquals("s14489", defined.getModel().formatCell(2, 8, false));
  }

  private void load(BaseTablePanel table, String rows) throws Exception {
    File file = folder.newFile();
    GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(file));
    out.write(rows.getBytes("ISO-8859-1"));
    out.close();
    table.setSource(file.toURI().toString());
    table.reload(true);
  }
}
