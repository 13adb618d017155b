package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>Chart</code> class is an abstract superclass for the actual
 * charts provided in this package.  Internally
 * the class handles more or less all the common platform and layout stuff.
 * Actual charts extend this class and provide their own algorithms to
 * calculate and paint samples.
 */
public abstract class Chart extends GenericChart implements ItemSelectable {

	// ******************************************
	// <constants>
	// ******************************************
	/** Defines the horizontal orientation */
	public final static int HORIZONTAL = 0;
	/** Defines the vertical orientation */
	public final static int VERTICAL = 1;

	/** Defines the left position */
	public final static int LEFT = 0;
	/** Defines the right position */
	public final static int RIGHT = 1;
	/** Defines the top position */
	public final static int TOP = 2;
	/** Defines the bottom position */
	public final static int BOTTOM = 3;

	/** Defines the target value line style which does not render any label */
	public final static int TARGET_LINE_NO_LABEL = 0;
	/** Defines the target value line style which renders target id -label */
	public final static int TARGET_LINE_ID_LABEL = 1;
	/** Defines the target value line style which renders target value -label */
	public final static int TARGET_LINE_VALUE_LABEL = 2;
	/** Defines the target value line style which renders target id and value labels */
	public final static int TARGET_LINE_ID_AND_VALUE_LABEL = 3;

	/** Defines the Inside position */
	public final static int INSIDE = 0;
	/** Defines the Outside position */
	public final static int OUTSIDE = 1;
	/** Defines the below position */
	public final static int BELOW = 2;
	/** Defines the floating position */
	public final static int FLOATING = 3;
	/** Defines the below and floating position */
	public final static int BELOW_AND_FLOATING = 4;
	/** Defines the pointing position */
	public final static int POINTING = 5;

	// ******************************************
	// <variables>
	// ******************************************

	/** Defines the data for this chart */
	protected ChartData chartData;
	/** Defines the visible samples as: [0] = offset, and [1] = count */
	protected int[] visibleSamples;
	/** Array of colors for the sample renderings */
	private Color[] sampleColors;
	/** Array of colors to render the sample label colors on. */
	private Color[] sampleColors2;
	/** Defines the sample label colors. */
	private Color[] sampleLabelColors;
	/** Defines the series label colors */
	private Color[] seriesLabelColors;
	/** List of colors to render value labels with. */
	private Color[] valueLabelColors;
	/** Defines the Color to use for selected sample labels */
	private Color sampleLabelSelectionColor;
	/** Defines the position where the sample labels will be displayed */
	int sampleLabelStyle;
	/** Defines the position where the series labels will be displayed */
	int seriesLabelStyle;
	/** Defines the position where the value labels will be displayed */
	int valueLabelStyle;
	/** Defines whether sample labels should be displayed or not */
	boolean sampleLabelsOn;
	/** Defines whether the series labels should be displayed or not */
	boolean seriesLabelsOn;
	/** List to indicate which values should be painted on the chart */
	private boolean[] valueLabelsOn;
	/** Defines whether bar labels should be painted */
	boolean barLabelsOn;
	/** Defines the bar labels */
	String[] barLabels;
	/** List to indicate the number of decimals to use with sample values */
	private int[] sampleDecimalCount;
	/** List of indices to indicate which range the series is using */
	int[] seriesRange;
	/** Defines the number formatters for series numbers */
	private NumberFormat[] seriesFormatters;
	/** Contains the registered ItemListeners */
	private Vector listeners;
	/** The last selected sample */
	private ChartSample selectedSample;
	/** Define the last selected sample index */
	int lastSelectedSample;
	/** Define the last selected series index */
	int lastSelectedSeries;
	/** The last selection */
	private ChartSample lastSelection;

	private boolean componentResized;

	// ======================================================================
	// <methods>
	// ======================================================================

	/**
	 * Creates a new <code>Chart</code>.
	 */
	public Chart() {
	}

	/**
	 * Creates a new <code>Chart</code> with one data series and the given number of samples.
	 */
	public Chart(int sampleCount) {
		this(1, sampleCount);
	}

	/**
	 * Creates a new <code>Chart</code> with the given number of data series and samples.
	 */
	public Chart(int seriesCount, int sampleCount) {
		super();

		gridRenderer = new GridRenderer(this);

		chartData = new ChartData(seriesCount, sampleCount);

		// checkDataIntegrity reads the lengths of these arrays. They must exist before
		// setSampleCount and setSeriesCount below can call it.
		sampleLabelColors = new Color[sampleCount];
		seriesLabelColors = new Color[seriesCount];
		valueLabelColors = new Color[seriesCount];
		valueLabelsOn = new boolean[seriesCount];

		// Allocated before setSampleCount, which writes the offset and count into it.
		visibleSamples = new int[2];
		// A very large count means no upper limit on visible samples. It only lasts if
		// setSampleCount below finds the count unchanged; otherwise setSampleCount replaces it
		// with the real count.
		visibleSamples[1] = 2147483642;
		
		setSampleCount(sampleCount);
		setSeriesCount(seriesCount);
		listeners = new Vector();
		seriesFormatters = new NumberFormat[seriesCount];
		seriesRange = new int[seriesCount];
		sampleDecimalCount = new int[getSeriesCount()];
		lastSelectedSample = -1;
		lastSelectedSeries = -1;
		setSampleColors(null);
		setSampleColors2(null);
		valueLabelsOn = new boolean[getSeriesCount()];
		barLabels = null;
		sampleLabelsOn = false;
		// Sized the same way getLegendLabels chooses its labels: one entry per series when there
		// are several series, otherwise one per sample.
		legendSelection = new boolean[(seriesCount > 1) ? seriesCount : sampleCount];
	}

	/**
	 * Swithces this <code>Chart</code> into its initial state.
	 */
	public void reset() {
		super.reset();
		sampleDecimalCount = new int[getSeriesCount()];
		lastSelectedSample = -1;
		lastSelectedSeries = -1;
		setSampleColors(null);
		setSampleColors2(null);
		valueLabelsOn = new boolean[getSeriesCount()];
		setSampleLabels(null);
		setSeriesLabels(null);
		barLabels = null;
		// The count changes come after the arrays above are recreated. checkDataIntegrity then
		// trims them to one series while keeping the fresh defaults.
		setSeriesCount(1);
		setSampleCount(1);
		setSampleValues(0, null);
		sampleLabelsOn = false;
		// Recreated after the series count is 1, so the single series goes back to range 0.
		seriesRange = new int[getSeriesCount()];
	}

	/**
	 * Sets the <code>ChartData</code> object for this <code>Chart</code>. The
	 * <code>ChartData</code> object contains all the data values for
	 * this <code>Chart</code>.
	 */
	public final void setChartData(ChartData chartData) {
		this.chartData = chartData;
		// Resizes the per-series and per-sample arrays to match the new data.
		checkDataIntegrity();
		autoRepaint();
	}

	/**
	 * Returns the <code>ChartData</code> object used by this
	 * <code>Chart</code> to represent the values of all samples.
	 */
	public final ChartData getChartData() {
		return this.chartData;
	}

	/**
	 * Assigns the given <code>ChartSample</code> objects to this
	 * <code>Chart</code> as a new series.
	 */
	public final void setSamples(int series, ChartSample[] samples) {
		chartData.setSamples(series, samples);
		needRender = true;
		needChartCalculation = true;
		// The angled label cache is cleared only when this series shows value labels at a nonzero
		// angle.
		if (isValueLabelsOn(series) && getLabelAngle(ChartTexts.lookupStrings.lookup(3082)) != 0)
			clearAngledLabelCache();
		// Replacing a whole series drops all cached label sizes. The single-value setters keep
		// them.
		labelSizeCache.clear();
		autoRepaint();
	}

	/**
	 * Returns the <code>ChartSample</code> objects for this series,
	 * or <code>null</code> if none have been set.
	 */
	public final ChartSample[] getSamples(int series) {
		return chartData.getSamples(series);
	}

	/**
	 * Sets a single sample value.
	 */
	public final void setSample(int series, int index, ChartSample s) {
		chartData.setSample(series, index, s);
		needRender = true;
		needChartCalculation = true;
		if (isValueLabelsOn(series) && getLabelAngle(ChartTexts.lookupStrings.lookup(3082)) != 0)
			clearAngledLabelCache();
		autoRepaint();
	}

	/**
	 * Returns the <code>ChartSample</code> object at the given position,
	 * or <code>null</code> if none has been set.
	 */
	public final ChartSample getSample(int series, int index) {
		return chartData.getSample(series, index);
	}

	/**
	 * Returns the <code>ChartSample</code> matching the given user defined
	 * key or null.
	 */
	public final ChartSample getSample(Object key) {
		return chartData.getSample(key);
	}

	/**
	 * Sets the given sample values (array of doubles) to this
	 * <code>Chart</code> as the new sample data.
	 */
	public final void setSampleValues(int series, double[] sampleValues) {
		chartData.setSampleValues(series, sampleValues);
		needRender = true;
		needChartCalculation = true;
		if (isValueLabelsOn(series) && getLabelAngle(ChartTexts.lookupStrings.lookup(3082)) != 0)
			clearAngledLabelCache();
		labelSizeCache.clear();
		autoRepaint();
	}

