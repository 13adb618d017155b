package com.bridalix.probe.net;

import app.util.RingBuffer;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import strings.StringTable;

import java.util.BitSet;

/**
 * Tracks TCP ports to decide which port identifies the protocol of a segment.
 * 
 */
public class PortTracker extends Packet implements Runnable {

    /** Ports seen as the server side of a SYN or SYN+ACK */
	private BitSet seen = new BitSet(0xffff+1);

    /** Per-port traffic weights */
	private long [] counts = new long [0xffff+1];
	
	private int srcPort, dstPort;
	
    /** The TCP flags of the last segment */
	private byte flags;
	
    /** Ports which decide the protocol when seen on either side */
	private BitSet allowedPorts;

    /** Passive-mode data ports announced in FTP 227 replies */
	private BitSet passivePorts = new BitSet(0xffff+1);
	
	private RingBuffer pending = new RingBuffer(100);
	
	
	/**
	 * Constructor.
	 * 
	 * @param codeBits the protocol codes
	 * @param parent the parent packet
	 * @param allowedPorts ports which decide the protocol
	 */
	public PortTracker(BitSet codeBits, Packet parent, BitSet allowedPorts) {
		super(codeBits, parent);
	
		if(codeBits == null) { throw new IllegalArgumentException(StringTable.get(-15428)); }
		if(parent == null) { throw new IllegalArgumentException(StringTable.get(-15352)); }
		if(allowedPorts == null) { throw new IllegalArgumentException(StringTable.get(-15410)); }
		
		this.allowedPorts = allowedPorts;
		
	    Thread worker = new Thread(this);
	    worker.setDaemon(true);
	    worker.start();
	}

	
	/**
	 * {@inheritDoc} Processes a packet to track flows.
	 * 
	 * @see com.bridalix.probe.net.Packet#parse(byte[], int, int)
	 */
	public final void parse(byte[] data, int offset, int length) {	
		
		if(data == null || offset < 0 || offset + 14 > data.length) { return; }
		
		// Sets some metadata
		super.parse(data, offset, length);

		// Sets the header length (including options)
		setHeaderLength(((data[offset + 12] & 0xf0) >> 4) << 2);
	
		// Sets the source and destination ports
		srcPort = 0;
		srcPort |= (((data[offset+0]) & 0xff) << 8);
		srcPort |= ((data[offset+0+1]) & 0xff);

		dstPort = 0;
		dstPort |= (((data[offset+2]) & 0xff) << 8);
		dstPort |= ((data[offset+2+1]) & 0xff);

		// Keeps the flags from offset 13
		flags = (byte)(((data[offset+13]) & 0x3f));
		
		// SYN+ACK
		if((flags & 0x12) == 0x12 && srcPort > 1023 && dstPort > 1023) { 
			seen.set(srcPort);
			if(length < 1000) {
				counts[srcPort] += 10000;
			} else {
				counts[srcPort] += length * 10;
			}
			counts[dstPort] = 0;
		} 
		
		// SYN
		else if((flags & 0x12) == 0x2 && srcPort > 1023 && dstPort > 1023) {
			seen.set(dstPort);
			if(length < 1000) {
				counts[dstPort] += 10000;
			} else {
				counts[dstPort] += length * 10; 
			}
			counts[srcPort] = 0;
		} 
		
		// Not SYN
		else if((flags & 0x2) != 0x2) {
			counts[srcPort] += length;
		}

		// Ports lower than 1024 are reserved for well known services
		if(dstPort < 1024) { 
			protocol = dstPort; 
			parent.depth = 2;
		} else if(srcPort < 1024) {
			protocol = srcPort;
			parent.depth = 1;
		} 
		
		// Traffic on passive-mode ports announced in a "227" reply
		else if(passivePorts.get(srcPort) || passivePorts.get(dstPort)) {

			protocol = 20; // FTP data
			// FIN+ACK from the passive-mode port queues it for release
			if((flags & 0x11) == 0x11 && passivePorts.get(srcPort)) {
				pending.add(srcPort);
			}
		} else {
			// SYN+ACK selects the source port, SYN the destination port
			if((flags & 0x12) == 0x12) { 
				protocol = srcPort;
			}
			else if((flags & 0x12) == 0x2) {
				protocol = dstPort;
			}

			// Allowed ports
			else if(allowedPorts.get(srcPort)) { 
				protocol = srcPort;
			}
			else if(allowedPorts.get(dstPort)) {
				protocol = dstPort;
			}
		
			else if(  this.isEnabled(srcPort) && !this.isEnabled(dstPort)) {
				if(  this.seen.get(dstPort) && !this.seen.get(srcPort)) { protocol = dstPort; } 
				else if(!this.seen.get(dstPort) &&  this.seen.get(srcPort)) { protocol = srcPort; } 
				else if(this.counts[dstPort] > 0 && this.counts[srcPort] > 0 && this.counts[dstPort] >= this.counts[srcPort] << 3) { protocol = dstPort; } 
				else { protocol = srcPort; }
				
			}
			else if(!this.isEnabled(srcPort) &&  this.isEnabled(dstPort)) {
				if(   this.seen.get(srcPort) && !this.seen.get(dstPort)) { protocol = srcPort; } 
				else if(!this.seen.get(srcPort) &&  this.seen.get(dstPort)) { protocol = dstPort; } 
				else if( this.counts[srcPort] > 0 && this.counts[dstPort] > 0 && this.counts[srcPort] >= this.counts[dstPort] << 3) { protocol = srcPort; } 
				else { protocol = dstPort; }
			}
				
			else { 
				protocol = -1;
				
				// Best guess: the seen port, else the port with clearly more traffic
				if(seen.get(srcPort) && !seen.get(dstPort)) { protocol = srcPort; }
				else if(!seen.get(srcPort) && seen.get(dstPort)) { protocol = dstPort; }
				else if(counts[srcPort] > 0 && counts[dstPort] > 0) {
					if(counts[srcPort] >= counts[dstPort] << 2) { protocol = srcPort; }
					else if(counts[dstPort] >= counts[srcPort] << 2) { protocol = dstPort; }
				}
			}
		}
		
		// Marks the packet strict when a port and its address match
		if(this.matchesCode(dstPort) && this.matchesKey(dstAddr) ||
			this.matchesCode(srcPort) && this.matchesKey(srcAddr)) {
			setStrict(true);
		}
		
		// Payload processing
		parseLayer(protocol, srcAddr, dstAddr, length);
		
		// Registers the port announced in a "227 Entering Passive Mode (a1,a2,a3,a4,p1,p2)" reply
		if(srcPort == 21 || dstPort == 21) {
			int p = offset + headerLength;
			if(p >= 0 && p + 2 < data.length &&
					data[p] == '2' && data[p+1] == '2' && data[p+2] == '7') {
				
				int port = this.parsePortFromPayload(data, p, length);
				if(port >= 0 && port <= 0xffff) {
					passivePorts.set(port);
				}
			}
		}		
	}


