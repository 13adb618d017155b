package app.metrics;

import com.bridalix.probe.net.DnsMessage;

/**
 * A daemon thread that takes items from the owner until interrupted: messages are processed on
 * this thread, and cache entries each start a worker unless the owner's enabled flag is set, which
 * is the flag that keeps entries off the queue.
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
        Object obj = EntryCache.takeTaskFrom(owner);
        if(obj instanceof DnsMessage) {
          EntryCache.updateFrom(owner, (DnsMessage)obj);
        } else if(obj instanceof CacheEntry && !EntryCache.isEnabledOf(owner)) {
          EntryCache.beginQueryOf(owner, (CacheEntry)obj).start();
        }
      }
    } catch(InterruptedException interruptedexception) {
    }
  }
}
