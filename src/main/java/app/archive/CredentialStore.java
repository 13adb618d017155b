package app.archive;

import app.util.Preconditions;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ServerSession;
import com.bridalix.probe.util.Logger;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import session.SessionManager;

public class CredentialStore extends LicenseBase {

	private Hashtable entries;

	private static CredentialStore singleton;

	private CredentialStore() {
		this.entries = new Hashtable();

		// load the registry of users
		this.load();

		// see if the properties have information about shared users. publish
		// this information if available.
		if (PropertyRegistry.getInstance().getAll(true) != null) {
			this.registerAll(PropertyRegistry.getInstance().getAll(true));
		}
	}

	// singleton creation

	static {
		CredentialStore.singleton = new CredentialStore();
	}

	public static final CredentialStore getSingleton() {
		return CredentialStore.singleton;
	}

	
	// -- lifecycle callbacks

	public final boolean isPersistent() {
		return true;
	}

	public final boolean isShared() {
		return true;
	}

	protected final boolean isAsync() {
		return true;
	}

	// -- public api

	public final synchronized boolean register(Account user) {
		Preconditions.checkNotNull(
				ResourceStrings.StringTable.get(2765), user);

		if (this.find(user.getKey()) != null) {
			return false;
		}

		// record information in configuration file.
		this.entries.put(user.getKey(), user);
		this.persist();

		return true;
	}

	public final synchronized boolean replace(Account user) {
		Preconditions.checkNotNull(
				ResourceStrings.StringTable.get(2765), user);
		Preconditions.check(new IllegalStateException(
				ResourceStrings.StringTable.get(-26866)), this.find(user.getKey()) != null);

		this.entries.put(user.getKey(), user);
		this.persist();

		return true;
	}

	public final synchronized Account find(String key) {
		Account user;
		if (key != null) {
			user = (Account) this.entries.get(key.trim().toLowerCase());
		} else {
			user = null;
		}
		return user;
	}

	public final synchronized Account[] listEntries() {
		Account[] list = new Account[this.count()];

		list[0] = this.find(ResourceStrings.StringTable.get(6875));

		int i = 1;
		Enumeration values = this.entries.elements();
		while (values.hasMoreElements()) {
			Account user = (Account) values.nextElement();

			if (user.getType() != 0) {
				list[i++] = user;
			}
		}

		// sort all entries after the first one
		if (this.count() > 1) {
			app.util.ArraySorter.sortRange(list, 1, list.length - 1);
		}

		return list;
	}

	public final synchronized String serialize()
			throws UnsupportedEncodingException {

		String query = ResourceStrings.StringTable.get(-27008);

		Account[] list = this.listEntries();

		for (int i = 0; list != null && i < list.length; i++) {
			boolean enabled = SessionManager.getInstance().isLoggedIn(
					list[i].getKey());

			query = query + list[i]
					.toQueryStringWithEntries(enabled, null);
		}

		query = query + ResourceStrings.StringTable.get(-27000);

		return query;
	}

	public final synchronized Account remove(String key) {
		Preconditions.checkNotBlank( ResourceStrings.StringTable.get(15002)+key, key);

		Account user = this.find(key);

		// prevent the deletion of the administrator
		if (user != null
				&& user.getType() == 0) {
			throw new SecurityException( ResourceStrings.StringTable.get(-26584));
		}

		// delete user if available
		if (user != null) {
			this.entries.remove(user.getKey());
			this.persist();

			this.publish(user);
		}

		return user;
	}

	public final int count() {
		return this.entries.size();
	}

	// -- security utilities

