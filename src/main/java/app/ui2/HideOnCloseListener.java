package app.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides the window rather than disposing it, so the same instance can be shown again.
 */
class HideOnCloseListener extends WindowAdapter {
    private final SearchController owner;

    HideOnCloseListener(SearchController owner0) {
        this.owner = owner0;
    }

    public final void windowClosing(WindowEvent e) {
        // The id 201 is WindowEvent.WINDOW_CLOSING.
        if (e.getID() == 201) {
            e.getWindow().hide();
        }

    }
}
