/*
 * Base class for the command handlers in this package. Its no-op handle, null header and parameter
 * lists and false isEnabled are defaults, and each subclass must answer isReadOnly, requiresAuth
 * and isCacheable. The helpers give subclasses one way to reply: writeText sends a 200 header and
 * then the body, writeError and writeMessage first pass the text through the wrapper, and
 * findProfile turns the profile request parameter into a session Account.
 */
package app.probe.command;

import app.archive.Account;
import app.util.Wrapper;
import ResourceStrings.StringTable;
import com.bridalix.probe.api.CommandHandler;
import com.bridalix.probe.server.HttpFileServer;
import com.bridalix.probe.util.Logger;
import java.io.IOException;
import java.io.OutputStream;
import streamutil.NumberWriter;
import session.SessionManager;

public abstract class BaseCommand implements CommandHandler {
    public void handle(String requestLine, OutputStream out) { }
    public String[] getHeaders() { return null; }
    public String[] getParameterNames() { return null; }
    public abstract boolean isReadOnly();
    public abstract boolean requiresAuth();
    public abstract boolean isCacheable();
    public boolean isEnabled() { return false; }

    /**
     * Static, so it can be called without an instance; the extra table string always follows the
     * status header, ahead of any body.
     */
    public static final void writeHeader(OutputStream out) throws IOException {
        HttpFileServer.writeHeaderWithType(200, StringTable.get(7013), -1, StringTable.get(7022), out);
        out.write(StringTable.get(7031).getBytes());
    }

    /**
     * The header goes out before the body, the body uses the charset named in the table, and the
     * flush pushes the whole reply out at once.
     */
    protected final void writeText(String text, OutputStream out) throws IOException {
        writeHeader(out);
        out.write(text.getBytes(StringTable.get(2862)));
        out.flush();
    }

    protected final void writeError(String text, OutputStream out) throws IOException {
        writeText(Wrapper.wrapSecondary(text), out);
    }

    protected final void writeMessage(String text, OutputStream out) throws IOException {
        writeText(Wrapper.wrapPrimary(text), out);
    }

    protected final void logMessage(String message) {
        Logger.getInstance().info(message);
    }

    protected final String getProfileName(RequestParser request) {
        return request.getParam(StringTable.get(16763));
    }

    /**
     * Static, so it works on any stream, including the in-memory buffers the export code fills
     * before compressing.
     */
    protected static final void writeEntry(String item, OutputStream out) throws IOException {
        NumberWriter.writeString(item, out);
    }

    protected static final void writeId(long id, OutputStream out) throws IOException {
        NumberWriter.writeDecimal(id, out);
    }

    /**
     * Reads the same parameter as getProfileName, then resolves it to an Account through the
     * session manager.
     */
    protected final Account findProfile(RequestParser request) {
        return SessionManager.getInstance().getSession(request.getParam(StringTable.get(16763)));
    }
}
