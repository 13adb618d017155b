package app.archive;

import java.util.BitSet;

import app.common.StringTable;
import app.metrics.EntryCache;
import app.metrics.Registry;

/**
 * Singleton exposing bit and flag lookups for protocol names; all data is delegated to the
 * registry and entry cache.
 */
public class ProtocolCapabilities extends LicenseBase {

	private static ProtocolCapabilities instance = new ProtocolCapabilities();

	private ProtocolCapabilities() {

	}

	public static final ProtocolCapabilities getInstance() {
		return instance;
	}

	public final boolean isPersistent() {
		return false;
	}

	public final boolean isShared() {
		return false;
	}

	protected final boolean isAsync() {
		return false;
	}

	public final BitSet getBits(long lowerLimit) {
		return Registry.getInstance().referrersOf(lowerLimit);
	}
	
	/**
	 * Name matching ignores case. Unknown names map to 0.
	 */
	public final long flagFor(String name) {
		if (name.equalsIgnoreCase(StringTable.get(7923))) {
			return 1l;
		} else if (name.equalsIgnoreCase(StringTable.get(-28488))) {
			return 67584l;			
		} else if (name.equalsIgnoreCase(StringTable.get(-28479))) {
			return 4429185030l;			
		} else if (name.equalsIgnoreCase(StringTable.get(-28466))) {
			return 4429185041l;			
		} else { 
			return 0l;
 		}
	}
	
	public final long[] getAllValues() {
		return EntryCache.getInstance().getKnownAddresses();
	}
	
	public final String nameOf(long value) {
		return EntryCache.getInstance().getNameFor(value);
	}

}
