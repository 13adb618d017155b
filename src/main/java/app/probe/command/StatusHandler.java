package app.probe.command;

import app.archive.ArchiveException;
import app.archive.RecordArchive;
import app.archive.Scheduler;
import app.archive.SettingsStore;
import app.archive.TimeRange;

import app.metrics.MeterRegistry;

import app.util.Preconditions;

import com.bridalix.probe.server.HttpFileServer;
import com.bridalix.probe.server.PropertyMap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;

public class StatusHandler extends BaseCommand {

  /**
   * A single instance for class methods.
   */
  private static StatusHandler instance = new StatusHandler();

  /**
   * No-op private constructor to prevent instantiation.
   */
  private StatusHandler() {
  }

  /**
   * Returns the single instance of this class.
   */
  public static final StatusHandler getInstance() {
    return instance;
  }

  /**
   * Returns the list of headers defined by SettingsStore.
   */
  public final String[] getHeaders() {
    return SettingsStore.getInstance().getPrimarySettingNames();
  }

  /**
   * Returns the list of parameter names defined by SettingsStore.
   */
  public final String[] getParameterNames() {
    return SettingsStore.getInstance().getSecondarySettingNames();
  }

  /**
   * Returns true; this request handler performs read-only operations.
   */
  public final boolean isReadOnly() {
    return true;
  }

  /**
   * Returns false; this handler does not require authentication.
   */
  public final boolean requiresAuth() {
    return false;
  }

  /**
   * Returns true; this object can safely cache requests.
   */
  public final boolean isCacheable() {
    return true;
  }

