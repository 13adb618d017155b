package com.bridalix.chart;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the range axis and grid line settings of a chart.
 */
public class Grid implements Serializable {

	/** Constant indicating horizontal chart grid. */
	public static final int HORIZONTAL = 0;
	/** Constant indicating vertical chart grid. */
	public static final int VERTICAL = 1;
	/** Constant indicating no target line label. */
	public static final int TARGET_LINE_NO_LABEL = 0;
	/** Constant indicating target line ID as label. */
	public static final int TARGET_LINE_ID_LABEL = 1;
	/** Constant indicating target line value as label. */
	public static final int TARGET_LINE_VALUE_LABEL = 2;
	/** Constant indicating target line ID and value as label. */
	public static final int TARGET_LINE_ID_AND_VALUE_LABEL = 3;
	
	GenericChart chart;
	
	boolean[] rangeOn;
	double[] upperRange, lowerRange, currentUpperRange, currentLowerRange;
	double[] rangeInterval;
	int[] rangePosition;
	Color[] rangeColor;
	private NumberFormat[] rangeFormatters;
	boolean[] rangeLabelsOn;
	double leftSampleAxisRange, rightSampleAxisRange;
	boolean valueLinesOn;
	Color valueLinesColor;
	int maxValueLineCount;
	int maxGridLineCount;
	double[] gridLines, defaultGridLines;
	Color defaultGridLinesColor;
	Color[] gridLineColors;
	int[] rangeDecimalCount;
	int gridAlignment;
	boolean rightToLeftScrollingOn;
	private boolean[] gridAdjustment;
	Insets graphInsets;
	Hashtable targetsLabel, targetsValue, targetsColor, targetsStyle, targetsRange;
	int targetLabelsPosition;
	boolean[] rangeAdjusterOn;
	int rangeAdjusterPosition;
	int[] rangeAdjusted;
	boolean sampleScrollerOn;
	
	public Grid(GenericChart chart) {
		this.chart = chart;
		targetsLabel = new Hashtable();
		targetsValue = new Hashtable();
		targetsColor = new Hashtable();
		targetsStyle = new Hashtable();
		targetsRange = new Hashtable();
		targetLabelsPosition = -1;
		// Every per-axis array starts with length 1 and must keep the same length as rangeOn,
		// because ensureRangeCapacity grows all of them at once.
		rangeOn = new boolean[1];
		rangeInterval = new double[1];
		rangePosition = new int[1];
		upperRange = new double[1];
		lowerRange = new double[1];
		currentUpperRange = new double[1];
		currentLowerRange = new double[1];
		rangeDecimalCount = new int[1];
		rangeColor = new Color[1];
		rangeLabelsOn = new boolean[1];
		rangeAdjusterOn = new boolean[1];
		rangeAdjusted = new int[1];
		gridAdjustment = new boolean[4];
		gridAlignment = VERTICAL;
		maxValueLineCount = Integer.MAX_VALUE;
		maxGridLineCount = 10000;
		leftSampleAxisRange = 0;
		rightSampleAxisRange = 100;
		valueLinesOn = false;
		valueLinesColor = Color.lightGray;
		rangeOn[0] = true;
		rangeDecimalCount[0] = 0;
		rangeLabelsOn[0] = true;
		rangeAdjusterOn[0] = false;
		sampleScrollerOn = false;
		upperRange[0] = 100;
		lowerRange[0] = 0;
		currentUpperRange[0] = 100;
		currentLowerRange[0] = 0;
		rangeAdjusterPosition = 1;
		rangePosition[0] = 0;
		rangeAdjusted[0] = 0;
		gridLines = null;
		defaultGridLines = null;
		defaultGridLinesColor = Color.lightGray;
		gridLineColors = null;
		leftSampleAxisRange = 0;
		rightSampleAxisRange = 100;
		// Insets of -1 mean that they have not been set manually.
		graphInsets = new Insets(-1, -1, -1, -1);
		rangeFormatters = new NumberFormat[1];
	}
	
	/**
	 * Resets this grid to factory default settings.
	 */
	public void reset() {
		// The lengths of the per-axis arrays are kept, and only the entries for axis 0 are
		// restored. Extra axes keep their settings.
		gridAlignment = VERTICAL;
		maxValueLineCount = Integer.MAX_VALUE;
		maxGridLineCount = 10000;
		leftSampleAxisRange = 0;
		rightSampleAxisRange = 100;
		valueLinesOn = false;
		valueLinesColor = Color.lightGray;
		rangeOn[0] = true;
		rangeDecimalCount[0] = 0;
		rangeLabelsOn[0] = true;
		targetsLabel.clear();
		targetsValue.clear();
		targetsColor.clear();
		targetsStyle.clear();
		targetsRange.clear();
		targetLabelsPosition = -1;
		rangeAdjusterOn[0] = false;
		sampleScrollerOn = false;
		upperRange[0] = 100;
		lowerRange[0] = 0;
		currentUpperRange[0] = 100;
		currentLowerRange[0] = 0;
		// rangeAdjusterPosition is given the value VERTICAL (1), which matches the constructor's
		// literal 1.
		rangeAdjusterPosition = VERTICAL;
		rangePosition[0] = 0;
		rangeAdjusted[0] = 0;
		gridLines = null;
		defaultGridLines = null;
		defaultGridLinesColor = Color.lightGray;
		gridLineColors = null;
		leftSampleAxisRange = 0;
		rightSampleAxisRange = 100;
		graphInsets = new Insets(-1, -1, -1, -1);
	}
	
	/**
	 * Returns the size of the range arrays.
	 */
	public int getRangeCount() {
		return rangeOn.length;
	}

