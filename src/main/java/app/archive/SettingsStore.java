package app.archive;

import app.metrics.AddressEntry;
import app.metrics.BaseEntry;
import app.metrics.Cache;
import app.metrics.CacheEntry;
import app.metrics.EntryCache;
import app.metrics.EntryFilter;
import app.metrics.FlowRecord;
import app.metrics.MeterRegistry;
import app.metrics.ProtocolStats;
import app.metrics.Registry;
import app.metrics.RegistryEntry;
import app.metrics.ReportEntry;
import app.metrics.Resource;
import app.metrics.RouteEntry;
import app.metrics.StatEntry;
import app.metrics.StatSearch;
import app.metrics.UrlRecord;
import app.util.Preconditions;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.util.NetAddressUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Settings of the meters and the labelled resources of the accounts, on top of the meter
 * registry. Meter settings are the running flag and the two history limits of each of the eight
 * meters 0 to 7; they are kept in the configuration under the keys the registry reads at start.
 * The labelled resources (protocol keys, hosts, host ranges and links) are kept per account, one
 * configuration block per kind, one line per resource in the resource's own comma-separated form.
 */
public class SettingsStore {

	/** Configuration keys of the history length of meters 0 to 7, as read by MeterRegistry. */
	private static final int[] ENTRY_KEYS = { 11904, 12013, 12090, 12146, 12212, 12281, 12360, 12422 };

	/** Configuration keys of the history period of meters 0 to 7, as read by MeterRegistry. */
	private static final int[] PERIOD_KEYS = { 12481, 12511, 12543, 12575, 12609, 12641, 12675, 12709 };

	/** Resource kinds, in the order of {@link #kindOf(Resource)}. */
	private static final String[] KINDS = { "address", "host", "range", "link" };

	private static final SettingsStore instance = new SettingsStore();

	private SettingsStore() {
	}

	public static final SettingsStore getInstance() {
		return instance;
	}

	/** @return the names of the meters 0 to 7, the ones with settings and history */
	public final String[] getPrimarySettingNames() {
		String[] names = new String[8];
		System.arraycopy(MeterRegistry.itemNames, 0, names, 0, names.length);
		return names;
	}

	/** @return the name of the status meter, which has no settings of its own */
	public final String[] getSecondarySettingNames() {
		return new String[] { MeterRegistry.itemNames[8] };
	}

	/** @return the meter of the given name, or null */
	public final Cache getCache(String name) {
		return MeterRegistry.getInstance().getItem(name);
	}

	/**
	 * Starts or stops a meter and stores the running meters as the registry's selection. The
	 * status meter follows meter 7, as it does when the selection is read. Unknown names are
	 * ignored.
	 */
	public final synchronized void setEnabled(String name, boolean enabled) {
		int index = indexOf(name);
		if (index < 0) {
			return;
		}
		MeterRegistry.getInstance().getItem(index).setRunning(enabled);
		if (index == 7) {
			MeterRegistry.getInstance().getItem(8).setRunning(enabled);
		}
		String selection = "";
		for (int i = 0; i < 8; i++) {
			if (MeterRegistry.getInstance().getItem(i).isRunning()) {
				selection += (selection.length() > 0 ? StringTable.get(10417) : "") + MeterRegistry.itemNames[i];
			}
		}
		ConfigStore.getInstance().setValue(StringTable.get(12742), selection);
	}

	/**
	 * Sets the history limits of a meter and stores them once the meter took them.
	 *
	 * @param name the meter's name
	 * @param entries the history length
	 * @param period the history period, -1 to keep the present one
	 * @throws IllegalArgumentException for an unknown meter or values the meter rejects
	 * @throws IOException if the history cannot be rebuilt
	 */
	public final synchronized void setRange(String name, int entries, int period) throws IOException {
		int index = indexOf(name);
		Preconditions.checkTrue("Unknown meter: " + name, index >= 0);
		Cache cache = MeterRegistry.getInstance().getItem(index);
		cache.setLimits(entries, period);
		ConfigStore.getInstance().setValue(StringTable.get(ENTRY_KEYS[index]), String.valueOf(cache.getMaxEntries()));
		ConfigStore.getInstance().setValue(StringTable.get(PERIOD_KEYS[index]), String.valueOf(cache.getMaxBytes()));
	}

	/** @return true if the named meter runs */
	public final boolean isReadOnly(String name) {
		int index = indexOf(name);
		return index >= 0 && MeterRegistry.getInstance().getItem(index).isRunning();
	}

	/** @return the history length of the named meter (the first value of its range), 0 if unknown */
	public final int getValue(String name) {
		int index = indexOf(name);
		return index >= 0 ? MeterRegistry.getInstance().getItem(index).getMaxEntries() : 0;
	}

