package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Renders the charts to a Graphics. The GenericChart class holds the data of a chart
 * instance and provides methods for displaying the chart.
 * A particular ChartRenderer takes care of rendering some specific
 * chart type.
 * This is the base class for each type of chart renderers and provides functionality common
 * for the various chart types. The derived classes implement the specific functionality.
 */
public abstract class ChartRenderer extends Renderer {
	public static final int
		HORIZONTAL = 0,
		VERTICAL = 1,
		// sample value position
		INSIDE = 0,
		OUTSIDE = 1,
		BELOW = 2,
		FLOATING = 3,
		BELOW_AND_FLOATING = 4,
		POINTING = 5;

	protected Legend legend;
	protected LegendRenderer legendRenderer;
	protected GridRenderer gridRenderer;
	protected Vector overlayRenderers;
	protected ChartRenderer parentRenderer;
	GenericChart selectedOverlay;
	Graphics external_gc;
	boolean externalGraphicsOn;
	Image offscreen;
	Hashtable labelSizeCache;
	protected long lastCalculationTime;
	int mouseOverSampleIndex;
	int mouseOverSeriesIndex;
	Point mousePosition;
	protected boolean display3dOn;
	protected Point depth3dPoint;
	static final float
		ANGLE = 1.25f,
		DEPTH = 0.75f;
	
	public ChartRenderer() {}

	public ChartRenderer(GenericChart chart) {
		super(chart);
		this.chart = chart;
		labelSizeCache = new Hashtable();
		mousePosition = new Point();
		depth3dPoint = new Point();
		overlayRenderers = new Vector();
		// -1 means the mouse is over no sample or series.
		mouseOverSampleIndex = -1;
		mouseOverSeriesIndex = -1;
	}
	
	/**
	 * Resets this renderer
	 */
	public void reset() {
		// The offscreen image and label size cache are kept across resets.
		overlayRenderers.removeAllElements();
		externalGraphicsOn = false;
		mouseOverSampleIndex = -1;
		mouseOverSeriesIndex = -1;
	}
	
	/**
	 * Adds a renderer for an overlay chart
	 * @param renderer	the new renderer
	 * @return the index number of the overlay chart, or 0 if the renderer is null
	 */
	public final int addOverlayRenderer(ChartRenderer renderer) {
		if(renderer != null) {
			renderer.parentRenderer = this;
			overlayRenderers.addElement(renderer);
			// lastIndexOf returns the later position if the same renderer was added before.
			return overlayRenderers.lastIndexOf(renderer);
		} else {
			return 0;
		}
	}

	/**
	 * Sets an overlay renderer
	 * @param index	the index of the overlay
	 * @param renderer	the renderer
	 */
	public final void setOverlayRenderer(int index, ChartRenderer renderer) {
		if(renderer != null) {
			renderer.parentRenderer = this;
			int size = overlayRenderers.size();
			if(index < 0 || index > size) {
				// An index equal to the size appends; larger or negative indexes are rejected. A
				// null renderer is ignored before any index check.
				throw new IllegalArgumentException(ChartTexts.LookupStrings.get(3874)+index);
			}
			if(index == size) {
				overlayRenderers.addElement(renderer);
			} else {
				overlayRenderers.setElementAt(renderer, index);
			}
		}
	}

	/**
	 * Returns the overlay renderer with the given index.
	 * @param index	the overlay index
	 */
	public final ChartRenderer getOverlayRenderer(int index) {
		return (index < 0 || index >= overlayRenderers.size()) ? null :
			(ChartRenderer)overlayRenderers.elementAt(index);
	}


	/**
	 * Sets the external graphics context and offscreen image to
	 * retain previous renderings. Call this before rendering if
	 * there's no need to render the complete image,
	 * @param gc	the external graphics context
	 * @param image	the external offscreen image
	 */
	public final void setExternalGraphics(Graphics gc, Image image) {
		externalGraphicsOn = true;
		this.offscreen = image;
		this.external_gc = gc;
	}
	
