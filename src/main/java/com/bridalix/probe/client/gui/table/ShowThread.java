/*
 * Calls table.reload(true) once on its own thread, then ends.
 */
package com.bridalix.probe.client.gui.table;

/*
 * This thread reloads the table.
 */

class ShowThread extends Thread
{
	private final DataTable table;

	ShowThread( final DataTable table)
	{
		this.table = table;
	}

	public final void run() 
	{
		this.table.reload(true);
	}
}
