/*
 * Draws one or more pie charts, flat or in 3D, and answers hit tests and rotation drags on them.
 * renderData calls drawPies, which makes one pie for a single series or one pie per sample
 * otherwise. drawPie stores each pie's center, width and slice angles in shared arrays and then
 * paints the slices back to front. drawSampleLabels then reads those arrays to place inside,
 * outside and pointing labels. checkSelection, getSampleCenter, getSlicePolygon and
 * paintFloatingLabel read the same arrays, so they give meaningful results only after a render has
 * filled them, and drags in handlePieRotation change the chart's per-pie start angle and request a
 * new render.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * This class renders a pie chart.
 *
 *  @see com.bridalix.chart.ChartRenderer
 *	@see com.bridalix.chart.ChartSample
 */


public class PieChartRenderer extends ChartRenderer {



/**
 * The selection style of "triangle".
 */
public final static int SELECTION_STYLE_TRIANGLE = 0;

/**
 * The selection style of "circle".
 */
public final static int SELECTION_STYLE_CIRCLE = 1;

/**
 * The selection style of "detached".
 */
public final static int SELECTION_STYLE_DETACHED = 2;



// the angle of each slice in each series
private double angle_start[][];
/**
 * Slice end angles in degrees, indexed [series][sample] like angle_start. Slices run clockwise, so
 * each end is lower than its start, and the first slice starts at 90 plus the pie's start angle.
 * drawPie fills both arrays; the label, hit-test and polygon methods read them back.
 */
private double angle_end[][];
/**
 * One rectangle per pie: a single pie for one series, else one per sample. computeGrid sets it
 * from the grid cell, then drawPie shrinks the same object in place to leave room for labels, and
 * checkSelection uses the shrunk rectangle to find the clicked pie.
 */
private Rectangle pieBounds[];
/**
 * The full grid cell of each pie from computeGrid, never shrunk for labels, so drawPie and
 * layoutPointingLabels use it as the room available for pointing labels.
 */
private Rectangle pieOuterBounds[];
/**
 * Pixel center of each pie, written by drawPie into the Point objects allocated up front.
 */
private Point pieCenter[];
/**
 * Horizontal diameter of each pie in pixels as drawPie finally sized it; the 3D vertical extent is
 * derived from it with the squeeze factor.
 */
private int pieWidth[];
/**
 * Pointer angle around the rotated pie at the last applied rotation step, in degrees; NaN after a
 * press that hit no slice, which makes later drags do nothing.
 */
private double oldAngle;
/**
 * Index of the pie being dragged: 0 with one series, else the sample index of the pressed slice.
 */
private int rotatedPie;
/**
 * Time of the last press in milliseconds, used to stop a drag longer than 150 ms from counting as
 * a selection.
 */
private long lastClickTime;
/**
 * Horizontal room left beside a pie after its diameter and the widest label, set by drawPie and
 * used to place pointing labels and their leader lines; it holds the value from the last pie
 * drawn.
 */
private int pointingDistance;
/**
 * Vertical to horizontal diameter ratio of the last pie drawn; layoutPointingLabels uses it to get
 * the 3D face height.
 */
private double size_factor;

/**
 * The same chart passed to the superclass, kept with its PieChart type for the pie-specific
 * settings.
 */
PieChart chart;



/// CONSTRUCTOR

public PieChartRenderer(PieChart c){
	// Copies the chart's legend and its grid and legend renderers into the inherited fields, then
	// sizes the per-pie arrays as checkDataIntegrity does.
	super(c);

	chart			 = c;
	legend     = chart.legend;
	gridRenderer   = chart.gridRenderer;
	legendRenderer = chart.legendRenderer;

	// initialize slice info structure
	int seriesCount = c.getSeriesCount();
	int sampleCount = c.getSampleCount();

	angle_start	= new double[seriesCount][sampleCount];
	angle_end	= new double[seriesCount][sampleCount];

	// One series gives one pie whose slices are its samples; several series give one pie per
	// sample whose slices are the series values, so the pie count follows that choice.
	pieBounds       = new Rectangle[ seriesCount == 1 ? 1 : sampleCount];
	pieOuterBounds  = new Rectangle[ seriesCount == 1 ? 1 : sampleCount];
	pieCenter       = new Point[pieBounds.length];
	pieWidth        = new int[pieBounds.length];

	// Every slot gets an object up front because computeGrid and drawPie write into the existing
	// Rectangle and Point objects rather than replacing them.
	for(int i = 0; i < pieBounds.length; i++){
		pieBounds[i] = new Rectangle();
		pieOuterBounds[i] = new Rectangle();
		pieCenter[i] = new Point();
	}

}



/** Returns the center point of a certain slice. */

protected final Point getSampleCenter(int sampleIndex, int seriesIndex){
	Point realCenter = new Point();
	int seriesCount = getSeriesCount();

	// With several series the pies are indexed by sample; with one series everything lives in pie
	// 0.
	Point fakeCenter = pieCenter[(seriesCount > 1 ? sampleIndex : 0)];

	if(fakeCenter == null) return null;

	double a1 = angle_start[seriesIndex][sampleIndex];
	double a2 = angle_end[seriesIndex][sampleIndex];
	// Slice bisector, negated because the stored angles count counterclockwise with y up while
	// screen y grows downward; a slice from 90 to 0 gives alpha -45, which points up and right on
	// screen.
	double alpha = - ( (a1 + a2) / 2);

	double sf = 1;
	double d;
	double width = pieWidth[(seriesCount == 1 ? 0 : sampleIndex)];
	double detachedDist = 0;

	// Only a selected slice in the detached style is pushed outward, and a full-circle slice
	// (sweep 360) never is; the push is half the width times the chart's detached distance.
	if(chart.isSelected(seriesIndex, sampleIndex) &&
	   (a1 - a2) < 360 && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){

		double distanceFactor = chart.getDetachedDistance();
		detachedDist = width * distanceFactor / 2;

	}

	// In 3D the pie is flattened vertically and sf is the share of the width left as height. For
	// width 200 and view angle 30, 200 minus round(66.7) gives 133, so sf is 0.665 and vertical
	// offsets shrink to about two thirds.
	if(display3dOn){
		double frontViewAngle = chart.getAngle();
		double squeezeAmount = width -
			(int)Math.round(width * (frontViewAngle / 90));
		sf = squeezeAmount / width;
	}

	// The point lies at 30 percent of the width from the center, which is 60 percent of the
	// radius, plus any detach push.
	d = width * 0.30;

	realCenter.x = fakeCenter.x + (int)Math.round(Math.cos(alpha * Math.PI / 180 ) * d + Math.cos(alpha * Math.PI / 180 ) * detachedDist);
	realCenter.y = fakeCenter.y + (int)Math.round((Math.sin(alpha * Math.PI / 180) * d + Math.sin(alpha * Math.PI / 180) * detachedDist) * sf);

	// A point outside the chart's graph bounds yields null rather than a clipped point.
	if(chart.getGraphBounds().contains(realCenter)){
		return realCenter;
	} else {
		return null;
	}

}



/** Returns the polygon of a slice. */

public final Polygon getSlicePolygon(int seriesIndex, int sampleIndex){
	// f is the slice's detached factor from the chart. It moves the inner vertex out along the
	// bisector by f radii and the outer arc out to 1 + f radii, so a detached slice's polygon
	// follows the slice.
	double f = 1;
	Polygon polygon = new Polygon();

	int index = 0;
	double a1 = angle_start[0][sampleIndex];
	double a2 = angle_end[0][sampleIndex];
	// With one series the angles live in row 0 and the pie is 0; otherwise row seriesIndex and pie
	// sampleIndex.
	if(getSeriesCount() == 1){
		f = chart.getDetachedSlice(0, sampleIndex);
	} else {
		f = chart.getDetachedSlice(seriesIndex, sampleIndex);
		index = sampleIndex;
		a1 = angle_start[seriesIndex][index];
		a2 = angle_end[seriesIndex][index];
	}

	// Convert from a right handed to a left handed coordinate system
	a1 = -a1;
	a2 = -a2;

	int width = pieWidth[index];
	Point middlePoint = new Point();
	middlePoint.x = pieCenter[index].x;
	middlePoint.y = pieCenter[index].y;
	double sf = 1;
	// Uses the same vertical squeeze as the 3D drawing, so the polygon matches the flattened
	// ellipse.
	if(display3dOn){
		double frontViewAngle = chart.getAngle();
		double squeezeAmount = width -
			(int)Math.round(width * (frontViewAngle / 90));
		sf = squeezeAmount / width;
	}

	// First vertex: on the bisector at f radii from the center, which is the center itself when f
	// is 0.
	double u = Math.PI * (a1 + a2) / 180 / 2;
	int x = middlePoint.x + (int)Math.round(Math.cos(u) * width * 0.5 * f);
	int y = middlePoint.y + (int)Math.round(Math.sin(u) * width * 0.5 * f * sf);
	polygon.addPoint(x, y);

	u = Math.PI * a1/180;
	x = middlePoint.x + (int)Math.round(Math.cos(u) * width * 0.5 * (1 + f));
	y = middlePoint.y + (int)Math.round(Math.sin(u) * width * 0.5 * (1 + f) * sf);
	polygon.addPoint(x, y);

	// After negation a1 is below a2, so the rim is sampled every 5 degrees between them. A quarter
	// slice from 90 to 0 becomes -90 to 0 and gives the two end points plus 17 between them, 20
	// vertices with the inner one.
	for(double alpha = a1 + 5; alpha < a2; alpha += 5){
		u = Math.PI * alpha/180;
		x = middlePoint.x + (int)Math.round(Math.cos(u) * width * 0.5 * (1 + f));
		y = middlePoint.y + (int)Math.round(Math.sin(u) * width * 0.5 * (1 + f) * sf);
		polygon.addPoint(x, y);
	}

	u = Math.PI * a2/180;
	x = middlePoint.x + (int)Math.round(Math.cos(u) * width * 0.5 * (1 + f));
	y = middlePoint.y + (int)Math.round(Math.sin(u) * width * 0.5 * (1 + f) * sf);
	polygon.addPoint(x, y);

	return polygon;
}



/**
 * Shrinks bounds in place to the area left for the graph. The legend renderer takes its share
 * first, then the title's measured height comes off the top, and then any graph insets override
 * edges. Along the way it refreshes display3dOn from the chart, which the drawing code reads.
 */
protected final void calculateGraphBounds(Rectangle bounds){
	Dimension size = chart.getSize();

	legendRenderer.calculateGraphBounds(legend, bounds);

	display3dOn	   = chart.is3DModeOn();

	if(chart.isTitleOn()){
		// The title height comes from the title text measured in a font fetched by lookup key.
		Dimension dim = getLabelSize(chart.getTitle(), getFontMetrics(getFont(ChartTexts.LookupStrings.lookup(3032))));
		bounds.y	   += dim.height;
		bounds.height -= dim.height;
	}

	Insets ins = chart.getGraphInsets();
	if(ins != null){
		// An inset of -1 leaves that edge where it is. Top and left move the edge to an absolute
		// coordinate and keep the opposite edge: y 30 with height 200 and a top inset of 50
		// becomes y 50 with height 180.
		if(ins.top != -1){
			int dy = bounds.y + bounds.height;
			bounds.y = ins.top;
			bounds.height = dy - bounds.y;
		}
		if(ins.left != -1){
			int dx = bounds.x + bounds.width;
			bounds.x = ins.left;
			bounds.width = dx - bounds.x;
		}
		// Bottom and right are distances from the component's edges, so height or width is derived
		// from the component size and the y or x already settled above.
		if(ins.bottom != -1) bounds.height = size.height - ins.bottom - bounds.y;
		if(ins.right != -1) bounds.width = size.width - ins.right - bounds.x;
	}

}



/** Renders the chart. */

public final void render(Graphics g){
	// Passes the negation of chart.isServletModeOn() to the inherited render method.
	render(g, !chart.isServletModeOn());

}



/**
 * Reallocates all slice and pie arrays for the current series and sample counts and discards the
 * angles and layout of the last render; drawPies must run again before the hit tests or labels use
 * them.
 */
protected final void checkDataIntegrity(){

	// initialize slice info structure
	int seriesCount = chart.getSeriesCount();
	int sampleCount = chart.getSampleCount();

	angle_start	= new double[seriesCount][sampleCount];
	angle_end	= new double[seriesCount][sampleCount];

	pieBounds	= new Rectangle[ seriesCount == 1 ? 1 : sampleCount];
	pieOuterBounds	= new Rectangle[ seriesCount == 1 ? 1 : sampleCount];
	pieCenter	= new Point[pieBounds.length];
	pieWidth	= new int[pieBounds.length];

	for(int i = 0; i < pieBounds.length; i++){
		pieBounds[i] = new Rectangle();
		pieOuterBounds[i] = new Rectangle();
		pieCenter[i] = new Point();
	}

}


/// INTERNAL ///////////////////////////////////////////////////////////////////

protected final void renderData(Graphics g, Rectangle bounds, Rectangle dataBounds){


	// Draw the pies

	drawPies(g, bounds);



	// Draw the labels

	drawSampleLabels(g);

}



/**
 * Left empty: the pie geometry is computed while drawing, in drawPie.
 */
protected final void calculateChartData(Rectangle bounds, Rectangle dataBounds){
}




/** The pie drawing method. */

private void drawPies(Graphics g, Rectangle r){
	// Calculate the size of the pies and the pie layout

	calculateGraphBounds(new Rectangle(10, 10, chart.getSize().width - 20, chart.getSize().height - 20));

	// The calculateGraphBounds call just above sets display3dOn, which every 3D branch in drawPie
	// reads.
	int seriesCount = getSeriesCount();

	// With one series, val indexes samples; with several, drawPie gets one pie per sample and val
	// indexes series, so the meaning of an index inside drawPie depends on this branch.
	if(seriesCount == 1){

		// A single series - one pie

		double val[] = chart.getSampleValues(0);

		// Compute the inidividual pie bounds

		computeGrid(r, 1);

		// drawPie shrinks pieBounds[0] in place and fills pieCenter[0], pieWidth[0] and row 0 of
		// the angle arrays.
		drawPie(g, pieBounds[0], val, 0);

	} else {

		// Multiple series - write a pie for each sample

		int sampleCount = getSampleCount();

		// Compute the inidividual pie bounds

		computeGrid(r, sampleCount);

		for(int i = 0; i < sampleCount; i++){

			// Gathers the values of sample i across all series so drawPie can treat them like one
			// series; the pie index i selects the angle column and this pie's start angle.
			double val[] = new double[seriesCount];
			for(int j = 0; j < seriesCount; j++){
				val[j] = chart.getSampleValue(j, i);
			}

			drawPie(g, pieBounds[i], val, i);

		}

	}

}



/**
 * Chooses the column and row counts that give the largest pie diameter, then writes each pie's
 * cell into pieOuterBounds and copies it into pieBounds. Both arrays must already hold at least
 * pieCount rectangles.
 */
private void computeGrid(Rectangle r, int pieCount){
	int bestArea = 0;
	int bestPiesPerRow = pieCount;
	int bestPiesPerColumn = 1;

	// Tries every i columns by j rows grid that has room for all pies and scores it by the smaller
	// cell side. For a 600 by 300 area and three pies, three columns give 200 by 300 cells (score
	// 200), two by two gives 150 and one column gives 100, so one row of three wins. The strict
	// comparison keeps the earlier, smaller column count on ties.
	for(int i = 1; i <= pieCount; i++) {
		for(int j = 1; j <= pieCount; j++) {
			if(i * j < pieCount) continue;

			int width = r.width / i;
			int height = r.height / j;
			int maxDiam = Math.min(width, height);

			if(maxDiam > bestArea) {
				bestArea = maxDiam;
				bestPiesPerRow = i;
				bestPiesPerColumn = j;
			}
		}
	}

	// Cells are filled row by row, left to right; extra cells in the last row stay unused.
	int pie = 0;

	for(int j = 0; j < bestPiesPerColumn; j++){
		for(int i = 0; i < bestPiesPerRow; i++){
			if(pie < pieCount){
				Rectangle pieOuterBounds2 = pieOuterBounds[pie];
				pieOuterBounds2.width = r.width / bestPiesPerRow;
				pieOuterBounds2.height = r.height / bestPiesPerColumn;
				pieOuterBounds2.x = r.x + pieOuterBounds2.width * i;
				pieOuterBounds2.y = r.y + pieOuterBounds2.height * j;

				// With several pies each cell is inset by 5 pixels on every side so neighbouring
				// pies don't touch.
				if(pieCount > 1){
					pieOuterBounds2.width -= 10;
					pieOuterBounds2.height -= 10;
					pieOuterBounds2.x += 5;
					pieOuterBounds2.y += 5;
				}
				// setBounds copies the values rather than sharing the object, so drawPie can
				// shrink pieBounds without changing the outer cell.
				pieBounds[pie].setBounds(pieOuterBounds[pie]);
				pie += 1;
			}
		}
	}

}



/** Draws a pie. */

private void drawPie(Graphics g, Rectangle bounds, double val[], int where){
	// An empty or collapsed cell is skipped, leaving this pie's center, width and angles as they
	// were.
	if(bounds == null || bounds.width <= 0 || bounds.height <= 0) return;

	int valueLabelStyle	= chart.getValueLabelStyle();
	int sampleLabelStyle	= chart.getSampleLabelStyle();
	int seriesLabelStyle	= chart.getSeriesLabelStyle();
	int percentLabelStyle	= chart.getPercentLabelStyle();
	boolean valueLabelsOn	= chart.isValueLabelsOn();
	boolean sampleLabelsOn	= chart.isSampleLabelsOn();
	boolean seriesLabelsOn	= chart.isSeriesLabelsOn();
	boolean percentLabelsOn	= chart.isPercentLabelsOn();

	// Label style 1 is the one drawOutsideLabels draws and style 5 the one drawPointingLabels
	// draws; either needs room beside the pie.
	boolean needLabelSpace = ((percentLabelsOn && percentLabelStyle == 1) ||
				  (sampleLabelsOn && sampleLabelStyle == 1) ||
				  (seriesLabelsOn && seriesLabelStyle == 1) ||
				  (valueLabelsOn && valueLabelStyle == 1));

	boolean hasPointingLabel = ((percentLabelsOn && percentLabelStyle == 5) ||
				    (sampleLabelsOn && sampleLabelStyle == 5) ||
				    (seriesLabelsOn && seriesLabelStyle == 5) ||
				    (valueLabelsOn && valueLabelStyle == 5));


	int seriesCount = getSeriesCount();
	int sampleCount = getSampleCount();

	// Find the largest label

	int maxLabelWidth = 0;
	int maxLabelHeight = 0;
	double detachedDistance = chart.getDetachedDistance();
	int selectionStyle	= chart.getSelectionStyle();


	// Measures the widest and tallest label over all samples in the font of the style that will be
	// used; when pointing labels are on, their font and text are used.
	if(needLabelSpace || hasPointingLabel){
		Font labelFont = getFont(ChartTexts.LookupStrings.lookup(3657));
		if(hasPointingLabel) labelFont = getFont(ChartTexts.LookupStrings.lookup(3639));
		FontMetrics metrics = getFontMetrics(labelFont);

		for(int j = 0; j < seriesCount; j++){
			for(int i = 0; i < sampleCount; i++){
				ChartSample sample;
				if(seriesCount == 1){
					sample = chart.getSample(0, i);
				} else {
					sample = chart.getSample(j, i);
				}
				if(sample == null || sample.value == null || sample.value.isNaN()) continue;
				String label = chart.constructLabel(j, i, 1, true, null);
				if(hasPointingLabel) label = chart.constructLabel(j, i, 5, true, null);
				Dimension dim = getLabelSize(label, metrics);
				maxLabelWidth = Math.max(maxLabelWidth, dim.width);
				maxLabelHeight = Math.max(maxLabelHeight, dim.height);
			}
		}
		// bounds is the pieBounds entry itself, so this shrink persists. The widest label comes
		// off each side; outside labels also take the tallest label from top and bottom, while
		// pointing labels are spread vertically later by layoutPointingLabels.
		bounds.x += maxLabelWidth;
		bounds.width -= maxLabelWidth * 2;

		if(needLabelSpace && !hasPointingLabel){
			bounds.y += maxLabelHeight;
			bounds.height -= maxLabelHeight * 2;
		}

	}

	// Compute the size of the pie; h is the horizontal and w the vertical diameter

	int w, h;
	// Both diameters start as the largest circle that fits the shrunk cell, centered in it.
	w = h = Math.min(bounds.width, bounds.height);
	int xOffset = bounds.x + bounds.width / 2;
	int yOffset = bounds.y + bounds.height / 2;

	// If the lookup yields no font, the chart's own font is used.
	Font labelFont = getFont(ChartTexts.LookupStrings.lookup(3674));
	if(labelFont == null) labelFont = chart.getFont();
	FontMetrics metrics = getFontMetrics(labelFont);
	g.setFont(labelFont);

	// Find the pie ellipse boundaries

	double frontViewAngle = chart.getAngle();
	double heightfactor = chart.getDepth();

	// In 3D the face becomes an ellipse stretched to the cell width and flattened by the view
	// angle, with a wall of depthOffset pixels below it. For a 300 by 200 cell, view angle 45 and
	// depth 0.1, squeezeHeight is 100 and aspect 1.5. The face is then 300 by 150 with a 15 pixel
	// wall, and the center rises by 7 so face and wall are centered together.
	if(display3dOn){

		// The 3D factor
		int squeezeHeight = w - (int)Math.round(h * (frontViewAngle/90));
		int topY = yOffset - (int)Math.round(h * heightfactor * (frontViewAngle/90)) / 2;
		double aspect = (double)bounds.width / h;
		int newWidth = (int)Math.round(h * aspect);
		int newHeight = (int)Math.round(squeezeHeight * aspect);
		int depthOffset = (int)Math.round(newWidth * heightfactor * (frontViewAngle/90));
		int depth1 = newHeight + depthOffset;

		yOffset = bounds.y + bounds.height / 2 - depthOffset / 2;

		// Check that the top of the pie isn't above the grid.
		if(yOffset - newHeight / 2 < bounds.y){
			newHeight = (int)Math.round(bounds.height * ((double)newHeight / depth1));
			int depth2 = bounds.height - newHeight;
			newWidth = (int)Math.round(newHeight * ((double)h / squeezeHeight));
			yOffset = bounds.y + bounds.height / 2 - depth2 / 2;
		}

		h = newWidth;
		w = newHeight;

	}

	// Store it for later.
	size_factor = (double)w / (double)h;

	// size_factor, stored just above, is 0.5 in the 300 by 150 example, and the 3D shrinking below
	// keeps that ratio. pointingDistance is the room left on each side of the cell after the pie
	// and the widest label: a 500 wide cell, a 300 wide pie and 60 wide labels leave 40.
	if(needLabelSpace || hasPointingLabel){
		if(display3dOn){
			if(hasPointingLabel){
				// Shrink the pie if the labels don't fit beside it
				int needed = (int)(h * 1.1) + 2 * maxLabelWidth;
				// In 3D with pointing labels the pie shrinks only if 1.1 diameters plus two label
				// widths exceed the outer cell, and by at most h/11.
				if(pieOuterBounds[where].width < needed){
					h -= Math.min(h / 11, needed - pieOuterBounds[where].width);
					w = (int)(h * size_factor);
				}
			} else {
				// Flatten h and w based on h.
				h -= (int)(h / 11.0);
				// 3D outside labels always cost h/11 of the diameter. If face height, wall depth
				// and a tenth of the width still exceed the cell height, the face height is cut to
				// fit and the width follows through size_factor.
				w = (int)(h * size_factor);
				int dim = (int)Math.round(h * heightfactor * (frontViewAngle/90));
				if(w + dim + h / 10 > bounds.height){
					w = bounds.height - dim - h / 11;
					h = (int)(w / size_factor);
					dim = (int)Math.round(h * heightfactor * (frontViewAngle/90));
				}
				// Re-derives the center from the pie cell so face plus wall stay vertically
				// centered after the resize.
				yOffset = pieBounds[where].y + pieBounds[where].height / 2 - dim/2;
			}

		} else {
			if(hasPointingLabel){
				// Flat pies with pointing labels want the diameter plus both label columns plus 70
				// pixels; any shortfall comes off the diameter, capped at 70. Flat pies with
				// outside labels lose h/11. Flat pies stay circular either way.
				int needed = Math.min(h, w) + 2 * maxLabelWidth + 70;
				if(pieOuterBounds[where].width < needed){
					h -= Math.min(70, needed - pieOuterBounds[where].width);
				}
			} else {
				h -= h / 11;
			}
			w = h;
		}

		pointingDistance = (pieOuterBounds[where].width - h)/2 - maxLabelWidth;
	}

	// The pie label goes under the pie, so its height is taken from the pie. In 3D only the part
	// that would overflow the cell bottom comes off the face height, and the center moves up by
	// half of it. Flat pies lose the full label height from both diameters.
	if(chart.isPieLabelsOn()){
		Font pfont = getFont(ChartTexts.LookupStrings.lookup(3674));
		Dimension dim = getLabelSize(chart.getSampleLabel(where), getFontMetrics(pfont));


		if(display3dOn){
			int dim2 = (int)Math.round(h * heightfactor * (frontViewAngle/90));
			int dim1 = yOffset + w/2 + dim.height - metrics.getDescent() + 2 + dim2;
			if(dim1 > bounds.y + bounds.height){
				int heightDiff = (dim1 - (bounds.y+bounds.height));
				w -= heightDiff;
				yOffset -= heightDiff/2;
			}

		} else {
			w -= dim.height;
			h = w;
			yOffset -= dim.height/2;
		}
	}


	// Store calculated values for HTML map purposes.

	pieCenter[where].x = xOffset;
	pieCenter[where].y = yOffset;
	pieWidth[where]	   = h;

	// Summarize the input values

	double total = 0;
	// Only positive values count toward the total, which sets how many degrees one unit is worth.
	for(int i = 0; i < val.length; i++) if(val[i] > 0) total += val[i];

	double currentVal = 0;
	double pie1 = 90;

	int _seriesCount = getSeriesCount();
	// Each slice starts where the previous one ended, counting clockwise from 90 plus this pie's
	// start angle. With values 1, 1, 2 and a start angle of 0, the slices span 90 to 0, 0 to -90
	// and -90 to -270. A NaN value leaves pie1 unchanged, giving an empty slice whose start equals
	// its end.
	for(int i = 0; i < val.length; i++){
		if(_seriesCount == 1){
			angle_start[0][i] = pie1 + chart.startAngle[0];
		} else {
			angle_start[i][where] = pie1 + chart.startAngle[where];
		}

		// Calculate current slice start/end angles

		if(!Double.isNaN(val[i])){
			currentVal += val[i];
			pie1 = 90 - currentVal * 360 / total;
		}

		if(_seriesCount == 1){
			angle_end[0][i] = pie1 + chart.startAngle[0];
		} else {
			angle_end[i][where] = pie1 + chart.startAngle[where];
		}

	}

	// Find samples that crosses 90, -90, -270, -450... degress

	int topCross = -1;
	int bottomCross = -1;
	for(int i = 0; i < val.length; i++){
		if(_seriesCount == 1){

			if( angle_start[0][i] > -270 && angle_end[0][i] <= -270 ||
			    angle_start[0][i] >= 90 && angle_end[0][i] <= 90){
				topCross = i;
			}
			if( angle_start[0][i] >= -90 && angle_end[0][i] < -90 ||
			    angle_start[0][i] > -450 && angle_end[0][i] <= -450){
				bottomCross = i;
			}
		} else {

			if( angle_start[i][where] > -270 && angle_end[i][where] <= -270 ||
			    angle_start[i][where] >= 90 && angle_end[i][where] <= 90){
				topCross = i;
			}
			if( angle_start[i][where] > -90 && angle_end[i][where] <= -90 ||
			    angle_start[i][where] > -450 && angle_end[i][where] <= -450){
				bottomCross = i;
			}
		}
	}

	// Draw the slices from the top down to ensure correct overlapping

	if(topCross >= 0 && bottomCross >= 0){


		// Painting order makes the 3D overlap come out right. The top slice goes first (type 2),
		// then the slices wholly in the left half walking backward from it (type 0), then those
		// wholly in the right half walking forward (type 1), and the bottom slice last (type 3).
		// The type tells drawSlice which faces and walls to paint.
		double a1;
		double a2;

		if(_seriesCount == 1){
			a1 = angle_start[0][topCross];
			a2 = angle_end[0][topCross];
		} else {
			a1 = angle_start[topCross][where];
			a2 = angle_end[topCross][where];
		}

		// Draw top value

		if(topCross != -1){
			ChartSample s;
			if(_seriesCount == 1){
				s = chart.getSample(0, topCross);
			} else {
				s = chart.getSample(topCross, where);
			}

			boolean selected;
			if(_seriesCount == 1){
				selected = chart.isSelected(0, topCross);
			} else {
				selected = chart.isSelected(topCross, where);
			}

			double dist;

			// A selected slice in the detached style uses the chart's detached distance; any other
			// slice uses its own detached factor, which may be 0.
			if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
				dist = detachedDistance;
			} else {

				if(_seriesCount == 1){
					dist = chart.getDetachedSlice(0, topCross);
				} else {
					dist = chart.getDetachedSlice(topCross, where);
				}
			}

			if(s != null){
				// drawSlice receives the start angle and the positive sweep a1 - a2, not the end
				// angle.
				drawSlice((Graphics2D)g, chart.getSampleColor(topCross), (double)a1, (double)a1 - a2,
					  h, w, xOffset, yOffset, selected, dist, 2);
			}
		}



		// Walks backward with wrap-around from the slice before the top one, for as long as slices
		// lie wholly between -90 and -270 (or -450 and -630), which is the left side.
		int i = topCross - 1;
		if(i == -1) i = val.length - 1;

		if(_seriesCount == 1){
			a1 = angle_start[0][i];
			a2 = angle_end[0][i];
		} else {
			a1 = angle_start[i][where];
			a2 = angle_end[i][where];
		}

		while( (a1 <= -90 && a1 > -270 && a2 <= -90 && a2 > -270) ||
		       (a1 <= -450 && a1 > -630 && a2 <= -450 && a2 > -630)){



			ChartSample s;
			if(_seriesCount == 1){
				s   	 = chart.getSample(0, i);
			} else {
				s   	 = chart.getSample(i, where);
			}

			boolean selected;
			if(_seriesCount == 1){
				selected = chart.isSelected(0, i);
			} else {
				selected = chart.isSelected(i, where);
			}

			double dist;

			if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
				dist = detachedDistance;
			} else {

				if(_seriesCount == 1){
					dist = chart.getDetachedSlice(0, i);
				} else {
					dist = chart.getDetachedSlice(i, where);
				}
			}

			if(s != null){
				drawSlice((Graphics2D)g, chart.getSampleColor(i), (double)a1, (double)a1 - a2,
					  h, w, xOffset, yOffset, selected, dist, 0);
			}

			i -= 1;
			if(i == -1) i = val.length - 1;
			if(_seriesCount == 1){
				a1 = angle_start[0][i];
				a2 = angle_end[0][i];
			} else {
				a1 = angle_start[i][where];
				a2 = angle_end[i][where];
			}

		}

