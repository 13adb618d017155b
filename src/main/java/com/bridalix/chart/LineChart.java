package com.bridalix.chart;

import java.awt.Color;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A chart that draws each series as a line through its samples, with optional sample marks,
 * filled areas between series, stacking and 3D.
 * Settings made for series -1 apply to every series that has no setting of its own.
 */
public class LineChart extends Chart {

	/** The color of each area. */
	Color[] areaColors;
	/** The two series each area lies between. */
	int[][] areaSeries;

	/** The key of the settings that apply to every series. */
	private static final Integer ALL = new Integer(-1);

	/** The dash pattern that marks a series' line as solid. */
	private static final float[] SOLID = new float[0];

	private Color[] areaColors2;
	private Hashtable lineWidths;
	private Hashtable lineStyles;
	private Hashtable lineStrokes;
	private Hashtable line3DDepths;
	private Hashtable connectedLines;
	private Hashtable outlines;
	private Hashtable seriesLines;
	private Hashtable highlights;
	private Hashtable highlightStyles;
	private Hashtable highlightSizes;
	private Hashtable highlightImages;
	private int line3DLayout;
	private boolean stackedOn;

	/**
	 * Creates a line chart with one series and one sample.
	 */
	public LineChart() {
		super(1, 1);
		renderer = new LineChartRenderer(this);
		chartType = ChartTexts.lookupStrings.lookup(2825);
		areaColors = new Color[0];
		areaColors2 = new Color[0];
		areaSeries = new int[0][];
		lineWidths = new Hashtable();
		lineStyles = new Hashtable();
		lineStrokes = new Hashtable();
		line3DDepths = new Hashtable();
		connectedLines = new Hashtable();
		outlines = new Hashtable();
		seriesLines = new Hashtable();
		highlights = new Hashtable();
		highlightStyles = new Hashtable();
		highlightSizes = new Hashtable();
		highlightImages = new Hashtable();
		lineWidths.put(ALL, new Integer(2));
		line3DDepths.put(ALL, new Double(1.0));
		seriesLines.put(ALL, Boolean.TRUE);
		outlines.put(ALL, Boolean.TRUE);
		highlightSizes.put(ALL, new Integer(6));
		checkDataIntegrity();
	}

	/** Also resizes the renderer's data to the series and sample counts. */
	protected void checkDataIntegrity() {
		super.checkDataIntegrity();
		if (renderer != null) renderer.checkDataIntegrity();
	}

