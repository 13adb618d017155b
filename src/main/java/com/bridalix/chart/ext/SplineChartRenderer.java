/*
 * Paints spline chart series, replacing the straight segments of the inherited line renderer with
 * cubic Bezier curves. paintArea fills the region between a top and a bottom series, and paintLine
 * draws one series as a curve, as a 3D ribbon, or as a stacked band over the series below. Both
 * walk the projected points in the inherited samplePoints array one segment at a time.
 * cubicSegment and buildCurve turn a segment and its valued neighbours into a CubicCurve2D;
 * reverseCurve flips its direction so a boundary can be traced back, and addPoint shifts it by the
 * series' 3D depth. Each paint method sets a clip before drawing and resets it to a large
 * rectangle afterwards.
 */
package com.bridalix.chart.ext;

import strings.Messages;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChartRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;

/**
 * Renderer for SplineChart.
 * <p>
 * Handles painting of areas and splined lines depending on configuration made to the chart and samples collected
 * by a SplineChart object.
 */
public class SplineChartRenderer extends LineChartRenderer {

	double[][] logLines;

	/**
	 * Typed reference to the same chart passed to the superclass; every setting lookup in this
	 * renderer goes through it.
	 */
	SplineChart chart;

	/** Setup reference to current (spline) chart and call super constructor. */
	public SplineChartRenderer(SplineChart chart) {
		super(chart);
		this.chart = chart;
	}

