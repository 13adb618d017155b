package com.bridalix.probe.client;

import java.io.IOException;

class ParameterSet implements Runnable
{
  private UrlSet settings;

  private Thread worker;

  private final TrafficApplet applet;

  ParameterSet(TrafficApplet a)
  {
    this.applet = a;
  }

  /**
   * Asynchronously applies parameters in a new thread. Returns immediately.
   */
  public final synchronized void set(UrlSet p)
  {
    // Cancels any pending worker first, so only the latest parameters are applied.
    stop();
    settings = p;
    worker = new Thread(this);
    worker.start();
  }

  /**
   * Terminates the parameter delivery mechanism. Cancels any thread doing
   * work.
   */
  public final void stop()
  {
    if (worker != null)
    {
      // Interrupt the currently executing worker thread
      // if it exists and is still doing work.
      synchronized (worker)
      {
        if (worker != null)
          worker.interrupt();
        worker = null;
      }
    }
  }

  public final void run()
  {
    Thread thread = Thread.currentThread();
    try
    {
      // The 200 ms pause lets a newer set call replace worker. The older thread then fails the
      // identity check and exits without applying anything.
      Thread.sleep(200);
      if (thread == worker)
      {
        synchronized (worker)
        {
          pushToApplet();
          // Cleared after the push, so a later stop has no finished thread to interrupt.
          worker = null;
        }
      }
    }
    catch (InterruptedException ex)
    {
    }
  }

  /**
   * Sets the parameter of this URL to the indicated applet.
   */
  private synchronized void pushToApplet()
  {
    // Update the applet state.
    TrafficApplet.setFontEnabled(applet, true);
    TrafficApplet.setBackgroundEnabled(applet, false);
    // Update source components.
    TrafficApplet.getChartGroup(applet).getChart(0).setSource(this.settings.source0);
    TrafficApplet.getChartGroup(applet).getChart(1).setSource(this.settings.source1);
    TrafficApplet.getChartGroup(applet).getChart(2).setSource(this.settings.source2);
    TrafficApplet.getChartGroup(applet).getChart(3).setSource(this.settings.source3);
    TrafficApplet.getChartGroup(applet).getChart(4).setSource(this.settings.source4);
    TrafficApplet.getChartGroup(applet).getChart(5).setSource(this.settings.source5);
    TrafficApplet.getChartGroup(applet).getChart(6).setSource(this.settings.source6);
    TrafficApplet.getControlPanel(applet).getTextField().setText(this.settings.controlText);
    TrafficApplet.getDialogPanel(applet).getField().setText(this.settings.dialogText);

    // Clear all charts.
    for (int i = 0; i <= 6; i++)
    {
      // Each of the seven charts is reloaded and then emptied before new data arrives.
      TrafficApplet.getChartGroup(applet).getChart(i).reload(true);
      TrafficApplet.getChartGroup(applet).getChart(i).clearData();
    }

    // Enable edit fields of initial entry view.
    TrafficApplet.getControlPanel(applet).getTextField().setEditable(true);
    TrafficApplet.getDialogPanel(applet).getField().setEditable(true);

    // Contact server and load information.
    if ((TrafficApplet.getSettings(applet)).isEnabled())
    {
      try
      {
        // Data is loaded only when settings are enabled. Failures are printed.
        TrafficApplet.getDataStore(applet).load(new ProbeUrl(this.settings.baseUrl).getCurrentUrl(), true);
      }
      catch (IOException x)
      {
        x.printStackTrace();
      }
    }
  }
}
