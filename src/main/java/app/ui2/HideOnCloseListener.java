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
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            e.getWindow().hide();
        }

    }
}