		// Walks forward with wrap-around from the slice after the top one through slices wholly
		// between 90 and -90 (or -270 and -450), the right side, painting them after the left
		// side.
		i = topCross + 1;
		if(i == val.length) i = 0;

		if(_seriesCount == 1){
			a1 = angle_start[0][i];
			a2 = angle_end[0][i];
		} else {
			a1 = angle_start[i][where];
			a2 = angle_end[i][where];
		}

		while( (a1 <= 90 && a1 >= -90 && a2 <= 90 && a2 >= -90) ||
		       (a1 <= -270 && a1 >= -450 && a2 <= -270 && a2 >= -450)){


			ChartSample s;
			if(_seriesCount == 1){
				s   	 = chart.getSample(0, i);
			} else {
				s   	 = chart.getSample(i, where);
			}

			boolean selected;
			if(_seriesCount == 1){
				selected = chart.isSelected(0, i);
			} else {
				selected = chart.isSelected(i, where);
			}

			double dist;

			if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
				dist = detachedDistance;
			} else {

				if(_seriesCount == 1){
					dist = chart.getDetachedSlice(0, i);
				} else {
					dist = chart.getDetachedSlice(i, where);
				}
			}

			if(s != null){
				drawSlice((Graphics2D)g, chart.getSampleColor(i), (double)a1, (double)a1 - a2,
					  h, w, xOffset, yOffset, selected, dist, 1);
			}

