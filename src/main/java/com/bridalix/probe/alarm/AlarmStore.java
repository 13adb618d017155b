package com.bridalix.probe.alarm;

import app.archive.Account;
import app.archive.LicenseBase;
import app.archive.TimeRange;

import app.metrics.BaseEntry;
import app.metrics.Cache;
import app.metrics.MeterRegistry;

import ResourceStrings.ProjectEvent;
import ResourceStrings.ProjectListener;
import core.StringPool;

import com.bridalix.probe.server.ServerMode;
import com.bridalix.probe.server.ServerSession;

import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NetAddressUtil;

import app.util.Describable;
import app.util.Preconditions;
import app.util.XmlUtils;

import streamutil.NumberWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Singleton store of the defined and triggered alarms of the server. Defined alarms are persisted
 * to an XML file, triggered alarms can be archived to XML files for a time range.
 *
 * Methods are provided to parse these files and return objects.
 */
public class AlarmStore extends LicenseBase implements ProjectListener {

    private static final File alarmFile = new File(StringPool.get(11599));


    private ArrayList definedAlarms = new ArrayList();
    private ArrayList triggeredAlarms = new ArrayList();
    private Hashtable triggeredByKey = new Hashtable();
    private Thread worker;
    private int alarmIdCounter = -1;
    /**
     * The instance is built during class initialisation, so this field must stay below alarmFile:
     * the constructor can end up writing through alarmFile, and a field declared later would still
     * be null at that point.
     */
    private static AlarmStore instance = new AlarmStore();


    /**
     * private constructor loads the defined alarms and registers itself as a message listener to the
     * the server session
     */
    private AlarmStore() {

        super();

        try {
            loadDefinedAlarms();
            ServerSession.getInstance().addListener(this);

            File archiveDirectory = new File(StringPool.get(11625));
            if (!archiveDirectory.isDirectory()) {
                archiveDirectory.mkdir();
            }

        } catch (IOException e) {
            Logger.getInstance().info(StringPool.get(11641) + e.getMessage());
        }
    }

    /**
     * Get a reference to the AlarmStore currently available within this VM
     *
     * @return AlarmStore - the reference to the AlarmStore
     */
    public static final AlarmStore getInstance() {
        return instance;
    }

    /**
     * Indicates if the alarm store is enabled
     *
     * @return boolean - <i>true</i> if enabled<br>
     *         <i>false</i> if disabled
     */
    public final boolean isPersistent() {
        return true;
    }

    /**
     * Indicates if the alarm store is paused
     *
     * @return boolean - <i>true</i> if paused<br>
     *         <i>false</i> otherwise
     */
    public final boolean isShared() {
        return false;
    }

    /**
     * Determines if the alarm store persists alarms.
     *
     * @return boolean - <code>true</code> if the alarm store persists alarms, <code>false</code>
     *         otherwise
     */
    protected final boolean isAsync() {
        return true;
    }

    /**
     * Starts this alarm store.
     * 
     * @throws IllegalStateException
     *             if the alarm store is already started
     */
    public final synchronized void start() {
        // Start may run only while no worker is recorded. Because stop() clears the field, the
        // store can be started again after a stop.
        Preconditions.check(new IllegalStateException(StringPool.get(-25127)), this.worker == null);
        // The watchdog gets this store so that it can read the current worker through getWorker().
        this.worker = new AlarmWatchdog(this);
        // As a daemon thread, the watchdog does not keep the VM alive on its own.
        this.worker.setDaemon(true);
        this.worker.start();
    }

    /**
     * Stops this alarm store.
     * 
     * @throws IllegalStateException
     *             if the alarm store is not running
     */
    public final synchronized void stop() {
        // Stop requires the recorded worker to be alive and a daemon. It only drops the reference
        // and does not interrupt the thread.
        Preconditions.check(new IllegalStateException(StringPool.get(-9231)), this.worker != null
                && this.worker.isAlive() && this.worker.isDaemon());
        this.worker = null;
    }

    /**
     * Saves the specified <code>DefinedAlarm</code> to the defined alarms file. A new alarm is
     * given the next free identifier.
     *
     * @param alarm
     *            alarm object to save
     * @return alarm
     * @throws IllegalArgumentException
     *             if the specified DefinedAlarm is <code>null</code>
     * @throws IOException
     *             if there is an error writing to the defined alarms file
     */
    public final synchronized DefinedAlarm saveDefinedAlarm(final DefinedAlarm alarm) throws IOException {

        Preconditions.checkNotNull(StringPool.get(20834), alarm);

        final int index = indexOfDefined(alarm.getType());

        if (index >= 0) {

            definedAlarms.set(index, alarm);

        } else {

            // nextAlarmId() returns the counter before incrementing it, so adding 1 gives the new
            // counter value. For example, if the highest loaded id is 4, the counter is 4, the
            // value passed is 5 and the counter becomes 5. With no alarms loaded the counter
            // starts at -1, so the first value passed is 0.
            alarm.setType(nextAlarmId() + 1);
            definedAlarms.add(alarm);
        }

        // The whole defined list is rewritten on every save. If the write fails, the in-memory
        // list already holds the change.
        writeAlarms(alarmFile, definedAlarms);

        return alarm;
    }

    /**
     * Stores the triggered alarm under the timestamp key. If an alarm of the same defined alarm
     * is already stored there, the sample is added to it instead.
     * 
     * @param alarm
     *            - TriggeredAlarm object.
     * @param timestamp
     *            - long representing timestamp.
     */
    public final synchronized void storeTriggeredAlarm(final TriggeredAlarm alarm, long timestamp) {

        Preconditions.checkNotNull(StringPool.get(10268), alarm);
        Preconditions.checkTrue(StringPool.get(10289), timestamp >= 0);

        // Triggered alarms are grouped in one list per timestamp key. A missing key starts a new
        // list, which is only put into the table at the end.
        ArrayList alarms = (ArrayList) triggeredByKey.get(new Long(timestamp));
        
        if (alarms == null) {
            alarms = new ArrayList();
        }
        
        // This looks up the same list fetched above, so a non-negative index is always valid for
        // that list.
        int n = indexOfTriggeredAt(alarm.getDefinition().getType(), timestamp);
        TriggeredAlarm otherAlert = null;
        
        if (n >= 0) {
            otherAlert = (TriggeredAlarm) alarms.remove(n);
            // The incoming value is converted by the defined alarm's trigger unit and then
            // truncated to a long before it is added as a sample to the existing alert.
            otherAlert.addSample((new Double(resolveValue(alarm))).longValue(), alarm.lastTime());
        }
        
        // The newest or merged alert goes to the front, so each list keeps at most one alert per
        // defined alarm, ordered most recent first.
        alarms.add(0, otherAlert == null ? alarm : otherAlert);
        
        // This re-puts the list, which also registers a newly created one under the key.
        triggeredByKey.put(new Long(timestamp), alarms);
        
    }

    /**
     * Gets the list of DefinedAlarm
     *
     * @return DefinedAlarm[]- null if there are no alarms or an array of DefinedAlarms if there are
     */
    public final synchronized DefinedAlarm[] getDefinedAlarms() {
        // Callers get null rather than an empty array when nothing is defined, and every other
        // method here tests for that null.
        return definedAlarms.size() > 0 ? (DefinedAlarm[]) definedAlarms
                .toArray(new DefinedAlarm[0]) : null;
    }

