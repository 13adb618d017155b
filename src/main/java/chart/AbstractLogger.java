package chart;

import log.LogSink;

import com.bridalix.probe.util.Logger;

public abstract class AbstractLogger implements LogSink {

/**
 * Logs the specified message.
 *
 * @param message message to log
 */
protected final void log(String message) {
	Logger.getInstance().info(message);
}

}
