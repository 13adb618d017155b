package com.bridalix.chart.ext;

import com.bridalix.chart.Grid;
import com.bridalix.chart.GridRenderer;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A PlotterGridRenderer object is a helper object (auxiliary class) used by the
 * PlotterChart class.
 * It is a special subclass of GridRenderer object and gets all needed information, data and
 * rendering properties from the PlotterChart object.
 */
public class PlotterGridRenderer extends GridRenderer {

	/**
	 * This renderer holds the chart rather than copying values, so every bounds query reflects the
	 * chart's current layout.
	 */
	PlotterChart chart;
	
	/**
	 * Constructs an instance of GridRenderer helper object. 
	 * @param chart Associated PlotterChart object.
	 */
	public PlotterGridRenderer(PlotterChart chart) {
		super();
		this.chart = chart;
	}

	/**
	 * Gets needed information through the chart object.
	 */
	protected final Rectangle getTotalGraphBounds() {
		// The total bounds come from the chart itself, while the graph and data bounds below come
		// from its renderer.
		return chart.getGraphBounds();
		}

	/**
	 * Gets needed information through the chart object.
	 */
	protected final Rectangle getGraphBounds() {
		return chart.getRenderer().getGraphBounds();
		}

	/**
	 * Gets needed information through the chart object.
	 */
	protected final Rectangle getDataBounds(Grid grid) {
		return chart.getRenderer().getDataBounds(grid);
		}

	/**
	 * Delegates the method to chart's renderer.
	 */
	protected final void paintMouseBox(Graphics graphics) {
		// Mouse-box painting is handed to the chart's own renderer so that the plotter and this
		// grid draw the same selection box.
		chart.getRenderer().paintMouseBox(graphics);
		}

	/** 
	 * Paints the zoom out rectangular button.
	 * @param graphics The Graphics object.
	 * @param grid The Grid object describing this grid.
	 * @param bounds Bounds of sampled data.
	 */
	protected final void paintZoomOutButton(Graphics graphics, Grid grid, Rectangle bounds) {
		// just delegate
		chart.getRenderer().paintZoomOutButton(graphics, bounds);
	}
}