    /**
     * Finds the defined alarms that match the given entry and account.
     * 
     * @param entry
     *            a <code>BaseEntry</code> to test against.
     * @param account
     *            an <code>Account</code> to test against.
     * @return the matching <code>DefinedAlarm[]</code>, or <code>null</code> if none match.
     */
    public final DefinedAlarm[] findDefinedAlarms(final BaseEntry entry, final Account account) {
        // Each call to getDefinedAlarms() returns a new array, so the null test and the filtered
        // array come from separate snapshots.
        return getDefinedAlarms() == null ? null : filterDefinedAlarmsByEntry(getInstance()
                .getDefinedAlarms(), entry, account);

    }

    /**
     * Gets the <code>DefinedAlarm</code> with the specified identifier, if any.
     *
     * @param id
     *            the DefinedAlarm identifier.
     * @return the <code>DefinedAlarm</code> with the specified identifier, or <code>null</code>
     *         if no such alert exists.
     * @throws IllegalArgumentException
     *             if the specified id is negative.
     */
    public final synchronized DefinedAlarm getDefinedAlarm(final int id) {
        Preconditions.checkTrue(new StringBuffer().append(StringPool.get(18031)).append(id).toString(),
                id >= 0);

        final int index = indexOfDefined(id);

        // Returns null when no alarm with that id is stored.
        return index >= 0 ? (DefinedAlarm) definedAlarms.get(index) : null;
    }

    /**
     * Removes the defined alarm with the specified identifier, if it is stored, writes the
     * remaining defined alarms to the file and notifies the removed alarm of the change.
     *
     * @param id
     *            the entry identifier.
     * @return the removed <code>DefinedAlarm</code>, or <code>null</code> if there is no
     *         DefinedAlarm with the specified identifier.
     * @throws IllegalArgumentException
     *             if the specified identifier is negative.
     * @throws IOException
     *             if there is an error writing to the DefinedAlarms file.
     */
    public final synchronized DefinedAlarm removeDefinedAlarm(final int id) throws IOException {

        Preconditions.checkTrue(StringPool.get(19740), id >= 0);

        final int index = indexOfDefined(id);

        if (index >= 0) {

            final DefinedAlarm alarm = (DefinedAlarm) definedAlarms.get(index);

            // The alarm is removed from memory before the file is rewritten. If the write throws,
            // it stays removed in memory and notifyChanged() is not called.
            definedAlarms.remove(index);

            writeAlarms(alarmFile, definedAlarms);

            alarm.register();

            return alarm;
        }

        return null;
    }

    /**
     * Triggers the specified DefinedAlarm with the given value. An existing triggered alarm of the
     * same defined alarm gets the value added as a sample.
     *
     * @param alarm
     *            DefinedAlarm to trigger
     * @return TriggeredAlarm
     * @throws IllegalArgumentException
     *             if the alarm is <code>null</code> or the alarm value is over or under the limit
     *             for the specified DefinedAlarm.
     * @throws IllegalStateException
     *             if the alarm DefinedAlarm identifier has not been assigned.
     */
    public final synchronized TriggeredAlarm triggerAlarm(final DefinedAlarm alarm, final long value) {

        Preconditions.checkNotNull(StringPool.get(17155), alarm);
        // The range check runs before the id check, so a value outside the limits throws
        // IllegalArgumentException even for an alarm whose id is unassigned.
        checkRange(alarm, value);
        Preconditions.check(new IllegalStateException(StringPool.get(17177)), alarm.getType() >= 0);

        // A fresh alert is used only when no current alert exists for this defined alarm.
        // Otherwise the existing one takes the value as a sample and keeps its place as the single
        // alert for that id.
        TriggeredAlarm otherAlert = new TriggeredAlarm(alarm, value);

        int n = indexOfTriggered(alarm.getType(), triggeredAlarms);

        if (n >= 0) {

            otherAlert = (TriggeredAlarm) triggeredAlarms.remove(n);
            otherAlert.addSample(value);
        }

        // Inserting at index 0 keeps the most recently triggered alert first in the list.
        triggeredAlarms.add(0, otherAlert);

        // The triggered flag is set before listeners are notified and before the background
        // dispatch, so both observe the alarm as triggered.
        alarm.setTriggered(true);

        alarm.register();

        alarm.dispatchInBackground(otherAlert);

        return otherAlert;
    }

    /**
     * Tests the specified DefinedAlarm against the current entry of its meter.
     * 
     * @param alarm
     *            DefinedAlarm to test
     * @throws IllegalArgumentException
     *             if the alarm is <code>null</code>.
     */
    public final synchronized void checkAlarm(final DefinedAlarm alarm) {

        Preconditions.checkNotNull(StringPool.get(20834), alarm);

        // The meter is looked up by the name of the alarm's item type. If no such meter exists,
        // the check does nothing.
        final Cache meter = MeterRegistry.getInstance().getItem(alarm.getTarget().name());

        if (meter != null) {

            final BaseEntry entry = meter.getEntry(alarm.getFrom(), alarm.getTo(),
                    alarm.getTimestamp());

            // Absolute alarms compare the current value against the limit. All other alarms
            // compare the change since the last reading.
            if (entry != null && entry.isRate(alarm.getPort())) {

                checkValueAlarm(alarm, entry);

            } else if (entry != null) {

                checkAlarmState(alarm, entry);
            }
        }
    }

    /**
     * Tests every defined alarm that is due at the current time.
     */
    public final synchronized void checkDueAlarms() {

        // One timestamp is taken for the whole pass, so every alarm is judged against the same
        // instant.
        final long now = System.currentTimeMillis();

        for (int n = 0; n < definedAlarms.size(); n++) {

            final DefinedAlarm alarm = (DefinedAlarm) definedAlarms.get(n);

            if (alarm.isIntervalElapsed(now)) {

                // checkAlarm takes the same monitor, which Java allows because the lock is
                // reentrant.
                checkAlarm(alarm);
            }
        }
    }

    /**
     * Finds all the triggeredAlarms currently in the System.
     * 
     * @return a <code>TriggeredAlarm[]</code> containing all the triggered alerts. Maybe
     *         <code>null</code> if no triggered alerts exists.
     */
    public final synchronized TriggeredAlarm[] getTriggeredAlarms() {
        // Like the defined list, this returns null rather than an empty array.
        return triggeredAlarms.size() > 0 ? (TriggeredAlarm[]) triggeredAlarms
                .toArray(new TriggeredAlarm[0]) : null;
    }

    /**
     * Finds the triggered alarms currently in the System that match the given entry and account.
     * 
     * @param entry
     *            a <code>BaseEntry</code> to match.
     * @param account
     *            an <code>Account</code> to match.
     * @return the matching triggered alarms, or <code>null</code> if none exist or match.
     */
    public final TriggeredAlarm[] findTriggeredAlarms(final BaseEntry entry, final Account account) {
        return getTriggeredAlarms() == null ? null : filterTriggeredAlarmsByEntry(getInstance()
                .getTriggeredAlarms(), entry, account);
    }

