/*
 * Base for command handlers whose handle call does nothing, which declare no required or optional
 * keys and are never disabled; subclasses state only whether they are persistent, shared and
 * asynchronous.
 */
package app.archive;

import java.io.OutputStream;

public abstract class LicenseBase implements com.bridalix.probe.api.CommandHandler
{
	public final void handle(final String command, final OutputStream out)
	{
	}
    
	protected String[] getRequiredKeys()
	{
		return null;
	}
    
	protected String[] getOptionalKeys()
	{
		return null;
	}
    
	public abstract boolean isPersistent();
    
	protected abstract boolean isShared();
    
	protected abstract boolean isAsync();

	public final boolean isDisabled()
	{
		return false;
	}
}
