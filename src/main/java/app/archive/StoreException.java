package app.archive;

/**
 * Signals that the labelled resources of an account cannot be read or changed, for example
 * because the request carries no valid session.
 */
public class StoreException extends Exception
{
	private static final long serialVersionUID = 1L;

	public StoreException(String message)
	{
		super(message);
	}
}
