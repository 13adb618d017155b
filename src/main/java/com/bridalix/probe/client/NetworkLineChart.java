package com.bridalix.probe.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetworkLineChart extends NetworkProbeLineChart {
  private static final long serialVersionUID = 1L;
  
  private int[] previousLabels = new int[3];  // Indexes of the previous sample labels.
  private String[] sampleLabels;
  private int axisRange;
  private SimpleDateFormat formatter = new SimpleDateFormat();
  
  public NetworkLineChart(ContentFetcher contentFetcher, Color background) {
    super(contentFetcher);
    setTitleOn(true);
    setFont(Messages.keys.get(3032), new Font(Messages.keys.get(3191), Font.BOLD, 12));
    setBackground(background);
    setStackedOn(true);
    set3DModeOn(true);
    set3DDepth(7);
    setSampleColors(new Color[] { LINE_COLOR });
    setSampleColors2(new Color[] { LINE_COLOR_GRADIENT });
    setAlternateChartBackground(NetworkProbeLineChart.ALTERNATE_COLOR);
    setValueLinesOn(true);
    setSampleLabelsOn(true);
    setValueLabelsOn(true);
    setValueLabelStyle(3);
    setRange(0, 100.0);
    setSampleCount(180);
    setSampleAxisRange(0, Math.max(1, (double)(getSampleCount() - 1)));
    setDefaultGridLinesOn(true, 0, 3);
    setZoomOn(true);
    setSampleScrollerOn(true);
  }
  
  public final synchronized void setThroughput(final double[] byteRates) {
    if (byteRates != null && intervalData().isEnabled()) {
      setSampleCount(byteRates.length);
      setSampleValues(0, byteRates);
      adjustRange();
    }
    else {
      clear();
    }
    updateGridLines();
    autoRepaint();
  }
  public final synchronized void setTitle(String server, String probe) {
    if (server != null && probe != null) {
      setTitle(new StringBuffer().append(Messages.keys.get(3148))
                                 .append(server)
                                 .append(Messages.keys.get(4740))
                                 .append(probe)
                                 .toString());
    }
  }
  public final synchronized void setUnitLabel(String label) {
    if (label != null) {
      setLabel(Messages.keys.get(2733), new StringBuffer().append(Messages.keys.get(2450)).append(label).toString());
    }
  }
  public final synchronized void clear() {
    setSampleCount(180);
    setSampleValues(0, null);
    setSampleLabels(null);
    setRangeDecimalCount(0, 0);
    setRange(0, 100.0);
    updateGridLines();
    autoRepaint();
  }
  public final synchronized void setSampleCount(int sampleCount) {
    if (sampleCount != getSampleCount()) {
      sampleLabels = new String[sampleCount];
      previousLabels[2] = previousLabels[1] = previousLabels[0] = 0;
      super.setSampleCount(sampleCount);
      updateGridLines();
    }
  }
  public final void render(final Graphics gr) {
    setAutomaticRepaintOn(false);
    updateSampleLabels();
    // Adjust the size of the bottom-right side of the graph insets based on whether there is a scroller or not:
    int bottom = isSampleScrollerOn() ? 37 : 27;
    Insets insets = getGraphInsets();
    if (insets.bottom != bottom || insets.right != 37) {
      setGraphInsets(-1, -1, bottom, 37);
    }
    setAutomaticRepaintOn(true);
    super.render(gr);
  }
  public final synchronized String[] getSampleLabels() {
    return sampleLabels;
  }
  protected final String constructLabel(final int series, final int sample, final int mode, final boolean showSeriesLabel, final String seriesLabel) {
    String timeLabel = "";
    long[] timestamps = intervalData().getTimestamps();
    if (session().isKeepAlive() && timestamps != null && sample >= 0 && sample < timestamps.length) {
      formatter.applyPattern(Messages.keys.get(14643));
      timeLabel = formatter.format(new Date(timestamps[sample]));
    }
    else {
      timeLabel = formatDuration(intervalData().getIntervalSeconds() * ((getSampleCount() - 1) - sample));
    }
    String unit = getLabel(Messages.keys.get(2733));
    double value = getSampleValue(series, sample);
    if (value == 0) { return new StringBuffer().append(timeLabel).append(Messages.keys.get(3148)).append(formatNumber(value, 1)).append(unit).toString(); }
    else if (value < 1.0) { return new StringBuffer().append(timeLabel).append(Messages.keys.get(3148)).append(formatNumber(value, 3)).append(unit).toString(); }
    else if (value < 10.0) { return new StringBuffer().append(timeLabel).append(Messages.keys.get(3148)).append(formatNumber(value, 2)).append(unit).toString(); }
    else if (value < 100.0) { return new StringBuffer().append(timeLabel).append(Messages.keys.get(3148)).append(formatNumber(value, 1)).append(unit).toString(); }
    else { return new StringBuffer().append(timeLabel).append(Messages.keys.get(3148)).append(formatNumber(value, 0)).append(unit).toString(); }
  }
  private void adjustRange() {
    double maxValue = getMaxValue(0);
    if (maxValue == 0.0) setRangeDecimalCount(0, 0);
    else if (maxValue < 0.001) setRangeDecimalCount(0, 5);
    else if (maxValue < 0.01) setRangeDecimalCount(0, 4);
    else if (maxValue < 0.1) setRangeDecimalCount(0, 3);
    else if (maxValue < 1.0) setRangeDecimalCount(0, 2);
    else if (maxValue < 10.0) setRangeDecimalCount(0, 1);
    else setRangeDecimalCount(0, 0);
    double maxYValue = roundRangeMax(getMaxValue(0));
    if (!Double.isNaN(maxYValue)) {
      setRange(0, maxYValue);
    }
  }
  
  private double roundRangeMax(final double maxValue) {
    if (maxValue == 0.0) {
      return 100.0;
    }
    int digitCount = 0;
    long v = (long)maxValue;
    while (v > 0) {
      v /= 10;
      digitCount++;
    }
    double factor = Math.pow(10, digitCount - 1);
    double roundedMax = maxValue;
    if (roundedMax % factor != 0.0) {
      roundedMax -= roundedMax % factor;
      roundedMax += factor;
    }
    return roundedMax;
  }
  private synchronized void updateSampleLabels() {
    if (previousLabels == null) return; // Not yet initialized while the superclass constructor runs.
    int sampleCount = getSampleCount();
    if (sampleLabels == null || sampleLabels.length != sampleCount) {
      sampleLabels = new String[sampleCount];
    }
    for (int i = 0; i < previousLabels.length; i++) {
      if (previousLabels[i] >= 0) {
        sampleLabels[previousLabels[i]] = null;
      }
    }
    int visibleSampleCount = Math.min(visibleSamples[1] - 1, sampleCount);
    int pos1 = visibleSamples[0];
    int pos2 = pos1 + (visibleSampleCount - 1) / 2;
    int pos3 = Math.min(sampleLabels.length - 1, pos1 + visibleSampleCount);
    long interval = intervalData().getIntervalSeconds();
    if (session().isKeepAlive()) {
      long[] timestamps = intervalData().getTimestamps();
      if (timestamps != null && timestamps.length == sampleCount) {
        formatter.applyPattern(Messages.keys.get(14701));
        // Calculate the sample labels based on timestamps.
        long lastStamp = timestamps[timestamps.length - 1];
        sampleLabels[pos1] = formatter.format(new Date(lastStamp - interval * 1000 * (sampleCount - pos1)));
        sampleLabels[pos2] = formatter.format(new Date(lastStamp - interval * 1000 * (sampleCount - pos2)));
        sampleLabels[pos3] = formatter.format(new Date(lastStamp - interval * 1000 * (sampleCount - pos3)));
      }
    }
    else {
      // Calculate the sample labels based on the interval.
      sampleLabels[pos1] = formatDuration((int)interval * (sampleCount - pos1));
      sampleLabels[pos2] = formatDuration((int)interval * (sampleCount - 1 - pos2));
      sampleLabels[pos3] = formatDuration((int)interval * (sampleCount - 1 - pos3));
    }
    previousLabels[0] = pos1;
    previousLabels[1] = pos2;
    previousLabels[2] = pos3;
  }
  private void updateGridLines() {
    int sampleCount = getSampleCount();
    int axisRange2 = Math.max(1, sampleCount - 1);
    if (axisRange != axisRange2) {
      setSampleAxisRange(0, axisRange2);
      axisRange = axisRange2;
    }
    int visibleSampleCount = Math.min(visibleSamples[1] - 1, sampleCount);
    int gridLineIncrement = 1;
    while (visibleSampleCount / gridLineIncrement > 60) {
      gridLineIncrement++;
    }
    setDefaultGridLinesOn(true, 0, gridLineIncrement);
  }
  private String formatDuration(final int sec) {
    if (sec == 0) {
      return Messages.keys.get(14663);
    }
    int days = sec / (60 * 60 * 24);
    int hours = (sec % (60 * 60 * 24)) / (60 * 60);
    int minutes = (sec % (60 * 60)) / 60; 
    int seconds = sec % 60;
    String label = "";
    if (days > 1) {
        label = new StringBuffer().append(days).append(Messages.keys.get(14667)).toString();
    }
    else if (days == 1) {
      label = new StringBuffer().append(days).append(Messages.keys.get(14674)).toString();
    }
    if (hours > 1) {
      label = new StringBuffer().append(label).append(hours).append(Messages.keys.get(14680)).toString();
    }
    else if (hours == 1) {
      label = new StringBuffer().append(label).append(hours).append(Messages.keys.get(14686)).toString();
    }
    if (minutes >= 1) {
      label = new StringBuffer().append(label).append(minutes).append(Messages.keys.get(4898)).toString();
    }
    if (hours == 0 && seconds > 0) {
      label = new StringBuffer().append(label).append(seconds).append(Messages.keys.get(14691)).toString();
    }
    label = new StringBuffer().append(label).append(Messages.keys.get(14697)).toString();
    return label;
  }
}
