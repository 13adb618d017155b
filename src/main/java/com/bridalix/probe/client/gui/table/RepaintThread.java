package com.bridalix.probe.client.gui.table;

/**
 * This thread executes a delayed repaint: it counts the table's repaint
 * countdown down in steps of 100ms and repaints the table when the
 * countdown has run out, for as long as it is the table's repaint thread.
 */

class RepaintThread extends Thread
{
	private final DataTable table;

	RepaintThread(final DataTable table)
	{
		this.table = table;
	}

	@SuppressWarnings("synthetic-access")
	public final void run() 
	{
		try
		{
			final Thread thread = currentThread();
			while (DataTable.repaintThreadOf(table) == thread)
			{
				// Each round starts with an effectively endless countdown; it only runs out once
				// other code lowers it.
				DataTable.setTooltipDelay(table,Integer.MAX_VALUE);
				while (DataTable.tooltipDelayOf(table) > 0 && thread == DataTable.repaintThreadOf(table))
				{
					sleep(100L);
					DataTable.decreaseTooltipDelay(table,100);
				}
				// Repaints only if this is still the repaint thread, so a replaced thread leaves
				// without painting.
				if (thread == DataTable.repaintThreadOf(table))
				{
					DataTable.setTooltipShown(table, true);
					this.table.repaint();
				}
			}
		}
		catch (final InterruptedException ex) {}
	}
}
