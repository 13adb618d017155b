/*
 * Serves a family of read and write requests over network metric data. handle parses the query
 * with RequestParser, compares two or three parameters to pick one branch, and that branch writes
 * its response to the caller's stream or passes an enriched query to ChartRenderer. Read branches
 * find a Cache by the table name taken from the query, then render counters, sample series built
 * as DirectoryRegistry objects, labels and status text. Write branches add address, value, range
 * and flow resources to SettingsStore for the request's profile and then echo the updated list. A
 * key-to-number table lives in the values field, is saved as XML through ConfigStore after every
 * change, and is reloaded before every lookup.
 */
package app.probe.command;

import app.archive.Scheduler;
import app.archive.SettingsStore;
import app.archive.StoreException;
import app.archive.TrialLicense;

import app.metrics.BaseEntry;
import app.metrics.Cache;
import app.metrics.RouteEntry;
import app.metrics.EntryFilter;
import app.metrics.FlowRecord;
import app.metrics.DirectoryRegistry;
import app.metrics.ReportEntry;
import app.metrics.MeterRegistry;
import app.metrics.AddressEntry;
import app.metrics.RegistryEntry;
import app.metrics.Report;
import app.metrics.Resource;
import app.metrics.StatEntry;
import app.metrics.UrlRecord;

import app.util.Preconditions;

import streamutil.BufferedGzipStream;
import streamutil.NumberWriter;

import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.HttpFileServer;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NetAddressUtil;
import com.bridalix.probe.util.StringUtil;

import static text.Strings._S;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A single shared instance is reached through getInstance, since the constructor is private. The
 * number format and the values table are therefore shared by every request.
 */
public class ReportHandler extends BaseCommand {
  /**
   * The constructor sets '.' as the decimal separator whatever the default locale, zero to ten
   * fraction digits and no grouping. So 1234.5 prints as 1234.5, 3.0 prints as 3, and a value
   * below 1e-10 prints as 0. DecimalFormat is not thread-safe, which is why formatNumber is
   * synchronized.
   */
  private DecimalFormat decimalFormat = new DecimalFormat();
  /**
   * Maps a key string to a Long. loadValues fills it from ConfigStore XML, the set and remove
   * branches change it, and saveValues writes it back after each change. Both writeSet and
   * readValueNode reject values below 0, so a stored value is never negative.
   */
  private Hashtable     values        = new Hashtable();
  /**
   * Created eagerly when the class is initialized, so the constructor's loadValues reads
   * ConfigStore on first use of the class.
   */
  private static ReportHandler instance = new ReportHandler();

  private ReportHandler() {
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setDecimalSeparator('.');
    decimalFormat.setDecimalFormatSymbols(symbols);
    decimalFormat.setMinimumFractionDigits(0);
    decimalFormat.setMaximumFractionDigits(10);
    decimalFormat.setGroupingUsed(false);
    // Fills the table once at startup. hasCachedKey and getCachedValue still reload it before
    // every read.
    loadValues();
  }

  public static final ReportHandler getInstance() {
    return instance;
  }

  public final String[] getHeaders() {
    return SettingsStore.getInstance().getPrimarySettingNames();
  }

  public final String[] getParameterNames() {
    return SettingsStore.getInstance().getSecondarySettingNames();
  }

  public final boolean isReadOnly() {
    return true;
  }

  public final boolean requiresAuth() {
    return false;
  }

  public final boolean isCacheable() {
    return true;
  }

  public final boolean isEnabled() {
    return true;
  }

  /**
   * Returns the incoming query with parameters appended for ChartRenderer: the resolved last-seen
   * timestamp, the default locale, and, depending on two flags, the axis label, first label,
   * scale, count, sample values and status message. Optional pieces are skipped when blank, so the
   * query only grows by parts that carry data. Synchronized with appendValue, so only one request
   * at a time builds series and formats numbers here.
   */
  public final synchronized String formatValue(String query) throws IOException {
    String result = query;
    RequestParser parser = new RequestParser(query, null);
    // This is -1 when the address parameters are missing or invalid, or when no entry matches. A
    // -1 makes createSeries return null and the label helpers fall back to their default text.
    long timestamp  = resolveLastSeen(parser);
    result = result + _S(-16899) + timestamp;
    result = result + _S(-16891) + Locale.getDefault().getLanguage() + _S(10417)
                                 + Locale.getDefault().getCountry();
    // Stays -1 unless the parameter is numeric. A -1 also makes createSeries return null, so a
    // missing or non-numeric limit yields no series.
    int sampleLimit = -1;
    if ( Preconditions.isNumber(parser.getParam(_S(-17351)))) {
      sampleLimit = (int) parser.getLong(_S(-17351));
    }
    DirectoryRegistry series = createSeries(getTable(parser), timestamp, sampleLimit);
    // A blank flag means include. Any other value includes only when it equals the _S(26) string,
    // compared ignoring case.
    boolean includeRange = true;
    String includeRangeParam = parser.getParam(_S(-16882));
    if ( Preconditions.isBlank(includeRangeParam)) {
      includeRange = true;
    } else {
      includeRange = _S(26).equalsIgnoreCase(includeRangeParam);
    }
    String axisLabel = sampleAxisLabel(getTable(parser), timestamp, sampleLimit, series);
    // The axis label is dropped when it is blank or includeRange is false. The first label is
    // always appended, falling back to its default text when there is no series.
    result = result + ( Preconditions.isBlank(axisLabel) || !includeRange? "" : _S(-16865) + axisLabel)
                    + _S(-17047) + describeFirstLabel(getTable(parser), timestamp, series);
    boolean includeScale = true;
    String includeScaleParam = parser.getParam(_S(-16847));
    if ( Preconditions.isBlank(includeScaleParam)) {
      includeScale = true;
    } else {
      includeScale = _S(26).equalsIgnoreCase(includeScaleParam);
    }
    // With includeScale false, both the scale and the sample values below are left out.
    result = result + (includeScale? _S(-17097) + describeScale(getTable(parser), series) : "");
    String sampleCount = describeCount(getTable(parser), series);
    result = result + (Preconditions.isBlank(sampleCount)?     "" : _S(-17089) + sampleCount);
    // Passes -1 as the start time, while writeReport passes the offset parameter instead.
    String sampleValues = includeScale? sampleValues(getTable(parser), series, -1L) : "";
    result = result + (Preconditions.isBlank(sampleValues)?     "" : _S(-16832) + sampleValues);
    String statusMessage = getStatusMessage(parser);
    result = result + (Preconditions.isBlank(statusMessage)? "" : _S(-17026) + statusMessage);
    return result;
  }

  /**
   * Like formatValue, but appends the mean, count, last value, series average, second label and
   * token ranges instead of the axis label and sample values. The series may be seeded from the
   * values table when the key parameter is present (see createSeriesFor).
   */
  public final synchronized String appendValue(String query) throws IOException {
    String result = query;
    RequestParser parser = new RequestParser(query, null);
    long timestamp  = resolveLastSeen(parser);
    int minutes     = -1;
    if ( Preconditions.isNumber(parser.getParam(_S(-17351)))) {
      minutes = (int) parser.getLong(_S(-17351));
    }
    DirectoryRegistry series = createSeriesFor(getTable(parser), timestamp, minutes, parser);
    String mean = describeMean(getTable(parser), series);
    result = result + _S(-17097) + mean
                    + ( Preconditions.isBlank(describeCount(getTable(parser), series))?  "" : _S(-17089) + describeCount(getTable(parser), series))
                    + _S(-17069) + parseLastValue(parser, series)
                    + _S(-17059) + parseSummary(parser, series)
                    + _S(-17047) + describeSecondLabel(getTable(parser), timestamp, series)
                    + buildTokens(parser, series);
    String statusMessage = getStatusMessage(parser);
    result = result + ( Preconditions.isBlank(statusMessage)? "" : _S(-17026) + statusMessage);
    return result;
  }

