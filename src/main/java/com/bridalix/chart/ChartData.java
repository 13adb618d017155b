package com.bridalix.chart;

/**
 * Holds the data of a <code>Chart</code>: the samples of every series, the sample
 * labels and the series labels. Several charts may share one <code>ChartData</code>.
 */
public class ChartData {

	/** The samples, indexed [series][sample]; a missing sample is <code>null</code>. */
	private ChartSample[][] samples;
	private String[] sampleLabels;
	private String[] seriesLabels;
	private int seriesCount;
	private int sampleCount;
	/** Time of the last change, in milliseconds. */
	private long lastChange;

	/**
	 * Creates the data for the given number of series and samples, without values.
	 */
	public ChartData(int seriesCount, int sampleCount) {
		this.seriesCount = Math.max(0, seriesCount);
		this.sampleCount = Math.max(0, sampleCount);
		samples = new ChartSample[this.seriesCount][this.sampleCount];
		sampleLabels = new String[this.sampleCount];
		seriesLabels = new String[this.seriesCount];
		changed();
	}

	private void changed() {
		lastChange = System.currentTimeMillis();
	}

	private void checkIndex(int series, int index) {
		if (series < 0 || series >= seriesCount)
			throw new IllegalArgumentException(String.valueOf(series));
		if (index < 0 || index >= sampleCount)
			throw new IllegalArgumentException(String.valueOf(index));
	}

	/**
	 * Returns the sample at the given position, or <code>null</code> if there is none.
	 */
	public ChartSample getSample(int series, int index) {
		if (series < 0 || series >= seriesCount || index < 0 || index >= sampleCount) return null;
		return samples[series][index];
	}

	/**
	 * Returns the first sample whose label equals the given key, or <code>null</code>.
	 */
	public ChartSample getSample(Object key) {
		for (int i = 0; key != null && i < seriesCount; i++)
			for (int s = 0; s < sampleCount; s++)
				if (samples[i][s] != null && key.equals(samples[i][s].label)) return samples[i][s];
		return null;
	}

	/**
	 * Returns the samples of the given series, or <code>null</code> for an unknown series.
	 */
	public ChartSample[] getSamples(int series) {
		if (series < 0 || series >= seriesCount) return null;
		return samples[series];
	}

	/**
	 * Puts a sample at the given position.
	 */
	public void setSample(int series, int index, ChartSample sample) {
		checkIndex(series, index);
		if (sample != null) sample.setSeries(series);
		samples[series][index] = sample;
		changed();
	}

	/**
	 * Replaces the samples of a series. Positions past the end of the array lose their samples.
	 */
	public void setSamples(int series, ChartSample[] newSamples) {
		checkIndex(series, 0);
		for (int i = 0; i < sampleCount; i++) {
			ChartSample sample = (newSamples != null && i < newSamples.length) ? newSamples[i] : null;
			if (sample != null) sample.setSeries(series);
			samples[series][i] = sample;
		}
		changed();
	}

	/**
	 * Returns the index after the last sample with a value in the series; if that is past the
	 * sample count, either adds a sample (<code>grow</code>) or moves the series one place left.
	 */
	private int appendIndex(int series, boolean grow) {
		checkIndex(series, 0);
		int index = 0;
		for (int i = sampleCount - 1; i >= 0; i--) {
			if (samples[series][i] != null && samples[series][i].hasValue()) {
				index = i + 1;
				break;
			}
		}
		if (index >= sampleCount) {
			if (grow) setSampleCount(index + 1);
			else {
				index = sampleCount - 1;
				System.arraycopy(samples[series], 1, samples[series], 0, index);
				samples[series][index] = null;
			}
		}
		return index;
	}

	/**
	 * Adds a sample after the last sample with a value. If the series is full, the sample count
	 * grows when <code>reset</code> is <code>true</code>; otherwise the series moves one place
	 * left and the sample takes the last place.
	 * @return the index of the added sample
	 */
	public int appendSample(int series, ChartSample sample, boolean reset) {
		int index = appendIndex(series, reset);
		setSample(series, index, sample);
		return index;
	}

	/**
	 * Adds a value after the last sample with a value, as <code>appendSample</code> does.
	 * @return the index of the added value
	 */
	public int appendSampleValue(int series, double value, boolean reset) {
		int index = appendIndex(series, reset);
		setSampleValue(series, index, value);
		return index;
	}

	/**
	 * Adds a label after the last sample label. If all labels are taken, the sample count grows
	 * when <code>reset</code> is <code>true</code>; otherwise the labels move one place left.
	 * @return the index of the added label
	 */
	public int appendSampleLabel(String label, boolean reset) {
		int index = 0;
		for (int i = sampleCount - 1; i >= 0; i--) {
			if (sampleLabels[i] != null) {
				index = i + 1;
				break;
			}
		}
		if (index >= sampleCount) {
			if (reset) setSampleCount(index + 1);
			else {
				index = sampleCount - 1;
				System.arraycopy(sampleLabels, 1, sampleLabels, 0, index);
			}
		}
		setSampleLabel(index, label);
		return index;
	}

	/**
	 * Sets the value of the sample at the given position, creating the sample if needed.
	 */
	public void setSampleValue(int series, int index, double value) {
		checkIndex(series, index);
		if (samples[series][index] == null) setSample(series, index, new ChartSample(index));
		samples[series][index].value = new Double(value);
		changed();
	}

	/**
	 * Returns the value at the given position, or NaN if there is none.
	 */
	public double getSampleValue(int series, int index) {
		ChartSample sample = getSample(series, index);
		return sample != null ? sample.getValue() : Double.NaN;
	}

