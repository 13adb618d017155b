package app.ui2;

/**
 * Gets ModeEvent notifications. Implementations are kept in HashSets, so they are called in no set
 * order.
 */
public interface ModeListener {
    void modeChanged(ModeEvent event);
}