			i += 1;
			if(i == val.length) i = 0;

			if(_seriesCount == 1){
				a1 = angle_start[0][i];
				a2 = angle_end[0][i];
			} else {
				a1 = angle_start[i][where];
				a2 = angle_end[i][where];
			}
		}

		// The bottom slice goes last so its front overlaps its neighbours. When it is also the top
		// slice, drawSlice completes in this type 3 pass the faces and walls it skipped in the
		// type 2 pass.
		if(_seriesCount == 1){
			a1 = angle_start[0][bottomCross];
			a2 = angle_end[0][bottomCross];
		} else {
			a1 = angle_start[bottomCross][where];
			a2 = angle_end[bottomCross][where];
		}

		if(bottomCross != -1){

			ChartSample s;
			if(_seriesCount == 1){
				s = chart.getSample(0, bottomCross);
			} else {
				s = chart.getSample(bottomCross, where);
			}

			boolean selected;
			if(_seriesCount == 1){
				selected = chart.isSelected(0, bottomCross);
			} else {
				selected = chart.isSelected(bottomCross, where);
			}

			double dist;

			if(selected && selectionStyle == SELECTION_STYLE_DETACHED){
				dist = detachedDistance;
			} else {

				if(_seriesCount == 1){
					dist = chart.getDetachedSlice(0, bottomCross);
				} else {
					dist = chart.getDetachedSlice(bottomCross, where);
				}
			}

			if(s != null){
				drawSlice((Graphics2D)g, chart.getSampleColor(bottomCross), (double)a1, (double)a1 - a2,
					  h, w, xOffset, yOffset, selected, dist, 3);
			}
		}


		// Draw the sample seperating lines (if any)

		if(chart.isSliceSeperatorOn()){

			// whether the previous undetached slice was selected
			boolean prev = false;

			// Separators are drawn only for undetached slices with a value, from the center to the
			// slice's end edge, and to its start edge too when the condition kept in prev holds.
			// The radii use h horizontally and w vertically so the lines reach the flattened rim.
			for(int slice = 0; slice < val.length; slice++){
				boolean selected2;
				ChartSample s;
				if(_seriesCount == 1){
					a1 = angle_start[0][slice];
					a2 = angle_end[0][slice];
					selected2 = chart.isSelected(0, slice);
					s = chart.getSample(0, slice);
				} else {
					a1 = angle_start[slice][where];
					a2 = angle_end[slice][where];
					selected2 = chart.isSelected(slice, where);
					s = chart.getSample(slice, where);
				}

				double dist;

				if(selected2 && selectionStyle == SELECTION_STYLE_DETACHED){
					dist = detachedDistance;
				} else {

					if(_seriesCount == 1){
						dist = chart.getDetachedSlice(0, slice);
					} else {
						dist = chart.getDetachedSlice(slice, where);
					}
				}

				if(dist != 0) continue;

				if(s != null && s.value != null && !s.value.isNaN()){

					// The chart's separator colour wins; otherwise a darker shade of the slice
					// colour is used.
					if(chart.getSliceSeperatorColor() != null){
						g.setColor(chart.getSliceSeperatorColor());
					} else  {
						g.setColor(getDarker(chart.getSampleColor(slice)));
					}

					// The angle is rounded to whole degrees and negated into screen orientation
					// before the rim point is computed.
					double ir = -Math.round(a1);
					double x1 = (double)xOffset + Math.round(Math.cos(ir * Math.PI / 180) * (h * .5));
					double y1 = (double)yOffset + Math.round(Math.sin(ir * Math.PI / 180) * (w * .5));

					ir = -Math.round(a2);
					double x2 = (double)xOffset + Math.round(Math.cos(ir * Math.PI / 180) * (h * .5));
					double y2 = (double)yOffset + Math.round(Math.sin(ir * Math.PI / 180) * (w * .5));

					if(prev) g.drawLine(xOffset, yOffset, (int)x1, (int)y1);
					g.drawLine(xOffset, yOffset, (int)x2, (int)y2);

				}

				prev = selected2;
			}
		}

		// Draw the pie labels


		if(chart.isPieLabelsOn()){

			// Write the series label below the pie

			String label = null;
			// One pie is labelled with series label where, which is 0; several pies are labelled
			// with their sample label. Blank labels are skipped.
			if(_seriesCount == 1){
				label = chart.getSeriesLabel(where);
			} else {
				label = chart.getSampleLabel(where);
			}
			Font labelFont2 = getFont(ChartTexts.LookupStrings.lookup(3674));

			if(label != null && label.trim().length() > 0){

				Dimension labelSize = getLabelSize(label, getFontMetrics(labelFont2));

				int labelX = xOffset - labelSize.width / 2;
				// The baseline sits just under the face using the line height of the current font,
				// and in 3D it drops further by the wall depth.
				int labelY = yOffset + w / 2 + metrics.getHeight() - metrics.getDescent() + 3;

				if(display3dOn)
					labelY += (int)Math.round(h * heightfactor * (frontViewAngle/90));

				// Falls back to the chart's foreground when the pie has no label colour.
				Color labelColor = chart.getSampleLabelColor(where);
				if(labelColor == null) labelColor = chart.getForeground();
				g.setColor(labelColor);
				paintLabel(g, label, labelX, labelY, labelSize, 0, 0, false);

			}
		}
	}



}


