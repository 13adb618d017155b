/*
 * Singleton handler that streams capability listings as compressed delimited rows. handle checks
 * its arguments, parses the request and requires the action parameter. It goes on to exportCommand
 * only for one action value. exportCommand chooses exportAll for one target value, exportFlag for
 * any other non-blank target, and otherwise replies 400. Both exports take the separator from the
 * request line, write the status header to the raw stream, and fill an 8 KiB buffer that is
 * emptied into a GZIP stream wrapped around that same output.
 */
package app.probe.command;

import app.archive.ProtocolCapabilities;
import app.metrics.Registry;
import app.metrics.RegistryEntry;
import app.util.Preconditions;
import ResourceStrings.StringTable;
import com.bridalix.probe.server.HttpFileServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

public class ExportCommands extends BaseCommand {
    private static ExportCommands instance = new ExportCommands();

    private ExportCommands() { }

    public static final ExportCommands getInstance() { return instance; }

    public final boolean isReadOnly()   { return false; }
    public final boolean requiresAuth() { return false; }
    public final boolean isCacheable()  { return false; }

    public final void handle(final String command, OutputStream out) {
        Preconditions.checkNotBlank(StringTable.get(-28556), command);
        Preconditions.checkNotNull(StringTable.get(24336), out);

        RequestParser request = new RequestParser(command, out);
        request.requireParam(StringTable.get(7137));
        try {
            // Any other action value writes nothing, and I/O failures during the export are
            // swallowed here.
            if (request.paramEquals(StringTable.get(7137), StringTable.get(-28534))) exportCommand(request);
        }
        catch (IOException e) { }
    }

    private void exportCommand(RequestParser request) throws IOException {
        if (request.paramEquals(StringTable.get(7146), StringTable.get(-28526))) { exportAll(request.getQuery(), request.getStream()); }
        else if (!Preconditions.isBlank(request.getParam(StringTable.get(7146)))) {
            exportFlag(request.getParam(StringTable.get(7146)), request.getQuery(), request.getStream());
        }
        else HttpFileServer.writeHeader(400, StringTable.get(3164), -1, request.getStream());
    }

    public final void exportAll(String requestLine, OutputStream out) throws IOException {
        if (requestLine == null || out == null) return;
        String delim  = com.bridalix.probe.util.StringUtil.getHeaderValue(requestLine, StringTable.get(-28519));    
        char   sep    = ',';
        // Only the first character of the trimmed value counts: a value of " ;x" gives ';', and an
        // absent or blank value keeps ','.
        if (delim != null && delim.trim().length() > 0) sep = delim.trim().charAt(0);
        HttpFileServer.writeHeader(200, StringTable.get(-28453), -1, out);
        int    blocks = 8 * 1024;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(blocks);
        // The status header was already written uncompressed, and the GZIP wrapper writes its own
        // stream header to out as soon as it is built.
        DeflaterOutputStream  gzip   = new GZIPOutputStream(out);
        long    tags[] = ProtocolCapabilities.getInstance().getAllValues();

        for (int i = 0; tags != null && i < tags.length; i++) {
            String name = ProtocolCapabilities.getInstance().nameOf(tags[i]);
            if (name != null) {
                // The 10 spare bytes leave room for the id, the separator and the newline. For
                // example, with 8180 bytes buffered and a 5-character name, 8195 ≥ 8192, so the
                // buffer is emptied first.
                if (buffer.size() + name.length() + 10 >= blocks) {
                    buffer.writeTo(gzip);
                    buffer.reset();
                }
                // Only the bits above bit 24 are written, so a tag of 0x05000010 is written as 5.
                writeId(tags[i] >> 24, buffer);
                buffer.write(sep);
                writeEntry(name, buffer);
                buffer.write('\n');
            }
        }
        buffer.writeTo(gzip);
        // The last partial block must be written before finish adds the GZIP trailer; out is left
        // open for the caller.
        gzip.finish();
    }

    public final void exportFlag(final String flagname, final String requestLine, OutputStream out) throws IOException {
        if (flagname == null || requestLine == null || out == null) return;    
        String delim  = com.bridalix.probe.util.StringUtil.getHeaderValue(requestLine, StringTable.get(-28519));
        char   sep    = ',';
        if (delim != null && delim.trim().length() > 0) sep = delim.trim().charAt(0);
        HttpFileServer.writeHeader(200, StringTable.get(3164), -1, out);    
        long   capability = ProtocolCapabilities.getInstance().flagFor(flagname);
        int    blockSize = 8 * 1024;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(blockSize);
        DeflaterOutputStream  gzip   = new GZIPOutputStream(out);

        BitSet tags = ProtocolCapabilities.getInstance().getBits(capability);
        // BitSet.size() counts allocated bits, not set ones, so the get test skips each unset
        // position.
        for (int i = 0; tags != null && i < tags.size(); i++) {
            if (tags.get(i)) {
                // The registry key packs the capability above bit 16: capability 3 with bit 7
                // gives 3·65536 + 7 = 196615.
                RegistryEntry entry = Registry.getInstance().getEntry((capability << 16) + i);
                if (entry != null) {
                    // Empties the buffer once 7992 or more bytes are waiting, which leaves 200
                    // bytes for the next row.
                    if (buffer.size() >= blockSize - 200) {
                        buffer.writeTo(gzip);
                        buffer.reset();
                    }
                    writeId(i, buffer);
                    buffer.write(sep);
                    entry.writeName(buffer);
                    // Rows for capability 1 have two columns, id and name; every other capability
                    // adds the alias as a third column.
                    if (capability != 1) {
                        buffer.write(sep);
                        entry.writeAlias(buffer);
                    }
                    buffer.write('\n');
                }
            }
        }
        buffer.writeTo(gzip);
        gzip.finish();
    }
}
