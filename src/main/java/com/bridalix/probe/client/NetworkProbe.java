package com.bridalix.probe.client;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NetworkProbe extends TrafficApplet {
  private static final long serialVersionUID = 1L;
  private Hashtable parameters;
  /** The probe server's port: the fourth argument of main, else the program's own port. */
  private static int port = 7030;
  
  public NetworkProbe(String server, String sessionData) {
    super(true);
    try {
      getSettings().setBaseUrl(new URL(Messages.keys.get(19659), server, port, Messages.keys.get(2271)));
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }
    parameters = parseParameters(sessionData);
  }
  private Hashtable parseParameters(final String paramString) {
    Hashtable paramTable = new Hashtable();
    StringTokenizer tokenizer = new StringTokenizer(paramString, Messages.keys.get(3148));
    while (tokenizer.hasMoreTokens()) {
      String param = tokenizer.nextToken().trim();
      if (param.startsWith(Messages.keys.get(19664))) {
        int nameStart = param.indexOf('=') + 1;
        int nameEnd = param.indexOf(' ', nameStart);
        String name = param.substring(nameStart, nameEnd);
        int valueStart = param.indexOf('=', nameEnd) + 1;
        String value = param.substring(valueStart, param.length() - 1);
        if (value.startsWith(Messages.keys.get(19671))) 
          value = value.substring(1);
        if (value.endsWith(Messages.keys.get(19671))) 
          value = value.substring(0, value.length() - 1);
        paramTable.put(name.toLowerCase(), value);
      }
    }
    return paramTable;
  }
  public final String getParameter(String name) {
    return name != null 
      ? (String)parameters.get(name.trim().toLowerCase())
      : null;
  }
  public final URL getDocumentBase() {
    return getSettings().getBaseUrl();
  }
  private static String login(String server, String userId, String userPassword) {
    if (server == null || userId == null || userPassword == null) {
      return null;
    }
    String sessionData = null;
    try {
      InetAddress serverAddr = InetAddress.getByName(server);
      Socket socket = new Socket(serverAddr, port);
      OutputStream out = socket.getOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(out, Messages.keys.get(13891));
      String loginData = new StringBuffer().append(Messages.keys.get(19810)).append(userId).append(Messages.keys.get(19843)).append(userPassword).toString();
      // Send request:
      writeRequestLine(writer, Messages.keys.get(19854), loginData.length());
      writer.write(loginData);
      writer.write(Messages.keys.get(7143));
      writer.flush();
      // Read reply:
      BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      StringBuffer buffer = new StringBuffer();
      String line = null;
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
        buffer.append('\n');
      }
      String reply = buffer.toString();
      // Parse reply:
      String statusCode = extractPayload(reply);
      if (statusCode != null && statusCode.startsWith(Messages.keys.get(19741))) {
        // The login was OK.
        sessionData = extractBody(reply);
      }
      socket.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return sessionData;
  }
  private static void writeRequestLine(OutputStreamWriter writer, String method, int length) throws IOException {
    String requestMethod = (method == null)
      ? Messages.keys.get(19859)
      : method.toUpperCase();
    if (writer != null) 
      writer.write(new StringBuffer().append(requestMethod).append(Messages.keys.get(19863)).append(length)
                                     .append(Messages.keys.get(19751)).toString());
  }
  private static String extractPayload(String response) {
    String payload = ""; // Return empty string instead of null if anything fails. 
    if (response != null && response.startsWith(Messages.keys.get(19745))) {
      int payloadStart = response.indexOf(' ');
      if (payloadStart > 0) {
        int payloadEnd = response.indexOf('\n');
        if (payloadEnd > 0) {
          payload = response.substring(payloadStart + 1, payloadEnd);
        }
        else {
          payload = response.substring(payloadStart + 1);
        }
      }
    }
    return payload;
  }
  private static String extractBody(String response) {
    String body = response;
    if (response != null && response.startsWith(Messages.keys.get(19745))) {
      int bodyStart = response.indexOf(Messages.keys.get(19751));
      if (bodyStart > 0) {
        body = response.substring(bodyStart + 4);
      }
    }
    return body;
  }
  private static String extractSessionId(String body) {
    if (body == null) {
      return null;
    }
    String sessionId = null;
    StringTokenizer tokenizer = new StringTokenizer(body, Messages.keys.get(3148));
    while (tokenizer.hasMoreTokens()) {
      String param = tokenizer.nextToken().trim();
      if (param.startsWith(Messages.keys.get(19770))) {
        int valueStart = param.indexOf(Messages.keys.get(19802)) + Messages.keys.get(19802).length();
        int valueEnd = param.indexOf('"', valueStart);
        sessionId = param.substring(valueStart, valueEnd);
        if (sessionId.startsWith(Messages.keys.get(19671))) sessionId = sessionId.substring(1);
        if (sessionId.endsWith(Messages.keys.get(5928))) sessionId = sessionId.substring(0, sessionId.length() - 1);
        if (sessionId.endsWith(Messages.keys.get(19671))) sessionId = sessionId.substring(0, sessionId.length() - 1);
        break;
      }
    }
    return sessionId;
  }
  private static String fetchSession(String sessionId, String server, int port) {
    String session = null;
    try {
      InetAddress serverAddr = InetAddress.getByName(server);
      Socket socket = new Socket(serverAddr, port);
      OutputStream out = socket.getOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(out, Messages.keys.get(13891));
      // Send the request:
      writer.write(new StringBuffer().append(Messages.keys.get(19673)).append(sessionId).append(Messages.keys.get(19729)).toString());
      writer.write(Messages.keys.get(7143));
      writer.flush();
      // Read reply:
      BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      StringBuffer buffer = new StringBuffer();
      String line = null;
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
        buffer.append('\n');
      }
      String reply = buffer.toString();
      // Parse reply:
      String statusCode = extractPayload(reply);
      if (statusCode != null && statusCode.startsWith(Messages.keys.get(19741))) {
        // The request was OK.
        session = extractBody(reply);
      }
      socket.close();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    return session;
  }
  public static final void main(String[] args) {
    String server = Messages.keys.get(19584);
    String user = Messages.keys.get(19594);
    String password = null;
    try {
      server = args[0];
      user = args[1];
      password = args[2];
      port = Integer.parseInt(args[3]);
    }
    catch (Exception e) {
    }
    Panel loginPanel = new Panel();
    loginPanel.setLayout(new GridLayout(3, 2, 5, 5));
    loginPanel.add(new Label(Messages.keys.get(19600), Label.RIGHT));
    TextField serverField = (TextField)loginPanel.add(new TextField(server, 20));
    loginPanel.add(new Label(Messages.keys.get(19606), Label.RIGHT));
    TextField userField = (TextField)loginPanel.add(new TextField(Messages.keys.get(19594), 20));
    loginPanel.add(new Label(Messages.keys.get(19612), Label.RIGHT));
    TextField passwordField = (TextField)loginPanel.add(new TextField(20));
    passwordField.setEchoChar('*');
    CancelWindowListener cancelWindowListener = new CancelWindowListener();
    Frame loginFrame = new Frame();
    loginFrame.addWindowListener(cancelWindowListener);
    app.ui.ChoiceDialog loginDialog = new app.ui.ChoiceDialog(loginFrame);
    loginDialog.setTitle(Messages.keys.get(19622));
    loginDialog.setContent(loginPanel);
    // Log in:
    boolean success = false;
    String sessionId = null;
    if (password != null) {
      // Try to log on immediately with the given arguments:
      String sessionData = login(server, user, password);
      sessionId = extractSessionId(sessionData);
      success = sessionData != null;
    }
    if (!success) {
      while (!success && loginDialog.getResult() == 0) {
        loginDialog.show();
        if (loginDialog.getResult() == 0) {
          String sessionData = login(serverField.getText(), userField.getText(), passwordField.getText());
          sessionId = extractSessionId(sessionData);
          success = sessionData != null;
        }
      }
    }
    // Show the main window:
    ExitWindowListener exitListener = new ExitWindowListener();
    if (loginDialog.getResult() == 0) {
      String sessionData = fetchSession(sessionId, serverField.getText(), port);
      TrafficApplet applet = new NetworkProbe(serverField.getText(), sessionData);
      applet.init();
      loginFrame.add(Messages.keys.get(4434), applet);
      loginFrame.setSize(980, 650);
      loginFrame.setTitle(new StringBuffer().append(Messages.keys.get(19642)).append(serverField.getText()).toString());
      loginFrame.addWindowListener(exitListener);
      loginFrame.show();
    }
    else {
      System.exit(0);
    }
  }
}