	/** @return the history period of the named meter (the second value of its range), 0 if unknown */
	public final int isWritable(String name) {
		int index = indexOf(name);
		return index >= 0 ? MeterRegistry.getInstance().getItem(index).getMaxBytes() : 0;
	}

	/**
	 * @return at most count entries of the named meter, largest first by the named counter
	 * @throws IllegalArgumentException for an unknown meter or counter, or a count below 1
	 */
	public final BaseEntry[] getEntries(String table, int count, String counter) {
		Cache cache = findCache(table);
		return cache.getTop(count, counterOf(cache, counter));
	}

	/**
	 * @return at most count entries of the named meter that pass the filter, largest first by the
	 *         named counter
	 * @throws IllegalArgumentException for an unknown meter or counter, or a count below 1
	 */
	public final BaseEntry[] getFilteredEntries(String table, EntryFilter filter, int count, String counter) {
		Cache cache = findCache(table);
		return cache.getMatching(filter, count, counterOf(cache, counter));
	}

	/**
	 * Finds hosts of meter 2: by address bytes when the filter is a (partial) dotted address,
	 * otherwise by host name.
	 *
	 * @param filter address bytes or a host name
	 * @param anywhere true to match a run of bytes anywhere in the address, or part of the name
	 * @param counter the counter to sort by, largest first; unsorted when blank or unknown
	 * @return the matching hosts, or null
	 */
	public final FlowRecord[] getFlows(String filter, boolean anywhere, String counter) {
		ProtocolStats hosts = (ProtocolStats) MeterRegistry.getInstance().getItem(2);
		FlowRecord[] result;
		if (NetAddressUtil.isValidOctets(filter)) {
			result = hosts.matchEntries(NetAddressUtil.parseOctets(filter), anywhere);
		} else {
			ArrayList list = new ArrayList();
			CacheEntry[] names = EntryCache.getInstance().findEntriesByName(filter, anywhere);
			for (int i = 0; names != null && i < names.length; i++) {
				BaseEntry entry = hosts.getEntry(names[i].getIpAddress(), 0, 0);
				if (entry != null && !list.contains(entry)) {
					list.add(entry);
				}
			}
			result = list.size() > 0 ? (FlowRecord[]) list.toArray(new FlowRecord[0]) : null;
		}
		sort(hosts, result, counter);
		return result;
	}

	/**
	 * Finds protocols of meter 6: by protocol path when the filter is a dotted code, otherwise by
	 * the names of the registry.
	 *
	 * @param filter a dotted protocol code or a protocol name
	 * @param anywhere true to match part of the path, or part of the name
	 * @param counter the counter to sort by, largest first; unsorted when blank or unknown
	 * @return the matching protocols, or null
	 */
	public final StatEntry[] getStats(String filter, boolean anywhere, String counter) {
		StatSearch protocols = (StatSearch) MeterRegistry.getInstance().getItem(6);
		StatEntry[] result;
		if (NetAddressUtil.isValidHostAddress(filter)) {
			result = protocols.findMatching(NetAddressUtil.parseDotted(filter, true), anywhere);
		} else {
			ArrayList list = new ArrayList();
			RegistryEntry[] codes = Registry.getInstance().search(filter, anywhere);
			for (int i = 0; codes != null && i < codes.length; i++) {
				StatEntry[] found = protocols.findMatching(partsOf(codes[i].getCode()), false);
				for (int j = 0; found != null && j < found.length; j++) {
					if (!list.contains(found[j])) {
						list.add(found[j]);
					}
				}
			}
			result = list.size() > 0 ? (StatEntry[]) list.toArray(new StatEntry[0]) : null;
		}
		sort(protocols, result, counter);
		return result;
	}

	/**
	 * Adds a labelled resource to the account's list. A resource with the same key is replaced;
	 * a resource without a name only removes the one with its key.
	 *
	 * @throws StoreException without an account
	 */
	public final synchronized void addResource(Account account, Resource resource) throws StoreException {
		Preconditions.checkNotNull(resource);
		int kind = kindOf(resource);
		Resource[] stored = load(kind, account);
		StringBuffer block = new StringBuffer();
		for (int i = 0; i < stored.length; i++) {
			if (!stored[i].sameKeyAs(resource)) {
				block.append(lineOf(stored[i]));
			}
		}
		if (!Preconditions.isBlank(resource.getName())) {
			block.append(lineOf(resource));
		}
		ConfigStore.getInstance().setBlockValue(blockKey(kind, account), block.toString());
	}

