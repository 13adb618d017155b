package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tabs in a frame switched by a press on the tab strip. Detaching, and the dialogs, stop where a
 * hidden string is handed to BorderLayout as the name of a region.
 */
public class TabbedPanelTest {

  private Frame frame;
  private TabbedPanel tabs;
  private Component second = new Label("second");
  private List<AppEvent> events = new Vector<AppEvent>();

  @Before
  public void showTabs() {
    tabs = new TabbedPanel();
    tabs.add("one", new Label("first"));
    tabs.add("two", second);
    tabs.addListener(e -> events.add(e));
    frame = new Frame();
    frame.add(tabs);
    frame.setSize(300, 200);
    frame.setVisible(true);
  }

  @After
  public void dispose() {
    frame.dispose();
  }

  @Test(timeout = 20000)
  public void pressOnATabSelectsIt() throws Exception {
    DiagramPanel strip = TabbedPanel.getTabStripOf(tabs);
    while (strip.hitRects[1] == null)
      Thread.sleep(10);
    Rectangle tab = strip.hitRects[1];
    MouseEvent press = new MouseEvent(strip, MouseEvent.MOUSE_PRESSED, 0, 0,
        tab.x + tab.width / 2, tab.y + tab.height / 2, 1, false, MouseEvent.BUTTON1);
    EventQueue.invokeAndWait(() -> strip.dispatchEvent(press));

    assertEquals("two", tabs.getSelectedKey());
    AppEvent selected = events.get(events.size() - 1);
    assertEquals(0, selected.getKind());
    assertEquals("two", selected.getDetail());
    EventQueue.invokeAndWait(() -> tabs.doLayout());
    assertTrue(second.getWidth() > 0);
  }

  @Test(timeout = 20000)
  public void detachAndDialogsStopAtHiddenLayoutName() {
    try {
      tabs.detachTab("two");
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().endsWith("s4434"));
    }
    assertFalse(tabs.isDetached("two"));
    try {
      new ChoiceDialog(frame);
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().endsWith("s6451"));
    }
  }
}
