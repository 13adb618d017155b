package web;

import com.bridalix.probe.util.NetAddressUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A small TCP request server. The port is bound when the server is
 * constructed, so a port in use fails there. {@link #start()} runs the accept
 * loop on its own thread; each connection is read with
 * {@link #readRequest(Socket)} and answered on a thread of its own: a request
 * with a body (see {@link NetAddressUtil#hasPrefix(String)}) by
 * {@link #serveRequest(String, Socket)}, any other by
 * {@link #writeResponse(String, Socket)}.
 */
public abstract class BaseServer implements Runnable {

	private final ServerSocket serverSocket;

	private Thread acceptThread;

	/**
	 * Binds the server to a port on all local addresses.
	 * 
	 * @param port
	 *            the TCP port
	 * @throws IOException
	 *             if the port cannot be bound
	 */
	protected BaseServer(int port) throws IOException {
		this.serverSocket = new ServerSocket(port);
	}

	/**
	 * Starts the accept loop on its own thread, which keeps the program running.
	 * Further calls do nothing.
	 */
	public final synchronized void start() {
		if (this.acceptThread == null) {
			this.acceptThread = new Thread(this);
			this.acceptThread.start();
		}
	}

	/**
	 * The accept loop; it ends when the server socket fails.
	 */
	public final void run() {
		while (true) {
			final Socket socket;
			try {
				socket = this.serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			Thread worker = new Thread() {
				public void run() {
					answer(socket);
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	/**
	 * Reads one request from the socket, answers it and closes the socket.
	 */
	private void answer(Socket socket) {
		try {
			String request = readRequest(socket);
			if (request != null) {
				if (NetAddressUtil.hasPrefix(request)) {
					serveRequest(request, socket);
				} else {
					writeResponse(request, socket);
				}
			}
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads a request from the socket.
	 * 
	 * @return the request text, or null if nothing could be read
	 */
	public abstract String readRequest(Socket s);

	/**
	 * Answers a request without a body, by its path.
	 */
	public abstract void writeResponse(String request, Socket s);

	/**
	 * Answers a request that carries a body.
	 */
	public abstract void serveRequest(String request, Socket s);
}
