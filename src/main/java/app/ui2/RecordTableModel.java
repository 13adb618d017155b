/*
 * Table model with eight columns that fills rows from a tokenized record stream and formats some
 * columns itself. readFrom reads one record's fields in a fixed order into a RowData kept in
 * records and adds the id to loaded. It then re-serializes the row with the model's separator and
 * hands that to the base class's readFrom. formatCell renders the date, type, description, type
 * label and category columns and leaves the rest to the base class.
 */
package app.ui2;

import app.check.ByteTokenizer;
import app.text.StringTable;
import app.util.UrlDecoder;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordTableModel extends BaseTableModel {
    /**
     * Static, so setLocale on any one model replaces the formatter used by every RecordTableModel.
     */
    private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    public RecordTableModel(ContentFetcher contentFetcher, DataStore dataStoreAdapter) {
        super(8, contentFetcher, dataStoreAdapter);
    }

    public final void setLocale(Locale locale) {
        super.setLocale(locale);
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
    }

    public final void readFrom(ByteTokenizer tokenizer) {
        // The id is read first and keys the row in records; the reads below must keep the stream's
        // field order, because each read advances the tokenizer.
        int recordId = (int) tokenizer.readLong();

        RowData rowData = records.get(recordId) != null
                ? (RowData) records.get(recordId)
                : (RowData) records.put(recordId, new RowData(this));

        rowData.id = recordId;
        rowData.name = tokenizer.readToken();
        rowData.position = (int) tokenizer.readLong();
        rowData.label = tokenizer.readToken();
        rowData.type = tokenizer.readToken();
        rowData.flags = (int) tokenizer.readLong();
        // Optional field: when the tokenizer sits on a delimiter the field is empty, and the value
        // comes from skipLong(0L) instead of a read.
        rowData.host = !tokenizer.atDelimiter()
                ? tokenizer.readLong()
                : tokenizer.skipLong(0L);
        rowData.origin = !tokenizer.atDelimiter()
                ? tokenizer.readLong()
                : tokenizer.skipLong(0L);
        rowData.time = !tokenizer.atDelimiter()
                ? tokenizer.readLong()
                : tokenizer.skipLong(0L);
        rowData.order = (int) tokenizer.readLong();
        rowData.ratio = tokenizer.readDouble();
        rowData.offset = !tokenizer.atDelimiter()
                ? tokenizer.readDouble()
                : tokenizer.skipLong(0L);
        rowData.title = tokenizer.readToken();
        rowData.summary = tokenizer.readToken();
        rowData.level = (int) tokenizer.readLong();
        rowData.category = UrlDecoder.decode(tokenizer.readToken());
        rowData.status = (int) tokenizer.readLong();
        rowData.priority = (int) tokenizer.readLong();
        // enabled is true only when the token equals the table string, ignoring case.
        rowData.enabled = StringTable.get(11690).equalsIgnoreCase(tokenizer.readToken());

        loaded.add(new Integer(recordId));

        byte[] data = rowData.serialize(getSeparator()).getBytes();

        // The base class parses the row as RowData.serialize writes it, not the raw stream, so
        // both see the same field values.
        super.readFrom(new ByteTokenizer(data, data.length, getSeparator()));
    }

    /**
     * Hidden columns return a fixed placeholder when displayed; other columns fall back to
     * the base class.
     */
    public final String formatCell(int row, int column, boolean forDisplay) {
        if (forDisplay && getColumn(column).isCollapsed()) {
            return StringTable.get(2340);
        } else {
            RowData rowData = (RowData) getRecord(row);

            if (rowData != null) {
                switch (column) {
                    case 0:
                        // name holds pipe-separated values, and the part after the last pipe is
                        // parsed as epoch milliseconds; for example "x|1000" gives one second
                        // after the epoch, and a non-numeric tail throws NumberFormatException.
                        return dateFormat.format(new Date(Long.parseLong(afterLastPipe(rowData.name))));
                    case 2:
                        return translateName(getRecord(row).type);
                    case 3:
                        return describe(rowData);
                    case 4:
                        return getTypeLabel(rowData.type, rowData.flags);
                    case 7:
                        return getCategoryName(rowData.status);
                }
            }

            return super.formatCell(row, column, forDisplay);
        }
    }

    /**
     * Returns the text after the last '|', or the whole input when there is no pipe: "1|2|3" gives
     * "3", "abc" gives "abc".
     */
    private String afterLastPipe(String input) {
        int pipeIndex = input.lastIndexOf('|');
        return pipeIndex > -1 ? input.substring(pipeIndex + 1) : input;
    }

    /**
     * Static access to the private helper through a given model.
     */
    static final String afterLastPipeOf(RecordTableModel owner, String input) {
        return owner.afterLastPipe(input);
    }
}
