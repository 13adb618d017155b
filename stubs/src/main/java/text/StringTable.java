package text;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class StringTable {
	public static String get(int key) {
		return strings.Placeholder.of(key);
	}

	public static String getString(int key) {
		return strings.Placeholder.of(key);
	}

	public static String decode(int key) {
		return strings.Placeholder.of(key);
	}

	public static String lookup(int key) {
		return strings.Placeholder.of(key);
	}

}