	public static final String hash(String clear) {

		try {
			MessageDigest dgst = MessageDigest
					.getInstance(ResourceStrings.StringTable.get(-26776));
			dgst.reset();
			byte[] digest = dgst.digest(clear.getBytes());

			StringBuffer buf = new StringBuffer();
			for (int n = 0; n < digest.length; n++) {
				buf.append(Integer.toHexString(0xFF & digest[n]));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			// when the digest algorithm is not supported
			Logger.getInstance().info(ResourceStrings.StringTable.get(-26772));
		}

		return null;
	}

	public final boolean isValidName(String key) {

		if (Preconditions.isBlank(key)
				|| ResourceStrings.StringTable.get(6875).equalsIgnoreCase(key)
				|| ResourceStrings.StringTable.get(2830).equalsIgnoreCase(key)) {
			return false;
		}

		// check each character of the name
		key = key.toLowerCase();

		for (int c = 0, C = key.length(); c < C; c++) {

			// see if this character is not contained in the set of allowed
			// characters
			if (ResourceStrings.StringTable.get(15448).indexOf(key.charAt(c)) == -1) {
				return false;
			}
		}

		return true;
	}

	// -- private methods

	public final void load() {
		// clear the entries in this registry
		this.pruneEntries(false);

		// looks more complicated than it is. all we do here is to ensure that a
		// block with the given name exitsts in the configuration file. then we
		// read the user entries from there.
		String block = ConfigStore.getInstance().getBlockValue(
				ResourceStrings.StringTable.get(-26821));

		// use the default block when none is configured
		if (Preconditions.isBlank(block)) {

			block = ResourceStrings.StringTable.get(-20990);

			// ensure that this client configuration block exists
			ConfigStore.getInstance().setBlockValue(
					ResourceStrings.StringTable.get(-26821), block);
		}

		// make sure that the comment on the default block is correct.
		ConfigStore.getInstance().setComment(
				ResourceStrings.StringTable.get(-26821),
				ResourceStrings.StringTable.get(-20923));

		Account user = null;

		// parse each entry of the block
		while (block.length() > 0) {

			// load the next configuration entry
			int separator = block.indexOf(ResourceStrings.StringTable.get(3294));

			if (separator > -1) {
				String entry = block.substring(0, separator);

				// parse account information
				if (entry
						.indexOf(ResourceStrings.StringTable.get(7463)) > -1) {
					// parse through the information, unwrapping information and
					// updating the properties.
					user = this.parseEntry(entry);

					// update the user registry with this account
					if (user != null) {
						// update the user registry (this also publishes user
						// information)
						this.register(user);
					}
				}

				// remove first identified entry from the block
				block = block.substring(separator + 1, block.length());
				if ((user != null) && (entry != null)) {
					if (entry
							.indexOf(ResourceStrings.StringTable.get(10417)) > -1) {
						StringTokenizer tokens = new StringTokenizer(entry,
								ResourceStrings.StringTable.get(10417));
						while (tokens.hasMoreTokens()) {
							user.allow(tokens.nextToken(), true);
						}
						// refresh the persistent storage of the account
						// entries
						this.persist();
					}
				}
			} else {
				// no further separator, so no complete entry is left
				break;
			}
		}
	}

	/**
	 * Writes the user registry to the persistent storage. This method is used
	 * to store the user and its values to the configuration file.
	 */
	public final void save() throws IOException {
		this.persist();
	}

	private void persist() {

		String block = new String();
		Account[] list = this.listEntries();

		// store user information for each user
		for (int i = 0; list != null && i < list.length; i++) {

			// extract the user
			Account user = list[i];
			String entry = block
					+ ResourceStrings.StringTable.get(7650) + user.getKey()
					+ ResourceStrings.StringTable.get(7463) + user.getDisplayName()
					+ ResourceStrings.StringTable.get(7463) + user.getValue()
					+ ResourceStrings.StringTable.get(7463);

			// the suffix depends on the account type
			switch (user.getType()) {

			case 0:
				entry = entry + ResourceStrings.StringTable.get(-26829);
				break;

			case 1:
				entry = entry + ResourceStrings.StringTable.get(-26837);
				break;

			case 2:
				entry = entry + ResourceStrings.StringTable.get(-26846);
				break;
			}

			// add the users shared entries next
			String[] paths = user.getAllowedPaths();
			for (int p = 0; paths != null && p < paths.length; p++) {
				if (p == 0) {
					entry = entry + ResourceStrings.StringTable.get(7650)
							+ paths[p];
				} else {
					entry = entry + paths[p];
				}
				if (p < paths.length - 1) {
					entry = entry + ResourceStrings.StringTable.get(10417);
				}
			}   

			// close this entry and iterate
			block = entry + ResourceStrings.StringTable.get(2518);
		}

		// replace the user block's value
		// refresh the entry in the client configuration file
		ConfigStore.getInstance().setBlockValueWithComment(
				ResourceStrings.StringTable.get(-26821), block, null);

		// publish properties
		this.registerAll(PropertyRegistry.getInstance().getAll(true));
	}

	private void publish(Account user) {

		try {
			app.archive.NamedValue root = app.archive.NamedValue.DEFAULT;

			ResourceStrings.ProjectEvent event = new ResourceStrings.ProjectEvent(root, user.getKey());

			// dispatch this event
			ServerSession.getInstance().post(event);

		} catch (IOException e) {
		}
	}

	private Account parseEntry(String entry) {
		try {
			StringTokenizer tokens = new StringTokenizer(entry,
					ResourceStrings.StringTable.get(7463));

			String key = (tokens.hasMoreTokens() ? tokens.nextToken() : "");
			String name = (tokens.hasMoreTokens() ? tokens.nextToken() : "");
			String pass = (tokens.hasMoreTokens() ? tokens.nextToken() : "");

			// determine the type of this user account
			int type = this.parseType(tokens.hasMoreTokens() ? tokens
					.nextToken() : ResourceStrings.StringTable.get(-20917));

			// create the account from the parsed fields
			return new Account(key, name, pass, type);
		} catch (IllegalArgumentException e) {
			Logger.getInstance().info(ResourceStrings.StringTable.get(-20910));
		}
		return null;
	}

	private int parseType(String spec) {
		if((spec != null)
				&& ResourceStrings.StringTable.get(6875).equalsIgnoreCase(spec.trim())) {
			return 0;
		}   

		if((spec != null)
				&& ResourceStrings.StringTable.get(-26729).equalsIgnoreCase(spec.trim())) {

			return 1;
		}

		return 2;
	}

	private synchronized void pruneEntries(boolean critical) {
		// the administrator entry is kept
		Account admin = this.find(ResourceStrings.StringTable.get(6875));

		Account user = null;

		Enumeration keys = this.entries.keys();
		while (keys.hasMoreElements()) {

			// fetch the entry of the next key
			user = (Account) this.entries.get(keys.nextElement());

			// destroy this element
			if (user != admin) {
				this.entries.remove(user.getKey());
				this.publish(user);
			}
		}

		// update the configuration file
		if (critical) {
			this.persist();
		}
	}

	/**
	 * Hands the shared entries to every registered account.
	 * 
	 * @param paths
	 *            the shared entries taken from the property registry
	 */
	private void registerAll(ConfigNode paths[]) {
		Account[] list = this.listEntries();
		for (int i = 0; list != null && i < list.length; i++) {
			list[i].registerEntries(paths);
		}
	}
}
