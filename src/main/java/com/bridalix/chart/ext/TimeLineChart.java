package com.bridalix.chart.ext;

import I.I_2;

import com.bridalix.chart.Chart;
import com.bridalix.chart.LineChart;

import java.awt.IllegalComponentStateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This chart is an extension to the <code>Line Chart</code>with support for 
 * the time series. A chart creates sample labels from the time values and
 * plots graphs of sample values against the labels.
 * The time series plotting feature is specially useful when values are sampled
 * at known or regular time intervals.
 * The chart reads the time values, and their associated value,
 * maps the time values to predetermined time slots and plots the values
 * in that slot.
 */
public class TimeLineChart extends LineChart {

	/** Time format parser */
	private SimpleDateFormat dateParser;
	/** Time format for output */
	private SimpleDateFormat dateFormat;
	/** Time format pattern parser */
	private String dateParserPattern;
	/** Lower time bound */
	private long lowerTime = 0;
	/** Upper time bound */
	private long upperTime = 0;
	/** Time step in seconds */
	private double timeScale = 1.0;
	/** This time stamps will be automatically converted to sample labels */
	private boolean autoTimeLabelsOn;
	/** These are user time stamps or labels */
	private String[] timeLabels;
	/** Array of grid lines */
	private double[] gridLines;
	/** This is index to the last added number from the gridLines */
	private int gridLineCount;

	/**
	 * Constructs a TimeLineChart object using default values.
	 */
	public TimeLineChart() {
		super();

		// The same default pattern is compared in createTime() to decide whether input is raw
		// milliseconds, so both places must stay in step.
		dateParserPattern = I_2.I(12961);
		dateFormat = new SimpleDateFormat();
		// The initial capacity of 1000 grid lines grows in setTimePlots() and setTimeLabels()
		// whenever a batch would overflow it.
		gridLines = new double[1000];

		try {
			// getLocale() throws IllegalComponentStateException when no locale is available yet,
			// so the parser falls back to the default locale.
			dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
		} catch(IllegalComponentStateException ex) {
			dateParser = new SimpleDateFormat(dateParserPattern);
		}
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		dateParser.setLenient(false);

		setSampleLabelsOn(true);
		setConnectedLinesOn(-1, true);
	}
	
	/**
	 * Implements the <code>Chart</code> superclass' reset() method.
	 * @see Chart#reset()
	 */
	public final void reset() {

		timeScale = 1.0;
		// The pattern is restored before super.reset() and the parser is rebuilt after it, so the
		// parser always matches the reset pattern.
		dateParserPattern = I_2.I(12961);

		super.reset();

		try {
			dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
		} catch(IllegalComponentStateException ex) {
			dateParser = new SimpleDateFormat(dateParserPattern);
		}
		dateParser.setLenient(false);

		setSampleLabelsOn(true);
		setConnectedLinesOn(-1, true);
	} 

	/**
	 * Sets the time format for the input time. It is used by the parser
	 * to convert input times to milliseconds, which in turn are used
	 * to find the time slot for the data. If the pattern is not set
	 * the time is assumed to be in milliseconds.
	 * The locale can be set with setTimeFormatInputLocale().
	 * @see #setTimeFormatInputLocale(String)
	 * @param timeFormatInput A pattern string representing the time values of 1000 milli seconds or more
	 * precision. The methods keeps the current pattern if a null or empty string value is passed.
	 */
	public final void setTimeFormatInput(String timeFormatInput) {

		// if not set use current value
		if(timeFormatInput==null ||
		   timeFormatInput.trim().length() <= 0) {
			// A blank pattern only re-applies the current one; dateParserPattern is left
			// unchanged.
			dateParser.applyPattern(dateParserPattern);
		}
		else {
			dateParser.applyPattern(timeFormatInput);
			dateParserPattern = timeFormatInput;
		}
	} 

	/**
	 * Returns the current input format pattern
	 * @return A pattern string for the time.
	 */
	public final String getTimeFormatInput() {
		return dateParserPattern;
	}

