/*
 * Singleton handler that answers two read-only queries about the profile named in the request.
 * sendId writes the profile's type between two table strings, or -1 when no session matches.
 * sendValue writes whether the profile allows a named parameter, or an error when no session
 * matches. Any other action and target pair writes nothing, and an I/O failure is logged with its
 * message.
 */
package app.probe.command;

import app.archive.Account;
import app.util.Preconditions;
import ResourceStrings.StringTable;
import com.bridalix.probe.util.Logger;
import java.io.IOException;
import java.io.OutputStream;
import session.SessionManager;

public class ProfileInfoCommand extends BaseCommand {
    private static ProfileInfoCommand instance = new ProfileInfoCommand();

    private ProfileInfoCommand() { }

    public static final ProfileInfoCommand getInstance() { return instance; }

    public final boolean isReadOnly()   { return false; }
    public final boolean requiresAuth() { return false; }
    public final boolean isCacheable()  { return false; }

    public final void handle(String requestLine, OutputStream out) {
        Preconditions.checkNotBlank(StringTable.get(16523), requestLine);
        Preconditions.checkNotNull(StringTable.get(16559), out);

        RequestParser request = new RequestParser(requestLine, out);
        try {
            if (request.paramEquals(StringTable.get(7137), StringTable.get(7185)) &&
                request.paramEquals(StringTable.get(7146), StringTable.get(16602)))
                sendId(request, out);

            else if (request.paramEquals(StringTable.get(7137), StringTable.get(7185)) &&
                     request.paramEquals(StringTable.get(7146), StringTable.get(16611)))
                sendValue(request, out);
        }
        catch (IOException e) {
            Logger.getInstance().info(StringTable.get(16622));
            Logger.getInstance().info(e.getMessage());
        }
    }

    private void sendValue(RequestParser request, OutputStream out) throws IOException {
        try {    
            Account profile = findProfile(request);
            // A missing session gets the table's error text rather than an exception.
            if (profile == null) writeError(StringTable.get(16661), out);
            else {
                // The name is not checked, so an absent parameter reaches isAllowed as null and is
                // appended as "null".
                String name = request.getParam(StringTable.get(16696));
                // For name "x" with isAllowed true, the reply is the first table string, then "x",
                // a table string, "true", another table string, "x" again and the closing string.
                writeText(
                    new StringBuffer()
                        .append(StringTable.get(16705))
                        .append(name)
                        .append(StringTable.get(6460))
                        .append(profile.isAllowed(name))
                        .append(StringTable.get(6462))
                        .append(name)
                        .append(StringTable.get(16715))
                        .toString(),
                    out);
            }
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException is answered with a fixed message, and its own message is
            // dropped.
            writeError(StringTable.get(16726), out);
        }
    }

    private void sendId(RequestParser request, OutputStream out) throws IOException {
        // Resolves the session the same way findProfile does, and maps a missing one to -1 in the
        // reply.
        Account profile = SessionManager.getInstance().getSession(getProfileName(request));
        writeText(
            new StringBuffer()
                .append(StringTable.get(16767))
                .append(profile == null ? -1 : profile.getType())
                .append(StringTable.get(16784))
                .toString(),
            out);
    }
}
