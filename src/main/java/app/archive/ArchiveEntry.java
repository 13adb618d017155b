package app.archive;

import app.util.Preconditions;
import streamutil.NumberWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A tab of an account's profile, kept by {@link ProjectStore}: an identifier (the tab's name), a
 * mime type (the kind of tab), the owning account and a description. It is written as one XML
 * element whose children carry the same names as the request parameters of these values, each
 * value in a character-data section.
 */
public class ArchiveEntry
{
	private String identifier;
	private final String mimeType;
	private final Account source;
	private String description = "";

	/**
	 * @param identifier the tab's name, see {@link #isValidIdentifier(String)}
	 * @param mimeType the kind of tab
	 * @param source the owning account
	 * @throws IllegalArgumentException for an invalid identifier, a blank kind or no account
	 */
	public ArchiveEntry(String identifier, String mimeType, Account source)
	{
		Preconditions.checkTrue(StringTable.get(23756), isValidIdentifier(identifier));
		Preconditions.checkNotBlank(StringTable.get(22409), mimeType);
		Preconditions.checkNotNull(StringTable.get(22377), source);
		this.identifier = identifier;
		this.mimeType = mimeType;
		this.source = source;
	}

	/**
	 * Reads an entry from the element {@link #write(String, OutputStream)} writes. The owner is the
	 * account of that key in the credential store, so entries of one account share its instance.
	 *
	 * @throws IllegalArgumentException if a value is missing or the owner is unknown
	 */
	public ArchiveEntry(Node node)
	{
		this(childText(node, StringTable.get(14944)), childText(node, StringTable.get(21653)),
				CredentialStore.getSingleton().find(childText(node, StringTable.get(14954))));
		String text = childText(node, StringTable.get(10538));
		this.description = text != null ? text : "";
	}

	/**
	 * @return true if the name can be a tab's name: not blank, and usable as a directory name
	 *         that does not hold the separator of the store's paths
	 */
	public static boolean isValidIdentifier(String name)
	{
		return !Preconditions.isBlank(name) && name.indexOf(StringTable.get(11199)) < 0
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0
				&& !name.trim().equals(".") && !name.trim().equals("..");
	}

	public final String getIdentifier()
	{
		return identifier;
	}

	/**
	 * @throws IllegalArgumentException for an invalid identifier
	 */
	public final void setIdentifier(String identifier)
	{
		Preconditions.checkTrue(StringTable.get(23756), isValidIdentifier(identifier));
		this.identifier = identifier;
	}

	public final String getMimeType()
	{
		return mimeType;
	}

	public final Account getSource()
	{
		return source;
	}

	public final String getDescription()
	{
		return description;
	}

	/** @param description the description; null is kept as empty */
	public final void setDescription(String description)
	{
		this.description = description != null ? description : "";
	}

	/**
	 * Writes the entry as an XML element.
	 *
	 * @param tag the element's name, null for the name the store reads (21821)
	 */
	public final void write(String tag, OutputStream out) throws IOException
	{
		String name = tag != null ? tag : StringTable.get(21821);
		NumberWriter.writeString('<' + name + '>' + element(StringTable.get(14944), identifier)
				+ element(StringTable.get(21653), mimeType) + element(StringTable.get(14954), source.getKey())
				+ element(StringTable.get(10538), description) + "</" + name + '>', out);
	}

	private static String element(String name, String value)
	{
		return '<' + name + '>' + StringTable.get(7345) + value + StringTable.get(7365) + "</" + name + '>';
	}

	/** @return the text of the node's first child element of that name, or null */
	private static String childText(Node node, String name)
	{
		Preconditions.checkNotNull("No entry element", node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (name.equals(children.item(i).getNodeName()))
			{
				return children.item(i).getTextContent();
			}
		}
		return null;
	}
}
