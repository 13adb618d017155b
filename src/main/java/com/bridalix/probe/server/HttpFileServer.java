package com.bridalix.probe.server;

import streamutil.NumberWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.util.StringTokenizer;

import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.StringUtil;

/**
 * A local HTTP file server. Serves files and templates from the local data
 * directory.
 *
 */

public class HttpFileServer {

    /**
     * Writes an HTTP header without an extra header line.
     *
     * @exception IOException  The header couldn't be written.
     */

    public final static void writeHeader(
        int statusCode, String contentType, long contentLength, OutputStream out
        )
        throws IOException {

        // A null extra header writes only the status line and the optional content type and length
        // lines.
        writeHeaderWithType(statusCode, contentType, contentLength, null, out);
    }

    /**
     * Writes an HTTP header, followed by the extra header
     * <code>extHeader</code> if it isn't null.
     *
     * @exception IOException  The header couldn't be written.
     */

    public final static void writeHeaderWithType(
        int statusCode, String contentType, long contentLength, String extHeader, OutputStream out
        )
        throws IOException {

        // The status line comes first. Each later field is appended only when it is given, and the
        // closing text is always last.
        writeText(ResourceStrings.StringTable.get(2456), out);

        // Write the status code and its text
        writeText(statusText(statusCode), out);
        writeText(ResourceStrings.StringTable.get(2466), out);

        // Write the content type:
        if (contentType != null) {
            writeText(ResourceStrings.StringTable.get(2470), out);
            writeText(contentType, out);
            writeText(ResourceStrings.StringTable.get(2466), out);
        }

        // Write the content length
        if (contentLength >= 0) {
            // A negative length leaves this line out, so callers can pass -1 when the size is
            // unknown. A length of zero still writes 0.
            writeText(ResourceStrings.StringTable.get(2485), out);
            writeNumber(contentLength, out);
            writeText(ResourceStrings.StringTable.get(2466), out);
        }

        // Write the extra header, if any
        if (extHeader != null) {
            writeText(ResourceStrings.StringTable.get(2502) + extHeader + ResourceStrings.StringTable.get(2518), out);
        }

        // This closing text ends the header block and must stay last, because callers write the
        // body bytes right after it.
        writeText(ResourceStrings.StringTable.get(2518), out);
    }

    /**
     * Serves a file from the data directory or any of its
     * subdirectories. If the file cannot be found (or <code>filePath</code> is
     * <code>null</code>), an error header is written to the client. A path
     * with a query part is served as a template with the query parameters
     * as properties.
     *
     * @see #serveTemplate(String filePath, PropertyMap properties, OutputStream out)
     *
     * @param filePath  file to be served
     *
     * @param out       output stream to write the file to
     *
     * @exception IOException  The file couldn't be written
     */

