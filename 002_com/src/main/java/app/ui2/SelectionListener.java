package app.ui2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {
    private final SearchController owner;

    SelectionListener(SearchController owner) {
        this.owner = owner;
    }

    /**
     * Clears the selected row before selecting the chosen item.
     */
    public final void itemStateChanged(ItemEvent itemEvent) {
        SearchController.setSelectedRow(owner, (BaseRow) null);
        SearchController.selectItem(owner, owner.getChoice().getSelectedItem());
    }
}