	/** Override the default behavior to paint areas as curved interpolations associated with the current SplineChart. */
	protected final void paintArea(Graphics g, int sampleIndex, int topSeries, int bottomSeries, Rectangle b, Color firstColor, boolean enhancedEffect) {
		
	       // Check parameters
        if ( topSeries < 0 || topSeries >= samplePoints.length || bottomSeries < 0 || bottomSeries >= samplePoints.length )
            return;
		// Series count, used to split the 3D depth evenly among series in layout 0 when not
		// stacked.
		int num              = getSeriesCount();
		
		// Fetch the number of samples (from both top and bottom,)
		int height           = Math.min(getSampleCount(), Math.min(samplePoints[topSeries].length, samplePoints[bottomSeries].length));
		ChartSample[] sa     = chart.getSamples(topSeries);
		ChartSample[] prevSa = chart.getSamples(bottomSeries);
		// If either series has no samples there is nothing to fill, so the method returns before
		// any clip is set.
		if ( sa == null || sa.length == 0 || prevSa == null || prevSa .length == 0 )
		    return;

		// Clip to the 3D area, if on
		if ( display3dOn ) {
			// The clip is the plot rectangle together with its copy shifted back by the depth
			// vector, so 3D faces drawn behind the plot stay visible.
			Polygon p = new Polygon();
			p.addPoint(b.x - depth3dPoint.x, b.y - depth3dPoint.y);
			p.addPoint(b.x,                  b.y);
			p.addPoint(b.x + b.width,        b.y);
			p.addPoint(b.x + b.width,        b.y + b.height);
			p.addPoint(b.x + b.width  - depth3dPoint.x, b.y + b.height  - depth3dPoint.y);
			p.addPoint(b.x - depth3dPoint.x,            b.y + b.height - depth3dPoint.y);
			g.setClip(p);
		}
		
		// Clip without 3D
		else {
			// Leaves out the leftmost column of b and adds one row below its bottom.
			g.setClip(b.x + 1, b.y, b.width-1, b.height+1);
		}
		// The data bounds set the span of the gradients, so the colours run across the plotted
		// data rather than the whole area.
		Rectangle db      = chart.getDataBounds(b);
		
		// Gradient fills
		GradientPaint ft  = new GradientPaint(db.x, 0, firstColor, db.x+db.width, 0, chart.getAreaColor2(sampleIndex));
		// Darker copy of the same gradient, used for the 3D side bands.
		GradientPaint sec = new GradientPaint(db.x, 0, getDarker(firstColor), db.x + db.width, 0, getDarker(chart.getAreaColor2(sampleIndex)));

		int topDepthX;
		int topDepthY;
		int bottomDepthX;
		int bottomDepthY;
		// 3D depth of the series
 		 topDepthX    = depth3dPoint.x;
		 topDepthY    = depth3dPoint.y;
		 bottomDepthX = depth3dPoint.x;
		 bottomDepthY = depth3dPoint.y;

		
		// Layout 0 gives each series an equal share of the depth, rounded, unless stacked. Example: depth x 20
		// over 3 series gives 7.
		if ( chart.getLine3DLayout() == 0 && !chart.isStackedOn() ) {
			topDepthX    = (int)Math.round((double)depth3dPoint.x/num);
			topDepthY    = (int)Math.round((double)depth3dPoint.y/num);
			bottomDepthX = (int)Math.round((double)depth3dPoint.x/num);
			bottomDepthY = (int)Math.round((double)depth3dPoint.y/num);			
		}
		
 		int dpxTop   = (int)(topDepthX*chart.getLine3DDepth(topSeries));
 		int dpyTop   = (int)(topDepthY*chart.getLine3DDepth(topSeries));
 		int dpxPrev  = (int)(bottomDepthX*chart.getLine3DDepth(bottomSeries));
 		int dpyPrev  = (int)(bottomDepthY*chart.getLine3DDepth(bottomSeries));

		// Create the area
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
 
		CubicCurve2D.Double curve;
		// Moves the end-face points left by the full depth in 3D, as cubicSegment also does for
		// the curve points.
		int tDepthX = display3dOn? depth3dPoint.x : 0;
		
		//
		// Top curve first
		//
		((Graphics2D)g).setPaint(sec);
		// Walks left to right over segments i to i+1 and skips a segment whose start sample is
		// null or has no value. Appending with connect true joins each curve to the previous end
		// with a straight line.
		for ( int i = 0; i < height - 1; i++ ) {
			if ( sa[i] == null || !sa[i].hasValue())
				continue;
			curve = cubicSegment(sa, topSeries, i, i+1);
			
			// Add the curve for the area
			if ( display3dOn && !chart.isSeriesLineOn(topSeries) ) {
				// With 3D on and no series line, each top segment gets a ribbon between the curve
				// and its reversed, depth-shifted copy, filled with the darker gradient before the
				// front face.
				GeneralPath rectFill = new GeneralPath();
				rectFill.append(curve, true);
				rectFill.append(addPoint(reverseCurve(curve), topSeries), true);
				((Graphics2D)g).setPaint(sec);
				((Graphics2D)g).fill(rectFill);
			}
	        // Every valued top segment joins the front path, with or without 3D.
	        path.append(curve, true);
		}
		
		//
		// Append lower curve
		//
		for ( int i = height - 2; i >= 0; i-- ) {
			if ( prevSa[i] == null || !prevSa[i].hasValue() )
				continue;
		    curve = reverseCurve(cubicSegment(prevSa, bottomSeries, i, i+1));
			if ( display3dOn && !chart.isSeriesLineOn(bottomSeries) ) {
				GeneralPath rectFill = new GeneralPath();
				rectFill.append(curve, true);
				rectFill.append(addPoint(reverseCurve(curve), bottomSeries), true);
				((Graphics2D)g).setPaint(sec);
				((Graphics2D)g).fill(rectFill);
			}
			path.append(curve, true);
		}
 		
		// Set the rectangle fill color as first
		((Graphics2D)g).setPaint(ft);
		((Graphics2D)g).fill(path);
 		// Paint 3D shading
 		if ( display3dOn ) {
			// End face at the last sample: a quadrilateral from the last top and bottom points to
			// the same points shifted by each series' depth offset, filled with the darker series
			// colour.
			int x = getSamplePoint3DX(samplePoints[topSeries][height-1][0], topSeries) - tDepthX;
			int y = getSamplePoint3DY(samplePoints[topSeries][height-1][1], topSeries);
			int x3 = getSamplePoint3DX(samplePoints[bottomSeries][height-1][0], bottomSeries) - tDepthX;
			int y3 = getSamplePoint3DY(samplePoints[bottomSeries][height-1][1], bottomSeries);
 			java.awt.Polygon p = new java.awt.Polygon();

			p.addPoint(x, y); 
			p.addPoint(x + dpxTop, y + dpyTop);
			p.addPoint(x3 + dpxPrev, y3 + dpyPrev);
			p.addPoint(x3, y3);
			g.setColor(getDarker(firstColor));
			g.fillPolygon(p);

		}
 		// Reset the clipping and return
			g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}
	
