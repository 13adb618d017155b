/*
 * Paints a header strip for a ResultTable: a white background, then for each column a
 * grid-coloured outline and the model's footer text placed by TableCell.alignText. The cell edges
 * come from each column's index value, shifted left by the shared ScrollState value, so the header
 * follows horizontal scrolling. getBounds returns the same Rectangle object each time, so callers
 * can place the header by changing it.
 */
package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import strings.StringTable;

/**
 * This class represents a header row of column cells in a DataTable.
 */

public class ColumnHeader extends TableCell
{
	private Rectangle bounds = new Rectangle();
	private ScrollState scroll;

	public ColumnHeader( final ResultTable model, final ScrollState scroll )
	{
		super( model );
		Preconditions.checkNotNullWithMessage( StringTable.get( 6972 ), scroll );
		this.scroll = scroll;
	}

	public final Rectangle getBounds()
	{
		return bounds;
	}

	public final boolean isFrozenAt( final int columnIndex )
	{
		// -1 asks whether any column is frozen; any value below -1 or at or past the column count
		// throws.
		Preconditions.checkArgumentWithMessage( StringTable.get( 2279 ) + columnIndex, columnIndex >= -1 && columnIndex < getModel().getColumnCount() );
		if ( columnIndex == -1 )
		{
			for ( int i = 0; i < getModel().getColumnCount(); i++ )
				if ( getColumn( i ).isFrozen() ) return true;
			return false;
		}
		else return getColumn( columnIndex ).isFrozen();
	}

	/** Paints this table heading. */

	public final void paint( final Graphics g )
	{
		if ( g == null ) return;

		// Paint an empty table heading

		g.setClip( getBounds() );
		g.setColor( Color.white );
		g.fillRect( getBounds().x, getBounds().y, getBounds().width, getBounds().height );

		// Paint each column header

		Rectangle columnSizeBounds = new Rectangle();
		columnSizeBounds.y = getBounds().y;
		columnSizeBounds.height = getBounds().height;
		Rectangle position = new Rectangle();
		FontMetrics fontmetrics = g.getFontMetrics();
		for ( int i = 0; i < getModel().getColumnCount(); i++ )
		{
			if ( i > 0 )
			{
				// Each column's index serves as its right edge, so cell i runs from the edge of
				// column i-1 to its own; edges at 100 and 180 with scroll 30 give x 70 and width
				// 80.
				columnSizeBounds.x = getColumn( i - 1 ).getIndex() - scroll.getValue();
				columnSizeBounds.width = getColumn( i ).getIndex() - getColumn( i - 1 ).getIndex();
			}
			else
			{
				// The first cell starts at x 3 minus the scroll value, since the new Rectangle
				// starts at x 0.
				columnSizeBounds.x += 3 - scroll.getValue();
				columnSizeBounds.width = getColumn( 0 ).getIndex() - getBounds().x + 1;
			}

			// The extra pixel of clip height keeps the bottom border line inside the drawn area.
			g.setClip( columnSizeBounds.x, columnSizeBounds.y, columnSizeBounds.width, columnSizeBounds.height + 1 );
			g.setColor( gridColor );
			g.drawRect( columnSizeBounds.x - 1, columnSizeBounds.y, columnSizeBounds.width, columnSizeBounds.height );

			// Paint the footer text
			final String text = getModel().getFooter( i );
			if ( text != null )
			{
				alignText( text, columnSizeBounds, position, 0, i, fontmetrics );
				g.setColor( Color.gray );
				// One pixel narrower than the cell, so text does not draw over the right grid
				// line.
				g.setClip( columnSizeBounds.x, columnSizeBounds.y, columnSizeBounds.width - 1, columnSizeBounds.height + 1 );
				g.drawString( text, position.x, position.y );
			}
		}
	}
}
