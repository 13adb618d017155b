/*
 * Represents a named record tied to a source and destination IPv4 address held as unsigned 32-bit
 * numbers. When written, it finds the matching host-pair entry in the HostPairStats cache, which
 * is meter item 3 in the registry. It writes that entry's tagged fields between fixed opening and
 * closing strings, and can add the URL-encoded name. writeBody and toString give plain
 * comma-separated forms.
 */
package app.metrics;

import app.archive.Account;
import app.text.StringTable;
import app.util.Preconditions;
import com.bridalix.probe.net.Ipv4Packet;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

public class UrlRecord extends Resource {
    private HostPairStats cache;

    public UrlRecord(long addr, long destAddr, String name) {
        super(addr, destAddr, name);
        cache = (HostPairStats)MeterRegistry.getInstance().getItem(3);
        // Both addresses must fit in 32 unsigned bits. For example, -1 or 0x100000000L fails this
        // check.
        Preconditions.checkTrue(StringTable.get(-18079) + addr, (addr >= 0 && addr <= 0xffffffffL));
        Preconditions.checkTrue(StringTable.get(-18057) + destAddr, (destAddr >= 0 && destAddr <= 0xffffffffL));
    }

    public UrlRecord(long addr, long destAddr) { this(addr, destAddr, ""); }

    public UrlRecord(String addr, String destAddr, String url) {
        this(Ipv4Packet.ipToLong(addr), Ipv4Packet.ipToLong(destAddr), url);
    }

    public final long sourceAddress() { return getId(); }
    public final long getDestAddress() { return getTimestamp(); }

    public final void writeWith(String tag, Account account, OutputStream stream) throws IOException {
        Preconditions.checkNotNull(StringTable.get(20144), stream);
        if (Preconditions.isBlank(tag))
            tag = StringTable.get(-17844);
        writeString(StringTable.get(-17890), stream);
        // The third key is 0, as HostPairStats.entryFor uses when it stores a pair. The lookup
        // therefore finds the entry that recordPacket has been counting.
        HostPairEntry pair = (HostPairEntry)cache.getEntry(sourceAddress(), getDestAddress(), 0);
        if (pair != null) {
            pair.writeWrapped("", tag, account, stream);
        } else {
            // With no cached pair, a fresh entry is built so the same tags still produce output.
            // Its counters and timestamps have not been updated by any packet.
            pair = new HostPairEntry(sourceAddress(), getDestAddress());
            pair.writeTagged(tag, account, stream);
        }
        // The name is written only when the lowercased tag list contains this substring. It is
        // URL-encoded with the charset taken from the string table.
        if (tag.toLowerCase().indexOf(StringTable.get(-17882)) >= 0) {
            writeString(StringTable.get(-17874), stream);
            writeString(URLEncoder.encode(getName(), StringTable.get(7359)), stream);
            writeString(StringTable.get(-17864), stream);
        }
        writeString(StringTable.get(-17853), stream);
    }

    /**
     * Writes this record's source address, destination address and name.
     */
    public final void writeBody(OutputStream stream) throws IOException {
        writeString(CacheEntry.formatIpAddress(sourceAddress()), stream);
        stream.write(',');
        writeString(CacheEntry.formatIpAddress(getDestAddress()), stream);
        stream.write(',');
        writeString(getName(), stream);
    }

    public final String toString() {
        return new StringBuffer().append(CacheEntry.formatIpAddress(getId())).append(StringTable.get(2804)).
        append(CacheEntry.formatIpAddress(getDestAddress())).append(StringTable.get(2804)).
        append(getName()).toString();
    }
}
