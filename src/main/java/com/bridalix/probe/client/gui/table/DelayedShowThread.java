package com.bridalix.probe.client.gui.table;

/*
 * Waits 200ms and then starts loading the table, unless another thread
 * has become the table's show thread in the meantime.
 */

class DelayedShowThread extends Thread
{
	private final DataTable table;


	DelayedShowThread(final DataTable table)
	{
		this.table = table;
	}

	public final void run() 
	{
		try
		{
			final Thread thread = currentThread();
			sleep(200L);
			// Loads only if no newer show thread took over during the 200ms wait, so quick
			// repeated requests lead to a single load.
			if (thread == DataTable.loaderThreadOf(table))
				this.table.startLoad(true);
		}
		catch (final InterruptedException ex) {}
	}
}
