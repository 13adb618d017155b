package app.ui2;

import app.check.Preconditions;
import app.strings.StringTable;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * Carries a mode change from a table or dialog to ModeListener instances. Kind is always 0 to 3.
 * Detail holds a row index.
 */
public class ModeEvent extends AWTEvent {
    private static final long serialVersionUID = 1L;
    private int kind;
    private int detail;

    public ModeEvent(Component source, int kind, int row) {
        // The id 2000 is above AWTEvent.RESERVED_ID_MAX, the range kept for user-defined events.
        super(source, 2000);
        // Any other kind is rejected, and the message includes the bad value.
        Preconditions.checkArgumentWithMessage(StringTable.lookup(6543) + kind, kind == 0 || kind == 1 || kind == 2 || kind == 3);
        this.kind = kind;
        this.detail = row;
    }

    public final int getKind() {
        return this.kind;
    }

    /**
     * Each kind maps to a fixed label.
     */
    public final String toString() {
        if (this.kind == 0) {
            return StringTable.lookup(6558);
        } else if (this.kind == 1) {
            return StringTable.lookup(6562);
        } else if (this.kind == 2) {
            return StringTable.lookup(6567);
        } else {
            return this.kind == 3 ? StringTable.lookup(6574) : StringTable.lookup(6580);
        }
    }
}
