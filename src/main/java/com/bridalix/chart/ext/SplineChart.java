package com.bridalix.chart.ext;

import com.bridalix.chart.LineChart;

/**
 * A line chart whose lines and areas are drawn as smooth curves through the samples.
 *
 * @see SplineChartRenderer
 */
public class SplineChart extends LineChart {

	/**
	 * Creates a spline chart with one series and one sample.
	 */
	public SplineChart() {
		super();
		renderer = new SplineChartRenderer(this);
		checkDataIntegrity();
	}
}
