package com.bridalix.probe.windows.systray.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.bridalix.probe.server.ServerOptions;

/**
 * The Windows log window, built as LogWindow.main builds it (Probe passes itself instead of the
 * options; both give the same base path). It stops where it hands BorderLayout a hidden region
 * name, before its socket, listener thread, log file, service state and close listener exist.
 */
public class LogWindowTest {

	@Test(timeout = 30000)
	public void stopsAtTheHiddenRegionNameOfTheLogText() {
		try {
			new LogWindow(null, new ServerOptions(new String[0]));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": s-15036"));
		}
	}

	/** The start/stop and service buttons show their image half faded while disabled. */
	@Test(timeout = 30000)
	public void disabledButtonDrawsItsImageHalfFaded() throws Exception {
		BufferedImage black = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		Graphics g = black.getGraphics();
		g.fillRect(0, 0, 4, 4);
		ImageButton button = new ImageButton(black, black);
		button.setBorderVisible(false);
		button.setSize(14, 14);
		assertEquals(0xff, alphaInTheMiddle(button));
		button.setEnabled(false);
		assertEquals(0x7f, alphaInTheMiddle(button));
	}

	private static int alphaInTheMiddle(ImageButton button) throws InterruptedException {
		while (true) {
			BufferedImage screen = new BufferedImage(14, 14, BufferedImage.TYPE_INT_ARGB);
			button.paint(screen.getGraphics());
			int alpha = screen.getRGB(7, 7) >>> 24;
			if (alpha != 0) {
				return alpha;
			}
			Thread.sleep(10);
		}
	}
}
