package com.bridalix.probe.net;

import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import strings.StringTable;

/**
 * Stops tracking an FTP passive-mode data port after a delay.
 * 
 */

class PortReleaser extends Thread {
	
    /** The parent port tracker. */
	private final PortTracker portTracker; 
	
    /** The port to release. */
	private int port; 

    
	/**
	 * Constructor.
	 * 
	 * @param portTracker the parent port tracker
	 * @param port the port to release
	 */
	public PortReleaser(PortTracker portTracker, int port) {
		super();
		this.portTracker = portTracker;
		this.port = port;
	}
	
	
	/**
	 * {@inheritDoc}
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		
		// Waits one minute before releasing the port
		try {
			Thread.sleep(60000);
		} catch(InterruptedException e) {
			if(ServerOptions.getInstance().isDebug()) {
				Logger.getInstance().info(StringTable.get(-22945) + e.getMessage());
			}
		}

		// Clears the passive mode port if it is the correct range
		if(port >= 0 && port <= 0xffff) {
			PortTracker.getPassivePorts(portTracker).clear(port);
		}
	}
}