	/**
	 * Sets the locale for the input time format specified by
	 * setTimeFormatInput().
	 * The function must be called AFTER the setTimeFormatInput()
	 * has been called.
	 * If the locale is null or empty string the function sets the
	 * default locale specified by the getLocale().
	 * @param timeFormatInputLocale String containg information about
	 * the locale: either a language alone, or a language and a country
	 * separated by a delimiter.
	 */
	public final void setTimeFormatInputLocale(String timeFormatInputLocale) {
		Locale locale = null;
		if(timeFormatInputLocale != null && timeFormatInputLocale.length()>0) {
			// Both parts are upper-cased, and when only a language is given it is also used as the
			// country, for example "en" gives the locale ("EN","EN").
			StringTokenizer st = new StringTokenizer(timeFormatInputLocale, I_2.I(2289)); 
			if(st.hasMoreTokens()) {
				String language = st.nextToken();
				String country = language;
				if(st.hasMoreElements()) {
					country = st.nextToken();
				}
				locale = new Locale(language.toUpperCase(), country.toUpperCase());
			}
		}

		if(locale != null) {
			// The parser is rebuilt from dateParserPattern, so this must run after
			// setTimeFormatInput() or the pattern reverts; leniency is not re-applied here.
			dateParser = new SimpleDateFormat(dateParserPattern, locale);
		}
		else {
			try {
				dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
			} catch(IllegalComponentStateException ex) {
				dateParser = new SimpleDateFormat(dateParserPattern);
			}
		}
	} 

	/**
	 * Sets the time format for a label. If the pattern is <code>null</code>
	 * or empty the current input format pattern is used.
	 * The time format string is used to generate the labels.
	 * @param timeFormatOut A pattern string for the label of 1000 milli seconds or more
	 * precision. See the SimpleDateFormat class for the description of the pattern.
	 */
	public final void setTimeFormatOut(String timeFormatOut) {
		// if not set use the input pattern
		if(timeFormatOut==null || 
		   timeFormatOut.trim().length() <= 0) {
			// A blank output pattern reuses the input pattern, so labels are printed in the same
			// format in which times are read.
			dateFormat.applyPattern(dateParserPattern);
		}
		else {
			dateFormat.applyPattern(timeFormatOut);
		}

		// will raise an exception if there is a malformed pattern
		try {
			// Formatting a sample date surfaces pattern errors now; the error is only printed and
			// the pattern stays applied.
			dateFormat.format(new Date());
		} catch(IllegalArgumentException ex) {
			System.out.println(I_2.I(13030)+timeFormatOut);
		}
	} 

	/**
	 * Sets the new locale for the time output format.
	 * If the locale is null or empty string the function sets the default locale
	 * specified by the getLocale().
	 * @param timeFormatOutLocale String containg information about the locale: either
	 * a language alone, or a language and a country separated by a delimiter.
	 */
	public final void setTimeFormatOutLocale(String timeFormatOutLocale) {
		Locale locale = null;
		if(timeFormatOutLocale != null && timeFormatOutLocale.length()>0) {
			StringTokenizer st = new StringTokenizer(timeFormatOutLocale, I_2.I(2289)); 
			if(st.hasMoreTokens()) {
				String language = st.nextToken();
				String country = language;
				if(st.hasMoreElements()) {
					country = st.nextToken();
				}
				locale = new Locale(language.toUpperCase(), country.toUpperCase());
			}
		}
		if(locale != null) {
			// The current output pattern is kept and only the locale changes.
			dateFormat = new SimpleDateFormat(dateFormat.toPattern(), locale);
		}
		else {
			try {
				dateFormat = new SimpleDateFormat(dateFormat.toPattern(), getLocale());
			} catch(IllegalComponentStateException ex) {
				dateFormat = new SimpleDateFormat(dateFormat.toPattern());
			}
		}
	}

	/**
	 * Returns the current format pattern for outputing the time labels
	 * @return A pattern string for the labels of time values.
	 */
	public final String getTimeFormatOut() {
		return dateFormat.toPattern();
	}
	
	/**
	 * Sets or overrides the lower time limit for the time range. The lower time limit
	 * sets the value for the first sample in the sample slot. If the new lower
	 * limit is bigger than the upper time limit, the upper time's
	 * value also changes accordingly.
	 * The time format string is used to extract the time from the string.
	 * @see TimeLineChart#setTimeFormatInput(String)
	 * @param value The new value in time as string.
	 */
	public final void setLowerTime(String value) {
		if(value != null && value.trim().length()>0) {
			lowerTime = createTime(value);
		}

		// The upper bound is raised so that lowerTime <= upperTime always holds; setUpperTime()
		// lowers the lower bound the same way.
		upperTime = Math.max(lowerTime, upperTime);
	}

	/**
	 * Returns the currently set time lower limit.
	 * No date/time rules are applied.
	 */
	public final String getLowerTime() {
		return dateFormat.format(new Date(lowerTime));
	}