    /**
     * Gets the triggered alert that coincides with the timestamp provided
     *
     * @param id
     *            - the triggered alarm DefinedAlarm id.
     * @param timestamp
     *            - the timestamp.
     * @return the <code>TriggeredAlarm</code> with the specified id and key, or <code>null</code>
     *         if no alarm exists.
     * @throws IllegalArgumentException
     *             if the specified id is negative or if the timestamp is negative.
     */
    public final synchronized TriggeredAlarm getTriggeredAlarm(final int id, final long timestamp) {

        Preconditions.checkTrue(StringPool.get(20770), id >= 0);
        Preconditions.checkTrue(StringPool.get(10289), timestamp >= 0);

        // This fetches the same list that indexOfTriggeredAt reads, so alarms is non-null whenever
        // n is greater than -1.
        ArrayList alarms = (ArrayList) triggeredByKey.get(new Long(timestamp));
        
        int n = indexOfTriggeredAt(id, timestamp);
        
        if (n > -1) {
            return (TriggeredAlarm) alarms.get(n);
        } else {
            return null;
        }

    }

    /**
     * Get all triggered alarms that exists in system regardless of the timestamp.
     * 
     * @return a sorted TriggeredAlarm[], or <code>null</code> if there are none
     */
    public final synchronized TriggeredAlarm[] getAllTriggeredAlarms() {

        // Get the triggered alarms
        ArrayList triggeredAlarms = new ArrayList();
        // Hashtable keys come back in no defined order, which is why the merged result is sorted
        // below.
        Enumeration keys = triggeredByKey.keys();

        while (keys.hasMoreElements()) {
        
            // Every value in the table is an ArrayList of TriggeredAlarm, as put by
            // storeTriggeredAlarm.
            triggeredAlarms.addAll((ArrayList) triggeredByKey.get(keys.nextElement()));
            
        }

        // Create an array
        TriggeredAlarm[] alarms = triggeredAlarms.size() > 0 ? (TriggeredAlarm[]) triggeredAlarms
                .toArray(new TriggeredAlarm[0]) : null;

       // Sort the array
        sortAlarms(alarms);

        // The result is sorted by the natural ordering of TriggeredAlarm, or is null when no
        // timestamp holds an alarm.
        return alarms;
    }

    /**
     * Sort the triggered alarms.
     * 
     * @param triggeredAlarms
     *            an array of triggered alerts to sort.
     */
    public final TriggeredAlarm[] sortAlarms(final TriggeredAlarm[] triggeredAlarms) {

        if (triggeredAlarms != null) {
            // This sorts in place and returns the same array.
            Arrays.sort(triggeredAlarms);
            return triggeredAlarms;

        } else {
            return null;
        }
    }

    /**
     * Gets the <code>TriggeredAlarm</code> with the specified identifier, if any. Note this will
     * get the current triggeredAlarm for the id only.
     *
     * @param id
     *            the DefinedAlarm identifier.
     * @return the <code>TriggeredAlarm</code> with the specified identifier, or <code>null</code>
     *         if no such alert exists.
     * @throws IllegalArgumentException
     *             if the specified id is negative.
     */
    public final synchronized TriggeredAlarm getTriggeredAlarmById(final int id) {

        Preconditions.checkTrue(new StringBuffer().append(StringPool.get(18031)).append(id).toString(),
                id >= 0);

        // This reads only the current list, not the per-timestamp table.
        final int index = indexOfTriggered(id, triggeredAlarms);

        return index >= 0 ? (TriggeredAlarm) triggeredAlarms.get(index) : null;
    }

    /**
     * Writes all the triggered alerts to the archive file of the time range.
     *
     * @param begin
     *            timestamp.
     * @param end
     *            timestamp
     * @throws IllegalArgumentException
     *             if end is less than begin
     * @throws IOException
     *             if there is an error writing to the file
     */
    public final synchronized void archiveTriggeredAlarms(final long begin, final long end) throws IOException {

        // begin may equal end, which gives a one-instant range.
        Preconditions.checkTrue(StringPool.get(20341), end >= begin);

        // The archive name is built from begin and end. loadTriggeredAlarmsBetween and
        // removeStoredAlarm build the same name, so all three must stay in step for an archive to
        // be found or deleted.
        final File file = new File(StringPool.get(11573) + begin + StringPool.get(11585) + end
                + StringPool.get(11587));

        // Archiving writes the current list but does not clear it.
        writeAlarms(file, triggeredAlarms);

    }

    /**
     * Writes the defined alarms to the defined alarms file.
     * 
     * @throws IOException
     *             if there is an error writing to the defined alarms file
     */
    public final synchronized void clearDefinedAlarms() throws IOException {
        // The current defined list is rewritten unchanged, so the file then matches memory.
        writeAlarms(alarmFile, definedAlarms);
    }

    /**
     * Reads the triggered alerts archived for the time range.
     * 
     * @param begin
     *            timestamp
     * @param end
     *            timestamp
     * @return TriggeredAlarm[]
     * @throws IOException
     *             if the archive file does not exist or cannot be read.
     * @throws IllegalArgumentException
     *             if end is less than begin
     */
    public final synchronized TriggeredAlarm[] loadTriggeredAlarmsBetween(final long begin,
            final long end) throws IOException {

        Preconditions.checkTrue(StringPool.get(20341), end >= begin);

        final File file = new File(StringPool.get(11573) + begin + StringPool.get(11585) + end
                + StringPool.get(11587));

        // A missing archive surfaces as FileNotFoundException rather than null.
        return readTriggeredAlarms(file);
    }

    /**
     * Delete all triggered alerts out of the system.
     */
    public final synchronized void deleteTriggeredAlarms() {
        // This clears only the current list. Alerts stored per timestamp are left in place.
        triggeredAlarms.clear();
    }

    /**
     * Delete the triggered alerts that belong to the given account. If the account has no groups
     * all triggered alerts are deleted.
     * 
     * @param account
     *            representing an account with a specified group.
     */
    public final synchronized void deleteTriggeredAlarms(final Account account) {

        Preconditions.checkNotNull(StringPool.get(2765), account);

        // An account with no groups clears the whole current list.
        if (account.getAllowedPaths().length == 0) {
            deleteTriggeredAlarms();
        } else {

            final ArrayList newAlarms = new ArrayList();

            for (int n = 0; n < triggeredAlarms.size(); n++) {

                final TriggeredAlarm triggeredAlarm = (TriggeredAlarm) triggeredAlarms.get(n);

                if (!triggeredAlarm.getDefinition().matchesNotify(account)) { // keep the alerts that
                    // do not belong to the account
                    newAlarms.add(triggeredAlarm);
                }
            }

            // Building a new list and swapping the reference avoids removing from the list while
            // indexing through it.
            triggeredAlarms = newAlarms;
        }
    }

    /**
     * Removes the triggered alert with the specified key.
     * 
     * @param id
     *            of the triggered alarm.
     * @return the delete TriggeredAlert or <code>null</code> if the entry does not exist.
     * @throws IllegalArgumentException
     *             if the specified identifier is negative.
     */
    public final synchronized TriggeredAlarm deleteTriggeredAlarm(final int id) {

        Preconditions.checkTrue(StringPool.get(19740), id >= 0);

        final int index = indexOfTriggered(id, triggeredAlarms);

        if (index >= 0) {

            final TriggeredAlarm alarm = (TriggeredAlarm) triggeredAlarms.get(index);

            triggeredAlarms.remove(index);

            // The defined alarm is told of the change after the alert is taken off the list.
            alarm.getDefinition().register();

            return alarm;
        }

        return null;
    }

