package com.bridalix.chart;

import static com.bridalix.chart.ChartsTest.has;
import static com.bridalix.chart.ChartsTest.y;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import examples.AppletHost;

/**
 * ChartApplet in a Frame under the example host, as a browser runs it; checked on the screen.
 * Parameter names and type values are the placeholders of the hidden names; "s1047" separates
 * values.
 */
public class ChartAppletTest {

	private Frame frame;
	private ChartApplet applet;
	private final List<String> shown = new ArrayList<String>();

	private ChartApplet show(String... params) throws Exception {
		applet = new ChartApplet();
		frame = new AppletHost(applet, params, 0) {
			public void showDocument(URL url, String target) {
				shown.add(url + " " + target);
			}
		}.show(400, 300);
		return applet;
	}

	/** The applet as drawn on the screen. */
	private BufferedImage screen() throws Exception {
		Robot robot = new Robot();
		robot.waitForIdle();
		Thread.sleep(300);
		Point p = applet.getLocationOnScreen();
		return robot.createScreenCapture(new Rectangle(p.x, p.y, applet.getWidth(), applet.getHeight()));
	}

	@After
	public void close() {
		if (frame != null) {
			applet.stop();
			frame.dispose();
		}
	}

	/** Bar i of n has its top at value v of 0..100. */
	private static void assertBar(BufferedImage image, Chart chart, int i, int n, double v) {
		Rectangle gb = chart.getGraphBounds();
		int x = gb.x + (2 * i + 1) * gb.width / (2 * n);
		assertTrue(has(image, x, y(gb, v) + 4, chart.getSampleColor(0)));
		assertFalse(has(image, x, y(gb, v) - 4, chart.getSampleColor(0)));
	}

	@Test
	public void drawsBarChartFromItsValues() throws Exception {
		show("s988=25s104775", "s1348=100");
		assertTrue(applet.activeChart instanceof BarChart);
		BufferedImage image = screen();
		assertBar(image, applet.activeChart, 0, 2, 25);
		assertBar(image, applet.activeChart, 1, 2, 75);
	}

	@Test
	public void typeParameterSelectsLineAndPieCharts() throws Exception {
		show("s208=s214", "s988=20s104780s104750", "s1348=100");
		Chart line = applet.activeChart;
		assertTrue(line instanceof LineChart);
		BufferedImage image = screen();
		Rectangle gb = line.getGraphBounds();
		assertTrue(has(image, gb.x + gb.width / 2, y(gb, 80), line.getSampleColor(0)));
		assertTrue(has(image, gb.x + 3 * gb.width / 4, y(gb, 65), line.getSampleColor(0)));
		assertFalse(has(image, gb.x + gb.width / 2, y(gb, 20), line.getSampleColor(0)));
		close();

		show("s208=s236", "s988=50s104725s104725");
		Chart pie = applet.activeChart;
		assertTrue(pie instanceof PieChart);
		image = screen();
		gb = pie.getGraphBounds();
		int cx = gb.x + gb.width / 2, cy = gb.y + gb.height / 2, d = Math.min(gb.width, gb.height) / 5;
		assertTrue(has(image, cx + d, cy, pie.getSampleColor(0)));
		assertTrue(has(image, cx - d, cy + d, pie.getSampleColor(1)));
		assertTrue(has(image, cx - d, cy - d, pie.getSampleColor(2)));
	}

	@Test
	public void parameterFileFromFileUrlSetsTheValues() throws Exception {
		// Lines are name, delimiter, value; the value starts one character after the delimiter's
		// start, so behind the placeholder delimiter "s767" each value begins with "767".
		File file = File.createTempFile("chart", ".txt");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("s1348s767\ns988s767s1047383.5\n");
		w.close();
		show("s3292=" + file.toURI().toURL());
		BufferedImage image = screen();
		Chart chart = applet.activeChart;
		assertEquals(767, chart.getRange(0), 0);
		assertEquals(383.5, chart.getSampleValue(0, 1), 0);
		assertBar(image, chart, 1, 2, 50);
	}

	@Test
	public void clickOnAnItemFollowsItsLink() throws Exception {
		show("s988=25s104775", "s1348=100", "s3310=http://localhost/item", "s3331=s1519");
		screen();
		Rectangle gb = applet.activeChart.getGraphBounds();
		Point p = applet.activeChart.getLocationOnScreen();
		Robot robot = new Robot();
		// above the first bar: no item, no link
		click(robot, p.x + gb.x + gb.width / 4, p.y + y(gb, 60));
		assertEquals(0, shown.size());
		click(robot, p.x + gb.x + 3 * gb.width / 4, p.y + y(gb, 50));
		assertEquals("[http://localhost/item s3207]", shown.toString());
	}

	private static void click(Robot robot, int x, int y) throws Exception {
		robot.mouseMove(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		Thread.sleep(300);
	}
}
