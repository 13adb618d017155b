package com.bridalix.probe.client;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class Messages {
	/** The table as an object. */
	public static final MessageKeys keys = new MessageKeys();

	/** The nested form of this string table. */
	public static class MessageKeys {
		public static String get(int key) {
			return strings.Placeholder.of(key);
		}

		public static String getMessage(int key) {
			return strings.Placeholder.of(key);
		}
	}
}
