/*
 * Refreshes all charts of the given network graph whenever the component it listens to is resized.
 */
package com.bridalix.probe.client;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeAdapter extends ComponentAdapter
{
	private final NetworkGraph tableHandler;

 ResizeAdapter(NetworkGraph h)
 {
    tableHandler = h;
 }

 public final void componentResized(ComponentEvent event)
 {
    tableHandler.refreshView();
 }
}
