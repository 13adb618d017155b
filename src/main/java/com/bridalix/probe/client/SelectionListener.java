/*
 * Forwards item state changes to its owning panel, writing the panel's selection text into its
 * text target before signalling the change.
 */
package com.bridalix.probe.client;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionListener implements ItemListener {
    private final SelectionPanel owner;

    SelectionListener(SelectionPanel panel) {
		owner = panel;
    }
    
    public final void itemStateChanged(ItemEvent event) {
		// Runs on every item event, with or without a selection, since the event's state is never
		// checked.
		SelectionPanel.getTextTarget(owner).setText(SelectionPanel.getSelectionText(owner));
		SelectionPanel.selectionChanged(owner);
    }
}
