package app.ui2;

/**
 * Flat row record. The id stays -1 until a row is read into it.
 */
public class BaseRow {
    public int id = -1;
    public String type;
    public int flags;
    public long host;
    public long origin;
    public long time;
    public int order;
    public double ratio;
    public double offset;
    public String title;
    public String summary;
    public int level;
    public String category;
    public int status;
    public int priority;
    public boolean enabled;

    /**
     * The empty field after type is needed so the positions match the base table's column layout.
     * Ratio, offset, title, summary, level and priority are not written.
     */
    public String serialize(char d) {
        return "" + this.id + d + this.type + d + d + this.host + d + this.origin + d + this.time + d + this.flags + d + this.category + d + this.status + d + this.enabled + d + this.order;
    }
}
