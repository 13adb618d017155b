/*
 * Builds one process-wide set of nine metric caches and routes captured frames into them. The
 * constructor writes config comments, creates caches 0 to 7 with sizes from ConfigStore, adds the
 * status item at index 8, copies running flags from ServerOptions and then applies a persisted
 * selection. recordPacket gives each frame to the entry cache and to running caches 0 to 7, then
 * updateFlowState adjusts connection counters across caches 2 to 6 using entries those caches
 * hold. updateAll and reset pass their guard only while the engine is not running, the controller
 * is not started, or it is paused.
 */
package app.metrics;

import app.text.StringTable;
import app.util.Preconditions;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ProbeController;
import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import java.util.StringTokenizer;

/** A singleton cache collection for metrics. */
public class MeterRegistry {
  /**
   * Nine names whose positions match the caches array; the array length sets the caches length and
   * the range searched by indexOfName.
   */
  public final static String[] itemNames = {
    StringTable.get(9578),
    StringTable.get(9651),
    StringTable.get(9482),
    StringTable.get(9553),
    StringTable.get(9562),
    StringTable.get(9569),
    StringTable.get(9453),
    StringTable.get(9658),
    StringTable.get(9666)
  };

  public final static char delimiters[] = {
    '|', '|', ',', ',', ',', ',', '|', ','
  };

  /**
   * Read once when the class loads and concatenated into every size comment the constructor
   * writes.
   */
  private static final String baseDir =
    System.getProperty(StringTable.get(5959));

  /**
   * Indexed like itemNames and filled once by the constructor, so every index from 0 to 8 is
   * non-null afterwards.
   */
  private Cache[] caches;
  
  /**
   * Created eagerly during class initialization, so the constructor and its config and option
   * reads run exactly once, before the first getInstance call returns.
   */
  private static MeterRegistry instance = new MeterRegistry();

  /** Returns the singleton static meter registry. */
  public static final MeterRegistry getInstance() {
    return instance;
  }

