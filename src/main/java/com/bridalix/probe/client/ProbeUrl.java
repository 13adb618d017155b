package com.bridalix.probe.client;

import app.check.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL for the probe web application. It knows how to modify itself
 * by setting and removing parameters.
 * 
 */
public class ProbeUrl {

	private String url;
	private URL currentUrl;
	
	/**
	 * Shared by every instance. It must be set through setBaseUrl before any relative URL is
	 * resolved, otherwise resolve throws IllegalStateException.
	 */
	private static URL baseUrl;

	/**
	 * Creates a new ProbeUrl.
	 * 
	 * @param url the full textual representation of the URL.
	 * 		Must not be <code>null</code>.
	 * 
	 * @throws MalformedURLException if there was something wrong with the url
	 */
	public ProbeUrl(String url) throws MalformedURLException {
		Preconditions.checkNotNullWithMessage(Messages.MessageKeys.getMessage(2225) + url,
				                              url);
		this.url = url;
		// Resolving in the constructor makes a malformed URL fail here, so currentUrl is set from
		// the start.
		currentUrl = resolve(url);
	}

	/**
	 * Sets the base URL used when constructing absolute URL's. The base URL
	 * is combined with the relative path of a URL to produce an absolute URL.
	 * 
	 * @param url the base URL, may be <code>null</code>
	 */
	public static final void setBaseUrl(URL url) {
		baseUrl = null;
		if (url != null) {
			try {
				String resolvedUrl = url.getProtocol()+Messages.MessageKeys.getMessage(2273);
				resolvedUrl = resolvedUrl+url.getHost();
				resolvedUrl = resolvedUrl+(url.getPort() != -1 ? 
						                    Messages.MessageKeys.getMessage(2277)+url.getPort() :
						                    "");
				String urlPath = url.getPath();
				// A dot after the last slash is taken to mark a file name in the path; the file
				// name is cut off so the base ends in a directory.
				if (urlPath.lastIndexOf('.') > urlPath.lastIndexOf('/')) {
					urlPath = urlPath.substring(0, urlPath.lastIndexOf('/'))+Messages.MessageKeys.getMessage(2271);
				}
				resolvedUrl = resolvedUrl+(urlPath.length() > 0 ? 
										   urlPath : 
										   Messages.MessageKeys.getMessage(2271));
				baseUrl = new URL(resolvedUrl);
			}
			catch (MalformedURLException mue) {
				// On failure the given URL is kept unchanged as the base rather than being left
				// null.
				mue.printStackTrace();
				baseUrl = url;
			}
		}
	}

	/**
	 * Returns the full textual representation of the URL, including the
	 * parameters set through {@link #setParameter} and removed through
	 * {@link #removeParameter}.
	 * 
	 * @return the textual representation of the URL
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * Returns the URL object that represents the currently modified URL,
	 * modified through {@link #setParameter} and {@link #removeParameter}.
	 * 
	 * @return the URL, never <code>null</code>
	 */
	public final URL getCurrentUrl() {
		return currentUrl;
	}

	/**
	 * Updates the value of a parameter to this URL. If the parameter already
	 * exists in the URL, its value is set to the new value, otherwise it is
	 * appended to the URL. Note that the parameter name must be followed
	 * by the "=" sign, otherwise it is not matched against existing 
	 * parameters. 
	 * 
	 * @param param the parameter to set, on the standard form
	 * 		"name=value". Cannot be <code>null</code>. The parameter
	 * 		must be correctly URL encoded, just as in the URL.
	 * 
	 * @throws MalformedURLException if the parameter caused this URL to be malformed
	 */
	public final void setParameter(String param) throws MalformedURLException {
		Preconditions.checkNotNullWithMessage(Messages.MessageKeys.getMessage(5849) + param, param);
		Preconditions.checkArgumentWithMessage(Messages.MessageKeys.getMessage(5877),
				                               param.indexOf('=') != -1);
		String urlString = url;
		// The match includes the '=' so that a parameter whose name is a prefix of another is not
		// matched by it, although a longer name that ends with this one still can be.
		int i = url.indexOf(param.substring(0, param.indexOf('=')+1));
		if (i != -1) {
			String part1 = url.substring(0, i);
			String part2 = url.substring(i, url.length());
			// Everything from the old value up to the next '&' is dropped; without a '&' the rest
			// of the string is dropped.
			part2 = part2.substring(part2.indexOf('&') != -1 ? part2.indexOf('&') : part2.length(), part2.length());
			urlString = part1+param+part2;
		}
		else {
			urlString = urlString+(urlString.indexOf('?') != -1 ? Messages.MessageKeys.getMessage(19) : Messages.MessageKeys.getMessage(5909))+param;
		}
		// Resolving before the assignment keeps url and currentUrl in step: if resolve throws,
		// neither one changes.
		currentUrl = resolve(urlString);
		url = urlString;
	}

	/**
	 * Removes the specified parameter from the URL, if it exists.
	 * 
	 * @param param the parameter to remove, cannot be <code>null</code>. The parameter
	 * 		must be correctly URL encoded, just as in the URL.
	 * 
	 * @throws MalformedURLException if the parameter caused this URL to be malformed.
	 */
	public final void removeParameter(String param) throws MalformedURLException {
		Preconditions.checkNotNullWithMessage(Messages.MessageKeys.getMessage(19546) + param, param);
		// The match is on plain text, so the first occurrence anywhere in the URL is removed,
		// including one inside another parameter.
		int i = url.indexOf(param);
		String urlString = url;
		if (i != -1) {
			String part1 = url.substring(0, i);
			int ampMark = url.indexOf(Messages.MessageKeys.getMessage(19), i);
			// The end index includes the separator after the parameter, so both the parameter and
			// its trailing separator are removed.
			int paramEndIndex = ampMark == -1 ? url.length(): ampMark+Messages.MessageKeys.getMessage(19).length();
			part1 = part1+url.substring(i+(paramEndIndex-i), paramEndIndex);
			if (paramEndIndex < url.length()) {
				part1 = part1+url.substring(paramEndIndex);
			}
			urlString = part1;
		}
		else {
			// Nothing matched, so both fields stay as they were and resolve is not called.
			return;
		}
		currentUrl = resolve(urlString);
		url = urlString;
	}

	/**
	 * Returns the textual representation of the URL.
	 * 
	 * @return the URL in the standard form "protocol://host:port/file?name=value&name=value"
	 */
	public final String toString() {
		return currentUrl.toString();
	}
	
	/**
	 * Tries the string as an absolute URL first. Only when that fails is it combined with the base
	 * URL.
	 */
	private URL resolve(String urlString) throws MalformedURLException {
		URL url = null;
		try {
			url = new URL(urlString);
		}
		catch (MalformedURLException mfue) {
			if (baseUrl == null) {
				throw new IllegalStateException(Messages.MessageKeys.getMessage(2247));
			}
			// A string that starts with the path separator keeps only the protocol, host and port
			// of the base. Any other string is appended to the whole base.
			if (urlString.startsWith(Messages.MessageKeys.getMessage(2271))) {
				String resolvedUrl = baseUrl.getProtocol();
				String host = baseUrl.getHost();
				resolvedUrl = resolvedUrl+Messages.MessageKeys.getMessage(2273)+host;
				resolvedUrl = resolvedUrl+(baseUrl.getPort() != -1 ? 
										   Messages.MessageKeys.getMessage(2277)+baseUrl.getPort() :
										   "");
				url = new URL(resolvedUrl+urlString);
			}
			else {
				url = new URL(baseUrl.toExternalForm()+urlString);
			}
		}
		return url;
	}
}
