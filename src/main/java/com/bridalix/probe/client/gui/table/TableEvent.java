package com.bridalix.probe.client.gui.table;

import java.awt.AWTEvent;
import java.awt.Point;
import strings.StringTable;

/*
 * This class represents an event fired on a DataTable.
 */

public class TableEvent extends AWTEvent 
{
	private static final long serialVersionUID = 1L;

	/**
	 * The names are indexed by event type, so type must lie between 0 and 11 for getName and
	 * toString.
	 */
	private static final String[] names = 
	{
		StringTable.get(5065),
		StringTable.get(5074),
		StringTable.get(5085),
		StringTable.get(5097),
		StringTable.get(5109),
		StringTable.get(5130),
		StringTable.get(5135),
		StringTable.get(5142),
		StringTable.get(5149),
		StringTable.get(5156),
		StringTable.get(5163),
		StringTable.get(5174),
	};

	private int type;
	private int row;
	private int column;
	private Point location;

	/**
	 * Create a new TableEvent that has no row or column associated with it.
	 */

	public TableEvent( final DataTable table, final int type ) 
	{
		this(table, type, null);
	}

	/**
	 * Create a new TableEvent associated with a location inside the table.
	 */

	public TableEvent( final DataTable table, final int type, final Point location ) 
	{
		this( table, type, -1, -1, location );
	}

	/**
	 * Create a new TableEvent associated with a specific row and column.
	 */

	public TableEvent( final DataTable table, final int type, final int row, final int column ) 
	{
		this( table, type, row, column, null );		
	}

	/**
	 * Create a new TableEvent associated with a row, a column and a
	 * location inside the table.
	 */

	public TableEvent( final DataTable table, final int type, final int row, final int column, final Point location ) 
	{
		// Every table event uses AWT event id 2000.
		super( table, 2000 );
		this.type = type;
		this.row = row;
		this.column = column;
		this.location = location;
	}

	/** Returns the DataTable object that fired this event. */

	public final DataTable getTable() 
	{
		return ( DataTable )getSource();
	}

	/** Returns the type of this event. */

	public final int getType() 
	{
		return this.type;
	}

	/** Returns the name of this event. */

	public final String getName()
	{ 
		return names[ this.type ]; 
	}

	/** Returns the row associated with this event, if any. */

	public final int getRow() 
	{
		return this.row;
	}

	/** Returns the column associated with this event, if any. */

	public final int getColumn() 
	{
		return this.column;
	}

	/**
	 * Returns the location inside the table associated with this
	 * event, if any.
	 */

	public final Point getLocation()
	{ 
		return this.location; 
	}

	/** Returns a textual representation of this object. */

	public final String toString() 
	{
		return getName() + StringTable.get(5183) + this.column + StringTable.get(5191) + this.row + StringTable.get(5202) + this.location;
	}
}
