/*
 * Serves an administrative page protocol that shows or changes state held in other singletons: the
 * Scheduler (server, schedule, logging, reports), the SettingsStore (eight named settings), the
 * TrialLicense and the ProbeController. handle parses the target into a RequestParser and matches
 * two request parameters against string-table values to pick exactly one action. Show actions
 * render current state through a build method. Save actions apply the submitted values and then
 * render again, with a success text or an error text. Validation failures are caught inside each
 * action and shown on the page, while an IOException from writing reaches handle and is only
 * logged.
 */
package app.probe.command;

import app.util.Preconditions;

import app.archive.Account;
import app.archive.ArchiveException;
import app.archive.Connection;
import app.archive.Priority;
import app.archive.Scheduler;
import app.archive.SettingsStore;
import app.archive.TrialLicense;
import session.SessionManager;

import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ProbeController;
import com.bridalix.probe.server.PropertyMap;
import com.bridalix.probe.server.HttpFileServer;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.SystemInfo;
import com.bridalix.probe.windows.systray.gui.LogWindow;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * One shared handler. It keeps no per-request fields, so every request routed here runs against
 * the same instance, and all the state it reads or changes lives in the other singletons.
 */
public class CommandHandler extends BaseCommand {
    
    /**
     * Created eagerly when the class loads; the private constructor below keeps this the only
     * instance that getInstance hands out.
     */
    private static CommandHandler instance = new CommandHandler();
    
    private CommandHandler() {
    }
    
    public static final CommandHandler getInstance() {
        return instance;
    }
    
    /**
     * These three flags return the same constant for every request, whichever action the
     * parameters later select.
     */
    public final boolean isReadOnly() {
        return true;
    }
    
    public final boolean requiresAuth() {
        return true;
    }
    
    public final boolean isCacheable() {
        return true;
    }
    
