/*
 * Adds four chart kinds to the attribute applier, chosen by comparing chartType with
 * Messages.get(219), Messages.get(229), Messages.get(244) and Messages.get(252).
 * attachChart(Component) picks or creates the chart component, and onAttach registers the item
 * listener on it. applyAttributes(Hashtable) reorders or rewrites a table and feeds each entry to
 * applyAttribute, which parses the string value and calls the matching setter; applyImage routes
 * images the same way. Calls depend on order: until attachChart has set the field for the current
 * type, applyAttribute skips every key and onAttach dereferences a null field. The fields chart,
 * lineChart, plotterChart and gaugeChart, plus the label and target-line tables, hold state across
 * calls, so one call can undo what an earlier call set.
 */
package com.bridalix.chart.ext;

import text.Messages;

import com.bridalix.chart.ChartAttributeApplier;
import com.bridalix.chart.ChartApplet;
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
 * Adds four chart types, selected by comparing chartType with Messages.get strings. Their attributes and
 * images are handled here, and everything else goes to ChartAttributeApplier.
 */
public class ChartDataLoaderExt extends ChartAttributeApplier {

  /**
   * Plotter used whenever chartType equals Messages.get(244). Only attachChart(Component) assigns
   * it; onAttach, applyAttribute and applyImage read it. It stays null until attachChart runs for
   * that type.
   */
  protected PlotterChart plotterChart;
  
  /**
   * Gauge used whenever chartType equals Messages.get(252). It is never created here;
   * attachChart(Component) only stores the component it is handed, so it is null whenever that
   * component was null.
   */
  protected GaugeChart gaugeChart;
  
  /**
   * Picks the chart object for the type in chartType. For Messages.get(219) and Messages.get(229) a new
   * chart is made on every call and stored in both chart and lineChart, and comp is not used. For
   * Messages.get(244) comp is reused and must be a PlotterChart; a new one is made only when comp
   * is null. For Messages.get(252) comp is cast as it is, so a null comp leaves gaugeChart null
   * and every later key is skipped. Any other type returns chart unchanged.
   */
  public final Component attachChart(Component comp) {
    
    // chartType is dereferenced, so a null chartType throws NullPointerException before any branch
    // is chosen.
    if (chartType.equals(Messages.get(219))) {
    
      // The chained assignment puts one instance in both fields. The time branch of applyAttribute
      // tests lineChart but casts chart to TimeLineChart, so both fields must refer to the same
      // object.
      chart = lineChart = new TimeLineChart();
      
    } else if (chartType.equals(Messages.get(229))) {
      
      // The spline chart has no branch of its own in applyAttribute; its keys are passed on to
      // super.applyAttribute once chart is non-null.
      chart = lineChart = new SplineChart();

    } else  if (chartType.equals(Messages.get(244))) {
      
      // A non-null comp that is not a PlotterChart throws ClassCastException here. For this type
      // chart is left as it was and the plotter is returned in its place.
      if (comp !=null) {
        plotterChart = (PlotterChart)comp;
      } else {
        plotterChart = new PlotterChart();      
      }
      return plotterChart;
      
    } else  if (chartType.equals(Messages.get(252))) {
      // Casting null does not throw, so a null comp gives a null gaugeChart. A non-null comp of
      // another class throws ClassCastException.
      gaugeChart = (GaugeChart)comp;
      return gaugeChart;
    }
    
    // For Messages.get(219) and Messages.get(229) this returns the instance made above. For any
    // other type it returns whatever chart already held, which may be null.
    return chart;
  }
  
  // Keys the plotter chart applies last, after all other attributes
  private String[] preservedKeys = new String[] { 
      Messages.get(13180), 
      Messages.get(13191), 
      Messages.get(12460),
      Messages.get(12482) };
      
  /**
   * Only a name equal to Messages.get(244) gives a fresh PlotterChart; every other name gives
   * null. A null className throws NullPointerException.
   */
  protected final GenericChart getChart(String className) {
    if(className.equals(Messages.get(244))) return new PlotterChart(); 
    return null;
  }
  
  /**
   * Registers the listener only for the plotter and gauge types. The matching chart must already
   * have been set by attachChart(Component).
   */
  public final void onAttach(ChartApplet listener) {
    // Other types, Messages.get(219) and Messages.get(229) included, register no listener here.
    if (chartType.equals( Messages.get( 244 ))) {
      plotterChart.addItemListener(listener);
    } else if (chartType.equals(  Messages.get(  252))) {
      gaugeChart.addItemListener(listener);
    }
  } 
  
