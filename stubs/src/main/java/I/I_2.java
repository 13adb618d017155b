package I;

/**
 * Stand-in: the project's string table under this name. Every lookup hands on to {@link strings.Placeholder}.
 */
public class I_2 {
	public static String I(int key) {
		return strings.Placeholder.of(key);
	}

}