    public final static void serveFile(String filePath, OutputStream out)
        throws IOException {
        // A null stream makes the call a no-op; not even an error header is written.
        if (out == null)
            return;

        // The 404 and 403 checks look at the whole path, query part included, so they run before
        // the query part is split off.
        if (filePath == null
            || filePath.equalsIgnoreCase(ResourceStrings.StringTable.get(6956))) {
            writeHeader(404, null, 0, out);
        } else if (filePath.startsWith(ResourceStrings.StringTable.get(3100)) ||
            filePath.indexOf(ResourceStrings.StringTable.get(6962)) >= 0) {
            writeHeader(403, null, 0, out);
        } else if (filePath.indexOf('?') >= 0) {
            // Only parameters containing '=' are kept. Each key is uppercased and wrapped on both
            // sides in the same marker text, and values are HTML-escaped, with no other decoding.
            PropertyMap map = new PropertyMap();

            for (StringTokenizer tokz = new StringTokenizer(filePath.substring(
                filePath.indexOf('?') + 1),
                ResourceStrings.StringTable.get(6966));
                tokz.hasMoreTokens();) {
                String param = tokz.nextToken();
                int idx = param.indexOf('=');
                if (idx >= 0) {
                    String key = param.substring(0, idx);
                    String val = escapeHtml(param.substring(idx + 1));
                    map.putProperty(ResourceStrings.StringTable.get(6968) + key.toUpperCase() + ResourceStrings.StringTable.get(6968), val);
                }
            }

            // Only the text before the first '?' names the template; serveTemplate applies its own
            // checks to it.
            serveTemplate(filePath.substring(0, filePath.indexOf('?')),
                map, out);
        } else { // The filePath parameter points to a file

            try {
                // resolveDataFile throws FileNotFoundException for a path outside the data
                // directory, so such a path gets the same 404 as a missing file.
                FileInputStream fs = new FileInputStream(
                    resolveDataFile(filePath));

                String type = contentType(filePath);
                // Only these three content types get the extra header line; all others get the
                // plain header.
                if (type.equalsIgnoreCase(ResourceStrings.StringTable.get(3245)) ||
                    type.equalsIgnoreCase(ResourceStrings.StringTable.get(3230)) ||
                    type.equalsIgnoreCase(ResourceStrings.StringTable.get(3260))) {
                    // The available byte count of the freshly opened file is taken as its size for
                    // the length line.
                    writeHeaderWithType(200, type, fs.available(),
                        ResourceStrings.StringTable.get(6971), out);
                } else {
                    writeHeader(200, type, fs.available(), out);
                }

                // Copy the file; stop at the first write error
                byte[] buf = new byte[4096];
                // A read of -1 ends the copy at end of file. Any write failure is logged and ends
                // the copy, and the header has already been sent by then.
                for (int read = 0; (read = fs.read(buf)) > 0;) {
                    try {
                        out.write(buf, 0, read);
                        continue;
                    }
                    catch (SocketException ex) {
                        if (ServerOptions.getInstance().isLoggingEnabled()) {
                            Logger.getInstance().info(
                                ResourceStrings.StringTable.get(6985) + ex.getMessage());
                        }
                    }
                    catch (IOException ex) {
                        if (ServerOptions.getInstance().isLoggingEnabled()) {
                            Logger.getInstance().info(
                                ResourceStrings.StringTable.get(6985) + ex.getMessage());
                        }
                    }
                    catch (Throwable ex) {
                        if (ServerOptions.getInstance().isLoggingEnabled()) {
                            Logger.getInstance().info(
                                ResourceStrings.StringTable.get(6985) + ex.getMessage());
                        }
                    }
                    break;
            }

                fs.close();

            } catch (FileNotFoundException ex) {
                // Only opening the file throws this, so no header has been written yet and a 404
                // header can still go out.
                writeHeader(404, null, 0, out);
            }
            catch (Throwable ex) {
                // After the header is sent, errors are only logged, and only when logging is
                // enabled; nothing more reaches the client.
                if (ServerOptions.getInstance().isLoggingEnabled()) {
                    Logger.getInstance().info(
                        ResourceStrings.StringTable.get(6985) + ex.getMessage());
                }
            }
        }
    }

    /**
     * Serves a template file. Replaces any text occurrences of the properties
     * in the property map <code>properties</code> from the file and writes the
     * file to the output stream <code>out</code>. If <code>properties</code>
     * is null, the file is written as it is.
     *
     * @param filePath    file to be served
     *
     * @param properties  properties to be replaced or null
     *
     * @param out         output stream to write the file to
     *
     * @exception IOException  The file couldn't be written
     */

    public final static void serveTemplate(String filePath,
        PropertyMap properties, OutputStream out)
        throws IOException {
        if (out == null)
            return;

        if (filePath == null) {
            writeHeader(404, null, 0, out);
        } else if (filePath.startsWith(ResourceStrings.StringTable.get(3100))) {
            writeHeader(403, null, 0, out);
        } else if (filePath.trim().toLowerCase().endsWith(ResourceStrings.StringTable.get(3103))) {
            // readFile returns null only for a missing file. Other read errors return whatever was
            // read before the error.
            StringBuffer body = readFile(filePath);
            if (body != null && properties != null) {
                body = applyProperties(body, properties);
            }

            if (body != null) {
                String text = body.toString();
                // The length is taken from the encoded bytes, so it matches the bytes written
                // below.
                byte[] bytes = text.getBytes();
                writeHeader(200, contentType(filePath), bytes.length, out);
                out.write(bytes);

            } else {
                writeHeader(404, null, 0, out);
            }
        } else {
            writeHeader(404, null, 0, out);
        }
    }

