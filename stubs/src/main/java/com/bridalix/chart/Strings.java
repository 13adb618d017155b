package com.bridalix.chart;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class Strings {
	/** The nested form of this string table. */
	public static class StringTable {
		public static String get(int key) {
			return strings.Placeholder.of(key);
		}
	}

	/** The nested form of this string table. */
	public static class LookupStrings {
		public static String text(int key) {
			return strings.Placeholder.of(key);
		}
	}
}
