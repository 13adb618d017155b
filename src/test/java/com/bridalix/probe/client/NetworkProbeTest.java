package com.bridalix.probe.client;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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

  private void assertNoRequest() throws Exception {
    try {
      server.accept().close();
      fail("the client connected");
    } catch (SocketTimeoutException e) {
      // nothing was sent
    }
  }
}
