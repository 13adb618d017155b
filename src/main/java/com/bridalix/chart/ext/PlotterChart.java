package com.bridalix.chart.ext;

import strings.Messages;
import com.bridalix.chart.Chart;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.Grid;
import com.bridalix.chart.GridRenderer;
import com.bridalix.chart.Watermark;
import com.bridalix.chart.Legend;
import com.bridalix.chart.LegendRenderer;
import com.bridalix.chart.Renderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**

<p>

PlotterChart is a plotter type chart that renders one or more data series as X/Y coordinate pairs.

<p>

Each series can be drawn as individual point markers or as points connected with lines. In addition,
target lines, user defined grid lines, range labels and per point labels can be displayed.

 @see com.bridalix.chart.ext.PlotterChartRenderer

 */


public class PlotterChart extends GenericChart implements ItemSelectable
{

    /** Range position: left side. */
    public static final int LEFT		       	= 0;

    /** Range position: right side. */
    public static final int RIGHT		       	= 1;

    /** Range position: top side. */
    public static final int TOP		       	= 2;

    /** Range position: bottom side. */
    public static final int BOTTOM		       	= 3;

    /** Style for the <code>setTargetValueLine</code> method. No label. */
    public static final int TARGET_LINE_NO_LABEL 	= 0;

    /** Style for the <code>setTargetValueLine</code> method. Present label. */
    public static final int TARGET_LINE_ID_LABEL 	= 1;

    /** Style for the <code>setTargetValueLine</code> method. Present value. */
    public static final int TARGET_LINE_VALUE_LABEL	= 2;

    /** Style for the <code>setTargetValueLine</code> method. Present label and value. */
    public static final int TARGET_LINE_ID_AND_VALUE_LABEL 	= 3;

    /** Horizontal orientation. */
    public static final int HORIZONTAL		= 0;

    /** Vertical orientation. */
    public static final int VERTICAL		= 1;

    /** Label style: centered. */
    public static final int CENTER		= 0;

    /** Label style: over. */
    public static final int OVER		= 1;

    /** Label style: under. */
    public static final int UNDER		= 2;

    /** Label style: below. */
    public static final int BELOW		= 3;

    /**
    Label style: floating.

    @see com.bridalix.chart.ext.PlotterChart#isFloatingOnLegendOn
    @see com.bridalix.chart.ext.PlotterChart#setFloatingOnLegendOn
    */
    public static final int FLOATING		= 4;

    /** Label style: below and floating. */
    public static final int BELOW_AND_FLOATING	= 5;

    /** Label style: at the side. */
    public static final int SIDE	        	= 6;

    /** Marker for the <code>setPlotStyle</code> methods. A circle. */
    public static final int PLOT_STYLE_CIRCLE 		= 0;

    /** Marker for the <code>setPlotStyle</code> methods. An opaque circle. */
    public static final int PLOT_STYLE_CIRCLE_OPAQUE 	= 1;

    /** Marker for the <code>setPlotStyle</code> methods. A filled circle. Default value. */
    public static final int PLOT_STYLE_CIRCLE_FILLED 	= 2;

    /** Marker for the <code>setPlotStyle</code> methods. A square. */
    public static final int PLOT_STYLE_SQUARE 		= 3;

    /** Marker for the <code>setPlotStyle</code> methods. An opaque square. */
    public static final int PLOT_STYLE_SQUARE_OPAQUE 	= 4;

    /** Marker for the <code>setPlotStyle</code> methods. A filled square. */
    public static final int PLOT_STYLE_SQUARE_FILLED 	= 5;

    /** Marker for the <code>setPlotStyle</code> methods. A diamond. */
    public static final int PLOT_STYLE_DIAMOND 		= 6;

    /** Marker for the <code>setPlotStyle</code> methods. An opaque diamond. */
    public static final int PLOT_STYLE_DIAMOND_OPAQUE	= 7;

    /** Marker for the <code>setPlotStyle</code> methods. A filled diamond. */
    public static final int PLOT_STYLE_DIAMOND_FILLED 	= 8;


    // The number of data series present in the rendered chart.
    private int seriesCount;

    // Visibility of each series.
    private boolean[] seriesOn;

    // The X and Y coordinates of the chart.
    private double[][][] plots;

    // The size of individual plots.
    private int[][] plotSize;

    // The size of data points / individual series.
    private int[] plotSize_all;

    // The way plots should be rendered.
    private int[] plotStyle;

    // Labels for individual plots.
    private String[][] plotLabels;

    // Are there any point based plot labels?
    private boolean plotLabelsOn;

    // Style flag for point based labels.
    private int plotLabelStyle;

    // Labels for values on X-axis.
    private Hashtable XRangeLabels;

    // Do we need do display lines for each distinct X range label specified?
    private Hashtable XRangeLabelLinesOn;

    // Colors for each label on the X-axis.
    private Hashtable XRangeLabelColors;

    // How labels are layed out?
    private int XRangeLabelStyle;

    // Color for the labels on the X-axis. If null then use foreground color.
    private Color XRangeLabelsColor;

    // Colors of the data series.
    private Color[] seriesColors;

    // Range of the X axis.
    private double XUpperRange;
    private double XLowerRange;

    // Range of the Y axis.
    private double YUpperRange;
    private double YLowerRange;

    // Current range of the X axis.
    private double XCurrentUpperRange;
    private double XCurrentLowerRange;

    // Current range of the Y axis.
    private double YCurrentUpperRange;
    private double YCurrentLowerRange;

    // Interval for the values of the X axes.
    private double XRangeInterval;

    // Interval for the values of the Y axes.
    private double YRangeInterval;

    // Number of decimals for the values on the X-axis, -1 for automatic.
    private int XRangeDecimalCount;

    // Number of decimals for the values on the Y-axis, -1 for automatic.
    private int YRangeDecimalCount;

    // Maximum number of X value lines. Integer.MAX_VALUE means no limit.
    private int XMaxValueLineCount;

    // Maximum number of Y value lines. Integer.MAX_VALUE means no limit.
    private int YMaxValueLineCount;

    // Do we need to a show X axis?
    private boolean XAxisOn;

    // Do we need to show a Y axis?
    private boolean YAxisOn;

    // Which ranges are shown.
    // LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3.
    private boolean[] rangeOn;

    // Shall the renderer have X value lines in use?
    private boolean XValueLinesOn;

    // Shall the renderer have Y value lines in use?
    private boolean YValueLinesOn;

    // Color for the X value lines. Default color is gray.
    private Color XValueLinesColor;

    // Color for the Y value lines. Default is as with the X value lines.
    private Color YValueLinesColor;

    // Colors for the ranges. Null values here indicate that the foreground
    // color should be used.
    private Color[] rangeColor;

    // Target lines by name.
    Hashtable targetsLabel;
    Hashtable targetsValue;
    Hashtable targetsColor;

    // Label style of each target line.
    Hashtable targetsStyle;

    // Target labels position, 0 if before value and 1 if after value.
    private int targetLabelsPosition;

    // Background of the Chart data rendering area.
    private Color chartBackground;
    private Color chartForeground;

    // Other subparts of the graph.
    private Color XAxisColor;
    private Color YAxisColor;

    // Grid lines defining by user.
    private double[] gridLines;

    // Colors of the gridlines defined by user. Foreground color when not set.
    private Color[] gridLineColors;

    // Currently recommended size of the component.
    private Dimension preferredSize;

    // Are we about to use automatic repaint for the component?
    private boolean automaticRepaintOn;

    // Whether each series is connected by lines, and the widths of the lines.
    private boolean[] connectedLinesOn;
    private int[] lineWidth;

    int	mouseOverSampleIndex;		// used saving temporary mouse position
    int	mouseOverSeriesIndex;		// used saving temporary mouse position

    // Chart interaction listeners.
    private Vector listeners;

    // String labels for each series.
    private String[] seriesLabels;

    // Colors for the series labels.
    private Color[] seriesLabelColors;

    // Marker for rendering the series labels.
    private int seriesLabelStyle;

    // Are series labels usable at all?
    private boolean seriesLabelsOn;

    // Marker for rendering the series values.
    private int valueLabelStyle;

    // Shall we display the labels after X value?
    private boolean[] XValueLabelsOn;

    // Shall we display the labels after Y value?
    private boolean[] YValueLabelsOn;

    // Amount of decimal places after the comma delimiter used on the X axis.
    private int[] XValueDecimalCount;

    // Amount of decimal places after the comma delimiter used on the Y axis.
    private int[] YValueDecimalCount;

    // Hashtable containing various string labels.
    private Hashtable labels;

    // Fonts by label name.
    private Hashtable labelFonts;

    // In addition, label angles.
    private Hashtable labelAngles;

    // Floating label setting for the legend.
    private boolean floatingOnLegendOn;

    // Textual title for the chart.
    private String chartTitle;
    private boolean chartTitleOn;

    // Image references by their names.
    private Hashtable images;

    // Image name to be rendered as background.
    private String gridImage;

    // Image name to be rendered for the plots of all series.
    private String plotImage;

    // Image names for each series.
    private String[] plotImages_all;

    // Amount of insets we should use for plotting from each side of the
    // component.
    private Insets graphInsets;

    // Are to automatically adjust the grid for displayed labels / legend?
    // LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3.
    private boolean[] gridAdjustment;

    // Current locale, if any.
    private Locale currentLocale;

    // Thousands delimiter, if any.
    private String thousandsDelimiter;

    // URLs by point key.
    private Hashtable urlList;

    // Was automatic spacing for labels under X axis turned on?
    private boolean autoLabelSpacingOn;

    // Data plot sample sorting by the ordinate values on / off settings.
    private boolean[] plotSortingOn;


    // Zoom capabilities.
    private boolean zoomOn;

    // Range formatters.
    private NumberFormat[] rangeFormatters;

    // Marker for range value adjuster utilization.
    private boolean[] rangeAdjusterOn;

    // Number formatter in use.
    private NumberFormat numberFormatter;

    // A reusable point object.
    private Point mousePosition;

    // MediaTracker for the images in use.
    private MediaTracker imageTracker;

    // Selected series/sample index.
    private int selectedSeries;
    private int selectedSample;

    // Last selected series/sample index. These are needed for the labels to appear and disapper.
    private int lastSelectedSeries;
    private int lastSelectedSample;

    // Frame used to create images when the component cannot create them.
    private Frame servletFrame;

    // Watermark and version information.
    private Watermark versionInfo;

