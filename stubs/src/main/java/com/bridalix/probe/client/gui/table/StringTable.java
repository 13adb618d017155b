package com.bridalix.probe.client.gui.table;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class StringTable {
	/** The nested form of this string table. */
	public static class Lookup {
		public static String get(int key) {
			return strings.Placeholder.of(key);
		}

		public static String lookup(int key) {
			return strings.Placeholder.of(key);
		}
	}
}
