package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.Legend;
import com.bridalix.chart.Watermark;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A component that draws a round gauge with rings, an optional band, a tick scale with value
 * labels, coloured zones, one needle per value, a title and a legend. Angles are degrees measured
 * clockwise from the bottom of the dial, and painting goes through an offscreen buffer unless
 * directPaint is set.
 */
public class GaugeChart extends Component {

	private int startAngle = 0;
	private int endAngle = 360;
	private double maxValue = 100d;
	private double minValue = 0d;
	private double valueStep;
	private boolean showValueLabels = false;
	private Color pointerColor;
	private Color dotColor;
	private Color bandColor;
	private boolean needleEnabled = false;
	private double zones[][];
	private Color zoneColors[];
	private int ringWidths[];
	private Color ringColors[];
	private double values[];
	private Color valueColors[];
	private float[] valueScales;
	private Vector itemListeners;
	private Dimension preferredSize;
	private int labelPlacement;
	private Hashtable fonts;
	private String title;
	private boolean showTitle;
	private Hashtable labelTexts;
	private int[] fractionDigits = new int[] { 0 };
	private NumberFormat numberFormat;
	private Hashtable images;
	private Point mousePoint;
	private double selectedAngle;
	private Color gradientColor;
	private Color lightColor;
	private Color darkColor;
	private Color defaultColor;
	private Watermark watermark;
	private Frame frame;
	private boolean directPaint;

	private Legend legend = new Legend();
	private Rectangle legendArea = new Rectangle();
	private int[] rowHeights;
	private int[] columnWidths;
	private Rectangle[] legendItemBounds;
	private int hoveredLegend;
	private Point legendCenter = new Point();
	private int radius;
	private Shape savedClip;
	private int ringsWidth;
	private Rectangle plotArea;

	private Image buffer;
	private Graphics printGraphics;
	private boolean printing;
	MediaTracker tracker;
	private Class imageClass;
	private Constructor imageConstructor;
	private boolean imageLookupDone;
	private int imageType;

	/**
	* Constructs gauge chart component.
	*/
	public GaugeChart() {
		startAngle = 0;
		endAngle = 360;
		maxValue = 100d;
		minValue = 0d;
		showValueLabels = false;
		needleEnabled = false;
		fractionDigits = new int[] { 0 };
		zones = new double[0][2];
		zoneColors = new Color[0];
		title = null;
		showTitle = false;

		lightColor = Color.white;
		defaultColor = Color.black;
		mousePoint = new Point();
		// Double.MIN_VALUE marks that no angle is selected; paintBuffer and processEvent compare
		// it by equality.
		selectedAngle = Double.MIN_VALUE;
		hoveredLegend = -1;
		ringWidths = new int[0];
		ringColors = new Color[0];
		values = new double[1];
		valueColors = new Color[1];
		valueScales = new float[1];
		values[0] = 50;
		valueColors[0] = Color.red;
		valueScales[0] = 1f;
		fonts = new Hashtable();
		labelTexts = new Hashtable();
		itemListeners = new Vector();

		preferredSize = new Dimension(300, 200);
		numberFormat = NumberFormat.getInstance();

		setBackground(Color.white);
		// The named font set here is read by drawTitle and layoutLegend for the title.
		setFont(new Font(Strings.Messages.text(1828), Font.PLAIN, 11));
		setNamedFont(Strings.Messages.text(2572), new Font(Strings.Messages.text(1828), Font.BOLD, 14));
		setSize(300, 200);

		tracker = new MediaTracker(this);

		images = new Hashtable();
		directPaint = false;
		ringsWidth = 0;

		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

		// A failing Watermark becomes an IllegalAccessError, so the component cannot be built
		// without it. paint draws nothing while watermark is null.
		try {
			watermark = new Watermark();
			watermark.version = getVersion();
		} catch (Throwable t) {
			throw new IllegalAccessError(Strings.Messages.text(10568));
		}
	}

	/**
	* Sets title text for the gauge.
	*/
	public final void setTitle(String title) {
		this.title = title;
		refresh();
	}

	/**
	* Returns title text for the gauge.
	*/
	public final String getTitle() {
		return title;
	}

	/**
	* Sets state of the gauge title
	*/
	public final void setShowTitle(boolean b) {
		if (b != showTitle) {
			showTitle = b;
			refresh();
		}
	}

	/**
	* Returns state of the gauge title
	*/
	public final boolean isShowTitle() {
		return showTitle;
	}

	/**
	* Defines starting angle of the gauge.
	* <br>Default is 0.
	*/
	public final void setStartAngle(int deg) {
		// Takes effect on the next repaint; unlike most setters this one does not call refresh.
		startAngle = deg;
	}

	/**
	* Defines ending angle of the gauge.
	* <br>Default is 360.
	*/
	public final void setEndAngle(int deg) {
		endAngle = deg;
	}

	/**
	* Defines if value selection is enabled.
	* <br>When enabled and user moves the mouse along the scale the value at the mouse position
	* is displayed.
	* <br>Default is false.
	*/
	public final void setNeedleEnabled(boolean needleEnabled) {
		this.needleEnabled = needleEnabled;
	}

	/**
	* Returns boolean indicating if value selection is enabled.
	*/
	public final boolean isNeedleEnabled() {
		return needleEnabled;
	}

	/**
	* Makes value labels visible near scale major ticks or not.
	* <br>The set index is ignored.
	* <br>Default is false.
	*/
	public final void setShowValueLabels(int setIndex, boolean flag) {
		showValueLabels = flag;
	}

	/**
	* Sets maximum value for the scale.
	*/
	public final void setMaxValue(double maxValue) {
		// Takes effect on the next repaint; no refresh is requested.
		this.maxValue = maxValue;
	}

	/**
	* Returns maximum value for the scale.
	*/
	public final double getMaxValue() {
		return maxValue;
	}

	/**
	* Sets minimum value for the scale.
	* Default is 0.
	*/
	public final void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	/**
	* Returns minimum value for the scale.
	*/
	public final double getMinValue() {
		return minValue;
	}

	/**
	* Sets value interval for major ticks and scale value labels.
	* <br>When this is set, smaller ticks between the major ones are calculated automatically.
	* Minor tick value is half of the step.
	* <br>If not set, the scale is divided into ten major steps.
	*/
	public final void setValueStep(double valueStep) {
		// A value of zero or less restores the default ten major steps. No refresh is requested.
		this.valueStep = valueStep;
	}

	/**
	* Defines how labels are placed. 0 means inside the scale ring and 1 outside of it.
	* <br>Default is 0.
	*/
	public final void setLabelPlacement(int placement) {
		this.labelPlacement = placement;
	}

	/**
	* Defines number of fraction digits for value labels.
	* <br>Only already existing set indices are updated.
	* <br>Default is 0.
	*/
	public final void setFractionDigits(int setIndex, int digits) {
		// fractionDigits never grows, so only index 0 can change; negative indices are mapped to
		// 0.
		int set = Math.max(0, setIndex);
		if (set < fractionDigits.length)
			fractionDigits[set] = digits;
	}

	/**
	* Returns number of fraction digits for value label of the requested trace index.
	* <br>If the trace
	* index does not exists number of fraction digits for last defined trace is returned.
	*/
	public final int getFractionDigits(int setIndex) {
		// Clamps into 0..length-1, so every index reads entry 0 here.
		int set = Math.max(0, Math.min(fractionDigits.length - 1, setIndex));
		return fractionDigits[set];
	}

