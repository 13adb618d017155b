package app.ui2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Rebuilds the unit choices only when the sub choice really changed.
 */
class ModeChoiceListener implements ItemListener {
    private final SearchController owner;

    ModeChoiceListener(SearchController owner0) {
        this.owner = owner0;
    }

    public final void itemStateChanged(ItemEvent e) {
        // The previous sub-choice value is stored apart from the scheme's previous value.
        if (!SearchController.getPreviousValue(this.owner).equals(this.owner.getSubChoice().getSelectedItem())) {
            SearchController.updateChoiceOptionsOf(this.owner);
        }

        // Always updated, even when nothing changed.
        SearchController.setPreviousValue(this.owner, this.owner.getSubChoice().getSelectedItem());
    }
}
