package com.bridalix.probe.client;

import com.bridalix.chart.BufferedPanel;
import com.bridalix.chart.PieChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;

/**
 * Chart panel with two pie charts.
 * 
 */
public class DualPieChartPanel extends BufferedPanel {

	private static final long serialVersionUID = 1L;

	private PieChart topChart;
	private PieChart bottomChart;

	/**
	 * Creates a new chart panel with default values.
	 */
	public DualPieChartPanel() {
		// top chart
		topChart = new PieChart();
		// Two samples: the first is the share being shown, the second is the remainder of the
		// whole.
		topChart.setSampleCount(2);
		topChart.setSeriesLabels(new String[] {Messages.MessageKeys.getMessage(4311)});
		topChart.setPieLabelsOn(true);
		topChart.setSampleColor(0, TrafficPieChart.PIE_COLORS[0].brighter());
		// The remainder slice uses the last pie colour so it stands apart from the first sample's
		// brightened colour.
		topChart.setSampleColor(1, TrafficPieChart.PIE_COLORS[TrafficPieChart.PIE_COLORS.length-1]);
		topChart.setSliceSeperatorOn(false);
		topChart.setSampleLabelsOn(true);
		topChart.setSampleLabelStyle(0);
		topChart.setSelectionStyle(1);
        topChart.setPreferredSize(100,100);
        topChart.setInsideLabelColor(-1, new Color(0xFFFFFF));
        // bottom chart
        bottomChart = new PieChart();
        bottomChart.setSampleCount(2);
        bottomChart.setSeriesLabels(new String[] {Messages.MessageKeys.getMessage(4328)});
        bottomChart.setPieLabelsOn(true);
        bottomChart.setSampleColor(0, TrafficPieChart.PIE_COLORS[0].brighter());
        bottomChart.setSampleColor(1, TrafficPieChart.PIE_COLORS[TrafficPieChart.PIE_COLORS.length-1]);
        bottomChart.setSliceSeperatorOn(false);
        bottomChart.setSampleLabelsOn(true);
        bottomChart.setSampleLabelStyle(0);
        bottomChart.setSelectionStyle(1);
        bottomChart.setPreferredSize(100,100);
        bottomChart.setInsideLabelColor(-1, new Color(0xFFFFFF));
		// panel
		setLayout(null);
		add(topChart);
		add(bottomChart);
		topChart.setBounds(0,0,100,100);
		bottomChart.setBounds(0,100,100,100);
	}

	/**
	 * Updates the charts. The top chart shows the share of overlapping in
	 * total, the bottom chart the share of outbound in overlapping.
	 * 
	 * @param total the total value
	 * @param outbound the value shown in the bottom chart
	 * @param overlapping the value shown in the top chart
	 */
	public synchronized final void updatePercentages(double total, 
	                                                 double outbound, 
	                                                 double overlapping) {
		bottomChart.setSampleValue(0, 0, outbound);
		// The remainder is overlapping minus outbound, so outbound is expected not to exceed
		// overlapping, or the slice is negative.
		bottomChart.setSampleValue(0, 1, overlapping-outbound);
		// Rounds the percentage to two decimals. For example, 1/3 becomes 3333 / 100.0, which is
		// 33.33. An overlapping value of 0 gives NaN or Infinity in the label.
		bottomChart.setSampleLabel(0, ""+(Math.round(outbound/overlapping*10000)/100.0)+Messages.MessageKeys.getMessage(3687));
		topChart.setSampleValue(0, 0, overlapping);
		topChart.setSampleValue(0, 1, total-overlapping);
		// The same two-decimal percentage as above, computed on total. A total of 0 gives NaN or
		// Infinity.
		topChart.setSampleLabel(0, ""+(Math.round(overlapping/total*10000)/100.0)+Messages.MessageKeys.getMessage(3687));
	}

	/**
	 * Sets the background color of this component.
	 * 
	 * @param color the background color, may be <code>null</code>
	 */
	public final synchronized void setBackground(Color color) {
		// Both charts are coloured before the panel itself so the three areas match.
		this.topChart.setBackground(color);
		this.bottomChart.setBackground(color);
		super.setBackground(color);
	}

	/**
	 * Returns whether the specified object is a component in this chart.
	 * 
	 * @param obj the object to test
	 * 
	 * @return <code>true</code> if it is one of the pie charts,
	 * 		<code>false</code> otherwise
	 */
	public final boolean isChartComponent(Object obj) {
		return (obj == topChart || obj == bottomChart);
	}

	/**
	 * Adds a mouse listener to this component and to both charts.
	 * 
	 * @param listener the listener
	 */
	public final void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		this.topChart.addMouseListener(listener);
		this.bottomChart.addMouseListener(listener);
	}

	/**
	 * Returns the preferred size of this panel. Size is (100,200).
	 * 
	 * @return the size
	 */
	public final Dimension getPreferredSize() {
		return new Dimension(100,200);
	}
}