/**
 * Paints one slice: in 3D first the lowered bottom face, the walls and the rim band, then the top
 * face, and finally a selection marker. a1 is the start angle and a2 here the positive sweep;
 * pieWidth and pieHeight are the horizontal and vertical diameters. type names the drawPie pass: 0
 * left side, 1 right side, 2 top slice, 3 bottom slice.
 */
private void drawSlice(Graphics2D g2d, Color c, double a1, double a2, int pieWidth, int pieHeight, int x, int y, boolean isSelected, double pieOffset, int type){

	// Write the slice pie offset, if set
	if(pieOffset > 0 && a2 < 360.0){
		// The whole slice moves out along its bisector by half the offset factor times each
		// diameter. For a slice starting at 90 with a sweep of 90, offset 0.2 and a 300 by 150
		// face, the center moves about 21 right and 11 up.
		double alpha = - (a1 - a2 / 2.0);
		double distance = 0.5 * pieOffset;
		x = x + (int)Math.round((Math.cos(alpha * Math.PI / 180) * pieWidth * distance));
		y = y + (int)Math.round((Math.sin(alpha * Math.PI / 180) * pieHeight * distance));
	}

	Point centerPoint = new Point(x, y);
	int arcX = x - pieWidth/2;
	int arcY = y - pieHeight/2;
	// Arc2D measures angles counterclockwise on screen, so the stored angles are used without
	// negation. arcAngle is the negated sweep, taken as the difference of the rounded end and the
	// rounded start so adjacent slices share an edge.
	int startAngle = (int)Math.round(a1);
	int arcAngle = (int)Math.round(a1 - a2) - (int)Math.round(a1);
	// Wall depth in pixels: face width times the chart depth, scaled by the view angle over 90.
	int depth = (int)Math.round(pieWidth * chart.getDepth() * (chart.getAngle()/90));
	GradientPaint gpFillColor = null;
	GradientPaint gpDrawColor = null;

	// With gradients on, the rim fill cycles from a doubly darkened colour to a brightened one
	// across two thirds of the width; otherwise both paints are a single flat darker shade.
	if(chart.isGradientSamplesOn()){

		gpFillColor = new GradientPaint(arcX, 0f, getDarker(getDarker(c)), (float)(arcX + 0.66*pieWidth), 0f, getBrighter(c), true);

		gpDrawColor = new GradientPaint(arcX, arcY, getDarker(getDarker(c)),
						(float)arcX + (float)(1.5*pieWidth),
						(float)arcY + (float)(1.5*pieHeight),
						c);
	} else {

		gpFillColor = new GradientPaint(arcX, 0f, getDarker(c),
						(float)(arcX + 0.66*pieWidth),
						0f,
						getDarker(c), true);

		gpDrawColor = new GradientPaint(arcX, arcY, getDarker(c),
						(float)arcX + (float)(1.5*pieWidth),
						(float)arcY + (float)(1.5*pieHeight),
						getDarker(c));

	}

       boolean validTop, validBottom;
       // validTop means the slice covers the top (90 or -270), and validBottom means it covers the
       // bottom (-90 or -450).
       validTop = ((startAngle >= 90 && startAngle + arcAngle <= 90) ||
                   (startAngle >= -270 && startAngle + arcAngle <= -270));
       validBottom = ((startAngle >= -450 && startAngle + arcAngle <= -450)||
                      (startAngle >= -90 && startAngle + arcAngle <= -90));

	if(display3dOn){

                // bottom face
                if (!validTop || !validBottom || type != 3) {

			// The bottom face, lowered by depth, is skipped only in the type 3 pass of a slice
			// covering both top and bottom, because its type 2 pass has already painted it.
			Arc2D.Float arc = new Arc2D.Float(arcX, arcY + depth, pieWidth, pieHeight, startAngle, arcAngle, Arc2D.PIE);
			Arc2D.Float arcOutline = new Arc2D.Float(arcX, arcY + depth, pieWidth, pieHeight, startAngle, arcAngle, Arc2D.OPEN);

			g2d.setPaint(gpFillColor);
			g2d.fill(arc);

			if(chart.isSliceSeperatorOn()){
				if(chart.getSliceSeperatorColor() != null){
					g2d.setColor(chart.getSliceSeperatorColor());
					arc.getStartPoint();
					arc.getEndPoint();
					g2d.setPaint(gpDrawColor);
					g2d.draw(arcOutline);
				} else {
					g2d.setPaint(gpDrawColor);
					g2d.draw(arc);
				}
			} else {
				g2d.setPaint(gpDrawColor);
				g2d.draw(arcOutline);
			}

		}

		// Folds startAngle into 0 to 360 so the comparisons below deal only with positive angles;
		// arcAngle stays negative.
		if(startAngle < -360) startAngle += 720;
		else if(startAngle < 0) startAngle += 360;

		// if sample across top and bottom drawing base first draw the right wall
		// and then draw the left wall to get the correct depth ordering
                if (validTop && validBottom) {
                        // A slice covering both top and bottom wraps round the far side and the
                        // front, so its walls are split across passes. The type 2 pass, painted
                        // first, draws one part and the type 3 pass, painted last, the other,
                        // which puts each part in its depth order relative to the neighbouring
                        // slices.
                        if (type == 2) {
                                // Draw walls
                                if( startAngle >= 270){
					drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth,
						      180f, startAngle + arcAngle - 180, gpFillColor, gpDrawColor, false, true);

                                } else if( startAngle <= 90){
					drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth,
						      -180f, startAngle+arcAngle + 180, gpFillColor, gpDrawColor, false, true);

                                } else if( startAngle + arcAngle <= -90){
					drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth,
						      startAngle, -startAngle, gpFillColor, gpDrawColor, true, false);
                                }
			} else if (type == 3) {
                                if( startAngle >= 270){
					drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth,
						      startAngle, 180 - startAngle, gpFillColor, gpDrawColor, true, false);

                                } else if( startAngle < 90){
					drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth,
						      startAngle, -180-startAngle, gpFillColor, gpDrawColor, true, false);
                                } else if( startAngle + arcAngle <= -90){
					drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth,
						      0, startAngle+arcAngle, gpFillColor, gpDrawColor, false, true);
                                }
			} else if (startAngle == 90 && arcAngle == -180 && type == 1) {
				// A half slice running exactly from 90 down to -90 in the right-side pass gets its
				// walls as two quarter pieces, 90 to 0 and -90 to 0, each filling only its start
				// wall.
				drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth, 90, -90, gpFillColor, gpDrawColor, true, false); // fill right side
				drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth, -90, 90, gpFillColor, gpDrawColor, true, false); // fill left side
                        }
		// else normal ordering can be used
                } else {

                        // A slice not covering both top and bottom gets both walls and its full
                        // band in one call.
                        drawSideWalls(g2d, arcX, arcY, pieWidth, pieHeight, centerPoint, depth,
                                      startAngle, arcAngle, gpFillColor, gpDrawColor, true, true);
                }

	}

	// The top face is drawn in every pass except the type 2 pass of a slice covering top and
	// bottom; that slice gets its top face in the type 3 pass, after all the other slices.
	if(!(validTop && validBottom && type == 2)){
		GradientPaint gpFillColor2 = null;
		if (chart.isGradientSamplesOn()) {
			// With gradients on, the face shades diagonally from darker to brighter; otherwise it
			// is one flat colour.
			gpFillColor2 = new GradientPaint(arcX, arcY, getDarker(c), arcX + pieWidth, arcY + pieHeight, getBrighter(c));
		} else {
			gpFillColor2 = new GradientPaint(arcX, arcY, c, arcX + pieWidth, arcY + pieHeight, c);
		}

		Arc2D.Float arc = new Arc2D.Float(arcX, arcY, pieWidth, pieHeight, startAngle, arcAngle, Arc2D.PIE);
		Arc2D.Float arcOutline = new Arc2D.Float(arcX, arcY, pieWidth, pieHeight, startAngle, arcAngle, Arc2D.OPEN);

		g2d.setPaint(gpFillColor2);
		g2d.fill(arc);

		// The outline strokes the wedge with its straight edges only when separators are on
		// without their own colour; otherwise only the open rim arc is stroked.
		g2d.setPaint(gpDrawColor);
		if (chart.isSliceSeperatorOn()) {
			if (chart.getSliceSeperatorColor() != null){
				g2d.setColor(chart.getSliceSeperatorColor());
				arc.getStartPoint();
				arc.getEndPoint();
				g2d.setPaint(gpDrawColor);
				g2d.draw(arcOutline);
			} else {
				g2d.setPaint(gpDrawColor);
				g2d.draw(arc);
			}
		} else {
			g2d.setPaint(gpDrawColor);
			g2d.draw(arcOutline);
		}

	}

	if(isSelected){
		// The marker gets its angles in screen orientation: the negated start and the negated
		// sweep, rounded.
		drawSelectionMarker(g2d, c, (int)Math.round(-a1), (int)Math.round(-a2), pieWidth, pieHeight, x, y, chart.getSelectionStyle());
	}

}


/**
 * Draws a slice's 3D side: the radial walls at its start and end edges and the rim band between
 * face and bottom. Walls in one set of angle ranges are filled before the band and the rest after
 * it, so the band covers the first group and not the second. fillSide1 and fillSide2 say which of
 * the two walls this call may draw. Angles are in Arc2D orientation, with arcAngle negative.
 */
