/*
 * Base class for named resources keyed by a non-negative id and a timestamp, with writer hooks
 * that subclasses implement. Equality and hashing use id, timestamp and name together, while
 * sameKeyAs compares only id and timestamp.
 */
package app.metrics;

import app.archive.Account;
import app.util.Preconditions;
import app.text.StringTable;
import streamutil.NumberWriter;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Resource
{
	private long id;
	private String name;
	/**
	 * Stays Long.MIN_VALUE when the two-argument constructor is used.
	 */
	private long timestamp = Long.MIN_VALUE;

protected Resource(long id, String name)
{
	Preconditions.checkTrue( StringTable.get(-18093)+id, id >= 0);
	this.id = id;
	// Blank names are stored as empty text, so two resources given different blank names compare
	// equal on name.
	this.name = "";
	if(!Preconditions.isBlank(name))
		this.name = name;
}
protected Resource(long id, long timestamp, String name)
{
	this(id, name);
	this.timestamp = timestamp;
}
protected final long getId()
{
	return id;
}
protected final long getTimestamp()
{
	return timestamp;
}
public final void setName(String name)
{
	this.name = "";
	if(!Preconditions.isBlank(name))
		this.name = name;
}

public final String getName()
{
	return name;
}

public abstract void writeWith(String format, Account account, OutputStream os) throws IOException;

protected final void writeString(String str, OutputStream os) throws IOException
{
	// Blank strings write nothing at all.
	if(!Preconditions.isBlank(str))
		NumberWriter.writeString(str, os);
}
public abstract void writeBody(OutputStream os) throws IOException;

public final boolean equals(Object obj)
{
	if(obj != null && obj.getClass().equals(getClass()))
	{
		Resource that = (Resource) obj;
		return that.id == this.id &&
		that.timestamp == this.timestamp && that.getName().equals(getName());
	}

	return false;
}

public int hashCode()
{
	// Folds each long's high half into its low half and combines the same three fields that equals
	// compares.
	int result = (int) (id ^ (id >>> 32));
	result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
	result = 31 * result + getName().hashCode();
	return result;
}

public final boolean sameKeyAs(Resource that)
{
	return that != null && this.id == that.id && this.timestamp == that.timestamp;
}
}