  private MeterRegistry() {
    ServerOptions options = ServerOptions.getInstance();
    ConfigStore config = ConfigStore.getInstance();

    // Each comment is attached to a size key and is built from the same prefix, baseDir and a
    // suffix specific to that key.
    config.setComment(StringTable.get(11904),
      StringTable.get(11938) + baseDir +
      StringTable.get(11985));

    config.setComment(StringTable.get(12013),
      StringTable.get(11938) + baseDir +
      StringTable.get(12049));

    config.setComment(StringTable.get(12090),
      StringTable.get(11938) + baseDir +
      StringTable.get(12126));

    config.setComment(StringTable.get(12146),
      StringTable.get(11938) + baseDir +
      StringTable.get(12184));

    config.setComment(StringTable.get(12212),
      StringTable.get(11938) + baseDir +
      StringTable.get(12248));

    config.setComment(StringTable.get(12281),
      StringTable.get(11938) + baseDir +
      StringTable.get(12319));

    config.setComment(StringTable.get(12360),
      StringTable.get(11938) + baseDir +
      StringTable.get(12398));

    config.setComment(StringTable.get(12422),
      StringTable.get(11938) + baseDir +
      StringTable.get(12459));

    // The defaults are 360 for the first argument of caches 0 to 6 and 60 for their second; cache
    // 7 uses 2 * 60 = 120 and 5 instead.
    int fewHours = 6 * 60;
    int oneHour = 60;
    int defaultExtent = oneHour;

    caches = new Cache[itemNames.length];

    // Without options, or without -fixedsizes, each cache is given a configured first argument.
    // Otherwise that argument is fixed at 0 and only the second comes from configuration.
    if((options == null) || options.isHistorySizeConfigurable()) {
      caches[0] = new HostMeter(config.getInt(
         StringTable.get(11904),
         fewHours), config.getInt(
         StringTable.get(12481),
         defaultExtent));

      caches[1] = new NetMeter(config.getInt(
         StringTable.get(12013),
         fewHours), config.getInt(
         StringTable.get(12511),
         defaultExtent));

      caches[2] = new ProtocolStats(config.getInt(
         StringTable.get(12090),
         fewHours), config.getInt(
         StringTable.get(12543),
         defaultExtent));

      caches[3] = new HostPairStats(config.getInt(
         StringTable.get(12146),
         fewHours), config.getInt(
         StringTable.get(12575),
         defaultExtent));

      caches[4] = new FlowMeter(config.getInt(
         StringTable.get(12212),
         fewHours), config.getInt(
         StringTable.get(12609),
         defaultExtent));

      caches[5] = new PortPairStats(config.getInt(
         StringTable.get(12281),
         fewHours), config.getInt(
         StringTable.get(12641),
         defaultExtent));

      caches[6] = new StatSearch(config.getInt(
         StringTable.get(12360),
         fewHours), config.getInt(
         StringTable.get(12675),
         defaultExtent));

      caches[7] = new EntryRegistry(config.getInt(
         StringTable.get(12422),
         2 * defaultExtent), config.getInt(
         StringTable.get(12709),
         5));
    }
    else {
      caches[0] = new HostMeter(0, config.getInt(
         StringTable.get(12481),
         defaultExtent));

      caches[1] = new NetMeter(0, config.getInt(
        StringTable.get(12511),
        defaultExtent));

      caches[2] = new ProtocolStats(0, config.getInt(
        StringTable.get(12543),
        defaultExtent));

      caches[3] = new HostPairStats(0, config.getInt(
        StringTable.get(12575),
        defaultExtent));

      caches[4] = new FlowMeter(0, config.getInt(
        StringTable.get(12609),
        defaultExtent));

      caches[5] = new PortPairStats(0, config.getInt(
        StringTable.get(12641),
        defaultExtent));

      caches[6] = new StatSearch(0, config.getInt(
        StringTable.get(12675),
        defaultExtent));

      caches[7] = new EntryRegistry(0, config.getInt(
        StringTable.get(12709),
        5));
    }

    // The status item is built the same way in both branches and takes no configured sizes.
    caches[8] = new StatusItem();

    if(options != null) { // Mirror current options
      caches[0].running = options.runsMeter(
         StringTable.get(9578));

      caches[1].running = options.runsMeter(
         StringTable.get(9651));

      caches[2].running = options.runsMeter(
         StringTable.get(9482));

      caches[3].running = options.runsMeter(
         StringTable.get(9553));

      caches[4].running = options.runsMeter(
         StringTable.get(9562));

      caches[5].running = options.runsMeter(
         StringTable.get(9569));

      caches[6].running = options.runsMeter(
         StringTable.get(9453));

      caches[7].running = options.runsMeter(
         StringTable.get(9658));

      // The status item reads the same option name as cache 7, so both start with the same running
      // flag.
      caches[8].running = options.runsMeter(
         StringTable.get(9658));
    }

    // Load persisted selection, if any

    String selection = com.bridalix.probe.server.
      ConfigStore.getInstance().getValue(
      StringTable.get(12742));

    // A null or empty stored selection is replaced by a default value with a comment, then re-read
    // so that selection holds exactly what the store now returns.
    if((selection == null) || selection.equalsIgnoreCase("")) {

      com.bridalix.probe.server.ConfigStore.getInstance().
      setValueWithComment(
        StringTable.get(12742),
        StringTable.get(12759),
        StringTable.get(12827));

      selection = com.bridalix.probe.server.
        ConfigStore.getInstance().getValue(
        StringTable.get(12742));
    }

    // Any exception while applying the selection leaves the running flags as set above; it is
    // logged only when options ask for error logging.
    try {
      StringTokenizer tokens = new StringTokenizer(
        selection, StringTable.get(10417));

      // everything stays true only when options run all eight meters 0 to 7; in that case all nine
      // flags are cleared and only names listed in the selection are turned back on.
      boolean everything = true;

      for(int i = 0; i <= 7; ++i) {
        if(!options.runsMeter(itemNames[i])) {
          everything = false;
        }
      }

      if(everything) {
        for(int i = 0; i <= 8; ++i) {
          caches[i].running = false;
        }
      }

      // When everything is false the loop does not run and the option flags stand. Each token is
      // trimmed and matched ignoring case, and unknown names are skipped, so a selection holding
      // only unknown names leaves every cache stopped.
      while(tokens.hasMoreTokens() && everything) {
        String next = tokens.nextToken().trim();
        if(getItem(next) != null) {
          getItem(next).running = true;

          if(StringTable.get(9658).equalsIgnoreCase(
              next)) { // The status item follows this entry
            caches[8].running = true;
          }
        }
      }
    }
    catch(Exception e) {
      if((options != null) && options.isLogErrors()) {
        Logger.getInstance().info(
          StringTable.get(12861) +
          e.getMessage());
      }
    }
  }

