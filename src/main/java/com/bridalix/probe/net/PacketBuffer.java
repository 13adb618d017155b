package com.bridalix.probe.net;

/**
 * Represents a byte array buffer used to receive a packet.
 * 
 */
public class PacketBuffer {
    
	/** The data. */
    public byte[] data = new byte[2048]; 
    
    /** The length. */
    public int length; 
    
    /** The next buffer. */
    public PacketBuffer next; 

    
    /**
	 * Hex-dumps the contents of this buffer.
	 * 
	 * {@inheritDoc}
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		// Only the first length bytes are dumped, not the whole 2048-byte array.
		return Packet.hexDump(data, 0, length);
	}
}
