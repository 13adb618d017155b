/*
 * Keeps Report entries in a Cache and treats one of them, currentReport, as a live status record.
 * Reads that reach the current report through getEntry, nextEntry, getCurrent, getTop or
 * getMatching first refill it through fillStats from the sizes of other MeterRegistry items, one
 * entry of item 7, Scheduler settings and the alarm store. recordPacket counts nothing here;
 * expire and clear reset the cache and make sure a current report is stored again.
 */
package app.metrics;

import java.io.IOException;

import com.bridalix.probe.alarm.AlarmStore;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.server.ProbeController;
import com.bridalix.probe.server.ProbeEngine;

import app.util.Preconditions;
import app.archive.Account;
import app.archive.Scheduler;
import text.StringTable;

public class StatusItem extends Cache {

    // Capacity of statistics cache
    private static int maxEntries       = 1440;
    /**
     * Passed where the other caches pass their memory limit.
     */
    private static int maxSize          = 600;

    private Report     currentReport;

    public StatusItem() {
        super(6, maxEntries, maxSize);

        currentReport = new Report();
        this.put(currentReport);
    }

    /**
     * Refills stats only when the three keys identify the current report; fillStats passes a null
     * lookup result through unchanged.
     */
    public final BaseEntry getEntry(long key, long proto, long port) {
        if (matchesCurrent(key, proto, port)) {
            return fillStats((Report) super.getEntry(key, proto, port));
        }
        return super.getEntry(key, proto, port);
    }

    /**
     * Looks the entry up first and refills it only if its own keys match the current report.
     */
    public final BaseEntry getEntry(long key) {
        Report entry = (Report) super.getEntry(key);
        if (entry != null
                && matchesCurrent(entry.getSourceAddressKey(), entry.getDestAddress(), entry.getAddress())) {
            fillStats(entry);
        }
        return entry;
    }

    public final BaseEntry nextEntry(BaseEntry last) {
        Report nextReport = (Report) super.nextEntry(last);
        if (nextReport != null
                && matchesCurrent(nextReport.getSourceAddressKey(), nextReport.getDestAddress(), nextReport.getAddress())) {
            fillStats(nextReport);
        }

        return nextReport;
    }

    // Overrides

    public final void recordPacket(MacFrame arg) {

    }
    /**
     * Does nothing for this cache.
     */
    public final synchronized void purgeInvalid() {

    }

    /**
     * Expires entries.
     */
    public final synchronized void expire() {

        // The guard condition holds only while the engine is not running, the controller is not
        // started, or the controller is paused.
        Preconditions.check(new IllegalStateException(StringTable.get(-22847)),
                !ProbeEngine.getInstance().isRunning()
                || !ProbeController.getInstance().isStarted()
                || ProbeController.getInstance().isPaused());

        // Find next entry
        BaseEntry entry = null;
        while ((entry = entries.nextAfter(entry)) != null) {
            // Every stored entry is reset with the cache capacity as argument, the current report
            // included.
            entry.resetCounters(capacity);
        }

        // Mark cleanup serial
        lastCleanup = BaseEntry.nextGlobalSerial();

        // Make sure current entry exists
        if (getEntry(currentReport.getSourceAddressKey(), currentReport.getDestAddress(),
                currentReport.getAddress()) == null) {

            // Reached when the lookup by the current report's keys returns null; a new empty
            // Report is then stored and becomes current.
            currentReport = new Report();
            this.put(currentReport);
        }
    }

    /**
     * Clears cache.
     */
    public final synchronized void clear() {
        try {
            // An IOException from the base clear is ignored. A fresh current report is stored
            // either way.
            // never taken; keeps the IOException handler valid
            if (false) throw (IOException) null;
            super.clear();
        } catch (IOException t) {
            // ignored
        }


        currentReport = new Report();
        this.put(currentReport);
    }
    // Key indexing
    public final int keyOf(String key) {
        // Each name maps to the Report counter index that fillStats sets, 0 to 5; any other name
        // gives -1.
        if ((StringTable.get(7701)).equalsIgnoreCase(key)) {
            return 0;
        }
        if ((StringTable.get(7715)).equalsIgnoreCase(key)) {
            return 1;
        }
        if ((StringTable.get(7725)).equalsIgnoreCase(key)) {
            return 2;
        }
        if ((StringTable.get(7743)).equalsIgnoreCase(key)) {
            return 3;
        }
        if ((StringTable.get(7753)).equalsIgnoreCase(key)) {
            return 4;
        }
        if ((StringTable.get(7765)).equalsIgnoreCase(key)) {
            return 5;
        }
        return -1;
    }


    public final Report getCurrent() {
        return fillStats(currentReport);
    }

    /**
     * Retrieves top entries after refreshing the current report.
     *
     * @param slot Slot to inspect
     * @param maxCount Second lookup argument
     * @return Array of objects found
     */
    public final synchronized BaseEntry[] getTop(int slot, int maxCount) {
        // Refreshing first lets the ranking compare the current report's fresh values.
        fillStats(currentReport);
        return super.getTop(slot, maxCount);
    }

    /**
     * Finds entries matching given filter after refreshing the
     * current report.
     *
     * @param filter Filter instance
     * @param first First lookup argument
     * @param second Second lookup argument
     * @return Array of objects found
     */
    public final synchronized BaseEntry[] getMatching(EntryFilter filter,
                                                      int first, int second) {
        fillStats(currentReport);
        return super.getMatching(filter, first, second);
    }

    //----------------------------------
    // Private methods
    //----------------------------------
    private boolean matchesCurrent(long ip, long lastSeen, long protocol) {
        // Compares the arguments, in order, with the current report's source address key,
        // destination address and address; all three must be equal.
        if (ip != currentReport.getSourceAddressKey()) {
            return false;
        }

        if (lastSeen != currentReport.getDestAddress()) {
            return false;
        }

        if (protocol != currentReport.getAddress()) {
            return false;
        }

        return true;
    }

    private Report fillStats(Report report) {
        if (report != null) {

            report.setLabel(Scheduler.getInstance().getServerName());

            report.setReferer(Scheduler.getInstance().getAdminEmail());

            // Counters 0 to 3 take the sizes of MeterRegistry items 6, 2, 3 and 0, in that order.
            report.setCounter(0, MeterRegistry.getInstance().getItem(6).size());
            report.setCounter(1, MeterRegistry.getInstance().getItem(2).size());
            report.setCounter(2, MeterRegistry.getInstance().getItem(3).size());
            report.setCounter(3, MeterRegistry.getInstance().getItem(0).size());

            // Counters 4 and 5 copy counters 0 and 1 of the entry with keys 1, 0, 0 in item 7,
            // looked up once for each.
            report.setCounter(4,
                    ((ResourceStats) MeterRegistry.getInstance().getItem(7).getEntry(1, 0, 0)).getCounter(0));

            report.setCounter(5,
                    ((ResourceStats) MeterRegistry.getInstance().getItem(7).getEntry(1, 0, 0)).getCounter(1));

            // The port is set only when an AlarmStore instance exists; otherwise the report keeps
            // its previous port.
            if(AlarmStore.getInstance() != null){
                report.setPort(AlarmStore.getInstance().getAlarmKey((BaseEntry)null, (Account)null));
            }
        }

        return report;
    }
}
