/*
 * Routes alarm commands to handler methods and writes each reply to the given stream. Every
 * handler reads request parameters through one RequestParser, validates them with Preconditions,
 * then reads or changes the AlarmStore (defined and triggered alarms), the AlarmRegistry (library
 * actions) or a directory on disk. Nearly every handler catches IllegalArgumentException and
 * writes its message as an error reply, so validation failures rarely reach handle(). Replies take
 * one of two shapes, chosen by the same parameter test: a gzip stream of selected fields after an
 * HTTP 200 header, or a header followed by a list of describe() lines. Apart from the shared
 * singleton instance, the handler keeps no state, so all changes live in the stores.
 */
package app.probe.command;

import app.archive.Account;
import app.metrics.BaseEntry;
import app.metrics.MeterRegistry;
import app.archive.AlarmManager;
import app.archive.RecordArchive;
import app.util.DelimitedScanner;
import app.util.Preconditions;
import streamutil.NumberWriter;

import com.bridalix.probe.alarm.AlarmAction;
import com.bridalix.probe.alarm.AlarmRegistry;
import com.bridalix.probe.alarm.DefinedAlarm;
import com.bridalix.probe.alarm.EmailAlarmAction;
import com.bridalix.probe.alarm.MeasureUnit;
import com.bridalix.probe.alarm.ProbeItemType;
import com.bridalix.probe.alarm.ProgramAlarmAction;
import com.bridalix.probe.alarm.TriggeredAlarm;
import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.server.HttpFileServer;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NetAddressUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import static text.StringTable.lookup;

/**
 * Handler for commands that manage alarms.
 * @see com.bridalix.probe.alarm.AlarmStore
 */

public class AlarmCommandHandler extends BaseCommand {
  
  /**
   * Eager singleton, built when the class loads. With the private constructor below, getInstance
   * always returns this one object.
   */
  private static AlarmCommandHandler instance = new AlarmCommandHandler();

  private AlarmCommandHandler() {}

  public final static AlarmCommandHandler getInstance() {
    return instance;
  }

  @Override
  public final boolean isReadOnly() { return true; }

  @Override
  public final boolean requiresAuth() { return false; }

  @Override
  public final boolean isCacheable() { return true; }

