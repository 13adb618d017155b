package app.metrics;

import com.bridalix.probe.net.NetMessage;

/**
 * A daemon thread that takes items from the owner until interrupted: messages are processed on
 * this thread, and cache entries each start a worker unless the owner is disabled.
 */
class PollThread extends Thread {

  private final EntryCache owner;


  public PollThread(EntryCache entrycache) {
    owner = entrycache;
    try {
      setDaemon(true);
      setPriority(4);
    } catch(Exception exception) {
    }
  }


  public final void run() {
    try {
      while(true)  {
        Object obj = EntryCache.take(owner);
        if(obj instanceof NetMessage) {
          EntryCache.process(owner, (NetMessage)obj);
        } else if(obj instanceof CacheEntry && !EntryCache.isDisabled(owner)) {
          EntryCache.newWorker(owner, (CacheEntry)obj).start();
        }
      }
    } catch(InterruptedException interruptedexception) {
    }
  }
}