	/**
	 * Removes the previously set external graphics context and
	 * offscreen image. After this method is called, the
	 * renderer will re-paint the complete image as before.
	 */
	public final void removeExternalGraphics() {
		// The offscreen field keeps the external image, so later pending renders reuse it if it is
		// large enough.
		externalGraphicsOn = false;
	}

		
	/**
	 * Every lookup or call failure is swallowed, so rendering continues without antialiasing.
	 */
	private final void turnOnAntialiasing(Graphics gc) {
		try {
			// all types, the method and the fields are looked up by reflection
			Class targetClass = Class.forName(ChartTexts.LookupStrings.get(3732));
			Class fieldOwnerClass = Class.forName(ChartTexts.LookupStrings.get(3752));
			Class firstParamClass = Class.forName(ChartTexts.LookupStrings.get(3776));
			Class secondParamClass = Class.forName(ChartTexts.LookupStrings.get(3804));
			Class[] objArgsC = { firstParamClass, secondParamClass };
			
			Method	m = targetClass.getMethod(ChartTexts.LookupStrings.get(3821), objArgsC);
				
			Field field = fieldOwnerClass.getField(ChartTexts.LookupStrings.get(3838));
			Object firstArg = field.get(null);
	
			field = fieldOwnerClass.getField(ChartTexts.LookupStrings.get(3855));
			Object secondArg = field.get(null);
			
			m.invoke(gc, new Object[] { firstArg, secondArg });
		} catch(ClassNotFoundException classex) {
		} catch(NoSuchMethodException methodex) {
		} catch(NoSuchFieldException fieldex) {
		} catch(IllegalAccessException accex) {
		} catch(InvocationTargetException targetex) {}
	}

	
	/**
	 * Checks if the given point is over a sample of one of the overlay
	 * charts and if so, returns that ChartSample.
	 * @param mousePoint	the point to check
	 * @return	the sample under the point or null if not over a sample
	 */
	protected ChartSample checkSelection(Point mousePoint) {
		int seriesCount = chart.getSeriesCount();
		// With no samples or no series, the mouse indexes and selected overlay are left as they
		// were.
		if(chart.getSampleCount() > 0 && seriesCount > 0) {
			mouseOverSampleIndex = -1;
			mouseOverSeriesIndex = -1;
			selectedOverlay = null;
			ChartSample selectedSample = null;

			// iterate the overlays from the last to the first
			if(overlayRenderers != null) {
				// Last to first, so the overlay painted on top wins; once a sample is found the
				// remaining overlays are not queried.
				for(int i=overlayRenderers.size()-1; i>=0; i--) {
					ChartRenderer rend = (ChartRenderer)overlayRenderers.elementAt(i);
					if(rend != null && selectedSample == null) {
						selectedSample = rend.checkSelection(mousePoint);
						if(selectedSample != null) {
							selectedOverlay = rend.chart;
						}
					}
				}
			}
			
			return selectedSample;
		}
		
		return null;
	}

	
	protected abstract void calculateGraphBounds(Rectangle labelBounds);
	
	/**
	 * Returns the current position of the given sample's center point
	 * @param sampleIndex	the index of the sample
	 * @param seriesIndex	the index of the series
	 */
	protected abstract Point getSampleCenter(int sampleIndex, int seriesIndex);
	
	protected abstract void checkDataIntegrity();

	/**
	 * Does the actual calculations like determining the max and
	 * the min of the data and finds out the chart bounds
	 * @param graphBounds	the bounds, where the actual graph is drawn
	 * @param dataBounds	the bounds of the grid
	 */
	protected abstract void calculateChartData(Rectangle graphBounds, Rectangle dataBounds);

	/**
	 * Renders the data using the given Graphics object
	 * @param gc	the Graphics to use for rendering
	 * @param graphBounds	the bounds of the graph
	 * @param dataBounds	the bounds of the grid
	 */
	protected abstract void renderData(Graphics gc, Rectangle graphBounds, Rectangle dataBounds);
	
	/**
	 * Does nothing - meant to be overridden by sub-classes to render
	 * effects like grids etc.
	 */
	protected void paintGrid(Graphics gc, Grid grid, Rectangle graphBounds) {}

	/**
	 * Does nothing - meant to be overridden by sub-classes to render
	 * effects like grids etc.
	 */
	void paintBelowSampleLabels(Graphics gc, Rectangle graphBounds) {}
	
	/**
	 * Hook for subclasses; the base returns the same rectangle, so later edits change the caller's
	 * object.
	 */
	protected Rectangle getLineChartBounds(Rectangle bounds) {
		return bounds;
	}
	
