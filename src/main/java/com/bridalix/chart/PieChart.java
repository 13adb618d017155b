package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.util.Hashtable;

/**
 * A chart that shows a series as slices of a pie, clockwise from the top. With several series
 * there is one pie per sample, sliced by series.
 */
public class PieChart extends Chart {

	/** The angle each pie starts at, in degrees; one per pie. */
	int[] startAngle;

	private int angle;
	private double depth;
	private double detachedDistance;
	private Hashtable detachedSlices;
	private Hashtable insideLabelColors;
	private Hashtable outsideLabelColors;
	private Hashtable pointingLabelColors;
	private boolean percentLabelsOn;
	private int percentLabelStyle;
	private int percentDecimalCount;
	private boolean pieLabelsOn;
	private boolean pieRotationOn;
	private boolean gradientSamplesOn;
	private int selectionStyle;
	private boolean sliceSeperatorOn;
	private Color sliceSeperatorColor;

	/**
	 * Creates a pie chart with one series and one sample.
	 */
	public PieChart() {
		super(1, 1);
		renderer = new PieChartRenderer(this);
		chartType = ChartTexts.lookupStrings.lookup(3062);
		startAngle = new int[1];
		angle = 20;
		depth = 0.4;
		detachedDistance = 0.1;
		detachedSlices = new Hashtable();
		insideLabelColors = new Hashtable();
		outsideLabelColors = new Hashtable();
		pointingLabelColors = new Hashtable();
		sliceSeperatorOn = true;
		checkDataIntegrity();
	}

	/** Also resizes the start angles and the renderer's data to the sample count. */
	protected void checkDataIntegrity() {
		super.checkDataIntegrity();
		if (startAngle != null && startAngle.length < Math.max(1, getSampleCount())) {
			int[] angles = new int[Math.max(1, getSampleCount())];
			System.arraycopy(startAngle, 0, angles, 0, startAngle.length);
			startAngle = angles;
		}
		if (renderer != null) renderer.checkDataIntegrity();
	}

	/** Lets the mouse turn the pie when pie rotation is on. */
	protected void processEvent(AWTEvent e) {
		if (pieRotationOn && renderer != null) ((PieChartRenderer) renderer).handlePieRotation(e);
		super.processEvent(e);
	}

	/** Adds the percent label to the labels of the given style. */
	protected String constructLabel(int series, int sample, int style, boolean addSeparator, String userLabel) {
		String label = super.constructLabel(series, sample, style, addSeparator, userLabel);
		if (label == null || !percentLabelsOn || percentLabelStyle != style) return label;
		String percent = formatNumber(getPercentValue(series, sample), percentDecimalCount) + "%";
		if (label.length() == 0) return percent;
		return label + ((style == FLOATING) ? ChartTexts.lookupStrings.lookup(3150) : ChartTexts.lookupStrings.lookup(2277)) + percent;
	}

	/**
	 * Returns the share of a slice in its pie, in percent. Only positive values count.
	 */
	public double getPercentValue(int series, int sample) {
		double value = getSampleValue(series, sample);
		double total = 0;
		int count = (getSeriesCount() == 1) ? getSampleCount() : getSeriesCount();
		for (int i = 0; i < count; i++) {
			double v = (getSeriesCount() == 1) ? getSampleValue(0, i) : getSampleValue(i, sample);
			if (v > 0) total += v;
		}
		return (total > 0 && value > 0) ? value * 100 / total : 0;
	}

