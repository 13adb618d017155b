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
    Thread w = worker;
    if (w != null)
    {
      // Interrupt the currently executing worker thread
      // if it exists and is still doing work.
      synchronized (w)
      {
        w.interrupt();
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
        synchronized (thread)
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
    TrafficApplet.setLoading(applet, false);
    // Update source components.
    TrafficApplet.getChartGroup(applet).getGraphAt(0).setSource(this.settings.primary);
    TrafficApplet.getChartGroup(applet).getGraphAt(1).setSource(this.settings.secondary);
    TrafficApplet.getChartGroup(applet).getGraphAt(2).setSource(this.settings.tertiary);
    TrafficApplet.getChartGroup(applet).getGraphAt(3).setSource(this.settings.quaternary);
    TrafficApplet.getChartGroup(applet).getGraphAt(4).setSource(this.settings.quinary);
    TrafficApplet.getChartGroup(applet).getGraphAt(5).setSource(this.settings.senary);
    TrafficApplet.getChartGroup(applet).getGraphAt(6).setSource(this.settings.septenary);
    TrafficApplet.getControlPanel(applet).getTable().setSource(this.settings.octonary);
    TrafficApplet.getDialogPanel(applet).getTable().setSource(this.settings.nonary);

    // Clear all charts.
    for (int i = 0; i <= 6; i++)
    {
      // Each of the seven charts is reloaded and then emptied before new data arrives.
      TrafficApplet.getChartGroup(applet).getGraphAt(i).reload(true);
      TrafficApplet.getChartGroup(applet).getGraphAt(i).getModel().interval().clear();
    }

    // Enable edit fields of initial entry view.
    TrafficApplet.getControlPanel(applet).getTable().setEnabled(true);
    TrafficApplet.getDialogPanel(applet).getTable().setEnabled(true);

    // Contact server and load information.
    if ((TrafficApplet.getFetcher(applet)).isEnabled())
    {
      try
      {
        // Data is loaded only when settings are enabled. Failures are printed.
        TrafficApplet.getDataStore(applet).load(new ProbeUrl(this.settings.denary).getCurrentUrl(), true);
      }
      catch (IOException x)
      {
        x.printStackTrace();
      }
    }
  }
}
