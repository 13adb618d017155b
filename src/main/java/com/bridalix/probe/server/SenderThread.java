package com.bridalix.probe.server;

import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.PacketBuffer;

/**
 * Depending on the server mode, this thread either takes packets from the
 * probe engine and passes them to the controller's network for dispatch, or
 * dumps from the configured address and port.
 *
 */

class SenderThread extends Thread
{
private final ProbeController server;

/**
 * Creates the sender thread.
 * 
 * @param pServer the controller served by this thread
 */

public SenderThread( ProbeController pServer ) {
	super();
	this.server = pServer;

	// The priority is one above normal, just below BenchmarkThread's.
	setPriority( Thread.NORM_PRIORITY + 1 );
}

/**
 * The sender thread main method. In modes 0 and 2 it takes packets from the
 * engine while this is the controller's main thread, hands each to the
 * network, dispatches and returns the buffer to the engine.
 */

public final void run()
{
  Thread t = Thread.currentThread();

  // Modes 0 and 2 forward packets from the engine; any other mode dumps instead.
  if( ServerOptions.getInstance().getAuthMode() == 0 ||
      ServerOptions.getInstance().getAuthMode() == 2 )
  {
    boolean debug = ServerOptions.getInstance().isDebug();

    while( t == ProbeController.getMainThread(server) )
    {
      PacketBuffer b = ProbeEngine.getInstance().takePacket();

      if( t == ProbeController.getMainThread(server) )
      {
        // Four bytes beyond b.length are passed on.
        ProbeController.getNetwork(server).parse( b.data, 0, b.length + 4 );
        MacFrame.setSharedValue( System.currentTimeMillis() );

        ProbeController.dispatchFrom(server, ProbeController.getNetwork(server), debug );
      }

      // The buffer is returned even after this thread stops being the main thread, so it is never
      // lost.
      ProbeEngine.getInstance().addPacket( b );
    }
  }
  else
  {
    // The dump runs only with a packet file and a non-negative packet count; otherwise run
    // returns at once.
    if( ServerOptions.getInstance().getBindAddress() != null &&
        ServerOptions.getInstance().getPacketCount() >= 0 )
    {
      ProbeController.dumpFrom(server, ServerOptions.getInstance().getBindAddress(), ServerOptions.getInstance().getPacketCount() );
    }
  }
}
}
