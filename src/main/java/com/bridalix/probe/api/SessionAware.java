package com.bridalix.probe.api;

/**
 * Receives a frame holder.
 * 
 */
public interface SessionAware {
	
	/**
	 * Takes the holder, not a frame, so the frame can be replaced through setFrame afterwards.
	 */
	void attach(FrameHolder frame);

}
