package com.bridalix.probe.alarm;

import app.archive.AlarmManager;
import app.util.DateFormatter;
import app.util.Preconditions;
import app.util.XmlUtils;
import mail.message.MailMessage;
import streamutil.NumberWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.mail.MessagingException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Alarm action that sends a mail message when an alarm is triggered.
 */
public class EmailAlarmAction extends AlarmAction{

	// The MailMessage object contains the mail-related values.
	private MailMessage message;

	// The following parameters control how frequently mail messages are sent.
	// maxMails is a count of maximum mail messages sent during a given time
	// window. By default there's a maximum of three mails once every
	// hour, but there's a facility for the user to change this later.
	private int sentCount = 0, maxMails = 0;
	/**
	 * lastSentMillis starts at construction time, so the first throttling window is counted from
	 * when the action was built.
	 */
	private long windowSeconds = 0, lastSentMillis = 0;

	//
	// Constructor. Requires the list of recipients, the alarm subject and
	// a template to be supplied.
	// 
	public EmailAlarmAction(ArrayList recipients, String subject, String template){
		super();
		Preconditions.checkNotNull(I.I_2.I(19521), recipients);
		Preconditions.checkTrue(I.I_2.I(19532), recipients.size() > 0);
		Preconditions.checkNotBlank(I.I_2.I(19544) + subject, subject);
		Preconditions.checkNotBlank(I.I_2.I(19571) + template, template);
		sentCount = 0;
		maxMails = 3;
		windowSeconds = 60 * 60;
		message = new MailMessage(AlarmManager.getInstance().getFrom(), recipients, subject, template);
		// The id is one more than the shared counter value returned by nextId, which also advances
		// that counter.
		id = nextId() + 1;
		message.setCc(AlarmManager.getInstance().getTo());
		// Starting the window now means the first mail is counted against the hour that begins at
		// creation.
		lastSentMillis = System.currentTimeMillis();
		type = EMAIL_TYPE;
	}

	//
	// Constructor used by the unmarshalling method.
	//
	public EmailAlarmAction(Node elm){
		super();
		Preconditions.checkNotNull(I.I_2.I(10794), elm);

		NodeList nodes = elm.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++){
			Node node = nodes.item(i);
			// The message element is matched ignoring case; every other element goes to readField.
			if (I.I_2.I(10958).equalsIgnoreCase(node.getNodeName()))
				message = new MailMessage(node);

			else{
				String name = node.getNodeName();
				// This assumes every non-message child has a first child; an empty element here
				// would fail on the null item.
				String value = node.getChildNodes().item(0).getNodeValue();
				readField(name, value);
			}
		}