  /**
   * Applies a whole attribute table to the chart selected by chartType. The table passed in is changed.
   * For Messages.get(219) keys are removed and an entry under Messages.get(955) is added. For
   * Messages.get(244) the preserved keys are removed. A caller that reuses the table afterwards
   * sees the altered content. A null table does nothing.
   */
  public final void applyAttributes(Hashtable attributes) {
    
    if (attributes != null) {
      // These keys are applied first and then removed, so super.applyAttributes(attributes) below never sees
      // them. An absent key arrives as a null value. Most setters reached then do nothing, but
      // Messages.get(7024) turns automatic time labels off.
      if (chartType.equals( Messages.get( 219 ))) {
        // apply time-specific attributes first:
        
        applyAttribute(Messages.get( 6922), (String)attributes.get( Messages.get( 13047)));
        
        // The value read under Messages.get(13047) is applied under a different key,
        // Messages.get(6922), which the time branch of applyAttribute sends to
        // setTimeFormatInputLocale. The table key and the applied key differ in each of the eight
        // pairs below, so renaming one side means changing both the get or remove and the
        // applyAttribute key.
        attributes.remove( Messages.get( 13047));
        
        // Goes to setTimeFormatInput. That setter is reached only for a non-blank value, whereas
        // the locale setters accept any non-empty value.
        applyAttribute(Messages.get( 6944), (String)attributes.get( Messages.get( 13069)));
        
        attributes.remove( Messages.get( 13069));
        
        // A value made only of spaces still reaches setTimeFormatOutLocale, because locale keys
        // test length without trimming. The same value would be dropped under Messages.get(6980),
        // which trims first.
        applyAttribute(Messages.get( 6960), (String)attributes.get( Messages.get( 13085)));

        attributes.remove( Messages.get( 13085));
        
        // Output time format, applied only when the value is non-blank after trimming.
        applyAttribute( Messages.get( 6980 ), (String)attributes.get( Messages.get( 13105 )));
        
        attributes.remove( Messages.get( 13105 ));
        
        // Lower time limit. The string goes to setLowerTime as it is, so parsing it is left to
        // TimeLineChart.
        applyAttribute( Messages.get( 6994 ), (String)attributes.get( Messages.get( 13119 )));
        
        attributes.remove( Messages.get( 13119 ));
        
        // Upper time limit, passed through the same way as the lower limit.
        applyAttribute( Messages.get( 7004 ), (String)attributes.get( Messages.get( 13129 )));
        
        attributes.remove( Messages.get( 13129 ));
        
        // Time scale. applyAttribute parses it with Double.valueOf. An unparsable value prints a
        // message and leaves the earlier scale in place.
        applyAttribute( Messages.get( 7014 ), (String)attributes.get( Messages.get( 13139 )));
        
        attributes.remove( Messages.get( 13139 ));

        applyAttribute( Messages.get( 7024), (String)attributes.get( Messages.get( 13149 )));
        
        attributes.remove( Messages.get( 13149 ));

        // Writes the current sample count as a decimal string, so a count of 12 becomes "12". Any
        // value the caller stored under Messages.get(955) is overwritten before
        // super.applyAttributes reads the table.
        attributes.put( Messages.get( 955), chart.getSampleCount()+"");
        
        // Runs after the time keys are in place. The value under Messages.get(2704) is not
        // removed, so super.applyAttributes sees it as well, and it is applied again below under
        // Messages.get(11878).
        super.applyAttributes(attributes);

        // Applied after super.applyAttributes, so it overrides what it set; a null value turns the default
        // grid lines off.
        applyAttribute( Messages.get( 11878), (String)attributes.get( Messages.get( 2704 )));
        
        ((LineChart)chart).setConnectedLinesOn( -1, true );

      } else if (chartType.equals( Messages.get( 244 ))) {
        // Temporary holder for the preserved keys, so that the loop over the remaining attributes
        // cannot apply them early.
        Hashtable dataKeys = new Hashtable();
        
        // preservedKeys has four entries. Each present key is moved into dataKeys; an absent key
        // is not added and is not applied at all, unlike the time keys above, which are applied
        // with a null value.
        for (int i=0; i< preservedKeys.length; i++) {
          String key = preservedKeys[i];
          // Hashtable.remove returns the removed value, so this single call both deletes the entry
          // from attributes and copies its value into dataKeys.
          if (attributes.containsKey( key )) dataKeys.put( key, attributes.remove( key));  
        }
        
        // The value is applied early under the key Messages.get(911). The entry under
        // Messages.get(899) stays in the table, so the loop below applies it again, in the table's
        // own order.
        if (attributes.containsKey( Messages.get( 899 ))) applyAttribute(Messages.get( 911), (String)attributes.get( Messages.get( 899 ))); 
        
        // Same pattern: the value under Messages.get(8080) is applied first under
        // Messages.get(13166) and stays in the table for the loop.
        if (attributes.containsKey( Messages.get( 8080))) applyAttribute( Messages.get( 13166), (String)attributes.get( Messages.get( 8080))); 
        
        // Hashtable enumeration follows no insertion order. Apart from the early pair above and
        // the preserved keys applied last, the order among keys is unspecified, so no two ordinary
        // keys may depend on each other's order.
        Enumeration keys = attributes.keys();
        
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          // Every value is cast to String; a value of another class throws ClassCastException and
          // stops the remaining keys.
          applyAttribute(key, (String)attributes.get(key));  
        }  

        // Preserved keys run after all others, in dataKeys' own enumeration order, which is also
        // unspecified among the four.
        keys = dataKeys.keys();
        
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          applyAttribute(key, (String)dataKeys.get(key));  
        }
        
      } else if (chartType.equals( Messages.get( 229 ))) {
        // The spline chart hands the table unchanged to the superclass, with no removal or
        // reordering here.
        super.applyAttributes(attributes);
      } else  if (chartType.equals( Messages.get( 252 ))) {
        // The gauge applies every key in table order, with no preserved keys and no removal, so
        // the caller's table is left unchanged for this type.
        Enumeration keys = attributes.keys();
        
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          applyAttribute(key, (String)attributes.get(key));  
        }  
      }
    }
  }
  
  /**
   * Applies one attribute. A null key does nothing. So does any key while the chart object for the
   * current chartType is still null, so attachChart(Component) must have run first. Within a branch the first
   * matching test wins, so an earlier startsWith or endsWith test takes keys that a later test
   * would also match.
   */
  public final void applyAttribute( String key, String value ) {
    
    // A null key returns at once without any output.
    if (key != null) {
      
      // An unknown chartType passes this guard, but it matches none of the branches below, so
      // nothing is applied for it either.
      if (!( (chartType.equals( Messages.get( 219 )) && chart == null)
          || (chartType.equals( Messages.get( 229 )) && chart == null)
          || (chartType.equals( Messages.get( 244 )) && plotterChart == null)
          || (chartType.equals( Messages.get( 252 )) && gaugeChart == null ))) {
        
        // After lowercasing, an equals test can match only a Messages.get string with no
        // upper-case letters. The equalsIgnoreCase tests match regardless of case.
        key = key.toLowerCase();
        
        // lineChart is checked as well as chart; attachChart(Component) sets both to the same new instance.
        if (chartType.equals( Messages.get( 219 )) && lineChart != null) {
          
          // The time branch uses equalsIgnoreCase for its own keys, so their case does not matter.
          if (key.equalsIgnoreCase( Messages.get( 6944 ))) {
        
            // A blank or null format is ignored, so the format set earlier stays in force.
            if (value != null && value.trim().length() > 0) ((TimeLineChart) chart).setTimeFormatInput( value );
          } else if (key.equalsIgnoreCase( Messages.get( 6922 ))) {
        
            // Any non-empty value, even spaces, reaches the locale setter; only null or "" is
            // ignored.
            if (value != null && value.length() > 0) ((TimeLineChart) chart).setTimeFormatInputLocale( value );
          } else if (key.equalsIgnoreCase( Messages.get( 6980 ))) {

            // Output format, ignored when blank.
            if (value != null && value.trim().length() > 0) ((TimeLineChart) chart).setTimeFormatOut( value );
          } else if (key.equalsIgnoreCase( Messages.get( 6960 ))) {
        
            // Output locale, ignored only when null or empty.
            if (value != null && value.length() > 0) ((TimeLineChart) chart).setTimeFormatOutLocale( value );
          
            // lower time limit 
          } else if (key.equalsIgnoreCase( Messages.get( 6994 ))) {
            
            // Blank or null leaves the lower limit unchanged.
            if (value != null && value.trim().length() > 0) ((TimeLineChart) chart).setLowerTime( value );
         
            // upper time limit  
          } else if (key.equalsIgnoreCase( Messages.get( 7004 ))) {
        
            // Blank or null leaves the upper limit unchanged.
            if (value != null && value.trim().length() > 0) ((TimeLineChart) chart).setUpperTime( value );
         
            // time scale
          } else if (key.equalsIgnoreCase( Messages.get( 7014 ))) {
            // Blank or null leaves the scale unchanged.
            if (value != null && value.trim().length() > 0) {
              try {
                // Double.valueOf accepts forms such as "2.5" or "1e3"; text such as "abc" throws
                // NumberFormatException, which the catch below turns into a printed message.
                double scale = Double.valueOf( value ).doubleValue();
                ((TimeLineChart) chart).setTimeScale( scale );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 11816) + value);
              }
            }
            // automatic time axis labels   
          } else if (key.equalsIgnoreCase( Messages.get( 7024 ))) {
            
            // Starts false, so a null or blank value turns automatic labels off. Only a trimmed
            // value equal to Messages.get(1519), ignoring case, turns them on.
            boolean autoTime = false;
        
            if (value != null && value.trim().length() > 0)autoTime = value.trim().equalsIgnoreCase( Messages.get( 1519 ));
        
            ((TimeLineChart) chart).setAutoTimeLabelsOn( autoTime );
       
            // custom time plots  
          } else if (key.startsWith( Messages.get( 11836 ))) {
        
            // indexOf(...) > 0 needs the Messages.get(1223) separator after the first character. A
            // value without it, or one starting with it, is ignored completely and the plots are
            // left as they were.
            if (value != null && value.indexOf( Messages.get( 1223 )) > 0) {
              
              // -1 remains the index when the suffix cannot be parsed; the catch only prints.
              int seriesIndex = -1;
        
              // The bare prefix key addresses series 0.
              if (key.equals( Messages.get( 11836 ))) {
                seriesIndex = 0;
              } else {
                try {
                  // The index is read from character 10 onward, so if those characters are "3",
                  // series 3 is set. Text that is not digits prints a message.
                  seriesIndex = Integer.parseInt( key.substring( 10 ));
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 11846 ) + key);
                }
              }
                
              // Each piece separated by Messages.get(1047) becomes one time-plot entry for the
              // series.
              String[] timePlots = splitValues( value, Messages.get( 1047 ));
              
              (( TimeLineChart ) chart ).setTimePlots( seriesIndex, timePlots );
            }
       
            // time axis labels  
          } else if (key.equalsIgnoreCase( Messages.get( 7041 ))) {
            
            // A null value leaves the labels unchanged; any other value, even empty, is split and
            // passed on.
            if (value != null) {
              String[] timeLabels = splitValues( value, Messages.get( 1047 ));
              (( TimeLineChart ) chart ).setTimeLabels( timeLabels );
            }
            // default grid lines
          } else if (key.equalsIgnoreCase( Messages.get( 11878))) {

            // Starts false, so a null value turns the default grid lines off.
            boolean on = false;
        
            // This test is startsWith on the trimmed value and is case-sensitive, unlike the
            // equalsIgnoreCase test used for automatic time labels.
            if (value != null && value.trim().startsWith( Messages.get( 1519 ))) on = true;
        
            ((TimeLineChart) chart).setDefaultGridLinesOn( on );
       
          } else {
        
            // Any key not matched above, including ordinary line-chart keys, goes to the
            // superclass, so the time chart accepts everything a line chart does.
            super.applyAttribute( key, value );
          }  
          
        } else if (chartType.equals( Messages.get( 244 )) && plotterChart != null) {
          
          // Width changes only the horizontal size; the current height from getSize is kept.
          if (key.equals( Messages.get( 1133 ))) {
            if (value != null && value.trim().length() > 0) {
              try {
                int width = Integer.parseInt( value.trim());
                // Parsed after trimming, so " 300 " gives a width of 300.
                plotterChart.setSize( width, plotterChart.getSize().height );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1139) + value);
              }
            }
          } else if (key.equals( Messages.get( 1155 ))) {
            if (value != null && value.trim().length() > 0) {
              try {
                int height = Integer.parseInt( value.trim());
                // Height changes only the vertical size; the current width is kept.
                plotterChart.setSize( plotterChart.getSize().width, height );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1162) + value);
              }
            }
          } else if (key.equals( Messages.get( 899 ))) {
            if (value != null && value.trim().length() > 0) {
              try {
                // Math.max forces at least one series, so "0" or "-3" both give a count of 1.
                plotterChart.setSeriesCount( Math.max( 1, Integer.parseInt( value.trim())));
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1238) + value);
              }
            } else {
              // A blank or null value also resets the count to 1.
              plotterChart.setSeriesCount( 1 );
            }
          } else if (key.equals( Messages.get( 11897 ))) {
            // The flags cycle over the series count. With flags {on, off} and 5 series, series 0
            // to 4 get on, off, on, off, on. A null or empty result turns every series on.
            boolean[] actives = parseBooleans( value );
            int seriesCount = plotterChart.getSeriesCount();
            for (int i =0; i< seriesCount; i++) {
              boolean active = true;
              if (actives != null && actives.length > 0) active = actives[i % actives.length];
              plotterChart.setSeriesOn(i, active);
            }
          } else if (key.equals( Messages.get( 8038 ))) {
            // Only an untrimmed, case-insensitive match with Messages.get(1519) turns plot labels
            // on; null turns them off.
            plotterChart.setPlotLabelsOn( value != null && value.equalsIgnoreCase( Messages.get( 1519 ))); 
          } else if (key.equals( Messages.get( 8051 ))) {
            // Style 3 is set first and stays for any value other than Messages.get(1786) or
            // Messages.get(1897), which give 4 and 5.
            plotterChart.setPlotLabelStyle( 3 );
            if(value != null && value.trim().equalsIgnoreCase( Messages.get( 1786 ))) {
              plotterChart.setPlotLabelStyle( 4 );
            } else if (value != null && value.trim().equalsIgnoreCase( Messages.get( 1897 ) )) {
              plotterChart.setPlotLabelStyle( 5 );
            }
          } else if (key.equals( Messages.get( 8023 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                // The key itself names the label whose angle is set. The value is parsed without
                // trimming, so surrounding spaces make the parse fail and print a message.
                plotterChart.setLabelAngle( key, Integer.parseInt( value));
              } else {
                // A blank or null value resets the angle to 0.
                plotterChart.setLabelAngle( key, 0 );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1179) + key + Messages.get( 1711) + value);
            }
          } else if (key.startsWith( Messages.get( 11906 ))) {
            
            // The bare key addresses series 0; a longer key takes its index from character 11
            // onward. An unparsable suffix prints and leaves -1.
            int index = -1;
            if (key.equalsIgnoreCase( Messages.get( 11906 ))) {
              index = 0;
            } else { 
              try {
                index = Integer.parseInt( key.substring( 11 ));
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 11917) + key);
              }
            }
            // This return leaves the whole method, so nothing after this branch runs for this key.
            if (value == null) return;
            String[] labelList = splitValues( value, Messages.get( 1047));
            if (labelList == null) return;
            
            // The labels are set for the index found above, which is -1 if the suffix failed to
            // parse.
            plotterChart.setPlotLabels( index, labelList );
            
          } else if (key.equals( Messages.get( 3480 ))) {

            // Only a trimmed, case-insensitive match with Messages.get(1519) turns automatic
            // spacing on.
            plotterChart.setAutoLabelSpacingOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 ))); 
          } else if (key.equals( Messages.get( 11946 ))) {
            // Styles cycle over the series the same way as the active flags. With styles {2, 5}
            // and 3 series, the styles are 2, 5, 2; a null or empty result sets style 0
            // everywhere.
            int[] styles = parseSampleStyles( value );
            int seriesCount = plotterChart.getSeriesCount();
            for(int i=0; i<seriesCount; i++) {
              int style = 0;
              if (styles != null && styles.length > 0) style = styles[i % styles.length];
              plotterChart.setPlotStyle(i, style);
            }
          } else if (key.startsWith( Messages.get( 11956) )) {
            
            // Keys under Messages.get(11956) that do not start with Messages.get(11965) keep index
            // -1.
            int plotIndex = -1; 
            if(key.startsWith( Messages.get( 11965 ))) {
              // The index is read from character 9 onward. A failed parse prints a message and
              // keeps -1.
              String indexStr = key.substring( 9 );
              if (indexStr != null) {
                try {
                  plotIndex = Integer.parseInt( indexStr );
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 11975) +  key );
                }
              }
            } 

            // This passes for -1 and any index of 0 or more; only a parsed index below -1 is
            // skipped.
            if (plotIndex >= -1) {
              
              // One token sets a single size for the index; several tokens set one size per entry.
              // For example, a single "4" calls setPlotSize(index, 4), and tokens "4" and "6" pass
              // {4, 6}.
              String[] s = splitValues( value, Messages.get( 1047 ));
              
              if (s.length == 1) {
                try {
                  int size = Integer.parseInt( s[0] );
                  plotterChart.setPlotSize( plotIndex, size);
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 11846 ) + key);
                } 
              } else if (s.length > 1) {
                // Parsing stops at the first bad token. Slots from there on stay 0, and the array
                // is still passed to setPlotSize after the message is printed.
                int[] sizes = new int[s.length];
                try {
                  for (int i=0; i< sizes.length; i++) sizes[i] = Integer.parseInt( s[i] );
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 12000) + key + Messages.get( 1131 ) +  value );
                }
                plotterChart.setPlotSize( plotIndex, sizes);
              }
            }
          } else if (key.equals( Messages.get( 8080 ))) {
            // One flag with more than one series uses index -1 to set all series at once.
            // Otherwise flag i goes to series i, so one flag with one series sets series 0.
            if (value != null && value.trim().length() > 0) {
              boolean[] sortings = parseBooleans( value );
              if (sortings.length ==1 && plotterChart.getSeriesCount() > 1) {
                plotterChart.setPlotSortingOn( -1, sortings[0]);  
              } else {
                for (int i=0; i< sortings.length; i++) plotterChart.setPlotSortingOn( i, sortings[i]);  
              }
            } else {
              // A blank or null value turns sorting off for all series.
              plotterChart.setPlotSortingOn( -1, false);
            }
          } else if (key.startsWith( Messages.get( 7052 ) )) {
            // The bare key addresses series 0; a longer key takes its index from character 6
            // onward.
            int index = -1;
            
            if (key.equalsIgnoreCase( Messages.get( 7052 ))) {
              index = 0;
            } else {
              try {
                index = Integer.parseInt( key.substring( 6 ));
            
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 11917) + key );
              }
            }
            
            // A value holding the Messages.get(1223) separator after its first character is read
            // as samples. Otherwise the branch at the end clears the series.
            if (value != null && value.indexOf( Messages.get( 1223 )) > 0) {
              
              // Samples are separated by Messages.get(1047). Each sample is then split by
              // Messages.get(1223) into x, y, an optional style and an optional label.
              String[] samples = splitValues( value, Messages.get( 1047 )); 
              if (samples == null) return; 
              // Each row holds x and y; a missing or unparsable coordinate stays 0.0.
              double[][] plot = new double[samples.length][2];
              int[] sampleStyles = new int[samples.length];
              String[] sampleLabels = new String[samples.length];
              boolean hasSampleLabels = false;
              
              for (int i=0; i<plot.length; i++) {
                String[] xy = splitValues( samples[i], Messages.get( 1223 ));
                
                try {
                  // x and y are parsed in one try block, so a bad x also leaves y at 0.0. For
                  // example, a sample with parts "1.5", "2", "3" and "A" becomes plot {1.5, 2.0}
                  // with style 3 and label "A".
                  if (xy.length > 0 && xy[0] != null) plot[i][0] = Double.valueOf(xy[0].trim() ).doubleValue();
                  if (xy.length > 1 && xy[1] != null) plot[i][1] = Double.valueOf(xy[1].trim() ).doubleValue();
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 12020) + samples[i]);
                }
                // A bad style is dropped without a message and stays 0.
                if (xy.length > 2 && xy[2] != null) {
                  try {
                    sampleStyles[i] = Integer.parseInt(xy[2].trim() );
                  } catch (NumberFormatException e) {
                  }
                }
                if (xy.length > 3 && xy[3] != null ) {
                  sampleLabels[i] = new String(unescape( xy[3]) );
                  // Labels are passed only when at least one sample has a non-empty label, so
                  // unlabeled data does not replace earlier labels.
                  if (sampleLabels[i] != null && !sampleLabels[i].equals( "" ) ) hasSampleLabels = true;  
                }   
              }
              // Labels are set before the plot data, both for the same index.
              if (hasSampleLabels) plotterChart.setPlotLabels( index, sampleLabels );
              plotterChart.setPlots( index, plot, sampleStyles );
            } else if (index >=0 && index < plotterChart.getSeriesCount()) {
              plotterChart.setPlotLabels( index, new String[0] );
              plotterChart.setPlots( index, new double[0][0], new int[0] ); // clear plot
            }  
          } else if (key.equals( Messages.get( 3706 ))) {
            if (value != null && value.trim().length() > 0) {
              // Widths are parsed as doubles and truncated by intValue, so 2.7 becomes 2. A single
              // width with more than one series goes to every series through index -1.
              Double[] widths = parseDoubles( value );
              if (widths.length ==1 && plotterChart.getSeriesCount() > 1) {
                plotterChart.setLineWidth( -1, widths[0].intValue());  
              } else {
                for (int i=0; i< widths.length; i++) plotterChart.setLineWidth(i, widths[i].intValue());  
              }
            } else {
              // A blank or null value resets every series to width 1.
              plotterChart.setLineWidth( -1, 1);
            }
          } else if (key.equals( Messages.get( 3689 ))) {
            if (value != null && value.trim().length() > 0) {
              // Same rule as sorting: a single flag with more than one series applies to all
              // through -1; otherwise flag i goes to series i.
              boolean[] connectionsConnected = parseBooleans( value );
              if (connectionsConnected.length ==1 && plotterChart.getSeriesCount() > 1) {
                plotterChart.setConnectedLinesOn( -1, connectionsConnected[0]);  
              } else {
                for (int i=0; i< connectionsConnected.length; i++) plotterChart.setConnectedLinesOn( i, connectionsConnected[i]);  
              }
            } else {
              // A blank or null value turns connecting lines off for every series.
              plotterChart.setConnectedLinesOn( -1, false);
            }
          } else if (key.equals( Messages.get( 12035 )) && value != null) {
            // The branch condition requires a non-null value, so a null value skips this branch
            // and the key keeps being tested against the later branches.
            plotterChart.setXAxisOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 ))); 
          } else if (key.equals( Messages.get( 12043 )) && value != null) {
            plotterChart.setYAxisOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 ))); 
          } else if (key.equals( Messages.get( 12051 )) && value != null) {
            // Colors are taken from parseColor as given, so the setter receives whatever that
            // returns.
            plotterChart.setXAxisColor( parseColor( value ));
          } else if (key.equals( Messages.get( 12062 )) && value != null) {
            plotterChart.setYAxisColor( parseColor( value ));
          } else if (key.equals( Messages.get( 12073 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                // A blank or null upper limit is ignored and the earlier range is kept.
                plotterChart.setXUpperRange( new Double( value.trim()) );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1361) + value);
            }
          } else if (key.equals( Messages.get( 12085 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setXLowerRange( new Double( value.trim() ) );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1361) + value);
            }
          } else if (key.equals( Messages.get( 12097 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setYUpperRange( new Double( value.trim()) );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1361) + value);
            }
          } else if (key.equals( Messages.get( 12109 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setYLowerRange( new Double( value.trim()) );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1361) + value);
            }
          } else if (key.equals( Messages.get( 12121 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setXRangeInterval( new Double( value.trim()) );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 12136) + value);
            }
          } else if (key.equals( Messages.get( 12161 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setYRangeInterval( new Double( value.trim()) );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 12176) + value);
            }
          } else if (key.equals( Messages.get( 12201 ))) {
            if (value.equalsIgnoreCase( Messages.get( 1706 ))) {
              // A value equal, ignoring case, to Messages.get(1706) sets -1 decimals; otherwise
              // the trimmed number is used, and a blank value changes nothing.
              plotterChart.setXRangeDecimalCount( -1 );
            } else {
              try {
                if (value != null && value.trim().length() > 0) {
                  plotterChart.setXRangeDecimalCount( Integer.parseInt( value.trim())   );
                }
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1179) + key + Messages.get( 1711) + value);
              }
            }
          } else if (key.equals( Messages.get( 12220 ))) {
            if (value.equalsIgnoreCase( Messages.get( 1706 ))) {
              plotterChart.setYRangeDecimalCount( -1 );
            } else {
              try {
                if (value != null && value.trim().length() > 0) {
                  plotterChart.setYRangeDecimalCount( Integer.parseInt( value.trim())   );
                }
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1179) + key + Messages.get( 1711) + value);
              }
            }
          } else if (key.equals( Messages.get( 1511 ))) {
            // All four ranges are turned off first, so only the names listed in the value end up
            // on, whatever their order.
            plotterChart.setRangeOn( 2, false);
            plotterChart.setRangeOn( 0, false);
            plotterChart.setRangeOn( 3, false);
            plotterChart.setRangeOn( 1, false);
          
            if(value != null && value.trim().length() > 0) {
              StringTokenizer tokens = new StringTokenizer( value.trim(), Messages.get( 1047 ));
              while(tokens.hasMoreTokens()) {
                String ans = ((String)tokens.nextElement()).trim(); 
                // Each token turns on a fixed index: Messages.get(1555) gives 2,
                // Messages.get(2348) gives 0, Messages.get(2341) gives 3 and Messages.get(1549)
                // gives 1. The test is case-sensitive and unknown tokens are ignored.
                if (ans.equals( Messages.get( 1555 ))) plotterChart.setRangeOn( 2, true);
                else if (ans.equals( Messages.get( 2348 ))) plotterChart.setRangeOn( 0, true);
                else if (ans.equals( Messages.get( 2341 ))) plotterChart.setRangeOn( 3, true);
                else if (ans.equals( Messages.get( 1549 ))) plotterChart.setRangeOn( 1, true);
              }
            }
          } else if (key.equals( Messages.get( 1524 ))) {
            // Colors are positional: the first token colors range 2, then ranges 0, 3 and 1.
            // Tokens past the fourth are ignored, and fewer tokens leave the remaining colors
            // unchanged.
            if (value != null && value.trim().length() > 0) {
              StringTokenizer tokens = new StringTokenizer( value.trim(), Messages.get( 1047 ));
              Color c;
              if (tokens.hasMoreTokens()) {
                c = parseColor( ((String)tokens.nextElement()).trim() );
                plotterChart.setRangeColor( 2, c);
              }
              if (tokens.hasMoreTokens()) {
                c = parseColor( ((String)tokens.nextElement()).trim());
                plotterChart.setRangeColor( 0, c);
              }
              if (tokens.hasMoreTokens()) {
                c = parseColor( ((String)tokens.nextElement()).trim());
                plotterChart.setRangeColor( 3, c);
              }
              if (tokens.hasMoreTokens()) {
                c = parseColor( ((String)tokens.nextElement()).trim());
                plotterChart.setRangeColor( 1, c);
              }
            }
          } else if (key.startsWith( Messages.get( 2847) )) {
            // The whole key names the label, and the value is passed through unescape first.
            plotterChart.setLabel(key, unescape(value));
          } else if (key.startsWith( Messages.get( 12239) )) {
            try {
              if (value != null && value.trim().length() > 0) {
                // Same rule as the other angle keys: the value is parsed untrimmed, and blank or
                // null gives 0.
                plotterChart.setLabelAngle( key, Integer.parseInt( value));
              } else {
                plotterChart.setLabelAngle( key, 0 );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1179) + key + Messages.get( 1711) + value);
            }
          } else if (key.equals( Messages.get( 12260 ))) {
            
            // A null value leaves the x value lines as they are; any other value not equal to
            // Messages.get(1519) turns them off.
            if (value != null) {
              boolean on = value.trim().equalsIgnoreCase( Messages.get( 1519 ));
              plotterChart.setXValueLinesOn( on );
            }
          } else if (key.equals( Messages.get( 12274 ))) {
            if (value != null) {
              boolean on = value.trim().equalsIgnoreCase( Messages.get( 1519 ));
              plotterChart.setYValueLinesOn( on );
            }
          } else if (key.equals( Messages.get( 12288 ))) {
            // A null value leaves the color unchanged.
            if (value != null) plotterChart.setXValueLinesColor( parseColor( value ));
          } else if (key.equals( Messages.get( 12305 ))) {

            if (value != null) plotterChart.setYValueLinesColor( parseColor( value ));
            
          } else if (key.equals( Messages.get( 2745 ))) {

            // Cleared first, so a null value or a null parse result leaves no grid lines at all.
            plotterChart.setGridLines( null );
            if (value != null) {
              Double[] lines = parseDoubles( value );
              if (lines != null) {
                double[] gridLines = new double[lines.length];
                for (int i=0; i< gridLines.length; i++) {
                  // A null entry from parseDoubles stays 0.0 in the array.
                  if (lines[i] != null) gridLines[i] = lines[i].doubleValue();
                }
                plotterChart.setGridLines( gridLines );
              }
            }
          } else if (key.equals( Messages.get( 2755 ))) {

            // Reset to null first; only the first parsed color is kept, so extra colors in the
            // value are ignored.
            plotterChart.setGridLinesColor( null);
            if (value != null && value.trim().length() > 0) {
              Color[] colors = parseColors( value );
              if (colors != null && colors.length > 0 && colors[0] != null) {
                plotterChart.setGridLinesColor( colors[0]);
              }
            }
          } else if (key.equals( Messages.get( 2770 ))) {

            if (value != null && value.trim().length() > 0) {
              // Here the whole color list is used, unlike the single color above.
              plotterChart.setGridLineColors( parseColors( value ));
            } else {
              plotterChart.setGridLineColors( null );
            }
          } else if (key.equals( Messages.get( 12322 ))) {
            try {
              // A null value leaves the count unchanged. Text that is not an integer prints a
              // message.
              if (value != null) plotterChart.setXMaxValueLineCount( Integer.parseInt( value.trim()));
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1179) + key + Messages.get( 1711) + value);
            }
          } else if (key.equals( Messages.get( 12341 ))) {
            try {
              if (value != null) plotterChart.setYMaxValueLineCount( Integer.parseInt( value.trim()));
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1179) + key + Messages.get( 1711) + value);
            }
          } else if (key.equals( Messages.get( 12360 ))) {
            
            // Each entry gives an x value, a label, and optionally a color and a line flag,
            // separated by Messages.get(1223). Entries with fewer than two parts are skipped.
            String[] labels = splitValues( value, Messages.get( 1047 )); 
            for (int i=0; i<labels.length; i++) {
              String[] tokens = splitValues( labels[i], Messages.get( 1223 )); 
              if (tokens.length > 1) {
                try {
                  // A bad x value prints the entry and skips it; entries already applied stay in
                  // effect.
                  double xValue = Double.valueOf( tokens[0]).doubleValue();
                  if (tokens.length > 1 && tokens[1] != null) {
                    plotterChart.setXRangeLabel( xValue, unescape(tokens[1]));
                  }
                  if (tokens.length > 2 && tokens[2] != null) {  // color
                    plotterChart.setXRangeLabelColor( xValue, parseColor( tokens[2] ));
                  }
                  if (tokens.length > 3 && tokens[3] != null) {  // show label line
                    boolean on = tokens[3].trim().equalsIgnoreCase( Messages.get( 1519 ));
                    plotterChart.setXRangeLabelLineOn( xValue, on);
                  }
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 12373) + labels[i]);
                }
              }
            }
          } else if (key.equals( Messages.get( 10743 ))) {
            try {
              if (value != null && value.trim().length() > 0) {
                plotterChart.setLabelAngle( key, Integer.parseInt( value));
              } else {
                plotterChart.setLabelAngle( key, 0 );
              }
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 12402) + value);
            }
          } else if (key.startsWith( Messages.get( 3012 )) ) {
            
            // An entry left under this key in targetValueLines by an earlier call is removed, and its line is set
            // to 0.0 with no color and pattern 0, before the new value is read.
            if (targetValueLines.containsKey(key) ) {
              String lineKey = (String)targetValueLines.remove(key);
              plotterChart.setTargetValueLine( lineKey, 0.0, null, 0 );
            }
            // The value is split with the inherited separator into label, y value, color and line
            // style, in that order.
            if (value != null && value.length() > 0) {
             
              StringTokenizer tokenizer = new StringTokenizer( value, separator ); 
              String label = null;
              if (tokenizer.hasMoreElements()) label =  unescape((String) tokenizer.nextElement());
             
              double yValue = 0.0;         
              if (tokenizer.hasMoreElements()) {
                try {
                  String val = (String) tokenizer.nextElement();
                  // An unparsable y value prints a message and keeps 0.0, so the line is still
                  // placed at 0.0.
                  yValue = new Double(val.trim()).doubleValue();
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 3028) + value);
                }
              }
              
              // The color defaults to the current y value line color and falls back to it when
              // parseColor returns null.
              Color color =  plotterChart.getYValueLinesColor();         
              if (tokenizer.hasMoreElements()) {
                color = parseColor(((String) tokenizer.nextElement()).trim());
                if (color == null) color = plotterChart.getYValueLinesColor();
              }
              
              // Pattern 3 is used when the style is missing or unknown; Messages.get(3060) gives 1
              // and Messages.get(3066) gives 2.
              int pattern = 3;
              
              if (tokenizer.hasMoreElements()) {
                String styleStr = ((String)tokenizer.nextElement()).trim();
               
                if (styleStr.equals( Messages.get( 3060 )) ) {
                  pattern = 1;
                } else if (styleStr.equals( Messages.get( 3066 )) ) {
                  pattern = 2;
                } else {
                  pattern = 3;
                }    
              }
              // A value made only of separator characters yields no label, so nothing is stored or
              // drawn, and the line removed above stays removed.
              if (label != null) {
                targetValueLines.put(key, label);
                plotterChart.setTargetValueLine( label, yValue, color, pattern );
              }
            }         
          } else if (key.equals( Messages.get( 3104 ) ) ) {

            if (value != null && value.trim().length() > 0) {
              // The value is lowercased but not trimmed. Messages.get(1549) and Messages.get(1555)
              // map to 1, Messages.get(2348) and Messages.get(2341) map to 0, and anything else
              // prints a message and keeps the earlier position.
              String position = value.toLowerCase();
              if (position.equals( Messages.get( 1549 ))  || position.equals(  Messages.get( 1555 ))) {
                plotterChart.setTargetLabelsPosition( 1 );  
              } else if (position.equals( Messages.get( 2348 )) || position.equals( Messages.get( 2341 )) ) {
                plotterChart.setTargetLabelsPosition( 0 );  
              } else {
                System.out.println(Messages.get( 12429) + position);
              }
            }  

          } else if (key.equals( Messages.get( 2483 ) ) ) {
            // Blank, null or unparsable values fall back to black.
            if (value != null && value.trim().length() > 0) {
              Color color = parseColor( value ); 
              if (color != null) {
                plotterChart.setForeground( color );
              } else {
                plotterChart.setForeground( Color.black );
              }
            } else {
              plotterChart.setForeground( Color.black );
            }
          } else if (key.equals( Messages.get( 2494 ) ) ) {
            
            // Up to two colors separated by Messages.get(1223): the first sets the background and
            // the second the gradient color. A single token leaves the second color unchanged.
            if (value != null && value.trim().length() > 0) {
              StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1223 ));
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement());
                if (color != null) {
                  plotterChart.setBackground( color );
                } else {
                  // An unparsable first color falls back to RGB 231, 221, 231, the same value used
                  // for a blank input.
                  plotterChart.setBackground( new Color( 231, 221, 231) );
                }
              }  
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement());
                if (color != null) {
                  plotterChart.setBackground2( color );
                } else {
                  plotterChart.setBackground2( null );
                }
              }  
            } else {
              // A blank or null value resets the background and removes the second color.
              plotterChart.setBackground( new Color( 231, 221, 231) );
              plotterChart.setBackground2( null );
            }
          } else if (key.equals( Messages.get( 2505 ) ) ) {
           
            // Blank, null or unparsable values fall back to gray RGB 96, 96, 96.
            if (value != null && value.trim().length() > 0) {
              Color color = parseColor( value ); 
              if (color != null) {
                plotterChart.setChartForeground( color );
              } else {
                plotterChart.setChartForeground( new Color(96, 96, 96) );
              }
            } else {
              plotterChart.setChartForeground( new Color(96, 96, 96) );
            }
          } else if (key.equals( Messages.get( 923 ) ) ) {
            // Same two-token rule as the component background, with white as the fallback for the
            // first color.
            if (value != null && value.trim().length() > 0) {
              
              StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1223 ));
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement()); 
                if (color != null) {
                  plotterChart.setChartBackground(color);
                } else {
                  plotterChart.setChartBackground( Color.white );
                }
              }  
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement());
                if (color != null) {
                  plotterChart.setChartBackground2( color );
                } else {
                  plotterChart.setChartBackground2( null );
                }
              }  
            } else {
              // A blank or null value restores white and removes the second chart background
              // color.
              plotterChart.setChartBackground( Color.white );
              plotterChart.setChartBackground2( null );
            }

          } else if (key.equals( Messages.get( 12460 ) ) ) {
            // These two keys are in preservedKeys, so applyAttributes(Hashtable) applies them after all others.
            // An absent value leaves the adjuster as it is.
            if (value != null && value.trim().length() > 0) 
              plotterChart.setRangeAdjusterOn( 1, value.trim().equalsIgnoreCase( Messages.get( 1519 )));
          } else if (key.equals( Messages.get( 12482 ) ) ) {
            // Same rule as the other adjuster: blank or null keeps the adjuster at index 3
            // unchanged.
            if (value != null && value.trim().length() > 0) 
              plotterChart.setRangeAdjusterOn( 3, value.trim().equalsIgnoreCase( Messages.get( 1519 )));
          } else if (key.equals( Messages.get( 2915 ) ) ) {
            // Zoom is on only for a trimmed, case-insensitive match with Messages.get(1519).
            plotterChart.setZoomOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
          } else if (key.equals( Messages.get( 2317 ) ) ) {
            // The legend follows the same rule; null turns it off.
            plotterChart.setLegendOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
          } else if (key.equals( Messages.get( 2326 ) ) ) {
            // Position 1 is set first and stays for a blank or unknown value. Messages.get(1549)
            // maps to 1, Messages.get(1555) to 2, Messages.get(2341) to 3 and Messages.get(2348)
            // to 0.
            plotterChart.setLegendPosition( 1 );
            if (value != null && value.trim().length() > 0) {
              String position = value.toLowerCase();
              if (position.equals( Messages.get( 1549 )) )  {
                plotterChart.setLegendPosition( 1 ); 
              } else if (position.equals( Messages.get( 1555 )) ) {
                plotterChart.setLegendPosition( 2 ); 
              } else if (position.equals( Messages.get( 2341 )) )  {
                plotterChart.setLegendPosition( 3 ); 
              } else if (position.equals( Messages.get( 2348 )) )  {
                plotterChart.setLegendPosition( 0 ); 
              } else {
                System.out.println(Messages.get( 2353) + position);
              }
            } 
          } else if (key.equals( Messages.get( 2378 ) ) ) { 
            if (value != null && value.trim().length() > 0) {
              try {
                // A non-integer column count prints a message and leaves the earlier count.
                int columns = Integer.parseInt( value.trim());
                plotterChart.setLegendColumns( columns );   
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 2392) + value);
              }
            } 
          } else if (key.equals( Messages.get( 1942) ) ) {

            // Cleared first, so a blank or null value removes any custom legend labels.
            plotterChart.setLegendLabels( null );
            
            if (value != null && value.trim().length() > 0) {
              // The value is unescaped before splitting, so an escaped separator inside a label
              // would be split after unescaping.
              String[] legendLabels = splitValues( unescape(value), separator );
        
              // A single label equal, ignoring case, to Messages.get(1716) copies the current
              // series labels; any other single label is used as a one-entry list.
              if (legendLabels.length > 1) {
                plotterChart.setLegendLabels( legendLabels );
              } else if (legendLabels.length == 1 && legendLabels[0] != null) {
                if (legendLabels[0].trim().equalsIgnoreCase( Messages.get( 1716 ) )) {
                  plotterChart.setLegendLabels( plotterChart.getSeriesLabels());
                } else {
                  plotterChart.setLegendLabels( legendLabels );
                }
              }
            }
          } else if (key.equals( Messages.get( 12505) ) ) {
            
            if (value != null && value.trim().length() > 0) {
              Color[] colors = parseColors( value );
              // A blank or null value clears the custom series colors.
              plotterChart.setSeriesColors( colors );
            } else {
              plotterChart.setSeriesColors( null );
            }
          } else if (key.equals( Messages.get( 1225) ) ) {
           
            if (value != null && value.trim().length() > 0) {
              Color[] colors = parseColors( value );
              // Same for legend colors: blank or null clears them.
              plotterChart.setLegendColors( colors );
            } else {
              plotterChart.setLegendColors( null );
            }
         
          } else if (key.startsWith( Messages.get( 12518) )) {
            
            // The bare key sets every series through -1. An indexed key reads its index from
            // character 15 onward and ignores indexes outside the current series count.
            if (key.equals( Messages.get( 12518 ))) {
             
              plotterChart.setXValueLabelsOn( -1, value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
            } else if (key.startsWith( Messages.get( 12533) )) {
              
              try {
                int index = Integer.parseInt( key.substring( 15 ));
                if (index >= 0 && index < plotterChart.getSeriesCount()) {
                  plotterChart.setXValueLabelsOn( index, 
                      value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
                }
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1179) + key + Messages.get( 1131 ) + value);
              }
            }
            
          } else if (key.startsWith( Messages.get( 12549 )) ) {
            
            // Same scheme for y value labels: bare key for all series, index from character 15 for
            // one series.
            if (key.equals( Messages.get( 12549 ))) {
            
              plotterChart.setYValueLabelsOn( -1, value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
            } else if (key.startsWith( Messages.get( 12564 ) )) {
              
              try {
                int index = Integer.parseInt( key.substring( 15 ));
                if (index >= 0 && index < plotterChart.getSeriesCount()) {
                  plotterChart.setYValueLabelsOn( index, 
                      value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
                }
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1179) + key + Messages.get( 1131 ) + value);
              }
            }  
          } else if (key.startsWith( Messages.get( 12580 ) ) || key.startsWith( Messages.get( 12598 ) ) ) {
            // Both prefixes name a label by the full key, with the value unescaped.
            plotterChart.setLabel(key, unescape(value));
          } else if (key.startsWith( Messages.get( 12617 ) ) || key.startsWith( Messages.get( 12635 ) ) ) {
            plotterChart.setLabel(key, unescape(value));
          } else if ( key.startsWith( Messages.get( 12654 ) )
          
            || key.startsWith( Messages.get( 12693 ) ) ) {
            
            // One try block covers every parse below, so any bad index or count prints one message
            // and changes nothing for this key.
            try {
              if (key.startsWith( Messages.get( 12654 ))) {
                // For the bare key, Messages.get(1706) gives -1 decimals, a number gives that
                // count and blank or null gives 0, applied to all series through -1.
                if (key.equals( Messages.get( 12654 ))) {
                  if (value != null && value.trim().length() > 0) {
                    if (value.equalsIgnoreCase( Messages.get( 1706 ))) {
                      plotterChart.setXValueDecimalCount( -1, -1 );   
                    } else {
                      plotterChart.setXValueDecimalCount( -1, Integer.parseInt( value.trim()));
                    }
                  } else {
                    plotterChart.setXValueDecimalCount( -1, 0);
                  }
                } else if (key.startsWith( Messages.get( 12673) )) {
                  // Indexed keys read their index from character 19 onward. Indexes outside the
                  // current series count are ignored.
                  int index = Integer.parseInt( key.substring( 19 ));
                  if (index >= 0 && index < plotterChart.getSeriesCount()) {
                    if (value != null && value.trim().length() > 0) {
                      if (value.equalsIgnoreCase( Messages.get( 1706 ))) {
                        plotterChart.setXValueDecimalCount( index, -1 );   
                      } else {
                        plotterChart.setXValueDecimalCount( index, Integer.parseInt( value.trim()));
                      }
                    } else {
                      plotterChart.setXValueDecimalCount( index, 0);
                    }
                  }
                }
              } else if (key.startsWith( Messages.get( 12693) ) ) {
                // The y counterpart follows the same rules: bare key for all series, index from
                // character 19 otherwise.
                if (key.equals( Messages.get( 12693 ))) {
                  if (value != null && value.trim().length() > 0) {
                    if (value.equalsIgnoreCase( Messages.get( 1706 ))) {
                      plotterChart.setYValueDecimalCount( -1, -1 );   
                    } else {
                      plotterChart.setYValueDecimalCount( -1, Integer.parseInt( value.trim()));
                    }
                  } else {
                    plotterChart.setYValueDecimalCount( -1, 0);
                  }
                } else if (key.startsWith( Messages.get( 12712 ) )) {
                  int index = Integer.parseInt( key.substring( 19 ));
                  if (index >= 0 && index < plotterChart.getSeriesCount()) {
                    if (value != null && value.trim().length() > 0) {
                      if (value.equalsIgnoreCase( Messages.get( 1706 ))) {
                        plotterChart.setYValueDecimalCount( index, -1 );   
                      } else {
                        plotterChart.setYValueDecimalCount( index, Integer.parseInt( value.trim()));
                      }
                    } else {
                      plotterChart.setYValueDecimalCount( index, 0);
                    }
                  }    
                }  
              } 
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1179) + key + Messages.get( 1131 ) + value);
            }
          } else if (key.equals( Messages.get( 2089 ) ) ) {
            
            // Style 0 is set first. Messages.get(12732) gives 1, Messages.get(12737) gives 2 and
            // Messages.get(1786) gives 4; any other value leaves 0.
            plotterChart.setValueLabelStyle( 0 );
            
            if (value != null && value.trim().length() > 0) {
              if (value.trim().equalsIgnoreCase( Messages.get( 12732 ) )) {
                plotterChart.setValueLabelStyle( 1 );  
              } else if (value.trim().equalsIgnoreCase( Messages.get( 12737 ) )) {
                plotterChart.setValueLabelStyle( 2 );  
              } else if (value.trim().equalsIgnoreCase( Messages.get( 1786 ) ) ) {
                plotterChart.setValueLabelStyle( 4 ); 
              }
            }
          } else if (key.equals( Messages.get( 1716 ) )) {

            // The value is unescaped and then split by Messages.get(1047) into one label per
            // series.
            plotterChart.setSeriesLabels( splitValues( unescape(value), Messages.get( 1047 )));
          } else if (key.equals( Messages.get( 1747 ) )) {
            // Series labels are shown only for a trimmed, case-insensitive match with
            // Messages.get(1519).
            plotterChart.setSeriesLabelsOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));

          } else if (key.equals( Messages.get( 1762 ) ) ) {
            // The same mapping as the value label style, reset to 0 first.
            plotterChart.setSeriesLabelStyle( 0 );
            if (value != null && value.trim().length() > 0) {
              if (value.trim().equalsIgnoreCase( Messages.get( 12732 )  ) ) {
                plotterChart.setSeriesLabelStyle( 1 );  
              } else if (value.trim().equalsIgnoreCase( Messages.get( 12737 ) )) {
                plotterChart.setSeriesLabelStyle( 2 );  
              } else if (value.trim().equalsIgnoreCase( Messages.get( 1786 ) )) {
                plotterChart.setSeriesLabelStyle( 4 ); 
              }
            }
          } else if (key.equals( Messages.get( 1729 ) )) {

            // Colors are matched to series by position; a series beyond the list, or every series
            // when the list is null, gets null.
            Color[] colors = parseColors( value );
            int seriesCount = plotterChart.getSeriesCount();
            for (int i=0; i<seriesCount; i++) {
              if (colors != null && i < colors.length) {
                plotterChart.setSeriesLabelColor( i, colors[i]);
              } else {
                plotterChart.setSeriesLabelColor( i, null);
              }
            }
          } else if (key.startsWith( Messages.get( 1812 ))) {
            if (value != null && value.trim().length() > 0) {
              // Defaults for a missing part of the font are family Messages.get(1828), plain, size
              // 11. A blank value sets exactly that font.
              plotterChart.setFont( key, parseFont( value, Messages.get( 1828), Font.PLAIN, 11 ));
            } else {
              plotterChart.setFont( key, new Font( Messages.get( 1828), Font.PLAIN, 11 ));
            }
          } else if (key.equals( Messages.get( 2992 ) ) ) {
          
            // Inverted flag: this stays on unless the value equals Messages.get(1519), so a null
            // value gives true.
            plotterChart.setFloatingOnLegendOn( value == null || !value.trim().equalsIgnoreCase( Messages.get( 1519 ) ));
          } else if (key.equals( Messages.get( 2300 ) ) || key.equals( Messages.get( 2311 )) ) {
            
            // Either of two keys sets the title. The title is shown only for a non-empty value, so
            // an empty value hides it.
            plotterChart.setTitle( unescape(value ) );
            plotterChart.setTitleOn( value != null && value.length() > 0 );
          } else if (key.equals( Messages.get( 2562 ) )) {
            if (value != null && value.trim().length() > 0) {
              // The title font is stored under the name Messages.get(2572), with bold size 14 in
              // family Messages.get(2582) as the default.
              plotterChart.setFont( Messages.get( 2572 ) , parseFont( value, Messages.get( 2582 ), Font.BOLD, 14 ));
            } else {
              plotterChart.setFont( Messages.get( 2572 ) , new Font( Messages.get( 2582 ), Font.BOLD, 14 ));
            }
          } else if (key.equals( Messages.get( 2589 ) ) ) {
           
            if (value != null && value.trim().length() > 0) {
              // The exact key sets the component's own font. Keys that only end with that text are
              // handled next as named fonts.
              plotterChart.setFont( parseFont( value, Messages.get( 1828 ), Font.PLAIN, 11 ));
            } else {
              plotterChart.setFont( new Font( Messages.get( 1828 ), Font.PLAIN, 11 ));
            }
          } else if (key.endsWith( Messages.get( 2589 ) )) {
            if (value != null && value.trim().length() > 0) {
              plotterChart.setFont( key, parseFont( value, Messages.get( 1828 ), Font.PLAIN, 11 ));
            } else {
              // A blank value removes the named font rather than restoring a default.
              plotterChart.setFont( key, null);
            }
          } else if (key.equals( Messages.get( 2594 ) ) ) {
            if (value != null && value.trim().length() > 0) {
              
              StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1047 ));
              
              // Sides without a token stay -1, so three tokens leave south at -1. A bad token
              // prints a message and skips setGraphInsets, leaving the old insets in place.
              int west = -1, north = -1, east = -1, south = -1;
              try {
                if (tokenizer.hasMoreTokens()) west = Integer.parseInt( ((String) tokenizer.nextElement()).trim());
                if (tokenizer.hasMoreTokens()) north = Integer.parseInt( ((String) tokenizer.nextElement()).trim());
                if (tokenizer.hasMoreTokens()) east = Integer.parseInt( ((String) tokenizer.nextElement()).trim());
                if (tokenizer.hasMoreTokens()) south = Integer.parseInt( ((String) tokenizer.nextElement()).trim());
                plotterChart.setGraphInsets( west, north, east, south );        
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 2606 ) + value);
              }
            } else {
              // A blank or null value sets all four sides to -1.
              plotterChart.setGraphInsets( -1, -1, -1, -1);
            }
          } else if (key.equals( Messages.get( 2628 ))) {

            // All four adjustments are turned off first, so only those named in the value end up
            // on.
            plotterChart.setGridAdjustmentOn( 2, false);
            plotterChart.setGridAdjustmentOn( 1, false);
            plotterChart.setGridAdjustmentOn( 3, false);
            plotterChart.setGridAdjustmentOn( 0, false);
            
            String s;
            if (value != null && value.trim().length() > 0) {
              // Messages.get(1519) alone turns all four on. Otherwise each token turns one on,
              // case-insensitively: Messages.get(1555) gives 2, Messages.get(1549) gives 1,
              // Messages.get(2341) gives 3 and Messages.get(2348) gives 0.
              if (value.trim().equalsIgnoreCase( Messages.get( 1519 ))) {
                plotterChart.setGridAdjustmentOn( 2, true);
                plotterChart.setGridAdjustmentOn( 1, true);
                plotterChart.setGridAdjustmentOn( 3, true);
                plotterChart.setGridAdjustmentOn( 0, true);
              } else {
                StringTokenizer tokenizer = new StringTokenizer( value, Messages.get( 1047 ));
                while (tokenizer.hasMoreTokens()) {
                  s = tokenizer.nextToken().trim();
                  if (s.equalsIgnoreCase( Messages.get( 1555 ))) {
                    plotterChart.setGridAdjustmentOn( 2, true);
                  } else if (s.equalsIgnoreCase( Messages.get( 1549 )) ) {
                    plotterChart.setGridAdjustmentOn( 1, true);
                  } else if (s.equalsIgnoreCase( Messages.get( 2341 )) ) {
                    plotterChart.setGridAdjustmentOn( 3, true);
                  } else if (s.equalsIgnoreCase( Messages.get( 2348 )) ) {
                    plotterChart.setGridAdjustmentOn( 0, true);
                  }
                } 
              }
            } 
          } else if (key.equalsIgnoreCase( Messages.get( 2282 ) ) ) {

            if (value != null && value.length() > 0) {
              // A value made only of Messages.get(2289) characters has no token, and nextToken
              // throws NoSuchElementException.
              StringTokenizer tokenizer = new StringTokenizer( value, Messages.get( 2289 ));

              String language = tokenizer.nextToken();
              
              // With a single token the same text serves as both language and country.
              String country = language;
              
              if (tokenizer.hasMoreElements()) country = tokenizer.nextToken();
              
              if (plotterChart !=null) {
                // A country equal, ignoring case, to Messages.get(2292) builds a locale from the
                // upper-cased language as both language and country, with variant
                // Messages.get(2295). Both parts are upper-cased in either case.
                if (country.equalsIgnoreCase( Messages.get( 2292 ))) 
                  plotterChart.setLocale( new Locale(language.toUpperCase(), language.toUpperCase(), Messages.get( 2295 ) ));
                else 
                  plotterChart.setLocale( new Locale(language.toUpperCase(), country.toUpperCase()));  
              }
            } else if (plotterChart != null) {
              // A null or empty value clears the locale.
              plotterChart.setLocale(null);
            }
          } else if (key.equalsIgnoreCase( Messages.get( 2179 ) ) ) {
            // The value is passed as given, null included.
            plotterChart.setThousandsDelimiter( value );
            if (key.equalsIgnoreCase( Messages.get( 2198 ) ) ) {
              System.out.println( Messages.get( 2217 ) );
            }
          } else if (key.startsWith( Messages.get( 3310 ) ) ) {
            
            if (value != null && value.trim().length() > 0) {
              // A blank or null value removes the URL stored under the key.
              plotterChart.addUrl( key, value );
            } else {
              plotterChart.removeUrl( key);
            }
          } else if (key.startsWith( Messages.get( 3125 ) ) ) {
            
            // A label placed by an earlier call under this key is emptied at 0, 0 before the new
            // value is read.
            if (labelKeys.containsKey(key) ) {
              plotterChart.setLabel(key, null, 0, 0 );
            }
            if (value != null && value.length() > 0) {
             
              // The parts are label text, x, y, anchor and alignment, separated by the inherited
              // separator.
              StringTokenizer tokenizer = new StringTokenizer( value, separator ); 
              String label = null;
              
              if (tokenizer.hasMoreElements()) {
                label =  unescape( (String) tokenizer.nextElement());
              }
              // -1 marks a missing coordinate. A part without '.' is read as an integer pixel
              // coordinate and one with '.' as a double, so "10" sets x = 10 and "0.5" sets dx =
              // 0.5.
              int x = -1;
              double dx = -1;         
              if (tokenizer.hasMoreElements()) {

                try {
                  String value1 = (String) tokenizer.nextElement();
                  if (value1.indexOf('.' ) == -1) {
                    x = (new Integer(value1.trim())).intValue();                    
                  } else {
                    dx = (new Double(value1.trim())).doubleValue();
                  }  
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
                }
              }
              // y follows the same rule, so "20" and "0.25" give y = 20 and dy = 0.25.
              int y = -1;
              double dy = -1; 
              if (tokenizer.hasMoreElements()) {
                  
                try {

                  String value1 = (String) tokenizer.nextElement();
                  if (value1.indexOf('.' ) == -1) {
                    y = (new Integer(value1.trim())).intValue();                    
                  } else {
                    dy = (new Double(value1.trim())).doubleValue();
                  }  
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
                }
              }
              
              // Anchor and alignment are integers; each stays -1 when missing or unparsable.
              int anchor = -1;         
              if (tokenizer.hasMoreElements()) {
                  
                try {
                  String value1 = (String) tokenizer.nextElement();
                  anchor = (new Integer(value1.trim())).intValue();                    
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
                }
              }
              
              int alignment = -1;         
              if (tokenizer.hasMoreElements()) {
                  
                try {
                  String value1 = (String) tokenizer.nextElement();
                  alignment = ((new Integer(value1.trim())).intValue());                    
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
                }
              }
              
              if (label != null) {
                labelKeys.put(key, key);
                // Both coordinates must be of the same kind, so "10" with "0.5" fills neither pair
                // and only prints. Anchor and alignment are used only when both are given. The key
                // is put into labelKeys even when the label cannot be placed.
                if (anchor>-1 && alignment>-1) {
                  if (x != -1 && y != -1) plotterChart.setLabel(key, label, x, y, alignment, anchor);
                  else if (dx != -1 && dy != -1) plotterChart.setLabel(key, label, dx, dy, alignment, anchor);
                  else System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
                } else 
                if (x != -1 && y != -1) plotterChart.setLabel(key, label, x, y);
                else if (dx != -1 && dy != -1) plotterChart.setLabel(key, label, dx, dy);
                else System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
              }
            }         
          } else if (key.startsWith( Messages.get( 3141 )) ) {
            
            if (value != null && value.length() > 0) {
              // The label name is Messages.get(3060) followed by the key from its first
              // Messages.get(1015) onward, so position, URL, text, angle, font and color keys with
              // the same suffix address one label. A key without that marker makes substring(-1)
              // throw StringIndexOutOfBoundsException.
              String labelKey = Messages.get( 3060) + key.substring(key.indexOf( Messages.get( 1015 )));
            
              
              StringTokenizer tokenizer = new StringTokenizer( value, separator ); 

              // Same integer-or-double rule as label placement: a part containing '.' is read as a
              // double.
              int x = -1;
              double dx = -1;         
              if (tokenizer.hasMoreElements()) {

                try {
                  String value1 = (String) tokenizer.nextElement();
                  if (value1.indexOf('.' ) == -1) {
                    x = (new Integer(value1.trim())).intValue();                    
                  } else {
                    dx = (new Double(value1.trim())).doubleValue();
                  }  
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
                }
              }
              int y = -1;
              double dy = -1; 
              if (tokenizer.hasMoreElements()) {
                  
                try {

                  String value1 = (String) tokenizer.nextElement();
                  if (value1.indexOf('.' ) == -1) {
                    y = (new Integer(value1.trim())).intValue();                    
                  } else {
                    dy = (new Double(value1.trim())).doubleValue();
                  }                    
                } catch (NumberFormatException e) {
                  System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
                }
              }

              // Both coordinates must be of the same kind; mixed or missing coordinates only print
              // a message.
              if (x != -1 && y != -1) plotterChart.setLabelPosition(labelKey, x, y);
              else if (dx != -1 && dy != -1) plotterChart.setLabelPosition(labelKey, dx, dy);
              else System.out.println(Messages.get( 1179) + key + Messages.get( 3132 ) + value);
            }
          } else if (key.startsWith( Messages.get( 3156) )) {
            String labelKey = Messages.get( 3060) + key.substring(key.indexOf( Messages.get( 1015 )));
            // Any earlier URL is removed first, so a blank value leaves the label with no URL.
            if (labelUrls.containsKey(labelKey) ) {
              labelUrls.remove( labelKey );
              plotterChart.setLabelURL( labelKey, null );
            }
            if (value != null && value.length() > 0) {
              labelUrls.put(labelKey, value);
              plotterChart.setLabelURL(labelKey, value);
            }
          } else if (key.startsWith( Messages.get( 3166 ) ) ) {
            String labelKey = Messages.get( 3060) + key.substring(key.indexOf( Messages.get( 1015 )));
            if (value != null && value.trim().length() >0) {
              // Stored only in the labelTexts table; no chart setter is called here.
              labelTexts.put(labelKey, value);
            } else {
              // For the key Messages.get(3182) a blank value stores Messages.get(3207) under
              // Messages.get(3197) instead of removing an entry.
              if (key.equals( Messages.get( 3182 ))) {
                labelTexts.put(Messages.get( 3197 ), Messages.get( 3207 ));
              } else {
                labelTexts.remove(labelKey);
              }
            }
            
          } else if (key.startsWith( Messages.get( 3213 ) ) ) {
            String labelKey = Messages.get( 3060) + key.substring(key.indexOf( Messages.get( 1015 )));
          
            try {
              // Only NumberFormatException is caught here, so a null value is not handled by this
              // catch.
              int angle = Integer.parseInt(value.trim());
              plotterChart.setLabelAngle( labelKey, angle );
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 3225) + value);
            }
          } else if (key.startsWith( Messages.get( 3254) ) ) {
            
            String labelKey = Messages.get( 3060) + key.substring(key.indexOf( Messages.get( 1015 )));
            if (value != null && value.trim().length() > 0) {
              // Label fonts default to family Messages.get(2582), plain, size 11, both for missing
              // parts and for a blank value.
              plotterChart.setFont( labelKey, parseFont( value, Messages.get( 2582 ), Font.PLAIN, 11 ));
            } else {
              plotterChart.setFont( labelKey, new Font( Messages.get( 2582 ), Font.PLAIN, 11 ));
            }
          } else if (key.startsWith( Messages.get( 3265) )) {
            String labelKey = Messages.get( 3060) + key.substring(key.indexOf( Messages.get( 1015 )));            
            // The color is whatever parseColor returns, null included.
            plotterChart.setLabelColor( labelKey , parseColor( value));
    
          } else if (key.equalsIgnoreCase( Messages.get( 258 ) ) ) {
            // Antialiasing is on only for a trimmed, case-insensitive match with
            // Messages.get(1519).
            plotterChart.setAntialiasingOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));

          } else if (key.startsWith( Messages.get( 787 ))) {
            // Keys with this prefix only print a message and change nothing.
            System.out.println(Messages.get( 12743 ));
          } 
        } else if (chartType.equals( Messages.get( 252 )) && gaugeChart != null) {
          // The gauge index comes from the text after the first Messages.get(1015) in the key, so
          // if that text is "2" the index is 2. Without the marker it stays 0, and it is shared by
          // the branches below that do not read their own index.
          int index = 0;
          if (key.indexOf( Messages.get( 1015 )) !=-1) {
            try {
              index = Integer.parseInt(key.substring(key.indexOf( Messages.get( 1015 ))+1));
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 11353) + key);
            }
          }
          if (key.equals( Messages.get( 1133 ) ) ) {
            if (value != null && value.trim().length() > 0) {
              try {
                int width = Integer.parseInt( value.trim());
                // Width changes only the horizontal size; the current height is kept.
                gaugeChart.setSize( width, gaugeChart.getSize().height );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1139) + value);
              }
            }
          } else if (key.equals( Messages.get( 1155 ))) {
            if (value != null && value.trim().length() > 0) {
              try {
                int height = Integer.parseInt( value.trim());
                gaugeChart.setSize( gaugeChart.getSize().width, height );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1162) + value);
              }
            }
          } else if (key.equals( Messages.get( 3886 ))) {
          
            if (value != null && value.trim().length() > 0) {
              try {
                int arcStartAngle = Integer.parseInt( value.trim());
                // The arc start angle is set only for a non-blank integer; anything else prints a
                // message or is ignored.
                gaugeChart.setStartAngle( arcStartAngle );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 12789) + value);
              }
            } 
          } else if (key.equals( Messages.get( 8094 ))) {
          
            if (value != null && value.trim().length() > 0) {
              try {
                int arcEndAngle = Integer.parseInt( value.trim());
                // The end angle follows the same rules as the start angle.
                gaugeChart.setEndAngle( arcEndAngle );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 12811) + value);
              }
            } 
              
          } else if (key.equals( Messages.get( 2300 ) ) || key.equals( Messages.get( 2311 )) ) {
        
            gaugeChart.setTitle( unescape(value ) );
            // The title is shown only for a non-empty value.
            gaugeChart.setShowTitle( value != null && value.length() > 0 );
          } else if (key.endsWith( Messages.get( 2589 )) ) {
            if (value != null && value.trim().length() > 0) {
              // Named gauge fonts default to family Messages.get(1828), plain, size 11; a blank
              // value removes the named font.
              gaugeChart.setNamedFont( key, parseFont( value, Messages.get( 1828 ), Font.PLAIN, 11 ));
            } else {
              gaugeChart.setNamedFont( key, (Font) null );
            }
          } else if (key.startsWith( Messages.get( 2863 )) || key.startsWith( Messages.get( 2880 )) ) {
            // Both prefixes set label text named by the full key, unescaped.
            gaugeChart.setLabelText( key, unescape( value ));
          } else if (key.equals( Messages.get( 8166 ))) {
            // A blank or null value leaves the band color unchanged.
            if (value != null && value.trim().length() > 0) {      
              Color color = parseColor( value );
              gaugeChart.setBandColor(color);
            }
          } else if (key.startsWith( Messages.get( 8103 ) )) {
            
            if (key.equals( Messages.get( 8103 ) )) {
              // The bare key addresses index 0. An indexed key reads its index from character 14
              // onward, replacing the index found at the start.
              gaugeChart.setShowValueLabels( 0, value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
            } else if (key.startsWith( Messages.get( 12831 ))) {
              try {
                index = Integer.parseInt( key.substring( 14 ));
                gaugeChart.setShowValueLabels( index, value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
              } catch (NumberFormatException e) {      
                System.out.println(Messages.get( 1179) + key + Messages.get( 1131) + value);
              }
            } 
          } else if (key.startsWith( Messages.get( 8149 ))) {
            // Any key with this prefix sets the single needle flag, regardless of an index in the
            // key.
            gaugeChart.setNeedleEnabled( value !=null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
          } else if (key.startsWith( Messages.get( 8133 ))) {
            Color color = parseColor( value );
            if (key.equals( Messages.get( 8133 ))) {
              // The bare key colors dot 0. An indexed key reads its index from character 17
              // onward.
              gaugeChart.setDotColor( 0, color );  
            } else if (key.startsWith( Messages.get( 12846 ))) {   
              try {
                index = Integer.parseInt( key.substring(17) );
                gaugeChart.setDotColor( index, color );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1179) + key + Messages.get( 1131) + value);
              }
            } 
          } else if (key.startsWith( Messages.get( 8117 ))) {
            if (value != null && value.trim().length() > 0) {
              // Messages.get(1779) gives placement 0 and Messages.get(1795) gives 1; other or
              // blank values leave the placement unchanged.
              if (value.trim().equalsIgnoreCase( Messages.get( 1779 ))) {
                gaugeChart.setLabelPlacement( 0 );  
              } else if (value.trim().equalsIgnoreCase( Messages.get( 1795 ))) {
                gaugeChart.setLabelPlacement( 1 ); 
              }
            }
          } else if (key.startsWith( Messages.get( 1524 ) )) {
            Color color = parseColor( value );
            if (key.equals( Messages.get( 1524 ))) {
              // The bare key colors pointer 0. An indexed key reads its index from character 11
              // onward.
              gaugeChart.setPointerColor( 0, color );  
            } else if (key.startsWith( Messages.get( 12863 ))) {   
              try {
                index = Integer.parseInt( key.substring(11) ); 
                gaugeChart.setPointerColor( index, color );
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1179) + key + Messages.get( 1131) + value);
              }
            }
          } else if (key.startsWith( Messages.get( 1688 ) )) {
            if (value.equalsIgnoreCase( Messages.get( 1706 ))) {
              // Uses the index found at the start. Messages.get(1706) gives -1 digits, blank gives
              // 0, and an unparsable value prints a message and also gives 0.
              gaugeChart.setFractionDigits( index, -1 );
            } else {
              try {
                if (value != null && value.trim().length() > 0) {
                  int fractionDigitCount = Integer.parseInt( value.trim());
                  gaugeChart.setFractionDigits( index, fractionDigitCount );
                } else {
                  gaugeChart.setFractionDigits( index, 0);
                }
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 1179) + key + Messages.get( 1711) + value);
                gaugeChart.setFractionDigits( index, 0);
              }
            }
          } else if (key.startsWith( Messages.get( 1473 ) )) {
            try {
              // A single step for the gauge; a bad number prints a message and keeps the earlier
              // step.
              double step = new Double( value.trim() ).doubleValue();
              gaugeChart.setValueStep(step);
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1487) + value); 
            }
          } else if (key.startsWith( Messages.get( 1377 ) )) {
            try {
              // The minimum is set without checking it against the maximum.
              double min = new Double( value.trim() ).doubleValue();
              gaugeChart.setMinValue(min);
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 12875) + value);
            }
          } else if (key.startsWith( Messages.get( 1348 ) )) {
            try {
              double max = new Double( value.trim() ).doubleValue();
              gaugeChart.setMaxValue(max);
            } catch (NumberFormatException e) {
              System.out.println(Messages.get( 1361) + value);
            }
            
          } else if (key.startsWith( Messages.get( 8227 ) )) {
            // The first token is a float scale and an optional second token is a color, both for
            // the index found at the start.
            StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1047 ));
            if (tokenizer.hasMoreTokens()) {
              try {
                float scale = new Float(((String) tokenizer.nextToken()).trim()).floatValue();
                // Each successfully parsed scale is printed together with its index.
                System.out.println(index + Messages.get( 1131) + scale);
                gaugeChart.setValueScale(index, scale);
              
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 12897) + value);
              }
            }  
            if (tokenizer.hasMoreTokens()) {
              Color color = parseColor( ((String) tokenizer.nextElement()).trim() ); 
              gaugeChart.setValueColor(index, color);  
            }  
          
          } else if (key.startsWith( Messages.get( 8193 ) )) {
            // The first token is the value and an optional second token its color. A bad value
            // prints a message, but the color is still applied.
            StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1047 ));
            if (tokenizer.hasMoreTokens()) {
              try {
                double val = new Double(((String) tokenizer.nextToken()).trim()).doubleValue();
        
                gaugeChart.setValue(index, val);
              
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 12920) + value);
              }
            }  
            if (tokenizer.hasMoreTokens()) {
              Color color = parseColor( ((String) tokenizer.nextElement()).trim() ); 
              gaugeChart.setValueColor(index, color);  
            }  
                  
          } else if (key.startsWith( Messages.get( 8239 ) )) {
            // A zone needs both begin and end; with one number nothing is set. The color, when
            // present, is the third token.
            StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1047 ));
            if (tokenizer.hasMoreTokens()) {
              try {
                double begin = new Double(((String) tokenizer.nextToken()).trim()).doubleValue();
                if (tokenizer.hasMoreTokens()) {
                  double end = new Double(((String) tokenizer.nextToken()).trim()).doubleValue();
                  gaugeChart.setZone( index, begin, end);
                }   
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 12944) + value);
              }
            }  
            if (tokenizer.hasMoreTokens()) {
              Color color = parseColor( ((String) tokenizer.nextElement()).trim() ); 
              gaugeChart.setZoneColor(index, color);  
            }  
          } else if (key.startsWith( Messages.get( 8267 ) )) {
            // The ring width is an integer and is followed by an optional ring color.
            StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1047 ));
            if (tokenizer.hasMoreTokens()) {
              try {
                int ringWidth = new Integer(((String) tokenizer.nextToken()).trim()).intValue(); 
                gaugeChart.setRingWidth( index, ringWidth);
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 12920) + value);
              }
            }  
            if (tokenizer.hasMoreTokens()) {
              Color color = parseColor( ((String) tokenizer.nextElement()).trim() ); 
              gaugeChart.setRingColor(index, color);  
            }  
          } else if (key.equals( Messages.get( 2483 ) ) ) {
            // Blank, null or unparsable values fall back to black, as for the plotter.
            if (value != null && value.trim().length() > 0) {
              Color color = parseColor( value ); 
              if (color != null) {
                gaugeChart.setForeground( color );
              } else {
                gaugeChart.setForeground( Color.black );
              }
            } else {
              gaugeChart.setForeground( Color.black );
            }
          } else if (key.equals( Messages.get( 2494 ) ) ) {
            
            // The first color is the background and the second the gradient. A single token leaves
            // the gradient unchanged.
            if (value != null && value.trim().length() > 0) {
              StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1223 ));
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement());
                if (color != null) {
                  gaugeChart.setBackground( color );
                } else {
                  gaugeChart.setBackground( new Color( 231, 221, 231) );
                }
              }  
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement());
                if (color != null) {
                  gaugeChart.setGradientColor( color );
                } else {
                  gaugeChart.setGradientColor( null );
                }
              }  
            } else {
              // A blank or null value restores RGB 231, 221, 231 and removes the gradient.
              gaugeChart.setBackground( new Color( 231, 221, 231) );
              gaugeChart.setGradientColor( null );
            }
          } else if (key.equals( Messages.get( 2505 ) ) ) {
           
            // The default color falls back to black for blank, null or unparsable values.
            if (value != null && value.trim().length() > 0) {
              Color color = parseColor( value ); 
              if (color != null) {
                gaugeChart.setDefaultColor( color );
              } else {
                gaugeChart.setDefaultColor( Color.black );
              }
            } else {
              gaugeChart.setDefaultColor( Color.black );
            }
          } else if (key.equals( Messages.get( 923 ) ) ) {
            // The first token sets the light color and the second the dark color, with white as
            // the fallback for the light one.
            if (value != null && value.trim().length() > 0) {
              
              StringTokenizer tokenizer = new StringTokenizer( value.trim(), Messages.get( 1223 ));
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement()); 
                if (color != null) {
                  gaugeChart.setLightColor(color);
                } else {
                  gaugeChart.setLightColor( Color.white );
                }
              }  
              if (tokenizer.hasMoreTokens()) {
                Color color = parseColor( (String) tokenizer.nextElement());
                if (color != null) {
                  gaugeChart.setDarkColor( color );
                } else {
                  gaugeChart.setDarkColor( null );
                }
              }  
            } else {
              gaugeChart.setLightColor( Color.white );
              gaugeChart.setDarkColor( null );
            }

          } else if (key.equals( Messages.get( 2317 ) ) ) {
            gaugeChart.setLegendOn( value != null && value.trim().equalsIgnoreCase( Messages.get( 1519 )));
          } else if (key.equals( Messages.get( 2326 ) ) ) {
            // Same position mapping as the plotter legend: 1 by default, and unknown values print
            // a message.
            gaugeChart.setLegendPosition( 1 );
            if (value != null && value.trim().length() > 0) {
              String position = value.toLowerCase();
              if (position.equals( Messages.get( 1549 )) )  {
                gaugeChart.setLegendPosition( 1 ); 
              } else if (position.equals( Messages.get( 1555 )) ) {
                gaugeChart.setLegendPosition( 2 ); 
              } else if (position.equals( Messages.get( 2341 )) )  {
                gaugeChart.setLegendPosition( 3 ); 
              } else if (position.equals( Messages.get( 2348 )) )  {
                gaugeChart.setLegendPosition( 0 ); 
              } else {
                System.out.println(Messages.get( 2353) + position);
              }
            } 
          } else if (key.equals( Messages.get( 2378 ) ) ) { 
            if (value != null && value.trim().length() > 0) {
              try {
                int columns = Integer.parseInt( value.trim());
                gaugeChart.setLegendColumns( columns );   
              } catch (NumberFormatException e) {
                System.out.println(Messages.get( 2392) + value);
              }
            } 
          } else if (key.equals( Messages.get( 1942 ) ) ) {

            // Cleared first, so a blank value leaves no legend labels. The value is unescaped and
            // then split by the inherited separator.
            gaugeChart.setLegendLabels( (String[])null );
            
            if (value != null && value.trim().length() > 0) {
              String[] legendLabels = splitValues( unescape(value), separator );
              gaugeChart.setLegendLabels( legendLabels ); 
            }
          } else if (key.equals( Messages.get( 1225 ) ) ) {
            
            if (value != null && value.trim().length() > 0) {
              Color[] colors = parseColors( value );
              // A blank or null value clears the legend colors.
              gaugeChart.setLegendColors( colors );
            } else {
              gaugeChart.setLegendColors( (Color[])null );
            }
          } else if (key.equals( Messages.get( 2416 ) ) ) {

            // The value is compared untrimmed, so surrounding spaces leave the legend unreversed.
            gaugeChart.setLegendReversed( value != null && value.equalsIgnoreCase( Messages.get( 1519 )));
          }
          
        } else if (chartType.equals( Messages.get( 229 )) && chart != null) {
  
          // Spline keys go to the superclass once chart is set.
          super.applyAttribute(key, value);
          
        } 
      }
    }
  }