	/** Build the curve segment of a series between two samples. */	
    private CubicCurve2D.Double cubicSegment(ChartSample[] sa, int sampleIndex, int c, int d) {

        // Some variables to define a linear 3D depth, only use in 3D mode		
        int sampleXOffset = 0, sampleYOffset = 0;
        
        // Offsets if 3D is on 
        if ( display3dOn ) {
           	// Get base 3D offset from depth and extra offset per series
           	int num              = chart.getSeriesCount();
            // Same depth share as in paintArea, but kept as a double so no rounding happens here.
            double pxOffset = depth3dPoint.x;
            double pyOffset = depth3dPoint.y;
            if ( chart.getLine3DLayout() == 0 && !chart.isStackedOn()) {
            	pxOffset /= num;
                pyOffset /= num;
            }
            double depth = chart.getLine3DDepth(sampleIndex);
            // The stagger centres a shallower series within its share and moves X left by the full
            // depth; example: depth x 20, 2 series, factor 0.5: share 10, 0.5*10*0.5 = 2.5
            // truncates to 2, then 2-20 = -18. Y gets only the stagger.
            sampleXOffset = (int)((1 - depth)*pxOffset * 0.5) - depth3dPoint.x;
            sampleYOffset = (int)((1 - depth)*pyOffset * 0.5);
            
        }
        
        
        // Build a cubic curve from x,y to the next point
        int size = chart.getSampleCount();
        int x = samplePoints[sampleIndex][c][0] + sampleXOffset;
        int y = samplePoints[sampleIndex][c][1] + sampleYOffset;
        // If point d is not present in the array, the end falls back to the start plus the offset
        // once more.
        int x2 = x + sampleXOffset;
        int y2 = y + sampleYOffset;        
        // Get next point, if available
        if ( sampleIndex < samplePoints.length && d < samplePoints[sampleIndex].length ) {
            x2 = samplePoints[sampleIndex][d][0] + sampleXOffset;
            y2 = samplePoints[sampleIndex][d][1] + sampleYOffset;            
        }
        
        // Treat missing neighbour samples as plain line connectors
		CubicCurve2D.Double curve = buildCurve(
				c  > 0      && sa[c-1] != null && sa[c-1].hasValue() ? samplePoints[sampleIndex][c-1][0] + sampleXOffset : x,
				c  > 0      && sa[c-1] != null && sa[c-1].hasValue() ? samplePoints[sampleIndex][c-1][1] + sampleYOffset : y,				
				x, y, 
				x2,y2, 
				c  < size-2 && sa[d+1] != null && sa[d+1].hasValue() ? 
						samplePoints[sampleIndex][d+1][0] + sampleXOffset : x2,
				c  < size-2 && sa[d+1] != null && sa[d+1].hasValue() ? samplePoints[sampleIndex][d+1][1] + sampleYOffset : y2);
        // Neighbours c-1 and d+1 shape the tangents when they have values; otherwise the start or
        // end point stands in. The c < size-2 test keeps d+1 within the chart's sample count when
        // d is c+1.
        return curve;
        
    }

