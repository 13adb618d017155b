/*
 * Displays a 3D pie chart of traffic shares whose labels combine each slice's amount, a
 * binary-scaled size and its percentage of one or two totals. `setFloatingLabels` must be called
 * first so `constructLabel` has the totals and amount label it divides by and appends. Slice
 * colors cycle through a fixed 18-entry palette from a caller-chosen offset, and selection styling
 * switches for small slices.
 */
package com.bridalix.probe.client;

import com.bridalix.chart.PieChart;

import java.awt.Color;
import java.awt.Font;

/**
 * A pie chart with the purpose of displaying a traffic distribution.
 */
public class TrafficPieChart extends PieChart {

	private static final long serialVersionUID = 1L;
	/**
	 * Any number of slices is colored by wrapping around this palette with a modulo.
	 */
	protected static final Color PIE_COLORS[] = {
		new Color(0x1A68AD),
		new Color(0x426DB0),
		new Color(0x6972B3),
		new Color(0x9076B6),
		new Color(0xB77BB9),
		new Color(0xDE7FBB),
		new Color(0xE82323),
		new Color(0xEB4939),
		new Color(0xED6E4E),
		new Color(0xEF9363),
		new Color(0xF1B878),
		new Color(0xF3DD8C),
		new Color(0xE8E823),
		new Color(0xD3E349),
		new Color(0xBEDD6E),
		new Color(0xA9D793),
		new Color(0x94D1B8),
		new Color(0x7FCBDD)
	};
	
	private double total, totalFiltered;
	private String amountLabel;
	private boolean tableFiltered;

	public TrafficPieChart() {
		super();
		setFont(StringTable.instance.get(3032), new Font(StringTable.instance.get(3191), Font.BOLD, 12));
		setFont(StringTable.instance.get(3674), new Font(StringTable.instance.get(3191), Font.BOLD, 12));
		setLegendOn(true);
		setValueLabelsOn(true);
		setSampleLabelsOn(true);
		setPieLabelsOn(true);
		setSliceSeperatorOn(false);
		setSelectionStyle(1);
		setSampleColor(0, PIE_COLORS[0]);
		setDetachedDistance(0.075);
		set3DModeOn(true);
	}
	
	/**
	 * Marks the table as filtered only when the rounded totals differ; for example, 100.4 and
	 * 100.2 both round to 100, so only one percentage is shown.
	 */
	public final synchronized void setFloatingLabels(double total, double totalFiltered, String amountLabel) {
		this.total = total;
		this.totalFiltered = totalFiltered;
		this.amountLabel = amountLabel;
		tableFiltered = (Math.round(total) != Math.round(totalFiltered));
	}
	
	/**
	 * For example, offset 16 and slice 3 use palette index 19 % 18 = 1.
	 */
	public final synchronized void updatePieColors(int colorOffset, int sampleCount) {
		for (int i=0;i<sampleCount;i++)
			setSampleColor(i, PIE_COLORS[(colorOffset+i)%PIE_COLORS.length]);
	}
	
	public final synchronized void reset() {
		setSampleCount(1);
		setSampleValues(0, null);
		setSampleLabels(null);
		setLegendOn(false);
	}
	
	/**
	 * The style is reset to 1 on every call so a previous small-slice style never carries over.
	 * Slices under 4% of their series get style 2.
	 */
	public final void setSelection(int series, int slice, boolean dragging, boolean topThreeOnly, boolean topRankedOnly) {
		super.setSelection(series, slice, dragging, topThreeOnly, topRankedOnly);
		setSelectionStyle(1);
		if (slice >= 0 && slice < getSampleCount()) {
			if (series >= 0 && series < getSeriesCount() && getPercentValue(series, slice) < 4)
				setSelectionStyle(2);
		}
	}
	
	/**
	 * The percentage is rounded to two decimals via ×10000 and /100; for example, 1234 of 5000
	 * gives 2468, shown as 24.68. When filtered, a second share against the filtered total is
	 * appended.
	 */
	protected final String constructLabel(int series, int slice, int x, boolean xDetached, String customText) {
		String s = "", label2;
		double val, pct;

		if (slice >= 0 && slice < getSampleCount()) {
			s = new StringBuffer().append(getSampleLabel(slice)).append(StringTable.instance.get(3148)).toString();
			val = getSampleValue(series, slice);
			label2 = new StringBuffer().append(s).append(formatNumber(val, getSampleDecimalCount(series))).append(StringTable.instance.get(2450)).append(amountLabel).toString();
			int K = 1024, M = K * K, G = K * M;
			if (val > K && !Double.isNaN(val) && amountLabel != null && amountLabel.startsWith(StringTable.instance.get(4347)))
				if (val < M)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(4353)).append(formatNumber(val/K, 1)).append(StringTable.instance.get(4356)).toString();
				else if (val < G)
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(4353)).append(formatNumber(val/M, 1)).append(StringTable.instance.get(4361)).toString();
				else
					label2 = new StringBuffer().append(label2).append(StringTable.instance.get(4353)).append(formatNumber(val/G, 1)).append(StringTable.instance.get(4366)).toString();
			pct = Math.round(val / total * 10000);
			label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(pct/100).append(StringTable.instance.get(4371)).append(amountLabel).toString();
			if (tableFiltered) {
				pct = Math.round(val / totalFiltered * 10000);
				label2 = new StringBuffer().append(label2).append(StringTable.instance.get(3148)).append(pct/100).append(StringTable.instance.get(4383)).append(amountLabel).append(StringTable.instance.get(4389)).toString();
			}
			return label2;
		}
		else
			return "";
	}

}
