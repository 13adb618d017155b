package app.archive;

/** sleeps until the owner's next run time and then triggers it */
class ExpiryWatcher extends Thread {
    private final Scheduler owner;

    public ExpiryWatcher(Scheduler owner) {
        this.owner = owner;
        this.setDaemon(true);
    }
    public final void run() {
        Thread self = Thread.currentThread();
        try {
            while(self == Scheduler.getRefresher(owner)) {
                long ms = owner.computeNextRun() - System.currentTimeMillis();
                if(ms > 60_000L) Thread.sleep(ms/2L);
                else if(ms > 0L) { Thread.sleep(ms);
                    if(self == Scheduler.getRefresher(owner)) { owner.sendReport(null);
                        Thread.sleep(5_000L);
                    }
                }
            }
        } catch(InterruptedException ignore) { }
    }
}