	/** Paint a series as a splined line. */
    protected final void paintLine(Graphics g, int sampleIndex, 
       	Rectangle gr, Rectangle b, 
       	Color firstColor, boolean enhancedEffect) {

    	// Setup render parameters
		int num              = getSeriesCount();
        // An index outside the series range throws, with the index appended to the message read
        // from Messages.
        if ( sampleIndex < 0 || sampleIndex >= num )
            throw new IllegalArgumentException(Messages.get(11148)+sampleIndex);            
        ChartSample[] sa = chart.getSamples(sampleIndex);
        if ( sa == null || sa.length == 0 )
            return;
        boolean stacked = chart.isStackedOn();
		Color secColor = stacked || enhancedEffect ? getDarker(firstColor) : firstColor;
		// 3D mode is read from the chart here, while paintArea and the helpers use the inherited
		// display3dOn flag.
		boolean display3d = chart.is3DModeOn();
		
		// Tell the graphics to draw only within the bounds
		if ( display3d ) {
			Polygon p = new Polygon();
			p.addPoint(gr.x - depth3dPoint.x,   gr.y - depth3dPoint.y);
			p.addPoint(gr.x,                   gr.y);
			p.addPoint(gr.x + gr.width,        gr.y);
			p.addPoint(gr.x + gr.width,        gr.y + gr.height);
			p.addPoint(gr.x + gr.width  - depth3dPoint.x, gr.y + gr.height  - depth3dPoint.y);
			p.addPoint(gr.x - depth3dPoint.x,             gr.y + gr.height - depth3dPoint.y);
			g.setClip(p);
		}
		else {
		 	g.setClip(gr.x+1, gr.y, gr.width-1, gr.height+1);
		}

		// Init
		Paint fill      = firstColor;
		Paint fillSec   = getDarker(firstColor);
		// Three paint levels: base, darker and twice darker. Front faces, steep or enhanced faces
		// and outlines choose among them.
		Paint fillTh    = getDarker(getDarker(firstColor));

		// Gradient fill
		Color color2;
		// When the series has a second colour, each level becomes a horizontal gradient across b;
		// the third level ends at the once-darker second colour.
		if ( (color2 = chart.getSampleColor2(sampleIndex)) != null ) {
			fill      = new GradientPaint(b.x, 0, firstColor, b.x+b.width, 0, color2);
			fillSec   = new GradientPaint(b.x, 0, getDarker(firstColor), b.x + b.width, 0, getDarker(color2));
			fillTh    = new GradientPaint(b.x, 0, getDarker(getDarker(firstColor)), b.x + b.width, 0, getDarker(color2));
		}
		
		int x=0, y=0;
		// Corner points of the current segment
		int x0=0, y0=0, x1=0, y1=0, x2=0, y2=0, x3=0, y3=0;
		// Becomes true at the first valued sample and stays true, so nothing is drawn before the
		// series has a real point.
		boolean lastSampleValid = false;
		// Seeds the last valid point with the first projected point; a missing or short point
		// array leaves it at 0,0 without ending the method.
		try {
		 x = samplePoints[sampleIndex][0][0]; y = samplePoints[sampleIndex][0][1];
		}catch ( IndexOutOfBoundsException ioe ) {
			;
		}catch ( NullPointerException npe ) {
			;
		}
		// Each pass handles the segment from sample i to i+1, giving sa.length-1 segments.
		for ( int i = 0; i < sa.length-1; i++ ) {

			// Process selections with 3D first
			if ( display3d ) {
	
				//
				// Paint highlighted samples first under the main samples
				//
				ChartSample s = sa[i];
				
				// Sample highlight
				if ( chart.isSampleHighlightOn(sampleIndex, i) && s != null && s.hasValue() ) {
	
					// Paint selection
					try {
		                // The highlight sits at the depth-projected point moved left by the full
		                // depth, matching the 3D shift of the line; any exception here skips only
		                // the highlight.
		                int highlightX = getSamplePoint3DX(samplePoints[sampleIndex][i][0], sampleIndex) - depth3dPoint.x;
		                int highlightY = getSamplePoint3DY(samplePoints[sampleIndex][i][1], sampleIndex);
		                paintSampleHighlight(g, sampleIndex, i, Math.round(highlightX), highlightY, firstColor);
					}catch ( Exception e ) {
						;
		            }
				}
			} // display3d
			
			// A segment is drawn when both ends have values, or when only the end has a value and
			// connected lines are on, and only if the line width is positive. The
			// non-short-circuit | and & evaluate every operand.
			boolean nextTestsOk = (sa[i] != null && sa[i].hasValue()) && 
			                 (sa[i + 1] != null && sa[i + 1].hasValue());
			boolean paint   = (nextTestsOk | 
				         ((sa[i + 1] != null && sa[i + 1].hasValue()) && 
					   (chart.isConnectedLinesOn(sampleIndex))))
					   & chart.getLineWidth(sampleIndex) > 0;
			
			// Skip segments whose points coincide with the last valid point
			try {
				// At this point x and y still hold the last valid point from earlier passes,
				// because the update below comes after this test; example: last valid point
				// (50,80), current X 50 and next Y 80 turn painting off.
				if ( paint && i > 0 && i < samplePoints[sampleIndex].length - 1) {
					paint = samplePoints[sampleIndex][i][0] != x;    // This X differs from the last valid X
					paint |= samplePoints[sampleIndex][i+1][1] != y; // or the next Y differs from the last valid Y
				}
			}catch ( IndexOutOfBoundsException ioe ) {
				;
			}
			catch ( NullPointerException npe ) {
				;
			}
			// Records the current point as the last valid one, so with connected lines a later
			// segment can start from it across empty samples.
			if ( sa[i] != null && sa[i].hasValue() ) {
				try {
				x = samplePoints[sampleIndex][i][0]; y = samplePoints[sampleIndex][i][1];
				lastSampleValid = true;
				}catch ( IndexOutOfBoundsException ioe ) {
					;
				}catch ( NullPointerException npe ) {
					;
				}
			}
			// With connected lines the start is the last valid point, which bridges samples
			// without values; otherwise it is the current sample's own point, read inside a catch
			// that can leave x0,y0 unchanged.
			if ( paint & lastSampleValid ) {
				
				// Connected samples
			 	if ( chart.isConnectedLinesOn(sampleIndex) ) {
			       x0 = getSamplePoint3DX(x, sampleIndex);
                   y0 = getSamplePoint3DY(y, sampleIndex);
			 	}

				// Not connected lines
				else {
			       try {x0 = getSamplePoint3DX(samplePoints[sampleIndex][i][0], sampleIndex);
                   y0 = getSamplePoint3DY(samplePoints[sampleIndex][i][1], sampleIndex);}
			       catch ( Exception e ) { ; }
				}
                
                
				// The end point is read only if it exists in the point array; otherwise x1,y1 keep
				// the values from the previous pass.
				if ( samplePoints != null && sampleIndex < samplePoints.length && 
						i + 1 < samplePoints[sampleIndex].length ) {
					x1 = getSamplePoint3DX(samplePoints[sampleIndex][i + 1][0], sampleIndex);
					y1 = getSamplePoint3DY(samplePoints[sampleIndex][i + 1][1], sampleIndex);
				}
				// In 3D every corner moves left by the full depth.
				if (display3d) {
					x0 -= depth3dPoint.x;
					x1 -= depth3dPoint.x;
				    x2 -= depth3dPoint.x;
				    x3 -= depth3dPoint.x;
				    
				}
								
				// Base line Y1,Y2 if stacked
				if ( stacked ) {
					// The lower edge lies on the series below at the same X positions, or on the
					// bottom of the graph for series 0; y2 pairs with the end and y3 with the
					// start.
					x2 = x1;
				    if ( sampleIndex > 0 ) {
						try {y2 = getSamplePoint3DY(samplePoints[sampleIndex - 1][i + 1][1], sampleIndex);}
						catch ( Exception e ) { ; }
					}
					else
						y2 = gr.y + gr.height;
					if (display3d)
						y2 -= depth3dPoint.y;
				    x3  = x0;    
				    if ( sampleIndex > 0 ) {
						try {y3 = getSamplePoint3DY(samplePoints[sampleIndex - 1][i][1], sampleIndex);}
						catch ( Exception e ) { ; }
					}
					else
						y3 = gr.y + gr.height;
					if (display3d) 
						y3 -= depth3dPoint.y;
				}
				
				if ( chart.isSampleHighlightOn(sampleIndex) ) {
				}
				// Render only within data boundaries
				if ( (x0 >= gr.x-(display3d?depth3dPoint.x*2:0) && x0 <= (gr.x + gr.width))| 
					 (x1 >= gr.x-(display3d?depth3dPoint.x*2:0) && x1 <= (gr.x + gr.width))|
					 (x0 <= gr.x-(display3d?depth3dPoint.x*2:0) && x1 >= (gr.x + gr.width))|
					 (sampleIndex < samplePoints.length && i < samplePoints[sampleIndex].length)) {

						// The stagger centres a series whose depth factor is below one inside the
						// full depth; example: factor 0.6 and depth y 10 give 0.4*10*0.5 = 2.
						int staggerDepthY = (int)((1 - chart.getLine3DDepth(sampleIndex))*depth3dPoint.y * 0.5);
						int staggerDepthX = (int)((1 - chart.getLine3DDepth(sampleIndex))*depth3dPoint.x * 0.5);
 						int depthXOff = display3d? depth3dPoint.x : 0;
						int depthYOff = display3d? depth3dPoint.y : 0;

						
		               // x, y coordinates for each point - line area to line area
                       int px0 = samplePoints[sampleIndex][i][0]-depthXOff+staggerDepthX;
                       int py0 = samplePoints[sampleIndex][i][1]+staggerDepthY;
                       int px1 = samplePoints[sampleIndex][i+1][0]-depthXOff+staggerDepthX;
                       int py1 = samplePoints[sampleIndex][i+1][1]+staggerDepthY;
                       // py0sec takes the series below at the end sample and py1sec at the start
                       // sample, or the graph bottom minus the 3D depth for series 0. Both feed
                       // the edge and base lines.
                       int py0sec = (sampleIndex > 0 ? samplePoints[sampleIndex - 1][i+1][1] : gr.y + gr.height - depthYOff)+staggerDepthY;
                       int py1sec = (sampleIndex > 0 ? samplePoints[sampleIndex - 1][i][1] : gr.y + gr.height - depthYOff)+staggerDepthY;
                      
						// The curve is built only when the series line is on or the enhanced
						// effect is requested.
						if ( chart.isSeriesLineOn(sampleIndex) || enhancedEffect ) {
							
							int num0  = chart.getSampleCount();
							
							// Neighbour points i-1 and i+2 shape the tangents. Without a valued
							// neighbour the endpoint stands in, plus the depth that the 3D step
							// below subtracts again.
							int x1Clip = i > 0 && (sa[i-1] != null && sa[i-1].hasValue()) ? 
							    getSamplePoint3DX(samplePoints[sampleIndex][i-1][0], sampleIndex) : x0+depth3dPoint.x;
							int y1Clip = i > 0  && (sa[i-1] != null && sa[i-1].hasValue()) ? 
							    getSamplePoint3DY(samplePoints[sampleIndex][i-1][1], sampleIndex) : y0;
						    int x0Clip = i < num0 - 2 && (sa[i+2] != null && sa[i+2].hasValue()) ? 
							    getSamplePoint3DX(samplePoints[sampleIndex][i+2][0], sampleIndex) : x1+depth3dPoint.x;
							int y0Clip = i < num0 - 2 && (sa[i+2] != null && sa[i+2].hasValue()) ? 
								getSamplePoint3DY(samplePoints[sampleIndex][i+2][1], sampleIndex) : y1;

							if ( display3d ) {
								x1Clip -= depth3dPoint.x;
								x0Clip -= depth3dPoint.x;
							}
							
							// Screen Y grows downward, so y0-y1 is the rise; example: a rise of 30
							// over 40 pixels gives 0.75, which counts as steep and selects a
							// darker fill. A vertical segment yields an infinite or NaN ratio in
							// double arithmetic rather than an exception.
							boolean steep  = ((double)(y0-y1)/(x1-x0)) > 0.69;
							
							GeneralPath area = new GeneralPath(GeneralPath.WIND_NON_ZERO);
							GeneralPath areaTop = new GeneralPath(GeneralPath.WIND_NON_ZERO);
							GeneralPath areaBottom = new GeneralPath(GeneralPath.WIND_NON_ZERO);
							
							area.moveTo(x0, y0);       // start the line and scroll to correct location
							CubicCurve2D.Double curve = buildCurve(x1Clip, y1Clip, x0, y0, x1, y1, x0Clip, y0Clip);
							CubicCurve2D.Double curve1 = new CubicCurve2D.Double();
							CubicCurve2D.Double curve2 = new CubicCurve2D.Double();
							// Splits the curve at its parameter midpoint into two halves.
							curve.subdivide(curve1, curve2);
							if ( !enhancedEffect )
								((Graphics2D)g).setPaint(fill);
					   		else
								((Graphics2D)g).setPaint(fillSec);

							// In 2D only the curve is stroked, with the series line width and only
							// when the outline is on; the stroke is then set back to width 1.
							if ( !display3d ) {
								((Graphics2D)g).setStroke(new BasicStroke(chart.getLineWidth(sampleIndex)));
								if ( chart.isOutlineOn(sampleIndex) )
									((Graphics2D)g).draw(curve);
								((Graphics2D)g).setStroke(new BasicStroke(1));
							}

							// Add the curve to the area
							else {
								// The 3D ribbon runs along the curve, then back along its reversed
								// copy shifted by the series depth, and closes. It is filled and,
								// when the outline is on, stroked in the darkest paint.
								area.append(curve, false);
								
								CubicCurve2D.Double curveTop = addPoint(reverseCurve(curve), sampleIndex);
								
								CubicCurve2D.Double curve1Top = new CubicCurve2D.Double();
								CubicCurve2D.Double curve2Top = new CubicCurve2D.Double();
								
								curveTop.subdivide(curve1Top, curve2Top);
                           
								areaTop.append(curve1, false);
								areaTop.append(curve2Top, true);
								areaBottom.append(curve2, false);
								areaBottom.append(curve1Top, true);
								
								
								area.append(curveTop, true);
								area.closePath();
							
							    // Darker fill for steep segments
								if ( steep )
									if ( !enhancedEffect ) ((Graphics2D)g).setPaint(fillSec); else ((Graphics2D)g).setPaint(fillTh);
								((Graphics2D)g).fill(area);
								chart.setAntialiasingOn(false);
								for ( int z = 0; z < 100; z++ ) {
									double fraction = ((double)z/100d);
								}
								chart.setAntialiasingOn(true);
								
								((Graphics2D)g).setPaint(fillTh);
						    	if ( chart.isOutlineOn(sampleIndex) ) {
									 ((Graphics2D)g).draw(area);
								}
								// Paint left edges if starting
						    	if ( i == 0 && chart.isOutlineOn(sampleIndex) && stacked ) {
									// Left end cap for a stacked 3D series: a vertical line at the
									// first sample from the series top down to the series below or
									// the base.
									g.setColor(getDarker(firstColor));
									g.drawLine(px0, py0, px0, py1sec);
						    	}
						    	
								
								// At the last segment of a stacked series, a side face closes the
								// ribbon's right end: a parallelogram spanning the top and lower
								// edge at the end X, extended by the depth offset.
								if ( i == sa.length  - 2 && stacked ) {
	 								int dpx    = depth3dPoint.x;
									int dpy    = depth3dPoint.y;
									if ( chart.getLine3DLayout() == 0 && !chart.isStackedOn() ) {
										dpx    = (int)Math.round((double)depth3dPoint.x/num);
										dpy    = (int)Math.round((double)depth3dPoint.y/num);
									}
							 		int dpxTop   = (int)(dpx*chart.getLine3DDepth(sampleIndex));
							 		int dpyTop   = (int)(dpy*chart.getLine3DDepth(sampleIndex));
									GeneralPath area1 = new GeneralPath();
									area1.reset();
						    	   area1.moveTo(px1, py1);
						    	   area1.lineTo(px1+dpxTop, py1+dpyTop);
							   area1.lineTo(px1+dpxTop, py0sec+dpyTop);
							   area1.lineTo(px1, py0sec);
						    	   area1.closePath();
	
									// Paint area
						    	   color2 = chart.getSampleColor2(sampleIndex);
						    	   // The side face uses the darker second colour when one is set,
						    	   // otherwise the darker series colour; its outline is one shade
						    	   // darker again.
						    	   Color tempColor = color2 != null ? getDarker(color2) : getDarker(firstColor);
									g.setColor(tempColor);
									((Graphics2D)g).fill(area1);

									// Paint outline
									if ( chart.isOutlineOn(sampleIndex)) {
										g.setColor(getDarker(tempColor));
										((Graphics2D)g).draw(area1);				
									}
								}	
							}
							// A stacked series with a line gets a filled band between its curve
							// and the series below. Above series 0, the lower curve is built from
							// the lower series' points and appended reversed, so the band closes;
							// series 0 closes with straight lines down to the graph bottom.
							if ( stacked && chart.isSeriesLineOn(sampleIndex) ) {
								GeneralPath area2 = new GeneralPath(GeneralPath.WIND_NON_ZERO);
								area2.append(curve, false);
								if ( sampleIndex > 0 ) {
									if ( display3d ) {
										// Undoes the earlier 3D Y shift so the lower curve lines
										// up with the projected points of the series below.
										y3 += depth3dPoint.y;
										y2 += depth3dPoint.y;
									}

									ChartSample[] sa2 = chart.getSamples(sampleIndex-1);
							   		// Neighbours of the series below shape the lower curve the
							   		// same way as for the top curve.
							   		int x1Clip0 = i > 0 && (sa2[i-1] != null && sa2[i-1].hasValue()) ? 
								   		    getSamplePoint3DX(samplePoints[sampleIndex-1][i-1][0], sampleIndex-1) : x3+depth3dPoint.x;
								   	int y1Clip0 = i > 0  && (sa2[i-1] != null && sa2[i-1].hasValue()) ? 
									   	getSamplePoint3DY(samplePoints[sampleIndex-1][i-1][1], sampleIndex-1) : y3;
								    int x0Clip0 = (i < num0 - 2 && (sa2[i+2] != null && sa2[i+2].hasValue())) ? 
								  	    getSamplePoint3DX(samplePoints[sampleIndex-1][i+2][0], sampleIndex-1) : x2+depth3dPoint.x;
								  	int y0Clip0 = (i < num0 - 2 && (sa2[i+2] != null && sa2[i+2].hasValue())) ? 
								  	   	getSamplePoint3DY(samplePoints[sampleIndex-1][i+2][1], sampleIndex-1) : y2;
								    if ( display3d ) {
								    	x1Clip0 -= depth3dPoint.x;
								    	x0Clip0 -= depth3dPoint.x;
								    }
									area2.append(reverseCurve(buildCurve(x1Clip0, y1Clip0, x3, y3, x2, y2, x0Clip0,  y0Clip0)), true);
								}
								else {
								    area2.lineTo(x2, y2+staggerDepthY);       
								    area2.lineTo(x3, y3+staggerDepthY);
								    area2.closePath();
								}
								((Graphics2D)g).setPaint(fill);
								((Graphics2D)g).fill(area2);
								// The outline covers the top curve, the base line for series 0,
								// and vertical edges at the first and last segment.
								if ( chart.isOutlineOn(sampleIndex)) {
									((Graphics2D)g).setPaint(fillSec);
									((Graphics2D)g).draw(curve);
									if ( sampleIndex == 0 ) {
										g.drawLine(px0, py1sec, px1, py0sec);                                          
									}
									if ( i == 0 ) {
										g.drawLine(px0, py0, px0, py1sec);                                          
									}
									if ( i == chart.getSampleCount() - 2 ) {
										g.drawLine(px1, py1, px1, py0sec);
									}
								}
								
							}
						}
				}
			} 
		} // end for loop
		
		
		
		// Paint static selection once more as top layer
		if ( !display3d ) {
			// In 2D, highlights are painted after all segments so they sit on top. Either a
			// whole-series highlight or a single-sample highlight counts.
			for ( int i = 0; sa != null && i < sa.length; i++ ) {
			
				ChartSample s = sa[i];
			
				if ( (chart.isSampleHighlightOn(sampleIndex, i) || chart.isSampleHighlightOn(sampleIndex)) && s != null && s.hasValue() ) {

					// Paint selection
					try {
		                // Highlights must fall inside the graph bounds, with one pixel of slack on
		                // the right; any exception skips only that highlight.
		                int highlightX = getSamplePoint3DX(samplePoints[sampleIndex][i][0], sampleIndex);
		                int highlightY = getSamplePoint3DY(samplePoints[sampleIndex][i][1], sampleIndex);
		              
		                // Only paint within the bounds
		                if ( (highlightY >= gr.y && highlightY <= gr.y + gr.height) && (highlightX >= gr.x && highlightX <= gr.x + gr.width+1) ) {
		                	paintSampleHighlight(g, sampleIndex, i, Math.round(highlightX), highlightY, firstColor);
		                }
					}catch ( Exception e ) {
						;
		            }
				}
			}
		}

		// Reset the clipping, return
		g.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
   }

