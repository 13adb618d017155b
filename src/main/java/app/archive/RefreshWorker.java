package app.archive;

import app.util.Preconditions;

class RefreshWorker extends Thread {
  private final Scheduler owner;

  public RefreshWorker(Scheduler owner) {
    this.owner = owner;
    this.setDaemon(true);
  }

  public final void run() {
    while(true) {
      try {
        while(true) {
          String v = Scheduler.fetchAddress(owner);
          if(!Preconditions.isBlank(v)) {
            owner.setLabel(v);
          }
          Thread.sleep(3_600_000L);
        }
      } catch(InterruptedException ignore) { }
    }
  }
}
