package http;

import util.Messages;
import streamutil.NumberWriter;

import java.io.IOException;
import java.io.OutputStream;

public class HttpResponseWriter {

/**
 * Writes the first line and the headers of the HTTP response.
 *
 * @param status the response status code
 * @param contentType the response content MIME type
 * @param contentLength the response content length in bytes
 * @param stream out stream to append the response
 * @exception IOException if an I/O error occurs
 */
public static final void writeResponse(int status, String contentType, long contentLength, OutputStream stream) throws IOException {
	writeResponse(status, contentType, contentLength, null, stream);
}

/**
 * Writes the initial portion of the HTTP response plus an extra header if present.
 *
 * @param status the response status code
 * @param contentType the response content MIME type
 * @param contentLength the response content length in bytes
 * @param extraHeader an additional response header (if not <code>null</code>)
 * @param stream out stream to append the response
 * @exception IOException if an I/O error occurs
 */
public static final void writeResponse(int status, String contentType, long contentLength, String extraHeader, OutputStream stream) throws IOException {
	
	append(Messages.get(312), stream);
	append(statusText(status), stream);
	append(Messages.get(322), stream);
	
	if (contentType != null) {
		append(Messages.get(326), stream);
		append(contentType, stream);
		append(Messages.get(322), stream);
	}
	if (contentLength >= 0) {
		append(Messages.get(341), stream);
		toString(contentLength, stream);
		append(Messages.get(322), stream);	
	}
	if (extraHeader != null) {
		append(Messages.get(358) + extraHeader + Messages.get(374), stream);
	}
	append(Messages.get(374), stream);
}

/**
 * Finds the appropriate text that describes the specified HTTP
 * status code.
 *
 * @param status a valid HTTP status code
 * @return the code status text, or an empty string for unknown codes
 */
private static String statusText(int status) {
	switch (status) {
		case 200:
			return Messages.get(452);
		case 400:
			return Messages.get(459);
		case 401:
			return Messages.get(475);
		case 403:
			return Messages.get(492);
		case 404:
			return Messages.get(506);
	}	
	return "";
}

private static void append(String text, OutputStream stream) throws IOException {
	NumberWriter.writeString(text, stream);
}

private static void toString(long number, OutputStream stream) throws IOException {
	NumberWriter.writeDecimal(number, stream);
}

}
