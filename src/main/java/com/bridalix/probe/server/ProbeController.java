package com.bridalix.probe.server;

import app.archive.FilterManager;
import app.metrics.MeterRegistry;
import app.metrics.Registry;
import app.util.Preconditions;

import com.bridalix.probe.api.FrameHolder;
import com.bridalix.probe.api.SessionAware;
import com.bridalix.probe.net.ArpPacket;
import com.bridalix.probe.net.DnsMessage;
import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.net.PacketBuffer;
import com.bridalix.probe.net.PortTracker;
import com.bridalix.probe.net.TransportPacket;
import com.bridalix.probe.util.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * Controller for controlling the probe operations, starting, stopping and 
 * pausing. 
 */
public class ProbeController {

   /** true, if probe is paused. false, otherwise. */
   private boolean paused = false;

   /** Main thread. */
   private SenderThread mainThread;
   private MacFrame network;
   
   /** The singleton instance of this class. */
   private static ProbeController instance = new ProbeController();
      
   private ArrayList sessions;
   private FrameHolder frameHolder;
   
   /** Memory monitor thread. */
   private MemoryMonitor memoryMonitor;
   
   /** Benchmark thread. */
   private BenchmarkThread benchmarkThread;
   

   /**
    * Constructs a new <code>ProbeController</code> object.
    */
   private ProbeController() {
      // This forces the engine singleton, and so the native library load, before the protocol tree
      // is built.
      ProbeEngine.getInstance();

      BitSet macPattern = Registry.getInstance().referrersOf(1L);
      this.network = new MacFrame(macPattern, null);

      byte[] local = null;

      try {
         local = InetAddress.getLocalHost().getAddress();
         // Only a 4-byte IPv4 address is accepted; anything else is logged like an unknown host.
         if (local == null || local.length != 4) {
            throw new UnknownHostException();
         }
      } catch (UnknownHostException e) {
         Logger.getInstance().info(
               ResourceStrings.StringTable.getString(-15538));
         Logger.getInstance().info(
               ResourceStrings.StringTable.getString(-15501));
      }

      // If the lookup failed, local is still null here.
      MacFrame.setMatch(
            Packet.readUnsigned(local, 0, 4),
            ServerOptions.getInstance().getMaxLength());

      // 2048: IPv4 ethertype, 2054: ARP ethertype
      BitSet ipv4Pattern = Registry.getInstance().referrersOf(67584L);
      Ipv4Packet ipv4Packet = new Ipv4Packet(ipv4Pattern, this.network);
      // The layer tree is ethertype to IPv4 or ARP, then IP protocol to TCP or UDP, then port to
      // the name-service parser.
      this.network.setLayer(2048, ipv4Packet);

      ArpPacket arpPacket = new ArpPacket(this.network);
      this.network.setLayer(2054, arpPacket);

      // 6: TCP, 17: UDP
      BitSet tcpPattern = Registry.getInstance().referrersOf(4429185030L);
      PortTracker tcpPacket = new PortTracker(tcpPattern, network,
            Registry.getInstance().getFlags());
      ipv4Packet.setLayer(6, tcpPacket);
      ServerState.getInstance().setConnection(tcpPacket);

      BitSet udpPattern = Registry.getInstance().referrersOf(4429185041L);
      TransportPacket udpPacket = new TransportPacket(udpPattern, this.network,
            Registry.getInstance().getFlags());
      ipv4Packet.setLayer(17, udpPacket);

      // 53: DNS port, 137: NetBIOS name service port
      DnsMessage nameServicePacket = new DnsMessage(this.network);
      // One parser instance is shared by both transports and both ports.
      tcpPacket.setLayer(53, nameServicePacket);
      tcpPacket.setLayer(137, nameServicePacket);
      udpPacket.setLayer(53, nameServicePacket);
      udpPacket.setLayer(137, nameServicePacket);

      this.frameHolder = new FrameHolder();
   }

   /**
    * Returns the singleton instance of this class.
    * 
    * @return The singleton instance of this class.
    */
   public static final ProbeController getInstance() {
      return instance;
   }