    /**
     * Remove the triggered alarms at the specific timestamp.
     * 
     * @param id
     *            of the triggered alarm.
     * @param timestamp
     *            - representing long as milliseconds
     * @return the removed TriggeredAlert or <code>null</code> if the entry does not exist.
     * @throws IllegalArgumentException
     *             if the specified identifier is negative or timestamp is less than zero.
     */
    public final synchronized TriggeredAlarm removeTriggeredAlarmAt(final int id, final long timestamp) {

        Preconditions.checkTrue(StringPool.get(19740), id >= 0);
        Preconditions.checkTrue(StringPool.get(10289), timestamp >= 0);

        int index = indexOfTriggeredAt(id, timestamp);

        if (index == -1) {
            return null;
        } else {

            ArrayList alarms = (ArrayList) triggeredByKey.get(new Long(timestamp));
            
            TriggeredAlarm deleted = (TriggeredAlarm) alarms.remove(index);

            // An emptied list is dropped, so the table never keeps a timestamp key with no alarms.
            if (alarms.size() == 0) {
                triggeredByKey.remove(new Long(timestamp));
            }

            return deleted;
        }
    }

    /**
     * Clear the alarms stored under the given timestamp.
     * 
     * @param timestamp
     *            representing a given time.
     */
    public final synchronized void clearTriggeredAlarmsAt(final long timestamp) {
        Preconditions.checkTrue(StringPool.get(10289), timestamp >= 0);
        // This removes every alarm stored under the key. An absent key is a no-op.
        triggeredByKey.remove(new Long(timestamp));
    }

    /**
     * Utility method to return a filtered list of Defined alarms matching the given account and
     * type. Returns null if none match.
     *
     * @param alarms
     *            array of DefinedAlarms to filter.
     * @param account
     *            an <code>Account</code> to filter the defined alarms with.
     * @param itemType
     *            specified type to use when filtering the items.
     * @return a <code>DefinedAlarm[]</code> that matches the Account and type, otherwise
     *         <code>null</code> if none match.
     */
    public final DefinedAlarm[] filterDefinedAlarms(final DefinedAlarm[] alarms,
            final Account account, final ProbeItemType itemType) {
        // The array class is loaded on first use and cached in a static field. Two threads may
        // both load it, and each stores the same Class object.
        return (DefinedAlarm[]) filterByAll(alarms, account, itemType,
                definedArrayClass == null ? (definedArrayClass = loadClass(StringPool.get(10174)))
                        : definedArrayClass);
    }

    /**
     * Utility method to return a filtered list of Defined alarms matching the given entry and
     * account. Returns null if none match.
     *
     * @param alarms
     *            - the alarms to check.
     * @param target
     *            - the entry to check.
     * @param account
     *            - the account to check.
     * @return DefinedAlarm[] - the matched defined alarms, or <code>null</code> if none match.
     */
    public final DefinedAlarm[] filterDefinedAlarmsByEntry(final DefinedAlarm[] alarms,
            final BaseEntry target, final Account account) {
        return (DefinedAlarm[]) filterByEntryAndAccount(alarms, target, account,
                definedArrayClass == null ? (definedArrayClass = loadClass(StringPool.get(10174)))
                        : definedArrayClass);
    }

    /**
     * Get a list of defined alarms where the key matches.
     * 
     * @param alarms
     *            - the alarms to select.
     * @param entry
     *            - representing an entry as the the target.
     * @return DefinedAlarm[] - the matched defined alarms, or <code>null</code> if none match.
     */
    public final DefinedAlarm[] selectDefinedAlarms(final DefinedAlarm[] alarms,
            final BaseEntry entry) {
        return (DefinedAlarm[]) filterByEntry(alarms, entry, definedArrayClass == null
                ? (definedArrayClass = loadClass(StringPool.get(10174))) : definedArrayClass);
    }

    /**
     * Utility method to return a filtered list of TriggeredAlarm matching the given account and
     * item type.
     * 
     * @param triggeredAlarms
     *            - the alarms to check.
     * @param account
     *            - the account to check.
     * @param itemType
     *            - representing the item type that is used to filter for the matching type.
     * @return TriggeredAlarm[] - the matched triggered alarms, or <code>null</code> if none match.
     */
    public final TriggeredAlarm[] filterTriggeredAlarms(final TriggeredAlarm[] triggeredAlarms,
            final Account account, final ProbeItemType itemType) {
        return (TriggeredAlarm[]) filterByAll(triggeredAlarms, account, itemType,
                triggeredArrayClass == null ? (triggeredArrayClass = loadClass(StringPool.get(9688)))
                        : triggeredArrayClass);
    }

    /**
     * Utility method to return a filtered list of TriggeredAlarm matching the given entry and
     * account.
     * 
     * @param triggeredAlarms
     *            - the alarms to check.
     * @param entry
     *            - represents the item information to match for entries.
     * @param account
     *            - the account to check.
     * @return TriggeredAlarm[] - the matched triggered alarms, or <code>null</code> if none match.
     */
    public final TriggeredAlarm[] filterTriggeredAlarmsByEntry(final TriggeredAlarm[] triggeredAlarms,
            final BaseEntry entry, final Account account) {
        return (TriggeredAlarm[]) filterByEntryAndAccount(triggeredAlarms, entry, account,
                triggeredArrayClass == null ? (triggeredArrayClass = loadClass(StringPool.get(9688)))
                        : triggeredArrayClass);
    }

    /**
     * Get a list of triggered alarms where the key matches.
     * 
     * @param triggeredAlarms
     *            - the alarms to select.
     * @param target
     *            - representing an item as the the target.
     * @return TriggeredAlarm[] - the matched triggered alarms, or <code>null</code> if none match.
     */
    public final TriggeredAlarm[] selectTriggeredAlarms(final TriggeredAlarm[] triggeredAlarms,
            final BaseEntry target) {
        return (TriggeredAlarm[]) filterByEntry(triggeredAlarms, target, triggeredArrayClass == null
                ? (triggeredArrayClass = loadClass(StringPool.get(9688))) : triggeredArrayClass);
    }

    /**
     * Resets all triggered alarms and all defined alarms.
     */
    public final synchronized void reset() {

        // Reset each triggered alarm
        for (int n = 0; n < triggeredAlarms.size(); n++) {
            ((TriggeredAlarm) triggeredAlarms.get(n)).reset();
        }

        // Reset each defined alarm
        for (int n = 0; n < definedAlarms.size(); n++) {
            ((DefinedAlarm) definedAlarms.get(n)).reset();
        }
    }

    /**
     * Loads all the defined alarms from the file, replacing the current ones.
     * 
     * @throws IOException
     *             if there is an error reading from the defined alarms file
     */
    public final void loadDefinedAlarms() throws IOException {

        try {

            // The list is cleared before parsing, so a missing, empty or unparsable file leaves no
            // defined alarms.
            definedAlarms.clear();

            // This local shadows the static field but uses the same name string.
            final File alarmFile = new File(StringPool.get(11599));

            // A zero-length file is treated as "no alarms" rather than as a parse error.
            if (alarmFile.exists() && alarmFile.isFile() && alarmFile.length() > 0) {

                NodeList alarmNodes = null;

                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Both features turn off external entities, so the parser does not fetch entities
                // referenced from the file.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                final DocumentBuilder db = factory.newDocumentBuilder();

                final Document doc = db.parse(StringPool.get(11599));

                alarmNodes = doc.getElementsByTagName(StringPool.get(10365));

                for (int n = 0; n < alarmNodes.getLength(); n++) {

                    try {

                        final DefinedAlarm alarm = new DefinedAlarm(alarmNodes.item(n));

                        definedAlarms.add(alarm);

                        // The counter is raised to the highest loaded id, so ids handed out by
                        // saveDefinedAlarm start above it.
                        reserveAlarmId(alarm.getType());

                    } catch (IllegalArgumentException e) {
                        // A malformed entry is logged and skipped, and the rest still load.
                        Logger.getInstance().info(e.getMessage());
                    }
                }

            }

        } catch (ParserConfigurationException e) {
            Logger.getInstance().info(StringPool.get(11683));
        } catch (SAXException e) {
            Logger.getInstance().info(StringPool.get(11683));
        }
    }

