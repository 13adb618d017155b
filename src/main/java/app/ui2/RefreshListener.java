package app.ui2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Any item change, whether select or deselect, recomputes which controls are visible.
 */
class RefreshListener implements ItemListener {
    private final SearchController owner;

    RefreshListener(SearchController owner0) {
        this.owner = owner0;
    }

    public final void itemStateChanged(ItemEvent e) {
        SearchController.updateModeControlsOf(this.owner);
    }
}
