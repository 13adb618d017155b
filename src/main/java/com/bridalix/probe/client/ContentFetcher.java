package com.bridalix.probe.client;

import app.check.LineInputReader;
import app.check.Preconditions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ContentFetcher downloads the contents of a web page relative to a base
 * URL and returns it as a String, with a newline after each line read.
 * 
 */
public class ContentFetcher {

	private boolean enabled;
	private boolean lenient;
	private URL baseUrl;
	private String label;
	private int retryCount = 2;
	private boolean keepAlive = false;
	private String suffix;

	/**
	 * Creates a new content fetcher.
	 * 
	 * @param enabled <code>true</code> if this fetcher can be used,
	 * 		<code>false</code> otherwise
	 */
	public ContentFetcher(boolean enabled) {
		this(enabled, false);
	}

	/**
	 * Creates a new content fetcher.
	 * 
	 * @param enabled <code>true</code> if this fetcher can be used,
	 * 		<code>false</code> otherwise
	 * @param lenient the initial lenient flag
	 */
	public ContentFetcher(boolean enabled,
				          boolean lenient) {
		this.enabled = enabled;
		this.lenient = lenient;
	}

	/**
	 * Returns whether this fetcher can be used.
	 * 
	 * @return <code>true</code> if this fetcher is enabled,
	 * 		<code>false</code> otherwise
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets whether this fetcher is lenient.
	 * 
	 * @param lenient <code>true</code> if it is to be lenient,
	 * 		<code>false</code> otherwise
	 */
	public final void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	/**
	 * Returns whether this fetcher is lenient.
	 *
	 * @return <code>true</code> if it is lenient,
	 * 		<code>false</code> otherwise
	 */
	public final boolean isLenient() {
		return lenient;
	}

	/**
	 * Sets the base URL for the content. Requested paths are resolved
	 * against this URL.
	 * 
	 * @param baseUrl the base URL
	 */
	public final void setBaseUrl(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Gets the base URL for the content.
	 * 
	 * @return the base URL, may be <code>null</code>
	 */
	public final URL getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Sets the optional label for this fetcher.
	 * 
	 * @param label the label, may be <code>null</code>
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the label of this content fetcher.
	 * 
	 * @return the label, may be <code>null</code>
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Sets the number of times to retry if connecting to the server
	 * failed. Default is two retries.
	 * 
	 * @param retryCount the number of retries, 0 means no retries
	 */
	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * Gets the number of times to retry if connecting to the server
	 * failed.
	 * 
	 * @return the number of retries, 0 means no retries
	 */
	public final int getRetryCount() {
		return retryCount;
	}

	/**
	 * Sets whether to keep connections alive to the server. Disabled
	 * by default.
	 * 
	 * @param use <code>true</code> to request keep alive, <code>false</code>
	 *      otherwise
	 */
	public final void setKeepAlive(boolean use) {
		this.keepAlive = use;
	}

	/**
	 * Returns whether keep alive is requested.
	 * 
	 * @return whether keep alive is requested
	 */
	public final boolean isKeepAlive() {
		return keepAlive;
	}

	/**
	 * Fetches the content referred to by the parameter. The parameter,
	 * followed by the suffix if one is set, is resolved against the
	 * base URL.
	 * 
	 * @return the contents as a series of lines, separated by one newline,
	 *      or <code>null</code> if the connection could not be established
	 */
	public final String fetchContent(String param) {
		// No suffix is added when the suffix is blank or equals the value from message key 1.
		// Otherwise the suffix goes between message key 8 and message key 19.
		String fullPath = new StringBuffer().append(param).append(
		    (Preconditions.isBlank(suffix) || Messages.MessageKeys.getMessage(1).equals(suffix)) ? "" : 
				        Messages.MessageKeys.getMessage(8)+suffix+Messages.MessageKeys.getMessage(19)).toString();
		BufferedInputStream ain = null;
		try {
			URL url = resolveUrl(fullPath);
			ain = new BufferedInputStream(url.openStream());
			LineInputReader reader = new LineInputReader(ain);
			String line = "";
			byte[] buffer = new byte[1000];
			int i = 0;
			while ((i = reader.readLine(buffer)) >= 0) {
				// Every line, including the last, gets a trailing newline. An empty stream returns
				// "" rather than null.
				line = line+new String(buffer, 0, i);
				line = line+'\n';
			}
            return line;
		}
		catch (MalformedURLException mue) {
			return null;
		}
		catch (IOException ioe) {
			return null;
		}
		finally {
			// An error on close is ignored so that it can never replace the returned content.
			try { if (ain != null) ain.close(); } catch (IOException ioe) { }
		}
	}

	/**
	 * Sets the suffix used to build the URL.
	 * 
	 * @param suffix the suffix, may be <code>null</code>
	 */
	public final void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	private URL resolveUrl(String filePath) throws MalformedURLException {
		// The base URL must be set first, or this throws NullPointerException.
		String baseUrl = this.getBaseUrl().toExternalForm();
		// Everything from the message key 5909 marker onwards is dropped before the path is
		// appended.
		int index = baseUrl.indexOf(Messages.MessageKeys.getMessage(5909));
		if (index > -1) {
			baseUrl = baseUrl.substring(0, index);
		}
		index = baseUrl.indexOf(Messages.MessageKeys.getMessage(6667));
		if (index >= 0) {
			// The search starts two characters past the marker so that the marker's own characters
			// are skipped and the base is cut at the first separator after them.
			int end = baseUrl.indexOf(Messages.MessageKeys.getMessage(2271), index+2);
			if (end >= 0) {
				baseUrl = baseUrl.substring(0, end);
			}
		}
		return new URL(baseUrl+filePath);
	}
}
