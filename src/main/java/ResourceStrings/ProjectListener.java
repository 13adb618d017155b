package ResourceStrings;

/**
 * Receives the events posted on the server's event bus
 * ({@link com.bridalix.probe.server.ServerSession}).
 */
public interface ProjectListener {

	/**
	 * Called once for each event posted on the bus, or received from a remote
	 * server this listener is registered with.
	 * 
	 * @param event
	 *            the event
	 */
	void handleEvent(ProjectEvent event);

}
