package app.ui2;

import app.check.IntObjectMap;
import app.check.Preconditions;
import app.strings.StringTable;
import com.bridalix.probe.alarm.ProbeItemType;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.HostNameCache;
import com.bridalix.probe.client.gui.table.ResultTable;

import java.util.HashSet;

/**
 * Shared table model. Records are keyed by row id, and loaded holds the ids read in the current
 * load.
 */
public class BaseTableModel extends ResultTable {
    /**
     * Index 0 is empty. describe uses a record's host value as the index for one type. For
     * example, host 3 shows TYPE_NAMES[3].
     */
    private static final String[] TYPE_NAMES = new String[]{"", StringTable.lookup(5949), StringTable.lookup(5961), StringTable.lookup(5977), StringTable.lookup(5995), StringTable.lookup(6013), StringTable.lookup(6030), StringTable.lookup(6054), StringTable.lookup(6079), StringTable.lookup(6104), StringTable.lookup(6130), StringTable.lookup(6157), StringTable.lookup(6176)};
    protected IntObjectMap records = new IntObjectMap();
    protected HashSet loaded = new HashSet();

    public BaseTableModel(int columns, ContentFetcher client, DataStore store) {
        super(columns, client, store);
    }

    public BaseRow getRecord(int row) {
        return (BaseRow)this.records.get(row);
    }

    /**
     * Synchronized so the record map and the base rows are changed together.
     */
    public final synchronized void removeRow(int row) {
        // Drops the record before the base row, so getRecord gives no stale data for a removed
        // row.
        this.records.remove(row);
        super.removeRow(row);
    }

    /**
     * Gives the label for flags within the given type. The type matches without regard to case.
     * Flags must be a valid index into that type's array (0 to 3 for the first type), or an
     * ArrayIndexOutOfBoundsException is thrown. An unknown type gives "".
     */
    protected final String getTypeLabel(String type, int flags) {
        String[] labels2;
        if (StringTable.lookup(7724).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(7969), StringTable.lookup(8017), StringTable.lookup(8023), StringTable.lookup(8029)};
            return labels2[flags];
        } else if (StringTable.lookup(7766).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(8394), StringTable.lookup(8405), StringTable.lookup(8417), StringTable.lookup(8426), StringTable.lookup(7957), StringTable.lookup(8043), StringTable.lookup(8017), StringTable.lookup(8029), StringTable.lookup(7969)};
            return labels2[flags];
        } else if (StringTable.lookup(7792).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(7969), StringTable.lookup(8017), StringTable.lookup(8043)};
            return labels2[flags];
        } else if (StringTable.lookup(7733).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(8394), StringTable.lookup(8405), StringTable.lookup(8417), StringTable.lookup(8426)};
            return labels2[flags];
        } else if (StringTable.lookup(7740).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(7969), StringTable.lookup(8017)};
            return labels2[flags];
        } else if (StringTable.lookup(7858).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(8394), StringTable.lookup(8405), StringTable.lookup(8417), StringTable.lookup(8426), StringTable.lookup(5977), StringTable.lookup(8436), StringTable.lookup(5995), StringTable.lookup(8452)};
            return labels2[flags];
        } else if (StringTable.lookup(7883).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(7969), StringTable.lookup(8017)};
            return labels2[flags];
        } else if (StringTable.lookup(4441).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(7969), StringTable.lookup(8017)};
            return labels2[flags];
        } else if (StringTable.lookup(8386).equalsIgnoreCase(type)) {
            labels2 = new String[]{StringTable.lookup(8043), StringTable.lookup(8023), StringTable.lookup(8029), StringTable.lookup(8053), StringTable.lookup(7969), StringTable.lookup(8017)};
            return labels2[flags];
        } else {
            return "";
        }
    }

    /**
     * Builds the description cell. Zero host, origin or time means the field is absent and is
     * skipped. Type matches here are case-sensitive, unlike getTypeLabel.
     */
    protected final String describe(BaseRow record) {
        String result = "";
        if (record.host != 0L) {
            // For this type, host is a code, not an address. Codes 13 and above show as "".
            if (StringTable.lookup(4441).equals(record.type)) {
                result = record.host < (long)TYPE_NAMES.length ? TYPE_NAMES[(int)record.host] : "";
            } else if (!StringTable.lookup(7858).equals(record.type) && !StringTable.lookup(7883).equals(record.type)) {
                result = this.host(record.host);
            } else {
                // These two types hold a MAC address in host.
                result = ResultTable.formatMac(record.host);
            }
        }

        if (record.origin != 0L) {
            // The origin separator is added even when the host part was empty.
            result = result + StringTable.lookup(10506);
            if (StringTable.lookup(7883).equals(record.type)) {
                result = result + ResultTable.formatMac(record.origin);
            } else {
                result = result + this.host(record.origin);
            }
        }

        if (record.time != 0L) {
            // The time separator is added only when something came before it.
            result = result + (Preconditions.isBlank(result) ? "" : StringTable.lookup(4740));
            result = result + HostNameCache.getInstance().getDisplayName(record.time);
        }

        return result;
    }

    /**
     * Column keys map to display names. Any other name is returned unchanged.
     */
    protected final String translateName(String name) {
        if (ProbeItemType.CPU.name().equals(name)) {
            return StringTable.lookup(13782);
        } else if (ProbeItemType.MEMORY.name().equals(name)) {
            return StringTable.lookup(13791);
        } else if (ProbeItemType.DISK.name().equals(name)) {
            return StringTable.lookup(13796);
        } else if (ProbeItemType.NETWORK.name().equals(name)) {
            return StringTable.lookup(13809);
        } else if (ProbeItemType.THREAD.name().equals(name)) {
            return StringTable.lookup(13823);
        } else if (ProbeItemType.PROCESS.name().equals(name)) {
            return StringTable.lookup(13845);
        } else if (ProbeItemType.SERVICE.name().equals(name)) {
            return StringTable.lookup(13858);
        } else if (ProbeItemType.FILE.name().equals(name)) {
            return StringTable.lookup(2376);
        } else {
            return ProbeItemType.URL.name().equals(name) ? StringTable.lookup(13875) : name;
        }
    }

    /**
     * Status 0 to 3 has a name. Any other value gives "".
     */
    protected final String getCategoryName(int status) {
        switch (status) {
            case 0:
                return StringTable.lookup(13745);
            case 1:
                return StringTable.lookup(13757);
            case 2:
                return StringTable.lookup(13765);
            case 3:
                return StringTable.lookup(13773);
            default:
                return "";
        }
    }

    /**
     * Uses the resolved host name when there is one, otherwise the dotted IP form.
     */
    private String host(long ip) {
        return !Preconditions.isBlank(this.getLookup().lookup(ip)) ? this.getLookup().lookup(ip) : formatIp(ip);
    }
}