	/**
	 * Returns the sample values of this <code>Chart</code>,
	 * or <code>null</code> if none have been set.
	 */
	public final double[] getSampleValues(int series) {
		return chartData.getSampleValues(series);
	}

	/**
	 * Sets a data value at the given position. 
	 */
	public final void setSampleValue(int series, int index, double value) {
		chartData.setSampleValue(series, index, value);
		needRender = true;
		needChartCalculation = true;
		if (isValueLabelsOn(series) && getLabelAngle(ChartTexts.lookupStrings.lookup(3082)) != 0)
			clearAngledLabelCache();
		autoRepaint();
	}

	/**
	 * Returns the sample value at the given position,
	 * or <code>Double.NaN</code> if no data has been set.
	 */
	public final double getSampleValue(int series, int index) {
		return chartData.getSampleValue(series, index);
	}

	/**
	 * Adds a new samples at the end of the current samples array.
	 */
	public final int appendSample(int series, ChartSample s, boolean reset) {
		int index = chartData.appendSample(series, s, reset);
		checkDataIntegrity();
		needRender = true;
		needChartCalculation = true;
		if (isValueLabelsOn(series) && getLabelAngle(ChartTexts.lookupStrings.lookup(3082)) != 0)
			clearAngledLabelCache();
		autoRepaint();
		return index;
	}

	/**
	 * Adds a new sample value at the end of the current data values array.
	 */
	public final int appendSampleValue(int series, double value, boolean reset) {
		// The count is read before the append so the code below can tell whether the append grew
		// the sample list.
		int sampleCount = getSampleCount();
		int index = chartData.appendSampleValue(series, value, reset);
		// Widens the visible window so the appended index stays in view. With offset 0 and count
		// 10, appending at index 10 makes the count 11.
		if (index >= visibleSamples[0] + visibleSamples[1]) {
			visibleSamples[1] = index - visibleSamples[0] + 1;
		}
		// Per-sample arrays are resized only when reset is true and the new index lies past the
		// old sample count.
		if (reset && index >= sampleCount)
			checkDataIntegrity();
		needRender = true;
		needChartCalculation = true;
		if (isValueLabelsOn(series) && getLabelAngle(ChartTexts.lookupStrings.lookup(3082)) != 0)
			clearAngledLabelCache();	
		autoRepaint();
		return index;
	}

	/**
	 * Adds a new sample label at the end of the current sample labels array.
	 */
	public final int appendSampleLabel(String value, boolean reset) {
		int index = chartData.appendSampleLabel(value, reset);
		needRender = true;
		needChartCalculation = true;
		needGraphBounds = true;
		autoRepaint();
		return index;
	}

	/**
	 * Assigns the given texts to represent the labels of the samples.
	 */
	public final void setSampleLabels(String[] labels) {
		chartData.setSampleLabels(labels);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		// Angled labels are cleared only when sample labels are on and one of the two label angles
		// is nonzero.
		if (sampleLabelsOn && (getLabelAngle(ChartTexts.lookupStrings.lookup(2601)) != 0 || 
				getLabelAngle(ChartTexts.lookupStrings.lookup(2661)) != 0)) {
			clearAngledLabelCache();
		}
		labelSizeCache.clear();
		autoRepaint();
	}

	/**
	 * Returns the labels assigned to the samples in this <code>Chart</code>,
	 * or <code>null</code> if none have been set.
	 */
	public String[] getSampleLabels() {
		return chartData.getSampleLabels();
	}

	/**
	 * Assigns the given text as the label for the sample at the given position.
	 */
	public final void setSampleLabel(int index, String sampleLabel) {
		// The old label is read before it is overwritten, because its cached sizes are found by
		// its own hash.
		String oldLabel = getSampleLabel(index);
		chartData.setSampleLabel(index, sampleLabel);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		if (sampleLabelsOn && (getLabelAngle(ChartTexts.lookupStrings.lookup(2601)) != 0 || 
				getLabelAngle(ChartTexts.lookupStrings.lookup(2661)) != 0)) {
			clearAngledLabelCache();
		}
		if (oldLabel != null) {
			// The key is the label hash plus the font hash, added as ints. The sum can wrap before
			// it is widened to Long, so entries must be stored with exactly the same expression or
			// this removal misses them.
			Long sizeKey = new Long(oldLabel.hashCode() + getFont(ChartTexts.lookupStrings.lookup(2585)).hashCode());
			labelSizeCache.remove(sizeKey);
			sizeKey = new Long(oldLabel.hashCode() + getFont(ChartTexts.lookupStrings.lookup(2648)).hashCode());
			labelSizeCache.remove(sizeKey);
		}
		autoRepaint();
	}

	/**
	 * Returns the label assigned to the given sample,
	 * or <code>null</code> if no label has been set.
	 */
	public final String getSampleLabel(int index) {
		return chartData.getSampleLabel(index);
	}

