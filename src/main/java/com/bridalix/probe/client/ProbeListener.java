package com.bridalix.probe.client;

/**
 * A callback interface for passing a result to a listener.
 */
public interface ProbeListener {

	/**
	 * Called to pass a result.
	 * 
	 * @param	result		The result.
	 */
	void handleEvent(MenuActionEvent result);

}