// Registers an image and assigns it to the plotter's grid, legend or plots
protected final void applyImage( String name, Image image ) {
  // Plotter only. A non-null image is registered under its name, and the name then decides where
  // it is used. A null image removes its use from the grid, or from a legend or plot index. A null
  // image under the plot-wide name Messages.get(8286) changes nothing. Other chart types go to
  // super.applyImage.
  if (chartType.equals( Messages.get( 244 ))) {
    // The image is registered under its own name before that name is matched, so the setters below
    // can refer to it by name.
    if (image != null) plotterChart.addImage( name, image );
    
    // The grid image is stored under the fixed name Messages.get(3348); a null image removes it.
    if (name.equalsIgnoreCase( Messages.get( 3348 ))) {
        
      if (image != null) {
        plotterChart.setGridImage( Messages.get( 3348 ));
      } else {
        plotterChart.setGridImage( null );
      }
    } else if (name.startsWith( Messages.get( 3358 ))) {
      // The legend index is read from the text after the first Messages.get(1015). A name without
      // a parsable number prints a message and sets nothing.
      int index = 0;
      try {
        index = Integer.parseInt(name.substring(name.indexOf( Messages.get( 1015 )) +1));
        if (image != null) {
          plotterChart.setLegendImage( index, name );
        } else {
          plotterChart.setLegendImage( index, null );
        }
      } catch (NumberFormatException e) {
        System.out.println(Messages.get( 8889) + name);
      }
    } else if (name.equals( Messages.get( 8286 ))) {
      // Index -1 applies the image to every plot; a null image is ignored here.
      if (image != null) plotterChart.setPlotImage( -1, name );

    } else if (name.startsWith( Messages.get( 9642 ))) {
      int index = 0;
      try {
        // Per-plot images read their index the same way as legend images; a null image clears that
        // plot's image.
        index = Integer.parseInt(name.substring(name.indexOf( Messages.get( 1015 )) +1));
        if (image != null) {
          plotterChart.setPlotImage( index, name );
        } else {
          plotterChart.setPlotImage( index, null );
        }
      } catch (NumberFormatException e) {
        System.out.println(Messages.get( 1295) + name);
      }    
    }
  } else {
    // Every chart type other than the plotter passes images to the superclass unchanged.
    super.applyImage( name, image );
  }
}
          

}
