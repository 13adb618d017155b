/*
 * Lays out, paints and hit-tests the bars of a bar chart, either as vertical columns or as
 * horizontal rows, flat or in 3D, as blocks or as cylinders. calculateGraphBounds runs first: it
 * shrinks the drawing area to make room for labels and 3D depth, sets depth3dPoint and copies that
 * depth to overlay renderers. checkDataIntegrity sizes barBounds to series × samples, and
 * calculateChartData then fills those rectangles from sample values, value ranges and the grid's
 * zero lines. Painting, label placement, floating labels and mouse selection all read these cached
 * rectangles together with the cached gridAlignment, barType and barWidthFraction. Mouse-over
 * indices and the mouse point are kept on this renderer and on its overlays so that floating
 * labels can be placed later.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Bar-specific renderer: it takes its settings from the BarChart given to the constructor and
 * keeps the computed bar rectangles between the layout pass and the paint pass.
 */
public class BarChartRenderer extends ChartRenderer 
{
  /**
   * 0 places the series of a sample side by side, 1 stacks them, and 2 places them one behind
   * another in depth when 3D is on. The value is copied from the chart in calculateGraphBounds and
   * calculateChartData.
   */
  private int barType;
  /**
   * Share of each sample slot that the bars fill. The remaining (1 - fraction) becomes the gap
   * between samples; for example, 0.8 leaves 20% of the slot as space.
   */
  private double barWidthFraction;
  /**
   * Pixel rectangles indexed [series][sample]. checkDataIntegrity creates the objects once, and
   * calculateChartData overwrites their fields in place.
   */
  private Rectangle barBounds[][]; 
  /**
   * 1 lays samples out along x as vertical columns; 0 lays them out along y as horizontal rows.
   */
  private int gridAlignment;
  BarChart chart;         //the chart reference
  /**
   * Uses the chart's own legend, grid renderer and legend renderer instances, so layout done
   * through them is shared with the chart.
   */
  public BarChartRenderer(BarChart c) 
  {
    super(c);
    chart = c;
    legend = c.legend; 
    gridRenderer = c.gridRenderer;
    legendRenderer = c.legendRenderer;
  }
  /**
   * Resolves a mouse point in four steps: the base class check, then the legend or below-label
   * hit, then the bars themselves, and finally it stores the mouse-over state. A null point
   * returns null and leaves the stored state untouched.
   */
  public final ChartSample checkSelection(Point pt)
  {
    if (pt == null) return null;
    ChartSample sample = super.checkSelection(pt);
    int seriesCount = getSeriesCount();
    int sampleCount = getSampleCount();
    boolean belowLabelSelected = false;
    if (sample == null)
    {
      // Only an item index greater than -1 is treated as a hit on a legend or below-label element.
      int item = legendRenderer.getSelectedElement(pt, legend);
      if (item > -1)
      {
        // With one series (and neither the chart type named by the string-table entry nor
        // multi-series mode), the hit item is read as a sample index.
        if (seriesCount <= 1 && !chart.chartType.equals(ChartStrings.StringTable.get(2825)) && !(chart.multiSeriesOn))
        { //one series, check labels
          if (item < sampleCount)
          {
            sample = chart.getSample(0, item);
            if (sample != null)
              sample.setSeries(-1); //set all series selected
          }
          else
          {
            // An item at or beyond the sample count becomes -1 before the lookup.
            if (item >= sampleCount) item = -1;
            sample = chart.getSample(0, item);
          }
        }
        else // multi series total values
        {
          // In multi-series mode the item is a series: sample index -1 stands for all samples of
          // that series.
          sample = new ChartSample(-1);
          sample.setSeries(item);
        }
        belowLabelSelected = true;
        // Sends the hover indices to the overlays from last to first. Each overlay keeps the mouse
        // coordinate along the sample axis and gets -1 on the other axis, so its floating label
        // centres on its own data.
        if (sample != null && overlayRenderers != null)
        {
          for (int i = overlayRenderers.size() - 1; i >= 0; --i)
          {
            ChartRenderer ren = (ChartRenderer)overlayRenderers.elementAt(i);
            if (ren != null) 
            {
              ren.mouseOverSampleIndex = sample.getIndex();
              ren.mouseOverSeriesIndex = sample.getSeries();
              if (gridAlignment == 1)
              {
                ren.mousePosition.x = mousePosition.x;
                ren.mousePosition.y = -1;
              }
              else
              {
                ren.mousePosition.x = -1;
                ren.mousePosition.y = mousePosition.y;
              }
            }
          }
        }
      }
    }
    if (sample == null)
    {
      if (barBounds != null)
      {
        // Scans only the visible window: visibleSamples[0] is the first visible sample and
        // visibleSamples[1] is how many are shown, capped by the sample count.
        int sCount = Math.min(sampleCount,chart.visibleSamples[1]);
        int samp = chart.visibleSamples[0];
        int sampO = samp+sCount;        
        while (sample == null && sCount != 0) 
        {
          int s = 0;
          // Rows scan samples upward from the first visible one; columns scan from the last one
          // down. For example, with samp=2 and sCount=3, rows check 2,3,4 and columns check 4,3,2.
          // Each order is the reverse of the paint order in paintBars, so the bar drawn on top is
          // hit first.
          if (gridAlignment == 0)
            s = sampO-sCount;
          else
            s = samp+sCount-1;
          --sCount;
          int i = seriesCount;
          while (sample == null && i != 0) 
          {
            int series;
            // Series order also reverses paintBars. Stacked bars check the top series first, depth
            // bars check series 0 (the front one) first, and side-by-side bars check whichever
            // series was painted last for that alignment.
            if (barType == 1) 
              series = i-1;
            else if (barType == 2) 
              series = seriesCount - i;
            else
              if (gridAlignment == 0)
                series = seriesCount - i;
              else
                series = i-1;            
            --i;
            ChartSample ss = chart.getSample(series, s);
            Rectangle r = null;
            // A missing rectangle or an index beyond the array is swallowed and that series is
            // skipped.
            try { r = new Rectangle(barBounds[series][s]); }
            catch (NullPointerException ex) { }
            catch (IndexOutOfBoundsException ex) { }
            if (r == null) continue;
            // Works on a copy so that widening the hit area never changes the cached bar.
            Rectangle _r = new Rectangle(r);   
            
            //enlarge bars thinner than 3 pixels
            boolean isStackSingle = false;
            // Segments of a stack touch their neighbours, so they are not widened. Widening them
            // would steal clicks from the adjacent segment.
            if (barType == 1 && seriesCount > 1) isStackSingle = true;
            if (!isStackSingle) 
            {
              if (gridAlignment == 1 && _r.height < 3) 
              {
                // A thin bar gets a 6-pixel hit band. For a 1-pixel column at y=100, y moves up by
                // 2 to 98, so the band covers 98..104.
                _r.y -= (3-_r.height); _r.height = 6;
              }
              else if (gridAlignment == 0 && _r.width < 3) 
              {
                _r.x -= (3-_r.width); _r.width = 6;
              }
            }
            
            if (_r.contains(pt)) 
            {
              sample = chart.getSample(series, s);
            }
            // In 3D the top and side faces are clickable too, but only after the front face
            // missed.
            if (sample == null && display3dOn) 
            {
              double range = chart.getRange(0), lowerRange = chart.getLowerRange(0);
              // Inside a stacked column, top faces above series 0 count only when the value's sign
              // matches the direction the axis grows. Otherwise that face lies under the next
              // segment.
              boolean yC = gridAlignment == 1 && barType == 1 && series != 0;
              if ((!yC | (range > lowerRange && chart.getSampleValue(series, s) > 0) 
                | (range < lowerRange && chart.getSampleValue(series, s) < 0)) && getTopFace(r, series).contains(pt))
                  sample = ss;
              // Inside stacked rows, side faces beyond series 0 are excluded for the same reason.
              yC = gridAlignment == 0 && barType == 1 && series != 0;
              if (!yC && getSideFace(r, series).contains(pt))
                  sample = ss;
            }      
          }
        }
      }
    }
    if (sample != null)
    {
      mouseOverSampleIndex = sample.getIndex();
      mouseOverSeriesIndex = sample.getSeries();
      // Keeps the caller's Point object itself rather than a copy.
      mousePosition = pt; //used for paintFloatingLabel()
      // A hit through a label clears the coordinate across the bar axis. paintFloatingLabel reads
      // a negative value there as "centre on the bar".
      if (belowLabelSelected)
      {
        if (gridAlignment == 1)
          mousePosition.y = -1;
        else
          mousePosition.x = -1;
      }
    }
    else
    {
      // A miss clears both indices, so no floating label is painted.
      mouseOverSampleIndex = -1;
      mouseOverSeriesIndex = -1;
    }
    return sample;
  }
  protected final void render(Graphics g)
  {
    render(g, !chart.isServletModeOn());
  }
  /**
   * Paints the grid, then the below-bar labels. If this chart shows none, the first overlay chart
   * that shows some paints its own and the loop stops, so at most one set is painted.
   */
  protected final void paintGrid(Graphics g, Grid grd, Rectangle r) 
  {   
    gridRenderer.paintGrid(g, grd, r);   
    if (isAnyBelowLabelsOn())
      paintBelowSampleLabels(g, r);
    else
    {
      for (int i = 0; i < overlayRenderers.size(); ++i)
      {
        ChartRenderer ren = (ChartRenderer)overlayRenderers.elementAt(i);
        if (ren != null && ren.chart instanceof Chart 
          && ren.isAnyBelowLabelsOn())
        {
          ren.paintBelowSampleLabels(g, r);
          return;
        }
      }
    }
  }
  /**
   * Bars first, then the 3D zero lines, then labels, so that labels stay on top. Zero lines are
   * drawn only by a top-level renderer, which keeps overlays from drawing them twice.
   */
  protected final void renderData(Graphics g, Rectangle r1, Rectangle r2) 
  {
    paintBars(g, r1);
    if (display3dOn && parentRenderer == null)
      for (int i = chart.getRangeCount() - 1; i >= 0; --i)
        paintZeroLine3d(g, r1, i);
    paintBarLabels(g, r1); //values, series and sample labels
  }
  /**
   * Resizes barBounds whenever the series or sample count changes. Existing rectangle objects are
   * kept at indices that still exist, and the remaining slots get empty rectangles.
   * calculateChartData writes into these objects and silently skips missing ones, so this must run
   * before it. With zero samples or zero series nothing changes.
   */
  protected final void checkDataIntegrity()
  {
    int sCount = chart.getSampleCount(), serCount = chart.getSeriesCount();   
    if (sCount == 0 || serCount == 0) return;
    if (barBounds == null || barBounds.length != serCount || barBounds[0].length != sCount) 
    {
      Rectangle[][] oldBounds = new Rectangle[serCount][sCount];
      for (int i = 0; i < serCount; ++i) 
        for (int j = 0; j < sCount; ++j) 
          if (barBounds != null && i < barBounds.length && j < barBounds[0].length && barBounds[i][j] != null) 
                 oldBounds[i][j] = barBounds[i][j];
      barBounds = oldBounds;
    }
    for (int j = 0; j < sCount; ++j) 
      for (int i = 0; i < serCount; ++i) 
        if (barBounds[i][j] == null)
          barBounds[i][j] = new Rectangle();
  }
  /**
   * Converts every sample value into a pixel rectangle. It walks samples in order and advances a
   * running position p across each sample slot. The work is skipped unless the chart flags a
   * recalculation or servlet mode is on, and the flag is cleared at the end.
   */
  protected final void calculateChartData(Rectangle r1, Rectangle r2)
  {
    if (!chart.needChartCalculation && !chart.isServletModeOn()) return;
    gridAlignment = chart.getGridAlignment();
    barType = chart.getBarType();
    display3dOn = chart.is3DModeOn();
    // Zero lines are computed first because they are the baseline every bar grows from.
    gridRenderer.calculateZeroLines(chart.getGrid(), r1);
    int sCount = getSampleCount(), serCount = getSeriesCount();

    barWidthFraction = chart.getBarWidth();
    // These defaults are used when there are no samples or series; both loops then do nothing.
    double spacing = 0, barSpacing = r2.width;
    // The slot per sample is the graph extent divided by the sample count. Example: width 400 and
    // 4 samples give a slot of 100; a fraction of 0.8 gives 80 of bar; side by side with 2 series
    // gives 40 per bar. The gap s is 20, and p starts at r2.x + 10.
    if (sCount > 0 && serCount > 0) 
    {
      if (gridAlignment == 1)
        spacing = (r2.width)/(double)sCount;
      else
        spacing = (r2.height)/(double)sCount;
      barSpacing = spacing*barWidthFraction;
      if (barType == 0)
        barSpacing /= serCount;
    }
    double s = spacing*(1-barWidthFraction), p;
    
    if (gridAlignment == 1)
    {
      p = r2.x + s/2;
      // In 3D the front faces start shifted back by the depth, so the depth faces end inside the
      // grid.
      if (display3dOn) p -= depth3dPoint.x;
    }
    else
    {
      p = r2.y + s/2;
      if (display3dOn) p -= depth3dPoint.y;
    }
    if (gridAlignment == 1)
    {
      // For side-by-side bars p advances by one bar per series. Stacked and depth bars share one
      // x, and p moves only after the last series. In every case p then adds the gap, so each
      // sample consumes exactly one slot.
      for (int i = 0; i < sCount; ++i) //columns
      {
        for (int j = 0; j < serCount; ++j) //series
        {
          Rectangle barBounds2d = new Rectangle();
          //x
          if (p >= 0) 
          {
            barBounds2d.x = (int)(p + 0.5);
            barBounds2d.width = (int)(barSpacing + 0.5);
          }
          else
          {
            barBounds2d.x = (int)(p - 0.5);
            barBounds2d.width = (int)(barSpacing - 0.5);
          }
          // A bar is never narrower than 1 pixel.
          barBounds2d.width = Math.max(1, barBounds2d.width); //always > 0;
          //y
          boolean yC = barType == 1;
          // Each series may map to its own value range, and each range has its own zero line and
          // scale.
          int rangeNo = chart.getSeriesRange(j);
          double range = chart.getRange(rangeNo), lowerRange = chart.getLowerRange(rangeNo);
          double currentRange = chart.getCurrentRange(rangeNo), currentLowerRange = chart.getCurrentLowerRange(rangeNo);
          int zeroLine = gridRenderer.zeroLine[rangeNo];
          double value = chart.getSampleValue(j, i), v;
          if (value >= 0)
          {
            if (range > lowerRange)
            {
              v = value/currentRange * (zeroLine-r2.y);
            }
            else
            {
              // With an inverted axis (range not above lowerRange), positive values are scaled
              // against the space below the zero line, and the bar keeps y at the zero line.
              v = value/currentLowerRange * (r2.y+r2.height-zeroLine);
            }
            barBounds2d.height = (int)(v + 0.5);
            barBounds2d.y = zeroLine;
            if (range > lowerRange)
            {
              barBounds2d.y -= barBounds2d.height;
            }
            // A stacked segment starts where the positive values of the earlier series end. For
            // example, series values 10 and 15 below it put this segment 25 units above the zero
            // line.
            if (yC && j > 0) 
            {
              double bH = 0;
              for (int k = 0; k < j; ++k) 
              {
                double y = chart.getSampleValue(k, i);
                if (y >= 0) bH += y;
              }
              if (range > lowerRange)
                bH = bH/currentRange * (zeroLine-r2.y);
              else
                bH = -(bH/currentLowerRange) * (r2.y+r2.height-zeroLine);
              double y = zeroLine - bH;
              if (range > lowerRange) y -= v;
              // Rounds the top edge and then derives the height from the unrounded bottom, so
              // adjacent stacked segments meet without gaps or overlaps.
              barBounds2d.y = (int)(y < 0 ? y - 0.5 : y + 0.5);
              double h = v + y - barBounds2d.y;
              barBounds2d.height = (int)(h < 0 ? h - 0.5 : h + 0.5);
            } 
            // Clips a bar that would reach past the bottom of the graph.
            if (barBounds2d.y+barBounds2d.height > r2.y + r2.height)
               barBounds2d.height -= barBounds2d.y+barBounds2d.height-(r2.y + r2.height);
          }
          else
          {
            // Negative values use the other side of the zero line with the opposite scale.
            if (range > lowerRange)
            {
              v = value/currentLowerRange * (r2.y+r2.height-zeroLine);
            }
            else
            {
              v = value/currentRange * (zeroLine-r2.y);
            }
            barBounds2d.height = (int)( v + 0.5 );
            barBounds2d.y = zeroLine;
            if (range < lowerRange)
            {
              barBounds2d.y -= barBounds2d.height;
            }
            // A negative stacked segment continues below the sum of the earlier negative values
            // only; positive values of other series do not move it.
            if (yC && j > 0) 
            {
              double bH = 0;
              for (int k = 0; k < j; ++k) 
                if (chart.getSampleValue(k, i) < 0)
                  bH += chart.getSampleValue(k, i);
              if (range > lowerRange)
                bH = bH/currentLowerRange * (r2.y+r2.height-zeroLine);
              else
                bH = -(bH/currentRange) * (zeroLine-r2.y);
              double y = zeroLine + bH;
              if (range < lowerRange) y -= v;
              barBounds2d.y = (int)(y < 0 ? y - 0.5 : y + 0.5);
              double h = v + y - barBounds2d.y;
              barBounds2d.height = (int)(h < 0 ? h - 0.5 : h + 0.5);
            } 
            // Clips a bar that would reach above the top of the graph.
            if (barBounds2d.y < r2.y) 
            {
              barBounds2d.height -= r2.y-barBounds2d.y;
              barBounds2d.y = r2.y;
            }
          }
          // The front face moves by the depth's y component to match the start position shifted
          // back at the top of the method.
          if (display3dOn) barBounds2d.y -= depth3dPoint.y;
          //side by side in depth
          if (barType == 2 && display3dOn)
          {
            barBounds2d.x += j * Math.round(depth3dPoint.x/(double)serCount) + 
              Math.round((depth3dPoint.x/(double)serCount) * (1-barWidthFraction) * 0.5); 
            barBounds2d.y += j * Math.round(depth3dPoint.y/(double)serCount) + 
              Math.round((depth3dPoint.y/(double)serCount) * (1-barWidthFraction) * 0.5); 
          }
          //pair up for overlap
          if (display3dOn && this.parentRenderer != null
            && this.parentRenderer instanceof BarChartRenderer && this.parentRenderer.display3dOn)
          {
            BarChartRenderer parent = (BarChartRenderer)this.parentRenderer;
            barBounds2d.x += Math.round((parent.depth3dPoint.x/(double)parent.getSeriesCount()) 
              * ((1-parent.chart.getBarWidth()) * 0.5)); 
            barBounds2d.y += Math.round((parent.depth3dPoint.y/(double)parent.getSeriesCount()) 
              * ((1-parent.chart.getBarWidth()) * 0.5)); 
          }
          if (barType == 0 || (j == serCount-1)) p += barSpacing;
          // Updates the cached rectangle in place. An array that is too small or not yet built is
          // ignored, and this bar keeps its old bounds.
          try 
          {
            barBounds[j][i].x = barBounds2d.x;
            barBounds[j][i].y = barBounds2d.y;
            barBounds[j][i].width = barBounds2d.width;
            barBounds[j][i].height = barBounds2d.height;
          }
          catch (Exception ex) {}
        }
        p += s; //space
      }
    }
    else
    {
      // Rows mirror the column logic with x and y swapped: p runs down the graph, and values
      // extend right of the zero line for a normal axis.
      for (int i = 0; i < sCount; ++i) //rows
      {
        for (int j = 0; j < serCount; ++j) //series
        {
          Rectangle barBounds2d = new Rectangle();
          //y
          if (p >= 0) 
          {
            barBounds2d.y = (int)(p + 0.5);
            barBounds2d.height = (int)(barSpacing + 0.5);
          }
          else
          {
            barBounds2d.y = (int)(p - 0.5);
            barBounds2d.height = (int)(barSpacing - 0.5);
          }
          //x
          int rangeNo = chart.getSeriesRange(j);
          double range = chart.getRange(rangeNo), lowerRange = chart.getLowerRange(rangeNo);
          double currentRange = chart.getCurrentRange(rangeNo), currentLowerRange = chart.getCurrentLowerRange(rangeNo);
          int zeroLine = gridRenderer.zeroLine[rangeNo];
          double value = chart.getSampleValue(j, i), v;
          if (value >= 0)
          {
            if (range > lowerRange)
              v = value/currentRange * (r2.x+r2.width-zeroLine);
            else
              v = value/currentLowerRange * (zeroLine-r2.x);
            barBounds2d.width = (int)( v + 0.5 );
            barBounds2d.x = zeroLine;
            if (range < lowerRange)
              barBounds2d.x -= barBounds2d.width;
            if (barType == 1 && j > 0) 
            {
              double bW = 0;
              for (int k = 0; k < j; ++k) 
                if (chart.getSampleValue(k, i) >= 0)
                  bW += chart.getSampleValue(k, i);
              // In rows, stacked offsets are always scaled with range 0 and its zero line,
              // whatever range the series maps to.
              if (chart.getRange(0) > chart.getLowerRange(0))
                bW = bW/chart.getCurrentRange(0) * 
                  (r2.x+r2.width-gridRenderer.zeroLine[0]);
              else
                bW = -(bW/chart.getCurrentLowerRange(0)) * 
                  (gridRenderer.zeroLine[0]-r2.x);
              double y = gridRenderer.zeroLine[0] + bW;
              if (chart.getRange(0) < chart.getLowerRange(0)) 
                y -= v;
              barBounds2d.x = (int)(y < 0 ? y - 0.5 : y + 0.5);
              double w = v + y - barBounds2d.x;
              barBounds2d.width = (int)(w < 0 ? w - 0.5 : w + 0.5);
            } 
            // Clips a bar that would start left of the graph.
            if (barBounds2d.x < r2.x) 
            {
              barBounds2d.width -= r2.x-barBounds2d.x;
              barBounds2d.x = r2.x;
            }
          }
          else
          {
            if (range > lowerRange)
              v = value/currentLowerRange * (zeroLine-r2.x);
            else
              v = value/currentRange * (r2.x+r2.width-zeroLine);
            barBounds2d.width = (int)( v + 0.5 );
            barBounds2d.x = zeroLine;
            if (range > lowerRange)
              barBounds2d.x -= barBounds2d.width;
            if (barType == 1 && j > 0) 
            {
              double bW = 0;
              for (int k = 0; k < j; ++k) 
                if (chart.getSampleValue(k, i) < 0)
                  bW += chart.getSampleValue(k, i);
              if (chart.getRange(0) > chart.getLowerRange(0))
                bW = bW/chart.getCurrentLowerRange(0) * 
                  (gridRenderer.zeroLine[0]-r2.x);
              else
                bW = -(bW/chart.getCurrentRange(0)) * 
                  (r2.x+r2.width-gridRenderer.zeroLine[0]);
              double y = gridRenderer.zeroLine[0] - bW;
              if (chart.getRange(0) > chart.getLowerRange(0))
                y -= v;
              barBounds2d.x = (int)(y < 0 ? y - 0.5 : y + 0.5);
              double w = v + y - barBounds2d.x;
              barBounds2d.width = (int)(w < 0 ? w - 0.5 : w + 0.5);
            } 
            // Clips a bar that would end right of the graph.
            if (barBounds2d.x+barBounds2d.width > r2.x + r2.width)
               barBounds2d.width -= barBounds2d.x+barBounds2d.width - (r2.x + r2.width);
          }
          // In rows the depth's x shift is applied per bar; the y shift was already applied to the
          // starting p.
          if (display3dOn) barBounds2d.x -= depth3dPoint.x;
          //side by side in depth
          if (barType == 2 && display3dOn)
          {
            barBounds2d.x += j * Math.round(depth3dPoint.x/(double)serCount) + 
              Math.round((depth3dPoint.x/(double)serCount) * (1-barWidthFraction) * 0.5); 
            barBounds2d.y += j * Math.round(depth3dPoint.y/(double)serCount) + 
              Math.round((depth3dPoint.y/(double)serCount) * (1-barWidthFraction) * 0.5); 
          }
          try 
          {
            barBounds[j][i].x = barBounds2d.x;
            barBounds[j][i].y = barBounds2d.y;
            barBounds[j][i].width = barBounds2d.width;
            barBounds[j][i].height = barBounds2d.height;
          }
          catch (Exception ex) {}
          if (barType == 0 || (j == serCount-1)) p += barSpacing;
        }
        p += s; //space between samples 
      }
    } 
    chart.needChartCalculation = false;
  }
  //paints the bars
  private void paintBars(Graphics g, Rectangle r) 
  {
    int seriesCount = getSeriesCount(), sampleCount = getSampleCount();
    if (r.width < 0 || r.height < 0) return;
    // In 3D the clip reaches back by the depth, so the shifted front faces and their faces stay
    // visible. An overlay on a 3D parent gets a slightly taller clip.
    if (display3dOn)
      g.setClip(r.x - depth3dPoint.x+1, r.y + 1, 
        r.width + depth3dPoint.x-1, r.height - depth3dPoint.y-1);
    else if (parentRenderer != null && ((ChartRenderer)parentRenderer).chart != null && parentRenderer.display3dOn)
      g.setClip(r.x+1, r.y, r.width-1, r.height+1);
    else
      g.setClip(r.x+1, r.y+1, r.width-1, r.height-1);
    // Reads each series' values once for the sign tests in the stacked loops.
    double sContainer[][] = new double[seriesCount][]; //store them in a local variable
    for (int i = 0; i < seriesCount; ++i) 
    {
      sContainer[i] = chart.getSampleValues(i); 
    }    
    // Paints from one sample before the first visible one, so a partly scrolled bar at the edge is
    // still drawn. Example: visibleSamples {5,10} with 30 samples paints samples 4..14. With
    // {0,10} it paints 0..10.
    int si = Math.max(chart.visibleSamples[0]-1,0);   //left/top scroller offset
    int endI = Math.min(si+chart.visibleSamples[1]+1,sampleCount);
    if (gridAlignment == 1)
    {
      // In side-by-side columns, later series are painted over earlier ones. Depth bars paint the
      // deepest series first, so series 0 (the front) covers the rest.
      if (barType == 0) 
      {
        for (int s = si; s < endI; ++s) 
          for (int i = 0; i < seriesCount; ++i) 
          {
            paintBar(g, r, i, s);
          }
      }
      else if (barType == 2) 
      {
        for (int s = si; s < endI; ++s) 
          for (int i = seriesCount-1; i >= 0; --i) 
          {
            paintBar(g, r, i, s);
          }
      }
      else //stacked
      {
        // Stacked columns with a normal axis paint the negatives from the farthest segment upward,
        // then the positives from the zero line up. Every segment is thus drawn after the one
        // below it and covers that segment's 3D top face. An inverted axis flips both passes.
        if (chart.getRange(0) > chart.getLowerRange(0))
        {
          for (int s = si; s < endI; ++s) 
            for (int i = seriesCount-1; i >= 0; --i) 
            {
              try 
              {
                if (sContainer[i][s] < 0) 
                {
                  paintBar(g, r, i, s);
                }
              } 
              catch(IllegalArgumentException ex) { }          
            }
          for (int s = si; s < endI; ++s) 
            for (int i = 0; i < seriesCount; ++i) 
            {
              try 
              {
                if (sContainer[i][s] >= 0) 
                {
                  paintBar(g, r, i, s);
                }
              } 
              catch(IllegalArgumentException ex) { }                    
            }
        }
        else
        {
          for (int s = si; s < endI; ++s) 
            for (int i = seriesCount-1; i >= 0; --i) 
            {
              try 
              {
                if (sContainer[i][s] >= 0) 
                {
                  paintBar(g, r, i, s);
                }
              } 
              catch(IllegalArgumentException ex) { }           
            }
          for (int s = si; s < endI; ++s) 
            for (int i = 0; i < seriesCount; ++i) 
            {
              try 
              {
                if (sContainer[i][s] < 0) 
                {
                  paintBar(g, r, i, s);
                }
              } 
              catch(IllegalArgumentException ex) { }                     
            }
        }
      }
    }
    else
    {
      // Rows are painted from the last sample (lowest on screen) upward, so each row covers the
      // top face of the row beneath it.
      if (barType == 0 || barType == 2) 
      {
        for (int s = endI-1; s >= si; --s) 
          for (int i = seriesCount-1; i >= 0; --i) 
          {
            paintBar(g, r, i, s);
          }
      }
      else //stacked
      {
        // Stacked rows paint left to right, from the farthest negative to the farthest positive
        // segment, so each segment covers its left neighbour's side face. An inverted axis
        // reverses this order.
        if (chart.getRange(0) > chart.getLowerRange(0))
        {
          for (int s = endI-1; s >= si; --s) 
            for (int i = seriesCount-1; i >= 0; --i) 
            { 
              if (sContainer[i][s] < 0) 
              {
                paintBar(g, r, i, s);
              }
            }
          for (int s = endI-1; s >= si; --s) 
            for (int i = 0; i < seriesCount; ++i) 
            {
              if (sContainer[i][s] >= 0) 
              {
                paintBar(g, r, i, s);
              }
            }
        }
        else
        {
          for (int s = endI-1; s >= si; --s) 
            for (int i = seriesCount-1; i >= 0; --i) 
            {
              if (sContainer[i][s] >= 0) 
              {
                paintBar(g, r, i, s);
              }
            }
          for (int s = endI-1; s >= si; --s) 
            for (int i = 0; i < seriesCount; ++i) 
            { 
              if (sContainer[i][s] < 0) 
              {
                paintBar(g, r, i, s);
              }
            }
        }
      } 
    }
    
    if (display3dOn)
    {
      g.setColor(chart.getBackground());
      Polygon p = new Polygon();
      p.addPoint(r.x + r.width, r.y + r.height);
      p.addPoint(r.x + r.width, r.y + r.height - depth3dPoint.y + 1);
      p.addPoint(r.x + r.width - depth3dPoint.x - 1, 
        r.y + r.height - depth3dPoint.y + 1);
      p.xpoints[0] = r.x;
      p.ypoints[0] = r.y;
      p.xpoints[1] = r.x - depth3dPoint.x;
      p.ypoints[1] = r.y;
      p.xpoints[2] = r.x - depth3dPoint.x;
      p.ypoints[2] = r.y - depth3dPoint.y;
      g.setColor(chart.getBackground());
      if (parentRenderer == null) g.setColor(chart.getChartForeground());
    }
  }  
  //paints a single bar
  private void paintBar(Graphics g, Rectangle r, int series, int sample) 
  {
    ChartSample cs = chart.getSample(series, sample);
    int seriesCount = getSeriesCount();
    if (cs == null || cs.value == null || cs.value.isNaN()) return;
    if (cs.getFloatValue() == 0 && barType == 1 && seriesCount > 1) 
      return; //zero bar in stacked bars is not painted
    int rangeNo = chart.getSeriesRange(series);
    double value = cs.getFloatValue();
    double currentRange = chart.getCurrentRange(rangeNo), currentLowerRange = chart.getCurrentLowerRange(rangeNo);
    boolean isInvisibleBar = currentRange > currentLowerRange 
      && (value < currentLowerRange && currentLowerRange > 0 ||
        value > currentRange && currentRange < 0) 
    & currentRange < currentLowerRange 
      && (value < currentLowerRange && currentLowerRange < 0 ||
        value > currentRange && currentRange > 0);
    if (barType != 1 && isInvisibleBar) return;    
    // pX/pY is the depth used to trim the bar against the graph. For depth bars it is reduced by
    // the series' own offset and half of its gap share.
    double pX = depth3dPoint.x, pY = depth3dPoint.y;
    if (barType == 2 && display3dOn)
    {
      pX = depth3dPoint.x - series *
        Math.round(depth3dPoint.x/(double)seriesCount); 
      pY = (depth3dPoint.y - series *
        Math.round(depth3dPoint.y/(double)seriesCount)) - 
        Math.round((depth3dPoint.y/(double)seriesCount) * (1-barWidthFraction) * 0.5); 
      pX -= Math.round((depth3dPoint.x/(double)seriesCount) * (1-barWidthFraction) * 0.5); 
    }    
    Rectangle originalBounds = null;
    if (barBounds != null && series < barBounds.length && barBounds[series] != null 
      && sample < barBounds[series].length)
    {
      // Copies the cached bounds so the 3D trimming below never changes the cached layout.
      originalBounds = new Rectangle(barBounds[series][sample]);
      if (display3dOn)
      {
        // In 3D, trims the bar to the graph area shifted by the depth. Example: r.y 50, pY -10,
        // bar y 40 with height 100; cut = 20, giving y 60 and height 80.
        double cut = r.y - originalBounds.y - pY;
        if (cut > 0) 
        {
          originalBounds.y += Math.round(cut);
          originalBounds.height -= Math.round(cut);
        }
        cut = originalBounds.y + originalBounds.height 
          - (r.y + r.height - pY);
        if (cut > 0) originalBounds.height -= Math.round(cut);
        cut = originalBounds.x + originalBounds.width 
          - (r.x + r.width - pX);
        if (cut > 0) originalBounds.width -= Math.round(cut);
        cut = r.x - pX - originalBounds.x;
        if (cut > 0) 
        {
          originalBounds.x += Math.round(cut);
          originalBounds.width -= Math.round(cut);
        }
      }
    }
    // The bar is painted only if its trimmed rectangle overlaps the graph area shifted by the
    // depth.
    boolean visible = false;
    if (originalBounds != null)
      visible = originalBounds.x <= r.x + r.width - 
        (display3dOn ? Math.round(pX) : 0) &
        originalBounds.x + originalBounds.width >= r.x - 
        (display3dOn ? Math.round(pX) : 0) &
        originalBounds.y + originalBounds.height >= r.y -
        (display3dOn ? Math.round(pY) : 0) &
        originalBounds.y <= r.y + r.height - 
        (display3dOn ? Math.round(pY) : 0);
    if (visible) 
    {
      boolean selectedElement;
      if (cs != null) 
        selectedElement = cs.isSelected();
      else
        selectedElement = false;
      // Bar shape 1 is drawn as a cylinder; any other value is drawn as a flat block.
      if (chart.getBarShape() == 1)
      {
        paintCylinderBar((Graphics2D)g, originalBounds, series, sample, selectedElement);
      }
      else
        paintBlockBar((Graphics2D)g, r, originalBounds, series, sample, selectedElement);
    } 
  }
  //paints a block bar
  public final void paintBlockBar(Graphics2D g, Rectangle r, 
    Rectangle r2, int series, int sample, boolean selectedElement) 
  {
    Color fColor = chart.getChartForeground();   
    Color barColor = chart.getBarOutlineColor();
    Color sampleColor = chart.getSampleColor(0);
    Color sCo2 = chart.getSampleColor2(0); //secondary color for gradient
    // Colours come from the series when there are several series or multi-series mode is on. In
    // multi-colour mode they come from the sample; otherwise colour 0 is used.
    if (getSeriesCount() > 1 || barType == 1 && getSeriesCount() > 1 
      || chart.multiSeriesOn)
    {
      sampleColor = chart.getSampleColor(series);     
      sCo2 = chart.getSampleColor2(series);
    } 
    else if(chart.isMultiColorOn()) 
    {
      sampleColor = chart.getSampleColor(sample);
      sCo2 = chart.getSampleColor2(sample);
    }
    // Without a secondary colour, both gradient ends share the same colour, so the fill is flat.
    if (sCo2 == null) sCo2 = sampleColor;
    GradientPaint gradientPaint;
    // Columns shade from the primary colour at the bottom to the secondary colour at the top; rows
    // shade from left to right.
    if (gridAlignment == 1)
    {
      gradientPaint = new GradientPaint(
        0, r2.y + r2.height,
        sampleColor,
        0, r2.y, sCo2);  
    }
    else
    {
      gradientPaint = new GradientPaint(
        r2.x, 0, sampleColor,
        r2.x + r2.width, 0, sCo2);         
    }
    g.setPaint(gradientPaint);   
    g.fillRect(r2.x, r2.y, r2.width, r2.height);
    // The outline uses the bar outline colour, or the chart foreground when none is set. The
    // previous colour is restored afterwards. A selected bar gets a second rectangle one pixel
    // inside the first.
    if (chart.isBarOutlineOn())
    {
      Color pen = g.getColor();
      if (barColor != null)
      {
        g.setColor(barColor);
      }
      else
        g.setColor(fColor);
      if (barWidthFraction == 1) 
      {
        g.drawRect(r2.x, r2.y, r2.width, r2.height);
        // A bar 2 pixels high would otherwise get an inner frame of height 0, so it uses 1
        // instead.
        if (selectedElement)
          g.drawRect(r2.x+1,r2.y+1, Math.max(r2.width-2,1), 
            r2.height == 2 ? 1 : r2.height-2);
      }
      else
      {
        // In 3D with gaps between bars, the frame is one pixel narrower so it meets the side
        // face's edge.
        if (display3dOn)
        {
          g.drawRect(r2.x, r2.y, r2.width-1, r2.height);
          if (selectedElement)
            g.drawRect(r2.x+1,r2.y+1, Math.max(r2.width-3,1), 
              r2.height == 2 ? 1 : r2.height-2);
        }
        else
        {
          g.drawRect(r2.x, r2.y, r2.width, r2.height);
          if (selectedElement)
            g.drawRect(r2.x+1,r2.y+1, Math.max(r2.width-2,1), 
              r2.height == 2 ? 1 : r2.height-2);
        }
      }
      g.setColor(pen);

    }
    else if (selectedElement)
    {
      if (barColor != null)
        g.setColor(barColor);
      else
        g.setColor(fColor);
      if (gridAlignment == 1)
        g.drawRect(r2.x,r2.y, r2.width-1, r2.height);
      else
        g.drawRect(r2.x,r2.y, r2.width-1, r2.height-1);
    }
    if (display3dOn)
    {
      paint3dSides(g, r2, selectedElement, series, sample);
    }
  }      
  //paints a cylinder shaped bar
  private void paintCylinderBar(Graphics2D g, Rectangle r, int series, int sample, boolean selectedElement) 
  {
    //color
    Color sampleColor = chart.getSampleColor(0);
    Color sCo2 = chart.getSampleColor2(0); //secondary color for gradient
    if (getSeriesCount() > 1 || barType == 1 
      && getSeriesCount() > 1 || chart.multiSeriesOn) 
    {
      sampleColor = chart.getSampleColor(series); 
      sCo2 = chart.getSampleColor2(series); 
    }
    else if(chart.isMultiColorOn()) 
    {
      sampleColor = chart.getSampleColor(sample);
      sCo2 = chart.getSampleColor2(sample);
    }
    if (sCo2 == null) sCo2 = sampleColor;
    // A selected cylinder is darkened twice to mark it.
    if (selectedElement) 
    {
      sampleColor = getDarker(getDarker(sampleColor));
      sCo2 = getDarker(getDarker(sCo2));
    }
    // Equal colours would give a flat cylinder, so a darker and a brighter variant are derived to
    // keep the curvature visible.
    if (sampleColor.equals(sCo2)) 
    {
      sCo2 = getDarker(getDarker(sampleColor));
      sampleColor = getBrighter(sampleColor);
    }
    //width
    int d3dX = depth3dPoint.x, d3dY = depth3dPoint.y;
    // The depth used here is narrowed by the bar width for overlays and split per series for depth
    // bars.
    if (parentRenderer != null) 
    {
      d3dX = (int)(depth3dPoint.x * barWidthFraction);
      d3dY = (int)(depth3dPoint.y * barWidthFraction);
    }
    if (chart.getBarType() == 2) 
    {
      d3dX = depth3dPoint.x / chart.getSeriesCount();
      d3dY = depth3dPoint.y / chart.getSeriesCount();
    }
    // Moves the cylinder half a depth back, so it stands in the middle of the space its 3D slot
    // reserves.
    if (display3dOn)
    { //push in the middle
      r.x += d3dX / 2;
      r.y += d3dY / 2;
    }    
    // The cyclic gradient starting at one third of the width gives a highlight band across the
    // round body.
    if (chart.getGridAlignment() == 1)
    {
      //gradient to make a 3d cylinder effect
      GradientPaint mGradientPaint = new GradientPaint(
        r.x + r.width/3, 0, sampleColor,
        r.x  + r.width, 0, sCo2, true);
      GradientPaint gradientPaint = new GradientPaint(
        r.x, 0, sampleColor,
        r.x  + r.width, 0, sCo2);
      if (display3dOn)
      {
        // Cap ellipse height is the smaller of (width-4)/2.5 and the depth's height minus 2, and
        // at least 1. Example: width 30 and depth y -12 give min(10, 10) = 10.
        int oHeight = Math.max(1, Math.min((int)((r.width-4)/2.5), -d3dY-2));
        // For a positive value: a brighter bottom ellipse, then its shaded front half, then the
        // body, then the top cap. The body is a rounded rectangle 15 px taller, clipped to the
        // bar, so only its top corners show rounded.
        if (chart.getSampleValue(series, sample) > 0)
        {       
          g.setPaint(new GradientPaint(
            r.x + r.width/3, 0, getBrighter(getBrighter(sampleColor)),
            r.x  + r.width, 0, getBrighter(getBrighter(sCo2)), true));   
          //bottom circle
          g.fillArc(r.x, r.y + r.height - oHeight/2, r.width, oHeight, 0, 360);
          g.setPaint(mGradientPaint);
          g.fillArc(r.x, r.y + r.height - oHeight/2, r.width, oHeight, 0, -180);
          g.setPaint(mGradientPaint);
          Shape clip = g.getClip();
          g.setClip(r.x, r.y, r.width, r.height+1);
          g.fillRoundRect(r.x, r.y, r.width, r.height+15, 5,15);
          // The previous clip is restored before the cap is drawn, so the cap can extend above the
          // bar.
          g.setClip(clip);
          //cylinder top
          g.fillArc(r.x+2, r.y - oHeight/2, r.width-4, oHeight, 0, 180); 
          g.setColor(sampleColor);
          g.fillArc(r.x+2, r.y - oHeight/2, r.width-4, oHeight, 0, 360); 
        }
        else
        {
          g.setPaint(new GradientPaint(
            r.x + r.width/3, 0, getBrighter(getBrighter(sampleColor)),
            r.x  + r.width, 0, getBrighter(getBrighter(sCo2)), true));   
          g.fillArc(r.x+2, r.y + r.height - oHeight/2, r.width-4, oHeight, 0, 360);
          g.setPaint(mGradientPaint);
          g.fillArc(r.x+2, r.y + r.height - oHeight/2, r.width-4, oHeight, 0, -180);
          g.setPaint(mGradientPaint);
          Shape clip = g.getClip();
          g.setClip(r.x, r.y, r.width, r.height+1);
          g.fillRoundRect(r.x, r.y - 13, r.width, r.height+15, 5,15);
          g.setClip(clip);
          g.fillArc(r.x, r.y - oHeight/2, r.width, oHeight, 0, 180); 
          g.setColor(sampleColor);
          g.fillArc(r.x, r.y - oHeight/2, r.width, oHeight, 0, 360); 
        }
      }
      else
      {
        g.setPaint(mGradientPaint);
        g.fillRect(r.x, r.y, r.width, r.height); //body
        g.setPaint(gradientPaint);
        g.drawLine(r.x, r.y, r.x  + r.width - 1, r.y); //mask top
        g.drawLine(r.x, r.y  + r.height, r.x  + r.width - 1, r.y + r.height); //mask bottom
      }
    }
    else
    {
      GradientPaint mGradientPaint = new GradientPaint(
        0, r.y + r.height/3, sampleColor,
        0, r.y + r.height, sCo2, true);   
      GradientPaint gradientPaint = new GradientPaint(
        0, r.y, sampleColor,
        0, r.y + r.height, sCo2);
      if (display3dOn)
      {
        // Cap ellipse width is the smaller of (height-4)/1.8 and the depth's x minus 2, and at
        // least 1.
        int oWidth = Math.max(1, Math.min((int)((r.height-4)/1.8), d3dX-2));
        if (chart.getSampleValue(series, sample) > 0)
        {       
          g.setPaint(mGradientPaint);   
          //bottom circle
          g.fillArc(r.x-oWidth/2, r.y, oWidth, r.height, 0, 360);         
          g.fillArc(r.x-oWidth/2, r.y, oWidth, r.height, -90, -180);
          g.setPaint(mGradientPaint);
          Shape clip = g.getClip();
          g.setClip(r.x, r.y, r.width+1, r.height);
          g.fillRoundRect(r.x-14, r.y, r.width+15, r.height, 15,5);
          g.setClip(clip);
          //cylinder top
          g.fillArc(r.x+r.width-oWidth/2, r.y+2, oWidth, r.height-4, -90, 180); 
          g.setColor(sampleColor);
          g.fillArc(r.x+r.width-oWidth/2, r.y+2, oWidth, r.height-4, 0, 360); 
        }
        else
        {
          g.setPaint(mGradientPaint);
          g.fillArc(r.x-oWidth/2, r.y+2, oWidth, r.height-4, -90, -180);
          g.fillArc(r.x-oWidth/2, r.y+2, oWidth, r.height-4, 0, 360);
          g.setPaint(mGradientPaint);
          Shape clip = g.getClip();
          g.setClip(r.x-2, r.y, r.width+2, r.height);
          g.fillRoundRect(r.x-2, r.y, r.width+15, r.height, 15,5);
          g.setClip(clip);
          g.setColor(sampleColor);
          g.fillArc(r.x+r.width-oWidth/2, r.y, oWidth, r.height, 0, 360); 
          g.fillArc(r.x+r.width-oWidth/2, r.y, oWidth, r.height, -90, 180); 
        }
      }
      else
      {
        g.setPaint(mGradientPaint);
        g.fillRect(r.x, r.y, r.width, r.height); //body
        g.setPaint(gradientPaint);
        g.drawLine(r.x, r.y, r.x, r.y  + r.height - 1); //mask left
        g.drawLine(r.x + r.width, r.y, r.x + r.width, r.y  + r.height - 1); //mask right
      }
    }
  } 
  //paints the top and side faces of a 3d bar
  private void paint3dSides(Graphics g, Rectangle r, boolean selected, 
    int series, int sample) 
  {
    Graphics2D g2D = (Graphics2D)g;
    Polygon polygon = getTopFace(r, series), label = getSideFace(r, series);
    Color cc = getDarker(chart.getSampleColor(0));
    Color sCop = getDarker(chart.getSampleColor2(0));
    if (getSeriesCount() > 1 || 
      barType == 1 && getSeriesCount() > 1 || 
      chart.multiSeriesOn)
    {
      cc = getDarker(chart.getSampleColor(series));
      sCop = getDarker(chart.getSampleColor2(series));
    }
    else if (chart.isMultiColorOn())
    {
      cc = getDarker(chart.getSampleColor(sample));
      sCop = getDarker(chart.getSampleColor2(sample));
    }
    if (sCop == null) sCop = cc;
    g.setColor(sCop);
    // Columns fill the top face flat and shade the side face; rows fill the side face flat and
    // shade the top face, so the gradient runs along the bar.
    if (gridAlignment == 1)
    {
      g.fillPolygon(polygon);
      g2D.setPaint(new GradientPaint(
        0, r.y + r.height, cc,
        0, r.y, sCop, true));
      g2D.fillPolygon(label);
    }
    else
    {
      g.fillPolygon(label);
      g2D.setPaint(new GradientPaint(
        r.x, 0, cc,
        r.x + r.width, 0, sCop, true));
      g2D.fillPolygon(polygon);
    }
    Color barColor = chart.getBarOutlineColor();
    if (chart.isBarOutlineOn())
    {
      if (barColor != null)
      {
        g.setColor(barColor);
      }
      else
        g.setColor(chart.getChartForeground());
      // The edges come from the polygon points in the order set by getTopFace and getSideFace:
      // front-left, back-left, back-right, front-right for the top, and front-top, back-top,
      // back-bottom, front-bottom for the side.
      g.drawLine(polygon.xpoints[0], polygon.ypoints[0], 
        polygon.xpoints[1], polygon.ypoints[1]);
      g.drawLine(polygon.xpoints[1], polygon.ypoints[1], 
        polygon.xpoints[2], polygon.ypoints[2]);
      g.drawLine(polygon.xpoints[2]-1, polygon.ypoints[2], 
        polygon.xpoints[3]-1, polygon.ypoints[3]);
      g.drawLine(label.xpoints[1], label.ypoints[1], 
        label.xpoints[2], label.ypoints[2]-1);
      if (gridAlignment == 1)
        g.drawLine(label.xpoints[2]-1, label.ypoints[2], 
          label.xpoints[3]-1, label.ypoints[3]);
      else
        g.drawLine(label.xpoints[2], label.ypoints[2]-1, 
          label.xpoints[3], label.ypoints[3]-1);
      // A selected bar doubles each edge one pixel inward.
      if (selected)
      {
        g.drawLine(polygon.xpoints[0]+1, polygon.ypoints[0], 
          polygon.xpoints[1]+1, polygon.ypoints[1]);
        g.drawLine(polygon.xpoints[1], polygon.ypoints[1]+1, 
          polygon.xpoints[2], polygon.ypoints[2]+1);
        g.drawLine(label.xpoints[0], label.ypoints[0], 
          label.xpoints[1], label.ypoints[1]);
        g.drawLine(label.xpoints[1]-1, label.ypoints[1], 
          label.xpoints[2]-1, label.ypoints[2]);
        if (gridAlignment == 1)
          g.drawLine(label.xpoints[2]-1, label.ypoints[2]-1, 
            label.xpoints[3]-1, label.ypoints[3]-1);
        else
          g.drawLine(label.xpoints[2], label.ypoints[2], 
            label.xpoints[3], label.ypoints[3]);
      }
    }
    else if (selected)
    {
      if (barColor != null)
        g.setColor(barColor);
      else
        g.setColor(chart.getChartForeground());
      g.drawLine(polygon.xpoints[0], polygon.ypoints[0], 
        polygon.xpoints[1], polygon.ypoints[1]);
      g.drawLine(polygon.xpoints[1], polygon.ypoints[1], 
        polygon.xpoints[2], polygon.ypoints[2]);
      g.drawLine(polygon.xpoints[2]-1, polygon.ypoints[2], 
        polygon.xpoints[3]-1, polygon.ypoints[3]);
      g.drawLine(label.xpoints[1], label.ypoints[1], 
        label.xpoints[2], label.ypoints[2]-1);
      if (gridAlignment == 1)
        g.drawLine(label.xpoints[2]-1, label.ypoints[2], 
          label.xpoints[3]-1, label.ypoints[3]);
      else
        g.drawLine(label.xpoints[2], label.ypoints[2]-1, 
          label.xpoints[3], label.ypoints[3]-1);
    }
  }
  //returns the top face of a 3d bar
  private Polygon getTopFace(Rectangle r, int series) 
  { 
    int seriesCount = getSeriesCount();
    int dX = depth3dPoint.x, dY = depth3dPoint.y;
    // Depth bars each take one series' share of the depth, scaled by the width fraction. With full
    // width the last series takes the remainder. Example: depth x 31 and 3 series give 10, 10 and
    // 31-20 = 11.
    if (barType == 2)
    {   
      dX = (int)Math.round(depth3dPoint.x/(double)seriesCount * barWidthFraction); 
      dY = (int)Math.round(depth3dPoint.y/(double)seriesCount * barWidthFraction); 
      if (barWidthFraction == 1 && series == seriesCount - 1) 
      {
        dX = depth3dPoint.x - dX*(seriesCount-1);
        dY = depth3dPoint.y - dY*(seriesCount-1);
      }
    }
    // An overlay on a 3D bar parent uses the parent's per-series depth share times the parent's
    // bar width, which overrides any value set above.
    if (display3dOn && this.parentRenderer != null && this.parentRenderer instanceof BarChartRenderer
      && this.parentRenderer.display3dOn)
    {
      BarChartRenderer parent = (BarChartRenderer)this.parentRenderer;
      dX = (int)Math.round((parent.depth3dPoint.x/(double)parent.getSeriesCount()) 
        * parent.chart.getBarWidth()); 
      dY = (int)Math.round((parent.depth3dPoint.y/(double)parent.getSeriesCount()) 
        * parent.chart.getBarWidth()); 
    }        
    Polygon p = new Polygon();
    p.addPoint(r.x, r.y);
    p.addPoint(p.xpoints[0] + dX, p.ypoints[0] + dY);
    p.addPoint(p.xpoints[1] + r.width, p.ypoints[1]);
    p.addPoint(r.x + r.width, r.y);
    return p;
  }
  //returns the side face of a 3d bar
  private Polygon getSideFace(Rectangle r, int series) 
  { 
    int seriesCount = getSeriesCount();
    int dX = depth3dPoint.x, dY = depth3dPoint.y;
    if (barType == 2)
    {   
      dX = (int)Math.round(depth3dPoint.x/(double)seriesCount * barWidthFraction); 
      dY = (int)Math.round(depth3dPoint.y/(double)seriesCount * barWidthFraction); 
      if (barWidthFraction == 1 && series == seriesCount - 1) 
      {
        dX = depth3dPoint.x - dX*(seriesCount-1);
        dY = depth3dPoint.y - dY*(seriesCount-1);
      }
    }
    if (display3dOn && this.parentRenderer != null && this.parentRenderer instanceof BarChartRenderer
      && this.parentRenderer.display3dOn)
    {
      BarChartRenderer parent = (BarChartRenderer)this.parentRenderer;
      dX = (int)Math.round((parent.depth3dPoint.x/(double)parent.getSeriesCount()) 
        * parent.chart.getBarWidth()); 
      dY = (int)Math.round((parent.depth3dPoint.y/(double)parent.getSeriesCount()) 
        * parent.chart.getBarWidth()); 
    }       
    Polygon p = new Polygon();
    p.addPoint(r.x+r.width, r.y);
    p.addPoint(r.x+dX+r.width, r.y+dY);
    p.addPoint(r.x+dX+r.width, r.y+dY+r.height);
    p.addPoint(r.x+r.width, r.y+r.height);
    return p;
  }
  //paints the 3d zero line of a range
  private void paintZeroLine3d(Graphics g, Rectangle r1, int rangeNo)
  {
    // Clamps the range number into the valid range; a range that is switched off or has no
    // computed zero line is skipped.
    rangeNo = Math.min(chart.getRangeCount()-1, Math.max(0, rangeNo)); 
    if (!chart.isRangeOn(rangeNo) || rangeNo >= gridRenderer.zeroLine.length) 
      return;
    Color rangeColor = rangeNo == 0 ? 
      chart.getChartForeground() : chart.getRangeColor(rangeNo);
    // Range 0 uses the chart foreground and other ranges use their own colour. The translucent
    // version stays in effect only in the rows branch; columns switch back to the full colour.
    g.setColor(new Color(rangeColor.getRed(), rangeColor.getGreen(),
      rangeColor.getBlue(), 64)); //alpha
    int zeroLine = gridRenderer.zeroLine[rangeNo];
    if (gridAlignment == 1)
    {
      // Keeps the line inside the graph even when the zero lies outside the visible range.
      zeroLine = Math.min(Math.max(zeroLine, r1.y), r1.y+r1.height);
      int px = r1.x-depth3dPoint.x, py = zeroLine-depth3dPoint.y;
      g.setColor(rangeColor);
      g.drawLine(px, py, px+r1.width, py);
      g.drawLine(px+r1.width, py, r1.x+r1.width, zeroLine);
    }
    else
    { 
      zeroLine = Math.min(Math.max(zeroLine, r1.x), r1.x+r1.width);
      int py = r1.y-depth3dPoint.y, px = zeroLine-depth3dPoint.x;
      g.drawLine(px, py, px, py+r1.height);
      g.drawLine(px, py, zeroLine, r1.y);
    }
  }
  //paints the value, sample and series labels on and beside the bars
  private void paintBarLabels(Graphics g, Rectangle r1)
  {
    // Widens the clip again, because paintBars narrowed it to the graph area.
    g.setClip(0, 0, 32767, 32767);
    int sCount = getSampleCount(), serCount = getSeriesCount();   
    if (sCount == 0 || serCount == 0) return;
    // Label bounds: yMax is the graph top, yMax3d the bottom shifted by the depth, zeroYMax the
    // left edge shifted by the depth, and zeroXMax the right edge.
    int 
      yMax = r1.y, 
      yMax3d = r1.y+r1.height-(display3dOn ? depth3dPoint.y : 0), 
      zeroYMax = r1.x-(display3dOn ? depth3dPoint.x : 0), //left edge
      zeroXMax = r1.x+r1.width; //right edge   
    Font vf = getFont(ChartStrings.StringTable.get(3098));
    FontMetrics vfm = getFontMetrics(vf);
    int va = getLabelAngle(ChartStrings.StringTable.get(3082));
    int valueAscent = vfm.getAscent();
    int vStyle = chart.getValueLabelStyle();
    Font sf = getFont(ChartStrings.StringTable.get(2585));
    int sa = getLabelAngle(ChartStrings.StringTable.get(2601));
    boolean showSVs = chart.isSampleLabelsOn();
    int sStyle = chart.getSampleLabelStyle();
    Font sef = getFont(ChartStrings.StringTable.get(3066));
    boolean asOn = chart.isSeriesLabelsOn();
    int asStyle = chart.getSeriesLabelStyle();
    //stacked totals are painted once per sample
    boolean valueOffSetOn = 
      ((chart.isValueLabelsOn() && vStyle == 1) 
      | (showSVs && sStyle == 1) 
      | (asOn && asStyle == 1)) 
      && barType == 1 && serCount > 1;

    int si = Math.max(chart.visibleSamples[0]-1,0);   //left/top scroller offset
    int endI = Math.min(si+chart.visibleSamples[1]+1,sCount);
    for (int s = si; s < endI; ++s) 
    {
      // fitCheck is reset only once per sample. A false result carries over to later series of the
      // same sample unless a later check assigns it again.
      boolean fitCheck = true;
      Rectangle barPosition = null, topBarPosition = null;
      for (int series = 0; series < serCount; ++series)
      {
        boolean showValues = chart.isValueLabelsOn(0) || showSVs || asOn;
        if (showValues)
        {
          // Uses the per-series prefix and suffix, or the shared ones when they are missing or
          // when totals are shown.
          String pf = getLabel(ChartStrings.StringTable.get(3154)+series);
          if(pf == null || valueOffSetOn) pf = getLabel(ChartStrings.StringTable.get(3113));
          String ps = getLabel(ChartStrings.StringTable.get(3172)+series);
          if(ps == null || valueOffSetOn) ps = getLabel(ChartStrings.StringTable.get(3130));                     
          double value = 0, sumNValue = 0;

          if (barBounds != null)
          {
            if (series < barBounds.length && barBounds[series] != null
               && s < barBounds[series].length) 
            {
              // A rectangle at or above the origin whose height equals the depth (0 in 2D) counts
              // as not laid out, and that series is skipped.
              barPosition = ((barBounds[series][s].y <= 
                (display3dOn ? -depth3dPoint.y : 0) && barBounds[series][s].height == 
                (display3dOn ? -depth3dPoint.y : 0)) ? null : barBounds[series][s]);                     
            }
            if (barBounds.length > 0 && series < barBounds.length 
              && barBounds[0] != null && s < barBounds[0].length && 
              (barBounds[series][s].x > 0 || barBounds[series][s].width != 0) ) 
            {
              topBarPosition = barBounds[series][s];
            }                
          }
          if (barPosition == null) continue;                
          if (valueOffSetOn && barPosition != null && topBarPosition != null)
          {
            //sum up the positive and negative values of all series
            boolean foundValue = false;
            // Totals add up the valid values by sign. Example: values 5, -2 and 3 give value 8 and
            // sumNValue -2. A sample without any valid value is skipped.
            for (int i = 0; i < serCount; ++i)
            {
              ChartSample cs = chart.getSample(i, s);
              if (cs == null || cs.value == null || cs.value.isNaN()) continue;
              foundValue = true;                
              double v = cs.getFloatValue();
              if (v >= 0) 
                value += v;
              else
                sumNValue += v;             
            }
            if (!foundValue) continue;             
          }
          else
          {
            ChartSample cs = chart.getSample(series, s);
            if (cs == null || cs.value == null || cs.value.isNaN()) continue;
            value = cs.getFloatValue(); 
          }
          //draw label on bar
          if (barPosition != null)
          {
            if (asOn && asStyle == 0 ||
              showSVs && sStyle == 0 ||
              chart.isValueLabelsOn(-1) && vStyle == 0)
            {
              int angle = 0; //default 
              Color labelColor = null;
              Font font = sef; //default
              // Sample label settings override value label font and angle. A series label colour
              // applies only when neither of the others set one.
              if (vStyle == 0 && chart.isValueLabelsOn(series))
              {
                angle = va;
                labelColor = chart.getValueLabelColor(series);
                font = vf;
              }
              if (sStyle == 0 && showSVs)
              {
                angle = sa;
                if (chart.getSampleLabelColor(s) != null)
                  labelColor = chart.getSampleLabelColor(s);  
                font = sf;
              }
              if (asStyle == 0 && asOn && labelColor == null)
              {
                labelColor = chart.getSeriesLabelColor(series);  
              }
              FontMetrics metrics = getFontMetrics(font);
              g.setFont(font);     
              // Without a label colour, picks a contrasting colour from the bar's fill: a channel
              // average above 110 gives black, otherwise white. For example, (200,200,0) averages
              // 133 and gives black.
              if (labelColor == null)
              {
                Color mCo = chart.getSampleColor(0);
                if (chart.isMultiColorOn())
                {
                  if (serCount <= 1 && barType != 1 && !chart.isMultiSeriesOn()) 
                  {
                    mCo = chart.getSampleColor(s);
                  }
                  else
                  {
                    mCo = chart.getSampleColor(series);                    
                  }
                }
                if ((mCo.getRed() + mCo.getGreen() + mCo.getBlue())/3 > 110)
                  g.setColor(Color.black);
                else
                  g.setColor(Color.white);
              }                      
              String label = chart.constructLabel(series, s, 0, asOn, null);
              Dimension labelDim = getLabelSize(label, metrics);
              Dimension angledLabelDim = getAngledLabelSize(labelDim, angle); 
              int bX, bY;
              if (gridAlignment == 1)
              {
                // Centres the label on the column; cylinders are shifted half a depth back, so the
                // label moves with them.
                bX = barPosition.x + barPosition.width/2 - angledLabelDim.width/2 + 1; 
                if (chart.getBarShape() == 1)
                {
                  int pointXGap = depth3dPoint.x;
                  if (chart.getBarType() == 2) 
                    pointXGap = depth3dPoint.x / chart.getSeriesCount();
                  bX += pointXGap / 2;
                }
                  
                // A value on the growing side of the axis is placed just under the bar's top. The
                // baseline is one ascent below the top and is clamped between the graph's top and
                // bottom.
                if (value >= 0 && chart.getRange(0) >= 0 
                  || value < 0 && chart.getLowerRange(0) >= 0)
                {
                  if (angle % 180 == 0)
                  {
                    bY = Math.max(barPosition.y + metrics.getAscent(), r1.y + metrics.getAscent() 
                      - (display3dOn ? depth3dPoint.y : 0));
                    bY = Math.min(bY, r1.y + r1.height - 2 
                      - (display3dOn ? depth3dPoint.y : 0));
                  }
                  else
                  {
                    bY = barPosition.y + 3;
                    if (barType != 2) 
                    {
                      bY = Math.min(bY, r1.y+r1.height-angledLabelDim.height-2
                        -(display3dOn ? depth3dPoint.y : 0));
                      bY = Math.max(bY, r1.y+3-(display3dOn ? depth3dPoint.y : 0));
                    }
                  }
                }
                else
                {
                  // A value on the other side is placed near the bar's bottom, clamped the same
                  // way.
                  if (angle % 180 == 0)
                  {
                    bY = Math.min(barPosition.y + barPosition.height - 2, 
                    r1.y + r1.height - 2 
                        - (display3dOn ? depth3dPoint.y : 0));
                    bY = Math.max(bY, r1.y + angledLabelDim.height - 1 
                        - (display3dOn ? depth3dPoint.y : 0));
                  }
                  else
                  {
                    bY = Math.min(barPosition.y + barPosition.height - angledLabelDim.height - 2,
                      r1.y + r1.height - angledLabelDim.height - 2 
                      - (display3dOn ? depth3dPoint.y : 0));
                    bY = Math.max(bY, r1.y + 3 
                      - (display3dOn ? depth3dPoint.y : 0));
                  }
                }
                // A stacked segment's label is dropped unless it fits fully inside that segment.
                if (barType == 1 && serCount > 1) 
                { //don't paint label if it's outside the bar range
                  if (angle % 180 == 0)
                    fitCheck = bY < barPosition.y + barPosition.height & 
                      bY - metrics.getAscent() >= barPosition.y;
                  else
                    fitCheck = bY + angledLabelDim.height < barPosition.y + barPosition.height & 
                      bY >= barPosition.y;
                }
              }
              else
              {
                // In rows the label is centred vertically and placed at the bar's outer end,
                // clamped inside the graph.
                if (angle % 180 == 0)
                  bY = barPosition.y + barPosition.height/2 
                    + angledLabelDim.height/2 - 1;
                else
                  bY = barPosition.y + barPosition.height/2
                    - angledLabelDim.height/2 + 1;
                if (value >= 0 && chart.getRange(0) >= 0 
                  || value < 0 && chart.getLowerRange(0) >= 0)
                {
                  bX = Math.min(Math.max(barPosition.x + barPosition.width - 
                    angledLabelDim.width-1, r1.x + 2 
                    - (display3dOn ? depth3dPoint.x : 0)), 
                    r1.x+r1.width-angledLabelDim.width-1
                    -(display3dOn ? depth3dPoint.x : 0));
                }
                else
                {
                  bX = Math.min(Math.max(barPosition.x + 2, 
                    r1.x + 2 - (display3dOn ? depth3dPoint.x : 0)), 
                    r1.x+r1.width-angledLabelDim.width-1
                    -(display3dOn ? depth3dPoint.x : 0)); 
                }
                if (barType == 1 && serCount > 1) 
                { //don't paint label if it's outside the bar range
                  fitCheck = bX > barPosition.x & bX + angledLabelDim.width <= 
                    barPosition.x + barPosition.width;
                }
              }
              // Drops any label whose centre falls outside the graph across the sample axis.
              if (gridAlignment == 1)
              {
                if (  bX + angledLabelDim.width/2 < zeroYMax - 3 || 
                  bX + angledLabelDim.width/2 > zeroXMax + 3 
                  - (display3dOn ? depth3dPoint.x : 0))
                  fitCheck = false;
              }   
              else if (angle % 180 == 0)
              {
                if (  bY - metrics.getHeight()/2 > yMax3d 
                  || bY - metrics.getHeight()/2 < yMax - 3 
                  - (display3dOn ? depth3dPoint.y : 0))
                  fitCheck = false;
              }
              else
              {
                if ( bY + angledLabelDim.height/2 > yMax3d
                  || bY + angledLabelDim.height/2 < yMax - 3
                  - (display3dOn ? depth3dPoint.y : 0))
                  fitCheck = false;                    
              }
              if (fitCheck)
              {
                g.setColor(labelColor);
                paintLabel(g, label, bX, bY, labelDim, 0, angle, false);
              }           
            }
          }  
          
          //draw label beside the bar
          if (barPosition != null)
          {
            // Beside labels; with totals they are drawn only for the last series, so once per
            // sample.
            if ((asOn && asStyle == 1 ||
              showSVs && sStyle == 1 ||
              chart.isValueLabelsOn(-1) && vStyle == 1)
              && (!valueOffSetOn || series >= serCount - 1))
            {          
              if (valueOffSetOn)                
              { //find the outermost bars of the stack
                // Finds the outer ends of the whole stack. In columns, barPosition is the highest
                // top and topBarPosition the lowest bottom; in rows, barPosition reaches farthest
                // right and topBarPosition farthest left within the graph.
                for (int i = 0; i < barBounds.length; ++i)
                {
                  Rectangle r = barBounds[i][s];
                  if (r == null) continue;
                  if (gridAlignment == 1)
                  {
                    if (r.y + r.height > topBarPosition.y + topBarPosition.height)
                        topBarPosition = r;   
                    if ((r.y < barPosition.y || 
                      barPosition.y + barPosition.height + (display3dOn ? depth3dPoint.y : 0) == 0)
                      && (r.height > 0 || r.y != yMax - (display3dOn ? depth3dPoint.y : 0))) 
                        barPosition = r;
                  }
                  else
                  {
                    if (r.x < topBarPosition.x && r.x >= zeroYMax)
                      topBarPosition = r;
                    if (r.x + r.width > barPosition.x + barPosition.width) 
                      barPosition = r;
                  }
                }
              }
              int angle = 0;
              Color labelColor = null;
              Font font = null;
              if (vStyle == 1 && chart.isValueLabelsOn(series))
              {
                angle = va;
                labelColor = chart.getValueLabelColor(series);
                font = vf;
              }
              if (sStyle == 1 && showSVs)
              {
                angle = sa;
                if (chart.getSampleLabelColor(s) != null)
                  labelColor = chart.getSampleLabelColor(s);  
                font = sf;
              }
              if (asStyle == 1 && asOn)
              {
                if (font == null) font = sef;
                if (labelColor == null)
                  labelColor = chart.getSeriesLabelColor(series);  
              }                    
              // Falls back to the chart foreground and to a plain 11-point font when nothing else
              // sets them.
              if (labelColor == null)
                labelColor = chart.getChartForeground();  
              if (font == null) 
                font = new Font(ChartStrings.StringTable.get(3191), Font.PLAIN, 11);
              FontMetrics metrics = getFontMetrics(font);
              g.setFont(font);
              String label = chart.constructLabel(series, s, 1, asOn, null);
              String negativeLabel = "";
              Dimension labelDim2 = null, angledLabelDim2 = null;
              // A total label is the sample label, then a separator when a value follows, then
              // prefix, number and suffix. The negative total is built the same way and measured
              // with the value font.
              if (valueOffSetOn)
              { //totals of the stack
                angle = va;
                g.setFont(vf);
                String number = chart.formatSeriesNumber(series, value);
                String positiveLabel = pf != null ? pf + number : number;
                if (ps != null) positiveLabel = positiveLabel + ps;
                String sLabel = "";
                if (showSVs && sStyle == 1) 
                {
                  sLabel = chart.getSampleLabel(s);
                  if (sLabel != null && !sLabel.endsWith(ChartStrings.StringTable.get(3148)) && positiveLabel != null
                     && chart.isValueLabelsOn() && vStyle == 1)
                    sLabel = sLabel + ChartStrings.StringTable.get(3150);
                }
                label = sLabel;
                if (chart.isValueLabelsOn() && vStyle == 1)
                {
                  if (label == null)
                    label = positiveLabel;
                  else
                    label = label + positiveLabel;
                }
                if (sumNValue < 0)
                {
                  if (chart.isValueLabelsOn() && vStyle == 1)
                  {
                    String negativeNumber = chart.formatSeriesNumber(series, sumNValue);
                    negativeLabel = pf != null ? pf + negativeNumber : negativeNumber;
                    if (ps != null) negativeLabel = negativeLabel + ps;
                  }
                  if (sLabel != null) negativeLabel = sLabel + negativeLabel;
                  labelDim2 = getLabelSize(negativeLabel, getFontMetrics(vf));
                  angledLabelDim2 = getAngledLabelSize(labelDim2, angle);
                }
              }
              Dimension labelDim = getLabelSize(label, metrics);
              Dimension angledLabelDim = getAngledLabelSize(labelDim, angle); 

              // A value on the growing side is placed above (columns) or right of (rows) the bar,
              // clamped inside the graph.
              if (value >= 0 && chart.getRange(0) >= 0 
                || value < 0 && chart.getLowerRange(0) >= 0)
              {
                int bX, bY;
                if (gridAlignment == 1)
                {
                  bX = barPosition.x + barPosition.width/2 - angledLabelDim.width/2; //center
                  if (angle % 180 == 0)
                  {
                    bY = barPosition.y - 2 - angledLabelDim.height + metrics.getHeight() - metrics.getDescent();
                    bY = Math.max(yMax - 2 - angledLabelDim.height + metrics.getHeight() - metrics.getDescent(), bY);
                    bY = Math.min(yMax3d - 2 - angledLabelDim.height + metrics.getHeight() - metrics.getDescent(), bY);
                  }
                  else
                  {
                    bY = Math.min(Math.max(barPosition.y - 2 - angledLabelDim.height,
                      yMax - angledLabelDim.height - 2), yMax3d - angledLabelDim.height - 2);
                  }
                  // Angled text is aligned to the right or left edge of the bar instead of its
                  // centre, depending on the angle.
                  if (angle % 180 > 0 && angle % 180 < 90) 
                    bX = barPosition.x + barPosition.width - angledLabelDim.width+1;
                  else if (angle % 180 > 90) 
                    bX = barPosition.x-1;                    
                  // In 3D, a single series or a total label is moved onto the top face by the
                  // depth, but never above the graph top.
                  if (display3dOn && (serCount == 1 || valueOffSetOn))
                  { //move the label onto the 3d top
                    int shiftedY = bY + depth3dPoint.y;
                    bX += depth3dPoint.x;
                    if (angle % 180 == 0)
                      bY = Math.max(yMax - 2, shiftedY);
                    else
                      bY = Math.max(yMax - angledLabelDim.height - 2, shiftedY);
                  }
                  if (bX + angledLabelDim.width/2 < zeroYMax - 3 
                    || bX + angledLabelDim.width/2 > zeroXMax + 3)
                    fitCheck = false;
                }
                else
                {
                  if (angle % 180 == 0)
                    bY = barPosition.y + barPosition.height/2 + angledLabelDim.height/2 - 1;
                  else
                    bY = barPosition.y + barPosition.height/2 - angledLabelDim.height/2 + 1;
                  // In rows the label starts 3 px right of the bar, clamped between the left edge
                  // and 3 px past the right edge.
                  int xpos = barPosition.x + barPosition.width + 3; //to the right
                  bX = Math.max(zeroYMax + 3, Math.min(r1.x + r1.width + 3, xpos));
                  if (display3dOn && (serCount == 1 || valueOffSetOn))
                  { //move the label beside the 3d side
                    bY += depth3dPoint.y;
                    bX = Math.min(r1.x + r1.width + 3, bX + depth3dPoint.x);
                  }
                  if (angle % 180 == 0)
                  {
                    if (  bY - metrics.getHeight()/2 < yMax - 3 || 
                      bY - metrics.getHeight()/2 > yMax3d )
                      fitCheck = false;
                  }
                  else if (  bY + angledLabelDim.height/2 < yMax - 3 || 
                    bY + angledLabelDim.height/2 > yMax3d )
                    fitCheck = false;
                }
                // A stack that has only negative values would show a positive total of 0, so that
                // label is skipped.
                if (fitCheck && (value != 0 || !(sumNValue < 0)))
                {
                  g.setColor(labelColor);
                  paintLabel(g, label, bX, bY, labelDim, 0, angle, false);
                }
              }
              // Switches to the negative total for the placement below or left of the stack.
              if (valueOffSetOn && sumNValue < 0)
              { //continue with the negative total
                value = sumNValue;
                label = negativeLabel;
                labelDim = labelDim2;
                angledLabelDim = angledLabelDim2;
              }
              // A value on the other side of the axis goes below (columns) or left of (rows) the
              // outermost bar.
              if (value < 0 && chart.getLowerRange(0) < 0 ||  
                value >= 0 && chart.getRange(0) < 0) 
              {
                int bX, bY;
                if (gridAlignment == 1)
                {
                  bX = topBarPosition.x + topBarPosition.width/2 - angledLabelDim.width/2; //center
                  if (angle % 180 == 0)
                  {
                    bY = Math.max(Math.min(yMax3d + valueAscent,
                      topBarPosition.y + topBarPosition.height + valueAscent),
                      display3dOn ? yMax - depth3dPoint.y + valueAscent : yMax + valueAscent);
                  }
                  else
                  {
                    bY = Math.max(Math.min(yMax3d + 3, topBarPosition.y + topBarPosition.height + 3),
                      display3dOn ? yMax - depth3dPoint.y + 2 : yMax + 2);
                  }
                  if (angle % 180 > 0 && angle % 180 < 90) 
                    bX = barPosition.x + barPosition.width - angledLabelDim.width+1;
                  else if (angle % 180 > 90) 
                    bX = barPosition.x-1;                    
                  if (bX + angledLabelDim.width/2 < zeroYMax - 3 
                    || bX + angledLabelDim.width/2 > zeroXMax + 3)
                    fitCheck = false;
                }
                else
                {
                  if (angle % 180 == 0)
                    bY = topBarPosition.y + barPosition.height/2 + angledLabelDim.height/2 - 1;
                  else
                    bY = topBarPosition.y + barPosition.height/2 - angledLabelDim.height/2 + 1;
                  int xpos = topBarPosition.x - angledLabelDim.width-3;
                  bX = Math.max(zeroYMax - labelDim.width-3, xpos);
                  bX = Math.min(zeroYMax+r1.width - labelDim.width-3, bX);
                  if (angle % 180 == 0)
                  {
                    if (  bY - metrics.getHeight()/2 < yMax - 3 || 
                      bY - metrics.getHeight()/2 > yMax3d )
                      fitCheck = false;
                  }
                  else if (  bY + angledLabelDim.height/2 < yMax - 3 || 
                    bY + angledLabelDim.height/2 > yMax3d )
                    fitCheck = false;
                }
                if (fitCheck)
                {
                  g.setColor(labelColor);
                  paintLabel(g, label, bX, bY, labelDim, 0, angle, false);
                }
              }
            }
          }
        }
      }
    }
  }
  /**
   * Paints sample or bar labels under the columns, or left of the rows, one label per visible
   * sample. Bar labels, when switched on, replace sample labels and their font and angle.
   */
  final void paintBelowSampleLabels(Graphics g, Rectangle r) 
  {
    // Sample labels below (style 2 or 4) or bar labels.
    if (!((chart.sampleLabelsOn && chart.sampleLabelStyle == 2)
    | (chart.sampleLabelsOn && chart.sampleLabelStyle == 4)
    | chart.barLabelsOn)) return;
    String labels[] = chart.getSampleLabels();
    if (chart.barLabelsOn) labels = chart.getBarLabels();
    if (labels == null) return;
    Font font = getFont(ChartStrings.StringTable.get(2585));
    int angle = getLabelAngle(ChartStrings.StringTable.get(2601));
    if (chart.barLabelsOn) 
    {
      font = getFont(ChartStrings.StringTable.get(2648));
      angle = getLabelAngle(ChartStrings.StringTable.get(2661));
    }
    FontMetrics metrics = getFontMetrics(font);
    g.setFont(font);
    int barType = chart.getBarType();
    // With auto spacing, a label is skipped if it starts before the previous label's far edge; the
    // first sample is always drawn.
    int labelsPreviousBoundary = 0;
    if (gridAlignment == 1)
    {
      int si = Math.max(chart.visibleSamples[0]-1,0);   //left/top scroller offset
      int endI = Math.min(si+chart.visibleSamples[1]+1,labels.length);
      for (int s = si; s < endI; ++s) //columns
      {
        if (labels[s] == null) continue;
        boolean selectedElement = false;
        int serCount = getSeriesCount();
        // A sample with any selected series shows its label in the selection colour, if one is
        // set.
        if (s < getSampleCount())
          for (int i = 0; i < serCount; ++i)
          { //isSelected
            if (chart.isSelected(i, s)) 
            {
              selectedElement = true; 
              break;
            }
          }    
        Color labelColor = null;
        // The colour is chosen in this order: bar label colour, then sample label colour, then
        // chart foreground.
        if (chart.isBarLabelsOn()) 
          labelColor = chart.getBarLabelColor(s);
        if (labelColor == null)
          labelColor = chart.getSampleLabelColor(s);        
        if (labelColor == null)
          labelColor = chart.getForeground();
        if (selectedElement && chart.getSampleLabelSelectionColor() != null)
          g.setColor(chart.getSampleLabelSelectionColor());
        else if (labelColor != null)
          g.setColor(labelColor);
        Dimension labelSize = getLabelSize(labels[s], metrics);
        Dimension angledLabelSize = getAngledLabelSize(labelSize, angle); 
        // The column spans from series 0's left edge to the last series' right edge; depth bars
        // use series 0 only. Without bounds, x stays at the minimum int, so the centre test below
        // skips the label.
        int x = Integer.MIN_VALUE, w = 0;
        if (barBounds != null && barBounds.length > 0 
          && s < barBounds[0].length)
        {
          x = barBounds[0][s].x;
          w = barBounds[barBounds.length-1][s].x 
            + barBounds[barBounds.length-1][s].width - x;
          if (barType == 2)
            w = barBounds[0][s].x + barBounds[0][s].width - x;
        }
        int center = x + w/2; //center of the column
        // Angles that are multiples of 90 centre the label on the column. Angles whose remainder
        // mod 180 is above 90 right-align it to the column; the others left-align it.
        if (angle % 90 == 0)
          x = center - angledLabelSize.width/2; //center
        else if (angle % 180 > 90)
          x = center + w/2 - angledLabelSize.width;    
        else
          x = center - w/2;
        if (center < r.x - 2 - (display3dOn ? depth3dPoint.x : 0) || 
          center > r.x + r.width + 2) continue;
        // The label sits 6 px under the graph, with the ascent added for horizontal text, and
        // moves down by the depth in 3D and by 10 px for the scroller.
        int y = r.y + r.height + 6;
        if (angle % 180 == 0) y += metrics.getMaxAscent()-4;
        if (display3dOn) y -= depth3dPoint.y;      
        if (chart.isSampleScrollerOn()) y += 10; //scroller
        //shift labels down if value labels are painted below negative bars
        if (chart.isValueLabelsOn() && chart.valueLabelStyle == 1
            && chart.getLowerRange(0) < 0)
        {
          int bY = r.y, zeroY = gridRenderer.zeroLine[0] - (display3dOn ? depth3dPoint.y : 0);
          for (int i = 0; i < barBounds.length; ++i)
          {
            int bottomY = barBounds[i][s].y+barBounds[i][s].height;
            if (bottomY > bY && bottomY > zeroY)
              bY = bottomY;
          }
          y = Math.max(y, bY + metrics.getMaxAscent() + 10);
          y = Math.min(y, r.y + r.height - (display3dOn ? depth3dPoint.y : 0) 
            + metrics.getMaxAscent() + 10);
        }
        if (chart.isAutoLabelSpacingOn())
        { 
          if (labels[s] != null && labels[s].trim().length() > 0 
            && (x > labelsPreviousBoundary || s == 0) )
          {
            paintLabel(g, labels[s], x, y, labelSize, 0, angle, false);
                labelsPreviousBoundary = x + angledLabelSize.width;
          }
        }
        else
          paintLabel(g, labels[s], x, y, labelSize, 0, angle, false);
      }
    }
    else
    {
      // In rows the label is centred on the row's span and placed left of the graph, past the
      // depth and the scroller.
      int sCount = Math.min(labels.length, getSampleCount());
      int si = Math.max(chart.visibleSamples[0]-1,0);   //left/top scroller offset
      int endI = Math.min(si+chart.visibleSamples[1]+1,sCount);
      for (int s = si; s < endI; ++s) //rows
      {
        if (labels[s] == null) continue;
        boolean selectedElement = false;
        int serCount = getSeriesCount();
        for (int i = 0; i < serCount; ++i)
        { //isSelected
          if (chart.isSelected(i, s)) 
          {
            selectedElement = true; 
            break;
          }
        }
        Color labelColor = null;
        if (chart.isBarLabelsOn()) 
          labelColor = chart.getBarLabelColor(s);
        if (labelColor == null)
          labelColor = chart.getSampleLabelColor(s);        
        if (labelColor == null)
          labelColor = chart.getForeground();          
        if (selectedElement && chart.getSampleLabelSelectionColor() != null)
          g.setColor(chart.getSampleLabelSelectionColor());
        else if (labelColor != null)
          g.setColor(labelColor);
        Dimension labelSize = getLabelSize(labels[s], metrics);
        Dimension angledLabelSize = getAngledLabelSize(labelSize, angle); 
        int h = angledLabelSize.height; //bottom of the row by default
        if (barBounds.length > 0 && s < barBounds[barBounds.length-1].length && s < barBounds[0].length)
        {
          h = barBounds[barBounds.length-1][s].y 
            + barBounds[barBounds.length-1][s].height - barBounds[0][s].y;
          if (barType == 2)
            h = barBounds[0][s].y + barBounds[0][s].height - barBounds[0][s].y;
        }
        int center = 0;
        if (s < barBounds[0].length)
          center = barBounds[0][s].y + h/2; //center of the row
        int y = center - angledLabelSize.height/2;
        if (angle % 180 == 0) 
          y = y + metrics.getAscent()-1; //center
        else if ((angle % 180) > 90)
          y = center - h/2;
        else if ((angle % 180) != 90) //90 is centered
          y = center + h/2 - angledLabelSize.height;      
        if (center < r.y || center > r.y + r.height 
          - (display3dOn ? depth3dPoint.y : 0)) continue;      
        int x = r.x - angledLabelSize.width - 3;
        if (display3dOn) x -= depth3dPoint.x; 
        if (chart.isSampleScrollerOn()) x -= 10;
        //shift labels left if value labels are painted beside negative bars
        if (chart.isValueLabelsOn() && chart.valueLabelStyle == 1
            && chart.getLowerRange(0) < 0)
        {
          // When value labels are beside negative bars, the label moves left of the leftmost
          // negative bar minus that bar's value label width. For stacked bars that width is
          // measured for the running negative sum, because that is the total shown.
          int rX = r.x + r.width, zeroX = 0;
          double sValue = 0; //stacked value
          for (int i = 0; i < barBounds.length; ++i)
          {
            if (chart.getSampleValue(i, s) >= 0) continue;
            if (barType == 1)
              sValue += chart.getSampleValue(i, s);
            else
              sValue = chart.getSampleValue(i, s);
            if (barBounds[i][s].x >= rX) continue;
            String valueLabelPrefix = getLabel(ChartStrings.StringTable.get(3113));
            String valueLabelSuffix = getLabel(ChartStrings.StringTable.get(3130));
            rX = barBounds[i][s].x;
            String label = chart.formatSeriesNumber(i, sValue);
            if(valueLabelPrefix != null) label = valueLabelPrefix + label;
            if(valueLabelSuffix != null) label = label + valueLabelSuffix;
            zeroX = metrics.stringWidth(label); //value label width
          }
          // The shift is limited so the label never moves farther than one value-label width left
          // of the graph edge.
          int newX = Math.min(x, rX - zeroX - angledLabelSize.width-3);
          int leftX = r.x - (display3dOn ? depth3dPoint.x : 0);
          x = Math.min(Math.max(newX, leftX - zeroX - angledLabelSize.width - 3),
            leftX - (chart.isSampleScrollerOn() ? 10 : 0) - angledLabelSize.width - 3);
        }
        if (chart.isAutoLabelSpacingOn())
        { 
          if (labels[s] != null && labels[s].trim().length() > 0 
            && (y > labelsPreviousBoundary || s == 0) )
          {
            paintLabel(g, labels[s], x, y, labelSize, 0, angle, false);
                labelsPreviousBoundary = y + angledLabelSize.height;
          }
        }
        else
          paintLabel(g, labels[s], x, y, labelSize, 1, angle, false);
      }
    }
  }
  //returns the accurate bounds of the line/spectrum chart
  protected final Rectangle getLineChartBounds(Rectangle r)
  {    
    Rectangle bounds = r;
    //align with the bar width to calculate the first point
    int factor = 1;
    if (barType == 0) factor = getSeriesCount();
    if (getSampleCount() > 1 && barBounds != null && barBounds.length > 0
      && barBounds[0] != null && barBounds[0].length > 0) 
    {     
      int leave = barBounds[0][0].x + barBounds[0][0].width * factor/2 - r.x;
      bounds.x += leave;
      bounds.width -= leave * 2;
      // Depth bars widen the span again by half of the gap share of one series' depth.
      if (barType == 2) 
      {
        leave = (int)Math.round((depth3dPoint.x/(double)getSeriesCount()) * 
          (1-barWidthFraction) * 0.5);
        bounds.x -= leave;
        bounds.width += leave * 2;      
      }
    }
    return bounds;
  }
  //returns this renderers sample center for positioning a floating label
  protected final Point getSampleCenter(int sample, int series)
  { 
    Rectangle r = new Rectangle(chart.getGraphBounds());
    if (display3dOn)
    {
      r.x -= depth3dPoint.x;
      r.y -= depth3dPoint.y;
    }
    Rectangle bounds = getBarBounds(series, sample);
    if (bounds != null)
    {
      if (bounds.y < r.y) //out
      {
        bounds.height -= (r.y - bounds.y)+1;
        bounds.y = r.y;
      }
      if (bounds.y + bounds.height > r.y + r.height) //out
      {
        bounds.height -= (bounds.y + bounds.height - (r.y + r.height));
      }
      if (bounds.x + bounds.width > r.x + r.width) //out
      {
        bounds.width = (r.x + r.width) - bounds.x;
      }
      if (bounds.x < r.x) //out
      {
        bounds.width -= (r.x - bounds.x)+2;
        bounds.x = r.x;
      }
      Point p = new Point(bounds.x + bounds.width/2, bounds.y + bounds.height/2);
      if (r.contains(p)) return p;
      return null;
    }
    return null;
  }
  /**
   * Returns the cached rectangle object itself, or null for indices outside the array.
   */
  final Rectangle getBarBounds(int series, int sample)
  {
    if (barBounds != null && series >= 0 && sample >= 0 
      && series < barBounds.length && sample < barBounds[series].length)
      return barBounds[series][sample];
    return null;
  }
  //shrinks the bounds to make room for labels painted beside the bars
  private Rectangle reserveLabelSpace(Rectangle r1)
  {
    boolean valueLabelsOn = chart.isValueLabelsOn(0);
    boolean sampleLabelsOn = chart.isSampleLabelsOn();
    boolean seriesLabelsOn = chart.isSeriesLabelsOn();
    int valueLabelStyle = chart.getValueLabelStyle();
    int sampleLabelStyle = chart.getSampleLabelStyle();
    int seriesLabelStyle = chart.getSeriesLabelStyle();
    if (!((valueLabelsOn && valueLabelStyle == 1)
      | (sampleLabelsOn && sampleLabelStyle == 1) 
      | (seriesLabelsOn && seriesLabelStyle == 1))) return r1;
    Rectangle r2 = new Rectangle(r1);
    int angle = 0;
    Font font = getFont(ChartStrings.StringTable.get(3066));
    // Sample label settings override value label settings, and both override the series label
    // font.
    if (valueLabelStyle == 1 && valueLabelsOn)
    {
      angle = getLabelAngle(ChartStrings.StringTable.get(3082));
      font = getFont(ChartStrings.StringTable.get(3098));
    }
    if (sampleLabelStyle == 1 && sampleLabelsOn)
    {
      angle = getLabelAngle(ChartStrings.StringTable.get(2601));
      font = getFont(ChartStrings.StringTable.get(2585));
    }
    FontMetrics metrics = getFontMetrics(font);
    int serCount = getSeriesCount();
    int sCount = getSampleCount();
    int aT = 0, aB = 0;
    double maxedValue = 0, minedValue = 0; //tracks max
    // Running extremes start at 0, so only values beyond zero reserve space. A tie with the
    // current maximum widens the top reserve to the larger label.
    for (int i = 0; i < serCount; ++i)
    {
      for (int s = 0; s < sCount; ++s)
      {
          String label = chart.constructLabel(i, s, 1, seriesLabelsOn, null);
          // For stacked bars each value is measured on its own with the shared prefix and suffix,
          // not as a stack total.
          if (barType == 1)
          {
            double value = chart.getSampleValue(i, s);
            String valueLabelNumber = chart.formatSeriesNumber(0, value);
            String valueLabelPrefix = getLabel(ChartStrings.StringTable.get(3113));
            String valueLabelSuffix = getLabel(ChartStrings.StringTable.get(3130));
            label = valueLabelPrefix != null ? valueLabelPrefix + valueLabelNumber : valueLabelNumber;
            if(valueLabelSuffix != null) label = label + valueLabelSuffix;
            String sampleLabel = "";
            if (sampleLabelsOn && sampleLabelStyle == 1) 
            { 
              sampleLabel = chart.getSampleLabel(s);
              if (sampleLabel != null && !sampleLabel.endsWith(ChartStrings.StringTable.get(3148)) && label != null
                 && valueLabelStyle == 1)
                sampleLabel += ChartStrings.StringTable.get(3150);
            }
            label = valueLabelStyle == 1 ? sampleLabel + label : sampleLabel;
          }
        Dimension aD = getAngledLabelSize(getLabelSize(label, metrics), angle);
        double os = chart.getSampleValue(i, s);
        if (os == maxedValue)
        {
          if (gridAlignment == 1)
          {
            aT = Math.max(aT, aD.height);
          }
          else
          {
            aT = Math.max(aT, metrics.stringWidth(label));
          }
        }
        double nr = 0, nlr = 0; //current range values
        nr = chart.getRange(0);
        nlr = chart.getLowerRange(0);
        // The growing direction depends on whether range 0 is normal or inverted, so "largest"
        // means farthest along that direction.
        if (os > maxedValue && nr > nlr 
          || os < maxedValue && nr < nlr)
        {
          maxedValue = os;
          if (gridAlignment == 1)
          {
            aT = aD.height;
          }
          else
          {
            aT = metrics.stringWidth(label);
          }
        }
        if (os < minedValue && nr > nlr
          || os > minedValue && nr < nlr)
        {
          minedValue = os;
          if (gridAlignment == 1)
          {
            aB = aD.height;
          }
          else
          {
            aB = metrics.stringWidth(label);
          }
        }
      }
    }
    // Horizontal text below columns does not need its descent, so the bottom reserve shrinks by
    // it.
    if (angle % 180 == 0) 
    {
      if (gridAlignment == 1)
        if (aB > 0) aB -= metrics.getDescent();
    }
    // Columns reserve aT at the top and aB at the bottom. Rows reserve aB at the left and both
    // amounts from the width.
    if (gridAlignment == 1)
    {
      r2.y += aT;
      r2.height -= aT + aB;
    }
    else
    {
      r2.x += aB;
      r2.width -= aT + aB;
    }
    return r2;
  }
  /**
   * Turns the area left by the legend into the final graph area. Margins grow for below labels,
   * beside labels and 3D depth, and the result is written back into r before the grid lays out
   * inside it.
   */
  protected final void calculateGraphBounds(Rectangle r)
  {
    legendRenderer.calculateGraphBounds(legend, r);
    gridAlignment = chart.getGridAlignment();
    barType = chart.getBarType();
    display3dOn = chart.is3DModeOn();
    barWidthFraction = chart.getBarWidth();
    Dimension size = chart.getSize();
    // Keeps the four margins as distances from the chart edges, so each adjustment below can add
    // to one side.
    int
      left = r.x,
      right = size.width  - r.width - r.x,
      top = r.y,
      bottom = size.height  - r.height - r.y;
    String sampleLabels[] = null;
    Font font = getFont(ChartStrings.StringTable.get(2585));
    int angle = getLabelAngle(ChartStrings.StringTable.get(2601));
    // Measures the below labels of this chart or, failing that, of the first overlay that shows
    // them. This is the same rule paintGrid uses to choose who paints them.
    if (isAnyBelowLabelsOn()) //labels below the graph
    {
      sampleLabels = chart.getSampleLabels();
      if (chart.isBarLabelsOn()) 
      {
        font = getFont(ChartStrings.StringTable.get(2648));
        angle = getLabelAngle(ChartStrings.StringTable.get(2661));
        sampleLabels = chart.getBarLabels();
      }
    }
    else //below labels of an overlay chart
    {
      for (int i = 0; i < overlayRenderers.size(); ++i)
      {
        ChartRenderer ren = (ChartRenderer)overlayRenderers.elementAt(i);
        if (ren != null && ren.chart instanceof Chart && 
          ren.isAnyBelowLabelsOn())
        {
          font = ren.getFont(ChartStrings.StringTable.get(2585));
          angle = ren.getLabelAngle(ChartStrings.StringTable.get(2601));
          sampleLabels = ((Chart)ren.chart).getSampleLabels();
          if (ren instanceof BarChartRenderer && ((BarChart)ren.chart).isBarLabelsOn()) 
          {
            font = ren.getFont(ChartStrings.StringTable.get(2648));
            angle = ren.getLabelAngle(ChartStrings.StringTable.get(2661));
            sampleLabels = ((BarChart)ren.chart).getBarLabels();
          }
          break;
        }
      }
    }
    if (sampleLabels != null)
    {
      FontMetrics labelFontMetrics = getFontMetrics(font);
      // Columns add the tallest angled label to the bottom margin, minus the maximum descent for
      // horizontal text. Rows add the widest label to the left margin.
      if (gridAlignment == 1)
      {
        int height = 0; 
        for (int i = 0; i < sampleLabels.length; i++)
          height = Math.max(getAngledLabelSize(getLabelSize(sampleLabels[i], labelFontMetrics), angle).height, height);  
        int offSet = height;
        if (angle % 180 == 0) offSet -= labelFontMetrics.getMaxDescent();
        bottom += offSet;
      }
      else
      {
        int width = 0; 
        for (int i = 0; i < sampleLabels.length; i++)
          width = Math.max(width, 
            getAngledLabelSize(getLabelSize(sampleLabels[i], labelFontMetrics), angle).width);  
        left += width;
      }
    }
    Rectangle labelBounds = reserveLabelSpace(new Rectangle(left, top, size.width - left - right, size.height - top - bottom));
    left = labelBounds.x;
    right = size.width - labelBounds.width - labelBounds.x;
    top = labelBounds.y;
    bottom = size.height - labelBounds.height - labelBounds.y;
    int sCount = chart.getSampleCount(), serCount = chart.getSeriesCount();
    if (display3dOn && sCount > 0 && serCount > 0)
    {
      // An explicit depth d gives x = d·1.25 and y = -d/1.25. Example: d 20 gives (25, -16); the
      // negative y points the depth upward.
      if (chart.depth3d >= 0)
      {
        depth3dPoint.x = Math.round((chart.depth3d) * 1.25f);
        depth3dPoint.y = Math.round((-chart.depth3d)/1.25f);
      }
      else if (parentRenderer != null) 
      {
        if (parentRenderer instanceof BarChartRenderer 
          || parentRenderer instanceof LineChartRenderer) 
        {
          depth3dPoint.x = parentRenderer.depth3dPoint.x / 
            parentRenderer.getSeriesCount();
          depth3dPoint.y = parentRenderer.depth3dPoint.y / 
            parentRenderer.getSeriesCount();
        }
      }
      else if (gridAlignment == 1)
      {
        double spacing = r.width/((double)sCount) * barWidthFraction;
        if (barType == 0)
          spacing = spacing/((double)serCount);
        depth3dPoint.x = (int)Math.round(spacing * 1.25);
        depth3dPoint.y = (int)Math.round(-spacing/1.25);
      }
      else
      {
        double spacing = r.height/((double)sCount) * barWidthFraction;
        if (barType == 0)
          spacing = spacing/((double)serCount);
        // Rows scale the automatic depth by 0.75.
        depth3dPoint.x = (int)Math.round(spacing * 1.25 * 0.75);
        depth3dPoint.y = (int)Math.round(-spacing/1.25 * 0.75);
      }
      // The graph moves right by the depth's x and shrinks from the bottom by its y, leaving room
      // for the faces.
      left += depth3dPoint.x;
      bottom -= depth3dPoint.y;
    }    
    // Overlays get the same depth; with depth bars they get one series' share, so they fit a
    // single depth slot.
    for (int i = 0; i < overlayRenderers.size(); ++i)
    {
      ChartRenderer ren = (ChartRenderer)overlayRenderers.elementAt(i);
      if (ren != null && ren.chart instanceof Chart)
      { //translate shared renderers attributes
        if (barType == 2)
        {
          ren.depth3dPoint.x = depth3dPoint.x / serCount;
          ren.depth3dPoint.y = depth3dPoint.y / serCount;
        }
        else
        {
          ren.depth3dPoint.x = depth3dPoint.x;
          ren.depth3dPoint.y = depth3dPoint.y;
        }
      }
    }
    r.x = left;
    r.width = size.width - left - right;
    r.y = top;
    r.height = size.height - top - bottom;
    gridRenderer.calculateGraphBounds(chart.getGrid(), r);
  }
  //paints a floating label at a bar
  protected final void paintFloatingLabel(Graphics g, String label, Rectangle graphBounds, 
    int sample, int series, Font font, FontMetrics metrics) 
  {
    if (label == null || series < 0 || series >= getSeriesCount() 
      || sample < 0 || sample >= getSampleCount() || metrics == null ) return;
    Rectangle bounds = barBounds[series][sample];
    if (bounds == null) return;
    if (gridAlignment == 1)
    {
      //out of bounds
      if (bounds.x + bounds.width < graphBounds.x - (display3dOn ? depth3dPoint.x : 0) || 
        bounds.x > graphBounds.x + graphBounds.width)
        return;
      if (bounds.y + bounds.height < graphBounds.y || 
        bounds.y > graphBounds.y + graphBounds.height - (display3dOn ? depth3dPoint.y : 0))
        return;
    }
    else
    {
      //out of bounds
      if (bounds.y + bounds.height < graphBounds.y || 
        bounds.y > graphBounds.y + graphBounds.height - (display3dOn ? depth3dPoint.y : 0))
        return;
      if (bounds.x + bounds.width < graphBounds.x - (display3dOn ? depth3dPoint.x : 0) || 
        bounds.x > graphBounds.x + graphBounds.width)
        return;
    }
    Dimension labelDim = getLabelSize(label, getFontMetrics(font));
    int x;
    // Columns centre on the bar. Rows follow the mouse x unless it was cleared to a negative
    // value.
    if (gridAlignment == 1)
      x = bounds.x + bounds.width/2 - labelDim.width/2 + 1;
    else if (mousePosition.x < 0) 
      x = bounds.x + bounds.width/2 - labelDim.width/2;
    else
      x = mousePosition.x - labelDim.width/2;
    // The label's y follows the mouse. In rows, or when the mouse y was cleared, it centres on the
    // bar instead.
    int y = mousePosition.y - labelDim.height + metrics.getAscent();
    if (gridAlignment == 0 || mousePosition.y < 0)
      y = bounds.y + bounds.height/2 - labelDim.height/2 + metrics.getAscent();
    // On a stacked segment the label is kept from rising above the segment's top.
    if (barType == 1 && y - labelDim.height/2 < bounds.y)
      y = bounds.y + labelDim.height/2 + 1;
    else
    if (display3dOn && depth3dPoint.y != 0 && gridAlignment == 1 &&
      mousePosition.y < bounds.y && mousePosition.y >= 0)
    { //add 3d offset
      int bounds3dx = x;
      bounds3dx += (-depth3dPoint.x) * (bounds.y-mousePosition.y)/depth3dPoint.y;
      Rectangle barBounds2 = null;
      if (series < getSeriesCount() - 1)
        barBounds2 = barBounds[series+1][sample];
      else if (sample < getSampleCount() - 1) 
        barBounds2 = barBounds[0][sample+1];
      // Keeps the label 10 px left of the next bar (next series or next sample), following that
      // bar's depth slant when the label is above it.
      if (barBounds2 != null) //keep left of the next bar
      {
        int bounds3dx2 = 
          (int)(((double)-depth3dPoint.x) * (barBounds2.y-mousePosition.y)/depth3dPoint.y);
        if (y >= barBounds2.y && bounds3dx > barBounds2.x - 10)
          bounds3dx = barBounds2.x - 10;
        else if (y < barBounds2.y && bounds3dx > barBounds2.x + bounds3dx2 - 10)
          bounds3dx = barBounds2.x + bounds3dx2 - 10;
      }
      x = bounds3dx;
    }
    // In multi-colour mode the label uses a darker sample colour (one series) or series colour;
    // otherwise the chart foreground.
    Color fColor = chart.getChartForeground();
    if (getSeriesCount() == 1 && chart.isMultiColorOn())
      fColor = getDarker(chart.getSampleColor(sample));
    else
    if (chart.isMultiColorOn())
      fColor = getDarker(chart.getSampleColor(series));
    paintFloatingLabel(g, label, x, y, labelDim, fColor, metrics);
  }
  /**
   * Style 3 makes value, sample and series labels floating. Sample style 4 also counts here, and
   * isAnyBelowLabelsOn counts it too.
   */
  protected final boolean isAnyFloatingLabelsOn(int series)
  {
    int vStyle = chart.getValueLabelStyle();
    int sStyle = chart.getSampleLabelStyle();
    int asStyle = chart.getSeriesLabelStyle();
    return 
      (chart.isValueLabelsOn(series) && vStyle == 3)
      | (chart.isSampleLabelsOn() && (sStyle == 3 
        || sStyle == 4))
      | (chart.isSeriesLabelsOn() && asStyle == 3); 
  }
  /**
   * True for below-bar sample labels (style 2 or 4) or for bar labels.
   */
  protected final boolean isAnyBelowLabelsOn() 
  {
    int sStyle = chart.getSampleLabelStyle();
    return (chart.isSampleLabelsOn() && (sStyle == 2 
       || sStyle == 4)) | chart.isBarLabelsOn(); 
  }
}
