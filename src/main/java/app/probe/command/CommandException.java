package app.probe.command;

import ResourceStrings.StringTable;

/**
 * Signals an error in the execution of a command request.
 *
 * @file CommandException.java
 */
public class CommandException extends Exception {
	private static final long serialVersionUID = 1L;
	/** Common exceptions **/
    public static final CommandException UNKNOWN_COMMAND    = new CommandException(StringTable.get(-21503));
    /**
     * Shared instances whose stack trace is captured once at class load, not where they are
     * thrown. The private constructor permits no others.
     */
    public static final CommandException MISSING_PARAMETER  = new CommandException(StringTable.get(-21478));
    public static final CommandException INVALID_VALUE      = new CommandException(StringTable.get(-21455));

    /** 
     * Constructs the command exception.
    **/
    private CommandException(String message) { super(message); }
}
