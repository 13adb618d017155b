package app.archive;

/**
 * The state of a slave probe as the master sees it, also the type of its status report.
 */
public enum Mode {
	ZERO, PRIMARY, SECONDARY, TERTIARY, OFFLINE, REJECTED
}
