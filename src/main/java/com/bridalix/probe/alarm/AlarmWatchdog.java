package com.bridalix.probe.alarm;

/**
 * Runs the store's periodic check once a second for as long as this
 * thread is the store's current worker.
 */
class AlarmWatchdog extends Thread {

    private final AlarmStore alarmStore;
    
    AlarmWatchdog(AlarmStore alarmStore) {
        this.alarmStore = alarmStore;
    }
    
    public final void run() {

        Thread t = currentThread();

        try {
            // Stops once the store names another worker. The check after sleeping keeps a replaced
            // watchdog from running one more check. An interrupt ends the thread quietly.
            while (t == AlarmStore.getWorker(alarmStore)) {

                sleep(1000);

                if (t == AlarmStore.getWorker(alarmStore))
                    alarmStore.checkDueAlarms();
            }
        }
        catch (InterruptedException ie) {}
    }
}
