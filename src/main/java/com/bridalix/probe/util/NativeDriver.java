package com.bridalix.probe.util;

/**
 * Native interface to capture driver.
 */
public class NativeDriver {

	/**
	 * Starts driver.
	 * 
	 * @param cardId id of NIC to be monitored.
	 * @return result code of the native call.
	 */
	public static final int startDriver(int cardId, boolean promiscuous) {
		// Every method here simply forwards to the native call and passes its result through
		// unchanged.
		return NativeCollection.StartDriver(cardId, promiscuous);
	}
	
	/**
	 * Same as startDriver, but the card is chosen by its name rather than its index.
	 */
	public static final int startDriverByCardName(String cardName, boolean promiscuous) {
		return NativeCollection.StartDriverByCardName(cardName, promiscuous);
	}
	
    public static final void stopDriver() {
		NativeCollection.StopDriver();
    }


	/**
	 * Passing true pauses frame capture in the driver; false resumes it.
	 */
	public static final void setPaused(boolean flag) {
		NativeCollection.SetPausedOn(flag);
	}


	public static final boolean isPromiscuousSupported() {
		return NativeCollection.IsPromiscuousSupported();
	}

	/**
	 * Fetches one frame from driver.
	 *
	 * @return result code of the native call.
	 */
	public static final int getFrameFromDriver(byte[] buf, int timeout) {
		return NativeCollection.GetFrameFromDriver(buf, timeout);
	}

	/**
	 * Returns number of card for monitoring.
	 */
	public static final int getCardNumber() {
		return NativeCollection.GetCardNumber();
	}


	/**
	 * Returns number of all cards in system.
	 */
	public static final int getCardNumbers() {
		return NativeCollection.GetCardNumbers();
	}

	/**
	 * Returns description of given card.
	 */
	public static final String getCardDescription(int cardId) {
		return NativeCollection.GetCardDescription(cardId);
	}
	
	/**
	 * Shows system message box with given message.
	 *
	 * @param text message.
	 * @return <tt>true</tt> if message was successfully shown on screen.
	 */
	public static final boolean showMessageBox(String text) {
		return NativeCollection.messageBox(text);
	}
	
	/**
	 * Checks if current user is administrator.
	 */
	public static final boolean isAdmin() {
		return NativeCollection.isAdmin();
	}


	/**
	 * Shows an icon and its tooltip in system tray area.
	 * 
	 * @param text		Text to be shown in tool tip.
	 * @param iconName	Icon that should be shown.
	 * @return			<tt>true</tt> if given system tray icon was successfully added/modified,
	 * 					<tt>false</tt> otherwise.
	 */
	public static final boolean installSystray(String text, String iconName) {
		return NativeCollection.installSystray(text, iconName);
	}
	
	/**
	 * Removes icon from systray.
	 */
	public static final boolean removeSystray() {
		return NativeCollection.removeSystray();
	}
	 
	public static final boolean isServiceRunning() {
		return NativeCollection.isServiceRunning();
	}
	
	/**
	 * Checks if the service is installed.
	 */
	public static final boolean isServiceInstalled() {
		return NativeCollection.isServiceInstalled();
	}
	
	
	public static final boolean startService() {
		return NativeCollection.startService();
	}

	public static final boolean stopService() {
		return NativeCollection.stopService();
	}
	
	public static final boolean deleteService() {
		return NativeCollection.deleteService();
	}
	
	/**
	 * The status is returned as a raw native value.
	 */
	public static final long getCardStatus() {
		return NativeCollection.getCardStatus();
	}
	
	public static final String getLocalHostAddress() {
		return NativeCollection.getLocalHostAddress();
	}
	
	/**
	 * The meaning of type is defined by the native side.
	 */
	public static final String getMacAddress(int type) {
		return NativeCollection.getMacAddress(type);
	}
}