	/**
	 * Sets the values of a series. Samples past the end of the array, or all samples if it is
	 * <code>null</code>, lose their values.
	 */
	public void setSampleValues(int series, double[] values) {
		checkIndex(series, 0);
		for (int i = 0; i < sampleCount; i++) {
			if (values != null && i < values.length) setSampleValue(series, i, values[i]);
			else if (samples[series][i] != null) samples[series][i].clearValue();
		}
		changed();
	}

	/**
	 * Returns the values of a series, NaN where there is none, or <code>null</code> for an
	 * unknown series.
	 */
	public double[] getSampleValues(int series) {
		if (series < 0 || series >= seriesCount) return null;
		double[] values = new double[sampleCount];
		for (int i = 0; i < sampleCount; i++) values[i] = getSampleValue(series, i);
		return values;
	}

	/**
	 * Returns the largest value of a series, or 0 if it has none.
	 */
	public double getMaxValue(int series) {
		double max = Double.NaN;
		for (int i = 0; series >= 0 && series < seriesCount && i < sampleCount; i++) {
			double v = getSampleValue(series, i);
			if (!Double.isNaN(v) && (Double.isNaN(max) || v > max)) max = v;
		}
		return Double.isNaN(max) ? 0 : max;
	}

	/**
	 * Returns the smallest value of a series, or 0 if it has none.
	 */
	public double getMinValue(int series) {
		double min = Double.NaN;
		for (int i = 0; series >= 0 && series < seriesCount && i < sampleCount; i++) {
			double v = getSampleValue(series, i);
			if (!Double.isNaN(v) && (Double.isNaN(min) || v < min)) min = v;
		}
		return Double.isNaN(min) ? 0 : min;
	}

	/**
	 * Sets the sample labels; missing ones, or all if the array is <code>null</code>, are cleared.
	 */
	public void setSampleLabels(String[] labels) {
		sampleLabels = copy(labels, sampleCount);
		changed();
	}

	/** Returns the sample labels, one per sample, <code>null</code> where none is set. */
	public String[] getSampleLabels() {
		return sampleLabels;
	}

	/** Sets the label of a sample. */
	public void setSampleLabel(int index, String label) {
		checkIndex(0, index);
		sampleLabels[index] = label;
		changed();
	}

	/** Returns the label of a sample, or <code>null</code>. */
	public String getSampleLabel(int index) {
		return (index >= 0 && index < sampleCount) ? sampleLabels[index] : null;
	}

	/**
	 * Sets the series labels; missing ones, or all if the array is <code>null</code>, are cleared.
	 */
	public void setSeriesLabels(String[] labels) {
		seriesLabels = copy(labels, seriesCount);
		changed();
	}

	/** Returns the series labels, one per series, <code>null</code> where none is set. */
	public String[] getSeriesLabels() {
		return seriesLabels;
	}

	/** Sets the label of a series. */
	public void setSeriesLabel(int index, String label) {
		checkIndex(index, 0);
		seriesLabels[index] = label;
		changed();
	}

	/** Returns the label of a series, or <code>null</code>. */
	public String getSeriesLabel(int index) {
		return (index >= 0 && index < seriesCount) ? seriesLabels[index] : null;
	}

	private static String[] copy(String[] labels, int length) {
		String[] copy = new String[length];
		if (labels != null) System.arraycopy(labels, 0, copy, 0, Math.min(length, labels.length));
		return copy;
	}

	/**
	 * Sets the number of samples in every series; samples and labels that still fit are kept.
	 */
	public void setSampleCount(int count) {
		count = Math.max(0, count);
		for (int i = 0; i < seriesCount; i++) {
			ChartSample[] row = new ChartSample[count];
			System.arraycopy(samples[i], 0, row, 0, Math.min(count, sampleCount));
			samples[i] = row;
		}
		sampleCount = count;
		sampleLabels = copy(sampleLabels, count);
		changed();
	}

	/** Returns the number of samples in each series. */
	public int getSampleCount() {
		return sampleCount;
	}

	/**
	 * Sets the number of series; series and labels that still fit are kept.
	 */
	public void setSeriesCount(int count) {
		count = Math.max(0, count);
		ChartSample[][] newSamples = new ChartSample[count][];
		for (int i = 0; i < count; i++)
			newSamples[i] = (i < seriesCount) ? samples[i] : new ChartSample[sampleCount];
		samples = newSamples;
		seriesCount = count;
		seriesLabels = copy(seriesLabels, count);
		changed();
	}

	/** Returns the number of series. */
	public int getSeriesCount() {
		return seriesCount;
	}

	/** Returns <code>true</code> if the sample at the given position is selected. */
	public boolean isSelected(int series, int index) {
		ChartSample sample = getSample(series, index);
		return sample != null && sample.selected;
	}

	/**
	 * Selects or deselects the sample at the given position. Unless <code>shift</code> is
	 * <code>true</code>, every other selection is cleared first; series and index -1 clear
	 * every selection.
	 */
	public void setSelection(int series, int index, boolean on, boolean shift) {
		if (!shift || (series == -1 && index == -1)) {
			for (int i = 0; i < seriesCount; i++)
				for (int s = 0; s < sampleCount; s++)
					if (samples[i][s] != null) samples[i][s].selected = false;
		}
		ChartSample sample = getSample(series, index);
		if (sample != null) sample.selected = on;
		changed();
	}

	/** Returns <code>true</code> if the data has changed after the given time in milliseconds. */
	public boolean hasChangedSince(long msTimeStamp) {
		return lastChange > msTimeStamp;
	}
}
