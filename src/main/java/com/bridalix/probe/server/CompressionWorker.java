package com.bridalix.probe.server;

import com.bridalix.probe.net.PacketBuffer;
import com.bridalix.probe.util.NativeDriver;

/**
 * This worker thread takes free buffers from the probe engine's output
 * queue and fills them with frames from the native driver. Filled buffers go
 * to the engine's input queue; while the engine is paused, or once this is no
 * longer the capture thread, they go back to the output queue.
 *
 */

class CompressionWorker extends Thread
{
    private final ProbeEngine engine;

    /**
     * Creates the worker thread.
     * 
     * @param pEngine the engine whose queues are served
     */

    CompressionWorker(ProbeEngine pEngine) {
	super();
        this.engine = pEngine;
    }

    /**
     * The worker thread main method. Runs while this is the engine's
     * capture thread.
     */

    public final void run()
    {
	Thread t = Thread.currentThread();

	// The identity check lets the engine stop this worker by naming another capture thread.
	while( t == ProbeEngine.getCaptureThread(engine) )
	{
	    PacketBuffer b = ProbeEngine.getOutputQueue(engine).remove();

	    // The thread is checked again after taking a buffer, since the capture thread may have
	    // changed in the meantime.
	    if ( t == ProbeEngine.getCaptureThread(engine) )
	    {
	    	// Driver calls are serialized on the engine lock.
	    	synchronized (ProbeEngine.getLock(engine)) {
	    	    b.length = NativeDriver.getFrameFromDriver( b.data, b.data.length );
	    	}
	    }

	    // Every buffer goes back to one of the two queues, so none are lost when the worker stops
	    // or the engine pauses.
	    if ( t == ProbeEngine.getCaptureThread(engine) && !ProbeEngine.isPausedFlag(engine))
	    	ProbeEngine.getInputQueue(engine).add(b);
	    else
	    	ProbeEngine.getOutputQueue(engine).add(b);
	}
    }
}
