package app.probe.command;

import app.util.Preconditions;
import com.bridalix.probe.util.StringUtil;
import java.io.OutputStream;

/**
 * A command request as the handlers get it: the request text with its
 * name/value parameters, read the way the request handler reads them
 * ({@link StringUtil#getHeaderValue(String, String)}), and the stream the
 * answer goes to.
 */
public class RequestParser {
    private final String request;
    private final OutputStream out;

    /**
     * @param request the request text
     * @param out the stream for the answer, may be null
     */
    public RequestParser(String request, OutputStream out) {
        this.request = request;
        this.out = out;
    }

    /** Returns the request text. */
    public final String getQuery() {
        return request;
    }

    /** Returns the stream for the answer. */
    public final OutputStream getStream() {
        return out;
    }

    /**
     * Returns the value of a parameter, or null if the request has none.
     * @throws IllegalArgumentException if the request or the name is blank
     */
    public final String getParam(String name) {
        return StringUtil.getHeaderValue(request, name);
    }

    /** Returns true if the parameter is present with a value. */
    public final boolean hasParam(String name) {
        if (Preconditions.isBlank(name) || Preconditions.isBlank(request)) {
            return false;
        }
        return !Preconditions.isBlank(getParam(name));
    }

    /**
     * Returns true if the parameter has the given value, ignoring case; false if
     * the name or the value is blank.
     */
    public final boolean paramEquals(String name, String value) {
        if (Preconditions.isBlank(name) || Preconditions.isBlank(value)) {
            return false;
        }
        return value.trim().equalsIgnoreCase(getParam(name.trim()));
    }

    /**
     * Returns the value of a parameter as a number.
     * @throws NumberFormatException if the parameter is missing or not a number
     */
    public final long getLong(String name) {
        return Long.parseLong(getParam(name));
    }

    /**
     * Returns the value of a parameter as a number.
     * @throws IllegalArgumentException with the given message if the parameter is
     *         missing or not a number
     */
    public final long getLong(String name, String message) {
        try {
            return getLong(name);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException if the parameter is missing or has no value
     */
    public final void requireParam(String name) {
        if (!hasParam(name)) {
            throw new IllegalArgumentException(name);
        }
    }

    public final String toString() {
        return request;
    }
}
