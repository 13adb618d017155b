package com.bridalix.chart.ext;

import strings.StringTable;

import com.bridalix.chart.Chart;
import com.bridalix.chart.LineChart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * TimeLineChart class represents a line chart with a time scale. Time values are mapped to sample
 * positions between the lower and the upper time, each sample covering the time scale in seconds.
 */

public class TimeLineChart extends LineChart {

  /** Required when parsing value strings */
  private SimpleDateFormat dateParser;

  /** Required when creating sample labels */
  private SimpleDateFormat dateFormat;

  /** Current input pattern for time values */
  private String dateParserPattern;

  /** Range lower time */
  private long lowerTime = 0;

  /** Range upper time */
  private long upperTime = 0;

  /** Seconds covered by one sample */
  private double timeScale = 1;

  /** Automatically set time labels and default grid lines */
  private boolean autoTimeLabelsOn;

  /** Automatically derived time labels */
  private String [] timeLabels;

  /** Available default grid lines */
  private double [] gridLines;

  /** Number of available default grid lines */
  private int gridLineCount;




  /**
   * Creates a TimeLineChart instance.
   *
   */

  public TimeLineChart() {
    dateParserPattern = StringTable.get(-28852);
    dateFormat = new SimpleDateFormat();
    gridLines = new double [1000];
    try {
      // Component.getLocale throws when no locale can be found, for example before the component
      // has a parent, so the default locale is used instead.
      dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
    } catch (final java.awt.IllegalComponentStateException e) {
      dateParser = new SimpleDateFormat(dateParserPattern);
    }
    // Parsing is strict, so an out-of-range field such as month 13 fails instead of rolling over.
    dateParser.setLenient(false);
    setSampleLabelsOn(true);
    setConnectedLinesOn(-1, true);
  }




  /**
   * Resets the chart to its default state.
   *
   */

  public final void reset() {
    timeScale = 1;
    dateParserPattern = StringTable.get(-28852);
    super.reset();
    try {
      dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
    } catch (final java.awt.IllegalComponentStateException e) {
      dateParser = new SimpleDateFormat(dateParserPattern);
    }
    dateParser.setLenient(false);
    setSampleLabelsOn(true);
    setConnectedLinesOn(-1, true);
  }




  /**
   * Defines input pattern for time values. An empty pattern reapplies the current pattern.
   *
   * @param format Format string
   */

  public final void setTimeFormatInput(final String format) {
    // A null or blank pattern keeps the stored pattern and only applies it to the parser again.
    if (format != null && format.trim().length() > 0) {
      dateParser.applyPattern(format);
      dateParserPattern = format;
    } else dateParser.applyPattern(dateParserPattern);
  }



  /**
   * Retrieves input pattern for time values.
   *
   */

  public final String getTimeFormatInput() {
    return dateParserPattern;
  }




  /**
   * Defines locale for time parsing. This locale has to match the locale used to create the time
   * strings.
   *
   * @param locale Locale language, optionally followed by locale country
   */

  public final void setTimeFormatInputLocale(final String locale) {
    String localeText = locale;
    Locale gotLocale = null;
    if (localeText != null && localeText.length() > 0) {
      StringTokenizer localeTokens = new StringTokenizer(localeText, StringTable.get(2804));
      if (localeTokens.hasMoreTokens()) {
        String localeLanguage = localeTokens.nextToken();
        String localeCountry = localeLanguage;
        if (localeTokens.hasMoreElements()) localeCountry = localeTokens.nextToken();
        // A single token is used as both language and country, so "fr" gives language and country
        // "FR".
        gotLocale = new Locale(localeLanguage.toUpperCase(), localeCountry.toUpperCase());
      }
    }
    if (gotLocale != null) {
      // A new parser is built here, so only the stored input pattern carries over to it.
      dateParser = new SimpleDateFormat(dateParserPattern, gotLocale);
    } else {
      try {
        dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
      } catch (final java.awt.IllegalComponentStateException e) {
        dateParser = new SimpleDateFormat(dateParserPattern);
      }
    }
  }




  /**
   * Defines format for sample labels generated from time values. An empty format applies the input
   * pattern.
   *
   * @param format  Format string
   */

