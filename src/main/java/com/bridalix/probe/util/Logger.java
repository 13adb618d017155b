package com.bridalix.probe.util;

import com.bridalix.probe.server.ServerOptions;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Logging mechanism.
*/
public class Logger {

	private static String logFilePath;
	
	/** Singleton instance of logger. */
	private static Logger instance = new Logger();
    /**
	 * Current logging level.
	 * @see #getLogLevel
	 */
	private int logLevel;

    /**
     * A private constructor to prevent instantiation outside <tt>Singleton</tt> instance.
	 * Logging level will be set by default to {@code 3}.
     */
	private Logger() {
		// Guards against a second construction; the static initializer is the only caller that
		// passes this check.
		if (instance != null)
			throw new IllegalStateException(strings.StringTable.getString(-10386));

		instance = this;

		logLevel = 3;
		// The path depends on ServerOptions, so that singleton must be ready before this class is
		// loaded.
		logFilePath = ServerOptions.getInstance().getDocumentRootPath() + strings.StringTable.getString(2208);
	}


    /**
     * Returns singleton instance of <tt>Logger</tt>.
     */
    public final static Logger getInstance() { return instance; }


	/**
	 * Returns current logging level.
	 *
	 * @return current logging level.
	 */
	public final int getLogLevel() {
		return logLevel;
	}


	/**
	 * Logs given info.
	 *
	 * @param info description of logged event.
	 * @see #log.
	 * @throws IllegalArgumentException
	 */
	public final void info(String info) {
		log(3, info);
	}

	/**
	 * Logs given info. Only events that are below or equal to {@link #logLevel}
	 * will be logged.
	 *
	 * @param level level of logged event.
	 * @param info description of logged event.
	 * @throws IllegalArgumentException
	 */
    public final void log(int level, String info) {
		// The level is validated before the empty message check, so a bad level throws even for
		// empty text.
		checkLevel(level);
		if (info == null || info.trim().length() == 0)
			return;
		// Level 0 turns logging off; otherwise a message is logged only when its level is at or
		// below the current level, so with level 3, 4 is dropped.
		if (getLogLevel() == 0 || level > getLogLevel())
			return;

        SimpleDateFormat formatter = new SimpleDateFormat(
			strings.StringTable.getString(7630));

		String date = formatter.format(new Date());
		info = date + strings.StringTable.getString(7650) + info;
		
		// The file and UDP outputs run only on the OS types 1 and 8; the console line is always
		// printed.
		if (SystemInfo.getOsType() == 1 || SystemInfo.getOsType() == 8) {
			try {
				writeFile(logFilePath, level, info);
				// If writing the file fails, the UDP send is skipped, and both failures are
				// ignored.
				sendUdp(level, info);
			} catch (IOException e) {	
			}
		}
	    System.out.println(info);
	}

	/**
	 * Sends UDP packet of log data.
	 * @param level
	 * @param logInfo
	 * @throws IOException
	 */
	private void sendUdp(int level, String logInfo) throws IOException {
		InetAddress address = InetAddress.getByName(strings.StringTable.getString(5710));
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] data = logInfo.getBytes();
			DatagramPacket packet = new DatagramPacket(data, data.length, address, 7030);
			if (packet != null)
				socket.send(packet);
		} finally {
			// If the socket could not be created, this close throws a NullPointerException that
			// hides the first error.
			socket.close();
		}
	}

	private void writeFile(String filePath, int level, String logInfo) throws IOException {
		if (filePath == null || filePath.trim().length() == 0)
			return;            
		PrintWriter out = null;
		try {
			// Opened in append mode with autoflush and closed on each call, so every line reaches
			// the file at once.
			out = new PrintWriter(new BufferedWriter(new FileWriter(filePath, true)), true);
			out.println(logInfo);
		} finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Checks whether given level is allowed.
	 *
	 * @throws IllegalArgumentException if {@code level} is not allowed.
	 */
	private void checkLevel(int level) {
		// Only levels 0 to 4 are accepted.
		switch (level) {
        case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			break;
		default:
			throw new IllegalArgumentException(strings.StringTable.getString(7652) + level);
		}
	}
}