	/**
	 * The parameters are the previous neighbour, the segment start, the segment end and the next
	 * neighbour. Each control point sits a third of the segment width inward (integer division)
	 * and follows the slope of the chord through the points on either side. Two segments that meet
	 * at a point with the same neighbours therefore share a tangent direction there. Example:
	 * neighbour (0,100), start (30,80), end (60,60), next (90,40): both slopes are 40/60, controlX
	 * is 10 and controlY is -6, giving controls (40,74) and (50,66).
	 */
	private CubicCurve2D.Double buildCurve(int x0Clip, int y0Clip, int x0, int y0, int x1, int y1, int x1Clip, int y1Clip) {
    	
        boolean steepVal  = ((double)(y0-y1)/(x1-x0)) > 0.69;
        boolean steepPrev = ((double)(y0Clip-y0)/(x0-x0Clip)) > 0.69;
        boolean steepNext = ((double)(y1-y1Clip)/(x1Clip-x1)) > 0.69;

        double px = (double)depth3dPoint.y / depth3dPoint.x;

        // Get slope of lines
        double prevD = (y0Clip - y1)/(double)(x1-x0Clip);
        double nextD = (y0 - y1Clip)/(double)(x1Clip-x0);
        
        CubicCurve2D.Double curve = new CubicCurve2D.Double();
        curve.x1 = x0;
        curve.y1 = y0;
        curve.x2 = x1;
        curve.y2 = y1;
        
		int controlX1 = (x1-x0)/3;
		int controlY1 = -(int)(prevD*controlX1);

		int controlX2 = (x1-x0)/3;
		int controlY2 = -(int)(nextD*controlX2);
		
		// Flatten the tangents at local peaks and valleys in 3D mode
		if ( display3dOn ) {
			// Example: start Y 50 between neighbour Y 40 and end Y 45 is a local maximum of Y, so
			// controlY1 becomes 0 and the curve leaves the sample horizontally.
			if ( y0Clip <= y0 && y0 >= y1 )
				controlY1 = 0;
			if ( y0 <= y1 && y1 >= y1Clip )
				controlY2 = 0;
			if ( y0Clip >= y0 && y0 <= y1 )
				controlY1 = 0;
			if ( y0 >= y1 && y1 <= y1Clip )
				controlY2 = 0;
		}
		
	    curve.ctrlx1 = x0 + controlX1;
	    curve.ctrly1 = y0 + controlY1;

	    curve.ctrlx2 = x1 - controlX2;
	    curve.ctrly2 = y1 - controlY2;
    
	    return curve;
    } 
    
    
    /**
     * Returns the same shape traversed from end to start, with endpoints and control points
     * swapped, so appending it continues a path back along a boundary.
     */
    private CubicCurve2D.Double reverseCurve(CubicCurve2D.Double curve) {
    	
    	CubicCurve2D.Double curveR = new CubicCurve2D.Double();
    	curveR.x1 = curve.getX2();
    	curveR.y1 = curve.getY2();
    	curveR.x2 = curve.getX1();
    	curveR.y2 = curve.getY1();
    	curveR.ctrlx1 = curve.getCtrlX2();
    	curveR.ctrly1 = curve.getCtrlY2();
    	curveR.ctrlx2 = curve.getCtrlX1();
    	curveR.ctrly2 = curve.getCtrlY1();
    	
    	return curveR;
    }
    