private void drawSideWalls(Graphics2D g2d, int arcX, int arcY, int pieWidth, int pieHeight, Point mp,
			   int depth, float startAngle, float arcAngle, GradientPaint gpFillColor, GradientPaint gpDrawColor, boolean fillSide1, boolean fillSide2){

	double angle;
	double x1;
	double y1;
	double x2;
	double y2;

	// x1,y1 and x2,y2 are the rim points at the start and end angles, negated for screen y.
	angle = Math.toRadians(-startAngle);
	x1 = (arcX + (0.5 + Math.cos(angle)*.5)*pieWidth);
	y1 = (arcY + (0.5 + Math.sin(angle)*.5)*pieHeight);
	angle = Math.toRadians(-startAngle-arcAngle);
	x2 = (arcX + (0.5 + Math.cos(angle)*.5)*pieWidth);
	y2 = (arcY + (0.5 + Math.sin(angle)*.5)*pieHeight);

	// The side walls at the start and the end of the slice; each is filled before or
	// after the arc band depending on which way it faces

	GeneralPath path1 = new GeneralPath();
	// Each wall is a four-sided shape from the center down the rim edge, extended one pixel below
	// the wall depth.
	path1.moveTo(mp.x, mp.y + depth +  1);
	path1.lineTo(mp.x, mp.y);
	path1.lineTo((float)x1, (float)y1);
	path1.lineTo((float)x1, (float)y1 + depth +  1);
	path1.closePath();

	GeneralPath path2 = new GeneralPath();
	path2.moveTo(mp.x, mp.y + depth + 1);
	path2.lineTo(mp.x, mp.y);
	path2.lineTo((float)x2, (float)y2);
	path2.lineTo((float)x2, (float)y2 + depth + 1);
	path2.closePath();

	g2d.setPaint(gpDrawColor);

	// front line from center
	g2d.drawLine(mp.x, mp.y, mp.x, mp.y + depth);

	// change graphic context
	g2d.setPaint(getDarker(gpDrawColor.getColor2()));

	// Start walls above 270 or below 90, and end walls between -270 and -90 or between 90 and 270,
	// are filled before the band.
	if(fillSide1 && (startAngle > 270 || startAngle < 90))
		g2d.fill(path1);

	if(fillSide2 && ( (startAngle + arcAngle > -270 && startAngle + arcAngle < -90) ||
			  (startAngle + arcAngle > 90 && startAngle + arcAngle < 270) ) )
		g2d.fill(path2);

	g2d.setPaint(gpFillColor);

	// The band is cut where the slice crosses 0 or 180 (or -360 and -180), the right and left
	// extremes of the ellipse. The pieces are drawn in the orders below, and vertical lines mark
	// whichever extremes the slice covers.
	boolean crossesZero = ((startAngle >= 0 && startAngle + arcAngle <= 0) ||
			       (startAngle >= -360 && startAngle + arcAngle <= -360));

	boolean crosses180 = ((startAngle >= -180 && startAngle + arcAngle <= -180) ||
				(startAngle >= 180 && startAngle + arcAngle <= 180));


	if (crossesZero && crosses180) {

		// the slice crosses both 0 and 180 degrees: three bands

		if (startAngle <= 90) {

			// right side first
			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, startAngle, -startAngle,
				    gpFillColor, gpDrawColor);
			// left side bit
			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, -180, startAngle+arcAngle + 180,
				    gpFillColor, gpDrawColor);
			// do the back
			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, 0, -180,
				    gpFillColor, gpDrawColor);

		} else {

			// do the back
			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, 0, 180,
				    gpFillColor, gpDrawColor);
			// do the right side
			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, startAngle, 180 - startAngle,
				    gpFillColor, gpDrawColor);
			// do the last part
			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, 0, startAngle+arcAngle,
				    gpFillColor, gpDrawColor);
		}

		// the outer edges on both sides
		g2d.drawLine(arcX, mp.y, arcX - 1,mp.y+ depth);
		g2d.drawLine(arcX + pieWidth, mp.y, arcX + pieWidth,mp.y+ depth);

	} else if ((startAngle >= 0 && startAngle + arcAngle <= 0) ||
		   (startAngle >= -360 && startAngle + arcAngle <= -360)) {

		drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, startAngle, -startAngle,
			    gpFillColor, gpDrawColor);

		drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, 0, startAngle+arcAngle,
			    gpFillColor, gpDrawColor);

		g2d.drawLine(arcX + pieWidth, mp.y, arcX + pieWidth,mp.y+ depth);

	} else if ((startAngle >= -180 && startAngle + arcAngle <= -180) ||
		   (startAngle >= 180 && startAngle + arcAngle <= 180)) { // we crossed back

		if (startAngle <= 90) {

			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, startAngle, 180+startAngle,
				    gpFillColor, gpDrawColor);

			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, -180, startAngle + arcAngle + 180,
				    gpFillColor, gpDrawColor);

		} else {

			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, 180, startAngle + arcAngle - 180,
				    gpFillColor, gpDrawColor);

			drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, startAngle, 180 - startAngle,
				    gpFillColor, gpDrawColor);
		}

		g2d.drawLine(arcX, mp.y, arcX - 1,mp.y+ depth);

	} else {                // normal fill

		drawArcBand(g2d, arcX, arcY, pieWidth, pieHeight, depth, startAngle, arcAngle,
			    gpFillColor, gpDrawColor);

	}

	// change graphic context
	g2d.setPaint(getDarker(gpDrawColor.getColor2()));

	// The remaining walls are filled after the band, in the complementary angle ranges, and then
	// each permitted wall gets its vertical edge stroked.
	if(fillSide1 && (startAngle > 90 && startAngle < 270))
		g2d.fill(path1);

	if(fillSide2 && ( startAngle + arcAngle > 270 ||
			    startAngle + arcAngle > -90 && startAngle + arcAngle < 90 ||
			    startAngle + arcAngle <  -270 && startAngle + arcAngle > -360))
		g2d.fill(path2);

	// change Graphics2D Context
	g2d.setPaint(gpDrawColor);


	// the walls

	if(fillSide1)
		g2d.drawLine((int)x1, (int)y1, (int)x1,(int)y1 + depth);

	if(fillSide2)
		g2d.drawLine((int)x2, (int)y2, (int)x2,(int)y2 + depth);

}


/**
 * Fills the strip between the face's rim arc and the same arc lowered by depth. The path runs
 * along the upper arc, joins the lower arc traversed backward, and closes; only the lower arc is
 * then stroked with drawPaint.
 */
private void drawArcBand(Graphics2D g2d, int arcX, int arcY, int pieWidth, int pieHeight, int depth, float startAngle, float arcAngle, Paint fillPaint, Paint drawPaint){
	GeneralPath gp = new GeneralPath();

	Arc2D.Float slice1 = new Arc2D.Float(arcX, arcY, pieWidth,  pieHeight, startAngle, arcAngle, Arc2D.OPEN);
	Point2D point1starter = slice1.getStartPoint();
	gp.moveTo((float)point1starter.getX(), (float)point1starter.getY());
	gp.append(slice1, false);

	// The lower arc starts at the upper arc's end angle and sweeps back, so appending it with
	// connect set to true adds the straight edge between the two arcs' ends.
	Arc2D.Float slice2 = new Arc2D.Float(arcX, arcY + depth , pieWidth,  pieHeight, startAngle + arcAngle, -arcAngle, Arc2D.OPEN);
	gp.append(slice2, true);

	gp.closePath();

	g2d.setPaint(fillPaint);
	g2d.fill(gp);

	g2d.setPaint(drawPaint);
	g2d.draw(slice2);

}


/**
 * a1 and a2 arrive as the negated start angle and negated sweep, so a1 - a2/2 is the slice
 * bisector in screen orientation.
 */
private void drawSelectionMarker(Graphics g, Color c, double a1, double a2, int pieWidth, int pieHeight, int x, int y, int markerType){
	// The circle style is a small bevelled dot at 40 percent of each diameter from the center, a
	// sixteenth of the pie in size but at least 3 pixels, so 18 wide for a 300 wide pie. Darker
	// arcs on the upper left and lighter ones on the lower right form the bevel.
	if(markerType == SELECTION_STYLE_CIRCLE){
		double ir = a1 - a2/2;
		double dist = 0.40;
		int pWidth  = (int)(x + Math.round(Math.cos(ir * Math.PI / 180) * (pieWidth * dist)));
		int pHeight = (int)(y + Math.round(Math.sin(ir * Math.PI / 180) * (pieHeight * dist)));
		int width   = Math.max(pieWidth/16,3);
		int height  = Math.max(pieHeight/16,3);
		int widthD2 = width/2;		// width divided by 2
		int heightD2 = height/2;	// height divided by 2
		g.setColor(getDarker(c));
		g.fillOval(pWidth-widthD2,pHeight-heightD2,width,height);
		g.setColor(getDarker(c));
		g.drawArc(pWidth-widthD2,pHeight-heightD2,width,height, 45, 180);
		g.setColor(getDarker(getDarker(c)));
		g.drawArc(pWidth-widthD2+1,pHeight-heightD2+1,width-2,height-2, 45, 180);
		g.setColor(c);
		g.drawArc(pWidth-widthD2+1,pHeight-heightD2+1,width-2,height-2, 45, -180);
		g.setColor(c.brighter());
		g.drawArc(pWidth-widthD2,pHeight-heightD2,width,height, 45, -180);

	} else if(markerType == SELECTION_STYLE_TRIANGLE) {
		// The triangle style is a darker wedge with the slice's angles at 70 percent size,
		// centered 10 percent of the diameter out along the bisector. fillArc gets back the
		// original start angle and the negated sweep.
		double ir = a1 - a2/2;
		double dist = .1;
		int wid = (int)Math.round(pieWidth * 0.7);	// width  * .7
		int hi = (int)Math.round(pieHeight * 0.7);	// height * .7
		int pWidth  = (int)(x + Math.round(Math.cos(ir * Math.PI / 180) * (pieWidth * dist)));
		int pHeight = (int)(y + Math.round(Math.sin(ir * Math.PI / 180) * (pieHeight * dist)));
		int newx = pWidth - (int)Math.round(wid/2.0);
		int newy = pHeight - (int)Math.round(hi/2.0);
		g.setColor(getDarker(c));
		g.fillArc(newx,newy,wid+1,hi+1,(int)-Math.round(a1),(int)Math.round(a2));
	}

}


/**
 * Centers a floating label on the slice at 30 percent of the width from the pie center, without
 * any detach push, and hands it to the inherited painter in a darker slice colour. A null label or
 * metrics, indices out of range or a missing center return without painting.
 */
protected final void paintFloatingLabel(Graphics g, String label, Rectangle sampleRect, int dataIndex, int seriesIndex, Font f, FontMetrics metrics){
	int seriesCount = getSeriesCount();

	Point middlePoint = pieCenter[(seriesCount > 1 ? dataIndex : 0)];
	if(label == null || seriesIndex < 0 || seriesIndex >= getSeriesCount() || dataIndex < 0 || dataIndex >= getSampleCount() || metrics == null || middlePoint == null) return;

	double a1 = angle_start[seriesIndex][dataIndex];
	double a2 = angle_end[seriesIndex][dataIndex];
	double alpha =  - ( (a1 + a2) / 2 );

	double sf    = 1;
	double width = pieWidth[(seriesCount == 1 ? 0 : dataIndex)];

	if(display3dOn){
		double frontViewAngle = chart.getAngle();
		double squeezeAmount = width - (int)Math.round(width * (frontViewAngle / 90));
		sf = squeezeAmount / width;
	}

	int x = middlePoint.x + (int)Math.round(Math.cos(alpha * Math.PI / 180 ) * width * 0.30);
	int y = middlePoint.y + (int)Math.round(Math.sin(alpha * Math.PI / 180 ) * width * 0.30 * sf);

	Dimension labelSize = getLabelSize(label, metrics);
	x = x - labelSize.width/2;
	// Shifts the box so its middle lands on the anchor; y is a baseline, hence the ascent
	// correction.
	y = y - (labelSize.height/2 - metrics.getAscent());

	// Slice colours are per sample with one series and per series otherwise.
	paintFloatingLabel(g, label, x, y, labelSize, getDarker(chart.getSampleColor(getSeriesCount() == 1 ? dataIndex : seriesIndex)), metrics);

}


/** Draws the inside, outside and pointing labels. */

private void drawSampleLabels(Graphics g){
	if(g == null) return;

	int seriesCount = getSeriesCount();

	int valueLabelStyle	= chart.getValueLabelStyle();
	int sampleLabelStyle	= chart.getSampleLabelStyle();
	int seriesLabelStyle	= chart.getSeriesLabelStyle();
	int percentLabelStyle	= chart.getPercentLabelStyle();
	boolean valueLabelsOn	= chart.isValueLabelsOn();
	boolean sampleLabelsOn	= chart.isSampleLabelsOn();
	boolean seriesLabelsOn	= chart.isSeriesLabelsOn();
	boolean percentLabelsOn	= chart.isPercentLabelsOn();

	// Returns unless some label kind is on with a style other than 3, the floating style; series
	// labels count only with more than one series.
	if( !( (percentLabelsOn && percentLabelStyle != 3 ) |
	       (valueLabelsOn && valueLabelStyle != 3 ) |
	       (sampleLabelsOn && sampleLabelStyle != 3 ) |
	       (seriesLabelsOn && seriesCount > 1 && seriesLabelStyle != 3)) ){


		return;
	}

	Font font = getFont(ChartTexts.LookupStrings.lookup(3623));
	FontMetrics metrics = getFontMetrics(font);
	g.setFont(font);

	// draw the inside labels first
	int sampleCount = getSampleCount();
	// Inside text comes from constructLabel with style 0 for every sample that has a value, and it
	// is drawn before the outside or pointing labels.
	for(int j = 0; j < seriesCount; j++){
		for(int i = 0; i < sampleCount; i++){
			ChartSample sample = chart.getSample(j, i);
			if(sample == null || sample.value == null || sample.value.isNaN()) continue;
			String label = chart.constructLabel(j, i, 0, true, null);
			drawInsideLabel(g, label, j, i, font, metrics);
		}
	}

	// draw the outside labels next

	boolean needLabelSpace = ((percentLabelsOn && percentLabelStyle == 1) ||
				  (sampleLabelsOn && sampleLabelStyle == 1) ||
				  (seriesLabelsOn && seriesLabelStyle == 1) ||
				  (valueLabelsOn && valueLabelStyle == 1));

	boolean hasPointingLabel = ((percentLabelsOn && percentLabelStyle == 5) ||
				    (sampleLabelsOn && sampleLabelStyle == 5) ||
				    (seriesLabelsOn && seriesLabelStyle == 5) ||
				    (valueLabelsOn && valueLabelStyle == 5));

	// Outside labels are drawn only when no kind uses pointing labels, matching the space drawPie
	// reserved.
	if(needLabelSpace && !hasPointingLabel) {
		drawOutsideLabels(g);
	}

	if(hasPointingLabel){
		drawPointingLabels(g);
	}

}



