/*
 * A server-mode value with one predefined event type, DEFAULT_EVENT, matched by value in
 * SlaveRegistry.
 */
package app.archive;

public class ServerEventType extends com.bridalix.probe.server.ServerMode
{
	public static final ServerEventType DEFAULT_EVENT = new ServerEventType(ResourceStrings.StringTable.getString(14668));

	protected ServerEventType(String value)
	{
		super(value);
	}
}
