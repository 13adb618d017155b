package com.bridalix.probe.server;

/**
 * Types of the events the server posts on its session bus, as a typesafe enumeration: an
 * event carries the type's value, and listeners compare it with {@link #getValue()}.
 */
public class ServerMode {

	public static final ServerMode PRIMARY = new ServerMode("primary");

	public static final ServerMode SECONDARY = new ServerMode("secondary");

	public static final ServerMode TERTIARY = new ServerMode("tertiary");

	public static final ServerMode QUATERNARY = new ServerMode("quaternary");

	private final String value;

	protected ServerMode(String value) {
		this.value = value;
	}

	/** @return the value events of this type carry */
	public final String getValue() {
		return this.value;
	}

	/**
	 * @param type an event's type
	 * @return true if the type is this one's value, ignoring case
	 */
	public final boolean matchesIgnoreCase(String type) {
		return this.value.equalsIgnoreCase(type);
	}

	public final String toString() {
		return this.value;
	}
}
