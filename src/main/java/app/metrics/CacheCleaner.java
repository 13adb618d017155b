/*
 * Runs as a daemon that waits one interval taken from the cache, then saves every counter slot of
 * each entry the cache yields. After that it sleeps intervalMillis and flushes the cache in a loop
 * for as long as it remains the cache's worker thread. Interruption ends it quietly; an
 * IOException is logged.
 */
package app.metrics;

import app.text.StringTable;
import com.bridalix.probe.util.Logger;
import java.io.IOException;

class CacheCleaner extends Thread {

    private long deadline;
    private int intervalMillis;
    private final Cache cache;
    
        
    CacheCleaner(Cache cache_, int intervalSecs) {
        super();
        this.cache = cache_;
        this.intervalMillis = intervalSecs * 1000;
        // The first deadline uses the cache's own interval, not intervalSecs: an interval of 60
        // gives now plus 60000 ms.
        this.deadline = System.currentTimeMillis() 
                        + ((long) Cache.getInterval(cache)) * 1000;
        this.setDaemon(true);
    }

    
    public final long getDeadline() {
        return deadline;
    }

    public final synchronized void interrupt() {
        super.interrupt();
    }
    
    public final void run() {
        try {
            Thread runner = Thread.currentThread();
            sleep(((long) Cache.getInterval(cache)) * 1000);
            
            BaseEntry entry = null;
            while ((entry = cache.nextEntry(entry)) != null) {
                for (int i = 0; i < cache.getCapacity(); i++)
                    entry.saveCounter(i);
            }
            
            // flush regularly while this thread is still the cache's worker
            
            while (runner == Cache.getWorker(cache)) {
                sleep(intervalMillis);
                        
                // Checked again after waking, so a thread replaced as worker during its sleep
                // exits without flushing.
                if (runner == Cache.getWorker(cache)) {
                    synchronized(this) {
                        cache.flush();
                    }
                }
            }
                
        } catch (InterruptedException ignore) {
        } catch (IOException e) {
            Logger.getInstance().log(2, StringTable.get(-25433) + e.getMessage());
        }
    }
}
