package com.bridalix.probe.client.gui.table;

import java.util.EventListener;

/**
 * An interface implemented by objects that can listen in to certain
 * events that occur in the DataTable.
 */

public interface TableListener extends EventListener
{
	/**
	 * Called for each event that the table fires.
	 */
	public void onEvent( TableEvent e );	
}
