package app.ui2;

/**
 * Bridges a dialog's mode events to the owning panel.
 */
class ModeHandler implements ModeListener {
    private final DualPanel owner;

    ModeHandler(DualPanel owner0) {
        this.owner = owner0;
    }

    public final void modeChanged(ModeEvent e) {
        // Reloads before forwarding, so listeners see the updated table.
        this.owner.getTable().reload(false);
        DualPanel.dispatchMode(this.owner, e);
    }
}
