package app.archive;

/**
 * The constructor is private, so callers throw one of the two shared constant instances.
 */
public class ArchiveException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final ArchiveException ERROR_ONE = new ArchiveException(ResourceStrings.StringTable.getString(-21595));

	public static final ArchiveException ERROR_TWO = new ArchiveException(ResourceStrings.StringTable.getString(-21556));

	private ArchiveException(String message)
	{
		super(message);
	}
}
