package app.archive;

/**
 * A capture interface the probe can start on.
 */
public class Connection {

	private final int id;

	private final String description;

	/**
	 * @param id the 1-based interface index the scheduler starts with
	 * @param description the interface's description
	 */
	public Connection(int id, String description) {
		this.id = id;
		this.description = description;
	}

	/** @return the 1-based interface index */
	public final int getId() {
		return this.id;
	}

	/** @return the interface's description */
	public final String getDescription() {
		return this.description;
	}
}
