package chart;

import util.Messages;
import app.util.Preconditions;
import url.QueryParams;

import java.io.OutputStream;

/**
 * Encapsulates and formalizes the usage of a formal HTTP query parameter. It is meant
 * to wrap a formal query parameter that contains parameter name and values. In addition
 * the output stream is also part of the request.
 *
 */
public class ChartRequest {

private final String query;
private final OutputStream output;

public ChartRequest(String query, OutputStream output) {
	this.query = query;
	this.output = output;
}

/**
 * Returns the request query or <code>null</code> if
 * the request has no query part.
 *
 * @return the formal query part or <code>null</code>
 */
public final String getQuery() {
	return this.query;
}

public final OutputStream getOutput() {
	return this.output;
}

/**
 * Returns the value of the specified name/value pair.
 *
 * @param name parameter name
 * @return parameter value or <code>null</code>
 */
public final String getParameter(String name) {
	return QueryParams.findValue(this.query, name);
}

/**
 * Matches the specified parameter to a given value. If
 * either the name or the value is null or empty, the method
 * returns <code>false</code>. The matching is case-insensitive.
 *
 * @param name parameter name
 * @param value expected value
 * @return <code>true</code> if the corresponding parameter
 *   matches the test
 */
public final boolean matchesParameter(String name, String value) {
	if ((Preconditions.isEmpty(name)) || (Preconditions.isEmpty(value))) {
		return false;
	}
	else {
		return value.trim().equalsIgnoreCase(getParameter(name.trim()));
	}
}

/**
 * Explicitly verifies that the named parameter exists
 * in the enclosed query part. The test is performed without
 * extracting the parameter value.
 *
 * @param name name of an expected parameter
 * @return <code>true</code> if the parameter exists with a value
 */
public final boolean hasParameter(String name) {
	if ((Preconditions.isEmpty(name)) || (this.query == null)) {
		return false;
	}
	try {
		checkParameter(name);
		return true;
	}
	catch(IllegalArgumentException e) {
		return false;
	}
}

/**
 * Explicitly verifies that the named parameter exists
 * in the enclosed query part. The test is performed without
 * extracting the parameter value.
 *
 * @param name name of an expected parameter
 * @exception IllegalArgumentException if the parameter is missing or has no value
 */
public final void checkParameter(String name) {
	String token = name + Messages.get(767);
	int start = this.query.indexOf(token);
	
	if (start == -1) {
		throw new IllegalArgumentException(name + Messages.get(769));
	}
	int end = this.query.indexOf(Messages.get(785), start);
	
	if (end == -1) {
		if ((start + token.length()) == this.query.length()) {
			throw new IllegalArgumentException(name + Messages.get(769));
		}
	}
	else {
		if ((start + token.length()) >= end) {
			throw new IllegalArgumentException(name + Messages.get(769));
		}
	}
}

public final String toString() {
	return this.query;
}
}
