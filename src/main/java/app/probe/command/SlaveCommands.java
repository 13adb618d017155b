package app.probe.command;

import app.archive.RunMode;
import app.archive.Scheduler;
import app.metrics.MeterRegistry;
import app.metrics.Report;
import com.bridalix.probe.util.StringUtil;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;
import session.SessionManager;
import streamutil.NumberWriter;

/**
 * The slave side of the master/slave exchange. A master probe
 * ({@link app.archive.SlaveRegistry}) logs in on this probe like any client,
 * then asks it for its state with the session it got. The answer carries what
 * the master reads from it: this probe's status report (name, label, the six
 * counters and the port) and its run mode; or the expiry marker if the session
 * is not valid, after which the master logs in again.
 */
public class SlaveCommands {
    private static SlaveCommands instance = new SlaveCommands();

    /** The names of the six status counters, in the order of the report's counters. */
    private static final int[] COUNTERS = { 7701, 7715, 7725, 7743, 7753, 7765 };

    private SlaveCommands() { }

    public static final SlaveCommands getInstance() { return instance; }

    /**
     * Answers a master's request for the state of this probe.
     *
     * @param request the request text, carrying the session token
     * @param out the stream for the answer
     * @throws IOException if the answer cannot be written
     */
    public final void checkSlave(String request, OutputStream out) throws IOException {
        // the token ends where the text of the request line goes on
        String value = StringUtil.getHeaderValue(request, ResourceStrings.StringTable.get(16763));
        StringTokenizer words = new StringTokenizer(value != null ? value : "");
        String token = words.hasMoreTokens() ? words.nextToken() : null;
        BaseCommand.writeHeader(out);
        if (SessionManager.getInstance().getSession(token) == null) {
            NumberWriter.writeString(ResourceStrings.StringTable.get(13452), out);
        } else {
            Report report = MeterRegistry.getInstance().getDisplayInfo();
            writeElement(ResourceStrings.StringTable.get(7674), report.getLabel(), out);
            writeElement(ResourceStrings.StringTable.get(7684), report.getReferer(), out);
            for (int i = 0; i < COUNTERS.length; i++) {
                writeElement(ResourceStrings.StringTable.get(COUNTERS[i]), String.valueOf(report.getCounter(i)), out);
            }
            // the port element is left empty while the report has no port
            report.writeTagged(ResourceStrings.StringTable.get(7776), null, out);
            // capturing now, or not
            writeElement(ResourceStrings.StringTable.get(14442),
                    (Scheduler.getInstance().isRunning() ? RunMode.immediate : RunMode.disabled).toString(), out);
        }
        out.flush();
    }

    private void writeElement(String tag, String value, OutputStream out) throws IOException {
        NumberWriter.writeString(ResourceStrings.StringTable.get(6465) + tag + ResourceStrings.StringTable.get(6460), out);
        NumberWriter.writeString(value, out);
        NumberWriter.writeString(ResourceStrings.StringTable.get(6462) + tag + ResourceStrings.StringTable.get(6460), out);
    }
}