  /**
   * Processes the command by creating a new parser, which returns the
   * appropriate response on the OutputStream.
   */
  public final void handle(String command, OutputStream outStream) {
    Preconditions.checkNotBlank(command);
    Preconditions.checkNotNull(outStream);
    RequestParser requestParser = new RequestParser(command, outStream);
    try {
      if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(-21916)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(-21908), ResourceStrings.StringTable.get(-21903))) {
        writeSystemInfo(requestParser);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(-21916)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(-21908), ResourceStrings.StringTable.get(-21897))) {
        writeProfile(requestParser);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(-21916)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(-21908), ResourceStrings.StringTable.get(-21887))) {
        writeSchedule(requestParser);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(7142)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(16972))) {
        updateRetention(requestParser);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(-28534)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-21875))) {
        exportWithFormat(requestParser);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(-28534)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-21870))) {
        exportSegment(requestParser);
      } else if (requestParser.paramEquals(ResourceStrings.StringTable.get(7137), ResourceStrings.StringTable.get(-28534)) &&
          requestParser.paramEquals(ResourceStrings.StringTable.get(7146), ResourceStrings.StringTable.get(-21860))) {
        writeIndex(requestParser);
      } else {
        throw new IllegalArgumentException(ResourceStrings.StringTable.get(17054) + command);
      }
    } catch (IOException ex) {
      logMessage(ResourceStrings.StringTable.get(24357));
    }
  }

  /**
   * Writes a template with the profile name, total size and maximum age to the stream.
   */
  private void writeSystemInfo(RequestParser requestParser) throws IOException {
    PropertyMap template = new PropertyMap();
    template.putProperty(ResourceStrings.StringTable.get(-21935), getProfileName(requestParser));
    template.putProperty(ResourceStrings.StringTable.get(-21285), formatTotalSize());
    template.putProperty(ResourceStrings.StringTable.get(-21273), RecordArchive.getInstance().getMaxAge() + "");
    HttpFileServer.serveTemplateToWriter(ResourceStrings.StringTable.get(-21258),
        template,
        new OutputStreamWriter(requestParser.getStream(), ResourceStrings.StringTable.get(2862)));
  }

  /**
   * Writes a template with the profile name to the stream.
   */
  private void writeProfile(RequestParser requestParser) throws IOException {
    PropertyMap template = new PropertyMap();
    template.putProperty(ResourceStrings.StringTable.get(-21935), getProfileName(requestParser));
    HttpFileServer.serveTemplateToWriter(ResourceStrings.StringTable.get(-21300),
        template,
        new OutputStreamWriter(requestParser.getStream(), ResourceStrings.StringTable.get(2862)));
  }

  /**
   * Writes a template with the profile name and server name to the stream.
   */
  private void writeSchedule(RequestParser requestParser) throws IOException {
    PropertyMap template = new PropertyMap();
    template.putProperty(ResourceStrings.StringTable.get(-21935), getProfileName(requestParser));
    template.putProperty(ResourceStrings.StringTable.get(-21332),
        Scheduler.getInstance().getServerName());
    HttpFileServer.serveTemplateToWriter(ResourceStrings.StringTable.get(-21317),
        template,
        new OutputStreamWriter(requestParser.getStream(), ResourceStrings.StringTable.get(2862)));
  }

  /**
   * Exports data of the named segment for the requested time to the stream.
   * The segment name is validated first.
   */
  private void exportWithFormat(RequestParser requestParser) throws IOException {
    try {
      String segmentName = requestParser.getParam(ResourceStrings.StringTable.get(-31360));
      requestParser.requireParam(ResourceStrings.StringTable.get(19969));
      validateSegmentName(segmentName);
      String meterName = stripDecorations(segmentName);
      if (segmentName.indexOf(ResourceStrings.StringTable.get(-21519)) >= 0) {
        HttpFileServer.writeHeader(200, ResourceStrings.StringTable.get(3164), -1L, requestParser.getStream());
        validateNonNegative(requestParser.getLong(ResourceStrings.StringTable.get(-21509)));
        RecordArchive.getInstance().exportEntries(meterName,
            requestParser.getLong(ResourceStrings.StringTable.get(-21509)),
            requestParser.getLong(ResourceStrings.StringTable.get(19969)),
            requestParser.getStream());
      } else {
        long startTime = RecordArchive.getInstance().findStartOf(
            requestParser.getLong(ResourceStrings.StringTable.get(19969)));
        if (startTime > -1) {
          HttpFileServer.writeHeader(200, ResourceStrings.StringTable.get(3164), -1L, requestParser.getStream());
          RecordArchive.getInstance().exportData(meterName,
              requestParser.getLong(ResourceStrings.StringTable.get(19969)),
              requestParser.getStream());
          RecordArchive.getInstance().indexSegment(meterName, requestParser.getLong(ResourceStrings.StringTable.get(19969)));
        }
      }
    } catch (IllegalArgumentException ex) {
      logMessage(ex.getMessage());
    } catch (CommandException ex) {
      logMessage(ex.getMessage());
    } catch (ArchiveException ex) {
      logMessage(ex.getMessage());
    }
  }

  /**
   * Exports the segment for the requested time to the stream.
   */
  private void exportSegment(RequestParser requestParser) throws IOException {
    OutputStream outStream = requestParser.getStream();
    try {
      HttpFileServer.writeHeader(200, ResourceStrings.StringTable.get(3164), -1L, outStream);
      RecordArchive.getInstance().exportSegment(
          requestParser.getLong(ResourceStrings.StringTable.get(19969)), outStream);
    } catch (ArchiveException ex) {
      writeEntry(ResourceStrings.StringTable.get(-21656) + ex.getMessage(), outStream);
    } catch (NumberFormatException ex) {
      writeEntry(ResourceStrings.StringTable.get(-21648) + requestParser.getParam(ResourceStrings.StringTable.get(19969)), outStream);
    } catch (IllegalArgumentException ex) {
      writeEntry(ResourceStrings.StringTable.get(-21620), outStream);
    }
  }

  /**
   * Sets the maximum retention of segment data from the request and prunes
   * older data, then replies with the segment list. Errors are logged.
   */
  private void updateRetention(RequestParser requestParser) throws IOException {
    try {
      requestParser.requireParam(ResourceStrings.StringTable.get(-21377));
      validateIndex(requestParser.getLong(ResourceStrings.StringTable.get(-21377)));
      RecordArchive.getInstance().setMaxAge(
          requestParser.getLong(ResourceStrings.StringTable.get(-21377)));
      RecordArchive.getInstance().pruneOlderThan(
          requestParser.getLong(ResourceStrings.StringTable.get(-21377)));
    } catch (NumberFormatException ex) {
      logMessage(ResourceStrings.StringTable.get(-21373));
    } catch (IllegalArgumentException ex) {
      logMessage(ex.getMessage());
    } catch (CommandException ex) {
      logMessage(ex.getMessage());
    }
    writeHeader(requestParser.getStream());
    writeSegmentList(requestParser.getStream());
  }

  /**
   * Writes the segment list to the stream.
   */
  private void writeIndex(RequestParser requestParser) throws IOException {
    try {
      writeHeader(requestParser.getStream());
      writeSegmentList(requestParser.getStream());
    } catch (IllegalArgumentException ex) {
      logMessage(ex.getMessage());
    }
  }

  /**
   * Writes the list of time range segments to the stream.
   */
  private void writeSegmentList(OutputStream out) throws IOException {
    TimeRange[] records = RecordArchive.getInstance().getSegments();
    writeEntry(ResourceStrings.StringTable.get(-21849), out);
    for (int i = 0; records != null && i < records.length; i++) {
      records[i].writeTo(out);
    }
    writeEntry(ResourceStrings.StringTable.get(-21836), out);
  }

  /**
   * Returns a string representing the total size of all stored records in megabytes.
   */
  private String formatTotalSize() {
    NumberFormat format = NumberFormat.getInstance();
    format.setGroupingUsed(true);
    format.setMaximumFractionDigits(1);
    format.setMinimumFractionDigits(1);
    return format.format(RecordArchive.getInstance().getTotalSize() / 1024.0 / 1024.0);
  }

  /**
   * Strips a leading and a trailing decoration so that the value can be
   * interpreted as a meter name.
   */
  private String stripDecorations(String value) {
    String stripped = value;
    if (stripped.trim().toLowerCase().startsWith(ResourceStrings.StringTable.get(2740))) {
      stripped = stripped.substring(ResourceStrings.StringTable.get(2740).length());
    }
    if (stripped.trim().toLowerCase().endsWith(ResourceStrings.StringTable.get(-21519))) {
      stripped = stripped.substring(0, stripped.toLowerCase().indexOf(ResourceStrings.StringTable.get(-21519)));
    }
    return stripped;
  }

  /**
   * Validates the specified segment is not empty or null. Valid names must also
   * be equivalent to a meter name.
   */
  private void validateSegmentName(String segmentName) throws CommandException {
    if (segmentName == null || segmentName.length() == 0) {
      throw new IllegalArgumentException(ResourceStrings.StringTable.get(-21403));
    }
    segmentName = stripDecorations(segmentName).trim().toLowerCase();
    if (!MeterRegistry.getInstance().containsName(segmentName)) {
      throw CommandException.INVALID_VALUE;
    }
  }

  /**
   * Validates that the given value is not below -1.
   */
  private void validateIndex(long index) throws CommandException {
    if (index < -1) {
      throw CommandException.MISSING_PARAMETER;
    }
  }

  /**
   * Validates that a specified parameter value is not negative.
   * @throws CommandException if negative
   */
  private void validateNonNegative(long value) throws CommandException {
    if (value < 0) {
      throw CommandException.UNKNOWN_COMMAND;
    }
  }
}
