/*
 * Holds the settings of one table column, which the table code reads and writes through plain
 * getters and setters. Several setters check their argument through Preconditions and throw on a
 * value out of range. The size given to the constructor is kept apart as the default, so
 * setSize(-1) can restore it later. getTypeCategory groups the numeric type codes into three
 * categories.
 */
package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;
import java.awt.Color;
import java.awt.Image;
import strings.StringTable;

/*
 * Holds the settings of a single table column: its size, alignment,
 * type, sorting, filtering and display flags.
 */

public class Column
{
	/**
	 * Set once by the constructor and never changed, so it is always at least 0.
	 */
	private int defaultSize;
	
	/**
	 * Package-visible, so classes in this package can read it without the getter; setPercent
	 * rejects negative values.
	 */
	double percent = 100.0;	
	private int index;
	private String text = "";
	private boolean visible;
	private int alignment = 0;
	private int type = 0;
	private boolean collapsible;
	private boolean collapsed;
	private Color color;
	private boolean frozen;
	private boolean enabled = true;
	/**
	 * setSortDirection allows only 0 or 1.
	 */
	private int sortDirection = 0;
	/**
	 * Sort order is one of 0, 1 or 2; 2 means the order is unknown, see isSorted.
	 */
	private int sortOrder = 2;
	private boolean selected;
	private String label;
	private Image icon;
	private int size;
	private long lastUpdate;
	private boolean autoRepaint = true;
	private double weight;
	private boolean expandable = true;
	private boolean pressed;
	
	public Column(final int size)
	{
		// The constructor rejects -1, which setSize accepts, so the stored default can never be
		// -1.
		Preconditions.checkArgumentWithMessage(StringTable.get(2317)+size,size>=0);
		this.size = size;
		this.defaultSize = size;
	}
	
	public final void setPercent(final double percent)
	{
		Preconditions.checkArgumentWithMessage(StringTable.get(10707),percent>=0.0);	
		this.percent = percent;
	}
	
	public final double getPercent()
	{
		return this.percent;
	}
	
	public final void setIndex(final int index)
	{
		this.index = index;
	}
	
	public final int getIndex()
	{
		return this.index;
	}
	
	public final void setText(final String text)
	{
		// A null text is stored as "", so getText never returns null.
		this.text = "";
		if (text != null) this.text = text;
	}
	
	public final String getText()
	{
		return this.text;
	}

	public final void setAlignment(final int alignment)
	{
		// The three allowed values match the three cases of TableCell.alignText: 0 aligns left, 1
		// centres and 2 aligns right.
		Preconditions.checkArgumentWithMessage( StringTable.get( 13725 )+alignment,alignment >= 0 && alignment <= 2 );
		this.alignment = alignment;
	}
	
	public final int getAlignment()
	{
		return this.alignment;
	}

	public final void setType(final int type)
	{
		Preconditions.checkArgumentWithMessage(StringTable.get(6543) + type,type>=0);
		this.type = type;
	}
	
	public final int getType()
	{
		return this.type;
	}

	public final void setCollapsible(final boolean collapsible)
	{
		this.collapsible = collapsible;
	}
	
	public final boolean isCollapsible()
	{
		return this.collapsible;
	}

	public final void setCollapsed(final boolean collapsed)
	{
		this.collapsed = collapsed;
	}
	
	public final boolean isCollapsed()
	{
		return this.collapsed;
	}

	public final void setColor(final Color color)
	{
		this.color = color;
	}
	
	public final Color getColor()
	{
		return this.color;
	}

	public final void setFrozen(final boolean frozen)
	{
		this.frozen = frozen;
	}
	
	public final boolean isFrozen()
	{
		return this.frozen;
	}

	public final void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public final boolean isEnabled()
	{
		return this.enabled;
	}

	public final void setSortDirection(final int sortDirection)
	{
		Preconditions.checkArgumentWithMessage(StringTable.get(15850) + sortDirection,sortDirection == 0 || sortDirection == 1);
		this.sortDirection = sortDirection;
	}
	
