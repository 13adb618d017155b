package app.text;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class Strings {
	public static String get(int key) {
		return strings.Placeholder.of(key);
	}

}
