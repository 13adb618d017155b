package app.archive;

/**
 * Callers throw one of the two shared constant instances or one with its own message.
 */
public class ArchiveException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final ArchiveException ERROR_ONE = new ArchiveException(ResourceStrings.StringTable.getString(-21595));

	public static final ArchiveException ERROR_TWO = new ArchiveException(ResourceStrings.StringTable.getString(-21556));

	public ArchiveException(String message)
	{
		super(message);
	}
}
