/*
 * Turns string key/value attributes into setter calls on an attached chart component and on any
 * overlay charts that the attributes create. applyAttributes takes a whole Hashtable. It applies a
 * few keys first in a fixed order and fixes the sample count. It then holds range keys back,
 * applies the remaining keys in enumeration order, and reapplies the range keys last, once the
 * chart can report which ranges are on. applyAttribute lowercases each key and walks one long
 * if/else chain in which the first matching branch wins: generic chart setters come first, then
 * branches chosen by chartType for bar, line and pie charts. Shared state (relative ranges, the
 * separator, and tables of labels, target lines and overlay appliers) persists between calls.
 * setChartType must run before attachChart, and attachChart before any attribute is applied.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Each overlay chart gets its own applier, held in overlayAppliers under its lowercased key; keys
 * carrying that overlay key, a delimiter and a remainder are forwarded to the matching applier's
 * applyAttribute.
 */
public class ChartAttributeApplier {
	/**
	 * Six prefixes, each matched by its own branch in applyAttribute; applyAttributes uses them to
	 * pull the base key and the suffixed keys 1 to 24 out of the table so they are applied after
	 * everything else.
	 */
	private String[] prefixKeys = new String[]{
		Messages.get(1318), Messages.get(1348), Messages.get(1377), Messages.get(1559), Messages.get(1409), Messages.get(1436)
	};

	/** Current chart. */
	protected BarChart barChart;
	/**
	 * lineChart, pieChart and barChart refer to the same component as chart, cast to its concrete
	 * type; attachChart sets only the one that matches chartType, so the type-specific branches
	 * test the one they use for null.
	 */
	protected LineChart lineChart;
	protected PieChart pieChart;
	/**
	 * Every branch of applyAttribute dereferences this; while it is null, applyAttribute throws
	 * IllegalStateException.
	 */
	protected Chart chart;
	/**
	 * Read by attachChart and by the type-specific dispatch and label-style branches, which call
	 * equals on it, so it must be set before those keys are applied.
	 */
	protected String chartType;

	/**
	 * Set to true only when an explicit sample count is applied; from then on, data series keys no
	 * longer grow the sample count. Because it is private and only ever set to true, it stays set
	 * even across reset().
	 */
	private boolean sampleCountSet;
	/**
	 * One slot per range index 0 to 24; -1 means no relative range is stored. Stored values pass
	 * through Math.abs, so a slot is always either -1 or non-negative.
	 */
	private double[] relativeRanges;
	
	/** The separator to use for delimiting values. */
	protected String separator = Messages.get(1047);

	/** The target value line keys. */
	protected Hashtable targetValueLines;

	/** The label keys. */
	protected Hashtable labelKeys;

	/** The label URLs. */
	protected Hashtable labelUrls;
	
	
	/** The label texts. */
	protected Hashtable labelTexts;
	
	/** The overlay chart appliers. */
	Hashtable overlayAppliers;
	
			
	/**
	 * Construct a chart attribute applier.
	 */
	public ChartAttributeApplier() {
		// initialize is final, so a subclass cannot change what runs here before its own
		// constructor body.
		initialize();	
	}
	
	/**
	 * Hook for the given applet; does nothing by default.
	 */
	public void onAttach(ChartApplet applet){
	}
	
	/**
	 * Initialize.
	 */
	public final void initialize(){
		// -1 is the "unset" marker; 0 cannot serve, because 0 is a valid stored relative range.
		relativeRanges = new double[25];
		// Fills all 25 slots, matching the 25 range indices that applyAttributes scans per prefix.
		for (int i = 0; i < 25; i++) {
			relativeRanges[i] = -1;
		}

		// Holds the target value line text per key, so the next value for that key can remove the
		// previous line from the chart.
		targetValueLines = new Hashtable();
		// Records label keys already sent to the chart, so a later value for the same key first
		// removes the old label.
		labelKeys = new Hashtable();
		// Label URLs keyed by label id; the stored value lets a repeated key clear the previous
		// URL first.
		labelUrls = new Hashtable();
		// labelTexts always starts with one default entry, which reset() and the applyAttribute
		// branch for Messages.get(3182) also restore.
		labelTexts = new Hashtable();
		labelTexts.put(Messages.get(3197), Messages.get(3207));
		// Overlay appliers keyed by the lowercased overlay key.
		overlayAppliers = new Hashtable();
	}

	/**
	 * Reset.
	 */
	public final void reset(){
		// Only URLs, label texts and overlays are cleared; target lines, label keys, relative
		// ranges, the separator and sampleCountSet keep their values. Clearing the table does not
		// clear the URLs already on the chart.
		labelUrls.clear();
		
		labelTexts.clear();
		// Re-seeds the same default text entry that initialize puts in.
		labelTexts.put(Messages.get(3197), Messages.get(3207));
		
		// Drops the appliers only; overlay charts already added to chart are not removed here.
		overlayAppliers.clear();
	}
	
	/**
	 * Set the chart type.
	 * @param type the chart type.
	 */
	public final void setChartType(String type){
		// Only stored here; attachChart reads it to decide which typed field receives the
		// component.
		chartType = type;
	}

	/**
	 * Attach the applied chart.
	 * @return the given component.
	 */
	public Component attachChart(Component comp) {
		// Any non-Chart component makes this cast throw ClassCastException; null passes through,
		// leaving every field null.
		chart = (Chart)comp;
		// If chartType is null or matches none of the three types, only the generic chart field is
		// set.
		if(chartType != null){
			if(chartType.equals(Messages.get(214))){
				lineChart = (LineChart)comp;				
			}else if(chartType.equals(Messages.get(236))){
				pieChart = (PieChart)comp;				
			}else if(chartType.equals(Messages.get(240))){
				barChart = (BarChart)comp;				
			}
		}
		// Returns the same component, so callers can chain the call or cast its result.
		return comp;
	}
	
	/**
	 * Get a chart by name.
	 * @param name the name.
	 * @return the chart.
	 */
	protected GenericChart getChart(String name){
		// Returns null in this class, and nothing in this class calls it.
		return null;
	}
	
	/**
	 * Get the associated overlay chart applier.
	 * @param name the chart name.
	 * @return the overlay chart or <code>null</code> if not found with give name.
	 */
	public final ChartAttributeApplier getOverlayChart(String name){
		// Returns null when no overlay is registered under the name; names are stored lowercased
		// by applyAttribute.
		return (ChartAttributeApplier)overlayAppliers.get(name);
	}
		

	/**
	 * Apply chart attributes from a hashtable.
	 * @param attrs the attributes to apply.
	 */
	public void applyAttributes(Hashtable attrs) {
		// A null table is ignored.
		if (attrs == null) {
			return;
		}
		// These keys are applied ahead of the general loop so their effects exist before other
		// keys are applied.
		if (attrs.get(Messages.get(208)) != null) {
			applyAttribute(Messages.get(208), (String)attrs.get(Messages.get(208)));
		}
		if (attrs.get(Messages.get(787)) != null) {
			applyAttribute(Messages.get(787), (String)attrs.get(Messages.get(787)));
		}
		if (attrs.get(Messages.get(795)) != null) {
			// The value stored under Messages.get(795) is applied under key Messages.get(815).
			applyAttribute(Messages.get(815), (String)attrs.get(Messages.get(795)));
		}
		if (attrs.get(Messages.get(835)) != null) {
			applyAttribute(Messages.get(835), (String)attrs.get(Messages.get(835)));
		}
		if (attrs.get(Messages.get(844)) != null) {
			// The value stored under Messages.get(844) is applied under key Messages.get(865).
			applyAttribute(Messages.get(865), (String)attrs.get(Messages.get(844)));
		}
		// Numbered overlay keys are applied in order from 1 up to the first missing number.
		// Example: with 1, 2 and 4 present, 1 and 2 are applied here and 4 only later, in the
		// unordered general loop.
		int o = 1;		
		while (attrs.get(Messages.get(787) + o) != null) {
			applyAttribute(Messages.get(787) + o, (String)attrs.get(Messages.get(787) + o));
			// The companion key, built from the numbered key plus the Messages.get(886) suffix, is
			// applied right after its overlay so it finds the overlay applier already registered.
			if(attrs.get(Messages.get(787) + o + Messages.get(886)) != null){
				applyAttribute(Messages.get(787) + o + Messages.get(886), (String)attrs.get(Messages.get(787) + o + Messages.get(886)));			
			}
			o++;
		}
		// Defaults to 1; if a count is given, it is applied under key Messages.get(911) and then
		// read back from the chart, so the scan below uses the count the chart actually holds.
		int seriesCount = 1;
		if(attrs.containsKey(Messages.get(899))){
			applyAttribute(Messages.get(911), (String)attrs.get(Messages.get(899)));
			seriesCount = chart.getSeriesCount();
		}
		if(attrs.containsKey(Messages.get(923))){
			// Applied under key Messages.get(939), ahead of the general loop.
			applyAttribute(Messages.get(939), (String)attrs.get(Messages.get(923)));
		}
		
		// Apply sample count.
		int sampleCount = 1;
		// Precedence: an explicit count wins; otherwise one series takes the length of the single
		// data key; otherwise the longest numbered series key wins. The result is at least 1, and
		// a count that fails to parse prints a message and stays 1.
		if(attrs.get(Messages.get(955)) != null){
			try{
				sampleCount = Integer.parseInt((String)attrs.get(Messages.get(955)));
			}catch(Exception exc){
				System.out.println(Messages.get(967) + attrs.get(Messages.get(955)));
			}
		}else if(seriesCount == 1 && attrs.get(Messages.get(988)) != null){
			Double[] values = parseDoubles((String)attrs.get(Messages.get(988)));			
			sampleCount = Math.max((values != null? values.length : 0), sampleCount);
		}else{
			// Checks numbered keys 0 to seriesCount-1. Example: two series holding 3 and 5 values
			// give sampleCount 5.
			for(int i = 0; i < seriesCount; i++){
				if(attrs.get(Messages.get(1001) + i) != null){
					Double[] values = parseDoubles((String)attrs.get(Messages.get(1001) + i));					
					sampleCount = Math.max((values != null? values.length : 0), sampleCount);
				}
			}
		}
		// Set before the general loop, so the data branches fill every slot up to this count.
		chart.setSampleCount(sampleCount);		
		
		// The original strings are kept so they can be written back into attrs at the end.
		String sampleCountStr = (String)attrs.get(Messages.get(955));
		String serCountStr = (String)attrs.get(Messages.get(899));		
		
		// First set ranges values without adjusting them.
		Hashtable rangeVals = new Hashtable();
		// Range keys are removed from attrs so the general loop skips them; they are applied only
		// after the loop, once isRangeOn reflects any range-on keys. This changes the caller's
		// table.
		for(int h = 0; h < prefixKeys.length; h++){
			for(int i = 0; i < 25; i++){
				String rangeKey = prefixKeys[h];
				if(i > 0){
					// Suffixed keys are prefix, Messages.get(1015), then the number;
					// applyAttribute reads the index from after that delimiter.
					rangeKey = prefixKeys[h] + Messages.get(1015) + i;					
				}
				if(attrs.containsKey(rangeKey)){
					rangeVals.put(rangeKey, attrs.remove(rangeKey));
				}
			}
		}
		
		// The value under Messages.get(1017) is applied under key Messages.get(1032) and removed,
		// so the loop below does not apply it again under its own key.
		if(attrs.get(Messages.get(1017)) != null){
			applyAttribute(Messages.get(1032), (String)attrs.get(Messages.get(1017)));
			attrs.remove(Messages.get(1017));
		}
				
		// Default apply attributes.
		for(Enumeration e = attrs.keys(); e.hasMoreElements();){
			String key = (String)e.nextElement();
			applyAttribute(key, (String)attrs.get(key));
		}
		
		// Set rangeVals
		for(int h = 0; h < prefixKeys.length; h++){
			for(int i = 0; i < 25; i++){
				String rangeKey = prefixKeys[h];
				if(i > 0){
					rangeKey = rangeKey + Messages.get(1015) + i;					
				}
				String val = (String)rangeVals.get(rangeKey);
				if(chart.isRangeOn(i-1)){
					// A missing suffix-1 key is skipped; any other missing key is still applied
					// with a null value, which drives the fallback branches (stored relative range
					// or range reset).
					if(i != 1 || val != null){					
						applyAttribute(rangeKey, val);
						// Only keys that had a value go back into attrs, so range keys for ranges
						// that are off stay removed from the caller's table.
						if(val != null){
							attrs.put(rangeKey, val);
						}
					}
				}
			}
		}		
				
		// Make sure the sample count is set properly.
		if(sampleCountStr != null){
			// Writes the original count strings back into attrs.
			attrs.put(Messages.get(955), sampleCountStr);
		}
		if(serCountStr != null){
			attrs.put(Messages.get(899), serCountStr);			
		}	
	}
	
