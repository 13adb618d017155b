package com.bridalix.probe.server;

import app.archive.TrialLicense;
import app.util.Preconditions;

import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.net.PacketBuffer;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NativeDriver;
import com.bridalix.probe.util.StringUtil;
import com.bridalix.probe.util.SystemInfo;

/**
 * Packet capture engine.
 */
public class ProbeEngine {
   /** The input queue size. */
   private final int queueSize = 32;

   /** Loopback address. */
   private final long loopbackAddress = 0x7f000001L; // 127.0.0.1

   /** Watchdog thread. */
   private PacketFileReader watchdog;

   /** Capture thread. */
   private CompressionWorker captureThread;

   /** Input queue. */
   private PacketQueue inputQueue = new PacketQueue(this);

   /** Output queue. */
   private PacketQueue outputQueue = new PacketQueue(this, this.queueSize);

   /** Flag indicating whether the engine is running or not. true, if running. false, otherwise. */
   private boolean running = false;

   /**
    * Flag indicating whether the engine is paused or not. true, if paused.
    * false, otherwise.
    */
   private boolean paused = false;

   /**
    * Flag indicating whether the engine is ready to start. true, if ready. false, otherwise.
    */
   private boolean ready = false;
   
   /** The singleton instance of this class. */
   private static ProbeEngine instance = new ProbeEngine();

   /** Lock for synchronization. */
   private Object lock = new Object();

   /**
    * Constructs a new ProbeEngine object.
    */
   private ProbeEngine() {
      loadNative();
   }

   /**
    * Returns the singleton instance of this class.
    * 
    * @return The singleton instance of this class.
    */
   public static final ProbeEngine getInstance() {
      return instance;
   }

   /**
    * Starts the engine on the device with the given index.
    * 
    * @param deviceIndex
    *          Index of the device to be used for packet capture.
    * @param hasAgreedOnLicense true, if the user accepted the trial license.
    *          false, otherwise.
    * @return A negative integer is used for errors, and a non-negative integer is used for
    *         successes.<br>
    *         <ul>
    *         <li>-1, the probe did not initialize.</li>
    *         <li>-3, the trial license was not accepted.</li>
    *         </ul>
    */
   public final synchronized int start(int deviceIndex, boolean hasAgreedOnLicense) {
	   // Indexes down to -2 are accepted; the driver interprets the negative ones.
	   Preconditions.checkTrue(ResourceStrings.StringTable.getString(-24516) + deviceIndex,
               deviceIndex >= -2);
      return start(null, deviceIndex, hasAgreedOnLicense);
   }

   /**
    * Starts the engine on the device with the given name.
    * 
    * @param deviceName
    *          Name of the device to be used for packet capture.
    * @param hasAgreedOnLicense true, if the user accepted the trial license.
    *          false, otherwise.
    * @return A negative integer is used for errors, and a non-negative integer is used for
    *         successes.<br>
    *         <ul>
    *         <li>-1, the probe did not initialize.</li>
    *         <li>-3, the trial license was not accepted.</li>
    *         </ul>
    */
   public final synchronized int start(String deviceName, boolean hasAgreedOnLicense) {
      Preconditions.checkNotNull(ResourceStrings.StringTable.getString(-12946) + deviceName,
              deviceName);
      // An index of -1 goes with a name; the private start uses the name whenever it is not blank.
      return start(deviceName, -1, hasAgreedOnLicense);
   }