    // Default colors for series.
    private static Color[] DEFAULT_SERIES_COLORS = { new Color(132, 130, 255), new Color(132, 32, 99), new Color(165, 227, 231),
        new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198), new Color(198, 195, 255), new Color(0, 0, 132),
        new Color(255, 0, 255), new Color(255, 255, 0), new Color(0, 255, 255), new Color(132, 0, 132), new Color(132, 0, 0),
        new Color(0, 130, 132), new Color(0, 0, 255), new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206),
        new Color(255, 255, 156), new Color(255, 255, 198) };

    // Image class loaded by reflection for off-screen images.
    private Class bufferedImageClass;
    private Constructor bufferedImageConstructor;
    private boolean bufferedImageClass_tried_loading;
    private int TYPE_INT_RGB;

    /**

    Constructor which initializes a PlotterChart with a single series.

    */

    public PlotterChart()
    {
        this(1);
    }


    /**

    Constructor which initializes a PlotterChart with a given set of series.

    @param seriesCount Data series (lines) count.

    */

    public PlotterChart(int seriesCount)
    {
        grid = new PlotterGrid(this);
        gridRenderer = new PlotterGridRenderer(this);
        renderer = new PlotterChartRenderer(this);
        chartType = Messages.message(244);
        numberFormatter = NumberFormat.getInstance();

        old_cursor = null;
        new_cursor = Renderer.DEFAULT_CURSOR;
        setCursor(new_cursor);

        // Legends on by default.
        floatingOnLegendOn = true;

        // Watermark with the version information.
        try
        {
            versionInfo = new Watermark();
            versionInfo.version = PlotterChart.getVersion();
        }
        catch (Throwable t)
        {
            // Any failure while creating the watermark, errors included, becomes an
            // IllegalAccessError, so construction fails.
            throw new java.lang.IllegalAccessError(Messages.message(10568));
        }

	// Listen to required event types.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // seriesCount must not be negative. It sizes the arrays directly and, unlike in
        // setSeriesCount, is not raised to 1.
        seriesOn = new boolean[seriesCount];
        // Each series starts with no samples; the inner dimension 3 has no effect on empty rows.
        plots = new double[seriesCount][0][3];
        plotSize = new int[seriesCount][0];
        plotSize_all = new int[seriesCount];
        plotStyle = new int[seriesCount];
        plotLabels = new String[seriesCount][0];
        plotLabelsOn = false;
        plotLabelStyle = BELOW_AND_FLOATING;
        XRangeLabels = new Hashtable();
        XRangeLabelLinesOn = new Hashtable();
        XRangeLabelColors = new Hashtable();
        XRangeLabelStyle = BOTTOM;
        connectedLinesOn = new boolean[seriesCount];
        lineWidth = new int[seriesCount];
        plotSortingOn = new boolean[seriesCount];

        for (int i = 0; i < seriesCount; i++)
        {
            seriesOn[i] = true;
            plotStyle[i] = PLOT_STYLE_CIRCLE_FILLED;
            lineWidth[i] = 1;
            plotSortingOn[i] = true;
        }

        plotImages_all = new String[seriesCount];

        // automaticRepaintOn is still false at this point, so this call requests no repaint. The
        // setters after it is set to true below do.
        setSeriesColors(null);
        legendSelection = new boolean[seriesCount];

        labels = new Hashtable();
        labelFonts = new Hashtable();
        labelAngles = new Hashtable();

        images = new Hashtable();
        imageTracker = new MediaTracker(this);
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustment = new boolean[4];

        urlList = new Hashtable();
        autoLabelSpacingOn = false;
        seriesLabels = new String[seriesCount];
        seriesLabelColors = new Color[seriesCount];

        XValueLabelsOn = new boolean[seriesCount];
        YValueLabelsOn = new boolean[seriesCount];
        XValueDecimalCount = new int[seriesCount];
        YValueDecimalCount = new int[seriesCount];

        preferredSize = new Dimension(300, 200);

        automaticRepaintOn = true;

        selectedSeries = -1;
        selectedSample = -1;
	listeners = new Vector();

        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;

	// The lower bounds keep their default of 0, so both axes start as 0..100 with the current
	// range equal to the full range.
	XUpperRange = 100;
	YUpperRange = 100;
	XCurrentUpperRange = XUpperRange;
	YCurrentUpperRange = YUpperRange;
        XAxisOn = true;
        YAxisOn = true;
        rangeOn = new boolean[4];	// 0: LEFT, 1: RIGHT, 2: TOP, 3: BOTTOM.
        rangeOn[LEFT] = true;
        rangeOn[BOTTOM] = true;
        rangeColor = new Color[4];	// 0: LEFT, 1: RIGHT, 2: TOP, 3: BOTTOM.

        rangeFormatters = new NumberFormat[2];

        // Integer.MAX_VALUE is the no-limit marker; the getters report it as -1.
        XMaxValueLineCount = Integer.MAX_VALUE;
        YMaxValueLineCount = Integer.MAX_VALUE;
        rangeAdjusterOn = new boolean[4];
        XValueLinesOn = true;
        YValueLinesOn = true;
		targetsLabel		= new Hashtable();
        targetsValue		= new Hashtable();
        targetsColor		= new Hashtable();
        targetsStyle		= new Hashtable();
        mousePosition 		= new Point();

        setBackground(new Color(0xE7, 0xDD, 0xE7));
        setFont(new Font(Messages.message(1828), Font.PLAIN, 11));
        setFont(Messages.message(2572), new Font(Messages.message(1828), Font.BOLD, 14));
        setFont(Messages.message(10760), new Font(Messages.message(1828), Font.PLAIN, 11));
        chartBackground = Color.white;
        chartForeground = new Color(0x80, 0x80, 0x80);
        setForeground(Color.black);
        setBackground(new Color(0xE7, 0xDD, 0xE7));
        this.seriesCount = seriesCount;
        chartTitle = null;
        chartTitleOn = false;
	setSize(300, 200);

    }


    public final void reset()
    {
	// Returns to one empty series with default settings. Tables are cleared in place, but the
	// listener list is replaced, so registered item listeners are dropped.
	seriesCount = 1;
        plots = new double[seriesCount][0][3];
        plotSize = new int[seriesCount][0];
        plotSize_all = new int[seriesCount];
        plotLabels = new String[seriesCount][0];
        plotLabelsOn = false;
        plotLabelStyle = BELOW_AND_FLOATING;
	XRangeLabels.clear();
        XRangeLabelLinesOn.clear();
        XRangeLabelColors.clear();
        XRangeLabelStyle = BOTTOM;
	lineWidth = new int[1];
	connectedLinesOn = new boolean[1];
        seriesOn = new boolean[1];
	plotSortingOn = new boolean[1];
        plotStyle = new int[seriesCount];
        lineWidth[0] = 1;
        seriesOn[0] = true;
	plotSortingOn[0] = true;
        plotStyle[0] = PLOT_STYLE_CIRCLE_FILLED;
        plotImages_all = new String[seriesCount];

        setSeriesColors(null);
        legendSelection = new boolean[seriesCount];
        seriesLabels = new String[seriesCount];
	floatingOnLegendOn = true;
        displayVersionOn = false;
        images.clear();
        imageTracker = new MediaTracker(this);
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustment = new boolean[4];

        preferredSize = new Dimension(300, 200);
        automaticRepaintOn = true;
	selectedSeries = -1;
	selectedSample = -1;
	listeners = new Vector();
        labels.clear();
        labelFonts.clear();
        labelAngles.clear();
        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;
        urlList.clear();
        autoLabelSpacingOn = false;
	XUpperRange = 100;
	YUpperRange = 100;
	XLowerRange = 0;
	YLowerRange = 0;
	XCurrentUpperRange = XUpperRange;
	YCurrentUpperRange = YUpperRange;
	XCurrentLowerRange = XLowerRange;
	YCurrentLowerRange = YLowerRange;
        XAxisOn = true;
        YAxisOn = true;
        rangeOn = new boolean[4];	// 0: LEFT, 1: RIGHT, 2: TOP, 3: BOTTOM.
        rangeOn[LEFT] = true;
        rangeOn[BOTTOM] = true;
        rangeColor = new Color[4];	// 0: LEFT, 1: RIGHT, 2: TOP, 3: BOTTOM.

        XMaxValueLineCount = Integer.MAX_VALUE;
        YMaxValueLineCount = Integer.MAX_VALUE;
        rangeAdjusterOn = new boolean[4];
        XValueLinesOn = true;
        YValueLinesOn = true;
	targetsLabel.clear();
        targetsValue.clear();
        targetsColor.clear();
        targetsStyle.clear();
	gridLines = null;
        gridLineColors = null;
        seriesLabels = new String[seriesCount];
        seriesLabelColors = new Color[seriesCount];
        XValueLabelsOn = new boolean[seriesCount];
        YValueLabelsOn = new boolean[seriesCount];
        XValueDecimalCount = new int[seriesCount];
        YValueDecimalCount = new int[seriesCount];
        mousePosition = new Point();

        setBackground(new Color(0xE7, 0xDD, 0xE7));
        setFont(new Font(Messages.message(1828), Font.PLAIN, 11));
        setFont(Messages.message(2572), new Font(Messages.message(1828), Font.BOLD, 14));
        chartBackground = Color.white;
        chartForeground = new Color(0x60, 0x60, 0x60);
        setForeground(Color.black);
        setBackground(new Color(0xE7, 0xDD, 0xE7));
        chartTitle = null;
        chartTitleOn = false;
	currentLocale = null;

    }


    final PlotterChartRenderer getRenderer()
    {
        return (PlotterChartRenderer) renderer;
    }


    final Grid getGrid()
    {
        return grid;
    }


    final GridRenderer getGridRenderer()
    {
        return gridRenderer;
    }


    final Legend getLegend()
    {
        return legend;
    }


    final LegendRenderer getLegendRenderer()
    {
        return legendRenderer;
    }


    /**
      Sets the number of series in this chart.<p>


      @param count The new amount of series. Existing data of the remaining series is preserved.
      Values below 1 are treated as 1.<p>

    */

    public final void setSeriesCount(int count)
    {
        // Does nothing when the count is unchanged. Otherwise every per-series array is rebuilt at
        // the new size: existing series keep their data and settings, surplus series are dropped,
        // and new series start empty.
        if (count != getSeriesCount())
        {
        	// Values below 1 become 1, so setSeriesCount(0) on a one-series chart rebuilds the
        	// same single series.
        	seriesCount = Math.max(1, count);
        	double[][][] newPlots = new double[seriesCount][][];

        	for (int s = 0; s < seriesCount; s++)
        	{
            	    if (s < plots.length)
            	    {
                        // Copied rows keep only X and Y, matching the two-column rows created by
                        // setPlots and setPlot.
                        newPlots[s] = new double[plots[s].length][2];

                        for (int p = 0; p < plots[s].length; p++)
                        {
                            newPlots[s][p][0] = plots[s][p][0];
                            newPlots[s][p][1] = plots[s][p][1];
                        }
               	    }
               	    else
                    	newPlots[s] = new double[0][2];

        	}

        	plots = newPlots;
        	int[][] newPlotSize = new int[seriesCount][];

        	for (int s = 0; s < seriesCount; s++)
        	{
            	    if (s < plotSize.length)
            	    {
                	newPlotSize[s] = new int[plotSize[s].length];
                	System.arraycopy(plotSize[s], 0, newPlotSize[s], 0, plotSize[s].length);
            	    }
            	    else
                	newPlotSize[s] = new int[0];
        	}

        	plotSize = newPlotSize;
        	String[][] newPlotLabels = new String[seriesCount][];

        	for (int s = 0; s < seriesCount; s++)
        	{
            	    if (s < plotLabels.length)
            	    {
                	newPlotLabels[s] = new String[plotLabels[s].length];
                	System.arraycopy(plotLabels[s], 0, newPlotLabels[s], 0, plotLabels[s].length);
            	    }
            	    else
                	newPlotLabels[s] = new String[0];
        	}

        	plotLabels = newPlotLabels;
		boolean[] newSeriesOn = new boolean[seriesCount];
        	int[] newPlotSizeAll = new int[seriesCount];

        	int[] newLineWidth = new int[seriesCount];
        	int[] newPlotStyle = new int[seriesCount];
        	boolean[] newConnectedLinesOn = new boolean[seriesCount];
        	boolean[] newPlotSortingOn = new boolean[seriesCount];
        	String[] newSeriesLabels = new String[seriesCount];
        	Color[] newSeriesLabelColors = new Color[seriesCount];

        	boolean[] newXValueLabelsOn = new boolean[seriesCount];
        	boolean[] newYValueLabelsOn = new boolean[seriesCount];
        	int[] newXValueDecimalCount = new int[seriesCount];
        	int[] newYValueDecimalCount = new int[seriesCount];

		System.arraycopy(seriesOn, 0, newSeriesOn, 0, Math.min(seriesOn.length, newSeriesOn.length));
		System.arraycopy(plotSize_all, 0, newPlotSizeAll, 0, Math.min(plotSize_all.length, newPlotSizeAll.length));
		System.arraycopy(plotStyle, 0, newPlotStyle, 0, Math.min(plotStyle.length, newPlotStyle.length));
		System.arraycopy(lineWidth, 0, newLineWidth, 0, Math.min(lineWidth.length, newLineWidth.length));
		System.arraycopy(connectedLinesOn, 0, newConnectedLinesOn, 0, Math.min(connectedLinesOn.length, newConnectedLinesOn.length));
		System.arraycopy(plotSortingOn, 0, newPlotSortingOn, 0, Math.min(plotSortingOn.length, newPlotSortingOn.length));
		System.arraycopy(seriesLabels, 0, newSeriesLabels, 0, Math.min(seriesLabels.length, newSeriesLabels.length));
		System.arraycopy(seriesLabelColors, 0, newSeriesLabelColors, 0, Math.min(seriesLabelColors.length, newSeriesLabelColors.length));
		System.arraycopy(XValueLabelsOn, 0, newXValueLabelsOn, 0, Math.min(XValueLabelsOn.length, newXValueLabelsOn.length));
		System.arraycopy(YValueLabelsOn, 0, newYValueLabelsOn, 0, Math.min(YValueLabelsOn.length, newYValueLabelsOn.length));
		System.arraycopy(XValueDecimalCount, 0, newXValueDecimalCount, 0, Math.min(XValueDecimalCount.length, newXValueDecimalCount.length));
		System.arraycopy(YValueDecimalCount, 0, newYValueDecimalCount, 0, Math.min(YValueDecimalCount.length, newYValueDecimalCount.length));

        	// Defaults for added series only: visible, sorted, filled circle, line width 1, and
        	// series-wide size 0. Connected lines, labels and decimal counts start as false, null
        	// and 0.
        	for (int i = plotSize_all.length; i < newPlotSizeAll.length; i++)
        	{
            	    newSeriesOn[i] = true;
		    newPlotSortingOn[i] = true;
            	    newPlotSizeAll[i] = 0;
            	    newPlotStyle[i] = PLOT_STYLE_CIRCLE_FILLED;
            	    newLineWidth[i] = 1;
         	}


        	seriesOn = newSeriesOn;
        	plotSize_all = newPlotSizeAll;
        	plotStyle = newPlotStyle;
        	lineWidth = newLineWidth;
        	connectedLinesOn = newConnectedLinesOn;
		plotSortingOn = newPlotSortingOn;
        	seriesLabels = newSeriesLabels;
        	seriesLabelColors = newSeriesLabelColors;
        	XValueLabelsOn = newXValueLabelsOn;
        	YValueLabelsOn = newYValueLabelsOn;
        	XValueDecimalCount = newXValueDecimalCount;
        	YValueDecimalCount = newYValueDecimalCount;
		// legendSelection follows the number of legend labels. These may come from the legend
		// rather than from the series count.
		String[] legendLabels = getLegendLabels();

        	if (legendSelection.length != legendLabels.length)
        	{
            	    boolean[] newLegendSelection = new boolean[legendLabels.length];
            	    System.arraycopy(legendSelection, 0, newLegendSelection, 0, Math.min(legendSelection.length, newLegendSelection.length));
            	    legendSelection = newLegendSelection;
        	}

        	autoRepaint();
        }

    }


    /**
     *
     * Sets all series visibility state to given state.
     *
     * @param state <code>true</code> for all series visible, <code>false</code> for no series visible.
     *
     */

    public final void setSeriesOn(boolean state)
    {
        for (int i = 0; i < seriesOn.length; i++)
            setSeriesOn(i, state);
    }

    /**
     *

     * Sets visibility state of a specified series.
     *
     * @param state <code>true</code> for visible, <code>false</code> for not visible.

     *
     */

    public final void setSeriesOn( int index, boolean state )
    {
        // Index errors surface as an IllegalArgumentException with the index appended to
        // Messages.message(11148), the pattern the other per-series accessors follow.
        try {
            seriesOn[index] = state;
        } catch ( IndexOutOfBoundsException e ) {
            throw new IllegalArgumentException( Messages.message( 11148 ) + index );
        }

        autoRepaint();
    }


    /**
      Returns whether or not the specified series is visible.

      @param index The index of the series.
      @return Series visibility state. <code>false</code> if not visible and <code>true</code> if visible.

    */

    public final boolean isSeriesOn(int index)
    {
        try
        {
            return seriesOn[index];
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + index);
        }

    }


    /**
     *

     * Always returns <code>false</code>.
     *
     * @param seriesIndex The index of the series.
     * @return <code>false</code>.

     *
     */

    public final boolean isSeriesEmpty(int seriesIndex)
    {
        return false;
    }


    /**
     * Constructs a string for a label under X or Y axes.
     *
     * @param axisLocation LEFT, RIGHT, BOTTOM or TOP.
     * @param rangeIndex Bound range index.
     * @param rangeCount Range count.
     * @param autoLabelSpacingOn Not used.
     * @param defScaleLabel Not used.
     *
     * @return The label constructed by the renderer.
     */

    protected final String constructLabel(int axisLocation, int rangeIndex, int rangeCount, boolean autoLabelSpacingOn, String defScaleLabel)
    {
        return ((PlotterChartRenderer) renderer).constructLabel(axisLocation, rangeIndex, rangeCount);
    }


    /**
        Always returns Double.MAX_VALUE.
    */

    protected final double getHighestValue(int seg)
    {
        return Double.MAX_VALUE;
    }


    /**
        Always returns Double.MIN_VALUE.
    */

    protected final double getLowestValue(int seg)
    {
        return Double.MIN_VALUE;
    }


    /**
     * Sets the title text of this chart.
     *
     * @param title Title text.
    */

    public final void setTitle(String title)
    {
        chartTitle = title;
        // A title change alters the layout, so the graph bounds are recomputed.
        needGraphBounds = true;
        autoRepaint();
    }


    /**
     * Returns the title text of this chart.
     *
     * @return Title text.
    */

    public final String getTitle()
    {
        return chartTitle;
    }


    /**
     * Sets the visibility of the chart title on or off.
     *
     * @param state State of the title rendering.
    */

    public final void setTitleOn(boolean state)
    {
    	if (state != chartTitleOn)
    	{
            chartTitleOn = state;
            needGraphBounds = true;
            autoRepaint();
        }
                
    }


    /**
     * Returns the chart title visibility state of this chart.
     *
     * @return title visibility.
    */

    public final boolean isTitleOn()
    {
    	return chartTitleOn;
    }


    /**
      Returns the number of series.
    */

    public final int getSeriesCount()
    {
        return seriesCount;
    }


    /**
     * Returns the highest amount of data samples inside any individual series.
     *
     * @return Current sample count.
    */

    public final int getSampleCount()
    {
        int max = 0;
        for (int seriesIndex = 0; seriesIndex < plots.length; seriesIndex++)
            max = Math.max(max, getSampleCount(seriesIndex));
        return max;
    }


    /**
      Returns the total number of data samples available from a certain data
      series.

      @param seriesIndex The zero-based index of the data series.
      @return The number of data samples.
    */

    public final int getSampleCount(int seriesIndex)
    {
         // Indexes past the last series count as empty.
         if (seriesIndex < plots.length)
             return plots[seriesIndex].length;
         else
             return 0;
    }


    /**
     * Sets plots for this chart. The given data should be an array of X and Y coordinate pairs as an two dimensional array.
     *
     * @param seriesIndex The series to which the given plots are associated to.
     * @param newPlots A two dimensional array of X and Y coordinate pairs.
    */

    public final void setPlots(int seriesIndex, double[][] newPlots)
    {
        setPlots(seriesIndex, newPlots, 0);
    }


    /**
     * Sets plots for this chart. The given data should be an array of X and Y coordinate pairs as an two dimensional array.
     *
     * @param seriesIndex The series to which the given plots are associated to.
     * @param newPlots A two dimensional array of X and Y coordinate pairs.
     * @param newPlotSizes Plot size for the whole series.
    */
    public final void setPlots(int seriesIndex, double[][] newPlots, int newPlotSizes)
    {
        // Every point gets size 0, so no per-point size is written. The series-wide size is stored
        // right after the call.
        int[] plotSizes = new int[newPlots.length];

        for (int i = 0; i < plotSizes.length; i++)
            plotSizes[i] = 0;

        setPlots(seriesIndex, newPlots, plotSizes);
        plotSize_all[seriesIndex] = newPlotSizes;
    }


    /**
     * Sets plots for this chart. The given data should be an array of X and Y coordinate pairs as an two dimensional array.
     *
     * @param seriesIndex The series to which the given plots are associated to.
     * @param newPlots A two dimensional array of X and Y coordinate pairs.
     * @param newPlotSizes Custom sizes for individual samples to be overwritten from the default sizes, if any.
     */

    public final void setPlots(int seriesIndex, double[][] newPlots, int[] newPlotSizes)
    {
    	// Null data or an unknown series is ignored without an error and without a repaint.
    	if (newPlots == null || seriesIndex >= getSeriesCount() || seriesIndex < 0)
            return;

        // Works on a three-column copy so each point's custom size travels with it while sorting.
        // Column 2 stays 0 where no size was given, and the caller's array is never reordered.
        double[][] sortedPlots = new double[newPlots.length][3];

        for (int i = 0; i < newPlots.length; i++)
        {
            sortedPlots[i][0] = newPlots[i][0];
            sortedPlots[i][1] = newPlots[i][1];
            if (newPlotSizes != null && i < newPlotSizes.length)
                sortedPlots[i][2] = newPlotSizes[i];
        }

        // Sorting also swaps the series' plotLabels entries, so existing labels move with their
        // points.
        if (plotSortingOn[seriesIndex])
            sortPlots(seriesIndex, sortedPlots, 0, sortedPlots.length - 1);
        // Stored rows hold only X and Y; the sizes go into plotSize below.
        plots[seriesIndex] = new double[newPlots.length][2];

        // plotSize for the series only grows. Entries past the new sample count keep their earlier
        // values.
        if (newPlots.length > plotSize[seriesIndex].length || (newPlotSizes != null && newPlotSizes.length > plotSize[seriesIndex].length))
        {
            int[] newSizes = new int[Math.max(newPlots.length, newPlotSizes != null ? newPlotSizes.length : 0)];
            System.arraycopy(plotSize[seriesIndex], 0, newSizes, 0, plotSize[seriesIndex].length);
            plotSize[seriesIndex] = newSizes;
        }

        for (int i = 0; i < newPlots.length; i++)
        {
            plots[seriesIndex][i][0] = sortedPlots[i][0];
            plots[seriesIndex][i][1] = sortedPlots[i][1];
        }

        // Only positive sizes are written. For a 0 or negative size the entry keeps its previous
        // value, and an entry of 0 makes getPlotSize(series, sample) use the series-wide size.
        for (int i = 0; newPlotSizes != null && i < newPlotSizes.length; i++)
            if (sortedPlots[i][2] > 0)
                plotSize[seriesIndex][i] = (int) sortedPlots[i][2];

        autoRepaint();
    }


    /**
     * Returns the X and Y coordinate pairs for the specified series as an two dimensional array.
     *
     * @param seriesIndex the series to which the given plots are associated to.
     * @return A two dimensional array of X and Y coordinate pairs.
    */

    public final double[][] getPlots(int seriesIndex)
    {
        // Returns the stored array itself; its rows hold X and Y only.
        if (plots == null)
            return (double[][]) null;

        try
        {
            return plots[seriesIndex];
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + seriesIndex);
        }

    }


    /**
     * Sets a single coordinate for the given series.

     *
     * @param seriesIndex The series to which the given plot is associated to.
     * @param x The X coordinate of the plot.
     * @param y The Y coordinate of the plot.
     *
    */

    public final void setPlot(int seriesIndex, double x, double y)
    {
        setPlot(seriesIndex, x, y, 0);
    }


    /**
     * Sets a single coordinate for the given series.
     *
     * @param seriesIndex The series to which the given plot is associated to.
     * @param x The X coordinate of the plot.
     * @param y The Y coordinate of the plot.
     * @param size the point size, 0 by default.
     *
    */

    public final void setPlot(int seriesIndex, double x, double y, int size)
    {
        if (plots == null)
            return;

        // Only existing series are accepted; any other index ends in the IllegalArgumentException
        // below. setPlots, by contrast, ignores an unknown series silently.
        if (seriesIndex < plots.length && seriesIndex >= 0)
        {
            double[][] samples = plots[seriesIndex];
            int[] sizes = plotSize[seriesIndex];

            // Samples stay in ascending X order regardless of plotSortingOn. Example with X values
            // {1, 3, 5}: x = 4 is inserted at index 2, x = 3 replaces the Y value and size of the
            // existing sample, and x = 7 runs through the loop without a match and is appended
            // below.
            if (samples.length != 0)
            {
                for (int i = 0; i < samples.length; i++)
                {
                    // Insert the new one in place.
                    if (x < samples[i][0])
                    {
                        double[][] newSamples = new double[samples.length + 1][2];

                        System.arraycopy(samples, 0, newSamples, 0, i);

                        newSamples[i][0] = x;
                        newSamples[i][1] = y;

                        // Rows are moved by reference, so the new array shares the old rows. The
                        // sizes array gets the same shift, keeping plotSize index-aligned with the
                        // samples.
                        System.arraycopy(samples, i, newSamples, i + 1, samples.length - i);
                        samples = newSamples;
                        int[] newSizes = new int[sizes.length + 1];

                        System.arraycopy(sizes, 0, newSizes, 0, i);
                        newSizes[i] = size;
                        System.arraycopy(sizes, i, newSizes, i + 1, sizes.length - i);
                        sizes = newSizes;
                        break;
                    }
                    else if (x == samples[i][0])
                    {
                    	samples[i][1] = y;
						sizes[i] = size;
                    	break;
                    }
                }

                // Place to the end.
                if (x > samples[samples.length - 1][0])
                {
                    double[][] newSamples = new double[samples.length + 1][2];
                    System.arraycopy(samples, 0, newSamples, 0, samples.length);
                    newSamples[samples.length][0] = x;
                    newSamples[samples.length][1] = y;
                    samples = newSamples;
                    int[] newSizes = new int[Math.max(sizes.length, samples.length)];
                    System.arraycopy(sizes, 0, newSizes, 0, sizes.length);
                    newSizes[samples.length - 1] = size;
                    sizes = newSizes;
                }
            }
            else
            {
                // First plot value into the series.
                samples = new double[1][2];
                sizes = new int[1];
                samples[0][0] = x;
                samples[0][1] = y;
                sizes[0] = size;
            }

            plots[seriesIndex] = samples;
            plotSize[seriesIndex] = sizes;
            autoRepaint();
        }
        else
            throw new IllegalArgumentException(Messages.message(11148) + seriesIndex);

    }


    /**
     * Sets the size of the plots for one series or for all series.
     *
     * @param seriesIndex The series to which the given plots are associated to. -1 for all series.
     * @param size The size of the data points.
    */

    public final void setPlotSize(int seriesIndex, int size)
    {
        try
        {
        	// -1 sets every series. Any other out-of-range index, negative included, becomes an
        	// IllegalArgumentException.
        	if (seriesIndex == -1)
    		{
    		    for (int i = 0; i < plotSize_all.length; i++)
    			plotSize_all[i] = size;
    		}
    		else
        		plotSize_all[seriesIndex] = size;
    	}
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + seriesIndex);
        }

        autoRepaint();
    }


    /**
      Sets the sizes of the individual plots for one series or for all series.

      @param series The series, -1 for all series.
      @param sizes Sizes of the individual plots.

    */

    public final void setPlotSize(int series, int[] sizes)
    {
	if (sizes == null)
            return;

        try
        {
            if (series == -1)
	    {
        	// Per-sample arrays only grow; entries past sizes.length keep their previous values.
        	for (int i = 0; i < plotSize.length; i++)
        	{
                    if (sizes.length > plotSize[i].length)
                	plotSize[i] = new int[sizes.length];

                    System.arraycopy(sizes, 0, plotSize[i], 0, sizes.length);
                }
            }
            else
            {
            	if (sizes.length > plotSize[series].length)
                    plotSize[series] = new int[sizes.length];

            	System.arraycopy(sizes, 0, plotSize[series], 0, sizes.length);
            }
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + series);
        }

        autoRepaint();
    }


    /**

      Returns the point size of the given series.
      
      @param series The series from which the point size should be returned.
      
      @return The size set for given series.

    */

    public final int getPlotSize(int series)
    {
        try { return plotSize_all[series]; } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException(Messages.message(11148) + series);
        }

    }


    /**

      Returns the size of a point for a single sample in this chart.

      @param series The series from which the plot size should be returned.
      @param sample The point index.
      
      @return The size set for given point.

    */

    public final int getPlotSize(int series, int sample)
    {
        // A per-sample size is used only when positive; 0 or an unset entry falls back to the
        // series-wide size.
        if (plotSize != null && series < plotSize.length && sample < plotSize[series].length && plotSize[series][sample] > 0)
            return plotSize[series][sample];
        else
            return getPlotSize(series);
    }


    /**
      Sets the labels for the plots of the given series.

      @param series The series for which the labels are about.
      @param labels Textual labels for the chart samples for one series.

    */

    public final void setPlotLabels(int series, String[] labels)
    {
        if (labels == null)
            return;

        try
        {
            // The label array only grows; entries past labels.length keep their earlier labels.
            if (labels.length > plotLabels[series].length)
                plotLabels[series] = new String[labels.length];

            System.arraycopy(labels, 0, plotLabels[series], 0, labels.length);
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + series);
        }

        // The label text changed, so cached angled labels are dropped and the layout is
        // recomputed.
        Chart.getAngledLabelCache().clear();
        needGraphBounds = true;
        autoRepaint();
    }


    /**
      Returns the labels for the plots for given series.

      @param series The series from which the labels are about.
      @return Textual labels for samples. An empty array if none found.

    */

    public final String[] getPlotLabels(int series)
    {
        // Returns the stored array itself, which may be longer than the sample count.
        try { if (plotLabels != null && plotLabels[series] != null) return plotLabels[series]; else return new String[0]; } catch (IndexOutOfBoundsException e)
        {
            return new String[0];
        }
    }


    /**
     * Sets the sampling points to be automatically sorted by the X values. By default, the sampling points are sorted.
     *
     * @param index The series from which the sort state should be changed, a negative value indicates all series.
     * @param sort The sort state of the samples.
    */

    public final void setPlotSortingOn(int index, boolean sort)
    {
        // Affects only later setPlots calls; stored points are not resorted, and setPlot keeps X
        // order regardless. A negative index sets all series, and indexes past the last series are
        // ignored.
        if (index >= 0 && index < plotSortingOn.length)
            plotSortingOn[index] = sort;
        else if (index < 0)
        {
            for (int i = 0; i < plotSortingOn.length; i++)
                plotSortingOn[i] = sort;
        }

    }


    /**
     * Returns the sampling points sort state.
     *
     * @param index The series from which the sort state should be returned.

     * @return The sampling points sort state, true indicates that the samples are sorted.
    */

    public final boolean isPlotSortingOn(int index)
    {
        if (index >= 0 && index < plots.length)
            return plotSortingOn[index];
        else
            return false;
    }


    /**
      Sets the label for X-coordinate range point.

      @param rangeIndex Range axis point to which the label should be associated with.
      @param label Textual label for the range point, null to remove.

    */

    public final void setXRangeLabel(double rangeIndex, String label)
    {
        // Keys are Double objects, so a lookup needs exactly the same double. Double.equals also
        // tells 0.0 apart from -0.0.
        Double rangeNumber = new Double(rangeIndex);
        XRangeLabels.remove(rangeNumber);

        if (label != null)
            XRangeLabels.put(new Double(rangeIndex), label);

        needGraphBounds = true;
        autoRepaint();
    }


    /**
      Returns a label for X-coordinate range point.

      @param rangeIndex Range axis point to which the label is associated with.
      @return Textual label for the range point.

    */

    public final String getXRangeLabel(double rangeIndex)
    {
        return (String) XRangeLabels.get(new Double(rangeIndex));
    }


    /**
      Adds or removes a line at the X-coordinate label.

      @param rangeIndex Range axis point to which the given label should be associated with.
      @param drawLine Whether or not to draw the line.

    */

    public final void setXRangeLabelLineOn(double rangeIndex, boolean drawLine)
    {
        Double rangeNumber = new Double(rangeIndex);
        XRangeLabelLinesOn.remove(rangeNumber);
        XRangeLabelLinesOn.put(new Double(rangeIndex), new Boolean(drawLine));
        autoRepaint();
    }


    /**

      Returns whether a line is drawn at the X range label. True when not set.

      @param rangeIndex Range axis point to which the item should be associated with.

    */

    public final boolean getXRangeLabelLineOn(double rangeIndex)
    {
        Boolean result = ((Boolean) XRangeLabelLinesOn.get(new Double(rangeIndex)));

        if (result == null)
            return true;
        else
            return result.booleanValue();
    }


    /**
      Sets the color of X-coordinate range point label.

      @param rangeIndex Range axis point to which the given label should be associated with.
      @param color Color of the specified range axis point.

    */

    public final void setXRangeLabelColor(double rangeIndex, Color color)
    {
        Double rangeNumber = new Double(rangeIndex);
        XRangeLabelColors.remove(rangeNumber);

        if (color != null)
            XRangeLabelColors.put(new Double(rangeIndex), color);

        autoRepaint();
    }


    /**
      Returns color of X-coordinate range point label.

      @param rangeIndex Range axis point to which the given label should be associated with.

    */

    public final Color getXRangeLabelColor(double rangeIndex)
    {
        return (Color) XRangeLabelColors.get(new Double(rangeIndex));
    }


    /**
      Sets the default color for the X-coordinate range labels.

      @param color Color of the range labels.

    */

    public final void setXRangeLabelsColor(Color color)
    {
        XRangeLabelsColor = color;
        autoRepaint();
    }


    /**
      Returns the default color of the X-coordinate range labels.

    */

    public final Color getXRangeLabelsColor()
    {
        return XRangeLabelsColor != null ? XRangeLabelsColor : getForeground();
    }


    /**
      Sets labels for X-coordinate range points. If either array is null, all labels are removed.

      @param rangeIndexes Range axis points to which the labels should be associated with.
      @param labels Textual labels for the range points.

    */

    public final void setXRangeLabels(double[] rangeIndexes, String[] labels)
    {
        if (rangeIndexes == null || labels == null)
        {
            XRangeLabels.clear();
            return;
        }

        // Pairs beyond the shorter array are ignored, and a null label removes its position.
        // Positions not listed keep their labels.
        for (int i = 0; i < Math.min(rangeIndexes.length, labels.length); i++)
        {
            Double rangeNumber = new Double(rangeIndexes[i]);
            XRangeLabels.remove(rangeNumber);

            if (labels[i] != null)
                XRangeLabels.put(rangeNumber, labels[i]);
        }

        Chart.getAngledLabelCache().clear();
        needGraphBounds = true;
        autoRepaint();
    }


    /**
      Returns the sorted positions of the X range labels.

    */

    public final double[] getXRangeLabelsPos()
    {
        // Both columns get the key because sortPlots sorts by column 0 and swaps whole rows.
        // seriesIndex -1 keeps the plot labels out of the sort.
        double[][] temp = new double[XRangeLabels.size()][3];

        Enumeration np = XRangeLabels.keys();
        int i = 0;

        while (np.hasMoreElements())
        {
            Double nextElement = (Double) np.nextElement();
            temp[i][0] = nextElement.doubleValue();
            temp[i++][1] = nextElement.doubleValue();
        }

        sortPlots(-1, temp, 0, temp.length - 1);

        double[] result = new double[temp.length];

        for (i = 0; i < result.length; i++)
            result[i] = temp[i][0];

        return result;
    }


    /**
      Returns the displayed X range labels.

    */

    public final String[] getXRangeLabels()
    {
        // The order is the Hashtable's enumeration order, not the sorted order of
        // getXRangeLabelsPos. The line and color getters below behave the same way.
        String[] temp = new String[XRangeLabels.size()];

        Enumeration np = XRangeLabels.elements();
        int i = 0;

        while (np.hasMoreElements())
            temp[i++] = (String) np.nextElement();

        return temp;
    }


    /**
      Sets markers whether an X-coordinate value line shall be drawn at specified grid points.

      @param rangeIndexes Range axis points to which the labels should be associated with.
      @param lines Whether or not to draw the lines.

    */

    public final void setXRangeLabelLinesOn(double[] rangeIndexes, boolean[] lines)
    {
        if (rangeIndexes == null || lines == null)
        {
            XRangeLabelLinesOn.clear();
            return;
        }

        for (int i = 0; i < Math.min(rangeIndexes.length, lines.length); i++)
        {
            Double rangeNumber = new Double(rangeIndexes[i]);
            XRangeLabelLinesOn.remove(rangeNumber);
            XRangeLabelLinesOn.put(rangeNumber, new Boolean(lines[i]));
        }

        autoRepaint();
    }


    /**
      Returns markers whether an X-coordinate value line shall be drawn at specified grid points.

    */

    public final boolean[] getXRangeLabelLinesOn()
    {
        boolean[] temp = new boolean[XRangeLabelLinesOn.size()];

        Enumeration np = XRangeLabelLinesOn.elements();
        int i = 0;

        while (np.hasMoreElements())
        {
            Boolean nextElement = (Boolean) np.nextElement();
            temp[i++] = nextElement.booleanValue();
        }

        return temp;
    }


    /**
      Sets the colors of X-coordinate range point labels. If either array is null, all colors are removed.

      @param rangeIndexes Range axis points to which the labels should be associated with.
      @param colors Colors of the specified range axis points.

    */

    public final void setXRangeLabelColors(double[] rangeIndexes, Color[] colors)
    {
        if (rangeIndexes == null || colors == null)
        {
            XRangeLabelColors.clear();
            return;
        }

        for (int i = 0; i < Math.min(rangeIndexes.length, colors.length); i++)
        {
            Double rangeNumber = new Double(rangeIndexes[i]);
            XRangeLabelColors.remove(rangeNumber);

            if (colors[i] != null)
                XRangeLabelColors.put(rangeNumber, colors[i]);
        }

        autoRepaint();
    }


    /**
      Returns the colors of specified X-coordinate range points.

    */

    public final Color[] getXRangeLabelColors()
    {
        Color[] temp = new Color[XRangeLabelColors.size()];

        Enumeration np = XRangeLabelColors.elements();
        int i = 0;

        while (np.hasMoreElements())
            temp[i++] = (Color) np.nextElement();

        return temp;
    }


    /**
      Sets the style for the range labels on the X-axis of this chart.
      By default this is <code>BOTTOM</code>.

      @param style X-axis label style.

    */

    public final void setXRangeLabelStyle(int style)
    {
    	if (XRangeLabelStyle != style)
    	{
            XRangeLabelStyle = style;
            needGraphBounds = true;
            autoRepaint();
        }
                
    }


    /**
      Sets automatic spacing for labels below X-axis. By default, this is false.
      
      @param newAutoHorizontalLabelingOn <code>true</code> for automatic spacing.

    */

    public final void setAutoLabelSpacingOn(boolean newAutoHorizontalLabelingOn)
    {
    	if (newAutoHorizontalLabelingOn != autoLabelSpacingOn)
    	{
            autoLabelSpacingOn = newAutoHorizontalLabelingOn;
            autoRepaint();
	}
    }


    /**
     * Returns the automatic label spacing state. By default, this is false.
     *
     * @return Automatic label spacing state.
    */

    public final boolean isAutoLabelSpacingOn()
    {
        return autoLabelSpacingOn;
    }


    /**
     * Returns the current style used for rendering the labels on the X-axis of this chart.
     * @return Current label style.
    */

    public final int getXRangeLabelStyle()
    {
	    return XRangeLabelStyle;
    }


    /**
    * Sets the locations of any user specified grid lines in the chart.

      @param newGridLines Locations where user defined grid lines need to be drawn.
      @see #getGridLines

    */

    public final void setGridLines(double[] newGridLines)
    {
        gridLines = newGridLines;
        autoRepaint();
    }


    /**

     * Returns values of user specified grid lines.
     *
     * @return Grid line values. Unset entries contain -2147483648.
     * Returns null if no user defined lines are in use.
     * @see #setGridLines
     * @see #setGridLine
     * @see #getGridLine
     *
    */

    public final double[] getGridLines()
    {
        return gridLines;
    }


    /**
      Sets the value of a grid line.

      @param gridIndex The index of the grid line.
      @param status The new value for the line.

    */

    public final void setGridLine(int gridIndex, double status)
    {
        if (gridIndex < 0)
            throw new IllegalArgumentException(Messages.message(10632) + gridIndex);

        if (gridLines == null)
        {
            // Unset slots hold Integer.MIN_VALUE, the same value getGridLine reports past the end.
            gridLines = new double[gridIndex + 1];
            for (int i = 0; i < gridLines.length; i++)
                gridLines[i] = Integer.MIN_VALUE;
        }

        if (gridIndex >= gridLines.length)
        {
            double[] newGridLines = new double[gridIndex + 1];
            System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);
            // The last new slot is left out of the fill because it is written right below.
            for (int i = gridLines.length; i < newGridLines.length - 1; i++)
                newGridLines[i] = Integer.MIN_VALUE;
            gridLines = newGridLines;
        }

        gridLines[gridIndex] = status;
        autoRepaint();
    }


    /**
      Returns a specified grid line.

      @param gridIndex The index of the grid line whose value is about to be returned.

    */

    public final double getGridLine(int gridIndex)
    {
        if (gridLines == null || gridIndex >= gridLines.length)
            return Integer.MIN_VALUE;

        return gridLines[gridIndex];
    }


    /**
      Set anchored gridlines color for all gridlines.

      @param gridLineColor Color for gridlines.

    */

    public final void setGridLinesColor(Color gridLineColor)
    {
        // Without grid lines the call is ignored. Lines added later get no color from it.
        if (gridLines != null)
        {
            Color[] newColors = new Color[gridLines.length];

            for (int i = 0; i < gridLines.length; i++)
                newColors[i] = gridLineColor;

            setGridLineColors(newColors);
        }

    }


    /**
     * Set anchored gridlines colors for each anchored gridline.
     *
     * @param newColors list of gridline colors to be defined for the anchored gridlines.
     * @see #setGridLinesColor
     * @see #setGridLineColor
     * @see #getGridLineColor
     * @see #getGridLineColors
    */

    public final void setGridLineColors(Color[] newColors)
    {
        gridLineColors = newColors;
        autoRepaint();
    }


    /**
     * Returns colors for anchored gridlines.
     *
     * @return currently active colors for anchored gridlines
     *
     * @see #setGridLine
     * @see #setGridLinesColor
     * @see #setGridLineColor
     * @see #setGridLineColors
     * @see #getGridLineColor
    */

    public final Color[] getGridLineColors()
    {
        return gridLineColors;
    }


    /**
      Set anchored gridline color for the given gridline.

      @param gridIndex The index of the grid line whose status is about to be changed.
      @param gridLineColor Color for the specified anchored gridline.
      @see #setGridLine

    */

    public final void setGridLineColor(int gridIndex, Color gridLineColor)
    {
        if (gridIndex < 0)
            throw new IllegalArgumentException(Messages.message(10632) + gridIndex);

        if (gridLineColors == null)
            gridLineColors = new Color[gridIndex + 1];

        if (gridIndex >= gridLineColors.length)
        {
            Color[] newColors = new Color[gridIndex + 1];
            System.arraycopy(gridLineColors, 0, newColors, 0, gridLineColors.length);
            gridLineColors = newColors;
        }

        gridLineColors[gridIndex] = gridLineColor;
        autoRepaint();
    }


    /**

      Returns the color of a anchored grid line.
      
      @param gridIndex The index of the grid line whose color is about to be returned.

    */

    public final Color getGridLineColor(int gridIndex)
    {
        // The foreground is the fallback only past the end of the array; a null entry inside it is
        // returned as null.
        if (gridLineColors == null || gridIndex >= gridLineColors.length)
            return getForeground();

        return gridLineColors[gridIndex];
    }


    /**

      Returns plot label corresponding to the given sample index.
      
      @param seriesIndex Series where the sample belongs to.
      @param sampleIndex Sample whose label should be retrieved.
      @return The sample label or null if not found.

    */

    public final String getPlotLabel(int seriesIndex, int sampleIndex)
    {
        try { if (plotLabels == null || plotLabels[seriesIndex] == null) return null; else return plotLabels[seriesIndex][sampleIndex]; } catch (IndexOutOfBoundsException e) {
            return null;
        }

    }


    /**
     * Sets the plot labels to be visible or invisible.
     *
     *	@param newplotLabelsOn State of the plot labels, true indicates should be
     * displayed.
    */

    public final void setPlotLabelsOn(boolean newplotLabelsOn)
    {
            if (this.plotLabelsOn != newplotLabelsOn)
            {
            	this.plotLabelsOn = newplotLabelsOn;
                autoRepaint();
            }

    }


    /**
     * Returns the plot labels state, i.e. whether they should be drawn on not.
     *
     * @return Plot labels rendering state, true indicates should be drawn.
    */

    public final boolean isPlotLabelsOn()
    {
            return plotLabelsOn;
    }


    /**
     * Returns the sample labels state, i.e. whether they should be drawn on not.
     *
     * @return Sample labels rendering state, true indicates should be drawn.
    */

    public final boolean isSampleLabelsOn()
    {
            return plotLabelsOn;
    }


    /**
     * Sets the plot labels style to be used in this chart.
     * By default, style is BELOW_AND_FLOATING.
     *
     * @param style Plot labels positioning style to be used with this chart.
    */

    public final void setPlotLabelStyle(int style)
    {
            if (plotLabelStyle != style)
            {
        	        plotLabelStyle = style;
                autoRepaint();
            }

    }


    /**
     * Returns the current plot labels style.
     *
     * @return Current plot labels style.
    */

    public final int getPlotLabelStyle()
    {
            return plotLabelStyle;
    }


    /**
      Sets whether or not to connect each data series with lines.

      @param seriesIndex The series which is affected by the given value, a negative value for all series.
      @param state True or false.

    */

    public final void setConnectedLinesOn(int seriesIndex, boolean state)
    {
        // An index past the last series is ignored, but the chart still repaints.
        if (seriesIndex >= 0 && seriesIndex < connectedLinesOn.length)
            connectedLinesOn[seriesIndex] = state;
        else if (seriesIndex < 0)
        {
            for (int i = 0; i < connectedLinesOn.length; i++)
                connectedLinesOn[i] = state;
        }

        autoRepaint();
    }


    /**
      Returns whether or not the given series is connected with lines.

      @param seriesIndex The series index.
    */

    public final boolean isConnectedLinesOn(int seriesIndex)
    {
        if (seriesIndex >= 0 && seriesIndex < plots.length)
            return connectedLinesOn[seriesIndex];
        else
            return false;
    }


    /**
      Sets an explicit line width for any single line or all lines in the chart.
      By default, all lines have a width of 1.


      @param seriesIndex The series index, a negative value for all series.
      @param width New line width.
    */

    public final void setLineWidth(int seriesIndex, int width)
    {
        if (seriesIndex >= 0 && seriesIndex < lineWidth.length)
            lineWidth[seriesIndex] = width;
        else if (seriesIndex < 0)
        {
            for (int i = 0; i < lineWidth.length; i++)
                lineWidth[i] = width;
        }

        autoRepaint();
    }


    /**
      Returns width of the line for the given series. For an index out of range,
      the width of the first series is returned.
    */

    public final int getLineWidth(int seriesIndex)
    {
        if (seriesIndex >= 0 && seriesIndex < lineWidth.length)
            return lineWidth[seriesIndex];

        return lineWidth[0];
    }


    /**
     * Sets the paint style for the plots of all of the data series. The
     * styles are defined by <code>PLOT_STYLE_XXX</code> definitions.
     *
     * @param newPlotStyle Style enumeration for individual drawing.
     * @see #setPlotStyle(int,int)
    */

    public final void setPlotStyle(int newPlotStyle)
    {
        for (int i = 0; i < plotStyle.length; i++)
            setPlotStyle(i, newPlotStyle);
    }


    /**
     * Sets the paint style for the plots of a specific data series. The styles
     * are defined by <code>PLOT_STYLE_XXX</code> definitions.
     *
     * @param seriesIndex The index of the data series.
     * @param newPlotStyle Style enumeration for drawing.
     * @see #setPlotStyle(int)
    */

    public final void setPlotStyle(int seriesIndex, int newPlotStyle)
    {
        try { plotStyle[seriesIndex] = newPlotStyle; } catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + seriesIndex);
        }

        autoRepaint();
    }


    /**
     * Returns the paint style of the plots of a specific data series. The styles
     * are defined by <code>PLOT_STYLE_XXX</code> definitions.
     *
     * @param seriesIndex The index of the data series.
     * @return Style enumeration for drawing.
     * @see #setPlotStyle(int)
    */

    public final int getPlotStyle(int seriesIndex)
    {
        try
        {
            return plotStyle[seriesIndex];
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + seriesIndex);
        }

    }


    /**
      Sets the name of an image to be used for the plots of a series. The image
      can be loaded with loadImage() and registered with addImage().
      
      @param seriesIndex The series the image is used for, -1 for all series.
      @param newPlotImageName Name of the image registered by the addImage() method.

    */

    public final void setPlotImage(int seriesIndex, String newPlotImageName)
    {
        // Indexes outside -1..999 are ignored. -1 sets the image shared by all series; any other
        // index grows the per-series array as needed, independent of the series count.
        if (seriesIndex >= -1 && seriesIndex < 1000)
        {
            if (seriesIndex == -1)
        	    plotImage = newPlotImageName;
        	else
        	{
            	    int newLength = Math.max(plotImages_all.length, (seriesIndex + 1));

            	    if (seriesIndex >= plotImages_all.length)
            	    {
                	String[] plotImages_new = new String[newLength];

                	for (int i = 0; i < plotImages_all.length; i++)
                    	    plotImages_new[i] = plotImages_all[i];

                	plotImages_all = plotImages_new;
            	    }

            	    plotImages_all[seriesIndex] = newPlotImageName;
        	}

            autoRepaint();
        }

    }


    /**
      Returns the plot image name for the given series.

      @param seriesIndex The series for which the image name should be returned, -1 for all series.
      @return The name of the image for the specified series.

    */

    public final String getPlotImage(int seriesIndex)
    {
        if (seriesIndex == -1)
            return plotImage;
        else if (seriesIndex >= 0 && seriesIndex < plotImages_all.length)
            return plotImages_all[seriesIndex];
        else
            return null;
    }


    /**
     * Sets the colors of the series. Null restores the default colors.
     *
     * @param newSeriesColors Color array containing all series colors.
    */

    public final void setSeriesColors(Color[] newSeriesColors)
    {
        // A given array is kept by reference, so later changes to it show in the chart. Null
        // copies the default palette, so setSeriesColor never writes into DEFAULT_SERIES_COLORS.
        if (newSeriesColors != null)
            seriesColors = newSeriesColors;
        else
        {
            seriesColors = new Color[DEFAULT_SERIES_COLORS.length];
            System.arraycopy(DEFAULT_SERIES_COLORS, 0, seriesColors, 0, seriesColors.length);
        }

        autoRepaint();
    }


    /**

      Returns visual data series colors for the given chart.
      
      @return Colors of the series in the current chart.

    */

    public final Color[] getSeriesColors()
    {
        return seriesColors;
    }


   /**

      Sets a data series color for given series.
      
      @param seriesIndex Series index.
      @param seriesColor Color for the given series.

    */

    public final void setSeriesColor(int seriesIndex, Color seriesColor)
    {
        if (seriesIndex < 0)
            throw new IllegalArgumentException(Messages.message(11285));

        // Grows the array to seriesIndex + 1. The new slots are null and fall back to the default
        // palette in getSeriesColor.
        if (seriesIndex >= seriesColors.length)
        {
            Color[] newColors = new Color[seriesIndex + 1];
            System.arraycopy(seriesColors, 0, newColors, 0, seriesColors.length);
            seriesColors = newColors;
        }

        seriesColors[seriesIndex] = seriesColor;
        autoRepaint();
    }


    /**

      Returns a data series color for given series.
      
      @param seriesIndex Series index.

    */

    public final Color getSeriesColor(int seriesIndex)
    {
        // Indexes wrap around the palette. With three custom colors, index 4 uses entry 1; if that
        // entry is null, the default palette is used at 4 % min(3, 20) = 1.
        Color temp = DEFAULT_SERIES_COLORS[seriesIndex % DEFAULT_SERIES_COLORS.length];

        if (seriesColors != null && seriesColors.length > 0)
        {
            temp = seriesColors[seriesIndex % seriesColors.length];

            if (temp == null)
            {
                int maxLen = Math.min(seriesColors.length, DEFAULT_SERIES_COLORS.length);
                temp = DEFAULT_SERIES_COLORS[seriesIndex % maxLen];
            }
        }

        return temp;
    }


    /**
     * Associates a label text with a name. Names are case insensitive.
     * An empty or null value removes the label.
     *
     * @param name The name of the label.
     * @param value The label text.
    */

    public final void setLabel(String name, String value)
    {
    	if (name != null && name.length() > 0)
    	{
    		// Names are lowercased and trimmed, so "Title " and "title" are the same key.
    		String correctedName = name.toLowerCase().trim();

            if (value != null && value.length() > 0)
	            labels.put(correctedName, value);
    	    else
        		labels.remove(correctedName);

    	    autoRepaint();
    	}

    }


    /**
     * Returns the label text associated with a name.
     *
     * @param name The name of the label.
     * @return The label text, or null.
     *
    */

    public final String getLabel(String name)
    {
    	if (name != null)
    	{
    		String correctedName = name.toLowerCase().trim();
    		return (String) labels.get(correctedName);
    	}
    	else
    		return null;
    }


    /**
     * Associates a rotation angle to the given label.
     *
     * @param name The label name.
     * @param angle Rotation for the label in degrees, taken modulo 360.
    */

    public final void setLabelAngle(String name, int angle)
    {
    	if (name != null && name.length() > 0)
    	{
    		// Java's % keeps the sign, so 450 becomes 90 and -450 becomes -90.
    		angle %= 360;
    		String correctedName = name.toLowerCase().trim();
    		labelAngles.put(correctedName, new Integer(angle));
                Chart.getAngledLabelCache().clear();
    		autoRepaint();
    	}

    }


    /**
     * Returns label rotation information for the given label.
     *
     * @param name The label name.
     * @return Label angle in degrees. 0 if default value.
    */

    public final int getLabelAngle(String name)
    {
    	if (name != null)
    	{
    		String correctedName = name.toLowerCase().trim();

            if (labelAngles.get(correctedName) != null)
            	return ((Integer) labelAngles.get(correctedName)).intValue();
    	}

    	return 0;
    }


    /**
     * Sets the labels of the series.
     *
     * @param labels the string labels for individual series, or null.
    */

    public final void setSeriesLabels(String[] labels)
    {
        // Only the first seriesCount entries are used. Missing entries become null, and a null
        // array clears all labels.
        for (int i = 0; i < seriesCount; i++)
        {
            if (labels == null)
                seriesLabels[i] = null;
            else if (i < labels.length)
                seriesLabels[i] = labels[i];
            else
                seriesLabels[i] = null;
        }

        Chart.getAngledLabelCache().clear();
        autoRepaint();
    }


    /**
     * Returns the labels of individual series for this chart.
     *
     * @return the labels for individual series.
    */

    public final String[] getSeriesLabels()
    {
        return seriesLabels;
    }


    /**
     * Sets the label of one series.
     *
     * @param seriesIndex The series for which the label should be specified.
     * @param label The string label to be associated with the series.
    */

    public final void setSeriesLabel(int seriesIndex, String label)
    {
        try
        {
            seriesLabels[seriesIndex] = label;
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + seriesIndex);
        }

        autoRepaint();
    }


    /**
     * Returns the label of one series.
     *
     * @param seriesIndex The series for which the label should be returned.
     * @return String label for the series or null.
    */

    public final String getSeriesLabel(int seriesIndex)
    {
        try
        {
            return seriesLabels[seriesIndex];
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(11148) + seriesIndex);
        }

    }


    /**
     * Sets the label color of one series.
     *
     * @param seriesIndex The series for which the label color should be set.
     * @param labelColor Label color.
    */

    public final void setSeriesLabelColor(int seriesIndex, Color labelColor)
    {
        try
        {
            if (seriesLabelColors[seriesIndex] != labelColor)
            {
                seriesLabelColors[seriesIndex] = labelColor;
		autoRepaint();
	    }
        }
	catch (IndexOutOfBoundsException e)
        {
            throw new IllegalArgumentException(Messages.message(1295) + seriesIndex);
        }

	// The legend label color is mirrored only when there is more than one series.
	if (getSeriesCount() > 1)
	{
		legend.setLabelColor(seriesIndex, labelColor);
		System.out.println(seriesIndex + Messages.message(1131) + labelColor);
	}
    }


    /**
     * Returns the label color of one series.
     *
     * @param seriesIndex The series for which the label color should be returned.
     * @return Label color, or null.
    */

    public final Color getSeriesLabelColor(int seriesIndex)
    {
        if (seriesIndex < seriesLabelColors.length)
            return seriesLabelColors[seriesIndex];
        else
            return null;
    }


    /**
     * Sets the series labels to be visible or invisible. Default state is false.
     *
     *	@param state True indicating that these should be displayed.
    */

    public final void setSeriesLabelsOn(boolean state)
    {
        	if (seriesLabelsOn != state)
        	{
            	    seriesLabelsOn = state;
                    autoRepaint();
        	}
    }


    /**
     * Returns the series labels state, i.e. whether they should be drawn on not.
     *
     * @return State whether the series labels should be drawn.
    */

    public final boolean isSeriesLabelsOn()
    {
        	return seriesLabelsOn;
    }


    /**
     * Sets the series labels style to be used in this chart.
     *
     * @param style Series labels style to be used with this chart.
    */

    public final void setSeriesLabelStyle(int style)
    {
    	if (seriesLabelStyle != style)
    	{
            seriesLabelStyle = style;

            autoRepaint();
        }
    }


    /**
     * Returns the current series labels style.
     *
     * @return Current series labels style.
    */

    public final int getSeriesLabelStyle()
    {
        return seriesLabelStyle;
    }


    /**

     * Returns the legend labels, or the series labels if the legend has none.
     *
     * @return The series / dataset labels.

    */

    public final String[] getLegendLabels()
    {
        // Legend labels take precedence. setSeriesCount sizes legendSelection by this result.
        String[] temp = legend.getLegendLabels();
        if (temp != null)
            return temp;
        else
            return getSeriesLabels();
    }


    /**

     * Returns the legend color of a series, or the series color if the legend has none.
     *
     * @param seriesIndex Series index.

     * @return Color that is being used for the given series.

    */

    public final Color getLegendColor(int seriesIndex)
    {
        Color[] temp = legend.getLegendColors();

        if (temp != null && seriesIndex >= 0 && seriesIndex < temp.length && temp[seriesIndex] != null)
            return temp[seriesIndex];
        else
            return getSeriesColor(seriesIndex);
    }


    public final void setXValueLabelsOn(boolean state)
    {
        setXValueLabelsOn(-1, state);
    }


    public final void setXValueLabelsOn(int seriesIndex, boolean state)
    {
        // -1 sets all series; other out-of-range indexes are ignored, but the cache is still
        // cleared.
        if (seriesIndex >= 0 && seriesIndex < XValueLabelsOn.length)
            XValueLabelsOn[seriesIndex] = state;
        else if (seriesIndex == -1)
        {
            for (int i = 0; i < XValueLabelsOn.length; i++)
                XValueLabelsOn[i] = state;
        }

        Chart.getAngledLabelCache().clear();
        autoRepaint();
    }


    public final boolean isXValueLabelsOn()
    {
        return isXValueLabelsOn(-1);
    }


    public final boolean isXValueLabelsOn(int seriesIndex)
    {
        if (seriesIndex >= 0 && seriesIndex < XValueLabelsOn.length)
            return XValueLabelsOn[seriesIndex];
        else if (seriesIndex == -1)
        {
            // -1 asks whether any series shows X value labels.
            for (int i = 0; i < XValueLabelsOn.length; i++)
                if (XValueLabelsOn[i])
                    return true;
        }

        return false;
    }


    public final void setYValueLabelsOn(boolean state)
    {
        setYValueLabelsOn(-1, state);
    }


    public final void setYValueLabelsOn(int seriesIndex, boolean state)
    {
        if (seriesIndex >= 0 && seriesIndex < YValueLabelsOn.length)
            YValueLabelsOn[seriesIndex] = state;
        else if (seriesIndex == -1)
        {
            for (int i = 0; i < YValueLabelsOn.length; i++)
                YValueLabelsOn[i] = state;
        }

        Chart.getAngledLabelCache().clear();
        autoRepaint();
    }


    public final boolean isYValueLabelsOn()
    {
        return isYValueLabelsOn(-1);
    }


    public final boolean isYValueLabelsOn(int seriesIndex)
    {
        if (seriesIndex >= 0 && seriesIndex < YValueLabelsOn.length)
            return YValueLabelsOn[seriesIndex];
        else if (seriesIndex == -1)
        {
            for (int i = 0; i < YValueLabelsOn.length; i++)
                if (YValueLabelsOn[i])
                    return true;
        }

        return false;
    }


    /**
      Sets the value label style. Accepted values are CENTER, OVER, UNDER and FLOATING.
    */

    public final void setValueLabelStyle(int style)
    {
	    switch (style)
	    {
		    // SIDE, BELOW and BELOW_AND_FLOATING are not accepted here and throw.
		    case CENTER:
		    case OVER:
		    case UNDER:
		    case FLOATING:

			if (style != valueLabelStyle)
			{
				valueLabelStyle = style;
				autoRepaint();
            		}

			break;

		    default:

			throw new IllegalArgumentException(Messages.message(11259) + style);
    	}
    }


    public final int getValueLabelStyle()
    {
	    return valueLabelStyle;
    }


    /**
      Sets the floating label setting for the legend. On by default.
      @param newLegendStatus The new setting.
    */

    public final void setFloatingOnLegendOn(boolean newLegendStatus)
    {
	    floatingOnLegendOn = newLegendStatus;
            autoRepaint();
    }


    /**
      Returns the floating label setting for the legend.
    */

    public final boolean isFloatingOnLegendOn()
    {
	    return floatingOnLegendOn;
    }


    public final void displayFloatingLabel(int seriesIndex, int sampleIndex)
    {
        this.mouseOverSampleIndex = sampleIndex;
        this.mouseOverSeriesIndex = seriesIndex;

        // repaint is called directly, so it runs even with automatic repaint off.
        repaint();
    }


    public final Point getSamplePoint(int series, int sample)
    {
	   // The renderer takes the sample index first and the series index second.
	   return ((PlotterChartRenderer) renderer).getSampleCenter(sample, series);
    }


    /**
      Sets the upper value for the X-axis.

      @see #getXUpperRange

    */

    public final void setXUpperRange(double newXUpperRange)
    {
        // rangeCrossing is true when the new upper bound moves to the other side of the lower
        // bound. An upper bound below the lower one is allowed and gives a reversed axis.
        boolean rangeCrossing = ((XUpperRange > XLowerRange) && (newXUpperRange < XLowerRange)) | ((XUpperRange < XLowerRange) && (newXUpperRange > XLowerRange));
        XUpperRange = newXUpperRange;

        // The current upper bound is pulled inside the new limit, using min for a normal axis and
        // max for a reversed one. Example: with range 0..100, current upper 80 and the BOTTOM
        // adjuster on, a new upper of 50 gives 50 and a new upper of 120 leaves 80.
        if (XUpperRange >= XLowerRange)
            XCurrentUpperRange = Math.min(XCurrentUpperRange, newXUpperRange);
        else
            XCurrentUpperRange = Math.max(XCurrentUpperRange, newXUpperRange);

        // Without the BOTTOM adjuster, or after a crossing, the current bound just follows the new
        // limit. Setting the upper bound of 0..100 to -10 makes the current upper -10.
        if (!rangeAdjusterOn[BOTTOM] || rangeCrossing)
            XCurrentUpperRange = newXUpperRange;

        autoRepaint();
    }


    /**
     * Returns the X-axis maximum value.
     *
     * @return X-axis maximum value.
     * @see #setXUpperRange
    */

    public final double getXUpperRange()
    {
        return XUpperRange;
    }


    /**
     * Sets the X-axis minimum value.
     *
     * @param newXRange New X-axis minimum value.
     * @see #getXLowerRange
    */

    public final void setXLowerRange(double newXRange)
    {
        // Mirror of setXUpperRange for the lower bound. Here a crossing means the new lower bound
        // passes the upper one.
        boolean rangeCrossing = ((XLowerRange < XUpperRange) && (newXRange > XUpperRange)) | ((XLowerRange > XUpperRange) && (newXRange < XUpperRange));
        XLowerRange = newXRange;

        // The current lower bound is raised into the new limit on a normal axis and lowered into
        // it on a reversed one.
        if (XUpperRange >= XLowerRange)
            XCurrentLowerRange = Math.max(XCurrentLowerRange, newXRange);
        else
            XCurrentLowerRange = Math.min(XCurrentLowerRange, newXRange);

        if (!rangeAdjusterOn[BOTTOM] || rangeCrossing)
            XCurrentLowerRange = newXRange;

        autoRepaint();
    }


    /**
     * Returns the X-axis minimum value.
     *
     * @return X-axis minimum value.
     * @see #setXLowerRange
    */

    public final double getXLowerRange()
    {
        return XLowerRange;
    }


    /**
      Sets the upper range value for the Y-axis.

    */

    public final void setYUpperRange(double newYUpperRange)
    {
        // Same rules as setXUpperRange, but the Y range is governed by the RIGHT adjuster.
        boolean rangeCrossing = ((YUpperRange > YLowerRange) && (newYUpperRange < YLowerRange)) | ((YUpperRange < YLowerRange) && (newYUpperRange > YLowerRange));
        YUpperRange = newYUpperRange;

        if (YUpperRange >= YLowerRange)
            YCurrentUpperRange = Math.min(YCurrentUpperRange, newYUpperRange);
        else
            YCurrentUpperRange = Math.max(YCurrentUpperRange, newYUpperRange);

        if (!rangeAdjusterOn[RIGHT] || rangeCrossing)
            YCurrentUpperRange = newYUpperRange;

        autoRepaint();
    }


    /**
     * Returns the Y-axis maximum value.
     * @return Y-axis maximum value.
     * @see #setYUpperRange

    */

    public final double getYUpperRange()
    {
        return YUpperRange;
    }


    /**
     * Sets the Y-axis minimum value.
     *
     * @param newYRange New Y-axis minimum value.
     * @see #getYLowerRange

    */

    public final void setYLowerRange(double newYRange)
    {
        // Same rules as setXLowerRange, with the RIGHT adjuster.
        boolean rangeCrossing = ((YLowerRange < YUpperRange) && (newYRange > YUpperRange)) | ((YLowerRange > YUpperRange) && (newYRange < YUpperRange));
        YLowerRange = newYRange;

        if (YUpperRange >= YLowerRange)
            YCurrentLowerRange = Math.max(YCurrentLowerRange, newYRange);
        else
            YCurrentLowerRange = Math.min(YCurrentLowerRange, newYRange);

        if (!rangeAdjusterOn[RIGHT] || rangeCrossing)
            YCurrentLowerRange = newYRange;

        autoRepaint();
    }


    /**
     * Returns the Y-axis minimum value.
     *
     * @return Y-axis minimum value.
     * @see #setYLowerRange
    */

    public final double getYLowerRange()
    {
        return YLowerRange;
    }


    /**
      Sets X-axis range interval, i.e. the interval between the values to be displayed.


      @see #getXRangeInterval

    */

    public final void setXRangeInterval(double newInterval)
    {
	XRangeInterval = newInterval;
        autoRepaint();
    }


    /**
      Returns X-axis range interval, i.e. the interval between values to be displayed.


      @see #setXRangeInterval

    */

    public final double getXRangeInterval()
    {
	return XRangeInterval;
    }


    /**
      Sets Y-axis range interval, i.e. the interval between values to be displayed.


      @see #getYRangeInterval

    */

    public final void setYRangeInterval(double newInterval)
    {
	YRangeInterval = newInterval;
        autoRepaint();
    }


    /**
      Returns Y-axis range interval, i.e. the interval between values to be displayed.


      @see #setYRangeInterval

    */

    public final double getYRangeInterval()
    {
	return YRangeInterval;
    }


    /**
      Sets the current X-axis maximum value, limited by the X range and the current minimum.
      @param newXRange New current X-axis maximum value.
      @see #getXCurrentUpperRange

    */

    public final void setXCurrentUpperRange(double newXRange)
    {
        double calculated;

        // Clamps the value between the current lower bound and the absolute upper bound, with the
        // comparisons flipped for a reversed axis. Example: with range 0..100 and current lower
        // 20, a value of 150 gives 100 and a value of 10 gives 20.
        if (XUpperRange >= XLowerRange)
        {
            double temp = Math.min(XUpperRange, newXRange);
            calculated = Math.max(XCurrentLowerRange, temp);
        }
        else
        {
            double temp = Math.max(XUpperRange, newXRange);
            calculated = Math.min(XCurrentLowerRange, temp);
        }

        XCurrentUpperRange = calculated;
        autoRepaint();
    }


    /**
     * Returns the current X-axis maximum value.
     * @return current X-axis maximum value.
     * @see #setXCurrentUpperRange

    */

    public final double getXCurrentUpperRange()
    {
        return XCurrentUpperRange;
    }


    /**
     * Sets the current X-axis minimum value, limited by the X range and the current maximum.
     *
     * @param newXRange New current X-axis minimum value.
     * @see #getXCurrentLowerRange

    */

    public final void setXCurrentLowerRange(double newXRange)
    {
        double calculated;

        // Clamps between the absolute lower bound and the current upper bound. Example: with range
        // 0..100 and current upper 80, -5 gives 0 and 90 gives 80.
        if (XUpperRange >= XLowerRange)
        {
            double temp = Math.max(XLowerRange, newXRange);
            calculated = Math.min(XCurrentUpperRange, temp);
        }
        else
        {
            double temp = Math.min(XLowerRange, newXRange);
            calculated = Math.max(XCurrentUpperRange, temp);
        }

        XCurrentLowerRange = calculated;
        autoRepaint();
    }


    /**
     * Returns the current X-axis minimum value.
     *
     * @return current X-axis minimum value.
     * @see #setXCurrentLowerRange
    */

    public final double getXCurrentLowerRange()
    {
        return XCurrentLowerRange;
    }


    /**
     * Sets the current Y-axis maximum value, limited by the Y range and the current minimum.
     *
     * @param newYRange New current Y-axis maximum value.
     * @see #getYCurrentUpperRange
    */

    public final void setYCurrentUpperRange(double newYRange)
    {
        double calculated;
        // Same clamping as setXCurrentUpperRange, applied to the Y bounds.
        if (YUpperRange >= YLowerRange)
        {
            double temp = Math.min(YUpperRange, newYRange);
            calculated = Math.max(YCurrentLowerRange, temp);
        }
        else
        {
            double temp = Math.max(YUpperRange, newYRange);
            calculated = Math.min(YCurrentLowerRange, temp);
        }

        YCurrentUpperRange = calculated;
        autoRepaint();
    }


    /**
     * Returns the current Y-axis maximum value.
     * @return current Y-axis maximum value.
     * @see #setYCurrentUpperRange
    */

    public final double getYCurrentUpperRange()
    {
        return YCurrentUpperRange;
    }


    /**
     * Sets the current Y-axis minimum value, limited by the Y range and the current maximum.
     *
     * @param newYRange New current Y-axis minimum value.
     * @see #getYCurrentLowerRange
    */

    public final void setYCurrentLowerRange(double newYRange)
    {
        double calculated;

        // Same clamping as setXCurrentLowerRange, applied to the Y bounds.
        if (YUpperRange >= YLowerRange)
        {
            double temp = Math.max(YLowerRange, newYRange);
            calculated = Math.min(YCurrentUpperRange, temp);
        }
        else
        {
            double temp = Math.min(YLowerRange, newYRange);
            calculated = Math.max(YCurrentUpperRange, temp);
        }

        YCurrentLowerRange = calculated;
        autoRepaint();
    }


    /**
     * Returns the current Y-axis minimum value.
     *
     * @return current Y-axis minimum value.
     * @see #setYCurrentLowerRange
    */

    public final double getYCurrentLowerRange()
    {
        return YCurrentLowerRange;
    }


    /**
      Sets the number of decimals shown for the X-axis values.
      -1 derives the count from the X range.
      
	  @param rounder Number of decimals.

    */

    public final void setXRangeDecimalCount(int rounder)
    {
	XRangeDecimalCount = rounder;
	needGraphBounds = true;
        autoRepaint();
    }


    /**
      Returns the number of decimals shown for the X-axis values.
      
      @see #setXRangeDecimalCount

    */

    public final int getXRangeDecimalCount()
    {
	int temp = XRangeDecimalCount;

        if (temp == -1)
        {
            // Derive the decimal count from the range bounds.
            String n1 = "" + getXUpperRange();
            // Counts the characters after the last Messages.message(10699) marker in the bound's
            // string form, and a lone '0' there counts as no decimals. If the marker is absent,
            // lastIndexOf returns -1 and the whole string length is counted.
            int i = n1.lastIndexOf(Messages.message(10699));
            int d1 = n1.length() - i - 1;
            if (d1 == 1 && n1.charAt(i + 1) == '0')
                d1 = 0;

            String n = "" + getXLowerRange();
            i = n.lastIndexOf(Messages.message(10699));
            int d2 = n.length() - i - 1;
            if (d2 == 1 && n.charAt(i + 1) == '0')
                d2 = 0;

            temp = Math.max(d1, d2);

            // Adds one decimal when the span is too narrow at the chosen precision. Bounds with no
            // counted decimals and a span of 2 give 2 * 10^0 = 2, so one decimal is used; a span
            // of 1.5 counted at one decimal gives 15, which keeps one.
            if (2 >= Math.abs((getXUpperRange() - getXLowerRange()) * Math.pow(10, temp)))
                ++temp;
        }

	return temp;
    }


    /**
      Sets the number of decimals shown for the Y-axis values.
      -1 derives the count from the Y range.
      
	  @param rounder Number of decimals.

    */

    public final void setYRangeDecimalCount(int rounder)
    {
	YRangeDecimalCount = rounder;
	needGraphBounds = true;
        autoRepaint();
    }


    /** 
      Returns the number of decimals shown for the Y-axis values.
     */

    public final int getYRangeDecimalCount()
    {
    	int temp = YRangeDecimalCount;

        if (temp == -1)
        {
            // Derive the decimal count from the range bounds.
            String n1 = "" + getYUpperRange();
            // Same derivation as getXRangeDecimalCount, applied to the Y bounds.
            int i = n1.lastIndexOf(Messages.message(10699));
            int d1 = n1.length() - i - 1;
            if (d1 == 1 && n1.charAt(i + 1) == '0')
                d1 = 0;

            String n = "" + getYLowerRange();
            i = n.lastIndexOf(Messages.message(10699));
            int d2 = n.length() - i - 1;
            if (d2 == 1 && n.charAt(i + 1) == '0')
                d2 = 0;

            temp = Math.max(d1, d2);

            if (2 >= Math.abs((getYUpperRange() - getYLowerRange()) * Math.pow(10, temp)))
                ++temp;
        }

	return temp;
    }


    /**
      Sets whether an X axis shall be displayed or not. Default is true.

      @param newXAxisOn The new state.
      @see #isXAxisOn
    */

    public final void setXAxisOn(boolean newXAxisOn)
    {
        XAxisOn = newXAxisOn;
        autoRepaint();
    }


    /**
      Returns whether an X axis shall be displayed or not. Default is true.
      
    */

    public final boolean isXAxisOn()
    {
        return XAxisOn;
    }


    /**
      Sets the color of the X-axis.

    */

    public final void setXAxisColor(Color newXAxisColor)
    {
    	XAxisColor = newXAxisColor;
        autoRepaint();
    }


    /**
      Returns color of the X-axis.

    */

    public final Color getXAxisColor()
    {
    	return XAxisColor;
    }


    /**
      Sets the color of the Y-axis.

    */

    public final void setYAxisColor(Color newXAxisColor)
    {
    	YAxisColor = newXAxisColor;
        autoRepaint();
    }


    /**
      Returns color of the Y-axis.

    */

    public final Color getYAxisColor()
    {
    	return YAxisColor;
    }


    /**
      Sets whether an Y axis shall be displayed or not. Default is true.

      @param newYAxisOn Whether to display axis or not.
      @see #isYAxisOn
    */

    public final void setYAxisOn(boolean newYAxisOn)
    {
        YAxisOn = newYAxisOn;
        autoRepaint();
    }


    /**
      Returns whether an Y axis shall be displayed or not. Default is true.

    */

    public final boolean isYAxisOn()
    {
        return YAxisOn;
    }


    /**
      Sets whether the range at the given position is displayed.
      Indexes 0-3 are left, right, top and bottom.
      
      @see #isRangeOn(int)
      @param index Index of the range.
      @param newRulesOn ON/OFF value for the range.

    */

    public final void setRangeOn(int index, boolean newRulesOn)
    {
        if (index < rangeOn.length)
        {
            rangeOn[index] = newRulesOn;
            needGraphBounds = true;
            autoRepaint();
        }

    }


    /**
      Returns whether the range at the given position is displayed.
      Indexes 0-3 are left, right, top and bottom.
      
      @see #setRangeOn(int,boolean)
      @param index Index of the range.

      @return <code>true</code> if on.

    */

    public final boolean isRangeOn(int index)
    {
        // A negative index is read as LEFT.
        if (index < rangeOn.length)
            return rangeOn[Math.max(0, index)];
        else
            return false;
    }


    /**

      Sets the color of the given range, defaulting to the component foreground color.
      
      @param rangeIndex Range definition index, LEFT = 0; RIGHT = 1; TOP = 2; BOTTOM = 3.
      @param rangeColor New color for the range.

    */

    public final void setRangeColor(int rangeIndex, Color rangeColor)
    {
            // A negative index is treated as LEFT. Null stores the foreground color current at
            // call time, so a later foreground change does not reach this range.
            rangeIndex = Math.max(0, rangeIndex);

            if (rangeIndex < this.rangeColor.length)
                this.rangeColor[rangeIndex] = rangeColor != null ? rangeColor : getForeground();

            autoRepaint();
    }


    /**

      Returns the color of the given range, defaulting to the component foreground color.
      
      @param index Index of the range, LEFT = 0; RIGHT = 1; TOP = 2; BOTTOM = 3.
      @see #setRangeColor
    */

    public final Color getRangeColor(int index)
    {
            // The index is clamped to 0..3.
            index = Math.min(this.rangeColor.length - 1, Math.max(0, index));
            return this.rangeColor[index] != null ? this.rangeColor[index] : getForeground();
    }


    /**
      Sets whether X-axis value lines are displayed or not. On by default.
    */

    public final void setXValueLinesOn(boolean newState)
    {
        XValueLinesOn = newState;
        autoRepaint();
    }


    /**
     * Returns whether or not X-axis value lines are to be displayed or not.
     *
     * @return Rendering state of the X-axis value lines.
    */

    public final boolean isXValueLinesOn()
    {
        return XValueLinesOn;
    }


     /**
      Sets whether Y-axis value lines are displayed or not. On by default.

    */

    public final void setYValueLinesOn(boolean newState)
    {
        YValueLinesOn = newState;
        autoRepaint();
    }


    /**
     * Returns whether or not Y-axis value lines are to be displayed or not.
     *
     * @return Rendering state of the Y-axis value lines.
    */

    public final boolean isYValueLinesOn()
    {
        return YValueLinesOn;
    }


    /**
      Sets color for the X value lines. Default is light gray.
      
      @param color Color for the X-axis value lines.
    */

    public final void setXValueLinesColor(Color color)
    {
        XValueLinesColor = color;
        autoRepaint();
    }


    /**
      Returns X value lines color.
    */

    public final Color getXValueLinesColor()
    {
        return XValueLinesColor != null ? XValueLinesColor : new Color(0xD0, 0xD0, 0xD0);
    }


    /**
      Sets color for the Y value lines. Default is as with the X value lines.
      @param color Color for the Y-axis value lines.
    */

    public final void setYValueLinesColor(Color color)
    {
        YValueLinesColor = color;
        autoRepaint();
    }


     /**
      Returns Y value lines color.
    */

    public final Color getYValueLinesColor()
    {
        return YValueLinesColor != null ? YValueLinesColor : new Color(0xD0, 0xD0, 0xD0);
    }


    /**
     * Defines a target line to be drawn in the chart, or removes it.
     *
     * @param index Name of the target line.
     * @param value Value of the target line.
     * @param color Color of the target line. null removes the line.
     * @param style The label style, one of the <code>TARGET_LINE_XXX</code> definitions.
     */

    public final void setTargetValueLine(String index, double value, Color color, int style)
    {

	// The four tables are keyed by line name and kept in step, and the name is also the label
	// text.
	if (color == null)
	{
            targetsLabel.remove(index);
	    targetsValue.remove(index);
	    targetsColor.remove(index);
	    targetsStyle.remove(index);
	}
        else
	{
			targetsLabel.put(index, index);
			targetsValue.put(index, new Double(value));
			targetsColor.put(index, color);
			targetsStyle.put(index, new Integer(style));
	}

        needGraphBounds = true;
        autoRepaint();
    }


    /**
      Returns the label text of a target line according to its style.
      @param position Name of the target line.
    */

    final String getTargetLabel(String position)
    {
        String rule_string = "";
        // position must name a line registered with setTargetValueLine, since its style and value
        // are read directly from the tables.
        int rule_style = ((Integer) targetsStyle.get(position)).intValue();
	// The value is formatted with the Y range settings, then wrapped in the optional
	// Messages.message(10533) prefix label and Messages.message(10550) suffix label.
	String rule_level = formatRangeNumber(1, ((Double) targetsValue.get(position)).doubleValue());

        if (getLabel(Messages.message(10533)) != null)
            rule_level = getLabel(Messages.message(10533)) + rule_level;

        if (getLabel(Messages.message(10550)) != null)
            rule_level += getLabel(Messages.message(10550));

        // An unknown style gives an empty label.
        switch (rule_style)
        {
            case TARGET_LINE_NO_LABEL:
                rule_string = "";
                break;
            case TARGET_LINE_ID_LABEL:
                rule_string = position;
                break;
            case TARGET_LINE_VALUE_LABEL:
                rule_string = rule_level;
                break;
            case TARGET_LINE_ID_AND_VALUE_LABEL:
            {
                        if (targetLabelsPosition == 0)
                        	rule_string = position + Messages.message(1131) + rule_level;
                        else
                        	rule_string = rule_level + Messages.message(1131) + position;
                    }
                break;
        }

        return rule_string;
    }


    /**
      Sets target label position. 0: name before value, 1: name after value.
      By default this is 0.
    */

    public final void setTargetLabelsPosition(int position)
    {
        // Clamped to 0 or 1.
        targetLabelsPosition = Math.min(1, Math.max(0, position));
        needGraphBounds = true;
        autoRepaint();
    }


    /**
      Returns target label position. 0: name before value, 1: name after value.
      By default this is 0.
    */

    public final int getTargetLabelsPosition()
    {
        return targetLabelsPosition;
    }


    /**
      Sets the background color of this component.
      @param aColor Background color.
     */

    public final void setBackground(Color aColor)
    {
            // Overridden so color changes follow the automatic repaint setting.
            super.setBackground(aColor);
            autoRepaint();
    }


    /**
      Sets the foreground color of this component.
      
      @param aColor Foreground color.
     */

    public final void setForeground(Color aColor)
    {
            super.setForeground(aColor);
            autoRepaint();
    }


    /**
      Sets color to be used as Chart data rendering area background.
      @param aColor Chart background color.
     */

    public final void setChartBackground(Color aColor)
    {
            chartBackground = aColor;
            autoRepaint();
    }


    /**
      Returns the chart data rendering area background color.
      */

    public final Color getChartBackground()
    {
            return chartBackground;
    }



    /**
      Sets the chart foreground color.

      @param aColor Chart foreground color.
     */

    public final void setChartForeground(Color aColor)
    {
            chartForeground = aColor;
            autoRepaint();
    }


    /**
      Returns the chart foreground color.
      */

    public final Color getChartForeground()
    {
            return chartForeground;
    }


    /**
      Sets an image to use in the background of the grid.
      
      @param aImage Image name.

    */

    public final void setGridImage(String aImage)
    {
        gridImage = aImage;
        autoRepaint();
    }


    /**
      Returns image to use in the background of the grid.
    */

    public final String getGridImage()
    {
            return gridImage;
    }


    /**
      Sets maximum amount of X value lines to be displayed.
      A negative value removes the limit.
      @param lineCount Maximum amount of X value lines to be displayed.
      @see #getXMaxValueLineCount
    */

    public final void setXMaxValueLineCount(int lineCount)
    {
        if (lineCount != XMaxValueLineCount)
        {
            // Negative values are stored as Integer.MAX_VALUE, so an explicit Integer.MAX_VALUE
            // also reads back as -1.
            if (lineCount > -1)
        	XMaxValueLineCount = lineCount;
            else
                XMaxValueLineCount = Integer.MAX_VALUE;

            autoRepaint();
        }
    }


    /**
      Returns maximum amount of X value lines to be displayed, -1 if there is no limit.
     */

    public final int getXMaxValueLineCount()
    {
        if (XMaxValueLineCount != Integer.MAX_VALUE)
            return XMaxValueLineCount;
        else
            return -1;
    }


    /**
      Sets maximum amount of Y value lines to be displayed.
      A negative value removes the limit.
      @param lineCount Maximum amount of Y value lines to be displayed.
      @see #getYMaxValueLineCount
    */

    public final void setYMaxValueLineCount(int lineCount)
    {
        if (lineCount != YMaxValueLineCount)
        {
            if (lineCount > -1)
        	YMaxValueLineCount = lineCount;
            else
                YMaxValueLineCount = Integer.MAX_VALUE;

            autoRepaint();
        }
    }


    /**
      Returns maximum amount of Y value lines to be displayed, -1 if there is no limit.
     */

    public final int getYMaxValueLineCount()
    {
        if (YMaxValueLineCount != Integer.MAX_VALUE)
            return YMaxValueLineCount;
        else
            return -1;
    }


    /**
      Sets the state of a range adjuster. The RIGHT adjuster controls the Y range and
      the BOTTOM adjuster the X range. Turning an adjuster off resets the current range.


      @see #isRangeAdjusterOn
      @param adjusterType <code>LEFT</code>, <code>RIGHT</code>, <code>TOP</code>, or <code>BOTTOM</code>.
      @param status State of the adjuster.

    */

    public final void setRangeAdjusterOn(int adjusterType, boolean status)
    {
        // Adjuster types outside 0..3 are clamped into that range instead of being rejected.
        adjusterType = Math.min(rangeAdjusterOn.length - 1, Math.max(0, adjusterType));
        rangeAdjusterOn[adjusterType] = status;

        if (!status)
        {
            // Turning an adjuster off restores the full range. RIGHT resets the Y bounds and
            // BOTTOM the X bounds; LEFT and TOP only store the flag.
            if (adjusterType == RIGHT)
            {
        	setYCurrentUpperRange(getYUpperRange());
        	setYCurrentLowerRange(getYLowerRange());
            }
            else if (adjusterType == BOTTOM)
            {
        	setXCurrentUpperRange(getXUpperRange());
        	setXCurrentLowerRange(getXLowerRange());
            }

        }

        needGraphBounds = true;
        autoRepaint();
    }


    /**
      Returns the state of a range adjuster.
     @see #setRangeAdjusterOn
     @param adjusterType <code>LEFT</code>, <code>RIGHT</code>, <code>TOP</code>, or <code>BOTTOM</code>.
     @return Adjuster state.
    */

    public final boolean isRangeAdjusterOn(int adjusterType)
    {
        adjusterType = Math.min(rangeAdjusterOn.length - 1, Math.max(0, adjusterType));

        return rangeAdjusterOn[adjusterType];
    }


    /**
      Sets whether the renderer should handle zoom. Turned off by default.

      @param status Flag for the capability.

    */

    public final void setZoomOn(boolean status)
    {
        zoomOn = status;
        autoRepaint();
    }


    /**
      Returns zoom state of the current chart configuration.

      @return The zoom capability state.

    */

    public final boolean isZoomOn()
    {
        return zoomOn;
    }


    /**
      Sets the insets to be used for the graph area.

      @param newTop The new top inset.
      @param newLeft The new left inset.
      @param newBottom The new bottom inset.
      @param newRight The new right inset.
      
    */

    public final void setGraphInsets(int newTop, int newLeft, int newBottom, int newRight)
    {
        graphInsets.top = newTop;
        graphInsets.left = newLeft;
        graphInsets.bottom = newBottom;
        graphInsets.right = newRight;
        needGraphBounds = true;
        autoRepaint();
    }


    /** 
      Returns insets to be used for the graph area.
    */

    public final Insets getGraphInsets()
    {
        // Returns the stored Insets itself. Changes made through it do not set the needGraphBounds
        // flag that setGraphInsets sets.
        if (graphInsets != null)
    	    return graphInsets;
        else
    	    return new Insets(-1, -1, -1, -1);
    }


    /** 
      Sets whether to automatically adjust the grid at the given side.
    */

    public final void setGridAdjustmentOn(int boxLocation, boolean needsAdjustment)
    {
    	// Sides outside 0..3 are ignored, and no repaint is requested.
    	if ((boxLocation < 0) || (boxLocation >= gridAdjustment.length))
            return;

    	gridAdjustment[boxLocation] = needsAdjustment;
    }


    /** 
      Returns whether to automatically adjust the grid at the given side.
    */

    public final boolean isGridAdjustmentOn(int boxLocation)
    {
    	if ((boxLocation < 0) || (boxLocation >= gridAdjustment.length))
            return false;

    	return gridAdjustment[boxLocation];
    }


    /**
      Registers an image with a name and waits until it is loaded.
      A null image removes the name.
      
    */

    public final void addImage(String imageName, Image image)
    {
        try
        {
            // Blocks until every image tracked under ID 0 has loaded, including images added
            // earlier. On interrupt the image stays registered, possibly incomplete. Removing a
            // name does not remove the image from the tracker.
            if (imageName != null && image != null)
            {
                images.put(imageName, image);
                imageTracker.addImage(image, 0);
                imageTracker.waitForAll();
            }
            else if (imageName != null)
            	images.remove(imageName);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }


    /**
      Loads an image from the given file name and waits until it is loaded.
    */

    public final Image loadImage(String filename)
    {
        if (filename == null)
    	    return null;

        // Uses its own tracker with a random ID and does not register the image. On interrupt the
        // partly loaded image is still returned.
        Image temp = Toolkit.getDefaultToolkit().getImage(filename);
        MediaTracker tracker = new MediaTracker(this);
        int imageID = (int) (Math.random() * Integer.MAX_VALUE);
        tracker.addImage(temp, imageID);

        try
        {
            tracker.waitForID(imageID);
        }
        catch (InterruptedException e)
        {
            System.out.println(Messages.message(11236) + filename);
        }

        return temp;
    }


    /**
      Returns a registered image by name.
    */

    public final Image getImage(String imageName)
    {
        return (Image) images.get(imageName);
    }


    /**
      Enable or disable automatic repaint for the component. This might
      be of value if there is a need to make a lot of changes to the
      component in a loop and repaints needed in that case only for
      the last change.
      
      @see #isAutomaticRepaintOn

    */

    public final void setAutomaticRepaintOn(boolean active)
    {
        // Turning it back on does not repaint; call repaint after a batch of changes.
        automaticRepaintOn = active;
    }


    /**
      Returns the current status of the automatic repaint capability.
      @see #setAutomaticRepaintOn

    */

    public final boolean isAutomaticRepaintOn()
    {
        return automaticRepaintOn;
    }


    /**
      Sets the number of decimals for the X values of a series.
      -1 uses the X range decimal count.
      
      @param seriesIndex Series index, -1 for all series.
      @param decimals The amount of decimals used after the comma.
      @see #getXValueDecimalCount
     */

    public final void setXValueDecimalCount(int seriesIndex, int decimals)
    {
        if (seriesIndex == -1)
        {
            for (int i = 0; i < XValueDecimalCount.length; i++)
                XValueDecimalCount[i] = decimals;
        }
        else if (seriesIndex >= 0 && seriesIndex < XValueDecimalCount.length)
            XValueDecimalCount[seriesIndex] = decimals;

        autoRepaint();
    }


    /**
      Returns the amount of decimals being used for the X values in the given series.
      
      @param seriesIndex Series index.
      @return The amount of decimals used after the comma.
     
    */

    public final int getXValueDecimalCount(int seriesIndex)
    {
        int decimals = 0;

        // An unknown series gives 0 decimals; a stored -1 defers to the derived X range count.
        if (seriesIndex >= 0 && seriesIndex < XValueDecimalCount.length)
            decimals = XValueDecimalCount[seriesIndex];

        if (decimals == -1)
            decimals = getXRangeDecimalCount();

        return decimals;
    }


    /**
      Sets the number of decimals for the Y values of a series.
      -1 uses the Y range decimal count.
      
      @param seriesIndex Series index, -1 for all series.
      @param decimals The amount of decimals used after the comma.
      @see #getYValueDecimalCount
     */

    public final void setYValueDecimalCount(int seriesIndex, int decimals)
    {
        if (seriesIndex == -1)
        {
            for (int i = 0; i < YValueDecimalCount.length; i++)
                YValueDecimalCount[i] = decimals;
        }
        else if (seriesIndex >= 0 && seriesIndex < YValueDecimalCount.length)
            YValueDecimalCount[seriesIndex] = decimals;

        autoRepaint();
    }


    /**
      Returns the amount of decimals being used for the Y values in the given series.
      
      @param seriesIndex Series index.
      @return The amount of decimals used after the comma.
     
    */

    public final int getYValueDecimalCount(int seriesIndex)
    {
        int decimals = 0;

        if (seriesIndex >= 0 && seriesIndex < YValueDecimalCount.length)
            decimals = YValueDecimalCount[seriesIndex];

        if (decimals == -1)
            decimals = getYRangeDecimalCount();

        return decimals;
    }


    /**

     * Sets the number formatter for a range.
     *
     * @param range Range index, 0 for X and 1 for Y.
     * @param formatter The number formatter.

    */

    public final void setRangeFormatter(int range, NumberFormat formatter)
    {
        // Only 0 and 1 are valid here; other indexes throw ArrayIndexOutOfBoundsException, while
        // the getter returns null for them.
        rangeFormatters[range] = formatter;
    }


    /**

     * Returns the number formatter for a range.

     * @param range Range index, 0 for X and 1 for Y.
     * @return NumberFormat used, if any.

    */

    public final NumberFormat getRangeFormatter(int range)
    {
        if (range >= 0 && range < rangeFormatters.length)
            return rangeFormatters[range];
        else
            return null;
    }


    /**
	  Adds an item listener that is notified when the selection in the chart changes.
      
      @param listener Listener to add.

	*/

    public final void addItemListener(ItemListener listener)
    {
        if (listener != null)
        	listeners.addElement(listener);
    }


    /**
      Removes an item listener.<P>

      @param listener Listener to remove.

    */

    public final void removeItemListener(ItemListener listener)
    {
        if ((listener != null) && (listeners != null))
            listeners.removeElement(listener);
    }


    /**

     * Sets the preferred size of this component.
     *
     * @param width Preferred with of the component in pixels.
     * @param height Preferred height of the component in pixels.

    */

    public final void setPreferredSize(int width, int height)
    {
        preferredSize.width = width;
        preferredSize.height = height;
    }


    /**

     * Returns the preferred size of this component.
     *
     * @return A copy of the preferred size.

    */

    public final Dimension getPreferredSize()
    {
        return new Dimension(preferredSize);
    }


    /**


      Returns the smallest acceptable size for this component.
      
    */

    public final Dimension getMinimumSize()
    {
        return new Dimension(100, 70);
    }


    /**
      Returns an image of the chart painted at the given size.
      
    */

    public final Image getImage(int width, int height)
    {
        width = Math.max(1, width);
        height = Math.max(1, height);

        // The component is resized to the requested size only for this paint. The original size is
        // restored afterwards, even when no image or graphics could be created.
        Dimension size = getSize();
        Image image = createImage(width, height);

        if (image != null)
        {
            Graphics g = image.getGraphics();
            if (g != null)
            {
                setSize(width, height);
                this.paint(g);
            }

        }

        setSize(size.width, size.height);

        return image;
    }


    /**
      Creates an off-screen image, through reflection when available, otherwise
      through the component or a helper frame.
      
      @param width Width of the image to be created.
      @param height Height of the image to be created.
      @return Offscreen image matching the given attributes.
      
    */

    public final Image createImage(int width, int height)
    {
	// Reflection is skipped when the Messages.message(4553) system property starts with
	// Messages.message(4566).
	boolean tryReflection = System.getProperty(Messages.message(4553)).startsWith(Messages.message(4566)) ? false : true;

        if (tryReflection)
        {
            // The class lookup runs once per chart. The flag is set whatever the outcome, so a
            // failed lookup is not retried.
            if (!bufferedImageClass_tried_loading)
            {
            	try
            	{
                    bufferedImageClass = Class.forName(Messages.message(4570));
           	    java.lang.Class[] parameterTypes = { Integer.TYPE, Integer.TYPE, Integer.TYPE };
 		    bufferedImageConstructor = bufferedImageClass.getConstructor(parameterTypes);
            	    TYPE_INT_RGB = bufferedImageClass.getField(Messages.message(10494)).getInt(null);
            	}
            	catch (ClassNotFoundException rExc)
            	{
		    ;
            	}
		catch (NoSuchMethodException rExc)
                {
                    // Clearing the class makes the reflective path below skip a lookup whose
                    // constructor was not found.
                    bufferedImageClass = null;
		}
            	catch (NoSuchFieldException rExc2)
            	{
                      ;
            	}
                catch (IllegalAccessException rExc2)
                {
                      ;
                }

            	bufferedImageClass_tried_loading = true;
            }
        }
	else
            bufferedImageClass_tried_loading = true;

        // Sizes below 1 are raised to 1 before any path creates the image.
        width = Math.max(1, width);
        height = Math.max(1, height);

        Image temp = null;

        if (bufferedImageClass != null)
        {
            try
            {
	        // The constructor gets width, height and the type read from the
	        // Messages.message(10494) field. Any reflective failure leaves temp null for the
	        // fallbacks.
	        Object[] arguments = { new Integer(width), new Integer(height), new Integer(TYPE_INT_RGB) };
            	temp = (Image) bufferedImageConstructor.newInstance(arguments);
            }
            catch (InstantiationException rExc2)
            {
            }
            catch (IllegalAccessException rExc2)
            {
            }
            catch (InvocationTargetException rExc2)
            {
            }
        }

        // Fall back to the component, then to a helper frame.

        if (temp == null)
        {
            // Component.createImage returns null while the component is not displayable; that case
            // falls through to the helper frame.
            temp = super.createImage(width, height);

            if (temp == null)
            {
                // The helper frame gets a native peer through addNotify so it can create images.
                // removeNotify releases the peer after use, and the frame object is kept for later
                // calls.
                if (servletFrame == null)
                {
                    servletFrame = new Frame();
                }
                servletFrame.addNotify();

                temp = servletFrame.createImage(width, height);
                servletFrame.removeNotify();
            }

        }

        return temp;
    }


    /**
      Creates an off-screen image through the component or a helper frame.
      
      @param width Width of the image to be created.
      @param height Height of the image to be created.
      @return Offscreen image matching the given dimensions.
    */

    public final Image createImage_oldstyle(int width, int height)
    {
       	width = Math.max(1, width);
        height = Math.max(1, height);

        Image temp = super.createImage(width, height);

        if (temp == null)
        {
            if (servletFrame == null)
            {
                servletFrame = new Frame();
            }
            servletFrame.addNotify();

            temp = servletFrame.createImage(width, height);
            servletFrame.removeNotify();
        }

        return temp;
    }


    /**

      Returns the series under the given point, from the legend or from the plots, or -1.
      Also updates the mouse over series and sample indexes.
      
      @param newPoint Current mouse position in the Component.

    */

    protected final int checkSelection(Point newPoint)
    {
        if ((newPoint != null) && (getGraphBounds() != null))
        {
	    // Both mouse-over indexes are reset first, so a miss leaves them at -1.
	    mouseOverSampleIndex = -1;
	    mouseOverSeriesIndex = -1;
            int series = getSeriesCount();
            int selection = legendRenderer.getSelectedElement(newPoint, legend);

            // A legend hit wins over any plot point and leaves the sample index at -1.
            if (selection >= 0)
            {
            	mouseOverSeriesIndex = selection;
            	return selection;
            }

            for (int s = 0; s < series; s++)
            {
        	for (int sample = 0; sample < plots[s].length; sample++)
        	{
        	    // The hit box is a square around the point with a half-width of max(size / 2, 2)
        	    // pixels. It uses the per-sample size when positive, otherwise the series size,
        	    // but at least 1. Size 9 gives a 9 by 9 box, and any size up to 5 gives 5 by 5.
        	    int mSize = Math.max(1, plotSize_all[s]);

        	    if ((sample < plotSize[s].length) && (plotSize[s][sample] > 0 ))
            		mSize = plotSize[s][sample];

        	    int correction = Math.max(mSize / 2, 2);

        	    // Solve the coordinates of the now presented sample point on graph.
        	    Point pnt = ((PlotterChartRenderer) renderer).getPoint(plots[s][sample][0], plots[s][sample][1], getGraphBounds());

        	    // The first hit in series order, then sample order, is returned.
        	    if ((newPoint.x >= (pnt.x - correction)) & (newPoint.x <= (pnt.x + correction)) & (newPoint.y >= (pnt.y - correction)) & (newPoint.y <= (pnt.y + correction)))
		    {
			mouseOverSampleIndex = sample;
			mouseOverSeriesIndex = s;
            		return s;
		    }

        	}

            }

	    return -1;
        }
        else
        	return -1;

    }


    /**
     * Sets the selected state of given series/sample and notifies the listeners.
     *
     * @param seriesIndex Series index.
     * @param sampleIndex Sample index.
     * @param aNewState Has the item been selected?
    */

    public final void setSelection(int seriesIndex, int sampleIndex, boolean aNewState)
    {
        setSelection(seriesIndex, sampleIndex, aNewState, false, true);
    }


    /**
     * Sets the selected state of given series/sample.
     *
     * @param seriesIndex Series index.
     * @param sampleIndex Sample index.
     * @param aNewState Has the item been selected?
     * @param doNotify Should the listeners be notified?
     *
    */

    public final void setSelection(int seriesIndex, int sampleIndex, boolean aNewState, boolean doNotify)
    {
        setSelection(seriesIndex, sampleIndex, aNewState, false, doNotify);
    }


    /**
     * Sets the selected state of given series/sample. A previous selection of
     * another series is deselected first.
     *
     * @param seriesIndex Series index.
     * @param sampleIndex Sample index.
     * @param aNewState Has the item been selected?
     * @param tryReselection Not used.
     * @param doNotify Should the listeners be notified?
    */

    public final void setSelection(int seriesIndex, int sampleIndex, boolean aNewState, boolean tryReselection, boolean doNotify)
    {
        // All legend flags are cleared first, so at most one legend entry is flagged after the
        // call.
        for (int i = 0; i < legendSelection.length; i++)
	    legendSelection[i] = false;

        // (-1, -1) deselects only when something is currently selected. Listeners then receive the
        // old series and sample.
        if ((seriesIndex == -1) && (sampleIndex == -1) && ((selectedSeries != -1) || (selectedSample != -1)))
        {
	    // Deselect the current selection.
	    if (doNotify)
		notifyListeners(this, ItemEvent.DESELECTED, new int[] { selectedSeries, selectedSample });

	    selectedSample = -1;
	    selectedSeries = -1;
        }
        else if (((sampleIndex >= -1) || (seriesIndex >= -1)) && aNewState)
        {
            	// A selection in a different series first notifies a deselect of the old one.
            	// Event items are int arrays of the form {series, sample}.
            	if (doNotify && (selectedSeries != -1) && (selectedSeries != seriesIndex))
            	{
		    notifyListeners(this, ItemEvent.DESELECTED, new int[] { selectedSeries, selectedSample });
            	}

            	if (doNotify)
                    notifyListeners(this, ItemEvent.SELECTED, new int[] { seriesIndex, sampleIndex });

        	selectedSample = sampleIndex;
		selectedSeries = seriesIndex;
        }

	// When aNewState is false and the indexes are not both -1, neither branch above runs and
	// selectedSeries and selectedSample stay unchanged. Only this legend flag is written.
	if ((seriesIndex >= 0) && (seriesIndex < legendSelection.length))
	    legendSelection[seriesIndex] = aNewState;

        autoRepaint();
    }


    /**
      Returns currently selected series index.


      @return Currently selected series index.

    */

    public final int getSelectedSeries()
    {
        return selectedSeries;
    }


    /**
      Returns currently selected sample index.


      @return Currently selected sample index.

    */

    public final int getSelectedSample()
    {
        return selectedSample;
    }


    /**
     * Returns whether series has been selected by user interaction.

     *
     * @param seriesIndex The series index.

     * @return True, if series has been selected.
     *
    */

    public final boolean isSelected(int seriesIndex)
    {
        if ((seriesIndex >= 0) && (seriesIndex == selectedSeries))
            return true;
        else
            return false;
    }


    /**

     * Always returns null.

     *
     * @return null.
     *
    */

    public final Object[] getSelectedObjects()
    {
        return null;
    }


    /**
        Splits a string at the given separator and trims the parts.
        <p>

        If the separator is not found in the source string, the same string reference is returned as
        the only array member.
     
    */

    public static final String[] getStringValues(String arr, String separator)
    {
        // A null separator falls back to the Messages.message(1047) default.
        if (separator == null)
            separator = Messages.message(1047);

        String[] result = null;

        if (arr == null)
            result = new String[0];
        else if (arr.indexOf(separator) == -1)
        {
            // Without any separator the string comes back untrimmed as the only element.
            result = new String[1];
            result[0] = arr;
        }
        else
        {
            int arrLen = arr.length();
            int separatorLen = separator.length();
            int separatorCount = 1;

            // The first pass counts the pieces. A separator at the very end also counts and
            // produces a trailing empty piece, so "a,b," with "," yields three pieces.
            for (int index = 0; index >= 0; )
            {
                index = arr.indexOf(separator, index);

                if ((index != -1) && (index != (arrLen - separatorLen)))
                {
                    index += separatorLen;
                    ++separatorCount;
                }
                else if (index == (arrLen - separatorLen))
                {
                    index = -1;
                    ++separatorCount;
                }
            }

            result = new String[separatorCount];
            int index = 0;

            for (int i = 0; i < separatorCount; i++)
            {
                // A piece that starts with the separator is empty. This covers leading and doubled
                // separators: "a,,b" yields "a", "" and "b".
                boolean trivial = false;

                if (index < arrLen)
                {
                    if (arr.charAt(index) == separator.charAt(0))
                    {
                	trivial = true;

                	for (int sepIndex = 1; sepIndex < separatorLen; sepIndex++)
                    	    if (arr.charAt(index + sepIndex) != separator.charAt(sepIndex))
                        	trivial = false;
                    }

                }

                if (trivial)
                {
            	    result[i] = "";
            	    index += separatorLen;
        	}
        	else
		{
		    // The next separator is searched from index + 1 because the piece at index does not
		    // start with one. A result of -1 takes the rest of the string.
		    int nextSeparator = arr.indexOf(separator, index + 1);
                    String element;

                    if (nextSeparator > 0)
                	element = arr.substring(index, nextSeparator);
                    else
                	element = arr.substring(index);

                    // Only non-empty pieces go through trim; empty pieces are stored as "".
                    result[i] = PlotterChart.trim(element);
                    index = nextSeparator + separatorLen;
            	}

            }

        }

        return result;
    }


    /**
      Trims the string with String.trim, unless it contains Messages.message(4551);
      in that case characters up to 32 are trimmed from both ends, but line feeds are kept.
    */

    private static final String trim(String arr)
    {
        if (arr == null)
            return null;

        // Without the Messages.message(4551) marker, plain String.trim applies.
        if (arr.indexOf(Messages.message(4551)) == -1)
            return arr.trim();

        int arrLen = arr.length();
        int i = 0;

        // Otherwise characters with code 32 and below are stripped from both ends, but a line feed
        // stops the stripping, so line breaks at the edges survive.
        for (; i < arrLen && arr.charAt(i) <= 32 && arr.charAt(i) != '\n'; i++) ;
        for (; i < arrLen && arr.charAt(arrLen - 1) <= 32 && arr.charAt(arrLen - 1) != '\n'; arrLen--) ;

        // Returns the same reference when nothing was stripped.
        if ((i <= 0) && (arrLen >= arr.length()))
            return arr;

        return arr.substring(i, arrLen);
    }


    /**
      Sets the external graphics and image to be used for this chart.
      
      @param newGraphics Graphics to be used.
      @param anImage Image to be set.
    */

    public final void setExternalGraphics(Graphics newGraphics, Image anImage)
    {
        renderer.setExternalGraphics(newGraphics, anImage);
        autoRepaint();
    }


    /**
      Removes the external graphics.
      
    */

    public final void removeExternalGraphics()
    {
        renderer.removeExternalGraphics();
        autoRepaint();
    }


    /**
      Repaints the component, if automatic repaint is enabled.
      @see #setAutomaticRepaintOn
    */

    public final void  autoRepaint()
    {
        if (automaticRepaintOn)
            repaint();
    }


    /**
      Returns the size of a registered image, or 0x0 if not found.
    */

    private final Dimension getImageSize(String imageName)
    {
        Dimension temp = new Dimension(0, 0);

        if (imageName != null)
        {
            Image image = (Image) images.get(imageName);

    	    if (image != null)
    	    {
        	temp.width = image.getWidth(this);
        	temp.height = image.getHeight(this);
            }

        }

        return temp;
    }


    /**
      Sets the delimiter to be used between thousands. Longer values are cut to one
      character unless they match a special value. Null uses the number formatter's grouping.
      
      @param newThousandsDelimiter The thousands delimiter.

    */

    public final void setThousandsDelimiter(String newThousandsDelimiter)
    {
        thousandsDelimiter = newThousandsDelimiter;

        // A value longer than one character is cut to its first character unless, once trimmed, it
        // equals Messages.message(11232) ignoring case. Other non-null values are trimmed and
        // lowercased unless equal to Messages.message(1131).
        if ((thousandsDelimiter != null) && (thousandsDelimiter.length() > 1) && !thousandsDelimiter.trim().equalsIgnoreCase(Messages.message(11232)))
            thousandsDelimiter = thousandsDelimiter.substring(0, 1);
        else if ((thousandsDelimiter != null) && !thousandsDelimiter.equals(Messages.message(1131)))
            thousandsDelimiter = thousandsDelimiter.trim().toLowerCase();

        autoRepaint();
    }


    /**
      Returns the thousands delimiter.
    */

    public final String getThousandsDelimeter()
    {
        return thousandsDelimiter;
    }


    /**
      Sets locale to be used in the chart.
    */

    public final void setLocale(Locale newLocale)
    {
    	// The formatter is replaced, so earlier fraction settings on it are lost. Without a
    	// locale, formatNumber still uses this formatter for its grouping modes.
    	currentLocale = newLocale;

    	if (newLocale != null)
       	    numberFormatter = NumberFormat.getInstance(newLocale);
    	else
            numberFormatter = NumberFormat.getInstance();
    }


    /**

      Returns locale to be used in the chart. Defaults to Locale.getDefault.
      
    */

    public final java.util.Locale getLocale()
    {
    	if (currentLocale != null)
            return currentLocale;
        else
            return Locale.getDefault();
    }


    /**
      Formats a value of the given range, using the range formatter if one is set.

      @param rangeIndex Range index, 1 for the Y range, otherwise the X range.
      @param axisValue Value for the axis.

    */

    public final String formatRangeNumber(int rangeIndex, double axisValue)
    {
    	String result = null;
    	NumberFormat formatter = getRangeFormatter(rangeIndex);
        // Zero is always formatted without decimals. rangeIndex 1 uses the Y count and anything
        // else the X count.
        int decimals = (axisValue != 0) ? getXRangeDecimalCount() : 0;

	if (rangeIndex == 1)
            decimals = (axisValue != 0) ? getYRangeDecimalCount() : 0;

        if (formatter != null)
        {
	    // The caller's formatter has its fraction digits overwritten on every call.
	    formatter.setMaximumFractionDigits(decimals);
    	    formatter.setMinimumFractionDigits(decimals);
            StringBuffer temp = formatter.format(axisValue, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));

            if (temp != null)
            	result = temp.toString();
        }

    	if (result == null)
	    result = formatNumber(axisValue, decimals);

    	return result;
    }


    /**
      Formats a number as a rounded number with the given amount of decimals.
      With a locale set, the locale's number formatter is used.
     
      @param number Raw double value which to present in rounded format.
      @param decimalCount How many decimals should the number have?
    */

    public final synchronized String formatNumber(double number, int decimalCount)
    {
    	// With a locale set, the shared numberFormatter does the rounding and grouping. Its
    	// fraction digits are rewritten on every call, which is why the method is synchronized.
    	if (currentLocale != null)
    	{
            numberFormatter.setMaximumFractionDigits(decimalCount);
    	    numberFormatter.setMinimumFractionDigits(decimalCount);
            return numberFormatter.format(number);
    	}
    	else
    	{
            long roundedValue, availableNum;

            // roundedValue is rounded half away from zero and is used only by the short path
            // below. With no decimals and a magnitude under 1000 there is nothing to group, so the
            // integer is returned through plain string concatenation, independent of any locale.
            if (number >= 0.0)
            	roundedValue = (long) (number + .50);
            else
            	roundedValue = (long) (number - .50);

            if ((decimalCount == 0) && ((roundedValue < 1000) && (roundedValue > -1000)))
            	return roundedValue + "" ;

            // Fixed-point path. multiplier is 10^decimalCount, and hackValue is the value scaled
            // by it and rounded to a whole number. Adding multiplier to the remainder keeps its
            // leading zeros: 0.0625 with 3 decimals gives hackValue 63, then 63 % 1000 + 1000 =
            // 1063, and dropping the first character leaves "063".
            long multiplier = (long) Math.pow(10.0, decimalCount);		// 10^(decimals)
            long hackValue = Math.round(number * multiplier);
            long theAbsolute = Math.abs(hackValue) % multiplier + multiplier;

            // From one million upward in magnitude, the fraction is always printed as zeros.
            // theAbsolute becomes multiplier exactly, so 2500000.75 with 2 decimals still ends in
            // "00".
            if ((number >= 1000000) || (number <= -1000000))
            	theAbsolute = multiplier;

            String decimalText = "";

            if (decimalCount > 0)
	    {
            	String marker = Messages.message(10699);
            	decimalText =  marker + ((theAbsolute + "").substring(1));
	    }

            // Integer division truncates toward zero, so availableNum is the integer part of the
            // rounded value. It has no sign for results between -1 and 0, which is why the prefix
            // check after the grouping branches exists.
            availableNum = hackValue / multiplier;

            // There are three grouping modes. Null uses the formatter's own grouping, the
            // Messages.message(11232) value turns grouping off, and any other string is inserted
            // by hand between groups of three digits.
            if (thousandsDelimiter == null)
            {
            	numberFormatter.setGroupingUsed(true);
            	decimalText = numberFormatter.format(availableNum) + decimalText;
            }
            else if (thousandsDelimiter.trim().equalsIgnoreCase(Messages.message(11232)))
            {
            	numberFormatter.setGroupingUsed(false);
            	decimalText = numberFormatter.format(availableNum) + decimalText;
            }
            else
            {
            	// Walks the integer part from the lowest group of three upward. Every group except
            	// the highest is padded to three digits by adding 1000 and dropping the first
            	// character. Example with delimiter d: 1234567 becomes "1" + d + "234" + d +
            	// "567".
            	if (availableNum > 0)
            	{
                    long divider;
                    for (divider = availableNum; divider >= 1; divider /= 1000)
                    {
                	long existingValue = (divider % 1000) + 1000;
                        if ((existingValue >= 1000) && (divider >= 1000))
                            decimalText = thousandsDelimiter + ((existingValue + "").substring(1)) + decimalText;
                        else
                            decimalText = (divider % 1000) + decimalText;
                    }
            	}
            	else if (availableNum < 0)
            	{
                    // Same walk for negative values. Subtracting 1000 gives a number of the form
                    // -1xyz, so substring(2) strips both the minus sign and the 1. Only the
                    // highest group keeps its sign, so -1005 becomes "-1" + d + "005".
                    long divider;
                    for (divider = availableNum; divider <= -1; divider /= 1000)
                    {
                	long existingValue = (divider % 1000) - 1000;

                        if ((existingValue <= -1000) && (divider <= -1000))
                            decimalText = thousandsDelimiter + ((existingValue + "").substring(2)) + decimalText;
                        else
			    decimalText = (divider % 1000) + decimalText;
                    }
            	}
            	else if (availableNum == 0)
	    	{
		    String prefix = Messages.message(11008);
		    decimalText = prefix + decimalText;
	    	}

            }

            // Negative values whose integer part is zero get a prefix.
            if ((number < 0.0) && (availableNum == 0))
            	decimalText = Messages.message(10789) + decimalText;

            return decimalText;
        }
    }

    
    /**
     * Associates a URL with a point key.
     *
     * @param index Point key.
     * @param url Data attached to the element. Typically a URL link.
     *
    */

    final void addUrl(String index, String url)
    {
        urlList.put(index, url);
    }


    /**
     * Removes the URL of a point key.
     *
     * @param indexString Point key.
     *
    */

    final void removeUrl(String indexString)
    {
        urlList.remove(indexString);
    }


    /**
     * Builds a URL key from the name plus Messages.message(1015) and the index, for each index
     * that is not negative. A series-only key and a sample-only key with the same number are
     * identical.
     */
    private String buildKey(String parameterName, int seriesIndex, int sampleIndex)
    {
        String index = parameterName;

        if (seriesIndex >= 0)
            index += Messages.message(1015) + seriesIndex;

        if (sampleIndex >= 0)
            index += Messages.message(1015) + sampleIndex;

        return index;
    }


    // Quick sort by X value, swapping the plot labels of the series along.

    private void sortPlots(int seriesIndex, double[][] array1, int first, int last)
    {
        // No sorting should be needed.
        if ((first < 0) || (last < 0) || (array1 == null) || (array1.length <= 1))
            return;

        int i = first;
        int j = last;
        // Sort with no temporary buffers.
        if (last > first)
        {
            // The pivot is the X value of the middle row. Rows are swapped as whole triples (X, Y,
            // size), so each point keeps its own data.
            double mid = array1[(first + last) / 2][0];
            while (i <= j)
            {
                while (i < last && array1[i][0] < mid)
                    i++;
                while (j > first && array1[j][0] > mid)
                    j--;
                if (i <= j)
		{
		    // Pairs with equal X are stepped past without a swap. The sort is not stable, so
		    // points that share an X value may end up in any order.
		    if (array1[i][0] == array1[j][0])
		    {
		    	++i;
			--j;
		    }
		    else
		    {
			double swap = array1[i][0];
            		array1[i][0] = array1[j][0];
            		array1[j][0] = swap;
                        swap = array1[i][1];
            		array1[i][1] = array1[j][1];
            		array1[j][1] = swap;
                        swap = array1[i][2];
                	array1[i][2] = array1[j][2];
                	array1[j][2] = swap;

			// seriesIndex -1 marks a call with no labels to carry along, as from
			// getXRangeLabelsPos. Labels are swapped only when both indexes fall inside the
			// series' label array.
			if (seriesIndex != -1 && seriesIndex < plots.length && i < plotLabels[seriesIndex].length && j < plotLabels[seriesIndex].length)
                	{
				String getValue1 = plotLabels[seriesIndex][i];
				plotLabels[seriesIndex][i] = plotLabels[seriesIndex][j];
            			plotLabels[seriesIndex][j] = getValue1;
                	}
   
        		i++;
            		j--;
		    }
		}

            }

            // Recurses into the two partitions. A partition of one element stops at the last >
            // first test.
            if (first < j)
            {
                sortPlots(seriesIndex, array1, first, j);
            }

            if (i < last)
            {
                sortPlots(seriesIndex, array1, i, last);
            }

        }

    }


    /**
      Processes mouse and component events: adjusters, zoom, selection,
      mouse over state and the cursor.
      
    */

    protected final void processEvent(AWTEvent eventData)
    {
        if (eventData == null)
            return;

        if (eventData instanceof MouseEvent)
        {
            // The position is kept in one reused Point, which checkSelection and the watermark
            // check below read.
            mousePosition.x = ((MouseEvent) eventData).getX();
            mousePosition.y = ((MouseEvent) eventData).getY();
        }

        if (eventData instanceof MouseEvent)
        {
            // Each mouse event starts from the default cursor. The renderer handlers and the URL
            // lookup may change new_cursor, and setCursor runs only when it differs from the
            // previous cursor.
            old_cursor = new_cursor;
            new_cursor = Renderer.DEFAULT_CURSOR;

            // Adjusters are handled before grid adjustment, legend scrolling and zoom. Zoom is
            // skipped while a label is being dragged.
            if (rangeAdjusterOn[RIGHT] || rangeAdjusterOn[BOTTOM])
            	((PlotterChartRenderer) renderer).handleAdjusters(eventData);

            ((PlotterChartRenderer) renderer).handleGridAdjustment(eventData);

	    if (legendRenderer != null)
		legendRenderer.handleLegendScrollers(eventData);

            if (zoomOn && (dragged_label == null))
		((PlotterChartRenderer) renderer).handleZoom(eventData);

            handleCustomLabels(eventData);
        }

        Dimension currentSize = getSize();

        switch (eventData.getID())
        {
    	    // A resize invalidates the bounds, the calculation and the rendering, and repaints
    	    // regardless of automaticRepaintOn.
    	    case ComponentEvent.COMPONENT_RESIZED:
    	    {
		needGraphBounds = true;
		needChartCalculation = true;
		needRender = true;
                 repaint();
    	    	break;
    	    }
    
    	    // While the watermark is shown, any press hides it. It is shown only for a press with
    	    // 0 < x < 11 and height - 11 < y < height.
    	    case MouseEvent.MOUSE_PRESSED:
    	    {
         	// Toggle the watermark when pressing the lower left corner.
    	    	if (versionInfo.copyright)
            	    versionInfo.copyright = false;
        
    	    	else if ((mousePosition.x > 0) && (mousePosition.x < 11) && (mousePosition.y > (currentSize.height - 11)) && (mousePosition.y < currentSize.height))
            	    versionInfo.copyright = true;
            
                ((PlotterChartRenderer) renderer).lastClickTime = System.currentTimeMillis();
                break;
	    }
    	    case MouseEvent.MOUSE_RELEASED:
    	    {
                if (getGraphBounds() != null)
		{
		    // checkSelection also fills mouseOverSampleIndex, which decides the branch below. A
		    // sample of -1 is a series or legend hit; a sample index is a point hit.
		    int selection = checkSelection(mousePosition);

		    // Go on and set the selection value.
            	    if ((selection >= 0) && (mouseOverSampleIndex == -1))
		    {
            		try
            		{
				setSelection(selection, mouseOverSampleIndex, true, true, true);
				repaint();
                	}
			catch (IllegalArgumentException e)
                	{
			    ; // Swallow this.
                	}

		    }
		    else if ((selection >= 0) && (mouseOverSampleIndex >= 0))
		    {
            		try
            		{
				setSelection(selection, mouseOverSampleIndex, true, true, true);
				repaint();
                	}
			catch (IllegalArgumentException e)
                	{
			    ; // Swallow this.
                	}

		    }
		    else
		    {
			// A miss clears the current selection and notifies listeners of the deselect.
			setSelection(-1, -1, false, true, true);
			repaint();
                    }

                    break;
		}
                else
        	    break;

	    }
    	    case MouseEvent.MOUSE_MOVED:
    	    {
        	checkSelection(mousePosition);

        	// Repaint when the point under the mouse changes.
        	if ((mouseOverSeriesIndex != lastSelectedSeries) || (mouseOverSampleIndex != lastSelectedSample))
            	{
                    // Repaints only when the hovered series or sample changed; the lastSelected
                    // fields hold what was last painted.
                    repaint();
                    lastSelectedSeries = mouseOverSeriesIndex;
                    lastSelectedSample = mouseOverSampleIndex;
            	}

        	// The URL lookup tries the key with both indexes first. Series-only and sample-only
        	// keys have the same shape, so the fallback uses the series key when there are several
        	// series and the sample key otherwise.
        	if ((urlList.size() > 0) && ((mouseOverSampleIndex > -1) || (mouseOverSeriesIndex > -1)))
        	{
            	    Object value = urlList.get(buildKey(Messages.message(3310), mouseOverSeriesIndex, mouseOverSampleIndex));

            	    if (value == null)
            	    {
                	String index;

                	if (seriesCount > 1)
                    	    index = buildKey(Messages.message(3310), mouseOverSeriesIndex, -1);
                	else
                    	    index = buildKey(Messages.message(3310), -1, mouseOverSampleIndex);

                	value = urlList.get(index);
            	    }

            	    if (value != null)
                	new_cursor = Renderer.HAND_CURSOR;
        	}

        	break;
    	    }
    	    case MouseEvent.MOUSE_EXITED:
    	    {
        	mouseOverSampleIndex = -1;
        	mouseOverSeriesIndex = -1;
  		repaint();

    		break;
    	    }
    	    default:
            	break;
        }

        if (new_cursor != old_cursor)
            setCursor(new_cursor);

        // Passed on last, so registered AWT listeners see the event after the chart has handled
        // it.
        super.processEvent(eventData);
    }


    /**
     * Delivers the selection notifications to all registered listeners.
     */

    private final void notifyListeners(PlotterChart source, int state, Object DataSetNumber)
    {
        // Listeners run synchronously on the calling thread, in registration order. The event item
        // is the int array passed in.
        if (listeners != null)
        {
            ItemEvent newEvent = new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, DataSetNumber, state);
            Enumeration top = listeners.elements();

            while (top.hasMoreElements())
            {
                ItemListener current = (ItemListener) top.nextElement();
                current.itemStateChanged(newEvent);
            }

        }

    }


    /**
     * Returns the title if set, otherwise the default string representation.

     *
     * @return A string representation of the component.
    */

    public final String toString()
    {
    	if (chartTitle != null)
            return getTitle();

        return super.toString();
    }


    /**
     	Sets the cursor to be used after the current event.
     */

    final void setNewCursor(Cursor newCursor)
    {
    	new_cursor = newCursor;
    }


    /**
     	Returns the PlotterChart version information.
     */

    public static final String getVersion()
    {
        return Messages.message(10585);
    }

}
