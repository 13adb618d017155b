package com.bridalix.probe.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Frame;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import examples.AppletHost;

/**
 * The two starts of the client, against a listening loopback port that stands where the server
 * would be: both stop where a hidden region name reaches BorderLayout, before any request.
 */
public class NetworkProbeTest {

  private ServerSocket server;

  @Before
  public void listen() throws Exception {
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    server.setSoTimeout(500);
  }

  @After
  public void close() throws Exception {
    server.close();
    for (Frame frame : Frame.getFrames())
      frame.dispose();
  }

  @Test(timeout = 20000)
  public void theStandAloneWindowStopsAtItsLoginDialog() throws Exception {
    String port = String.valueOf(server.getLocalPort());
    try {
      NetworkProbe.main(new String[] {"127.0.0.1", "user", "password", port});
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("s6451"));
    }
    assertNoRequest();
  }

  @Test(timeout = 20000)
  public void theAppletStopsAtItsFirstChartView() throws Exception {
    String base = "http://127.0.0.1:" + server.getLocalPort() + "/";
    try {
      AppletHost.main(new String[] {TrafficApplet.class.getName(), "s11686=probe", "s11804=" + base + "t0"});
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("s14838"));
    }
    assertNoRequest();
  }

  @Test(timeout = 20000)
  public void theNetworkLineChartShowsTheTablesThroughput() {
    ContentFetcher fetcher = new ContentFetcher(true);
    NetworkGraph table = new NetworkGraph(4, fetcher, new DataStore());
    // Built and wired as NetworkProbePanel does it; the panel itself stops at a hidden region
    // name before it gets there.
    NetworkLineChart chart = new NetworkLineChart(fetcher, new Color(0xcfcfce));
    chart.setIntervalData(table.getModel().interval());
    chart.setThroughput(new double[] {1500, 2500, 4200});
    assertEquals(3, chart.getSampleCount());
    assertEquals(4200, chart.getSampleValue(0, 2), 0);
    // The range top is rounded up to the next multiple of the leading digit.
    assertEquals(5000, chart.getRange(0), 0);
  }

  private void assertNoRequest() throws Exception {
    try {
      server.accept().close();
      fail("the client connected");
    } catch (SocketTimeoutException e) {
      // nothing was sent
    }
  }
}
