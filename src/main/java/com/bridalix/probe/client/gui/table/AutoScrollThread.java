/*
 * Runs one scroll action on a DataTable every 35ms, after a first wait of 250ms, for as long as
 * the table's auto-scroll slot holds this thread; putting another thread in that slot or clearing
 * it makes the loop end. The mode picks the action: 1 and 2 move the horizontal bar by 10, 3 and 4
 * move the first row by one, 5 and 6 move the horizontal bar by 30 plus its minimum toward its
 * page target, and 7 and 8 move the first row by a page toward the vertical page target. Every
 * step repaints the table, and the row modes (3, 4, 7, 8) also notify listeners.
 */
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
	 * The fields are assigned before start() so that run sees them; a mode outside 1 to 8 matches
	 * no case and the thread ends at once.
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
				sleep(250L);
				// The slot check is the only stop signal; the thread never clears the slot itself.
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					// Checked again after the sleep, because the slot may have changed during
					// those 35ms and a stale thread must not scroll.
					if (DataTable.autoScrollOf(table) == thread)
					{
						DataTable.horizontalScrollBarOf(table).setValue(DataTable.horizontalScrollBarOf(table).getValue() - 10);
						// Clamps at the left edge, for example a value of 4 becomes -6 and then 0.
						DataTable.horizontalScrollBarOf(table).setValue(Math.max(0, DataTable.horizontalScrollBarOf(table).getValue()));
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
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					if (DataTable.autoScrollOf(table) == thread)
					{
						// Visible width is the table width minus 3, minus 15 more when the
						// vertical bar shows; for example 400 wide with the bar gives 382.
						int viewWidth = this.table.getSize().width - 2 - 1;
						if (DataTable.verticalScrollBarOf(table).isVisible()) viewWidth -= 15;

						DataTable.horizontalScrollBarOf(table).setValue(DataTable.horizontalScrollBarOf(table).getValue() + 10);
						// Clamps at the right edge, for example a total width of 1000 with a view
						// of 382 caps the value at 620.
						DataTable.horizontalScrollBarOf(table).setValue(Math.min(DataTable.horizontalScrollBarOf(table).getValue(), DataTable.totalWidthOf(table) - viewWidth + 2));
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
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					// The row must be above 0, so the loop idles instead of stepping past the
					// first row.
					if (DataTable.autoScrollOf(table) == thread && this.table.getRow() > 0)
					{
						DataTable.decrementFirstRow(table);
						DataTable.setFirstRow(table, Math.max(this.table.getRow(), 0));
						this.table.repaint();
						// Event type 7 carries column -1 and the model's row index for the new
						// first table row.
						DataTable.notifyListeners(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getRow()), null));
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
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					// Steps only while more than a page of rows lies beyond the first row; with
					// 100 rows and a page of 20 it stops at row 80.
					if (DataTable.autoScrollOf(table) == thread && this.table.getModel().getVisibleRowCount() - this.table.getRow() > DataTable.pageSizeOf(table))
					{
						DataTable.incrementFirstRow(table);
						this.table.repaint();
						DataTable.notifyListeners(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getRow()), null));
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
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					// Keeps stepping left only while the page target lies left of the bar
					// position.
					if (DataTable.autoScrollOf(table) == thread && DataTable.horizontalScrollBarOf(table).getPageTarget() < DataTable.horizontalScrollBarOf(table).getPosition())
					{
						DataTable.horizontalScrollBarOf(table).setValue(DataTable.horizontalScrollBarOf(table).getValue() - (30 + DataTable.horizontalScrollBarOf(table).getMinimum()));
						DataTable.horizontalScrollBarOf(table).setValue(Math.max(0, DataTable.horizontalScrollBarOf(table).getValue()));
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
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					if (DataTable.autoScrollOf(table) == thread && DataTable.horizontalScrollBarOf(table).getPageTarget() >= DataTable.horizontalScrollBarOf(table).getPosition() + DataTable.horizontalScrollBarOf(table).getLength())
					{
						DataTable.horizontalScrollBarOf(table).setValue(DataTable.horizontalScrollBarOf(table).getValue() + 30 + DataTable.horizontalScrollBarOf(table).getMinimum());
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
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					if (DataTable.autoScrollOf(table) == thread && DataTable.verticalScrollBarOf(table).getPageTarget() < DataTable.verticalScrollBarOf(table).getPosition())
					{
						DataTable.subtractFromFirstRow(table, DataTable.pageSizeOf(table));
						// Clamps at row 0, for example row 5 with a page of 20 gives -15 and then
						// 0.
						DataTable.setFirstRow(table, Math.max(this.table.getRow(), 0));
						this.table.repaint();
						DataTable.notifyListeners(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getRow()), null));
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
				while (DataTable.autoScrollOf(table) == thread)
				{
					sleep(35L);
					if (DataTable.autoScrollOf(table) == thread && DataTable.verticalScrollBarOf(table).getPageTarget() > DataTable.verticalScrollBarOf(table).getPosition() + DataTable.verticalScrollBarOf(table).getThumbSize())
					{
						DataTable.addToFirstRow(table, DataTable.pageSizeOf(table));
						// Clamps so a full page stays visible; with 100 rows and a page of 20, row
						// 75 becomes 95 and then 80.
						DataTable.setFirstRow(table, Math.min(this.table.getRow(), this.table.getModel().getVisibleRowCount() - DataTable.pageSizeOf(table)));
						this.table.repaint();
						DataTable.notifyListeners(table, new TableEvent(this.table, 7, -1, this.table.getModel().getRowIndex(this.table.getRow()), null));
					}
				}
			}
			catch (final InterruptedException ex) {}
			break;
		}
	}
}