	/**
	* formats one value for presentation according to trace specific settings.
	* <br>If numberFormat is not
	* set null is returned
	*/
	public final String formatValue(int setNumber, double value) {
		NumberFormat nf = numberFormat;
		// Zero is always formatted without fraction digits. The shared numberFormat is
		// reconfigured on each call.
		int digits = value != 0 ? getFractionDigits(setNumber) : 0;
		if (nf != null) {
			nf.setMaximumFractionDigits(digits);
			nf.setMinimumFractionDigits(digits);
			StringBuffer buffer = nf.format(value, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD));
			if (buffer != null)
				return buffer.toString();
		}
		return null;
	}

	/**
	* Sets background for the band between the scale and the latest ring.
	* <br>Null disables the band and default is null. 
	*/
	public final void setBandColor(Color color) {
		bandColor = color;
		refresh();
	}

	/**
	* Sets color for the scale ticks and the selected value label.
	* <br>The set index is ignored.
	* <br>Default is null, in which case defaultColor is used.
	*/
	public final void setPointerColor(int setIndex, Color color) {
		pointerColor = color;
	}

	/**
	* Returns color of the scale ticks or null if it is not set.
	*/
	public final Color getPointerColor(int setIndex) {
		return pointerColor;
	}

	/**
	* Sets color for the scale value labels.
	* <br>The set index is ignored.
	*/
	public final void setDotColor(int setIndex, Color color) {
		dotColor = color;
	}

	/**
	* Returns color of the scale value labels or null if it is not set.
	*/
	public final Color getDotColor(int setIndex) {
		return dotColor;
	}

	/**
	* Defines value for the needles.
	* <br>This method is typically called so many times as there are arrays in the data set.
	* <br>If value index
	* has not yet been defined it will be.
	* @param valueIndex is index value.
	* @param value is a pointer (needle) value.
	*/
	public final void setValue(int valueIndex, double value) {
		// Growing fills the gap with NaN and the new last slot receives value. Example: with one
		// value, setValue(3, v) yields length 4, with indices 1 and 2 NaN.
		if (valueIndex < 0)
			return;
		if (valueIndex >= values.length) {
			double[] newArray = new double[valueIndex + 1];
			System.arraycopy(values, 0, newArray, 0, values.length);
			for (int i = values.length; i < newArray.length - 1; i++)
				newArray[i] = Double.NaN;
			values = newArray;
		}
		values[valueIndex] = value;
		refresh();
	}

	/**
	* Defines value needle color.
	*/
	public final void setValueColor(int valueIndex, Color color) {
		// New slots stay null, and getValueColor returns that null rather than the default colour.
		if (valueIndex >= valueColors.length) {
			Color[] newArray = new Color[valueIndex + 1];
			System.arraycopy(valueColors, 0, newArray, 0, valueColors.length);
			valueColors = newArray;
		}
		valueColors[valueIndex] = color;
		refresh();
	}

	/**
	* Returns color for the value.
	* <br>If value colors have not yet been set or valueIndex is larger than
	* the length of valueColors array defaultColor is returned.
	*/
	public final Color getValueColor(int valueIndex) {
		if (valueIndex >= 0 && valueIndex < valueColors.length)
			return valueColors[valueIndex];
		return getDefaultColor();
	}

	/**
	* Defines needle scaling (length) value multiplier.
	* <br>Default is 1.
	* @param valueIndex index number.
	* @param scale scaling factor value in range 0 .. 1.
	*/
	public final void setValueScale(int valueIndex, float scale) {
		if (valueIndex < 0)
			return;
		// Gaps get the neutral scale 1.
		if (valueIndex >= valueScales.length) {
			float[] newArray = new float[valueIndex + 1];
			System.arraycopy(valueScales, 0, newArray, 0, valueScales.length);
			for (int i = valueScales.length; i < newArray.length - 1; i++)
				newArray[i] = 1f;
			valueScales = newArray;
		}
		valueScales[valueIndex] = scale;
		refresh();
	}

	/**
	* Returns value scaling factor for the requested value index.
	* @param valueIndex is zero based index of the requested value.
	* @return value is a scaling factor in range 0 .. 1.
	*/
	public final float getValueScale(int valueIndex) {
		if (valueIndex < valueScales.length)
			return valueScales[valueIndex];
		return 1f;
	}

	/**
	* Defines indices for gauge color zones.
	* <br>Color for the zone can be defined separately by @see #setZoneColor method.
	* <br>This method is typically called so many times as there are zones.
	*/
	public final void setZone(int zoneIndex, double minValue, double maxValue) {
		if (zoneIndex < 0)
			return;
		// Gap zones get NaN bounds.
		if (zoneIndex >= zones.length) {
			double[][] newArray = new double[zoneIndex + 1][2];
			System.arraycopy(zones, 0, newArray, 0, zones.length);
			for (int i = zones.length; i < newArray.length - 1; i++) {
				newArray[i][0] = Double.NaN;
				newArray[i][1] = Double.NaN;
			}
			zones = newArray;
		}
		zones[zoneIndex][0] = minValue;
		zones[zoneIndex][1] = maxValue;
		refresh();
	}

	/**
	* Defines zone background colors.
	* <br>Default is java.awt.Color.orange.
	*/
	public final void setZoneColor(int zoneIndex, Color color) {
		if (zoneIndex >= zoneColors.length) {
			Color[] newArray = new Color[zoneIndex + 1];
			System.arraycopy(zoneColors, 0, newArray, 0, zoneColors.length);
			zoneColors = newArray;
		}
		zoneColors[zoneIndex] = color;
		refresh();
	}

	/**
	* Returns color for the zone.
	* <br>If zone colors have not yet been set or zoneIndex is larger than the length of
	* zoneColors array java.awt.Color.orange is returned.
	*/
	public final Color getZoneColor(int zoneIndex) {
		if (zoneIndex >= 0 && zoneIndex < zoneColors.length)
			return zoneColors[zoneIndex];
		return Color.orange;
	}

	/**
	* Defines ring widths for multiple ring gauges.
	* <br>This method can be typically called so many times as there are rings.
	*/
	public final void setRingWidth(int ringIndex, int ringWidth) {
		if (ringIndex < 0)
			return;
		// Gaps get width 0; drawRings skips them, so they add no inset.
		if (ringIndex >= ringWidths.length) {
			int[] newArray = new int[ringIndex + 1];
			System.arraycopy(ringWidths, 0, newArray, 0, ringWidths.length);
			for (int i = ringWidths.length; i < newArray.length - 1; i++)
				newArray[i] = 0;
			ringWidths = newArray;
		}
		ringWidths[ringIndex] = ringWidth;
		refresh();
	}

	/**
	* Defines ring colors for multiple ring gauges.
	* <br>Default is defaultColor.
	*/
	public final void setRingColor(int ringIndex, Color color) {
		if (ringIndex >= ringColors.length) {
			Color[] newArray = new Color[ringIndex + 1];
			System.arraycopy(ringColors, 0, newArray, 0, ringColors.length);
			ringColors = newArray;
		}
		ringColors[ringIndex] = color;
		refresh();
	}

	/**
	* Returns color for the ring index.
	* <br>If ringColors have not yet been set or ringIndex is larger than the length of
	* ringColors array defaultColor is returned.
	*/
	public final Color getRingColor(int ringIndex) {
		if (ringIndex >= 0 && ringIndex < ringColors.length)
			return ringColors[ringIndex];
		return getDefaultColor();
	}

	/**
	* Defines background color for the paint area.
	* <br>Default is java.awt.Color.white.
	*/
	public final void setBackground(Color color) {
		super.setBackground(color);
		refresh();
	}

	/**
	* Defines color for the title and legend texts.
	*/
	public final void setForeground(Color color) {
		super.setForeground(color);
		refresh();
	}

	/**
	* Defines gradient background color for the paint area.
	* <br>Background can be gradiented using two colors one
	* defined through @see #setBackground method.
	* <br>Default is null.
	*
	* @param color is color for gradiented background effect
	* or null to disable the effect.
	*/
	public final void setGradientColor(Color color) {
		gradientColor = color;
		refresh();
	}

	/**
	* Returns gradient background color for the paint area.
	* <br>Default is null.
	*/
	public final Color getGradientColor() {
		return gradientColor;
	}

	/**
	* Defines background color for the gauge.
	* <br>Default is java.awt.Color.white.
	*/
	public final void setLightColor(Color c) {
		lightColor = c;
		refresh();
	}

	/**
	* Returns background color for the gauge.
	* <br>Default is java.awt.Color.white.
	*/
	public final Color getLightColor() {
		return lightColor;
	}

	/**
	* Defines the second color of the gauge background gradient.
	* <br>Null disables the gradient.
	* <br>Default is null.
	*/
	public final void setDarkColor(Color c) {
		darkColor = c;
		refresh();
	}

	/**
	* Returns the second color of the gauge background gradient.
	* <br>Default is null.
	*/
	public final Color getDarkColor() {
		return darkColor;
	}

	/**
	* Defines default color for ticks and needles.
	* <br>Default is java.awt.Color.black.
	*/
	public final void setDefaultColor(Color c) {
		defaultColor = c;
		refresh();
	}

	/**
	* Returns default color for ticks and needles.
	* <br>Default is java.awt.Color.black.
	*/
	public final Color getDefaultColor() {
		return defaultColor;
	}

	/**
	* Defines optional prefix or suffix text for the scale values.
	* <br>Null or empty text removes the entry for the key.
	* @param key is defined key for region specific label.
	* @param text is label text for the requested key.
	*/
	public final void setLabelText(String key, String text) {
		if (key != null && key.length() > 0) {
			// Keys are trimmed and case-insensitive, both when stored and when looked up.
			key = key.toLowerCase().trim();
			if (text != null && text.length() > 0)
				labelTexts.put(key, text);
			else
				labelTexts.remove(key);
			refresh();
		}
	}

	/**
	* Returns optional prefix or suffix text for the scale values.
	* @param key is defined key for region specific label.
	* @see #setLabelText
	*/
	public final String getLabelText(String key) {
		if (key != null) {
			key = key.toLowerCase().trim();
			return (String) labelTexts.get(key);
		}
		return null;
	}

	/**
	* Maps a font to a region identifier.
	* <br>The fontKey is a string; null or empty keys are ignored.
	* @param fontKey is defined key for the font.
	* @param font is font object which will be put to fonts table and linked to the requested key.
	* If font is null, the font entry for the key is removed.
	* @see #getNamedFont
	*/
	public final void setNamedFont(String fontKey, Font font) {
		if (fontKey != null && fontKey.trim().length() >= 1) {
			fontKey = fontKey.trim().toLowerCase();
			if (font != null)
				fonts.put(fontKey, font);
			else
				fonts.remove(fontKey);
		}
	}

	/**
	* Returns font linked to the given key from fonts table.
	* @param fontKey is defined key for the font.
	* @return is a font found from the fonts table or current font object. 
	* @see #setNamedFont
	* @see #setFont(Font font)
	*/
	public final Font getNamedFont(String fontKey) {
		if (fontKey == null)
			return getFont();
		Font f = (Font) fonts.get(fontKey.trim().toLowerCase());
		if (f != null)
			return f;
		return getFont();
	}

	/**
	* Sets the graphics and image used as rendering target when printing the component.
	*/
	public final void setPrintTarget(Graphics g, Image buffer) {
		// printing stays true from here on; no method here clears it.
		printing = true;
		this.buffer = buffer;
		printGraphics = g;
		refresh();
	}

	/**
	* Adds a new item listener.
	*/
	public final void addItemListener(ItemListener listener) {
		if (listener != null)
			itemListeners.addElement(listener);
	}

	public final void setLegendPosition(int position) {
		legend.setLegendPosition(position);
		refresh();
	}

	/**
	* Returns position of the legend.
	*/
	public final int getLegendPosition() {
		return legend.getLegendPosition();
	}

	/**
	* Defines number of legend columns.
	* <br>When 0, the number of columns and rows depends on the legend position.
	* @param columns is number of columns for a values.
	*/
	public final void setLegendColumns(int columns) {
		legend.setLegendColumns(columns);
	}

	/**
	* Returns columns for the legend.
	*/
	public final int getLegendColumns() {
		return legend.getLegendColumns();
	}

	/**
	* Defines if legend order is reversed.
	*/
	public final void setLegendReversed(boolean reverse) {
		legend.setLegendReverseOn(reverse);
		refresh();
	}

	/**
	* Returns boolean indicating whether legend item order is reversed.
	*/
	public final boolean isLegendReversed() {
		return legend.isLegendReverseOn();
	}

	/**
	* Defines if legend is visible.
	*/
	public final void setLegendOn(boolean b) {
		legend.setLegendOn(b);
		refresh();
	}

	/**
	* Returns boolean indicating if legend is visible.
	*/
	public final boolean isLegendOn() {
		return legend.isLegendOn();
	}

	/**
	* Defines colors for the legend items.
	* <br>If no color is given for an item, valueColors array is used instead.
	*/
	public final void setLegendColors(Color[] colors) {
		legend.setLegendColors(colors);
		refresh();
	}

	/**
	* Returns color of the legend label by the given index value.
	* <br>If the color is not found, null is returned.
	*/
	public final Color getLegendColor(int legendIndex) {
		Color[] colors = legend.getLegendColors();
		if (colors != null && legendIndex >= 0 && legendIndex < colors.length && colors[legendIndex] != null)
			return colors[legendIndex];
		return null;
	}

	/**
	* Returns image name associated with certain legend label.
	* @see #getImage
	* @see #setLegendLabels
	*/
	public final String getLegendImage(int legendIndex) {
		return legend.getLegendImage(legendIndex);
	}

	/**
	* Defines labels for the legend items.
	*/
	public final void setLegendLabels(String array[]) {
		legend.setLegendLabels(array);
		refresh();
	}

	/**
	* Returns legend label array.
	*/
	public final String[] getLegendLabels() {
		return legend.getLegendLabels();
	}

	/**
	* Returns the image registered with the given key or null if there is none.
	*/
	public final Image getImage(String key) {
		return (Image) images.get(key);
	}

	public final void setDirectPaint(boolean b) {
		directPaint = b;
	}

	public final boolean isDirectPaint() {
		return directPaint;
	}

	public final Dimension getPreferredSize() {
		// Returns a copy so callers cannot change the stored preferred size.
		return new Dimension(preferredSize);
	}

	public final Dimension getMinimumSize() {
		return new Dimension(100, 70);
	}

	/**
	* Asks for a repaint of the chart.
	* @see #paint
	*/
	public final void refresh() {
		repaint();
	}

	/**
	* This method overrides the default one in java.awt.Component class and prevents
	* clearing the canvas before repainting.
	* @see #paint
	* @see #refresh
	*/
	public final void update(Graphics g) {
		// No clearing is needed because paintBuffer first fills the whole area with the
		// background.
		paint(g);
	}

	/**
	* Paints the whole chart and the watermark on the given graphics.
	* <br>Method is called automatically when chart needs repainting.
	* @param g is graphics object of the component.
	* @see #paintGauge
	* @see #refresh
	* @see #update
	*/
	public final void paint(Graphics g) {
		if (g == null)
			return;
		Dimension d = getSize();

		if (watermark != null) {
			// The watermark is drawn after the gauge so it stays on top.
			paintGauge(g);
			watermark.draw(g, d);
		}
	}

	/**
	* Paints the whole chart.
	* <br>An offscreen Image buffer is used unless directPaint property is set to true.
	*
	* @param g is a graphics target of an image or screen.
	* @see #setPrintTarget
	*/
	public final void paintGauge(Graphics g) {
		paintBuffer(g, !isDirectPaint());
	}

	/**
	 * Renders background and gauge to a target, then copies the buffer to g. The target is the
	 * buffer's graphics when buffering and not printing, printGraphics when printing with a buffer
	 * set, and g otherwise. It is cast to Graphics2D.
	 */
	public final void paintBuffer(Graphics g, boolean useBuffer) {
		Dimension d = getSize();

		// create default buffer if not defined by user
		if (useBuffer && (buffer == null || (buffer.getWidth(this) < d.width || buffer.getHeight(this) < d.height))) {
			// The buffer is replaced only when it is too small, so a larger one set by
			// setPrintTarget is kept.
			try {
				buffer = createImage(Math.max(1, d.width), Math.max(1, d.height));
			} catch (Throwable t) {
			}
		}

		// use graphics object given as a parameter by default
		Graphics cbuffer = g;

		// use whatever image if such is defined and printing is not on
		if (buffer != null && useBuffer && !printing) {
			cbuffer = buffer.getGraphics();
		} else if (printing && printGraphics != null && buffer != null) {
			cbuffer = printGraphics;
		}

		enableAntialias(cbuffer);

		if (getGradientColor() != null) {
			GradientPaint gp = new GradientPaint(0, 0, getBackground(), 0, d.height, getGradientColor());
			((Graphics2D) cbuffer).setPaint(gp);
		} else
			cbuffer.setColor(getBackground());

		((Graphics2D) cbuffer).fill(new Rectangle2D.Double(0, 0, d.width, d.height));
		drawGauge(cbuffer);

		// draw overlay and release the buffer graphics
		if (buffer != null && cbuffer != null) {
			drawOverlay(cbuffer);
			// Only graphics obtained from the buffer are disposed; g and printGraphics belong to
			// the caller.
			if (!printing && cbuffer != g)
				cbuffer.dispose();
		}

		if ((useBuffer || printing) && buffer != null)
			g.drawImage(buffer, 0, 0, this);

		// The hover label is drawn on g after the buffer copy, so it is never kept in the buffer.
		if (isNeedleEnabled() == true) {
			// draw value label
			if (hoveredLegend >= 0 && hoveredLegend < values.length) {
				Font font = getNamedFont(Strings.Messages.text(10507));
				FontMetrics fm = getFontMetrics(font);
				g.setFont(font);
				double d1 = values[hoveredLegend];
				double rot = valueToAngle(d1) * (Math.PI / 180);
				// Uses the needle length formula of drawNeedle so the label sits at the needle
				// tip.
				float valueRadius = ((radius * 2 - ringsWidth) / 2 - 15) * getValueScale(hoveredLegend);
				int scaledX = legendCenter.x + (int) (valueRadius * Math.cos(rot));
				int scaledY = legendCenter.y - (int) (valueRadius * Math.sin(rot));
				String label = formatValue(0, d1);
				Color valueColor = getValueColor(hoveredLegend);
				drawLabel(g, label, scaledX - textSize(label, fm).width / 2, scaledY - 5, textSize(label, fm),
						valueColor, fm);
			} else if (selectedAngle != Double.MIN_VALUE) {
				Font font = getNamedFont(Strings.Messages.text(10507));
				FontMetrics fm = getFontMetrics(font);
				g.setFont(font);
				// Inverse of valueToAngle. Example: start 0 and end 360 give startPos 270, endPos
				// -90 and scale 100 / -360. An angle of 90 then yields (90 - 270) * scale = 50.
				int startPos = 270 - startAngle;
				int endPos = 270 - endAngle;
				double scale = (maxValue - minValue) / (endPos - startPos);
				double d1 = (selectedAngle - startPos) * scale + minValue;

				String label = formatValue(0, d1);
				Color valueColor = getPointerColor(0);
				if (valueColor == null)
					valueColor = getDefaultColor();
				drawLabel(g, label, mousePoint.x - textSize(label, fm).width / 2, mousePoint.y - 5, textSize(label,
						fm), valueColor, fm);
			}
		}
	}

	protected final void drawOverlay(Graphics g) {

	}

	/**
	 * Shrinks plotArea in place for the title, outside labels and legend. It also fills
	 * legendArea, columnWidths and rowHeights for drawLegend.
	 */
	private void layoutLegend(Rectangle plotArea) {
		if (showTitle && title != null) {
			FontMetrics fntm = getFontMetrics(getNamedFont(Strings.Messages.text(2572)));
			plotArea.y += fntm.getMaxAscent() + 10;
			plotArea.height -= fntm.getMaxAscent() + 10;
		}
		FontMetrics fntm = getFontMetrics(getNamedFont(Strings.Messages.text(10507)));
		// labels outside of the scale need room around the gauge
		if (labelPlacement == 1) {
			String prefix = getLabelText(Strings.Messages.text(10533));
			String suffix = getLabelText(Strings.Messages.text(10550));
			String min = formatValue(0, getMinValue());
			String max = formatValue(0, getMaxValue());
			if (prefix != null) {
				min = min != null ? (prefix + min) : min;
				max = max != null ? (prefix + max) : max;
			}
			if (suffix != null) {
				min = min + (min != null ? suffix : "");
				max = max + (max != null ? suffix : "");
			}
			int labelWidth = Math.max(fntm.stringWidth(min), fntm.stringWidth(max));
			int labelHeight = fntm.getMaxAscent();
			// Outside labels need the width of the wider formatted min or max label, less 5, on
			// each side, and one label height above and below.
			plotArea.x += labelWidth - 5;
			plotArea.y += labelHeight;
			plotArea.width -= (labelWidth - 5) * 2;
			plotArea.height -= labelHeight * 2;
		}

		if (isLegendOn()) {
			int legendPosition = getLegendPosition();
			String[] labels = getLegendLabels();
			if (labels == null) {
				labels = new String[values.length];
			}
			int labelCount = 0;
			for (int i = 0; i < labels.length; i++) {
				labelCount += labels[i] != null && !labels[i].equals("") ? 1 : 0;
			}
			// The item count is at least the number of values, even when fewer labels are set.
			int itemCount = Math.max(labelCount, values.length);
			int legendColumns = getLegendColumns();

			int lastRowItems = 0;
			int legendRows = 0;
			// With no column count, positions 0 and 1 stack items in one column and the others lay
			// them out in one row.
			if (legendColumns == 0) {
				if (legendPosition != 1 && legendPosition != 0) {
					legendColumns = Math.max(itemCount, 1);
					legendRows = 1;
				} else {
					legendColumns = 1;
					legendRows = Math.max(itemCount, 1);
				}
			} else {
				// Example: 5 items in 2 columns give 3 rows and lastRowItems 1, so only the first
				// column is full.
				legendRows = itemCount / legendColumns;
				lastRowItems = itemCount % legendColumns;
				if (lastRowItems > 0)
					legendRows++;
			}

			fntm = getFontMetrics(getNamedFont(Strings.Messages.text(10522)));
			legendArea.width = 0;
			legendArea.height = 0;
			int rowHeight = 0;
			rowHeights = new int[legendRows];
			columnWidths = new int[legendColumns];
			int slideX = 0;
			int slideY = 0;
			for (int j = 0, n = labels.length; j < n; j++) {
				int i = j;
				if (isLegendReversed()) {
					i = n - j - 1;
				}
				if (labels[i] != null && !labels[i].equals("")) {
					// move to next column if needed
					if (slideY == legendRows || (slideY == legendRows - 1 && slideX >= lastRowItems && lastRowItems > 0)) {
						// In the last row, columns at or past lastRowItems hold one item fewer;
						// with 5 items in 2 columns the second column takes 2. Items beyond the
						// last column are dropped.
						slideY = 0;
						if (slideX >= legendColumns - 1)
							break;
						slideX++;
					}
					Dimension boundsText = textSize(labels[i], fntm);
					Dimension imageSize = imageSize(getLegendImage(i));
					// set to default size if image size is not available
					imageSize.height = imageSize.height > 0 ? imageSize.height : 6;
					imageSize.width = imageSize.width > 0 ? imageSize.width : 6;
					// get maximum width for each column
					int lw = boundsText.width + imageSize.width + 12;
					// get maximum height for each row
					rowHeight = Math.max(Math.max(imageSize.height + 6, boundsText.height + 2), 13);
					// Items are at least 6 by 6 pixels and rows at least 13 pixels high. Columns
					// are 12 pixels wider than text plus image.
					columnWidths[slideX] = Math.max(columnWidths[slideX], lw);
					rowHeights[slideY] = Math.max(rowHeights[slideY], rowHeight);
					slideY++;
				}
			}
			for (int i = 0; i < legendColumns && i < columnWidths.length; i++) {
				legendArea.width += columnWidths[i];
			}
			for (int i = 0; i < legendRows && i < rowHeights.length; i++) {
				legendArea.height += rowHeights[i];
			}
			Dimension bounds = getSize();
			// Position 0 is left, 2 top and 3 bottom; any other value, including 1, places the
			// legend on the right.
			switch (legendPosition) {
			case 0: {
				legendArea.x = 6;
				legendArea.y = bounds.height / 2 - legendArea.height / 2;
				plotArea.x += legendArea.width + 10;
				plotArea.width -= legendArea.width + 10;
				break;
			}

			case 2: {
				legendArea.x = bounds.width / 2 - legendArea.width / 2;
				legendArea.y = 6;
				if (isShowTitle()) {
					Dimension boundsText = textSize(getTitle(), getFontMetrics(getNamedFont(Strings.Messages.text(2572))));
					// Places the legend below the title when the title is shown.
					legendArea.y = boundsText != null ? (boundsText.height + 7) : 7;
				}

				plotArea.y += legendArea.height + fntm.getDescent();
				plotArea.height -= legendArea.height + fntm.getDescent();
				break;
			}

			case 3: {
				legendArea.x = bounds.width / 2 - legendArea.width / 2;
				legendArea.y = bounds.height - legendArea.height - 5;
				plotArea.height -= legendArea.height + 2;
				break;
			}

			default: // legend on the right side
			{
				legendArea.x = bounds.width - legendArea.width - 1;
				legendArea.y = bounds.height / 2 - legendArea.height / 2;
				plotArea.width -= legendArea.width + 5;
			}
			}
		}
	}

	private void drawGauge(Graphics g) {
		Dimension d = getSize();
		plotArea = new Rectangle(10, 10, d.width - 20, d.height - 20);

		layoutLegend(plotArea);

		// bounding box of the scale arc on the unit circle, widened by 3 degrees at both ends
		double rad = (270 - (startAngle - 3)) * (Math.PI / 180);
		double rad2 = (270 - (endAngle + 3)) * (Math.PI / 180);

		// With startAngle 90 and endAngle 270, rad is 183 degrees and rad2 is -3 degrees. The arc
		// then crosses the 0, 90 and 180 degree axes, so the box spans x -1..1 and y about
		// -0.05..1, the upper half of the dial.
		double maxX = Math.max(Math.cos(rad), Math.cos(rad2));
		double maxY = Math.max(Math.sin(rad), Math.sin(rad2));
		double minX = Math.min(Math.cos(rad), Math.cos(rad2));
		double minY = Math.min(Math.sin(rad), Math.sin(rad2));

		// include the axis extremes that lie inside the arc
		for (int p = -4; p < 8; p++) {
			// Only multiples of 90 degrees strictly between rad2 and rad are added, which needs
			// rad to be the larger, that is startAngle below endAngle. The range of p covers -360
			// to 630 degrees.
			double axis = (p * Math.PI) / 2;
			if (axis < rad && axis > rad2) {
				maxX = Math.max(maxX, Math.cos(axis));
				maxY = Math.max(maxY, Math.sin(axis));
				minX = Math.min(minX, Math.cos(axis));
				minY = Math.min(minY, Math.sin(axis));
			}
		}
		// The centre always stays inside the box because the needle hub is drawn there.
		maxX = Math.max(maxX, 0);
		maxY = Math.max(maxY, 0);
		minX = Math.min(minX, 0);
		minY = Math.min(minY, 0);
		int diameter = Math.min(plotArea.width, plotArea.height);

		// Sweeps up to 180 degrees are scaled so the bounding box fills the plot area. Wider
		// sweeps use a full circle of the smaller plot side, centred in the plot.
		if (Math.abs(startAngle - endAngle) <= 180) {
			double ratioXY = (maxY - minY) / (maxX - minX);
			double componentRatio = (double) plotArea.height / (double) plotArea.width;
			double modifiedWidth = plotArea.width;
			double modifiedHeight = plotArea.height;

			if (componentRatio < ratioXY) {
				// Example: a 280 by 180 plot and the half dial above give ratioXY 0.526 and
				// componentRatio 0.643. The width limits, so diameter is 2 * 280 / 2 = 280 and
				// radius is 140.
				diameter = (int) ((2 * plotArea.height) / (maxY - minY));
				modifiedWidth = (int) ((double) plotArea.height / ratioXY);
			} else {
				diameter = (int) ((2 * plotArea.width) / (maxX - minX));
				modifiedHeight = (int) (ratioXY * plotArea.width);
			}
			radius = diameter / 2;

			double totalWidth = (maxX * radius - minX * radius) / 2;
			double totalHeight = (maxY * radius - minY * radius) / 2;

			double leftLimit = plotArea.x + plotArea.width / 2 - totalWidth;
			double topLimit = plotArea.y + plotArea.height / 2 - totalHeight;
			legendCenter.x = (int) (leftLimit + minX * modifiedWidth / (minX - maxX));
			legendCenter.y = (int) (topLimit + maxY * modifiedHeight / (maxY - minY));
		} else {
			legendCenter.x = plotArea.x + plotArea.width / 2;
			legendCenter.y = plotArea.y + plotArea.height / 2;
			radius = diameter / 2;
		}

		if (Math.abs(startAngle - endAngle) <= 180) {
			// The clip is the box plus 10 pixels and is kept in savedClip. The draw steps open the
			// clip fully and restore savedClip when done. savedClip is only updated here, so wider
			// sweeps restore whatever it held before.
			int left = legendCenter.x + (int) (minX * radius) - 10;
			int top = legendCenter.y - (int) (maxY * radius) - 10;
			int width = legendCenter.x + (int) (maxX * radius) - left + 10;
			int height = legendCenter.y - (int) (minY * radius) - top + 10;
			g.setClip(left, top, width, height);
			savedClip = g.getClip();
		}

		int left = legendCenter.x - radius;
		int top = legendCenter.y - radius;

		// Order matters. drawRings sets ringsWidth, which drawScale, drawZones, drawNeedle and
		// mouse handling read, and each later step paints over the earlier ones.
		drawRings(g, left, top, diameter);
		drawScale(g, left, top, diameter);
		drawZones(g, left, top, diameter);
		drawNeedle(g, diameter);
		drawTitle(g, d);

		if (isLegendOn()) {
			drawLegend(g, legend, plotArea, getLegendLabels());
		}

		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}

	private final void drawTitle(Graphics g, Dimension d) {
		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
		if (showTitle && title != null) {
			Font font = getNamedFont(Strings.Messages.text(2572));
			FontMetrics fm = getFontMetrics(font);
			int x = getSize().width / 2 - fm.stringWidth(title) / 2;
			int y = +fm.getMaxAscent() + 5;
			g.setColor(getForeground());
			g.setFont(font);
			g.drawString(title, x, y);
		}
	}

	private void drawRings(Graphics g, int left, int top, int diameter) {
		ringsWidth = 0;
		int startPos = 270 - startAngle;
		int endPos = 270 - endAngle;
		for (int i = 0; i < ringWidths.length; i++) {
			if (ringWidths[i] > 0) {
				// Rings are drawn from the outside in, each inset by the total width of the rings
				// before it. Sweeps up to 180 degrees are widened by 3 degrees at each end.
				int diam = diameter - ringsWidth * 2;
				g.setColor(getRingColor(i));
				if (Math.abs(startAngle - endAngle) <= 180) {
					if (startPos > endPos) {
						g.fillArc(left + ringsWidth, top + ringsWidth, diam, diam, startPos + 3, endPos - startPos - 6);
					} else {
						g.fillArc(left + ringsWidth, top + ringsWidth, diam, diam, startPos - 3, endPos - startPos + 6);
					}
				} else {
					g.fillArc(left + ringsWidth, top + ringsWidth, diam, diam, 0, 360);
				}
				ringsWidth += ringWidths[i];
			}
		}
		// fill the gauge face
		Color lightColor = getLightColor();
		Color darkColor = getDarkColor();
		g.setColor(lightColor);
		if (darkColor != null) {
			GradientPaint gp = new GradientPaint(0, top + ringsWidth, darkColor, 0, top + diameter - ringsWidth,
					lightColor);
			((Graphics2D) g).setPaint(gp);
		} else
			g.setColor(getLightColor());
		// The face is only filled for sweeps over 180 degrees. The gradient runs top to bottom
		// from darkColor to lightColor.
		if (Math.abs(startAngle - endAngle) > 180) {
			g.fillArc(left + ringsWidth, top + ringsWidth, diameter - ringsWidth * 2, diameter - ringsWidth * 2, 0, 360);
		}
	}

	private void drawScale(Graphics g, int left, int top, int diameter) {
		String prefix = getLabelText(Strings.Messages.text(10533));
		String suffix = getLabelText(Strings.Messages.text(10550));
		Font font = getNamedFont(Strings.Messages.text(10507));
		FontMetrics fm = getFontMetrics(font);
		g.setFont(font);
		// Ticks sit 7 pixels inside the innermost ring; the mouse selection band uses the same
		// offset.
		int workRingsWidth = ringsWidth + 7;

		int startPos = 270 - startAngle;
		int endPos = 270 - endAngle;
		// The band fills a 16 pixel wide ring just inside the rings. The background disc and the
		// light wedge then repaint the face inside it.
		if (bandColor != null) {
			int D = diameter - ringsWidth * 2;
			g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
			g.setColor(bandColor);
			if (startPos > endPos) {
				g.fillArc(left + ringsWidth, top + ringsWidth, D, D, startPos + 3, endPos - startPos - 6);
			} else {
				g.fillArc(left + ringsWidth, top + ringsWidth, D, D, startPos - 3, endPos - startPos + 6);
			}
			g.setColor(getBackground());
			g.fillArc(left + ringsWidth + 16, top + ringsWidth + 16, D - 32, D - 32, 0, 360);
			g.setColor(getLightColor());
			if (Math.abs(startAngle - endAngle) <= 180) {
				if (startPos > endPos) {
					g.fillArc(left + ringsWidth + 16, top + ringsWidth + 16, D - 32, D - 32, startPos, endPos
							- startPos);
				} else {
					g.fillArc(left + ringsWidth + 16, top + ringsWidth + 16, D - 32, D - 32, startPos, endPos
							- startPos);
				}
			} else {
				g.fillArc(left + ringsWidth + 15, top + ringsWidth + 15, D - 30, D - 30, 0, 360);
			}
		}

		double tickValue = minValue;
		double tickStep;
		// Without valueStep the sweep is split into 20 half steps, giving 10 labelled major ticks
		// with a minor tick between each. Example: a 360 degree sweep gives a tick every 18
		// degrees and a label every 36.
		if (valueStep <= 0) {
			tickStep = Math.abs(startAngle - endAngle) / 20d;
		} else {
			// With valueStep the tick spacing is half a step in degrees. Example: step 20 over a
			// range of 100 on a 270 degree sweep gives 27 degrees.
			double hs = valueStep / 2;
			double deg = Math.abs(maxValue - minValue);
			double ratio = hs / deg;
			tickStep = ratio * Math.abs(endAngle - startAngle);
		}
		double tickAngle = startPos;
		// Even i are major ticks with labels and odd i are minor ones. tickAngle runs from
		// startPos toward endPos inclusive, in either direction.
		for (int i = 0; (startPos > endPos && tickAngle >= endPos) || (startPos < endPos && tickAngle <= endPos); i++) {
			int small = 3;

			// draw ticks
			Color pc = getPointerColor(0);
			if (pc == null)
				pc = getDefaultColor();
			{
				// calculate tick location according to given angle degrees and gauge center
				// position
				double rad = tickAngle * (Math.PI / 180);
				int x = legendCenter.x + (int) ((radius - workRingsWidth) * Math.cos(rad)) - 1;
				int y = legendCenter.y - (int) ((radius - workRingsWidth) * Math.sin(rad));
				if (i % 2 == 0)
					small = 7;
				// draw major and minor ticks
				g.setColor(pc);
				g.fillArc(x - small / 2, y - small / 2, small, small, 0, 360);
				if (i % 2 == 0) {
					String label = formatValue(0, tickValue);
					if (label != null && prefix != null)
						label = prefix + label;
					if (label != null && suffix != null)
						label += suffix;
					int width = fm.stringWidth(label);
					int fontDiff = fm.getAscent() - fm.getDescent() - 1;
					x = legendCenter.x + (int) ((radius - (workRingsWidth + 15)) * Math.cos(rad)) - 1;
					y = legendCenter.y - (int) ((radius - (workRingsWidth + 15)) * Math.sin(rad));
					// adjust scale label location according locations
					double angle = (tickAngle + 360.0) % 360.0;
					// angle lies in 0..360. Each 45 degree sector around a compass direction aligns
					// the label so it sits inside the tick ring. For example, labels near 0 (the
					// right side) are right-aligned so they extend toward the centre.
					if (labelPlacement == 0) {
						if ((angle > 270 - 22.5) && (angle <= 270 + 22.5)) {
							x = x - width / 2;
						} else if ((angle > 180 - 22.5) && (angle <= 180 + 22.5)) {
							y = y + fontDiff / 2;
						} else if ((angle > 180 - 67.5) && (angle <= 180 - 22.5)) {
							y = y + fontDiff;
						} else if ((angle > 90 - 22.5) && (angle <= 90 + 22.5)) {
							y = y + fontDiff;
							x = x - width / 2;
						} else if ((angle > 0 + 22.5) && (angle <= 0 + 67.5)) {
							x = x - width;
							y = y + fontDiff;
						} else if ((angle > 0 - 22.5) && (angle <= 0 + 22.5) || (angle > 270 + 67.5) && (angle <= 360 + 22.5)) {
							x = x - width;
							y = y + fontDiff / 2;
						} else if ((angle > 0 - 67.5) && (angle <= 0 - 22.5) || (angle > 270 + 22.5) && (angle <= 270 + 67.5)) {
							x = x - width;
						} else if ((angle > 0 - 112.5) && (angle <= 0 - 67.5)) {
							x = x - width / 2;
						}
					} else if (labelPlacement == 1) {
						// Outside placement puts labels 5 pixels beyond the radius and aligns them
						// away from the centre.
						x = legendCenter.x + (int) ((radius + 5) * Math.cos(rad)) - 1;
						y = legendCenter.y - (int) ((radius + 5) * Math.sin(rad)) + fontDiff / 2;
						if ((angle > 270 - 22.5) && (angle <= 270 + 22.5)) {
							x = x - width / 2;
							y = y + fontDiff / 2;
						} else if ((angle > 270 - 67.5) && (angle <= 270 - 22.5)) {
							x = x - width;
						} else if ((angle > 180 - 22.5) && (angle <= 180 + 22.5)) {
							x = x - width;
						} else if ((angle > 180 - 67.5) && (angle <= 180 - 22.5)) {
							x = x - width;
						} else if ((angle > 90 - 22.5) && (angle <= 90 + 22.5)) {
							x = x - width / 2;
							y = y - fontDiff / 2;
						} else if ((angle > 0 - 112.5) && (angle <= 0 - 67.5)) {
							x = x - width / 2;
							y = y + fontDiff / 2;
						}
					}
					if (showValueLabels) {
						// on a full circle the last label would overlap the first one
						if (!(Math.abs(endPos - startPos) == 360 && tickAngle == startPos)) {
							if (getDotColor(0) != null)
								g.setColor(getDotColor(0));
							g.drawString(label, x, y);
						}
					}
					// calculate value for the next major tick location
					if (valueStep > 0) {
						if (maxValue > minValue) {
							tickValue = tickValue + valueStep;
						} else {
							tickValue = tickValue - valueStep;
						}
					} else {
						// Matches the ten major steps of the default spacing.
						double defaultValueStep = (maxValue - minValue) / 10;
						tickValue = tickValue + defaultValueStep;
					}
				}
			}
			// tickAngle is recomputed from i rather than incremented, so rounding in tickStep does
			// not build up over the sweep.
			if (startPos > endPos) {
				tickAngle = startPos - tickStep * (i + 1);
			} else {
				tickAngle = startPos + tickStep * (i + 1);
			}
		}
		g.setClip(savedClip);
	}

	private void drawZones(Graphics g, int left, int top, int diameter) {
		// Zones start 17 pixels inside the rings. With labels drawn inside, they also leave room
		// for the widest min or max label plus 5.
		int corr = ringsWidth + 17;
		if (showValueLabels && labelPlacement == 0) {
			String prefix = getLabelText(Strings.Messages.text(10533));
			prefix = prefix != null ? prefix : "";
			String suffix = getLabelText(Strings.Messages.text(10550));
			suffix = suffix != null ? suffix : "";
			FontMetrics fm = getFontMetrics(getNamedFont(Strings.Messages.text(10507)));
			corr += Math.max(fm.stringWidth((prefix + minValue + suffix)), fm.stringWidth((prefix + maxValue + suffix)))
					+ 5;
		}

		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
		for (int i = 0; i < zones.length; i++) {
			double[] zone = zones[i];
			// ext is the signed AWT extent, so zones on a clockwise sweep get a negative extent.
			// Gap zones left as NaN get start 270 and extent 0, since casting NaN to int gives 0.
			int start = valueToAngle(zone[0]);
			int ext = valueToAngle(zone[1]) - start;
			g.setColor(getZoneColor(i));
			g.fillArc(left + corr, top + corr, diameter - corr * 2, diameter - corr * 2, start, ext);
		}
		// clear the area inside the zones
		corr += 16;
		// Zones are 16 pixels thick. The inner disc is cleared with the background, and the face
		// wedge is repainted one pixel larger to cover the seam.
		int startPos = 270 - startAngle;
		int endPos = 270 - endAngle;
		g.setColor(getBackground());
		g.fillArc(left + corr, top + corr, diameter - corr * 2, diameter - corr * 2, 0, 360);
		g.setColor(getLightColor());
		if (Math.abs(startAngle - endAngle) <= 180) {
			if (startPos > endPos) {
				g.fillArc(left + corr - 1, top + corr - 1, diameter - corr * 2 + 2, diameter - corr * 2 + 2, startPos,
						endPos - startPos);
			} else {
				g.fillArc(left + corr - 1, top + corr - 1, diameter - corr * 2 + 2, diameter - corr * 2 + 2, startPos,
						endPos - startPos);
			}
		} else {
			g.fillArc(left + corr - 1, top + corr - 1, diameter - corr * 2 + 2, diameter - corr * 2 + 2, 0, 360);
		}
		g.setClip(savedClip);
	}

	private void drawNeedle(Graphics g, int diameter) {
		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
		// Example: diameter 250 gives a hub radius of 10 and a needle base 2 * 10 / 3 wide, across
		// the needle direction.
		int valueSize = diameter / 25;
		int valueLen = (diameter - ringsWidth) / 2 - 15;
		for (int i = 0; i < values.length; i++) {
			float valueLenScaled = valueLen * getValueScale(i);
			double d1 = values[i];
			Double d = new Double(d1);
			// NaN values, such as gaps left by setValue, draw no needle.
			if (!d.isNaN()) {
				double rot = valueToAngle(d1) * (Math.PI / 180);
				int xa1 = (int) ((legendCenter.x) + Math.sin(rot) * valueSize / 3.0);
				int ya1 = (int) ((legendCenter.y) + Math.cos(rot) * valueSize / 3.0);
				int xa2 = (int) ((legendCenter.x) - Math.sin(rot) * valueSize / 3.0);
				int ya2 = (int) ((legendCenter.y) - Math.cos(rot) * valueSize / 3.0);
				int xa3 = legendCenter.x + (int) (valueLenScaled * Math.cos(rot));
				int ya3 = legendCenter.y - (int) (valueLenScaled * Math.sin(rot));

				int[] xa = { xa1, xa2, xa3 };
				int[] ya = { ya1, ya2, ya3 };
				Polygon triangle = new Polygon(xa, ya, 3);

				triangle.ypoints[0]++;
				triangle.ypoints[2]++;
				triangle.xpoints[0]++;
				triangle.xpoints[2]++;
				g.setColor(Color.gray.darker());
				triangle.ypoints[0]--;
				triangle.ypoints[2]--;
				triangle.xpoints[0]--;
				triangle.xpoints[2]--;

				Color valueColor = getValueColor(i);
				g.setColor(valueColor);
				g.fillPolygon(triangle);
			}
		}
		// The hub is drawn after all needles so it covers their bases.
		valueSize--;
		g.setColor(Color.lightGray);
		g.fillArc(legendCenter.x - valueSize, legendCenter.y - valueSize, valueSize * 2, valueSize * 2, 0, 360);
		g.setClip(savedClip);
	}

	protected final void drawLegend(Graphics g, Legend cs, Rectangle plot, String labels[]) {

		if (g == null || plot == null || labels == null)
			return;

		// Reallocated when the label count changes. The bounds are filled while drawing and read
		// by getLegendIndexAt for mouse hits.
		if (legendItemBounds == null || legendItemBounds.length != labels.length) {
			legendItemBounds = new Rectangle[labels.length];
			for (int i = 0; i < legendItemBounds.length; i++)
				legendItemBounds[i] = new Rectangle();
		}

		FontMetrics fntm = getFontMetrics(getNamedFont(Strings.Messages.text(10522)));
		int labelCount = 0;
		for (int i = 0; i < labels.length; i++)
			labelCount += labels[i] != null && !labels[i].equals("") ? 1 : 0;
		int itemCount = Math.max(labelCount, values.length);
		int legendColumns = cs.getLegendColumns(), lastRowItems = 0, legendRows;
		int position = cs.getLegendPosition();

		if (legendColumns == 0) {
			if (position != 1 && position != 0) {
				legendColumns = itemCount;
				legendRows = 1;
			} else {
				legendColumns = 1;
				legendRows = itemCount;
			}
		} else {
			legendRows = itemCount / legendColumns;
			lastRowItems = itemCount % legendColumns;
			if (lastRowItems > 0)
				legendRows++;
		}

		g.setFont(getNamedFont(Strings.Messages.text(10522)));

		// Walks items in the same order and with the same column breaks as layoutLegend, advancing
		// by the columnWidths and rowHeights it computed. Changing one walk without the other
		// misplaces items.
		int startx = legendArea.x;
		int starty = legendArea.y + 1;
		int slideX = 0, slideY = 0;
		for (int j = 0, n = labels.length; j < n; j++) {
			int i = j;
			if (cs.isLegendReverseOn()) {
				i = n - j - 1;
			}
			if (labels[i] != null && !labels[i].equals("")) {
				// move to next column if needed
				if (slideY == legendRows || (slideY == legendRows - 1 && slideX >= lastRowItems && lastRowItems > 0)) {
					if (columnWidths != null && slideX < columnWidths.length) {
						startx += columnWidths[slideX];
					}
					starty = legendArea.y + 1;
					slideY = 0;
					if (slideX >= legendColumns - 1)
						break;
					slideX++;
				}
				drawLegendItem(g, cs, i, startx, starty, labels[i], fntm);
				if (rowHeights != null)
					starty += rowHeights[slideY];
				slideY++;
			}
		}
		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}

	protected final void drawLegendItem(Graphics g, Legend cs, int itemIndex, int startx, int starty, String text,
			FontMetrics fntm) {
		int size = 6;
		int offset = 6;
		Dimension boundsText = null;
		Dimension imageSize = null;
		int verticalOffset = 3;
		int defaultStartx = startx;
		int defaultStarty = starty;

		{
			String imageString = cs.getLegendImage(itemIndex);

			imageSize = imageSize(imageString);
			// set to default size if image size is not available
			imageSize.height = imageSize.height > 0 ? imageSize.height : size;
			imageSize.width = imageSize.width > 0 ? imageSize.width : size;

			starty += verticalOffset;

			Dimension loadedSize = imageSize(imageString);
			// A registered image with positive size replaces the swatch. Otherwise the swatch
			// colour comes from the legend colours, then from valueColors.
			if (imageString != null && loadedSize.height > 0 && loadedSize.width > 0) {
				Image image = getImage(imageString);
				if (image != null)
					g.drawImage(image, startx, starty, this);
			} else {
				Color color = getLegendColor(itemIndex);
				if (color == null && itemIndex < valueColors.length) {
					color = valueColors[itemIndex];
				}

				// no color defined, fall back to the light color
				if (color == null) {
					g.setColor(getLightColor());
				}

				// fill with current color
				g.setColor(color);
				g.fillRect(startx, starty, size, size);
				// draw border rectangle
				g.setColor(Color.black);
				g.drawRect(startx, starty, size, size);
			}

			startx += imageSize.width + offset;
		}

		// set color to graphics object
		g.setColor(getForeground());
		Color tColor = cs.getLabelColor(itemIndex);
		if (tColor != null)
			g.setColor(tColor);
		boundsText = textSize(text, fntm);
		// When the swatch is shorter than the text's cap height, the text is raised by descent +
		// 1.
		int offsetY = fntm.getMaxAscent() + 3
				- (((imageSize.height > 0 ? imageSize.height : size) < (fntm.getMaxAscent() - fntm.getDescent()))
						? (fntm.getDescent() + 1)
						: 0);

		drawText(g, text, startx, defaultStarty + offsetY, boundsText, -1, 0, false);

		// update bounds for mouse hits
		Rectangle r = legendItemBounds[itemIndex];
		// The hit rectangle extends 3 pixels beyond the item on the left and right.
		r.x = defaultStartx - 3;
		r.y = (imageSize.height > 0 ? imageSize.height : size) < (fntm.getMaxAscent() - fntm.getDescent()) ? starty - 4
				: starty - 3;
		r.width = boundsText.width + startx - defaultStartx + 3 + 3;
		r.height = Math.max(imageSize.height + 5, boundsText.height + 2);
		r.height = Math.max(r.height, size + 6);
	}

	protected final void drawText(Graphics g, String text, int startx, int starty, Dimension bounds, int align, int dir,
			boolean underline) {
		FontMetrics fntm = g.getFontMetrics();
		// A dir other than 0 draws nothing. Text is split into lines on a separator; align -1 is
		// left, 1 is right, and anything else is centred within bounds.width.
		if (text == null || dir != 0)
			return;

		String strings[] = com.bridalix.chart.Chart.getStringValues(text, Strings.Messages.text(4551));
		for (int i = 0; (strings != null) && (i < strings.length); i++) {
			if (strings[i] != null && !strings[i].equals(Strings.Messages.text(4551))) {
				int x = startx;
				int y = starty;

				// check possible right or center alignment
				if (align != -1) {
					if (align == 1) {
						x = startx + bounds.width - fntm.stringWidth(strings[i]);
					} else {
						x = startx + bounds.width / 2 - fntm.stringWidth(strings[i]) / 2;
					}
				}
				g.drawString(strings[i], x, y);
				// check underline
				if (underline) {
					g.drawLine(x, y + 1, x + fntm.stringWidth(strings[i]) - 2, y + 1);
				}
			}
			// Each line advances by maxAscent + 1, matching textSize.
			starty += fntm.getMaxAscent() + 1;
		}
	}

	private final void drawLabel(Graphics g, String text, int x, int y, Dimension size, Color c, FontMetrics fntm) {
		Dimension d = getSize();
		int textWidth = size.width;
		int textHeight = size.height;

		// keep the label inside the component bounds
		x = Math.min(Math.max(x, 3), d.width - textWidth - 3);
		// Keeps the label 3 pixels from the left and right edges, and its baseline at least one
		// ascent below the top.
		y = Math.min(Math.max(y, fntm.getAscent()), d.height - textHeight + fntm.getAscent() - 1);

		int height = fntm.getHeight();
		int descent = fntm.getDescent();
		g.setColor(new Color(0xFF, 0xFF, 0xe7));
		g.fillRect(x - 2, y - height + descent * 2 - 2, textWidth + 5, textHeight);

		// baseline is *not* adjusted
		g.setColor(c);
		g.drawRect(x - 3, y - height + descent * 2 - 3, textWidth + 5, textHeight + 1);

		drawText(g, text, x, y, size, 0, 0, false);
	}

	/**
	 * Maps a value to AWT arc degrees, where 0 is 3 o'clock and angles grow counterclockwise.
	 * Gauge angles are measured clockwise from 6 o'clock, hence 270 minus. Example: min 0, max
	 * 100, start 0, end 360 and value 50 give 270 - 180 = 90, straight up.
	 */
	private int valueToAngle(double d1) {
		double gauge = (d1 - minValue) / (maxValue - minValue);
		return 270 - (int) (gauge * (endAngle - startAngle) + startAngle);
	}

	public final int getLegendIndexAt(Point point, Legend legend) {
		// Uses bounds from the last paint; the first rectangle containing the point wins.
		if (legendItemBounds == null || !legend.isLegendOn())
			return -1;
		// check if mouse is over rectangle of interest
		for (int i = 0; i < legendItemBounds.length; i++)
			if (legendItemBounds[i] != null && legendItemBounds[i].contains(point))
				return i;
		return -1;
	}

	public final Image createImage(int width, int height) {

		boolean imageIsSupported = !System.getProperty(Strings.Messages.text(4553)).startsWith(Strings.Messages.text(4566));

		// Get image class and constructor with buffered image type
		if (imageIsSupported) {

			// Lookup runs once per component. A failure leaves imageClass null or the other fields
			// as far as they were set, and construction below falls back.
			if (!imageLookupDone) {
				try {
					// check image with type as parameter
					imageClass = Class.forName(Strings.Messages.text(4570));
					Class[] args;
					args = new Class[] { int.class, int.class, int.class };
					imageConstructor = imageClass.getConstructor(args);
					imageType = (int) imageClass.getField(Strings.Messages.text(10494)).getInt(null);
				} catch (ClassNotFoundException e) {
				} catch (NoSuchMethodException e) {
					imageClass = null;
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
				}
				imageLookupDone = true;
			}
		} else {
			imageLookupDone = true;
		}

		// Sizes are raised to 1 because an image of zero width or height cannot be created.
		width = Math.max(1, width);
		height = Math.max(1, height);

		// create different types of images without exceptions
		Image buffer = null;

		if (imageClass != null) {
			try {
				// use image constructor with buffered image as parameter
				Object[] params = new Object[] { new Integer(width), new Integer(height), new Integer(imageType) };
				buffer = (Image) imageConstructor.newInstance(params);
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}

		if (buffer == null) {
			// Component.createImage returns null while the component is not displayable. A hidden
			// helper frame then supplies a peer to create the image.
			buffer = super.createImage(width, height);
			if (buffer == null) {
				// fall back to an image created by a helper frame
				if (frame == null) {
					frame = new Frame();
				}
				frame.addNotify();
				buffer = frame.createImage(width, height);
				// The helper frame's peer is released after each use, while the frame object is
				// reused.
				frame.removeNotify();
			}
		}

		return buffer;
	}

	private final void enableAntialias(Graphics g) {
		// Sets a rendering hint by reflection. Any lookup failure is ignored and painting goes on
		// without it; this runs on every paint.
		try {
			Class renderClass = Class.forName(Strings.Messages.text(4657));
			Class keyClass = Class.forName(Strings.Messages.text(4690));

			Class keyParamClass = Class.forName(Strings.Messages.text(4714));
			Class valueParamClass = Class.forName(Strings.Messages.text(4742));

			Class[] paramTypes = { keyParamClass, valueParamClass };
			Method setMethod = renderClass.getMethod(Strings.Messages.text(4759), paramTypes);

			Field antiaField = keyClass.getField(Strings.Messages.text(4776));
			Field valueField = keyClass.getField(Strings.Messages.text(4793));

			setMethod.invoke(g, new Object[] { antiaField.get(null), valueField.get(null) });
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	/**
	* Finds legend index by the given mouse position and stores it as the hovered legend item.
	* @param point is point where mouse is located
	* @return the legend index which is hit by mouse or -1 if no legend item hit.
	*/
	protected final int findLegendIndex(Point point) {
		if (point == null)
			return -1;
		// Reset first, so moving off all items clears the hover.
		hoveredLegend = -1;
		int idx = getLegendIndexAt(point, legend);
		if (idx >= 0) {
			hoveredLegend = idx;
			return idx;
		}
		return -1;
	}

	public static final String getVersion() {
		return Strings.Messages.text(10585);
	}

	protected final void processEvent(AWTEvent event) {

		int x = 0;
		int y = 0;
		if (event instanceof MouseEvent) {
			x = ((MouseEvent) event).getX();
			y = ((MouseEvent) event).getY();
			// The position is stored for every mouse event, and the selected value label is drawn
			// there.
			mousePoint.x = x;
			mousePoint.y = y;
		}
		switch (event.getID()) {
		case MouseEvent.MOUSE_MOVED:
			if (isNeedleEnabled() == true) {
				int lastLegend = hoveredLegend;
				// update the hovered legend item
				findLegendIndex(mousePoint);
				// Converts the mouse position to the same AWT degrees. acos gives 0..180 degrees,
				// and the sign is flipped below the centre because screen y grows downward.
				double dx = x - legendCenter.x;
				double dy = y - legendCenter.y;
				double ddist = Math.sqrt(dx * dx + dy * dy);
				double dangr = Math.acos(dx / ddist);
				if (dy > 0) {
					dangr = -dangr;
				}
				// select the angle when the mouse is over the tick ring
				if (ddist > radius - ringsWidth - 7 - 5 && ddist < radius - ringsWidth - 7 + 5) {
					// Selection only happens within 5 pixels of the tick ring at radius -
					// ringsWidth - 7. It also only happens between endPos and startPos, which
					// needs startPos to be the larger.
					int startPos = 270 - startAngle;
					int endPos = 270 - endAngle;
					double a = dangr * 180 / Math.PI;
					// Shifting angles below -90 yields -90..270, the range of 270 - angle for
					// gauge angles 0..360.
					if (a < -90)
						a += 360;
					if (a <= startPos && a >= endPos) {
						selectedAngle = a;
						repaint();
						break;
					}
				}
				// Leaving the ring clears the selection once and repaints; later moves go on to
				// the legend check.
				if (selectedAngle != Double.MIN_VALUE) {
					selectedAngle = Double.MIN_VALUE;
					repaint();
					break;
				}
				// check if mouse is still over same legend area, repaint if not
				if (lastLegend != hoveredLegend) {
					repaint();
				}
				break;
			}
			break;
		case MouseEvent.MOUSE_PRESSED: {
			Dimension d = getSize();
			// set copyright mode on / off
			if (watermark.copyright) {
				watermark.copyright = false;
			} else if (x > 0 && x < 11 && y > d.height - 11 && y < d.height)
				watermark.copyright = true;
			repaint();
			break;
		}
		}
		super.processEvent(event);
	}

	private Dimension textSize(String word, FontMetrics fntm) {
		if (word == null || fntm == null)
			return new Dimension(0, 0);
		Dimension bounds = new Dimension(0, 0);
		// Example: two lines with a max ascent of 10 give a height of 2 * 11 + 1 = 23. Single
		// lines get 2 pixels of padding in both directions.
		if (word.indexOf(Strings.Messages.text(4551)) == -1) {
			bounds.width = fntm.stringWidth(word) + 2;
			bounds.height = fntm.getMaxAscent() + 2;
		} else {
			String strings[] = Chart.getStringValues(word, Strings.Messages.text(4551));
			for (int i = 0; (strings != null) && (i < strings.length); i++) {
				bounds.height += fntm.getMaxAscent() + 1;
				if (strings[i] != null) {
					bounds.width = Math.max(bounds.width, fntm.stringWidth(strings[i]) + 2);
				}
			}
			// add one for last line
			bounds.height++;
		}
		// height is at least the maximum ascent of the font
		bounds.height = Math.max(bounds.height, fntm.getMaxAscent());
		return bounds != null ? bounds : new Dimension(0, 0);
	}

	protected final Dimension imageSize(String key) {
		Dimension d = new Dimension(0, 0);
		if (key != null) {
			Image image = getImage(key);
			if (image != null) {
				d.width = image.getWidth(this);
				d.height = image.getHeight(this);
			}
		}
		return d;
	}
}
