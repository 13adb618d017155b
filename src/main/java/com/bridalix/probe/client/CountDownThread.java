package com.bridalix.probe.client;

class CountDownThread extends Thread
{
  int remaining;

  private final TrafficLineChart chart;

  public CountDownThread(TrafficLineChart c, int secondsToNextRefresh)
  {
    this.chart = c;
    this.remaining = secondsToNextRefresh;
  }

  public final void run()
  {
    try
    {
      Thread thisThread = Thread.currentThread();
      // Keeps counting only while countDownThreadOf still returns this thread. Any other value ends the
      // loop at the next check.
      while (this.remaining > 0 && thisThread != null && thisThread == TrafficLineChart.countDownThreadOf(this.chart))
      {
        Thread.sleep(1000);
        // One tick per second, never below 0.
        this.remaining = Math.max(0, this.remaining - 1);
        this.chart.repaint();
        // Send interval event when the countdown has expired.
        if (this.remaining == 0 && thisThread != null && thisThread == TrafficLineChart.countDownThreadOf(this.chart))
        {
          // Clearing the local reference ends the loop, so the event is sent only once.
          thisThread = null;
          TrafficLineChart.notifyListenersOf(this.chart, new IntervalEvent(0));
        }
      }
    }
    catch (InterruptedException x)
    {
    }
  }
}
