package app.archive;

/**
 * How a slave probe says it runs, as its run-mode reply names it.
 */
public enum RunMode {
	immediate, disabled, scheduled
}