	/** Sets the angle a pie starts at, in degrees; index -1 sets every pie. */
	public void setStartAngle(int index, int angle) {
		if (index == -1) {
			for (int i = 0; i < startAngle.length; i++) startAngle[i] = angle;
		} else if (index >= 0 && index < startAngle.length) startAngle[index] = angle;
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Sets the angle the 3D pie is seen from, in degrees. */
	public void setAngle(int angle) {
		this.angle = angle;
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the angle the 3D pie is seen from. */
	public int getAngle() {
		return angle;
	}

	/** Sets the height of the 3D pie as a part of its width. */
	public void setDepth(double depth) {
		this.depth = depth;
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the height of the 3D pie as a part of its width. */
	public double getDepth() {
		return depth;
	}

	/** Sets how far a selected slice moves out, as a part of the pie width. */
	public void setDetachedDistance(double distance) {
		detachedDistance = distance;
		needRender = true;
		autoRepaint();
	}

	/** Returns how far a selected slice moves out. */
	public double getDetachedDistance() {
		return detachedDistance;
	}

	/** Sets how far a slice stands out of its pie, as a part of the pie width. */
	public void setDetachedSlice(int series, int sample, double distance) {
		detachedSlices.put(series + "," + sample, new Double(distance));
		needRender = true;
		autoRepaint();
	}

	/** Returns how far a slice stands out of its pie, 0 if it does not. */
	public double getDetachedSlice(int series, int sample) {
		Double distance = (Double) detachedSlices.get(series + "," + sample);
		return (distance != null) ? distance.doubleValue() : 0;
	}

	private void putColor(Hashtable table, int index, Color c) {
		if (c != null) table.put(new Integer(index), c);
		else table.remove(new Integer(index));
		needRender = true;
		autoRepaint();
	}

	/** Sets the color of the labels inside a slice; index -1 sets the default. */
	public void setInsideLabelColor(int index, Color c) {
		putColor(insideLabelColors, index, c);
	}

	/** Returns the color of the labels inside a slice, or <code>null</code>. */
	public Color getInsideLabelColor(int index) {
		return (Color) insideLabelColors.get(new Integer(index));
	}

	/** Sets the color of the labels outside a slice; index -1 sets the default. */
	public void setOutsideLabelColor(int index, Color c) {
		putColor(outsideLabelColors, index, c);
	}

	/** Returns the color of the labels outside a slice, or <code>null</code>. */
	public Color getOutsideLabelColor(int index) {
		return (Color) outsideLabelColors.get(new Integer(index));
	}

	/** Sets the color of the labels pointing at a slice; index -1 sets the default. */
	public void setPointingLabelColor(int index, Color c) {
		putColor(pointingLabelColors, index, c);
	}

	/** Returns the color of the labels pointing at a slice, or <code>null</code>. */
	public Color getPointingLabelColor(int index) {
		return (Color) pointingLabelColors.get(new Integer(index));
	}

	/** Controls the percent labels of the slices. */
	public void setPercentLabelsOn(boolean on) {
		percentLabelsOn = on;
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns whether the percent labels are shown. */
	public boolean isPercentLabelsOn() {
		return percentLabelsOn;
	}

	/** Sets where the percent labels are shown, as the label styles of <code>Chart</code>. */
	public void setPercentLabelStyle(int style) {
		percentLabelStyle = style;
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns where the percent labels are shown. */
	public int getPercentLabelStyle() {
		return percentLabelStyle;
	}

	/** Sets the number of decimals of the percent labels. */
	public void setPercentDecimalCount(int count) {
		percentDecimalCount = count;
		needRender = true;
		autoRepaint();
	}

	/** Controls the sample label below each pie. */
	public void setPieLabelsOn(boolean on) {
		pieLabelsOn = on;
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns whether the sample label below each pie is shown. */
	public boolean isPieLabelsOn() {
		return pieLabelsOn;
	}

	/** Controls whether the mouse can turn the pies. */
	public void setPieRotationOn(boolean on) {
		pieRotationOn = on;
	}

	/** Controls whether the slices fade from a darker to a lighter color. */
	public void setGradientSamplesOn(boolean on) {
		gradientSamplesOn = on;
		needRender = true;
		autoRepaint();
	}

	/** Returns whether the slices fade from a darker to a lighter color. */
	public boolean isGradientSamplesOn() {
		return gradientSamplesOn;
	}

	/** Sets how a selected slice is marked: 0 triangle, 1 circle, 2 detached. */
	public void setSelectionStyle(int style) {
		selectionStyle = style;
		needRender = true;
		autoRepaint();
	}

	/** Returns how a selected slice is marked. */
	public int getSelectionStyle() {
		return selectionStyle;
	}

	/** Controls the lines between the slices. */
	public void setSliceSeperatorOn(boolean on) {
		sliceSeperatorOn = on;
		needRender = true;
		autoRepaint();
	}

	/** Returns whether the lines between the slices are drawn. */
	public boolean isSliceSeperatorOn() {
		return sliceSeperatorOn;
	}

	/** Sets the color of the lines between the slices; <code>null</code> for the default. */
	public void setSliceSeperatorColor(Color c) {
		sliceSeperatorColor = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the color of the lines between the slices, or <code>null</code>. */
	public Color getSliceSeperatorColor() {
		return sliceSeperatorColor;
	}
}
