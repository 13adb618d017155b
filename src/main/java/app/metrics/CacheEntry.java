/*
 * Holds what is known about one IPv4 address: optional host and alias names, a 48-bit MAC kept in
 * a long, and a lastUpdated stamp taken from BaseEntry.nextGlobalSerial on each change. Instance
 * state is read and written under the entry's own lock, while next is linked by EntryCache under
 * that cache's lock. Static helpers check that IPs fit in the low 32 bits and MACs in the low 48
 * bits, format both, and classify multicast MACs.
 */
package app.metrics;

import app.text.StringTable;
import app.util.Preconditions;

public class CacheEntry {

    private long ipAddress;
    private long macAddress;
    private String hostName;
    private String aliasName;
    /**
     * Chain link for EntryCache's bucket list, set by its insert and rehash code.
     */
    protected CacheEntry next; // for hash table chain
    private long lastUpdated;
    private long expiry = 0;


    public CacheEntry(long ipAddress) {
        checkIpAddress(ipAddress);
        this.ipAddress = ipAddress;
    }
    

    public final synchronized long getIpAddress() {
        return ipAddress;
    }
    
        
    /**
     * Prints the four octets high to low, so 0xC0A80001 becomes 192.168.0.1.
     */
    public static final String formatIpAddress(long ip) {
        checkIpAddress(ip);
        StringBuffer address = new StringBuffer(15);
        address.append((ip >> 24) & 0xFF);
        address.append('.');
        address.append((ip >> 16) & 0xFF);
        address.append('.');
        address.append((ip >> 8) & 0xFF);
        address.append('.');
        address.append(ip & 0xFF);
        return address.toString();
    }    


    /**
     * Blank names are ignored, so a name once set is never cleared here; each accepted name bumps
     * lastUpdated.
     */
    public final synchronized void setHostName(String hostName) {
        if (!Preconditions.isBlank(hostName)) {
            this.hostName = hostName;
            this.lastUpdated = BaseEntry.nextGlobalSerial();
        }
    }
    

    public final synchronized void setAliasName(String aliasName) {
        if (!Preconditions.isBlank(aliasName)) {
            this.aliasName = aliasName;
            this.lastUpdated = BaseEntry.nextGlobalSerial();
        }
    }
    

    /**
     * Host name wins over alias and the dotted IP is the fallback, so the result is never null.
     */
    public final synchronized String getDisplayName() {
        if (hostName != null) return hostName;
        if (aliasName != null) return aliasName;
        return formatIpAddress(ipAddress);
    }
    

    public final synchronized boolean hasName() {
        return hasHostName() || hasAliasName();
    }

    
    public final synchronized void setMacAddress(long mac) {
        checkMacAddress(mac);
        this.macAddress = mac;
        this.lastUpdated = BaseEntry.nextGlobalSerial();
    }
    

    public final synchronized long getMacAddress() {
        return macAddress;
    }
    

    public final synchronized boolean hasMacAddress() {
        // A MAC of 0 counts as absent.
        return macAddress != 0;
    }

    /**
     * Octets are not zero-padded: 0x00A0C9140C22 prints as 0:a0:c9:14:c:22.
     */
    public static final String formatMacAddress(long mac) {
        checkMacAddress(mac);
        StringBuffer address = new StringBuffer(17);
        address.append(Long.toHexString((mac >> 40) & 0xFF));
        address.append(':');
        address.append(Long.toHexString((mac >> 32) & 0xFF));
        address.append(':');
        address.append(Long.toHexString((mac >> 24) & 0xFF));
        address.append(':');
        address.append(Long.toHexString((mac >> 16) & 0xFF));
        address.append(':');
        address.append(Long.toHexString((mac >> 8) & 0xFF));
        address.append(':');
        address.append(Long.toHexString(mac & 0xFF));
        return address.toString();
    }
    

    public final synchronized long getLastUpdated() {
        return lastUpdated;
    }

    
    public final String toString() {
        return formatIpAddress(ipAddress) + StringTable.get(3411) + getDisplayName();
    }
    
    
    final synchronized boolean hasHostName() {
        return hostName != null;
    }
    
    
    private final synchronized boolean hasAliasName() {
        return aliasName != null;
    }


    public final long getExpiry() {
        return expiry;
    }


    public static final boolean isIpAddress(long address) {
        return (address & 0xFFFFFFFF00000000L) == 0;
    }


    public static final void checkIpAddress(long address) {
        if ((address & 0xFFFFFFFF00000000L) != 0) {
            throw new IllegalArgumentException(StringTable.get(9774)
                    + Long.toHexString(address));
        }            
    }
    
    
    public static final void checkMacAddress(long address) {
        if ((address & 0xFFFF000000000000L) != 0) {
            throw new IllegalArgumentException(StringTable.get(9752)
                    + Long.toHexString(address));
        }            
    }
        

    public static final boolean isMulticastMac(long mac) {
        checkMacAddress(mac);
        // Tests bit 40, the group bit of the first octet, so 0x01005E0000FB is multicast and
        // 0x00A0C9140C22 is not.
        return (mac & (1l << 40)) == (1l << 40);
    }


    public static final boolean isReservedMacRange(long mac) {
        checkMacAddress(mac);
        // Covers 01:00:5E:00:00:00 through 01:00:5E:7F:FF:FF, the block that IPv4 multicast groups
        // map onto.
        return mac >= 0x01005E000000L 
               && mac <= 0x01005E7FFFFFL;
    }

}
