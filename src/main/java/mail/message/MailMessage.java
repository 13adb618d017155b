package mail.message;

import streamutil.NumberWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import strings.StringTable;
import app.util.Preconditions;

import javax.mail.internet.MimeUtility;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MailMessage represents a single e-mail message.
 *
 * The subject is stored as a single string.
 */
public class MailMessage
{
	/**
	 * Constructs a new MailMessage instance.
	 *
	 * @param from the sender's address
	 * @param recipients list of recipients
	 * @param subject the message subject
	 * @param text the message text
	 */
	public MailMessage(String from, ArrayList recipients, String subject, String text)
	{
		// Only the first recipient is checked. An empty list fails here with an index error from
		// ArrayList before any check message is built.
		Preconditions.checkNotNull(StringTable.getString(19598) + from, from);
		Preconditions.checkNotNull(StringTable.getString(19629) + recipients.get(0), recipients.get(0));
		Preconditions.checkNotNull(StringTable.getString(19652) + subject, subject);
		Preconditions.checkPattern(StringTable.getString(19678) + from, from);
		Preconditions.checkPattern(StringTable.getString(19678) + (String)recipients.get(0), (String)recipients.get(0));

		// text is stored as given. Unlike setText, it is neither trimmed nor replaced by
		// "" when null.
		this.from = from;
		this.recipients = recipients;
		this.subject = subject;
		this.text = text;
        this.mimeType = StringTable.getString(3164);
        this.charset = MimeUtility.mimeCharset(StringTable.getString(8299));
	}
    
	/**
	 * Constructs a new MailMessage from an XML node.
     *
     * @param node DOM node
	 */
    public MailMessage(Node node)
    {
        Preconditions.checkNotNull(StringTable.getString(11034), node);

        // Child names are compared without regard to case. Attachment and recipient elements have
        // their own parsers, and every other element is treated as a field.
        NodeList childNodes = node.getChildNodes();

        for(int i = 0; i < childNodes.getLength(); i++)
        {
            Node child = childNodes.item(i);

            if(StringTable.getString(11065).equalsIgnoreCase(child.getNodeName()))
            {
                parseAttachments(child);
            }
            else if(StringTable.getString(11077).equalsIgnoreCase(child.getNodeName()))
            {
                parseRecipients(child);
            }
            else // Assume this is a field in the message to be set
            {
                // Only elements with exactly one child node are used, which is normally a single
                // text node. Empty or mixed-content elements are skipped, so their fields stay
                // null.
                if(child.getChildNodes() != null && child.getChildNodes().getLength() == 1)
                {
                    // this should set from, subject, etc.
                    setField(child.getNodeName(), child.getChildNodes().item(0).getNodeValue());
                }
            }
        }

        // The same MIME type and charset are set as in the other constructor. They do not depend
        // on the parsed content.
        mimeType = StringTable.getString(3164);
        charset = MimeUtility.mimeCharset(StringTable.getString(8299));
    }

	/**
	 * Returns the sender's address.
	 */
	public final String getFrom()
	{
		return this.from;
	}

	/**
	 * Returns the recipients.
	 */
	public final ArrayList getRecipients()
	{
		return this.recipients;
	}

    /**
     * Sets the Cc field.
     */
    public final void setCc(String copyField)
    {
        this.cc = copyField;
    }

    /**
     * Gets the Cc field.
     */
    public final String getCc()
    {
        return this.cc;
    }

    /**
     * Sets the recipients.
     *
     * @param recipients list of message recipients as email addresses
     */
    public final void setRecipients(ArrayList recipients)
    {
        Preconditions.checkNotNull(StringTable.getString(11128), recipients);
        this.recipients = recipients;
    }

	/**
	 * Sets the subject to the trimmed subjectString, or to "" if subjectString is
	 * null, so subject is never null after this call.
     *
     * @param subjectString message subject
	 */
	public final void setSubject(String subjectString)
	{
		// Resetting to "" first means a null argument also clears any earlier subject.
		this.subject = "";
        if(subjectString != null)
        {
            this.subject = subjectString.trim();
        }
	}

	/**
	 * Returns the email message subject.
	 */
	public final String getSubject()
	{
		return this.subject;
	}

