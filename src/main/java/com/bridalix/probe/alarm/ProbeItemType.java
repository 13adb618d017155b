/*
 * Type-safe enumeration of nine monitored item types, each pairing a label with an ordered array
 * of field names. fromLabel resolves a label string to its shared instance, while fromValue
 * chooses a type from the runtime class of a metrics entry, giving callers two routes to the same
 * singletons. Field names are read by position through field or as the whole array through fields.
 */
package com.bridalix.probe.alarm;

import app.metrics.BaseEntry;
import app.metrics.FlowRecord;
import app.metrics.LinkEntry;
import app.metrics.LinkTally;
import app.metrics.ProcessValue;
import app.metrics.HostPairEntry;
import app.metrics.Report;
import app.metrics.ResourceStats;
import app.metrics.ServiceValue;
import app.metrics.StatEntry;

/**
 * Type-safe enumeration of the resource item types monitored by a probe.
 */
public class ProbeItemType{
	public final static ProbeItemType CPU = new ProbeItemType(I.I_2.I(9453),
			new String[] { I.I_2.I(9370), I.I_2.I(9328), I.I_2.I(9462), I.I_2.I(9468) });
	public final static ProbeItemType MEMORY = new ProbeItemType(I.I_2.I(9482),
			new String[] { I.I_2.I(9489), I.I_2.I(9500), I.I_2.I(9512), I.I_2.I(9521), I.I_2.I(9531), I.I_2.I(9543), I.I_2.I(9328),
					I.I_2.I(9468), I.I_2.I(9370) });
	public final static ProbeItemType DISK = new ProbeItemType(I.I_2.I(9553), new String[] {
			I.I_2.I(9370), I.I_2.I(9328), I.I_2.I(9543) });
	public final static ProbeItemType NETWORK = new ProbeItemType(I.I_2.I(9562), new String[] {
			I.I_2.I(9489), I.I_2.I(9500), I.I_2.I(9512), I.I_2.I(9521) });
	public final static ProbeItemType THREAD = new ProbeItemType(I.I_2.I(9569), new String[] {
			I.I_2.I(9370), I.I_2.I(9328) });
	public final static ProbeItemType PROCESS = new ProbeItemType(I.I_2.I(9578), new String[] {
			I.I_2.I(9489), I.I_2.I(9500), I.I_2.I(9512), I.I_2.I(9521), I.I_2.I(9583), I.I_2.I(9601), I.I_2.I(9617), I.I_2.I(9635) });
	public final static ProbeItemType SERVICE = new ProbeItemType(I.I_2.I(9651), new String[] {
			I.I_2.I(9370), I.I_2.I(9328) });
	public final static ProbeItemType FILE = new ProbeItemType(I.I_2.I(9658), new String[] { I.I_2.I(9370),
			I.I_2.I(9328) });
	public final static ProbeItemType URL = new ProbeItemType(I.I_2.I(9666), new String[] { I.I_2.I(9543),
			I.I_2.I(9462), I.I_2.I(9468), I.I_2.I(9674), I.I_2.I(9370), I.I_2.I(9328) });

	// The label and field names for each item type.
	private String label;
	/**
	 * Order matters: field(pos) indexes straight into this array, so reordering entries changes
	 * which name each position returns.
	 */
	private String[] fieldNames;

	private ProbeItemType(String label, String[] fields){
		super();
		this.label = label;
		fieldNames = fields;
	}

	public final String name(){
		return label;
	}

	public final String field(int pos){
		// Out-of-range positions return an empty string instead of throwing; for CPU, which has
		// four names, field(3) returns the last one and field(4) returns "".
		if (pos < 0 || pos >= fieldNames.length)
			return "";

		return fieldNames[pos];
	}

	public final String[] fields(){
		// Returns the internal array itself, so a caller that writes into it changes the field
		// names seen by every user of this shared instance.
		return fieldNames;
	}

	public final String toString(){
		return label;
	}

	public final static ProbeItemType fromLabel(String label){
		// Exact, case-sensitive match in declaration order; any label matching none of the nine
		// types returns null.
		if (CPU.name().equals(label))
			return CPU;

		if (MEMORY.name().equals(label))
			return MEMORY;

		if (DISK.name().equals(label))
			return DISK;

		if (NETWORK.name().equals(label))
			return NETWORK;

		if (THREAD.name().equals(label))
			return THREAD;

		if (PROCESS.name().equals(label))
			return PROCESS;

		if (SERVICE.name().equals(label))
			return SERVICE;

		if (FILE.name().equals(label))
			return FILE;

		if (URL.name().equals(label))
			return URL;

		return null;
	}

	//
	// This method returns the ProbeItemType for an entry object, or null
	// if the entry is of no known type.
	//
	public final static ProbeItemType fromValue(BaseEntry carrier){
		// The instanceof tests run in this order and the first match wins, so a class that is an
		// instance of more than one of these types gets the earliest one listed; a null carrier
		// fails every test and returns null.
		if (carrier instanceof StatEntry)
			return ProbeItemType.CPU;

		if (carrier instanceof FlowRecord)
			return ProbeItemType.MEMORY;

		if (carrier instanceof HostPairEntry)
			return ProbeItemType.DISK;

		if (carrier instanceof LinkEntry)
			return ProbeItemType.NETWORK;

		if (carrier instanceof LinkTally)
			return ProbeItemType.THREAD;

		if (carrier instanceof ProcessValue)
			return ProbeItemType.PROCESS;

		if (carrier instanceof ServiceValue)
			return ProbeItemType.SERVICE;

		if (carrier instanceof ResourceStats)
			return ProbeItemType.FILE;

		if (carrier instanceof Report)
			return ProbeItemType.URL;

		return null;
	}
}
