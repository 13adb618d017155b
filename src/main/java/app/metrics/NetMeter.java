package app.metrics;

import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;

/**
 * Cache of traffic counters per source-destination pair.
 */

public class NetMeter extends Cache
{
  /**
   * Creates a new NetMeter object with the specified limits.
   * 
   * @param maxEntries Maximum number of allowed entries in cache
   * @param maxBytes Maximum allowed bytes in cache
   */
  public NetMeter(int maxEntries, int maxBytes)
  {
    super(ResourceMessages.StringTable.get(13234), 2, maxEntries, maxBytes);
  }

  /**
   * Returns the counter index for the given column name (case insensitive),
   * or -1 if there is none.
   * 
   * @param token Token kind
   * @return Flag token number for inside operations
   */
  public final int keyOf(String token)
  {
    // These indices match ServiceValue counters 0 and 1, and the same column names are used in
    // ServiceValue.writeTagged.
    if (ResourceMessages.StringTable.get(-20265).equalsIgnoreCase(token))
    {
      return 0;
    }
    if (ResourceMessages.StringTable.get(-20257).equalsIgnoreCase(token))
    {
      return 1;
    }
    return -1;
  }

  /**
   * Records a frame in the cache under its source and destination.
   * 
   * @param frame Frame to record
   */
  public final void recordPacket(MacFrame frame)
  {
    // A null frame is ignored.
    if (frame == null)
    {
      return;
    }
    
    long source = frame.getSrcAddr();
    long destination = frame.getDstAddr();
    
    //Look up the entry of the source-destination pair
    ServiceValue serviceMetrics = (ServiceValue) this.getEntry(source, destination, 0L);
    
    //If the source-destination pair is not in the cache, one is created
    if (serviceMetrics == null)
    {
      serviceMetrics = new ServiceValue(source, destination);
      this.put(serviceMetrics);
    }
    
    if (serviceMetrics != null)
    {
      //Count the frame and its length
      serviceMetrics.addCounter(0, 1);
      serviceMetrics.addCounter(1, frame.getEnd());
      
      //Set expire values
      serviceMetrics.setExpiresAt(Packet.getSharedValue());
      //Serial increased
      serviceMetrics.nextSerial();
      
      //Set the creation value when takeDirty() reports it
      if (serviceMetrics.takeDirty())
      {
        serviceMetrics.setCreatedAt(Packet.getSharedValue());
      }
    }
  }
}
