package com.bridalix.probe.util;

import java.util.Hashtable;

/**
 * Implements common-used filter procedure for string values.
 *
 * Values are compared to allowed names, using caseinsensitive comparing.
 *
 */
public class NameFilter {

	/**
	 * Allowed names.
	 * @see #setAllowedNames setAllowedNames
	 */
	private String[] allowedNames;
	/**
	 * Current values.
	 *
	 * @see #setValues setValues
	 */
	protected String[] values;
	/**
	 * Flags that describe how values should be interpreted.
	 *
	 * @see #getFlag getFlag
	 * @see #setFlag setFlag
	 */
	private Hashtable flags = new Hashtable();

	/**
	 * Sets allowed values. Old values are not cleared.
	 *
	 * @see #setValues
	 */
	public final void setAllowedNames(String[] names) {
		if (names == null)
			throw new IllegalArgumentException(
				strings.StringTable.getString(-9425));
		// The array is kept by reference, so later changes to it change the filter.
		allowedNames = names;
	}
	
	/**
	 * Sets new filter values from strings read from query.
	 * Every allowed name found among the values gets its flag set.
	 * <p>
	 * Implementations are encouraged to check for <tt>null</tt> values and set them 
	 * to appropriate values.
	 * </p>
	 * @param value new value.
	 * @throws IllegalArgumentException
	 */
	public void setValues(String[] value) {
		// Null or empty input clears the values but keeps the flags set earlier.
		if (value == null || value.length == 0) {
			this.values = null;
			return;
		}
		// setAllowedNames must be called before setValues is given any values.
		if (allowedNames == null)
			throw new IllegalStateException(
				strings.StringTable.getString(-9546));

		this.values = value;
		for (int i = 0; i < value.length; i++)
		{
			// Two reserved values are refused outright, the first matched case sensitively and the
			// second without regard to case.
			if (value[i] != null
				&& (value[i].equals(strings.StringTable.getString(-9493)) 
					|| value[i].equalsIgnoreCase(strings.StringTable.getString(-9490)))) 
				{
					throw new IllegalArgumentException("");
				}
			// Only a value that starts with the reserved prefix and is not an allowed name is
			// rejected; other unknown values are accepted.
			if (value[i] != null && value[i].trim().length() > 0
				&& !isAllowedName(value[i].trim())
				&& value[i].startsWith(strings.StringTable.getString(3413)))
			{
				throw new IllegalArgumentException(
					strings.StringTable.getString(-9484) + value[i]);
			}
		}
		// Flags are only ever set here, never cleared, so a name flagged by an earlier call stays
		// set.
		for (int i = 0; i < allowedNames.length; i++) {
			if (indexOfIgnoreCase(allowedNames[i], value) >= 0)
				setFlag(allowedNames[i], true);
		}	
	}

	/**
	 * Sets given flag to <tt>state</tt>.
	 *
	 * @param flagname name of the flag.
	 * @param state new flag state.
	 */
	public final void setFlag(String flagname, boolean state) {
		if (flagname == null || flagname.trim().length() == 0)
			throw new IllegalArgumentException(strings.StringTable.getString(1826));
		// Keys are trimmed and lower-cased so that getFlag lookups ignore case and surrounding
		// blanks.
		flags.put(flagname.trim().toLowerCase(), new Boolean(state));
	}
	
	/**
	 * Returns value of given flag.
	 *
	 * @param flagname name of the flag.
	 * @return flag state or false if the flag was not found
	 */
	public final boolean getFlag(String flagname)
	{
		if (flagname == null || flagname.trim().length() == 0)
			throw new IllegalArgumentException(strings.StringTable.getString(1826));
		if (flags == null)
			return false;
		// flags are stored under trimmed lower-case names
		Boolean state = (Boolean)flags.get(flagname.trim().toLowerCase());
		return state != null ? state.booleanValue() : false;
	}

	/**
	 * Searches <tt>value</tt> from given table. 
	 * Comparing is done caseinsensitively and leading or trailing white space
	 * of the table entries is ignored.
	 *
	 * @param value string to search.
	 * @param values table of strings
	 * @return index of <tt>value</tt> from table, or {@code -1} if search value
	 * was <tt>null</tt> or table was <tt>null</tt> or <tt>value</tt> was not 
	 * found from <tt>values</tt>.
	 */
	protected final int indexOfIgnoreCase(String value, String[] values) {
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				// Only the table entry is trimmed, so a search value with its own blanks never
				// matches.
				if (values[i] != null && values[i].trim().equalsIgnoreCase(value))
					return i;
			}
		}
		return -1;
	}


	/**
	 * Checks if <tt>name</tt> is a among allowed names.
	 *
	 * @param name name to check.
	 * @return <tt>true</tt>	if <tt>name</tt> is an allowed one.
	 * <tt>false</tt>			if <tt>name</tt> is <tt>null</tt> or not an
	 * allowed name.
	 */
	public final boolean isAllowedName(String name) {
		if (name == null)
			return false;
		if (allowedNames == null)
			throw new IllegalStateException(
				strings.StringTable.getString(-9465));
		for (int i = 0; i < allowedNames.length; i++) {
			// The allowed names are not trimmed, unlike in indexOfIgnoreCase, and a null entry
			// here throws.
			if (allowedNames[i].equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Checks if given value is a current value of the filter.
	 *
	 * @param name name to check.
	 * @return <tt>true</tt>	 if <tt>name</tt> is an existing one.
	 * <tt>false</tt>
	 */
	public final boolean containsValue(String name) {
		return name != null ? indexOfIgnoreCase(name, values) >= 0 : false;
	}

}
