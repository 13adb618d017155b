package app.archive;

import java.util.Date;

/**
 * The licence in force: this program runs as a trial. No key is valid, so every gate that asks
 * the licence stays closed: start-all ends the program, capture without agreement reports -3,
 * no slave can be added and profiles get one tab. Submitting a key installs nothing.
 */
public class TrialLicense {

	private static final TrialLicense instance = new TrialLicense();

	private TrialLicense() {
	}

	/**
	 * @return the licence in force
	 */
	public static final TrialLicense getInstance() {
		return instance;
	}

	/** @return false: no valid key is installed */
	public final boolean hasValidKey() {
		return false;
	}

	/** @return false: there is no key to validate */
	public final boolean validate() {
		return false;
	}

	/** @return false: a trial is not permanent */
	public final boolean isPermanent() {
		return false;
	}

	/** @return 0: no key gives days */
	public final int getDaysLeft() {
		return 0;
	}

	/** @return the label shown for the licence */
	public final String getLabel() {
		return "Trial";
	}

	/** @return the licence type shown on the licence page */
	public final String getType() {
		return "trial";
	}

	/** @return 0: no key gives a level */
	public final int getKeyLevel() {
		return 0;
	}

	/** @return 0: the trial allows no slaves */
	public final int getDuration() {
		return 0;
	}

	/** @return null: no key gives an expiry date */
	public final Date getExpiryDate() {
		return null;
	}

	/** @return null: no key is installed */
	public final String readKey() {
		return null;
	}

	/**
	 * Installs a submitted key. No key is valid, so nothing is installed.
	 *
	 * @param key the submitted key
	 * @return false: the key was not installed
	 */
	public final boolean removeKey(String key) {
		return false;
	}
}