    /**
     * Picks an action with an if/else chain where the first match wins. Only the first branch
     * looks at a single parameter. Every later branch needs two parameters to match: the first has
     * one of two values, which routes to either a show method or its save counterpart, and the
     * second names the page. A request that matches nothing is logged at level 2 with its text,
     * and nothing is written to out.
     */
    public final void handle(String target, OutputStream out) {
        // The parser gets out as well as target, and every action below also writes its response
        // straight to the same stream.
        RequestParser request = new RequestParser(target, out);
        try {
            if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(-26330))) {
                // Because this test ignores the second parameter, any request whose first
                // parameter has this value ends up here, whatever else it carries.
                writeStatus(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7185))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26322))) {
                showServerSettings(out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26322))) {
                saveServerSettings(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7185))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26312))) {
                showSchedule(out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26312))) {
                saveSchedule(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(32766))) {
                // Report sending shares its first-parameter value with the save actions and has no
                // show counterpart.
                runReport(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7185))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26298))) {
                showServerStatus(out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7185))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26294))) {
                showLogging(out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26294))) {
                saveLogging(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-27563))) {
                startServer(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26287))) {
                stopServer(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7185))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26282))) {
                showLicense(out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26282))) {
                saveLicenseKey(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7185))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(2373))) {
                showSettings(out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(2373))) {
                saveSettings(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7185))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26274))) {
                // These last two branches write raw responses (a header with entries, or a bare
                // 200 header) instead of the framed HTML pages the other actions produce.
                writeConnectionLimit(request, out);
            } else if (request.paramEquals(
                    ResourceStrings.StringTable.get(7137),
                    ResourceStrings.StringTable.get(7142))
                    && request.paramEquals(
                            ResourceStrings.StringTable.get(7146),
                            ResourceStrings.StringTable.get(-26262))) {
                writeOk(request, out);
            } else {
                Logger.getInstance()
                        .log(
                                2,
                                ResourceStrings.StringTable.get(23989)
                                        + request);
            }
        } catch (IOException e) {
            // Two info lines are logged, a fixed text and then the exception message; the client
            // gets no further output from here.
            Logger.getInstance().info(ResourceStrings.StringTable.get(7205));
            Logger.getInstance().info(e.getMessage());
        }
    }
    
    /**
     * Copies the raw value of the request's session-token parameter into a PropertyMap, then has
     * HttpFileServer fill a named template with it. The output goes through a writer that uses the
     * encoding named in the string table.
     */
    private void writeStatus(RequestParser request, OutputStream out)
            throws IOException {
        PropertyMap map = new PropertyMap();
        map.putProperty(
                ResourceStrings.StringTable.get(-21935),
                request.getParam(ResourceStrings.StringTable.get(16763)));
        HttpFileServer.serveTemplateToWriter(ResourceStrings.StringTable.get(-21927), map,
                new OutputStreamWriter(out, ResourceStrings.StringTable
                        .get(2862)));
    }
    
    private void showServerSettings(OutputStream out) throws IOException {
        // Every page here is wrapped in the same prefix and suffix pair. With two empty slots, the
        // settings block is rendered without any message section.
        writeText(ResourceStrings.StringTable.get(-26203) + buildServerSettings("", "")
                + ResourceStrings.StringTable.get(-26150), out);
    }
    
    /**
     * On success, a fixed confirmation goes into the first message slot. On an
     * IllegalArgumentException, the exception text goes into the second slot and nothing further
     * is stored.
     */
    private void saveServerSettings(RequestParser request, OutputStream out)
            throws IOException {
        try {
            String name = request
                    .getParam(ResourceStrings.StringTable.get(14944));
            String email = request
                    .getParam(ResourceStrings.StringTable.get(10538));
            // The null checks run before the blank checks, and both run before anything is stored,
            // so a missing parameter changes neither value.
            Preconditions.checkNotNull(
                    ResourceStrings.StringTable.get(-22267), (Object) name);
            Preconditions.checkNotNull(
                    ResourceStrings.StringTable.get(-22237), (Object) email);
            Preconditions.checkNotBlank(
                    ResourceStrings.StringTable.get(-22200), name);
            Preconditions.checkNotBlank(
                    ResourceStrings.StringTable.get(-22183), email);
            // The name is decoded and stored before the email is decoded. A malformed percent
            // escape in the email (for example "%zz") makes URLDecoder throw
            // IllegalArgumentException after the new name is already set.
            Scheduler.getInstance().setServerName(
                    URLDecoder.decode(name, ResourceStrings.StringTable
                            .get(7359)));
            Scheduler.getInstance().setAdminEmail(
                    URLDecoder.decode(email, ResourceStrings.StringTable
                            .get(7359)));
            writeText(ResourceStrings.StringTable.get(-26203)
                    + buildServerSettings(ResourceStrings.StringTable.get(-22159), "")
                    + ResourceStrings.StringTable.get(-26150), out);
        } catch (IllegalArgumentException e) {
            writeText(ResourceStrings.StringTable.get(-26203) + buildServerSettings("", e.getMessage())
                    + ResourceStrings.StringTable.get(-26150), out);
        }
    }
    
    private void showSchedule(OutputStream out) throws IOException {
        writeText(ResourceStrings.StringTable.get(-26203) + buildSchedule()
                + ResourceStrings.StringTable.get(-26150), out);
    }
    
    /**
     * All three values are parsed before setSchedule is called. A missing or non-numeric parameter
     * makes Integer.parseInt throw NumberFormatException, an IllegalArgumentException, and the
     * schedule is left as it was.
     */
    private void saveSchedule(RequestParser request, OutputStream out)
            throws IOException {
        try {
            int frequency = Integer.parseInt(request
                    .getParam(ResourceStrings.StringTable.get(-22445)));
            int hour = Integer.parseInt(request
                    .getParam(ResourceStrings.StringTable.get(-22436)));
            int interval = Integer.parseInt(request
                    .getParam(ResourceStrings.StringTable.get(-22426)));
            Scheduler.getInstance().setSchedule(Priority.fromLevel(frequency),
                    hour, interval);
            writeText(ResourceStrings.StringTable.get(-26203) + buildSchedule()
                    + ResourceStrings.StringTable.get(-26150), out);
        } catch (IllegalArgumentException e) {
            // The error page uses its own prefix and suffix instead of the usual page frame, and
            // the exception text is HTML-escaped before it is inserted.
            writeText(ResourceStrings.StringTable.get(7523) + HttpFileServer.escapeHtml(e.getMessage())
                    + ResourceStrings.StringTable.get(7540), out);
        }
    }
    
    private void runReport(RequestParser request, OutputStream out)
            throws IOException {
        // The token parameter picks the session. With no matching session, the report is sent with
        // a null display name.
        String token = request.getParam(ResourceStrings.StringTable.get(16763));
        Account account = SessionManager.getInstance().getSession(token);
        Scheduler.getInstance().sendReport(
                account != null ? account.getDisplayName() : null);
        writeText(ResourceStrings.StringTable.get(-26203) + buildSchedule()
                + ResourceStrings.StringTable.get(-26150), out);
        // The service-state call happens only when getOsType returns 1 or 8, after the page has
        // already been written.
        if (SystemInfo.getOsType() == 1
                || SystemInfo.getOsType() == 8) {
            LogWindow.sendServiceState(false);
        }
    }
    
    /**
     * Builds a single message and writes exactly one framed page at the end, whichever path runs,
     * including the IllegalStateException path.
     */
    private void startServer(RequestParser request, OutputStream out)
            throws IOException {
        String message;
        String status;
        try {
            // -1 is what start receives when the interval parameter is blank. A given value is
            // parsed and then saved to ConfigStore as text before the start call.
            int interval = -1;
            if (!Preconditions.isBlank(request
                    .getParam(ResourceStrings.StringTable.get(-23620)))) {
                interval = Integer.parseInt(request
                        .getParam(ResourceStrings.StringTable.get(-23620)));
                ConfigStore.getInstance().setValue(
                        ResourceStrings.StringTable.get(-23609),
                        interval + "");
            }
            // Logging defaults to true. When the parameter is present, only an exact,
            // case-sensitive match with table string 26 keeps it true; saveLogging, by contrast,
            // compares the same string ignoring case.
            boolean logging = true;
            if (!Preconditions.isBlank(request
                    .getParam(ResourceStrings.StringTable.get(-23588)))) {
                logging = ResourceStrings.StringTable.get(26).equals(
                        request.getParam(ResourceStrings.StringTable.get(-23588)));
            }
            // The second argument is the inverse of logging. For example, when the parameter is
            // absent, start(-1, false) is called.
            int code = Scheduler.getInstance().start(interval, !logging);
            // Code -3 gets its own message only while logging is true. With logging false, -3
            // falls through to the final branch, which reports running or not running from
            // isRunning.
            if (code == -3 && logging) {
                message = buildServerStatus("", ResourceStrings.StringTable.get(-23576));
                Logger.getInstance().info(ResourceStrings.StringTable.get(-23576));
            } else if (code == -2) {
                message = buildServerStatus("", ResourceStrings.StringTable.get(-23531));
                Logger.getInstance().info(ResourceStrings.StringTable.get(-23531));
            } else {
                if (Scheduler.getInstance().isRunning()) {
                    status = ResourceStrings.StringTable.get(-23588);
                } else {
                    status = ResourceStrings.StringTable.get(-23485);
                }
                message = buildServerStatus(ResourceStrings.StringTable.get(-23469)
                        + status + ResourceStrings.StringTable.get(-23438), "");
            }
            // Every result except -1 writes an audit line. The account key is added only when the
            // token resolves to a session.
            if (code != -1) {
                String token = request.getParam(ResourceStrings.StringTable.get(16763));
                Account account = SessionManager.getInstance().getSession(token);
                Logger.getInstance().info(
                        ResourceStrings.StringTable.get(-23816)
                                + (account != null ? ResourceStrings.StringTable.get(-23843) + account.getKey()
                                        : ""));
            }
            // Unlike the page text, this runs for every start result that did not throw, including
            // -3 and -2.
            if (SystemInfo.getOsType() == 1
                    || SystemInfo.getOsType() == 8) {
                LogWindow.sendServiceState(true);
            }
        } catch (IllegalStateException e) {
            message = buildServerStatus("", ResourceStrings.StringTable.get(-23432));
        }
        writeText(ResourceStrings.StringTable.get(-26203) + message
                + ResourceStrings.StringTable.get(-26150), out);
    }
    
    /**
     * Stops the server, writes the page, then logs the audit line and updates the service state.
     * Because the page is written first, an IOException while writing skips the log line and the
     * state call, even though the server has already been stopped.
     */
    private void stopServer(RequestParser request, OutputStream out)
            throws IOException {
        try {
            Scheduler.getInstance().stopServer();
            writeText(ResourceStrings.StringTable.get(-26203)
                    + buildServerStatus(ResourceStrings.StringTable.get(-23884), "")
                    + ResourceStrings.StringTable.get(-26150), out);
            String token = request.getParam(ResourceStrings.StringTable.get(16763));
            Account account = SessionManager.getInstance().getSession(token);
            Logger.getInstance().info(
                    ResourceStrings.StringTable.get(-23857)
                            + (account != null ? ResourceStrings.StringTable.get(-23843) + account.getKey()
                                    : ""));
            if (SystemInfo.getOsType() == 1
                    || SystemInfo.getOsType() == 8) {
                LogWindow.sendServiceState(false);
            }
        } catch (IllegalStateException e) {
            // Only an IllegalStateException from stopServer leads here, so in that case no audit
            // line is logged.
            writeText(ResourceStrings.StringTable.get(-26203)
                    + buildServerStatus("", ResourceStrings.StringTable.get(-23838))
                    + ResourceStrings.StringTable.get(-26150), out);
        }
    }
    
    private void showServerStatus(OutputStream out) throws IOException {
        writeText(ResourceStrings.StringTable.get(-26203) + buildServerStatus("", "")
                + ResourceStrings.StringTable.get(-26150), out);
    }
    
    private void showLogging(OutputStream out) throws IOException {
        writeText(ResourceStrings.StringTable.get(-26203) + buildLogging("")
                + ResourceStrings.StringTable.get(-26150), out);
    }
    
    private void saveLogging(RequestParser request, OutputStream out)
            throws IOException {
        // When the parameter is missing, equalsIgnoreCase(null) is false, so logging is switched
        // off.
        String arg = request.getParam(ResourceStrings.StringTable.get(-26294));
        Scheduler.getInstance().setLogging(ResourceStrings.StringTable.get(26).equalsIgnoreCase(arg));
        // The confirmation text comes from isLogging after the change, so it shows the state the
        // Scheduler actually kept.
        String message = Scheduler.getInstance().isLogging() ? ResourceStrings.StringTable
                .get(-23410)
                : ResourceStrings.StringTable.get(-23372);
        writeText(ResourceStrings.StringTable.get(-26203)
                + buildLogging(message) + ResourceStrings.StringTable.get(-26150), out);
    }
    
    private void showLicense(OutputStream out) throws IOException {
        writeText(ResourceStrings.StringTable.get(-26203) + buildLicense("", "")
                + ResourceStrings.StringTable.get(-26150), out);
    }
    
    private void saveLicenseKey(RequestParser request, OutputStream out)
            throws IOException {
        try {
            // A null key skips decoding and reaches checkNotBlank as null. A malformed escape
            // makes decode throw IllegalArgumentException, which is caught below.
            String key = request.getParam(ResourceStrings.StringTable.get(6388));
            if (key != null) {
                key = URLDecoder.decode(
                        request.getParam(ResourceStrings.StringTable.get(6388)),
                        ResourceStrings.StringTable.get(7359));
            }
            Preconditions.checkNotBlank(
                    ResourceStrings.StringTable.get(-25277), key);
            // This is the same table string that buildLicense shows instead of a stored key.
            // Submitting the rendered value unchanged therefore only redraws the page with the
            // success text and touches neither the license nor the server.
            if (ResourceStrings.StringTable.get(-25240).equals(key)) {
                writeText(ResourceStrings.StringTable.get(-26203)
                        + buildLicense(ResourceStrings.StringTable.get(-25200), "")
                        + ResourceStrings.StringTable.get(-26150), out);
            } else {
                if (TrialLicense.getInstance().removeKey(key)) {
                    // a running server is restarted so that the new key takes effect
                    if (Scheduler.getInstance().isServerRunning()) {
                        Scheduler.getInstance().stopServer();
                        // Restarting passes an interval of 0 and false, unlike startServer, which
                        // passes -1 when no interval is given.
                        Scheduler.getInstance().start(0, false);
                    }
                    writeText(ResourceStrings.StringTable.get(-26203)
                            + buildLicense(ResourceStrings.StringTable.get(-25200), "")
                            + ResourceStrings.StringTable.get(-26150), out);
                } else {
                    // A key that removeKey rejects ends up in the second message slot, through the
                    // same rendering as a validation failure.
                    throw new ArchiveException(ResourceStrings.StringTable.get(-25167));
                }
            }
        } catch (IllegalArgumentException e) {
            writeText(ResourceStrings.StringTable.get(-26203) + buildLicense("", e.getMessage())
                    + ResourceStrings.StringTable.get(-26150), out);
        } catch (ArchiveException e) {
            writeText(ResourceStrings.StringTable.get(-26203) + buildLicense("", e.getMessage())
                    + ResourceStrings.StringTable.get(-26150), out);
        }
    }
    
    private void showSettings(OutputStream out) throws IOException {
        writeText(ResourceStrings.StringTable.get(-26203) + buildSettings("", "")
                + ResourceStrings.StringTable.get(-26150), out);
    }
    
    private void saveSettings(RequestParser request, OutputStream out)
            throws IOException {
        try {
            // This is read once, before pausing, and it alone decides whether resume runs in the
            // finally block. A running server whose probe was already paused on entry is therefore
            // resumed as well.
            boolean isRunning = Scheduler.getInstance().isServerRunning();
            // the probe is paused while the settings change and resumed afterwards
            if (isRunning && !ProbeController.getInstance().isPaused()) {
                ProbeController.getInstance().pause();
            }
            String[] checkboxes =
            { ResourceStrings.StringTable.get(9578), ResourceStrings.StringTable.get(9651),
                ResourceStrings.StringTable.get(9482), ResourceStrings.StringTable.get(9553),
                ResourceStrings.StringTable.get(9562), ResourceStrings.StringTable.get(9569),
                ResourceStrings.StringTable.get(9453), ResourceStrings.StringTable.get(9658) };
            // A missing or null list parameter leaves this empty, and applyEnabledSettings then
            // disables all eight settings.
            String values = "";
            if (request.hasParam(ResourceStrings.StringTable.get(-26206))
                    && request.getParam(ResourceStrings.StringTable.get(-26206)) != null) {
                values = request.getParam(ResourceStrings.StringTable.get(-26206));
            }
            // The enabled flags are stored before any range is parsed, so a later range failure
            // does not undo them. For example, if the fourth pair fails (i == 3), the flags and
            // the first three ranges are already saved.
            applyEnabledSettings(values);
            // Exactly eight range pairs are read, one per entry of checkboxes, so this bound must
            // change whenever that array changes. A missing or non-numeric min or max parameter
            // makes Integer.parseInt throw NumberFormatException, which is an
            // IllegalArgumentException; it is caught below, so the settings page is redrawn with
            // the error text, and the resume step around this loop still runs.
            try {
                for (int i = 0; i <= 7; i++) {
                	applyRange(request, checkboxes[i]);
                }
            } finally {
                if (isRunning) {
                    ProbeController.getInstance().resume();
                }
            }
            writeText(ResourceStrings.StringTable.get(-26203)
                    + buildSettings(ResourceStrings.StringTable.get(-26195), "")
                    + ResourceStrings.StringTable.get(-26150), out);
        } catch (IllegalArgumentException e) {
            // The failure page shows a fixed table text in the second slot, not the exception
            // message.
            writeText(ResourceStrings.StringTable.get(-26203)
                    + buildSettings("", ResourceStrings.StringTable.get(-26141))
                    + ResourceStrings.StringTable.get(-26150), out);
        }
    }
    
    /**
     * Writes a header and then three entries, with the Scheduler's connection limit converted to
     * decimal text in the middle.
     */
    private void writeConnectionLimit(RequestParser request, OutputStream out)
            throws IOException {
        writeHeader(out);
        writeEntry(ResourceStrings.StringTable.get(-26252), out);
        writeEntry(Scheduler.getInstance().getConnectionLimit() + "", out);
        writeEntry(ResourceStrings.StringTable.get(-26230), out);
    }
    
    private void writeOk(RequestParser request, OutputStream out)
            throws IOException {
        // Sends only a 200 header with two table strings and a length argument of -1L; no body is
        // written.
        HttpFileServer.writeHeaderWithType(200, ResourceStrings.StringTable.get(3164), -1L, ResourceStrings.StringTable.get(7022), out);
    }
    
    // enables every listed setting and disables the known ones that are not listed
    private void applyEnabledSettings(String tokenList) {
        String[] checkboxes =
        { ResourceStrings.StringTable.get(9578), ResourceStrings.StringTable.get(9651),
            ResourceStrings.StringTable.get(9482), ResourceStrings.StringTable.get(9553),
            ResourceStrings.StringTable.get(9562), ResourceStrings.StringTable.get(9569),
            ResourceStrings.StringTable.get(9453), ResourceStrings.StringTable.get(9658) };
        ArrayList list = new ArrayList();
        // StringTokenizer treats every character of the delimiter string as a separator and skips
        // empty tokens. A list of only delimiters therefore enables nothing and disables all
        // eight.
        StringTokenizer tokenizer = new StringTokenizer(tokenList,
                ResourceStrings.StringTable.get(10417));
        String next;
        while (tokenizer.hasMoreTokens()) {
            next = tokenizer.nextToken();
            list.add(next);
            // A token is enabled even when it is not one of the eight known names. Repeating a
            // token just enables it again.
            SettingsStore.getInstance().setEnabled(next, true);
        }
        // Runs after all enabling is done. Each name is disabled only if it was not listed, so a
        // listed name is never switched back off here.
        for (int i = 0; i < checkboxes.length; i++) {
            next = checkboxes[i];
            if (!containsToken(next, list)) {
                SettingsStore.getInstance().setEnabled(next, false);
            }
        }
    }
    
    /**
     * A linear scan with exact, case-sensitive equals over the raw list; a token that differs only
     * in case counts as absent.
     */
    private boolean containsToken(String token, ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            if (token.equals(list.get(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each parameter name is the setting name plus one of two table suffixes. Min is parsed before
     * max, and setRange runs only after both have parsed.
     */
    private void applyRange(RequestParser request, String name) throws IOException {
        int min = Integer.parseInt(request.getParam(name + ResourceStrings.StringTable.get(-25676)));
        int max = Integer.parseInt(request.getParam(name + ResourceStrings.StringTable.get(-25666)));
        SettingsStore.getInstance().setRange(name, min, max);
    }
    
    /**
     * Each non-blank text gets its own wrapper, the second with different markup from the first,
     * and both sit inside one outer pair. If both are blank the result is empty. For example,
     * ("x", "") gives outer-open, message-open, x, message-close, outer-close.
     */
    private String buildMessage(String message, String url) {
        String response = "";
        if (!Preconditions.isBlank(message) || !Preconditions.isBlank(url)) {
            response += ResourceStrings.StringTable.get(-26098);
            if (!Preconditions.isBlank(message)) {
                response += ResourceStrings.StringTable.get(-26088) + message
                        + ResourceStrings.StringTable.get(-26078);
            }
            if (!Preconditions.isBlank(url)) {
                response += ResourceStrings.StringTable.get(6916) + url
                        + ResourceStrings.StringTable.get(6947);
            }
            response += ResourceStrings.StringTable.get(-26067);
        }
        return response;
    }
    
    /**
     * The server name and email are URL-encoded with the same encoding saveServerSettings uses to
     * decode them, so a saved value comes back in the form the save path expects. The label is
     * inserted as it is.
     */
    private String buildServerSettings(String message, String url)
            throws UnsupportedEncodingException {
        String entry = ResourceStrings.StringTable.get(-22133) + URLEncoder.encode(Scheduler.getInstance().getServerName(), ResourceStrings.StringTable.get(7359))
                + ResourceStrings.StringTable.get(7337)
                + ResourceStrings.StringTable.get(7345)
                + URLEncoder.encode(Scheduler.getInstance().getAdminEmail(), ResourceStrings.StringTable.get(7359))
                + ResourceStrings.StringTable.get(7365)
                + ResourceStrings.StringTable.get(-22120)
                + ResourceStrings.StringTable.get(2896)
                + ResourceStrings.StringTable.get(-22110)
                + ResourceStrings.StringTable.get(-22099)
                + Scheduler.getInstance().getLabel() + ResourceStrings.StringTable.get(-22083);
        entry += buildMessage(message, url);
        entry += ResourceStrings.StringTable.get(-22066);
        return entry;
    }
    
    private String buildSchedule() {
        // Uses the JVM default locale: full date style with short time style.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.SHORT);
        String last = format.format(new Date(Scheduler.getInstance()
                .getLastRunTime()));
        // When the frequency is UNKNOWN, no next run is computed and a fixed table text is shown
        // instead.
        String next = Scheduler.getInstance().getFrequency() != Priority.UNKNOWN ? format
                .format(new Date(Scheduler.getInstance().computeNextRun()))
                : ResourceStrings.StringTable.get(-23262);
        // The frequency is shown by its numeric level, so it matches the number saveSchedule
        // parses and hands to Priority.fromLevel.
        String schedule = ResourceStrings.StringTable.get(-23256) + last + ResourceStrings.StringTable.get(-23229)
                + ResourceStrings.StringTable.get(-23216) + next + ResourceStrings.StringTable.get(-23204) + ResourceStrings.StringTable.get(-23191)
                + Scheduler.getInstance().getFrequency().getLevel() + ResourceStrings.StringTable.get(-23180)
                + ResourceStrings.StringTable.get(-23168) + Scheduler.getInstance().getStartHour() + ResourceStrings.StringTable.get(-23156)
                + ResourceStrings.StringTable.get(-23143) + Scheduler.getInstance().getIntervalHours()
                + ResourceStrings.StringTable.get(-23127) + ResourceStrings.StringTable.get(-23110);
        return schedule;
    }
    
    private String buildServerStatus(String message, String url) {
        Connection[] connections = Scheduler.getInstance().getConnections();
        String text = ResourceStrings.StringTable.get(-23771);
        // The null check in the loop condition means a null connection array just shows no
        // descriptions. The descriptions are joined with no separator.
        for (int i = 0; connections != null && i < connections.length; i++) {
            text += connections[i].getDescription();
        }
        text += ResourceStrings.StringTable.get(-23757)
                + Scheduler.getInstance().getConnectionCount() + ResourceStrings.StringTable.get(-23747);
        // Boolean values are concatenated, so the page shows the literal words true or false.
        text += ResourceStrings.StringTable.get(-23736)
                + Scheduler.getInstance().isServerRunning() + ResourceStrings.StringTable.get(-23726);
        text += ResourceStrings.StringTable.get(-23715)
                + Scheduler.getInstance().isRunning()
                + ResourceStrings.StringTable.get(-23701);
        text += buildMessage(message, url);
        text += ResourceStrings.StringTable.get(-23686);
        return text;
    }
    
    /**
     * Only the first message slot is used. The second is always empty, so no error-style section
     * appears on the logging page.
     */
    private String buildLogging(String message) {
        String text = ResourceStrings.StringTable.get(-23325);
        text += ResourceStrings.StringTable.get(-26042)
                + Scheduler.getInstance().isLogging() + ResourceStrings.StringTable.get(-26037);
        text += buildMessage(message, "");
        text += ResourceStrings.StringTable.get(-23316);
        return text;
    }
    
    private String buildLicense(String message, String url)
            throws UnsupportedEncodingException {
        Date date = TrialLicense.getInstance().getExpiryDate();
        String expiry;
        // A null expiry date or a time of 0 shows a fixed table text instead of a formatted date.
        if (date != null && date.getTime() != 0) {
            expiry = DateFormat.getDateInstance(DateFormat.LONG).format(date);
        } else {
            expiry = ResourceStrings.StringTable.get(-24079);
        }
        String key = TrialLicense.getInstance().readKey();
        // A non-blank stored key is replaced by a fixed table string, so the key itself never
        // reaches the page. saveLicenseKey compares against that same string.
        if (!Preconditions.isBlank(key)) {
            key = ResourceStrings.StringTable.get(-25240);
            URLEncoder.encode(key, ResourceStrings.StringTable.get(7359));
        }
        String info;
        info = ResourceStrings.StringTable.get(6306);
        // A null key shows another table text; a blank but non-null key is shown as it is.
        info += ResourceStrings.StringTable.get(6316)
                + (key != null ? key : ResourceStrings.StringTable.get(-24075)) + ResourceStrings.StringTable.get(6322);
        info += ResourceStrings.StringTable.get(-24064) + TrialLicense.getInstance().getLabel()
                + ResourceStrings.StringTable.get(-24055);
        info += ResourceStrings.StringTable.get(-24045) + expiry
                + ResourceStrings.StringTable.get(-24035);
        info += ResourceStrings.StringTable.get(6329)
                + TrialLicense.getInstance().getKeyLevel() + ResourceStrings.StringTable.get(6342);
        info += ResourceStrings.StringTable.get(6356)
                + TrialLicense.getInstance().validate() + ResourceStrings.StringTable.get(6366);
        info += ResourceStrings.StringTable.get(-24024)
                + TrialLicense.getInstance().getType() + ResourceStrings.StringTable.get(-24003);
        info += ResourceStrings.StringTable.get(-23981)
                + TrialLicense.getInstance().hasValidKey()
                + ResourceStrings.StringTable.get(-23966);
        info += ResourceStrings.StringTable.get(-23950)
                + TrialLicense.getInstance().isPermanent()
                + ResourceStrings.StringTable.get(-23934);
        // The duration line appears only when the license reports itself as permanent.
        if (TrialLicense.getInstance().isPermanent()) {
            info += ResourceStrings.StringTable.get(-23917)
                    + TrialLicense.getInstance().getDuration()
                    + ResourceStrings.StringTable.get(-23901);
        }
        info += buildMessage(message, url);
        info += ResourceStrings.StringTable.get(6377);
        return info;
    }
    
    /**
     * Lists the same eight names, in the same order, as the arrays in saveSettings and
     * applyEnabledSettings, so adding a setting means changing all three places. The second
     * argument fills buildMessage's second slot.
     */
    private String buildSettings(String message, String errmsg) {
        String checkboxes = ResourceStrings.StringTable.get(-26125);
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9578));
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9651));
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9482));
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9553));
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9562));
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9569));
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9453));
        checkboxes += buildSetting(ResourceStrings.StringTable.get(9658));
        checkboxes += buildMessage(message, errmsg);
        checkboxes += ResourceStrings.StringTable.get(-26112);
        return checkboxes;
    }
    
    /**
     * Renders one setting as its name followed by three values read from SettingsStore: the
     * read-only flag, the current value and the writable flag, each in its own markup.
     */
    private String buildSetting(String name) {
        String sb = ResourceStrings.StringTable.get(-26056)
                + name
                + ResourceStrings.StringTable.get(7337)
                + ResourceStrings.StringTable.get(-26042)
                + SettingsStore.getInstance().isReadOnly(name)
                + ResourceStrings.StringTable.get(-26037)
                + ResourceStrings.StringTable.get(-26031)
                + SettingsStore.getInstance().getValue(name)
                + ResourceStrings.StringTable.get(-26020)
                + ResourceStrings.StringTable.get(-26008)
                + SettingsStore.getInstance().isWritable(name)
                + ResourceStrings.StringTable.get(-26001) + ResourceStrings.StringTable.get(8919);
        return sb;
    }
}
