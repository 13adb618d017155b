package com.bridalix.probe.client.gui.table;

/**
 * This class represents a row in the table.
 */

class Row
{
	@SuppressWarnings("unused")
	private final ResultTable model;
	/**
	 * Labels and values hold the row's cell contents; index stays -1 until the row is placed.
	 */
	String[] labels;
	double[] values;
	int index;
	boolean flagged;

	Row( final ResultTable model )
	{
		this.model = model;
		this.index = -1;
	}
}
