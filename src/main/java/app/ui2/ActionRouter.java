package app.ui2;

import app.strings.StringTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Picks the parser from the action button's current command, not from the event.
 */
class ActionRouter implements ActionListener {
    private final SearchController owner;

    ActionRouter(SearchController owner0) {
        this.owner = owner0;
    }

    public final void actionPerformed(ActionEvent e) {
        // The text parser runs only when the command matches this label. Every other command uses
        // indexed parsing.
        if (StringTable.lookup(6347).equals(this.owner.getActionButton().getActionCommand())) {
            SearchController.processTextResponseOf(this.owner);
        } else {
            SearchController.processIdResponseOf(this.owner);
        }

    }
}