private void drawInsideLabel(Graphics g, String label, int seriesIndex, int sampleIndex, Font font, FontMetrics metrics) {
	int seriesCount = getSeriesCount();

	Point middlePoint = pieCenter[(seriesCount > 1 ? sampleIndex : 0)];
	if(middlePoint == null) return;

	double a1 = angle_start[seriesIndex][sampleIndex];
	double a2 = angle_end[seriesIndex][sampleIndex];
	double alpha =  - ( (a1 + a2) / 2 );

	double sf    = 1;
	double width = pieWidth[(seriesCount == 1 ? 0 : sampleIndex)];
	double detachedDist = 0;

	if(chart.isSelected(seriesIndex, sampleIndex) &&
	   (a1 - a2) < 360 && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){

		double distanceFactor = chart.getDetachedDistance();
		detachedDist = width * distanceFactor / 2;

	}

	if(display3dOn){
		double frontViewAngle = chart.getAngle();
		double squeezeAmount = width -
			(int)Math.round(width * (frontViewAngle / 90));
		sf = squeezeAmount / width;
	}

	// Anchors the label at 35 percent of the width from the center, plus the push of a selected
	// detached slice, flattened in 3D.
	int x = middlePoint.x + (int)Math.round(Math.cos(alpha * Math.PI / 180 ) * width * 0.35 + Math.cos(alpha * Math.PI / 180) * detachedDist);
	int y = middlePoint.y + (int)Math.round((Math.sin(alpha * Math.PI / 180 ) * width * 0.35 + Math.sin(alpha * Math.PI / 180) * detachedDist) * sf);

	Dimension labelSize = getLabelSize(label, metrics);

	x = x - labelSize.width/2;
	y = y - (labelSize.height/2 - metrics.getAscent());

	Color labelColor = null;

	int colorSeries = 0;
	if(seriesCount > 1) colorSeries = sampleIndex;

	// Colour order: the pie's inside label colour, then the chart-wide one (-1), then black or
	// white by brightness. A slice colour of 200, 50, 50 averages 100, which is not above 110, so
	// its label is white.
	labelColor = chart.getInsideLabelColor(colorSeries);
	if(labelColor == null) labelColor = chart.getInsideLabelColor(-1);
	if(labelColor == null){
		Color c = chart.getSampleColor((seriesCount == 1 ? sampleIndex : seriesIndex));
		int avg = (c.getRed() + c.getGreen() + c.getBlue()) / 3;
		if(avg > 110){
			labelColor = Color.black;
		} else {
			labelColor = Color.white;
		}
	}

	g.setColor(labelColor);
	paintLabel(g, label, x, y, labelSize, 0, 0, false);
}



/**
 * Places each sample's outside label just beyond the rim, and skips any label that would overlap
 * the last label painted in the same pie.
 */
private void drawOutsideLabels(Graphics g){
	Font labelFont = getFont(ChartTexts.LookupStrings.lookup(3657));
	FontMetrics metrics = getFontMetrics(labelFont);
	g.setFont(labelFont);

	int sampleCount = getSampleCount();
	int seriesCount = getSeriesCount();

	// Per pie, writtenBounds2 holds the last label painted and writtenBounds1 the first sample's
	// label. writtenBounds2 starts as a negative-size rectangle so its first intersection test is
	// empty.
	Rectangle[] writtenBounds1 = new Rectangle[sampleCount];
	Rectangle[] writtenBounds2 = new Rectangle[sampleCount];
	for(int i = 0; i < sampleCount; i++){
		writtenBounds2[i] = new Rectangle(-10, -10, -10, -10);
	}


	for(int j = 0; j < seriesCount; j++){
		for(int i = 0; i < sampleCount; i++){
			ChartSample sample = chart.getSample(j, i);
			if(sample == null || sample.value == null || sample.value.isNaN()) continue;
			Point middlePoint = pieCenter[(seriesCount > 1 ? i : 0)];
			if(middlePoint == null) return;
			String label = chart.constructLabel(j, i, 1, true, null);

			double a1 = angle_start[j][i];
			double a2 = angle_end[j][i];
			double alpha = - ( (a1 + a2) / 2 );

			// Find the correct anchoring point

			double sf    = 1;
			int width = pieWidth[(seriesCount == 1 ? 0 : i)];

			if(display3dOn){
				double frontViewAngle = chart.getAngle();
				double squeezeAmount = width - (int)Math.round(width * (frontViewAngle / 90));
				sf = squeezeAmount / width;
			}

			double detachedDist = 0;

			if(chart.isSelected(j, i) &&
			   (a1 - a2) < 360 && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){

				double distanceFactor = chart.getDetachedDistance();
				detachedDist = width * distanceFactor / 2;

			}

			// alpha is the bisector in screen orientation and can exceed 360 for slices past -360;
			// (alpha + 360) % 360 maps it into 0 to 360, with 0 to the right and 90 downward.
			double absAlpha = (alpha+360)%360;


			double angle = absAlpha * Math.PI / 180;


			Dimension labelSize = getLabelSize(label, metrics);


			// The anchor is on the rim, half the width from the center plus any detach push; y
			// starts half a label height higher so the box is centered on it.
			int x = middlePoint.x + (int)Math.round(Math.cos(angle) * width * 0.5 + Math.cos(angle) * detachedDist);
			int y = middlePoint.y + (int)Math.round((Math.sin(angle) * width * 0.5 + Math.sin(angle) * detachedDist) * sf) - labelSize.height / 2;


			// The gap from the rim is 5 percent of the width but at least 10 pixels, so 15 for a
			// 300 wide pie.
			double xDist = Math.max( width * .05, 10);

			// Eight 45 degree sectors decide the alignment. Labels on the left end at the anchor,
			// labels above or below are centered on it, and labels on the right start at it; the
			// diagonal and vertical sectors also move the box half a label height further out.
			if(absAlpha > 157.5 && absAlpha <= 202.5){
				// left
				x = (int)(x + (xDist * Math.cos(angle) - (labelSize.width)));
				y = (int)(y + (xDist * Math.sin(angle)));
			} else if(absAlpha > 202.5 && absAlpha <= 247.5){
				// upper left
				x = (int)(x + (xDist * Math.cos(angle) - (labelSize.width)));
				y = (int)(y + (xDist * Math.sin(angle) - labelSize.height/2));
			} else if(absAlpha > 112.5 && absAlpha <= 157.5){
				// lower left
				x = (int)(x + (xDist * Math.cos(angle) - (labelSize.width)));
				y = (int)(y + (xDist * Math.sin(angle) + labelSize.height/2));
			} else if(absAlpha > 22.5 && absAlpha <= 67.5){
				// lower right
				x = (int)(x + xDist * Math.cos(angle));
				y = (int)(y + (xDist * Math.sin(angle) + labelSize.height/2));
			} else if(absAlpha > 292.5 && absAlpha <= 337.5){
				// upper right
				x = (int)(x + xDist * Math.cos(angle));
				y = (int)(y + (xDist * Math.sin(angle) - labelSize.height/2));
			} else if(absAlpha > 67.5 && absAlpha <= 112.5){
				// lower center
				x = (int)(x + (xDist * Math.cos(angle) - labelSize.width/2));
				y = (int)(y + (xDist * Math.sin(angle) + labelSize.height/2));
			} else if(absAlpha > 247.5 && absAlpha <= 292.5){
				// upper center
				x = (int)(x + (xDist * Math.cos(angle) - labelSize.width/2));
				y = (int)(y + (xDist * Math.sin(angle) - labelSize.height/2));
			} else {
				// right
				x = (int)(x + xDist * Math.cos(angle));
				y = (int)(y + (xDist * Math.sin(angle)));
			}

			// In 3D, labels in the lower half (angles between 7 and 173) drop by the wall depth to
			// clear the side wall.
			if(display3dOn && (absAlpha > 7 && absAlpha < 173)){
				int depth = (int)Math.round(width * chart.getDepth() * (chart.getAngle()/90));
				y += depth;
			}

			Color labelColor = null;

			int colorSeries = 0;
			if(seriesCount > 1) colorSeries = i;

			labelColor = chart.getOutsideLabelColor(colorSeries);
			if(labelColor == null) labelColor = chart.getOutsideLabelColor(-1);
			if(labelColor == null) labelColor = chart.getForeground();
			g.setColor(labelColor);

			Rectangle writtenBounds = new Rectangle(x, y, labelSize.width, labelSize.height);
			Rectangle r1;
			if(seriesCount == 1){
				r1 = writtenBounds.intersection(writtenBounds2[0]);
			} else {
				r1 = writtenBounds.intersection(writtenBounds2[i]);
			}
			// A label is painted only if it misses the last label painted in its pie; in
			// multi-series pies, labels of series after the first must also miss that pie's first
			// label.
			boolean doWrite = (r1.width <= 0 || r1.height <= 0);

			if(seriesCount != 0 || i != 0){
				if( !(seriesCount > 0 && j == 0) && writtenBounds1[seriesCount == 1 ? 0 : i] != null){
					Rectangle r2;
					if(seriesCount == 1){
						r2 = writtenBounds.intersection(writtenBounds1[0]);
					} else {
						r2 = writtenBounds.intersection(writtenBounds1[i]);
					}
					doWrite &= (r2.width <= 0 || r2.height <= 0);
				}
			}

			if(doWrite){
				paintLabel(g, label, x, y + metrics.getAscent(), labelSize, 0, 0, false);
				if(seriesCount == 1){
					writtenBounds2[0] = writtenBounds;
				} else {
					writtenBounds2[i] = writtenBounds;
				}
			}

			// The first sample's label bounds in each pie are kept whether or not that label was
			// painted.
			if(seriesCount == 1 && i == 0){
				writtenBounds1[0] = writtenBounds;
			} else if (seriesCount > 1 && j == 0){
				writtenBounds1[i] = writtenBounds;
			}

		}
	}

}




/**
 * For each pie, finds each slice's leader start on the rim and a label position in a column left
 * or right of the pie, splits the labels into right and left lists ordered top to bottom, and
 * spreads each list with layoutPointingLabels. It then draws the leader lines and the text.
 */
