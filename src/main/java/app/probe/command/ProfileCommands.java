/*
 * Singleton handler that manages a profile's archive entries and also listens for session events.
 * handle matches the action, target and mode parameters against eight operations, each run against
 * the ProjectStore and scoped to the Account found for the profile parameter. Each operation runs
 * its Preconditions checks first, sends any failure message back as error text, and writes a table
 * message when it succeeds. When a session is created, the listener activates default entries and
 * creates any that are missing; when a session expires, it removes the session's profile from the
 * store.
 */
package app.probe.command;

import app.archive.Account;
import app.archive.ArchiveEntry;
import app.archive.ProjectStore;
import app.archive.TrialLicense;
import app.util.Preconditions;
import ResourceStrings.ProjectEvent;
import ResourceStrings.ProjectListener;
import ResourceStrings.StringTable;
import com.bridalix.probe.server.ServerSession;
import com.bridalix.probe.util.Logger;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import session.SessionEvent;

public class ProfileCommands extends BaseCommand implements ProjectListener {
    private static ProfileCommands instance = new ProfileCommands();

    private ProfileCommands() {
        // Registers the instance, which is built when the class loads, for project events; if this
        // throws an IOException, the handler still exists but handleEvent is never called.
        try { ServerSession.getInstance().addListener(this); }
        catch (IOException e) { }
    }

    public static final ProfileCommands getInstance() { return instance; }

    public final boolean isReadOnly()      { return false; }
    public final boolean requiresAuth()    { return false; }
    public final boolean isCacheable()     { return false; }

    public final void handle(String requestLine, OutputStream out) {
        Preconditions.checkNotBlank(requestLine);
        Preconditions.checkNotNull(out);

        RequestParser request = new RequestParser(requestLine, out);
        try {
            // The first matching branch wins, and a request that matches none writes nothing.
            // Create and delete share action and target and differ only in the mode value;
            // register and showTab share the target and differ in action and mode.
            if (request.paramEquals(StringTable.get(7137),  StringTable.get(7142)) &&
                request.paramEquals(StringTable.get(7146),  StringTable.get(21821)) &&
                request.paramEquals(StringTable.get(16934), StringTable.get(7142)))
                createTab(request);

            else if (request.paramEquals(StringTable.get(7137),  StringTable.get(7142)) &&
                     request.paramEquals(StringTable.get(7146),  StringTable.get(21821)) &&
                     request.paramEquals(StringTable.get(16934), StringTable.get(16972)))
                deleteTab(request);

            else if (request.paramEquals(StringTable.get(7137), StringTable.get(7185)) &&
                     request.paramEquals(StringTable.get(7146), StringTable.get(23066)))
                dumpAllTabs(request);

            else if (request.paramEquals(StringTable.get(7137),  StringTable.get(7142)) &&
                     request.paramEquals(StringTable.get(7146),  StringTable.get(23078)) &&
                     request.paramEquals(StringTable.get(16934), StringTable.get(7142)))
                registerEntry(request);

            else if (request.paramEquals(StringTable.get(7137), StringTable.get(7185)) &&
                     request.paramEquals(StringTable.get(7146), StringTable.get(23078)))
                showTab(request);

            else if (request.paramEquals(StringTable.get(7137), StringTable.get(7142)) &&
                     request.paramEquals(StringTable.get(7146), StringTable.get(23093)))
                activateProfile(request);

            else if (request.paramEquals(StringTable.get(7137), StringTable.get(7185)) &&
                     request.paramEquals(StringTable.get(7146), StringTable.get(23109)))
                showEntry(request);

            else if (request.paramEquals(StringTable.get(7137), StringTable.get(7142)) &&
                     request.paramEquals(StringTable.get(7146), StringTable.get(23123)))
                renameTab(request);
        }
        catch (IOException e) { Logger.getInstance().info(StringTable.get(23141)); }
    }