	/**
	 * Sets the maximum range value for the specified range axis.
	 * @param rangeIndex the 0-based axis index
	 * @param range the maximum range value
	 * @see #setLowerRange(int,double)
	 * @see #setCurrentRange(int,double)
	 */
	public void setRange(int rangeIndex, double range) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(rangeOn.length, rangeIndex + 1);
		upperRange[rangeIndex] = range;
		// With the range adjuster on, the visible upper bound keeps its position but is pulled
		// down so that it never exceeds the new maximum. With the adjuster off, the visible upper
		// bound simply follows the new maximum.
		currentUpperRange[rangeIndex] = Math.min(currentUpperRange[rangeIndex], range);
		if (rangeAdjusterOn[rangeIndex] == false) {
			currentUpperRange[rangeIndex] = range;
		}
	}

	/**
	 * Returns the maximum range value of the specified range axis.
	 * @see #setCurrentRange(int,double)
	 * @see #setLowerRange(int,double)
	 */
	public double getRange(int rangeIndex) {
		return upperRange[Math.min(upperRange.length-1, Math.max(0, rangeIndex))];
	}
	
	/**
	 * Sets the maximum range value for the first range axis, adjusted by a specified factor.
	 * This method determines the highest value in the chart data set, its overlay charts and
	 * the target lines, and then sets the maximum range value to that value times the factor.
	 * <p>For example, if 0.5 is specified for the range, and the highest data set value is 120,
	 * then the maximum range value of the axis is set to 60 (120 * 0.5). If the highest and
	 * lowest values are both 0, the value of 100 is used when setting the range.
	 * @param factor factor to multiply the maximum data value with
	 * @see #setCurrentRange(int,double)
	 * @see #setRange(int,double)
	 * @see #setRelativeRange(int,double,double)
	 */
	public void setRelativeRange(double factor) {
		setRelativeRangeIndex(0, factor);
	}
	
	/**
	 * Widens the maximum across this chart and the overlay charts at indexes 0 to 9. Target line
	 * values are included only for axis 0. The sign of the factor is ignored. A maximum that is
	 * not positive gives 0, unless both the maximum and the minimum are 0, in which case 100 is
	 * used.
	 */
	void setRelativeRangeIndex(int rangeIndex, double factor) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(upperRange.length, rangeIndex + 1);
		double maxValue = chart.getHighestValue(rangeIndex);
		double minValue = chart.getLowestValue(rangeIndex);
		for (int i = 0; i < 10; i ++) {
			GenericChart overlay = chart.getOverlayChart(i);
			if (overlay != null) {
				maxValue = Math.max(maxValue, overlay.getHighestValue(rangeIndex));
				minValue = Math.min(minValue, overlay.getLowestValue(rangeIndex));
			}
		}
		// include target values
		if (rangeIndex == 0) {
			for (Enumeration e = targetsValue.elements(); e.hasMoreElements();) {
				maxValue = Math.max(((Double) e.nextElement()).doubleValue(), maxValue);
			}
		}
		if (maxValue > 0) {
			setRange(rangeIndex, maxValue * Math.abs(factor));
		} else if (maxValue == 0 && minValue == 0) {
			setRange(rangeIndex, 100);
		} else {			
			setRange(rangeIndex, 0);
		}
	}
	
	/**
	 * Sets the maximum range value for the first range axis, adjusted by a specified 
	 * factor and rounded up to the nearest multiple of a specified scale interval.
	 * This method determines the highest value in the entire chart or axis data set and then 
	 * sets the maximum range value to the specified percentage of this value.
	 * <p>For example, if 0.8 and 15 is specified for the range factor and scale interval,
	 * and the highest data set value is 100, then the maximum range value of the axis is 
	 * set to 90 (rounded up to the nearest multiple of 15). If the maximum data set value is
	 * 120, then the maximum range value is set to 105 (the maximum data value times 0.8 
	 * rounded up to the nearest multiple of 15).
	 * <p>If the highest and lowest values are both 0, the maximum value of 100 is used when 
	 * setting the range.
	 * @param factor percentage of the highest data set value to use as the new maximum range value
	 * @param scaleInterval the scale interval to round up to
	 * @see #setCurrentRange(int,double)
	 * @see #setRange(int,double)
	 * @see #setRelativeRange(int,double,double)
	 */
	public void setRelativeRange(double factor, double scaleInterval) {
		setRelativeRange(0, factor, scaleInterval);
	}

	/**
	 * Sets the maximum range value for the specified range axis, adjusted by a specified 
	 * factor and rounded up to the nearest multiple of a specified scale interval.
	 * This method determines the highest value in the entire chart or axis data set and then 
	 * sets the maximum range value to the specified percentage of this value.
	 * <p>For example, if 0.8 and 15 is specified for the range factor and scale interval,
	 * and the highest data set value is 100, then the maximum range value of the axis is 
	 * set to 90 (rounded up to the nearest multiple of 15). If the maximum data set value is
	 * 120, then the maximum range value is set to 105 (the maximum data value times 0.8 
	 * rounded up to the nearest multiple of 15).
	 * <p>If the highest and lowest values are both 0, the maximum value of 100 is used when 
	 * setting the range.
	 * @param rangeIndex the zero-based range index
	 * @param factor percentage of the highest data set value to use as the new maximum range value
	 * @param scaleInterval the ruler scale interval to use
	 * @see #setCurrentRange(int,double)
	 * @see #setRange(int,double)
	 * @see #setRelativeRange(double,double)
	 */
	public void setRelativeRange(int rangeIndex, double factor, double scaleInterval) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(upperRange.length, rangeIndex + 1);
		double maxValue = chart.getHighestValue(rangeIndex);
		double minValue = chart.getLowestValue(rangeIndex);
		// include target values
		if (rangeIndex == 0) {
			for (Enumeration e = targetsValue.elements(); e.hasMoreElements();) {
				maxValue = Math.max(((Double) e.nextElement()).doubleValue(), maxValue);
			}
		}
		if (maxValue > 0) {
			double interval = Math.abs(scaleInterval);
			double value = maxValue * Math.abs(factor);
			// For whole-number intervals, the value is rounded up to the next multiple by taking
			// the remainder. For example, factor 0.8 on a maximum of 100 gives 80. With interval
			// 15 the remainder is 5, giving 75 + 15 = 90. A value that is already a multiple is
			// kept as it is.
			if (interval % 1.0 == 0) {
				if (value % interval == 0) {
					setRange(rangeIndex, value);
				} else {
					value -= (value % interval);
					setRange(rangeIndex, value + interval);
				}
			} else {
				// For fractional intervals, the interval is added step by step from 0 until the
				// total reaches the value. The loop never ends if the interval is 0.
				double increment = 0;
				while (increment < value) {
					increment += interval;
				}
				setRange(rangeIndex, increment);
			}
		} else if (maxValue == 0 && minValue == 0) {
			setRange(rangeIndex, 100);
		} else {
			setRange(rangeIndex, 0);
		}
	}
	
	/**
	 * Sets the minimum range value for the specified range axis.
	 * @param range the new lower range value
	 * @see #setCurrentLowerRange(int,double)
	 * @see #setRange(int,double)
	 */
	public void setLowerRange(int rangeIndex, double range) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(lowerRange.length, rangeIndex + 1);
		lowerRange[rangeIndex] = (double) range;
		// The mirror of setRange: with the adjuster on, the visible lower bound is raised to the
		// new minimum if it lies below it. Otherwise the visible lower bound follows the new
		// minimum.
		currentLowerRange[rangeIndex] = Math.max(currentLowerRange[rangeIndex], range);
		if (rangeAdjusterOn[rangeIndex] == false) {
			currentLowerRange[rangeIndex] = range;
		}
	}
	
	/**
	 * Returns the minimum range value of the specified range axis.
	 * @see #setCurrentLowerRange(int,double)
	 * @see #setRange(int,double)
	 */
	public double getLowerRange(int rangeIndex) {
		return (double) lowerRange[Math.min(lowerRange.length-1, Math.max(0, rangeIndex))];
	}
	
	/**
	 * Sets the minimum range value for the first range axis, adjusted by a specified factor.
	 * This method determines the lowest value in the chart data set and the target lines.
	 * If it is negative, the minimum range value is set to that value times the factor,
	 * otherwise the minimum range value is set to 0.
	 * @param percentage percentage of the lowest data set value to use as the new minimum range value
	 * @see #setCurrentLowerRange(int,double)
	 * @see #setRange(int,double)
	 * @see #setLowerRelativeRange(int,double,double)
	 */
	public void setLowerRelativeRange(double percentage) {
		setLowerRelativeRangeIndex(0, percentage);
	}
	
	/**
	 * Only negative minimums move the lower range, scaled by the absolute value of the percentage.
	 * Any other minimum gives a lower range of 0. Target values count only for axis 0.
	 */
	void setLowerRelativeRangeIndex(int rangeIndex, double percentage) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(lowerRange.length, rangeIndex + 1);
		double minValue = chart.getLowestValue(rangeIndex);
		// include target values
		if (rangeIndex == 0) {
			for (Enumeration e = targetsValue.elements(); e.hasMoreElements();) {
				minValue = Math.min(((Double) e.nextElement()).doubleValue(), minValue);
			}
		}
		if (minValue < 0) {
			setLowerRange(rangeIndex, minValue * Math.abs(percentage));
		} else {
			setLowerRange(rangeIndex, 0);
		}
	}
	
	/**
	 * Sets the minimum range value for the first range axis, adjusted by a specified 
	 * factor and rounded to the nearest multiple of a specified scale interval.
	 * This method determines the lowest value in the entire chart or axis data set and then 
	 * sets the minimum range value to the specified percentage of this value.
	 * <p>For example, if -0.8 and 10 is specified for the range factor and scale interval,
	 * and the lowest data set value is -10, then the minimum range value of the axis is 
	 * set to -10 (rounded down to the nearest multiple of 10). If the lowest data set value is
	 * -60, then the minimum range value is set to -50 (the lowest data value times 0.8 
	 * rounded down to the nearest multiple of 10).
	 * <p>If the lowest value is not negative, the minimum value of 0 is used when 
	 * setting the range.
	 * @param factor percentage of the lowest data set value to use as the new minimum range value
	 * @param scaleInterval the ruler scale interval to use
	 * @see #setCurrentLowerRange(int,double)
	 * @see #setRange(int,double)
	 * @see #setLowerRelativeRange(int,double,double)
	 */
	public void setLowerRelativeRange(double factor, double scaleInterval) {
		setLowerRelativeRange(0, factor, scaleInterval);
	}
	
	/**
	 * Sets the minimum range value for the specified range axis, adjusted by a specified 
	 * factor and rounded to the nearest multiple of a specified scale interval.
	 * This method determines the lowest value in the entire chart or axis data set and then 
	 * sets the minimum range value to the specified percentage of this value.
	 * <p>For example, if -0.8 and 10 is specified for the range factor and scale interval,
	 * and the lowest data set value is -10, then the minimum range value of the axis is 
	 * set to -10 (rounded down to the nearest multiple of 10). If the lowest data set value is
	 * -60, then the minimum range value is set to -50 (the lowest data value times 0.8 
	 * rounded down to the nearest multiple of 10).
	 * <p>If the lowest value is not negative, the minimum value of 0 is used when 
	 * setting the range.
	 * @param rangeIndex the zero-based range index
	 * @param factor percentage of the lowest data set value to use as the new minimum range value
	 * @param scaleInterval the ruler scale interval to use
	 * @see #setCurrentLowerRange(int,double)
	 * @see #setRange(int,double)
	 * @see #setLowerRelativeRange(double,double)
	 */
	public void setLowerRelativeRange(int rangeIndex, double factor, double scaleInterval) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(lowerRange.length, rangeIndex + 1);
		double minValue = chart.getLowestValue(rangeIndex);
		// include target values
		if (rangeIndex == 0) {
			for (Enumeration e = targetsValue.elements(); e.hasMoreElements();) {
				minValue = Math.min(((Double) e.nextElement()).doubleValue(), minValue);
			}
		}
		if (minValue < 0) {
			double interval = Math.abs(scaleInterval);
			double value = minValue * Math.abs(factor);
			// The Java remainder takes the sign of the dividend, so for a negative value it is
			// negative. For example, -60 * 0.8 = -48 and -48 % 10 = -8. This gives -40, and one
			// further interval down gives -50.
			if (interval % 1.0 == 0) {
				if (value % interval == 0) {
					setLowerRange(rangeIndex, value);
				} else {
					value -= (value % interval);
					setLowerRange(rangeIndex, value - interval);
				}
			} else {
				// For fractional intervals, the interval is subtracted from 0 until the total is
				// at or below the value.
				double increment = 0;
				while (increment > value) {
					increment -= interval;
				}
				setLowerRange(rangeIndex, increment);				
			}
		} else {
			setLowerRange(rangeIndex, 0);
		}
	}

	/**
	 * Sets the current maximum range value of the specified range axis. This maximum 
	 * value is usually different from the true maximum value specified in setRange().
	 * The value passed to this method is kept between the current minimum range value
	 * and the true maximum range value.
	 * @see #getCurrentRange(int)
	 * @see #setRange(int,double)
	 * @see #getRange(int)
	 * @see #setLowerRange(int,double)
	 * 
	 * @param rangeIndex the zero-based range index
	 */
	public void setCurrentRange(int rangeIndex, double range) {
		ensureRangeCapacity(currentUpperRange.length,rangeIndex + 1);
		// The value is clamped between the visible lower bound and the full upper bound. For an
		// inverted axis, where the upper bound is not above the lower bound, the comparisons are
		// reversed.
		if (upperRange[rangeIndex] > lowerRange[rangeIndex]) {
			range = Math.min(upperRange[rangeIndex], range);
			range = Math.max(currentLowerRange[rangeIndex], range);
		} else {
			range = Math.max(upperRange[rangeIndex], range);
			range = Math.min(currentLowerRange[rangeIndex], range);
		}
		currentUpperRange[rangeIndex] = (double) range;
	}
	
	/**
	 * Returns the current maximum range value of the specified range axis.
	 * The current maximum range value is usually different from the 
	 * true maximum range value of this axis.  
	 * @see #getRange(int)
	 * @see #setCurrentRange(int,double)
	 * @see #setRange(int,double)
	 * @see #setLowerRange(int,double)
	 */
	public double getCurrentRange(int rangeIndex) {
		rangeIndex = Math.min(currentUpperRange.length-1, Math.max(0, rangeIndex));
		return (double) currentUpperRange[rangeIndex];
	}
	
	/**
	 * Sets the current minimum range value of the specified range axis. This minimum 
	 * value is usually different from the true minimum value specified in setLowerRange().
	 * The value passed to this method is kept between the true minimum range value
	 * and the current maximum range value.
	 * @see #getCurrentLowerRange(int)
	 * @see #setLowerRange(int,double)
	 * @see #getLowerRange(int)
	 * @see #setRange(int,double)
	 * @param rangeIndex the zero-based range index
	 */
	public void setCurrentLowerRange(int rangeIndex, double range) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(currentLowerRange.length, rangeIndex + 1);
		// The value is clamped between the full lower bound and the visible upper bound. The
		// comparisons are reversed for an inverted axis.
		if (upperRange[rangeIndex] > lowerRange[rangeIndex]) {
			range = Math.max(lowerRange[rangeIndex], range);
			range = Math.min(currentUpperRange[rangeIndex], range);
		} else {
			range = Math.min(lowerRange[rangeIndex], range);
			range = Math.max(currentUpperRange[rangeIndex], range);
		}
		currentLowerRange[rangeIndex] = range;
	}
	
	/**
	 * Returns the current minimum range value of the specified range axis.
	 * The current minimum range value is usually different from the 
	 * true minimum range value of this axis.  
	 * @see #getLowerRange(int)
	 * @see #setCurrentLowerRange(int,double)
	 * @see #setLowerRange(int,double)
	 * @see #setRange(int,double)
	 */
	public double getCurrentLowerRange(int rangeIndex) {
		rangeIndex = Math.min(currentLowerRange.length-1, Math.max(0, rangeIndex));
		return (double) currentLowerRange[rangeIndex];
	}
	
	/**
	 * Sets the ruler interval (in absolute scale units) for the 
	 * specified range axis.
	 * @var range the index of the range axis whose ruler interval to set
	 * @var rangeInterval the ruler interval, in absolute scale units
	 */
	public void setRangeInterval(int range, double rangeInterval) {
		ensureRangeCapacity(this.rangeInterval.length,range+1);
		this.rangeInterval[range] = rangeInterval;
	}
	
	/**
	 * Gets the ruler interval (in absolute scale units) for the 
	 * specified range axis. Returns 0 if no interval has been set.
	 * @param range The range axis index
	 * @return The interval size
	 */
	public double getRangeInterval(int range) {
		range = Math.min(rangeInterval.length-1, Math.max(0, range));
		return (double) rangeInterval[range];
	}
	
	/**
	 * Sets whether the ruler axis specified by the index is to be drawn or not.
	 * @param rangeIndex the zero-based range index
	 */
	public void setRangeOn(int rangeIndex, boolean on) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(rangeOn.length, rangeIndex + 1);
		rangeOn[rangeIndex] = on;
	}
	
	/**
	 * Returns whether the specified range axis is being drawn.
	 * @var range the index of the range axis to check
	 */
	public boolean isRangeOn(int range) {
		// An index past the last axis reports false instead of being clamped. Negative indexes
		// read axis 0.
		if (range < rangeOn.length) {
			return rangeOn[Math.max(0, range)];
		}
		return false;
	}

	/**
	 * Sets the position of the specified range axis, either 0 or 1.
	 * @param rangeIndex the zero-based range index
	 */
	public void setRangePosition(int rangeIndex, int position) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(rangePosition.length, rangeIndex + 1);
		// The position is clamped to 0 or 1.
		rangePosition[rangeIndex] = Math.min(1, Math.max(0, position));
	}

	/**
	 * Returns the position of the specified range axis.
	 */
	public int getRangePosition(int rangeIndex) {
		return rangePosition[Math.min(rangePosition.length-1, Math.max(0, rangeIndex))];
	}

	/**
	 * Will be forecolor by default.
	 * @param rangeIndex the zero-based range index
	 */
	public void setRangeColor(int rangeIndex, Color color) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(rangeColor.length, rangeIndex + 1);
		rangeColor[rangeIndex] = color;
	}
	
	/**
	 * Will be forecolor by default.
	 * @see GenericChart#getChartForeground()
	 */
	public Color getRangeColor(int rangeIndex) {
		rangeIndex = Math.min(rangeColor.length-1, Math.max(0, rangeIndex));
		// An unset color falls back to the chart foreground color.
		return (rangeColor[rangeIndex] != null ? rangeColor[rangeIndex] : chart.getChartForeground());
	}

	/**
	 * Sets the number of decimals for the specific range. 
	 * Set -1 to have the number of decimals derived from the range values.
	 * Set 0 or higher to specify the number of decimals. Default is 0.
	 * @param rangeIndex the zero-based range index
	 */
	public void setRangeDecimalCount(int rangeIndex, int count) {
		rangeIndex = Math.max(0, rangeIndex);
		ensureRangeCapacity(rangeDecimalCount.length, rangeIndex + 1);
		rangeDecimalCount[rangeIndex] = count;
	}

	/**
	 * Returns the number of decimals.
	 */
	public int getRangeDecimalCount(int rangeIndex) {
		// The index is clamped into the array. An out-of-range axis therefore reads the nearest
		// existing entry instead of throwing.
		int ri = Math.max(0,Math.min(rangeDecimalCount.length-1, rangeIndex));
		int rc = rangeDecimalCount[ri];
		if (rc == -1) {
			String topValue = ""+getRange(ri);
			// When the count is -1, the decimal count is derived from how the full upper and lower
			// range values print as strings. The count is the number of characters after the last
			// occurrence of the table separator. A single trailing '0' counts as no decimals.
			int topValueDecimalPointIndex = topValue.lastIndexOf(Strings.StringTable.get(2830));
			int topValueLeadingZeroCount = (topValue.length() - topValueDecimalPointIndex) - 1; 
			if (topValueLeadingZeroCount == 1 && topValue.charAt(topValueDecimalPointIndex+1) == '0') {
				topValueLeadingZeroCount = 0;
			}
			String bottomValue = ""+getLowerRange(ri);
			int bottomValueDecimalPointIndex = bottomValue.lastIndexOf(Strings.StringTable.get(2830));
			int bottomValueLeadingZeroCount = (bottomValue.length() - bottomValueDecimalPointIndex) - 1; 
			if (bottomValueLeadingZeroCount == 1 && bottomValue.charAt(bottomValueDecimalPointIndex+1) == '0') {
				bottomValueLeadingZeroCount = 0;
			}
			rc = Math.max(topValueLeadingZeroCount, bottomValueLeadingZeroCount);
			// If the span between the upper and lower range, scaled by 10^rc, is at most 2, one
			// more decimal is added so that the ruler labels stay distinct. For example, a range
			// of 0..1 with rc 0 gives a scaled span of 1, so rc becomes 1.
			if (2.0 >= Math.abs((getRange(ri) - getLowerRange(ri)) * Math.pow(10, rc))) {
				rc++;
			}
		}
		return rc;
	}

	/**
	 * Sets whether to draw value lines from each ruler on the grid, so that 
	 * each ruler is extended across the chart.
	 * The default is false.
	 */
	public void setValueLinesOn(boolean on) {
		if (on != valueLinesOn) {
			valueLinesOn = on;
		}
	}

	/**
	 * Returns whether value lines are to be drawn from each ruler, or not. 
	 * @return Whether to draw value lines
	 */
	public boolean isValueLinesOn() {
		return valueLinesOn;
	}

	/**
	 * Sets the maximum number of value lines to be drawn across the chart. 
	 * A negative count removes the limit.
	 * @param count the new maximum value lines count
	 */
	public void setMaxValueLineCount(int count) {
		// Integer.MAX_VALUE is stored to mean no limit, and the getter maps it back to -1.
		if (count != maxValueLineCount) {
			if (count > -1) {
				maxValueLineCount = count;
			} else {
				maxValueLineCount = Integer.MAX_VALUE;
			}
		}	
	}

	/**
	 * Returns the maximum number of value lines to be drawn across the chart,
	 * or -1 if there is no limit.
	 */
	public int getMaxValueLineCount() {
		if (maxValueLineCount != Integer.MAX_VALUE) {
			return maxValueLineCount;
		}
		return -1;
	}

	/** 
	 * Sets whether to draw default grid lines, positioned evenly across the sample axis range.
	 * The number of default grid lines is determined from the sample count and the chart type.
	 */
	public void setDefaultGridLinesOn(boolean on) {
		setDefaultGridLinesOn(on, -1, -1);
	}

	/** 
	 * Sets whether to draw default grid lines, starting from the specified position and
	 * separated by the specified interval. If the interval is not positive, the grid lines
	 * are positioned evenly across the sample axis range.
	 */
	public void setDefaultGridLinesOn(boolean on, double startGridLine, double gridInterval) {
		// Clearing the array first means that passing false turns the default lines off, because
		// isDefaultGridLinesOn only checks for null.
		defaultGridLines = null;
		if (on) {
			// A start position that is not positive begins one interval in from the left edge, so
			// that no line is drawn on the edge itself.
			if (startGridLine <= 0 && gridInterval > 0) {
				startGridLine = gridInterval;
			}
			if (gridInterval <= 0) {
				// Evenly spaced lines. For example, with 5 samples and the first chart type there
				// are 4 lines. On the range 0..100 the spacing is 20, giving lines at 20, 40, 60
				// and 80. A chart type that matches neither case leaves an empty, non-null array,
				// which still counts as on.
				int samples = chart.getSampleCount();
				int gridLines = 0;
				if (chart.chartType.equals(Strings.StringTable.get(2821))) {
					gridLines = samples - 1;
				} else if (chart.chartType.equals(Strings.StringTable.get(2825))) {
					gridLines = samples - 2;
				}
				if (gridLines >= 0) {
					double distanceBetweenValueShapes = (rightSampleAxisRange - leftSampleAxisRange) / (gridLines + 1);
					defaultGridLines = new double[gridLines];
					for (int i = 0; i < defaultGridLines.length; i ++) {
						defaultGridLines[i] = leftSampleAxisRange + (distanceBetweenValueShapes * (i + 1));
					}
				}
			} else {
				// With start 25 and interval 25 on the range 0..100 this gives ceil(75 / 25) = 3
				// lines, at 25, 50 and 75.
				int lines = (int) Math.ceil((rightSampleAxisRange - startGridLine) / gridInterval);
				defaultGridLines = new double[lines];
				for (int i = 0; i < defaultGridLines.length; i ++) {
					defaultGridLines[i] = startGridLine + (gridInterval * i); 
				}
			}
		}
	}

	/**
	 * Returns whether default grid lines are to be drawn.
	 */
	public boolean isDefaultGridLinesOn() {
		return defaultGridLines != null;
	}

	/** 
	 * Sets the positions of custom grid lines.
	 */
	public void setGridLines(double[] gridLines) {
		this.gridLines = gridLines;
	}

	/** 
	 * Returns the positions of custom grid lines.
	 */
	public double[] getGridLines() {
		return gridLines;
	}

	/** 
	 * Sets the position of a specified custom grid line.
	 * @param line the custom grid line to modify
	 * @param position the new position of the grid line
	 * @throws IllegalArgumentException if <code>line</code> is negative or not below the maximum grid line count
	 */
	public void setGridLine(int line, double position) {
		// Indexes must lie in [0, maxGridLineCount). The array grows to line + 1 on demand.
		if (line < maxGridLineCount && line >= 0) {
			if (gridLines == null) {
				// Integer.MIN_VALUE marks a grid line slot that has not been set. getGridLine
				// returns the same marker for lines that are missing.
				gridLines = new double[line + 1];
				for (int i = 0; i < gridLines.length; i ++) {
					gridLines[i] = Integer.MIN_VALUE;
				}
			}
			if (line >= gridLines.length) {
				double[] temp = new double[line + 1]; 
				System.arraycopy(gridLines, 0, temp, 0, gridLines.length);
				for (int i = gridLines.length; i < temp.length-1; i ++) {
					temp[i] = Integer.MIN_VALUE;
				}
				gridLines = temp;
			}
			gridLines[line] = position;
		} else {
			throw new IllegalArgumentException(Strings.StringTable.get(2751) + line);
		}
	}
	
	/** 
	 * Gets the position of a specified custom grid line.
	 * @param line The grid line to get position for
	 */
	public double getGridLine(int line) {
		if (gridLines != null && line < gridLines.length) {
			return gridLines[line];
		}
		return Integer.MIN_VALUE;
	}

	/** 
	 * Sets the graphic range that the sample axis is to span. The default values are 0 and 100.
	 * @param startValue the starting position on the sample axis to display items from
	 * @param endValue the ending position on the sample axis to display items from
	 * @throws IllegalArgumentException if <code>startValue</code> is not smaller than <code>endValue</code>
	 */
	public void setSampleAxisRange(double startValue, double endValue) {
		if (startValue >= endValue) {
			throw new IllegalArgumentException(Strings.StringTable.get(2786) + startValue + Strings.StringTable.get(2818) + endValue);
		}
		leftSampleAxisRange = startValue;
		rightSampleAxisRange = endValue;
	}

	/** 
	 * Sets the color of the default grid lines. Default is <code>java.awt.Color.lightGray</code>.
	 * Passing a null value to this function will reset default grid lines to use the default color.
	 */
	public void setDefaultGridLinesColor(Color color) {
		defaultGridLinesColor = color;
		if (defaultGridLinesColor == null) {
			defaultGridLinesColor = Color.lightGray;
		}
	}

	/** 
	 * Sets the color of all current custom grid lines at once.
	 */
	public void setGridLinesColor(Color color) {
		if (gridLines != null) {
			Color[] colors = new Color[gridLines.length];
			for (int i = 0; i < gridLines.length; i ++) {
				colors[i] = color;
			}
			setGridLineColors(colors);
		}
	}

	/** 
	 * Sets colors for custom grid lines.
	 */
	public void setGridLineColors(Color[] colors) {
		gridLineColors = colors;
	}

	/** 
	 * Gets all custom grid lines colors.
	 */
	public Color[] getGridLineColors() {
		return gridLineColors;
	}

	/** 
	 * Sets the color of a specified custom grid line.
	 * @param line the grid line number to set color for
	 * @param color the color of the grid line
	 */
	public void setGridLineColor(int line, Color color) {
		// The array grows to line + 1 on demand. Slots added this way hold null.
		if (line < maxGridLineCount && line >= 0) {
			if (gridLineColors == null) {
				gridLineColors = new Color[line + 1];
			}
			if (line >= gridLineColors.length) {
				Color[] temp = new Color[line + 1]; 
				System.arraycopy(gridLineColors, 0, temp, 0, gridLineColors.length);
				gridLineColors = temp;
			}
			gridLineColors[line] = color;
		} else {
			throw new IllegalArgumentException(Strings.StringTable.get(2751) + line);
		}
	}

	/** 
	 * Gets the color of a specified custom grid line. Returns the value lines color
	 * if no color has been set for the line.
	 * @param line the grid line to get color for
	 */
	public Color getGridLineColor(int line) {
		// A null array, or a line past its end, falls back to the value lines color. Slots that
		// are inside the array but unset return null.
		if (gridLineColors != null && line < gridLineColors.length) {
			return gridLineColors[line];
		}
		return getValueLinesColor();
	}

	/** 
	 * Sets the color of all value lines. Default color is <code>java.awt.Color.lightGray</code>.
	 */
	public void setValueLinesColor(Color color) {
		valueLinesColor = color;
		if (valueLinesColor == null) {
			valueLinesColor = Color.lightGray;
		}
	}

	/**
	 * Gets the color of all value lines.
	 */
	public Color getValueLinesColor() {
		return valueLinesColor;
	}
	
	/**
	 * Sets whether to draw the label of the specified range.
	 * @param range the zero-based range index, or -1 for all ranges
	 * @param on Whether to draw range label
	 */
	public void setRangeLabelsOn(int range, boolean on) {
		// Any negative index is treated as -1, which sets every existing axis without growing the
		// arrays.
		range = Math.max(-1, range);
		if (range == -1) {
			for (int i = 0; i < rangeLabelsOn.length; i ++) {
				rangeLabelsOn[i] = on;
			}
		} else {
			ensureRangeCapacity(rangeLabelsOn.length, range + 1);
			rangeLabelsOn[range] = on;
		}
	}

	/**
	 * Gets whether the label of the specified range axis is to be drawn.
	 */
	public boolean isRangeLabelsOn(int range) {
		range = Math.min(rangeLabelsOn.length-1, Math.max(0, range));
		return rangeLabelsOn[range];
	}

	/** 
	 * Sets a target line with the given label, value, color and label style for the specified range index. 
	 * Passing a null color removes the target line.
	 * 
	 * @param label the unique target line name (cannot be null), this will be used to remove the target
	 * @param value the target line value
	 * @param color the target line color
	 * @param labelStyle target label style, one of <code>TARGET_LINE_ID_LABEL</code>, <code>TARGET_LINE_VALUE_LABEL</code>, <code>TARGET_LINE_ID_AND_VALUE_LABEL</code>, or <code>TARGET_LINE_NO_LABEL</code>
	 * @param range the zero-based range index
	 * @see #getTargetLabelsPosition()
	 * @see #setTargetLabelsPosition(int)
	 */
	public void setTargetValueLine(String label, double value, Color color, int labelStyle, int range) {
		// The five tables are keyed by label and must hold the same keys. A null color removes the
		// entry from all five of them. Hashtable rejects a null label.
		if (color == null) {
			targetsLabel.remove(label);
			targetsValue.remove(label);
			targetsColor.remove(label);
			targetsStyle.remove(label);
			targetsRange.remove(label);
		} else {
			targetsLabel.put(label, label);
			targetsValue.put(label, new Double(value));
			targetsColor.put(label, color);
			targetsStyle.put(label, new Integer(labelStyle));
			targetsRange.put(label, new Integer(range));
		}
	}
	
	/**
	 * Gets the label of the specified target line according to its label style.
	 * Used internally for drawing.
	 */
	String getTargetLabel(String labelValue) {
		String label = "";
		// The label must be a registered target. Otherwise unboxing the missing table entry throws
		// a NullPointerException.
		int targetLabelStyle = ((Integer) targetsStyle.get(labelValue)).intValue();
		int range = ((Integer) targetsRange.get(labelValue)).intValue();
		double targetValue = ((Double) targetsValue.get(labelValue)).doubleValue();
		// The value is always formatted with axis 0's settings, whatever the target's own range
		// index.
		String rangeValue = ((Chart) chart).formatRangeNumber(0, targetValue);
		String prefix = chart.getLabel(Strings.StringTable.get(2716));
		String suffix = chart.getLabel(Strings.StringTable.get(2733));
		if (prefix != null) {
			rangeValue = prefix + rangeValue;
		}
		if (suffix != null) {
			rangeValue = rangeValue + suffix;
		}
		switch (targetLabelStyle) {
			case TARGET_LINE_NO_LABEL:
				label = "";
				break;
			case TARGET_LINE_ID_LABEL:
				label = labelValue;
				break;
			case TARGET_LINE_VALUE_LABEL:
				label =  rangeValue;
				break;
			case TARGET_LINE_ID_AND_VALUE_LABEL:
				// The order of id and value follows the side of the target's axis. An axis at
				// position 0 puts the id first.
				if (rangePosition[range] == 0) {
					label =  labelValue + Strings.StringTable.get(2450) + rangeValue;
				} else {
					label =  rangeValue + Strings.StringTable.get(2450) + labelValue;
				}
				break;
		}
		return label;
	}
	
	/** 
	 * Gets the target line value previously set with <code>setTargetValueLine</code>.
	 */
	public double getTargetValueLine(String label) {
		if (targetsValue.get(label) != null) {
			return ((Double) targetsValue.get(label)).doubleValue();
		}
		return 0;
	}

	/** Sets where to draw target labels.
	 * The possible values are -1 (disabled, the default), 0 and 1.
	 * @param position the new position for target labels
	 */
	public void setTargetLabelsPosition(int position) {
		// The position is clamped to the range -1..1, where -1 disables the labels.
		targetLabelsPosition = Math.min(1, Math.max(-1, position));
	}

	/** Gets where to draw target labels.
	 * The possible values are -1 (disabled, the default), 0 and 1.
	 */
	public int getTargetLabelsPosition() {
		return targetLabelsPosition;
	}

	/** 
	 * Sets whether the range adjustment arrows are on for the specified range.
	 * When turned off, the current range of the adjusted range axis (or of all 
	 * range axes if the adjusted range is -1) is reset to its full range.
	 */
	public void setRangeAdjusterOn(int rangeAdjusted, boolean on) {
		// Turning the adjuster off snaps the adjusted axis, or every axis when the adjusted index
		// is -1, back to its full range. The full bounds are set before the current lower bound,
		// so that the lower clamp sees the restored upper bound.
		rangeAdjusted = Math.min(rangeAdjusterOn.length-1, Math.max(0, rangeAdjusted));
		rangeAdjusterOn[rangeAdjusted] = on;
		if (on == false) {
			int rangeIndex = this.rangeAdjusted[rangeAdjusted];
			if (rangeIndex == -1) {
				for (int i = 0; i < rangeOn.length; i ++) {
					setCurrentRange(i, getRange(i));
					setCurrentLowerRange(i, getLowerRange(i));
				}
			} else {
				setCurrentRange(rangeIndex, getRange(rangeIndex));
				setCurrentLowerRange(rangeIndex, getLowerRange(rangeIndex));
			}
		}
	}
	
	/**
	 * Returns whether this range adjuster is on for the specified range axis.
	 * @param range The range axis to check adjuster for
	 * @return Whether adjuster is on or off
	 */
	public boolean isRangeAdjusterOn(int range) {
		range = Math.min(rangeAdjusterOn.length-1, Math.max(0, range));
		return rangeAdjusterOn[range];
	}

	/** Sets where to draw the range adjustment arrows.
	 * The possible values are <code>HORIZONTAL</code> or <code>VERTICAL</code> (default).
	 */
	public void setRangeAdjusterPosition(int position) {
		rangeAdjusterPosition = Math.min(1, Math.max(0, position));
	}

	/** 
	 * Gets the default position used for all range adjustment arrows,
	 * <code>HORIZONTAL</code> or <code>VERTICAL</code> (default).
	 */
	public int getRangeAdjusterPosition() {
		return rangeAdjusterPosition;
	}

	int getAdjusterPosition(int range) {
		// With at most two axes, axis 0 uses the shared adjuster position instead of its own axis
		// position.
		if (rangeOn.length <= 2 && range == 0) {
			return rangeAdjusterPosition;
		}
		return rangePosition[range];
	}
	
	/** 
	 * Sets which range axis is adjusted by the adjuster arrows of the specified range.
	 * If <code>rangeToAdjust</code> is -1, all range axes are adjusted.
	 */
	public void setRangeAdjusted(int rangeIndex, int rangeToAdjust) {
		// The index is clamped to the adjuster array, and -1 is accepted as an adjusted target
		// meaning all axes.
		rangeIndex = Math.min(rangeAdjusterOn.length - 1, Math.max(-1, rangeIndex));
		rangeToAdjust = Math.min(rangeAdjusterOn.length - 1, Math.max(-1, rangeToAdjust));
		rangeAdjusted[rangeIndex] = rangeToAdjust;
	}

	/** 
	 * Gets the range axis adjusted by the adjuster arrows of the specified range.
	 * A value of -1 means all range axes are adjusted.
	 */
	public int getRangeAdjusted(int rangeIndex) {
		rangeIndex = Math.min(rangeAdjusterOn.length-1, Math.max(0, rangeIndex));
		return rangeAdjusted[rangeIndex];
	}

	/**
	 * Sets whether to draw a scroller to adjust the sample display range.
	 * The default is false.
	 */
	public void setSampleScrollerOn(boolean on) {
		if (on != sampleScrollerOn) {
			sampleScrollerOn = on;
		}
	}

	/**
	 * Returns whether to draw a graph scrollbar or not.
	 * @return Whether to draw graph scrollbar
	 */
	public boolean isSampleScrollerOn() {
		return sampleScrollerOn;
	}

	/** 
	 * Sets whether the chart is displayed with a right-to-left view.
	 */
	public void setRightToLeftScrollingOn(boolean on) {
		rightToLeftScrollingOn = on;
	}

	/** 
	 * Gets whether the chart is displayed with a right-to-left view.
	 */
	public boolean isRightToLeftScrollingOn() {
		return rightToLeftScrollingOn;
	}

	/** 
	 * Sets the alignment of the chart grid that items are drawn on,
	 * <code>HORIZONTAL</code> or <code>VERTICAL</code>.
	 * <p>The default value is <code>VERTICAL</code>.
	 * @throws IllegalArgumentException for any other value
	 */
	public void setGridAlignment(int alignment) {
		if (alignment != gridAlignment) {
			if (alignment == HORIZONTAL || alignment == VERTICAL) {
				gridAlignment = alignment;
			} else {
				throw new IllegalArgumentException(Strings.StringTable.get(2675));
			}
		}
	}

	/**
	 * Returns the alignment of the grid.
	 */
	public int getGridAlignment() {
		return gridAlignment;
	}	
	
	/** 
	 * Sets the inset size for this grid. Setting an inset to -1 means that is has not
	 * been set manually, and the default inset is automatically determined when the graph
	 * is drawn. The default value is <code>-1</code>.
	 */
	public void setGraphInsets(int top, int left, int bottom, int right) {
		graphInsets.top = top;
		graphInsets.left = left;
		graphInsets.bottom = bottom;
		graphInsets.right = right;
	}	

	/** 
	 * Gets the inset size used for this graph. Returns <code>-1</code> for any 
	 * insets that have not been set manually.
	 */
	public Insets getGraphInsets() {
		// The -1 fields mean that the inset is worked out automatically when the graph is drawn.
		if (graphInsets != null) {
			return graphInsets;
		}
		return new Insets(-1, -1, -1, -1);
	}

	/** 
	 * Sets whether grid adjustment is on for the specified index (0 to 3).
	 * Indexes outside that range are ignored.
	 */
	public void setGridAdjustmentOn(int index, boolean adjust) {
		// Only indexes 0 to 3 exist. Others are ignored on set and read as false.
		if (index >= 0 && index < gridAdjustment.length) {
			gridAdjustment[index] = adjust;
		}
	}

	/**
	 * Gets whether grid adjustment is on for the specified index.
	 * @see #setGridAdjustmentOn(int,boolean)
	 */
	public boolean isGridAdjustmentOn(int index) {
		if (index >= 0 && index < gridAdjustment.length) {
			return gridAdjustment[index];
		}
		return false;
	}

	/** 
	 * Sets a number formatter for the specified range.
	 * @param index the zero-based range index
	 */
	public void setRangeFormatter(int index, NumberFormat formatter) {
		// The formatter array grows together with the other per-axis arrays, which keeps the index
		// in bounds after this call.
		ensureRangeCapacity(rangeOn.length, index + 1);
		rangeFormatters[index] = formatter;
	}

	/** 
	 * Gets the number formatter for the specified range axis.
	 * @param index the zero-based range index
	 */
	public NumberFormat getRangeFormatter(int index) {
		if (index >= 0 && index < rangeFormatters.length) {
			return rangeFormatters[index];
		}
		return null;
	}

	/** 
	 * Returns a formatted number string for the specified range axis.
	 * Returns null if number cannot be formatted.
	 * 
	 */
	public String formatRangeNumber(int rangeIndex, double value) {
		NumberFormat formatter = getRangeFormatter(rangeIndex);
		int decimals = 0;
		// Zero is always printed without decimals, so that the derived decimal count is skipped
		// for it.
		if (value != 0) {
			decimals = getRangeDecimalCount(rangeIndex);
		}
		if (formatter != null) {
	 		// The shared formatter is changed in place, so these decimal settings stay in effect
	 		// for its other users. Without a formatter the result is null.
	 		formatter.setMaximumFractionDigits(decimals);
	  		formatter.setMinimumFractionDigits(decimals);
	  		StringBuffer b = formatter.format(value, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));
	  		if (b != null) {
	  			return b.toString();
	  		}
		}
		return null;
	}

	/**
	 * Grows every per-axis array together so that all of them keep the same length as rangeOn.
	 * Each getter clamps its index against its own array, so these lengths must stay equal.
	 * Existing entries are copied across. New axes start with an upper range of 100, a lower range
	 * of 0, labels on, and an adjuster that targets the axis itself. When the arrays grow from one
	 * axis, the second axis is placed at position 1, so a two-axis chart gets one axis at position
	 * 0 and one at position 1. Nothing happens when newCapacity is not larger than oldCapacity.
	 */
	private void ensureRangeCapacity(int oldCapacity, int newCapacity) {
		if (newCapacity > oldCapacity) {
			boolean[] b = new boolean[newCapacity];
			System.arraycopy(rangeOn, 0, b, 0, rangeOn.length);
			rangeOn = b;
			int[] ip = new int[newCapacity];
			System.arraycopy(rangePosition, 0, ip, 0, rangePosition.length);
			rangePosition = ip;
			// Only the step up from a single axis gives index 1 the opposite position. Later
			// growth leaves new positions at 0.
			if (oldCapacity == 1) {
				rangePosition[1] = 1;
			}
			double[] dl = new double[newCapacity];
			System.arraycopy(upperRange, 0, dl, 0, upperRange.length);
			for (int i = upperRange.length; i < dl.length; i ++) {
				dl[i] = 100;
			}
			upperRange = dl;
			dl = new double[newCapacity];
			System.arraycopy(lowerRange, 0, dl, 0, lowerRange.length);
			lowerRange = dl;
			dl = new double[newCapacity];
			System.arraycopy(currentUpperRange, 0, dl, 0, currentUpperRange.length);
			for (int i = currentUpperRange.length; i < dl.length; i ++) {
				dl[i] = 100;
			}
			currentUpperRange = dl;
			dl = new double[newCapacity];
			System.arraycopy(currentLowerRange, 0, dl, 0, currentLowerRange.length);
			currentLowerRange = dl;
			dl = new double[newCapacity];
			System.arraycopy(rangeInterval, 0, dl, 0, rangeInterval.length);
			rangeInterval = dl;
			int[] id = new int[newCapacity];
			System.arraycopy(rangeDecimalCount, 0, id, 0, rangeDecimalCount.length);
			rangeDecimalCount = id;	
			boolean[] rao = new boolean[newCapacity];
			System.arraycopy(rangeAdjusterOn, 0, rao, 0, rangeAdjusterOn.length);
			rangeAdjusterOn = rao;
			// A new axis adjusts itself by default. For example, growing from 1 to 3 gives
			// rangeAdjusted values {old, 1, 2}.
			int[] ra = new int[newCapacity];
			System.arraycopy(rangeAdjusted, 0, ra, 0, rangeAdjusted.length);
			for (int i = rangeAdjusted.length; i < ra.length; i ++) {
				ra[i] = i;
			}
			rangeAdjusted = ra;
			Color[] rc = new Color[newCapacity];
			System.arraycopy(rangeColor, 0, rc, 0, rangeColor.length);			
			rangeColor = rc;	
			boolean[] rl  = new boolean[newCapacity];
			System.arraycopy(rangeLabelsOn, 0, rl, 0, rangeLabelsOn.length);
			for (int i = rangeLabelsOn.length; i < rl.length; i ++) {
				rl[i] = true;
			}			
			rangeLabelsOn = rl;
			NumberFormat[] rf = new NumberFormat[newCapacity];
			System.arraycopy(rangeFormatters, 0, rf, 0, rangeFormatters.length);			
			rangeFormatters = rf;		
		}
	}
	
	/**
	 * Maps a range value to a pixel coordinate inside r, using the current (visible) range rather
	 * than the full range. First the zero line is found. On a vertical grid it is r.y + height *
	 * upper / (upper - lower). On a horizontal grid it is r.x + width minus that fraction of the
	 * width. The value is then offset from the zero line. For example, with current range -50..150
	 * and height 200, zero lies at r.y + 150. A value of 100 maps to r.y + 50.
	 */
	int getValuePosition(int range, double value, Rectangle r) {
		range = Math.min(upperRange.length - 1, Math.max(0, range));
		int position = 0;
		if (gridAlignment == VERTICAL) {
			position = r.y;
			int pos = 0;
			// A span of zero would divide by zero, so the zero offset stays 0 in that case.
			if (currentUpperRange[range] - currentLowerRange[range] != 0) {
				pos = (int) (r.height * (currentUpperRange[range] / (currentUpperRange[range] - currentLowerRange[range])));
			}
			position = position + pos;
		} else {
			position = r.x + r.width;
			int pos = 0;
			if (currentUpperRange[range] - currentLowerRange[range] != 0) {
				pos = (int) (r.width * (currentUpperRange[range] / (currentUpperRange[range] - currentLowerRange[range])));
			}
			position = position - pos;
		}
		int returnValue = 0;
		// When the current span is zero the result is 0, whatever the value.
		if (currentUpperRange[range] - currentLowerRange[range] != 0) {
			if (gridAlignment == VERTICAL) {
				returnValue = (int) (position - (r.height * (value / (currentUpperRange[range] - currentLowerRange[range])))); 
			} else {
				returnValue = (int) (position + (r.width * (value / (currentUpperRange[range] - currentLowerRange[range])))); 
			}
		}
		return returnValue;
	}

}
