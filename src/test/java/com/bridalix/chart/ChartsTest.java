package com.bridalix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The basic charts drawn into an image, checked where their values put bars, lines and
 * slices; and the range rules their grid rests on.
 */
public class ChartsTest {

	/** Paints a chart into an image of the given size, as ChartServlet does. */
	public static BufferedImage render(Component chart, int w, int h) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		chart.setSize(w, h);
		Graphics g = image.getGraphics();
		chart.paint(g);
		g.dispose();
		return image;
	}

	/** Tells whether a pixel close to the given color lies within 2 pixels of (x, y). */
	public static boolean has(BufferedImage image, int x, int y, Color c) {
		for (int i = x - 2; i <= x + 2; i++)
			for (int j = y - 2; j <= y + 2; j++) {
				Color p = new Color(image.getRGB(i, j));
				if (Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen()) + Math.abs(p.getBlue() - c.getBlue()) < 40)
					return true;
			}
		return false;
	}

	/** Returns the pixel row of a value on a 0..100 range in the given graph area. */
	public static int y(Rectangle gb, double value) {
		return (int) Math.round(gb.y + gb.height - value / 100 * gb.height);
	}

	@Test
	public void barChartDrawsBarsToTheirValuesWithLabelsAndLegend() {
		BarChart chart = new BarChart();
		chart.setSampleCount(2);
		chart.setSampleValues(0, new double[] { 25, 75 });
		chart.setSampleLabels(new String[] { "A", "B" });
		chart.setSampleLabelsOn(true);
		chart.setSampleLabelStyle(Chart.BELOW);
		chart.setLegendOn(true);
		BufferedImage image = render(chart, 300, 200);
		Rectangle gb = chart.getGraphBounds();
		Color bar = chart.getSampleColor(0);
		double[] values = { 25, 75 };
		for (int i = 0; i < 2; i++) {
			int x = gb.x + (2 * i + 1) * gb.width / 4;
			assertTrue(has(image, x, y(gb, values[i]) + 4, bar));
			assertFalse(has(image, x, y(gb, values[i]) - 4, bar));
			// the sample label below the bar
			int dark = 0;
			for (int px = x - 8; px <= x + 8; px++)
				for (int py = gb.y + gb.height + 2; py < 200; py++)
					if ((image.getRGB(px, py) & 0xffffff) == 0) dark++;
			assertTrue(dark > 3);
		}
		// The legend lists the samples; the second color shows only there, right of the graph.
		boolean legend = false;
		for (int py = 2; py < 198; py += 2) legend |= has(image, gb.x + gb.width + 20, py, chart.getSampleColor(1));
		assertTrue(legend);
	}

	@Test
	public void lineChartDrawsLinesThroughItsValues() {
		LineChart chart = new LineChart();
		chart.setSampleCount(3);
		chart.setSampleValues(0, new double[] { 20, 80, 50 });
		BufferedImage image = render(chart, 300, 200);
		Rectangle gb = chart.getGraphBounds();
		Color line = chart.getSampleColor(0);
		int x0 = gb.x, x1 = gb.x + gb.width / 2;
		assertTrue(has(image, x1, y(gb, 80), line));
		assertTrue(has(image, (x0 + x1) / 2, y(gb, 50), line));
		assertFalse(has(image, x1, y(gb, 20), line));
	}

	@Test
	public void pieChartDrawsSlicesClockwiseFromTheTop() {
		PieChart chart = new PieChart();
		chart.setSampleCount(3);
		chart.setSampleValues(0, new double[] { 50, 25, 25 });
		BufferedImage image = render(chart, 300, 200);
		Rectangle gb = chart.getGraphBounds();
		int cx = gb.x + gb.width / 2, cy = gb.y + gb.height / 2, d = Math.min(gb.width, gb.height) / 5;
		assertTrue(has(image, cx + d, cy, chart.getSampleColor(0)));
		assertTrue(has(image, cx - d, cy + d, chart.getSampleColor(1)));
		assertTrue(has(image, cx - d, cy - d, chart.getSampleColor(2)));
		assertFalse(has(image, cx - d, cy - d, chart.getSampleColor(0)));
	}

	@Test
	public void mainPrintsNameAndVersion() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			Chart.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("s2495s10585\ns2507\n", out.toString().replace("\r", ""));
	}

	@Test
	public void relativeRangesScaleTheExtremesAndRoundToTheInterval() {
		BarChart chart = new BarChart();
		chart.setSampleCount(3);
		chart.setSampleValues(0, new double[] { 120, Double.NaN, -60 });
		chart.setRelativeRange(0.8, 15);
		assertEquals(105, chart.getRange(0), 0);
		chart.setLowerRelativeRange(0.8, 10);
		assertEquals(-50, chart.getLowerRange(0), 0);
		// the highest value is never below 0; all values missing give 100
		chart.setSampleValues(0, new double[] { -5, -1 });
		chart.setRelativeRange(2);
		assertEquals(0, chart.getRange(0), 0);
		chart.setSampleValues(0, null);
		chart.setRelativeRange(2);
		assertEquals(100, chart.getRange(0), 0);
	}

	@Test
	public void currentRangeAndVisibleSamplesStayInsideTheirLimits() {
		LineChart chart = new LineChart();
		chart.setRange(0, 100);
		chart.setCurrentRange(0, 150);
		assertEquals(100, chart.getCurrentRange(0), 0);
		chart.setCurrentLowerRange(0, 80);
		chart.setCurrentRange(0, 50);
		assertEquals(80, chart.getCurrentRange(0), 0);
		chart.setSampleCount(10);
		chart.setVisibleSamples(8, 5);
		assertArrayEquals(new int[] { 8, 2 }, chart.getVisibleSamples());
		chart.setVisibleSamples(12, 5);
		assertArrayEquals(new int[] { 9, 1 }, chart.getVisibleSamples());
	}

	@Test
	public void defaultGridLinesFollowTheChartType() {
		BarChart bar = new BarChart();
		bar.setSampleCount(5);
		bar.setDefaultGridLinesOn(true);
		assertArrayEquals(new double[] { 20, 40, 60, 80 }, bar.grid.defaultGridLines, 1e-9);
		LineChart line = new LineChart();
		line.setSampleCount(5);
		line.setDefaultGridLinesOn(true);
		assertArrayEquals(new double[] { 25, 50, 75 }, line.grid.defaultGridLines, 1e-9);
	}
}
