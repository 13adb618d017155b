package app.metrics;

import app.util.Preconditions;

/**
 * A container for filtered structure fields.
 *
 */
public class EntryFilter {
    
    /**
     * A filter value of -1 matches anything, so -1 itself can never be matched exactly.
     */
    private long    addressFilter;
    private long    portFilter;
    private long    protocolFilter;
    
    private boolean matchAll;
    
    /**
     * Constructor for EntryFilter
     *
     * @param addressFilter a long representing the first filter value, or -1 for any
     * @param portFilter a long representing the second filter value, or -1 for any
     * @param protocolFilter a long representing the third filter value, or -1 for any
     */
    public EntryFilter(long addressFilter, long portFilter, long protocolFilter) { 
        super(); 
        
        this.addressFilter  = addressFilter;
        this.portFilter     = portFilter;
        this.protocolFilter = protocolFilter;
        
        matchAll        = false;
    }
    
    //============================================================
    // Methods
    //============================================================

    /**
     * Sets the match either direction flag for this filter, used for the
     * supported entry types.
     * 
     * @param matchAll a boolean indicating if either direction should match
     */
    public final void setMatchAll(boolean matchAll) {
        this.matchAll = matchAll;
    }
    
    /**
     * Returns true iff the filter matches an entry.
     *
     * @param entry a BaseEntry reference to an entry value
     * @return true iff the filter matches the entry
     */
    public final boolean matches(BaseEntry entry) {
        Preconditions.checkNotNull(ResourceStrings.StringTable.get(-19668), entry);
        
        // Only HostPairEntry, LinkTally and ServiceValue entries are tested in either direction. All
        // other entries use the direct comparison below.
        if (matchAll && isSupportedType(entry)) {
            return matchesEither(entry);
        }
        
        // Direct orientation: the first filter compares with the source key, the second with the
        // destination, and the third with getAddress().
        if ((addressFilter != entry.getSourceAddressKey()) && (addressFilter != -1)) {
            return false;
        }
        
        if ((portFilter != entry.getDestAddress()) && (portFilter != -1)) {
            return false;
        }
        
        if ((protocolFilter != entry.getAddress()) && (protocolFilter != -1)) {
            return false;
        }
        
        return true;
    }

    private boolean matchesEither(BaseEntry entry) {
        // First check whether the filter matches with the two addresses swapped
        boolean sourceMatched = false;
        // The swapped orientation is tried first: the first filter against the destination, the
        // second against the source. If it fails, the direct orientation decides. Example: filter
        // (A, B, -1) matches an entry from B to A through the swapped test, and an entry from A to
        // B through the direct test.
        if ((addressFilter == entry.getDestAddress()) || 
            (addressFilter == -1)) {
            sourceMatched = true;
        }
        
        if (sourceMatched && 
            (portFilter != entry.getSourceAddressKey()) && 
            (portFilter != -1)) {
            sourceMatched = false;
        }
        
        if (sourceMatched &&
            (addressFilter != entry.getDestAddress()) && 
            (addressFilter != -1)) {
            return false;
        }
       
        if (!sourceMatched &&
            (addressFilter != entry.getSourceAddressKey()) && 
            (addressFilter != -1)) {
            return false;
        }
 
        if (!sourceMatched &&
            (portFilter != entry.getDestAddress()) && 
            (portFilter != -1)) {
            return false;
        }
       
        // The third filter applies in either orientation.
        if ((protocolFilter != entry.getAddress()) && (protocolFilter != -1)) {
            return false;
        }

        return true;
    }

    private boolean isSupportedType(BaseEntry entry) {
        if (entry instanceof HostPairEntry) {
            return true;
        } else if (entry instanceof LinkTally) {
            return true;
        } else if (entry instanceof ServiceValue) {
            return true;
        }
        return false;
    }
}
