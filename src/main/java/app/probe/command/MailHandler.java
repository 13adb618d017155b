/*
 * Handles two requests tied to AlarmManager. One checks the mail parameters in the request and
 * passes them to AlarmManager.configure, then replies with a message. The other writes a header
 * followed by AlarmManager's description. No request parameter is cached: every helper reads the
 * RequestParser again each time it is called.
 */
package app.probe.command;

import app.archive.AlarmManager;

import app.util.Preconditions;

import com.bridalix.probe.util.Logger;

import com.bridalix.probe.util.NetAddressUtil;

import streamutil.NumberWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MailHandler extends BaseCommand {

  private static MailHandler instance = new MailHandler();


  private MailHandler() {
    super();
  }

  public static final MailHandler getInstance() {
    return instance;
  }

  public final boolean isReadOnly() {
    return false;
  }

  public final boolean requiresAuth() {
    return false;
  }

  public final boolean isCacheable() {
    return false;
  }

  public final void handle (String command, OutputStream outStream) {
    // A blank command or a null stream is passed to the Preconditions checks before any parsing
    // starts.
    Preconditions.checkNotBlank(ResourceStrings.StringTable.get(15777), command);
    Preconditions.checkNotNull(ResourceStrings.StringTable.get(15817), outStream);
    RequestParser requestParser = new RequestParser(command, outStream);
    try {
      // If neither branch matches, the method returns without writing anything.
      if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(15868))) {
        sendMail(requestParser);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7185)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(15868))) {
        sendReport(requestParser);
      }
    } catch (IOException ex) {
      Logger.getInstance().info(ResourceStrings.StringTable.get(15880));
      Logger.getInstance().info(ex.getMessage());
    }
  }

  private void sendReport(RequestParser requestParser) throws IOException {
    // The header is written before the description, and both go to the parser's stream.
    writeHeader(requestParser.getStream());
    NumberWriter.writeString(AlarmManager.getInstance().describe(), requestParser.getStream());
  }

  private void sendMail(RequestParser requestParser) throws IOException {
    try {
      // The address check happens first, so a rejected address stops processing before credentials
      // are checked.
      Preconditions.checkPattern(ResourceStrings.StringTable.get(16068) + fromAddress(requestParser), fromAddress(requestParser));
      // Arguments are evaluated left to right, so smtpServer and then readMessage may still throw
      // after this check. Any IllegalArgumentException prevents configure from running and becomes
      // an error reply.
      validateCredentials(requestParser);
      AlarmManager.getInstance().configure(smtpServer(requestParser),
          readMessage(requestParser),
          login(requestParser),
          password(requestParser),
          fromAddress(requestParser),
          fromName(requestParser));
      // The confirmation is written only after configure returns normally.
      writeMessage(ResourceStrings.StringTable.get(16091), requestParser.getStream());
    } catch (IllegalArgumentException ex) {
      writeError(ex.getMessage(), requestParser.getStream());
    }
  }


  private void validateCredentials(RequestParser requestParser) {
    // Login and password must be both blank or both set. For example, login "x" with a missing
    // password fails the first check, and the reverse case fails the second.
    if (Preconditions.isBlank(password(requestParser)) && !Preconditions.isBlank(login(requestParser))) {
      throw new IllegalArgumentException(ResourceStrings.StringTable.get(16480));
    }

    if (Preconditions.isBlank(login(requestParser)) && !Preconditions.isBlank(password(requestParser))) {
      throw new IllegalArgumentException(ResourceStrings.StringTable.get(16496));
    }
  }

  private String fromAddress(RequestParser requestParser) {
    // A missing parameter becomes "", so callers never receive null.
    return requestParser.getParam(ResourceStrings.StringTable.get(16056)) == null ? "" : requestParser.getParam(ResourceStrings.StringTable.get(16056));
  }

  private String fromName(RequestParser requestParser) throws UnsupportedEncodingException {
    // The value is URL-decoded with the charset named in the table. An
    // UnsupportedEncodingException skips sendMail's catch, and handle logs it as an IOException.
    return requestParser.getParam(ResourceStrings.StringTable.get(11093)) == null ? "" : URLDecoder.decode(requestParser.getParam(ResourceStrings.StringTable.get(11093)), ResourceStrings.StringTable.get(7359));
  }

  private String password(RequestParser requestParser) {
    return requestParser.getParam(ResourceStrings.StringTable.get(14960)) == null ? "" : requestParser.getParam(ResourceStrings.StringTable.get(14960));
  }

  private String login(RequestParser requestParser) {
    return requestParser.getParam(ResourceStrings.StringTable.get(14954)) == null ? "" : requestParser.getParam(ResourceStrings.StringTable.get(14954));
  }

  private String readMessage(RequestParser requestParser) {
    // A missing value becomes "". A blank value is accepted, and a non-blank value must pass
    // NetAddressUtil.isValidPort or an IllegalArgumentException is thrown.
    String myMessage = requestParser.getParam(ResourceStrings.StringTable.get(14949)) == null ? "" : requestParser.getParam(ResourceStrings.StringTable.get(14949));
    if (!Preconditions.isBlank(myMessage) && !NetAddressUtil.isValidPort(myMessage)) {
      throw new IllegalArgumentException(ResourceStrings.StringTable.get(15211));
    }
    return myMessage;
  }

  private String smtpServer(RequestParser requestParser) {
    // There is no default here: a value that Preconditions.isBlank reports as blank is rejected.
    String server = requestParser.getParam(ResourceStrings.StringTable.get(16013));
    if (Preconditions.isBlank(server)) {
      throw new IllegalArgumentException(ResourceStrings.StringTable.get(16451));
    }
    return server;
  }
}
