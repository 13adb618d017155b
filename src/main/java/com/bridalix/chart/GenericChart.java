package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>GenericChart</code> class is the AWT component at the base of every chart of this
 * package. It holds the settings the charts share (title, colors, fonts, labels, legend,
 * grid, overlays, images) and paints the chart through its <code>ChartRenderer</code>.
 * Subclasses supply the data and the renderer.
 */
public abstract class GenericChart extends Component {

	/** The sample colors used when no others are set. */
	protected static Color[] DEFAULT_SAMPLE_COLORS = { new Color(132, 130, 255), new Color(132, 32, 99), new Color(165, 227, 231),
		new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198), new Color(198, 195, 255), new Color(0, 0, 132),
		new Color(255, 0, 255), new Color(255, 255, 0), new Color(0, 255, 255), new Color(132, 0, 132), new Color(132, 0, 0),
		new Color(0, 130, 132), new Color(0, 0, 255), new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206),
		new Color(255, 255, 156), new Color(255, 255, 198) };

	/** The renderer that paints this chart. */
	protected ChartRenderer renderer;
	/** The grid settings and their renderer. */
	protected Grid grid;
	protected GridRenderer gridRenderer;
	/** The legend settings and their renderer. */
	protected Legend legend;
	protected LegendRenderer legendRenderer;

	/** Set when the chart image must be painted again. */
	protected boolean needRender;
	/** Set when the graph area must be laid out again. */
	protected boolean needGraphBounds;
	/** Set when the sample positions must be calculated again. */
	protected boolean needChartCalculation;
	/** Cleared while a mouse drag must not end in a selection. */
	protected boolean shouldSelect;
	/** Makes the legend list the series even when there is only one. */
	protected boolean multiSeriesOn;
	/** Shows the version information in the lower left corner. */
	protected boolean displayVersionOn;

	/** The chart type, which the renderers compare against. */
	protected String chartType;
	/** The positioned label being dragged, or <code>null</code>. */
	protected String dragged_label;
	/** The name of the image painted as the grid background. */
	protected String gridImage;
	/** The selection mark of each legend entry. */
	protected boolean[] legendSelection;
	/** The cursor to show after the current event, and the one shown before it. */
	protected Cursor new_cursor, old_cursor;

	/** The 3D depth, -1 for automatic. */
	protected int depth3d;
	protected Point depth3dPoint;
	/** The overlay charts, painted over this one. */
	protected Vector overlayCharts;
	/** The chart this one is an overlay of, or <code>null</code>. */
	protected GenericChart parentChart;

	/** Cached label sizes, keyed by the hashes of text and font. */
	protected Hashtable labelSizeCache;
	/** The positioned labels by id: text, URL, position, and the sample they point at. */
	protected Hashtable labelTexts, labelURLs, labelXs, labelYs, labelSamples, labelSeries;
	/** The ids of the positioned labels, in the order they were added. */
	protected String[] labelIDs;

	private Hashtable labels;
	private Hashtable labelAngles;
	private Hashtable labelFonts;
	private Hashtable labelColors;
	/** The ids of the positioned labels whose position is a fraction of the chart size. */
	private Hashtable relativeLabels;
	private Hashtable images;
	private MediaTracker imageTracker;
	private Frame servletFrame;

	private boolean automaticRepaintOn;
	private boolean servletModeOn;
	private boolean printAsBitmap;
	private boolean antialiasingOn;
	private boolean display3dOn;
	private boolean gridOutline3DOn;
	private boolean zoomOn;
	private boolean floatingOnLegendOn;
	private boolean autoLabelSpacingOn;
	private String title;
	private boolean titleOn;
	private Color chartBackground, chartBackground2, alternateChartBackground, background2;
	private Color chartForeground;
	private double[] overlayInsets;
	private String thousandsDelimiter;
	private NumberFormat numberFormatter;
	private Rectangle graphBounds;
	private Dimension graphSize;

	/**
	 * Creates the common parts of a chart: grid, legend, label tables and default colors and
	 * fonts. Subclasses add the data and the renderers.
	 */
	public GenericChart() {
		grid = new Grid(this);
		legend = new Legend();
		legendRenderer = new LegendRenderer(this);
		labelSizeCache = new Hashtable();
		labelTexts = new Hashtable();
		labelURLs = new Hashtable();
		labelXs = new Hashtable();
		labelYs = new Hashtable();
		labelSamples = new Hashtable();
		labelSeries = new Hashtable();
		labelIDs = new String[0];
		labels = new Hashtable();
		labelAngles = new Hashtable();
		labelFonts = new Hashtable();
		labelColors = new Hashtable();
		relativeLabels = new Hashtable();
		images = new Hashtable();
		imageTracker = new MediaTracker(this);
		overlayCharts = new Vector();
		overlayInsets = new double[4];
		depth3d = -1;
		depth3dPoint = new Point();
		legendSelection = new boolean[0];
		numberFormatter = NumberFormat.getInstance();
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		shouldSelect = true;
		floatingOnLegendOn = true;
		automaticRepaintOn = true;
		old_cursor = null;
		new_cursor = Renderer.DEFAULT_CURSOR;
		// The family is the one the renderers fall back to; the title font is the one they ask for.
		setFont(new Font(ChartTexts.lookupStrings.lookup(3191), Font.PLAIN, 11));
		setFont(ChartTexts.lookupStrings.lookup(3032), new Font(ChartTexts.lookupStrings.lookup(3191), Font.BOLD, 14));
		setBackground(new Color(0xE7, 0xDD, 0xE7));
		setForeground(Color.black);
		chartBackground = Color.white;
		chartForeground = new Color(0x80, 0x80, 0x80);
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Returns the chart to its initial settings: grid, overlays, labels, title and 3D mode.
	 */
	public void reset() {
		grid.reset();
		if (renderer != null) renderer.reset();
		overlayCharts.removeAllElements();
		overlayInsets = new double[4];
		labelTexts.clear();
		labelURLs.clear();
		labelXs.clear();
		labelYs.clear();
		labelSamples.clear();
		labelSeries.clear();
		labelIDs = new String[0];
		labels.clear();
		labelAngles.clear();
		labelColors.clear();
		relativeLabels.clear();
		labelSizeCache.clear();
		title = null;
		titleOn = false;
		display3dOn = false;
		depth3d = -1;
		displayVersionOn = false;
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
	}

	// ------------------------------------------------------------------
	// the parts the subclasses supply
	// ------------------------------------------------------------------

	/** Returns the number of series. */
	public abstract int getSeriesCount();

	/** Returns the number of samples. */
	public abstract int getSampleCount();

	/** Tests whether the given series has no values. */
	public abstract boolean isSeriesEmpty(int seriesIndex);

	/** Returns the labels the legend lists. */
	public abstract String[] getLegendLabels();

	/** Returns the color of a legend entry. */
	public abstract Color getLegendColor(int index);

	/** Selects or deselects a sample or series. */
	public abstract void setSelection(int series, int index, boolean on, boolean shift, boolean notify);

	/** Returns the highest value shown on the given range. */
	protected abstract double getHighestValue(int range);

	/** Returns the lowest value shown on the given range. */
	protected abstract double getLowestValue(int range);

	/** Builds the text of a label in the given style. */
	protected abstract String constructLabel(int series, int sample, int style, boolean addSeparator, String userLabel);

	/**
	 * Tells whether the data changed after the given time. Charts that do not track their
	 * changes answer <code>true</code>, so they are painted anew each time.
	 */
	public boolean hasDataChangedSince(long msTimeStamp) {
		return true;
	}

	// ------------------------------------------------------------------
	// painting
	// ------------------------------------------------------------------

	/** Paints the chart. */
	public void paint(Graphics g) {
		render(g);
	}

	/** Paints the chart without clearing the background first. */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Paints the chart into the given graphics through its renderer, and the version
	 * information if it is switched on.
	 */
	public void render(Graphics g) {
		if (g == null || renderer == null) return;
		renderer.render(g);
		if (displayVersionOn) {
			Watermark watermark = new Watermark();
			watermark.copyright = true;
			watermark.version = getVersion();
			watermark.draw(g, getSize());
		}
	}

	/**
	 * Paints over the finished chart image. Does nothing here; subclasses add their own marks.
	 */
	protected void renderOffScreen(Graphics g) {
	}

	/** Prints the chart, through an image when printing as bitmap is on. */
	public void print(Graphics g) {
		Dimension d = getSize();
		Image image = printAsBitmap ? createImage_oldstyle(d.width, d.height) : null;
		if (image == null) {
			paint(g);
			return;
		}
		Graphics ig = image.getGraphics();
		paint(ig);
		ig.dispose();
		g.drawImage(image, 0, 0, this);
	}

	/** Controls whether the chart is printed through an image. */
	public void setPrintAsBitmap(boolean on) {
		printAsBitmap = on;
	}

	/** Repaints the component if automatic repaint is on. */
	public void autoRepaint() {
		if (automaticRepaintOn) repaint();
	}

	/** Controls whether changes repaint the chart at once. */
	public void setAutomaticRepaintOn(boolean on) {
		automaticRepaintOn = on;
	}

	/** Returns whether changes repaint the chart at once. */
	public boolean isAutomaticRepaintOn() {
		return automaticRepaintOn;
	}

	/** Makes the next paint lay out, calculate and paint everything anew. */
	public void forceRepaint() {
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		labelSizeCache.clear();
		repaint();
	}

	/**
	 * Marks the sample positions of this chart and its overlays to be calculated again.
	 */
	public void setNeedChartCalculation(boolean on) {
		needChartCalculation = on;
		for (int i = 0; i < overlayCharts.size(); i++) {
			GenericChart overlay = (GenericChart) overlayCharts.elementAt(i);
			if (overlay != null) overlay.needChartCalculation = on;
		}
		if (on) needRender = true;
	}

	/**
	 * Switches servlet mode: each paint calculates everything anew and nothing is cached or
	 * drawn through an off-screen image.
	 */
	public void setServletModeOn(boolean on) {
		servletModeOn = on;
	}

	/** Returns whether servlet mode is on. */
	public boolean isServletModeOn() {
		return servletModeOn;
	}

	/**
	 * Makes the renderer paint into the given graphics and image instead of an image of its own.
	 */
	public void setExternalGraphics(Graphics g, Image image) {
		renderer.setExternalGraphics(g, image);
		autoRepaint();
	}

	/** Creates an off-screen image through the component or, if it has no peer, a helper frame. */
	public Image createImage_oldstyle(int width, int height) {
		width = Math.max(1, width);
		height = Math.max(1, height);
		Image image = super.createImage(width, height);
		if (image == null) {
			if (servletFrame == null) {
				servletFrame = new Frame();
			}
			servletFrame.addNotify();
			image = servletFrame.createImage(width, height);
			servletFrame.removeNotify();
		}
		return image;
	}

	/** Clears the cache of rotated label images. */
	public void clearAngledLabelCache() {
		Renderer.getAngledLabelCache().clear();
	}

	/**
	 * Returns the version information.
	 */
	public static String getVersion() {
		// The key of this part's own version entry is not known; the entry PlotterChart and
		// GaugeChart show is used, in their numbering (the chart applet part).
		return strings.Messages.message(10585);
	}

	// ------------------------------------------------------------------
	// layout
	// ------------------------------------------------------------------

	/**
	 * Returns the area the graph is painted in, laid out anew when settings or the size have
	 * changed.
	 */
	public Rectangle getGraphBounds() {
		Dimension size = getSize();
		if (renderer != null && (needGraphBounds || graphBounds == null || !size.equals(graphSize))) {
			Rectangle bounds = new Rectangle(10, 10, size.width - 20, size.height - 20);
			renderer.calculateGraphBounds(bounds);
			graphBounds = bounds;
			graphSize = size;
			needGraphBounds = false;
			setNeedChartCalculation(true);
		}
		return graphBounds;
	}

	/**
	 * Returns the graph area together with the range labels around it.
	 */
	public Rectangle getTotalGraphBounds() {
		Rectangle bounds = getGraphBounds();
		// Only a layout made by the grid renderer has range labels around it.
		if (gridRenderer != null && bounds != null && gridRenderer.getGraphBounds() == bounds)
			return gridRenderer.getTotalGraphBounds();
		return bounds;
	}

	/** Returns the grid settings. */
	Grid getGrid() {
		return grid;
	}

	/** Sets the insets of the graph area, -1 for automatic. */
	public void setGraphInsets(int top, int left, int bottom, int right) {
		grid.setGraphInsets(top, left, bottom, right);
		needGraphBounds = true;
		needRender = true;
		autoRepaint();
	}

	/** Returns the insets of the graph area, -1 where automatic. */
	public Insets getGraphInsets() {
		return grid.getGraphInsets();
	}

	/** Sets the preferred size of the component. */
	public void setPreferredSize(int width, int height) {
		setPreferredSize(new Dimension(width, height));
	}

	// ------------------------------------------------------------------
	// title, colors, modes
	// ------------------------------------------------------------------

	/** Sets the title text. */
	public void setTitle(String title) {
		this.title = title;
		needGraphBounds = true;
		needRender = true;
		autoRepaint();
	}

	/** Returns the title text. */
	public String getTitle() {
		return title;
	}

	/** Controls whether the title is shown. */
	public void setTitleOn(boolean on) {
		if (titleOn != on) {
			titleOn = on;
			needGraphBounds = true;
			needRender = true;
			autoRepaint();
		}
	}

	/** Returns whether the title is shown. */
	public boolean isTitleOn() {
		return titleOn;
	}

	/** Sets the background color of the graph area. */
	public void setChartBackground(Color c) {
		chartBackground = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the background color of the graph area. */
	public Color getChartBackground() {
		return chartBackground;
	}

	/** Sets the second background color of the graph area, for a gradient. */
	public void setChartBackground2(Color c) {
		chartBackground2 = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the second background color of the graph area, or <code>null</code>. */
	public Color getChartBackground2() {
		return chartBackground2;
	}

	/** Sets the color of every other stripe of the graph area. */
	public void setAlternateChartBackground(Color c) {
		alternateChartBackground = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the color of every other stripe of the graph area, or <code>null</code>. */
	public Color getAlternateChartBackground() {
		return alternateChartBackground;
	}

	/** Sets the second background color of the component, for a gradient. */
	public void setBackground2(Color c) {
		background2 = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the second background color of the component, or <code>null</code>. */
	public Color getBackground2() {
		return background2;
	}

	/** Sets the color of the grid and range lines. */
	public void setChartForeground(Color c) {
		chartForeground = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the color of the grid and range lines. */
	public Color getChartForeground() {
		return chartForeground;
	}

	/** Controls the 3D mode. */
	public void set3DModeOn(boolean on) {
		if (display3dOn != on) {
			display3dOn = on;
			needRender = true;
			needGraphBounds = true;
			needChartCalculation = true;
			autoRepaint();
		}
	}

	/** Returns whether the 3D mode is on. */
	public boolean is3DModeOn() {
		return display3dOn;
	}

	/** Controls the outline of the 3D grid. */
	public void setGridOutline3DOn(boolean on) {
		gridOutline3DOn = on;
		needRender = true;
		autoRepaint();
	}

	/** Returns whether the outline of the 3D grid is painted. */
	public boolean isGridOutline3DOn() {
		return gridOutline3DOn;
	}

	/** Controls antialiasing. */
	public void setAntialiasingOn(boolean on) {
		antialiasingOn = on;
		needRender = true;
		autoRepaint();
	}

	/** Returns whether antialiasing is on. */
	public boolean isAntialiasingOn() {
		return antialiasingOn;
	}

	/** Returns whether the legend lists the series even when there is only one. */
	public boolean isMultiSeriesOn() {
		return multiSeriesOn;
	}

	/** Returns whether the samples of the series are marked. None are here. */
	public boolean isSampleHighlightOn(int series) {
		return false;
	}

	/** Controls zooming with the mouse. */
	public void setZoomOn(boolean on) {
		zoomOn = on;
		autoRepaint();
	}

	/** Returns whether zooming with the mouse is on. */
	public boolean isZoomOn() {
		return zoomOn;
	}

	/** Sets the name of the image painted as the grid background. */
	public void setGridImage(String name) {
		gridImage = name;
		needRender = true;
		autoRepaint();
	}

	/** Controls whether pointing at a legend entry shows the floating labels of its samples. */
	public void setFloatingOnLegendOn(boolean on) {
		floatingOnLegendOn = on;
	}

	/** Returns whether pointing at a legend entry shows floating labels. */
	public boolean isFloatingOnLegendOn() {
		return floatingOnLegendOn;
	}

	/** Controls whether sample labels are spaced out to avoid overlap. */
	public void setAutoLabelSpacingOn(boolean on) {
		autoLabelSpacingOn = on;
		needRender = true;
		autoRepaint();
	}

	/** Returns whether sample labels are spaced out to avoid overlap. */
	public boolean isAutoLabelSpacingOn() {
		return autoLabelSpacingOn;
	}

	// ------------------------------------------------------------------
	// numbers
	// ------------------------------------------------------------------

	/**
	 * Sets the delimiter put between thousands. Longer values are cut to one character unless
	 * they name the no-grouping setting; <code>null</code> uses the default grouping.
	 */
	public void setThousandsDelimiter(String delimiter) {
		// The hidden strings are those PlotterChart uses, in its numbering (the chart applet part).
		thousandsDelimiter = delimiter;
		if (thousandsDelimiter != null && thousandsDelimiter.length() > 1 && !thousandsDelimiter.trim().equalsIgnoreCase(strings.Messages.message(11232)))
			thousandsDelimiter = thousandsDelimiter.substring(0, 1);
		else if (thousandsDelimiter != null && !thousandsDelimiter.equals(strings.Messages.message(1131)))
			thousandsDelimiter = thousandsDelimiter.trim().toLowerCase();
		needRender = true;
		needGraphBounds = true;
		autoRepaint();
	}

	/**
	 * Formats a number rounded to the given number of decimals, with the thousands delimiter.
	 */
	public synchronized String formatNumber(double number, int decimalCount) {
		// As in PlotterChart; its hidden strings are used, in its numbering (the chart applet part).
		long roundedValue = (number >= 0.0) ? (long) (number + .50) : (long) (number - .50);
		if (decimalCount == 0 && roundedValue < 1000 && roundedValue > -1000)
			return roundedValue + "";
		// The fraction keeps its leading zeros by adding the multiplier and dropping the first
		// digit: 0.0625 with 3 decimals gives 63, then 1063, then "063".
		long multiplier = (long) Math.pow(10.0, decimalCount);
		long scaled = Math.round(number * multiplier);
		long fraction = Math.abs(scaled) % multiplier + multiplier;
		if (number >= 1000000 || number <= -1000000) fraction = multiplier;
		String text = (decimalCount > 0) ? strings.Messages.message(10699) + (fraction + "").substring(1) : "";
		long whole = scaled / multiplier;
		if (thousandsDelimiter == null) {
			numberFormatter.setGroupingUsed(true);
			text = numberFormatter.format(whole) + text;
		} else if (thousandsDelimiter.trim().equalsIgnoreCase(strings.Messages.message(11232))) {
			numberFormatter.setGroupingUsed(false);
			text = numberFormatter.format(whole) + text;
		} else if (whole > 0) {
			// Groups of three digits from the lowest up; all but the highest are padded to three.
			for (long rest = whole; rest >= 1; rest /= 1000) {
				if (rest >= 1000) text = thousandsDelimiter + ((rest % 1000 + 1000) + "").substring(1) + text;
				else text = (rest % 1000) + text;
			}
		} else if (whole < 0) {
			// The same for negative numbers; only the highest group keeps its sign.
			for (long rest = whole; rest <= -1; rest /= 1000) {
				if (rest <= -1000) text = thousandsDelimiter + ((rest % 1000 - 1000) + "").substring(2) + text;
				else text = (rest % 1000) + text;
			}
		} else {
			text = strings.Messages.message(11008) + text;
		}
		// Negative numbers whose whole part is 0 get a prefix.
		if (number < 0.0 && whole == 0) text = strings.Messages.message(10789) + text;
		return text;
	}

	// ------------------------------------------------------------------
	// fonts, named labels and positioned labels
	// ------------------------------------------------------------------

	private static String key(String name) {
		return name.toLowerCase().trim();
	}

	/** Sets the font used for the named part of the chart. */
	public void setFont(String name, Font font) {
		if (name == null) return;
		if (font != null) labelFonts.put(key(name), font);
		else labelFonts.remove(key(name));
		labelSizeCache.clear();
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the font of the named part of the chart, or the component font if none is set. */
	public Font getFont(String name) {
		Font font = (name != null) ? (Font) labelFonts.get(key(name)) : null;
		return (font != null) ? font : getFont();
	}

	/**
	 * Sets the text of a named label, such as an axis title or a value prefix. Names are case
	 * insensitive; an empty or <code>null</code> text removes the label.
	 */
	public void setLabel(String name, String text) {
		if (name == null || name.length() == 0) return;
		if (text != null && text.length() > 0) labels.put(key(name), text);
		else labels.remove(key(name));
		labelSizeCache.clear();
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the text of a named label, or <code>null</code>. */
	public String getLabel(String name) {
		return (name != null) ? (String) labels.get(key(name)) : null;
	}

	/** Sets the angle of a named label, in degrees. */
	public void setLabelAngle(String name, int angle) {
		if (name == null || name.length() == 0) return;
		labelAngles.put(key(name), new Integer(angle % 360));
		clearAngledLabelCache();
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the angle of a named label in degrees, 0 if none is set. */
	public int getLabelAngle(String name) {
		Integer angle = (name != null) ? (Integer) labelAngles.get(key(name)) : null;
		return (angle != null) ? angle.intValue() : 0;
	}

	/**
	 * Places a label with the given id at a position in pixels. A <code>null</code> text
	 * removes the label.
	 */
	public void setLabel(String id, String text, int x, int y) {
		putLabel(id, text, x, y, false, null, null);
	}

	/**
	 * Places a label with the given id at a position given as fractions of the chart width and
	 * height. A <code>null</code> text removes the label.
	 */
	public void setLabel(String id, String text, double x, double y) {
		putLabel(id, text, x, y, true, null, null);
	}

	/**
	 * Places a label at a position in pixels, with a pointer to the given sample.
	 */
	public void setLabel(String id, String text, int x, int y, int series, int sample) {
		putLabel(id, text, x, y, false, new Integer(series), new Integer(sample));
	}

	/**
	 * Places a label at a position given as fractions of the chart size, with a pointer to the
	 * given sample.
	 */
	public void setLabel(String id, String text, double x, double y, int series, int sample) {
		putLabel(id, text, x, y, true, new Integer(series), new Integer(sample));
	}

	private void putLabel(String id, String text, double x, double y, boolean relative, Integer series, Integer sample) {
		if (id == null) return;
		labelSeries.remove(id);
		labelSamples.remove(id);
		if (text == null) {
			boolean known = labelTexts.remove(id) != null;
			labelXs.remove(id);
			labelYs.remove(id);
			labelURLs.remove(id);
			relativeLabels.remove(id);
			String[] ids = new String[known ? Math.max(0, labelIDs.length - 1) : labelIDs.length];
			for (int i = 0, n = 0; i < labelIDs.length; i++)
				if (!id.equals(labelIDs[i]) && n < ids.length) ids[n++] = labelIDs[i];
			if (ids.length < labelIDs.length) labelIDs = ids;
		} else {
			if (!labelTexts.containsKey(id)) {
				String[] ids = new String[labelIDs.length + 1];
				System.arraycopy(labelIDs, 0, ids, 0, labelIDs.length);
				ids[labelIDs.length] = id;
				labelIDs = ids;
			}
			labelTexts.put(id, text);
			if (series != null) {
				labelSeries.put(id, series);
				labelSamples.put(id, sample);
			}
			setPosition(id, x, y, relative);
		}
		needRender = true;
		autoRepaint();
	}

	private void setPosition(String id, double x, double y, boolean relative) {
		labelXs.put(id, new Double(x));
		labelYs.put(id, new Double(y));
		if (relative) relativeLabels.put(id, id);
		else relativeLabels.remove(id);
	}

	/** Moves a positioned label to a position in pixels. */
	public void setLabelPosition(String id, int x, int y) {
		if (id == null || !labelTexts.containsKey(id)) return;
		setPosition(id, x, y, false);
		needRender = true;
		autoRepaint();
	}

	/** Moves a positioned label to a position given as fractions of the chart size. */
	public void setLabelPosition(String id, double x, double y) {
		if (id == null || !labelTexts.containsKey(id)) return;
		setPosition(id, x, y, true);
		needRender = true;
		autoRepaint();
	}

	/** Sets the URL of a positioned label; <code>null</code> removes it. */
	public void setLabelURL(String id, String url) {
		if (id == null) return;
		if (url != null) labelURLs.put(id, url);
		else labelURLs.remove(id);
		needRender = true;
		autoRepaint();
	}

	/** Sets the color of a positioned label. */
	public void setLabelColor(String id, Color c) {
		if (id == null) return;
		if (c != null) labelColors.put(id, c);
		else labelColors.remove(id);
		needRender = true;
		autoRepaint();
	}

	/** Returns the color of a positioned label, the foreground color if none is set. */
	public Color getLabelColor(String id) {
		Color c = (id != null) ? (Color) labelColors.get(id) : null;
		return (c != null) ? c : getForeground();
	}

	/**
	 * Returns the box a positioned label takes: its position and the size of its text, or an
	 * empty box for an unknown id.
	 */
	public Rectangle getLabelBounds(String id) {
		Rectangle bounds = new Rectangle();
		Double x = (id != null) ? (Double) labelXs.get(id) : null;
		Double y = (id != null) ? (Double) labelYs.get(id) : null;
		if (x == null || y == null) return bounds;
		Dimension size = getSize();
		if (relativeLabels.containsKey(id)) {
			bounds.x = (int) Math.round(x.doubleValue() * size.width);
			bounds.y = (int) Math.round(y.doubleValue() * size.height);
		} else {
			bounds.x = (int) x.doubleValue();
			bounds.y = (int) y.doubleValue();
		}
		Font font = getFont(id);
		if (renderer != null && font != null) {
			FontMetrics fm = getFontMetrics(font);
			Dimension labelSize = renderer.getAngledLabelSize(renderer.getLabelSize((String) labelTexts.get(id), fm), getLabelAngle(id));
			bounds.width = labelSize.width + 3;
			bounds.height = labelSize.height + 2;
		}
		return bounds;
	}

	/** Returns the id of the positioned label at the given point, or <code>null</code>. */
	public String getLabelAtPoint(int x, int y) {
		for (int i = labelIDs.length - 1; i >= 0; i--)
			if (getLabelBounds(labelIDs[i]).contains(x, y)) return labelIDs[i];
		return null;
	}

	/**
	 * Lets the mouse drag positioned labels, and shows the hand cursor over labels with a URL.
	 */
	protected void handleCustomLabels(AWTEvent e) {
		if (!(e instanceof MouseEvent)) return;
		MouseEvent me = (MouseEvent) e;
		String id = getLabelAtPoint(me.getX(), me.getY());
		switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				dragged_label = id;
				if (id != null) shouldSelect = false;
				break;
			case MouseEvent.MOUSE_DRAGGED:
				if (dragged_label != null) {
					Rectangle bounds = getLabelBounds(dragged_label);
					setPosition(dragged_label, me.getX() - bounds.width / 2, me.getY() - bounds.height / 2, false);
					needRender = true;
					repaint();
				}
				break;
			case MouseEvent.MOUSE_MOVED:
				if (id != null && labelURLs.get(id) != null) new_cursor = Renderer.HAND_CURSOR;
				break;
		}
	}

	// ------------------------------------------------------------------
	// legend
	// ------------------------------------------------------------------

	/** Controls whether the legend is shown. */
	public void setLegendOn(boolean on) {
		legend.setLegendOn(on);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns whether the legend is shown. */
	public boolean isLegendOn() {
		return legend.isLegendOn();
	}

	/** Sets the side the legend is shown on. */
	public void setLegendPosition(int position) {
		legend.setLegendPosition(position);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the side the legend is shown on. */
	public int getLegendPosition() {
		return legend.getLegendPosition();
	}

	/** Sets the legend labels; <code>null</code> makes the legend list the chart's labels. */
	public void setLegendLabels(String[] labels) {
		legend.setLegendLabels(labels);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Sets the legend colors; <code>null</code> uses the sample colors. */
	public void setLegendColors(Color[] colors) {
		legend.setLegendColors(colors);
		needRender = true;
		autoRepaint();
	}

	/** Sets the number of legend columns, 0 for automatic. */
	public void setLegendColumns(int columns) {
		legend.setLegendColumns(columns);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Controls whether the legend lists its entries in reverse order. */
	public void setLegendReverseOn(boolean on) {
		legend.setLegendReverseOn(on);
		needRender = true;
		autoRepaint();
	}

	/** Sets the name of the image shown for a legend entry. */
	public void setLegendImage(int index, String name) {
		legend.setLegendImage(index, name);
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the name of the image shown for a legend entry, or <code>null</code>. */
	public String getLegendImage(int index) {
		return legend.getLegendImage(index);
	}

	// ------------------------------------------------------------------
	// images
	// ------------------------------------------------------------------

	/** Registers an image under a name and waits until it is loaded; <code>null</code> removes it. */
	public void addImage(String name, Image image) {
		if (name == null) return;
		if (image == null) {
			images.remove(name);
			return;
		}
		images.put(name, image);
		imageTracker.addImage(image, 0);
		try {
			imageTracker.waitForAll();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		needRender = true;
		autoRepaint();
	}

	/** Returns the image registered under a name, or <code>null</code>. */
	public Image getImage(String name) {
		return (name != null) ? (Image) images.get(name) : null;
	}

	// ------------------------------------------------------------------
	// overlays
	// ------------------------------------------------------------------

	/** Adds a chart painted over this one, on the same grid. */
	public void addOverlayChart(GenericChart chart) {
		if (chart == null) return;
		chart.parentChart = this;
		overlayCharts.addElement(chart);
		if (renderer != null) renderer.addOverlayRenderer(chart.renderer);
		setNeedChartCalculation(true);
		needGraphBounds = true;
		autoRepaint();
	}

	/** Returns the overlay chart at the given index, or <code>null</code>. */
	public GenericChart getOverlayChart(int index) {
		return (index >= 0 && index < overlayCharts.size()) ? (GenericChart) overlayCharts.elementAt(index) : null;
	}

	/** Returns whether the overlay chart at the given index is shown. */
	public boolean isOverlayChartOn(int index) {
		return getOverlayChart(index) != null;
	}

	/**
	 * Sets the part of the grid this chart leaves free when it is an overlay, as fractions of
	 * the grid size: left, right, top, bottom.
	 */
	public void setOverlayInsets(double left, double right, double top, double bottom) {
		overlayInsets = new double[] { left, right, top, bottom };
		needChartCalculation = true;
		needRender = true;
		if (parentChart != null) parentChart.setNeedChartCalculation(true);
		autoRepaint();
	}

	/** Sets the overlay insets in percent of the grid size: left, right, top, bottom. */
	public void setOverlayInsets(int left, int right, int top, int bottom) {
		setOverlayInsets(left / 100.0, right / 100.0, top / 100.0, bottom / 100.0);
	}

	/** Returns an overlay inset: 0 left, 1 right, 2 top, 3 bottom. */
	public double getOverlayInsets(int side) {
		return (side >= 0 && side < overlayInsets.length) ? overlayInsets[side] : 0;
	}
}
