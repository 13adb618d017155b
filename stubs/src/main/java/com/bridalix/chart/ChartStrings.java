package com.bridalix.chart;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class ChartStrings {
	/** The nested form of this string table. */
	public static class StringTable {
		public static String get(int key) {
			return strings.Placeholder.of(key);
		}
	}
}
