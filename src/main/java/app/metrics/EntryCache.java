/*
 * Keeps one shared map from IPv4 address to CacheEntry in its own chained hash table, plus a
 * MAC-to-IP index fed by ARP traffic. It also holds a separate name table, which the constructor
 * loads from a file under the server's document root into a packed byte buffer. processPacket
 * creates entries for both ends of each frame and queues copies of DNS responses. startWorker
 * launches a PollThread, and the package-level static accessors at the end let such workers take
 * tasks, apply DNS names through updateNames, and track HostNameResolver objects in two capped
 * lists. While disabled, new and unnamed entries are also queued.
 */
package app.metrics;

import streamutil.NumberWriter;
import app.text.StringTable;
import app.util.Preconditions;
import app.util.LongHashMap;
import com.bridalix.probe.net.ArpPacket;
import com.bridalix.probe.net.DnsMessage;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class EntryCache {

    /**
     * Byte forms of the fallback labels, encoded once with the platform default charset; writeName
     * sends these where getNameFor returns the matching StringTable strings.
     */
    private static final byte[] unknownNameBytes = StringTable.get(9806).getBytes();
    private static final byte[] reservedBytes = StringTable.get(9816).getBytes();
    private static final byte[] multicastBytes = StringTable.get(9829).getBytes();
    private static final byte[] noTableBytes = StringTable.get(9795).getBytes();
    private static final byte[] unresolvedBytes = StringTable.get(8415).getBytes();


    /**
     * Holds both DnsMessage copies and CacheEntry objects for the workers; guarded by its own
     * monitor, not by this.
     */
    private ArrayList taskQueue = new ArrayList();
    /**
     * Chained buckets indexed by the IP's low 31 bits modulo the length; starts at 101 and grows
     * to 2n+1 in rehash.
     */
    private CacheEntry[] table = new CacheEntry[101];

    /**
     * Counts inserted entries; findOrInsert rehashes once it reaches table.length, giving a load
     * factor of about one.
     */
    private int entryCount;
    private LongHashMap macIndex;
    /**
     * Packed name records, each a 2-byte big-endian length followed by the name bytes; storeName
     * appends them and getNameFor and writeName read them.
     */
    private byte[] nameBuffer;
    /**
     * Maps a 24-bit key to the offset of its record in nameBuffer.
     */
    private LongHashMap nameOffsets;
    private String filePath;
    
    private boolean enabled = true;
    /**
     * Resolvers under way, capped at 500; startResolver waits on this list when it is full.
     */
    private ArrayList activeResolvers = new ArrayList();
    /**
     * Resolvers moved out as stale, capped at 300 by evicting the oldest.
     */
    private ArrayList resolverQueue = new ArrayList();
    


    /**
     * Built when the class loads, so the name file is read at that point.
     */
    private static EntryCache instance = new EntryCache();



    private EntryCache() {
        this.macIndex = new LongHashMap();
        this.nameBuffer = new byte[130000];
        this.nameOffsets = new LongHashMap();
        this.filePath = ServerOptions.getInstance().getDocumentRootPath()
                        + StringTable.get(9864);
        
        // reset installs the broadcast entry; loadFile fills only the name buffer, not the table.
        reset();
        loadFile();
    }
    

    public static final EntryCache getInstance() {
        return instance;
    }

    public final void startWorker() {
        new PollThread(this).start();
    }

    public final void processPacket(MacFrame macFrame) {
        if (macFrame == null || macFrame.getNextLayer() == null) return;
        
        // For frames whose path key marks DNS traffic, the message sits three layers above the
        // frame; only responses are queued, as a copy rather than the frame's own object.
        if (DnsMessage.isKnownAddress(macFrame.getParentPathKey())) {
            DnsMessage dnsPacket = 
                    (DnsMessage) macFrame.getNextLayer().getNextLayer().getNextLayer(); 
            if (dnsPacket.isResponse() == 1) {
                enqueueTask(dnsPacket.copy());
            }
        }

        
        try {
            Packet packet = macFrame.getNextLayer();
            // Called only so that an entry exists for the destination.
            getEntry(packet.getDstAddr());
            CacheEntry srcEntry = getEntry(packet.getSrcAddr());

            if (packet instanceof ArpPacket) {
                ArpPacket arpPacket = (ArpPacket) packet;
                // ARP supplies the sender's hardware address, which becomes the source entry's MAC
                // and is indexed MAC to IP for lookupEntry.
                srcEntry.setMacAddress(arpPacket.getSenderHwAddr());
                macIndex.put(arpPacket.getSenderHwAddr(), packet.getSrcAddr());
            }
        } catch (NullPointerException ignore) {
            // ignore packets with missing data
        }    
    }
    
    
    public final CacheEntry addEntry(CacheEntry entry) {
        Preconditions.checkNotNull(StringTable.get(10109), entry);
        // Returns the argument, even when findOrInsert merged it into an existing entry with the
        // same IP.
        findOrInsert(entry);        
        
        // While disabled, each added entry is also queued for the workers.
        if (!enabled) enqueueTask(entry);
        return entry;
    }

    
    public final CacheEntry getEntry(long ip) {
        CacheEntry.checkIpAddress(ip);
        // Creates and inserts a bare entry on a miss, so a valid IP never yields null.
        CacheEntry entry = findEntry(ip);

        if (entry == null) {
            entry = addEntry(new CacheEntry(ip));
        }
            
        return entry; 
    }
    

    /**
     * With apropos a substring of the display name matches, otherwise only exact equality; returns
     * null, not an empty array, when nothing matches.
     */
    public final synchronized CacheEntry[] findEntriesByName(
            String name, boolean apropos) 
    {
        Preconditions.checkNotNull(StringTable.get(-19072), name);
        ArrayList tempMatches = new ArrayList();

        for (int i = 0; i < table.length; i++) {
            CacheEntry entry = table[i];
            while (entry != null) {
                if (apropos && entry != null &&
                                (entry.getDisplayName().indexOf(name) > -1)) {
                    tempMatches.add(entry);
                } else if (entry != null && 
                                (name.equals(entry.getDisplayName()))) {
                    tempMatches.add(entry);
                }
                entry = entry.next;
            }
        }
        
        return tempMatches.size() > 0
                ? (CacheEntry[]) tempMatches.toArray(new CacheEntry[0])
                : null;
    }


    public final CacheEntry lookupEntry(long macAddress) {
        CacheEntry entry = null;
        CacheEntry.checkMacAddress(macAddress);

        if (macAddress == 0xFFFFFFFFFFFFL) {
            entry = getEntry(0xFFFFFFFFL);
        } else if (CacheEntry.isReservedMacRange(macAddress)) {
            entry = new CacheEntry(0xE0000000L | (macAddress &  0x7FFFFF));
            entry.setHostName(StringTable.get(9816));
            entry.setMacAddress(macAddress);
        } else if (CacheEntry.isMulticastMac(macAddress)) {
            // Other multicast MACs get a placeholder IP of 1 in a fresh entry that is not stored.
            entry = new CacheEntry(0x01L);
            entry.setHostName(StringTable.get(9829));
            entry.setMacAddress(macAddress);
        } else {
            long ip = macIndex.get(macAddress);
            // Only a value within 32 bits is used as an IP; otherwise the result stays null.
            if (CacheEntry.isIpAddress(ip)) { 
                entry = getEntry(ip);
            }
        }
        
        return entry;
    }


    /**
     * Drops all entries and MAC mappings, re-seeds the broadcast entry and discards pending tasks;
     * the name buffer is kept.
     */
    public final void reset() {
        table = new CacheEntry[101];
        macIndex = new LongHashMap();

        // add broadcast address entry
        
        CacheEntry bcast = new CacheEntry(0xFFFFFFFFL);
        bcast.setHostName(StringTable.get(9806));
        bcast.setMacAddress(0xFFFFFFFFFFFFL);
        findOrInsert(bcast);
        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }
    
    
    public final synchronized void setEnabled(boolean enabled_) {
        // Repeating the current state does nothing; turning on only flips the flag.
        if (this.enabled == enabled_) return;
        this.enabled = enabled_;
           
        if (enabled_) return;
        
        CacheEntry entry;
        // On disabling, every entry that has neither a host nor an alias name is queued for the
        // workers.
        for (int i = 0; !enabled_ && table != null && i < table.length; i++) {
            entry = table[i];
            while (entry != null) {
                long idle = System.currentTimeMillis() - entry.getExpiry();
                if (!entry.hasName() 
                    || (!entry.hasName() && idle > 3600000)) 
                {
                    enqueueTask(entry);
                }
                entry = entry.next;
            }
        }
    }


    public final synchronized boolean isEnabled() {
        return enabled;
    }


    /**
     * Keys the name table by bits 24 to 47 of the address, so 0x00A0C9140C22 looks up 0x00A0C9;
     * the record's two length bytes say how many bytes to decode.
     */
    public final String getNameFor(long ipAddress) {
        if (nameOffsets == null || nameBuffer == null) {
            return StringTable.get(9795);
        }
        
        int offset = (int) nameOffsets.get(
                (int) ((ipAddress >> 24) & 0xFFFFFFL));

        // A negative offset is taken as not found and falls through to the label checks.
        if (offset >= 0) {
            int length = (nameBuffer[offset] & 0xFF) << 8;
            length |= (nameBuffer[offset + 1] & 0xFF);

            try {
                // Decodes with the StringTable(8299) charset and falls back to the platform
                // default if that charset is unsupported.
                return new String(nameBuffer, offset + 2, length, 
                                  StringTable.get(8299));
            } catch (UnsupportedEncodingException ignore) {
                return new String(nameBuffer, offset + 2, length);
            } 
        } else if (ipAddress == 0xFFFFFFFFFFFFL) {
            return StringTable.get(9806);
        } else if (CacheEntry.isReservedMacRange(ipAddress)) {
            return StringTable.get(9816);
        } else if (CacheEntry.isMulticastMac(ipAddress)) {
            return StringTable.get(9829);
        } else {
            return StringTable.get(8415);
        }
    }


    /**
     * Shifts each key back up 24 bits, so key 0x00A0C9 yields 0x00A0C9000000; returns null when no
     * name table exists.
     */
    public final long[] getKnownAddresses() {
        long[] result = null;
        if (nameOffsets != null) {
            result = nameOffsets.keys();
            for (int i = 0; i < result.length; i++) {
                result[i] <<= 24;
            }
        }
        
        return result;
    }
    

    public final void writeName(long ipAddress, OutputStream out) 
    throws IOException {
        // Same lookup as getNameFor, but copies the stored bytes straight to the stream; a null
        // stream is ignored.
        if (out == null) return;
        if (nameOffsets == null || nameBuffer == null) {
            out.write(noTableBytes);
            return;
        }

        int offset = (int) nameOffsets.get(
                (int) ((ipAddress >> 24) & 0xFFFFFFL));

        if (offset >= 0) {
            int length = (nameBuffer[offset] & 0xFF) << 8;
            length |= (nameBuffer[offset + 1] & 0xFF);
            out.write(nameBuffer, offset + 2, length);
        } else {     
            if (ipAddress == 0xFFFFFFFFFFFFL) {
                out.write(unknownNameBytes);
            } else if (CacheEntry.isReservedMacRange(ipAddress)) {
                out.write(reservedBytes); 
            } else if (CacheEntry.isMulticastMac(ipAddress)) {
                out.write(multicastBytes);
            } else {
                out.write(unresolvedBytes);
            }
        }
    }


    //  SAVE TO FILE ----------------------------------------------------------
    
    
    public final void saveToFile(String filePath) throws IOException {
            // Writes one line per named entry as the decimal IP, a comma and the display name;
            // unnamed entries are left out, and the stream is closed even on failure.
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(filePath));
                for (int i = 0; i < table.length; i++) {
                    CacheEntry entry = table[i];
                    while (entry != null) {
                        if (entry.hasName()) {
                            NumberWriter.writeDecimal(entry.getIpAddress(), out);
                            out.write(',');
                            NumberWriter.writeString(entry.getDisplayName(), out);
                            out.write('\n');
                        }
                        entry = entry.next;
                    }
                }            
            } finally {
                if (out != null) out.close();
            }
    }
    
    
    /**
     * Copies the file in 8 KB chunks until read returns -1; the caller's stream is left open.
     */
    public final void copyFileTo(String filePath, OutputStream out) 
    throws IOException {
        BufferedInputStream in = null;
            
        try {
            in = new BufferedInputStream(new FileInputStream(filePath));
            byte[] data = new byte[8192];
            int n = 0;
            while ((n = in.read(data, 0, data.length)) >= 0) {
                out.write(data, 0, n);
            }
        } finally {
            if (in != null) in.close();
        }
    }


    //  PRIVATE ---------------------------------------------------------------


    private void trimResolvers() {
        // Resolvers started more than 10 seconds ago leave the active list and go to
        // resolverQueue.
        HostNameResolver[] stales = 
                takeStale(System.currentTimeMillis() - 10000L);
        
        for (int i = 0; stales != null && i < stales.length; i++) {
            enqueueResolver(stales[i]);
        }
    }
    

    private HostNameResolver[] takeStale(long deadline) {
        HostNameResolver resolver = null;
        ArrayList stales = new ArrayList();
        
        synchronized (activeResolvers) {
            for (int i = 0; i < activeResolvers.size(); i++) {
                resolver = (HostNameResolver) activeResolvers.get(i);
                if (resolver.getStartTime() < deadline) {
                    stales.add(resolver);
                    activeResolvers.remove(resolver);
                    // Steps back so the element that shifted into the removed slot is not skipped.
                    i--;
                }
            }
        }

        return stales.size() > 0
                ? (HostNameResolver[]) stales.toArray(new HostNameResolver[0])
                : null;
    }
    

    private void enqueueResolver(HostNameResolver resolver) {
        synchronized (resolverQueue) {
            // At 300 the oldest is evicted and interrupted before the add, keeping the queue at
            // 300.
            if (resolverQueue.size() == 300) { 
                evictOldest(resolverQueue);
            }
            
            resolverQueue.add(resolver);
        }
    }
    
    
    private HostNameResolver startResolver(CacheEntry entry) {
        HostNameResolver resolver = null;
        
        // When trimming runs, it holds this lock and enqueueResolver then takes resolverQueue's
        // lock, so the order is activeResolvers first.
        synchronized (activeResolvers) {
            try {
                int size = activeResolvers.size();
                // if queue full in 90% 
                if (size != 0 && ((size / 500) > .90)) {
                    trimResolvers();
                }
                
                // Waits while 500 resolvers are active; endResolver's notifyAll wakes it after one
                // is removed.
                while (activeResolvers.size() >= 500) {
                    activeResolvers.wait();
                }
                
                resolver = new HostNameResolver(this, entry);
                activeResolvers.add(resolver);
            } catch (InterruptedException ignore) {
                Logger.getInstance().log(4, StringTable.get(-11806));
            }
        }
        
        return resolver;
    }
    
    
    /**
     * Removes the resolver from whichever list holds it and wakes threads waiting on that list.
     */
    private void endResolver(HostNameResolver resolver) {
        synchronized (activeResolvers) {
            if (activeResolvers.contains(resolver)) {
                activeResolvers.remove(resolver);
                activeResolvers.notifyAll();
            }
        }
        synchronized (resolverQueue) {
            if (resolverQueue.contains(resolver)) {
                resolverQueue.remove(resolver);
                resolverQueue.notifyAll();
            }
        }
    }


    /**
     * Linear scan for the smallest start time; on ties the earlier element wins. The chosen
     * resolver is removed and interrupted.
     */
    private void evictOldest(ArrayList queue) {
        synchronized (queue) {
            HostNameResolver oldest = null;
            HostNameResolver resolver;
            for (int i = 0; i < queue.size(); i++) {
                resolver = (HostNameResolver) queue.get(i);
                if (oldest == null) {
                    oldest = resolver;
                } else {
                    if (resolver.getStartTime() < oldest.getStartTime()) {
                        oldest = resolver;
                    }                
                }
            }

            if (oldest != null) {
                queue.remove(oldest);
                oldest.interrupt();
            }
        }
    }

    
    private void enqueueTask(Object task) {
        synchronized (taskQueue) {
            taskQueue.add(task);
            // Wakes takeTask callers blocked on an empty queue.
            taskQueue.notifyAll();
        }
    }

    
    private Object takeTask() throws InterruptedException {
        synchronized (taskQueue) {
            // Loops so that a wakeup with nothing queued waits again; tasks come out oldest first.
            while (taskQueue.isEmpty()) {
                taskQueue.wait();
            }
                
            return taskQueue.remove(0);
        }
    }


    private synchronized CacheEntry findEntry(long ip) {
        CacheEntry entry = table[(int) (ip & 0x7FFFFFFFL) % table.length];

        while (entry != null) {
            if (entry.getIpAddress() == ip) return entry;
            entry = entry.next;
        }    

        return null;
    }


    /**
     * An entry with the same IP takes the passed entry's MAC and is returned; otherwise the passed
     * entry itself is linked in.
     */
    private synchronized CacheEntry findOrInsert(CacheEntry entry) {
        int index = (int) (entry.getIpAddress() & 0x7FFFFFFFL) % table.length;
        CacheEntry tableEntry = table[index];

        // try to find existing
        while (tableEntry != null) {
            if (tableEntry.getIpAddress() == entry.getIpAddress()) {
                if (tableEntry.getMacAddress() != entry.getMacAddress()) {
                    long oldMac = tableEntry.getMacAddress();
                    tableEntry.setMacAddress(entry.getMacAddress());
                    // The index is updated only when the resulting MAC is nonzero.
                    if (tableEntry.hasMacAddress()) {
                        macIndex.remove(oldMac);
                        macIndex.put(tableEntry.getMacAddress(), 
                                     tableEntry.getIpAddress());                
                    }
                }
                return tableEntry;
            }
            tableEntry = tableEntry.next;
        }
         
        // we have a new entry, resize table if needed
        
        if (entryCount >= table.length) {
            rehash();
            return addEntry(entry);
        }
        
        // New entries go to the head of their bucket's chain.
        entry.next = table[index];
        table[index] = entry;
        entryCount++;                    
        
        if (entry.hasMacAddress()) {
            macIndex.put(entry.getMacAddress(), entry.getIpAddress());                
        }

        return entry;
    }
    
    
    /**
     * Entries created here go through findOrInsert, not addEntry, so no task is queued for them.
     * An existing host name is kept only when it starts with the StringTable(-11737) prefix;
     * otherwise the DNS name replaces it.
     */
    private void updateNames(DnsMessage dnsPacket) {
        String hostname = dnsPacket.readName();
        long[] addresses = dnsPacket.getAddresses();

        for (int i = 0; addresses != null && i < addresses.length; i++) {
            CacheEntry entry = findEntry(addresses[i]);
            if (entry == null) {
                entry = findOrInsert(new CacheEntry(addresses[i]));
            }
                
            if (!entry.hasHostName()
                || !entry.getDisplayName().startsWith(StringTable.get(-11737)))
            {
                entry.setHostName(hostname);
            }
        }    
    }




    // FILE READING ---------------------------------------------------------------
    
    
    private void loadFile() {
        // Failures are logged and swallowed so construction finishes; the name table keeps
        // whatever was stored before the error.
        try {
            Logger.getInstance().info(StringTable.get(9883));
            readFile(this.filePath);
        } catch (FileNotFoundException e) {
            Logger.getInstance().info(StringTable.get(9915) + this.filePath);
        } catch (IOException e) {
            Logger.getInstance().info(StringTable.get(9939) + this.filePath);
        } catch (IllegalArgumentException e) {
            Logger.getInstance().info(StringTable.get(9968));
        }
    }

    
    /**
     * Only fileIn is closed, which also releases the file behind the reader.
     */
    private void readFile(String filePath) throws IOException {
        Preconditions.checkNotNull(StringTable.get(10015), filePath);
        FileInputStream fileIn = null;
        BufferedReader in = null;

        try {
            fileIn = new FileInputStream(filePath);
            in = null;
            try {
                in = new BufferedReader(new InputStreamReader(fileIn, 
                                                              StringTable.get(8299)));
            } catch (UnsupportedEncodingException e) {
                Logger.getInstance().info(e.getMessage());
                in = new BufferedReader(new InputStreamReader(fileIn));
            }

            if (in != null) {
                int offset = 0;
                String name = null;

                while ((name = in.readLine()) != null) {
                    // The returned offset is passed to the next line, so each record is appended
                    // after the last.
                    offset = parseLine(offset, name);
                }
            }
        } finally {
              if (fileIn != null) fileIn.close();
        }
    }

    
    /**
     * Lines that are blank, start with one of three StringTable prefixes, or have '-' as their
     * third character are skipped and leave offset unchanged.
     */
    private int parseLine(int offset, String name) {
        if (name.startsWith(StringTable.get(5974))) return offset;
        if (name.trim().length() == 0) return offset;
        if (name.startsWith(StringTable.get(3411))) return offset;
        if (name.startsWith(StringTable.get(7650))) return offset;
        if (name.length() > 2 && name.charAt(2) == '-') return offset;
        
        
        try {
            // Expects a hex key, two ignored tokens, then the name up to a StringTable(3294)
            // delimiter; a missing name gets the StringTable(10046) default. A line starting
            // 00A0C9 stores key 0x00A0C9, which getNameFor reaches for addresses with those top
            // bits.
            StringTokenizer tok = new StringTokenizer(name);
            // Keys from 80000000 up overflow parseInt and are logged as bad numbers.
            int ip = Integer.parseInt(tok.nextToken().trim(), 16);
            // skip the two tokens between the hex prefix and the name
            tok.nextToken();
            tok.nextToken();
            String displayName = "";
            if (tok.hasMoreTokens()) {
                displayName = tok.nextToken(StringTable.get(3294)).trim();
            } else {
                displayName = StringTable.get(10046);
            }
                
            return storeName(offset, ip, displayName);
        } catch (NumberFormatException e) {
            Logger.getInstance().info(StringTable.get(10054) + name);
        } catch (NoSuchElementException e) {
            Logger.getInstance().info(StringTable.get(10087) + name);
        }
                
        return offset;
    }
    
    
    /**
     * Appends at offset and returns the next free offset: storing abcd at 0 writes 0, 4 and the
     * four bytes, then returns 6.
     */
    private int storeName(int offset, int ip, String name) {
        if (name == null || name.length() == 0) return offset;
        
        // resize buffer in chunks if needed
        if (offset + name.length() + 2 >= nameBuffer.length) {
            byte[] oldBuf = nameBuffer;
            nameBuffer = new byte[oldBuf.length + 10000];
            System.arraycopy(oldBuf, 0, nameBuffer, 0, oldBuf.length);
        }
            
        nameBuffer[offset] = (byte) ((name.length() >> 8) & 0xFF);
        nameBuffer[offset + 1] = (byte) (name.length() & 0xFF);
        System.arraycopy(name.getBytes(), 0, nameBuffer, offset + 2, name.length());
        // A repeated key points at the newest record; the older bytes stay in the buffer.
        nameOffsets.put(ip, offset);

        return offset + name.length() + 2;
    }

    
    /**
     * Entry objects are relinked, not copied, walking buckets from last to first; macIndex needs
     * no change since it maps MAC to IP.
     */
    private void rehash() {
        int oldCapacity = table.length;
        int newCapacity = oldCapacity * 2 + 1;
        CacheEntry[] oldMap = table;
        CacheEntry[] newMap = new CacheEntry[newCapacity];
        CacheEntry oldEntry;
        CacheEntry newEntry;
        
        int bucket;
        for (bucket = oldCapacity; bucket-- > 0; ) {
            oldEntry = oldMap[bucket];
            while (oldEntry != null) {
                newEntry = oldEntry;
                oldEntry = oldEntry.next;
                int index = (int)(newEntry.getIpAddress()
                                  & 0x7FFFFFFFL) % newMap.length;
                newEntry.next = newMap[index];
                newMap[index] = newEntry;
            }
        }

        table = newMap;
    }


    // ACCESS FOR WORKER THREADS ---------------------------------------------

    static final Object takeTaskFrom(EntryCache cache) 
    throws InterruptedException {  
        // These static accessors give other classes in the package access to private members
        // through an explicit cache argument.
        return cache.takeTask();
    }
        
        
    static final void updateFrom(EntryCache cache, DnsMessage dnsPacket) {
        cache.updateNames(dnsPacket);
    }
    
    
    static final boolean isEnabledOf(EntryCache cache) {
        // Reads the flag without taking this object's lock, unlike isEnabled.
        return cache.enabled;
    }
        
        
    static final HostNameResolver beginQueryOf(EntryCache cache,
                                               CacheEntry entry) {
        // May block while 500 resolvers are active, and returns null if interrupted.
        return cache.startResolver(entry);
    }
    
    
    static final void endQueryOf(EntryCache cache, HostNameResolver resolver) {
        cache.endResolver(resolver);
    }
}
