package com.bridalix.probe.server;

import ResourceStrings.ProjectEvent;
import ResourceStrings.ProjectListener;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * The server's event bus. Listeners are added once; every event posted is
 * handed to each of them, in the order they were added, on the thread that
 * posts it. The bus also keeps the listeners registered for the events of a
 * remote server (a slave probe), by that server's address and port.
 */
public class ServerSession {

	private static ServerSession instance = new ServerSession();

	private Vector listeners = new Vector();

	private Vector remotes = new Vector();

	private ServerSession() {
	}

	/**
	 * Returns the event bus, which is created when the class loads.
	 * 
	 * @throws IOException
	 *             declared for the callers, which handle a bus that cannot be
	 *             reached; this bus always can
	 */
	public static final ServerSession getInstance() throws IOException {
		return instance;
	}

	/**
	 * Adds a listener; a listener already added is not added again.
	 */
	public final void addListener(ProjectListener listener) {
		synchronized (this.listeners) {
			if (listener != null && !this.listeners.contains(listener)) {
				this.listeners.addElement(listener);
			}
		}
	}

	/**
	 * Hands the event to every listener.
	 */
	public final void post(ProjectEvent event) {
		Object[] all;
		synchronized (this.listeners) {
			all = this.listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((ProjectListener) all[i]).handleEvent(event);
		}
	}

	/**
	 * Registers a listener for the events of the server at the given address and
	 * port; registering it again for the same server changes nothing.
	 */
	public final void registerRemote(ProjectListener listener,
			InetAddress address, int port) {
		synchronized (this.remotes) {
			if (!isRegistered(listener, address, port)) {
				this.remotes.addElement(new Object[] { listener, address, new Integer(port) });
			}
		}
	}

	/**
	 * Returns true if the listener is registered for the events of the server at
	 * the given address and port.
	 */
	public final boolean isRegistered(ProjectListener listener,
			InetAddress address, int port) {
		synchronized (this.remotes) {
			for (int i = 0; i < this.remotes.size(); i++) {
				Object[] remote = (Object[]) this.remotes.elementAt(i);
				if (remote[0] == listener && remote[1].equals(address)
						&& ((Integer) remote[2]).intValue() == port) {
					return true;
				}
			}
		}
		return false;
	}
}
