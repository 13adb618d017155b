package com.bridalix.probe.util;

/**
 * This class is a collection of necessary native functions.
 */
public class NativeCollection {

	/**
	* Called from the probe, starts capturing traffic
	* on the card with the given index.
	* @param cardNo card index 
	*/
	public static native int StartDriver(int cardNo, boolean load_pcap);
	
	/**
	 * Selects the capture card by name instead of by index.
	 */
	public static native int StartDriverByCardName(String name, boolean load_pcap);
	/**
	* Called from the network probe. Stops the driver.
	*/
	public static native void StopDriver();
	/**
	 * Releases native resources when the program exits.
	 */
	public static native void FreeOnExit();
	
	/**
	 * Sets and queries the paused state of the native capture.
	 */
	public static native void SetPausedOn(boolean mode);
	public static native boolean IsPausedOn();
	public static native boolean IsPromiscuousSupported();

	/**
	* Called from the probe. Gets a frame from the Driver.
	* @param buf the buffer to copy the data to.
	* @param size the size of the buffer
	**/
	public static native int GetFrameFromDriver(byte[]buf, int size);

	/**
	* Called from the probe. Gets the card number.
	**/
	public static native int GetCardNumber();
	/**
	 * Returns a count distinct from GetCardNumber; both are implemented natively.
	 */
	public static native int GetCardNumbers();

	/**
	* Called from the probe. Gets the description of a certain card.
	**/
	public static native String GetCardDescription(int index);
	
	public static native boolean messageBox(String message);
	
	public static native boolean isAdmin();
	
	public static native boolean installSystray(String message, String path);
	
	public static native boolean removeSystray();
	
	public static native boolean isServiceRunning();
	
	public static native boolean isServiceInstalled();
	
	public static native boolean deleteService();
	
	public static native boolean stopService();
	
	public static native boolean startService();
	
	/**
	 * Status is returned as a raw long encoded by the native side.
	 */
	public static native long getCardStatus();
	
	public static native String getLocalHostAddress();
	
	/**
	 * The index selects which adapter's address is returned.
	 */
	public static native String getMacAddress(int index);
}