    /**
     * Serves a template file to a OutputStreamWriter.
     * Replaces any text occurrences of the properties
     * in the property map <code>properties</code> from the file and writes the
     * file to the writer <code>out</code>. If <code>properties</code>
     * is null, the file is written as it is.
     *
     * @param filePath    file to be served
     *
     * @param properties  properties to be replaced or null
     *
     * @param out         writer to write the file to
     *
     * @exception IOException  The file couldn't be written
     */

    public final static void serveTemplateToWriter(String filePath,
        PropertyMap properties, OutputStreamWriter out)
        throws IOException {
        if (out == null)
            return;

        if (filePath == null) {
            out.write( buildHeaderString( 404, null, 0 ) );

        } else if (filePath.startsWith(ResourceStrings.StringTable.get(3100))) {
            out.write( buildHeaderString( 403, null, 0 ) );

        } else if (filePath.trim().toLowerCase().endsWith(ResourceStrings.StringTable.get(3103))) {
            StringBuffer body = readFile(filePath);

            if (body != null && properties != null) {
                body = applyProperties(body, properties);
            }

            if (body != null) {
		String text = body.toString();
                // The header length is the byte count of the text after encoding it with the
                // table's charset name.
                byte[] encoded = text.getBytes( ResourceStrings.StringTable.get(2862) );

                out.write( buildHeaderString( 200, contentType(filePath), encoded.length ) );
                // The header is flushed before the body text is written.
                out.flush();
                out.write( text );

            } else {
                out.write( buildHeaderString( 404, null, 0 ) );
            }
        } else {
            out.write( buildHeaderString( 404, null, 0 ) );
        }

        // This final flush makes sure error headers and bodies reach the stream even when the
        // writer buffers.
        out.flush();
    }


    /**
     * Given an HTTP status code and a content type + length, build an HTTP header
     * The text representation of this header is returned.
     * @throws IOException  The header couldn't be built
     */
    private static String buildHeaderString( int statusCode, String contentType, int contentLength ) throws IOException {

	// The header is built in memory by writeHeader, so the stream and writer variants share one
	// layout. toString decodes with the platform default charset.
	ByteArrayOutputStream outa = new ByteArrayOutputStream();
	writeHeader( statusCode, contentType, contentLength, outa );
	return outa.toString();
    }



    /**
     * Reads a template file. Returns the contents of the file, or null if
     * the file can't be found.
     *
     * @param filePath    file to be read
     *
     */

    private static StringBuffer readFile(String filePath) {
        // Lines are rejoined with the table's separator, which replaces the file's own line
        // endings, including on the last line.
        StringBuffer buf = new StringBuffer();

        try {
            FileInputStream fs = new FileInputStream(
                resolveDataFile(filePath));
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(fs));

            String line = null;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
                buf.append(ResourceStrings.StringTable.get(3294));
            }

