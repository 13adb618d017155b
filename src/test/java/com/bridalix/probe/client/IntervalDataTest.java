package com.bridalix.probe.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridalix.probe.client.gui.table.DataTable;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The interval history of a table's selected row as the table reads it: a record of '&'-separated
 * attributes (under the client's own placeholder names), then one ','-separated series per line.
 */
public class IntervalDataTest {

  private final DataTable table = new DataTable(3, new ContentFetcher(true), new DataStore());
  private final IntervalData interval = table.getModel().interval();

  private void read(String text) throws Exception {
    table.loadTokens(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
  }

  @Test(timeout = 10000)
  public void readsTimestampsAndSeries() throws Exception {
    long now = System.currentTimeMillis();
    // The series' second field is mapped through the ids the graph factories bind.
    interval.setValue(5, 2);
    read("s5297=3&s5308=3&s5317=" + (now - 120000) + "," + (now - 60000) + "," + now + "\n1,5,100,,300\n1\n");

    assertEquals(3, interval.getTimestamps().length);
    assertTrue(interval.hasData());
    assertEquals(60, interval.getIntervalSeconds());
    assertTrue(interval.getSecondsUntilNext() > 55 && interval.getSecondsUntilNext() <= 60);
    // An empty field is NaN; a line with fewer than two delimiters is ignored.
    assertArrayEquals(new double[] {100, Double.NaN, 300}, interval.getValues(1, 2), 0);

    // A new sample count drops the series; a disabling attribute drops the timestamps too.
    read("s5308=4\n");
    assertNull(interval.getValues(1, 2));
    read("s5321=s5329\n");
    assertFalse(interval.hasData());
    assertEquals(0, interval.getIntervalSeconds());
  }
}
