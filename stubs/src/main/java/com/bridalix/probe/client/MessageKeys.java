package com.bridalix.probe.client;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class MessageKeys {
	public static String get(int key) {
		return strings.Placeholder.of(key);
	}

	public static String getMessage(int key) {
		return strings.Placeholder.of(key);
	}

}
