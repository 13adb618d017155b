package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The version information of a chart, shown in its lower left corner while
 * <code>copyright</code> is on. The charts switch it with a click into that corner.
 */
public class Watermark {

	/** Whether the version information is shown. */
	public boolean copyright;
	/** The version text to show. */
	public String version;

	/**
	 * Draws the version information into the lower left corner of an area of the given size,
	 * if it is switched on.
	 */
	public void draw(Graphics g, Dimension size) {
		if (!copyright || version == null || g == null || size == null) return;
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(version) + 6;
		int h = fm.getHeight() + 4;
		g.setColor(new Color(255, 255, 231));
		g.fillRect(0, size.height - h, w, h - 1);
		g.setColor(Color.black);
		g.drawRect(0, size.height - h, w, h - 1);
		g.drawString(version, 3, size.height - 3 - fm.getDescent());
	}
}
