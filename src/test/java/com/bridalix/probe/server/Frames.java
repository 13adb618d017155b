package com.bridalix.probe.server;

import java.nio.ByteBuffer;

/**
 * Frames for replay. Host n has MAC 00:1b:21:00:00:n and IP 192.0.2.n; host 255 is broadcast.
 */
public final class Frames {

	private Frames() {
	}

	public static byte[] frame(int src, int dst, int type, byte[] body) {
		return ByteBuffer.allocate(14 + body.length).put(mac(dst)).put(mac(src)).putShort((short) type).put(body).array();
	}

	static byte[] mac(int host) {
		return host == 255 ? new byte[] { -1, -1, -1, -1, -1, -1 } : new byte[] { 0, 0x1b, 0x21, 0, 0, (byte) host };
	}

	static long ip(int host) {
		return 0xc0000200L | host;
	}

	static byte[] ipFrame(int src, int dst, int protocol, ByteBuffer transport) {
		byte[] t = transport.array();
		return frame(src, dst, 0x800, ByteBuffer.allocate(20 + t.length).putShort((short) 0x4500)
			.putShort((short) (20 + t.length)).putInt(0).put((byte) 64).put((byte) protocol).putShort((short) 0)
			.putInt((int) ip(src)).putInt((int) ip(dst)).put(t).array());
	}

	static byte[] udp(int src, int dst, int srcPort, int dstPort, int payload) {
		return ipFrame(src, dst, 17, ByteBuffer.allocate(8 + payload).putShort((short) srcPort)
			.putShort((short) dstPort).putShort((short) (8 + payload)));
	}

	static byte[] tcp(int src, int dst, int srcPort, int dstPort, int flags, int payload) {
		return ipFrame(src, dst, 6, ByteBuffer.allocate(20 + payload).putShort((short) srcPort)
			.putShort((short) dstPort).putLong(0).put((byte) 0x50).put((byte) flags));
	}

	/** A broadcast ARP request, padded to 60 bytes. */
	static byte[] arp(int sender, int target) {
		return frame(sender, 255, 0x806, ByteBuffer.allocate(46).putLong(0x0001080006040001L).put(mac(sender))
			.putInt((int) ip(sender)).put(new byte[6]).putInt((int) ip(target)).array());
	}
}