	/**
	 * Calculates the bounds for an overlay chart
	 * @param rend	the renderer of the overlay
	 * @param overlayIndex	the index of the overlay
	 * @param graphBounds	the bounds where the chart is drawn
	 * @param labelBounds	the bounds of the grid
	 */
protected final void calculateOverlayBounds(ChartRenderer rend, int overlayIndex,
	 Rectangle graphBounds, Rectangle labelBounds) {
	// Moves both rectangles back by the full 3D depth so the fractional offset below is measured
	// from that point. The rectangles are changed in place, so callers pass copies.
	if(display3dOn) {
		graphBounds.x -= depth3dPoint.x;
		graphBounds.y -= depth3dPoint.y;
		labelBounds.x -= depth3dPoint.x;
		labelBounds.y -= depth3dPoint.y;
	}
	
	if(rend instanceof LineChartRenderer) {
		labelBounds = getLineChartBounds(labelBounds);
	}
	
	boolean offsetOn = false;
	if(rend instanceof LineChartRenderer) {
		offsetOn = true;
	} else if(rend instanceof BarChartRenderer &&
		((BarChart)(BarChart)rend.chart).getBarType() != 2) {
		offsetOn = true;
	}
	
	// offset the bounds by the depth plane of the overlay
	int xyphase = chart.getSeriesCount();
	if(offsetOn) {
		// Each overlay gets a depth fraction offphase / seriesCount. Example: 3 overlays,
		// overlayIndex 0, 4 series, depth3dPoint.x 20 gives serIdx = min(3, 4) - 1 = 2 and a shift
		// of 20 * 2 / 4 = 10 px. The fraction grows to 3/4 when the overlay is in 3D mode, or to
		// 2.5/4 when series 2 is empty.
		int serIdx = Math.min(overlayRenderers.size() - overlayIndex, xyphase) - 1;
		float offphase = serIdx;
		if(rend.chart.is3DModeOn()) {
			offphase = serIdx + 1;
		} else if(!rend.chart.is3DModeOn()) {
			if(chart.isSeriesEmpty(serIdx)) {
				offphase = (float)(serIdx + 0.5);
			}
		}
		double xtemp =  (depth3dPoint.x * offphase) / xyphase;
		double ytemp =  (depth3dPoint.y * offphase) / xyphase;
		graphBounds.x += (int)Math.round(xtemp);
		graphBounds.y += (int)Math.round(ytemp);
		labelBounds.x += (int)Math.round(xtemp);
		labelBounds.y += (int)Math.round(ytemp);
	}

	// adjust the labelBounds by removing the insets
	double lHOffset = labelBounds.width * rend.chart.getOverlayInsets(0);
	double rHOffset = labelBounds.width * rend.chart.getOverlayInsets(1);
	double tVOffset = labelBounds.height * rend.chart.getOverlayInsets(2);
	double bVOffset = labelBounds.height * rend.chart.getOverlayInsets(3);
	labelBounds.x = (int)(labelBounds.x + Math.round(lHOffset));
	labelBounds.y = (int)(labelBounds.y + Math.round(tVOffset));
	labelBounds.width =
		(int)(labelBounds.width - Math.round(lHOffset + rHOffset));
	labelBounds.height =
		(int)(labelBounds.height - Math.round(tVOffset + bVOffset));
	
	// Grid alignment 1 copies only the vertical extent into graphBounds; any other alignment
	// copies only the horizontal extent.
	if(chart.getGrid().getGridAlignment() == 1) {
		graphBounds.y = labelBounds.y;
		graphBounds.height = labelBounds.height;
	} else {
		graphBounds.x = labelBounds.x;
		graphBounds.width = labelBounds.width;
	}
}
	
	/**
	 * Paints the chart to the given Graphics
	 * @param gc	the Graphics where the chart is drawn
	 */
	protected abstract void render(Graphics gc);
	
