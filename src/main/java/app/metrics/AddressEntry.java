package app.metrics;

import app.archive.Account;
import app.util.Preconditions;
import com.bridalix.probe.net.Packet;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * A resource representation of a network address entry.
 *
 */
public class AddressEntry extends Resource {

	private StatSearch cache;

    /**
     * Constructor for AddressEntry
     *
     * @param address a long representing the address
     * @param name a String representing the alias name
     */
    public AddressEntry(long address, String name) {
    	super(address, name);
    	// The cache is taken from registry item 6 once per instance, and the cast fails here if
    	// that item is not a StatSearch.
    	cache = (StatSearch) MeterRegistry.getInstance().getItem(6);
    	// Rejects any address outside 1..562949953421311, so zero and negative values never reach
    	// the rest of the class. The message carries the rejected value.
    	Preconditions.checkTrue(ResourceStrings.StringTable.get(-18107) + 
    			address, address > 0 && address <= 562949953421311L);
    }
    
    /**
     * Constructor for AddressEntry
     * 
     * @param address a long representing the address
     */
    public AddressEntry(long address) {
        this(address, "");
    }

    /**
     * Constructor for AddressEntry
     *
     * @param address a String representing the address
     * @param name a String representing the alias name
     */
    public AddressEntry(String address, String name) {
    	// Addresses parsed from text pass through the same range check as numeric ones.
    	this(Packet.parsePath(address), name);
    }
    
    /**
     * Returns the address value.
     *
     * @return a long representing the derived address value
     */
    public final long getAddress() {
        return getId();
    }

    /**
     * Writes the data representation of this resource for the requested fields.
     *
     * @param fields a String representing the list of fields to write
     * @param account an Account reference to an account
     * @param stream an OutputStream reference to the stream we're writing to
     */
    public final void writeWith(String fields, Account account, OutputStream stream) throws IOException {
    	
    	Preconditions.checkNotNull(ResourceStrings.StringTable.get(20144), stream);
    	if (Preconditions.isBlank(fields)) {
    		fields = ResourceStrings.StringTable.get(-17637);
    	}
    	writeString(ResourceStrings.StringTable.get(-17890), stream);

        StatSearch statsEntries = cache;
        // The lookup uses zero for both other keys. When no entry exists, a fresh StatEntry is
        // written so the output keeps the same shape, and it is not added to the cache.
        StatEntry statsEntry = (StatEntry) statsEntries.getEntry(0, 0, getAddress());
        if (statsEntry != null) {
            statsEntry.writeWrapped("", fields, account, stream);
        } else {
            statsEntry = new StatEntry(getAddress());
            statsEntry.writeWrapped("", fields, account, stream);
        }

        // Optionally append the encoded name
        if (fields.toLowerCase().indexOf(ResourceStrings.StringTable.get(-17882)) >= 0) { 
            writeString(ResourceStrings.StringTable.get(-17874), stream);
            // The name is URL-encoded here but written raw in writeBody.
            writeString(URLEncoder.encode(getName(), ResourceStrings.StringTable.get(7359)), 
                    stream);
            writeString(ResourceStrings.StringTable.get(-17864), stream);
        }
        
        writeString(ResourceStrings.StringTable.get(-17853), stream);
    }
        
    /**
     * Writes the comma-separated representation of this resource to an output stream.
     *
     * @param stream an OutputStream reference to the stream we're writing to
     */
    public final void writeBody(OutputStream stream) throws IOException {
    	// Fields are the address code, a comma and the name, with no trailing separator.
    	RegistryEntry.writeCode(getAddress(), stream);
    	stream.write(44);
    	writeString(getName(), stream);
    }
    
    /**
     * Returns a string representation of this address entry.
     *
     * @return a String representing this object
     */
    public final String toString() {
        return Packet.toPathString(getAddress()) + 
        		ResourceStrings.StringTable.get(2804) + 
        		getName();
    }
}