	/**
	 * Sets the text to the trimmed textString, or to "" if textString is
	 * null, so text is never null after this call.
     *
     * @param textString message text
	 */
	public final void setText(String textString)
	{
		this.text = "";
        if(textString != null)
        {
            this.text = textString.trim();
        }
	}

	/**
	 * Returns the email message text.
	 */
	public final String getText()
	{
		return this.text;
	}

    /**
     * Gets the mimeType field.
     */
    public final String getMimeType()
    {
        return this.mimeType;
    }

    /**
     * Gets the charset field.
     */
    public final String getCharset()
    {
        return this.charset;
    }

    /**
     * Sets the attachments.
     */
    public final void setAttachments(File[] attachements)
    {
        this.attachments = attachements;
    }

    /**
     * Gets the attachments as an array of java.io.File instances.
     *
     * @return an array of attachments as File instances
     */
    public final File[] getAttachments()
    {
        return this.attachments;
    }

    /**
	 * Returns a debugging view.
	 */
	public final String toString()
	{
		// The Cc part is left out entirely when Cc is null or blank. The attachment part is empty
		// when there are no attachments.
		return(
			StringTable.getString(11163) + getRecipients().toString() + StringTable.getString(3294) +
			StringTable.getString(11168) + getFrom() +
            (isNullOrBlank(getCc()) ? "" : (StringTable.getString(3411) + getCc())) + StringTable.getString(3294) +
			StringTable.getString(11175) + getSubject() + StringTable.getString(3294) +
            attachmentNames() + StringTable.getString(3294) +
            getText());
	}

    /**
     * Gets a URL encoded version of this message
     * Note: only the subject and text are URL encoded
     *
     * @return URL encoded message
     * @exception UnsupportedEncodingException if the encoding is not supported
     */
    public final String toUrlEncoded()
        throws UnsupportedEncodingException
    {
        // from and cc go into the result unencoded, so characters that are reserved in URLs pass
        // through unchanged.
        return(
            StringTable.getString(11274) + recipientList() +
                StringTable.getString(11282) + getFrom() + // NB: not encoded
                StringTable.getString(11289) +
                StringTable.getString(11297) +
                    (isNullOrBlank(getCc()) ? "" : getCc()) + StringTable.getString(11308) + // NB: not encoded
                StringTable.getString(11320) +
					URLEncoder.encode(getSubject() == null ? "" : getSubject(), StringTable.getString(7359)) +
					StringTable.getString(11330) +
                StringTable.getString(11341) +
                attachmentParams() +
                StringTable.getString(11355) +
                StringTable.getString(11370) +
                    URLEncoder.encode(getText() == null ? "" : getText(), StringTable.getString(7359)) +
                StringTable.getString(11380) +
					StringTable.getString(11391)
            );
    }
    
    /**
     * Writes the message to an OutputStream using a template.
     * The template string is split into tokens; for each supported field
     * token the matching message data is written, and the delimiter is
     * written between tokens.
     *
     * If the template is null or blank, the default template is used.
     *
     * @param template String format specifier
     * @param target OutputStream that receives the formatted String
     * @exception IOException on write error
     */
    public final void writeTemplate(String template, OutputStream target)
        throws IOException
    {
        Preconditions.checkNotNull(StringTable.getString(18302), target);
        
        // A blank or null template falls back to the default template. This recursive call happens
        // only once, because that template is not blank.
        if(Preconditions.isBlank(template))
        {
            writeTemplate(StringTable.getString(18335), target);
            return;
        }

        // The same string serves as the token delimiter here and as the separator written back out
        // below. Empty tokens between adjacent delimiters are skipped by StringTokenizer.
        StringTokenizer parser = new StringTokenizer(template, StringTable.getString(10417));
        
        while(parser.hasMoreTokens())
        {
            String field = parser.nextToken();
            
            if(StringTable.getString(11077).equalsIgnoreCase(field))
            {
                // Recipients are always written, even when the list is empty. In that case join
                // returns "".
                NumberWriter.writeString(join(StringTable.getString(18395)), target);
            }
            else if(StringTable.getString(11093).equalsIgnoreCase(field) && !Preconditions.isBlank(getCc()))
            {
                NumberWriter.writeString(getCc(), target);
            }
            else if(StringTable.getString(16056).equalsIgnoreCase(field) && !Preconditions.isBlank(getFrom()))
            {
                NumberWriter.writeString(getFrom(), target);
            }
            else if(StringTable.getString(11102).equalsIgnoreCase(field) && getSubject() != null)
            {
                // Subject and text are URL-encoded on output, matching the URL decoding in
                // setField.
                NumberWriter.writeString(URLEncoder.encode(getSubject(), StringTable.getString(7359)), target);
            }
            else if(StringTable.getString(11065).equalsIgnoreCase(field) && !Preconditions.isBlank(attachmentPaths()))
            {
                NumberWriter.writeString(attachmentPaths(), target);    
            }
            else if(StringTable.getString(11110).equalsIgnoreCase(field) && !Preconditions.isBlank(getText()))
            {
                NumberWriter.writeString(URLEncoder.encode(getText(), StringTable.getString(7359)), target);
            }
            
			// The delimiter follows every token except the last, even when the token wrote
			// nothing. Unknown or blank fields still leave their separator in place.
			if(parser.hasMoreTokens())
			{
            	NumberWriter.writeString(StringTable.getString(10417), target);
			}
        }
    }