    /**
     * Validates the profile, the current name, the tab and the new name, and requires the new name
     * to be a valid identifier. If no entry matches name, tab and profile, it replies with an
     * error and returns before any rename.
     */
    private void renameTab(RequestParser request) throws IOException {
        try {
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            Preconditions.checkNotBlank(StringTable.get(22069), name(request));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            Preconditions.checkNotBlank(StringTable.get(23213), newName(request));
            Preconditions.checkTrue(StringTable.get(23238), ArchiveEntry.isValidIdentifier(newName(request)));
            ArchiveEntry item = ProjectStore.getInstance().find(name(request), tabName(request), findProfile(request));
            if (item == null) { writeError(StringTable.get(23277), request.getStream()); return; }
            ProjectStore.getInstance().rename(item, newName(request));
            writeMessage(StringTable.get(23304), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }

    private void showEntry(RequestParser request) throws IOException {
        try {    
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            // Looks the entry up by the raw profile parameter string rather than by the resolved
            // Account; the Account check above only makes sure the session exists.
            ArchiveEntry entry = ProjectStore.getInstance().findInProfile(request.getParam(StringTable.get(16763)), tabName(request));
            if (entry != null) {
                writeHeader(request.getStream());
                // The header is written first so that the serialized entry follows it as the body.
                entry.write(null, request.getStream());
            }
            else writeError(StringTable.get(23509), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }

    private void activateProfile(RequestParser request) throws IOException {
        try {
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            Preconditions.checkNotBlank(StringTable.get(22069), name(request));
            // The found entry is activated under the profile parameter's value, the same key the
            // session-created handler passes as the session id.
            ArchiveEntry item = ProjectStore.getInstance().find(name(request), tabName(request), findProfile(request));
            if (item == null) { writeError(StringTable.get(23277), request.getStream()); return; }
            ProjectStore.getInstance().activateProfile(request.getParam(StringTable.get(16763)), item);
            writeMessage(StringTable.get(23531), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }

    private void registerEntry(RequestParser request) throws IOException {
        try {
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            // Only profile and tab are checked here, so name is passed to find as decoded, or as
            // null when the parameter is absent.
            ArchiveEntry item = ProjectStore.getInstance().find(name(request), tabName(request), findProfile(request));
            if (item == null) { writeError(StringTable.get(23277), request.getStream()); return; }
            ProjectStore.getInstance().register(item);
            writeMessage(StringTable.get(23606), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }

    private void showTab(RequestParser request) throws IOException {
        try {    
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));

            // Looks up by tab and profile alone; the name parameter plays no part.
            ArchiveEntry item = ProjectStore.getInstance().lookup(tabName(request), findProfile(request));    
            if (item != null) {
                writeHeader(request.getStream());
                item.write(null, request.getStream());
            }
            else writeError(StringTable.get(23567), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }

    private void dumpAllTabs(RequestParser request) throws IOException {
        try {    
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            ArchiveEntry[] items = ProjectStore.getInstance().findAll(tabName(request), findProfile(request));
            // writeText sends the header and the opening table string and flushes. Each entry is
            // then appended, followed by the closing string. A null array yields just the opening
            // and closing strings.
            writeText(StringTable.get(23639), request.getStream());

            for (int i = 0; items != null && i < items.length; i++) items[i].write(null, request.getStream());
            writeEntry(StringTable.get(23650), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }

    private void createTab(RequestParser request) throws IOException {
        try {    
            Preconditions.checkNotBlank(StringTable.get(22069), name(request));
            // The name must pass the identifier check before the entry is built. The description
            // is optional: when absent it stays null, and when present it is URL-decoded.
            Preconditions.checkTrue(StringTable.get(23756), ArchiveEntry.isValidIdentifier(name(request)));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            ArchiveEntry item = new ArchiveEntry(name(request), tabName(request), findProfile(request));
            String desc = request.getParam(StringTable.get(10538));
            item.setDescription(desc == null ? null : URLDecoder.decode(desc, StringTable.get(7359)));
            ProjectStore.getInstance().store(item);
            writeMessage(StringTable.get(23957), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }

    private void deleteTab(RequestParser request) throws IOException {
        try {    
            Preconditions.checkNotBlank(StringTable.get(22069), name(request));
            Preconditions.checkTrue(StringTable.get(23756), ArchiveEntry.isValidIdentifier(name(request)));
            Preconditions.checkNotBlank(StringTable.get(23196), tabName(request));
            Preconditions.checkNotNull(StringTable.get(23183), findProfile(request));
            // The success message is written as soon as remove returns.
            ProjectStore.getInstance().remove(name(request), tabName(request), findProfile(request));
            writeMessage(StringTable.get(23791), request.getStream());
        }
        catch (IllegalArgumentException e) { writeError(e.getMessage(), request.getStream()); }
    }
    
    public final void handleEvent(ProjectEvent e) {
        // Only session events act here: created events activate defaults, expired events drop the
        // profile, and every other event is ignored.
        if (e instanceof SessionEvent && SessionEvent.isCreatedEvent(e)) handleSession((SessionEvent)e);
        else if (e instanceof SessionEvent && SessionEvent.isExpiredEvent(e)) deactivateProfile((SessionEvent)e);
    }

    private void handleSession(SessionEvent e) {
        // A permanent license gets both default entries; otherwise only the filter entry is
        // activated.
        if (TrialLicense.getInstance().isPermanent()) activateDefaultTabs(e);
        else activateDefaultTab(e);
    }

    private void activateDefaultTabs(SessionEvent e) {
        try {    
            String  id         = e.getSessionId();
            Account profile    = e.getSession();
            ArchiveEntry view       = ProjectStore.getInstance().lookup(StringTable.get(23055), profile);
            ArchiveEntry filterView = ProjectStore.getInstance().lookup(StringTable.get(22594), profile);
            // Looking up before creating lets later sessions reuse entries that already exist, and
            // both are activated under the new session id. If the first activation throws, the
            // second is skipped and only a log line remains.
            if (view == null) view = ProjectStore.getInstance().create(StringTable.get(23055), profile);
            if (filterView == null) filterView = ProjectStore.getInstance().create(StringTable.get(22594), profile);
            ProjectStore.getInstance().activateProfile(id, view);
            ProjectStore.getInstance().activateProfile(id, filterView);
        }
        catch (IOException x) {
            Logger.getInstance().info(StringTable.get(22650) + x.getMessage());
        }
    }

    private void activateDefaultTab(SessionEvent e) {
        try {    
            String  id         = e.getSessionId();
            Account profile    = e.getSession();    
            ArchiveEntry filterView = ProjectStore.getInstance().lookup(StringTable.get(22594), profile);        
            if (filterView == null) filterView = ProjectStore.getInstance().create(StringTable.get(22594), profile);        
            ProjectStore.getInstance().activateProfile(id, filterView);
        }
        catch (IOException x) {
            Logger.getInstance().info(StringTable.get(22650) + x.getMessage());
        }
    }

    private void deactivateProfile(SessionEvent e) {
        String id = e.getSessionId();
        // Removes by session id, the same key used when the defaults were activated.
        ProjectStore.getInstance().removeProfile(id);
    }

    private String tabName(RequestParser request) {
        return request.getParam(StringTable.get(21653));
    }

    private String name(RequestParser request) throws UnsupportedEncodingException {
        String value = request.getParam(StringTable.get(14944));
        // A null parameter stays null so the blank check rejects it; any other value is
        // URL-decoded with the table's charset.
        return value == null ? null : URLDecoder.decode(value, StringTable.get(7359));
    }

    private String newName(RequestParser request) throws UnsupportedEncodingException {
        String value = request.getParam(StringTable.get(23501));
        return value == null ? null : URLDecoder.decode(value, StringTable.get(7359));
    }
}
