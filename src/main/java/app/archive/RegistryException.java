package app.archive;

public class RegistryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RegistryException(String msg) {
		super(msg);
	}
}
