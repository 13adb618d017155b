package app.ui2;

import app.check.ByteTokenizer;
import app.text.StringTable;
import app.util.UrlDecoder;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Table model with eight columns whose rows are filled from delimited records read by loadRecord.
 */
public class RecordTableModel extends BaseTableModel {
    /**
     * Shared by every instance; setLocale on any instance replaces it for all of them.
     */
    private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);

    public RecordTableModel(ContentFetcher contentFetcher, DataStore dataStoreAdapter) {
        super(8, contentFetcher, dataStoreAdapter);
    }

    public final void setLocale(Locale locale) {
        super.setLocale(locale);
        // Rebuilt rather than adjusted so the short date and medium time styles follow the new
        // locale.
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
    }

    /**
     * Fields must be read in exactly this order; each read consumes the next token, so reordering
     * shifts every later field.
     */
    public final void loadRecord(ByteTokenizer tokenizer) {
        int recordId = (int) tokenizer.readLong();

        // Reuses the row when the id is already known; otherwise the new row is put into the map
        // first.
        RowData rowData = rowMap.get(recordId) != null
                ? (RowData) rowMap.get(recordId)
                : (RowData) rowMap.put(recordId, new RowData(this));

        rowData.id = recordId;
        rowData.timestamps = tokenizer.readToken();
        rowData.position = (int) tokenizer.readLong();
        rowData.values = tokenizer.readToken();
        rowData.label = tokenizer.readToken();
        rowData.style = (int) tokenizer.readLong();
        // An empty field at a delimiter is skipped and stored as zero instead of being parsed.
        rowData.start = !tokenizer.atDelimiter()
                ? tokenizer.readLong()
                : tokenizer.skipLong(0L);
        rowData.end = !tokenizer.atDelimiter()
                ? tokenizer.readLong()
                : tokenizer.skipLong(0L);
        rowData.length = !tokenizer.atDelimiter()
                ? tokenizer.readLong()
                : tokenizer.skipLong(0L);
        rowData.level = (int) tokenizer.readLong();
        rowData.ratio = tokenizer.readDouble();
        rowData.offset = !tokenizer.atDelimiter()
                ? tokenizer.readDouble()
                : tokenizer.skipLong(0L);
        rowData.note = tokenizer.readToken();
        rowData.extra = tokenizer.readToken();
        rowData.kind = (int) tokenizer.readLong();
        rowData.url = UrlDecoder.decode(tokenizer.readToken());
        rowData.group = (int) tokenizer.readLong();
        rowData.weight = (int) tokenizer.readLong();
        // True only when the token matches the table entry, ignoring case.
        rowData.flagged = StringTable.get(11690).equalsIgnoreCase(tokenizer.readToken());

        // The id is appended on every call, so loading the same id twice adds it to the order
        // twice.
        rowOrder.add(new Integer(recordId));

        // The filled row is serialized and handed to the base class as a fresh tokenizer with the
        // same delimiter, so it parses its own copy of the fields.
        String jdbcUrl = rowData.serialize(getDelimiter());
        byte[] jdbcBytes = jdbcUrl.getBytes();

        super.loadRecord(new ByteTokenizer(jdbcBytes, jdbcBytes.length, getDelimiter()));
    }

    /**
     * Hidden columns return a fixed placeholder when the flag is set; other columns fall back to
     * the base class.
     */
    public final String getCellText(int recordId, int length, boolean labelSuffixIfNotBlank) {
        if (labelSuffixIfNotBlank && getColumnInfo(length).isHidden()) {
            return StringTable.get(2340);
        } else {
            RowData rowData = (RowData) getRow(recordId);

            if (rowData != null) {
                switch (length) {
                    case 0:
                        // Timestamps hold a pipe-separated list; the cell shows only the last
                        // entry, parsed as epoch milliseconds.
                        return dateFormat.format(new Date(Long.parseLong(afterLastPipe(rowData.timestamps))));
                    case 2:
                        return formatLabel(getRow(recordId).label);
                    case 3:
                        return formatRow(rowData);
                    case 4:
                        return formatLabelWithStyle(rowData.label, rowData.style);
                    case 7:
                        return formatGroup(rowData.group);
                }
            }

            return super.getCellText(recordId, length, labelSuffixIfNotBlank);
        }
    }

    /**
     * Returns the text after the last pipe, or the whole input when there is none; "1|2|3" gives
     * "3".
     */
    private String afterLastPipe(String input) {
        int pipeIndex = input.lastIndexOf('|');
        return pipeIndex > -1 ? input.substring(pipeIndex + 1) : input;
    }
}