    /**
     * Archives the current list of TriggeredAlerts for the time range, clears the list of
     * TriggeredAlerts and marks all DefinedAlerts as not triggered.
     * 
     * @param begin
     *            timestamp
     * @param end
     *            timestamp
     * @throws IOException
     */
    public final void purgeAlarms(final long begin, final long end) throws IOException {
        // Archiving runs first. If the write throws, nothing is cleared and no flags are reset.
        archiveTriggeredAlarms(begin, end);
        deleteTriggeredAlarms();
        // This loop is not synchronized, unlike the methods it follows.
        for (int n = 0; n < definedAlarms.size(); n++) {
            ((DefinedAlarm) definedAlarms.get(n)).setTriggered(false);
        }
    }

    /**
     * Raises the alarm identifier counter to the given identifier if it is higher.
     *
     * @param key
     *            an identifier in use
     */
    public final void reserveAlarmId(final int key) {
        // The counter only ever rises. Lower or equal ids leave it unchanged.
        if (alarmIdCounter < key) {
            alarmIdCounter = key;
        }
    }

    /**
     * Returns a key for the alarms matching the entry and account: the highest alarm level shifted
     * into the upper bits plus the sum of the sample counts of the matching triggered alarms.
     * 
     * @param entry
     *            representing a given target.
     * 
     * @param account
     *            representing an account that specifies the group in which these entries belongs to.
     * @return int generated key, or -1 if no alarm matches.
     */
    public final int getAlarmKey(final BaseEntry entry, final Account account) {

        // -1 is returned only when neither a defined nor a triggered alarm matches.
        if (!hasDefinedMatch(entry, account) && !hasTriggeredMatch(entry, account)) {
            return -1;
        } else {
            // The level sits above bit 24 and the sample total fills the low 24 bits. For example,
            // level 3 with matching alerts of 4 and 6 samples gives 3 << 24 = 50331648, plus 10,
            // for 50331658. A sample total of 16777216 (2^24) or more carries into the level bits.
            return findTriggeredAlarms(entry, account) == null ? maxCounter(entry,
                    account) << 24 : (maxCounter(entry, account) << 24)
                    + sumSampleCounts(entry, account);
        }
    }

    /**
     * Handles server messages
     *
     * @param event
     *            {@link ProjectEvent}.
     */
    public final void handleEvent(final ProjectEvent event) {

        // Remove the archive file of the time range
        if (ServerMode.QUATERNARY.matchesIgnoreCase(event.getType())) {
            // Only the archive file is deleted here. The alarms in memory are untouched.
            removeStoredAlarm(event);

        } else if (isAlarmMessage(event)) {

            // Store the received triggered alarm
            restoreAlarm(event);
        }
    }

    /**
     * Reconstructs a triggered alarm from a XML message and saves it into the store.
     * 
     * @param event
     *            - project event.
     */
    private void restoreAlarm(final ProjectEvent event) {

        // Only events from elsewhere are stored. Events raised locally are ignored here.
        if (!event.isRemote()) {
            return;
        }

        try {

            // The string from StringPool is prefixed to the payload before parsing.
            final Document document = XmlUtils.parseXml(StringPool.get(7031) + (String) event.getPayload());

            // parse xml
            final NodeList nodes = document.getElementsByTagName(StringPool.get(10216));

            // Only the first matching element is used. If none is present, item(0) returns null
            // and is passed on as null.
            final TriggeredAlarm alert = new TriggeredAlarm(nodes.item(0));

            // The event data bytes are read as a long, and the same value serves as the defined
            // alarm's timestamp and as the store key.
            alert.getDefinition().setCreatedTime(NetAddressUtil.parseBytesToLong(event.getData()));

            storeTriggeredAlarm(alert, NetAddressUtil.parseBytesToLong(event.getData()));

        } catch (IOException e) {
            Logger.getInstance().info(StringPool.get(10222));
        } catch (SAXException e) {
            Logger.getInstance().info(StringPool.get(10222));
        } catch (ParserConfigurationException e) {
            Logger.getInstance().info(StringPool.get(10222));
        }
    }

    /**
     * Removes the archive file of the time range carried by the message.
     * 
     * @param event
     *            - project event.
     */
    private void removeStoredAlarm(final ProjectEvent event) {

        // Unlike restoreAlarm, only locally raised events act here. The payload must be a
        // TimeRange.
        if (!event.isRemote()) {

            final TimeRange range = (TimeRange) event.getPayload();

            final File file = new File(StringPool.get(11573) + range.getStart() + StringPool.get(11585)
                    + range.getEnd() + StringPool.get(11587));

            // A missing file is skipped. The result of delete() is not checked.
            if (file.exists()) {
                file.delete();
            }

        }
    }

    /**
     * Broadcasts the triggered alarm
     * 
     * @param alert
     *            - TriggeredAlarm
     */
    public final void broadcastAlarm(TriggeredAlarm alert) {
        broadcast(alert);
    }

    /**
     * Checks if message is an alert.
     * 
     * @param event
     *            - ProjectEvent.
     * @return boolean - <i>true</i> if the message is an alert.
     */
    private boolean isAlarmMessage(final ProjectEvent event) {

        // Event types are matched exactly and case-sensitively here, unlike the matchesIgnoreCase
        // test in handleEvent.
        if (StringPool.get(11558).equals(event.getType())) {
            return true;
        }

        return false;

    }

    /**
     * Sums the sample counts of the triggered alarms matching the entry and account.
     * 
     * @param entry
     *            a <code>BaseEntry</code> to match.
     * @param account
     *            an <code>Account</code> to match.
     * @return the sum of the sample counts.
     */
    private int sumSampleCounts(final BaseEntry entry, final Account account) {

        final TriggeredAlarm[] result = findTriggeredAlarms(entry, account);

        int sum = 0;

        // A null result from the search gives a sum of 0.
        for (int n = 0; result != null && n < result.length; n++) {
            sum += result[n].sampleCount();
        }

        return sum;
    }

    /**
     * Finds the highest level of the matching defined and triggered alarms.
     * 
     * @param entry
     *            a <code>BaseEntry</code> to match.
     * @param account
     *            an <code>Account</code> to match.
     * @return int the highest level.
     */
    private int maxCounter(final BaseEntry entry, final Account account) {
        // Both levels are floored at 0, so the result is never negative.
        return maxDefinedLevel(entry, account) > maxTriggeredLevel(entry, account)
                ? maxDefinedLevel(entry, account) : maxTriggeredLevel(entry, account);
    }