  /** Enables all caches. */
  public final synchronized void enableAll() {
    for(int i = 0; i < caches.length; ++i) {
      caches[i].setEnabled(true);
    }
  }

  /** Starts the workers of caches with limits, each at its own offset. */
  public final synchronized void applyIntervals() {
    // Workers start in this fixed order with offsets 0, 2, 5 and so on up to 35; a cache whose
    // hasLimits returns false gets no worker.
    if(caches[7].hasLimits())
      caches[7].startWorker(0);

    if(caches[8].hasLimits())
      caches[8].startWorker(2);

    if(caches[6].hasLimits())
      caches[6].startWorker(5);

    if(caches[2].hasLimits())
      caches[2].startWorker(10);

    if(caches[3].hasLimits())
      caches[3].startWorker(15);

    if(caches[4].hasLimits())
      caches[4].startWorker(20);

    if(caches[5].hasLimits())
      caches[5].startWorker(25);

    if(caches[0].hasLimits())
      caches[0].startWorker(30);

    if(caches[1].hasLimits())
      caches[1].startWorker(35);
  }

  /** Returns specified cache or null if not available. */
  public final Cache getItem(int index) {
    // Negative indexes and indexes of 9 or more return null rather than throwing.
    if((index < 0) || (caches == null) || (index >= caches.length))
      return null;
    else
      return caches[index];
  }

  /** Returns numeric index of cache in caches array or -1. */
  public final int indexOfName(String name) {
    // Item names are trimmed and compared ignoring case; a null name matches nothing and yields
    // -1.
    for(int i = 0; i < itemNames.length; ++i) {
      if((name != null) && itemNames[i].trim().equalsIgnoreCase(name))
        return i;
    }

    return -1;
  }

  /** Returns cache with the given item name, or null if there is none. */
  public final Cache getItem(String name) {
    if(name != null) {
      // Because matching already ignores case, only the trim changes which names match; for
      // example " X " finds the item named "x".
      int index = indexOfName(name.toLowerCase().trim());

      if(index >= 0)
        return caches[index];
    }

    return null;
  }

  /** Returns true if specified name occurs in item name list. */
  public final boolean containsName(String name) {
    // Only the first eight names are searched, with exact case and no trim, so the status item
    // name at index 8 is never reported, unlike in indexOfName.
    for(int i = 0; i <= 7; ++i) {
      if(itemNames[i].equals(name))
        return true;
    }

    return false;
  }

  /** Purges invalid entries of caches 0 to 6. */
  public final void updateAll() {
    Preconditions.check(new IllegalStateException(
      StringTable.get(-22847)),
        !ProbeEngine.getInstance().isRunning() ||
        !ProbeController.getInstance().isStarted() ||
        ProbeController.getInstance().isPaused());

    // Only indexes 0 to 6 are purged; cache 7 and the status item are left as they are.
    for(int i = 0; (caches != null) && (i <= 6) &&
         (i < caches.length); ++i) {

      if(caches[i] != null)
        caches[i].purgeInvalid();
    }
  }

  /** Expires all caches. */
  public final void reset() {
    Preconditions.check(new IllegalStateException(
      StringTable.get(-22847)),
        !ProbeEngine.getInstance().isRunning() ||
        !ProbeController.getInstance().isStarted() ||
        ProbeController.getInstance().isPaused());

    // The fixed upper bound 8 relies on the array holding nine caches, as the constructor
    // guarantees.
    for(int i = 0; (caches != null) && (i <= 8); ++i) {
      if(caches[i] != null)
        caches[i].expire();
    }
  }

  /** Returns the report of the status item. */
  public final Report getDisplayInfo() {
    // The cast holds because the constructor always places a StatusItem at index 8.
    return((StatusItem) caches[8]).getCurrent();
  }