	/** @return the labelled protocol keys of the account */
	public final AddressEntry[] getResourceRecords(Account account) throws StoreException {
		Resource[] stored = load(0, account);
		AddressEntry[] result = new AddressEntry[stored.length];
		System.arraycopy(stored, 0, result, 0, result.length);
		return result;
	}

	/** @return the labelled hosts of the account */
	public final ReportEntry[] getValueRecords(Account account) throws StoreException {
		Resource[] stored = load(1, account);
		ReportEntry[] result = new ReportEntry[stored.length];
		System.arraycopy(stored, 0, result, 0, result.length);
		return result;
	}

	/** @return the labelled host ranges of the account */
	public final UrlRecord[] getUrlRecords(Account account) throws StoreException {
		Resource[] stored = load(2, account);
		UrlRecord[] result = new UrlRecord[stored.length];
		System.arraycopy(stored, 0, result, 0, result.length);
		return result;
	}

	/** @return the labelled links of the account */
	public final RouteEntry[] getFlowRecords(Account account) throws StoreException {
		Resource[] stored = load(3, account);
		RouteEntry[] result = new RouteEntry[stored.length];
		System.arraycopy(stored, 0, result, 0, result.length);
		return result;
	}

	private int indexOf(String name) {
		int index = MeterRegistry.getInstance().indexOfName(name == null ? null : name.trim().toLowerCase());
		return index <= 7 ? index : -1;
	}

	private Cache findCache(String table) {
		Cache cache = getCache(table);
		Preconditions.checkTrue("Unknown meter: " + table, cache != null);
		return cache;
	}

	private int counterOf(Cache cache, String counter) {
		int index = counter == null ? -1 : cache.keyOf(counter.trim().toLowerCase());
		Preconditions.checkTrue("Unknown counter: " + counter, index >= 0);
		return index;
	}

	private void sort(Cache cache, BaseEntry[] entries, String counter) {
		if (entries != null && !Preconditions.isBlank(counter)) {
			int index = cache.keyOf(counter.trim().toLowerCase());
			if (index >= 0) {
				cache.sortBy(entries, index);
			}
		}
	}

	/** Splits a protocol code into its 16-bit parts, highest first, leaving out leading zeros. */
	private long[] partsOf(long code) {
		ArrayList parts = new ArrayList();
		for (int shift = 48; shift >= 0; shift -= 16) {
			long part = (code >> shift) & 0xFFFFL;
			if (part != 0 || parts.size() > 0 || shift == 0) {
				parts.add(new Long(part));
			}
		}
		long[] result = new long[parts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Long) parts.get(i)).longValue();
		}
		return result;
	}

	private int kindOf(Resource resource) {
		if (resource instanceof AddressEntry) {
			return 0;
		} else if (resource instanceof ReportEntry) {
			return 1;
		} else if (resource instanceof UrlRecord) {
			return 2;
		} else if (resource instanceof RouteEntry) {
			return 3;
		}
		throw new IllegalArgumentException("Unknown resource: " + resource.getClass());
	}

	private String blockKey(int kind, Account account) {
		return "resources." + KINDS[kind] + "." + account.getKey();
	}

	private String lineOf(Resource resource) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			resource.writeBody(out);
		} catch (IOException e) {
			// a byte array stream does not fail
		}
		return out.toString() + "\n";
	}

	/**
	 * Reads the account's resources of one kind; lines that no longer parse are left out.
	 *
	 * @throws StoreException without an account
	 */
	private Resource[] load(int kind, Account account) throws StoreException {
		if (account == null) {
			throw new StoreException("No valid session");
		}
		ArrayList list = new ArrayList();
		String block = ConfigStore.getInstance().getBlockValue(blockKey(kind, account));
		StringTokenizer lines = new StringTokenizer(block == null ? "" : block, "\r\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			try {
				list.add(parse(kind, line));
			} catch (RuntimeException e) {
				// a line that does not parse is dropped
			}
		}
		return (Resource[]) list.toArray(new Resource[0]);
	}

	/** Rebuilds a resource from the form its writeBody gives: one or two keys, then the name. */
	private Resource parse(int kind, String line) {
		int first = line.indexOf(',');
		String key = line.substring(0, first);
		String rest = line.substring(first + 1);
		if (kind == 0) {
			return new AddressEntry(key, rest);
		} else if (kind == 1) {
			return new ReportEntry(key, rest);
		}
		int second = rest.indexOf(',');
		String key2 = rest.substring(0, second);
		String name = rest.substring(second + 1);
		return kind == 2 ? (Resource) new UrlRecord(key, key2, name) : new RouteEntry(key, key2, name);
	}
}