    /**
     * Determines whether a String is a supported field identifier.
     *
     * @param token token to check
     * @return TRUE if token member of the supported fields
     */
    public final boolean isSupportedToken(String token)
    {
        Preconditions.checkNotNull(StringTable.getString(18397), token);
        
        // This is a substring test against the default template, so part of a field name or a run
        // of several names also counts as supported.
        return(StringTable.getString(18335).indexOf(token) > -1);
    }

    /**
     * Joins the recipients with the given separator.
     */
    private String join(String separatorString)
    {
        String joined = "";
        
        // An empty list gives "", and a single recipient gives no separator.
        for(int i = 0; i < this.recipients.size(); i++)
        {
            joined += recipients.get(i);
            if(i < recipients.size() - 1)
            {
                joined += separatorString;
            }
        }
        return joined;
    }

    /**
     * Determines whether a String is null or blank. A String is blank if
     * it is empty or contains only whitespace.
     */
    private boolean isNullOrBlank(String test)
    {
        return(test == null || test.trim().length() == 0);
    }

    /**
     * Joins the attachment paths. If the attachment array is null, acts as
     * if the array was sized zero. If there are no attachments the return
     * value is an empty string.
     * 
     * @return attachment paths separated by the delimiter
     */
    private String attachmentPaths()
    {
        String paramString = "";
        // A null array is treated as empty, so the loop runs zero times and "" is returned.
        File[] attachs = getAttachments() == null ? new File[0] : getAttachments();
        
        for(int i = 0; i < attachs.length; i++)
        {
            paramString += attachs[i].getPath();
                
            if(i < attachs.length - 1)
            {
                paramString += StringTable.getString(18395);
            }
        }
        
        return paramString;
    }

    /**
     * Concatenates the attachment paths, each wrapped in an opening and a
     * closing part. If the attachment array is null, acts as if the array
     * was sized zero.
     *
     * @return wrapped attachment paths
     */
    private String attachmentParams()
    {
        String paramString = "";
        File[] attachmentArray = getAttachments() == null ? new File[0] : getAttachments();

        for(int i = 0; i < attachmentArray.length; i++)
        {
            paramString += StringTable.getString(11400) +
                attachmentArray[i].getPath() +
                StringTable.getString(11407);
        }
        
        return paramString;
    }

    /**
     * Converts internal list of recipients to URL parameter format.
     * 
     * @return list of recipients in URL parameter format
     */
    private String recipientList()
    {
        String recipientList = StringTable.getString(11415);
    
        for(int i = 0; i < recipients.size(); i++)
        {
            recipientList += StringTable.getString(11428) +
                (String)recipients.get(i) + StringTable.getString(11440);
        }
        recipientList += StringTable.getString(11453);

        return recipientList;    
    }

