package com.bridalix.chart;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class StringTable {
	/** The table as an object. */
	public static final StringTable INSTANCE = new StringTable(), DEFAULT = INSTANCE;

	public static String get(int key) {
		return strings.Placeholder.of(key);
	}

}
