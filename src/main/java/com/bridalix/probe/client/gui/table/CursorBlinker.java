package com.bridalix.probe.client.gui.table;

/**
 * This background thread periodically reloads and repaints its table while it remains the table's
 * registered blinker.
 */
class CursorBlinker extends Thread {


    /**
     * Constructor.
     *
     * @param table the owner of this blinker.
     */
    CursorBlinker(final DataTable table) {
        owner = table;
    }

    /**
     * The run method is called by the system when it is time for the
     * thread to start execution. See the Thread class documentation.
     * <p>
     * Every 10 seconds the owner is reloaded and repainted as long as
     * this thread is its blinker.
     */
    public final void run() {
        try {
            Thread thread = Thread.currentThread();

            // The check is repeated after the sleep, so a blinker replaced during those 10 seconds
            // exits without reloading.
            while(DataTable.tooltipThreadOf(owner) == thread) {
                Thread.sleep(10000);
                if(DataTable.tooltipThreadOf(owner) == thread) {
                    boolean autoRepaint = owner.isAutoRepaint();
                    // Auto repaint is off during the reload and its earlier setting is
                    // restored afterwards.
                    owner.setAutoRepaint(false);
                    owner.reload(false);
                    owner.setAutoRepaint(autoRepaint);
                    owner.repaint();
                }
            }
        } catch(InterruptedException e) {
            // An interrupt ends the thread and clears the table's blinker.
            DataTable.setTooltipThread(owner, null);
        }
    }

    private final DataTable owner;
}