	/**
	 * Sets the color for the label of a single sample.
	 */
	public final void setSampleLabelColor(int index, Color c) {
		if (index >= 0) {
			// Grows the array to exactly index + 1. Negative indices throw.
			if (index >= sampleLabelColors.length) {
				Color[] newSampleLabelColors = new Color[index +1];
				System.arraycopy(sampleLabelColors, 0, newSampleLabelColors, 0, sampleLabelColors.length);
				sampleLabelColors = newSampleLabelColors;
			}
			sampleLabelColors[index] = c;
			autoRepaint();
			// A single-series legend lists samples, so the legend label color follows the sample
			// label color.
			if (getSeriesCount() == 1)
				legend.setLabelColor(index, c);
		}
		else throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(3327) + index);
	}

	/**
	 * Returns the color for the given sample label.
	 */
	public final Color getSampleLabelColor(int index) {
		if (sampleLabelColors != null && index >= 0 && index < sampleLabelColors.length) return sampleLabelColors[index];
		return null;
	}

	/**
	 * Sets the color used to display the selected sample label.
	 */
	public final void setSampleLabelSelectionColor(Color c) {
		if (c != sampleLabelSelectionColor) {
			sampleLabelSelectionColor = c;
			needRender = true;
			autoRepaint();
		}
	}

	/**
	 * Returns the color used to display the selected sample label.
	 */
	public final Color getSampleLabelSelectionColor() {
		return sampleLabelSelectionColor;
	}

	/**
	 * Defines whether the sample labels should be rendered on this
	 * <code>Chart</code>.
	 */
	public final void setSampleLabelsOn(boolean on) {
		if (sampleLabelsOn != on) {
			sampleLabelsOn = on;
			needRender = true;
			needGraphBounds = true;
			needChartCalculation = true;
			autoRepaint();
		}
	}

	/**
	 * Returns <code>true</code> if sample labels are rendered on this
	 * <code>Chart</code>. Returns <code>false</code> otherwise.
	 */
	public final boolean isSampleLabelsOn() {
		return sampleLabelsOn;
	}

	/**
	 * Defines the position where the sample labels should be displayed.
	 */
	public final void setSampleLabelStyle(int position) {
		// POINTING is kept only for one chart type; for all others it becomes OUTSIDE.
		if (position == POINTING && !(chartType.equals(ChartTexts.lookupStrings.lookup(3062)))) {
			position = OUTSIDE;
		}
		if (sampleLabelStyle != position) {
			sampleLabelStyle = position;
			needRender = true;
			needGraphBounds = true;
			needChartCalculation = true;
			autoRepaint();
		}
	}

	/**
	 * Returns the position where the sample labels are displayed.
	 */
	public final int getSampleLabelStyle() {
		return sampleLabelStyle;
	}
	
	/**
	 * Assigns the given texts to represent the labels of the series.
	 */
	public void setSeriesLabels(String[] labels) {
		chartData.setSeriesLabels(labels);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the labels assigned to the series in this <code>Chart</code>,
	 * or <code>null</code> if none have been set.
	 */
	public final String[] getSeriesLabels() {
		return chartData.getSeriesLabels();
	}

	/**
	 * Assigns the given text as the label for the series at the given position.
	 */
	public final void setSeriesLabel(int index, String label) {
		chartData.setSeriesLabel(index, label);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the label assigned to the given series,
	 * or <code>null</code> if no label has been set.
	 */
	public final String getSeriesLabel(int index) {
		return chartData.getSeriesLabel(index);
	}

	/**
	 * Sets the color for the label of a single data series.
	 */
	public final void setSeriesLabelColor(int index, Color c) {
		try {
			if (seriesLabelColors[index] != c) {
				seriesLabelColors[index] = c;
				needRender = true;
				autoRepaint();
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(3304) + index);
		}
		// A multi-series legend lists series, so the legend label color follows the series label
		// color.
		if (getSeriesCount() > 1)
			legend.setLabelColor(index, c);
	}

	/**
	 * Returns the color for the given series label.
	 */
	public final Color getSeriesLabelColor(int index) {
		try {
			return seriesLabelColors[index];
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(3304) + index);
		}
	}
	
	/**
	 * Defines whether the series labels should be rendered on this
	 * <code>Chart</code>.
	 */
	public final void setSeriesLabelsOn(boolean on) {
		if (seriesLabelsOn != on) {
			seriesLabelsOn = on;
			needRender = true;
			needGraphBounds = true;
			needChartCalculation = true;
			autoRepaint();
		}
	}

	/**
	 * Returns <code>true</code> if series labels are rendered on this
	 * <code>Chart</code>. Returns <code>false</code> otherwise.
	 */
	public final boolean isSeriesLabelsOn() {
		return seriesLabelsOn;
	}

	/**
	 * Defines the position where the series labels should be displayed.
	 */
	public final void setSeriesLabelStyle(int position) {
		// POINTING is kept only for one chart type; for all others it becomes OUTSIDE.
		if (position == POINTING && !(chartType.equals(ChartTexts.lookupStrings.lookup(3062)))) {
			position = OUTSIDE;
		}
		if (seriesLabelStyle != position) {
			seriesLabelStyle = position;
			needRender = true;
			needGraphBounds = true;
			needChartCalculation = true;
			autoRepaint();
		}
	}

	/**
	 * Returns the position where the series labels are displayed.
	 */
	public final int getSeriesLabelStyle() {
		return seriesLabelStyle;
	}

	/**
	 * Returns the <code>Legend</code> labels of this <code>Chart</code>.
	 * By default if no labels have been specifically set to the
	 * <code>Legend</code>, the returned array maps the sample labels of a
	 * single series chart, or the series labels otherwise.
	 */
	public String[] getLegendLabels() {
		String[] labels = legend.getLegendLabels();
		if (labels != null) return labels;
		if (getSeriesCount() == 1)
			return getSampleLabels();
		return getSeriesLabels();
	}

	/**
	 * Returns the <code>Legend</code> color at the given position.
	 * Falls back to <code>getSampleColor</code> if no legend color is set.
	 */
	public final Color getLegendColor(int index) {
		Color[] colors = legend.getLegendColors();
		// A null or out-of-range legend color falls back to the sample color.
		if (colors != null && index >= 0 && index < colors.length && colors[index] != null) return colors[index];
		return getSampleColor(index);
	}

	/**
	 * Returns the number of ranges used by this <code>Chart</code>.
	 */
	public final int getRangeCount() {
		return grid.getRangeCount();
	}

	/**
	 * Defines the data range upper limit for the given range.
	 */
	public final void setRange(int index, double d) {
		grid.setRange(index, d);
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the current upper range limit for the given range descriptor.
	 */
	public final double getRange(int index) {
		return (grid.getRange(index));
	}

	public final void setRelativeRange(double d) {
		setRelativeRangeIndex(0, d);
	}

	final void setRelativeRangeIndex(int index, double d) {
		grid.setRelativeRangeIndex(index, d);
	}

	public final void setRelativeRange(double min, double max) {
		setRelativeRange(0, min, max);
	}

	public final void setRelativeRange(int i, double min, double max) {
		grid.setRelativeRange(i, min, max);
	}

	/**
	 * Defines the data range lower limit for the given range.
	 */
	public final void setLowerRange(int index, double d) {
		grid.setLowerRange(index, d);
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the lower range of this <code>Chart</code>.
	 */
	public final double getLowerRange(int index) {
		return (grid.getLowerRange(index));
	}

	public final void setLowerRelativeRange(double d) {
		setLowerRelativeRangeIndex(0, d);
	}

	final void setLowerRelativeRangeIndex(int index, double d) {
		grid.setLowerRelativeRangeIndex(index, d);
	}

	public final void setLowerRelativeRange(double min, double max) {
		setLowerRelativeRange(0, min, max);
	}

	public final void setLowerRelativeRange(int i, double min, double max) {
		grid.setLowerRelativeRange(i, min, max);
	}

	/**
	 * Defines the maximum value of the current range for this <code>Chart</code>.
	 */
	public final void setCurrentRange(int index, double d) {
		grid.setCurrentRange(index, d);
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the currently visible value for the upper range.
	 */
	public final double getCurrentRange(int index) {
		return grid.getCurrentRange(index);
	}

	/**
	 * Defines the minimum value of the current range for this <code>Chart</code>.
	 */
	public final void setCurrentLowerRange(int index, double d) {
		grid.setCurrentLowerRange(index, d);
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the currently visible value for the lower range.
	 */
	public final double getCurrentLowerRange(int index) {
		return grid.getCurrentLowerRange(index);
	}

	/**
	 * Defines the interval (or step) of the range for this <code>Chart</code>.
	 */
	public final void setRangeInterval(int index, double interval) {
		grid.setRangeInterval(index, interval);
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the interval (or step) of the range for this <code>Chart</code>.
	 */
	public final double getRangeInterval(int index) {
		return grid.getRangeInterval(index);
	}

	/**
	 * Controls whether the specified range is visible or not.
	 */
	public final void setRangeOn(int index, boolean onOff) {
		grid.setRangeOn(index, onOff);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns whether the specified range is visible or not.
	 */
	public final boolean isRangeOn(int index) {
		return grid.isRangeOn(index);
	}

	/**
	 * Defines the range position to use.
	 */
	public final void setRangePosition(int index, int position) {
		grid.setRangePosition(index, position);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the position of the specified range.
	 */
	public final int getRangePosition(int index) {
		return grid.getRangePosition(index);
	}

	/**
	 * Controls the specified range color.
	 */
	public final void setRangeColor(int index, Color c) {
		// Null means the chart foreground color.
		Color color = (c != null) ? c : getChartForeground();
		grid.setRangeColor(index, color);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the color of the specified range.
	 */
	public final Color getRangeColor(int index) {
		return grid.getRangeColor(index);
	}

	/**
	 * Defines the number of decimals to use for the range label for this <code>Chart</code>.
	 */
	public final void setRangeDecimalCount(int index, int decimalCount) {
		grid.setRangeDecimalCount(index, decimalCount);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the number of decimals to use for the range labels of this <code>Chart</code>.
	 */
	public final int getRangeDecimalCount(int index) {
		return grid.getRangeDecimalCount(index);
	}

	/**
	 * Specifies which range should be used for the given series.
	 */
	public final void setSeriesRange(int index, int range) {
		if (index >= 0 && index < getSeriesCount())
			seriesRange[index] = Math.max(0, range);
	}

	/**
	 * Returns the range used for the given series, limited to the last
	 * available range.
	 */
	public final int getSeriesRange(int index) {
		if (index >= 0 && index < getSeriesCount() && index < seriesRange.length)
			return (seriesRange[index] < getRangeCount()) ? seriesRange[index] : getRangeCount() -1;
		return 0;
	}

	/**
	 * Controls whether value lines should be displayed on this <code>Chart</code>.
	 */
	public final void setValueLinesOn(boolean b) {
		grid.setValueLinesOn(b);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns <code>true</code> if value lines are rendered on this
	 * <code>Chart</code>. Returns <code>false</code> otherwise.
	 */
	public final boolean isValueLinesOn() {
		return grid.isValueLinesOn();
	}

	/**
	 * Defines maximun number of value lines.
	 */
	public final void setMaxValueLineCount(int count) {
		grid.setMaxValueLineCount(count);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns maximun number of value lines.
	 */
	public final int getMaxValueLineCount() {
		return grid.getMaxValueLineCount();
	}

	/**
	 * Controls whether default grid lines should be displayed on this <code>Chart</code>.
	 */
	public void setDefaultGridLinesOn(boolean b) {
		setDefaultGridLinesOn(b, -1, -1);
	}

	/**
	 * Configures the default grid lines with the given values.
	 */
	public final void setDefaultGridLinesOn(boolean b, double i, double s) {
		grid.setDefaultGridLinesOn(b, i, s);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns <code>true</code> if default grid lines should be painted.
	 * Returns <code>false</code> otherwise.
	 */
	public final boolean isDefaultGridLinesOn() {
		return grid.isDefaultGridLinesOn();
	}

	/**
	 * Defines the custom grid line values for this <code>Chart</code>.
	 */
	public final void setGridLines(double[] gridLines) {
		grid.setGridLines(gridLines);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the grid lines of this <code>Chart</code>,
	 * or <code>null</code> if none have been set.
	 */
	public final double[] getGridLines() {
		return grid.getGridLines();
	}
	
	/**
	 * Sets the grid line value at the given position.
	 */
	public final void setGridLine(int index, double value) {
		grid.setGridLine(index, value);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the value of the grid line at the given position.
	 */
	public final double getGridLine(int index) {
		return grid.getGridLine(index);
	}

	/**
	 * Sets the range for the sample axis.
	 * @param s the offset to start counting the samples from.
	 * @param interval the axis interval.
	 */
	public final void setSampleAxisRange(double s, double interval) {
		grid.setSampleAxisRange(s, interval);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Defines the color to use when rendering the default grid lines.
	 */
	public final void setDefaultGridLinesColor(Color c) {
		grid.setDefaultGridLinesColor(c);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Defines the color to use for the custom grid lines.
	 */
	public final void setGridLinesColor(Color c) {
		grid.setGridLinesColor(c);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Defines the list of colors to use for the custom grid lines.
	 */
	public final void setGridLineColors(Color[] colors) {
		grid.setGridLineColors(colors);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the list of grid line colors. The colors correspond to the array of
	 * grid line values.
	 */
	public final Color[] getGridLineColors() {
		return grid.getGridLineColors();
	}

	/**
	 * Specifies the color to use for the given grid line position.
	 */
	public final void setGridLineColor(int index, Color color) {
		grid.setGridLineColor(index, color);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the color used to pain the grid line at the given position.
	 */
	public final Color getGridLineColor(int index) {
		return grid.getGridLineColor(index);
	}

	/**
	 * Defines the color for the value lines, markers color nd label color.
	 */
	public final void setValueLinesColor(Color c) {
		grid.setValueLinesColor(c);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the color for the value lines, markers color nd label color.
	 */
	public final Color getValueLinesColor() {
		return grid.getValueLinesColor();
	}

	/**
	 * Controls whether range labels should be displayed on this
	 * <code>Chart</code>.
	 */
	public final void setRangeLabelsOn(int index, boolean b) {
		grid.setRangeLabelsOn(index, b);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns <code>true</code> if range labels are rendered on this
	 * <code>Chart</code>. Returns <code>false</code> otherwise.
	 */
	public final boolean isRangeLabelsOn(int index) {
		return grid.isRangeLabelsOn(index);
	}

	/**
	 * Defines a target value line for this <code>Chart</code>.
	 */
	public final void setTargetValueLine(String identifier, double value, Color c, int position) {
		setTargetValueLine(identifier, value, c, position, TARGET_LINE_NO_LABEL);
	}

	/**
	 * Defines a target value line for this <code>Chart</code>.
	 */
	public final void setTargetValueLine(String identifier, double value, Color c, int position,
			int labelPosition) {
		grid.setTargetValueLine(identifier, value, c, position, labelPosition);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	final String getTargetLabel(String identifier) {
		return grid.getTargetLabel(identifier);
	}

	/**
	 * Returns the value of a target value line for this <code>Chart</code>.
	 */
	public final double getTargetValueLine(String identifier) {
		return (grid.getTargetValueLine(identifier));
	}

	/**
	 * Defines the target labels position.
	 */
	public final void setTargetLabelsPosition(int position) {
		grid.setTargetLabelsPosition(position);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the target labels position.
	 */
	public final int getTargetLabelsPosition() {
		return grid.getTargetLabelsPosition();
	}

	/**
	 * Controls whether the range adjusters should be displayed on this <code>Chart</code>.
	 */
	public final void setRangeAdjusterOn(int index, boolean onOff) {
		grid.setRangeAdjusterOn(index, onOff);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns <code>true</code> if range adjusters are visible on this
	 * <code>Chart</code>. Returns <code>false</code> otherwise.
	 */
	public final boolean isRangeAdjusterOn(int index) {
		return grid.isRangeAdjusterOn(index);
	}

	/**
	 * Defines the range adjuster position.
	 */
	public final void setRangeAdjusterPosition(int defaultPosition) {
		grid.setRangeAdjusterPosition(defaultPosition);
	}

	/**
	 * Returns the range adjuster position.
	 */
	public final int getRangeAdjusterPosition() {
		return grid.getRangeAdjusterPosition();
	}

	private final int getAdjusterPosition(int index) {
		return grid.getAdjusterPosition(index);
	}

	/**
	 * Defines what portion of the range to show.
	 */
	public final void setRangeAdjusted(int index, int value) {
		grid.setRangeAdjusted(index, value);
	}

	/**
	 * Returns the range adjusted value, which indicates the portion
	 * of the range that should be displayed.
	 */
	public final int getRangeAdjusted(int index) {
		return grid.getRangeAdjusted(index);
	}

	/**
	 * Controls whether the sample scroller should be displayed or not.
	 */
	public final void setSampleScrollerOn(boolean b) {
		grid.setSampleScrollerOn(b);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns <code>true</code> if the sample scroller is visible on this
	 * <code>Chart</code>. Returns <code>false</code> otherwise.
	 */
	public final boolean isSampleScrollerOn() {
		return grid.isSampleScrollerOn();
	}

	/**
	 * Defines how many data series should be shown in this <code>Chart</code>.
	 */
	public final void setSeriesCount(int count) {
		if (count != getSeriesCount()) {
			chartData.setSeriesCount(count);
			checkDataIntegrity();
			needRender = true;
			needChartCalculation = true;
			needGraphBounds = true;
			autoRepaint();			
		}
	}

	/**
	 * Returns the number of data series in this <code>Chart</code>.
	 */
	public final int getSeriesCount() {
		return chartData.getSeriesCount();
	}

	/**
	 * Defines how many samples should be shown in each data series on this
	 * <code>Chart</code>.
	 */
	public void setSampleCount(int count) {
		if (count != getSampleCount()) {
			chartData.setSampleCount(count);
			checkDataIntegrity();
			visibleSamples[0] = 0;
			// A new sample count makes every sample visible again.
			visibleSamples[1] = count;
			needRender = true;
			needChartCalculation = true;
			needGraphBounds = true;
			autoRepaint();			
		}
	}

	/**
	 * Returns the number of samples in this <code>Chart</code>.
	 */
	public final int getSampleCount() {
		return chartData.getSampleCount();
	}

	/**
	 * Tests the condition whether the given series is empty.
	 */
	public final boolean isSeriesEmpty(int seriesIndex) {
		if (seriesIndex >= getSeriesCount()) return true;
		double[] values = getSampleValues(seriesIndex);
		if (values == null) return true;
		// NaN marks a missing value. A series counts as empty when every value is NaN or it has no
		// values.
		for (int i = 0; i < values.length; i++) if (!(new Double(values[i])).isNaN()) return false;
		return true;
	}

	/**
	 * Returns the maximum sample value in the given series.
	 */
	public double getMaxValue(int seriesIndex) {
		return chartData.getMaxValue(seriesIndex);
	}

	/**
	 * Returns the highest value of all series using the given range,
	 * including the overlay charts.
	 */
	protected double getHighestValue(int range) {
		// The range is clamped to 0 through getRangeCount(), inclusive.
		range = Math.min(getRangeCount(), Math.max(0, range));
		int seriesCount = getSeriesCount();
		// Starting at 0.0 means the result is never below zero. If every series holds only
		// negative values, for example -5, the highest value is still 0.
		double highest = 0.0;
		for (int i = 0; i < seriesCount; i++) {
			if (getSeriesRange(i) == range) {
				highest = Math.max(getMaxValue(i), highest);
			}
		}
		for (int i = 0; i < overlayCharts.size(); i++) {
			if (overlayCharts.elementAt(i) instanceof Chart) {
				Chart overlay = (Chart) overlayCharts.elementAt(i);
				// Overlays of this one chart type are left out of the range extremes. Overlays
				// that are not Chart instances are skipped by the instanceof test.
				if (overlay == null || overlay.chartType.equals(ChartTexts.lookupStrings.lookup(3062)))
					continue; // Not support
				for (int s = 0; s < overlay.getSeriesCount(); s++) {
					if (overlay.getSeriesRange(s) == range) {
						highest = Math.max(overlay.getMaxValue(s), highest);
					}
				}
			}
		}
		return highest;
	}

	/**
	 * Returns the minimum sample value in the given series.
	 */
	public final double getMinValue(int seriesIndex) {
		return chartData.getMinValue(seriesIndex);
	}

	/**
	 * Returns the lowest value of all series using the given range,
	 * including the overlay charts.
	 */
	protected double getLowestValue(int range) {
		range = Math.min(getRangeCount(), Math.max(0, range));
		int seriesCount = getSeriesCount();
		// Starting at 0.0 means the result is never above zero. If every value is positive, for
		// example 5, the lowest value is still 0.
		double lowest = 0.0;
		for (int i = 0; i < seriesCount; i++) {
			if (getSeriesRange(i) == range) {
				lowest = Math.min(getMinValue(i), lowest);
			}
		}
		for (int i = 0; i < overlayCharts.size(); i++) {
			if (overlayCharts.elementAt(i) instanceof Chart) {
				Chart overlay = (Chart) overlayCharts.elementAt(i);
				if (overlay == null || overlay.chartType.equals(ChartTexts.lookupStrings.lookup(3062)))
					continue; // Not support
				for (int s = 0; s < overlay.getSeriesCount(); s++) {
					if (overlay.getSeriesRange(s) == range) {
						lowest = Math.min(overlay.getMinValue(s), lowest);
					}
				}
			}
		}
		return lowest;
	}

	/**
	 * Checks if any of sample values, labels, series labels or  their colors
	 * have changed since the given time.
	 */
	public final boolean hasDataChangedSince(long msTimeStamp) {
		if (chartData != null) {
			return chartData.hasChangedSince(msTimeStamp);
		}
		// Without data there is never a change.
		return false;
	}

	/**
	 * Defines the visible samples of this <code>Chart</code>. That is
	 * the range of samples that should be displayed where by count is
	 * meant.
	 * @param offset indicates the offset from the begining so that
	 * 0 indicates the first sample, 1 means the second etc.
	 * @param count defines how many samples from begining will be shown.
	 * Must be greater than zero. A value of -1 indicates all samples.
	 * Note that the given values are altered by the system to guarantee
	 * that all values are rendered without exceptions. That is dependant
	 * to the total number of samples visible and begining position.
	 */
	public final void setVisibleSamples(int offset, int count) {
		this.setVisibleSamples(offset, count, true);
	}

	/**
	 * Defines the visible samples of this <code>Chart</code>. That is
	 * the range of samples that should be displayed where by count is
	 * meant.
	 * @param offset indicates the offset from the begining so that
	 * 0 indicates the first sample, 1 means the second etc.
	 * @param count defines how many samples from begining will be shown.
	 * Must be greater than zero. A value of -1 indicates all samples.
	 * Note that the given values are altered by the system to guarantee
	 * that all values are rendered without exceptions. That is dependant
	 * to the total number of samples visible and begining position.
	 * @param resetSliders indicates whether the sample sliders should
	 * be set to match the visible samples.
	 */
	public final void setVisibleSamples(int offset, int count, boolean resetSliders) {
		// Clamps the request into the sample list. With 10 samples, offset 8 and count 5 give
		// offset 8 and count 2. Offset 12 gives offset 9 and count 1. A count of -1 means all
		// samples.
		int sampleCount = getSampleCount();
		if (count < 0) count = sampleCount;
		offset = Math.min(sampleCount -1, Math.max(0, offset));
		count = Math.min(sampleCount -offset, Math.max(1, count));
			
		// Ensure that offset is counted with the count so that the
		// range selection box doesn't move out of the range.
		offset = Math.min(sampleCount -count, offset);
		
		visibleSamples[0] = offset;
		visibleSamples[1] = count;

		if (grid.rightToLeftScrollingOn) {
			int maxIndex = 0;
			int seriesCount = getSeriesCount();
			for (int i = 0; i < seriesCount; i++)  {
				ChartSample[] samples = getSamples(i);
				if (samples == null) continue;
				for (int s = samples.length -1; s >= 0; s--) {
					if (samples[s] != null && samples[s].hasValue()) {
						maxIndex = Math.max(maxIndex, s);
						break;
					}
				}
			}
			// Right-to-left scrolling pins the visible window to the right edge, so only the left
			// slider moves. For example, 100 samples with count 25 give a left factor of 0.75 and
			// a right factor of 0.
			gridRenderer.leftScrollerFactor = (double) (sampleCount -count) / (double) sampleCount;
			gridRenderer.rightScrollerFactor = 0;
		}
		else if (resetSliders) {
			// Each factor is the fraction of samples hidden on that side. For example, offset 10
			// and count 30 out of 100 give left 0.1 and right 0.6.
			gridRenderer.leftScrollerFactor =  (double) offset / (double) sampleCount;
			gridRenderer.rightScrollerFactor =  (double) (sampleCount -count -offset) / (double) sampleCount;
		}
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns visible sample offset and count. */
	public final int[] getVisibleSamples() {
		// Returns the internal array, so changing it changes the visible window.
		return visibleSamples;
	}

	/**
	 * Updates the internal data lists if the series or sample count
	 * are changed externally.
	 */
	protected void checkDataIntegrity() {
		int seriesCount = chartData.getSeriesCount();
		// All per-series arrays are resized together, keyed on the length of seriesLabelColors.
		// Existing entries are kept up to the smaller length, and new slots start as null, 0 or
		// false.
		if (seriesCount != seriesLabelColors.length) {
			Color[] newSeriesLabelColors = new Color[seriesCount];
			int cpLength = Math.min(seriesCount, seriesLabelColors.length);
			System.arraycopy(seriesLabelColors, 0, newSeriesLabelColors, 0, cpLength);
			seriesLabelColors = newSeriesLabelColors;

			int[] newSeriesRange = new int[seriesCount];
			System.arraycopy(seriesRange, 0, newSeriesRange, 0, Math.min(seriesRange.length, newSeriesRange.length));
			seriesRange = newSeriesRange;

			int[] newSampleDecimalCount = new int[seriesCount];
			System.arraycopy(sampleDecimalCount, 0, newSampleDecimalCount, 0, Math.min(sampleDecimalCount.length, newSampleDecimalCount.length));
			sampleDecimalCount = newSampleDecimalCount;

			boolean[] newSampleValuesOn = new boolean[seriesCount];
			System.arraycopy(valueLabelsOn, 0, newSampleValuesOn, 0, Math.min(valueLabelsOn.length, newSampleValuesOn.length));
			valueLabelsOn = newSampleValuesOn;

			Color[] newValueLabelColors = new Color[seriesCount];
			cpLength = Math.min(seriesCount, valueLabelColors.length);
			System.arraycopy(valueLabelColors, 0, newValueLabelColors, 0, cpLength);
			valueLabelColors = newValueLabelColors;
		}

		// The formatters are checked separately, so a mismatch here is repaired even when the
		// other per-series arrays already fit.
		if (seriesFormatters.length != seriesCount) {
			NumberFormat[] newSeriesFormatters = new NumberFormat[seriesCount];
			int cpLength = Math.min(seriesCount, seriesFormatters.length);
			System.arraycopy(seriesFormatters, 0, newSeriesFormatters, 0, cpLength);
			seriesFormatters = newSeriesFormatters;
		}

		// Legend selection follows the legend labels: sample labels for a single series, series
		// labels otherwise.
		// Without any labels, the size follows the same rule as the constructor.
		String[] labels = getLegendLabels();
		int labelCount = (labels != null) ? labels.length
				: ((seriesCount > 1) ? seriesCount : chartData.getSampleCount());
		if (legendSelection.length != labelCount) {
			boolean[] newLegendSelection = new boolean[labelCount];
			System.arraycopy(legendSelection, 0, newLegendSelection, 0, Math.min(legendSelection.length, newLegendSelection.length));
			legendSelection = newLegendSelection;
		}

		int sampleCount = chartData.getSampleCount();
		if (sampleCount != sampleLabelColors.length) {
			Color[] newSampleLabelColors = new Color[sampleCount];
			int cpLength2 = Math.min(sampleCount, sampleLabelColors.length);
			System.arraycopy(sampleLabelColors, 0, newSampleLabelColors, 0, cpLength2);
			sampleLabelColors = newSampleLabelColors;
		}
	}

	/**
	 * Defines the number of decimals to use for this <code>Chart</code>.
	 */
	public final void setSampleDecimalCount(int index, int decimalCount) {
		// An index of -1 applies the count to every series.
		if (index == -1)
			for (int i = 0; i < sampleDecimalCount.length; i++) sampleDecimalCount[i] = decimalCount;
		else if (index >= 0 && index < sampleDecimalCount.length) sampleDecimalCount[index] = decimalCount;
		if (isValueLabelsOn(index) && getLabelAngle(ChartTexts.lookupStrings.lookup(3082)) != 0)
			clearAngledLabelCache();
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the number of decimals used by this <code>Chart</code>.
	 */
	public final int getSampleDecimalCount(int series) {
		int decimalCount = 0;
		if (series >= 0 && series < sampleDecimalCount.length)
			decimalCount = sampleDecimalCount[series];
		// A stored -1 means use the range decimal count at the same index as the series. A series
		// outside the array uses 0 decimals.
		if (decimalCount == -1)
			decimalCount = grid.getRangeDecimalCount(series);
		return decimalCount;
	}

	/**
	 * Controls whether value labels should be displayed for all series
	 * of this <code>Chart</code>.
	 */
	public final void setValueLabelsOn(boolean b) {
		setValueLabelsOn(-1, b);
	}

	/**
	 * Controls whether value labels should be displayed on this
	 * <code>Chart</code>. If -1 is given as series index all the
	 * series are set to the given status.
	 */
	public final void setValueLabelsOn(int index, boolean b) {
		if (index >= 0 && index < valueLabelsOn.length)
			valueLabelsOn[index] = b;
		else if (index == -1 ) {
			for (int i = 0; i < valueLabelsOn.length; i++) valueLabelsOn[i] = b;
		}
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns <code>true</code> if any of the  value labels are rendered on this
	 * <code>Chart</code>. If all the value labels are on, also
	 * <code>true</code> is returned. Returns <code>false</code> if
	 * all the value labels are off.
	 */
	public final boolean isValueLabelsOn() {
		return isValueLabelsOn(-1);
	}

	/**
	 * Returns <code>true</code> if value labels are rendered on this
	 * <code>Chart</code>. Returns <code>false</code> otherwise.
	 */
	public final boolean isValueLabelsOn(int index) {
		// -1 asks whether any series has value labels on. Other out-of-range indices give false.
		if (index >= 0 && index < valueLabelsOn.length) return valueLabelsOn[index];
		else if (index == -1) {
			for (int i = 0; i < valueLabelsOn.length; i++)
				if (valueLabelsOn[i]) return true;
		}
		return false;
	}

	/**
	 * Defines the value label color at the given position.
	 */
	public final void setValueLabelColor(int index, Color c) {
		try {
			if (valueLabelColors[index] != c) {
				valueLabelColors[index] = c;
				needRender = true;
				autoRepaint();
			}
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(3304) + index);
		}
	}

	/**
	 * Returns the value label color at the given position.
	 */
	public final Color getValueLabelColor(int index) {
		try {
			return valueLabelColors[index];
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(3304) + index);
		}
	}

	/**
	 * Defines where the value labels should be displayed.
	 */
	public final void setValueLabelStyle(int position) {
		// POINTING is kept only for one chart type, and otherwise becomes OUTSIDE. BELOW is not
		// accepted and throws.
		if (position == POINTING && !(chartType.equals(ChartTexts.lookupStrings.lookup(3062)))) {
			position = OUTSIDE;
		}
		switch(position) {
			case INSIDE:
			case OUTSIDE:
			case FLOATING:
			case BELOW_AND_FLOATING:
			case POINTING:
				if (position != valueLabelStyle) {
					valueLabelStyle = position;
					needRender = true;
					needGraphBounds = true;
					needChartCalculation = true;
					autoRepaint();
				}
				break;
			default:
				throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(4148) + position);
		}
	}

	/**
	 * Returns the position where the value labels will be displayed.
	 */
	public final int getValueLabelStyle() {
		return valueLabelStyle;
	}

	/**
	 * Renders a floating label at the given position. The method
	 * can be used with any locations regardless of the real
	 * position of a sample at the given indices.
	 */
	public void displayFloatingLabel(int series, int sampleIndex) {
		renderer.mouseOverSampleIndex = sampleIndex;
		renderer.mouseOverSeriesIndex = series;
		repaint();
	}

	/**
	 * Sets the <code>Chart</code> depth and parallels.
	 */
	public final void set3DDepth(int depth) {
		// Accepts -1 through Short.MAX_VALUE - 1 and ignores other values. -1 leaves depth3dPoint
		// unchanged, while 10 gives the point (10, -10).
		if (depth < -1 || depth >= Short.MAX_VALUE) return;
		this.depth3d = depth;
		if (depth >= 0) {
			depth3dPoint.x = this.depth3d;
			depth3dPoint.y = -this.depth3d;
		}
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/**
	 * Returns the <code>Chart</code> depth and parallels.
	 */
	public final int get3DDepth() {
		return depth3d;
	}

	/**
	 * Sets the <code>Color</code>s that are to be used with sample
	 * rendering etc.
	 */
	public void setSampleColors(Color[] colors) {
		if (colors != null) {
			sampleColors = colors;
		}
		else {
			// Null restores a copy of the defaults, so later setSampleColor calls never write into
			// DEFAULT_SAMPLE_COLORS. A non-null array is stored as given.
			sampleColors = new Color[DEFAULT_SAMPLE_COLORS.length];
			System.arraycopy(DEFAULT_SAMPLE_COLORS, 0, sampleColors, 0, sampleColors.length);
		}
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the current sample painting colors used.
	 */
	public final Color[] getSampleColors() {
		return sampleColors;
	}

	/**
	 * Sets the color used to render the sample at the given position.
	 */
	public final void setSampleColor(int sampleIndex, Color color) {
		if (sampleIndex < 0) throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(4133));

		if (sampleIndex >= sampleColors.length) {
			// Grows by at least 20 slots. A length of 10 and index 12 give 30 slots.
			Color[] newSampleColors = new Color[Math.max(sampleIndex +1, sampleColors.length +20)];
			System.arraycopy(sampleColors, 0, newSampleColors, 0, sampleColors.length);
			sampleColors = newSampleColors;
		}
		sampleColors[sampleIndex] = color;
		
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the proper color to use at the given sample index.
	 */
	public final Color getSampleColor(int index) {
		// Colors repeat cyclically: with 3 colors, index 7 uses slot 1. A null slot falls back to
		// the defaults, cycled over the shorter of the two lengths.
		Color c = DEFAULT_SAMPLE_COLORS[index %DEFAULT_SAMPLE_COLORS.length];
		if (sampleColors != null && sampleColors.length > 0) {
			c = sampleColors[index %sampleColors.length];
			if (c == null) {
				int colorCount = Math.min(sampleColors.length, DEFAULT_SAMPLE_COLORS.length);
				c = DEFAULT_SAMPLE_COLORS[index %colorCount];
			}
		}
		return c;
	}

	/**
	 * Assigns the list of colors to use to render text over background
	 * on top of the marker colors defined by <code>setSampleColors</code>.
	 * If <code>null</code> is given, the list is created but no colors
	 * are applied.
	 */
	public final void setSampleColors2(Color[] colors) {
		if (colors != null) {
			sampleColors2 = colors;
		} else {
			// Null gives an array of null entries as long as the default color list.
			// getSampleColor2 then returns null.
			sampleColors2 = new Color[DEFAULT_SAMPLE_COLORS.length];
		}
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the current list of colors used to render the
	 * text over background.
	 */
	public final Color[] getSampleColors2() {
		return sampleColors2;
	}

	/**
	 * Sets the second color used to render the sample at the given position.
	 */
	public final void setSampleColor2(int sampleIndex, Color color) {
		if (sampleIndex < 0) throw new IllegalArgumentException(ChartTexts.lookupStrings.lookup(4133));
		// The index wraps. With 8 slots, index 10 overwrites slot 2.
		sampleColors2[sampleIndex %sampleColors2.length] = color;
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the second <code>Color</code> of the given sample.
	 */
	public final Color getSampleColor2(int sampleIndex) {
		Color c = null;
		if (sampleColors2 != null && sampleColors2.length > 0) {
			c = sampleColors2[sampleIndex %sampleColors2.length];
		}
		return c;
	}

	/**
	 * Selects or deselects a sample and notifies the listeners.
	 */
	public final void setSelection(int series, int index, boolean on) {
		setSelection(series, index, on, false, true);
	}

	/**
	 * Selects or deselects a sample.
	 */
	public final void setSelection(int series, int index, boolean on, boolean notify) {
		setSelection(series, index, on, false, notify);
	}

	/**
	 * Selects or deselects a sample.
	 */
	public void setSelection(int series, int index, boolean on, boolean shift, boolean notify) {
		chartData.setSelection(series, index, on, shift);

		lastSelectedSample = -1;
		lastSelectedSeries = -1;
		// Legend marks and the last-selected indices are cleared on every call. Only the branch
		// that applies below sets them again.
		for (int i = 0; i < legendSelection.length; i++) legendSelection[i] = false;
		// Series and sample -1 clears the current selection. A deselect event (type 2, as
		// ItemEvent.DESELECTED) is sent for the sample that was selected.
		if (index == -1 && series == -1 && selectedSample != null){
			if (notify) notifyListeners(this, 2, selectedSample);
			selectedSample = null;
		}
		else if (index == -1 && series >= 0) {
			// This is not a sample but a series selection.
			ChartSample evt = new ChartSample(index);
			evt.setSeries(series);
			String[] labels = legend.getLegendLabels();
			if (labels != null && series < labels.length && labels[series] != null) {
				evt.setLabel(labels[series]);
			} else if (series >= 0 && series < getSeriesCount()) {
				evt.setLabel(getSeriesLabel(series));
			}
			if (on) {
				lastSelectedSeries = series;
				// Deselects the previous selection before announcing the new one (type 1, as
				// ItemEvent.SELECTED).
				if ((selectedSample == null || evt.getSeries() != selectedSample.getSeries()) && notify && selectedSample != null)
					notifyListeners(this, 2, selectedSample);
				if (notify) notifyListeners(this, 1, evt);
				selectedSample = evt;
			} else {
				if (notify) notifyListeners(this, 2, evt);
				if (evt == selectedSample) selectedSample = null;
			}
		}
		else if (index >= 0 && series >= 0) {
			ChartSample evt = null;
			Chart overlayChart = null;
			// Outside this chart's bounds evt and overlayChart stay null. ItemEvent rejects a null
			// source with IllegalArgumentException.
			if (series < getSeriesCount() && index < getSampleCount()) {
				evt = getSample(series, index);
				overlayChart = this;
			}
			if (on) {
				lastSelectedSample = index;
				lastSelectedSeries = series;
				if (notify && selectedSample != null && evt != selectedSample)
					notifyListeners(this, 2, selectedSample);
				if (notify) notifyListeners(overlayChart, 1, evt);
				selectedSample = evt;
			} else {
				if (notify) notifyListeners(this, 2, evt);
				if (evt == selectedSample) selectedSample = null;
			}
		}

		// With several series, or multiSeriesOn, the legend lists series, so the series slot is
		// marked. Otherwise the legend lists samples, so the sample slot is marked.
		if (getSeriesCount() > 1 || multiSeriesOn) {
			if (series >= 0 && series < legendSelection.length)
				legendSelection[series] = on;
		} else {
			if (index >= 0 && index < legendSelection.length)
				legendSelection[index] = on;
		}

		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns <code>true</code> if the sample at the given indices is selected
	 * or <code>false</code> otherwise.
	 */
	public final boolean isSelected(int series, int index) {
		return chartData.isSelected(series, index);
	}

	/**
	 * Returns a list of currently selected objects, or <code>null</code>.
	 */
	public final Object[] getSelectedObjects() {
		int seriesCount = getSeriesCount();
		int sampleCount = getSampleCount();
		int selectedSampleCount = 0;
		Object[] selection = null;
		// The first pass only counts, so the result array is exact. Returns null when nothing is
		// selected.
		for (int i = 0; i < seriesCount; i++) {
			for (int s = 0; s < sampleCount; s++) {
				if (isSelected(i, s)) {
					selectedSampleCount++;
				}
			}
		}
		if (selectedSampleCount > 0) {
			selection = new Object[selectedSampleCount];
			int index = 0;
			for (int i = 0; i < seriesCount; i++) {
				for (int s = 0; s < sampleCount; s++) {
					if (isSelected(i, s) && index < selection.length) {
						selection[index++] = getSample(i ,s);
					}
				}
			}
		}
		return selection;
	}

	/**
	 * Returns the index of the latest selected sample. That
	 * is needed when one wants to know the latest selected
	 * sample explicitly without iterating all samples of this
	 * series/chart.
	 */
	public final int getLastSelectedSample() {
		return lastSelectedSample;
	}

	/**
	 * Returns the index of the latest selected series. That
	 * is needed when one wants to know the latest selected
	 * series explicitly without iterating all series/chart.
	 */
	public final int getLastSelectedSeries() {
		return lastSelectedSeries;
	}

	/**
	 * Defines the <code>NumberFormat</code> to render the range numbers.
	 * To unset, set the formatter to <code>null</code>.
	 */
	public final void setRangeFormatter(int index, NumberFormat formatter) {
		grid.setRangeFormatter(index, formatter);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the <code>NumberFormat</code> which is used to format the range
	 * numbers, or <code>null</code> if no formatter has been set.
	 */
	public final NumberFormat getRangeFormatter(int index) {
		return grid.getRangeFormatter(index);
	}

	/**
	 * Defines the <code>NumberFormat</code> to render the series numbers.
	 * To unset, set the formatter to <code>null</code>. By default
	 * the numbers are formated automatically.
	 */
	public final void setSeriesFormatter(int index, NumberFormat formatter) {
		if (index >= 0 && index < getSeriesCount()) {
			seriesFormatters[index] = formatter;
			needRender = true;
			autoRepaint();
		}
	}

	/**
	 * Returns the <code>NumberFormat</code> which is used to format the series
	 * numbers, or <code>null</code> if no formatter has been set.
	 */
	public final NumberFormat getSeriesFormatter(int index) {
		if (index >= 0 && index < getSeriesCount()) return seriesFormatters[index];
		return null;
	}

	/**
	 * Formats the series number correctly according to the <code>NumberFormat</code>
	 * or the other currently used number formatting rules.
	 */
	public final String formatSeriesNumber(int series, double value) {
		NumberFormat format = getSeriesFormatter(series);
		int decimalCount = getSampleDecimalCount(series);
		if (format != null) {
			// Setting both the minimum and the maximum fixes the number of decimals: with 2, the
			// value 3.5 becomes "3.50". The caller's formatter object is changed by these calls.
			format.setMaximumFractionDigits(decimalCount);
			format.setMinimumFractionDigits(decimalCount);
			StringBuffer buffer = format.format(value, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));
			if (buffer != null) return buffer.toString();
			else return null;
		}
		return formatNumber(value, decimalCount);
	}

	/**
	 * Formats the number correctly according to the <code>NumberFormat</code>
	 * or the other currently used number formatting rules.
	 */
	public final String formatRangeNumber(int range, double value) {
		String label = grid.formatRangeNumber(range, value);
		if (label != null) return label;
		// Zero is always formatted without decimals, so it shows as "0" rather than "0.00".
		int decimalCount = (value != 0) ? getRangeDecimalCount(range) : 0;
		return formatNumber(value, decimalCount);
	}

	/**
	 * Sets the automatic grid adjustment option for the given range index.
	 */
	public final void setGridAdjustmentOn(int index, boolean on) {
		grid.setGridAdjustmentOn(index, on);
	}

	/**
	 * Returns <code>true</code> if the grid values are automatically adjusted,
	 * or <code>false</code> otherwise.
	 */
	public final boolean isGridAdjustmentOn(int index) {
		return grid.isGridAdjustmentOn(index);
	}

	/** Adds the specified item listener to receive item events from this chart. */
	public final void addItemListener(ItemListener itemListener) {
		if (itemListener != null) listeners.addElement(itemListener);
	}

	/** Removes the specified item listener so it no longer receives stateChanged events from this chart. */
	public final void removeItemListener(ItemListener itemListener) {
		if (itemListener != null && listeners != null) listeners.removeElement(itemListener);
	}

	/**
	 * Returns a list of string values found in the given text , using the specified
	 * delimiter.
	 */
	public final static String[] getStringValues(String valuesStr, String delimiter) {
		if (delimiter == null) delimiter = ChartTexts.lookupStrings.lookup(4131);
		String[] stringValues;
		// Null text gives an empty array. Text without the delimiter gives one untrimmed element.
		if (valuesStr == null) stringValues = new String[0];
		else if (valuesStr.indexOf(delimiter) == -1) {
			stringValues = new String[1];
			stringValues[0] = valuesStr;
		}
		else {
			final int length = valuesStr.length();
			final int delimLength = delimiter.length();
			// Counts the pieces as the number of delimiters plus one. A trailing delimiter adds an
			// empty final piece, so "a,b," with "," gives 3 pieces.
			int valuesArrayLength = 1;
			int index = 0;
			while (index >= 0)  {
				index = valuesStr.indexOf(delimiter, index);
				if (index == -1 || index == length -delimLength) {
					if (index == length -delimLength) {
						index = -1;
						++valuesArrayLength;
					}
				}
				else {
					index += delimLength;
					++valuesArrayLength;
				}
			}
			stringValues = new String[valuesArrayLength];

			index = 0;
			for (int i = 0; i < valuesArrayLength; i++) {
				String value = null;
				boolean identifierFound = false;
				// A piece that begins with the delimiter is empty. So "a,,b" yields "a", "" and
				// "b", and ",a" yields "" and "a".
				if (index < length && valuesStr.charAt(index) == delimiter.charAt(0)) {
					identifierFound = true;
					for (int d = 1; d < delimLength; d++) {
						if (valuesStr.charAt(index +d) != delimiter.charAt(d)) {
							identifierFound = false;
						}
					}
				}

				if (identifierFound) {
					value = "";
					stringValues[i] = value;
					index += delimLength;
				} else {
					// The search starts one character past the piece start, so a nonempty piece
					// always keeps its first character. Past the end of the text the piece is "".
					int endIndex = valuesStr.indexOf(delimiter, index +1);
					if (endIndex > 0) {
						value = valuesStr.substring(index, endIndex);
					} else {
						value = valuesStr.substring(index);
					}
					stringValues[i] = trim(value);
					// When no further delimiter exists, endIndex is -1. The index is then reset,
					// but by that point this is the last piece.
					index = endIndex + delimLength;
				}
			}
		}
		return stringValues;
	}

	/** Trims the given text, keeping line breaks at both ends. */
	private final static String trim(String value) {
		if (value == null) return null;
		// Without the looked-up marker, String.trim is used. Otherwise leading and trailing
		// characters up to ' ' are stripped, except '\n'.
		if (value.indexOf(ChartTexts.lookupStrings.lookup(3148)) == -1) return value.trim();
		int si = 0;
		int ei = value.length();
		for (; si < ei && value.charAt(si) <= ' ' && value.charAt(si) != '\n'; si++);
		for (; si < ei && value.charAt(ei -1) <= ' ' && value.charAt(ei -1) != '\n'; ei--);
		if (si > 0 || ei < value.length())
			value = value.substring(si, ei);
		return value;
	}

	/** Returns the hash buffer used to cache created angled labels. */
	public final static Hashtable getAngledLabelCache() {
		return Renderer.getAngledLabelCache();
	}

	public final static int hashCode(String str) {
		int hash = 0;
		int offset = 0;
		int length = str.length();
		char[] value = new char[length];
		str.getChars(0, length, value, 0);
		// A polynomial hash with multiplier 37, wrapping on overflow. "ab" gives 97*37+98 = 3687.
		// A null string throws NullPointerException.
		for (int off = offset, len = length; len > 0; len--) hash = hash *37 + value[off++];
		return hash;
	}

	/** Constructs the label using the current label style. */
	protected String constructLabel(int series, int sample, boolean addSeparator, int style) {
		return buildSampleLabel(series, sample, style, addSeparator, null);
	}

	/** Constructs the label using the given style. */
	protected String constructLabel(int series, int sample, int style, boolean addSeparator, String userLabel) {
		if (userLabel != null) {
			return buildSampleLabel(series, sample, style, addSeparator, userLabel);
		}
		return constructLabel(series, sample, addSeparator, style);
	}

	private String buildSampleLabel(int series, int sample, int point, boolean addSeparator, String userLabel) {
		// A missing sample, or one without a value, yields null. Out-of-range indices that still
		// return a sample yield "".
		if (getSample(series, sample) == null || getSample(series, sample).hasValue() == false) return null;
		if (series < 0 || series >= getSeriesCount() || sample < 0 || sample >= getSampleCount())
			return "";
		boolean seriesLabelIsOn = (addSeparator && seriesLabelsOn && seriesLabelStyle == point);
		int sampleStyle = sampleLabelStyle;
		// BELOW_AND_FLOATING sample labels are built with the FLOATING style.
		if (sampleLabelStyle == BELOW_AND_FLOATING) sampleStyle = FLOATING;
		// For one chart type, bar labels make the sample label show in the FLOATING style even
		// when sample labels are off.
		boolean sampleLabelIsOn = ((((chartType.equals(ChartTexts.lookupStrings.lookup(2821)) && barLabelsOn && point == FLOATING)) || sampleLabelsOn) && sampleStyle == point);
		boolean valueLabelIsOn = (isValueLabelsOn(series) && valueLabelStyle == point);
		String delimiter = (point == FLOATING) ? ChartTexts.lookupStrings.lookup(3150) :ChartTexts.lookupStrings.lookup(2277);
		String label = "";
		if (seriesLabelIsOn) { // Add series label
			String lbl = getSeriesLabel(series);
			if (lbl != null) {
				label += lbl;
				// No delimiter is added after a series label that already ends with the looked-up
				// marker.
				if (!lbl.endsWith(ChartTexts.lookupStrings.lookup(3148)) && sampleLabelIsOn && getSampleLabel(sample) != null)
					label += delimiter;
			}
		}
		if (sampleLabelIsOn && getSampleLabel(sample) != null) {
			label += getSampleLabel(sample);
		}
		if (valueLabelIsOn) { // Add sample value
			// A per-series prefix and suffix take priority. The keys without a series number act
			// as shared defaults.
			String prefix = getLabel(ChartTexts.lookupStrings.lookup(3154) +series);
			if (prefix == null) // Ensure that default works
				prefix = getLabel(ChartTexts.lookupStrings.lookup(3113));
			String postfix = getLabel(ChartTexts.lookupStrings.lookup(3172) +  series);
			if (postfix == null)
				postfix = getLabel(ChartTexts.lookupStrings.lookup(3130));
			if (label.length() > 0) {
				String value = formatSeriesNumber(series, getSampleValue(series, sample));
				if (prefix != null) value = prefix + value;
				if (postfix != null) value += postfix;
				if (!label.endsWith(ChartTexts.lookupStrings.lookup(3148)) && !value.startsWith(ChartTexts.lookupStrings.lookup(3148)))
					label += delimiter + value;
				else label += value;
			}
			else {
				String value = formatSeriesNumber(series, getSampleValue(series, sample));
				if (prefix != null) value = prefix + value;
				if (postfix != null) value += postfix;
				label = value;
			}
		}

		if (userLabel != null) {
			// The user label is joined with the floating delimiter unless the label is empty or
			// already ends with the marker.
			if (label.equals("") == false && !(label.endsWith(ChartTexts.lookupStrings.lookup(3148))))
				label += ChartTexts.lookupStrings.lookup(3150);
			label += userLabel;
		}

		return label;
	}

	/** @see java.awt.Component#processEvent */
	protected void processEvent(AWTEvent e) {
		if (e == null) return;

		// Keeps depth3dPoint in step with depth3d before any handler uses it.
		if (depth3d > -1) {
			depth3dPoint.x = depth3d;
			depth3dPoint.y = -depth3d;
		}

		int mouseX = 0;
		int mouseY = 0;
		if (e instanceof MouseEvent) {
			mouseX = ((MouseEvent)e).getX();
			mouseY = ((MouseEvent)e).getY();
		}
		Dimension rect = getSize();

		if (e instanceof MouseEvent) {
			// The cursor is reset to the default for each mouse event. The handlers below may set
			// another, and setCursor runs only on a change.
			old_cursor = new_cursor;
			new_cursor = Renderer.DEFAULT_CURSOR;

			if (gridRenderer != null) {
				gridRenderer.handleAdjusters(grid, e);
				gridRenderer.handleGridAdjustment(grid, e);
			}

			if (legendRenderer != null) {
				legendRenderer.handleLegendScrollers(e);
			}

			if (isZoomOn() && dragged_label == null) gridRenderer.handleZoom(grid, e);

			handleCustomLabels(e);
		}

		// Returning here also skips super.processEvent, so standard AWT listeners get nothing
		// until a renderer exists.
		if (renderer == null) return;
	
		// Non-mouse events are tested at (0, 0).
		ChartSample evt = checkSelection(new Point(mouseX, mouseY));
		switch (e.getID()) {
			case MouseEvent.MOUSE_MOVED:
			case MouseEvent.MOUSE_DRAGGED:
				// Repaints only when the hovered target changes. For series hits (index -1), only
				// a change of series repaints.
				if (evt != lastSelection) {
					if (evt != null && lastSelection != null && evt.getIndex() == -1) {
						if (evt.getSeries() != lastSelection.getSeries()) {
							repaint();
						}
					} else {
						repaint();
					}
					lastSelection = evt;
				}
				break;
		}

		System.currentTimeMillis();
		switch (e.getID()) {
			case ComponentEvent.COMPONENT_RESIZED:
				for (int i = 0; i < overlayCharts.size(); i++) {
					GenericChart chart = (GenericChart) overlayCharts.elementAt(i);
					if (chart != null && isOverlayChartOn(i)) chart.needChartCalculation  = true;
				}
				needRender = true;
				needGraphBounds = true;
				needChartCalculation = true;				
				if (e.getSource() == this) {
					Graphics g = getGraphics();
					// The first resize paints at once through getGraphics, and later resizes use
					// repaint. The flags are raised again afterwards so the next regular paint
					// also recalculates.
					if (!componentResized  && g != null && rect.width > 0 && rect.height > 0) {
						paint(g);
						componentResized = true;
						needRender = true;
						needGraphBounds = true;
						needChartCalculation = true;
					}
					else if (g != null && rect.width > 0 && rect.height > 0) repaint();
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (shouldSelect && gridRenderer.getGraphBounds() != null) {
					for (int i = 0; i < overlayCharts.size(); i++) {
						GenericChart chart = (GenericChart) overlayCharts.elementAt(i);
						ChartRenderer rend = (ChartRenderer) renderer.overlayRenderers.elementAt(i);
						if (rend != null && isOverlayChartOn(i)) {
							// Overlays that are Chart instances are skipped here. Only other
							// overlay types are hit-tested in this loop.
							if (chart instanceof Chart) continue;

							evt = rend.checkSelection(new Point(mouseX, mouseY));
							if (evt != null) {
								int index3 = evt.getSeries();
								if (index3 > -1) {
									// A hit on such an overlay selects it there, clears this
									// chart's selection and returns. That skips the cursor update
									// and super.processEvent.
									chart.setSelection(index3, evt.getIndex(), true, true, true);
									setSelection(-1, -1, false, true, true);
									repaint();
									shouldSelect = true;
									dragged_label = null;
									return;
								}
							} else {
								chart.setSelection(-1, -1, false, true, true);
								repaint();
							}
						}
					}
					// Clears selection in this chart and every overlay before testing for a hit in
					// this chart.
					setSelection(-1, -1, false, true, true);
					for (int i = 0; i < overlayCharts.size(); i++) {
						GenericChart chart = (GenericChart) overlayCharts.elementAt(i);
						chart.setSelection(-1, -1, false, true, true);
					}
					repaint();
					evt = checkSelection(new Point(mouseX, mouseY));
					if (evt != null) {
						int index3 = evt.getSeries();
						if (index3 >= -1) {
							try {
								if (renderer.selectedOverlay == null) {
									// Series -1 is sent as series 0. The selection goes to
									// renderer.selectedOverlay when the renderer reports one.
									setSelection(Math.max(index3, 0), evt.getIndex(), true, true, true);
								} else {
									renderer.selectedOverlay.setSelection(Math.max(index3, 0), evt.getIndex(), true, true, true);
								}
								repaint();
							} catch (IllegalArgumentException ex) { }
						}
					}
				}
				shouldSelect = true;
				dragged_label = null;
				break;
			case MouseEvent.MOUSE_EXITED:
				renderer.mouseOverSampleIndex = -1;
				renderer.mouseOverSeriesIndex = -1;
				repaint();
				break;
		}

		if (new_cursor != old_cursor) {
			this.setCursor(new_cursor);
		}
		super.processEvent(e);
	}

	/** Notifies listeners of changes in selection. */
	private final void notifyListeners(Chart evtSource, int eventType, Object evt) {
		// The parent chart is notified first, then this chart's own listeners. An exception from a
		// listener stops the remaining ones.
		if (parentChart != null && parentChart instanceof Chart) {
			((Chart) parentChart).notifyListeners(evtSource, eventType, evt);
		}
		if (listeners != null) {
			ItemEvent itemEvt = new ItemEvent(evtSource, ItemEvent.ITEM_STATE_CHANGED, evt, eventType);
			Enumeration enumeration = listeners.elements();
			while (enumeration.hasMoreElements()) {
				ItemListener listener = (ItemListener) enumeration.nextElement();
				listener.itemStateChanged(itemEvt);
			}
		}
	}

	/**
	 * Calculates the given <code>ChartData</code> into
	 * the defined graph area.
	 */
	protected final void calculateChartData(Rectangle graphRect, Rectangle labelRect) {
		renderer.calculateChartData(graphRect, labelRect);
	}

	/**
	 * Renders the calculated chart data. Renders whole
	 * dataset.
	 */
	protected final void renderData(Graphics g, Rectangle graphRect, Rectangle labelRect) {
		renderer.renderData(g, graphRect, labelRect);
	}

	/** Returns the rectangle of the areea used for rendering chart data. */
	public final Rectangle getDataBounds(Rectangle graphRect) {
		return gridRenderer.getDataBounds(grid);
	}

	/** Checks whether a sample is selected. */
	protected ChartSample checkSelection(Point point) {
		return renderer.checkSelection(point);
	}

	/**
	 * Paints the grid and all labels.
	 */
	protected final void paintGrid(Graphics g, Rectangle labelRectangle) {
		gridRenderer.paintGrid(g, grid, labelRectangle);
	}

	/**
	 * Returns the size of the given label.
	 */
	protected final Dimension getLabelSize(String s, FontMetrics g) {
		return renderer.getLabelSize(s, g);
	}

	/**
	 * Paints the legend element.
	 */
	protected void paintLegendElement(Graphics g, int index,
				int x, int y, String label, FontMetrics fm) {
		legendRenderer.paintLegendElement(g, legend, index, x, y, label, fm);
	}

	/**
	 * Prints the version information.
	 */
	public final static void main(String[] args) {
		System.out.println(ChartTexts.lookupStrings.lookup(2495) + getVersion());
		System.out.println(ChartTexts.lookupStrings.lookup(2507));
	}
}