  @Override
  public final void handle(String command, OutputStream out) {
    
    // A null command returns at once and writes nothing to out, so the caller gets no header at
    // all.
    if (command == null) return;

    // One parser wraps both the command and out. Handlers that take only the parser write through
    // p.getStream(); the others write to out directly.
    RequestParser p = new RequestParser(command, out);
    
    try {
      // The first matching branch wins. Branches that share their first two parameter values, such
      // as those using lookup(16960) or lookup(17019), are told apart only by the value of
      // lookup(16934). A new two-condition branch placed above them with the same first two values
      // would hide them.
      if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16803))) { createAlarm(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16807))) { addAlarm(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16812))) { appendAlarm(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16826))) { copyAlarmEntry(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(10365))) { listAlarms(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16832))) { deleteTriggered(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16853))) { clearTriggeredAlarms(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(16875))) { listTriggeredAlarms(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(16885))) { listAllTriggeredAlarms(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(16901))) { listTriggeredRange(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16917))
      && p.paramEquals(lookup(16934), lookup(7142))) { addEmailAction(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16941))
      && p.paramEquals(lookup(16934), lookup(7142))) { addProgramAction(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16960))
      && p.paramEquals(lookup(16934), lookup(16807))) { updateAction(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16960))
      && p.paramEquals(lookup(16934), lookup(16972))) { removeAction(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(16917))) { listEmailActions(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(16941))) { listProgramActions(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16979))
      && p.paramEquals(lookup(16934), lookup(7142))) { setEmailAlarm(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(16998))
      && p.paramEquals(lookup(16934), lookup(7142))) { setProgramAlarm(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(17019))
      && p.paramEquals(lookup(16934), lookup(16807))) { applyLibraryAction(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(17019))
      && p.paramEquals(lookup(16934), lookup(16972))) { removeAlarm(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(16979))) { writeEmailAlarms(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(16998))) { writeProgramAlarms(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7185)) && p.paramEquals(lookup(7146), lookup(17033))) { writeDirectoryListing(p, out); }
      else if (p.paramEquals(lookup(7137), lookup(7142)) && p.paramEquals(lookup(7146), lookup(17046))) { acknowledgeAlarm(p, out); }
      else {
        // An unmatched command is logged with its full text and answered with a 400 header and no
        // body.
        logMessage(lookup(17054) + command);
        HttpFileServer.writeHeader(400, lookup(17072), -1, out);
      }   
    } catch (IOException e) {
      // An IOException while writing is only logged. Whatever part of the reply was already
      // written stays on the stream, and nothing more is sent.
      Logger.getInstance().info(lookup(17083));
      Logger.getInstance().info(e.getMessage());
    }
  }

  /**
   * Saves a new alarm in two steps. First the target parsed by parseAlarm is saved, then
   * updateAlarm applies thresholds and flags and the result is saved again. Because alarm is
   * assigned after the first save, a failure in updateAlarm still reaches the catch with a stored
   * alarm. The reply then shows that stored alarm with the error as a tag, and the alarm stays in
   * the store with its constructor defaults.
   */
  private void createAlarm(RequestParser p, OutputStream out) throws IOException {

    DefinedAlarm alarm = null;
    try {
      Preconditions.checkNotNull(lookup(20636), findProfile(p));
      // findProfile is resolved again here. The check above guarantees it is non-null, which
      // requireAccess needs because it calls isAllowed on it.
      requireAccess(p.getParam(lookup(10455)), findProfile(p));
      alarm = com.bridalix.probe.alarm.AlarmStore.getInstance().saveDefinedAlarm(parseAlarm(p));
      com.bridalix.probe.alarm.AlarmStore.getInstance().saveDefinedAlarm(updateAlarm(alarm, p));
      writeAlarmEntry(alarm, out);
    } catch (IllegalArgumentException e) {
      if (alarm != null) writeAlarmEntryWithTag(alarm, e.getMessage(), out);
      else { 
        writeError(e.getMessage(), out);
      }
    }
  }
  
  /**
   * Updates an existing defined alarm by id. The id comes from getLong and is cast to int, so
   * values above the int range wrap. If a profile parameter is supplied, it must resolve to an
   * account that matchesNotify accepts. Otherwise the handler replies with an error and leaves the
   * alarm untouched.
   */
  private void addAlarm(RequestParser p, OutputStream out) throws IOException {

    DefinedAlarm alarm = null;
    try {
      Preconditions.checkTrue(lookup(17115), p.hasParam(lookup(10452)));
      alarm = defined((int)p.getLong(lookup(10452), lookup(17115)));
      if (findProfile(p) != null && p.hasParam(lookup(16763)) && alarm != null && !alarm.matchesNotify(findProfile(p))) {
        writeError(lookup(20693), out);
      }
      else if (findProfile(p) == null && p.hasParam(lookup(16763))) { 
        writeError(lookup(20032), out);
      }
      else { 
        // Reached only when neither profile branch fired. A missing alarm is reported here rather
        // than earlier, so a profile mismatch takes precedence over an unknown id.
        Preconditions.checkNotNull(lookup(20666), alarm);
        updateAlarm(alarm, p);
        com.bridalix.probe.alarm.AlarmStore.getInstance().saveDefinedAlarm(alarm);
        writeAlarmEntry(alarm, out);
      }
    } catch (IllegalArgumentException e) {
      // If updateAlarm fails partway, the alarm object may already hold some new values. The reply
      // shows it tagged with the error, but it is not saved again here.
      if (alarm != null) writeAlarmEntryWithTag(alarm, e.getMessage(), out);
      else { 
        writeError(e.getMessage(), out);
      }
    }
  }

  /**
   * Applies the same id and profile checks as addAlarm, but throws instead of writing an error, so
   * a single catch produces the reply. removeDefinedAlarm returning null means no alarm had that
   * id, and checkNotNull turns this into an error.
   */
  private void appendAlarm(RequestParser p, OutputStream out) throws IOException {
    
    try {
      Preconditions.checkTrue(lookup(17115), p.hasParam(lookup(10452)));
      int id = (int)p.getLong(lookup(10452), lookup(17115));
      if (findProfile(p) != null && p.hasParam(lookup(16763)) && defined(id) != null && !defined(id).matchesNotify(findProfile(p))) 
        throw new IllegalArgumentException(lookup(20693));
      if (findProfile(p) == null && p.hasParam(lookup(16763)))
        throw new IllegalArgumentException(lookup(20032));

      Preconditions.checkNotNull(lookup(20666), com.bridalix.probe.alarm.AlarmStore.getInstance().removeDefinedAlarm(id));

      writeMessage(lookup(21029), out);  
    } catch (IllegalArgumentException e) { 
      writeError(e.getMessage(), out);  
    }
  }

  /**
   * Duplicates a defined alarm into a new store entry. The null check runs before the profile
   * check, so an unknown id is reported even when a profile is given. Only the copy is saved; the
   * source alarm is left as it was.
   */
  private void copyAlarmEntry(RequestParser p, OutputStream out) throws IOException {

    try {
      Preconditions.checkTrue(lookup(17115), p.hasParam(lookup(10452)));
      int id = (int)p.getLong(lookup(10452), lookup(17115));
      Preconditions.checkNotNull(lookup(17115), defined(id));
      if (findProfile(p) != null && p.hasParam(lookup(16763)) && defined(id) != null && !defined(id).matchesNotify(findProfile(p))) {
        writeError(lookup(20693), out);
        return;
      }
      DefinedAlarm alarm = copyAlarm(defined(id));
      com.bridalix.probe.alarm.AlarmStore.getInstance().saveDefinedAlarm(alarm);
      writeAlarmEntry(alarm, out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }
  
  /**
   * Each guard separates an absent parameter, which means no filter, from a parameter that is
   * present but does not resolve, which is an error. For example, a table label that ProbeItemType
   * does not know yields lookup(20568) followed by that label.
   */
  private void listAlarms(RequestParser p, OutputStream out) throws IOException {

    DefinedAlarm[] alarms = null;

    try {
      if (findProfile(p) == null && p.hasParam(lookup(16763))) 
        throw new IllegalArgumentException(lookup(20032));
      if (table(p) == null && p.hasParam(lookup(10455))) 
        throw new IllegalArgumentException(lookup(20568) + p.getParam(lookup(10455)));
      if (entry(p) == null && p.hasParam(lookup(20517)))
        throw new IllegalArgumentException(lookup(20584));
      alarms = com.bridalix.probe.alarm.AlarmStore.getInstance().getDefinedAlarms();
      // A null array from the store stays null through both steps. writeAlarms then writes an
      // empty list, or an empty gzip body when compressed output is chosen.
      alarms = alarms != null ? com.bridalix.probe.alarm.AlarmStore.getInstance().filterDefinedAlarms(alarms, findProfile(p), table(p)) : null;
      alarms = alarms != null ? com.bridalix.probe.alarm.AlarmStore.getInstance().selectDefinedAlarms(alarms, entry(p)) : null;
      writeAlarms(alarms, p);
    } catch (IllegalArgumentException e) { 
      writeError(e.getMessage(), out);
    }
  }

  /**
   * The checks run in a fixed order: the profile parameter is non-blank and resolves, the id is
   * present, numeric and non-negative, the triggered alarm exists, and its definition matches the
   * profile. checkNumber comes before getLong, so getLong is only reached with digits.
   * findTriggeredAlarm is called several times, and each call re-validates the address parameter.
   */
  private void deleteTriggered(RequestParser p, OutputStream out) throws IOException {

    try {
      Preconditions.checkNotBlank(lookup(20636), p.getParam(lookup(16763)));
      Preconditions.checkNotNull(lookup(20636), findProfile(p));
      Preconditions.checkTrue(lookup(17115), p.hasParam(lookup(10452)));
      Preconditions.checkNumber(lookup(17115), p.getParam(lookup(10452)));
      Preconditions.checkTrue(lookup(19740), p.getLong(lookup(10452)) >= 0);
      Preconditions.checkNotNull(lookup(20666), findTriggeredAlarm(p));
      Preconditions.checkTrue(lookup(20693), isPermitted(findTriggeredAlarm(p), findProfile(p)));
      deleteTriggeredAlarm(p);
      writeMessage(lookup(20703), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }

  /**
   * Has three outcomes. With a resolved profile, only that profile's triggered alarms are deleted.
   * With a profile parameter that does not resolve, an error is written. With no profile
   * parameter, every triggered alarm is deleted. This method has no catch, so anything thrown here
   * goes up to handle().
   */
  private void clearTriggeredAlarms(RequestParser p, OutputStream out) throws IOException {
    
    if (findProfile(p) != null) { 
      com.bridalix.probe.alarm.AlarmStore.getInstance().deleteTriggeredAlarms(findProfile(p));
      writeMessage(lookup(20598), out);
    }
    else if (p.hasParam(lookup(16763))) writeError(lookup(20032), out);
    else { 
      com.bridalix.probe.alarm.AlarmStore.getInstance().deleteTriggeredAlarms();
      writeMessage(lookup(20598), out);
    }
  }

  /**
   * Validates the same way as listAlarms, then delegates the lookup to findTriggeredAlarms, which
   * filters by profile and table and selects by entry.
   */
  private void listTriggeredAlarms(RequestParser p, OutputStream out) throws IOException {

    try {
      if (findProfile(p) == null && p.hasParam(lookup(16763))) 
        throw new IllegalArgumentException(lookup(20032));
      if (table(p) == null && p.hasParam(lookup(10455))) 
        throw new IllegalArgumentException(lookup(20568) + p.getParam(lookup(10455)));
      if (entry(p) == null && p.hasParam(lookup(20517)))
        throw new IllegalArgumentException(lookup(20584)); 
      writeTriggeredAlarms(findTriggeredAlarms(p), p);
    } catch (IllegalArgumentException e) { 
      writeError(e.getMessage(), out);
    }
  }

  /**
   * Validates only the profile. Table and entry filters still apply to the archived part inside
   * findTriggeredAlarms, but the live part is filtered by profile alone.
   */
  private void listAllTriggeredAlarms(RequestParser p, OutputStream out) throws IOException {
    
    try {
      if (findProfile(p) == null && p.hasParam(lookup(16763))) 
        throw new IllegalArgumentException(lookup(20032));
      writeTriggeredAlarms(findAllTriggeredAlarms(p), p);
    } catch (IllegalArgumentException e) { 
      writeError(e.getMessage(), out);
    }
  }

  /**
   * Lists archived triggered alarms from the start found for from, up to from. For example, if
   * from is 5000 and findStartOf returns 3600, alarms between 3600 and 5000 are loaded.
   */
  private void listTriggeredRange(RequestParser p, OutputStream out) throws IOException {

    try {
      Preconditions.checkTrue(lookup(19940), p.hasParam(lookup(19969)));
      long from = p.getLong(lookup(19969), lookup(19940));
      long start = RecordArchive.getInstance().findStartOf(from);
      // When start is -1, this check passes for any from of -1 or more, so the -1 branch below is
      // still reached. writeString sends its message only for uncompressed replies.
      Preconditions.checkTrue(lookup(19974), from >= start);
      if (start == -1) {
        writeString(lookup(20007), p);
        return;
      }
      if (findProfile(p) == null && p.hasParam(lookup(16763))) 
        throw new IllegalArgumentException(lookup(20032));
      TriggeredAlarm[] alarms = com.bridalix.probe.alarm.AlarmStore.getInstance().loadTriggeredAlarmsBetween(start, from);
      // A null result becomes an empty array, so the filter always gets an array and the reply is
      // an empty list rather than an error.
      if (alarms == null) alarms = new TriggeredAlarm[0];
      alarms = com.bridalix.probe.alarm.AlarmStore.getInstance().filterTriggeredAlarms(alarms, findProfile(p), table(p));
      writeTriggeredAlarms(alarms, p);
    } catch (FileNotFoundException e) {
      writeError(lookup(20007), out);
    } catch (IllegalArgumentException e) { 
      writeError(e.getMessage(), out);
    }
  }

  /**
   * requireAuthorized runs first, so nothing is parsed or changed while the alarm manager is
   * unconfigured. The new action is added to the alarm object returned by the store, and no
   * saveDefinedAlarm call follows.
   */
  private void addEmailAction(RequestParser p, OutputStream out) throws IOException {

    try {
      requireAuthorized();
      DefinedAlarm alarm = findAlarm(p);
      alarm.addAction(parseEmailAction(p));
      com.bridalix.probe.alarm.AlarmStore.getInstance().clearDefinedAlarms();
      writeMessage(lookup(19904), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }

  private void addProgramAction(RequestParser p, OutputStream out) throws IOException {

    try {
      DefinedAlarm alarm = findAlarm(p);
      alarm.addAction(parseProgramAction(p));
      com.bridalix.probe.alarm.AlarmStore.getInstance().clearDefinedAlarms();
      writeMessage(lookup(19844), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }

  /**
   * Finds the action by its id inside the alarm selected by findAlarm, then overwrites its fields
   * in place. applyAction picks email or program handling from the action's runtime type.
   */
  private void updateAction(RequestParser p, OutputStream out) throws IOException {

    try {
      AlarmAction action = action(p);
      applyAction(action, p);
      com.bridalix.probe.alarm.AlarmStore.getInstance().clearDefinedAlarms();
      writeMessage(lookup(19811), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    } 
  }

  /**
   * Both ids are checked up front so a missing one is named before any lookup. action(p) resolves
   * the alarm again through findAlarm before looking up the action.
   */
  private void removeAction(RequestParser p, OutputStream out) throws IOException {

    try {
      Preconditions.checkTrue(lookup(19694), p.hasParam(lookup(19711)));
      Preconditions.checkTrue(lookup(18638), p.hasParam(lookup(18656)));
      DefinedAlarm alarm = findAlarm(p);
      AlarmAction action = action(p);
      alarm.removeAction(action.getId());
      com.bridalix.probe.alarm.AlarmStore.getInstance().clearDefinedAlarms();
      writeMessage(lookup(19757), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    } 
  }

  /**
   * The alarm-id check repeats the one inside findAlarm, so the same message is used whichever
   * check fails first.
   */
  private void listEmailActions(RequestParser p, OutputStream out) throws IOException {

    try {
      Preconditions.checkTrue(lookup(19694), p.hasParam(lookup(19711)));
      DefinedAlarm alarm = findAlarm(p);
      AlarmAction[] actions = alarm.getEmailActions();
      writeActions(actions, p);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  } 

  private void listProgramActions(RequestParser p, OutputStream out) throws IOException {

    try {
      Preconditions.checkTrue(lookup(19694), p.hasParam(lookup(19711)));
      DefinedAlarm alarm = findAlarm(p);
      AlarmAction[] actions = alarm.getProgramActions();
      writeActions(actions, p);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }

  /**
   * Builds a standalone email action and registers it in the AlarmRegistry rather than attaching
   * it to a defined alarm. Like the other email paths, it requires a configured alarm manager
   * first.
   */
  private void setEmailAlarm(RequestParser p, OutputStream out) throws IOException {

    try {
      requireAuthorized();
      AlarmAction a = parseEmailAction(p);
      AlarmRegistry.getInstance().setAlarm(a);
      writeMessage(lookup(19454), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }

  private void setProgramAlarm(RequestParser p, OutputStream out) throws IOException {

    try {
      AlarmAction a = parseProgramAction(p);
      AlarmRegistry.getInstance().setAlarm(a);
      writeMessage(lookup(19454), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }

  /**
   * Updates a registry action in place. libraryAction validates and resolves the action id, and
   * applyAction dispatches on the action's type.
   */
  private void applyLibraryAction(RequestParser p, OutputStream out) throws IOException {

    try {
      applyAction(libraryAction(p), p);
      writeMessage(lookup(18780), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    } 
  }

  /**
   * The id-presence check repeats the one in libraryAction. Removal uses the id read from the
   * resolved action, so an unknown id fails before anything is removed.
   */
  private void removeAlarm(RequestParser p, OutputStream out) throws IOException {

    try {
      Preconditions.checkTrue(lookup(18638), p.hasParam(lookup(18656)));
      AlarmRegistry.getInstance().removeAlarm(libraryAction(p).getId());
      writeMessage(lookup(18665), out);
    } catch (IllegalArgumentException e) {
      writeError(e.getMessage(), out);
    }
  }

  private void writeEmailAlarms(RequestParser p, OutputStream out) throws IOException {
    
    writeActions(AlarmRegistry.getInstance().getEmailAlarms(), p);
  }

  private void writeProgramAlarms(RequestParser p, OutputStream out) throws IOException {
 
    writeActions(AlarmRegistry.getInstance().getProgramAlarms(), p);
  }

  /**
   * The directory is created if it does not exist, and only one level is created. If it still is
   * not a directory, listFiles returns null, and both writers treat null as an empty listing.
   */
  private void writeDirectoryListing(RequestParser p, OutputStream out) throws IOException {
    
    File dir = new File(lookup(11625));
    if (!dir.isDirectory()) dir.mkdir();
    if (p.hasParam(lookup(7088)) && p.paramEquals(lookup(7088), lookup(6905)))
      writeFileNamesSeparated(dir.listFiles(), out);
    else
      writeFileNames(dir.listFiles(), out);
  }

  /**
   * Writes a fixed opening text, then each regular file's URL-encoded name between two fixed
   * strings, then a closing string. Subdirectories are skipped.
   */
  private void writeFileNames(File[] files, OutputStream out) throws IOException {

    writeText(lookup(18076), out);
    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].isFile()) NumberWriter.writeString(lookup(18087) + URLEncoder.encode(files[i].getName(), lookup(7359)) + lookup(18097), out);
    }
    NumberWriter.writeString(lookup(18108), out);
  }

  /**
   * A separator follows a file only when it is not the last array entry. For example, [a, sub, b]
   * with sub a directory writes a, a separator, then b: sub writes nothing, and b is last.
   */
  private void writeFileNamesSeparated(File[] files, OutputStream out) throws IOException {

    for (int i = 0; files != null && i < files.length; i++) {
      if (files[i].isFile()) NumberWriter.writeString(URLEncoder.encode(files[i].getName(), lookup(7359)), out);
      if (files[i].isFile() && i < files.length - 1) NumberWriter.writeString(lookup(10417), out);
    }
  }

  /**
   * Builds a new alarm field by field from the source: the five constructor values, then
   * thresholds, modes, interval, levels, description and the enabled flag. Actions are added
   * through each one's copy(), so the new alarm receives those copies instead of the source's
   * action objects.
   */
  private DefinedAlarm copyAlarm(DefinedAlarm source) {

    DefinedAlarm copy = new DefinedAlarm(source.getTarget(), source.getFrom(), source.getTo(), source.getTimestamp(), source.getPort());
    copy.setUpperMode(source.getUpperMode());
    copy.setHighThreshold(source.getHighThreshold());
    copy.setLowMode(source.getLowMode());
    copy.setLowThreshold(source.getLowThreshold());
    copy.setIntervalSeconds(source.getIntervalSeconds());
    copy.setLevel(source.getLevel());
    copy.setNotifyLevel(source.getNotifyLevel());
    copy.setDescription(source.getDescription());
    copy.setThresholdMode(source.getThresholdMode());
    copy.setEnabled(source.isEnabled());
    copyActions(source, copy);
    return copy;
  }

  private void copyActions(DefinedAlarm source, DefinedAlarm dest) {
  
    AlarmAction[] actions = source.getActions();
    for (int i = 0; actions != null && i < actions.length; i++) {
      dest.addAction(actions[i].copy());
    }
  }

  /**
   * Compressed output uses the field list from lookup(18136). Otherwise each action's XML is
   * written between a fixed opening and closing string, and a null array gives just those two
   * strings.
   */
  private void writeActions(AlarmAction[] actions, RequestParser p) throws IOException {

    if (p.hasParam(lookup(7088)) && p.paramEquals(lookup(7088), lookup(6905))) {
      writeActionsCompressed(actions, p.getParam(lookup(18136)), p.getStream());         
    } else {
      writeText(lookup(9307), p.getStream());
      for (int i = 0; actions != null && i < actions.length; i++) {
        NumberWriter.writeString(actions[i].toXml(), p.getStream());
      }
      NumberWriter.writeString(lookup(9317), p.getStream());
    }
  }

  /**
   * Sends a 200 header with length -1, then gzips one line per action holding the requested
   * fields. finish() writes the gzip trailer without closing out, so the caller still owns the
   * stream.
   */
  private void writeActionsCompressed(AlarmAction[] actions, String fields, OutputStream out) throws IOException {
    
    HttpFileServer.writeHeader(200, lookup(17072), -1, out);
    DeflaterOutputStream defl = new GZIPOutputStream(out);
    for (int i = 0; actions != null && i < actions.length; i++) {
      actions[i].writeTo(fields, defl);
      defl.write('\n');
    }
    defl.finish();
  }

  private void applyAction(AlarmAction a, RequestParser p) throws UnsupportedEncodingException {

    // Any action that is not an EmailAlarmAction is cast to ProgramAlarmAction, so these are the
    // only two kinds this method expects.
    if (a instanceof EmailAlarmAction) applyEmailAction((EmailAlarmAction)a, p);
    else applyProgramAction((ProgramAlarmAction)a, p);
  }
  
  /**
   * Applies the same checks as parseEmailAction to an existing action. A malformed count or window
   * throws only after recipients, subject and template have been set, so those changes stay on the
   * action.
   */
  private void applyEmailAction(EmailAlarmAction a, RequestParser p) throws UnsupportedEncodingException {

    requireAuthorized();
    Preconditions.checkTrue(lookup(19081), p.hasParam(lookup(19100)));
    validateNames(parseRecipients(p));
    Preconditions.checkTrue(lookup(19103), p.hasParam(lookup(11102)));
    Preconditions.checkTrue(lookup(19130), p.hasParam(lookup(18290)));
    Preconditions.checkTrue(lookup(19148), p.hasParam(lookup(18294)));
    a.setRecipients(parseRecipients(p));
    String subject = URLDecoder.decode(p.getParam(lookup(11102)), lookup(7359));
    String template = URLDecoder.decode(p.getParam(lookup(11110)), lookup(7359));
  
    a.setSubject(subject);
    a.setTemplate(template);
    applyEmailCount(a, p);
    applyEmailDelay(a, p);
  }
  
  /**
   * The program parameter must be non-blank and is URL-decoded. Blank arguments or input become
   * empty strings instead of being decoded. For example, an absent arguments parameter sets "".
   */
  private void applyProgramAction(ProgramAlarmAction a, RequestParser p) throws UnsupportedEncodingException {

    Preconditions.checkNotBlank(lookup(18821), p.getParam(lookup(10829)));
    a.setProgram(URLDecoder.decode(p.getParam(lookup(10829)), lookup(7359)));
    String arguments = p.getParam(lookup(10841));
    arguments = Preconditions.isBlank(arguments) ? "" : URLDecoder.decode(arguments, lookup(7359));
    a.setArguments(arguments);
    String input = p.getParam(lookup(10538));
    input = Preconditions.isBlank(input) ? "" : URLDecoder.decode(input, lookup(7359));
    a.setInput(input);
  }
  
  /**
   * Recipients are parsed twice, once to validate and once to build the action, so each recipient
   * string is checked before any object is created. Count and window are applied after
   * construction by the same helpers the update path uses.
   */
  private EmailAlarmAction parseEmailAction(RequestParser p) throws UnsupportedEncodingException {

    Preconditions.checkTrue(lookup(19081), p.hasParam(lookup(19100)));
    validateNames(parseRecipients(p));
    Preconditions.checkTrue(lookup(19103), p.hasParam(lookup(11102)));
    Preconditions.checkTrue(lookup(19130), p.hasParam(lookup(18290)));
    Preconditions.checkTrue(lookup(19148), p.hasParam(lookup(18294)));
    String subject = URLDecoder.decode(p.getParam(lookup(11102)), lookup(7359));
    String template = URLDecoder.decode(p.getParam(lookup(11110)), lookup(7359));
    ArrayList recipients = parseRecipients(p);
    EmailAlarmAction a = new EmailAlarmAction(recipients, subject, template);
    applyEmailCount(a, p);
    applyEmailDelay(a, p);
    return a;
  }

  private ProgramAlarmAction parseProgramAction(RequestParser p) throws UnsupportedEncodingException {

    Preconditions.checkNotBlank(lookup(18821), p.getParam(lookup(10829)));
    String program = URLDecoder.decode(p.getParam(lookup(10829)), lookup(7359));
    String arguments = p.getParam(lookup(10841));
    arguments = Preconditions.isBlank(arguments) ? "" : URLDecoder.decode(arguments, lookup(7359));
    String input = p.getParam(lookup(10538));
    input = Preconditions.isBlank(p.getParam(lookup(10538))) ? "" : URLDecoder.decode(p.getParam(lookup(10538)), lookup(7359));
    return new ProgramAlarmAction(program, arguments, input);
  }

  /**
   * A value that Long.parseLong rejects, such as "10s", is reported with the window-specific
   * message instead of the parser's own text.
   */
  private void applyEmailDelay(EmailAlarmAction a, RequestParser p) {

    Preconditions.checkTrue(lookup(19148), p.hasParam(lookup(18294)));
    try { 
      long window = Long.parseLong(p.getParam(lookup(18294))); 
      a.setWindowSeconds(window); 
    } catch (NumberFormatException e) { 
      throw new IllegalArgumentException(lookup(19165)); 
    }
  }

  /**
   * Integer.parseInt also rejects values outside the int range, for example "3000000000", so these
   * fail with the count message.
   */
  private void applyEmailCount(EmailAlarmAction a, RequestParser p) {

    Preconditions.checkTrue(lookup(19130), p.hasParam(lookup(18290)));
    try { 
      int no = Integer.parseInt(p.getParam(lookup(18290))); 
      a.setMaxMails(no); 
    } catch (NumberFormatException e) { 
      throw new IllegalArgumentException(lookup(19186)); 
    }
  }

  /**
   * Throws IllegalArgumentException rather than a separate type, so each caller's catch reports an
   * unconfigured alarm manager like any validation error.
   */
  private void requireAuthorized() {

    if (!AlarmManager.getInstance().isConfigured()) 
      throw new IllegalArgumentException(lookup(19425));

  }

  /**
   * Splits the recipients parameter on commas and trims each token. For example, "a, b" gives
   * ["a", "b"].
   */
  private ArrayList parseRecipients(RequestParser p) {

    ArrayList recipients = new ArrayList();
    DelimitedScanner scan = new DelimitedScanner(p.getParam(lookup(19100)), ',');
    while (scan.hasNext()) recipients.add(scan.nextToken().trim());
    return recipients;
  } 

  /**
   * Resolves a registry action by numeric id. The IllegalArgumentException for a missing action is
   * not caught by the NumberFormatException catch, so it propagates with the not-found message. A
   * non-numeric id gets lookup(18742) instead.
   */
  private AlarmAction libraryAction(RequestParser p) {

    AlarmAction action = null;

    Preconditions.checkTrue(lookup(18638), p.hasParam(lookup(18656)));
    try { 
      action = AlarmRegistry.getInstance().getAlarm(Integer.parseInt(p.getParam(lookup(18656))));
      if (action == null) throw new IllegalArgumentException(lookup(18720)); 
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(lookup(18742)); 
    }

    return action;
  }

  /**
   * Works like libraryAction, but looks the action up inside the alarm chosen by findAlarm. Errors
   * from findAlarm propagate unchanged.
   */
  private AlarmAction action(RequestParser p) {

    AlarmAction action = null;

    Preconditions.checkTrue(lookup(18638), p.hasParam(lookup(18656)));
    try { 
      action = findAlarm(p).getAction(Integer.parseInt(p.getParam(lookup(18656))));
      if (action == null) throw new IllegalArgumentException(lookup(18720));
    } catch (NumberFormatException e) { 
      throw new IllegalArgumentException(lookup(18742)); 
    }

    return action;
  }

  /**
   * Returns a non-null stored alarm or throws. An unknown id and a non-numeric id each produce
   * their own message.
   */
  private DefinedAlarm findAlarm(RequestParser p) {

    Preconditions.checkTrue(lookup(19694), p.hasParam(lookup(19711)));
    try {
      DefinedAlarm alarm = com.bridalix.probe.alarm.AlarmStore.getInstance().getDefinedAlarm(Integer.parseInt(p.getParam(lookup(19711))));
      if (alarm == null) throw new IllegalArgumentException(lookup(19719));
      return alarm;
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(lookup(19740));
    }
  }

  /**
   * The role must be non-blank. Permission is checked by passing the fixed prefix lookup(10149)
   * joined with the role to isAllowed, so user must be non-null.
   */
  private void requireAccess(String role, Account user) {

    Preconditions.checkNotBlank(lookup(21200), role);
    if (!user.isAllowed(lookup(10149) + role)) {
      throw new IllegalArgumentException(lookup(20693)); 
    }
  }

  /**
   * Turns request parameters into a new alarm target. The item type decides which of source,
   * destination and path are required and how each is parsed, and each value stays 0 when its type
   * does not use it.
   */
  private DefinedAlarm parseAlarm(RequestParser p) {

    ProbeItemType probeItem = ProbeItemType.fromLabel(p.getParam(lookup(10455)));
    Preconditions.checkNotNull(lookup(21200), probeItem);
    long source = 0;
    long destination = 0;
    // PROCESS and SERVICE need a valid MAC as source. SERVICE also needs a MAC destination in the
    // next block.
    if (probeItem == ProbeItemType.PROCESS || probeItem == ProbeItemType.SERVICE) { 
      Preconditions.checkTrue(lookup(21228), p.hasParam(lookup(10461)) && MacFrame.isValidMac(p.getParam(lookup(10461))));
      source = MacFrame.parseMac(p.getParam(lookup(10461)));
    }
    if (probeItem == ProbeItemType.SERVICE) {
      Preconditions.checkTrue(lookup(21228), p.hasParam(lookup(10465)) && MacFrame.isValidMac(p.getParam(lookup(10465))));
      destination = MacFrame.parseMac(p.getParam(lookup(10465)));
    }
    // These types read source as an IPv4 address converted to a long. DISK and THREAD also need an
    // IPv4 destination.
    if (probeItem == ProbeItemType.MEMORY || probeItem == ProbeItemType.DISK || probeItem == ProbeItemType.NETWORK || probeItem == ProbeItemType.THREAD) {
      Preconditions.checkTrue(lookup(21259), p.hasParam(lookup(10461)) && Ipv4Packet.isValidIp(p.getParam(lookup(10461))));
      source = Ipv4Packet.ipToLong(p.getParam(lookup(10461)));
    }
    if (probeItem == ProbeItemType.DISK || probeItem == ProbeItemType.THREAD) {
      Preconditions.checkTrue(lookup(21259), p.hasParam(lookup(10465)) && Ipv4Packet.isValidIp(p.getParam(lookup(10465))));
      destination = p.hasParam(lookup(10465)) ? Ipv4Packet.ipToLong(p.getParam(lookup(10465))) : 0;
    }
    // For URL the source address is optional. A blank parameter keeps the 0 default.
    if (probeItem == ProbeItemType.URL) {
      source = Preconditions.isBlank(p.getParam(lookup(10461))) ? source : Ipv4Packet.ipToLong(p.getParam(lookup(10461)));
    }
    // FILE takes source as a plain number. optLong's NumberFormatException is an
    // IllegalArgumentException, so a bad value reaches the handler's catch with the parser's own
    // message.
    if (probeItem == ProbeItemType.FILE) {
      source = optLong(p, lookup(10461), 0L);
    }
  
    long path = 0;
    // Path is required for CPU, NETWORK and THREAD. It is validated with isValidIpAddress before
    // Packet.parsePath converts it.
    if (probeItem == ProbeItemType.CPU || probeItem == ProbeItemType.NETWORK || probeItem == ProbeItemType.THREAD) {
      Preconditions.checkTrue(lookup(21289), p.hasParam(lookup(10469)) && NetAddressUtil.isValidIpAddress(p.getParam(lookup(10469))));
      path = Packet.parsePath(p.getParam(lookup(10469)));
    }
    int port = -1;
    Preconditions.checkTrue(lookup(21322), p.hasParam(lookup(10479)));
    // Any IllegalArgumentException from getLong, including its NumberFormatException subclass, is
    // replaced by the port message. The long is cast to int.
    try { port = (int)p.getLong(lookup(10479)); }
    catch (IllegalArgumentException e) { throw new IllegalArgumentException(lookup(21322)); } 
      
    return new DefinedAlarm(probeItem, source, destination, path, port); 
  }

  /**
   * Every numeric parameter is optional, and an absent one keeps the alarm's current value. For
   * example, with level 2 already set and no level parameter, 2 is kept and passes the 0 to 3
   * range check. Setters run one after another, so a later failed check leaves the earlier fields
   * changed on this object.
   */
  private DefinedAlarm updateAlarm(DefinedAlarm alarm, RequestParser p) {
  
    double high = parseDoubleParam(p, lookup(10489), alarm.getHighThreshold(), lookup(21056));
    Preconditions.checkTrue(lookup(21056), high > 0);
    alarm.setHighThreshold(high);
    
    double low = parseDoubleParam(p, lookup(10507), alarm.getLowThreshold(), lookup(21084));
    Preconditions.checkTrue(lookup(21084), low >= 0);
    alarm.setLowThreshold(low);
    
    int sec = (int)parseLongParam(p, lookup(10525), alarm.getIntervalSeconds(), lookup(21112));
    Preconditions.checkTrue(lookup(21112), sec >= 1);
    alarm.setIntervalSeconds(sec);
    
    int error = (int)parseLongParam(p, lookup(10550), alarm.getLevel(), lookup(20882));
    Preconditions.checkTrue(lookup(20882), error >= 0 && error <= 3);
    alarm.setLevel(error);
    
    int notify = (int)parseLongParam(p, lookup(10605), alarm.getNotifyLevel(), lookup(21134));
    Preconditions.checkTrue(lookup(21134), notify >= 0 && notify <= 2);
    alarm.setNotifyLevel(notify);
  
    alarm.setDescription(p.getParam(lookup(10538)));
    // Enabled is recomputed on every call. It is true only when the parameter is present and
    // equals lookup(26) ignoring case, so leaving it out disables the alarm.
    alarm.setEnabled(p.hasParam(lookup(10559)) && lookup(26).equalsIgnoreCase(p.getParam(lookup(10559))));

    // Threshold mode is changed only when sent, and only 0 or 1 is accepted.
    if (p.hasParam(lookup(10573))) {
      int mode = (int)parseLongParam(p, lookup(10573), alarm.getThresholdMode(), lookup(21153));
      Preconditions.checkTrue(lookup(21153), mode == 1 || mode == 0);
      alarm.setThresholdMode(mode);
    }
        
    // Both unit modes are validated by resolving the label before setting. An unknown label fails
    // with lookup(21174) followed by that label.
    if (p.hasParam(lookup(10585))) {
      Preconditions.checkNotNull(lookup(21174) + p.getParam(lookup(10585)), MeasureUnit.fromLabel(p.getParam(lookup(10585))));
      alarm.setUpperMode(MeasureUnit.fromLabel(p.getParam(lookup(10585))));
    }

    if (p.hasParam(lookup(10595))) {
      Preconditions.checkNotNull(lookup(21174) + p.getParam(lookup(10595)), MeasureUnit.fromLabel(p.getParam(lookup(10595))));
      alarm.setLowMode(MeasureUnit.fromLabel(p.getParam(lookup(10595))));
    }

    return alarm;
  }

  private void writeAlarms(DefinedAlarm[] alarms, RequestParser p) throws IOException {

    if (p.hasParam(lookup(7088)) && p.paramEquals(lookup(7088), lookup(6905)))
      writeAlarmsCompressed(alarms, p.getParam(lookup(18136)), p.getStream());
    else { 
      writeAlarmList(alarms, p.getStream());
    }
  }

  // Compressed responses carry no error text.
  private void writeString(String s, RequestParser p) throws IOException {

    if (p.hasParam(lookup(7088)) && p.paramEquals(lookup(7088), lookup(6905))) return;
    else writeError(s, p.getStream());
  }

  private void writeTriggeredAlarms(TriggeredAlarm[] alarms, RequestParser p) throws IOException {

    if (p.hasParam(lookup(7088)) && p.paramEquals(lookup(7088), lookup(6905)))
      writeTriggeredCompressed(alarms, p.getParam(lookup(18136)), p.getStream());
    else
      writeTriggeredList(alarms, p.getStream());
  }

  /**
   * Has the same shape as writeActionsCompressed: a 200 header, one gzipped line per alarm holding
   * the selected fields, and then finish() without closing out.
   */
  private void writeAlarmsCompressed(DefinedAlarm[] alarms, String fields, OutputStream out) throws IOException {

    HttpFileServer.writeHeader(200, lookup(17072), -1, out);
    DeflaterOutputStream defl = new GZIPOutputStream(out);
    for (int i = 0; alarms != null && i < alarms.length; i++) {
      alarms[i].writeValues(fields, defl);
      defl.write('\n');
    }
    defl.finish();
  }

  private void writeTriggeredCompressed(TriggeredAlarm[] alarms, String fields, OutputStream out) throws IOException {

    HttpFileServer.writeHeader(200, lookup(17072), -1, out);
    DeflaterOutputStream defl = new GZIPOutputStream(out);
    for (int i = 0; alarms != null && i < alarms.length; i++) {
      alarms[i].writeFields(fields, defl);
      defl.write('\n');
    }
    defl.finish();
  }

  /**
   * Wraps one describe() line per alarm between the opening and closing strings, after the
   * standard header. A null array gives only the wrapper.
   */
  private void writeAlarmList(DefinedAlarm[] alarms, OutputStream out) throws IOException {

    writeHeader(out);
    NumberWriter.writeString(lookup(19791), out);
    for (int i = 0; alarms != null && i < alarms.length; i++) {
      NumberWriter.writeString(alarms[i].describe(), out);
      out.write('\n');
    }
    NumberWriter.writeString(lookup(19801), out);
  }

  private void writeTriggeredList(TriggeredAlarm[] alarms, OutputStream out) throws IOException {

    writeHeader(out);
    NumberWriter.writeString(lookup(19791), out);
    for (int i = 0; alarms != null && i < alarms.length; i++) {
      NumberWriter.writeString(alarms[i].describe(), out);
      out.write('\n');
    }
    NumberWriter.writeString(lookup(19801), out);
  }

  /**
   * Has no wrapping catch. A non-numeric value throws NumberFormatException, which handlers catch
   * as an IllegalArgumentException.
   */
  private long optLong(RequestParser p, String param, long defaultValue) {

    return p.hasParam(param) ? Long.parseLong(p.getParam(param)) : defaultValue;
  }

  /**
   * NumberFormatException is a subclass of IllegalArgumentException, so this catch replaces any
   * parse error with the caller's code. For example, "abc" becomes the code message.
   */
  private long parseLongParam(RequestParser p, String param, long defaultValue, String code) {
    
    long value = 0;
    try { 
      value = p.hasParam(param) ? Long.parseLong(p.getParam(param)) : defaultValue;
    } catch (IllegalArgumentException e) { 
      throw new IllegalArgumentException(code); 
    } 
    return value;
  } 
  
  private double parseDoubleParam(RequestParser p, String param, double defaultValue, String code) {
    
    double value = 0;
    try { 
      value = p.hasParam(param) ? Double.parseDouble(p.getParam(param)) : defaultValue;
    } catch (IllegalArgumentException e) { 
      throw new IllegalArgumentException(code); 
    } 
    return value;
  } 
  

  /**
   * Returns null both when the parameter is absent and when its label is unknown. Callers use
   * hasParam to tell those two cases apart.
   */
  private ProbeItemType table(RequestParser p) {

    return ProbeItemType.fromLabel(p.getParam(lookup(10455)));
  }

  /**
   * When an entry id is given, the table must resolve. The error names the table label if one was
   * sent. The meter item is looked up by the enum constant's name.
   */
  private BaseEntry entry(RequestParser p) {

    if (p.hasParam(lookup(20517))) {
      Preconditions.checkNotNull(lookup(20523) + (p.hasParam(lookup(10455)) ? lookup(10127) + p.getParam(lookup(10455)) : ""), table(p));
      return MeterRegistry.getInstance().getItem(table(p).name()).getEntry(p.getLong(lookup(20517), lookup(20548)));
    } else return null;
  }

  private DefinedAlarm defined(int id) {

    return com.bridalix.probe.alarm.AlarmStore.getInstance().getDefinedAlarm(id);
  }

  private void writeAlarmEntry(DefinedAlarm alarm, OutputStream out) throws IOException {

    writeAlarmEntryWithTag(alarm, "", out);
  }

  /**
   * The notice appears between two fixed strings only when it is non-blank. writeAlarmEntry passes
   * "" and so writes only the alarm.
   */
  private void writeAlarmEntryWithTag(DefinedAlarm alarm, String notice, OutputStream out) throws IOException {

    writeHeader(out);
    NumberWriter.writeString(lookup(19791), out);
    NumberWriter.writeString(alarm.describe(), out);
    if (!Preconditions.isBlank(notice)) NumberWriter.writeString(lookup(20805) + notice + lookup(7540), out);
    NumberWriter.writeString(lookup(20823), out);
  }

  /**
   * Filters archived triggered alarms by profile and table, then selects them by entry. A null
   * from the store stays null.
   */
  private TriggeredAlarm[] findTriggeredAlarms(RequestParser p) {

    TriggeredAlarm[] alarms = com.bridalix.probe.alarm.AlarmStore.getInstance().getTriggeredAlarms();
    alarms = alarms != null ? com.bridalix.probe.alarm.AlarmStore.getInstance().filterTriggeredAlarms(alarms, findProfile(p), table(p)) : null;
    alarms = alarms != null ? com.bridalix.probe.alarm.AlarmStore.getInstance().selectTriggeredAlarms(alarms, entry(p)) : null;
  
    return alarms;
  } 

  /**
   * Live alarms are filtered by profile only. The table argument is null here.
   */
  private TriggeredAlarm[] findLiveTriggeredAlarms(RequestParser p) {

    TriggeredAlarm[] alarms = com.bridalix.probe.alarm.AlarmStore.getInstance().getAllTriggeredAlarms();
    alarms = alarms != null ? com.bridalix.probe.alarm.AlarmStore.getInstance().filterTriggeredAlarms(alarms, findProfile(p), null) : null; 
    
    return alarms;
  } 

  /**
   * Concatenates archived then live alarms and sorts the result. For example, 3 archived and 2
   * live give an array of 5 with the live alarms at indexes 3 and 4. If one side is null, the
   * other is copied alone. If both are null, the result is null.
   */
  private TriggeredAlarm[] findAllTriggeredAlarms(RequestParser p) {

    TriggeredAlarm[] archive = findTriggeredAlarms(p);
    TriggeredAlarm[] live = findLiveTriggeredAlarms(p);
    TriggeredAlarm[] combined = null;

    if (archive == null && live == null) return null;
  
    combined = new TriggeredAlarm[(archive != null ? archive.length : 0) + (live != null ? live.length : 0)];
    if (archive != null) System.arraycopy(archive, 0, combined, 0, archive.length);
    if (live != null) System.arraycopy(live, 0, combined, (archive != null ? archive.length : 0), live.length);

    return com.bridalix.probe.alarm.AlarmStore.getInstance().sortAlarms(combined);
  }

  /**
   * With a remote address, the lookup uses both id and address. Otherwise it uses the id alone.
   */
  private TriggeredAlarm findTriggeredAlarm(RequestParser p) {

    int id = (int)p.getLong(lookup(10452));
    if (hasTimestamp(p)) {
      String realm =  p.getParam(lookup(10473));
      long addr = NetAddressUtil.parseBytesToLong(realm);
      return com.bridalix.probe.alarm.AlarmStore.getInstance().getTriggeredAlarm(id, addr);
    }

    return com.bridalix.probe.alarm.AlarmStore.getInstance().getTriggeredAlarmById(id);
  }

  /**
   * Access depends only on whether the triggered alarm's definition accepts the user through
   * matchesNotify.
   */
  private boolean isPermitted(TriggeredAlarm alarm, Account user) {

    if (!alarm.getDefinition().matchesNotify(user)) return false;
    return true;
  }

  /**
   * Accepts a blank or valid four-part address and rejects anything else with an exception. Blank
   * returns false, and so does an address equal to the local address. Only a different valid
   * address returns true, which selects the address-specific store calls.
   */
  private boolean hasTimestamp(RequestParser p) {

    String realm = p.getParam(lookup(10473));
    if (!Preconditions.isBlank(realm) && !NetAddressUtil.isValidFourPartAddress(realm))
      throw new IllegalArgumentException(lookup(20740));
    if (Preconditions.isBlank(realm)) return false;
    if (NetAddressUtil.parseBytesToLong(realm) == NetAddressUtil.getLocalAddress()) return false;
    
    return true;
  }

  /**
   * Deletion goes by the triggered alarm's definition type, with the remote address added when
   * hasTimestamp is true.
   */
  private void deleteTriggeredAlarm(RequestParser p) {

    if (hasTimestamp(p)) {
      String realm = p.getParam(lookup(10473));
      long addr = NetAddressUtil.parseBytesToLong(realm);
      com.bridalix.probe.alarm.AlarmStore.getInstance().removeTriggeredAlarmAt(findTriggeredAlarm(p).getDefinition().getType() , addr);
    }

    else com.bridalix.probe.alarm.AlarmStore.getInstance().deleteTriggeredAlarm(findTriggeredAlarm(p).getDefinition().getType());
  }

  /**
   * Each trimmed name must be non-blank and match the Preconditions pattern. The first failure
   * stops the loop, and its message includes the offending name.
   */
  private void validateNames(ArrayList names)  {

    for (int i = 0; names != null && i < names.size(); i++) {
      if (Preconditions.isBlank(((String)names.get(i)).trim())) throw new IllegalArgumentException(lookup(19327));
      if (!Preconditions.matchesPattern(((String)names.get(i)).trim())) throw new IllegalArgumentException(lookup(19371) + ((String)names.get(i)).trim());
    }
  }

  /**
   * The id must be present, and the level is read with getLong. The defined alarm for that id is
   * passed to triggerAlarm together with the level before the confirmation is written.
   */
  private void acknowledgeAlarm(RequestParser p, OutputStream out) throws IOException {
    
    try {
      com.bridalix.probe.alarm.AlarmStore.getInstance().getDefinedAlarms();
      int id = (int)p.getLong(lookup(10452), lookup(17115));
      long level = p.getLong(lookup(10373));
      com.bridalix.probe.alarm.AlarmStore.getInstance().triggerAlarm(defined(id), level);
      writeMessage(lookup(17143), out);
    } catch (IllegalArgumentException e) { 
      writeError(e.getMessage(), out);
    }
  }

}
