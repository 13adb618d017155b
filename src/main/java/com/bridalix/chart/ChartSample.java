package com.bridalix.chart;

/**
 * One sample of a chart series: its position, its value and its selection state.
 * The charts hand these objects to their item listeners when a sample is selected.
 */
public class ChartSample {

	/** The value of this sample; <code>null</code> or NaN means no value. */
	public Double value;

	private int index;
	private int series;
	String label;
	boolean selected;

	/**
	 * Creates a sample without a value at the given sample index.
	 */
	public ChartSample(int index) {
		this.index = index;
	}

	/** Returns the sample index of this sample. */
	public int getIndex() {
		return index;
	}

	/** Returns the series index of this sample, -1 for all series. */
	public int getSeries() {
		return series;
	}

	/** Sets the series index of this sample. */
	public void setSeries(int series) {
		this.series = series;
	}

	/** Returns the value of this sample, or NaN if it has none. */
	public double getValue() {
		return hasValue() ? value.doubleValue() : Double.NaN;
	}

	/** Returns the value of this sample, or NaN if it has none. */
	public double getFloatValue() {
		return getValue();
	}

	/** Returns <code>true</code> if this sample holds a value. */
	public boolean hasValue() {
		return value != null && !value.isNaN();
	}

	/** Removes the value of this sample. */
	public void clearValue() {
		value = null;
	}

	/** Returns <code>true</code> if this sample is selected. */
	public boolean isSelected() {
		return selected;
	}

	/** Sets the label of this sample. */
	public void setLabel(String label) {
		this.label = label;
	}
}
