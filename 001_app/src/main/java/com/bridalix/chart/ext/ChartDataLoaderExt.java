/*
 * Maps string key/value parameters onto one of four chart components, picked by comparing
 * chartType with string-table entries. attachComponent must run first: it creates or adopts the
 * component and stores it in chart/genericChart, plotterChart or gaugeChart. setParameter returns
 * at once while the field for the current type is still null. applyParameters feeds a whole
 * Hashtable through setParameter, after reordering and renaming some keys for the time-line and
 * plotter kinds. setParameter parses each value and calls the matching setter. Keys it does not
 * handle go to ChartContext, which also supplies the parsing helpers and the targetLines,
 * labelKeys, labelUrls and labelTexts maps that hold state between calls.
 */
package com.bridalix.chart.ext;

import ResourceStrings.StringTable;

import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartContext;
import com.bridalix.chart.GenericChart;
import com.bridalix.chart.LineChart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Every public entry point branches on chartType with plain equals against the same four table
 * entries (24407, 24417, 24432, 24440). A chartType that matches none of them gets no
 * type-specific handling anywhere in this class.
 */
public class ChartDataLoaderExt extends ChartContext {

  /**
   * Holds the plotter component from attachComponent; every plotter branch of setParameter and
   * setImageParameter dereferences it.
   */
  protected PlotterChart plotterChart;
  /**
   * Set only from the component given to attachComponent and never created here, so it stays null
   * if that argument was null.
   */
  protected GaugeChart gaugeChart;
  /**
   * Keys that applyParameters takes out of the plotter parameter table and applies after all other
   * keys. Two of them (-29353 and -29331) are the keys setParameter sends to setRangeAdjusterOn,
   * so those adjusters are switched last.
   */
  private String[] deferredKeys = {StringTable.get(-28633),StringTable.get(-28622),StringTable.get(-29353),StringTable.get(-29331)};

  /**
   * Returns the component to display for the current chartType. The time-line and spline kinds
   * always get a fresh chart, stored in both chart and genericChart, and componentIn is ignored.
   * The plotter kind reuses componentIn if given and creates one otherwise. The gauge kind only
   * casts componentIn.
   */
  public final Component attachComponent(Component componentIn) {
    if(this.chartType.equals(StringTable.get(24407))) {
      this.chart = this.genericChart = new TimeLineChart();
    } else if(this.chartType.equals(StringTable.get(24417))) {
      this.chart = this.genericChart = new SplineChart();
    } else if(this.chartType.equals(StringTable.get(24432))) {
      if(componentIn != null) {
        // Throws ClassCastException if the supplied component is not a PlotterChart.
        this.plotterChart = (PlotterChart)componentIn;
      } else {
        this.plotterChart = new PlotterChart();
      }
      return this.plotterChart;
    } else if(this.chartType.equals(StringTable.get(24440))) {
      // A null componentIn leaves gaugeChart null, and then setParameter ignores every key for
      // this type.
      this.gaugeChart = (GaugeChart)componentIn;
      return this.gaugeChart;
    }
    // For the time-line and spline kinds this is the chart just created; for an unmatched type it
    // is whatever the superclass already holds in chart.
    return this.chart;
  }

  /**
   * Factory that gives a new PlotterChart only for the plotter type string and null for any other
   * string; a null typeIn throws NullPointerException at the equals call.
   */
  protected final GenericChart createPlotterChart(final String typeIn) {
    if(typeIn.equals(StringTable.get(24432))) {
      return new PlotterChart();
    }
    return null;
  }

  /**
   * Registers the applet as an item listener on the plotter or as a chart listener on the gauge;
   * other types get no listener. attachComponent must come first, because the field used here is
   * otherwise null.
   */
  public final void addChartListener(final ChartApplet appletIn) {
    if(this.chartType.equals(StringTable.get(24432))) {
      this.plotterChart.addItemListener(appletIn);
    } else if(this.chartType.equals(StringTable.get(24440))) {
      this.gaugeChart.addChartListener(appletIn);
    }
  }

  /**
   * Changes valuesIn in place: for the time-line kind it removes eight entries and adds the sample
   * count, and for the plotter kind it removes the deferred keys. Callers must not rely on the
   * table afterwards.
   */
  public final void applyParameters(final Hashtable valuesIn) {
    if(valuesIn == null) {
      return;
    } else if(this.chartType.equals(StringTable.get(24407))) {
      // Each time-line value is read under one key and passed to setParameter under a different
      // key, then removed so that super.applyParameters does not handle it again. A missing entry
      // gives null, which setParameter ignores for these keys, except the last one (30931), where
      // null switches auto time labels off.
      this.setParameter(StringTable.get(30829),(String)valuesIn.get(StringTable.get(-28766)));
      valuesIn.remove(StringTable.get(-28766));
      // The locale key (30829) is applied before the format key (30851), and likewise for output
      // below, so each locale is in place before its format string is set.
      this.setParameter(StringTable.get(30851),(String)valuesIn.get(StringTable.get(-28744)));
      valuesIn.remove(StringTable.get(-28744));
      this.setParameter(StringTable.get(30867),(String)valuesIn.get(StringTable.get(-28728)));
      valuesIn.remove(StringTable.get(-28728));
      this.setParameter(StringTable.get(30887),(String)valuesIn.get(StringTable.get(-28708)));
      valuesIn.remove(StringTable.get(-28708));
      // Lower and upper time bounds (30901, 30911) go before the time scale and the auto-label
      // flag.
      this.setParameter(StringTable.get(30901),(String)valuesIn.get(StringTable.get(-28694)));
      valuesIn.remove(StringTable.get(-28694));
      this.setParameter(StringTable.get(30911),(String)valuesIn.get(StringTable.get(-28684)));
      valuesIn.remove(StringTable.get(-28684));
      this.setParameter(StringTable.get(30921),(String)valuesIn.get(StringTable.get(-28674)));
      valuesIn.remove(StringTable.get(-28674));
      this.setParameter(StringTable.get(30931),(String)valuesIn.get(StringTable.get(-28664)));
      valuesIn.remove(StringTable.get(-28664));
      
      // Pass on the current sample count.
      valuesIn.put(StringTable.get(24900),this.chart.getSampleCount()+"");
      // The superclass handles every key still left in the table, including the sample count just
      // added.
      super.applyParameters(valuesIn);
      // Runs after the superclass pass, so the value under 26628 finally decides the default grid
      // lines through the -29935 branch. A missing value gives null, which setParameter turns into
      // false.
      this.setParameter(StringTable.get(-29935),(String)valuesIn.get(StringTable.get(26628)));
      ((LineChart)this.chart).setConnectedLinesOn(-1,true);
        
    } else if(this.chartType.equals(StringTable.get(24432))) {
      
      // Parameters that need to be set at the last stage.
      Hashtable deferredParams = new Hashtable();
      // Moves each deferred key present in valuesIn into deferredParams. Hashtable.remove returns
      // the stored value, so one call both copies and deletes it, and the primary loop below never
      // sees these keys.
      for(int i=0;i<this.deferredKeys.length;i++) {
        final String key = this.deferredKeys[i];
        if(valuesIn.containsKey(key)) {
          deferredParams.put(key,valuesIn.remove(key));
        }
      }
      
      // Set number of series first if it has been passed.
      if(valuesIn.containsKey(StringTable.get(24844))) {
        // Applies the value stored under 24844 first, passed under key 24856. The 24844 entry
        // stays in the table, so the primary loop passes it again under its own key. Per-series
        // loops in setParameter, such as visibility, styles and label colours, iterate over
        // getSeriesCount(), so the count must be settled before them.
        this.setParameter(StringTable.get(24856),(String)valuesIn.get(StringTable.get(24844)));
      }
      
      // Set plot sorting before the other parameters.
      if(valuesIn.containsKey(StringTable.get(31987))) {
        // The value under 31987 is passed early under -28647. It also stays in the table, so the
        // primary loop applies it once more through the 31987 plot-sorting branch.
        this.setParameter(StringTable.get(-28647),(String)valuesIn.get(StringTable.get(31987)));
      }
      // Apply primary parameters.
      final Enumeration primaryKeys = valuesIn.keys();
      // Hashtable enumeration order is unspecified, so the remaining keys run in no fixed order. A
      // key whose effect depends on another key must be pre-applied above or listed in
      // deferredKeys.
      while(primaryKeys.hasMoreElements()) {
        final String key = (String)primaryKeys.nextElement();
        this.setParameter(key,(String)valuesIn.get(key));
      }
      // Apply deferred parameters at last stage.
      final Enumeration deferredKeys = deferredParams.keys();
      // Deferred keys run last, again in Hashtable order among themselves. This local variable
      // hides the deferredKeys field within the loop.
      while(deferredKeys.hasMoreElements()) {
        final String key = (String)deferredKeys.nextElement();
        this.setParameter(key,(String)deferredParams.get(key));
      }
    } else if(this.chartType.equals(StringTable.get(24417))) {
      // The spline kind adds nothing of its own; all keys go straight to the superclass.
      super.applyParameters(valuesIn);
    } else if(this.chartType.equals(StringTable.get(24440))) {
      
      // Gauge keys get no pre-ordering: each one goes through setParameter in Hashtable order, and
      // its index, if any, is parsed from the key itself.
      final Enumeration keys = valuesIn.keys();
      while ( keys.hasMoreElements() ) {
        final String key = (String)keys.nextElement();
        this.setParameter(key, (String)valuesIn.get(key));
      }
    }
  }

