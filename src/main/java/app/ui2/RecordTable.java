package app.ui2;

import app.check.ByteTokenizer;
import app.strings.StringTable;
import app.util.UrlDecoder;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;

/**
 * Ten-column model. readFrom parses the full record, then passes a reduced form to the base
 * parser.
 */
public class RecordTable extends BaseTableModel {
    public RecordTable(ContentFetcher client, DataStore store) {
        super(10, client, store);
    }

    public final BaseRow getRecord(int row) {
        return (BaseRow)this.records.get(row);
    }

    /**
     * Fields are read in a fixed order that must match the input. Repeated ids update the existing
     * record in place.
     */
    public final void readFrom(ByteTokenizer input) {
        int row = (int)input.readLong();
        BaseRow record;
        if (this.records.get(row) != null) {
            record = (BaseRow)this.records.get(row);
        } else {
            record = (BaseRow)this.records.put(row, new BaseRow());
        }

        record.id = row;
        record.type = input.readToken();
        record.flags = (int)input.readLong();
        // Host, origin, time and offset may be empty. An empty field is skipped instead of parsed.
        record.host = !input.atDelimiter() ? input.readLong() : input.skipLong(0L);
        record.origin = !input.atDelimiter() ? input.readLong() : input.skipLong(0L);
        record.time = !input.atDelimiter() ? input.readLong() : input.skipLong(0L);
        record.order = (int)input.readLong();
        record.ratio = input.readDouble();
        record.offset = !input.atDelimiter() ? input.readDouble() : (double)input.skipLong(0L);
        record.title = input.readToken();
        record.summary = input.readToken();
        record.level = (int)input.readLong();
        // The category arrives URL-encoded.
        record.category = UrlDecoder.decode(input.readToken());
        record.status = (int)input.readLong();
        record.priority = (int)input.readLong();
        // Enabled only when the token matches this value without regard to case. Anything else is
        // false.
        record.enabled = StringTable.lookup(11690).equalsIgnoreCase(input.readToken());
        // Marks the id as present, so loadRows keeps this row.
        this.loaded.add(new Integer(row));
        byte[] data = record.serialize(this.getSeparator()).getBytes();
        // Re-serialized with the same separator, so the base parser sees its own field layout.
        super.readFrom(new ByteTokenizer(data, data.length, this.getSeparator()));
    }

    public final String formatCell(int row, int column, boolean forDisplay) {
        // A hidden column gives a fixed placeholder when displayed.
        if (forDisplay && this.getColumn(column).isCollapsed()) {
            return StringTable.lookup(2340);
        } else {
            BaseRow record = this.getRecord(row);
            if (record != null) {
                switch(column) {
                case 0:
                    return this.translateName(record.type);
                case 1:
                    return this.describe(record);
                case 2:
                    // These two types carry no address in host, and zero means absent, so the cell
                    // stays blank.
                    return !StringTable.lookup(4441).equals(record.type) && !StringTable.lookup(8386).equals(record.type) && record.host != 0L ? super.formatCell(row, column, forDisplay) : "";
                case 3:
                    return record.origin != 0L ? super.formatCell(row, column, forDisplay) : "";
                case 4:
                    return record.time != 0L ? super.formatCell(row, column, forDisplay) : "";
                case 5:
                    return this.getTypeLabel(record.type, record.flags);
                case 6:
                    return record.category;
                case 7:
                    return this.getCategoryName(record.status);
                case 8:
                    return record.enabled ? StringTable.lookup(14489) : StringTable.lookup(14498);
                }
            }

            // Column 9, unknown columns and rows with no record use the base formatting.
            return super.formatCell(row, column, forDisplay);
        }
    }
}
