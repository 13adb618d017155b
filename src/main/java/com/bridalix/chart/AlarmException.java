/*
 * Background loop that keeps a ChartApplet's chart current, either by repainting it after each
 * idle timeout or by reloading and reapplying its parameters at each refresh interval. The mode
 * passed to the constructor picks the loop: 0 repaints, 1 refreshes, and any other value makes run
 * return at once. Each loop runs only while ChartApplet still reports this thread as its timeout
 * or refresh thread, so clearing or replacing that registration ends the loop after its current
 * sleep.
 */
package com.bridalix.chart;

import strings.StringTable;

import java.awt.Dimension;
import java.util.Hashtable;

/**
 * Thread used to repaint or refresh chart components.
 */

class AlarmException extends Thread {

  /**
   * Selects the loop in run and is set by the constructor.
   */
  int mode = -1;
  /**
   * Applet whose chart is repainted or refreshed; inside run a local Thread variable has the same
   * name, hence the this. qualifier.
   */
  private final ChartApplet currentThread;

  public AlarmException(final ChartApplet chart, final int mode, final String name) {
    super(name);
    currentThread = chart;
    this.mode = mode;
  }




  public final void run() {
    switch (mode) {
        case 0:
            try {
              final Thread currentThread = Thread.currentThread();
              Thread.sleep((int)Math.random() * 1000);
              // Compares the registered timeout thread with the running thread by identity, so
              // registering another thread for the applet makes this one exit.
              while (ChartApplet.getTimeoutThread(this.currentThread) == currentThread) {
                Thread.sleep(ChartApplet.getIdleTimeout(this.currentThread));
                // Check if thread was cleared or changed in the mean time
                if (ChartApplet.getTimeoutThread(this.currentThread) == currentThread) {
                  // Two chart types paint through genericChart or customComponent, each repainted
                  // only when not null; every other type repaints activeChart.
                  if(this.currentThread.chartType.equals(StringTable.get(24432)) ||
                      this.currentThread.chartType.equals(StringTable.get(24440))){
                    if(this.currentThread.chartType.equals(StringTable.get(24432)) &&
                    		this.currentThread.genericChart!=null) this.currentThread.genericChart.repaint();
                    else if(this.currentThread.chartType.equals(StringTable.get(24440)) &&
                    		this.currentThread.customComponent!=null) this.currentThread.customComponent.repaint();
                  } else this.currentThread.activeChart.repaint();
                }
              }
            } catch (final InterruptedException e) { }
            break;
        case 1:
            try {
                final Thread currentThread = Thread.currentThread();
                // Parameter refresh can be turned on and off while thread waits
                while (ChartApplet.getRefreshInterval(this.currentThread) > 0 &&
                    ChartApplet.getRefreshThread(this.currentThread) == currentThread) {
                  // The interval is in seconds and is reread before each sleep, so a change made
                  // during the previous wait takes effect here.
                  Thread.sleep(ChartApplet.getRefreshInterval(this.currentThread) * 1000);
                  if (ChartApplet.getRefreshThread(this.currentThread) == currentThread) {
                	if(!this.currentThread.chartType.equals(StringTable.get(24432))){
                      // Automatic repaint stays off while parameters are applied, so the chart is
                      // repainted once at the end.
                      this.currentThread.activeChart.setAutomaticRepaintOn(false);
                      // The size is saved here and set back after the parameters are applied.
                      final Dimension size = this.currentThread.activeChart.getSize();
                      final Hashtable parameters = new Hashtable();
                      // Optional reset, then collect the parameters again
                      if (ChartApplet.isAutoScroll(this.currentThread)) {
                          // With auto scroll, the applet is reset and its parameters are collected
                          // again before the URL load adds to the same table.
                          this.currentThread.reset();
                        this.currentThread.initChildCharts();
                        this.currentThread.collectParameters(parameters);
                      }

                      // Parameters loaded for the applet's group name go into the table, which is
                      // then passed to chartContext and applied.
                      this.currentThread.loadParametersFromUrl(ChartApplet.getGroupName(this.currentThread), parameters);

                      this.currentThread.chartContext.updateParameters(parameters);
                      this.currentThread.applyParameters(parameters);
                      this.currentThread.activeChart.setSize(size);
                      this.currentThread.activeChart.setAutomaticRepaintOn(true);
                      this.currentThread.activeChart.repaint();
                	} else {
                		// For the genericChart type the same steps run on genericChart, without
                		// switching automatic repaint off and on.
                		final Dimension size = this.currentThread.genericChart.getSize();
                        final Hashtable parameters = new Hashtable();
                        // Optional reset, then collect the parameters again
                        if (ChartApplet.isAutoScroll(this.currentThread)) {
                            this.currentThread.reset();
                          this.currentThread.initChildCharts();
                          this.currentThread.collectParameters(parameters);
                        }

                        this.currentThread.loadParametersFromUrl(ChartApplet.getGroupName(this.currentThread), parameters);

                        this.currentThread.chartContext.updateParameters(parameters);
                        this.currentThread.applyParameters(parameters);
                        this.currentThread.genericChart.setSize(size);

                        this.currentThread.genericChart.repaint();
                	}
                  }
                }
            } catch (final InterruptedException e) { }
        default: break;
    }
  }

}
