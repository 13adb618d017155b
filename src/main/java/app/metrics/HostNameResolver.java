package app.metrics;

import com.bridalix.probe.util.Logger;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An asynchronous resolver of the host name for a cache entry's IP address.
 *
 */
class HostNameResolver extends Thread {
    
    private final EntryCache cache;
    private CacheEntry       entry;
    private long             startTime;
    
    /**
     * Constructor for HostNameResolver
     * 
     * @param cache an EntryCache reference to the cache instance for which we're requesting a lookup
     * @param entry a CacheEntry reference to the queried entry
     */
    public HostNameResolver(EntryCache cache, CacheEntry entry) { 
        super(); 
        this.cache = cache;
        this.entry = entry;
        // Daemon thread, so a pending lookup does not keep the JVM running.
        setDaemon(true);
        
        // The start time is taken at construction, so it includes any delay before the thread
        // starts.
        startTime = System.currentTimeMillis();
    }

    //============================================================
    // Implementation of Runnable interface
    //============================================================
    
    /**
     * Host name resolver run method
     */
    public final void run() {
        if (entry == null) {
            return;
        }
        
        try {
            String address = CacheEntry.formatIpAddress(entry.getIpAddress());
            
            // The address is passed as text, so getByName does no lookup for it. getHostName below
            // then does the reverse lookup.
            InetAddress host = InetAddress.getByName(address);
            if (host == null) {
                host = InetAddress.getLocalHost();
            }
            
            if (host != null) {
                String name = host.getHostName();
                // getHostName returns the literal address when no name is found, and that case
                // leaves the alias unchanged.
                if (name != null && !name.equals(address)) {
                    // Set associated name in lower case
                    entry.setAliasName(name.toLowerCase());
                }
            }                
        } catch (UnknownHostException ex) {
            Logger.getInstance().info(ResourceStrings.StringTable.get(-11863) + ex.getMessage());
        } catch (Throwable ex) {
            Logger.getInstance().info(ResourceStrings.StringTable.get(-11839) + ex.getMessage());
        }

        // Reached after any failure, since Throwable is caught, so the cache always learns that
        // the query ended unless entry was null.
        EntryCache.endQueryOf(cache, this);
    }
    
    //============================================================
    // Visibility methods
    //============================================================
    
    /**
     * Returns the start time of the resolver.
     * 
     * @return a long representing the resolver start time value
     */
    public final long getStartTime() {
        return startTime;
    }
}