	/**
	 * Paints the chart to the given Graphics.
	 * @param gc	the Graphics where the chart is drawn
	 * @param pending	true if the chart is rendered through the offscreen image
	 */
	protected final void render(Graphics gc, boolean pending) {
		Dimension d = chart.getSize();
		Rectangle graphBounds = chart.getGraphBounds();
		Rectangle labelBounds = gridRenderer.getDataBounds(chart.getGrid());
		calculateChartData(graphBounds, labelBounds);
		// Taken right after the calculation; the hasDataChangedSince check below uses it to decide
		// whether needRender may be cleared.
		lastCalculationTime = System.currentTimeMillis();
		
		// calculate the data of all overlays, even those that are not rendered
		for(int i=0; i<overlayRenderers.size(); i++) {
			ChartRenderer rend = (ChartRenderer)overlayRenderers.elementAt(i);
			if(rend != null) {
				Rectangle graphBounds2 = new Rectangle(graphBounds);
				Rectangle labelBounds2 = new Rectangle(labelBounds);

				calculateOverlayBounds(rend, i, graphBounds2, labelBounds2);
				rend.calculateChartData(graphBounds2, labelBounds2);
			}
		}

		// A larger existing image is reused; a new one is made only when it is missing or too
		// small. Math.max keeps the size at least 1x1 for a zero-sized chart.
		if(pending && (offscreen == null || offscreen.getWidth(chart) < d.width ||
			offscreen.getHeight(chart) < d.height)) {
		try {
			offscreen = chart.createImage(Math.max(1, d.width), Math.max(1, d.height));
		} catch(Throwable t) {
			Renderer.fifo_clear();
		}
			chart.needRender = true;
		}

		if(chart.isAntialiasingOn()) {
			turnOnAntialiasing(gc);
		}

		// When rendering through a current offscreen image, the redraw is skipped and the image is
		// only copied below.
		if (!pending || chart.needRender || offscreen == null) {
			// The offscreen image is drawn into only when pending without external graphics. The
			// external gc is used only when it and an offscreen image are both set. Otherwise the
			// given gc is drawn into directly.
			Graphics useGC = (offscreen != null && pending && !externalGraphicsOn) ?
				offscreen.getGraphics() : ((externalGraphicsOn && external_gc != null && offscreen != null) ? external_gc : gc);
			if(chart.isAntialiasingOn()) {
				// Repeated for useGC because it may be a different Graphics than gc.
				turnOnAntialiasing(useGC);
			}
			synchronized(this) {
				// A translucent background would blend with the previous frame, so the area is
				// cleared first.
				if(chart.getBackground().getAlpha() < 255) {
					clearBackground(useGC, d);
				}
				if(chart.getBackground2() != null) {
					GradientPaint paint = new GradientPaint(0, 0, chart.getBackground(), 0, d.height, chart.getBackground2());
					// Assumes the Graphics is a Graphics2D; a ClassCastException results
					// otherwise.
					Graphics2D g2d = (Graphics2D)useGC;
					g2d.setPaint(paint);
				} else {
					useGC.setColor(chart.getBackground());
				}
				Graphics2D g2d = (Graphics2D)useGC;
				g2d.fill(new Rectangle2D.Double(0, 0, d.width, d.height));
				
				paintGrid(useGC, chart.getGrid(), graphBounds);
				paintTitle(useGC, d);
				if(chart.isLegendOn()) {
					legendRenderer.paintLegend(useGC, legend,
		 				graphBounds, chart.getLegendLabels());
				}

				renderData(useGC, graphBounds, labelBounds);
			}

			// paint the overlays
			for(int i=0; i<overlayRenderers.size(); i++) {
				ChartRenderer rend = (ChartRenderer)overlayRenderers.elementAt(i);
				if(rend != null && chart.isOverlayChartOn(i)) {
					Rectangle graphBounds2 = new Rectangle(graphBounds);
					Rectangle labelBounds2 = new Rectangle(labelBounds);

					calculateOverlayBounds(rend, i, graphBounds2, labelBounds2);
					rend.renderData(useGC, graphBounds2, labelBounds2);
				}
			} // for overlays	

			// paint 3D grid ouline if any
			if(chart.isGridOutline3DOn()) {
				useGC.setColor(getBrighter(chart.getChartForeground()));
				useGC.drawLine(graphBounds.x - depth3dPoint.x, graphBounds.y - depth3dPoint.y,
					graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y - depth3dPoint.y);
				useGC.drawLine(graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y - depth3dPoint.y,
					graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y + graphBounds.height - depth3dPoint.y);
				useGC.drawLine(graphBounds.x + graphBounds.width - depth3dPoint.x, graphBounds.y - depth3dPoint.y,
					graphBounds.x + graphBounds.width, graphBounds.y);
			}
			
			// Only a Graphics obtained here from the offscreen image is disposed; the caller's and
			// the external one are left open.
			if(!externalGraphicsOn && useGC != gc) {
				useGC.dispose();
			}
			
			//if data is changed while painting here, it must stay in the 'needRender' state
			if(!chart.hasDataChangedSince(lastCalculationTime)) {
				chart.needRender = false;
			}
		} //if chart needs rendering
		
		// draw the off-screen image (if any) into the given Graphics
		if(offscreen != null) {
			// The chart paints its own offscreen content on top, into the external gc when one is
			// set.
			Graphics useGC = offscreen.getGraphics();
			if(externalGraphicsOn && external_gc != null) {
				useGC = external_gc;
			}
			
			if(useGC != null) {
				chart.renderOffScreen(useGC);
				if(!externalGraphicsOn && useGC != gc) {
					useGC.dispose();
				}
			}
		}

		if(pending || externalGraphicsOn) {
			if(offscreen != null) {
				gc.drawImage(offscreen, 0, 0, chart);
			}
		}
		
		// Zoom controls and labels go straight to gc after the image copy. They are never kept in
		// the offscreen image and can change without a full re-render.
		if(chart.isZoomOn()) {
			gridRenderer.paintZoomOutButton(gc, chart.getGrid(), graphBounds);
			gridRenderer.paintMouseBox(gc);
		}
		paintFloatingLabels(gc, graphBounds);
		paintLabels(gc, graphBounds);
	}
	
