package strings;

/**
 * Stand-in for the project's hidden string tables. The real texts are not shipped; every
 * string-table form of every part hands on here, and key k gives the placeholder "s" + k.
 * The result is interned, so one key gives the same object whichever form fetched it.
 */
public class Placeholder {
	/**
	 * Returns the placeholder text of a key.
	 *
	 * @param key the string table key
	 * @return "s" followed by the key, interned
	 */
	public static String of(int key) {
		return ("s" + key).intern();
	}

	/**
	 * Tells whether a name is a placeholder, that is, a hidden string the program handed to the
	 * JVM as the name of a property, charset or digest.
	 *
	 * @param name the name asked for
	 * @return true for "s" followed by a key
	 */
	public static boolean isPlaceholder(String name) {
		return name != null && name.matches("s-?[0-9]+");
	}
}