    /**
     * Returns <code>true</code> if any triggered alarm matches the specified entry and account.
     * 
     * @param entry
     *            a <code>BaseEntry</code>.
     * @param account
     *            an <code>Account</code>.
     * @return <code>boolean</code> - <code>true</code> if a triggered alarm matches, otherwise
     *         <code>false</code>
     */
    private boolean hasTriggeredMatch(final BaseEntry entry, final Account account) {

        // This returns false early, so filtering never receives a null array, which it would
        // reject.
        if (getTriggeredAlarms() == null) {
            return false;

        } else {

            final TriggeredAlarm[] result = filterTriggeredAlarmsByEntry(getTriggeredAlarms(), entry, account);

            return result == null ? false : true;
        }
    }

    /**
     * Returns <code>true</code> if any defined alarm matches the specified entry and account.
     * 
     * @param entry
     *            a <code>BaseEntry</code>.
     * @param account
     *            an <code>Account</code>.
     * @return <code>boolean</code> - <code>true</code> if a defined alarm matches, otherwise
     *         <code>false</code>
     */
    private boolean hasDefinedMatch(final BaseEntry entry, final Account account) {

        if (getDefinedAlarms() == null) {
            return false;

        } else {

            final DefinedAlarm[] result = filterDefinedAlarmsByEntry(getDefinedAlarms(), entry, account);
            return result == null ? false : true;

        }
    }

    /**
     * Finds the highest level of the defined alarms matching the entry and account.
     * 
     * @param entry
     *            a <code>BaseEntry</code> for the entry to check.
     * @param account
     *            an <code>Account</code>.
     * @return the highest level, or 0 if none match.
     */
    private int maxDefinedLevel(final BaseEntry entry, final Account account) {

        // findDefinedAlarms already filters by entry and account. Filtering again with the same
        // arguments yields the same set.
        DefinedAlarm[] alarms = findDefinedAlarms(entry, account);

        final DefinedAlarm[] result = alarms != null ? filterDefinedAlarmsByEntry(alarms, entry, account) : null;

        int found = 0;

        for (int n = 0; result != null && n < result.length; n++) {

            // Levels of 0 or below never raise the result above 0.
            if (result[n].getLevel() > found) {
                found = result[n].getLevel();
            }

        }

        return found;

    }

    /**
     * Finds the highest level of the defined alarms behind the triggered alarms matching the entry
     * and account.
     * 
     * @param entry
     *            a <code>BaseEntry</code> for the entry to check.
     * @param account
     *            an <code>Account</code> for the entry to check.
     * @return the highest level, or 0 if none match.
     */
    private int maxTriggeredLevel(final BaseEntry entry, final Account account) {

        final TriggeredAlarm[] alarms = findTriggeredAlarms(entry, account);

        final TriggeredAlarm[] result = alarms != null ? filterTriggeredAlarmsByEntry(alarms, entry, account) : null;

        int found = 0;

        for (int n = 0; result != null && n < result.length; n++) {

            if (result[n].getDefinition().getLevel() > found) {
                found = result[n].getDefinition().getLevel();
            }
        }

        return found;
    }

    /**
     * Check the given value is within the range for the specified defined alarm.
     * 
     * @param alarm
     *            the DefinedAlarm to check.
     * @param value
     *            the value to check.
     */
    private void checkRange(final DefinedAlarm alarm, final long value) {

        // A high alarm (mode 1) must not lie below the low limit, and any other mode, a low
        // alarm, must not lie above the high limit.
        if (1 == alarm.getThresholdMode()) {
            checkLowLimit(alarm, value);

        } else {
            checkHighLimit(alarm, value);
        }
    }

    /**
     * Throws if the value is above the high limit of the alarm, converted by its unit if
     * convertible.
     * 
     * @param alarm
     *            the DefinedAlarm to check.
     * @param value
     *            the value to check.
     */
    private void checkHighLimit(final DefinedAlarm alarm, final long value) {

        double limit = alarm.getHighThreshold();

        // When the unit is convertible, the limit is converted before comparing. Otherwise the raw
        // limit is used.
        if (alarm.getUpperMode().isSizeUnit()) {
            limit = alarm.getUpperMode().toBaseUnit(alarm.getHighThreshold());
        }

        // The long value is widened to double for the comparison, and equality with the limit
        // passes.
        if (value > limit) {
            throw new IllegalArgumentException(StringPool.get(17918));
        }
    }

    /**
     * Throws if the value is below the low limit of the alarm, converted by its unit if
     * convertible.
     * 
     * @param alarm
     *            the DefinedAlarm to check.
     * @param value
     *            the value to check.
     */
    private void checkLowLimit(final DefinedAlarm alarm, final long value) {

        double limit = alarm.getLowThreshold();

        if (alarm.getLowMode().isSizeUnit()) {
            limit = alarm.getLowMode().toBaseUnit(alarm.getLowThreshold());
        }

        // Equality with the low limit passes. Only values strictly below it throw.
        if (value < limit) {
            throw new IllegalArgumentException(StringPool.get(17972));
        }
    }

    /**
     * Triggers the alarm if the value of the entry reaches the low limit and no active triggered
     * alert exists for it.
     * 
     * @param alarm
     *            the DefinedAlarm to check.
     */
    private void checkValueAlarm(final DefinedAlarm alarm, final BaseEntry entry) {

        double limit = alarm.getLowThreshold();

        if (alarm.getLowMode().isSizeUnit()) {
            limit = alarm.getLowMode().toBaseUnit(alarm.getLowThreshold());
        }

        // Value alarms fire at or above the low limit, whatever the trigger type.
        if (entry.getCounter(alarm.getPort()) >= limit) {

            final int index = indexOfTriggered(alarm.getType(), triggeredAlarms);

            // Trigger the alarm if DefinedAlarm has not triggered and no current triggered alert
            // exists for this DefinedAlarm or the existing one is cleared.
            if (!alarm.triggered() && (index == -1
                    || ((TriggeredAlarm) triggeredAlarms.get(index)).needsRefresh())) {
                triggerAlarm(alarm, entry.getCounter(alarm.getPort()));
            }
        }
    }

    /**
     * Check the alert state of the given defined alarm using the difference between the current
     * counter and the last stored counter.
     * 
     * @param alarm
     *            the DefinedAlarm to check.
     */
    private void checkAlarmState(final DefinedAlarm alarm, final BaseEntry entry) {

        final long current = entry.getCounter(alarm.getPort());

        long difference = 0;

        // A last counter of -1 means no earlier reading, so the first check sees a difference of
        // 0.
        if (alarm.getLastValue() > -1) {
            difference = current - alarm.getLastValue();
        }

        // Get position in array if exists
        final int index = indexOfTriggered(alarm.getType(), triggeredAlarms);

        if (0 == alarm.getThresholdMode() && alarm.isLowExceeded(difference)) {

            // A low alarm fires again only when no current alert exists or it has been re-armed,
            // and firing clears the re-arm flag.
            if (index == -1 || alarm.isLowTriggered()) {
                triggerAlarm(alarm, difference);
                alarm.setLowTriggered(false);
            }

        } else if (1 == alarm.getThresholdMode() && alarm.isHighExceeded(difference)) {

            // The high path also requires the high side to be enabled.
            if (alarm.isEnabled() && (index == -1 || alarm.isHighTriggered())) {
                triggerAlarm(alarm, difference);
                alarm.setHighTriggered(false);
            }
        }

        // Always store the counter;
        alarm.update(current);

    }