   /**
    * Starts probing. 
    */
   public final synchronized void start() {
      Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25051)), !isStarted());
      this.mainThread = new SenderThread(this);
      this.mainThread.start();
      if (ServerOptions.getInstance().isDebug()) {
         this.memoryMonitor = new MemoryMonitor(this);
         this.memoryMonitor.start();
      }
      if (ServerOptions.getInstance().isFlagSet(ResourceStrings.StringTable.getString(-25021))) {
         this.benchmarkThread = new BenchmarkThread(this);
         this.benchmarkThread.start();
      }
   }

   /**
    * Stops probing.
    */
   public final synchronized void stop() {
      // Helper threads are only interrupted. The main thread is just dereferenced, and clearing it
      // is what makes isStarted false.
      Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-15566)), isStarted());
      if (this.memoryMonitor != null) 
         this.memoryMonitor.interrupt();
      if (this.benchmarkThread != null)
         this.benchmarkThread.interrupt();
      this.mainThread = null;
   }

   /**
    * Tests whether the controller is started.
    * 
    * @return true, if the controller is started. False, otherwise.
    */
   public final synchronized boolean isStarted() {
      return (this.mainThread != null);
   }

   /**
    * Pauses probing.
    */
   public final synchronized void pause() {
      Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25764)), isStarted());
      Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25331)), !this.paused);
      if (ProbeEngine.getInstance().isRunning()) {
         if (!ProbeEngine.getInstance().isPaused()) {
            ProbeEngine.getInstance().pause();
         }
      }
      // This polls every 10 ms while holding this monitor until the engine's input queue drains.
      // hasPackets is true when the queue is empty. Other synchronized methods block meanwhile,
      // and interrupts are ignored.
      Thread.yield();
      // Wait until the input queue is empty
      while (!ProbeEngine.getInstance().hasPackets()) {
         try {
        	 Thread.sleep(10);
         } catch (InterruptedException e) {
         }
      }
      this.paused = true;
   }

   /**
    * Restarts capturing that is paused by <code>pause()</code> method.
    */
   public final synchronized void resume() {
      Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25764)), isStarted());
      Preconditions.check(new IllegalStateException(ResourceStrings.StringTable.getString(-25738)), this.paused);
      // The engine is resumed only if it is actually paused, since the controller may have paused
      // while the engine was not running.
      if (ProbeEngine.getInstance().isPaused()) {
         ProbeEngine.getInstance().resume();
      }
      this.paused = false;
   }

   /**
    * Returns the paused flag.
    * 
    * @return true, if the controller is paused. False, otherwise.
    */
   public final synchronized boolean isPaused() {
      return this.paused;
   }

   /**
    * Redirects the frame to appropriate receivers and records it.
    * 
    * @param frame
    *          Frame to be redirected.
    */
   private void dispatch(MacFrame frame, boolean debug) {
      boolean accept = FilterManager.getInstance().getFilterSet().matches(frame);

      // Forwarding needs both debugging on and acceptance by the filter. Metrics record every frame,
      // accepted or not.
      if (debug && accept) {
         frame.shouldForward(Packet.readUnsigned(ServerOptions.getInstance()
               .getForwardHost(), 0, 4), Packet.packInts(ServerOptions.getInstance()
               .getForwardPath()), ServerOptions.getInstance().getForwardMode());
      }

      MeterRegistry.getInstance().recordPacket(frame, accept);
      if (accept && this.sessions != null && !this.sessions.isEmpty()) {
         notifySessions(frame);
      }
   }

   /**
    * Notifies all the sessions of an accepted packet.
    */
   private void notifySessions(MacFrame packet) {
      // A single holder is reused for every frame, so sessions see it overwritten by the next
      // dispatch.
      this.frameHolder.setFrame(packet);
      int size = this.sessions.size();
      for (int i = 0; i < size; i++) {
         SessionAware aware = (SessionAware) this.sessions.get(i);
         if (aware != null) {
            aware.attach(this.frameHolder);
         }
      }
   }

   /**
    * Dumps the packets in the input queue into a file.
    * 
    * @param fileName
    *          Name of the file that the packets are dumped to.
    * @param totalCapture
    *          The number of packets to be captured.
    */
   private void dumpToFile(String fileName, int totalCapture) {
      Logger.getInstance().info(totalCapture + ResourceStrings.StringTable.getString(-24933) + fileName
            + ResourceStrings.StringTable.getString(29698));

      try {
         FileOutputStream file = new FileOutputStream(fileName);
         BufferedOutputStream buffer = new BufferedOutputStream(file);
         DataOutputStream out = new DataOutputStream(buffer);

         long previous = System.currentTimeMillis();
         // Each record is an 8-byte timestamp in milliseconds, a 4-byte length and then length
         // data bytes. A progress line is logged every 1000 packets, starting with the first.
         for (int i = 0; i < totalCapture; i++) {
            PacketBuffer packet = ProbeEngine.getInstance().takePacket();

            long current = System.currentTimeMillis();
            byte[] b = packet.data;
            int l = packet.length;

            if (i % 1000 == 0) {
               Logger.getInstance().info( ResourceStrings.StringTable.getString(-24897)
                           + (i+1) + ResourceStrings.StringTable.getString(10127) + current
                           + ResourceStrings.StringTable.getString(2804) + l
                           + ResourceStrings.StringTable.getString(2804)
                           + (current - previous));
            }
            out.writeLong(current);
            out.writeInt(l);
            out.write(b, 0, l);
            previous = current;

            // Dumped packets are still passed on to the output queue.
            ProbeEngine.getInstance().addPacket(packet);

         }

         out.close();
         Logger.getInstance().info(ResourceStrings.StringTable.getString(-24889));
      } catch (IOException e) {
         Logger.getInstance().info(
               ResourceStrings.StringTable.getString(-24870) + fileName
                     + ResourceStrings.StringTable.getString(29698));
      }
      // The JVM exits after the dump whether it succeeded or failed.
      System.exit(0);
   }
   
   static final SenderThread getMainThread(ProbeController o) { return o.mainThread; }   
   static final MacFrame getNetwork(ProbeController o) { return o.network; }   
   static final void dispatchFrom(ProbeController o, MacFrame frame, boolean debug) { o.dispatch(frame, debug); }
   static final void dumpFrom(ProbeController o, String name, int count) { o.dumpToFile(name, count); }
}
