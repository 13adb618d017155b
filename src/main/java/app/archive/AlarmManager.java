/*
 * A singleton that holds outbound mail settings: host, port, user, password, sender and recipient.
 * It loads them from ConfigStore when the class initializes, and configure writes each one back to
 * ConfigStore right away. send turns a MailMessage into a MimeMessage, opens a Transport for the
 * protocol named in the string table, connects with the stored settings, sends to every recipient
 * and closes the transport. The defaults in the field initializers apply until a stored or
 * configured value replaces them.
 */
package app.archive;

import app.util.Preconditions;
import com.bridalix.probe.server.ConfigStore;
import mail.message.MailMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class AlarmManager {
	// singleton instance
	private AlarmManager() {
		// Field initializers run before this body, so stored values override the defaults and
		// missing keys keep them.
		loadFromStore();
	}
	
	public static final AlarmManager getInstance() {
		// The instance is created eagerly when the class initializes.
		return instance;
	}
	
	public final void configure(String host, String port, String user, String password, String from, String to) {
		// The host must be non-blank, or the call is rejected before anything is saved.
		Preconditions.checkNotBlank(StringTable.get(16129) + host, host);
		
		// host
		this.host = (host == null ? "" : host);
		ConfigStore.getInstance().setValueWithComment(StringTable.get(16013), this.host, StringTable.get(16154));
		// port
		this.port = StringTable.get(16010);
		if (port != null && Preconditions.isNumber(port)) {
			this.port = port;
		}
		ConfigStore.getInstance().setValueWithComment(StringTable.get(16024), this.port, StringTable.get(16222));
		// user-name
		this.user = (user == null ? this.user : user);
		ConfigStore.getInstance().setValueWithComment(StringTable.get(16033), this.user, StringTable.get(16269));
		// password
		this.password = (password == null ? this.password : password);
		ConfigStore.getInstance().setValueWithComment(StringTable.get(16043), this.password, StringTable.get(16317));
		// from
		this.from = (from == null ? this.from : from);
		ConfigStore.getInstance().setValueWithComment(StringTable.get(16056), this.from, StringTable.get(16368));
		// to
		this.to = (to == null ? this.to : to);
		ConfigStore.getInstance().setValueWithComment(StringTable.get(11093), this.to, StringTable.get(16411));
    }
	
	// just to check if minimal mail configuration is in place to send an email messages out
	public final boolean isConfigured() {
		// Only host and sender are required. Port, credentials and recipient are not checked.
		return !(Preconditions.isBlank(host) || Preconditions.isBlank(from));
	}
	
	public final String getHost() {
		return host;
	}
	
	public final String getPort() {
		return port;
	}
	
	public final String getUser() {
		return user;
	}
	
	public final String getPassword() {
		return password;
	}
	
	public final String getFrom() {
		return from;
	}

	public final String getTo() {
		return to;
	}
	
	public final void send(MailMessage mail) throws MessagingException, UnsupportedEncodingException {
		// When disabled, send returns quietly before even checking its argument.
		if (!enabled) return;
		
		Preconditions.checkNotNull(StringTable.get(17758), mail);
		// Sending with a blank host raises IllegalStateException.
		Preconditions.check(new IllegalStateException(StringTable.get(17772)), !Preconditions.isBlank(getHost()));
		
		// Create the main part containing the message body 
		MimeBodyPart mbp = new MimeBodyPart();
		mbp.setContent(mail.getText(), mail.getMimeType());
		// Create the Multipart and add it the top part
		Multipart mp = new MimeMultipart(); 
		mp.addBodyPart(mbp);
		MimeMessage mm = buildMessage(mail);
		Session session = Session.getDefaultInstance(buildSessionProperties());
		Transport transport = session.getTransport(StringTable.get(17795));
		try {
			// The port string goes through Integer.parseInt, so a non-numeric port read from the
			// store raises NumberFormatException here.
			transport.connect(host, Integer.parseInt(port), user, password);
			transport.sendMessage(mm, mm.getAllRecipients());
		} finally {
			// The transport is closed even when connect or sendMessage throws.
			transport.close();
		}
	}
	
	public final String describe() {
		// Wraps each current setting, password included, in fixed text fragments.
		return StringTable.get(15912) + getHost() + StringTable.get(15945) +
			   StringTable.get(7380) + getPort()  + StringTable.get(7387) +
			   StringTable.get(7395) + getUser()  + StringTable.get(7403) +
			   StringTable.get(7412) + getPassword() + StringTable.get(7423) +
			   StringTable.get(15959) + getFrom() + StringTable.get(15973) +
			   StringTable.get(11297) + getTo() + StringTable.get(11308) +
			   StringTable.get(15988);
	}
	
	// private fields
    private boolean enabled = true;
    
	/**
	 * Every setting except the port defaults to an empty string, and the port takes its default
	 * from the table.
	 */
	private String host = "";
	private String port = StringTable.get(16010);
	private String user = "";
	private String password = "";
	private String from = "";
	private String to = "";
	
	// generates instance
	private static AlarmManager instance = new AlarmManager();
	
	// minor helpers
	private MimeMessage buildMessage(MailMessage mail) throws MessagingException, UnsupportedEncodingException {
		// Each recipient string is parsed into an InternetAddress, and a malformed one raises an
		// exception. A null list adds no recipients.
		Session session = Session.getDefaultInstance(buildSessionProperties());
		MimeMessage mm = new MimeMessage(session);
		
		mm.setFrom(buildFrom(mail));
		// to-list
		ArrayList toList = mail.getRecipients();
		for (int i=0; toList!=null && i<toList.size(); i++) {
			mm.addRecipient(Message.RecipientType.TO, new InternetAddress((String)toList.get(i)));
		}
		// subject
		mm.setSubject(mail.getSubject(), mail.getCharset());
		// body 
		if (!Preconditions.isBlank(mail.getText())) {
			// setContent runs after setText and replaces that body with the given MIME type. A
			// blank text leaves no body.
			mm.setText(mail.getText(), mail.getCharset());
			mm.setContent(mail.getText(), mail.getMimeType());
		}
		// Lets make sure the mime type and encoding is set properly
		mm.setHeader(StringTable.get(17821), mail.getMimeType() + StringTable.get(17834) + mail.getCharset() + StringTable.get(13588));
		
		return mm;
	}
	
	private Properties buildSessionProperties() {
		Properties props = new Properties();
		
		// One property gets one of two values, depending on whether user and password are both
		// empty. These fields are never null, because configure and loadFromStore keep the old
		// value on null.
		if ("".equals(this.user) && "".equals(this.password)) {
			props.put(StringTable.get(17800), StringTable.get(17815));
		}
		else {
			props.put(StringTable.get(17800), StringTable.get(26));
		}
		
		return props;
	}
	
	private InternetAddress buildFrom(MailMessage mail) throws MessagingException, UnsupportedEncodingException {
		// With a blank cc the sender is the from address alone. Otherwise cc goes in as the
		// InternetAddress personal name for that address.
		if (Preconditions.isBlank(mail.getCc())) {
			return new InternetAddress(mail.getFrom());
		}
		return new InternetAddress(mail.getFrom(), mail.getCc());
	}
	
	private void loadFromStore() {
		// Each key is read in turn, and a missing (null) key leaves the current value in place.
		String temp = ConfigStore.getInstance().getValue(StringTable.get(16013));
		this.host = (temp == null ? this.host : temp);
		temp = ConfigStore.getInstance().getValue(StringTable.get(16024));
		this.port = (temp == null ? this.port : temp);
		temp = ConfigStore.getInstance().getValue(StringTable.get(16033));
		this.user = (temp == null ? this.user : temp);
		temp = ConfigStore.getInstance().getValue(StringTable.get(16043));
		this.password = (temp == null ? this.password : temp);
		temp = ConfigStore.getInstance().getValue(StringTable.get(16056));
		this.from = (temp == null ? this.from : temp);
		temp = ConfigStore.getInstance().getValue(StringTable.get(11093));
		this.to = (temp == null ? this.to : temp);
	}
	
}