  public final void setTimeFormatOut(final String format) {
    // An empty output format falls back to the input pattern.
    if (format != null && format.trim().length() > 0) dateFormat.applyPattern(format);
    else dateFormat.applyPattern(dateParserPattern);

    try {
      // This is a trial format of the current time; a failure is only printed, and the pattern
      // stays applied.
      dateFormat.format(new Date());
    } catch (final IllegalArgumentException e) {
      System.out.println(StringTable.get(-28783) + format);
    }
  }




  /**
   * Defines output locale for time values in chart sample labels.
   *
   * @param locale Locale language, optionally followed by locale country
   */

  public final void setTimeFormatOutLocale(final String locale) {
    String localeText = locale;
    Locale gotLocale = null;
    if (localeText != null && localeText.length() > 0) {
      StringTokenizer localeTokens = new StringTokenizer(localeText, StringTable.get(2804));
      if (localeTokens.hasMoreTokens()) {
        String localeLanguage = localeTokens.nextToken();
        String localeCountry = localeLanguage;
        if (localeTokens.hasMoreElements()) localeCountry = localeTokens.nextToken();
        gotLocale = new Locale(localeLanguage.toUpperCase(), localeCountry.toUpperCase());
      }
    }
    if (gotLocale != null) {
      // The current output pattern is kept, and only the locale changes.
      dateFormat = new SimpleDateFormat(dateFormat.toPattern(), gotLocale);
    } else {
      try {
        dateFormat = new SimpleDateFormat(dateFormat.toPattern(), getLocale());
      } catch (final java.awt.IllegalComponentStateException e) {
        dateFormat = new SimpleDateFormat(dateFormat.toPattern());
      }
    }
  }





  /**
   * Retrieves format for time axis values
   */

  public final String getTimeFormatOut() {
    return dateFormat.toPattern();
  }





  /**
   * Defines lower time value
   *
   * @param lowerTime Lower time value
   */

  public final void setLowerTime(final String lowerTime) {
    // A blank value keeps the current lower time, and an unparseable one gives 0 from createTime.
    if (lowerTime != null && lowerTime.trim().length() > 0) this.lowerTime = createTime(lowerTime);
    // The upper time is raised so the range never becomes negative.
    upperTime = Math.max(this.lowerTime, upperTime);
  }




  /**
   * Retrieves lower valid time value with respect to current date and time format
   */

  public final String getLowerTime() {
    return dateFormat.format(new Date(lowerTime));
  }




  /**
   * Defines upper time value
   *
   * @param upperTime Upper time value
   */

  public final void setUpperTime(final String upperTime) {
    if (upperTime != null && upperTime.trim().length() > 0) this.upperTime = createTime(upperTime);
    // The lower time is lowered so the range never becomes negative.
    lowerTime = Math.min(lowerTime, this.upperTime);
  }




  /**
   * Retrieves upper valid time value with respect to current date and time format
   */

  public final String getUpperTime() {
    return dateFormat.format(new Date(upperTime));
  }





  /**
   * Defines time scale. When plotting data, this value defines the time range between plot
   * positions on the time line.
   *
   * @param timeScale in seconds
   */

  public final void setTimeScale(final double timeScale) {
    this.timeScale = timeScale;
    // Example: a range of 60 000 ms with timeScale 10 gives 6 intervals, so 7 samples and an axis
    // of 0..6. The count is computed only here, so set the lower and upper times first.
    final int sampleCount = (int)(Math.round((upperTime - lowerTime) / (this.timeScale * 1000)));
    setSampleCount(sampleCount +1);
    setSampleAxisRange(0.0, sampleCount);
  }




  /**
   * Retrieves time scale.
   *
   */

  public final double getTimeScale() {
    return timeScale;
  }





  /**
   * Determines whether sample labels and default grid lines are set according to time values.
   *
   * @param on
   */

  public final void setAutoTimeLabelsOn(final boolean on) {
    autoTimeLabelsOn = on;
  }




  /**
   * Verifies if autoTimeLabels is on. Default for autoTimeLabels is off.
   *
   */

  public final boolean isAutoTimeLabelsOn() {
    return autoTimeLabelsOn;
  }




  /**
   * Plots time values for a series. Each string holds a time in the input format, followed by the
   * value at that time. Times outside the lower and upper time are ignored.
   *
   * @param series
   * @param timeValues Time strings
   */