		type = EMAIL_TYPE;
	}

	public final synchronized int getSentCount(){
		return sentCount;
	}

	public final void setMaxMails(int count){
		Preconditions.checkTrue(I.I_2.I(11011), count >= 0);
		maxMails = count;
	}

	public final int getMaxMails(){
		return maxMails;
	}

	public final void setWindowSeconds(long duration){
		Preconditions.checkTrue(I.I_2.I(10987), duration >= 0);
		windowSeconds = duration;
	}

	public final long getWindowSeconds(){
		return windowSeconds;
	}

	//
	// Methods for handling the recipients list.
	//
	public final void setRecipients(ArrayList recipients){
		Preconditions.checkNotNull(I.I_2.I(19272), recipients);
		Preconditions.checkTrue(I.I_2.I(19298), recipients.size() > 0);
		message.setRecipients(recipients);
	}

	public final ArrayList getRecipients(){
		return message.getRecipients();
	}

	public final void setSubject(String subject){
		Preconditions.checkNotNull(I.I_2.I(19240), subject);
		// The MailMessage keeps the subject; getSubject reads it back.
		message.setSubject(subject);
	}

	public final String getSubject(){
		return message.getSubject();
	}

	public final synchronized void setTemplate(String data){
		Preconditions.checkNotBlank(I.I_2.I(19208), data);
		message.setText(data);
	}

	public final synchronized String getTemplate(){
		return message.getText();
	}

	//
	// Executes the action for a triggered alarm.
	//
	public final synchronized void trigger(TriggeredAlarm data) throws AlarmException{
		// Remember previous state so can roll back if we have to.
		long stamp = lastSentMillis;
		String prevText = message.getText();

		// If too many messages have been sent in the current time
		// window, do nothing.
		if (isThrottled())
			return;

		// Instantiate the template for the mail and
		// append it to the signature.
		StringBuffer buf = new StringBuffer();
		String template = expandPlaceholders(getTemplate(), data);

		buf.append(template);
		buf.append(I.I_2.I(17688));
		buf.append(formatDetails(data.describe()));
		// The expanded text goes into the message only for this send; the stored template is put
		// back afterwards on every path.
		message.setText(buf.toString());

		// Try to send mail.
		try{
			// The count is raised before sending and lowered again on failure, so a failed send
			// does not use up the window's quota.
			sentCount++;
			AlarmManager.getInstance().send(message);
			lastSentMillis = System.currentTimeMillis();
		}catch(IOException e){
			// Rollback restores the count, timestamp and template before the AlarmException is
			// thrown.
			sentCount--;
			lastSentMillis = stamp;
			message.setText(prevText);
			throw new AlarmException(I.I_2.I(17691) + e.getMessage());
		}catch(MessagingException e){
			sentCount--;
			lastSentMillis = stamp;
			message.setText(prevText);
			throw new AlarmException(I.I_2.I(17691) + trimNestedMessage(e.getMessage()));
		}

		// If successful, roll back signature.
		message.setText(prevText);
	}

	//
	// Turns the properties into an XML fragment.
	//
	public final String toXml() throws UnsupportedEncodingException{
		StringBuffer buf = new StringBuffer();

		buf.append(I.I_2.I(10852) + getId() + I.I_2.I(8905));

		buf.append(I.I_2.I(11201) + getSentCount() + I.I_2.I(11209));
		buf.append(I.I_2.I(11218) + getMaxMails() + I.I_2.I(11230));
		buf.append(I.I_2.I(11243) + getWindowSeconds() + I.I_2.I(11258));
		buf.append(I.I_2.I(10865) + type + I.I_2.I(10878));
		buf.append(message.toUrlEncoded());

		buf.append(I.I_2.I(10948));
		return buf.toString();
	}

	//
	// Creates an identical object.
	//
	public final AlarmAction copy(){
		// Only recipients, subject, template and limits are carried over; the copy gets a fresh
		// id, a zero sent count and a new window.
		EmailAlarmAction act = new EmailAlarmAction(getRecipients(), getSubject(), getTemplate());
		act.setMaxMails(getMaxMails());
		act.setWindowSeconds(getWindowSeconds());
		return act;
	}

	//
	// Utility function to parse exceptions.
	//
	private String trimNestedMessage(String input){
		// Without the first marker the message is returned unchanged; with it, everything from the
		// nesting marker onward is cut off.
		if (input.indexOf(I.I_2.I(17728)) == -1)
			return input;

		int nestingIdx = input.indexOf(I.I_2.I(11199));
		if (nestingIdx == -1 || nestingIdx > input.length())
			return input;

		return input.substring(0, nestingIdx);
	}

	//
	// Utility method to convert field names into properties. Silently
	// ignores any unexpected fieldnames.
	//
	private void readField(String name, String value){
		if (I.I_2.I(10452).equalsIgnoreCase(name)){
			id = Integer.parseInt(value);
			// Keeps the shared counter at or above every loaded id, so ids created later do not
			// collide with loaded ones.
			raiseIdCounter(id);
		}else if (I.I_2.I(10964).equalsIgnoreCase(name))
			setMaxMails(Integer.parseInt(value));
		else if (I.I_2.I(10974).equalsIgnoreCase(name))
			setWindowSeconds(Long.parseLong(value));
	}

	//
	// Utility method to calculate when more than maxMails messages have
	// been sent within windowSeconds.
	//
	private boolean isThrottled(){
		// Once windowSeconds have passed since the last send, the count resets; with the defaults,
		// a fourth mail inside the hour is dropped.
		if (System.currentTimeMillis() > lastSentMillis + (windowSeconds * 1000))
			sentCount = 0;

		// A maxMails of zero throttles every trigger.
		if (sentCount >= maxMails)
			return true;

		return false;
	}

	//
	// Writes the requested fields of this action to a stream.
	//
	public final void writeTo(String template, OutputStream out) throws IOException{
		// An empty template falls back to the default field list.
		if (Preconditions.isBlank(template)){
			// A blank template is replaced by the default field list and written in the same way.
			writeTo(I.I_2.I(18192), out);
			return;
		}

		// If we have a valid template, process it one token at a time.
		StringTokenizer tok = new StringTokenizer(template, I.I_2.I(10417));
		while (tok.hasMoreTokens()){
			String name = tok.nextToken();

			if (I.I_2.I(10452).equalsIgnoreCase(name))
				NumberWriter.writeString(getId() + "", out);
			else if (I.I_2.I(10806).equalsIgnoreCase(name))
				NumberWriter.writeString(type + "", out);
			else if (I.I_2.I(18284).equalsIgnoreCase(name))
				NumberWriter.writeString(getSentCount() + "", out);
			else if (I.I_2.I(18290).equalsIgnoreCase(name))
				NumberWriter.writeString(getMaxMails() + "", out);
			else if (I.I_2.I(18294).equalsIgnoreCase(name))
				NumberWriter.writeString(getWindowSeconds() + "", out);
			// All other alternatives are handled by the MailMessage class.
			else if (message.isSupportedToken(name))
				message.writeTemplate(name, out);

			// The separator is written only between tokens, never after the last one, even when a
			// token writes nothing.
			if (tok.hasMoreTokens())
				NumberWriter.writeString(I.I_2.I(10417), out);
		}
	}

	//
	// Utility method to append alarm details.
	//
	private String formatDetails(String details){
		return XmlUtils.prettyPrint(formatTimestamps(removeSection(details)));
	}

	// Replaces the raw millisecond timestamps in the details with formatted dates.
	private String formatTimestamps(String xml){
		try{
			String item = XmlUtils.findElement(I.I_2.I(10386), xml);
			// A single timestamp without separators is formatted directly; otherwise each
			// separated value is formatted in turn.
			if (!Preconditions.isBlank(item) && item.indexOf(I.I_2.I(10417)) == -1){
				String time = DateFormatter.format(I.I_2.I(17451), Long.parseLong(item));
				// replaceAll treats the found text as a regular expression, which is fine for the
				// digits a timestamp holds.
				return xml.replaceAll(item, time);
			}else{
				StringTokenizer tok = new StringTokenizer(item, I.I_2.I(10417));
				String text = "";
				while (tok.hasMoreTokens()){
					String tktime = DateFormatter.format(I.I_2.I(17451), Long.parseLong(tok.nextToken()));
					text += tktime;
					if (tok.hasMoreTokens())
						text += I.I_2.I(10417);
				}
				return xml.replaceAll(item, text);
			}
		}catch(NumberFormatException e){}

		return xml;
	}

	// Cuts the section between the start and end markers out of the details.
	private String removeSection(String xml){
		int startIdx = xml.indexOf(I.I_2.I(9307));
		if (startIdx == -1)
			return xml;

		// If the end marker is missing, indexOf returns -1 and endIdx becomes the marker length
		// minus one.
		int endIdx = xml.indexOf(I.I_2.I(9317)) + I.I_2.I(9317).length();
		return xml.substring(0, startIdx) + xml.substring(endIdx);
	}
}
