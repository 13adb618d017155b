/*
 * Reports platform facts: an integer code picked by prefix-matching upper-cased system properties,
 * a system property with a fallback, and heap bytes in use.
 */
package com.bridalix.probe.util;

public class SystemInfo {
	public static final int getOsType() {
		// First match wins, so each two-property test must stay ahead of its one-property
		// fallback: a first property starting with the -11968 string gives 8 if the second matches
		// -11958, else 1; no match gives -1.
		if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11968))
				&& System.getProperty(StringTable.get(-11966)).toUpperCase()
						.startsWith(
								StringTable.get(-11958))) {
			return 8;
		} else if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11968))) {
			return 1;
		} else if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11952))) {
			return 2;
		} else if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11950))
				&& System.getProperty(StringTable.get(-11966)).toUpperCase()
						.startsWith(StringTable.get(-11946))) {
			return 4;
		} else if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11950))) {
			return 3;
		} else if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11940))
				&& System.getProperty(StringTable.get(-11966)).toUpperCase()
						.startsWith(StringTable.get(-11936))) {
			return 6;
		} else if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11940))) {
			return 5;
		} else if (System.getProperty(StringTable.get(-11976)).toUpperCase()
				.startsWith(StringTable.get(-11931))) {
			return 7;
		}
		return -1;
	}

	public static final String getPropertyWithDefault() {
		String property = System.getProperty(StringTable.get(3337));
		// A missing or whitespace-only value falls back to the default table string.
		if (property == null || property.trim().length() == 0) {
			property = StringTable.get(3352);
		}
		return property;
	}

	public static final long getUsedMemory() {
		Runtime runtime = Runtime.getRuntime();
		if (runtime != null) {
			// Heap allocated to the JVM minus the free part of it, in bytes.
			return (runtime.totalMemory() - runtime.freeMemory());
		}
		return 0;
	}
}
