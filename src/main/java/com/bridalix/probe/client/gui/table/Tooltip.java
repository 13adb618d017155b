package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import strings.StringTable;

/**
 * This class represents a tooltip box drawn over the table.
 */

public class Tooltip extends TableCell
{
	private static final Color background = new Color( 0xffffe7 );

	private String text;

	public final void setText( final String t )
	{
		text = t;
	}

	public final String getText()
	{
		return text;
	}

	/**
	 * Equal only to a String with the same text, ignoring case; the class does not override
	 * hashCode.
	 */
	public final boolean equals( final Object object )
	{
		if ( text != null && object != null && object instanceof String )
			return text.equalsIgnoreCase( ( String )object );
		return false;
	}

	public final void paint( final Graphics g, final Dimension size, final int x, final int y )
	{
		Preconditions.checkNotNullWithMessage( StringTable.get(10862), g);
		Preconditions.checkNotNullWithMessage( StringTable.get(10887), size);
		if (text == null) return;

		final Dimension d = measure(text, g.getFontMetrics());

		// Paint the whole tooltip square - make sure that it doesn't paint a
		// tooltip way outside the current viewport

		Rectangle box = new Rectangle();
		box.x = x;
		box.y = y;
		box.width = d.width + 4;
		box.height = d.height + 4;

		// Keeps the box inside the viewport with a 2-pixel margin; the right and bottom clamps
		// come last, so a box larger than the viewport can get a negative position.
		box.x = Math.max( box.x, 0 );
		box.x = Math.min( box.x, size.width - box.width - 2 );
		box.y = Math.max( box.y, 0 );
		box.y = Math.min( box.y, size.height - box.height - 2 );

		g.setColor( background );
		g.fillRect( box.x, box.y, box.width, box.height );
		g.setColor( Color.black );
		g.drawRect( box.x, box.y, box.width, box.height );

		// Draw the text itself

		g.setColor( Color.black );
		drawText( g, box, text, 0 );
	}
}