private void drawPointingLabels(Graphics g){

	if( !(chart.isPercentLabelsOn() && chart.getPercentLabelStyle() == 5 ||
	      chart.isSampleLabelsOn() && chart.getSampleLabelStyle() == 5 ||
	      chart.isSeriesLabelsOn() && chart.getSeriesLabelStyle() == 5 ||
	      chart.isValueLabelsOn() && chart.getValueLabelStyle() == 5)){

		return;
	}

	Font font = getFont(ChartTexts.LookupStrings.lookup(3639));
	FontMetrics metrics = getFontMetrics(font);
	g.setFont(font);

	int seriesCount = getSeriesCount();
	int sampleCount = getSampleCount();

	// v1 is the number of pies and v2 the number of slices per pie.
	int v1 = seriesCount > 1 ? sampleCount : 1;
	int v2 = seriesCount > 1 ? seriesCount : sampleCount;

	for(int i = 0; i < v1; i++){

		Point middlePoint = pieCenter[i];
		if(middlePoint == null) continue;

		String[] labels = new String[v2];
		Dimension[] labelSizes = new Dimension[v2];
		Point[] pointingPoints = new Point[v2];
		Point[] startingPoints = new Point[v2];


		// Find the bounding boxes for the labels

		double[] angles = new double[v2];

		for(int j = 0; j < v2; j++){

			double a1, a2;
			if(getSeriesCount() == 1){
				a1 = angle_start[0][j];
				a2 = angle_end[0][j];
			} else {
				a1 = angle_start[j][i];
				a2 = angle_end[j][i];
			}

			// angles keeps the screen-orientation bisector before it is normalised, so its values
			// run from -90 up to 630; the side tests and the sorting below read it.
			double alpha = - ( (a1 + a2) / 2 );
			angles[j] = alpha;

			// Find the correct anchoring point & angle

			ChartSample sample;

			if(v1 == 1){
				sample = chart.getSample(0, j);
			} else {
				sample = chart.getSample(j, i);
			}

			if(sample == null || sample.value == null || sample.value.isNaN()) continue;


			if(v1 == 1){
				labels[j] = chart.constructLabel(0, j, 5, true, null);
			} else {
				labels[j] = chart.constructLabel(j, i, 5, true, null);
			}

			double sf    = 1;
			int width = this.pieWidth[(v1 == 1 ? 0 : i)];

			if(display3dOn){
				double frontViewAngle = chart.getAngle();
				double squeezeAmount = width -
					(int)Math.round(width * (frontViewAngle / 90));
				sf = squeezeAmount / width;
			}

			boolean selected;
			if(getSeriesCount() == 1){
				selected = chart.isSelected(0, j);
			} else {
				selected = chart.isSelected(j, i);
			}

			double detachedDist = 0;

			if(selected &&
			   (a1 - a2) < 360 && chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){

				double distanceFactor = chart.getDetachedDistance();
				detachedDist = width * distanceFactor / 2;

			}

			if(alpha < 0) alpha += 360;
			alpha = Math.PI * alpha / 180;

			labelSizes[j] = getLabelSize(labels[j], metrics);
			Dimension labelSize = labelSizes[j];

			// Write out the label
			double px = middlePoint.x + (width/2.0 + detachedDist) * Math.cos(alpha);
			// The leader starts on the rim, one pixel further out vertically, plus any detach
			// push, flattened in 3D.
			double py = middlePoint.y + (((width + 2) / 2.0) + detachedDist) * Math.sin(alpha)* sf;

			int x;
			// Bisectors between 90 and 270 (or 450 and 630) point left, so the label goes in the
			// left column, ending pointingDistance beyond the rim; all others go in the right
			// column.
			if( (angles[j] >= 90 && angles[j] < 270) ||
			    (angles[j] >= 450 && angles[j] < 630) ){
				x = middlePoint.x - width/2 - pointingDistance - labelSizes[j].width;
			} else {
				x = middlePoint.x + width/2 + pointingDistance;
			}

			int y = (int)(py - labelSize.height/2.0 + metrics.getAscent());

			startingPoints[j] = new Point((int)px, (int)py);

			pointingPoints[j] = new Point(x, y);

		}


		// Sort the points

		// Find the topmost
		int topmostIndex = 0;
		// The key (angle + 90) % 360 measures clockwise on screen from the top: 0 at the top, 90
		// right, 180 bottom, 270 left. topmostIndex gets the smallest key among labelled slices,
		// and bottommostIndex below gets the largest, the last slice before the top comes round
		// again.
		for(int j = v2 - 1; j >= 0; j--){
			if(labels[j] == null) continue;

			double angle = (angles[j] + 90) % 360;
			double baseAngle = (angles[topmostIndex] + 90) % 360;
			if(angle < baseAngle) topmostIndex = j;
		}

		// Find the bottommost
		int bottommostIndex = 0;
		for(int j = 0; j < v2; j++){
			if(labels[j] == null) continue;

			double angle = (angles[j] + 90) % 360;
			double baseAngle = (angles[bottommostIndex] + 90) % 360;
			if(angle > baseAngle) bottommostIndex = j;
		}

		// Create a list of points from the topmost to the bottommost

		String[] frontLabels = new String[v2];
		String[] backLabels = new String[v2];
		Dimension[] frontLabelSizes = new Dimension[v2];
		Dimension[] backLabelSizes = new Dimension[v2];
		Point[] frontPointingPoints = new Point[v2];
		Point[] backPointingPoints = new Point[v2];
		Point[] frontStartingPoints = new Point[v2];
		Point[] backStartingPoints = new Point[v2];
		double[] frontAngles = new double[v2];
		double[] backAngles = new double[v2];
		int frontIndex = 0;
		int backIndex = 0;

		// Starting at the topmost slice and moving forward, which is clockwise, collects the
		// right-side labels that have text. The index only advances while the current slice is on
		// the right, so collection stops at the first left-side slice; the list comes out top to
		// bottom.
		for(int j = 0; j < v2; j++){

			if(angles[topmostIndex] >= -90 && angles[topmostIndex] < 90 ||
			   angles[topmostIndex] >= 270 && angles[topmostIndex] < 450){
				if(labels[topmostIndex] != null && !labels[topmostIndex].equals("")){
					frontLabels[frontIndex] = labels[topmostIndex];
					frontPointingPoints[frontIndex] = pointingPoints[topmostIndex];
					frontLabelSizes[frontIndex] = labelSizes[topmostIndex];
					frontStartingPoints[frontIndex] = startingPoints[topmostIndex];
					frontAngles[frontIndex] = angles[topmostIndex];
					frontIndex++;
				}
				topmostIndex = (topmostIndex == v2 - 1) ? 0 : topmostIndex + 1;
			}
		}

		// Starting at the slice with the largest key and moving backward, which is
		// counterclockwise, collects the run of left-side labels in the same way, again top to
		// bottom.
		for(int j = 0; j < v2; j++){

			if(angles[bottommostIndex] >= 90 && angles[bottommostIndex] < 270 ||
			   angles[bottommostIndex] >= 450 && angles[bottommostIndex] < 630){
				if(labels[bottommostIndex] != null && !labels[bottommostIndex].equals("")){
					backLabels[backIndex] = labels[bottommostIndex];
					backPointingPoints[backIndex] = pointingPoints[bottommostIndex];
					backLabelSizes[backIndex] = labelSizes[bottommostIndex];
					backStartingPoints[backIndex] = startingPoints[bottommostIndex];
					backAngles[backIndex] = angles[bottommostIndex];

					backIndex++;
				}
				bottommostIndex = (bottommostIndex == 0) ? v2 - 1 : bottommostIndex - 1;
			}
		}

		// Each side is laid out on its own; labels dropped for lack of room come back as null
		// points and are skipped below.
		layoutPointingLabels(i, frontPointingPoints, frontLabelSizes, frontStartingPoints, middlePoint, frontIndex, metrics);

		layoutPointingLabels(i, backPointingPoints, backLabelSizes, backStartingPoints, middlePoint, backIndex, metrics);

		Color labelColor = chart.getPointingLabelColor(i);
		if(labelColor == null) labelColor = chart.getPointingLabelColor(-1);
		if(labelColor == null) labelColor = chart.getForeground();
		g.setColor(labelColor);

		// draw line and label from the front to the back
		for(int j = 0; j < frontIndex; j++){

			if(frontPointingPoints[j] != null){
				int x1 = frontStartingPoints[j].x + 2;
				int y1 = frontStartingPoints[j].y + 1;
				int x2 = frontPointingPoints[j].x - 2;
				int y2 = frontPointingPoints[j].y - metrics.getAscent() + (frontLabelSizes[j].height/2) + 1;
				double theta = frontAngles[j] * Math.PI / 180;

				// If the label lies further from the center vertically than the rim point, on the
				// same side, the leader follows the bisector for step pixels and then runs flat.
				// step is the vertical gap over the tangent of the angle, kept between 0 and the
				// horizontal space less half of pointingDistance; a 40 pixel gap at 60 degrees
				// gives 23.
				if( (y1 > middlePoint.y && y2 > y1) || (y1 <= middlePoint.y && y2 < y1)){
					int step = (int)((y2 - y1)/Math.tan(theta));
					step = Math.max( Math.min(step, x2 - x1 - pointingDistance/2), 0);
					if(x2 > x1){
						g.drawLine(x2, y2, x1 + step, y2);
						g.drawLine(x1 + step, y2, x1, y1);
					}
				} else {
					// Otherwise the leader leaves the rim with a short flat stub, a third of the
					// distance left to the pie's edge, then angles across and runs flat to the
					// label. Lines are drawn only when the label lies right of the rim point.
					int step = (pieWidth[i]/2 - (x1 - middlePoint.x)) / 3;
					int dx = Math.max(x1, x2 - pointingDistance/2);
					int endStep = Math.max(0, step);
					if(x2 > x1){
						g.drawLine(x2, y2, dx, y2);
						g.drawLine(dx, y2, x1 + endStep, y1);
						g.drawLine(x1 + endStep, y1, x1, y1);
					}
				}
				paintLabel(g, frontLabels[j], frontPointingPoints[j].x, frontPointingPoints[j].y, frontLabelSizes[j], 0, 0, false);
			}

		}

		// draw line and label from the back to the front
		for(int j = 0; j < backIndex; j++){

			if(backPointingPoints[j] != null){
				// Mirror image for the left side: x1 is the label's right edge, step is kept at or
				// below 0, and lines are drawn only when the rim point lies right of the label.
				int x1 = backPointingPoints[j].x + backLabelSizes[j].width;
				int y1 = backPointingPoints[j].y - metrics.getAscent() + (backLabelSizes[j].height/2) + 1;
				int x2 = backStartingPoints[j].x;
				int y2 = backStartingPoints[j].y + 1;
				double theta = backAngles[j] * Math.PI / 180;

				if( (y2 > middlePoint.y && y1 > y2) || (y2 <= middlePoint.y && y1 < y2)){
					int step = (int)((y1 - y2)/Math.tan(theta));
					step = Math.min(Math.max(step, x1 - x2 + pointingDistance/2), 0);
					if(x2 > x1){
						g.drawLine(x1, y1, x2 + step, y1);
						g.drawLine(x2 + step, y1, x2, y2);
					}
				} else {
					int step = (pieWidth[i]/2 - (middlePoint.x - x2)) / 3;
					int dx = Math.min(x2, x1 + pointingDistance/2);
					int endStep = Math.max(0, step);
					if(x2 > x1){
						g.drawLine(x1, y1, dx, y1);
						g.drawLine(dx, y1, x2 - endStep, y2);
						g.drawLine(x2 - endStep, y2, x2, y2);
					}
				}

				paintLabel(g, backLabels[j], backPointingPoints[j].x, backPointingPoints[j].y, backLabelSizes[j], 0, 0, false);
			}

		}


	}

}



// Spreads the pointing labels of one side of a pie vertically so they don't overlap,
// dropping labels when there is not enough room.

