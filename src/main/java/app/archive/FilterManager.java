/*
 * A singleton that owns one FilterList of MAC, IP and protocol range filters. It loads them from
 * ConfigStore on construction and saves the whole set after each add or remove. Loading clears the
 * list, then splits each stored value into single values or min-max pairs. Protocol ranges are
 * shifted by a per-key base id before becoming ProtocolFilters. Saving writes enabled and disabled
 * filters under separate keys, and every public method synchronizes on the instance.
 */
package app.archive;

import app.util.Preconditions;
import com.bridalix.probe.net.FilterList;
import com.bridalix.probe.net.IpFilter;
import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.net.MacFilter;
import com.bridalix.probe.net.ProtocolFilter;
import com.bridalix.probe.net.Range;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.StringUtil;

import java.util.StringTokenizer;

public class FilterManager extends LicenseBase {
    private FilterList filters = new FilterList();
    
    /**
     * Created eagerly, so loadFilters runs when the class initializes.
     */
    private static FilterManager instance = new FilterManager();
    
    public static final FilterManager getInstance() { 
        return instance;  
    }
    
    private FilterManager() {
        loadFilters();
    }
    
    public final boolean isPersistent() {
        return true;
    }
    
    public final boolean isShared() {
     	return true;   
    }
    
    public final boolean isAsync() {
        return true;    
    }
        
    public final synchronized Range addFilter(Range filter) {
		// A duplicate is rejected with IllegalStateException, and the list stays unchanged and
		// unsaved.
		Preconditions.check(new IllegalStateException(StringTable.get(-27273)), !filters.containsFilter(filter));
		
		filters.addFilter(filter);
		saveFilters(); // filters change is immediately persisted
		return filter;
	}
    
	public final synchronized MacFilter[] getMacFilters() {
		return filters.getMacFilters();
	}
	
	public final synchronized IpFilter[] getIpFilters() {
		return filters.getIpFilters();
	}
	
	public final synchronized ProtocolFilter[] getProtocolFilters() {
		return filters.getProtocolFilters();
	}
	
	public final synchronized FilterList getFilterSet() {
		// Returns the internal list itself, so changes made through it skip the automatic save
		// that addFilter and removeFilter do.
		return filters;
	}
    
    public final synchronized String describeFilters(Class filterType) {
		Preconditions.checkNotNull(StringTable.get(-27249), filterType);
		// filterType must be one of the three filter classes. They are looked up by name on first
		// use and cached in the static fields, and any other class raises ClassCastException.
		Preconditions.check(new ClassCastException(StringTable.get(20848)), 
				filterType == (macFilterClass == null ? (macFilterClass = loadClass(StringTable.get(-28430))) : macFilterClass)
				|| filterType == (ipFilterClass == null ? (ipFilterClass = loadClass(StringTable.get(-28393))) : ipFilterClass)
				|| filterType == (protocolFilterClass == null ? (protocolFilterClass = loadClass(StringTable.get(-28357))) : protocolFilterClass));
		
		// MAC filters are the default, replaced by IP or protocol filters when filterType matches
		// one of those classes.
		Range[] filters = getMacFilters();
		if (filterType == (ipFilterClass == null ? (ipFilterClass = loadClass(StringTable.get(-28393))) : ipFilterClass)) {
		    filters = getIpFilters();
		}
		else if (filterType == (protocolFilterClass == null ? (protocolFilterClass = loadClass(StringTable.get(-28357))) : protocolFilterClass)) {
			filters = getProtocolFilters();
		}
		
		// Each filter's describe() output sits between a fixed head fragment and a fixed tail
		// fragment.
		String result = StringTable.get(-28223);
		for (int i=0; filters != null && i<filters.length; i++) {
			result += filters[i].describe();
		}
		return result + StringTable.get(-28213);
	}
    
    public final synchronized boolean containsFilter(Range filter) {
		return filters.containsFilter(filter);
	}
	
	public final synchronized boolean removeFilter(Range filter) {
		// Reports whether the filter was present before removal. It saves even when nothing was
		// removed.
		boolean result = containsFilter(filter);
		filters.removeFilter(filter);
		saveFilters(); // filters are immediately persisted
		return result;
	}
    
