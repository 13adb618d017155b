package app.ui2;

import app.strings.StringTable;
import app.ui.StatusLabels;

import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Clears placeholder text when an input field gains focus, and always clears the status label.
 */
class FocusHandler extends FocusAdapter {
    private final SearchController owner;

    FocusHandler(SearchController owner0) {
        this.owner = owner0;
    }

    public final void focusGained(FocusEvent e) {
        Object source = e.getSource();
        // The comment field goes to the else branch only when focus arrived from another
        // component. Focus with no opposite component is handled like the other fields.
        if (source != SearchController.commentFieldOf(this.owner) || e.getOppositeComponent() == null) {
            if (source == SearchController.pathFieldOf(this.owner) || source == SearchController.hostFieldOf(this.owner) || source == SearchController.portFieldOf(this.owner) || source == SearchController.queryFieldOf(this.owner)) {
                TextField field = (TextField) e.getSource();
                if (StringTable.lookup(7749).equals(field.getText())) {
                    // This marker text means the field still holds the scheme default, so the
                    // scheme is applied again.
                    SearchController.applySchemeNameOf(this.owner, SearchController.schemeChoiceOf(this.owner).getSelectedItem());
                } else if (field.getText().startsWith(StringTable.lookup(8313)) && (field.getText().endsWith(StringTable.lookup(10155)) || field.getText().endsWith(StringTable.lookup(10164)))) {
                    // Text with this prefix and either suffix is a hint and is cleared so the user
                    // can type.
                    field.setText("");
                }
            }
        } else if (StringTable.lookup(8513).equals(SearchController.commentFieldOf(this.owner).getText())) {
            SearchController.commentFieldOf(this.owner).setText("");
        }

        // Runs on every focus gain, whichever field got focus.
        StatusLabels.clear(SearchController.statusLabelOf(this.owner));
    }
}
