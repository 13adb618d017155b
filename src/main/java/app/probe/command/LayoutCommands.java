/*
 * Singleton handler that reads and saves a per-profile tab layout. handle compares the action and
 * target parameters, plus a mode parameter for saving, and sends a request to showLayout or
 * applyLayout. Any other request is only logged at level 2. Both paths turn the profile name and
 * tab name into a file id through the server state, then read or write that id in the file store.
 * A failed precondition is sent back as error text, and an I/O failure that reaches handle is
 * logged.
 */
package app.probe.command;

import app.archive.FileStore;
import app.util.Preconditions;
import ResourceStrings.StringTable;
import com.bridalix.probe.server.ServerState;
import com.bridalix.probe.util.Logger;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LayoutCommands extends BaseCommand {
    private static LayoutCommands instance = new LayoutCommands();

    private LayoutCommands() { }

    public static final LayoutCommands getInstance() { return instance; }

    public final boolean isReadOnly()   { return false; }
    public final boolean requiresAuth() { return false; }
    public final boolean isCacheable()  { return false; }

    public final void handle(String requestLine, OutputStream out) {
        Preconditions.checkNotBlank(requestLine);
        Preconditions.checkNotNull(out);

        RequestParser request = new RequestParser(requestLine, out);
        try {
            // Branches are tested in order; the save branch needs the extra mode parameter as well
            // as a matching action and target.
            if (request.paramEquals(StringTable.get(7137), StringTable.get(7185)) &&
                request.paramEquals(StringTable.get(7146), StringTable.get(23982)))
                showLayout(request);

            else if (request.paramEquals(StringTable.get(7137),  StringTable.get(7142)) &&
                     request.paramEquals(StringTable.get(7146),  StringTable.get(23982)) &&
                     request.paramEquals(StringTable.get(16934), StringTable.get(7142)))
                applyLayout(request);

            else Logger.getInstance().log(2, StringTable.get(23989) + request);
        }
        catch (IOException e) {
            Logger.getInstance().info(StringTable.get(24007));
            Logger.getInstance().info(e.getMessage());
        }
    }

    private void applyLayout(RequestParser request) throws IOException {
        try {    
            // Checks run as profile, tab, layout, and the first failure's message is what
            // writeError sends back.
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            Preconditions.checkNotBlank(StringTable.get(24048), layout(request));
            // Saving goes through resolveString while reading goes through lookupString, so the
            // two paths obtain the id by different calls.
            String      id    = ServerState.getInstance().resolveString(getProfileName(request), tabName(request));
            FileStore store = FileStore.getInstance();
            store.writeFile(layout(request), id);
            writeMessage(StringTable.get(24062), request.getStream());
        }
        catch (IOException e) {
            // An I/O failure here is only logged with the profile key, and the client gets no
            // reply.
            Logger.getInstance().info(StringTable.get(24086) + findProfile(request).getKey());
        }
        catch (IllegalArgumentException e) {
            writeError(e.getMessage(), request.getStream());
        }
    }

    private void showLayout(RequestParser request) throws IOException {
        Object data = null;

        try {    
            // Here the tab is checked before the profile, so a request missing both reports the
            // tab message.
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            String      id    = ServerState.getInstance().lookupString(getProfileName(request), tabName(request));
            FileStore store = FileStore.getInstance();
            String      works = store.readFile(id);
            // A missing file is answered with the same table message that is used when the layout
            // parameter is blank.
            if (works == null) writeError(StringTable.get(24048), request.getStream());
            else {
                // Writes the header directly instead of calling writeHeader, so the extra table
                // string is not sent, and the content is not flushed here.
                com.bridalix.probe.server.HttpFileServer.writeHeaderWithType(200, StringTable.get(7013), -1, StringTable.get(7022), request.getStream());
                writeEntry(works, request.getStream());
            }
        }
        catch (IllegalArgumentException e) {
            writeError(e.getMessage(), request.getStream());
        }
    }

                    
    private String tabName(RequestParser request) {
        return request.getParam(StringTable.get(21653));
    }
    
    private String layout(RequestParser request) throws UnsupportedEncodingException {
        String value = request.getParam(StringTable.get(6912));
        // A blank value becomes null so that checkNotBlank rejects it; otherwise it is
        // URL-decoded, so "a%20b+c" becomes "a b c".
        return Preconditions.isBlank(value) ? null : URLDecoder.decode(value, StringTable.get(7359));
    }    
}