	/**
	 * Apply one attribute to chart.
	 * @param key the key.
	 * @param value the value.
	 */
	public void applyAttribute(String key, String value) {
		// A null key is ignored. Keys are lowercased before matching, so callers may use any case;
		// values keep their case.
		if (key == null) {
			return;
		}
		key = key.toLowerCase();
		if(chart == null){
			throw new IllegalStateException(Messages.get(1049));
		}
		// Up to four numbers, in the order left, right, top, bottom; missing entries stay 0.
		// Example: two entries set left and right and leave top and bottom at 0. An empty value
		// resets all four to 0.
		if (key.equals(Messages.get(1075))) {
			if (value != null && value.trim().length() > 0) {
				Double[] values = parseDoubles(value);				
				if(values != null){
					double left = 0;
					double right = 0;
					double top = 0;
					double bot = 0;
					try {
						if(values.length > 0) left = values[0];
						if(values.length > 1) right = values[1];
						if(values.length > 2) top = values[2];
						if(values.length > 3) bot = values[3];					
						chart.setOverlayInsets(left, right, top, bot);
					} catch (NumberFormatException nfe) {
						System.out.println(Messages.get(1089)
								+ value);
					}
				}
			} else {
				chart.setOverlayInsets(0, 0, 0, 0);
			}

		} else if (key.startsWith(Messages.get(787))) {
			// A key containing the delimiter addresses an existing overlay: the part before it
			// selects the applier, and the rest is forwarded. If no overlay is registered under
			// that name, the attribute is dropped.
			int indx = key.indexOf(Messages.get(1015));
			if(indx > -1){
				String orKey = key.substring(0, indx).toLowerCase();
				ChartAttributeApplier orSt = (ChartAttributeApplier)overlayAppliers.get(orKey);
				if(orSt != null){
					orSt.applyAttribute(key.substring(indx + 1), value);
				}
			}else if (!overlayAppliers.containsKey(key)) {
				if (value != null) {
					ChartAttributeApplier orApplier = null;
					GenericChart gc = null;
					// The type name is compared lowercased; a value matching none of the six names
					// prints a message and registers nothing.
					value = value.toLowerCase();
					if (value != null) {
						if (value.equals(Messages.get(240))
								|| value.equals(Messages.get(214))
								|| value.equals(Messages.get(236))
								|| value.equals(Messages.get(219))
								|| value.equals(Messages.get(229))
								|| value.equals(Messages.get(244))) {
							// Fresh charts of all three kinds are made; whichever matches the type
							// becomes the overlay, and the unused ones only fill the new applier's
							// typed fields.
							LineChart l = new LineChart();
							BarChart b = new BarChart();
							PieChart p = new PieChart();
							if (value.equals(Messages.get(229))
									|| value.equals(Messages.get(219))) {
								// For these two types, the applier may come from
								// ChartApplet.createChartState(); a plain applier is used when
								// that returns null. The chart comes from that applier's
								// attachChart(null) and is also used as the line chart.
								orApplier = ChartApplet.createChartState();
								if(orApplier == null){
									orApplier = new ChartAttributeApplier();									
								}
								orApplier.setChartType(value);
								gc = (GenericChart)orApplier.attachChart(null);
								l = (LineChart)gc;
							}else if(value.equals(Messages.get(244))){
								// Same applier lookup as above, but the resulting chart is not
								// used as the line chart.
								orApplier = ChartApplet.createChartState();
								if(orApplier == null){
									orApplier = new ChartAttributeApplier();									
								}
								orApplier.setChartType(value);
								gc = (GenericChart)orApplier.attachChart(null);								
							} else if (value.equals(Messages.get(214))) {
								gc = l;
							} else if (value.equals(Messages.get(240))){
								gc = b;
							} else if (value.equals(Messages.get(236))){
								gc = p;
							}
							// The three basic types get a plain applier attached to the freshly
							// made chart of that type.
							if (value.equals(Messages.get(240))
									|| value.equals(Messages.get(214))
									|| value.equals(Messages.get(236))) {
								orApplier = new ChartAttributeApplier();
								orApplier.setChartType(value);
								orApplier.attachChart(gc);								
							}
							// Overwrites the applier's typed fields; only the field matching the
							// overlay's type refers to the chart that is actually added below.
							orApplier.lineChart = l;
							orApplier.barChart = b;
							orApplier.pieChart = p;							
						} else {
							System.out.println(Messages.get(1113)
									+ key + Messages.get(1131) + value);
						}
					}
					// Registration and addOverlayChart happen together, so getOverlayChart only
					// finds overlays that were added to the chart.
					if (orApplier != null) {
						overlayAppliers.put(key, orApplier);
						chart.addOverlayChart(gc);						
					}
				} else {
					overlayAppliers.remove(key);
				}
			}
		} else if (key.equals(Messages.get(1133))) {
			// Width is replaced and the current height kept; a bad number prints a message and
			// leaves the size unchanged.
			if (value != null && value.trim().length() > 0) {
				try {
					int w = Integer.parseInt(value
							.trim());
					chart.setSize(w, chart.getSize().height);
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(1139)
									+ value);
				}
			}
		} else if (key.equals(Messages.get(1155))) {
			// Height is replaced and the current width kept.
			if (value != null && value.trim().length() > 0) {
				try {
					int h = Integer.parseInt(value
							.trim());
					chart.setSize(chart.getSize().width, h);
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(1162)
									+ value);
				}
			}
		} else if (key.startsWith(Messages.get(988))) {
			// The plain data key targets series 0; numbered keys take the series index from the
			// digits at index 13 onward. An out-of-range series is ignored.
			try {
				int seriesIndex = 0;
				if(key.startsWith(Messages.get(1001))){
					seriesIndex = Integer.parseInt(key.substring(13));
				}
				if (value != null && value.trim().length() > 0) {
					Double[] values = parseDoubles(value);
					if (values != null && seriesIndex >= 0 && seriesIndex < chart.getSeriesCount()) {
						int sampleCount = chart.getSampleCount();
						// Unless a count was set explicitly, a longer list grows the sample count
						// to fit. Example: count 3 with 5 values becomes 5.
						if(!sampleCountSet && values.length > sampleCount){
							chart.setSampleCount(values.length);
							sampleCount = values.length;
						}
						// Every slot up to the count is written: parsed entries set the value,
						// while missing or unparseable entries clear it. Example: count 5 with
						// three entries, the third unparseable, sets slots 0 and 1 and clears 2, 3
						// and 4.
						for (int i = 0; i < sampleCount; i++) {						
							if(i < values.length && values[i] != null){
								chart.setSampleValue(seriesIndex, i, (double)values[i]);								
							}else{
								ChartSample fs = chart.getSample(seriesIndex, i);
								if(fs != null) {
									fs.clearValue();
								}
							}
						}
					}
				}else{					
					// An empty value clears the whole series.
					if(seriesIndex >= 0 && seriesIndex < chart.getSeriesCount()){
						chart.setSampleValues(seriesIndex, null);
					}
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(1179) + key
						+ Messages.get(1131) + value);
			}
		} else if (key.equals(Messages.get(955))){
			if (value != null && value.trim().length() > 0) {
				try {
					// Negative counts are clamped to 0, and the flag stops data keys from
					// enlarging the count afterwards.
					int count = Math.max(0, Integer
							.parseInt(value.trim()));
					chart.setSampleCount(count);
					sampleCountSet = true;
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(1188)
									+ value);
				}
			}
		} else if (key.equals(Messages.get(1210))) {
			// One entry per sample, in order; each entry holds up to two colors split on
			// Messages.get(1223), which are set as the sample's first and second color.
			// Unparseable colors are set as null.
			StringTokenizer st = new StringTokenizer(
					value, Messages.get(1047));
			int indx = 0;
			while (st.hasMoreTokens()) {
				String colorString = st.nextToken();
				StringTokenizer ct = new StringTokenizer(
						colorString, Messages.get(1223));
				if (ct.hasMoreTokens()) {
					Color color = parseColor(((String)ct.nextElement()).trim());
					if (color != null) {
						chart.setSampleColor(indx, color);
					} else {
						chart.setSampleColor(indx, null);
					}
				}
				if (ct.hasMoreTokens()) {
					Color color = parseColor(((String)ct.nextElement()).trim());
					if (color != null) {
						chart.setSampleColor2(indx, color);
					} else {
						chart.setSampleColor2(indx, null);
					}
				}
				indx++;
			}
		} else if (key.equals(Messages.get(1225))) {
			if (value != null && value.trim().length() > 0) {
				// An empty value clears the legend colors.
				Color[] cols = parseColors(value);
				chart.setLegendColors(cols);
			} else {
				chart.setLegendColors(null);
			}
		} else if (key.equals(Messages.get(899))) {
			if (value != null && value.trim().length() > 0) {
				try {
					// The count is clamped to at least 1; an empty value sets 1, and a bad number
					// prints a message and leaves the count unchanged.
					int count = Math.max(1, Integer
							.parseInt(value.trim()));
					chart.setSeriesCount(count);
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(1238)
									+ value);
				}
			} else {
				chart.setSeriesCount(1);
			}
		} else if (key.startsWith(Messages.get(1260))) {
			try {
				// The series index comes from the digits at index 12 onward. The value is a
				// 1-based range number, stored 0-based and clamped at 0. Example: "2" becomes 1,
				// and "0" becomes 0.
				int seriesIndex = Integer.parseInt(key
						.substring(12));
				if(seriesIndex >= 0 && seriesIndex < chart.getSeriesCount()){
					if (value != null && value.length() > 0) {
						try {
							int sample = Math.max((Integer.parseInt(value.trim()) - 1), 0);
							chart.setSeriesRange(seriesIndex, sample);
						} catch (NumberFormatException nfe) {
							System.out
									.println(Messages.get(1273)
											+ key
											+ Messages.get(1131)
											+ value);
						}
					} else {						
						// An empty value puts the series on range 0.
						chart.setSeriesRange(seriesIndex, 0);
					}
				}
			} catch (NumberFormatException nfe) {
				System.out
						.println(Messages.get(1295)
								+ key
								+ Messages.get(1131)
								+ value);
			}
		} else if (key.startsWith(Messages.get(1318))) {
			// Index rule, shared by the range branches below: the base key means range 0, and a
			// suffixed key means the number after the delimiter minus 1. If that number fails to
			// parse, a message is printed and the index stays 0.
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1318))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					// Stored as an absolute value and used for both the upper and lower relative
					// range. Example: "-0.2" stores 0.2.
					relativeRanges[indx] = new Double(value.trim()).doubleValue();
					relativeRanges[indx] = Math.abs((Math.abs(relativeRanges[indx])));
					chart.setRelativeRange(indx, 1.0d, relativeRanges[indx]);
					chart.setLowerRelativeRange(indx, 1.0d, relativeRanges[indx]);
				} else {
					// An empty value clears the stored relative range and resets both bounds
					// through the index setters.
					relativeRanges[indx] = -1;
					chart.setRelativeRangeIndex(indx, 1.0d);
					chart.setLowerRelativeRangeIndex(indx, 1.0d);
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(1328)
						+ value);
				// A bad number also clears the slot, but resets only the lower relative range,
				// through the overload without an index.
				relativeRanges[indx] = -1;							
				chart.setLowerRelativeRange(1.0d);
			}
		} else if (key.equals(Messages.get(1348))
				|| key.startsWith(Messages.get(1354))) {
			// The base key must match exactly, while numbered keys match through
			// Messages.get(1354); the relative-range branch above is tested first and takes any
			// key with its prefix.
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1348))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					// An explicit value wins; otherwise the stored relative range is used;
					// otherwise the range resets through the index setter. Since slots hold -1 or
					// a non-negative value, the > -1 and != -1 tests elsewhere agree.
					chart.setRange(indx, new Double(value.trim()).doubleValue());
				} else if (relativeRanges[indx] > -1) {
					chart.setRelativeRange(indx, 1.0d, relativeRanges[indx]);
				} else {
					chart.setRelativeRangeIndex(indx, 1.0d);
				}
			} catch (NumberFormatException nfe) {
				// On a bad number, falls back the same way as an empty value.
				System.out.println(Messages.get(1361)
						+ value);
				if (relativeRanges[indx] != -1) {
					chart.setRelativeRange(indx, 1.0d, relativeRanges[indx]);					
				} else {
					chart.setRelativeRangeIndex(indx, 1.0d);
				}
			}
		} else if (key.startsWith(Messages.get(1377))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1377))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {						
					// Lower-bound counterpart of the range branch, with the same fallback to the
					// stored relative range.
					chart.setLowerRange(indx, new Double(value.trim())
							.doubleValue());
				} else if (relativeRanges[indx] != -1) {
					chart.setLowerRelativeRange(indx, 1.0d, relativeRanges[indx]);
				} else {
					chart.setLowerRelativeRangeIndex(indx, 1.0d);
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(1388)
						+ value);
				if(relativeRanges[indx] > -1){
					chart.setLowerRelativeRange(indx, 1.0d, relativeRanges[indx]);
				}else{
					chart.setLowerRelativeRangeIndex(indx, 1.0d);
				}
			}
		} else if (key.equals(Messages.get(1409))
				|| key.startsWith(Messages.get(1422))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1409))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					// Only a non-empty value changes the current range; an empty value leaves it
					// as is.
					chart.setCurrentRange(indx, new Double(value
							.trim()).doubleValue());
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(1273)
						+ value);
			}
		} else if (key.equals(Messages.get(1436))
				|| key.startsWith(Messages.get(1454))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1436))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					// Same rule as the current range, applied to its lower bound.
					chart.setCurrentLowerRange(indx, new Double(value
							.trim()).doubleValue());
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(1273)
						+ value);
			}
		} else if (key.startsWith(Messages.get(1473))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1473))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			if (value != null && value.trim().length() > 0) {
				try {
					// Only a non-empty value is applied; a bad number prints a message.
					chart.setRangeInterval(indx, new Double(value
							.trim()).doubleValue());
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(1487)
									+ value);
				}
			}
		} else if (key.startsWith(Messages.get(1511))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1511))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			if (value != null && value.trim().length() > 0) {
				// The range is turned on only by the Messages.get(1519) token, case-insensitive;
				// an empty value changes nothing.
				chart.setRangeOn(indx, value.trim().equalsIgnoreCase(Messages.get(1519)));
			}
		} else if (key.startsWith(Messages.get(1524))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1524))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			if (value != null && value.trim().length() > 0) {
				// An unparseable color passes null to setRangeColor.
				chart.setRangeColor(indx, parseColor(value));
			}
		} else if (key.startsWith(Messages.get(1535))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1535))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			if (value != null && value.trim().length() > 0) {
				String pos = value.trim().toLowerCase();
				// Either of the two tokens selects position 1; any other non-empty value selects
				// 0.
				if (pos.equals(Messages.get(1549))
						|| pos.equals(Messages.get(1555))) {
					chart.setRangePosition(indx, 1);
				} else {
					chart.setRangePosition(indx, 0);
				}
			}
		} else if (key.startsWith(Messages.get(1559))) {			
			if (value != null) {
				int indx = 0;
				if (!key.equalsIgnoreCase(Messages.get(1559))) {
					try {
						indx = Integer.parseInt(key
								.substring(key.indexOf(Messages.get(1015)) + 1))
								- 1;
					} catch (NumberFormatException nfe) {
						System.out.println(Messages.get(1273)
								+ key);
					}
				}
				// Nothing is changed when the value is null; any value other than the
				// Messages.get(1519) token turns the adjuster off.
				chart.setRangeAdjusterOn(indx, value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));					
			}
		} else if (key.equals(Messages.get(1575))) {
			if (value != null && value.length() > 0) {
				String pos = value.trim().toLowerCase();
				// Same token-to-position mapping as the per-range position, but applied to all
				// range adjusters.
				if (pos.equals(Messages.get(1549))
						|| pos.equals(Messages.get(1555))) {
					chart.setRangeAdjusterPosition(1);
				} else {
					chart.setRangeAdjusterPosition(0);						
				}
			}
		} else if (key.equalsIgnoreCase(Messages.get(1597))){
			// Only prints a message; the chart is not changed.
			System.out.println(Messages.get(1621));
		} else if (key.equals(Messages.get(1659))
				|| key.startsWith(Messages.get(1673))) {
			int indx = 0;				
			if (!key.equals(Messages.get(1659))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			if (value != null && value.length() > 0) {
				try {
					// A non-numeric value stores -1.
					chart.setRangeAdjusted(indx, Integer.parseInt(value));
				} catch (NumberFormatException exc) {
					chart.setRangeAdjusted(indx, -1);
				}
			}
		} else if (key.startsWith(Messages.get(1688))) {
			int indx = 0;
			if (!key.equalsIgnoreCase(Messages.get(1688))) {
				try {
					indx = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015)) + 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			// The Messages.get(1706) token stores -1 decimals; an empty value or a bad number
			// stores 0.
			if(value.equalsIgnoreCase(Messages.get(1706))){
				chart.setRangeDecimalCount(indx, -1);
			}else{
				try {
					if (value != null && value.trim().length() > 0) {
						chart.setRangeDecimalCount(indx, Integer.parseInt(value
								.trim()));
					} else {
						chart.setRangeDecimalCount(indx, 0);
					}
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1179)
							+ key
							+ Messages.get(1711)
							+ value);
					chart.setRangeDecimalCount(indx, 0);
				}
			}
		} else if (key.equals(Messages.get(1017))) {
			// Keys whose lists are split after this use the new separator, while lists already
			// applied keep their old split. A value that fails both tests restores the default
			// separator.
			if ((value != null && value.trim().length() > 0)
					|| value.equals(Messages.get(1714))) {
				separator = value;
			} else {
				separator = Messages.get(1047);
			}
		} else if (key.equals(Messages.get(1716))) {
			String[] values = splitValues(unescape(value), separator);
			chart.setSeriesLabels(values);
		} else if (key
				.equals(Messages.get(1729))) {
			Color[] colors = parseColors(value);
			// Iterates over the chart's series count; series beyond the list get null.
			int seriesCount = chart.getSeriesCount();
			for (int i = 0; i < seriesCount; i++) {
				if (colors != null && i < colors.length) {
					chart.setSeriesLabelColor(i, colors[i]);
				} else {
					chart.setSeriesLabelColor(i, null);
				}
			}
		} else if (key.equals(Messages.get(1747))) {
			chart.setSeriesLabelsOn(value != null && value.equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(1762))) {
			// The default is 3 for pie charts and 1 for others; only the four recognised tokens
			// override it.
			chart.setSeriesLabelStyle(3);
			if(!chartType.equals(Messages.get(236))){
				chart.setSeriesLabelStyle(1);						
			}
			if (value != null && value.trim().length() > 0) {
				if (value.trim()
						.equalsIgnoreCase(Messages.get(1779))) {
					chart.setSeriesLabelStyle(0);
				} else if (value.trim().equalsIgnoreCase(
						Messages.get(1786))) {
					chart.setSeriesLabelStyle(3);
				} else if (value.trim().equalsIgnoreCase(
						Messages.get(1795))) {
					chart.setSeriesLabelStyle(1);
				} else if (value.trim().equalsIgnoreCase(
						Messages.get(1803))) {
					chart.setSeriesLabelStyle(5);
				}
			}
		} else if (key.startsWith(Messages.get(1812))) {
			if (value != null && value.trim().length() > 0) {
				// The full key is passed on as the font name. Missing parts fall back to family
				// Messages.get(1828), plain, size 11.
				chart.setFont(key, parseFont(value, Messages.get(1828),
								Font.PLAIN, 11));
			} else {
				chart.setFont(key, new Font(Messages.get(1828),
								Font.PLAIN, 11));
			}
		} else if (key.equals(Messages.get(1834))) {
			String[] labels = splitValues(unescape(value), separator);
			chart.setSampleLabels(labels);
		} else if (key.equals(Messages.get(1847))) {
			chart.setSampleLabelsOn(value != null && value.equalsIgnoreCase(Messages.get(1519)));
		} else if (key
				.equals(Messages.get(1862))) {
			Color[] colors = parseColors(value);
			// Loops to the larger of the color count and the sample count, so every sample gets a
			// color or null and extra colors are still passed on.
			int sampleCount = Math.max((colors == null ? 0 : colors.length),
					chart.getSampleCount());
			for (int i = 0; i < sampleCount; i++) {
				if (colors != null && i < colors.length) {
					chart.setSampleLabelColor(i, colors[i]);
				} else {
					chart.setSampleLabelColor(i, null);
				}
			}
		} else if (key.equals(Messages.get(1880))) {
			// The default is 2, or 0 for pie charts; five tokens override it.
			chart.setSampleLabelStyle(2);
			if(chartType.equals(Messages.get(236))){
				chart.setSampleLabelStyle(0);						
			}
			if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1795))) {
				chart.setSampleLabelStyle(1);
			} else if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1803))) {
				chart.setSampleLabelStyle(5);
			}else if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1779))) {
				chart.setSampleLabelStyle(0);
			}else if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1786))) {
				chart.setSampleLabelStyle(3);
			}else if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1897))) {
				chart.setSampleLabelStyle(4);						
			}
		} else if (key
				.equals(Messages.get(1916))) {
			// Cleared first, so an empty or unparseable value leaves no selection color.
			chart.setSampleLabelSelectionColor(null);
			if (value != null && value.trim().length() > 0) {
				Color col = parseColor(value);
				if (col != null) {
					chart.setSampleLabelSelectionColor(col);
				}
			}
		} else if (key.equals(Messages.get(1942))) {
			// Cleared first. Several entries give the labels directly; a single entry equal to the
			// sample-labels key or the series-labels key copies those labels from the chart, so it
			// depends on them having been applied already.
			chart.setLegendLabels(null);
			if (value != null && value.trim().length() > 0) {
				String[] labels = splitValues(unescape(value), separator);
				if (labels.length > 1) {
					chart.setLegendLabels(labels);
				} else if (labels.length == 1
						&& labels[0] != null) {
					if (labels[0]
							.trim()
							.equalsIgnoreCase(
									Messages.get(1834))) {
						chart.setLegendLabels(chart.getSampleLabels());
					} else if (labels[0]
							.trim()
							.equalsIgnoreCase(
									Messages.get(1716))) {
						chart.setLegendLabels(chart.getSeriesLabels());
					} else {
						chart.setLegendLabels(labels);
					}
				}
			}
		} else if (key.startsWith(Messages.get(1955))) {
			if (key.equals(Messages.get(1955))) {
				// The exact key applies to every series (-1); numbered keys take the series index
				// from the digits at index 14 onward.
				chart.setValueLabelsOn(-1,
						value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
			} else if (key.startsWith(Messages.get(1969))) {
				try {
					int seriesIndex = Integer.parseInt(key.substring(14));
					if (seriesIndex >= 0 && seriesIndex < chart.getSeriesCount()) {
						chart.setValueLabelsOn(seriesIndex, value != null && value
								.trim().equalsIgnoreCase(Messages.get(1519)));
					}
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1179)
							+ key + Messages.get(1131) + value);
				}
			}
		} else if (key
				.startsWith(Messages.get(1984))
				|| key.equals(Messages.get(2004))
				|| key.equals(Messages.get(2025))
				|| key.equals(Messages.get(2041))
				|| key.equals(Messages.get(2058))) {
			try {
				if (value != null && value.trim().length() > 0) {
					// The key itself names the label whose angle is set; an empty value means 0
					// degrees.
					chart.setLabelAngle(key, Integer.parseInt(value));
				} else {
					chart.setLabelAngle(key, 0);
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(1179)
						+ key
						+ Messages.get(1711)
						+ value);
			}
		} else if (key
				.equals(Messages.get(2072))) {
			Color[] colors = parseColors(value);
			// One color per series; series without a listed color get null.
			int seriesCount = chart.getSeriesCount();
			for (int i = 0; i < seriesCount; i++) {
				if (colors != null && i < colors.length) {
					chart.setValueLabelColor(i, colors[i]);
				} else {
					chart.setValueLabelColor(i, null);
				}
			}
		} else if (key.equals(Messages.get(2089))) {
			// The default style is 0; three tokens override it.
			chart.setValueLabelStyle(0);
			if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1795))) {
				chart.setValueLabelStyle(1);
			} else if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1803))) {
				chart.setValueLabelStyle(5);
			} else if (value != null
					&& value.trim().equalsIgnoreCase(
							Messages.get(1786))) {
				chart.setValueLabelStyle(3);
			}
		} else if (key.startsWith(Messages.get(2105))
				|| key.startsWith(Messages.get(2122))) {
			// Keys with either prefix are stored on the chart by name, after unescaping.
			chart.setLabel(key, unescape(value));
		} else if (key.startsWith(Messages.get(2140))) {
			try {
				// The base key applies to every series (-1); numbered keys take the index from the
				// digits at index 19 onward. The Messages.get(1706) token stores -1, and an empty
				// value stores 0.
				if (key.equals(Messages.get(2140))) {
					if (value != null && value.trim().length() > 0) {
						if(value.equalsIgnoreCase(Messages.get(1706))){
							chart.setSampleDecimalCount(-1, -1);
						}else{
							chart.setSampleDecimalCount(-1, Integer.parseInt(value
									.trim()));
						}
					} else {
						chart.setSampleDecimalCount(-1, 0);
					}
				} else if (key.startsWith(Messages.get(2159))) {
					int seriesIndex = Integer.parseInt(key
							.substring(19));
					if (seriesIndex >= 0 && seriesIndex < chart.getSeriesCount()) {
						if (value != null && value.trim().length() > 0) {
							if(value.equalsIgnoreCase(Messages.get(1706))){
								chart.setSampleDecimalCount(seriesIndex, -1);
							}else{
								chart.setSampleDecimalCount(seriesIndex, Integer
										.parseInt(value.trim()));
							}
						} else {
							chart.setSampleDecimalCount(seriesIndex, 0);
						}
					}
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(1179)
						+ key + Messages.get(1131) + value);
			}
		}
		else if (key.equalsIgnoreCase(Messages.get(2179)) ||
				key.equalsIgnoreCase(Messages.get(2198))) {
			// Either key sets the same delimiter; the second one also prints a message.
			chart.setThousandsDelimiter(value);
			if(key.equalsIgnoreCase(Messages.get(2198))){
				System.out.println(Messages.get(2217));
			}
		} else if (key.equalsIgnoreCase(Messages.get(2282))) {
			if (value != null && value.length() > 0) {
				// The value is split on Messages.get(2289); a single token serves as both language
				// and country, and both are uppercased.
				StringTokenizer st = new StringTokenizer(value, Messages.get(2289));
				String lang = st.nextToken();
				String country = lang;
				if(st.hasMoreElements()) {
					country = st.nextToken();
				}					
				if (chart != null) {
					// When the country token equals Messages.get(2292), the language is used for
					// both parts and a variant is added.
					if(country.equalsIgnoreCase(Messages.get(2292))){
						chart.setLocale(new Locale(lang.toUpperCase(), lang.toUpperCase(), Messages.get(2295)));							
					}else{
						chart.setLocale(new Locale(lang.toUpperCase(), country.toUpperCase()));
					}
				}					
			} else if (chart != null) {
				// An empty value clears the locale.
				chart.setLocale(null);
			}
		} else if (key.equals(Messages.get(2300))
				|| key.equals(Messages.get(2311))) {
			// The title is shown whenever the raw value is non-empty, even if it is only
			// whitespace.
			chart.setTitle(unescape(value));
			chart.setTitleOn(value != null && value.length() > 0);
		} else if (key.equals(Messages.get(2317))) {
			chart.setLegendOn(value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(2326))) {
			// Starts at 1. The value is lowercased but not trimmed before matching; an unknown
			// value prints a message and keeps 1.
			chart.setLegendPosition(1);
			if (value != null && value.trim().length() > 0) {
				String pos = value.toLowerCase();
				if (pos.equals(Messages.get(1549))) {
					chart.setLegendPosition(1);
				} else if (pos.equals(Messages.get(1555))) {
					chart.setLegendPosition(2);
				} else if (pos.equals(Messages.get(2341))) {
					chart.setLegendPosition(3);						
				} else if(pos.equals(Messages.get(2348))){							
					chart.setLegendPosition(0);						
				} else{
					System.out.println(Messages.get(2353) + pos);
				}
			}
		} else if (key.equals(Messages.get(2378))) {
			if (value != null && value.trim().length() > 0) {
				try {
					int cols = Integer.parseInt(value
							.trim());
					chart.setLegendColumns(cols);
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(2392)
									+ value);
				}
			}
		} else if (key.equals(Messages.get(2416))) {
			chart.setLegendReverseOn(value != null && value.equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(2432))) {
			chart.set3DModeOn(value != null && value.equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(2441))) {
			// Reset to -1 first, so an empty or bad value leaves -1.
			chart.set3DDepth(-1);
			if (value != null && value.trim().length() > 0) {
				try {
					int depth = Integer.parseInt(value
							.trim());
					chart.set3DDepth(depth);
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(2449)
									+ value);
				}
			}
		} else if (key
				.equals(Messages.get(2467))) {
			chart.setGridOutline3DOn(value != null && value.equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(2483))) {
			if (value != null && value.trim().length() > 0) {
				// An unparseable or empty value falls back to black.
				Color col = parseColor(value);
				if (col != null) {
					chart.setForeground(col);
				} else {
					chart.setForeground(Color.black);
				}
			} else {
				chart.setForeground(Color.black);
			}
		} else if (key.equals(Messages.get(2494))) {
			if (value != null && value.trim().length() > 0) {
				// Up to two colors split on Messages.get(1223). An unparseable first color falls
				// back to the fixed RGB default; an unparseable second color clears it.
				StringTokenizer st = new StringTokenizer(value
						.trim(), Messages.get(1223));
				if (st.hasMoreTokens()) {
					Color col = parseColor((String)st.nextElement());
					if (col != null) {
						chart.setBackground(col);
					} else {
						chart.setBackground(new Color(231, 221, 231));
					}
				}
				if (st.hasMoreTokens()) {
					Color col = parseColor((String)st.nextElement());
					if (col != null) {
						chart.setBackground2(col);
					} else {
						chart.setBackground2(null);
					}
				}
			} else {
				chart.setBackground(new Color(231, 221, 231));
				chart.setBackground2(null);
			}
		} else if (key
				.equals(Messages.get(2505))) {
			if (value != null && value.trim().length() > 0) {
				// Same fallback to black as the component foreground.
				Color col = parseColor(value);
				if (col != null) {
					chart.setChartForeground(col);
				} else {
					chart.setChartForeground(Color.black);
				}
			} else {
				chart.setChartForeground(Color.black);
			}
		} else if (key.equals(Messages.get(923))) {
			if (value != null && value.trim().length() > 0) {
				// Same two-color layout as the component background, but with a white default.
				StringTokenizer st = new StringTokenizer(value
						.trim(), Messages.get(1223));
				if (st.hasMoreTokens()) {
					Color col = parseColor((String)st.nextElement());
					if (col != null) {
						chart.setChartBackground(col);
					} else {
						chart.setChartBackground(Color.white);
					}
				}
				if (st.hasMoreTokens()) {
					Color col = parseColor((String)st.nextElement());
					if (col != null) {
						chart.setChartBackground2(col);
					} else {
						chart.setChartBackground2(null);
					}
				}
			} else {
				chart.setChartBackground(Color.white);
				chart.setChartBackground2(null);
			}
		} else if (key
				.equals(Messages.get(2521))) {
			// The brighter and darker tokens are derived from the chart background as it stands
			// now, so a later change to the chart background does not update this color.
			StringTokenizer st = new StringTokenizer(value
					.trim(), Messages.get(1223));
			if (st.hasMoreTokens()) {
				String token = (String)st.nextElement();
				if (token.trim().equals(Messages
								.get(2546))) {
					chart.setAlternateChartBackground(Renderer.getBrighter(chart
							.getChartBackground()));
				} else if (token
						.trim()
						.equals(
								Messages.get(2555))) {
					chart.setAlternateChartBackground(Renderer.getDarker(chart
							.getChartBackground()));
				} else {
					chart.setAlternateChartBackground(parseColor(value.trim()));
				}
			}
		} else if (key
				.equals(Messages.get(2562))) {
			if (value != null && value.trim().length() > 0) {
				// Missing parts of this font default to family Messages.get(2582), bold, size 14.
				chart.setFont(Messages.get(2572),
						parseFont(value, Messages.get(2582),
								Font.BOLD, 14));
			} else {
				chart.setFont(Messages.get(2572),
						new Font(Messages
										.get(2582), Font.BOLD, 14));
			}
		} else if (key.equals(Messages.get(2589))) {
			if (value != null && value.trim().length() > 0) {
				// Sets the component's own font; missing parts default to family
				// Messages.get(1828), plain, size 11.
				chart.setFont(parseFont(value, Messages.get(1828),
						Font.PLAIN, 11));
			} else {
				chart.setFont(new Font(Messages.get(1828),
						Font.PLAIN, 11));
			}
		} else if (key.endsWith(Messages.get(2589))) {
			// Keys ending in the same text get a font stored under the key; an empty value stores
			// null.
			if (value != null && value.trim().length() > 0) {
				chart.setFont(key, parseFont(value, Messages.get(1828), Font.PLAIN, 11));						
			}else{
				chart.setFont(key, null);
			}
		} else if (key.equals(Messages.get(2594))) {
			if (value != null && value.trim().length() > 0) {
				StringTokenizer st = new StringTokenizer(value
						.trim(), Messages.get(1047));
				// The order here is top, left, bottom, right, unlike the overlay insets. Missing
				// entries stay -1, and a bad number prints a message and leaves the insets
				// unchanged.
				int top = -1;
				int left = -1;
				int bot = -1;
				int right = -1;
				try {
					if (st.hasMoreTokens()) {
						top = Integer.parseInt(((String)st.nextElement())
								.trim());
					}
					if (st.hasMoreTokens()) {
						left = Integer.parseInt(((String)st.nextElement())
								.trim());
					}
					if (st.hasMoreTokens()) {
						bot = Integer.parseInt(((String)st.nextElement())
								.trim());
					}
					if (st.hasMoreTokens()) {
						right = Integer.parseInt(((String)st.nextElement())
								.trim());
					}
					chart.setGraphInsets(top, left, bot, right);
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(2606)
									+ value);
				}
			} else {
				chart.setGraphInsets(-1, -1, -1, -1);
			}
		} else if (key.equals(Messages.get(2628))) {
			// All four sides are switched off first. The Messages.get(1519) token turns all four
			// back on; otherwise each listed side token turns on its own side.
			chart.setGridAdjustmentOn(2, false);
			chart.setGridAdjustmentOn(1, false);
			chart.setGridAdjustmentOn(3, false);
			chart.setGridAdjustmentOn(0, false);
			if (value != null && value.trim().length() > 0) {
				if (value.trim().equalsIgnoreCase(Messages.get(1519))) {
					chart.setGridAdjustmentOn(2, true);
					chart.setGridAdjustmentOn(1, true);
					chart.setGridAdjustmentOn(3, true);
					chart.setGridAdjustmentOn(0, true);					
				} else {
					StringTokenizer st = new StringTokenizer(
							value, Messages.get(1047));
					while (st.hasMoreTokens()) {
						String token = st.nextToken().trim();
						if (token.equalsIgnoreCase(Messages
								.get(1555))) {
							chart.setGridAdjustmentOn(2, true);
						} else if (token.equalsIgnoreCase(
								Messages.get(1549))) {
							chart.setGridAdjustmentOn(1, true);
						} else if (token
								.equalsIgnoreCase(Messages.get(2341))) {
							chart.setGridAdjustmentOn(3, true);
						} else if (token.equalsIgnoreCase(Messages
								.get(2348))) {
							chart.setGridAdjustmentOn(0, true);
						}
					}
				}
			}
		} else if (key.equals(Messages.get(2645))) {
			chart.setValueLinesOn(value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(2658))) {
			if (value != null && value.trim().length() > 0) {
				try {
					// A bad or empty value stores -1.
					chart.setMaxValueLineCount(Integer.parseInt(value
							.trim()));
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(2676) + value);
					chart.setMaxValueLineCount(-1);
				}
			} else {
				chart.setMaxValueLineCount(-1);
			}
		} 
		// Show grid lines. Optionally accepts negativeStart and positiveEnd values.
		else if(key.equals(Messages.get(2704))){
			if(value != null){
				String valueSt = value;
				// With fewer than three entries only the on flag is read; with three or more, the
				// second and third entries are passed as the negative start and positive end.
				String[] vals = splitValues(valueSt, Messages.get(1047));			
				if(vals.length < 3){
					chart.setDefaultGridLinesOn(vals[0].trim().equalsIgnoreCase(Messages.get(1519)));
				}else if(vals.length >= 3){
					double negativeStart = Double.valueOf(vals[1]).doubleValue();
					double positiveEnd = Double.valueOf(vals[2]).doubleValue();
					chart.setDefaultGridLinesOn(vals[0].trim().equalsIgnoreCase(Messages.get(1519)), negativeStart, positiveEnd);
				}
			}
		}
		else if(key.equals(Messages.get(2723))){									
			chart.setDefaultGridLinesColor(null);
			if(value != null && value.trim().length() > 0){
				Color[] cols = parseColors(value);
				if(cols != null && cols.length > 0){
					if(cols[0] != null){
						chart.setDefaultGridLinesColor(cols[0]);
					}
				}
			}
		}else if (key.equals(Messages.get(2745))) {
			// Cleared first. Unparseable entries become 0.0 in the array. Example: three entries,
			// the middle one bad, give {a, 0.0, c}.
			chart.setGridLines(null);
			if (value != null) {
				Double[] values = parseDoubles(value);
				if (values != null) {
					double[] gridLines = new double[values.length];
					for (int i = 0; i < values.length; i++) {
						if (values[i] != null) {
							gridLines[i] = (double)values[i];
						}
					}
					chart.setGridLines(gridLines);
				}
			}								
		}
		else if(key.equals(Messages.get(2755))){									
			// Cleared first; only the first color of the list is used.
			chart.setGridLinesColor(null);
			if(value != null && value.trim().length() > 0){
				Color[] cols = parseColors(value);
				if(cols != null && cols.length > 0){
					if(cols[0] != null){
						chart.setGridLinesColor(cols[0]);
					}
				}
			}
		}else if(key.equals(Messages.get(2770))){
			if (value != null && value.trim().length() > 0) {
				Color[] cols = parseColors(value);
				chart.setGridLineColors(cols);
			} else {
				chart.setGridLineColors(null);
			}
		}else if(key.equals(Messages.get(2785))){
			if (value != null && value.trim().length() > 0) {
				// An unparseable or empty value falls back to light gray.
				Color col = parseColor(value);
				if (col != null) {
					chart.setValueLinesColor(col);
				} else {
					chart.setValueLinesColor(Color.lightGray);
				}
			} else {
				chart.setValueLinesColor(Color.lightGray);
			}
		} else if(key.startsWith(Messages.get(2801))){
			int rangeIndex = 0;
			if (!key.equalsIgnoreCase(Messages.get(2801))) {
				try {
					rangeIndex = Integer.parseInt(key
							.substring(key.indexOf(Messages.get(1015))
									+ 1))
							- 1;
				} catch (NumberFormatException nfe) {
					System.out.println(Messages.get(1273) + key);
				}
			}
			if (value != null && value.trim().length() > 0) {
				// setRangeLabelsOn receives true unless the value is the Messages.get(1519) token.
				chart.setRangeLabelsOn(rangeIndex, !value.trim().equalsIgnoreCase(Messages.get(1519)));
			}
		}
		else if (key.equals(Messages.get(2816))
				|| key.equals(Messages
						.get(2832))
				|| key.startsWith(Messages
						.get(2847))) {
			chart.setLabel(key, unescape(value));
		} else if (key
				.startsWith(Messages.get(2863))
				|| key
						.startsWith(Messages.get(2880))) {
			chart.setLabel(key, unescape(value));
		}else if (key
				.equals(Messages.get(2898))) {
			chart.setSampleScrollerOn(value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
		} else if (key
				.equals(Messages.get(2915))) {
			chart.setZoomOn(value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
		} else if (key
				.equals(Messages.get(2922))) {
			// Reset to 0..100 first. Missing coordinates default to 0 and 100; for example, a null
			// second entry gives (start, 100).
			double start = 0;
			double end = 100;
			chart.setSampleAxisRange(start, end);
			if (value != null && value.trim().length() > 0) {
				Double[] coords = parseDoubles(value);
				if (coords.length >= 2) {
					start = (coords[0] != null ? coords[0]
							.doubleValue() : 0);
					end = (coords[1] != null ? coords[1]
							.doubleValue() : 100);
					chart.setSampleAxisRange(start,
							end);
				}
			}
		} else if (key
				.equals(Messages.get(2938))) {
			if (value != null && value.length() > 0) {
				// Reads the visible count and the first visible sample. A parse failure keeps
				// whatever was read before it, and the call is still made; an empty value means
				// (0, -1).
				int visSampleCount = 0;
				int firstVisibleSample = -1;
				StringTokenizer st = new StringTokenizer(value,
						Messages.get(1047));
				try {
					if (st.hasMoreTokens()) {
						visSampleCount = Integer.parseInt(((String)st
								.nextElement()).trim());
					}
					if (st.hasMoreTokens()) {
						firstVisibleSample = Integer.parseInt(((String)st
								.nextElement()).trim());
					}
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages
									.get(2953)
									+ value);
				}
				chart.setVisibleSamples(visSampleCount, firstVisibleSample);
			} else {
				chart.setVisibleSamples(0, -1);
			}
		} else if (key.startsWith(Messages.get(2978))) {
			chart.setPrintAsBitmap(value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(2992))) {
			// The flag is inverted: floating is on unless the value is the Messages.get(1519)
			// token.
			chart.setFloatingOnLegendOn(value == null || !value.trim().equalsIgnoreCase(Messages.get(1519)));
		} else if (key
				.startsWith(Messages
						.get(3012))) {
			// Any line set earlier for this key is removed by its text before the new one is set.
			if (targetValueLines.containsKey(key)) {
				String pr = (String)targetValueLines.remove(key);
				chart.setTargetValueLine(pr, 0, null, 0);
			}
			if (value != null && value.length() > 0) {
				// Fields split on separator: text, value, color, position and label color index.
				// Each missing field keeps its default: value 0, the chart's value-line color,
				// position 3 and index 0.
				StringTokenizer st = new StringTokenizer(value,
						separator);
				String text = null;
				if (st.hasMoreElements()) {
					text = unescape((String)st.nextElement());
				}
				double valueLine = 0;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						valueLine = new Double(vst.trim()).doubleValue();
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(3028)
										+ value);
					}
				}
				Color color = chart.getValueLinesColor();
				if (st.hasMoreElements()) {
					String colorString = ((String)st.nextElement()).trim();
					color = parseColor(colorString);
					if (color == null) {
						color = chart.getValueLinesColor();
					}
				}
				int position = 3;
				if (st.hasMoreElements()) {
					String positionSt = ((String)st.nextElement()).trim();
					if (positionSt.equals(Messages
									.get(3060))) {
						position = 1;						
					} else if (positionSt
							.equals(Messages.get(3066))) {
						position = 2;
					} else {
						position = 3;
					}
				}
				int labelColorIndex = 0;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						labelColorIndex = new Integer(vst.trim())
								.intValue();
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(3072)
										+ value);
					}
				}
				// The line is registered only when a text field exists.
				if (text != null) {
					targetValueLines.put(key, text);
					chart.setTargetValueLine(text, valueLine, color,
							position, labelColorIndex);
				}
			}
		} else if (key
				.equals(Messages
						.get(3104))) {
			if (value != null && value.trim().length() > 0) {
				// The value is lowercased but not trimmed; unknown values map to -1.
				String pos = value.toLowerCase();
				if (pos.equals(Messages.get(1549))
						|| pos.equals(Messages.get(1555))) {
					chart.setTargetLabelsPosition(1);
				} else if (pos.equals(Messages.get(2348))
						|| pos.equals(Messages.get(2341))) {
					chart.setTargetLabelsPosition(0);
				} else {
					chart.setTargetLabelsPosition(-1);
				}
			}
		} else if (key.startsWith(Messages.get(3125))) {
			// A label set earlier under this key is removed first.
			if (labelKeys.containsKey(key)) {
				labelKeys.remove(key);
				chart.setLabel(key, null, 0, 0);
			}
			if (value != null && value.length() > 0) {
				StringTokenizer st = new StringTokenizer(value,
						separator);
				String text = null;
				if (st.hasMoreElements()) {
					text = unescape((String)st.nextElement());
				}
				// Each position is read as an int unless it contains a '.', otherwise as a double;
				// -1 marks a missing or unparseable field, so a literal -1 also counts as missing.
				int position_s = -1;
				double position_d = -1d;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						if (vst.indexOf('.') == -1) {
							position_s = new Integer(vst.trim()).intValue();
						} else {
							position_d = new Double(vst.trim())
									.doubleValue();
						}
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(1179)
										+ key
										+ Messages
												.get(3132)
										+ value);
					}
				}
				int relPosition_s = -1;
				double relPosition_d = -1d;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						if (vst.indexOf('.') == -1) {
							relPosition_s = new Integer(vst.trim()).intValue();
						} else {
							relPosition_d = new Double(vst.trim())
									.doubleValue();
						}
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(1179)
										+ key
										+ Messages
												.get(3132)
										+ value);
					}
				}
				int baseAxis = -1;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						baseAxis = new Integer(vst.trim()).intValue();
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(1179)
										+ key
										+ Messages
												.get(3132)
										+ value);
					}
				}
				int relAxis = -1;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						relAxis = new Integer(vst.trim()).intValue();
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(1179)
										+ key
										+ Messages
												.get(3132)
										+ value);
					}
				}
				if (text != null) {
					labelKeys.put(key, key);
					// When both axes are given, the six-argument form is used with either the int
					// pair or the double pair; otherwise the four-argument form is used. A mix of
					// one int and one double matches neither, and only prints a message. The key
					// is recorded in either case.
					if (baseAxis > -1
							&& relAxis > -1) {
						if (position_s != -1
								&& relPosition_s != -1) {
							chart.setLabel(key, text, position_s,
									relPosition_s, relAxis, baseAxis);
						} else if (position_d != -1
								&& relPosition_d != -1) {
							chart.setLabel(key, text, position_d,
									relPosition_d, relAxis, baseAxis);
						} else {
							System.out
									.println(Messages
											.get(1179)
											+ key
											+ Messages
													.get(3132)
											+ value);
						}
					} else if (position_s != -1
							&& relPosition_s != -1) {
						chart.setLabel(key, text, position_s, relPosition_s);
					} else if (position_d != -1 && relPosition_d != -1) {
						chart.setLabel(key, text, position_d, relPosition_d);
					} else {
						System.out
								.println(Messages
										.get(1179)
										+ key
										+ Messages
												.get(3132)
										+ value);
					}
				}
			}
		} else if (key.startsWith(Messages
				.get(3141))) {
			if (value != null && value.length() > 0) {
				// The label id is Messages.get(3060) followed by the key from its delimiter
				// onward, delimiter included.
				String prSt = Messages.get(3060)
						+ key.substring(key.indexOf(Messages.get(1015)));
				StringTokenizer st = new StringTokenizer(value,
						separator);
				int position_s = -1;
				double position_d = -1d;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						if (vst.indexOf('.') == -1) {
							position_s = new Integer(vst.trim()).intValue();
						} else {
							position_d = new Double(vst.trim())
									.doubleValue();
						}
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(1179)
										+ key
										+ Messages
												.get(3132)
										+ value);
					}
				}
				int baseAxis = -1;
				double baseAxisPos = -1d;
				if (st.hasMoreElements()) {
					try {
						String vst = (String)st.nextElement();
						if (vst.indexOf('.') == -1) {
							baseAxis = new Integer(vst.trim()).intValue();
						} else {
							baseAxisPos = new Double(vst.trim())
									.doubleValue();
						}
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(1179)
										+ key
										+ Messages
												.get(3132)
										+ value);
					}
				}

				// Needs an int position with an int axis, or a double position with a double axis
				// position; anything else only prints a message.
				if (position_s != -1 && baseAxis != -1) {
					chart.setLabelPosition(prSt, position_s, baseAxis);
				} else if (position_d != -1 && baseAxisPos != -1) {
					chart.setLabelPosition(prSt, position_d, baseAxisPos);
				} else {
					System.out
							.println(Messages
									.get(1179)
									+ key
									+ Messages
											.get(3132)
									+ value);
				}
			}
		} else if (key.startsWith(Messages
				.get(3156))) {
			String prSt = Messages.get(3060)
					+ key.substring(key.indexOf(Messages.get(1015)));
			// Any stored URL is cleared from the chart before the new one is set; an empty value
			// leaves it cleared.
			if (labelUrls.containsKey(prSt)) {
				labelUrls.remove(prSt);
				chart.setLabelURL(prSt, null);
			}
			if (value != null && value.length() > 0) {
				labelUrls.put(prSt, value);
				chart.setLabelURL(prSt, value);
			}
		} else if (key.startsWith(Messages
				.get(3166))) {
			String prSt = Messages.get(3060)
					+ key.substring(key.indexOf(Messages.get(1015)));
			// Texts are only recorded in labelTexts here, not sent to the chart. For the
			// Messages.get(3182) key, an empty value restores the default entry; other keys with
			// an empty value remove their entry.
			if (value != null && value.trim().length() > 0) {
				labelTexts.put(prSt, value);
			} else if (key.equals(Messages.get(3182))) {
				labelTexts.put(Messages.get(3197), Messages.get(3207));
			} else {
				labelTexts.remove(prSt);
			}
		} else if (key.startsWith(Messages
				.get(3213))) {
			String prSt = Messages.get(3060)
					+ key.substring(key.indexOf(Messages.get(1015)));
			try {
				// The angle must be an integer; a bad value prints a message and leaves the angle
				// unchanged.
				int angle = Integer.parseInt(value.trim());
				chart.setLabelAngle(prSt, angle);
			} catch (NumberFormatException nfe) {
				System.out
						.println(Messages
								.get(3225)
								+ value);
			}
		} else if (key.startsWith(Messages.get(3254))) {
			String prSt = Messages.get(3060)
					+ key.substring(key.indexOf(Messages.get(1015)));
			if (value != null && value.trim().length() > 0) {
				// Missing parts default to family Messages.get(2582), plain, size 11.
				chart.setFont(prSt, parseFont(value, Messages
								.get(2582), Font.PLAIN, 11));
			} else {
				chart.setFont(prSt, new Font(Messages
								.get(2582), Font.PLAIN, 11));
			}
		} else if (key.startsWith(Messages
				.get(3265))) {
			String prSt = Messages.get(3060)
					+ key.substring(key.indexOf(Messages.get(1015)));
			// An unparseable color clears the label color.
			chart.setLabelColor(prSt, parseColor(value));
		} else if (key.equalsIgnoreCase(Messages
				.get(3277))) {
			if(chart != null){
				// Writes the chart's field directly rather than calling a setter.
				chart.displayVersionOn = (value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
			}					
		} else if(key.equalsIgnoreCase(Messages.get(258))){
			chart.setAntialiasingOn(value != null && value.trim().equalsIgnoreCase(Messages.get(1519)));
		} else if (key.equals(Messages.get(3292))
				|| key.equals(Messages.get(3297))
				|| key.startsWith(Messages.get(3197))
				|| key.startsWith(Messages.get(3310))
				|| key.startsWith(Messages.get(3314))
				|| key.startsWith(Messages.get(3324))
				|| key.equals(Messages.get(3331))
				|| key.equals(Messages.get(3348))
				|| key.startsWith(Messages.get(3358))
				|| key.startsWith(Messages.get(3371))) {
			// These keys are not applied here.
		} else if (chartType.equals(Messages.get(240)) && barChart != null) {
			// Bar keys are reached only when no generic branch above matched the key and the
			// applier holds a bar chart.
			if (key.equals(Messages
					.get(3392))) {
				if (value != null && value.length() > 0) {
					String[] labels = splitValues(unescape(value),
							separator);
					// Unescaped and split on the current separator; an empty value clears the
					// labels.
					barChart.setBarLabels(labels);
				} else {
					barChart.setBarLabels(null);
				}
			} else if (key
					.equals(Messages.get(3402))) {
				barChart.setBarLabelsOn(value != null && value
						.equalsIgnoreCase(Messages.get(1519)));
			} else if (key.equals(Messages
					.get(3414))) {
				// Prints the key with a message, then sets the style: two tokens map to 3 and 4,
				// and anything else to 2.
				System.out.println(key + Messages.get(3428));
				if (value != null
						&& value
								.trim()
								.equalsIgnoreCase(
										Messages.get(1786))) {
					barChart.setSampleLabelStyle(3);
				} else if (value != null
						&& value
								.trim()
								.equalsIgnoreCase(
										Messages.get(1897))) {
					barChart.setSampleLabelStyle(4);
				} else {
					barChart.setSampleLabelStyle(2);
				}
			} else if (key
					.equals(Messages
							.get(3465))) {
				Color[] colors = parseColors(value);
				// One color per sample, up to the bar chart's current sample count; extra colors
				// are ignored.
				int sampleCount = barChart.getSampleCount();
				for (int i = 0; i < sampleCount; i++) {
					if (colors != null && i < colors.length) {
						barChart.setBarLabelColor(i, colors[i]);
					} else {
						barChart.setBarLabelColor(i, null);
					}
				}
			} else if (key
					.equals(Messages.get(3480))) {
				barChart.setAutoLabelSpacingOn(value != null
						&& value.trim().equalsIgnoreCase(
								Messages.get(1519)));
			} else if (key
					.equals(Messages.get(3499))) {
				barChart.setMultiColorOn(value != null
						&& value.trim().equalsIgnoreCase(
								Messages.get(1519)));
			} else if (key
					.equals(Messages.get(3512))) {
				barChart.setMultiSeriesOn(value != null
						&& value.trim().equalsIgnoreCase(
								Messages.get(1519)));
			} else if (key
					.equals(Messages.get(3526))) {
				// Outlines stay on unless the value is the Messages.get(1519) token.
				barChart.setBarOutlineOn(value == null
						|| !value.trim().equalsIgnoreCase(Messages
								.get(1519)));
			} else if (key
					.startsWith(Messages
							.get(3540))) {
				// Cleared first; a non-null value is parsed, and an unparseable one leaves it
				// null.
				barChart.setBarOutlineColor(null);
				if (value != null) {
					barChart.setBarOutlineColor(parseColor(value));
				}
			} else if (key
					.equals(Messages.get(3556))) {
				// Only the Messages.get(3569) token selects alignment 0; anything else, including
				// null, selects 1.
				if (value != null
						&& value.trim().equalsIgnoreCase(
								Messages.get(3569))) {
					barChart.setBarAlignment(0);
				} else {
					barChart.setBarAlignment(1);
				}
			} else if (key
					.equals(Messages.get(3580))) {
				// A null value leaves the bar type unchanged; two tokens select 1 and 2, and
				// anything else selects 0.
				if (value != null) {
					if (value.trim().equalsIgnoreCase(Messages.get(3588))) {
						barChart.setBarType(1);
					} else if (value != null
							&& value.trim().equalsIgnoreCase(
									Messages.get(3596))) {
						barChart.setBarType(2);
					} else {
						barChart.setBarType(0);
					}
				}
			} else if (key.equals(Messages
					.get(3603))) {
				// A null value leaves the shape unchanged; one token selects 1, and anything else
				// selects 0.
				if (value != null) {
					if (value.trim().equalsIgnoreCase(Messages.get(3612))) {
						barChart.setBarShape(1);
					} else {
						barChart.setBarShape(0);
					}
				}
			} else if (key.equals(Messages
					.get(3621))) {
				try {
					// An empty or bad value falls back to 0.4.
					if (value != null && value.trim().length() > 0) {
						barChart.setBarWidth(new Double(value.trim())
								.doubleValue());
					} else {
						barChart.setBarWidth(0.4);
					}
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages.get(3630)
									+ value);
					barChart.setBarWidth(0.4);
				}
			}
		} else if ((chartType
				.equals(Messages.get(214))
				|| chartType
						.equals(Messages.get(219)) || chartType
				.equals(Messages.get(229)))
				&& lineChart != null) {
			// Line keys apply for the three line-based types, when no generic branch matched and a
			// line chart is held.
			if (key.equals(Messages
					.get(3480))) {
				lineChart.setAutoLabelSpacingOn(value != null
						&& value.equalsIgnoreCase(Messages.get(1519)));
			} else if (key
					.startsWith(Messages.get(3649))) {
				if (value != null && value.length() > 0) {
					// The series is 0 unless the key starts with Messages.get(3654), in which case
					// the index is taken from index 5 onward.
					int series = 0;
					if (key.startsWith(Messages.get(3654))) {
						series = Integer.parseInt(key.substring(5));
					}
					StringTokenizer st = new StringTokenizer(value,
							separator);
					// Fields are back area, front area, back color and front color; missing areas
					// stay -1, and missing colors stay null.
					int backArea = -1;
					if (st.hasMoreElements()) {
						try {
							String ar = unescape((String)st.nextElement());
							backArea = new Integer(ar.trim()).intValue();
						} catch (NumberFormatException nfe) {
							System.out
									.println(Messages
											.get(3660)
											+ value);
						}
					}
					int frontArea = -1;
					if (st.hasMoreElements()) {
						try {
							String ar = unescape((String)st.nextElement());
							frontArea = new Integer(ar.trim()).intValue();
						} catch (NumberFormatException nfe) {
							System.out
									.println(Messages
											.get(3660)
											+ value);
						}
					}
					Color backColor = null;
					if (st.hasMoreElements()) {
						String ar = ((String)st.nextElement()).trim();
						backColor = parseColor(ar);
					}
					Color frontColor = null;
					if (st.hasMoreElements()) {
						String ar = ((String)st.nextElement()).trim();
						frontColor = parseColor(ar);
					}
					lineChart.setArea(series, backArea, frontArea);
					if (backColor != null) {
						lineChart.setAreaColor(series, backColor);
					}
					// With no front color, the back color is used for both area colors.
					if (frontColor != null) {
						lineChart.setAreaColor2(series, frontColor);
					} else {
						lineChart.setAreaColor2(series, backColor);
					}
				}
			} else if (key.equals(Messages
					.get(3675))) {
				// The Messages.get(1519) token turns all series lines off; a list turns them on
				// and then switches off each listed series index in range; an empty value turns
				// them all on.
				if (value != null
						&& value.trim().equalsIgnoreCase(Messages.get(1519))) {
					lineChart.setSeriesLineOn(false);
				} else if (value != null && value.trim().length() > 0) {
					lineChart.setSeriesLineOn(true);
					Double[] ssers = parseDoubles(value);
					int seriesCount = lineChart.getSeriesCount();
					for (int i = 0; i < ssers.length; i++) {
						if (ssers[i] != null
								&& ssers[i].intValue() >= 0
								&& ssers[i].intValue() < seriesCount) {
							lineChart.setSeriesLineOn(ssers[i].intValue(), false);
						}
					}
				}else{
					lineChart.setSeriesLineOn(true);
				}
			} else if (key
					.equals(Messages.get(3689))) {		
				// All connected lines are switched off first; the token turns them all on, and a
				// list turns on only the listed series in range.
				lineChart.setConnectedLinesOn(-1, false);					
				if (value != null
						&& value.trim().equalsIgnoreCase(Messages.get(1519))) {
					lineChart.setConnectedLinesOn(-1, true);					
				} else if (value != null && value.trim().length() > 0) {
					Double[] ssers = parseDoubles(value);
					int seriesCount = lineChart.getSeriesCount();
					for(int i = 0; i < ssers.length; i++){
						if(ssers[i] != null && ssers[i].intValue() >= 0 && ssers[i].intValue() < seriesCount){									
							lineChart.setConnectedLinesOn(ssers[i].intValue(), true);
						}
					}
				}
			}  else if (key
					.equals(Messages.get(3706))) {
				if (value != null && value.trim().length() > 0) {
					Double[] widths = parseDoubles(value);
					// A single width with more than one series applies to every series (-1).
					// Example: one entry of 3 with four series sets width 3 for all; entries 1 and
					// 2 set series 0 and 1.
					if (widths.length == 1
							&& lineChart.getSeriesCount() > 1 && widths[0] != null) {
						lineChart.setLineWidth(-1, widths[0].intValue());
					} else {
						for (int i = 0; i < widths.length; i++) {
							if (widths[i] != null) {
								lineChart.setLineWidth(i, widths[i].intValue());
							}
						}
					}
				} else {
					// An empty value resets every series to width 2.
					lineChart.setLineWidth(-1, 2);
				}
			} else if (key
					.equals(Messages.get(3716))) {
				if (value != null) {
					String[] strings = splitValues(value,
							Messages.get(1047));

					// Returning ends applyAttribute, since nothing follows this chain.
					if(strings == null || strings.length == 0) {
						return;
					}

					// A single style entry with several series applies to all of them; otherwise
					// each entry sets its own series, using style 1 for the Messages.get(3726)
					// token and 0 for anything else.
					if (strings.length == 1
							&& lineChart.getSeriesCount() > 1
							&& strings[0] != null) {
						if (strings[0]
								.trim()
								.equalsIgnoreCase(
										Messages.get(3726))) {
							lineChart.setLineStyle(-1, 1);
						} else {
							lineChart.setLineStyle(-1, 0);
						}
					} else {
						for (int i = 0; i < strings.length; i++) {
							if (strings[i] != null
									&& strings[i]
											.trim()
											.equalsIgnoreCase(
											Messages.get(3726))) {
								lineChart.setLineStyle(i, 1);
							} else {
								lineChart.setLineStyle(i, 0);
							}
						}
					}
				}
			} else if (key.equals(Messages
					.get(3731))) {
				if (value != null && value.trim().length() > 0) {
					Double[] depths = parseDoubles(value);
					// Same single-value broadcast as the line widths; an empty value resets every
					// depth to 1.0.
					if (depths.length == 1 && lineChart.getSeriesCount() > 1 && depths[0] != null) {
						lineChart.setLine3DDepth(-1, depths[0].doubleValue());
					} else {
						for (int i = 0; i < depths.length; i++) {
							if (depths[i] != null) {
								lineChart.setLine3DDepth(i, depths[i].doubleValue());
							}
						}
					}
				} else {
					lineChart.setLine3DDepth(-1, 1.0);
				}
			} else if (key.equals(Messages
					.get(3743))) {
				boolean[] markerOn = parseBooleans(value);
				int seriesCount = lineChart.getSeriesCount();
				for (int i = 0; i < seriesCount; i++) {
					// The list is cycled per series, and the outline is on when the list is empty
					// or the entry is false. Example: entries [true, false] over three series give
					// off, on, off.
					lineChart.setOutlineOn(i, markerOn == null || markerOn.length == 0
							|| !markerOn[i % markerOn.length]);
				}
			} else if (key
					.equals(Messages.get(3754))) {
				if (value != null && value.trim().length() > 0) {									
					// Each top-level entry is one series' dash pattern, split on
					// Messages.get(1223); unparseable dash lengths stay 0 and print a message.
					String[] seperated = splitValues(value, Messages.get(1047));
					if(seperated == null || seperated.length == 0) {
						return;
					}
					for (int j = 0; j < seperated.length; j++) {
						String[] dashValues = splitValues(seperated[j], Messages.get(1223));
						float[] values = new float[dashValues.length];
						for (int i = 0; i < dashValues.length; i++) {
							try {
								if(dashValues[i] != null){
									values[i] = (float)Integer.parseInt(dashValues[i].trim());
								}
							} catch (NumberFormatException nfe) {
								System.out
										.println(Messages
												.get(3765)
												+ dashValues[i]);
							}
						}
						lineChart.setLineStroke(j, values);
					}
				}
			} else if (key.equals(Messages
					.get(3782))) {
				// Only the Messages.get(3596) token selects layout 0; any other non-null value
				// selects 1.
				if (value != null) {
					if (value != null
							&& value
									.trim()
									.equalsIgnoreCase(Messages
													.get(3596))) {
						lineChart.setLine3DLayout(0);
					} else {
						lineChart.setLine3DLayout(1);
					}
				}
			} else if (key
					.equals(Messages.get(3795))) {
				lineChart.setStackedOn(value != null && value
						.equalsIgnoreCase(Messages.get(1519)));
			} else if (key
					.equals(Messages.get(3805))) {
				boolean[] markerOn = parseBooleans(value);
				int seriesCount = lineChart.getSeriesCount();
				for (int i = 0; i < seriesCount; i++) {
					if (markerOn != null && markerOn.length > 0) {
						// Flags are cycled over the series; an empty list turns highlights off.
						lineChart.setSampleHighlightOn(i, markerOn[i % markerOn.length]);
					} else {
						lineChart.setSampleHighlightOn(i, false);
					}
				}
			} else if (key.equals(Messages
					.get(3823))) {
				int[] markerStyles = parseSampleStyles(value);
				int seriesCount = lineChart.getSeriesCount();
				for (int i = 0; i < seriesCount; i++) {
					// Keeps each series' current size and changes only the style, cycling the
					// parsed styles; a null or empty list gives style 0.
					int size = lineChart.getSampleHighlightSize(i);
					int style = 0;
					if (markerStyles != null && markerStyles.length > 0) {
						style = markerStyles[i % markerStyles.length];
					}
					lineChart.setSampleHighlightStyle(i, style, size);
				}
			} else if (key
					.equals(Messages.get(3844))) {
				int seriesCount = lineChart.getSeriesCount();
				Double[] sizes = parseDoubles(value);
				for (int i = 0; i < seriesCount; i++) {
					// Keeps the current style and changes only the size, so the style and size
					// keys can be applied in either order. Missing sizes default to 6.
					int style = lineChart.getSampleHighlightStyle(i);
					int size = 6;
					if (sizes != null && sizes.length > 0
							&& sizes[i % sizes.length] != null) {
						size = sizes[i % sizes.length].intValue();
					}
					lineChart.setSampleHighlightStyle(i, style, size);
				}
			}
		} else if (chartType.equals(Messages
				.get(236))
				&& pieChart != null) {
			// Pie keys apply only when the applier holds a pie chart.
			if (key
					.equals(Messages.get(3864))) {
				if (value != null && value.trim().length() > 0) {
					try {
						// Clamped to 10..80. Example: 90 gives 80 and 5 gives 10; a bad or empty
						// value gives 20.
						pieChart.setAngle(Math.min(80, Math.max(10, Integer
								.parseInt(value))));
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages.get(3870)
										+ value);
						pieChart.setAngle(20);
					}
				} else {
					pieChart.setAngle(20);
				}
			} else if (key.equals(Messages
					.get(3886))) {
				if (value != null && value.trim().length() > 0) {
					Double[] angles = parseDoubles(value);
					// A single angle applies to every slice set (-1); otherwise one angle per
					// index. An empty value resets all to 0.
					if (angles.length == 1 && angles[0] != null) {
						pieChart.setStartAngle(-1, (int) angles[0].intValue());
					} else {
						for (int i = 0; i < angles.length; i++) {
							if (angles[i] != null) {
								pieChart.setStartAngle(i, (int)angles[i].intValue());
							}
						}
					}
				} else {
					pieChart.setStartAngle(-1, 0);
				}
			} else if (key.equals(Messages
					.get(3897))) {
				if (value != null && value.trim().length() > 0) {
					try {
						// Clamped to 0..1. The default 0.4000000059604645 is the float 0.4f
						// widened to double.
						double d = Math.min(1, Math.max(0, new Float(value)
								.floatValue()));
						pieChart.setDepth((float)d);
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(3903)
										+ value);
						pieChart.setDepth(0.4000000059604645);
					}
				} else {
					pieChart.setDepth(0.4000000059604645);
				}
			} else if (key.equals(Messages
					.get(3919))) {
				pieChart.setPercentLabelsOn(value != null
						&& value.equalsIgnoreCase(Messages.get(1519)));
			} else if (key
					.equals(Messages.get(3935))) {
				// The default is 3; three tokens override it.
				pieChart.setPercentLabelStyle(3);
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase(Messages.get(1779))) {
						pieChart.setPercentLabelStyle(0);
					} else if (value.trim().equalsIgnoreCase(Messages.get(1795))) {
						pieChart.setPercentLabelStyle(1);
					} else if (value.trim().equalsIgnoreCase(Messages.get(1803))) {
						pieChart.setPercentLabelStyle(5);
					}
				}
			} else if (key.equals(Messages
					.get(3953))) {
				pieChart.setPieLabelsOn(value != null
						&& value.equalsIgnoreCase(Messages.get(1519)));
			} else if (key.startsWith(Messages
					.get(3965))) {
				int sliceIndex = -1;
				try {
					// Keys longer than 18 characters carry a slice index from index 18 onward;
					// otherwise -1 addresses every slice. Only the first parsed color is used.
					if (key.length() > 18) {
						sliceIndex = Integer.parseInt(key.substring(18));
					}
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages
									.get(3982)
									+ key);
				}
				Color color = parseColors(value)[0];
				pieChart.setInsideLabelColor(sliceIndex,
						color);
			} else if (key.startsWith(Messages
					.get(4030))) {
				int sliceIndex = -1;
				try {
					// Same index and color rule as the inside label color.
					if (key.length() > 18) {
						sliceIndex = Integer.parseInt(key.substring(18));
					}
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages
									.get(4048)
									+ key);
				}
				Color color = parseColors(value)[0];
				pieChart.setOutsideLabelColor(sliceIndex,
						color);
			} else if (key.startsWith(Messages
					.get(4097))) {
				int sliceIndex = -1;
				try {
					// Keys longer than 18 characters carry a slice index read from index 19
					// onward.
					if (key.length() > 18) {
						sliceIndex = Integer.parseInt(key.substring(19));
					}
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages
									.get(4116)
									+ key);
				}
				Color color = parseColors(value)[0];
				pieChart.setPointingLabelColor(sliceIndex,
						color);
			} else if (key.equals(Messages
					.get(4166))) {
				if (value != null && value.trim().length() > 0) {
					try {
						// A bad or empty value stores 0.
						pieChart.setPercentDecimalCount((Integer.parseInt(value)));
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(4186)
										+ value);
						pieChart.setPercentDecimalCount(0);
					}
				} else {
					pieChart.setPercentDecimalCount(0);
				}
			} else if (key.equals(Messages
					.get(4216))) {
				pieChart.setSliceSeperatorOn(value != null
						&& value.equalsIgnoreCase(Messages.get(1519)));
			} else if (key.equals(Messages
					.get(4233))) {
				pieChart.setGradientSamplesOn(value != null
						&& value.equalsIgnoreCase(Messages.get(1519)));
			} else if (key.equals(Messages
					.get(4251))) {
				if (value != null && value.length() > 0) {
					// An empty value clears the separator color, and so does an unparseable one.
					pieChart.setSliceSeperatorColor(parseColor(value));
				} else {
					pieChart.setSliceSeperatorColor(null);
				}
			} else if (key.equals(Messages
					.get(4271))) {
				// Values are compared exactly, case-sensitively; anything other than the two
				// tokens gives style 0.
				int selectionStyle = 0;
				if (value != null) {
					if (value
							.equals(Messages
									.get(4286))) {
						selectionStyle = 1;
					} else if (value
							.equals(Messages
									.get(4293))) {
						selectionStyle = 2;
					}
				}
				pieChart.setSelectionStyle(selectionStyle);
			} else if (key.equals(Messages
					.get(4302))) {
				// Reset to 0.1 first; a parsed value is clamped at 0, and a bad one keeps 0.1.
				pieChart.setDetachedDistance(0.1d);
				if (value != null && value.length() > 0) {
					try {
						double dist = new Double(value).doubleValue();
						pieChart.setDetachedDistance(Math.max(0, dist));
					} catch (NumberFormatException nfe) {
						System.out
								.println(Messages
										.get(4319)
										+ value);
					}
				}
			} else if (key
					.startsWith(Messages.get(4344))) {
				// The exact key targets 0, and longer keys default to -1 unless an index parses
				// from index 15 onward.
				int series = key.equals(Messages.get(4344)) ? 0 : -1;
				try {
					if (key.length() > 15) {
						series = Integer.parseInt(key.substring(15));
					}
				} catch (NumberFormatException nfe) {
					System.out
							.println(Messages
									.get(4359)
									+ key);
				}
				Double[] indeces = parseDoubles(value);
				int seriesCount = pieChart.getSeriesCount();
				int sampleCount = pieChart.getSampleCount();
				// With one series, every sample of series 0 is undetached, then each listed sample
				// index below the sample count is detached at the current detached distance, so
				// that distance key must be applied first.
				if (seriesCount == 1) {
					for (int i = 0; i < sampleCount; i++) {
						pieChart.setDetachedSlice(0, i, 0);
					}
					if (indeces != null) {
						double distance = pieChart.getDetachedDistance();
						for (int i = 0; indeces != null && i < indeces.length; i++) {
							int si = indeces[i].intValue();
							if (si < sampleCount) {
								pieChart.setDetachedSlice(0, si,
										distance);
							}
						}
					}
				} else if (series < sampleCount) {
					for (int i = 0; i < seriesCount; i++) {
						pieChart.setDetachedSlice(i, series, 0);
					}
					if (indeces != null) {
						double distance = pieChart.getDetachedDistance();
						for (int i = 0; indeces != null && i < indeces.length; i++) {
							int si = indeces[i].intValue();
							if (si < seriesCount) {
								pieChart.setDetachedSlice(si, series,
										distance);
							}
						}
					}
				}
			} else if (key.equals(Messages.get(4405))) {
				pieChart.setPieRotationOn(value != null
						&& value.equalsIgnoreCase(Messages.get(1519)));
			}
		}
	}
	
	/**
	 * Apply image.
	 * @param ref the reference string.
	 * @param img the image to apply.
	 */
	protected void applyImage(String ref, Image img){
		// The image is registered under ref only when present. applyAttribute skips these image
		// keys, so images reach the chart only through this method.
		if(img != null) chart.addImage(ref, img);
			
		// The grid image is referenced by its ref name; a null image clears it.
		if (ref.equalsIgnoreCase(Messages.get(3348))) {
			if (img != null) {
				chart.setGridImage(Messages.get(3348));
			} else {
				chart.setGridImage(null);
			}
		} else if (ref.startsWith(Messages
				.get(3358))) {
			try {
				// The legend index is the number after the delimiter; a bad number prints a
				// message and nothing changes.
				int legendIndex = Integer.parseInt(ref.substring(ref.indexOf(Messages.get(1015)) + 1));
				if (img != null) {
					chart.setLegendImage(legendIndex, ref);
				} else {
					chart.setLegendImage(legendIndex, null);
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(8889) + ref);
			}
		} else if (ref.startsWith(Messages
				.get(3371))) {
			try {
				// The exact key targets every series and sample (-1, -1). Otherwise the series
				// index starts at index 21, and an optional '_' adds a sample index. Example:
				// "2_5" there gives series 2, sample 5.
				if(ref.equals(Messages.get(3371))){
					lineChart.setSampleHighlightImage(-1, -1, ref);
				}else{
					if (ref.indexOf('_', 21) == -1) {
						int seriesIndex = Integer.parseInt(ref.substring(21));
						lineChart.setSampleHighlightImage(seriesIndex, -1, ref);
					} else {
						int seriesIndex = Integer.parseInt(ref.substring(21, ref.indexOf(
								'_', 21)));
						int sampleIndex = Integer.parseInt(ref.substring(ref.indexOf(
								'_', 21) + 1));
						lineChart.setSampleHighlightImage(seriesIndex, sampleIndex, ref);
					}
				}
			} catch (NumberFormatException nfe) {
				System.out.println(Messages.get(8798) + ref);
			}
		}
	}

	/**
	 * Parse booleans.
	 * @param src the source string. NULL ok.
	 * @return the items or NULL if <code>src == null</code>.
	 */
	protected final boolean[] parseBooleans(String src){
		boolean[] items = null;
		if(src != null){
			// StringTokenizer skips empty tokens, so consecutive delimiters do not add entries. A
			// null source gives null, and an empty source gives a zero-length array.
			StringTokenizer st = new StringTokenizer(src, Messages.get(1047));
			items = new boolean[st.countTokens()];				
			for (int i = 0; i < items.length; i++) {
				// Only the Messages.get(1519) token, case-insensitive, counts as true.
				items[i] = st.nextToken().trim().equalsIgnoreCase(Messages.get(1519));
			}
		}				
		return items;
	}

	/**
	 * Parse sample styles.
	 * @param src the source string. NULL ok.
	 * @return the items or NULL if <code>src == null</code>.
	 */
	protected final int[] parseSampleStyles(String src){
		int[] items = null;
		if(src != null){
			StringTokenizer st = new StringTokenizer(src, Messages.get(1047));
			// Each token maps to a style number from 0 to 8; unknown tokens print a message and
			// map to 0.
			items = new int[st.countTokens()];
			for (int i = 0; i < items.length; i++) {
				String str = st.nextToken().trim().toLowerCase();
				if (str.equals(Messages.get(4286))) {
					items[i] = 0;
				} else if (str.equals(Messages.get(4419))) {
					items[i] = 1;
				} else if (str.equals(Messages.get(4433))) {
					items[i] = 2;
				} else if (str.equals(Messages.get(4447))) {
					items[i] = 3;
				} else if (str.equals(Messages.get(4454))) {
					items[i] = 4;
				} else if (str.equals(Messages.get(4468))) {
					items[i] = 5;
				} else if (str.equals(Messages.get(4482))) {
					items[i] = 6;
				} else if (str.equals(Messages.get(4490))) {
					items[i] = 7;
				} else if (str.equals(Messages.get(4505))) {
					items[i] = 8;
				} else {
					items[i] = 0;
					System.out.println(Messages.get(4520) + str);
				}
			}
		}
		return items;
	}
	
	/**
	 * Split a string into values, delegated to Chart.getStringValues(String, String).
	 *
	 * @param attrs The source string.
	 * @param key   The delimiter.
	 * @return The split values.
	 */
	protected final String[] splitValues(String attrs, String key) {		
		// Thin delegate, so every list in this class is split the same way.
		return Chart.getStringValues(attrs, key);
	}
	
	/**
	 * Parse an array of colors from a string.
	 * @param src the source string.
	 * @return the parsed colors.
	 */
	protected final Color[] parseColors(String src){
		Color[] items = null;
		// Uses the same splitter as parseDoubles; null entries stay null, and each entry is
		// trimmed and parsed, so unparseable entries are also null. Returns null when the splitter
		// does.
		String[] sets = Chart.getStringValues(src, Messages.get(1047));						
		if(sets != null){				
			items = new Color[sets.length];
			for (int i = 0; i < items.length; i++) {						
				if(sets[i] != null){
					items[i] = parseColor(sets[i].trim());
				}
			}
		}									
		return items;
	}
	
	/**
	 * Parse font style from a string.
	 * @param value the font style string.
	 */
	private static final int parseFontStyle(String value){
		int style = Font.PLAIN;
		// Lowercased and trimmed; unknown style words fall back to plain.
		value = value.toLowerCase().trim();
		if (value.equals(Messages.get(4907))) {
			style = Font.BOLD;
		}else if (value.equals(Messages.get(4912))) {
			style = Font.ITALIC;
		}else if (value.equals(Messages.get(4919)) || value.equals(Messages.get(4930))) {
			style = Font.BOLD | Font.ITALIC;
		}
		return style;
	}

	/**
	 * Parse a font from a string.
	 * @param src the source string.
	 */											
	public final Font parseFont(String src, String family, int style, int size){
		// Tokens are family, style and size; any missing one keeps its argument. Example: a lone
		// family token keeps the given style and size. The family token is not trimmed.
		StringTokenizer st = new StringTokenizer(src, Messages.get(1047));
		String fontFamily = family;
		// A negative default size is clamped to 0.
		int fontSize = Math.max(0, size);
		int fontStyle = style;
		if (st.hasMoreElements()) {
			fontFamily = (String)st.nextElement();
		}
		if (st.hasMoreElements()) {	
			String fontStyleString = (String)st.nextElement();		
			fontStyle = parseFontStyle(fontStyleString);
		}
		if (st.hasMoreElements()) {
			try {
				fontSize = Integer.parseInt(((String)st.nextElement())
						.trim());	
			} catch (NumberFormatException nfe) {
				// A size that fails to parse becomes 12 rather than the given default.
				fontSize = 12;
			}
		}
		return new Font(fontFamily, fontStyle, fontSize);		
	}
	

	
	/**
	 * Parse a hex or decimal color.
	 * @param src the color source string.
	 * @return the color.
	 */
	public final static Color parseColor(String src) {
		Color color = null;
		// A null or empty source gives null.
		if (src == null || src.length() == 0) {
			return null;
		}
		// The alpha component is read only when this system-property test passes; otherwise any
		// alpha part is ignored.
		boolean alphaAllowed = !System.getProperty(Messages.get(4553)).startsWith(Messages.get(4566));
		// Decimal RGB.
		if (src.indexOf(Messages.get(1047)) >= 0) {
			// Detected by Messages.get(1047) but split on Messages.get(2289); three or four
			// integers are expected. Values outside 0..255 make the Color constructor throw
			// IllegalArgumentException, which the catch turns into a message and null.
			StringTokenizer st = new StringTokenizer(src,
					Messages.get(2289));
			try {
				int r = Integer.parseInt(st.nextToken());
				int g = Integer.parseInt(st.nextToken());
				int b = Integer.parseInt(st.nextToken());
				if(alphaAllowed && st.hasMoreTokens()){
					int a = Integer.parseInt(st.nextToken());					
					color = new Color(r, g, b, a);
				}else{
					color = new Color(r, g, b);
				}
			} catch (Exception exc) {
				System.out.println(Messages.get(4941)
						+ src);
				return null;
			}
			// Hex RGB.
		} else if (src.startsWith(Messages.get(4961))) {
			try {
				// Two hex digits each for red, green and blue, starting at index 1; two more from
				// index 7 add alpha. Example: characters 1 to 6 being FF8000 give 255, 128, 0.
				int r = Integer.parseInt(src.substring(1, 3), 16);
				int g = Integer.parseInt(src.substring(3, 5), 16);
				int b = Integer.parseInt(src.substring(5, 7), 16);

				if(alphaAllowed && src.length() >= 9){
					int a = Integer.parseInt(src.substring(7, 9), 16);
					color = new Color(r, g, b, a);
				}else{
					color = new Color(r, g, b);
				}
			} catch (Exception exc) {
				System.out.println(
						Messages.get(4963) + src);
				return null;
			}
		} else {
			// Names are matched lowercased against 13 AWT color constants; the Messages.get(5066)
			// name returns null silently, and any other name prints a message and returns null.
			src = src.toLowerCase();
			if (src
					.equals(Messages.get(4983))) {
				color = Color.black;
			} else if (src
					.equals(Messages.get(4989))) {
				color = Color.blue;
			} else if (src
					.equals(Messages.get(4994))) {
				color = Color.cyan;
			} else if (src
					.equals(Messages.get(4999))) {
				color = Color.darkGray;
			} else if (src
					.equals(Messages.get(5008))) {
				color = Color.gray;
			} else if (src
					.equals(Messages.get(5013))) {
				color = Color.green;
			} else if (src
					.equals(Messages.get(5019))) {
				color = Color.lightGray;
			} else if (src
					.equals(Messages.get(5029))) {
				color = Color.magenta;
			} else if (src
					.equals(Messages.get(5037))) {
				color = Color.orange;
			} else if (src
					.equals(Messages.get(5044))) {
				color = Color.pink;
			} else if (src
					.equals(Messages.get(5049))) {
				color = Color.red;
			} else if (src
					.equals(Messages.get(5053))) {
				color = Color.white;
			} else if (src
					.equals(Messages.get(5059))) {
				color = Color.yellow;
			} else if (!src
					.equals(Messages.get(5066))) {
				System.out.println(
						Messages.get(5068) + src);
			}
		}
		return color;
	}
	
	/**
	 * Unescape a string.
	 * @param  src the source string.
	 * @return the destination string.
	 */
	protected final static String unescape(String src){
		if(src == null){
			return null;
		}
		char[] from = src.toCharArray();
		// The output buffer is the input length, since every escape shrinks the text and nothing
		// grows it; s counts the characters actually written.
		char[] to = new char[from.length];
		int s = 0;
		for(int i = 0; i < from.length; i++){
			// A backslash followed by 'n' becomes a newline character.
			if(i < from.length - 1 && from[i] == '\\' && from[i+1] == 'n'){
				to[s++] = '\n';
				i++;
			}else if(i < from.length - 5 && from[i] == '\\' && from[i+1] == 'u'){
				try{
					char c = (char)Integer.parseInt(src.substring(i+2, i+6), 16);
					to[s++] = c;
					i+=5;
				}catch(NumberFormatException nfe){
					to[s++] = from[i];
				}
			}else{
				to[s++] = from[i];
			}
		}
		return new String(to, 0, s);		
	}
		
	/**
	 * Parse an array of doubles.
	 * @param src the source values.
	 * @return the doubles.
	 */
	protected final static Double[] parseDoubles(String src){
		Double[] items = null;
		// Null or unparseable entries stay null, so callers test each element; Double parsing
		// ignores surrounding whitespace.
		String[] sets = Chart.getStringValues(src, Messages.get(1047));										
		if(sets != null){
			items = new Double[sets.length];
			for (int i = 0; i < items.length; i++) {				
				if(sets[i] != null){
					try{
						items[i] = new Double(sets[i]);
					}catch(NumberFormatException nfe){}
				}
			}
		}						
		return items;
	}
}