   /**
    * Stops the engine.
    */
   public final synchronized void stop() {
	   Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-15294)), isRunning());
      // Auth modes 0 and 1 run the native driver. Every other mode only drops the watchdog reference;
      // the thread itself is not stopped here.
      if (ServerOptions.getInstance().getAuthMode() == 0
            || ServerOptions.getInstance().getAuthMode() == 1) {
         this.captureThread = null;
         NativeDriver.stopDriver();
      } else {
         this.watchdog = null;
      }
      this.running = false;
   }

   /**
    * Tests whether the engine is running or not.
    * 
    * @return true, if the engine is running. false, otherwise.
    */
   public final synchronized boolean isRunning() {
      return this.running;
   }

   /**
    * Pauses packet capture.
    */
   public final synchronized void pause() {
	   Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25713)), isRunning());
	   Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25302)), !this.paused);
      NativeDriver.setPaused(true);
      this.paused = true;
   }

   /**
    * Restarts capturing that is paused by <code>pause()</code> method.
    */
   public final synchronized void resume() {
	   Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25713)), isRunning());
	   Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25694)), isPaused());
      NativeDriver.setPaused(false);
      this.paused = false;
   }

   /**
    * Tests whether the engine is paused or not.
    * 
    * @return true, if the engine is paused. false, otherwise.
    */
   public final synchronized boolean isPaused() {
	   // Asking whether the engine is paused throws unless it is running.
	   Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25713)), isRunning());
      return this.paused;
   }

   /**
    * Tests whether the engine is ready to start probing or not.
    * 
    * @return true, if the engine is ready. false, otherwise.
    */
   public final synchronized boolean isReady() {
      return this.ready;
   }
   
   /**
    * Gets the number of active capture cards.
    * 
    * @return The number of active capture cards, or -1 on failure.
    */
   public final int getDeviceCount() {
      try {
         return NativeDriver.getCardNumber();
      } catch (Exception e) {
      }
      return -1;
   }

   /**
    * Returns the status of the capture devices.
    * 
    * @return The status, or 0 on failure.
    */
   public final int getStatus() {
      try {
         return NativeDriver.getCardNumbers();
      } catch (Throwable t) {
         return 0;
      }
   }

   /**
    * Gets the name of the network interface that <code>index</code> denotes.
    * 
    * @param index
    *          Index of the interface.
    * 
    * @return the name of the network interface.
    */
   public final String getInterfaceName(int index) {
      String tmp = NativeDriver.getCardDescription(index);
      if (tmp != null) {
         if (tmp.indexOf(ResourceStrings.StringTable.getString(1852)) > -1) {
            return StringUtil.replaceAll(tmp,
                  ResourceStrings.StringTable.getString(1852), "");
         }
      }
      return tmp;
   }

   /**
    * Takes the packet from engine's input queue.
    * 
    * @return The packet buffer extracted from engine's input queue.
    */
   public final PacketBuffer takePacket() {
      return this.inputQueue.remove();
   }

   /**
    * Appends a packet buffer object to the tail of the output queue.
    * 
    * @param packet
    *          The packet buffer object to be appended to the queue.
    */
   public final void addPacket(PacketBuffer packet) {
      this.outputQueue.add(packet);
   }

   /**
    * @return true, if the input queue is empty. false, otherwise.
    */
   public final boolean hasPackets() {
      // This returns true when the queue is empty, the opposite of its name. ProbeController.pause
      // relies on that.
      return (inputQueue.getSize() == 0);
   }
   
   /**
    * Loads native driver.
    * 
    * @throws UnsatisfiedLinkError
    *           Loading of native library is failed.
    */
   private void loadNative() {
      String drv = ServerOptions.getInstance().getDocumentRootPath()
            + ServerState.getInstance().getOsName();

      try {
         // The library path is the document root joined with the OS name. Both failure kinds are
         // rethrown as UnsatisfiedLinkError, so singleton creation fails if the driver cannot
         // load.
         System.load(drv);
      } catch (UnsatisfiedLinkError e) {
         if (ServerOptions.getInstance().isDebug()) {
            Logger.getInstance().info(
                  ResourceStrings.StringTable.getString(-10310)
                        + e.getMessage());
         }
         throw new UnsatisfiedLinkError(
               ResourceStrings.StringTable.getString(-14534) + drv);
      } catch (SecurityException se) {
         if (ServerOptions.getInstance().isDebug()) {
            Logger.getInstance().info(
                  ResourceStrings.StringTable.getString(-10310)
                        + se.getMessage());
         }
         throw new UnsatisfiedLinkError(
               ResourceStrings.StringTable.getString(-14534)
                     + se.getMessage());
      }
   }

   /**
    * Starts the engine of a given device on the host.
    * 
    * @param deviceName
    *          Name of the device, or a blank name to use the index.
    * @param deviceIndex
    *          Index of the device to be used for packet capture.
    * @return A negative integer is used for errors, and a non-negative integer is
    *         used for successes.
    */
   private synchronized int start(String deviceName, int deviceIndex, boolean hasAgreedtoLicense) {
      int result = -1;
      // Starting twice throws. stop() must clear running first.
      Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-24494)), !this.running);
      
      // Post message for the trial.
      if (!TrialLicense.getInstance().hasValidKey()) {
         if (!hasAgreedtoLicense) {
            Logger.getInstance().info(
                  ResourceStrings.StringTable.getString(-24468));
         }
      }
      
      if (ServerOptions.getInstance().getAuthMode() == 0
            || ServerOptions.getInstance().getAuthMode() == 1) {
         
         boolean checkIfLicenseAgreed = true;
         // The license check flag passed to the driver stays true unless a valid key is present,
         // in which case the caller's answer is passed.
         if (TrialLicense.getInstance().hasValidKey()) checkIfLicenseAgreed = hasAgreedtoLicense;
         
         if (!Preconditions.isBlank(deviceName)) {
            result = NativeDriver.startDriverByCardName(deviceName, checkIfLicenseAgreed);
         } else {
            result = NativeDriver.startDriver(deviceIndex, checkIfLicenseAgreed);
         }
   
         if (!NativeDriver.isPromiscuousSupported()) {
            Logger.getInstance().info(
                  ResourceStrings.StringTable.getString(-24406));
         } else {
            // ready is set only when promiscuous mode is supported, whatever the start result.
            ready = true;
         }
   
         // On the other systems, match on the local host address instead of the loopback address
         if ((SystemInfo.getOsType() != 1)
               && (SystemInfo.getOsType() != 8)
               && (SystemInfo.getOsType() != 8)
               && Packet.getMatchKey() == loopbackAddress) {
            Packet.setMatch(Ipv4Packet.ipToLong(NativeDriver
                  .getLocalHostAddress()), Packet.getMatchCode());
         }
   
         // A result of -1 means the driver did not start, so no capture thread runs and running
         // stays false.
         if (result != -1) {
            this.captureThread = new CompressionWorker(this);
            this.captureThread.start();
            this.running = true;
         }
      } else {
         Logger.getInstance().info(
               ResourceStrings.StringTable.getString(-24350)
                     + ServerOptions.getInstance().getBindAddress());
         this.watchdog = new PacketFileReader(this, ServerOptions.getInstance()
               .getBindAddress(), ServerOptions.getInstance().hasWatchdogFlag());
         this.watchdog.start();
         // In watchdog modes start always reports success.
         result = 0;
         this.running = true;
      }
      
      // -3 replaces a success when there is no valid key and no agreement, even though the engine
      // is already running. A later start then fails the running check.
      if (result != -1 && !hasAgreedtoLicense && !TrialLicense.getInstance().hasValidKey()) {
         result = -3;
      }
      
      return result;
   }

   /**
    * Entry point of the program.
    * 
    * @param args
    *          Arguments passed.
    */
   public static final void main(String[] args) {
      // args[0] must be a device index. Agreement is assumed.
      getInstance().start(Integer.parseInt(args[0]), true);
   }
   
   static final CompressionWorker getCaptureThread(ProbeEngine o) { return o.captureThread; }
   static final PacketQueue getOutputQueue(ProbeEngine o) { return o.outputQueue; }
   static final Object getLock(ProbeEngine o) { return o.lock; }
   static final boolean isPausedFlag(ProbeEngine o) { return o.paused; }
   static final PacketQueue getInputQueue(ProbeEngine o) { return o.inputQueue; }
   static final PacketFileReader getWatchdog(ProbeEngine o) { return o.watchdog; }

}
