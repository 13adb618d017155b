package com.bridalix.chart.ext;

import com.bridalix.chart.Grid;

/**
 * The grid settings of a <code>PlotterChart</code>.
 *
 * @see PlotterGridRenderer
 */
public class PlotterGrid extends Grid {

	/**
	 * Creates the grid settings of the given chart.
	 */
	public PlotterGrid(PlotterChart chart) {
		super(chart);
	}
}
