package com.bridalix.probe.client;

import com.bridalix.chart.PieChart;

import java.awt.Color;
import java.awt.Font;

public class NetworkPieChart extends PieChart {
  private static final long serialVersionUID = 1L;
  private static final String[] LEGEND_LABELS = new String[] {
    Messages.keys.get(14718),
    Messages.keys.get(14727),
    Messages.keys.get(14740),
    Messages.keys.get(14754),
    Messages.keys.get(14768),
    Messages.keys.get(14783),
    Messages.keys.get(14799),
    Messages.keys.get(14810) };
  private static final Color[] SERIES_COLORS = new Color[] {
    new Color(0x175a8e),
    new Color(0x1d6ca8),
    new Color(0x2e82c2),
    new Color(0x4c94cc),
    new Color(0x68a7d7),
    new Color(0x8bb8db),
    new Color(0xa8cce8),
    new Color(0xc0dcf1),
    new Color(0xdff1ff)
  };
  
  /**
   * Creates an empty distribution chart.
   * 
   * @param title The title for the chart. 
   * @param background The background color for the chart.
   */
  public NetworkPieChart(String title, Color background) {
    setTitle(title);
    setFont(Messages.keys.get(3032), new Font(Messages.keys.get(3191), Font.BOLD, 12));
    setTitleOn(true);
    setSeriesCount(8);
    setSampleCount(2);
    setSampleLabel(0, Messages.keys.get(7949));
    setSampleLabel(1, Messages.keys.get(4347));
    setLegendLabels(LEGEND_LABELS);
    setSeriesLabels(LEGEND_LABELS);
    setFont(Messages.keys.get(3674), new Font(Messages.keys.get(3191), Font.PLAIN, 12));
    setLegendOn(true);
    setValueLabelsOn(true);
    setPercentLabelsOn(true);
    setPercentDecimalCount(2);
    setSeriesLabelsOn(true);
    setPieLabelsOn(true);
    setSliceSeperatorOn(false);
    setSampleColors(SERIES_COLORS);
    setBackground(background);
    set3DModeOn(true);
  }
  
  public final void setDistribution(double[] received, double[] sent) {
    if (received == null || sent == null) {
      return;
    }
    setAutomaticRepaintOn(false);
    for (int i = 0; i < received.length; i++) {
      setSampleValue(i, 0, received[i]);
      setSampleValue(i, 1, sent[i]);
    }
    setAutomaticRepaintOn(true);
    repaint();
  }
  public final void setSelection(final int series) {
    setSelection(-1, -1, false, false);
    if (series >= 0) {
      setSelection(series, 0, true, false);
      setSelection(series, 1, true, false);
    }
  }
  public final void displayFloatingLabel(int series, int sample) {
    if (series >= 0 && sample >= 0) {
      super.displayFloatingLabel(series, sample - 2);
    }
    else {
      super.displayFloatingLabel(-1, -1);
    }
  }
  public final synchronized void clear() {
    setAutomaticRepaintOn(false);
    for (int i = 0; i < getSeriesCount(); i++) {
      setSampleValues(i, null);
    }
    setAutomaticRepaintOn(true);
    repaint();
  }
  public final void setSeriesLabels(String[] seriesLabels) {
    if (seriesLabels != null) {
      String[] labels = new String[seriesLabels.length];
      for (int i = 0; i < labels.length; i++) {
        labels[i] = new StringBuffer().append(seriesLabels[i]).append(Messages.keys.get(3148)).toString();
      }
      super.setSeriesLabels(labels);
    }
  }
}
