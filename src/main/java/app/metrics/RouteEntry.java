package app.metrics;

import app.archive.Account;
import app.util.Preconditions;
import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.net.Packet;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * A resource representation of a link entry.
 *
 */
public class RouteEntry extends Resource {

    private FlowMeter cache;
    
    /**
     * Constructor for RouteEntry
     * 
     * @param address a long representing the MAC address
     * @param time a long representing the IPv4 address value
     * @param name a String representing the alias name
     */
    public RouteEntry(long address, long time, String name) {
    	super(address, time, name);
    	// Registry item 4 must be a FlowMeter, otherwise the cast fails here.
    	cache = (FlowMeter) MeterRegistry.getInstance().getItem(4);
    	// Same range as AddressEntry: address must be in 1..562949953421311.
    	Preconditions.checkTrue(ResourceStrings.StringTable.get(-18107) + 
    			address, address > 0 && address <= 562949953421311L);
    	// time must fit in an unsigned 32-bit value, 0..4294967295. Unlike address, zero is
    	// accepted.
    	Preconditions.checkTrue(ResourceStrings.StringTable.get(9774) + 
    			time, time >= 0 && time <= 4294967295L);
    }
    
    /**
     * Constructor for RouteEntry
     *
     * @param address a long representing the MAC address
     * @param time a long representing the IPv4 address value
     */
    public RouteEntry(long address, long time) {
        this(address, time, "");
    }

    /**
     * Constructor for RouteEntry
     *
     * @param address a String representing the MAC address
     * @param time a String representing the ip address
     * @param name a String representing the alias name
     */
    public RouteEntry(String address, String time, String name) {
        // Text input passes through the same range checks after parsing.
        this(Packet.parsePath(address), Ipv4Packet.ipToLong(time), name);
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
     * Returns the second key value of this entry.
     *
     * @return a long representing the derived value
     */
    public final long getTimeValue() {
    	return getTimestamp();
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
    		// Blank fields fall back to a default list that differs from the one AddressEntry
    		// uses.
    		fields = ResourceStrings.StringTable.get(-17979);
    	}
    	writeString(ResourceStrings.StringTable.get(-17890), stream);
        
    	FlowMeter linkEntries = cache;
        // The lookup key puts the time value first and the address last, and the LinkEntry
        // constructor below takes them in the same order.
        LinkEntry linkEntry = (LinkEntry) linkEntries.getEntry(getTimeValue(), 0, getAddress());
        if (linkEntry != null) {
            linkEntry.writeWrapped("", fields, account, stream);
        } else {
            // When nothing is cached, a fresh LinkEntry is written for output only and is not
            // stored.
            linkEntry = new LinkEntry(getTimeValue(), getAddress());
            linkEntry.writeWrapped("", fields, account, stream);
        }
        
        // Optionally append the encoded name
        if (fields.toLowerCase().indexOf(ResourceStrings.StringTable.get(-17882)) >= 0) { 
            writeString(ResourceStrings.StringTable.get(-17874), stream);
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
    	RegistryEntry.writeCode(getAddress(), stream);
    	stream.write(44);
    	// The time value is written in IP address form, between the address code and the name.
    	writeString(CacheEntry.formatIpAddress(getTimeValue()), stream);
    	stream.write(44);
    	writeString(getName(), stream);
    }
}
