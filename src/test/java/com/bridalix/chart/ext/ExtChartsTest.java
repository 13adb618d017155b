package com.bridalix.chart.ext;

import static com.bridalix.chart.ChartsTest.has;
import static com.bridalix.chart.ChartsTest.render;
import static com.bridalix.chart.ChartsTest.y;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The extension charts drawn into an image, checked where their values put lines, points and
 * the needle.
 */
public class ExtChartsTest {

	@Test
	public void timeLineChartPlotsValuesInTheirTimeSlots() {
		TimeLineChart chart = new TimeLineChart();
		chart.setLowerTime("0");
		chart.setUpperTime("40000");
		chart.setTimeScale(10);
		// Time and value are parted by a hidden string, here its placeholder.
		String sep = I.I_2.I(1223);
		chart.setTimePlots(0, new String[] { "0" + sep + "20", "20000" + sep + "80", "40000" + sep + "50" });
		BufferedImage image = render(chart, 300, 200);
		Rectangle gb = chart.getGraphBounds();
		Color line = chart.getSampleColor(0);
		// five slots of 10 s; the slot between two plots is bridged
		assertTrue(has(image, gb.x + gb.width / 2, y(gb, 80), line));
		assertTrue(has(image, gb.x + gb.width / 4, y(gb, 50), line));
		assertFalse(has(image, gb.x + gb.width / 2, y(gb, 20), line));
	}

	@Test
	public void splineChartCurvesThroughItsValues() {
		SplineChart chart = new SplineChart();
		chart.setSampleCount(3);
		chart.setSampleValues(0, new double[] { 10, 90, 10 });
		BufferedImage image = render(chart, 300, 200);
		Rectangle gb = chart.getGraphBounds();
		Color line = chart.getSampleColor(0);
		assertTrue(has(image, gb.x + gb.width / 2, y(gb, 90), line));
		assertFalse(has(image, gb.x + gb.width / 2, y(gb, 10), line));
	}

	@Test
	public void plotterChartConnectsItsPoints() {
		PlotterChart chart = new PlotterChart();
		chart.setPlots(0, new double[][] { { 20, 20 }, { 80, 80 } });
		chart.setConnectedLinesOn(0, true);
		BufferedImage image = render(chart, 300, 200);
		Rectangle gb = chart.getGraphBounds();
		Color line = chart.getSeriesColor(0);
		assertTrue(has(image, gb.x + gb.width * 35 / 100, y(gb, 35), line));
		assertFalse(has(image, gb.x + gb.width * 80 / 100, y(gb, 20), line));
	}

	@Test
	public void gaugeNeedlePointsAtItsValue() {
		GaugeChart chart = new GaugeChart();
		chart.setValue(0, 25);
		// from 0 at the bottom clockwise to 100: a quarter points left
		BufferedImage image = render(chart, 200, 200);
		assertTrue(has(image, 70, 100, Color.red));
		assertFalse(has(image, 130, 100, Color.red));
	}

	@Test(timeout = 10000)
	public void gaugeWithABackwardSweepAndAValueStepIsPainted() {
		GaugeChart chart = new GaugeChart();
		// from 0 on the right round to 100 at the bottom, a labelled tick every 10
		chart.setStartAngle(270);
		chart.setEndAngle(0);
		chart.setValueStep(10);
		chart.setValue(0, 0);
		BufferedImage image = render(chart, 200, 200);
		assertTrue(has(image, 130, 100, Color.red));
		assertFalse(has(image, 70, 100, Color.red));
	}
}
