package com.bridalix.probe.client.gui.table;

/**
 * A thread that keeps scrolling the table while it is the table's scroll
 * thread - supports modes for scrolling left, right, up and down, by step
 * or by page.
 */

class AutoScrollThread extends Thread
{
	private final DataTable table;
	private int mode;

	/**
	 * The thread starts itself here, so the caller must make it the table's scroll thread right
	 * after construction or the loop ends at its first check.
	 */
	public AutoScrollThread(final DataTable t, final int m)
	{
		table = t;
		mode = m;
		start();
	}

	public final void run() 
	{
		switch (mode)
		{
		case 1:
			try
			{
				final Thread thread = currentThread();
				// The first step waits 250ms before repeating, so a short press does not start
				// scrolling at once.
				sleep(250L);
				// Scrolling stops once the table names another scroll thread or none, so replacing
				// the thread is enough to cancel it.
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					// Rechecked after the sleep because the table may have handed scrolling to
					// another thread while this one slept.
					if (DataTable.getScrollThread(table) == thread)
					{
						DataTable.getHorizontalScroll(table).setValue(DataTable.getHorizontalScroll(table).getValue() - 10);
						// Clamps at zero so a step of 10 near the left edge cannot give a negative
						// offset.
						DataTable.getHorizontalScroll(table).setValue(Math.max(0, DataTable.getHorizontalScroll(table).getValue()));
						this.table.repaint();
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		case 2:
			try
			{
				final Thread thread = currentThread();
				sleep(250L);
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					if (DataTable.getScrollThread(table) == thread)
					{
						// Visible width inside the border, minus 15 when the vertical scrollbar
						// takes room; for a width of 300 that is 297, or 282 with the bar.
						int awt = this.table.getSize().width - 2 - 1;
						if (DataTable.getVerticalScroll(table).isVisible()) awt -= 15;

						DataTable.getHorizontalScroll(table).setValue(DataTable.getHorizontalScroll(table).getValue() + 10);
						// Caps the offset so the last column stays at the right edge, e.g. content
						// 500 and view 282 give at most 220.
						DataTable.getHorizontalScroll(table).setValue(Math.min(DataTable.getHorizontalScroll(table).getValue(), DataTable.getContentWidth(table) - awt + 2));
						this.table.repaint();
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		case 3:
			try
			{
				final Thread thread = currentThread();
				sleep(250L);
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					// Only steps while the top row is above zero, so holding past the top fires no
					// further events.
					if (DataTable.getScrollThread(table) == thread && this.table.getTopRow() > 0)
					{
						DataTable.decrementTopRow(table);
						DataTable.setTopRow(table, Math.max(this.table.getTopRow(), 0));
						this.table.repaint();
						DataTable.fireEvent(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getTopRow()), null));
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		case 4:
			try
			{
				final Thread thread = currentThread();
				sleep(250L);
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					// Only steps while more rows remain below the top row than fit on a page.
					if (DataTable.getScrollThread(table) == thread && this.table.getModel().getVisibleRowCount() - this.table.getTopRow() > DataTable.getPageSize(table))
					{
						DataTable.incrementTopRow(table);
						this.table.repaint();
						DataTable.fireEvent(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getTopRow()), null));
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		case 5:
			try
			{
				final Thread thread = currentThread();
				sleep(250L);
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					// Page scrolling goes on only while the scrollbar position is still below its
					// limit.
					if (DataTable.getScrollThread(table) == thread && DataTable.getHorizontalScroll(table).getPosition() < DataTable.getHorizontalScroll(table).getLimit())
					{
						DataTable.getHorizontalScroll(table).setValue(DataTable.getHorizontalScroll(table).getValue() - (30 + DataTable.getHorizontalScroll(table).getIncrement()));
						DataTable.getHorizontalScroll(table).setValue(Math.max(0, DataTable.getHorizontalScroll(table).getValue()));
						this.table.repaint();
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		case 6:
			try
			{
				final Thread thread = currentThread();
				sleep(250L);
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					if (DataTable.getScrollThread(table) == thread && DataTable.getHorizontalScroll(table).getPosition() >= DataTable.getHorizontalScroll(table).getLimit() + DataTable.getHorizontalScroll(table).getExtent())
					{
						DataTable.getHorizontalScroll(table).setValue(DataTable.getHorizontalScroll(table).getValue() + 30 + DataTable.getHorizontalScroll(table).getIncrement());
						this.table.repaint();
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		case 7:
			try
			{
				final Thread thread = currentThread();
				sleep(250L);
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					if (DataTable.getScrollThread(table) == thread && DataTable.getVerticalScroll(table).getPosition() < DataTable.getVerticalScroll(table).getLimit())
					{
						DataTable.setRowOffsetUp(table, DataTable.getPageSize(table));
						DataTable.setTopRow(table, Math.max(this.table.getTopRow(), 0));
						this.table.repaint();
						DataTable.fireEvent(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getTopRow()), null));
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		case 8:
			try
			{
				final Thread thread = currentThread();
				sleep(250L);
				while (DataTable.getScrollThread(table) == thread)
				{
					sleep(35L);
					if (DataTable.getScrollThread(table) == thread && DataTable.getVerticalScroll(table).getPosition() > DataTable.getVerticalScroll(table).getLimit() + DataTable.getVerticalScroll(table).getExtent())
					{
						DataTable.setRowOffsetDown(table, DataTable.getPageSize(table));
						// Keeps the top row no lower than one page before the last visible row.
						DataTable.setTopRow(table, Math.min(this.table.getTopRow(), this.table.getModel().getVisibleRowCount() - DataTable.getPageSize(table)));
						this.table.repaint();
						DataTable.fireEvent(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getTopRow()), null));
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		}
	}
}