    /**
     * Returns a copy of the curve moved by this series' depth offset: the depth vector, or its
     * rounded per-series share in layout 0 without stacking, times the series' depth factor.
     * Example: depth (20,10) over 2 series with factor 0.5 gives share (10,5) and moves every
     * point by (5,2).
     */
    private CubicCurve2D.Double addPoint(CubicCurve2D.Double curve, int seriesIndex) {
    	
		int num              = getSeriesCount();
		// Get base 3D offset from depth and extra offset per series
		int dpx    = depth3dPoint.x;
		int dpy    = depth3dPoint.y;
		
		if ( chart.getLine3DLayout() == 0 && !chart.isStackedOn() ) {
			dpx    = (int)Math.round((double)depth3dPoint.x/num);
			dpy    = (int)Math.round((double)depth3dPoint.y/num);
		}
		// Depth offset of this series
		int dpxStag  = (int)(dpx*chart.getLine3DDepth(seriesIndex));
		int dpyStag  = (int)(dpy*chart.getLine3DDepth(seriesIndex));
    	CubicCurve2D.Double curveR = new CubicCurve2D.Double();
    	curveR.x1     = curve.getX1()+dpxStag;
    	curveR.y1     = curve.getY1()+dpyStag;
    	curveR.x2     = curve.getX2()+dpxStag;
    	curveR.y2     = curve.getY2()+dpyStag;
    	curveR.ctrlx1 = curve.getCtrlX1()+dpxStag;
    	curveR.ctrly1 = curve.getCtrlY1()+dpyStag;
    	curveR.ctrlx2 = curve.getCtrlX2()+dpxStag;
    	curveR.ctrly2 = curve.getCtrlY2()+dpyStag;
    	return curveR;
    }
    
    

}
