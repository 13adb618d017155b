package app.ui2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Re-applies the scheme only when the selection really changed, then records the selection as the
 * new previous value.
 */
class ChoiceChangeListener implements ItemListener {
    private final SearchController owner;

    ChoiceChangeListener(SearchController owner0) {
        this.owner = owner0;
    }

    public final void itemStateChanged(ItemEvent e) {
        // Comparing against the stored previous value skips events where the same item was picked
        // again.
        if (!SearchController.getPreviousSubValue(this.owner).equals(this.owner.getSchemeChoice().getSelectedItem())) {
            SearchController.applySchemeNameOf(this.owner, this.owner.getSchemeChoice().getSelectedItem());
        }

        // Always updated, so the next event compares against this selection.
        SearchController.setPreviousSubValue(this.owner, this.owner.getSchemeChoice().getSelectedItem());
    }
}
