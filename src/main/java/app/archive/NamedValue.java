/*
 * Wraps one non-blank name, matched case-insensitively; the constructor is private, so DEFAULT is
 * the only instance, and a blank name fails with a message that includes it.
 */
package app.archive;

import app.util.Preconditions;

public class NamedValue
{
	public static final NamedValue DEFAULT = new NamedValue(ResourceStrings.StringTable.getString(22227));

	private String name;

	private NamedValue(String name)
	{
		Preconditions.checkNotBlank(ResourceStrings.StringTable.getString(14679) + name, name);
		this.name = name;
	}

	public final boolean matchesName(final String name)
	{
		return this.name.equalsIgnoreCase(name);
	}

	public final String getName()
	{
		return name;
	}

	public final String toString()
	{
		return name;
	}
}