	/**
	 * Paints the title of the chart.
	 * @param gc	the Graphics to use for painting
	 * @param d		the size of this chart
	 */
	private final void paintTitle(Graphics gc, Dimension d) {
		String title = chart.getTitle();
		if (chart.isTitleOn() && title != null) {
			Font font = getFont(ChartTexts.LookupStrings.get(3032));
			FontMetrics fm = getFontMetrics(font);
			Dimension labelSize = getLabelSize(title, fm);
			// Centered horizontally; the baseline sits 2 px below the maximum ascent from the top.
			int x = d.width / 2 - labelSize.width / 2;
			int y = fm.getMaxAscent() + 2;
			gc.setColor(chart.getForeground());
			gc.setFont(font);
			paintLabel(gc, title, x, y, labelSize,
				2, 0, false);
		}
	}
	
	/**
	 * Paints all labels.
	 * @param gc	the Graphics to use for painting
	 * @param graphBounds	the rectangle where the chart is rendered
	 */
	private final void paintLabels(Graphics gc, Rectangle graphBounds) {
			
		Color foreColor = chart.getForeground();
		
			for (int i = 0; i < chart.labelIDs.length; i++) {
				String id = chart.labelIDs[i];
		String text = (String) chart.labelTexts.get(id);
		Double labelX = (Double) chart.labelXs.get(id);
		Double labelY = (Double) chart.labelYs.get(id);
		Integer sampleIndex = (Integer) chart.labelSamples.get(id);
		Integer seriesIndex = (Integer) chart.labelSeries.get(id);
		String url = (String)chart.labelURLs.get(id);
		int angle = getLabelAngle(id);

		Font font = getFont(id);
		if(font == null) {
			font = getFont(ChartTexts.LookupStrings.get(3727));
		}
		FontMetrics fm = getFontMetrics(font);
				gc.setFont(font);
		if(id == null || labelX == null || labelY == null) {
			continue;
		}
				
				Dimension labelSize = getLabelSize(text, fm);
				
				Rectangle bounds = chart.getLabelBounds(id);
		
		int x = bounds.width;
		int y = bounds.height;
				int xloc = bounds.x + 2;
		int yloc = bounds.y + 1;
		// Only angles that are multiples of 180 get the ascent added, because the y position is
		// treated as the baseline for those.
		if(angle % 180 == 0) { // horiz. or. vertical
			yloc += fm.getAscent();
		}
				
				boolean directLabel = sampleIndex != null && seriesIndex != null;
				if (directLabel) {
					Rectangle labelRect = new Rectangle(bounds.x, bounds.y, x, y);
									
					Point samplePos = getSampleCenter(sampleIndex, seriesIndex);
					// A label tied to a sample is not painted at all when the sample has no
					// center.
					if(samplePos != null) {
						Polygon polyPointer = new Polygon();
						
						// No pointer is drawn when the sample center lies inside the label box;
						// npoints then stays 0.
						if (!labelRect.contains(samplePos)) {
							//Lines pointing to the sample value's position will be drawn
							//if the box of the label does not contain that point.
							if ((labelRect.y + labelRect.height < samplePos.y) && ((labelRect.x - samplePos.x) < (samplePos.y - (labelRect.y + labelRect.height)) && (samplePos.x - (labelRect.x + labelRect.width)) < (samplePos.y - (labelRect.y + labelRect.height)))){
								polyPointer.addPoint(labelRect.x + (int)(labelRect.width * 0.4), labelRect.y + labelRect.height);
								polyPointer.addPoint(labelRect.x + (int)(labelRect.width * 0.6), labelRect.y + labelRect.height);
								polyPointer.addPoint(samplePos.x, samplePos.y);
							} else if (labelRect.y > samplePos.y && (labelRect.x - samplePos.x) < (labelRect.y - samplePos.y) && ((samplePos.x - (labelRect.x + labelRect.width)) < (labelRect.y - samplePos.y))){
								polyPointer.addPoint(labelRect.x + (int)(labelRect.width * 0.4), labelRect.y);
								polyPointer.addPoint(labelRect.x + (int)(labelRect.width * 0.6), labelRect.y);
								polyPointer.addPoint(samplePos.x, samplePos.y);
							} else if (labelRect.x > samplePos.x) {
								polyPointer.addPoint(labelRect.x, labelRect.y + (int)(labelRect.height * 0.4));
								polyPointer.addPoint(labelRect.x, labelRect.y + (int)(labelRect.height * 0.6));
								polyPointer.addPoint(samplePos.x, samplePos.y);

							} else if (labelRect.x + labelRect.width < samplePos.x){
								polyPointer.addPoint(labelRect.x + labelRect.width, labelRect.y + (int)(labelRect.height * 0.4));
								polyPointer.addPoint(labelRect.x + labelRect.width, labelRect.y + (int)(labelRect.height * 0.6));
								polyPointer.addPoint(samplePos.x, samplePos.y);
							}
						}
						
						gc.setColor(new Color(255, 255, 231));
									gc.fillRect(labelRect.x, labelRect.y, labelRect.width, labelRect.height);
									gc.setColor(foreColor);
									gc.drawRect(labelRect.x, labelRect.y, labelRect.width, labelRect.height);
						
						if(polyPointer.npoints == 3) {
							gc.setColor(new Color(255, 255, 231));
							gc.fillPolygon(polyPointer);

							// Drawn in the fill color to erase the box outline where the pointer
							// joins it.
							gc.drawLine(polyPointer.xpoints[0], polyPointer.ypoints[0], 
								polyPointer.xpoints[1], polyPointer.ypoints[1]);
							
							gc.setColor(foreColor);
								gc.drawLine(polyPointer.xpoints[0], polyPointer.ypoints[0], 
								polyPointer.xpoints[2], polyPointer.ypoints[2]);
								gc.drawLine(polyPointer.xpoints[1], polyPointer.ypoints[1], 
								polyPointer.xpoints[2], polyPointer.ypoints[2]);
						}
						
						if(url != null && url.length() > 0) {
							gc.setColor(Color.blue);
						} else {
							gc.setColor(chart.getLabelColor(id));
						}
						paintLabel(gc, text, xloc, yloc, labelSize,
							HORIZONTAL, angle, url != null && url.length() > 0);
					}
				} else {
					if(url != null && url.length() > 0) {
						gc.setColor(Color.blue);
					} else {
						gc.setColor(chart.getLabelColor(id));
					}
					paintLabel(gc, text, xloc, yloc, labelSize, HORIZONTAL, angle,
						url != null && url.length() > 0);
			}
		}
	}
	
