package com.bridalix.probe.net;

import app.util.Preconditions;
import strings.StringTable;

/**
 * Represents a lower, upper and enabled field.
 *
 */

public abstract class Range {
    
	/** The minimum value. */
	private long min;
	
	/** The maximum value. */
	private long max;
	
    /** Whether this range value is enabled*/
	private boolean enabled;

	/**
	 * Constructor.
	 * 
	 * @param min the min value
	 * @param max the max value
	 * @param enabled true if this range is enabled
	 */
	protected Range(long min, long max, boolean enabled) {
		
		// Both bounds must be non-negative; each message carries the value that was passed in.
		Preconditions.checkTrue(StringTable.get(-27502) + min, min >= 0);
		Preconditions.checkTrue(StringTable.get(-27485) + max, max >= 0);
		
		// Bounds given in the wrong order are swapped, so (9, 3) gives min 3 and max 9.
		this.min = min <= max ? min : max;
		this.max = min <= max ? max : min;
		
		this.enabled = enabled;
	}

	
	/**
	 * Returns the minimum or lower limit for this field.
	 * 
	 * @return the min
	 */
	public final long getMin() {
		return min;
	}


	/**
	 * Returns the maximum or upper limit for this field.
	 * 
	 * @return the max
	 */
	public final long getMax() {
		return max;
	}


	/**
	 * Returns whether this is a single range.
	 * 
	 * @return true, if this is a single range
	 */
	public final boolean isSingle() {
		// A range with equal bounds covers exactly one number.
		return min == max;
	}
	

	/**
	 * Returns whether this range is enabled.
	 * 
	 * @return true, if this range is enabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}
	
	
    /**
     * Returns whether a number is both enabled and contained between lower and upper.
     * 
     * @param number the number
     * @return true, if number is enabled and between min and max
     */
	public boolean containsEnabled(long number) {
		// Both bounds are inclusive.
		return this.enabled && number >= min && number <= max;
	}

	
    /**
     * Returns whether a number is disabled and contained between lower and upper.
     * 
     * @param number the number
     * @return true, if number is disabled and is contained between min and max
     */
	public boolean containsDisabled(long number) {
		// Inside the bounds exactly one of the two contains checks is true; outside both are
		// false.
		return !this.enabled && number >= min && number <= max;
	}
	
	
    /**
     * Returns a string description for this range.
     * 
     * @return the string
     */
	public abstract String describe();
	
	
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object other) {
		if(!(other != null && other instanceof Range)) { return false; }
		Range that = (Range) other;
		// Any two Range subclasses with the same bounds and enabled flag are equal.
		return (getMin() == that.getMin()) && (getMax() == that.getMax()) && (isEnabled() == that.isEnabled());
	}
}