	public final int getSortDirection()
	{
		return this.sortDirection;
	}

	public final void setSortOrder(final int sortOrder)
	{
		// Fails without a message, unlike the other checks here.
		Preconditions.checkArgument(sortOrder == 0 || sortOrder == 1 || sortOrder == 2);
		this.sortOrder = sortOrder;
	}
	
	public final int getSortOrder()
	{
		return this.sortOrder;
	}
	
	public final void setSelected(final boolean selected)
	{
		this.selected = selected;
	}
	
	public final boolean isSelected()
	{
		return this.selected;
	}
	
	protected final boolean isSorted()
	{ 
		// For example a sort order of 0 or 1 counts as sorted.
		return this.sortOrder != 2; 
	}

	public final void setLabel(final String label)
	{
		this.label = null;
		// A null or blank label such as "  " is stored as null, so any label returned holds at
		// least one non-whitespace character.
		if (label != null && label.trim().length() > 0) this.label = label;
	}
	
	public final String getLabel()
	{
		return this.label;
	}

	public final void setIcon(final Image icon)
	{
		this.icon = icon;
	}
	
	public final Image getIcon()
	{
		return this.icon;
	}

	public final void setVisible(final boolean visible)
	{
		this.visible = visible;
	}
	
	public final boolean isVisible()
	{
		return this.visible;
	}

	/**
	 * Sets the size of the column. If you specify a size of -1 the
	 * default size is assumed (constructor argument).
	 */

	@SuppressWarnings("unused")
	public final void setSize(final int s)
	{
		Preconditions.checkArgumentWithMessage(StringTable.get(2317) + s,s>=-1);
		// For example a column built with 80, then set to 120, returns to 80 after setSize(-1).
		this.size = s != -1 ? s : this.defaultSize;
	}
	
	public final int getSize()
	{
		return this.size;
	}
	
	public final void setLastUpdate(final long millis)
	{
		this.lastUpdate = millis;
	}
	
	public final long getLastUpdate()
	{
		return this.lastUpdate;
	}
	
	public final void setAutoRepaint(final boolean repaint)
	{
		this.autoRepaint = repaint;
	}
	
	public final boolean isAutoRepaint()
	{
		return this.autoRepaint;
	}
	
	public final void setWeight(final double weight)
	{
		this.weight = weight;
	}
	
	public final double getWeight()
	{
		return this.weight;
	}
	
	public final void setExpandable(final boolean e)
	{
		this.expandable = e;
	}
	
	public final boolean isExpandable()
	{
		return this.expandable;
	}

	public final int getTypeCategory()
	{ 
		// Types 1 to 6, 11 and 15 give category 1, types 7 to 9 give category 2, and every other
		// type, including 0, gives 0; setType only requires the type to be non-negative.
		switch (this.type) 
		{
		case 1:
		case 2: 
		case 3: 
		case 4: 
		case 5: 
		case 6: 
		case 11: 
		case 15: 
		return 1;
		case 7: 
		case 8: 
		case 9: 
		return 2;
		default: return 0; 
		}
	}
	
	public final void setPressed(final boolean pressed)
	{
		this.pressed = pressed;
	}
	
	public final boolean isPressed()
	{
		return this.pressed;
	}

	/**
	 * Whether the column's interval values are absolute amounts, which the line chart shows
	 * without a per-second rate.
	 */
	private boolean absolute;
	/**
	 * Display settings the table factories give a column; the table code does not read them.
	 */
	private int decimals;
	private boolean wrapped;
	private boolean numeric;

	public final void setAbsolute(final boolean absolute)
	{
		this.absolute = absolute;
	}

	public final boolean isAbsolute()
	{
		return this.absolute;
	}

	public final void setDecimals(final int decimals)
	{
		this.decimals = decimals;
	}

	public final void setWrapped(final boolean wrapped)
	{
		this.wrapped = wrapped;
	}

	public final void setNumeric(final boolean numeric)
	{
		this.numeric = numeric;
	}
}
