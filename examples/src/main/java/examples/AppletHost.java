package examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import chart.ChartServlet;

/**
 * Does a browser's part for the chart applets (ChartApplet, ChartCreator): creates the applet
 * named by the first argument in a Frame, answers its getParameter from the name=value arguments
 * that follow, and calls init() and start(). Documents the applet shows are printed.
 * With the arguments -servlet query file, writes ChartServlet's answer to the query into the file.
 */
public class AppletHost implements AppletStub, AppletContext {

  private final Hashtable params = new Hashtable();
  private final Applet applet;

  public AppletHost(Applet applet, String[] args, int first) {
    this.applet = applet;
    for (int i = first; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      if (eq > 0) params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    applet.setStub(this);
  }

  /** Puts the applet into a frame of the given size, then calls init() and start(). */
  public Frame show(int width, int height) {
    Frame frame = new Frame(applet.getClass().getName());
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        e.getWindow().dispose();
      }
    });
    frame.add(applet);
    frame.setSize(width, height);
    frame.setVisible(true);
    applet.init();
    applet.start();
    frame.validate();
    return frame;
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 3 && args[0].equals("-servlet")) {
      OutputStream out = new FileOutputStream(args[2]);
      ChartServlet.getInstance().service(args[1], out);
      out.close();
      return;
    }
    Applet applet = (Applet) Class.forName(args[0]).newInstance();
    new AppletHost(applet, args, 1).show(500, 350);
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return getCodeBase(); }
  public URL getCodeBase() {
    try {
      return new File(".").getAbsoluteFile().toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }
  public String getParameter(String name) { return (String) params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { applet.setSize(width, height); }

  // AppletContext
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration getApplets() { return new Vector(java.util.Collections.singleton(applet)).elements(); }
  public void showDocument(URL url) { showDocument(url, null); }
  public void showDocument(URL url, String target) { System.out.println("show " + url + " in " + target); }
  public void showStatus(String status) { System.out.println(status); }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return java.util.Collections.emptyIterator(); }
}