  /** Records the frame in the entry cache and, if requested and the frame
      is not ignored, in the running meters and the flow state. */
  public final void recordPacket(MacFrame frame, boolean client) {
    // A null frame is ignored completely; any other frame always reaches the entry cache.
    if(frame != null) {
      EntryCache.getInstance().processPacket(frame);

      // Meters and flow state are updated only for client frames that are not strict; the status
      // item is never fed here because the loop stops at 7.
      if(client && !frame.isStrict()) {
        for(int i = 0; i <= 7; ++i) {
          if(caches[i].isRunning()) {
            caches[i].recordPacket(frame);
          }
        }

        updateFlowState(frame);
      }
    }
  }

  /** Updates connection counters in caches 2, 3 and 6 for the frame. */
  private void updateFlowState(MacFrame frame) {
    Packet packet = frame.getNextLayer();

    // The second test keeps the bits above 16 up to bit 47 in one pattern and the bits from 32
    // upward in the other; a frame matching neither test returns before any lookup.
    boolean tcpSYN = (frame.getParentPathKey() == 67590);

    boolean tcpFIN = ((frame.getParentPathKey() &
        0xffffffff0000L) == 0x108000000L) ||
      ((frame.getParentPathKey() & (~0xffffffffL)) == 0x1080000000000L);

    if(!(tcpSYN || tcpFIN))
      return;

    // When this shared entry from cache 6 is absent, both endpoint checks and the port-pair step
    // are skipped, while the host-pair step still runs.
    StatEntry total = (StatEntry) caches[6].getEntry(0, 0,
      frame.getParentPathKey());

    LinkEntry tuple = (LinkEntry) caches[4].getEntry(
      packet.getSrcAddr(), 0L, frame.getParentPathKey());

    // For a FlowRecord, counter 5 is its errors field, so each qualifying source adds one to that
    // field and one to counter 2 of the shared entry.
    if((total != null) && (tuple != null) && (tuple.getCounter(1) == 1) &&
        (tuple.getCounter(0) == 0)) {

      FlowRecord source = (FlowRecord) caches[2].getEntry(
        packet.getSrcAddr(), 0L, 0L);

      if(source != null) {
        source.addCounter(5, 1);

        total.addCounter(2, 1);
      }
    }

    // The destination side mirrors the source test with counters 0 and 1 swapped.
    tuple = (LinkEntry) caches[4].getEntry(packet.getDstAddr(),
      0L, frame.getParentPathKey());

    if((total != null) && (tuple != null) && (tuple.getCounter(0) == 1) &&
        (tuple.getCounter(1) == 0)) {

      FlowRecord dest = (FlowRecord) caches[2].getEntry(
        packet.getDstAddr(), 0L, 0L);

      if(dest != null) {
        dest.addCounter(5, 1);

        total.addCounter(2, 1);
      }
    }

    HostPairEntry entry = (HostPairEntry) caches[3].getEntry(
      packet.getSrcAddr(), packet.getDstAddr(), 0L);

    // Counter 7 of a FlowRecord is its duration field; each endpoint is bumped only if cache 2
    // holds a record for it.
    if((entry != null) && (entry.getCounter(0) == 1)) {
      FlowRecord remote = (FlowRecord) caches[2].getEntry(
        packet.getSrcAddr(), 0L, 0L);

      if(remote != null) {
        remote.addCounter(7, 1);
      }
      
      remote = (FlowRecord) caches[2].getEntry(
        packet.getDstAddr(), 0L, 0L);

      if(remote != null) {
        remote.addCounter(7, 1);
      }
    }

    LinkTally portLink = (LinkTally) caches[5].getEntry(
      packet.getSrcAddr(), packet.getDstAddr(), frame.getParentPathKey());

    // This step needs the host-pair entry from cache 3, the shared entry and the port-pair entry
    // together; it then adds one to counter 2 of the host pair and to counter 3 of the shared
    // entry.
    if((total != null) && (entry != null) && (portLink != null) &&
        (portLink.getCounter(0) == 1)) {

      entry.addCounter(2, 1);

      total.addCounter(3, 1);
    }
  }
}