  /**
   * Routes one request. The query must be non-blank and the stream non-null, then the first branch
   * whose parameter comparisons all match runs. An unmatched query gets a 400 header with no body.
   * An IOException from any branch ends the request with no further output, because the catch
   * below is empty; other runtime exceptions propagate out of this method.
   */
  public final void handle(String query, OutputStream stream) {
    Preconditions.checkNotBlank(query);
    Preconditions.checkNotNull(stream);
    RequestParser parser = new RequestParser(query, stream);
    try {
      // Comparisons run top to bottom and the first match wins. Branches that share the first two
      // values differ in the third parameter, so their relative order does not change which one
      // runs.
      if ( parser.paramEquals(_S(7137), _S(-21916))
        && parser.paramEquals(_S(-21908), _S(6905))) {
        writeConfig(parser);
      } else if ( parser.paramEquals(_S(7137), _S(-26330))
               && parser.paramEquals(_S(-21908), _S(9666))) {
        writeInfo(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(27216)))  {
        writeFlows(parser);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20694)))  {
        writeSummary(parser);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20681)))  {
        writeLimits(parser);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20668)))  {
        // Both chart branches hand the enriched query from formatValue or appendValue to
        // ChartRenderer, which then writes the whole response.
        ChartRenderer.getInstance().handle(formatValue(query), stream);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20654)))  {
        writeReport(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20636)))  {
        ChartRenderer.getInstance().handle(appendValue(query), stream);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20615)))  {
        writeValues(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(9666)))     {
        writeDetails(parser);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20590)))  {
        writeSetCount(parser);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20585))
               && parser.paramEquals(_S(16934), _S(7142))) {
        addAddress(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7185))
               && parser.paramEquals(_S(7146), _S(-20585)))  {
        writeEntries(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20585))
               && parser.paramEquals(_S(16934), _S(16972))) {
        addSource(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20573))
               && parser.paramEquals(_S(16934), _S(7142))) {
        addAddressValue(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7185))
               && parser.paramEquals(_S(7146), _S(-20573)))  {
        writeValueList(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20573))
               && parser.paramEquals(_S(16934), _S(16972))) {
        addSourceValue(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20565))
               && parser.paramEquals(_S(16934), _S(7142))) {
        addRange(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7185))
               && parser.paramEquals(_S(7146), _S(-20565)))  {
        writeItems(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20565))
               && parser.paramEquals(_S(16934), _S(16972))) {
        addRangeValue(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20549))
               && parser.paramEquals(_S(16934), _S(7142))) {
        addFlow(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7185))
               && parser.paramEquals(_S(7146), _S(-20549)))  {
        writeKeys(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20549))
               && parser.paramEquals(_S(16934), _S(16972))) {
        addFlowValue(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20530))
               && parser.paramEquals(_S(16934), _S(7142))) {
        writeGet(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7142))
               && parser.paramEquals(_S(7146), _S(-20530))
               && parser.paramEquals(_S(16934), _S(-20520))) {
        removeValue(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7185))
               && parser.paramEquals(_S(7146), _S(-20530)))  {
        writeLookup(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7185))
               && parser.paramEquals(_S(7146), _S(-20513)))  {
        writeStats(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(7185))
               && parser.paramEquals(_S(7146), _S(-20504)))  {
        writeStatus(parser, stream);
      } else if ( parser.paramEquals(_S(7137), _S(-28534))
               && parser.paramEquals(_S(7146), _S(-20489)))  {
        writeFormatted(parser, stream);
      } else {
        // Only a header is written for an unrecognized combination of parameters.
        HttpFileServer.writeHeader(400, null, -1L, stream);
      }
    } catch(IOException e) {}
  }

  /**
   * Fills a template with the profile name and the server name, and serves it to the request's
   * stream.
   */
  private void writeConfig(RequestParser parser) throws IOException {
    com.bridalix.probe.server.PropertyMap map = new com.bridalix.probe.server.PropertyMap();
    map.putProperty(_S(-21935), getProfileName(parser));
    map.putProperty(_S(-21332), Scheduler.getInstance().getServerName());
    HttpFileServer.serveTemplate(_S(-16561), map, parser.getStream());
  }

  /**
   * Unlike writeConfig, this reads the profile as a header value from the raw query. The template
   * also gets the license label, a fixed string and the formatted local address.
   */
  private void writeInfo(RequestParser parser, OutputStream stream) throws IOException {
    com.bridalix.probe.server.PropertyMap map = new com.bridalix.probe.server.PropertyMap();
    String profile  = StringUtil.getHeaderValue(parser.getQuery(), _S(16763));
    map.putProperty(_S(-21935), profile);
    map.putProperty(_S(-21332), Scheduler.getInstance().getServerName());
    map.putProperty(_S(-16622), TrialLicense.getInstance().getLabel());
    map.putProperty(_S(-16611), _S(2896));
    map.putProperty(_S(-16593), NetAddressUtil.formatAddress(NetAddressUtil.getLocalAddress()));
    HttpFileServer.serveTemplate(_S(-16574), map, stream);
  }

  /**
   * Streams cache rows as gzip-compressed text. The first line holds comma-separated flags chosen
   * by the format parameter, and each later line is one entry whose serial is above the serial
   * parameter. The 200 header goes out before the cache lookup, so a missing cache still answers
   * 200 with an empty compressed body.
   */
  private void writeFlows(RequestParser parser) throws IOException {
    if ( parser == null) return;
    HttpFileServer.writeHeader(200, _S(3164), -1L, parser.getStream());
    // All body bytes go through this 8192-byte buffered gzip stream. finish is called on both exit
    // paths so the compressed output is completed.
    BufferedGzipStream outStream = new BufferedGzipStream(parser.getStream(), 8192);
    Cache cache =
      SettingsStore.getInstance().getCache(getTableName(parser));
    if (cache == null) {
      outStream.finish();
      return;
    }
    // A missing format parameter becomes an empty string, so none of the indexOf tests below
    // match. The value is trimmed and lower-cased, so the tests ignore case.
    String outFormat = (Preconditions.isBlank(parser.getParam(_S(-16675)))?    "" : parser.getParam(_S(-16675))).trim().toLowerCase();
    if (outFormat.indexOf(_S(19969)) >= 0) {
      writeEntry(_S(-16667), outStream);
      writeId(BaseEntry.getGlobalSerial(), outStream);
    }
    // readNumber returns -1 when the value is absent or not a number. -1 fails the > 0 test below,
    // and in the loop it lets through every entry whose serial is 0 or more.
    long minuteSerial = getBytesParam(parser);
    // This flag is written only when the requested serial is positive and older than the cache's
    // last cleanup.
    if ( outFormat.indexOf(_S(32766)) >= 0
       && minuteSerial > 0
       && minuteSerial < cache.getLastCleanup()) {
      // Commas go only between flags. Before the third flag, the comma depends on whether the
      // format contains either earlier flag, not on whether that flag was actually written.
      if (outFormat.indexOf(_S(19969)) >= 0) outStream.write((byte) ',');
      writeEntry(_S(-16661), outStream);
    }
    if (!cache.isRunning()) {
      if (outFormat.indexOf(_S(19969))  >= 0
       || outFormat.indexOf(_S(32766))  >= 0) outStream.write((byte) ',');
      writeEntry(_S(-16650), outStream);
    }
    // Ends the flag line, and is written even when no flag was.
    outStream.write((byte) '\n');
    // only entries newer than the given serial are written
    BaseEntry entry = null;
    // For the cache that MeterRegistry returns for index 7, the threshold is reset to 0. Only
    // entries with a positive serial pass, and writeRow receives 0.
    if (cache == MeterRegistry.getInstance().getItem(7)) minuteSerial = 0;
    while ((entry = cache.nextEntry(entry)) != null) {
      if (entry.getSerial() > minuteSerial) {
        entry.writeRow(findProfile(parser), outStream, minuteSerial);
        outStream.write((byte) '\n');
      }
    }
    outStream.finish();
  }

  /**
   * Writes a 200 header and then one of two bodies. A cache without limits, or one that is not
   * running, gets a single fixed entry. Otherwise it gets the header info with entries, plus one
   * entry picked by a numeric parameter.
   */
  private void writeSummary(RequestParser parser) throws IOException {
    HttpFileServer.writeHeader(200, _S(3164), -1L, parser.getStream());
    Cache cache =
      MeterRegistry.getInstance().getItem(getTableName(parser));
    // When no cache has that table name, the response ends after the header with an empty body.
    if (cache == null) return;
    OutputStream out = parser.getStream();
    if (!cache.hasLimits()
       || !cache.isRunning()) {
      writeEntry(_S(-16718), out);
      return;
    }
    writeHeaderInfo(parser, true, out);
    out.write('\n');
    // write single entry if requested
    int entryStart = getChildNodesParam(parser);
    // A missing or non-numeric parameter gives -1 and skips this, so any value of 0 or above is
    // passed to the cache.
    if (entryStart >= 0) {
      cache.writeEntry(entryStart, out);
    }
  }

  /**
   * When the cache is missing or has no limits, nothing at all is written, not even a header.
   */
  private void writeLimits(RequestParser parser) throws IOException {
    Cache cache =
      MeterRegistry.getInstance().getItem(getTableName(parser));
    if (cache == null) return;
    if (!cache.hasLimits()) return;
    OutputStream out = parser.getStream();
    writeHeader(out);
    writeEntry(_S(-16817), out);
    writeEntry(_S(-16790), out);
    // Remaining is divided by 1000 and rounded half up, so 2500 becomes 3 and 2499 becomes 2.
    writeId(Math.round((double) cache.getRemaining() / 1000.0), out);
    writeEntry(_S(-16769), out);
    writeEntry(_S(-16747), out);
  }

  /**
   * Writes the display info between two fixed entries. The wrap gets a fixed tag string, the
   * suffix parameter and the request's profile.
   */
  private void writeDetails(RequestParser parser) throws IOException {
    Report display =
      MeterRegistry.getInstance().getDisplayInfo();
    OutputStream out = parser.getStream();
    writeHeader(out);
    writeEntry(_S(-20398), out);
    display.writeWrapped(_S(20517), parser.getParam(_S(18136)),
                                             findProfile(parser), out);
    writeEntry(_S(-20382), out);
  }

  /**
   * Reads a source parameter and a numeric target, fetches matching entries from SettingsStore and
   * writes them as a list. Parse and argument failures only log a line in debug mode and leave the
   * response empty.
   */
  private void writeSetCount(RequestParser parser) throws IOException {
    try {
      String source = parser.getParam(_S(-20478));
      int target = Integer.parseInt(parser.getParam(_S(25487)));
      BaseEntry[] items = SettingsStore.getInstance().getEntries(getTableName(parser), target, source);
      writeEntryList(items, parser, parser.getStream());
    } catch (NumberFormatException e) {
      if (ServerOptions.getInstance().isDebug())
        Logger.getInstance().info( _S(-17420) + e.getMessage());
    } catch (IllegalArgumentException e) {
      if (ServerOptions.getInstance().isDebug())
        Logger.getInstance().info( _S(-17420) + e.getMessage());
    } catch (NoSuchElementException e) {
      if (ServerOptions.getInstance().isDebug())
        Logger.getInstance().info( _S(-17420) + e.getMessage());
    }
  }

  /**
   * Works like writeSetCount, but SettingsStore filters the entries by the source, destination and
   * protocol values built from the request. An invalid filter value fails a check in those helpers
   * and is logged in debug mode.
   */
  private void writeFormatted(RequestParser parser, OutputStream stream) throws IOException {
    try {
      String source = parser.getParam(_S(-20478));
      int target = Integer.parseInt(parser.getParam(_S(25487)));
      EntryFilter filter =
        new EntryFilter(srcFilter(parser), dstFilter(parser), protocolFilter(parser));
      // Match-all is on only when the parameter equals the _S(26) string exactly. Unlike the
      // include flags in formatValue, this comparison is case-sensitive.
      filter.setMatchAll(_S(26).equals(parser.getParam(_S(-20471))));
      BaseEntry[] items = SettingsStore.getInstance().getFilteredEntries(getTableName(parser), filter, target, source);
      writeEntryList(items, parser, stream);
    } catch (NumberFormatException e) {
      if (ServerOptions.getInstance().isDebug())
        Logger.getInstance().info( _S(-20452) + e.getMessage());
    } catch (IllegalArgumentException e) {
      if (ServerOptions.getInstance().isDebug())
        Logger.getInstance().info( _S(-20452) + e.getMessage());
    }
  }

  /**
   * Picks, by the value of one parameter, whether to set or remove a key in the values table. Any
   * other value writes a fixed error.
   */
  private void writeGet(RequestParser parser, OutputStream stream) throws IOException {
    if ( parser.paramEquals(_S(-20530), _S(18290))) {
      writeSet(parser, stream);
    } else if ( parser.paramEquals(_S(-20530), _S(-20917))) {
      writeRemove(parser, stream);
    } else {
      writeError(_S(-18293), stream);
    }
  }

  /**
   * Removing a key that is absent still saves and reports success, because Hashtable.remove just
   * returns null.
   */
  private void removeValue(RequestParser parser, OutputStream stream) throws IOException {
    try {
      Preconditions.checkNotBlank(_S(-18625), parser.getParam(_S(-18609)));
      values.remove(parser.getParam(_S(-18609)));
      saveValues();
      writeMessage(_S(-18438), stream);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * For a key that exists, the table is reloaded from ConfigStore twice, once in hasCachedKey and
   * once in getCachedValue. The text written therefore reflects the stored configuration.
   */
  private void writeLookup(RequestParser parser, OutputStream stream) throws IOException {
    try {
      Preconditions.checkNotBlank(_S(-18625), parser.getParam(_S(-18609)));
      if (!hasCachedKey(parser.getParam(_S(-18609)))) {
        writeText(_S(-18601), stream);
      } else {
        writeText( _S(-18558) + getCachedValue(parser.getParam(_S(-18609)))
                        + _S(-18520), stream);
      }
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * Unlike removeValue, a failed blank check is not caught here. The exception leaves this method
   * and writeGet, and also handle, which catches only IOException.
   */
  private void writeRemove(RequestParser parser, OutputStream stream) throws IOException {
    Preconditions.checkNotBlank(_S(-18625), parser.getParam(_S(-18609)));
    values.remove(parser.getParam(_S(-18609)));
    saveValues();
    writeMessage(_S(-18281), stream);
  }

  /**
   * The value must parse as a long and be 0 or more. For example, 42 is stored as Long 42. Both
   * -1, which fails the check, and abc, which hits the NumberFormatException branch, write an
   * error instead.
   */
  private void writeSet(RequestParser parser, OutputStream stream) throws IOException {
    try {
      Preconditions.checkNotBlank(_S(-18253), parser.getParam(_S(-18447)));
      Preconditions.checkNotBlank(_S(-18625), parser.getParam(_S(-18609)));
      long val = Long.parseLong(parser.getParam(_S(-18447)));
      Preconditions.checkTrue(_S(19186), val >= 0);
      // The change is saved to ConfigStore at once. The next loadValues clears the table before
      // reading, so an unsaved change would be lost.
      values.put(parser.getParam(_S(-18609)), new Long(val));
      saveValues();
      writeMessage(_S(-18281), stream);
    } catch (NumberFormatException e) {
      writeError(_S(19186), stream);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * Needs a non-blank filter parameter, then writes the flows and stats found for the decoded
   * filter. A failed check writes its message as an error.
   */
  private void writeStats(RequestParser parser, OutputStream stream) throws IOException {
    try {
      Preconditions.checkNotBlank(_S(-19471), parser.getParam(_S(20517)));
      writeSection(findFlows(parser), findStats(parser), parser, stream);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * Both paths write a 200 header, so a blank filter still gets a success response with one fixed
   * entry. The stats table is written before the flow table.
   */
  public final void writeStatus(RequestParser parser, OutputStream stream) throws IOException {
    try {
      Preconditions.checkNotBlank(_S(-19471), parser.getParam(_S(20517)));
      HttpFileServer.writeHeaderWithType(200, _S(3164), -1L, _S(7022), stream);
      writeStatTable(findStats(parser), parser, stream);
      writeFlowTable(findFlows(parser), parser, stream);
    } catch (IllegalArgumentException e) {
      HttpFileServer.writeHeaderWithType(200, _S(3164), -1L, _S(7022), stream);
      writeEntry(_S(-19458), stream);
    }
  }

  /**
   * Writes one entry per value, each ending with the same closing string. The order is mean,
   * count, last value, series average, second label, token ranges, remaining time and an optional
   * status. The token ranges are URL-encoded with the charset named by _S(7359).
   */
  private void writeValues(RequestParser parser, OutputStream stream) throws IOException {
    HttpFileServer.writeHeaderWithType(200, _S(3164), -1L, _S(7022), stream);
    long timestamp  = resolveLastSeen(parser);
    int  minutes    = -1;
    if ( Preconditions.isNumber(parser.getParam(_S(-17351)))) {
      minutes = (int) parser.getLong(_S(-17351));
    }
    DirectoryRegistry series = createSeriesFor(getTable(parser), timestamp, minutes, parser);
    writeEntry( _S(-17345) + describeMean(getTable(parser), series)
                                                        + _S(6966), stream);
    writeEntry( _S(-17338) + describeCount(getTable(parser), series)
                                                        + _S(6966), stream);
    writeEntry( _S(-17319) + parseLastValue(parser, series)
                                                        + _S(6966), stream);
    writeEntry( _S(-17310) + parseSummary(parser, series)
                                                        + _S(6966), stream);
    writeEntry( _S(-17299) + describeSecondLabel(getTable(parser), timestamp, series)
                                                        + _S(6966), stream);
    writeEntry( _S(-17279) + URLEncoder.encode( buildTokens(parser, series), _S(7359))
                                                        + _S(6966), stream);
    writeEntry(_S(-17270), stream);
    // Uses the same divide-by-1000 rounding as writeLimits, so 1499 becomes 1.
    writeId(Math.round( (double) getTable(parser).getRemaining() / 1000.0), stream);
    writeEntry(_S(6966), stream);
    String _message = getStatusMessage(parser);
    if (!Preconditions.isBlank(_message)) {
      writeEntry( _S(-17264) + _message
                                                        + _S(6966), stream);
    }
  }

  /**
   * A plain-text report on the same series formatValue builds. It holds header info without
   * entries, then the locale, axis label, first label, scale, sample values from an optional
   * offset, count and sample count. After those come the optional key and status, and a final
   * marker when the cache has no limits or is not running.
   */
  private void writeReport(RequestParser parser, OutputStream stream) throws IOException {
    HttpFileServer.writeHeaderWithType(200, _S(3164), -1L, _S(7022), stream);
    long timestamp  = resolveLastSeen(parser);
    writeHeaderInfo(parser, false, stream);
    String _localeName = Locale.getDefault().getLanguage()
                         + _S(10417)
                         + Locale.getDefault().getCountry();
    writeEntry( _S(-17018) + _localeName
                                                        + _S(6966), stream);
    int sampleLimit = -1;
    if ( Preconditions.isNumber(parser.getParam(_S(-17351)))) {
      sampleLimit = (int) parser.getLong(_S(-17351));
    }
    // If the timestamp or sample limit is -1, the series is null and each helper below writes its
    // fallback text.
    DirectoryRegistry series = createSeries(getTable(parser), timestamp, sampleLimit);
    String label = sampleAxisLabel(getTable(parser), timestamp, sampleLimit, series);
    writeEntry( _S(-17010) + label
                                                        + _S(6966), stream);
    writeEntry( _S(-17299) + describeFirstLabel(getTable(parser), timestamp, series)
                                                        + _S(6966), stream);
    writeEntry( _S(-17345) + describeScale(getTable(parser), series)
                                                        + _S(6966), stream);
    // Stays -1 unless the offset parameter is numeric, and sampleValues passes it to valuesSince
    // as the start time.
    long offset = -1;
    String seek = parser.getParam(_S(19969));
    if ( Preconditions.isNumber(seek)) {
      offset  = Long.parseLong(seek);
    }
    String displayText = sampleValues(getTable(parser), series, offset);
    writeEntry( _S(-16993) + displayText
                                                        + _S(6966), stream);
    writeEntry( _S(-17338) + describeCount(getTable(parser), series)
                                                        + _S(6966), stream);
    // getSampleCount returns the series' last timestamp, or 0 when there is no series.
    writeEntry( _S(-16979) + getSampleCount(series)
                                                        + _S(6966), stream);
    // optionally, write lookup table key
    String key = parser.getParam(_S(-18609));
    if (!Preconditions.isBlank(key)) {
      writeEntry( _S(-16961) + key
                                                        + _S(6966), stream);
    }
    String _message = getStatusMessage(parser);
    if (!Preconditions.isBlank(_message)) {
      writeEntry( _S(-17264) + _message
                                                        + _S(6966), stream);
    }
    if (!getTable(parser).hasLimits()
       || !getTable(parser).isRunning()) {
      writeEntry(_S(-16952), stream);
    }
  }

  /**
   * Parses the address with Packet.parsePath, URL-decodes an optional label, stores the entry for
   * the request's profile, and answers with the full updated list through writeEntries. A
   * malformed percent-escape in the label also raises IllegalArgumentException from URLDecoder, so
   * it is reported with the same address error text.
   */
  private void addAddress(RequestParser parser, OutputStream stream) throws IOException {
    try {
      String address    = parser.getParam(_S(14949));
      String label      = parser.getParam(_S(-17882));
      // A missing label stays null rather than becoming an empty string, and goes to the entry
      // that way.
      label = label == null? null : URLDecoder.decode(label, _S(7359));
      AddressEntry  entry =
        new AddressEntry(Packet.parsePath(address), label);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeEntries(parser, stream);
    } catch (IllegalArgumentException e) {
      writeError( _S(15031) + parser.getParam(_S(14949)), stream);
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * Same steps as addAddress, but the address goes through Ipv4Packet.ipToLong into a ReportEntry,
   * and the answer is the value list.
   */
  private void addAddressValue(RequestParser parser, OutputStream stream) throws IOException {
    try {
      String address    = parser.getParam(_S(-20250));
      String label      = parser.getParam(_S(-17882));
      label = label == null? null : URLDecoder.decode(label, _S(7359));
      ReportEntry entry =
        new ReportEntry(Ipv4Packet.ipToLong(address), label);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeValueList(parser, stream);
    } catch (IllegalArgumentException e) {
      writeError( _S(-18236) + parser.getParam(_S(-20250)), stream);
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * Both bounds are parsed before anything is stored. If either fails, the error text names both
   * raw parameters, and nothing is added.
   */
  private void addRange(RequestParser parser, OutputStream stream) throws IOException {
    try {
      long lowAddress = Ipv4Packet.ipToLong(parser.getParam(_S(10461)));
      long highAddress= Ipv4Packet.ipToLong(parser.getParam(_S(10465)));
      String label    = parser.getParam(_S(-17882));
      label = label == null? null : URLDecoder.decode(label, _S(7359));
      UrlRecord entry =
        new UrlRecord(lowAddress, highAddress, label);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeItems(parser, stream);
    } catch (IllegalArgumentException e) {
      writeError( _S(-17550) + parser.getParam(_S(10461))
                    + _S(-17511) + parser.getParam(_S(10465)), stream);
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * Stores a source and destination pair as a RouteEntry and answers with the flow list. On a
   * parse failure, the error names the source parameter when the exception message contains either
   * of two fixed strings. Any other message is blamed on the destination.
   */
  private void addFlow(RequestParser parser, OutputStream stream) throws IOException {
    try {
      long src    = Packet.parsePath(parser.getParam(_S(14949)));
      long dst    = Ipv4Packet.ipToLong(parser.getParam(_S(-20250)));
      String label  = parser.getParam(_S(-17882));
      label = label == null? null : URLDecoder.decode(label, _S(7359));
      RouteEntry  entry =
        new RouteEntry(src, dst, label);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeKeys(parser, stream);
    } catch (IllegalArgumentException e) {
      if (e.getMessage().indexOf(_S(9453)) >= 0
       || e.getMessage().indexOf(_S(10469)) >= 0) {
        writeError( _S(15031) + parser.getParam(_S(14949)), stream);
      } else {
        writeError( _S(-18236) + parser.getParam(_S(-20250)), stream);
      }
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * The store is queried before anything is written, so a StoreException there produces only the
   * error. Otherwise the profile's address records are written between an opening entry and a
   * closing entry.
   */
  private void writeEntries(RequestParser parser, OutputStream stream) throws IOException {
    try {
      AddressEntry[] items =
        SettingsStore.getInstance().getResourceRecords(findProfile(parser));
      writeHeader(stream);
      writeEntry(_S(-17449), stream);
      writeElements(parser, items, stream);
      writeEntry(_S(-17435), stream);
    } catch (StoreException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * Same layout as writeEntries, for the profile's value records and their own opening and closing
   * entries.
   */
  private void writeValueList(RequestParser parser, OutputStream stream) throws IOException {
    try {
      ReportEntry[] items =
        SettingsStore.getInstance().getValueRecords(findProfile(parser));
      writeHeader(stream);
      writeEntry(_S(-17470), stream);
      writeElements(parser, items, stream);
      writeEntry(_S(-17460), stream);
    } catch (StoreException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * Same layout as writeEntries, for the profile's URL records.
   */
  private void writeItems(RequestParser parser, OutputStream stream) throws IOException {
    try {
      UrlRecord[] items =
        SettingsStore.getInstance().getUrlRecords(findProfile(parser));
      writeHeader(stream);
      writeEntry(_S(-17507), stream);
      writeElements(parser, items, stream);
      writeEntry(_S(-17489), stream);
    } catch (StoreException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * Same layout as writeEntries, for the profile's flow records.
   */
  private void writeKeys(RequestParser parser, OutputStream stream) throws IOException {
    try {
      RouteEntry[] items =
        SettingsStore.getInstance().getFlowRecords(findProfile(parser));
      writeHeader(stream);
      writeEntry(_S(-18022), stream);
      writeElements(parser, items, stream);
      writeEntry(_S(-18001), stream);
    } catch (StoreException e) {
      writeError(e.getMessage(), stream);
    }
  }

  /**
   * The label-free form of addAddress. It uses the single-argument AddressEntry constructor and
   * answers with the same list.
   */
  private void addSource(RequestParser parser, OutputStream stream) throws IOException {
    try {
      long address    = Packet.parsePath(parser.getParam(_S(14949)));
      AddressEntry  entry =
        new AddressEntry(address);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeEntries(parser, stream);
    } catch (IllegalArgumentException e) {
      writeError( _S(15031) + parser.getParam(_S(14949)), stream);
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * The label-free form of addAddressValue.
   */
  private void addSourceValue(RequestParser parser, OutputStream stream) throws IOException {
    try {
      long address    = Ipv4Packet.ipToLong(parser.getParam(_S(-20250)));
      ReportEntry entry =
        new ReportEntry(address);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeValueList(parser, stream);
    } catch (IllegalArgumentException e) {
      writeError( _S(-18236) + parser.getParam(_S(-20250)), stream);
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * The label-free form of addRange, with the same error text when either bound fails to parse.
   */
  private void addRangeValue(RequestParser parser, OutputStream stream) throws IOException {
    try {
      long lowAddress = Ipv4Packet.ipToLong(parser.getParam(_S(10461)));
      long highAddress= Ipv4Packet.ipToLong(parser.getParam(_S(10465)));
      UrlRecord entry =
        new UrlRecord(lowAddress, highAddress);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeItems(parser, stream);
    } catch (IllegalArgumentException e) {
      writeError( _S(-17550) + parser.getParam(_S(10461))
                    + _S(-17511) + parser.getParam(_S(10465)), stream);
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * The label-free form of addFlow, with the same choice between source and destination in the
   * error text.
   */
  private void addFlowValue(RequestParser parser, OutputStream stream) throws IOException {
    try {
      long src    = Packet.parsePath(parser.getParam(_S(14949)));
      long dst    = Ipv4Packet.ipToLong(parser.getParam(_S(-20250)));
      RouteEntry  entry =
        new RouteEntry(src, dst);
      SettingsStore.getInstance().addResource(findProfile(parser), entry);
      writeKeys(parser, stream);
    } catch (IllegalArgumentException e) {
      if (e.getMessage().indexOf(_S(9453)) >= 0
       || e.getMessage().indexOf(_S(10469)) >= 0) {
        writeError( _S(15031) + parser.getParam(_S(14949)), stream);
      } else {
        writeError( _S(-18236) + parser.getParam(_S(-20250)), stream);
      }
    } catch (StoreException e) {
      writeError( e.getMessage(), stream);
    }
  }

  /**
   * Writes three pairs, each a fixed name entry followed by a number and then '&': count, max
   * bytes, and remaining time divided by 1000 and rounded. Unlike writeLimits, the rounded time is
   * narrowed to int. It can optionally add the cache's entries.
   */
  private void writeHeaderInfo(RequestParser parser, boolean includeEntries, OutputStream stream) throws IOException {
    Cache   cache;
    cache = getTable(parser);
    writeEntry(_S(-22683), stream);
    writeId(cache.getCount(), stream);
    stream.write((byte) '&');
    writeEntry(_S(-16909), stream);
    writeId(cache.getMaxBytes(), stream);
    stream.write((byte) '&');
    writeEntry(_S(-17270), stream);
    writeId( (int) Math.round( (double) cache.getRemaining() / 1000.0), stream);
    stream.write((byte) '&');
    if (includeEntries) {
      // -1 is passed as the start point. writeSummary sets includeEntries to true and writeReport
      // sets it to false.
      cache.writeEntryTo(-1L, stream);
    }
  }

  /**
   * Parses the text from describeMean back into a double. formatNumber always uses '.' and no
   * grouping, so its numbers parse with Double.parseDouble.
   */
  private String buildTokens(RequestParser parser, DirectoryRegistry series) {
    String mean = describeMean(getTable(parser), series);
    return buildTokenRanges(parser.getParam(_S(-17219)), Double.parseDouble(mean));
  }

  /**
   * Returns the series average plus an optional suffix joined with the separator string. With no
   * series or no values, it returns the _S(3406) string plus that suffix instead.
   */
  private String parseSummary(RequestParser parser, DirectoryRegistry series) {
    String suffix = parser.getParam(_S(-17175)) == null?
                    ""
                    : _S(10417)
                      + parser.getParam(_S(-17175));
    double[] values = series == null? null : series.getValues();
    if (values == null
       || values.length <= 0) {
      return _S(3406)
             + suffix;
    }
    return formatNumber(series.getAverage())
           + suffix;
  }

  /**
   * Same as parseSummary, but uses the last element of the values array, e.g. values 4, 7, 9 give
   * 9.
   */
  private String parseLastValue(RequestParser parser, DirectoryRegistry series) {
    String suffix = parser.getParam(_S(-17162)) == null?
                    ""
                    : _S(10417)
                      + parser.getParam(_S(-17162));
    double[] values = series == null? null : series.getValues();
    if (values == null
       || values.length <= 0) {
      return _S(3406)
             + suffix;
    }
    return formatNumber(values[values.length - 1])
           + suffix;
  }

  private long getSampleCount(DirectoryRegistry series) {
    long result = series == null? 0 : series.getLastTimestamp();
    return result;
  }

  /**
   * Empty unless the cache has limits and is running, a series exists, and getDecimals() is above
   * 0. In that case it returns the decimals count as text, e.g. 3 gives "3".
   */
  private String describeCount(Cache cache, DirectoryRegistry series) {
    String result =
                    cache.hasLimits()
                    && cache.isRunning()
                    && series != null
                    && series.getDecimals() > 0? series.getDecimals()
                    + "" : "";
    return result;
  }

  /**
   * Returns the values since startTime joined by commas. The result is empty unless the cache has
   * limits and is running and the last value is a number. A NaN inside keeps its comma slot but
   * prints nothing, so 1, NaN, 2.5 becomes 1,,2.5.
   */
  private String sampleValues(Cache cache, DirectoryRegistry series, long startTime) {
    String result = "";
    if ( cache.hasLimits()
         && cache.isRunning()) {
      double[] values = series == null? null : series.valuesSince(startTime);
      if (values != null
         && values.length > 0
         && !Double.isNaN(values[values.length - 1])) {
        for (int i = 0; i < values.length; i++) {
          if (!Double.isNaN(values[i])) {
            result = result
                     + formatNumber(values[i]);
          }
          if (i < values.length - 1) {
            result = result
                     + ',';
          }
        }
      }
    }
    return result;
  }

  /**
   * Formats series.getMax(). The fallback string stands in both when there is no usable series and
   * when the formatted result equals the _S(3406) string.
   */
  private String describeMean(Cache cache, DirectoryRegistry series) {
    String result =
                    cache.hasLimits()
                    && cache.isRunning()
                    && series != null? formatNumber(series.getMax())
                    : _S(-17149);
    result = _S(3406).equals(result)?
                                                        _S(-17149)
                                                        : result;
    return result;
  }

  /**
   * Returns getScale() as text, or the same fallback as describeMean when there is no usable
   * series.
   */
  private String describeScale(Cache cache, DirectoryRegistry series) {
    String result =
                    cache.hasLimits()
                    && cache.isRunning()
                    && series != null? series.getScale()
                    + "" : _S(-17149);
    return result;
  }

  /**
   * A -1 serial goes straight to the default label, before the cache state is checked.
   */
  private String describeSecondLabel(Cache cache, long serial, DirectoryRegistry series) {
    String result =
             serial            == -1?                     _S(9343)
           : cache.hasLimits()
             && cache.isRunning()
             && series != null? series.getSecondLabel()
           :                    _S(9343);
    return result;
  }

  /**
   * Mirrors describeSecondLabel, but reads getFirstLabel from the series.
   */
  private String describeFirstLabel(Cache cache, long serial, DirectoryRegistry series) {
    String result =
             serial            == -1?                     _S(9343)
           : cache.hasLimits()
             && cache.isRunning()
             && series != null? series.getFirstLabel()
           :                    _S(9343);
    return result;
  }

  /**
   * Checks run in order. A cache with limits that is not running gives the fixed message even when
   * the timestamp or size is -1. Otherwise a -1 timestamp or size gives an empty string. Otherwise
   * the result is the series range text, or the fixed message when there is no series or no
   * limits.
   */
  private String sampleAxisLabel(Cache cache, long timestamp, int sampleSize, DirectoryRegistry series) {
    String result =
              cache.hasLimits()
              && !cache.isRunning()? _S(-16937)
              : timestamp     == -1
                || sampleSize == -1? ""
              : cache.hasLimits()
                && cache.isRunning()
                && series != null? series.getRangeText()
              :                     _S(-16937);
    return result;
  }

  /**
   * Returns null for a -1 timestamp or -1 minutes, or for a cache that lacks limits or is not
   * running. A seed of 0 or more picks the seeded constructor, so the -1 that getCachedValue
   * returns for an unknown key falls back to the plain series.
   */
  private DirectoryRegistry createSeriesWithSeed(Cache cache, long timestamp, int minutes, long seed) throws IOException {
    DirectoryRegistry result =
                         timestamp == -1
                         || minutes   == -1? null
               : cache.hasLimits()
                 && cache.isRunning()?    seed > -1? new DirectoryRegistry(cache, timestamp, minutes, seed)
                                          : new DirectoryRegistry(cache, timestamp, minutes)
               :                            null;
    return result;
  }

  /**
   * With a blank key parameter this is just createSeries. Otherwise it applies the same -1 and
   * cache-state checks and seeds the series with the key's stored value.
   */
  private DirectoryRegistry createSeriesFor(Cache cache, long timestamp, int minutes, RequestParser parser) throws IOException {
    String tableKey = parser.getParam(_S(-18609));
    return Preconditions.isBlank(tableKey)? createSeries(cache, timestamp, minutes)
         : timestamp == -1
           || minutes   == -1?                null
         : cache.hasLimits()
           && cache.isRunning()?              createSeriesWithSeed(cache, timestamp, minutes, getCachedValue(tableKey))
         :                                    null;
  }

  /**
   * Returns null unless both inputs differ from -1 and the cache has limits and is running.
   */
  private DirectoryRegistry createSeries(Cache cache, long timestamp, int minutes) throws IOException {
    DirectoryRegistry result =
                         timestamp == -1
                         || minutes   == -1? null
               : cache.hasLimits()
                 && cache.isRunning()?    new DirectoryRegistry(cache, timestamp, minutes)
               :                            null;
    return result;
  }

  /**
   * The timestamp and minutes are read again from the request here, not passed in. An invalid
   * address filter or a non-numeric sample parameter gives the first message. Failing that, a
   * matching entry that has no slot for the given minutes gives the second message, but only for a
   * cache with limits that is running.
   */
  private String getStatusMessage(RequestParser parser) {
    String result = "";
    long timestamp  = resolveLastSeen(parser);
    int minutes     = -1;
    if ( Preconditions.isNumber(parser.getParam(_S(-17351)))) {
      minutes = (int) parser.getLong(_S(-17351));
    }
    // Both checks set the same message, so it appears when either check fails.
    result = !isValidFilter(parser)? _S(-17257) : result;
    result = !Preconditions.isNumber(parser.getParam(_S(-17351)))? _S(-17257) : result;
    boolean notFound = false;
    // With a -1 timestamp there is no entry, which leaves notFound false and the result unchanged.
    BaseEntry entry = timestamp > -1? getTable(parser).getEntry(timestamp) : null;
    if (entry != null) {
      notFound  = entry.slotOf(minutes) == -1;
    }
    boolean hasLimits = false;
    if ( getTable(parser).hasLimits()
       && getTable(parser).isRunning()) {
      hasLimits = true;
    }
    // The not-found message is used only when no earlier message has been set.
    result = entry != null
             && hasLimits
             && notFound?  Preconditions.isBlank(result)? _S(-17240) : result
           : result;
    return result;
  }

  /**
   * All three address parameters must be present. The two bounds must pass isValidOctets and the
   * third must pass isValidIpAddress. resolveLastSeen applies the same rules before its lookup.
   */
  private boolean isValidFilter(RequestParser parser) {
    String lowAddress   = parser.getParam(_S(10461));
    String highAddress  = parser.getParam(_S(10465));
    String address      = parser.getParam(_S(9453));
    boolean result;
    if ( Preconditions.isBlank(lowAddress)
      || Preconditions.isBlank(highAddress)
      || Preconditions.isBlank(address)) {
      return false;
    }
    result = NetAddressUtil.isValidOctets(lowAddress)
             && NetAddressUtil.isValidOctets(highAddress)
             && NetAddressUtil.isValidIpAddress(address);
    return result;
  }

  /**
   * Returns -1, meaning no filter, for a blank value or for the _S(-19621) value. Any other value
   * must pass isValidIpAddress and is parsed as a dotted address. A failed check throws, and the
   * caller catches it.
   */
  private long protocolFilter(RequestParser parser) {
    long result;
    String protocol1 = parser.getParam(_S(-19641));
    if ( Preconditions.isBlank(protocol1)) {
      return -1;
    }
    if ( _S(-19621).equals(protocol1)) {
      return -1;
    }
    Preconditions.checkTrue(_S(-19618) + protocol1, NetAddressUtil.isValidIpAddress(protocol1));
    result = NetAddressUtil.parseDottedToLong(protocol1);
    return result;
  }

  /**
   * Accepts either a four-part address, parsed byte-wise, or a MAC address. The four-part form is
   * tested first, so a value valid as both is parsed as an address. Blank or the _S(-19621) value
   * gives -1.
   */
  private long dstFilter(RequestParser parser) {
    long result;
    String dstFilter = parser.getParam(_S(-19586));
    if ( Preconditions.isBlank(dstFilter)) {
      return -1;
    }
    if ( _S(-19621).equals(dstFilter)) {
      return -1;
    }
    Preconditions.checkTrue(_S(-19571) + dstFilter, NetAddressUtil.isValidFourPartAddress(dstFilter) || NetAddressUtil.isValidMacAddress(dstFilter));
    result = NetAddressUtil.isValidFourPartAddress(dstFilter)?
                         NetAddressUtil.parseBytesToLong(dstFilter)
                         : NetAddressUtil.parseMacAddress(dstFilter);
    return result;
  }

  /**
   * Same rules as dstFilter, applied to the source parameter with its own error prefix.
   */
  private long srcFilter(RequestParser parser) {
    long result;
    String srcFilter = parser.getParam(_S(-19516));
    if ( Preconditions.isBlank(srcFilter)) {
      return -1;
    }
    if ( _S(-19621).equals(srcFilter)) {
      return -1;
    }
    Preconditions.checkTrue(_S(-19501) + srcFilter, NetAddressUtil.isValidFourPartAddress(srcFilter) || NetAddressUtil.isValidMacAddress(srcFilter));
    result = NetAddressUtil.isValidFourPartAddress(srcFilter)?
                         NetAddressUtil.parseBytesToLong(srcFilter)
                         : NetAddressUtil.parseMacAddress(srcFilter);
    return result;
  }

  /**
   * Queries SettingsStore with the URL-decoded filter, the match-anywhere flag and an option
   * parameter. writeStats and writeStatus both call it.
   */
  private FlowRecord[] findFlows(RequestParser parser) throws UnsupportedEncodingException {
    String option  = parser.getParam(_S(-19142));
    FlowRecord[] result =
      SettingsStore.getInstance().getFlows(
        getFilter(parser),
        matchesAnyWhere(parser), option);
    return result;
  }

  /**
   * Same query as findFlows, but for stats, with a different option parameter.
   */
  private StatEntry[] findStats(RequestParser parser) throws UnsupportedEncodingException {
    String option  = parser.getParam(_S(-18865));
    StatEntry[] result =
      SettingsStore.getInstance().getStats(
        getFilter(parser),
        matchesAnyWhere(parser), option);
    return result;
  }

  /**
   * Writes the entries between the same opening and closing entries that writeDetails uses. Each
   * item is rendered into a shared buffer, has one string replaced with another, and is written as
   * one entry.
   */
  private void writeEntryList(BaseEntry[] list, RequestParser parser, OutputStream stream) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    writeHeader(stream);
    writeEntry(_S(-20398), stream);
    String suffix = parser.getParam(_S(18136));
    // A blank suffix parameter skips every item, leaving only the opening and closing entries. A
    // null list does the same.
    for (int i = 0; !Preconditions.isBlank(suffix)
                    &&   list != null
                    &&   i < list.length; i++) {
      list[i].writeWrapped(_S(20517), suffix, findProfile(parser), buffer);
      writeEntry(StringUtil.replaceAll(buffer.toString(), _S(6966), _S(-20388)), stream);
      // The buffer is reset so each entry holds only its own item's output.
      buffer.reset();
    }
    writeEntry(_S(-20382), stream);
  }

  /**
   * When both lists are null or empty, only an error is written. Otherwise it writes an opening
   * string, then the flows, then the stats, then a closing string, where each list is skipped only
   * when null.
   */
  private void writeSection(FlowRecord[] flowList, StatEntry[] statList, RequestParser parser, OutputStream stream) throws IOException {
    boolean noFlows = flowList == null? true : flowList.length == 0;
    boolean noStats = statList == null? true : statList.length == 0;
    if (noFlows
       && noStats) {
      writeError(_S(-18670), stream);
      return;
    }
    writeText(_S(-20398), stream);
    if (flowList != null) {
      writeFlowList(flowList, parser, stream);
    }
    if (statList != null) {
      writeWidgets(statList, parser, stream);
    }
    NumberWriter.writeString(_S(-20382), stream);
  }

  /**
   * Each stat is wrapped in fixed opening and closing strings. The tagged body is written only
   * when the stat template parameter is present, so a blank parameter yields empty wrappers, one
   * per result.
   */
  private void writeWidgets(StatEntry[] results, RequestParser parser, OutputStream stream) throws IOException {
    for (int i = 0; i < results.length; i++) {
      NumberWriter.writeString(_S(-18655), stream);
      if (!Preconditions.isBlank(parser.getParam(_S(-18975)))) {
        results[i].writeTagged(parser.getParam(_S(-18975)), findProfile(parser), stream);
      }
      NumberWriter.writeString( _S(-27976) , stream);
    }
  }

  /**
   * Same wrapping as writeWidgets for flows, controlled by the flow template parameter.
   */
  private void writeFlowList(FlowRecord[] results, RequestParser parser, OutputStream stream) throws IOException {
    for (int i = 0; i < results.length; i++) {
      NumberWriter.writeString(_S(-18644), stream);
      if (!Preconditions.isBlank(parser.getParam(_S(-19356)))) {
        results[i].writeTagged(parser.getParam(_S(-19356)), findProfile(parser), stream);
      }
      NumberWriter.writeString( _S(-18635) , stream);
    }
  }

  /**
   * Writes up to maxRows stat rows between fixed open and close strings. Each row holds an address
   * or host name wrapped in the _S(13588) string, a separator, and the wrapped template output.
   * Separators go between rows only, never after the last. A blank or non-numeric limit means no
   * limit, e.g. 5 results with a limit of 3 write rows 0 to 2.
   */
  private void writeStatTable(StatEntry[] results, RequestParser parser, OutputStream stream) throws IOException {
    String maxRowsParam = parser.getParam(_S(-19399));
    int maxRows =   Preconditions.isBlank(maxRowsParam)
                 || !Preconditions.isNumber(maxRowsParam)? Integer.MAX_VALUE
                 :   Integer.parseInt(maxRowsParam);
    int rows = results == null
               ? maxRows
               : Math.min(maxRows, results.length);
    // When the decoded filter is a valid host address, the row shows the raw address code.
    // Otherwise it shows the host name.
    boolean lookup = NetAddressUtil.isValidHostAddress(getFilter(parser));
    NumberWriter.writeString( _S(-19004) , stream);
    for (int i = 0; results != null
                    && i < rows; i++) {
      NumberWriter.writeString( _S(-19358) , stream);
      if (lookup) {
        NumberWriter.writeString(_S(13588), stream);
        RegistryEntry.writeCode(results[i].getAddress(), stream);
        NumberWriter.writeString(_S(13588), stream);
      } else {
        NumberWriter.writeString(_S(13588), stream);
        results[i].writeHostName(stream);
        NumberWriter.writeString(_S(13588), stream);
      }
      NumberWriter.writeString(_S(10417), stream);
      NumberWriter.writeString(_S(13588), stream);
      results[i].writeTemplate(parser.getParam(_S(-18975)), _S(-19343), findProfile(parser), stream);
      NumberWriter.writeString(_S(13588), stream);
      NumberWriter.writeString(_S(-24998), stream);
      if (i != rows - 1) {
        NumberWriter.writeString(_S(10417), stream);
      }
    }
    NumberWriter.writeString( _S(29693) , stream);
  }

  /**
   * Same layout as writeStatTable. The address is written as an IP when the filter passes
   * isValidOctets, otherwise as a named address.
   */
  private void writeFlowTable(FlowRecord[] results, RequestParser parser, OutputStream stream) throws IOException {
    String maxRowsParam = parser.getParam(_S(-19399));
    int maxRows =   Preconditions.isBlank(maxRowsParam)
                 || !Preconditions.isNumber(maxRowsParam)? Integer.MAX_VALUE
                 :   Integer.parseInt(maxRowsParam);
    int rows = results == null
               ? maxRows
               : Math.min(maxRows, results.length);
    boolean lookup = NetAddressUtil.isValidOctets(getFilter(parser));
    NumberWriter.writeString( _S(-19385) , stream);
    for (int i = 0; results != null
                    && i < rows; i++) {
      NumberWriter.writeString( _S(-19358) , stream);
      if (lookup) {
        NumberWriter.writeString(_S(13588), stream);
        BaseEntry.writeIpAddress(results[i].getAddress(), stream);
        NumberWriter.writeString(_S(13588), stream);
      } else {
        NumberWriter.writeString(_S(13588), stream);
        BaseEntry.writeNamedAddress(results[i].getAddress(), stream);
        NumberWriter.writeString(_S(13588), stream);
      }
      NumberWriter.writeString(_S(10417), stream);
      NumberWriter.writeString(_S(13588), stream);
      results[i].writeTemplate(parser.getParam(_S(-19356)), _S(-19343), findProfile(parser), stream);
      NumberWriter.writeString(_S(13588), stream);
      NumberWriter.writeString(_S(-24998), stream);
      if (i != rows - 1) {
        NumberWriter.writeString(_S(10417), stream);
      }
    }
    NumberWriter.writeString( _S(29693) , stream);
  }

  // Defaults to true when the parameter is not given
  private boolean matchesAnyWhere(RequestParser parser) {
    // Any non-blank value other than the _S(26) string gives false, and the comparison is
    // case-sensitive.
    String startFilter = parser.getParam(_S(-19018));
    return Preconditions.isBlank(startFilter)? true : _S(26).equals(startFilter);
  }

  /**
   * Decodes the filter parameter with the charset named by _S(7359). URLDecoder throws
   * UnsupportedEncodingException only when that charset is unknown.
   */
  private String getFilter(RequestParser parser) throws UnsupportedEncodingException {
    return URLDecoder.decode(parser.getParam(_S(20517)), _S(7359));
  }

  /**
   * Reloads from ConfigStore first, so the answer reflects the stored table.
   */
  private boolean hasCachedKey(String key) {
    loadValues();
    return values.get(key) != null;
  }

  /**
   * Returns -1 for a missing key. Stored values are never negative, so -1 cannot be confused with
   * a real value, and createSeriesWithSeed treats it as no seed.
   */
  private long getCachedValue(String key) {
    loadValues();
    Object result = values.get(key);
    return result == null? -1L : new Long(result.toString()).longValue();
  }

  /**
   * Clears the table before reading, so a blank stored value leaves it empty. If the XML itself
   * fails to parse, nothing is read. If a bad number fails in readValueNode, only the pairs read
   * before it remain. Each failure logs the raw source. External entities and external DTD loading
   * are switched off on the parser.
   */
  private void loadValues() {
    String source   = "";
    try {
      values.clear();
      source = ConfigStore.getInstance().getValue(_S(-18496));
      if (Preconditions.isBlank(source)) return;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder =
        factory.newDocumentBuilder();
      // getBytes uses the platform default charset to turn the stored text into parser input.
      Document doc = builder.parse(new ByteArrayInputStream(source.getBytes()));
      NodeList rootNodes = doc.getElementsByTagName(_S(24396));
      for (int i = 0; i < rootNodes.getLength(); i++) {
        readValueNode(rootNodes.item(i));
      }
    } catch (ParserConfigurationException e) {
      Logger.getInstance().info(_S(-18482) + source);
    } catch (SAXException e) {
      Logger.getInstance().info(_S(-18482) + source);
    } catch (IOException e) {
      Logger.getInstance().info(_S(-18482) + source);
    } catch (NumberFormatException e) {
      Logger.getInstance().info(_S(-18482) + source);
    }
  }

  /**
   * Scans the child elements for a key and a value, comparing names ignoring case, and a later
   * duplicate child overwrites an earlier one. The pair is stored only when the key is non-blank
   * and the value is 0 or more. A non-numeric value throws NumberFormatException up to loadValues,
   * which stops the scan.
   */
  private void readValueNode(Node node) {
    NodeList subNodes = node.getChildNodes();
    String _key   = "";
    long   _value = -1;
    for (int i = 0; i < subNodes.getLength(); i++) {
      Node subNode = subNodes.item(i);
      if (_S(10452).equalsIgnoreCase(subNode.getNodeName())) {
        // The element must have at least one child node, and that first child's value is taken as
        // the key.
        _key = subNode.getChildNodes().item(0).getNodeValue();
      } else if (_S(-18447).equalsIgnoreCase(subNode.getNodeName())) {
        _value =
          Long.parseLong(subNode.getChildNodes().item(0).getNodeValue());
      }
    }
    if (!Preconditions.isBlank(_key) && _value > -1) {
      values.put(_key, new Long(_value));
    }
  }

  /**
   * Serializes every pair as XML text and stores it, with a comment string, under the same
   * ConfigStore key that loadValues reads. Keys are escaped with escapeXml, and values are Longs
   * written through string concatenation.
   */
  private void saveValues() {
    Enumeration keys = values.keys();
    String source = _S(-18406);
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      source = source + (_S(-18389)
               + escapeXml(key)
               + _S(8905));
      source = source + (_S(-18377)
               + values.get(key)
               + _S(-18366));
    }
    source = source + (_S(-18346));
    ConfigStore.getInstance().setValueWithComment(_S(-18496), source, _S(-18328));
  }

  /**
   * Replaces &, < and > with entity references, e.g. a<b&c becomes a&lt;b&amp;c. Every other
   * character is copied unchanged.
   */
  private static String escapeXml(String text) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&') buf.append("&amp;");
      else if (c == '<') buf.append("&lt;");
      else if (c == '>') buf.append("&gt;");
      else buf.append(c);
    }
    return buf.toString();
  }

  /**
   * A null array writes nothing. Each item writes itself with the suffix parameter and the
   * request's profile.
   */
  private void writeElements(RequestParser parser, Resource[] items, OutputStream stream) throws IOException {
    for (int i = 0; items != null && i < items.length; i++) {
      items[i].writeWith(parser.getParam(_S(18136)),
                        findProfile(parser), stream);
    }
  }

  /**
   * Returns the last-seen value of the cache entry keyed by the two bounds and the address. It
   * returns -1 when any parameter is blank or invalid, or when no entry exists. Each of the three
   * values that equals the _S(3406) string maps to 0 instead of being parsed.
   */
  private long resolveLastSeen(RequestParser parser) {
    String lowAddr  = parser.getParam(_S(10461));
    String highAddr = parser.getParam(_S(10465));
    String addr1    = parser.getParam(_S(9453));
    if ( Preconditions.isBlank(lowAddr)
      || Preconditions.isBlank(highAddr)
      || Preconditions.isBlank(addr1)) {
      return -1;
    }
    if ( NetAddressUtil.isValidOctets(lowAddr)
      && NetAddressUtil.isValidOctets(highAddr)
      && NetAddressUtil.isValidIpAddress(addr1)) {
      long addrLow = lowAddr.equals(_S(3406))?
                                                  0 : NetAddressUtil.parseBytesToLong(lowAddr);
      long addrHigh = highAddr.equals(_S(3406))?
                                                  0 : NetAddressUtil.parseBytesToLong(highAddr);
      long ip1 = addr1.equals(_S(3406))?
                                                  0 : NetAddressUtil.parseDottedToLong(addr1);
      BaseEntry entry =
        getTable(parser).getEntry(addrLow, addrHigh, ip1);
      return entry == null? -1 : entry.getLastSeen();
    }
    return -1;
  }

  /**
   * Looks up the cache by the name from getTableName on each call. Callers call it repeatedly
   * rather than holding the result.
   */
  private Cache getTable(RequestParser parser) {
    String name = getTableName(parser);
    return MeterRegistry.getInstance().getItem(name);
  }

  /**
   * Synchronized because the shared DecimalFormat keeps internal state while formatting.
   */
  private synchronized String formatNumber(double val) {
    return decimalFormat.format(val);
  }

  // Splits the upper half of the range below the mean evenly among the tokens
  private String buildTokenRanges(String tokens, double mean) {
    // Blank input gives an empty string. Otherwise the tokens are split on the separator string,
    // and each token i gets a range of text from a prefix, i, a fixed string, the range start, the
    // range end and the token.
    if (Preconditions.isBlank(tokens)) return "";
    StringTokenizer tok = new StringTokenizer(tokens, _S(10417));
    String[] tokenList = new String[tok.countTokens()];
    int i = 0;
    while (tok.hasMoreTokens()) {
      tokenList[i] = tok.nextToken();
      i++;
    }
    String result = "";
    // Example: a mean of 100 with two tokens gives start 50 and delta 25. Token 0 then covers 50
    // to 75 and token 1 covers 75 to 100.
    double start  = mean / 2.0;
    double delta  = start / tokenList.length;
    for (i = 0; i < tokenList.length; i++) {
      result = result
               + _S(-17206)
               + i
               + _S(6025)
               + formatNumber(start)
               + _S(10417)
               + formatNumber(start + delta)
               + _S(10417)
               + tokenList[i];
      start = start + delta;
    }
    return result;
  }

  private long getBytesParam(RequestParser parser) {
    // Returns -1 when the value is absent or non-numeric, and writeFlows treats -1 as no serial
    // filter.
    long result = readNumber(parser, _S(19969), _S(-16641));
    return result;
  }

  private int getChildNodesParam(RequestParser parser) {
    // Narrowing to int keeps only the low 32 bits of the long, while -1 stays -1.
    int result = (int) readNumber(parser, _S(-21509), _S(-16704));
    return result;
  }

  /**
   * A blank value returns -1 without logging. A non-numeric value such as 12x also returns -1, but
   * logs the name and the raw value.
   */
  private long readNumber(RequestParser parser, String key, String name) {
    long  result;
    String value  = parser.getParam(key);
    if ( Preconditions.isBlank(value)) {
      return -1;
    }
    try {
      result = parser.getLong(key);
    } catch (NumberFormatException e) {
      Logger.getInstance().info(name
                    + _S(10127)
                    + parser.getParam(key));
      result = -1;
    }
    return result;
  }

  // Uses the lower-cased part after the first dot, or the whole value without a dot
  private String getTableName(RequestParser parser) {
    // Example: " Probe.Flows " trims and lower-cases to probe.flows and yields flows, while
    // "a.b.c" yields b.c. Without a dot, indexOf gives -1, so substring(0) keeps the whole name.
    String url      = parser.getParam(_S(-31360));
    String name     = url    == null? "" : url.trim().toLowerCase();
    return name.substring(name.indexOf((byte) '.') + 1);
  }
}