  /**
   * Dispatches one parameter by chartType and then by key, parsing the value and calling the
   * component setter. In most branches a null or blank value either leaves the setting unchanged
   * or restores a fixed default; the comments on each branch say which. Parse failures print a
   * message to standard output and never propagate.
   */
  public final void setParameter(String keyIn, String valueIn) {
    // Returns silently if the component for the current type has not been attached, or if the key
    // is null. The single | evaluates every comparison, which has no side effects here.
    if((this.chartType.equals(StringTable.get(24407)) && this.chart == null) | 
       (this.chartType.equals(StringTable.get(24417)) && this.chart == null) | 
       (this.chartType.equals(StringTable.get(24432)) && this.plotterChart == null) |
       (this.chartType.equals(StringTable.get(24440)) && this.gaugeChart == null) | (keyIn == null)) {
      return;
    }
    // Lowercases the key with the default locale. Branches that use equals or startsWith match
    // only lowercase table strings, while the equalsIgnoreCase branches match any case.
    keyIn = keyIn.toLowerCase();
    // Beyond the checks above, the time-line branch also needs genericChart, which attachComponent
    // sets together with chart.
    if(this.chartType.equals(StringTable.get(24407)) && this.genericChart != null) {
            
      if(keyIn.equalsIgnoreCase(StringTable.get(30851))) {
        // Blank format strings are skipped, so the null that applyParameters passes for a missing
        // entry keeps the current format.
        if(valueIn != null && valueIn.trim().length() > 0) {
          ((TimeLineChart)this.chart).setTimeFormatInput(valueIn);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30829))) {
        // The locale keys check only for a non-zero length without trimming, so a value of spaces
        // alone still reaches the setter.
        if(valueIn != null && valueIn.length() > 0) {
          ((TimeLineChart)this.chart).setTimeFormatInputLocale(valueIn);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30887))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          ((TimeLineChart)this.chart).setTimeFormatOut(valueIn);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30867))) {
        if(valueIn != null && valueIn.length() > 0) {
          ((TimeLineChart)this.chart).setTimeFormatOutLocale(valueIn);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30901))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          ((TimeLineChart)this.chart).setLowerTime(valueIn);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30911))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          ((TimeLineChart)this.chart).setUpperTime(valueIn);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30921))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            // Double.valueOf accepts forms such as "1.5" or "2e3". On failure the message is
            // printed and the time scale is left unchanged.
            final double value = Double.valueOf(valueIn).doubleValue();
            ((TimeLineChart)this.chart).setTimeScale(value);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-29997)+valueIn);
          }
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30931))) {
        // Unlike the other time-line keys, a null or blank value is not skipped here: it sets auto
        // time labels to false.
        boolean flag = false;
        if(valueIn != null && valueIn.trim().length() > 0) {
          // The flag is true only when the trimmed value equals entry 26, ignoring case, the same
          // token every on/off key in this class compares against.
          flag = valueIn.trim().equalsIgnoreCase(StringTable.get(26));
        }
        ((TimeLineChart)this.chart).setAutoTimeLabelsOn(flag);
      } else if(keyIn.startsWith(StringTable.get(-29977))) {
        // Time plots are taken only when the value contains the pair separator (entry 18395)
        // somewhere after its first character; otherwise the key is ignored.
        if(valueIn != null && valueIn.indexOf(StringTable.get(18395)) > 0) {
          int idx = -1;
          // The bare prefix addresses series 0. Any longer key has the text from character index
          // 10 onward parsed as the series number; if that fails, idx stays -1 and is still passed
          // to setTimePlots.
          if(keyIn.equals(StringTable.get(-29977))) idx = 0;
          else {
            try {
              idx = Integer.parseInt(keyIn.substring(10));
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(-29967)+keyIn);
            }
          }
          // splitList, inherited, cuts the value at the list separator (entry 10417). Each piece
          // is passed on as one time point.
          final String[] points = this.splitList(valueIn,StringTable.get(10417));
          ((TimeLineChart)this.chart).setTimePlots(idx,points);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(30948))) {
          // Any non-null value replaces the time labels, even an empty one.
          if(valueIn != null) {
            final String[] labels = this.splitList(valueIn,StringTable.get(10417));
            ((TimeLineChart)this.chart).setTimeLabels(labels);
          }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(-29935))) {
        boolean flag = false;
        // Uses startsWith rather than equals, so any trimmed value that begins with the on token
        // turns default grid lines on.
        if(valueIn != null && valueIn.trim().startsWith(StringTable.get(26))) flag = true;
        ((TimeLineChart)this.chart).setDefaultGridLinesOn(flag);
        
      } else {
        // Time-line keys not matched above fall back to the superclass handler.
        super.setParameter(keyIn,valueIn);
      }
      
    } else if(this.chartType.equals(StringTable.get(24432)) && this.plotterChart != null) {
      // Width and height are set one at a time, and each keeps the other dimension from the
      // component's current size.
      if(keyIn.equals(StringTable.get(25072))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int width = Integer.parseInt(valueIn.trim());
            this.plotterChart.setSize(width,this.plotterChart.getSize().height);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25078)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(25094))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int height = Integer.parseInt(valueIn.trim());
            this.plotterChart.setSize(this.plotterChart.getSize().width,height);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25101)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(24844))) {
        // The series count is clamped to at least 1, so "0" or "-4" gives 1. A blank value also
        // gives 1, while a non-numeric value prints a message and keeps the current count.
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            this.plotterChart.setSeriesCount(Math.max(1,Integer.parseInt(valueIn.trim())));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25175)+valueIn);
          }
        } else {
          this.plotterChart.setSeriesCount(1);
        }
      } else if(keyIn.equals(StringTable.get(-29916))) {
        
        // Visibility flags repeat over the series. With 5 series and flags {true,false}, series 0
        // to 4 get true, false, true, false, true. A null or empty list turns every series on.
        final boolean flags[] = this.parseBooleans(valueIn);
        // Reads the live series count, which is why applyParameters applies the series count
        // before anything else.
        final int count = plotterChart.getSeriesCount();
        for(int i=0;i<count;i++) {
          boolean flag = true;
          if(flags != null && flags.length > 0) {
            flag = flags[i%flags.length];
          }
          this.plotterChart.setSeriesOn(i,flag);
        }
      } else if(keyIn.equals(StringTable.get(31945))) {  
        // The value is not trimmed here, so plot labels are on only when the raw value equals the
        // on token, ignoring case.
        this.plotterChart.setPlotLabelsOn(valueIn != null && valueIn.equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(31958))) {
        // Resets the label style to 3 on every call; the two recognised tokens switch it to 4 or
        // 5, and any other value leaves 3.
        this.plotterChart.setPlotLabelStyle(3);
        if(valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(25713))) {
          this.plotterChart.setPlotLabelStyle(4);
        } else if(valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(25824))) {
          this.plotterChart.setPlotLabelStyle(5);
        }
      } else if(keyIn.equals(StringTable.get(31930))) {
        // The key itself names the label whose angle is set. A blank value gives 0. The value is
        // not trimmed before Integer.parseInt, so surrounding spaces cause a parse failure and a
        // printed message.
        try {
          if(valueIn != null && valueIn.trim().length() > 0) {
            this.plotterChart.setLabelAngle(keyIn,Integer.parseInt(valueIn));
          } else {
            this.plotterChart.setLabelAngle(keyIn,0);
          }
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25118)+keyIn+StringTable.get(10127)+valueIn);
        }
      } else if(keyIn.startsWith(StringTable.get(-29907))) {
        // The bare prefix addresses series 0; longer keys have the text from character index 11
        // parsed as the series index, and it stays -1 if that fails.
        int index = -1;
        if(keyIn.equalsIgnoreCase(StringTable.get(-29907))) {
          index = 0;
        } else {
          try {
            index = Integer.parseInt(keyIn.substring(11));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-29896)+keyIn);
          }
        }
        if(valueIn != null) {
          final String[] labels = this.splitList(valueIn,StringTable.get(10417));
          // If splitList yields null, the whole call returns at once.
          if(labels == null) return;
          this.plotterChart.setPlotLabels(index,labels);
        }  
      } else if(keyIn.equals(StringTable.get(27397))) {
        this.plotterChart.setAutoLabelSpacingOn(
        valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(-29867))) {
        
        // Styles repeat over the series like the visibility flags; with a null or empty list every
        // series gets style 0.
        final int styles[] = this.parseInts(valueIn);
        final int count = plotterChart.getSeriesCount();
        for(int i=0;i<count;i++) {
          int style = 0;
          if(styles != null && styles.length > 0) {
            style = styles[i%styles.length];
          }
          this.plotterChart.setPlotStyle(i,style);
        }
      } else if(keyIn.startsWith(StringTable.get(-29857))) {
        // Index -1 stands for all series. Only keys that also start with entry -29848 carry a
        // series number, read from character index 9.
        int index = -1;
        if(keyIn.startsWith(StringTable.get(-29848))) {
          final String idxStr = keyIn.substring(9);
          if(idxStr != null) {
            try {
              index = Integer.parseInt(idxStr);
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(-29838)+keyIn);
            }
          }
        }
        if(index >= -1) {
          // Parse the plot-size
          final String[] parts = this.splitList(valueIn,StringTable.get(10417));
          // A single number sets one size for the index. A list sets one size per item; if an item
          // fails to parse, that item and all later ones stay 0 and the array is still applied.
          // For example, a three-item list whose middle item is not a number gives {4,0,0}.
          if(parts.length == 1) {
            try {
              final int size = Integer.parseInt(parts[0]);
              this.plotterChart.setPlotSize(index,size);
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(-29967)+keyIn);
            }
          } else if(parts.length > 1) {
            final int[] sizes = new int[parts.length];
            try {
              for(int i=0;i<sizes.length;i++) {
                sizes[i] = Integer.parseInt(parts[i]);
              }
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(-29813)+keyIn+StringTable.get(3411)+valueIn);
            }
            this.plotterChart.setPlotSize(index,sizes);
          }
        }
      } else if(keyIn.equals(StringTable.get(31987))) {
        // One flag with more than one series applies to all of them through index -1; otherwise
        // flag i goes to series i, and series beyond the list keep their setting. A blank value
        // turns sorting off for every series.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final boolean flags[] = this.parseBooleans(valueIn);
          if(flags.length == 1 && this.plotterChart.getSeriesCount() > 1) {
            this.plotterChart.setPlotSortingOn(-1,flags[0]);
          } else {
            for(int i=0;i<flags.length;i++) {
              this.plotterChart.setPlotSortingOn(i,flags[i]);
            }
          }
        } else {
          this.plotterChart.setPlotSortingOn(-1,false);
        }
        
      } else if(keyIn.startsWith(StringTable.get(30959))) {
        // The bare prefix means series 0; longer keys have the text from character index 6 parsed
        // as the index, and it stays -1 if that fails.
        int index = -1;
        if(keyIn.equalsIgnoreCase(StringTable.get(30959))) index = 0;
        else {
          try {
            index = Integer.parseInt(keyIn.substring(6));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-29896)+keyIn);
          }
        }
        // Plot data needs the pair separator after the first character. Each list item is x, y, an
        // optional integer style and an optional label, separated by that pair separator.
        if(valueIn != null && valueIn.indexOf(StringTable.get(18395)) > 0) {
          // Parse the plot column values
          final String[] pairs = this.splitList(valueIn,StringTable.get(10417));
          if(pairs == null) return;
          // Parallel arrays, one slot per point. Unparsed x or y values stay 0.0 and unparsed
          // styles stay 0.
          final double pts[][] = new double[pairs.length][2];
          final int styles[] = new int[pairs.length];
          final String labels[] = new String[pairs.length];
          boolean noLabels = true;
          for(int i=0;i<pts.length;i++) {
            final String[] pointStr = this.splitList(pairs[i],StringTable.get(18395));
            try {
              // If x parses but y does not, the point keeps the parsed x and y 0.0, and the
              // failure is printed.
              if(pointStr.length > 0 && pointStr[0] != null) pts[i][0] = Double.valueOf(pointStr[0].trim()).doubleValue();
              if(pointStr.length > 1 && pointStr[1] != null) pts[i][1] = Double.valueOf(pointStr[1].trim()).doubleValue();
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(-29793)+pairs[i]);
            }
            if(pointStr.length > 2 && pointStr[2] != null) {
              try {
                // A bad style number is ignored without a message, leaving style 0 for that point.
                styles[i] = Integer.parseInt(pointStr[2].trim());
              } catch(NumberFormatException e) {
              }
            }
            if(pointStr.length > 3 && pointStr[3] != null) {
              labels[i] = new String(this.unescapeText(pointStr[3]));
              if(labels[i] != null && !labels[i].equals("")) noLabels = false;
            }
          }
          // Labels are pushed only when at least one point has a non-empty label, so data without
          // labels keeps any labels already set for that index.
          if(noLabels == false) {
            this.plotterChart.setPlotLabels(index,labels);
          }
          // Labels go in before the points, and the points and styles arrays stay the same length
          // as the list.
          this.plotterChart.setPlots(index,pts,styles);
        } else if(index >= 0 && index < this.plotterChart.getSeriesCount()) {
          this.plotterChart.setPlotLabels(index,new String[0]);
          this.plotterChart.setPlots(index,new double[0][0], new int[0]);
        }
  
      } else if(keyIn.equals(StringTable.get(27623))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          // Widths are parsed as doubles and truncated by intValue, so 2.7 becomes 2. One value
          // with several series applies to all through index -1.
          final Double[] widths = this.parseDoubles(valueIn);
          if(widths.length == 1 && this.plotterChart.getSeriesCount() > 1) {
            this.plotterChart.setLineWidth(-1,widths[0].intValue());
          } else {
            for(int i=0;i<widths.length;i++) {
              this.plotterChart.setLineWidth(i,widths[i].intValue());
            }
          }
        } else {
          // A blank value resets every series to width 1.
          this.plotterChart.setLineWidth(-1,1);
        }
      } else if(keyIn.equals(StringTable.get(27606))) {
        // Same one-or-many pattern as sorting; a blank value turns connected lines off for all
        // series.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final boolean flags[] = this.parseBooleans(valueIn);
          if(flags.length == 1 && this.plotterChart.getSeriesCount() > 1) {
            this.plotterChart.setConnectedLinesOn(-1,flags[0]);
          } else {
            for(int i=0;i<flags.length;i++) {
              this.plotterChart.setConnectedLinesOn(i,flags[i]);
            }
          }
        } else {
          this.plotterChart.setConnectedLinesOn(-1,false);
        }
      } else if(keyIn.equals(StringTable.get(-29778)) && valueIn != null) {
        this.plotterChart.setXAxisOn(
            valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(-29770)) && valueIn != null) {
        this.plotterChart.setYAxisOn(
            valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(-29762)) && valueIn != null) {
        this.plotterChart.setXAxisColor(this.parseColor(valueIn));
      } else if(keyIn.equals(StringTable.get(-29751)) && valueIn != null) {
        this.plotterChart.setYAxisColor(parseColor(valueIn));
      } else if(keyIn.equals(StringTable.get(-29740))) {
        // Range bounds are passed as boxed Double objects. Blank values are skipped and unparsable
        // values print a message, leaving the bound unchanged.
        try {
          if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setXUpperRange(new Double(valueIn.trim()));
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25298)+valueIn);
        }
      } else if(keyIn.equals(StringTable.get(-29728))) {
        try {
          if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setXLowerRange(new Double(valueIn.trim()));
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25298)+valueIn);
        }
      } else if(keyIn.equals(StringTable.get(-29716))) {
        try {
          if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setYUpperRange(new Double(valueIn.trim()));
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25298)+valueIn);
        }
      } else if(keyIn.equals(StringTable.get(-29704))) {
        try {
          if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setYLowerRange(new Double(valueIn.trim()));
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25298)+valueIn);
        }
      } else if(keyIn.equals(StringTable.get(-29692))) {
        try {
          if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setXRangeInterval(new Double(valueIn.trim()));
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(-29677)+valueIn);
        }
      } else if(keyIn.equals(StringTable.get(-29652))) {
        try {
          if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setYRangeInterval(new Double(valueIn.trim()));
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(-29637)+valueIn);
        }
      } else if(keyIn.equals(StringTable.get(-29612))) {
        // Token entry 25638 gives a decimal count of -1; otherwise the trimmed integer is used,
        // and a blank value changes nothing.
        if(valueIn.equalsIgnoreCase(StringTable.get(25638))) {
          this.plotterChart.setXRangeDecimalCount(-1);
        } else {
          try {
            if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setXRangeDecimalCount(Integer.parseInt(valueIn.trim()));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(10127)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(-29593))) {
        if(valueIn.equalsIgnoreCase(StringTable.get(25638))) {
          this.plotterChart.setYRangeDecimalCount(-1);
        } else {
          try {
            if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setYRangeDecimalCount(Integer.parseInt(valueIn.trim()));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(10127)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(25448))) {
        // Clears all four range indices first, so only the sides named in this value end up on.
        // Tokens 25487, 26272, 26265 and 25481 map to indices 2, 0, 3 and 1; the same mapping is
        // used for grid adjustment below. Unknown tokens are ignored.
        this.plotterChart.setRangeOn(2,false);
        this.plotterChart.setRangeOn(0,false);
        this.plotterChart.setRangeOn(3,false);
        this.plotterChart.setRangeOn(1,false);
        if(valueIn != null && valueIn.trim().length() > 0) {
          final StringTokenizer tokenizer = new StringTokenizer(valueIn.trim(),StringTable.get(10417));
          while(tokenizer.hasMoreTokens()) {
            final String rs = ((String)tokenizer.nextElement()).trim();
            if(rs.equals(StringTable.get(25487))) {
              this.plotterChart.setRangeOn(2,true);
            } else if(rs.equals(StringTable.get(26272))) {
              this.plotterChart.setRangeOn(0,true);
            } else if(rs.equals(StringTable.get(26265))) {
              this.plotterChart.setRangeOn(3,true);
            } else if(rs.equals(StringTable.get(25481))) {
              this.plotterChart.setRangeOn(1,true);
            }
          }
        }
        
      } else if(keyIn.equals(StringTable.get(25456))) {
        // Colours are positional: the first token goes to index 2, then 0, 3 and 1, in the same
        // order the range-on tokens are tested. Fewer tokens leave the remaining colours
        // unchanged.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final StringTokenizer tokenizer = new StringTokenizer(valueIn.trim(),StringTable.get(10417));
          if(tokenizer.hasMoreTokens()) {
            final Color color = this.parseColor(((String)tokenizer.nextElement()).trim());
            this.plotterChart.setRangeColor(2,color);
          }
          if(tokenizer.hasMoreTokens()) {
            final Color color = this.parseColor(((String)tokenizer.nextElement()).trim());
            this.plotterChart.setRangeColor(0,color);
          }
          if(tokenizer.hasMoreTokens()) {
            final Color color = this.parseColor(((String)tokenizer.nextElement()).trim());
            this.plotterChart.setRangeColor(3,color);
          }
          if(tokenizer.hasMoreTokens()) {
            final Color color = this.parseColor(((String)tokenizer.nextElement()).trim());
            this.plotterChart.setRangeColor(1,color);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(26771))) {
        // The text is unescaped by the inherited unescapeText before being stored under the full
        // key.
        this.plotterChart.setLabel(keyIn,this.unescapeText(valueIn));
      

      } else if(keyIn.startsWith(StringTable.get(-29574))) {
        // The key names the label whose angle is set; a blank value gives 0, and an untrimmed
        // value with spaces prints a parse message.
        try {
          if(valueIn != null && valueIn.trim().length() > 0) this.plotterChart.setLabelAngle(keyIn, Integer.parseInt(valueIn));
          else this.plotterChart.setLabelAngle(keyIn,0);
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25118)+keyIn+StringTable.get(10127)+valueIn);
        }
      } else if(keyIn.equals(StringTable.get(-29553))) {
        // Value lines follow the on token after trimming; a null value leaves the setting
        // unchanged.
        if(valueIn != null) {
          final boolean flag = valueIn.trim().equalsIgnoreCase(StringTable.get(26));
          this.plotterChart.setXValueLinesOn(flag);
        }
      } else if(keyIn.equals(StringTable.get(-29539))) {
        if(valueIn != null) {
          final boolean flag = valueIn.trim().equalsIgnoreCase(StringTable.get(26));
          this.plotterChart.setYValueLinesOn(flag);
        }
      } else if(keyIn.equals(StringTable.get(-29525))) {
        if(valueIn != null) {
          this.plotterChart.setXValueLinesColor(this.parseColor(valueIn));
        }
      } else if(keyIn.equals(StringTable.get(-29508))) {
        if(valueIn != null) {
          this.plotterChart.setYValueLinesColor(this.parseColor(valueIn));
        }
      } else if(keyIn.equals(StringTable.get(26669))) {
        // Grid lines are cleared first, so a null value, or one that parses to no list, leaves
        // none. Null elements in the parsed list become 0.0.
        this.plotterChart.setGridLines(null);
        if(valueIn != null) {
          final Double[] lines = this.parseDoubles(valueIn);
          if(lines != null) {
            final double dLines[] = new double[lines.length];
            for(int i=0;i<lines.length;i++) {
              if(lines[i] != null) dLines[i] = lines[i].doubleValue();
            }
            this.plotterChart.setGridLines(dLines);
          }
        }
      } else if(keyIn.equals(StringTable.get(26679))) {
        // The colour is cleared first and then set only from the first parsed colour; any further
        // colours are ignored.
        this.plotterChart.setGridLinesColor(null);
        if(valueIn != null && valueIn.trim().length() > 0) {
          final Color colors[] = this.parseColors(valueIn);
          if(colors != null && colors.length > 0 && colors[0] != null) this.plotterChart.setGridLinesColor(colors[0]);
        }
      } else if(keyIn.equals(StringTable.get(26694))) {
        // The whole parsed colour array goes to the chart; a blank value clears it.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final Color colors[] = this.parseColors(valueIn);
          this.plotterChart.setGridLineColors(colors);
        } else {
          this.plotterChart.setGridLineColors(null);
        }
      } else if(keyIn.equals(StringTable.get(-29491))) {
        // Any non-null value is parsed after trimming, so a blank string prints a parse message.
        if(valueIn != null) {
          try {
            this.plotterChart.setXMaxValueLineCount(Integer.parseInt(valueIn.trim()));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(10127)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(-29472))) {
        if(valueIn != null) {
          try {
            this.plotterChart.setYMaxValueLineCount(Integer.parseInt(valueIn.trim()));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(10127)+valueIn);
          }
        }  
      } else if(keyIn.equals(StringTable.get(-29453))) {
        // Each list item is value, label, optional colour and optional line flag, joined by the
        // pair separator. Items with fewer than two parts are skipped, and a bad value skips the
        // item after printing a message.
        final String[] markers = this.splitList(valueIn,StringTable.get(10417));
        for(int i=0;i<markers.length;i++) {
          final String[] elements = this.splitList(markers[i],StringTable.get(18395));
          if(elements.length > 1) {
            try {
              final double value = Double.valueOf(elements[0]).doubleValue();
              if(elements.length > 1 && elements[1] != null) this.plotterChart.setXRangeLabel(value,this.unescapeText(elements[1]));
              if(elements.length > 2 && elements[2] != null) this.plotterChart.setXRangeLabelColor(value,this.parseColor(elements[2]));
              if(elements.length > 3 && elements[3] != null) this.plotterChart.setXRangeLabelLineOn(value,elements[3].trim().equalsIgnoreCase(StringTable.get(26)));
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(-29440)+markers[i]);
            }
          }
        }
      } else if(keyIn.equals(StringTable.get(-31066))) {
        // Blank gives angle 0; a parse failure prints a message and leaves the angle unchanged.
        try {
          if(valueIn != null && valueIn.trim().length() > 0) {
            this.plotterChart.setLabelAngle(keyIn,Integer.parseInt(valueIn));
          } else {
            this.plotterChart.setLabelAngle(keyIn,0);
          }
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(-29411)+valueIn);
        }
        
      } else if(keyIn.startsWith(StringTable.get(26936))) {

        // Remove any previous mapping
        if(this.targetLines.containsKey(keyIn)) {
          final String key = (String)this.targetLines.remove(keyIn);
          this.plotterChart.setTargetValueLine(key,0d,null,0);
        }

        if(valueIn != null && valueIn.length() > 0) {
          // Fields are split with the inherited separator, not the list separator: label, value,
          // colour, style.
          final StringTokenizer elements = new StringTokenizer(valueIn,this.separator);

          // Parse label text
          String label = null;
          if(elements.hasMoreElements()) {
            final String cs = (String)elements.nextElement();
            label = this.unescapeText(cs);
          }

          // Parse target-value
          double value = 0;
          if(elements.hasMoreElements()) {
            try {
              final String cs = (String)elements.nextElement();
              value = new Double(cs.trim()).doubleValue();
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(26952)+valueIn);
            }
          }

          // Parse color
          Color color = this.plotterChart.getYValueLinesColor();
          if(elements.hasMoreElements()) {
            color = this.parseColor(((String)elements.nextElement()).trim());
            if(color == null) color = this.plotterChart.getYValueLinesColor();
          }

          // Parse style
          int style = 3;
          if(elements.hasMoreElements()) {
            final String cs = ((String)elements.nextElement()).trim();
            if(cs.equals(StringTable.get(26984))) style = 1;
            else if(cs.equals(StringTable.get(26990))) style = 2;
            else style = 3;
          }

          // Without a label nothing is recorded or drawn, so the earlier reset is the only effect.
          if(label != null) {
            this.targetLines.put(keyIn,label);
            this.plotterChart.setTargetValueLine(label,value,color,style);
          }
        }
        
      } else if(keyIn.equals(StringTable.get(27028))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          // The value is lowercased but not trimmed. Tokens 25481 and 25487 give position 1, 26272
          // and 26265 give 0, and anything else is printed.
          final String vs = valueIn.toLowerCase();
          if(vs.equals(StringTable.get(25481)) || vs.equals(StringTable.get(25487))) {
            this.plotterChart.setTargetLabelsPosition(1);
          } else if(vs.equals(StringTable.get(26272)) || vs.equals(StringTable.get(26265))) {
            this.plotterChart.setTargetLabelsPosition(0);
          } else {
            System.out.println(StringTable.get(-29384)+vs);
          }
        } 
        
      } else if(keyIn.equals(StringTable.get(26407))) {
        // An unreadable or blank colour restores black as the foreground.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final Color color = this.parseColor(valueIn);
          if(color != null) this.plotterChart.setForeground(color);
          else this.plotterChart.setForeground(Color.black);
        } else this.plotterChart.setForeground(Color.black);
      } else if(keyIn.equals(StringTable.get(26418))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          // The value may hold two colours joined by the pair separator: the first is the
          // background and the optional second is background2. With only one colour, background2
          // is left unchanged.
          final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(18395));
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.plotterChart.setBackground(color);
            else this.plotterChart.setBackground(new Color(0xe7dde7));
          }
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.plotterChart.setBackground2(color);
            else this.plotterChart.setBackground2(null);
          }
        } else {
          // A blank value restores the fixed default background and clears background2.
          this.plotterChart.setBackground(new Color(0xe7dde7));
          this.plotterChart.setBackground2(null);
        }
      } else if(keyIn.equals(StringTable.get(26429))) {
        // The plotter's chart foreground falls back to the fixed 0x606060 rather than to black.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final Color color = this.parseColor(valueIn);
          if(color != null) this.plotterChart.setChartForeground(color);
          else this.plotterChart.setChartForeground(new Color(0x606060));
        } else this.plotterChart.setChartForeground(new Color(0x606060));
      } else if(keyIn.equals(StringTable.get(24868))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(18395));
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.plotterChart.setChartBackground(color);
            else this.plotterChart.setChartBackground(Color.white);
          }
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.plotterChart.setChartBackground2(color);
            else this.plotterChart.setChartBackground2(null);
          }
        } else {
          // A blank value restores white and clears the second chart background.
          this.plotterChart.setChartBackground(Color.white);
          this.plotterChart.setChartBackground2(null);
        }
        
      } else if(keyIn.equals(StringTable.get(-29353))) {
        // One of the deferred keys, so in applyParameters it runs after every other key. A blank
        // value leaves adjuster 1 unchanged; adjuster 3 below works the same way.
        if(valueIn != null && valueIn.trim().length() > 0) {
          this.plotterChart.setRangeAdjusterOn(1,valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
        }
      } else if(keyIn.equals(StringTable.get(-29331))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          this.plotterChart.setRangeAdjusterOn(3,valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
        }
      } else if(keyIn.equals(StringTable.get(26839))) {
        this.plotterChart.setZoomOn(valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(26241))) {
        this.plotterChart.setLegendOn(valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(26250))) {
        // Legend position is reset to 1 first; tokens 25481, 25487, 26265 and 26272 give 1, 2, 3
        // and 0, and an unknown token is printed while 1 stays.
        this.plotterChart.setLegendPosition(1);
        if(valueIn != null && valueIn.trim().length() > 0) {
          final String vs = valueIn.toLowerCase();
          if(vs.equals(StringTable.get(25481))) this.plotterChart.setLegendPosition(1);
          else if(vs.equals(StringTable.get(25487))) this.plotterChart.setLegendPosition(2);
          else if(vs.equals(StringTable.get(26265))) this.plotterChart.setLegendPosition(3);
          else if(vs.equals(StringTable.get(26272))) this.plotterChart.setLegendPosition(0);
          else System.out.println(StringTable.get(26277)+vs);
        }
      } else if(keyIn.equals(StringTable.get(26302))) {
        // A non-numeric column count prints a message and leaves the legend columns unchanged.
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int colCount = Integer.parseInt(valueIn.trim());
            this.plotterChart.setLegendColumns(colCount);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(26316)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(25869))) {
        // Legend labels are cleared first. The value is unescaped and then split with the
        // inherited separator.
        this.plotterChart.setLegendLabels(null);
        if(valueIn != null && valueIn.trim().length() > 0) {
          final String[] labels = this.splitList(this.unescapeText(valueIn),this.separator);
          if(labels.length > 1) {
            this.plotterChart.setLegendLabels(labels);
          } else if(labels.length == 1 && labels[0] != null) {
            // A single label equal to entry 25643, the same string as the series-labels key,
            // copies the series labels as they are at this moment. Its result therefore depends on
            // whether that key was applied earlier in the unordered table.
            if(labels[0].trim().equalsIgnoreCase(StringTable.get(25643))) {
              this.plotterChart.setLegendLabels(this.plotterChart.getSeriesLabels());
            } else {
              this.plotterChart.setLegendLabels(labels);
            }
          }
        }
      } else if(keyIn.equals(StringTable.get(-29308))) {
        // Apply series colors
        if(valueIn != null && valueIn.trim().length() > 0) {
          // A blank value clears the series colours by passing null.
          final Color colors[] = this.parseColors(valueIn);
          this.plotterChart.setSeriesColors(colors);
        } else {
          this.plotterChart.setSeriesColors(null);
        }
      } else if(keyIn.equals(StringTable.get(25162))) {
        // Apply legend colors
        if(valueIn != null && valueIn.trim().length() > 0) {
          // A blank value clears the legend colours.
          final Color colors[] = this.parseColors(valueIn);
          this.plotterChart.setLegendColors(colors);
        } else {
          this.plotterChart.setLegendColors(null);
        }
      } else if(keyIn.startsWith(StringTable.get(-29295))) {
        // The bare key sets every series through -1. Keys with prefix -29280 have the series index
        // read from character index 15 and are ignored outside 0 to seriesCount-1.
        if(keyIn.equals(StringTable.get(-29295))) {
          this.plotterChart.setXValueLabelsOn(-1,valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
        } else if(keyIn.startsWith(StringTable.get(-29280))) {
          try {
            int idx = Integer.parseInt(keyIn.substring(15));
            if(idx >= 0 && idx < this.plotterChart.getSeriesCount()) {
              this.plotterChart.setXValueLabelsOn(idx,valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
            }
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(3411)+valueIn);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(-29264))) {
        // Same pattern as the x value labels, for the y axis.
        if(keyIn.equals(StringTable.get(-29264))) {
          this.plotterChart.setYValueLabelsOn(-1,valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
        } else if(keyIn.startsWith(StringTable.get(-29249))) {
          try {
            int idx = Integer.parseInt(keyIn.substring(15));
            if(idx >= 0 && idx < this.plotterChart.getSeriesCount()) {
              this.plotterChart.setYValueLabelsOn(idx,valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
            }
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(3411)+valueIn);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(-29233)) || keyIn.startsWith(StringTable.get(-29215))) {
        // Label texts for these four prefixes are stored unescaped under the full key.
        this.plotterChart.setLabel(keyIn,this.unescapeText(valueIn));
      } else if(keyIn.startsWith(StringTable.get(-29196)) || keyIn.startsWith(StringTable.get(-29178))) {
        this.plotterChart.setLabel(keyIn,this.unescapeText(valueIn));
      } else if(keyIn.startsWith(StringTable.get(-29159))) {
        try {
          // The bare key addresses all series through -1. A blank value gives 0 decimals and token
          // 25638 gives -1. Per-series keys read the index from character index 19 and ignore
          // indices outside the series count.
          if(keyIn.equals(StringTable.get(-29159))) {
            if(valueIn != null && valueIn.trim().length() > 0) {
              if(valueIn.equalsIgnoreCase(StringTable.get(25638))) {
                this.plotterChart.setXValueDecimalCount(-1,-1);
              } else {
                this.plotterChart.setXValueDecimalCount(-1,Integer.parseInt(valueIn.trim()));
              }
            } else this.plotterChart.setXValueDecimalCount(-1,0);
          } else if(keyIn.startsWith(StringTable.get(-29140))) {
            final int seriesIdx = Integer.parseInt(keyIn.substring(19));
            if(seriesIdx >= 0 && seriesIdx < this.plotterChart.getSeriesCount()) {
              if(valueIn != null && valueIn.trim().length() > 0) {
                if(valueIn.equalsIgnoreCase(StringTable.get(25638))) {
                  this.plotterChart.setXValueDecimalCount(seriesIdx,-1);
                } else {
                  this.plotterChart.setXValueDecimalCount(seriesIdx,Integer.parseInt(valueIn.trim()));
                }
              } else this.plotterChart.setXValueDecimalCount(seriesIdx,0);
            }
          }
        } catch(NumberFormatException e) {
          // One try block covers both the index and the value, so either failure prints the same
          // message and changes nothing.
          System.out.println(StringTable.get(25118)+keyIn+StringTable.get(3411)+valueIn);
        }
      } else if(keyIn.startsWith(StringTable.get(-29120))) {
        // Same rules as the x decimal counts, for the y values.
        try {
          if(keyIn.equals(StringTable.get(-29120))) {
            if(valueIn != null && valueIn.trim().length() > 0) {
              if(valueIn.equalsIgnoreCase(StringTable.get(25638))) {
                this.plotterChart.setYValueDecimalCount(-1,-1);
              } else {
                this.plotterChart.setYValueDecimalCount(-1,Integer.parseInt(valueIn.trim()));
              }
            } else this.plotterChart.setYValueDecimalCount(-1,0);
          } else if(keyIn.startsWith(StringTable.get(-29101))) {
            final int seriesIdx = Integer.parseInt(keyIn.substring(19));
            if(seriesIdx >= 0 && seriesIdx < this.plotterChart.getSeriesCount()) {
              if(valueIn != null && valueIn.trim().length() > 0) {
                if(valueIn.equalsIgnoreCase(StringTable.get(25638))) {
                  this.plotterChart.setYValueDecimalCount(seriesIdx,-1);
                } else {
                  this.plotterChart.setYValueDecimalCount(seriesIdx,Integer.parseInt(valueIn.trim()));
                }
              } else this.plotterChart.setYValueDecimalCount(seriesIdx,0);
            }
          }
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25118)+keyIn+StringTable.get(3411)+valueIn);
        }        
      } else if(keyIn.equals(StringTable.get(26016))) {
        // Value label style is reset to 0; tokens -29081, -29076 and 25713 give 1, 2 and 4, and
        // anything else leaves 0.
        this.plotterChart.setValueLabelStyle(0);
        if(valueIn != null && valueIn.trim().length() > 0) {
          if(valueIn.trim().equalsIgnoreCase(StringTable.get(-29081))) {
            this.plotterChart.setValueLabelStyle(1);
          } else if(valueIn.trim().equalsIgnoreCase(StringTable.get(-29076))) {
            this.plotterChart.setValueLabelStyle(2);
          } else if(valueIn.trim().equalsIgnoreCase(StringTable.get(25713))) {
            this.plotterChart.setValueLabelStyle(4);
          }
        }
      } else if(keyIn.equals(StringTable.get(25643))) {
        // Series labels are unescaped and split by the list separator, unlike legend labels, which
        // use the inherited separator.
        this.plotterChart.setSeriesLabels(this.splitList(this.unescapeText(valueIn),StringTable.get(10417)));
      } else if(keyIn.equals(StringTable.get(25674))) {
        this.plotterChart.setSeriesLabelsOn(valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(25689))) {
        // Same token-to-style mapping as the value labels.
        this.plotterChart.setSeriesLabelStyle(0);
        if(valueIn != null && valueIn.trim().length() > 0) {
          if(valueIn.trim().equalsIgnoreCase(StringTable.get(-29081))) {
            this.plotterChart.setSeriesLabelStyle(1);
          } else if(valueIn.trim().equalsIgnoreCase(StringTable.get(-29076))) {
            this.plotterChart.setSeriesLabelStyle(2);
          } else if(valueIn.trim().equalsIgnoreCase(StringTable.get(25713))) {
            this.plotterChart.setSeriesLabelStyle(4);
          }
        }
      } else if(keyIn.equals(StringTable.get(25656))) {
        // Colour i goes to series i; series beyond the parsed list get null. With 3 series and 2
        // colours, the third series' label colour is cleared.
        final Color seriesColors[] = this.parseColors(valueIn);
        final int seriesCount = this.plotterChart.getSeriesCount();
        for(int i=0;i<seriesCount;i++) {
          if(seriesColors != null && i < seriesColors.length) {
            this.plotterChart.setSeriesLabelColor(i,seriesColors[i]);
          } else {
            this.plotterChart.setSeriesLabelColor(i,null);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(25739))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          // Uses the inherited createFont with fallback family 25755, plain, size 11; a blank
          // value sets that fallback font directly.
          this.plotterChart.setFont(keyIn,createFont(valueIn,StringTable.get(25755),Font.PLAIN,11));
        } else {
          this.plotterChart.setFont(keyIn,new Font(StringTable.get(25755),Font.PLAIN,11));
        }
      } else if(keyIn.equals(StringTable.get(26916))) {
        // The setting is inverted: it is on unless the value is the on token, so a null value
        // turns it on.
        this.plotterChart.setFloatingOnLegendOn(valueIn == null || !valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(26224)) || keyIn.equals(StringTable.get(26235))) {
        // Either title key sets the unescaped text, and the title is shown only when the raw value
        // is non-empty.
        this.plotterChart.setTitle(this.unescapeText(valueIn));
        this.plotterChart.setTitleOn(valueIn != null && valueIn.length() > 0);
      } else if(keyIn.equals(StringTable.get(26486))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          // The title font is stored under key 26496 with defaults family 26506, bold, size 14.
          this.plotterChart.setFont(StringTable.get(26496),createFont(valueIn,StringTable.get(26506),Font.BOLD,14));
        } else {
          this.plotterChart.setFont(StringTable.get(26496),new Font(StringTable.get(26506),Font.BOLD,14));
        }
      } else if(keyIn.equals(StringTable.get(26513))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          // The exact key sets the component's own font; the branch below handles keys that only
          // end with it.
          this.plotterChart.setFont(createFont(valueIn,StringTable.get(25755),Font.PLAIN,11));
        } else {
          this.plotterChart.setFont(new Font(StringTable.get(25755),Font.PLAIN,11));
        }
      } else if(keyIn.endsWith(StringTable.get(26513))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          this.plotterChart.setFont(keyIn,this.createFont(valueIn,StringTable.get(25755),Font.PLAIN,11));
        } else {
          // A blank value clears that keyed font by passing null.
          this.plotterChart.setFont(keyIn,null);
        }
      } else if(keyIn.equals(StringTable.get(26518))) {
        // Up to four integers in the order left, top, right, bottom; missing ones stay -1.
        // setGraphInsets is inside the try block, so any bad number prints a message and applies
        // no insets at all.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(10417));
          int left = -1;
          int top = -1;
          int right = -1;
          int bottom = -1;
          try {
            if(st.hasMoreTokens()) {
              final String str = (String)st.nextElement();
              left = Integer.parseInt(str.trim());
            }
            if(st.hasMoreTokens()) {
              final String str = (String)st.nextElement();
              top = Integer.parseInt(str.trim());
            }
            if(st.hasMoreTokens()) {
              final String str = (String)st.nextElement();
              right = Integer.parseInt(str.trim());
            }
            if(st.hasMoreTokens()) {
              final String str = (String)st.nextElement();
              bottom = Integer.parseInt(str.trim());
            }
            this.plotterChart.setGraphInsets(left,top,right,bottom);
          } catch (NumberFormatException e) {
            System.out.println(StringTable.get(26530)+valueIn);
          }
        } else {
          // A blank value resets all four insets to -1.
          this.plotterChart.setGraphInsets(-1,-1,-1,-1);
        }
      } else if(keyIn.equals(StringTable.get(26552))) {
        // All four sides are cleared first. The on token enables all of them; otherwise each token
        // turns on one side with the same mapping as the range-on branch.
        this.plotterChart.setGridAdjustmentOn(2,false);
        this.plotterChart.setGridAdjustmentOn(1,false);
        this.plotterChart.setGridAdjustmentOn(3,false);
        this.plotterChart.setGridAdjustmentOn(0,false);
        if(valueIn != null && valueIn.trim().length() > 0) {
          if(valueIn.trim().equalsIgnoreCase(StringTable.get(26))) {
            this.plotterChart.setGridAdjustmentOn(2,true);
            this.plotterChart.setGridAdjustmentOn(1,true);
            this.plotterChart.setGridAdjustmentOn(3,true);
            this.plotterChart.setGridAdjustmentOn(0,true);
          } else {
            final StringTokenizer st = new StringTokenizer(valueIn,StringTable.get(10417));
            while(st.hasMoreTokens()) {
              final String tok = st.nextToken().trim();
              if(tok.equalsIgnoreCase(StringTable.get(25487))) this.plotterChart.setGridAdjustmentOn(2,true);
              else if(tok.equalsIgnoreCase(StringTable.get(25481))) this.plotterChart.setGridAdjustmentOn(1,true);
              else if(tok.equalsIgnoreCase(StringTable.get(26265))) this.plotterChart.setGridAdjustmentOn(3,true);
              else if(tok.equalsIgnoreCase(StringTable.get(26272))) this.plotterChart.setGridAdjustmentOn(0,true);
            }
          }
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(26209))) {
        if(valueIn != null && valueIn.length() > 0) {
          // The value is split at entry 2804. The first token is the language, and the country
          // defaults to it unless a second token is given.
          final StringTokenizer st = new StringTokenizer(valueIn,StringTable.get(2804));
          final String value = st.nextToken();
          String country = value;
          if(st.hasMoreElements()) {
            country = st.nextToken();
          }
         if(plotterChart != null) {
            // When the country token equals entry 26216, a three-part Locale is built with variant
            // entry 26219; otherwise a plain language/country Locale is used.
            if(country.equalsIgnoreCase(StringTable.get(26216))) {
              plotterChart.setLocale(new Locale(value.toUpperCase(),value.toUpperCase(),StringTable.get(26219)));
            } else {
              plotterChart.setLocale(new Locale(value.toUpperCase(),country.toUpperCase()));
            }
          }
        } else {
          // A blank value clears the locale by passing null.
          if(plotterChart != null) plotterChart.setLocale(null);
        }
      } else if(keyIn.equalsIgnoreCase(StringTable.get(26106))) {
        // Passes the raw value through, null and blanks included.
        plotterChart.setThousandsDelimiter(valueIn);
        if(keyIn.equalsIgnoreCase(StringTable.get(26125))) {
          System.out.println(StringTable.get(26144));
        }
      } else if(keyIn.startsWith(StringTable.get(27234))) {
        // URLs are stored under the full key; a blank value removes that key's URL.
        if(valueIn != null && valueIn.trim().length() > 0) {
          plotterChart.addUrl(keyIn,valueIn);
        } else {
          plotterChart.removeUrl(keyIn);
        }
        
      } else if(keyIn.startsWith(StringTable.get(27049))) {
        // labelKeys records keys that have placed a label, so the old label is cleared before a
        // new one goes in.
        if(this.labelKeys.containsKey(keyIn)) {
          plotterChart.setLabel(keyIn,(String)null,0,0);
        }
        if(valueIn != null && valueIn.length() > 0) {
          // Fields are label, x, y, angle and compensation, split with the inherited separator.
          final StringTokenizer elements = new StringTokenizer(valueIn,this.separator);

          // Parse label text
          String label = null;
          if(elements.hasMoreElements()) {
            final String cs = (String)elements.nextElement();
            label = this.unescapeText(cs);
          }

          // Parse x-value
          int x = -1;
          double dx = -1;
          if(elements.hasMoreElements()) {
            try {
              final String cs = (String)elements.nextElement();
              // A coordinate containing '.' is parsed as a double; otherwise it is parsed as an
              // int. The unused form keeps its -1 sentinel.
              if(cs.indexOf('.') == -1) {
                x = new Integer(cs.trim()).intValue();
              } else {
                dx = new Double(cs.trim()).doubleValue();
              }
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
            }
          }

          // Parse y-value
          int y = -1;
          double dy = -1;
          if(elements.hasMoreElements()) {
            try {
              final String cs = (String)elements.nextElement();
              if(cs.indexOf('.') == -1) {
                y = new Integer(cs.trim()).intValue();
              } else {
                dy = new Double(cs.trim()).doubleValue();
              }
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
            }
          }

          // Parse angle
          int angle = -1;
          if(elements.hasMoreElements()) {
            try {
              final String cs = (String)elements.nextElement();
              angle = new Integer(cs.trim()).intValue();
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
            }
          }

          // Parse compensation
          int compensation = -1;
          if(elements.hasMoreElements()) {
            try {
              final String cs = (String)elements.nextElement();
              compensation = new Integer(cs.trim()).intValue();
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
            }
          }

          // The key is recorded even if the coordinates are rejected below. Angle and compensation
          // are used only when both are above -1.
          if(label != null) {
            this.labelKeys.put(keyIn,keyIn);
            if(angle > -1 && compensation > -1) {
              // Both coordinates must take the same form. For example, "10" and "2.5" set x to 10
              // and dy to 2.5, so neither pair is complete and the message is printed. An explicit
              // -1 is indistinguishable from a missing value.
              if(x != -1 && y != -1) {
                plotterChart.setLabel(keyIn,label,x,y,compensation,angle);
              } else if(dx != -1 && dy != -1) {
                plotterChart.setLabel(keyIn,label,dx,dy,compensation,angle);
              } else {
                System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
              }
            } else if(x != -1 && y != -1) {
              plotterChart.setLabel(keyIn,label,x,y);
            } else if(dx != -1 && dy != -1) {
              plotterChart.setLabel(keyIn,label,dx,dy);
            } else {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
            }
          }
        }
      } else if(keyIn.startsWith(StringTable.get(27065))) {

        if(valueIn != null && valueIn.length() > 0) {
          
          // The locator key is entry 26984 followed by the key from its first entry-11585 marker
          // onward. The key must contain that marker, since its index feeds substring.
          final String absLocatorKey = StringTable.get(26984)+keyIn.substring(keyIn.indexOf(StringTable.get(11585)));
          final StringTokenizer elements = new StringTokenizer(valueIn,this.separator);

          // Parse x-value
          int x = -1;
          double dx = -1;
          if(elements.hasMoreElements()) {
            try {
              final String cs = (String)elements.nextElement();
              if(cs.indexOf('.') == -1) {
                x = new Integer(cs.trim()).intValue();
              } else {
                dx = new Double(cs.trim()).doubleValue();
              }
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
            }
          }

          // Parse y-value
          int y = -1;
          double dy = -1;
          if(elements.hasMoreElements()) {
            try {
              final String cs = (String)elements.nextElement();
              if(cs.indexOf('.') == -1) {
                y = new Integer(cs.trim()).intValue();
              } else {
                dy = new Double(cs.trim()).doubleValue();
              }
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
            }
          }
          
          // Same int-or-double pairing rule as for labels: both coordinates must share one form.
          if(x != -1 && y != -1) {
            plotterChart.setLabelPosition(absLocatorKey,x,y);
          } else if(dx != -1 && dy != -1) {
            plotterChart.setLabelPosition(absLocatorKey,dx,dy);
          } else {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(27056)+valueIn);
          }

        }    
      } else if(keyIn.startsWith(StringTable.get(27080))) {
        final String absLocatorKey = StringTable.get(26984)+keyIn.substring(keyIn.indexOf(StringTable.get(11585)));
        // Any URL previously stored for this locator is removed and cleared on the chart before
        // the new one is set.
        if(this.labelUrls.containsKey(absLocatorKey)) {
          this.labelUrls.remove(absLocatorKey);
          this.plotterChart.setLabelURL(absLocatorKey,null);
        } 
        if(valueIn != null && valueIn.length() > 0) {
          this.labelUrls.put(absLocatorKey,valueIn);
          this.plotterChart.setLabelURL(absLocatorKey,valueIn);
        }

      } else if(keyIn.startsWith(StringTable.get(27090))) {
        
        final String absLocatorKey = StringTable.get(26984)+keyIn.substring(keyIn.indexOf(StringTable.get(11585)));
        // Only the labelTexts map is updated here; nothing is sent to the chart. A blank value
        // removes the entry, except for the exact key 27106, which instead stores entry 27131
        // under key 27121.
        if(valueIn != null && valueIn.trim().length() > 0) {
          this.labelTexts.put(absLocatorKey,valueIn);
        } else {
          if(keyIn.equals(StringTable.get(27106))) {
            this.labelTexts.put(StringTable.get(27121),StringTable.get(27131));
          } else {
            this.labelTexts.remove(absLocatorKey);
          }
        }
        
      } else if(keyIn.startsWith(StringTable.get(27137))) {
        final String absLocatorKey = StringTable.get(26984)+keyIn.substring(keyIn.indexOf(StringTable.get(11585)));
        try {
          // The value is trimmed and parsed; a bad number prints a message and leaves the angle
          // unchanged.
          final int angle = Integer.parseInt(valueIn.trim());
          this.plotterChart.setLabelAngle(absLocatorKey,angle);
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(27149)+valueIn);
        }
        
      } else if(keyIn.startsWith(StringTable.get(27178))) {
        
        final String absLocatorKey = StringTable.get(26984)+keyIn.substring(keyIn.indexOf(StringTable.get(11585)));
        if(valueIn != null && valueIn.trim().length() > 0) {
          // The locator font defaults to family 26506, plain, size 11, both as the fallback and
          // for blank values.
          this.plotterChart.setFont(absLocatorKey,createFont(valueIn,StringTable.get(26506),Font.PLAIN,11));
        } else {
          this.plotterChart.setFont(absLocatorKey,new Font(StringTable.get(26506),Font.PLAIN,11));
        }        
        
      } else if(keyIn.startsWith(StringTable.get(27189))) {
        final String absLocatorKey = StringTable.get(26984)+keyIn.substring(keyIn.indexOf(StringTable.get(11585)));
        // The colour is passed through even when parseColor yields null.
        final Color color = parseColor(valueIn);
        this.plotterChart.setLabelColor(absLocatorKey,color);        
        
      } else if(keyIn.equalsIgnoreCase(StringTable.get(24446))) {
        final boolean flag = valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26));
        this.plotterChart.setAntialiasingOn(flag);        
        
      } else if(keyIn.startsWith(StringTable.get(24732))) {
        // Keys with this prefix only print a fixed message.
        System.out.println(StringTable.get(-29070));
      }
    
    } else if(this.chartType.equals(StringTable.get(24440)) && this.gaugeChart != null) {
      // Any gauge key that contains the entry-11585 marker carries an index after it; otherwise
      // the index is 0. A bad index prints a message and stays 0. Only the decimal-count and line
      // branches below use it.
      int index = 0;
      if(keyIn.indexOf(StringTable.get(11585)) != -1) {
        try {
          index = Integer.parseInt(keyIn.substring(keyIn.indexOf(StringTable.get(11585))+1));
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(-30460)+keyIn);
        }
      }
      // Same width and height handling as the plotter: each keeps the other dimension.
      if(keyIn.equals(StringTable.get(25072))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int width = Integer.parseInt(valueIn.trim());
            this.gaugeChart.setSize(width,this.gaugeChart.getSize().height);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25078)+valueIn);
          }
        }
        
      } else if(keyIn.equals(StringTable.get(25094))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int height = Integer.parseInt(valueIn.trim());
            this.gaugeChart.setSize(this.gaugeChart.getSize().width,height);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25101)+valueIn);
          }
        }
        
      } else if(keyIn.equals(StringTable.get(27803))) {
        // The parsed integer goes to setSegments; a bad number prints a message.
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int radius = Integer.parseInt(valueIn.trim());
            this.gaugeChart.setSegments(radius);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-29024)+valueIn);
          }
        }

      } else if(keyIn.equals(StringTable.get(32001))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int radius = Integer.parseInt(valueIn.trim());
            // A bad radius prints a message and leaves the radius unchanged.
            this.gaugeChart.setRadius(radius);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-29002)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(26224)) || keyIn.equals(StringTable.get(26235))) {
        // Same title handling as the plotter: the text is unescaped, and the title is on only for
        // a non-empty raw value.
        this.gaugeChart.setTitle(this.unescapeText(valueIn));
        this.gaugeChart.setTitleOn(valueIn != null && valueIn.length() > 0);
      } else if(keyIn.endsWith(StringTable.get(26513))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          this.gaugeChart.setFont(keyIn,this.createFont(valueIn,StringTable.get(25755),Font.PLAIN,11));
        } else {
          // The null is cast to Font so the call resolves to the font overload.
          this.gaugeChart.setFont(keyIn,(Font)null);
        }
      } else if(keyIn.startsWith(StringTable.get(26787)) || keyIn.startsWith(StringTable.get(26804))) {
        this.gaugeChart.setLabel(keyIn,this.unescapeText(valueIn));
      } else if(keyIn.equals(StringTable.get(32073))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          final Color color = this.parseColor(valueIn);
          this.gaugeChart.setFrameColor(color);
        }
      } else if(keyIn.startsWith(StringTable.get(32010))) {
        // The bare key addresses index 0; keys with prefix -28982 read the index from character
        // index 14.
        if(keyIn.equals(StringTable.get(32010))) {
          this.gaugeChart.setTickMarksOn(0,valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
        } else if(keyIn.startsWith(StringTable.get(-28982))) {
          try {
            final int idx = Integer.parseInt(keyIn.substring(14));
            this.gaugeChart.setTickMarksOn(idx,valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(3411)+valueIn);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(32056))) {
        this.gaugeChart.setNeedleOn(valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.startsWith(StringTable.get(32040))) {
          // The colour is parsed once. The bare key applies it to needle 0, and keys with prefix
          // -28967 read the needle index from character index 17.
          final Color color = this.parseColor(valueIn);
          if(keyIn.equals(StringTable.get(32040))) {
            this.gaugeChart.setNeedleColor(0,color);
          } else if(keyIn.startsWith(StringTable.get(-28967))) {
            try {
              final int idx = Integer.parseInt(keyIn.substring(17));
              this.gaugeChart.setNeedleColor(idx,color);
            } catch(NumberFormatException e) {
              System.out.println(StringTable.get(25118)+keyIn+StringTable.get(3411)+valueIn);
            }
          }
      } else if(keyIn.startsWith(StringTable.get(32024))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          // Tokens 25706 and 25722 give needle styles 0 and 1; any other value leaves the style
          // unchanged.
          if(valueIn.trim().equalsIgnoreCase(StringTable.get(25706))) {
            this.gaugeChart.setNeedleStyle(0);
          } else if(valueIn.trim().equalsIgnoreCase(StringTable.get(25722))) {
            this.gaugeChart.setNeedleStyle(1);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(25456))) {
        // The bare key sets range 0; prefix -28950 keys read the index from character index 11.
        final Color color = this.parseColor(valueIn);
        if(keyIn.equals(StringTable.get(25456))) {
          this.gaugeChart.setRangeColor(0,color);
        } else if(keyIn.startsWith(StringTable.get(-28950))) {
          try {
            final int idx = Integer.parseInt(keyIn.substring(11));
            this.gaugeChart.setRangeColor(idx,color);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(3411)+valueIn);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(25620))) {
        // Token 25638 gives -1 and a blank value gives 0. Unlike the plotter, a bad number here
        // prints a message and also resets the count to 0.
        if(valueIn.equalsIgnoreCase(StringTable.get(25638))) {
          this.gaugeChart.setDecimalCount(index,-1);
        } else {
          try {
            if(valueIn != null && valueIn.trim().length() > 0) this.gaugeChart.setDecimalCount(index,Integer.parseInt(valueIn.trim()));
            else this.gaugeChart.setDecimalCount(index,0);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(25118)+keyIn+StringTable.get(10127)+valueIn);
            this.gaugeChart.setDecimalCount(index,0);
          }
        }
      } else if(keyIn.startsWith(StringTable.get(25410))) {
        try {
          // Minimum, maximum and value are each parsed from the trimmed value; a failure prints a
          // message and leaves the old number.
          this.gaugeChart.setMinValue(new Double(valueIn.trim()).doubleValue());
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25424)+valueIn);
        }
      } else if(keyIn.startsWith(StringTable.get(25314))) {
        try {
          this.gaugeChart.setMaxValue(new Double(valueIn.trim()).doubleValue());
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(-28938)+valueIn);
        }
      } else if(keyIn.startsWith(StringTable.get(25285))) {
        try {
          this.gaugeChart.setValue(new Double(valueIn.trim()).doubleValue());
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25298)+valueIn);
        }
      } else if(keyIn.startsWith(StringTable.get(32134))) {
        // The first token is a float width, which is also printed with its index, and the optional
        // second token is a colour. The colour is applied even if the width fails to parse.
        final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(10417));
        if(st.hasMoreTokens()) {
          try {
            final float width = new Float(st.nextToken().trim()).floatValue();
            System.out.println(index+StringTable.get(3411)+width);
            this.gaugeChart.setLineWidth(index,width);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-28916)+valueIn);
          }
        }
        if(st.hasMoreTokens()) {
          final Color color = this.parseColor(((String)st.nextElement()).trim());
          this.gaugeChart.setLineColor(index,color);
        }
      } else if(keyIn.startsWith(StringTable.get(32100))) {
        // The first token is the line value and the optional second token its colour.
        final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(10417));
        if(st.hasMoreTokens()) {
          try {
            final double value = new Double(st.nextToken().trim()).doubleValue();
            this.gaugeChart.setLineValue(index,value);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-28893)+valueIn);
          }
        }
        if(st.hasMoreTokens()) {
          final Color color = this.parseColor(((String)st.nextElement()).trim());
          this.gaugeChart.setLineColor(index,color);
        }
      } else if(keyIn.startsWith(StringTable.get(32146))) {
        // A range is set only when both the lower and upper bounds parse; the colour is taken from
        // a third token.
        final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(10417));
        if(st.hasMoreTokens()) {
          try {
            final double lower = new Double(st.nextToken().trim()).doubleValue();
            if(st.hasMoreTokens()) {
              final double upper = new Double(st.nextToken().trim()).doubleValue();
              this.gaugeChart.setLineRange(index,lower,upper);
            }
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-28869)+valueIn);
          }
        }
        if(st.hasMoreTokens()) {
          final Color color = this.parseColor(((String)st.nextElement()).trim());
          this.gaugeChart.setLineRangeColor(index,color);
        }
      } else if(keyIn.startsWith(StringTable.get(32174))) {
        // The first token is an integer line count and the optional second token its colour.
        final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(10417));
        if(st.hasMoreTokens()) {
          try {
            final int lineCount = new Integer(st.nextToken().trim()).intValue();
            this.gaugeChart.setLineCount(index,lineCount);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(-28893)+valueIn);
          }
        }
        if(st.hasMoreTokens()) {
          final Color color = this.parseColor(((String)st.nextElement()).trim());
          this.gaugeChart.setLineCountColor(index,color);
        }
      
      } else if(keyIn.equals(StringTable.get(26407))) {
        // Blank or unreadable values restore black, as on the plotter.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final Color color = this.parseColor(valueIn);
          if(color != null) this.gaugeChart.setForeground(color);
          else this.gaugeChart.setForeground(Color.black);
        } else this.gaugeChart.setForeground(Color.black);
      } else if(keyIn.equals(StringTable.get(26418))) {
        // The pair separator splits the value into the background and an optional second
        // background; a blank value restores the default background and clears background2.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(18395));
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.gaugeChart.setBackground(color);
            else this.gaugeChart.setBackground(new Color(0xe7dde7));
          }
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.gaugeChart.setBackground2(color);
            else this.gaugeChart.setBackground2(null);
          }
        } else {
          this.gaugeChart.setBackground(new Color(0xe7dde7));
          this.gaugeChart.setBackground2(null);
        }
      } else if(keyIn.equals(StringTable.get(26429))) {
        // The gauge's chart foreground falls back to black, not to the plotter's 0x606060.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final Color color = this.parseColor(valueIn);
          if(color != null) this.gaugeChart.setChartForeground(color);
          else this.gaugeChart.setChartForeground(Color.black);
        } else this.gaugeChart.setChartForeground(Color.black);
      } else if(keyIn.equals(StringTable.get(24868))) {
        // Same two-colour chart background handling as the plotter, with white as the fallback.
        if(valueIn != null && valueIn.trim().length() > 0) {
          final StringTokenizer st = new StringTokenizer(valueIn.trim(),StringTable.get(18395));
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.gaugeChart.setChartBackground(color);
            else this.gaugeChart.setChartBackground(Color.white);
          }
          if(st.hasMoreTokens()) {
            final Color color = this.parseColor((String)st.nextElement());
            if(color != null) this.gaugeChart.setChartBackground2(color);
            else this.gaugeChart.setChartBackground2(null);
          }
        } else {
          this.gaugeChart.setChartBackground(Color.white);
          this.gaugeChart.setChartBackground2(null);
        }
        
      // Assign legend commands.
      } else if(keyIn.equals(StringTable.get(26241))) {
        this.gaugeChart.setLegendOn(valueIn != null && valueIn.trim().equalsIgnoreCase(StringTable.get(26)));
      } else if(keyIn.equals(StringTable.get(26250))) {
        // Same default and token mapping as the plotter legend position.
        this.gaugeChart.setLegendPosition(1);
        if(valueIn != null && valueIn.trim().length() > 0) {
          final String vs = valueIn.toLowerCase();
          if(vs.equals(StringTable.get(25481))) this.gaugeChart.setLegendPosition(1);
          else if(vs.equals(StringTable.get(25487))) this.gaugeChart.setLegendPosition(2);
          else if(vs.equals(StringTable.get(26265))) this.gaugeChart.setLegendPosition(3);
          else if(vs.equals(StringTable.get(26272))) this.gaugeChart.setLegendPosition(0);
          else System.out.println(StringTable.get(26277)+vs);
        }
      } else if(keyIn.equals(StringTable.get(26302))) {
        if(valueIn != null && valueIn.trim().length() > 0) {
          try {
            final int colCount = Integer.parseInt(valueIn.trim());
            this.gaugeChart.setLegendColumns(colCount);
          } catch(NumberFormatException e) {
            System.out.println(StringTable.get(26316)+valueIn);
          }
        }
      } else if(keyIn.equals(StringTable.get(25869))) {
        // Legend labels are cleared first and then replaced by the unescaped list. The gauge has
        // no single-token series-label shortcut.
        this.gaugeChart.setLegendLabels((String[])null);
        if(valueIn != null && valueIn.trim().length() > 0) {
          final String[] labels = this.splitList(this.unescapeText(valueIn),this.separator);
          this.gaugeChart.setLegendLabels(labels);
        }
      } else if(keyIn.equals(StringTable.get(25162))) {
        // Apply legend colors
        if(valueIn != null && valueIn.trim().length() > 0) {
          // A blank value clears the legend colours.
          final Color colors[] = this.parseColors(valueIn);
          this.gaugeChart.setLegendColors(colors);
        } else {
          this.gaugeChart.setLegendColors((Color[])null);
        }
      
      // Assign grid commands.
      } else if(keyIn.equals(StringTable.get(26340))) {
        // The value is compared without trimming, so surrounding spaces turn the grid off.
        this.gaugeChart.setGridOn(valueIn != null && valueIn.equalsIgnoreCase(StringTable.get(26)));
      }      
    } else if(this.chartType.equals(StringTable.get(24417)) && this.chart != null) {
      // All spline keys are handled by the superclass.
      super.setParameter(keyIn,valueIn);
    }
  }

  /**
  * Sets the specified image-parameter to the chart.
  */
  protected final void setImageParameter(final String keyIn, final Image imgIn) {
    // For the plotter, each non-null image is first registered under its key with addImage. The
    // setters below then receive that key rather than the image, so the registration must come
    // first.
    if(this.chartType.equals(StringTable.get(24432))) {
  
      if(imgIn != null) 
        this.plotterChart.addImage(keyIn,imgIn);
      // The grid image is referenced by the fixed key 27265; a null image clears it.
      if(keyIn.equalsIgnoreCase(StringTable.get(27265))) {
        // Override default grid-image.
        if(imgIn != null) this.plotterChart.setGridImage(StringTable.get(27265));
        else this.plotterChart.setGridImage(null);
      } else if(keyIn.startsWith(StringTable.get(27275))) {
        // Override legend image.
        try {
          // The series index is the text after the first entry-11585 marker; a null image clears
          // that series' legend image.
          int serIdx = Integer.parseInt(keyIn.substring(keyIn.indexOf(StringTable.get(11585))+1));
          if(imgIn != null) {
            this.plotterChart.setLegendImage(serIdx,keyIn);
          } else {
            this.plotterChart.setLegendImage(serIdx,null);
          }
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(-32740)+keyIn);
        }
      } else if(keyIn.equals(StringTable.get(32193))) {
        // Override default plot-image.
        if(imgIn != null) this.plotterChart.setPlotImage(-1,keyIn);
      } else if(keyIn.startsWith(StringTable.get(-31987))) {
        // Override series-specific plot-image.
        try {
          // Series-specific plot images use the same index rule as legend images, and a null image
          // clears them.
          int serIdx = Integer.parseInt(keyIn.substring(keyIn.indexOf(StringTable.get(11585))+1));
          if(imgIn != null) {
            this.plotterChart.setPlotImage(serIdx,keyIn);
          } else {
            this.plotterChart.setPlotImage(serIdx,null);
          }
        } catch(NumberFormatException e) {
          System.out.println(StringTable.get(25232)+keyIn);
        }
      }
    } else {
      // Every other chart type leaves image parameters to the superclass.
      super.setImageParameter(keyIn,imgIn);
    }
  }
  
}
