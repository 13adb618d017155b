package util;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class Messages {
	public static String get(int key) {
		return strings.Placeholder.of(key);
	}

}