	/**
	 * Paints all floating labels that are in effect and returns true if so
	 */
protected boolean paintFloatingLabels(Graphics gc, Rectangle bounds) {
	boolean retval = false;
	
	Rectangle	convBounds = new Rectangle();
	convBounds.x = bounds.x;
	convBounds.width = bounds.width;
	convBounds.y = bounds.y;
	convBounds.height = bounds.height;
	
	// In 3D the bounds are widened to the left by the depth and lose height by the depth.
	if(display3dOn) {
			convBounds.x -= depth3dPoint.x;
			convBounds.width += depth3dPoint.x;
			convBounds.height -= depth3dPoint.y;
	}
	
	// iterate the overlays from the last to the first
	for(int i=overlayRenderers.size()-1; i>=0; i--) {
		ChartRenderer rend = (ChartRenderer)overlayRenderers.elementAt(i);
		if(rend != null && chart.isOverlayChartOn(i)) {
			if(rend.paintFloatingLabels(gc, convBounds)) {
				retval = true;
				break;
			}
		}
	}
	
		if(retval) {
			return true;
		} else if((mouseOverSeriesIndex > -1 || mouseOverSampleIndex > -1) &&
			 isAnyFloatingLabelsOn(mouseOverSeriesIndex)) {
		Font floatingFont = getFont(ChartTexts.LookupStrings.get(3709));
		FontMetrics floatingFM = getFontMetrics(floatingFont);
		gc.setFont(floatingFont);
		
		// With both indexes set, one label for that sample; an index past the sample count paints
		// nothing.
		if (mouseOverSeriesIndex >= 0 && mouseOverSampleIndex >= 0) {
			if (mouseOverSampleIndex < chart.getSampleCount()) {
				String str = chart.constructLabel(mouseOverSeriesIndex,
					mouseOverSampleIndex, FLOATING, true, null);
				paintFloatingLabel(gc, str, bounds, mouseOverSampleIndex, mouseOverSeriesIndex, floatingFont,
					floatingFM);
			} else {
				return false;
			}
						
			return true;
		} else if (chart.isFloatingOnLegendOn() && mouseOverSampleIndex == -1) {
			int numberOfSamples = chart.getSampleCount();
			for (int i = 0; i < numberOfSamples; i++) {
				String str = chart.constructLabel(mouseOverSeriesIndex, i,
					FLOATING, true, null);
				paintFloatingLabel(gc, str, bounds, i,
					mouseOverSeriesIndex, floatingFont, floatingFM);
			}
		} else if (chart.isFloatingOnLegendOn() && mouseOverSeriesIndex == -1) {
			paintFloatingLabel(gc, chart.constructLabel(0, mouseOverSampleIndex,
				FLOATING, true, null), bounds, mouseOverSampleIndex, 0, floatingFont, floatingFM);
		}
	}
	
	// These legend-driven branches still return false.
	return false;
}

protected abstract void paintFloatingLabel(Graphics gc, String floatingText,
	Rectangle bounds, int sampleIndex, int seriesIndex, Font floatingFont, FontMetrics floatingFM);
	
final void paintFloatingLabel(Graphics gc, String floatingText, int xV, int yV, Dimension textsize,
	Color foreColor, FontMetrics floatingFM) {
	Dimension d = chart.getSize();
	// Keeps the box on screen. Example: width 300 and text width 80 limit x to 3..217. y stays
	// between the ascent and the height minus the text height plus the ascent minus 1.
	xV = Math.min(Math.max(xV, 3), d.width - textsize.width - 3);
	yV = Math.min(Math.max(yV, floatingFM.getAscent()), d.height - textsize.height + floatingFM.getAscent() - 1);
	int fmHeight = floatingFM.getHeight();
	int fmDescent = floatingFM.getDescent();
	gc.setColor(new Color(255, 255, 231));
	// The fill and border start above the baseline by the line height less twice the descent, so
	// the box encloses text drawn at yV.
	gc.fillRect(xV - 2, yV - fmHeight + (fmDescent * 2) - 2, textsize.width + 5, textsize.height);
	gc.setColor(foreColor);
	gc.drawRect(xV - 3, yV - fmHeight + (fmDescent * 2) - 3, textsize.width + 5, textsize.height + 1);
	gc.setColor(Color.black);					
	paintLabel(gc, floatingText, xV, yV, textsize, HORIZONTAL, 0, false);
}

protected void paintSampleHighlight(Graphics gc, int x, int y, int width, int height, Color color) {}

protected boolean isAnyFloatingLabelsOn(int seriesIndex) { return false; }
protected boolean isAnyBelowLabelsOn() { return false; }
}
