package com.bridalix.probe.client;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class StringTable {
	/** The table as an object. */
	public static final StringTable instance = new StringTable();

	public static String get(int key) {
		return strings.Placeholder.of(key);
	}

}