  public final void setTimePlots(final int series, final String [] timeValues) {
    if (series >= 0 && timeValues != null && timeValues.length > 0) {
      // The array grows with 1000 spare slots so that repeated calls rarely copy.
      if (gridLines.length < gridLineCount + timeValues.length) {
        final double [] newGridLines = new double [gridLineCount + timeValues.length + 1000];
        System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);
        gridLines = newGridLines;
      }
      // A shorter array is replaced by a fresh one, so time labels from earlier calls are lost
      // once the sample count has grown.
      if (timeLabels == null || timeLabels.length < getSampleCount()) timeLabels = new String [getSampleCount()];
      for (int s = 0; s < timeValues.length; s++) {
        if (timeValues[s] != null) {
          final String [] values = Chart.getStringValues(timeValues[s], StringTable.get(18395));
          // Long.MIN_VALUE keeps an entry with no parts below the range, and a missing or bad
          // value is plotted as NaN.
          long time = Long.MIN_VALUE;
          double value = Double.NaN;
          if (values != null && values.length >= 1) {
            time = createTime(values[0]);
          }
          if (values != null && values.length >= 2) {
            try {
              value = Double.valueOf(values[1]).doubleValue();
            } catch (final NumberFormatException e) {
              System.out.println(StringTable.get(-29793) + timeValues[s]);
            }
          }
          if (time >= lowerTime && time <= upperTime) {
            // Example: lowerTime 0, time 25 000 ms and timeScale 10 give round(2.5) = sample 3.
            final int sample = (int)Math.round((time - lowerTime) / (timeScale * 1000));
            try {
              // Determine position in chart
              setSampleValue(series, sample, value);
              // Get formatted time value
              final String timeLabel = dateFormat.format(new Date(time));
              // IMPORTANT: Copy time label!
              timeLabels[sample] = new String(timeLabel);
              if (autoTimeLabelsOn) setSampleLabel(sample, timeLabel);
            } catch (final IllegalArgumentException e) { }
            // The grid line is recorded even when the calls above throw. Nothing in this class
            // ever lowers gridLineCount, so positions build up across calls.
            if (autoTimeLabelsOn) gridLines[gridLineCount++] = sample;
          }
        }
      }
    }
  }




  /**
   * Defines sample labels and default grid lines from time values. Each string is assumed to
   * represent a time value using the input format.
   *
   * @param timeValues Time strings
   */

  public final void setTimeLabels(final String [] timeValues) {
    if (timeValues != null && timeValues.length > 0) {
      if (gridLines.length < gridLineCount + timeValues.length) {
        final double [] newGridLines = new double [gridLineCount + timeValues.length + 1000];
        System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);
        gridLines = newGridLines;
      }
      for (int s = 0; s < timeValues.length; s++) {
        if (timeValues[s] != null) {
          final long time = createTime(timeValues[s]);
          if (time >= lowerTime && time <= upperTime) {
            final int sample = (int)Math.round((time - lowerTime) / (timeScale * 1000));
            try {
              // These labels do not go into timeLabels, so constructLabel does not show them.
              setSampleLabel(sample, dateFormat.format(new Date(time)));
            } catch (final IllegalArgumentException e) { }
            // Unlike setTimePlots, this records a grid line whether or not auto time labels are
            // on.
            gridLines[gridLineCount++] = sample;
          }
        }
      }
    }
  }




  /**
   * Determines if default grid lines should be displayed.
   *
   * @param on
   */

  public final void setDefaultGridLinesOn(final boolean on) {
    if (on) {
      // The collected positions fill grid line slots 0..gridLineCount-1; turning this off clears
      // all grid lines.
      for (int i = 0; i < gridLines.length && i < gridLineCount; i++) setGridLine(i, gridLines[i]);
    } else setGridLines(null);
  }




  /**
   * Converts a time string to milliseconds using the input pattern. Returns 0 if the string can't
   * be parsed.
   *
   * @param timeValue
   */

  private final long createTime(final String timeValue) {
    long time = 0;
    final String parserPattern = dateParser.toPattern();
    // While the parser holds the default pattern, a time string is read as a plain millisecond
    // number.
    if (timeValue != null && timeValue.length() > 0 && parserPattern != null && parserPattern.trim().equalsIgnoreCase(StringTable.get(-28852))) {
      try {
        time = Long.parseLong(timeValue);
      } catch (final NumberFormatException e) {
        System.out.println(StringTable.get(-28849) + timeValue);
      }
    } else if (timeValue != null && timeValue.trim().length() > 0 && dateParser != null) {
      try {
        // A failed parse leaves time at 0, so a bad string falls on that instant and is not
        // skipped.
        final Date dateValue = dateParser.parse(timeValue.trim());
        if (dateValue != null) time = dateValue.getTime();
      } catch (final java.text.ParseException e) {
        System.out.println(StringTable.get(-28821) + timeValue + StringTable.get(3411) + dateParser.toPattern());
      }
    }
    return time;
  }




  /**
   * Creates a time and date label for a given sample.
   *
   * @param sampleNo
   */

  public final String createTimeLabelBySample(final int sampleNo) {
    // This reverses the sample mapping: sample 3 with timeScale 10 and lowerTime 0 gives 30 000
    // ms. It formats with the input pattern.
    final long time = (long)(sampleNo * timeScale * 1000) + lowerTime;
    String timeLabel;
    try {
      timeLabel = dateParser.format(new Date(time));
    } catch (final IllegalArgumentException e) {
      timeLabel = new Date(time).toString();
    }
    return timeLabel;
  }




  /**
   * Creates the label combination of series label, time label and value label for the given label
   * style, or an empty string.
   *
   * Overrides the constructLabel of its superclass by using time labels as sample labels.
   *
   * @param series
   * @param sample
   * @param forLower
   * @param labelStyle
   */

  protected final String constructLabel(final int series, final int sample, final boolean forLower, final int labelStyle) {
    String result = "";
    // An out-of-range series or sample gives an empty string.
    if (series >= 0 && series < getSeriesCount() && sample >= 0 && sample < getSampleCount()) {
      final boolean labelSeriesOn = forLower && isSeriesLabelsOn() && getSeriesLabelStyle() == labelStyle;
      // Sample label style 4 is placed like style 3.
      final int theSampleLabelStyle = getSampleLabelStyle() == 4 ? 3 : getSampleLabelStyle();
      final boolean labelSampleOn = isSampleLabelsOn() && theSampleLabelStyle == labelStyle;
      final boolean labelValueOn = isValueLabelsOn(series) && getValueLabelStyle() == labelStyle;
      final String lineSeparator = labelStyle == 3 ?
          StringTable.get(-31108) : StringTable.get(7463);
      if (labelSeriesOn) {
        final String labelValue = getSeriesLabel(series);
        if (labelValue != null) {
          result = result + labelValue;
          // Do not separate series label, if a) ending with the marker string or b) there is no sample label
          if (!labelValue.endsWith(StringTable.get(3294))) {
            // The check looks at the plain sample label, but the text added below comes from
            // timeLabels.
            if (labelSampleOn && getSampleLabel(sample) != null) result = result + lineSeparator;
          }
        }
      }
      // The sample text comes only from timeLabels, which setTimePlots fills.
      if (labelSampleOn && timeLabels != null && sample < timeLabels.length && timeLabels[sample] != null) {
        result = result + timeLabels[sample];
      }

      if (labelValueOn) {
        // A per-series prefix takes precedence, and the general key is used when no per-series
        // prefix is defined. The suffix follows the same rule.
        String labelValue = getLabel(StringTable.get(-30702) + series);
        if (labelValue == null) labelValue = getLabel(StringTable.get(-30737));
        String labelValueEnd = getLabel(StringTable.get(-30684) + series);
        if (labelValueEnd == null) labelValueEnd = getLabel(StringTable.get(-30720));
        // A separator is added only when some text comes before the value.
        if (result.length() > 0) {
          String valueString = formatSeriesNumber(series, getSampleValue(series, sample));
          if (labelValue != null) valueString = labelValue + valueString;
          if (labelValueEnd != null) valueString = valueString + labelValueEnd;
          // Do not separate value label if the value label starts or the previous label ends with the marker string
          if (result.endsWith(StringTable.get(3294)) || valueString.startsWith(StringTable.get(3294))) {
            result = result + valueString;
          } else {
            result = result + lineSeparator + valueString;
          }
        } else {
          String valueString = formatSeriesNumber(series, getSampleValue(series, sample));
          if (labelValue != null) valueString = labelValue + valueString;
          if (labelValueEnd != null) valueString = valueString + labelValueEnd;
          result = result + valueString;
        }
      }

    }
    return result;
  }

}
