/*
 * Type-safe enum of units, each with a label, a rate flag and, for the eight size units only, a
 * conversion factor relative to a base unit in which BYTE has factor 1. toBaseUnit multiplies by
 * that factor and fromBaseUnit divides by it, so converting between two size units means going
 * through the base unit. Every unit is a shared singleton, so the class tells units apart by
 * identity (==), and fromLabel maps a label string back to its instance.
 */
package com.bridalix.probe.alarm;

import app.util.Preconditions;

//
// This class defines all of the measure units used for probe values.
//
public class MeasureUnit{
	// Datasize units.
	public final static MeasureUnit BYTE = new MeasureUnit(I.I_2.I(9328), 1, false);
	public final static MeasureUnit KILOBYTE = new MeasureUnit(I.I_2.I(9334), 1024, false);
	/**
	 * MEGABYTE reads KILOBYTE.factor during static initialization, so declaration order matters:
	 * placing it above KILOBYTE would dereference a still-null field. Factors grow by 1024, giving
	 * 1,048,576 for MEGABYTE and 1,073,741,824 for GIGABYTE.
	 */
	public final static MeasureUnit MEGABYTE = new MeasureUnit(I.I_2.I(9337), KILOBYTE.factor * 1024, false);
	public final static MeasureUnit GIGABYTE = new MeasureUnit(I.I_2.I(9340),
			MEGABYTE.factor * 1024, false);
	/**
	 * Bit units step by 1000 from a factor of 0.125, so KILOBIT is 125, MEGABIT 125,000 and
	 * GIGABIT 125,000,000 base units.
	 */
	public final static MeasureUnit BIT = new MeasureUnit(I.I_2.I(9343), 0.125, true);
	public final static MeasureUnit KILOBIT = new MeasureUnit(I.I_2.I(9349), BIT.factor * 1000, true);
	public final static MeasureUnit MEGABIT = new MeasureUnit(I.I_2.I(9356), KILOBIT.factor * 1000, true);
	public final static MeasureUnit GIGABIT = new MeasureUnit(I.I_2.I(9363), MEGABIT.factor * 1000, true);

	// Units without a conversion factor.
	public final static MeasureUnit COUNT = new MeasureUnit(I.I_2.I(9370), false);
	public final static MeasureUnit COUNT_PER_SECOND = new MeasureUnit(I.I_2.I(9378), true);
	public final static MeasureUnit RATIO = new MeasureUnit(I.I_2.I(9390), false);
	public final static MeasureUnit RATIO_PER_SECOND = new MeasureUnit(I.I_2.I(9398), true);

	// Private members.
	private String label;
	/**
	 * Stays NaN for the four units built without a factor.
	 */
	private double factor = Double.NaN;
	private boolean rate = false;

	//
	// Private constructors used to instantiate the type-safe enum.
	//
	private MeasureUnit(String label, boolean isRate){
		super();
		this.label = label;
		rate = isRate;
	}

	private MeasureUnit(String label, double conversionFactor, boolean isRate){
		this(label, isRate);
		factor = conversionFactor;
	}

	//
	// Converts value to unit.
	//
	public final double fromBaseUnit(double metric){
		// The guard excludes the four factorless units, whose NaN factor would make any result
		// NaN. Example: KILOBIT.fromBaseUnit(250) is 250 / 125 = 2, and KILOBIT.toBaseUnit(2)
		// gives back 250.
		Preconditions
				.check(
						new IllegalStateException(I.I_2.I(10350)),
						this != COUNT
								&& this != COUNT_PER_SECOND
								&& this != RATIO
								&& this != RATIO_PER_SECOND);
		return metric / factor;
	}

	//
	// Converts unit to value.
	//
	public final double toBaseUnit(double amount){
		Preconditions
				.check(
						new IllegalStateException(I.I_2.I(10350)),
						this != COUNT
								&& this != COUNT_PER_SECOND
								&& this != RATIO
								&& this != RATIO_PER_SECOND);
		return amount * factor;
	}

	//
	// Accessor methods.
	//
	public final String label(){
		return label;
	}

	public final boolean isRate(){
		return rate;
	}

	public final boolean isSizeUnit(){
		return this == BYTE || this == KILOBYTE || this == MEGABYTE || this == GIGABYTE
				|| this == BIT || this == KILOBIT || this == MEGABIT || this == GIGABIT;
	}

	//
	// Returns the unit label.
	//
	public final String toString(){
		return label();
	}

	//
	// Returns the right unit object given a string.
	//
	public final static MeasureUnit fromLabel(String label){
		// Labels are compared exactly and case-sensitively in declaration order, so if two units
		// shared a label the earlier one would win; a label matching none of them yields null.
		if (BYTE.label().equals(label))
			return BYTE;

		if (KILOBYTE.label().equals(label))
			return KILOBYTE;

		if (MEGABYTE.label().equals(label))
			return MEGABYTE;

		if (GIGABYTE.label().equals(label))
			return GIGABYTE;

		if (BIT.label().equals(label))
			return BIT;

		if (KILOBIT.label().equals(label))
			return KILOBIT;

		if (MEGABIT.label().equals(label))
			return MEGABIT;

		if (GIGABIT.label().equals(label))
			return GIGABIT;

		if (COUNT.label().equals(label))
			return COUNT;

		if (COUNT_PER_SECOND.label().equals(label))
			return COUNT_PER_SECOND;

		if (RATIO.label().equals(label))
			return RATIO;

		if (RATIO_PER_SECOND.label().equals(label))
			return RATIO_PER_SECOND;

		return null;
	}
}