	/**
	 * Sets or overrides upper time limit for the time range. The upper time limit
	 * value marks last sample in the sample slot. If the new upper limit
	 * is less than the lower time limit, the lower time's value also
	 * changes accordingly.
	 * The time format string is used to extract the time from the string.
	 * @see TimeLineChart#setTimeFormatInput(String)
	 * @param value The new value in time as string.
	 */
	public final void setUpperTime(String value) {
		if(value != null && value.trim().length()>0) {
			upperTime = createTime(value);
		}
		lowerTime = Math.min(lowerTime, upperTime);
	}

	/**
	 * Returns the currently set upper time limit. No date/time rules
	 * are applied.
	 * @return Time value as string.
	 */
	public final String getUpperTime() {
		return dateFormat.format(new Date(upperTime));
	}

	/**
	 * Sets the span between two consequtive samples in seconds. Without
	 * specifying the lower and upper limit times, both limits default to 0
	 * milliseconds, which translates to <code>January 1, 1970, 00:00:00</code>.
	 * The sample count is automatically updated in correspondence to
	 * time span and time scale.
	 * @param value Value of the time scale in seconds.
	 */
	public final void setTimeScale(double value) {
		timeScale = value;
		// The number of slots is the time span divided by the step in milliseconds; for example, a
		// span of 60000 ms at a 10 s scale gives sampleMax 6, which means 7 samples.
		int sampleMax = (int) (Math.round((upperTime - lowerTime) / (timeScale*1000)));
		// One is added because both end points are samples; a scale of zero divides to infinity
		// and the int cast clamps it.
		setSampleCount(sampleMax + 1);
		setSampleAxisRange(0.0, sampleMax);
	}
	
	/**
	 * Gets the span between two consequtive samples in seconds.
	 */
	public final double getTimeScale() {
		return timeScale;
	}
	
	/**
	 * Turns On or Off the automatic generation of labels from
	 * the time labels. The default value is <code>false</code>.
	 * If set on, the <code>setLabel()</code> is not to be used because
	 * of its collision with the generation process. Grid line positions
	 * are recorded for the plotted time stamps.
	 * @param  autoTimeLabelsOn <code>true</code> to automatically generate
	 * sample labels and corresponding grid lines from the time labels;
	 * <code>false</code> otherwise.
	 */
	public final void setAutoTimeLabelsOn(boolean autoTimeLabelsOn) {
		this.autoTimeLabelsOn = autoTimeLabelsOn;
	}
	
	/**
	 * Returns whether the automatic generation of labels from
	 * the time labels is on or off.
	 */
	public final boolean isAutoTimeLabelsOn() {
		return autoTimeLabelsOn;
	}

	/**
	 * Draws a point into the chart for the specified series at the time slot. This method 
	 * modifies the chart's internal sample values which makes the chart to repaint it's
	 * graph for the time series.
	 * Time values outside the bounds are skipped. If the sample value cannot
	 * be parsed, the sample gets a NaN value.
	 * The time format string is used to extract the time from the string.
	 * @param seriesIndex The zero based series index.
	 * @param samples An array of pairs of time stamp and sample value.
	 * The first value in a pair must be valid date/time string or
	 * milliseconds, the second one a number for the sample value.
	 */
	public final void setTimePlots(int seriesIndex, String[] samples) {

		if(seriesIndex < 0)
			return;
		if(samples == null || samples.length <= 0) {
			return;
		}

		// Space is reserved for one grid line per sample in the batch, plus 1000 spare entries,
		// before the loop appends any.
		if(gridLines.length < gridLineCount + samples.length) {
			// re-create new array and copy old values includig
			// some extra space for the future
			double[] newGridLines = new double[gridLineCount + samples.length + 1000];
			System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);
			gridLines = newGridLines;
		}

		// create new slots
		if(timeLabels == null || timeLabels.length < getSampleCount()) {
			timeLabels = new String[getSampleCount()];
		}

