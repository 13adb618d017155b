package com.bridalix.probe.api;

import java.io.OutputStream;

/**
 * Represents a class capable of executing management commands.
 * 
 */
public interface CommandHandler {

	/**
	 * Executes a management command.
	 * 
	 * @param name
	 *            the command name
	 * @param out
	 *            an output stream in which to send results
	 */
	void handle(String name, OutputStream out);

}
