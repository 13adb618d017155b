package app.archive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A slave probe the master polls: its address and port, the account it logs in with, and what
 * the master last learnt of it (session path, mode, alias, label, whether its alarms were read).
 * It is saved as one element of the slave list, its values URL-encoded in attributes.
 */
public class ServerConfig implements Comparable {

	private static final String ENCODING = "UTF-8";

	private final String key;
	private final int port;
	private final String user;
	private final String password;

	private String host;
	private Mode mode = Mode.OFFLINE;
	private String alias = "";
	private String label = "";
	private boolean enabled;

	/**
	 * Reads a slave from its saved element.
	 *
	 * @param node the element <code>toQueryString</code> wrote
	 * @throws IllegalArgumentException if the address or port is missing or bad
	 */
	public ServerConfig(Node node) {
		Element element = (Element) node;
		try {
			this.key = URLDecoder.decode(element.getAttribute("key"), ENCODING);
			this.port = Integer.parseInt(element.getAttribute("port"));
			this.user = URLDecoder.decode(element.getAttribute("user"), ENCODING);
			this.password = URLDecoder.decode(element.getAttribute("password"), ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		if (!com.bridalix.probe.util.NetAddressUtil.isValidFourPartAddress(this.key)) {
			throw new IllegalArgumentException(this.key);
		}
	}

	/** @return the slave's address, also its key in the registry */
	public final String getKey() {
		return this.key;
	}

	/** @return the slave's HTTP port */
	public final int getPort() {
		return this.port;
	}

	/** @return the account name the master logs in with */
	public final String getDescription() {
		return this.user;
	}

	/** @return the password the master logs in with */
	public final String getNote() {
		return this.password;
	}

	/** @return the session path of the last login, or null */
	public final String getHost() {
		return this.host;
	}

	/** @param host the session path of the last login */
	public final void setHost(String host) {
		this.host = host;
	}

	/** @return what the master last learnt of the slave's state */
	public final Mode getMode() {
		return this.mode;
	}

	/** @param mode the slave's state */
	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	/** @return the slave's name, as its status reported it */
	public final String getAlias() {
		return this.alias;
	}

	/** @param alias the slave's name */
	public final void setAlias(String alias) {
		this.alias = alias;
	}

	/** @return the slave's administrator, as its status reported it */
	public final String getLabel() {
		return this.label;
	}

	/** @param label the slave's administrator */
	public final void setLabel(String label) {
		this.label = label;
	}

	/** @return true once the slave's alarms were read */
	public final boolean isEnabled() {
		return this.enabled;
	}

	/** @param enabled true once the slave's alarms were read */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Forgets what the master learnt: the next poll logs in again and reads the alarms again.
	 */
	public final void reset() {
		this.host = null;
		this.mode = Mode.OFFLINE;
		this.enabled = false;
	}

	/**
	 * @return the slave's saved element
	 * @throws UnsupportedEncodingException never for UTF-8
	 */
	public final String toQueryString() throws UnsupportedEncodingException {
		return "<" + ResourceStrings.StringTable.getString(7199)
			+ " key=\"" + URLEncoder.encode(this.key, ENCODING)
			+ "\" port=\"" + this.port
			+ "\" user=\"" + URLEncoder.encode(this.user, ENCODING)
			+ "\" password=\"" + URLEncoder.encode(this.password, ENCODING) + "\"/>";
	}

	/** Orders slaves by address. */
	public final int compareTo(Object other) {
		return this.key.compareTo(((ServerConfig) other).key);
	}
}
