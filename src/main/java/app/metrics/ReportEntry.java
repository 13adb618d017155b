/*
 * Represents one host id, bounded to the unsigned 32-bit range, with a name, and writes it into
 * report output. writeWith frames the output with fixed strings and hands the host's fields to the
 * FlowRecord cached for this id in MeterRegistry item 2, or to a new FlowRecord when none is
 * cached.
 */
package app.metrics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

import com.bridalix.probe.net.Ipv4Packet;

import app.util.Preconditions;
import app.archive.Account;
import text.StringTable;

public class ReportEntry extends Resource {

    private ProtocolStats  cache;

    public ReportEntry(long aEntryID, String code) {
        super(aEntryID, code);
        cache = (ProtocolStats) MeterRegistry.getInstance().getItem(2);

        // 4294967295 is 2^32 - 1, the largest unsigned 32-bit value.
        Preconditions.checkTrue(StringTable.get(-18035) + aEntryID,
                aEntryID >= 0 && aEntryID <= 4294967295L);
    }

    public ReportEntry(long aHostID) {
        this(aHostID, "");
    }

    public ReportEntry(String ipAddress, String code) {
        this(Ipv4Packet.ipToLong(ipAddress), code);
    }


    //-----------------------
    // PUBLIC METHODS
    //-----------------------

    public final long getHostId() {
        return getId();
    }


    public final void writeWith(String params, Account account, OutputStream out)
    throws IOException {

        Preconditions.checkNotNull(StringTable.get(20144), out);
        Preconditions.checkNotNull(StringTable.get(2765), account);

        // Blank params are replaced by a default parameter string before anything is written.
        if (Preconditions.isBlank(params)) {
            params = StringTable.get(-17765);
        }

        writeString(StringTable.get(-17890), out);

        FlowRecord hc = (FlowRecord) cache.getEntry(getHostId(),0,0);

        if (hc != null) {
            // A cached record writes through writeWrapped with an empty first argument; a missing
            // one is replaced by a fresh FlowRecord for the same id, so host fields are written
            // either way.
            hc.writeWrapped("", params, account, out);
        } else {
            hc = new FlowRecord(getHostId());
            hc.writeTagged(params, account, out);
        }

        // The name block is added only when the lower-cased params contain a fixed substring; the
        // name is URL-encoded with the charset named by StringTable entry 7359.
        if (params.toLowerCase().indexOf(StringTable.get(-17882)) >= 0) {

            writeString(StringTable.get(-17874), out);
            writeString(URLEncoder.encode(getName(), StringTable.get(7359)), out);

            writeString(StringTable.get(-17864), out);
        }

        writeString(StringTable.get(-17853), out);

    }



    public final void writeBody(OutputStream out)
    throws IOException {
        writeString(CacheEntry.formatIpAddress(getHostId()), out);
        out.write(44);
        writeString(getName(), out);
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(CacheEntry.formatIpAddress(getHostId()));
        sb.append(StringTable.get(2804));
        sb.append(getName());
        return sb.toString();
    }
}
