package com.bridalix.chart;

import java.awt.Color;

/**
 * A chart that shows each sample as a bar, vertical or horizontal, with the series side by
 * side, stacked or in depth.
 */
public class BarChart extends Chart {

	private int barType;
	private int barShape;
	private double barWidth;
	private boolean barOutlineOn;
	private Color barOutlineColor;
	private Color[] barLabelColors;
	private boolean multiColorOn;

	/**
	 * Creates a bar chart with one series and one sample.
	 */
	public BarChart() {
		super(1, 1);
		renderer = new BarChartRenderer(this);
		chartType = ChartTexts.lookupStrings.lookup(2821);
		barWidth = 0.8;
		barOutlineOn = true;
		barLabelColors = new Color[0];
		checkDataIntegrity();
	}

	/** Also resizes the renderer's data to the series and sample counts. */
	protected void checkDataIntegrity() {
		super.checkDataIntegrity();
		if (renderer != null) renderer.checkDataIntegrity();
	}

	/** Sets how the bars of the series stand: side by side, stacked or in depth. */
	public void setBarType(int type) {
		barType = type;
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns how the bars of the series stand. */
	public int getBarType() {
		return barType;
	}

	/** Sets the shape of the bars: 0 blocks, 1 cylinders. */
	public void setBarShape(int shape) {
		barShape = shape;
		needRender = true;
		autoRepaint();
	}

	/** Returns the shape of the bars. */
	public int getBarShape() {
		return barShape;
	}

	/** Sets the part of each sample's slot the bars fill, from 0 to 1. */
	public void setBarWidth(double width) {
		barWidth = width;
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the part of each sample's slot the bars fill. */
	public double getBarWidth() {
		return barWidth;
	}

	/** Sets the direction of the bars: 0 horizontal, 1 vertical. */
	public void setBarAlignment(int alignment) {
		grid.setGridAlignment(alignment);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the direction of the bars: 0 horizontal, 1 vertical. */
	public int getGridAlignment() {
		return grid.getGridAlignment();
	}

	/** Controls the outline of the bars. */
	public void setBarOutlineOn(boolean on) {
		barOutlineOn = on;
		needRender = true;
		autoRepaint();
	}

	/** Returns whether the bars are outlined. */
	public boolean isBarOutlineOn() {
		return barOutlineOn;
	}

	/** Sets the outline color of the bars; <code>null</code> uses the chart foreground. */
	public void setBarOutlineColor(Color c) {
		barOutlineColor = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the outline color of the bars, or <code>null</code>. */
	public Color getBarOutlineColor() {
		return barOutlineColor;
	}

	/** Controls whether a single series gives each bar its own color. */
	public void setMultiColorOn(boolean on) {
		multiColorOn = on;
		needRender = true;
		autoRepaint();
	}

	/** Returns whether a single series gives each bar its own color. */
	public boolean isMultiColorOn() {
		return multiColorOn;
	}

	/** Controls whether the legend lists the series even when there is only one. */
	public void setMultiSeriesOn(boolean on) {
		multiSeriesOn = on;
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Controls the bar labels, shown below the bars in place of the sample labels. */
	public void setBarLabelsOn(boolean on) {
		barLabelsOn = on;
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns whether the bar labels are shown. */
	public boolean isBarLabelsOn() {
		return barLabelsOn;
	}

	/** Sets the bar labels. */
	public void setBarLabels(String[] labels) {
		barLabels = labels;
		labelSizeCache.clear();
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the bar labels, or <code>null</code>. */
	public String[] getBarLabels() {
		return barLabels;
	}

	/** Sets the color of one bar label. */
	public void setBarLabelColor(int index, Color c) {
		if (index < 0) return;
		if (index >= barLabelColors.length) {
			Color[] colors = new Color[index + 1];
			System.arraycopy(barLabelColors, 0, colors, 0, barLabelColors.length);
			barLabelColors = colors;
		}
		barLabelColors[index] = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the color of one bar label, or <code>null</code>. */
	public Color getBarLabelColor(int index) {
		return (index >= 0 && index < barLabelColors.length) ? barLabelColors[index] : null;
	}
}