            reader.close();
        } catch (FileNotFoundException ex) {
            buf = null;
        }
        catch (Throwable ex) {
            if (ServerOptions.getInstance().isLoggingEnabled()) {
                Logger.getInstance().info(
                    ResourceStrings.StringTable.get(3296) + ex.getMessage());
            }
        }

        return buf;
    }

    /**
     * Resolves a path below the data directory. A path that leads outside
     * the data directory is reported as not found.
     *
     * @param filePath    path relative to the data directory
     *
     * @exception IOException  The path couldn't be resolved or lies outside
     *                         the data directory
     */

    private static File resolveDataFile(String filePath) throws IOException {
        // A null or empty base falls back to the current directory for the containment check.
        String base = ServerState.getInstance().getDataFilePath();
        File baseDir = new File(base == null || base.length() == 0
            ? "." : base).getCanonicalFile();
        // The canonical form resolves ".." and symbolic links before the check below.
        File file = new File(base + filePath).getCanonicalFile();
        String prefix = baseDir.getPath();
        // A trailing separator keeps a sibling such as "data2" from passing as inside base "data".
        if (!prefix.endsWith(File.separator)) {
            prefix += File.separator;
        }
        // The base directory itself is accepted; anything else must lie under the prefix.
        if (!file.equals(baseDir) && !file.getPath().startsWith(prefix)) {
            throw new FileNotFoundException(filePath);
        }
        return file;
    }

    /**
     * Returns the text with the characters that HTML and XML reserve written as entities; null
     * stays null.
     */
    public static String escapeHtml(String s) {
        if (s == null) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the descriptive text for an HTTP status code
     *
     * @param statusCode  The status code itself.
     */

    private static String statusText(int statusCode) {
        // Unlisted codes yield empty text, and the status line is still written.
        switch (statusCode) {
            case 200:
                return ResourceStrings.StringTable.get(2596);

            case 400:
                return ResourceStrings.StringTable.get(2603);

            case 401:
                return ResourceStrings.StringTable.get(2619);

            case 403:
                return ResourceStrings.StringTable.get(2636);

            case 404:
                return ResourceStrings.StringTable.get(2650);

            default:
                return "";
        }
    }

    /**
     * Applies the properties to the file buffer and returns the replaced
     * buffer.
     *
     * @param body        buffer to which the properties are applied
     *
     * @param properties  the properties, may be null
     *
     * @return  The buffer, with the properties replaced
     */

    private static StringBuffer applyProperties(StringBuffer body,
        PropertyMap properties) {
        // Keys are matched in uppercase, so placeholders in templates must be written in
        // uppercase.
        String buf = body.toString();

        if (properties != null) {
            String[] keys = properties.listKeys();
            for (int i = 0; keys != null && i < keys.length; i++) {
                buf = StringUtil.replaceAll(buf, keys[i].toUpperCase(),
                    properties.getProperty(keys[i]));
            }
        }

        return new StringBuffer(buf);
    }

    /**
     * Determines the content type for the file with path name
     * <code>name</code>.
     *
     * @param name     the file path name
     *
     * @return   The content type
     */

    private static String contentType(String name) {
        // A null or blank name gets the same default type as an unknown extension.
        if (name == null || name.trim().length() <= 0) {
            return ResourceStrings.StringTable.get(3270);
        }

        // Trimming and lowercasing make the suffix match case-insensitive.
        name = name.trim().toLowerCase();
        if (name.endsWith(ResourceStrings.StringTable.get(3103)) ||
            name.endsWith(ResourceStrings.StringTable.get(3109))) {
            return ResourceStrings.StringTable.get(3114);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3124))) {
            return ResourceStrings.StringTable.get(3129);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3138))) {
            return ResourceStrings.StringTable.get(3142);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3159))) {
            return ResourceStrings.StringTable.get(3164);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3175))) {
            return ResourceStrings.StringTable.get(3182);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3199)) ||
            name.endsWith(ResourceStrings.StringTable.get(3204))) {
            return ResourceStrings.StringTable.get(3209);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3225))) {
            return ResourceStrings.StringTable.get(3230);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3240))) {
            return ResourceStrings.StringTable.get(3245);
        } else if (name.endsWith(ResourceStrings.StringTable.get(3255))) {
            return ResourceStrings.StringTable.get(3260);
        } else {
            return ResourceStrings.StringTable.get(3270);
        }
    }

    /**
     * Writes a text string to an output stream.
     *
     * @param text  The text string to write
     *
     * @param out   The stream to which to write the text
     *
     * @exception IOException  Couldn't write to stream
     */

    private static void writeText(String text, OutputStream out)
        throws IOException {
        NumberWriter.writeString(text, out);
    }

    /**
     * Writes a number to an output stream as a string.
     *
     * @param number  The number to write
     *
     * @param out     The stream to which to write the text
     *
     * @exception IOException  Couldn't write to stream
     */

    private static void writeNumber(long number, OutputStream out)
        throws IOException {
        NumberWriter.writeDecimal(number, out);
    }
}
