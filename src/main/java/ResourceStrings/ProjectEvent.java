package ResourceStrings;

import app.archive.NamedValue;

/**
 * An event on the server's event bus ({@link com.bridalix.probe.server.ServerSession}).
 * It carries a type, which listeners compare with the values they know, and a payload.
 * The type is a text or a {@link NamedValue}; an event typed by a named value is about
 * the entry its payload names under that root, every other event is not about an entry.
 */
public class ProjectEvent {

	private final Object type;

	private final Object payload;

	/**
	 * Creates an event.
	 * 
	 * @param type
	 *            the type of the event
	 * @param payload
	 *            the payload, may be null
	 */
	public ProjectEvent(Object type, Object payload) {
		this.type = type;
		this.payload = payload;
	}

	/**
	 * Returns the type of this event as text.
	 */
	public final String getType() {
		return this.type != null ? this.type.toString() : null;
	}

	/**
	 * Returns the name of this event, which is its type.
	 */
	public final String getName() {
		return getType();
	}

	/**
	 * Returns the payload of this event.
	 */
	public final Object getPayload() {
		return this.payload;
	}

	/**
	 * Returns the path of the entry this event is about, that is its payload.
	 */
	public final Object getPath() {
		return this.payload;
	}

	/**
	 * Returns the name of the entry this event is about, or null if the payload
	 * is not a text.
	 */
	public final String getFileName() {
		return this.payload instanceof String ? (String) this.payload : null;
	}

	/**
	 * Returns true unless this event is about an entry under a root, that is
	 * unless its type is a {@link NamedValue}.
	 */
	public final boolean isDirectory() {
		return !(this.type instanceof NamedValue);
	}

	/**
	 * Returns the address of the server that raised this event, if another
	 * server did; null, since every event here is raised on this server.
	 */
	public final String getData() {
		return null;
	}

	/**
	 * Returns true if another server raised this event; false, since every
	 * event here is raised on this server.
	 */
	public final boolean isRemote() {
		return false;
	}

	/**
	 * Returns false: the bus hands every event to every listener, and no
	 * listener consumes it.
	 */
	public final boolean isConsumed() {
		return false;
	}
}