		for (int i=0; i<samples.length; i++) {
			if(samples[i] != null) {

				String[] samplePair = Chart.getStringValues(samples[i], I_2.I(1223));

				// With no time field, Long.MIN_VALUE lies below any lowerTime, so the pair is
				// skipped.
				long time = Long.MIN_VALUE;
				if (samplePair != null && samplePair.length >= 1) {
					// An unparsable time becomes 0 from createTime(), so it is kept only when 0
					// lies within the bounds.
					time = createTime(samplePair[0]);
				}

				double value = Double.NaN;
				if (samplePair != null && samplePair.length >= 2) {
					try {
						double d = Double.valueOf(samplePair[1]).doubleValue();
						value = d;
					} catch(NumberFormatException nfex) {
						System.out.println(I_2.I(12020)+samples[i]);
					}
				}

				// adjust if value's time is bounded within the time scale 
				if(time >= lowerTime && time <= upperTime) {

					// The time is rounded to the nearest slot; for example, with a 10 s scale,
					// 14999 ms past lowerTime maps to slot 1.
					int sampleIndex = (int) (Math.round((time - lowerTime) / (timeScale*1000)));

					// set the sample
					try {
						setSampleValue(seriesIndex, sampleIndex, value);

						// overwrite the old time slot
						String label = dateFormat.format(new Date(time));
						// An index rejected by setSampleValue() leaves this label unset, but the
						// grid line below is still recorded.
						timeLabels[sampleIndex] = new String(label);
						if(autoTimeLabelsOn)
							setSampleLabel(sampleIndex, label);
					} catch(IllegalArgumentException illEx) {}	

					// set grid line for the time stamp
					if(autoTimeLabelsOn) {
						gridLines[gridLineCount++] = (double) sampleIndex;
					}
				}
			}
		}
	}

	/**
	 * Sets the time labels without plotting any actual data.
	 * @param timeLabels an array of date/time format string.
	 */
	public final void setTimeLabels(String[] timeLabels) {
		if(timeLabels == null || timeLabels.length <= 0) {
			return;
		}
		
		if(timeLabels != null && gridLines.length < gridLineCount + timeLabels.length) {
			// re-create new array and copy old values includig
			// some extra space for the future
			double[] newGridLines = new double[gridLineCount + timeLabels.length + 1000];
			System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);
			gridLines = newGridLines;
		}

		for (int i=0; i<timeLabels.length; i++) {
			if(timeLabels[i] != null) {

				long time = createTime(timeLabels[i]);

				// adjust if value's time is bounded within the time scale 
				if(time >= lowerTime && time <= upperTime) {

					// The slot mapping is identical to the one in setTimePlots(), so labels and
					// plotted values land on the same index.
					int sampleIndex = (int) (Math.round((time - lowerTime) / (timeScale*1000)));

					// set the sample
					try {
						// overwrite the old time slot
						String label = dateFormat.format(new Date(time));
						setSampleLabel(sampleIndex, label);
					} catch(IllegalArgumentException illEx) {}	

					// set grid line for the time stamp
					gridLines[gridLineCount++] = (double) sampleIndex;
				}
			}
		}
	}
	
	/**
	 * Sets the grid lines for the time labels currently found
	 * in the <code>gridLines</code> array.
	 * @param  turnOn <code>true</code> to turn on automatically generated time-grid lines
	 * which correspond to the <code>timeLabels</code> process.
	 */
	public final void setDefaultGridLinesOn(boolean turnOn) {
		if(turnOn == true) {
			int index = 0;
			// Only the recorded entries are applied, not the spare capacity of the array.
			while(index < gridLines.length && index < gridLineCount) {
				setGridLine(index, gridLines[index]);
				index++;
			}
		}
		else {
			// Turning the lines off clears all of them, including any set by callers, but
			// gridLineCount is not reset.
			setGridLines(null);
		}
	}

	/**
	 * Parses the input time string and converts it to absolute
	 * time representation, e.g. to milliseconds of the time string.
	 * The time format string is used to extract the time from the string.
	 * Time string may represent date/time or simply a long number. If
	 * the format pattern is the default one the time value is expected
	 * as milliseconds otherwise the time is processed as date/time string.
	 * The input string should comply to the format pattern specified
	 * beforehand using the setTimeFormatInput() method.
	 * @see TimeLineChart#setTimeFormatInput(String)
	 * @param value Time string which indicates a specific date and time
	 * with millisecond-level precision.
	 */
	private final long createTime(String value) {
		long time = 0;

		String pattern = dateParser.toPattern();
		// When the default pattern is in use, the value is read as a plain long in milliseconds
		// and not as a date.
		if(value != null && value.length()>0 && pattern != null && pattern.trim().equalsIgnoreCase(I_2.I(12961))) {
			try {
				time = Long.parseLong(value);
			} catch(NumberFormatException nfex) {
				System.out.println(I_2.I(12964)+value);
			}
		}
		else if (value != null && value.trim().length()>0 && dateParser != null) {

			try {
				Date date = dateParser.parse(value.trim());
				if(date != null) {
					time = date.getTime();
				}
			} catch(ParseException parseEx) {
				System.out.println(I_2.I(12992)+value+I_2.I(1131)+dateParser.toPattern());
			}
		}
		// A failed parse or an empty string returns 0, which is the epoch rather than an error
		// marker.
		return time;
	}

	/**
	 * Creates time label from the sample index using the
	 * format pattern for the input dates.
	 * @param sampleIndex sample index for which to create the date time string.
	 * @return The label for the sample's date time point.
	 * @see TimeLineChart#setTimeFormatInput(String)
	 */
	public final String createTimeLabelBySample(int sampleIndex) {
		// This is the inverse of the slot mapping; for example, slot 3 at a 10 s scale gives
		// lowerTime + 30000 ms.
		long time = (long) (sampleIndex*timeScale * 1000) + lowerTime;

		String timeLabel;
		try {
			// This uses the input pattern, not the output format used by the plotted labels.
			timeLabel = dateParser.format(new Date(time));
		}
		catch(IllegalArgumentException illEx) {
			timeLabel = (new Date(time)).toString();
		}
		return timeLabel;
	} 

	/**
	 * Creates a label for the sample's value from the sample's time slot given by the
	 * sampleIndex parameter.
	 * The method constructs the label according to chart's label
	 * preferencies.
	 * @see TimeLineChart#setTimeFormatOut(String)
	 * @param seriesIndex The zero based series index.
	 * @param sampleIndex The index of the sample, starting from the most
	 * left sample.
	 * @param includeSeriesLabel <code>true</code> to include current series label with
	 * the sample label.
	 * @param labelStyle A label's style code.
	 * @return A label string for the sample.
	 */
	protected final String constructLabel(int seriesIndex, int sampleIndex, boolean includeSeriesLabel, int labelStyle) {
	
		if(seriesIndex < 0 || seriesIndex >= getSeriesCount())
			return "";
		if(sampleIndex < 0 || sampleIndex >= getSampleCount())
			return "";
	
		// determine which labels can be drawn for the styles
		boolean drawSeriesLabel = (includeSeriesLabel
								   && isSeriesLabelsOn() && getSeriesLabelStyle() == labelStyle);
		// Sample label style 4 is handled as style 3 when deciding whether the sample label is
		// drawn at this style.
		int sampleLabelStyle = (getSampleLabelStyle() == 4 ? 3 :
								getSampleLabelStyle());
		boolean drawSampleLabel = (isSampleLabelsOn() && sampleLabelStyle == labelStyle);
		boolean drawValueLabel = (isValueLabelsOn(seriesIndex) &&
								 getValueLabelStyle() == labelStyle);

		String seriesSeparator = (labelStyle == 3 ? I_2.I(10701) : I_2.I(5089));

		String label = "";

		// check series label
		if(drawSeriesLabel) {
			String seriesLabel = getSeriesLabel(seriesIndex);
			if(seriesLabel != null) {

				label += seriesLabel;
				if(!seriesLabel.endsWith(I_2.I(4551)) &&
					drawSampleLabel && getSampleLabel(sampleIndex) != null) {
					label += seriesSeparator;
				}
			}
		}

		// The text comes from timeLabels, which is filled only by setTimePlots(); labels set
		// through setTimeLabels() are not used here.
		if(drawSampleLabel && timeLabels != null && sampleIndex < timeLabels.length
			&& timeLabels[sampleIndex] != null) {
			label += timeLabels[sampleIndex];
		}

		// get the extra labels if the value can be drawn
		if(drawValueLabel) {
			// A prefix or suffix specific to the series takes precedence over the general one.
			String prefixLabel = getLabel(I_2.I(11111)+seriesIndex);
			if(prefixLabel == null) {
				prefixLabel = getLabel(I_2.I(11076));
			}
			String suffixLabel = getLabel(I_2.I(11129)+seriesIndex);
			if(suffixLabel == null) {
				suffixLabel = getLabel(I_2.I(11093));
			}

			String newLabel = "";

			// see if the previous has a border and the prefix too
			if(label.length() > 0) {

				String valueLabel = formatSeriesNumber(seriesIndex, getSampleValue(seriesIndex, sampleIndex));

				newLabel = (prefixLabel != null ? prefixLabel+valueLabel : valueLabel);

				if(suffixLabel != null) {
					newLabel += suffixLabel;
				}

				// The separator is added only when neither side already supplies that delimiter,
				// so it is never doubled.
				if(!label.endsWith(I_2.I(4551)) && !newLabel.startsWith(I_2.I(4551))) {
					label += seriesSeparator+newLabel;
				}
				else {
					label += newLabel;
				}
			}
			else {
				// no label check for the others

				String valueLabel = formatSeriesNumber(seriesIndex, getSampleValue(seriesIndex, sampleIndex));

				newLabel = (prefixLabel != null ? prefixLabel+valueLabel : valueLabel);

				if(suffixLabel != null) {
					newLabel += suffixLabel;
				}

				label += newLabel;
			}
		}

		return label;
	}
}