private void layoutPointingLabels(int pieIndex, Point[] pointingPoints, Dimension[] labelSizes, Point[] startingPoints, Point middlePoint, int frontIndex, FontMetrics metrics) {
	// frontIndex is the number of entries in use, and the points must be ordered top to bottom, as
	// drawPointingLabels builds them.
	if(pointingPoints == null || labelSizes == null || startingPoints == null || frontIndex < 1) return;

	// Don't allow labels to be written outside the grid
	pointingPoints[0].y = Math.max(pointingPoints[0].y, pieOuterBounds[pieIndex].y + metrics.getAscent());
	// The first label may not start above the pie cell and the last may not end below it.
	pointingPoints[frontIndex-1].y = Math.min(pointingPoints[frontIndex - 1].y, pieOuterBounds[pieIndex].y + pieOuterBounds[pieIndex].height - labelSizes[frontIndex - 1].height + metrics.getAscent());

	// The total counts every label plus a 10 pixel gap between neighbours.
	int totalHeight = labelSizes[0].height;
	for(int j = 1; j < frontIndex; j++){
		totalHeight += labelSizes[j].height + 10;
	}

	// The vertical room is the pie's height: the width for a flat circle, or in 3D the face height
	// from size_factor plus half the wall depth.
	int pieHeight = pieWidth[pieIndex];

	if(display3dOn){
		// check for size of front 3d part of ellipse
		int depth = (int)Math.round(pieWidth[pieIndex] * chart.getDepth() * (chart.getAngle()/90));
		pieHeight = (int)Math.round(pieWidth[pieIndex] * size_factor + depth/2);
	}

	// pieOffset is the top of that room, centered on the pie center.
	int pieOffset = middlePoint.y - (pieHeight / 2);

	if(totalHeight <= pieHeight){

		// There is room for all of them, move the overlapping ones apart.

		int orphan = pointingPoints[0].y - (pieOffset + metrics.getAscent());

		// Walking down, free space gathers in orphan, starting with the room above the first
		// label. If orphan covers an overlap, earlier labels are pushed up, each to sit 10 pixels
		// above its successor, until their slack absorbs it; otherwise the labels so far are
		// restacked downward from the first and orphan is cleared. With height 14 at y 100 and 105
		// the overlap is 19, and with orphan 30 the first label moves to 81.
		outer : for(int j = 1; j < frontIndex; j++){
			int distance = (pointingPoints[j].y - (pointingPoints[j-1].y + labelSizes[j-1].height)) - 10;

			if(distance > 0) {

				// collect orphan points...
				orphan += distance;

			} else if( distance < 0) {

				// Then allocate spacing for the overlapping ones if there are enough orphan points

				if(-distance < orphan){
					orphan += distance;

					// Take up the slack from the previous ones

					for(int i = j; i > 0; i--){

						int slack;
						if(i == 1){
							slack = pointingPoints[i-1].y - (pieOffset + metrics.getAscent());
						} else {
							slack = pointingPoints[i-1].y - (pointingPoints[i-2].y + labelSizes[i-2].height) - 10;
						}

						distance += slack;
						pointingPoints[i-1].y = pointingPoints[i].y - labelSizes[i - 1].height - 10;
						if(distance >= 0) continue outer;
					}

				} else {

					// there is not enough slack -- place every one of the earlier points evenly

					for(int i = 1; i <= j; i++){
						pointingPoints[i].y = pointingPoints[i-1].y + labelSizes[i - 1].height + 10;
					}

					orphan = 0;

				}

			}


		}

	} else {

		// There is not enough room... Remove labels alternately from either end.

		int drawableLabels = frontIndex;

		// Labels are removed from the middle outward, alternating sides: with six labels the
		// indices go 3, 2, 4, 1, 5, 0. This loop compares against the cell height rather than the
		// pie height.
		while(totalHeight > pieOuterBounds[pieIndex].height){

			int lbndx = (drawableLabels)/2; // relative to the edge
			if(drawableLabels%2 == 1) lbndx = frontIndex - lbndx;

			pointingPoints[frontIndex - lbndx] = null;

			totalHeight -= labelSizes[frontIndex - lbndx].height + 10;

			drawableLabels -= 1;
		}

		// Center the remaining labels on a vertical plane

		int pay = (pieOuterBounds[pieIndex].height - totalHeight) / 2;
		// The survivors are stacked 10 pixels apart from the top of a block centered in the cell.
		int startY = pieOuterBounds[pieIndex].y + metrics.getAscent() + pay;

		for(int i = 0; i < frontIndex; i++){
			if(pointingPoints[i] != null){
				pointingPoints[i].y = startY;
				startY += labelSizes[i].height + 10;
			}
		}

	}

}



/// Checks for sample selection.

public final ChartSample checkSelection(Point p){
	// Hits are tried in order: the inherited check, then the legend, then the pie under the point.
	// The pie test shifts p in place into pie-centered coordinates, and that shifted point is what
	// mousePosition keeps.
	if(p == null) return null;

	mouseOverSeriesIndex = -1;
	mouseOverSampleIndex = -1;

	ChartSample selectedSample = super.checkSelection(p);
	int seriesCount = getSeriesCount();
	int sampleCount = getSampleCount();

	if(selectedSample == null){

		// Let the legend render an eventual selection for us

		int legendSample = legendRenderer.getSelectedElement(p, legend);

		if(legendSample > -1){

			// A legend entry stands for a whole series when there are several series, the chart
			// type equals a looked-up string, or multiSeriesOn is set; a new sample with index -1
			// then carries the series. Otherwise the entry is a sample of the single series,
			// marked with series -1, and entries past the sample count select nothing.
			if(seriesCount > 1 || chart.chartType.equals(ChartTexts.LookupStrings.lookup(2825)) || chart.multiSeriesOn){
				selectedSample = new ChartSample(-1);
				selectedSample.setSeries(legendSample);
			} else {
				if(legendSample < sampleCount){
					selectedSample = chart.getSample(0, legendSample);
					if(selectedSample != null) selectedSample.setSeries(-1);
				} else if(legendSample >= sampleCount) {
					legendSample = -1;
				} else {
					selectedSample = chart.getSample(0, legendSample);
				}
			}
		}
	}

	if(selectedSample == null){

		// OK, this time it was not the legend... check if we selected anything anyway...

		// Find the pie

		int selectedPie = -1;
		// The first pie whose label-shrunk bounds contain the point is the one tested.
		for(int i = 0; pieBounds != null && i < pieBounds.length; i++){
			Rectangle r = pieBounds[i];
			if(r != null && r.contains(p)){
				selectedPie = i;
				break;
			}
		}

		if(selectedPie >= 0){
			p.x -= pieCenter[selectedPie].x;
			p.y -= pieCenter[selectedPie].y;

			// In 3D, y is stretched by the inverse of the squeeze so the flattened ellipse becomes
			// a circle of the pie's width.
			if(display3dOn){
				int width = pieWidth[selectedPie];
				double frontViewAngle = chart.getAngle();
				double squeezeAmount = width - (int)Math.round(width * (frontViewAngle / 90));
				double sf = width / squeezeAmount;
				p.y = (int)Math.round(p.y * sf);
			}

			// alpha is the point's counterclockwise angle with y up. Values in (90, 180] move down
			// by 360, so the range (-270, 90] matches the stored slice angles, and the ±360 tests
			// catch slices past -270. A point straight above the center gives 90, inside a slice
			// running from 90 to 0.
			double alpha = - (Math.atan2(p.y, p.x) * (180.0 / Math.PI));

			if(alpha > 90 && alpha <= 180) alpha = -360 + alpha;

			double a1 = 0;
			double a2 = 0;
			double alpha2 = 0;
			if(seriesCount == 1){
				for(int i = 0; i < sampleCount; i++){
					a1 = angle_start[0][i];
					a2 = angle_end[0][i];
					if( (alpha <= a1 && alpha > a2) ||
					    (alpha - 360 <= a1 && alpha - 360 > a2) ||
					    (alpha + 360 <= a1 && alpha + 360 > a2)
					    ){
						selectedSample = chart.getSample(0, i);
						alpha2 = (a1 + a2)/2;
						break;
					}
				}
			} else { // seriesCount != 1
				for(int i = 0; i < seriesCount; i++){
					a1 = angle_start[i][selectedPie];
					a2 = angle_end[i][selectedPie];
					if( (alpha <= a1 && alpha > a2) ||
					    (alpha - 360 <= a1 && alpha - 360 > a2) ||
					    (alpha + 360 <= a1 && alpha + 360 > a2)
					    ){
						selectedSample = chart.getSample(i, selectedPie);
						alpha2 = (a1 + a2)/2;
						break;
					}
				}
			}

			// for a detached selected slice, undo the offset and check the angle again

			if(selectedSample != null && selectedSample.isSelected() &&
			   chart.getSelectionStyle() == SELECTION_STYLE_DETACHED){

				// The push is half the pie width times the detached distance along the bisector
				// alpha2; the y term has the opposite sign because screen y grows downward.
				double angleVal = alpha2 * Math.PI / 180;
				double detachedDist = chart.getDetachedDistance();

				p.x = (int)(p.x - Math.cos(angleVal) * pieWidth[selectedPie] * .5 * detachedDist);
				p.y = (int)(p.y + Math.sin(angleVal) * pieWidth[selectedPie] * .5 * detachedDist);


				// recalculate alpha for sample detection

				alpha = - (Math.atan2(p.y, p.x) * (180.0 / Math.PI));

				if(alpha > 90 && alpha <= 180) alpha = -360 + alpha;

				// reselect sample
				if(!((alpha <= a1 && alpha > a2) ||
				     (a2 > a1 && (alpha <= a1 || alpha >= a2)) ) ){
					return null;
				}

			}

			// Finally the point must lie within half the pie width of the center, which works in
			// 3D thanks to the stretch above.
			if(Math.sqrt(p.x * p.x + p.y * p.y) > (pieWidth[selectedPie]/2)){
				return null;
			}
		}
	}

	if(selectedSample != null){
		mouseOverSampleIndex = selectedSample.getIndex();
		mouseOverSeriesIndex = selectedSample.getSeries();
		mousePosition = p;
	} else {
		mouseOverSampleIndex = -1;
		mouseOverSeriesIndex = -1;
	}

	return selectedSample;
}



/**
 * Turns a pie by dragging. A press records which pie was hit and the pointer's angle around its
 * center, and each drag applies the change in whole 2 degree steps to that pie's start angle and
 * repaints.
 */
protected final void handlePieRotation(AWTEvent e){

	int seriesCount = getSeriesCount();

	switch(e.getID()){
	case MouseEvent.MOUSE_PRESSED:{

		// First, check if we have record of this selection
		ChartSample selectedSample = checkSelection(((MouseEvent)e).getPoint());
		// With one series the pie is always 0; otherwise the hit sample's index names the pie.
		rotatedPie = 0;
		if(seriesCount != 1 && selectedSample != null){
			rotatedPie = selectedSample.getIndex();
		}

		if(rotatedPie != -1){

			int x = ((MouseEvent)e).getX();
			int y = ((MouseEvent)e).getY();

			x = x - pieCenter[rotatedPie].x;
			y = y - pieCenter[rotatedPie].y;

			oldAngle = - (Math.atan2(y, x) * (180.0 / Math.PI));

			// A press that hits no slice sets oldAngle to NaN, so the drags that follow don't
			// rotate anything.
			if(selectedSample == null) oldAngle = Double.NaN;

		}

		lastClickTime = System.currentTimeMillis();
	} break;
	case MouseEvent.MOUSE_DRAGGED:{

		int x = ((MouseEvent)e).getX();
		int y = ((MouseEvent)e).getY();

		if(new Double(oldAngle).isNaN()) break;

		if(rotatedPie != -1){

			x = x - pieCenter[rotatedPie].x;
			y = y - pieCenter[rotatedPie].y;

			double angle  = - (Math.atan2(y, x) * (180.0 / Math.PI));
			double newOldAngle = angle - oldAngle;

			// Moves under 2 degrees are not applied and oldAngle is kept, so they add up until a
			// whole step is reached.
			if(Math.abs(newOldAngle) >= 2){

				// Rotate in steps of 2 degrees

				double modulus = newOldAngle % 2;
				newOldAngle -= modulus;
				// Adding the step, subtracting 360 and taking % 360 keeps the start angle above
				// -360 and at most 0, the range the cross tests in drawPie assume. Start -10 with
				// a 6.7 degree move applies 6: -4 - 360 = -364, and % 360 gives -4. A jump across
				// the ±180 seam of atan2, such as -358, folds to the same result as +2.
				chart.startAngle[rotatedPie] += newOldAngle;
				chart.startAngle[rotatedPie] -= 360;
				chart.startAngle[rotatedPie] = chart.startAngle[rotatedPie] % 360;
				oldAngle = angle;
			}
		}

		// After 150 milliseconds of dragging the press no longer counts as a selection
		if(System.currentTimeMillis() - lastClickTime > 150L) chart.shouldSelect = false;

		// Sets the chart's needRender flag and repaints on every drag event, even when no step was
		// applied.
		chart.needRender = true;
		chart.repaint();

	} break;
	}

}



/**
 * True when any label kind uses style 3, or sample labels use style 3 or 4; value labels are
 * tested through isValueLabelsOn with the given argument. The non-short-circuit | evaluates every
 * term.
 */
protected final boolean isAnyFloatingLabelsOn(int val){
	int valueLabelStyle	= chart.getValueLabelStyle();
	int sampleLabelStyle	= chart.getSampleLabelStyle();
	int seriesLabelStyle	= chart.getSeriesLabelStyle();
	int percentLabelStyle	= chart.getPercentLabelStyle();

	boolean floaters = (chart.isValueLabelsOn(val) && valueLabelStyle == 3) |
		(chart.isSampleLabelsOn() && (sampleLabelStyle == 3 || sampleLabelStyle == 4)) |
		(chart.isSeriesLabelsOn() && seriesLabelStyle == 3) |
		(chart.isPercentLabelsOn() && percentLabelStyle == 3);

	return floaters;

}



}