	public final synchronized void loadFilters() {
		// Clearing without saving keeps the empty list from overwriting the stored configuration
		// before it is read.
		resetFilters(false); // existing filters are cleared without saving
		// add ip filters
		addIpFilters(parseRanges(StringTable.get(-27667), true), false);
		addIpFilters(parseRanges(StringTable.get(-27725), true), true);
		// add mac filters
		addMacFilters(parseMacFilters(false));
		addMacFilters(parseMacFilters(true));
		// add protocol filters
		addProtocolFilters(parseRanges(StringTable.get(-11623), false), 65536L, false);
		addProtocolFilters(parseRanges(StringTable.get(-11581), false), 65536L, true);
		addProtocolFilters(parseRanges(StringTable.get(-11539), false), 4429185024L, false);
		addProtocolFilters(parseRanges(StringTable.get(-11503), false), 4429185024L, true);
		addProtocolFilters(parseRanges(StringTable.get(-11467), false), 290271070126080L, false);
		addProtocolFilters(parseRanges(StringTable.get(-11430), false), 290271070126080L, true);
		addProtocolFilters(parseRanges(StringTable.get(-11393), false), 290271070846976L, false);
		addProtocolFilters(parseRanges(StringTable.get(-11356), false), 290271070846976L, true);
	}
	
	public final synchronized void saveFilters() {
		saveIpFilters();
		saveMacFilters();
		// save protocol filters
		saveProtocolFilters(StringTable.get(-28142), filters.getProtocolFiltersByPort(1L));
		saveProtocolFilters(StringTable.get(-28123), filters.getProtocolFiltersByPort(67584L));
		saveProtocolFilters(StringTable.get(-28110), filters.getProtocolFiltersByPort(4429185030L));
		saveProtocolFilters(StringTable.get(-28096), filters.getProtocolFiltersByPort(4429185041L));
	}
	
	// saves filters after resetting only when asked to
	private void resetFilters(boolean save) {
		filters.clearFilters();
		// call save
		if (save) {
			saveFilters();
		}
	}
	
	private void saveIpFilters() {
		String enabled = "", disabled = "";
		
		IpFilter[] ipFilters = getIpFilters();
		for (int i=0; ipFilters != null && i<ipFilters.length; i++) {
			if (ipFilters[i].isEnabled()) {
				// Each entry is followed by the separator fragment, so a non-empty stored string
				// ends with that fragment.
				enabled += ipFilterToString(ipFilters[i]) + StringTable.get(2804);
			}
			else {
				disabled += ipFilterToString(ipFilters[i]) + StringTable.get(2804);
			}
		}
		
		ConfigStore.getInstance().setValueWithComment(StringTable.get(-27725), enabled, StringTable.get(-27689));
		ConfigStore.getInstance().setValueWithComment(StringTable.get(-27667), disabled, StringTable.get(-27631));
	}
	
	private void saveMacFilters() {
		String enabled = "", disabled = "";
		
		MacFilter[] macFilters = getMacFilters();
		for (int i=0; macFilters != null && i<macFilters.length; i++) {
			if (macFilters[i].isEnabled()) {
				enabled += macFilterToString(macFilters[i]) + StringTable.get(2804);
			}
			else {
				disabled += macFilterToString(macFilters[i]) + StringTable.get(2804);
			}
		}
		
		ConfigStore.getInstance().setValueWithComment(StringTable.get(-27892), enabled, StringTable.get(-27855));
		ConfigStore.getInstance().setValueWithComment(StringTable.get(-27827), disabled, StringTable.get(-27790));
	}
	
	private void saveProtocolFilters(String qualifier, ProtocolFilter[] filters) {
		// Each qualifier gets two keys: enabled filters under one prefix and disabled filters
		// under the other.
		ConfigStore.getInstance().setValue(StringTable.get(-28082) + qualifier, joinProtocolFilters(filters, true));
		ConfigStore.getInstance().setValue(StringTable.get(-28058) + qualifier, joinProtocolFilters(filters, false));
	}
	
	private String joinProtocolFilters(ProtocolFilter[] filters, boolean enabled) {
		String result = "";
		for (int i=0; filters != null && i<filters.length; i++) {
			// Keeps only the filters whose enabled flag equals the requested one.
			result += filters[i].isEnabled() == enabled ? (protocolFilterToString(filters[i]) + StringTable.get(2804)) : "";
		}
		return result;
	}
	
	private String protocolFilterToString(ProtocolFilter filter) {
		// A single-value filter stores just its minimum. A range joins min and max with the
		// fragment that parseMacFilter splits on.
		return filter.isSingle() ? 
				filter.getMinString() : (filter.getMinString() + StringTable.get(3413) + filter.getMaxString()); 
	}
	
	private String macFilterToString(MacFilter filter) {
		return filter.isSingle() ? 
				filter.getMinString() : (filter.getMinString() + StringTable.get(3413) + filter.getMaxString()); 
	}
	
	private String ipFilterToString(IpFilter filter) {
		return filter.isSingle() ? 
				filter.getMinString() : (filter.getMinString() + StringTable.get(3413) + filter.getMaxString()); 
	}
    
