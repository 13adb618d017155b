/*
 * A checked exception with only private constructors, so callers throw the shared GENERIC
 * instance.
 */
package app.archive;

public class ErrorSignal extends Exception {
	public static final ErrorSignal GENERIC = new ErrorSignal(StringTable.get(20693));
	
	private ErrorSignal() {
		super("");
	}
	
	private ErrorSignal(String signal) {
		super(signal);
	}
	
    private static final long serialVersionUID = 1L;
}
