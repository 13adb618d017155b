/*
 * Holds packet buffers in a singly linked FIFO threaded through each buffer's next field and
 * guarded by the queue's monitor. add appends a buffer and wakes any waiters, and remove blocks
 * until a buffer is available.
 */
package com.bridalix.probe.server;

import com.bridalix.probe.net.PacketBuffer;

/**
 * Thread-safe, producer-consumer queue for packet buffers.
 */
class PacketQueue {
	private PacketBuffer head;
	private PacketBuffer tail;
	private int size;
	private final ProbeEngine owner;

	public PacketQueue(ProbeEngine owner) {
		this(owner, 0);
	}

	public PacketQueue(ProbeEngine owner, int minSize) {
		this.owner = owner;
		for (int i = 0; i < minSize; ++i) {
			// Pre-fills the queue with minSize fresh buffers.
			add(new PacketBuffer());
		}
	}

	public synchronized final void add(PacketBuffer buffer) {
		// Clears any stale link left by remove, which does not null first.next.
		buffer.next = null;
		if (head == null) {
			head = tail = buffer;
		} else {
			tail.next = buffer;
		}
		tail = buffer;
		++size;
		notifyAll();
	}

	public synchronized final PacketBuffer remove() {
		while (head == null) {
			try {
				// Interrupts are swallowed, so remove keeps waiting until a buffer arrives.
				wait();
			} catch (InterruptedException exc) {}
		}
		PacketBuffer first = head;
		head = first.next;
		--size;
		return first;
	}

	public synchronized final int getSize() {
		return size;
	}
}
