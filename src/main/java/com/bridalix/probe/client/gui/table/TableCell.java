package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import strings.StringTable;

/**
 * This base class is responsible for computing the size of text and for
 * drawing text inside a cell.
 */

public class TableCell
{
	protected static final Color gridColor = new Color( 0xcfcfce );

	private ResultTable model;

	protected TableCell()
	{
	}

	protected TableCell( final ResultTable m )
	{
		Preconditions.checkNotNullWithMessage( StringTable.get( 6990 ), m );
		model = m;
	}

	/** Returns the table model for this cell. */

	public final ResultTable getModel()
	{
		// Cells built with the no-argument constructor have no model, and any model access throws.
		if ( model == null )
			throw new IllegalStateException( StringTable.get( 2472 ) );
		return model;
	}
	
	/** Returns the column from the model for this table. */

	public final Column getColumn( final int index )
	{
		return getModel().getColumn( index );
	}

	/**
	 * Aligns a text string inside a given area according to the column's
	 * alignment and stores the aligned position of the text in position.
	 * @param text The text that is to be aligned.
	 * @param bounds The bounds where to align the text.
	 * @param position Receives the computed text boundaries.
	 * @param indent The number of pixels that the text is already
	 * offset.
	 * @param column The column index whose alignment setting is used.
	 * @param fm The font metrics used to measure the text.
	 */

	public final void alignText( final String text, final Rectangle bounds, final Rectangle position, final int indent, final int column, final FontMetrics fm )
	{
		if ( bounds == null || position == null ) return;

		position.width = text != null ? fm.stringWidth( text ) : 0;
		position.height = fm.getHeight();
		// Y is the text baseline, one descent above the bottom of the bounds.
		position.y = bounds.y + bounds.height - fm.getDescent();

		// A positive indent gets 2 extra pixels of gap; zero or negative indents are used as
		// given.
		final int nudge = indent > 0 ? indent + 2 : indent;
		switch ( getColumn( column ).getAlignment() )
		{
			case 0 :
				position.x = bounds.x + 3 + nudge;
				break;

			case 1 :
				position.x = bounds.x + bounds.width / 2 - position.width / 2;
				// Centred text that is wider than the cell starts at the left margin instead of
				// being cut on the left.
				position.x = Math.max( position.x, bounds.x + 3 + nudge );
				break;

			case 2 :
				position.x = bounds.x + bounds.width - position.width - 2 - nudge;
				// Right-aligned text that is too wide also falls back to the left margin, without
				// the indent.
				position.x = Math.max( position.x, bounds.x + 3 );
				break;
		}
	}

	/**
	 * Split a string on specified character. If the character is not in
	 * the string, the string is returned in a one-element array.
	 * @param s string to split into fields.
	 * @param ch fieldseparator.
	 * @return list of strings.
	 *
	 */

	public static final String[] split( final String s, final char ch )
	{
		String[] lines = null;
		if ( s != null && s.indexOf( ch ) == -1 )
		{
			lines = new String[ 1 ];
			lines[ 0 ] = s;
		}
		else if ( s != null )
		{
			// Counts fields: each separator adds one, and a trailing separator adds an empty last
			// field; for "a,b," that gives 3.
			int i = 1;
			int j = 0;
			final int k = s.length();
			while ( j >= 0 )
				if ( ( j = s.indexOf( ch, j ) ) != -1 && j != k - 1 )
				{
					i++;
					j++;
				}
				else if ( j == k - 1 )
				{
					j = -1;
					i++;
				}

			lines = new String[ i ];
			String s1 = null;
			int l = 0;
			for ( int i1 = 0; i1 < i; i1++ )
				if ( l < k && s.charAt( l ) == ch )
				{
					lines[ i1 ] = "";
					l++;
				}
				else
				{
					final int j1 = s.indexOf( ch, l + 1 );
					if ( j1 > 0 )
						s1 = s.substring( l, j1 );
					else
						s1 = s.substring( l );
					
					// Fields that begin or end with a newline are kept untrimmed; all others are
					// trimmed.
					if (s1 != null && s1.length() > 0 && (s1.charAt(0) == '\n' || s1.charAt(s1.length() - 1) == '\n'))
						lines[ i1 ] = s1;
					else
						lines[ i1 ] = s1.trim();

					l = j1 + 1;
				}

		}
		else
		{
			// A null string gives an empty array, not null.
			lines = new String[ 0 ];
		}
		return lines;
	}

	/**
	 * Measures the text box using specified fontmetrics and returns the
	 * minimal rectangle that can enclose the text.
	 */

	public static final Dimension measure( final String s, final FontMetrics fontmetrics )
	{
		final Dimension dimension = new Dimension();
		if ( s != null && fontmetrics != null )
		{
			final String[] lines = split( s, '\n' );
			if ( lines != null )
			{
				final int height0 = fontmetrics.getHeight();
				final int maxAscent0 = fontmetrics.getMaxAscent() + 1;
				// Each line takes its max ascent plus 1, and the last line adds the rest of the
				// font height; 3 lines with ascent 11 and height 15 give 3*12+3 = 39.
				dimension.height += maxAscent0 * lines.length;
				if ( lines.length >= 1 ) dimension.height += height0 - maxAscent0;
				for ( int i = 0; i < lines.length; i++ )
					if ( lines[ i ] != null && lines[ i ].length() > 0 )
						dimension.width = Math.max( dimension.width, fontmetrics.stringWidth( lines[ i ] ) );

			}
		}
		return dimension;
	}

	/** Draws text inside a box using the specified text alignment. */

	protected final void drawText( final Graphics g, final Rectangle bounds, final String text, final int alignment )
	{
		if ( g == null || text == null || bounds == null ) return;

		FontMetrics fontmetrics = g.getFontMetrics();
		String[] lines = split( text, '\n' );
		// The first line's baseline is one font height below the top, and later lines follow at
		// max ascent plus 1, as in measure.
		int y = bounds.y + fontmetrics.getHeight();
		int x = bounds.x;
		for ( int i = 0; i < lines.length; i++ )
		{
			switch ( alignment )
			{
				case 0 :
					x = bounds.x + 3;
					break;

				case 1 :
					x = Math.max( bounds.x + bounds.width / 2 - fontmetrics.stringWidth( lines[ i ] ) / 2, bounds.x + 3 );
					break;

				case 2 :
					x = Math.max( bounds.x + bounds.width - fontmetrics.stringWidth( lines[ i ] ) - 3, bounds.x + 3 );
					break;
			}
			g.drawString( lines[ i ], x, y );
			y += fontmetrics.getMaxAscent() + 1;
		}
	}
}
