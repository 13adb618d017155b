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
}
