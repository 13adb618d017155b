package com.bridalix.probe.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Starts the server the way README does, in its own JVM, from a document root of its own.
 */
public final class ServerProcess {

	/** The project's root; the tests run from target/probe. */
	static final File BASE = new File(System.getProperty("user.dir")).getAbsoluteFile().getParentFile().getParentFile();

	private ServerProcess() {
	}

	/**
	 * @return a new document root holding what the build puts into target/probe
	 */
	public static File newRoot(File dir) throws IOException {
		File[] built = new File(System.getProperty("user.dir")).listFiles();
		for (int i = 0; i < built.length; i++) {
			if (built[i].isFile()) {
				Files.copy(built[i].toPath(), new File(dir, built[i].getName()).toPath());
			}
		}
		return dir;
	}

	/**
	 * Starts Probe.main from the document root with the options given after -root.
	 */
	static Process start(File root, String... options) throws IOException {
		return start("com.bridalix.probe.server.Probe", root, options);
	}

	/**
	 * Runs the given main class the same way.
	 */
	static Process start(String main, File root, String... options) throws IOException {
		ArrayList command = new ArrayList(Arrays.asList(new String[] {
			System.getProperty("java.home") + "/bin/java",
			"@" + new File(BASE, "stubs/jvm.options"),
			"-Djava.security.properties=" + new File(BASE, "stubs/placeholder.security"),
			"-cp", System.getProperty("java.class.path"),
			main, "-root", root.getPath() + File.separator }));
		command.addAll(Arrays.asList(options));
		return new ProcessBuilder(command).directory(root).redirectErrorStream(true).start();
	}

	/** @return everything the process printed, once it has ended */
	static String output(Process process) throws IOException {
		return new String(readAll(process.getInputStream()), "ISO-8859-1");
	}

	/** @return a port free on loopback now */
	static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * Sends a request once the port accepts, and returns the whole answer.
	 */
	static String request(int port, String text) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				Socket socket = new Socket("127.0.0.1", port);
				socket.setSoTimeout(10000);
				OutputStream out = socket.getOutputStream();
				out.write(text.getBytes("ISO-8859-1"));
				out.flush();
				String answer = new String(readAll(socket.getInputStream()), "ISO-8859-1");
				socket.close();
				return answer;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) != -1;) {
			all.write(chunk, 0, n);
		}
		return all.toByteArray();
	}
}
