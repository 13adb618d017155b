package com.bridalix.chart;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class ChartTexts {
	/** The table as an object. */
	public static final LookupStrings lookupStrings = new LookupStrings(), TABLE = lookupStrings;

	/** The nested form of this string table. */
	public static class LookupStrings {
		public static String get(int key) {
			return strings.Placeholder.of(key);
		}

		public static String lookup(int key) {
			return strings.Placeholder.of(key);
		}
	}
}
