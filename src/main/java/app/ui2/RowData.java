package app.ui2;

/**
 * Row variant with its own field layout for the base parser.
 */
public class RowData extends BaseRow {
    String name;
    int position;
    String label;
    private final RecordTableModel owner;

    public RowData(RecordTableModel owner) {
        this.owner = owner;
    }

    public final String serialize(char d) {
        // Name and label keep only the text after their last pipe. The empty field after type
        // keeps the positions in line.
        return "" + this.id + d + RecordTableModel.afterLastPipeOf(this.owner, this.name) + d + this.position + d + this.type + d + d + this.flags + d + this.category + d + RecordTableModel.afterLastPipeOf(this.owner, this.label) + d + this.status;
    }
}