    /**
     * Attachment filenames as a single String.
     * Returns an empty string if there are no attachments.
     *
     * @return concatenated attachment filenames
     */
	private String attachmentNames()
	{
		String attachmentString = "";
		
		// A non-null but empty array still gives the label and the terminator with no names. Only
		// null gives "".
		if(getAttachments() != null)
		{
			attachmentString = StringTable.getString(11185);
	
	
            File[] attachmentsArray = getAttachments();
			for(int i = 0; i < attachmentsArray.length; i++)
			{
				attachmentString += attachmentsArray[i].getName();
				if(i < getAttachments().length - 1)
				{
					attachmentString += StringTable.getString(11199);
				}
			}
		
			attachmentString += StringTable.getString(3294);
		}

		return attachmentString;	
	}
    
    /**
     * Parses the attachments from the given node.
     */
    private void parseAttachments(Node headNode)
    {
        NodeList recipientSet = headNode.getChildNodes();
        // Only attachment elements are kept, so other children such as whitespace text nodes
        // leave no slots. No children at all gives null.
        ArrayList found = new ArrayList();

        for(int i = 0; i < recipientSet.getLength(); i++)
        {
            Node attachmentNode = recipientSet.item(i);

            if(StringTable.getString(11158).equalsIgnoreCase(attachmentNode.getNodeName()))
            {
                // This expects each attachment element to have a child node holding the path.
                found.add(new File(attachmentNode.getChildNodes().item(0).getNodeValue()));
            }
        }

        File[] result = (headNode.getChildNodes().getLength() > 0) ?
            (File[])found.toArray(new File[found.size()]) : null;
        setAttachments(result);
    }

    /**
     * Parses the recipients from the given node.
     */
    private void parseRecipients(Node headNode)
    {
        NodeList recipientSet = headNode.getChildNodes();
        ArrayList result = new ArrayList();
        
        for(int i = 0; i < recipientSet.getLength(); i++)
        {
            Node recipientNode = recipientSet.item(i);

            // Only matching recipient elements are kept. An element with no child node fails at
            // item(0).
            if(StringTable.getString(11118).equalsIgnoreCase(recipientNode.getNodeName()))
            {
                result.add(recipientNode.getChildNodes().item(0).getNodeValue());
            }
        }
        
        // This replaces the whole recipient list, and the precondition rejects only a null list.
        setRecipients(result);
    }

    /**
     * Stores single field information.
     * Unsupported names are ignored.
     *
     * @param fieldName name of field to set
     * @param value value for this field
     * @exception IllegalArgumentException if the value cannot be decoded
     */
    private void setField(String fieldName, String value)
    {
        try
        {
            if(StringTable.getString(11088).equalsIgnoreCase(fieldName))
            {
                this.from = value;
            }
            else if(StringTable.getString(11093).equalsIgnoreCase(fieldName))
            {
                this.cc = value;
            }
            else if(StringTable.getString(11102).equalsIgnoreCase(fieldName))
            {
                // The subject is URL-decoded, which reverses the encoding done in toUrlEncoded and
                // writeTemplate.
                this.subject = URLDecoder.decode(value, StringTable.getString(7359));
            }
            else if(StringTable.getString(11110).equalsIgnoreCase(fieldName))
            {
                this.text = URLDecoder.decode(value, StringTable.getString(7359));
            }
        }
        catch(IllegalArgumentException iae)
        {
            // The new exception message names the field and the raw value that failed to decode.
            throw new IllegalArgumentException(
                StringTable.getString(10398) + fieldName +
                StringTable.getString(10127) + value);
        }
        catch(UnsupportedEncodingException uee)
        {
            // The checked exception passes through without being wrapped, even though setField
            // declares no checked exceptions.
            throw rethrow(uee);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked exception be thrown without a throws clause. The
        // RuntimeException return type lets callers write "throw rethrow(e)", and it never
        // actually returns.
        throw (T) thrown;
    }

    /**
     * Recipients of the message as a list of email addresses
     */
    private ArrayList recipients = new ArrayList();

    /**
     * Sender's address
     */
    private String from;

    /**
     * Message Cc field
     */
    private String cc;

    /**
     * Message subject
     */
    private String subject;
    
    /**
     * Message text
     */
    private String text;

    /**
     * Contains any attachments
     */
    private File[] attachments;

    private String mimeType;
    private String charset;
}
