/*
 * Checked exception whose only state is the message passed to Exception.
 */
package com.bridalix.probe.alarm;

public class AlarmException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AlarmException(String message)
    {
        super(message);
    }
}