    private void addMacFilters(MacFilter[] macFilters) {
		for (int i=0; macFilters != null && i<macFilters.length; i++) {
			filters.addFilter(macFilters[i]);
		}
	}
	
	private void addIpFilters(long[][] longFilters, boolean first) {
		for (int i=0; longFilters != null && i<longFilters.length; i++) {
			// The boolean goes in as the third constructor argument, and loadFilters passes true
			// for the enabled key.
			filters.addFilter(new IpFilter(longFilters[i][0], longFilters[i][1], first));
		}
	}
	
	private void addProtocolFilters(long[][] longFilters, long id, boolean first) {
		for (int i=0; longFilters != null && i<longFilters.length; i++) {
			filters.addFilter(new ProtocolFilter(id+longFilters[i][0], id+longFilters[i][1], first));
		}
	}
	
	private MacFilter[] parseMacFilters(boolean enabled) {
		// The key is built from fragments chosen by the enabled flag.
		String entry = StringTable.get(-11319) + (enabled ? StringTable.get(-11304) : StringTable.get(-11294)) + StringTable.get(-11284);
		String value = ConfigStore.getInstance().getValue(entry);
		
		// A missing or blank value gives null, which addMacFilters skips.
		if (Preconditions.isBlank(value)) {
			return null;
		}
		
		value = StringUtil.trimChar(value, ',');
		StringTokenizer st = new StringTokenizer(value, StringTable.get(10417));
		// The array is sized by token count. A whitespace-only token leaves its slot null.
		MacFilter[] filters = new MacFilter[st.countTokens()];
		
		for (int i=0; i<filters.length && st.hasMoreTokens(); i++) {
			String filterValue = st.nextToken();
			if (!Preconditions.isBlank(filterValue)) {
				filters[i] = parseMacFilter(filterValue, enabled);
			}
		}
		
		return filters;
	}
	
	private MacFilter parseMacFilter(String value, boolean enabled) {
		StringTokenizer st = new StringTokenizer(value, StringTable.get(3413));
		String start = st.nextToken();
		// After the first token, countTokens gives what remains. For "A<sep>B", one token remains,
		// so end is B; with none left, end equals start.
		String end = (st.countTokens() == 1) ? st.nextToken() : start;
		
		return new MacFilter(start, end, enabled);
	}
    
	private long[][] parseRanges(String name, boolean isIp) {
		String value = ConfigStore.getInstance().getValue(name);
		
		// A null or whitespace-only value gives null, which the add methods skip.
		if(value == null || value.trim().length() == 0) {
			return null;
		}
		
		value = StringUtil.trimChar(value, ',');
		StringTokenizer st = new StringTokenizer(value, StringTable.get(10417));
		// Each token becomes one row of [min, max].
		long[][] ranges = new long[st.countTokens()][2];
		
		boolean parseError = false;
		for (int i=0; i<ranges.length; i++) {
			try {
				// current range
				String temp = st.nextToken().trim(); 
				
				// "10-20" gives [10, 20] and "443" gives [443, 443]. IP text is converted with
				// Ipv4Packet.ipToLong.
				if (temp.indexOf('-') >= 0) {
					// min-max definition
					if (isIp) ranges[i][0] = Ipv4Packet.ipToLong(temp.substring(0, temp.indexOf('-')));
					else ranges[i][0] = Long.parseLong(temp.substring(0, temp.indexOf('-')));
					
					if (isIp) ranges[i][1] = Ipv4Packet.ipToLong(temp.substring(temp.indexOf('-')+1));
					else ranges[i][1] = Long.parseLong(temp.substring(temp.indexOf('-')+1));
				}
				else {
					// single filter definition
					if (isIp) ranges[i][0] = ranges[i][1] = Ipv4Packet.ipToLong(temp);
					else ranges[i][0] = ranges[i][1] = Long.parseLong(temp);
				}
			}
			catch (NumberFormatException e) {
				// A row that fails keeps what was assigned before the failure, zeros by default.
				// The flag makes one summary message get logged after the loop.
				parseError = true;
			}
			catch (Exception e) {
				// Other exceptions are logged for each entry, and only when error logging is on.
				if (ServerOptions.getInstance().isLogErrors()) {
					Logger.getInstance().info(StringTable.get(-11270) + e.getMessage());
				}
			}
		}
		
		if (parseError) {
			Logger.getInstance().info(StringTable.get(-11231));
		}
		
		return ranges;
	}
	
    /**
     * Cached Class objects, filled lazily by describeFilters.
     */
    static Class macFilterClass;
    static Class ipFilterClass;
    static Class protocolFilterClass;
    
    static final private Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            // A missing class is rethrown as NoClassDefFoundError, with the lookup failure as its
            // cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }
}