    /**
     * Gets the index of a <code>DefinedAlarm</code> with the specified identifier, if any. If no
     * such alert exists, the method returns -1.
     *
     * @param id
     *            the entry identifier.
     * @return the index the defined alarm, or -1 if no such alert exists.
     */
    private int indexOfDefined(final int id) {
        DefinedAlarm alarm;
        for (int n = 0; n < definedAlarms.size(); n++) {
            alarm = (DefinedAlarm) definedAlarms.get(n);
            // Ids are compared with ==, and the first match wins.
            if (id == alarm.getType()) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Gets the index of an <code>TriggeredAlarm</code> with the specified identifier, if any. If no
     * such alert exists, the method returns -1.
     *
     * @param id
     *            the entry identifier.
     * @return the index the triggered alarm, or -1 if no such alert exists.
     */
    private int indexOfTriggered(final int id, final ArrayList alarms) {
        TriggeredAlarm alert;
        for (int n = 0; n < alarms.size(); n++) {
            alert = (TriggeredAlarm) alarms.get(n);
            // Triggered alerts are matched by the id of their defined alarm, not by an id of their
            // own.
            if (id == alert.getDefinition().getType()) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Gets the index of an <code>TriggeredAlarm</code> with the specified identifier stored under
     * the timestamp, if any. If no such alert exists, the method returns -1.
     *
     * @param id
     *            the entry identifier.
     * @return the index the triggered alarm, or -1 if no such alert exists.
     */
    private int indexOfTriggeredAt(final int id, final long timestamp) {
        
        ArrayList alarms = (ArrayList) triggeredByKey.get(new Long(timestamp));

        if (alarms == null) {
            return -1;
        } else {
            return indexOfTriggered(id, alarms);
        }
    }

    /**
     * Returns the current identifier counter and increments it.
     *
     * @return the counter before the increment.
     */
    private int nextAlarmId() {
        // Post-increment: a counter of 4 returns 4 and leaves 5.
        return alarmIdCounter++;
    }

    /**
     * Filters the entries by account and item type. Triggered alarms are tested through their
     * defined alarms.
     * 
     * @param entries
     *            the entries to filter.
     * @param account
     *            the account to use for filtering.
     * @param itemType
     *            the type to use for filtering.
     * @param arrayClass
     *            the class of the result array.
     * @return the filtered entries.
     * @throws IllegalArgumentException
     *             if the specified entry array is <code>null</code>.
     */
    private Object[] filterByAll(final Object[] entries, final Account account,
            final ProbeItemType itemType, final Class arrayClass) {

        // A null array throws. An empty array yields null.
        Preconditions.checkNotNull(StringPool.get(20329), entries);

        // An account lacking the general alarm permission sees nothing, whatever the type.
        if (account != null && !isValidTarget(account)) {
            return null;
        }

        if (account == null) {

            return filterByType(entries, itemType, arrayClass);

        } else {

            final ArrayList result = new ArrayList();

            DefinedAlarm alarm;

            for (int n = 0; n < entries.length; n++) {

                // Entries must be DefinedAlarm or TriggeredAlarm. Anything else fails the cast.
                alarm = entries[n] instanceof DefinedAlarm ? (DefinedAlarm) entries[n]
                        : ((TriggeredAlarm) entries[n]).getDefinition();

                // A null itemType matches every type.
                if (((account == null) || (alarm.matchesNotify(account) && hasItemTypePermission(account, alarm)))
                        && (itemType == null || alarm.getTarget() == itemType)) {
                    result.add(entries[n]);
                }
            }

            // The result array is built with the class supplied, so callers can cast it to
            // DefinedAlarm[] or TriggeredAlarm[]. An empty result returns null.
            return result.size() > 0 ? result.toArray((Object[]) Array.newInstance(arrayClass, 0))
                    : null;
        }
    }

    /**
     * Filters the entries by item type. Triggered alarms are tested through their defined alarms.
     * 
     * @param entries
     *            the entries to filter.
     * @param itemType
     *            the type to use for filtering.
     * @param arrayClass
     *            the class of the result array.
     * @return the filtered entries.
     * @throws IllegalArgumentException
     *             if the specified entry array is <code>null</code>.
     */
    private Object[] filterByType(final Object[] entries, final ProbeItemType itemType,
            final Class arrayClass) {

        Preconditions.checkNotNull(StringPool.get(20329), entries);

        final ArrayList result = new ArrayList();

        DefinedAlarm alarm;

        for (int n = 0; n < entries.length; n++) {

            alarm = entries[n] instanceof DefinedAlarm ? (DefinedAlarm) entries[n]
                    : ((TriggeredAlarm) entries[n]).getDefinition();

            if (itemType == null || alarm.getTarget() == itemType) {
                result.add(entries[n]);
            }
        }

        return result.size() > 0 ? result.toArray((Object[]) Array.newInstance(arrayClass, 0))
                : null;
    }

    /**
     * Filters the entries by target and account. Triggered alarms are tested through their
     * defined alarms.
     * 
     * @param entries
     *            the entries to filter.
     * @param target
     *            the target to use for filtering.
     * @param account
     *            the account to use for filtering.
     * @param arrayClass
     *            the class of the result array.
     * @return the filtered entries.
     * @throws IllegalArgumentException
     *             if the specified entry array is <code>null</code>.
     */
    private Object[] filterByEntryAndAccount(final Object[] entries, final BaseEntry target,
            final Account account, final Class arrayClass) {

        Preconditions.checkNotNull(StringPool.get(9732), entries);

        if (account != null && !isValidTarget(account)) {
            return null;
        }

        if (account == null) {

            // With no account, only the entry is used. A null target then keeps everything.
            return filterByEntry(entries, target, arrayClass);

        } else if (target == null) {

            // filter by account only
            return filterByAccount(entries, account, arrayClass);

        } else {

            // filter all.
            final ArrayList result = new ArrayList();

            DefinedAlarm alarm;

            for (int n = 0; entries != null && n < entries.length; n++) {

                alarm = entries[n] instanceof DefinedAlarm ? (DefinedAlarm) entries[n]
                        : ((TriggeredAlarm) entries[n]).getDefinition();

                // All of these must hold: the three keys match, the account owns the alarm and
                // holds the type permission, and the item type equals the target's type.
                if ((target == null)
                        || (matchesKey(alarm, target) && alarm.matchesNotify(account)
                                && hasItemTypePermission(account, alarm)
                                && alarm.getTarget() == ProbeItemType.fromValue(target))) {
                    result.add(entries[n]);
                }
            }

            return result.size() > 0 ? result.toArray((Object[]) Array.newInstance(arrayClass, 0))
                    : null;
        }
    }

    /**
     * Filters the entries by account. Triggered alarms are tested through their defined alarms.
     * 
     * @param entries
     *            the entries to filter.
     * @param account
     *            the account to use for filtering.
     * @param arrayClass
     *            the class of the result array.
     * @return the filtered entries.
     * @throws IllegalArgumentException
     *             if the specified entry array is <code>null</code>.
     */
    private Object[] filterByAccount(final Object[] entries, final Account account,
            final Class arrayClass) {

        Preconditions.checkNotNull(StringPool.get(9732), entries);

        final ArrayList result = new ArrayList();

        DefinedAlarm alarm;

        for (int n = 0; entries != null && n < entries.length; n++) {

            alarm = entries[n] instanceof DefinedAlarm ? (DefinedAlarm) entries[n]
                    : ((TriggeredAlarm) entries[n]).getDefinition();

            // The type permission is required in addition to group membership.
            if ((account == null) || (alarm.matchesNotify(account) && hasItemTypePermission(account, alarm))) {
                result.add(entries[n]);
            }
        }

        return result.size() > 0 ? result.toArray((Object[]) Array.newInstance(arrayClass, 0))
                : null;
    }

    /**
     * Filters the entries by target. Triggered alarms are tested through their defined alarms.
     * 
     * @param alarms
     *            the entries to filter.
     * @param target
     *            the target to use for filtering.
     * @param arrayClass
     *            the class of the result array.
     * @return the filtered entries.
     * @throws IllegalArgumentException
     *             if the specified entry array is <code>null</code>.
     */
    private Object[] filterByEntry(final Object[] alarms, final BaseEntry target,
            final Class arrayClass) {

        Preconditions.checkNotNull(StringPool.get(9732), alarms);

        final ArrayList result = new ArrayList();

        DefinedAlarm alarm;

        for (int n = 0; alarms != null && n < alarms.length; n++) {

            alarm = alarms[n] instanceof DefinedAlarm ? (DefinedAlarm) alarms[n]
                    : ((TriggeredAlarm) alarms[n]).getDefinition();

            // A null target keeps every entry.
            if ((target == null)
                    || (matchesKey(alarm, target) && alarm.getTarget() == ProbeItemType.fromValue(target))) {
                result.add(alarms[n]);
            }
        }

        return result.size() > 0 ? result.toArray((Object[]) Array.newInstance(arrayClass, 0))
                : null;
    }

    /**
     * Stores the alarms to an XML file.
     *
     * @param file
     *            - representing the file with which the alerts are to be stored
     * @param alarms
     *            - list of alarms.
     * @throws IOException
     *             if an I/O related error occurred during the operation
     */
    private void writeAlarms(File file, ArrayList alarms) throws IOException {

        FileOutputStream fos = null;

        try {

            // Opening the stream truncates any existing file, so a failed write can leave it
            // partial.
            fos = new FileOutputStream(file);

            // Layout: the header string, a newline, the opening string, one described element per
            // line, then the closing string.
            NumberWriter.writeString(StringPool.get(6250), fos);
            fos.write('\n');

            // Write each element on its own line.
            NumberWriter.writeString(StringPool.get(19791), fos);

            for (int n = 0; n < alarms.size(); n++) {

                // Every element must implement Describable.
                String elementString = ((Describable) alarms.get(n)).describe();
                NumberWriter.writeString(elementString, fos);
                fos.write('\n');

            }

            NumberWriter.writeString(StringPool.get(19801), fos);

        } finally {

            // The stream is closed even when writing throws. A close failure propagates as
            // IOException.
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Parse the given file and return the triggered alarms in it.
     *
     * @param file
     * @return TriggeredAlarm[] - array of saved TriggeredAlarm, or <code>null</code> if none.
     * @throws IOException
     *             if the file does not exist or cannot be read.
     */
    private TriggeredAlarm[] readTriggeredAlarms(final File file) throws IOException {

        // A missing path, or a path that is not a file, throws. An existing empty file returns
        // null.
        if (file.exists() && file.isFile()) {

            final ArrayList result = new ArrayList();

            try {

                if (file.length() > 0) {

                    NodeList elementNodes = null;

                    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    final DocumentBuilder db = factory.newDocumentBuilder();

                    // parse xml
                    final Document doc = db.parse(file);

                    elementNodes = doc.getElementsByTagName(StringPool.get(10216));

                    for (int n = 0; n < elementNodes.getLength(); n++) {

                        try {

                            result.add(new TriggeredAlarm(elementNodes.item(n)));

                        } catch (IllegalArgumentException e) {
                            // A malformed element is logged and skipped.
                            Logger.getInstance().info(e.getMessage());
                        }
                    }
                }

            } catch (ParserConfigurationException e) {
                // A parse failure is only logged. Elements read before the failure are kept and
                // the result is returned as usual.
                Logger.getInstance().info(StringPool.get(20371) + file);
            } catch (SAXException e) {
                Logger.getInstance().info(StringPool.get(20371) + file);
            }

            return result.size() > 0 ? (TriggeredAlarm[]) result.toArray(new TriggeredAlarm[0])
                    : null;

        } else {
            throw new FileNotFoundException(file + StringPool.get(6501));
        }
    }

    /**
     * Tests if an <code>Account</code> has the permission for the item type of the alarm.
     *
     * @param account
     *            an <code>Account</code>.
     * @param alert
     *            the <code>DefinedAlarm</code> whose item type is checked.
     * @return true if the account has the permission, false otherwise.
     */
    private boolean hasItemTypePermission(final Account account, final DefinedAlarm alert) {

        // The permission name is a fixed prefix followed by the item type's enum name.
        return account.isAllowed(new StringBuffer().append(StringPool.get(10149))
                .append(alert.getTarget().name()).toString());
    }

    /**
     * Checks if a <code> DefinedAlarm </code> matches a particular <code> BaseEntry </code>.
     *
     * @param alarm
     *            as a <code> DefinedAlarm </code>
     * @param entry
     *            as an <code> BaseEntry </code> to match the defined alarm keys with.
     * @return a <code> Boolean </code> based on the matching of key.
     */
    private boolean matchesKey(final DefinedAlarm alarm, final BaseEntry entry) {
        // All three keys must match for the alarm to apply to the entry.
        return alarm.getFrom() == entry.getSourceAddressKey() && alarm.getTo() == entry.getDestAddress()
                && alarm.getTimestamp() == entry.getAddress();
    }

    /**
     * Checks whether the account has the permission needed to see alarms at all.
     * 
     * @param account
     *            the <code> Account </code> to test.
     * @return true if the account has the permission.
     */
    private boolean isValidTarget(final Account account) {
        return account.isAllowed(StringPool.get(10161));
    }

    /**
     * Sends the triggered alarm as a server message; send errors are ignored.
     * 
     * @param alarm
     *            - TriggeredAlarm.
     */
    private void broadcast(final TriggeredAlarm alarm) {

        try {
            // A send failure is dropped silently, and the caller is not told.
            ServerSession.getInstance().post(
                    new ProjectEvent(StringPool.get(11558), alarm.describe()));

        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Resolves the value based on the unit of the defined alarm's trigger type.
     * 
     * @param alarm
     *            - the current TriggeredAlarm.
     * @return double - current value.
     */
    private double resolveValue(final TriggeredAlarm alarm) {

        final DefinedAlarm def = alarm.getDefinition();
        // Trigger type 0 converts with the low unit. Any other type uses the high unit.
        final MeasureUnit unit = def.getThresholdMode() == 0 ? def.getLowMode()
                : def.getUpperMode();

        return unit.isSizeUnit() ? unit.toBaseUnit(alarm.lastValue()) : alarm.lastValue();
    }

    /**
     * Access the worker for the watchdog
     *
     * @return Thread - worker
     */
    static final Thread getWorker(AlarmStore alarmStore) {
        return alarmStore.worker;
    }

    // Array classes loaded on first use for the typed filter results.

    static Class definedArrayClass;
    static Class triggeredArrayClass;

    private static final Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, with the original exception kept as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