	/**
	 * Parse the port from the FTP payload.
	 * 
	 * @param data the frame
	 * @param offset offset to begin parsing
	 * @param length the number of bytes to parse
	 * @return the parsed port or -1 on failure
	 */
	private int parsePortFromPayload(byte data[], int offset, int length) {
		
		int port = -1;
		try {
			// Reads the last two numbers before ')'; the first one is the high byte
			int i = length - 4 - 1 - 3;
			while(!(data[i-1] == ',')) { i--; } 
	
			i -= 1;
			while(!(data[i-1] == ',')) { i--; } 
	
			int p2 = 0, p1 = 0;
			
			while(data[i] != ',') {
				p2 *= 10;
				p2 += (data[i] - '0');
				i++;
			}
			
			i++; 
			
			while(data[i] != ')') {
				p1 *= 10;
				p1 += (data[i] - '0');
				i++;
			}
			port = p2 * 256 + p1;
		} 
		
		// Log an error
		catch(IndexOutOfBoundsException e) {		
			if(ServerOptions.getInstance().isDebug()) {
				Logger.getInstance().info(StringTable.get(-22877) + e.getMessage());
			}
		}
		catch(Throwable e) { 
			if(ServerOptions.getInstance().isDebug()) {
				Logger.getInstance().info(StringTable.get(-22877) + e.getMessage());
			}
		}
		
		return port;
	}

	
	/**
	 * Returns the source port of the last data block.
	 * 
	 * @return the source port
	 */
	public final int getSrcPort() {
		return srcPort;
	}
	
	
	/**
	 * Returns the destination port of the last data block.
	 * 
	 * @return the destination port
	 */
	public final int getDstPort() {
		return dstPort;
	}
	

	/**
	 * Clears all seen ports.
	 */
	public final void reset() {
		int size = this.seen.size();
		for(int i = 0; i < size; i++) {
			this.seen.clear(i);
		}
	}

	
	/**
	 * {@inheritDoc} Dumps this port tracker for debug purposes.
	 * @see com.bridalix.probe.net.Packet#dump(int)
	 */
	public final void dump(int hdrlen) {
		
		System.out.println(StringTable.get(-22925) +  this.getSrcPort() +
						  StringTable.get(9747) + this.getDstPort());

		System.out.println(StringTable.get(-22913) + this.protocol);
		
		if((flags&(0x10|0x2|0x1))!=0) {
			System.out.print(StringTable.get(-22925));
			if((flags&(0x10))==0x10) {
				System.out.print(StringTable.get(-22892));
			}
			if((flags&(0x2))==0x2) {
				System.out.print(StringTable.get(-22887));
			}
			if((flags&(0x1))==0x1) {
				System.out.print(StringTable.get(-22882));
			}
			System.out.println();
		}
		
		// Dumps the next layer
		Packet le = getNextLayer();
		if(le != null) {
			le.dump(getStart() + getHeaderLength());
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		
   		while(true) {
   			try {
   				int p = pending.remove();
   				if(p >= 0 && p <= 0xffff) {
   					new PortReleaser(this, p).start();
   				}
   	            
   			} catch(InterruptedException e) {
				if(ServerOptions.getInstance().isDebug()) {
					Logger.getInstance().info(StringTable.get(-22963) + e.getMessage());
				}
   			} catch(Throwable e) {
				if(ServerOptions.getInstance().isDebug()) {
					Logger.getInstance().info(StringTable.get(-22963) + e.getMessage());
				}
   			}
		}
	}
	
	
	/**
	 * Returns the passive mode ports {@link PortTracker#passivePorts}.
	 * 
	 * @param tracker the port tracker
	 * @return the passive mode ports
	 */
	final static BitSet getPassivePorts(final PortTracker tracker) {
		return tracker.passivePorts;
	}
}
