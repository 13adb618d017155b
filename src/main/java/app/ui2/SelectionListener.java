/*
 * On any item state change, clears the controller's fields with a null row, then stores the type
 * choice's current selection as the previous type.
 */
package app.ui2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {
    private final SearchController owner;

    SelectionListener(SearchController owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent itemEvent) {
        SearchController.refreshFieldsOf(owner, (BaseRow) null);
        SearchController.setPreviousType(owner, owner.getTypeChoice().getSelectedItem());
    }
}