	/** Stores a setting for one series, or for every series if the index is -1. */
	private void put(Hashtable table, int series, Object value) {
		if (series == -1) table.clear();
		table.put(new Integer(series), value);
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns the setting of a series, else the one for every series, else the given default. */
	private static Object get(Hashtable table, int series, Object defaultValue) {
		Object value = table.get(new Integer(series));
		if (value == null) value = table.get(ALL);
		return (value != null) ? value : defaultValue;
	}

	private static Color[] grow(Color[] colors, int index) {
		if (index < colors.length) return colors;
		Color[] grown = new Color[index + 1];
		System.arraycopy(colors, 0, grown, 0, colors.length);
		return grown;
	}

	/** Fills the area between two series; the area index gives its colors. */
	public void setArea(int index, int series1, int series2) {
		if (index < 0) return;
		if (index >= areaSeries.length) {
			int[][] grown = new int[index + 1][];
			System.arraycopy(areaSeries, 0, grown, 0, areaSeries.length);
			areaSeries = grown;
		}
		areaSeries[index] = new int[] { series1, series2 };
		needRender = true;
		autoRepaint();
	}

	/** Sets the color of an area. */
	public void setAreaColor(int index, Color c) {
		if (index < 0) return;
		areaColors = grow(areaColors, index);
		areaColors[index] = c;
		needRender = true;
		autoRepaint();
	}

	/** Sets the second color of an area, toward which it fades. */
	public void setAreaColor2(int index, Color c) {
		if (index < 0) return;
		areaColors2 = grow(areaColors2, index);
		areaColors2[index] = c;
		needRender = true;
		autoRepaint();
	}

	/** Returns the second color of an area, else its color, else light grey. */
	public Color getAreaColor2(int index) {
		if (index >= 0 && index < areaColors2.length && areaColors2[index] != null) return areaColors2[index];
		if (index >= 0 && index < areaColors.length && areaColors[index] != null) return areaColors[index];
		return new Color(231, 231, 231);
	}

	/** Sets the width of a series' line in pixels. */
	public void setLineWidth(int series, int width) {
		put(lineWidths, series, new Integer(width));
	}

	/** Returns the width of a series' line in pixels. */
	public int getLineWidth(int series) {
		return ((Integer) get(lineWidths, series, new Integer(2))).intValue();
	}

	/** Sets the style of a series' line: 0 flat, 1 shaded. */
	public void setLineStyle(int series, int style) {
		put(lineStyles, series, new Integer(style));
	}

	/** Returns the style of a series' line. */
	public int getLineStyle(int series) {
		return ((Integer) get(lineStyles, series, new Integer(0))).intValue();
	}

	/** Sets the dash pattern of a series' line; <code>null</code> draws it solid. */
	public void setLineStroke(int series, float[] dash) {
		if (dash == null) {
			lineStrokes.remove(new Integer(series));
			if (series == -1) lineStrokes.clear();
			else lineStrokes.put(new Integer(series), SOLID);
			needRender = true;
			autoRepaint();
		}
		else put(lineStrokes, series, dash);
	}

	/** Returns the dash pattern of a series' line, or <code>null</code>. */
	public float[] getLineStroke(int series) {
		float[] dash = (float[]) get(lineStrokes, series, null);
		return (dash == SOLID) ? null : dash;
	}

	/** Sets the depth of a series' 3D ribbon, as a part of the space each series has. */
	public void setLine3DDepth(int series, double depth) {
		put(line3DDepths, series, new Double(depth));
	}

	/** Returns the depth of a series' 3D ribbon. */
	public double getLine3DDepth(int series) {
		return ((Double) get(line3DDepths, series, new Double(1.0))).doubleValue();
	}

	/** Sets how the 3D series are laid out: 0 one behind the other, 1 in one plane. */
	public void setLine3DLayout(int layout) {
		line3DLayout = layout;
		needRender = true;
		needGraphBounds = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns how the 3D series are laid out. */
	public int getLine3DLayout() {
		return line3DLayout;
	}

	/** Controls whether a series' line goes on over samples without a value. */
	public void setConnectedLinesOn(int series, boolean on) {
		put(connectedLines, series, new Boolean(on));
	}

	/** Returns whether a series' line goes on over samples without a value. */
	public boolean isConnectedLinesOn(int series) {
		return ((Boolean) get(connectedLines, series, Boolean.FALSE)).booleanValue();
	}

	/** Controls the outline of a series' line. */
	public void setOutlineOn(int series, boolean on) {
		put(outlines, series, new Boolean(on));
	}

	/** Returns whether a series' line is outlined. */
	public boolean isOutlineOn(int series) {
		return ((Boolean) get(outlines, series, Boolean.TRUE)).booleanValue();
	}

	/** Controls whether the lines of all series are drawn. */
	public void setSeriesLineOn(boolean on) {
		setSeriesLineOn(-1, on);
	}

	/** Controls whether a series' line is drawn, or only its sample marks. */
	public void setSeriesLineOn(int series, boolean on) {
		put(seriesLines, series, new Boolean(on));
	}

	/** Returns whether a series' line is drawn. */
	public boolean isSeriesLineOn(int series) {
		return ((Boolean) get(seriesLines, series, Boolean.TRUE)).booleanValue();
	}

	/** Controls whether the series are stacked on each other. */
	public void setStackedOn(boolean on) {
		stackedOn = on;
		needRender = true;
		needChartCalculation = true;
		autoRepaint();
	}

	/** Returns whether the series are stacked on each other. */
	public boolean isStackedOn() {
		return stackedOn;
	}

	/** Returns whether the samples are aligned to the right end. */
	public boolean isRightToLeftScrollingOn() {
		return grid.isRightToLeftScrollingOn();
	}

	/** Controls the marks on a series' samples. */
	public void setSampleHighlightOn(int series, boolean on) {
		put(highlights, series, new Boolean(on));
	}

	/** Returns whether a series' samples are marked. */
	public boolean isSampleHighlightOn(int series) {
		return ((Boolean) get(highlights, series, Boolean.FALSE)).booleanValue();
	}

	/** Returns whether a sample is marked: by its series, or by an image of its own. */
	public boolean isSampleHighlightOn(int series, int sample) {
		return isSampleHighlightOn(series) || getSampleHighlightImage(series, sample) != null;
	}

	/** Sets the shape and size of a series' sample marks. */
	public void setSampleHighlightStyle(int series, int style, int size) {
		put(highlightStyles, series, new Integer(style));
		put(highlightSizes, series, new Integer(size));
	}

	/** Returns the shape of a series' sample marks. */
	public int getSampleHighlightStyle(int series) {
		return ((Integer) get(highlightStyles, series, new Integer(0))).intValue();
	}

	/** Returns the size of a series' sample marks. */
	public int getSampleHighlightSize(int series) {
		return ((Integer) get(highlightSizes, series, new Integer(6))).intValue();
	}

	/**
	 * Sets the image that marks a sample; series or sample -1 stand for all of them.
	 * A <code>null</code> name removes it.
	 */
	public void setSampleHighlightImage(int series, int sample, String name) {
		if (name != null) highlightImages.put(series + "," + sample, name);
		else highlightImages.remove(series + "," + sample);
		needRender = true;
		autoRepaint();
	}

	/**
	 * Returns the name of the image that marks a sample, else the one set for its whole series,
	 * for that sample of all series, or for all, or <code>null</code>.
	 */
	public String getSampleHighlightImage(int series, int sample) {
		String name = (String) highlightImages.get(series + "," + sample);
		if (name == null) name = (String) highlightImages.get(series + ",-1");
		if (name == null) name = (String) highlightImages.get("-1," + sample);
		if (name == null) name = (String) highlightImages.get("-1,-1");
		return name;
	}

	/** Returns where a sample was last painted, or <code>null</code>. */
	public Point getSamplePoint(int series, int sample) {
		int[][][] points = ((LineChartRenderer) renderer).samplePoints;
		if (points == null || series < 0 || series >= points.length || sample < 0 || sample >= points[series].length)
			return null;
		return new Point(points[series][sample][0], points[series][sample][1]);
	}
}
