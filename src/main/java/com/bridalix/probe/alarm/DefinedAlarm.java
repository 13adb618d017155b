package com.bridalix.probe.alarm;

import app.archive.Account;

import app.metrics.BaseEntry;
import app.metrics.MeterRegistry;

import app.strings.StringTable;

import app.util.Describable;
import app.util.Preconditions;

import streamutil.NumberWriter;

import com.bridalix.probe.net.Ipv4Packet;
import com.bridalix.probe.net.MacFrame;
import com.bridalix.probe.net.Packet;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NetAddressUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class <code>DefinedAlarm</code> represents a defined alarm that
 * is used to signal events of potential interest in the system.
 * 
 * An alarm is defined as one or more actions in response 
 * to a certain type of probe item entry. The actions are implementations
 * of the <code>AlarmAction</code> interface.
 * <p>
 * The <code>triggered() </code> method returns whether the alarm
 * has been triggered.
 * 
 * @see AlarmAction
 */
public class DefinedAlarm implements Describable {
    private int type = -1;
    private ProbeItemType target;
    private long from;
    private long to;
    private long timestamp;
    private int port;
    private double highThreshold = Long.MAX_VALUE;
    private double lowThreshold = 0;
    private int intervalSeconds = 1;
    private MeasureUnit upperMode = MeasureUnit.COUNT;
    private MeasureUnit lowMode = MeasureUnit.COUNT;
    private String description = "";
    private int level = 0;
    private boolean enabled = false;
    private int thresholdMode = 0;
    private int notifyLevel = 0;
    private long createdTime = -1;

    private boolean highTriggered;
    private boolean lowTriggered;
    private boolean reachedLimit = false;
    private double minimumSample = 0;
    private long lastValue = -1;
    private long lastTime = System.currentTimeMillis();
    private boolean triggered = false;

    private static NumberFormat numberFormat;

    static {
        numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(10);
    }

    private ArrayList actions = new ArrayList();

    static Class emailActionClass;
    static Class programActionClass;

    /**
     * Create a new alarm for the specified type of probe item.
     * 
     * @param target the type of probe item that this alarm refers to.
     * @param from the source host address.
     * @param to the destination host address.
     * @param timestamp the timestamp that the alarm refers to.
     * @param port the port number.
     */
    public DefinedAlarm(ProbeItemType target, long from, long to, long timestamp, int port) {
        // A null target is rejected here, before any field is set or register() is called, because
        // register() looks up the registry entry by target.name().
        Preconditions.checkNotNull(StringTable.get(21005), target);
        this.target = target;
        this.from = from;
        this.to = to;
        this.timestamp = timestamp;
        this.port = port;
        this.createdTime = NetAddressUtil.getLocalAddress();
        register();

    }

    /**
     * Create a defined alarm from a XML definition.
     * @param node an XML document node pointing to an alarm definition.
     */
    public DefinedAlarm(Node node) {
        // Parse the alarm values
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            // The actions element is handled by readActions and is never passed to setField.
            // Parsed actions are appended, so duplicate IDs from XML are not merged the way
            // addAction merges them.
            if (StringTable.get(10419).equalsIgnoreCase(child.getNodeName())) {
                readActions(child);
            } else if (child.getChildNodes() == null || child.getChildNodes().getLength() !=1) {
                // Missing field
                setField(child.getNodeName(), null);
            } else {
                // Only an element with exactly one child node has its value read. An empty or
                // multi-child element goes through the null branch above, and setField may then
                // throw for numeric fields.
                setField(child.getNodeName(), child.getChildNodes().item(0).getNodeValue());
            }
        }
        // -1 is the "not set" marker. It is replaced only when no createdTime element in the XML
        // changed it, so a parsed value, including 0, is kept.
        this.createdTime = this.createdTime == -1 ? NetAddressUtil.getLocalAddress() : this.createdTime;
        register();
    }

    protected final void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the type of the alarm.
     * @return The type of the alarm.
     */
    public final int getType() {
        return type;
    }

    /**
     * Returns the type of probe item that this alarm refers to.
     * @return the type of probe item that this alarm refers to.
     */
    public final ProbeItemType getTarget() {
        return target;
    }

    /**
     * Returns the source host address.
     * @return the source host address.
     */
    public final long getFrom() {
        return from;
    }

    /**
     * Sets the source host address: a slave's alarm is tagged with the slave's address.
     * @param key the source host address.
     */
    public final void setSourceKey(long key) {
        this.from = key;
    }

    /**
     * Returns the source host address as a String. The format is
     * the String representation of a IPv4 address, MAC address or a
     * plain integer value, depending on the target.
     * @return the source host address as a String.
     */
    public final String getFromText() {
        // URL is also listed in the FILE branch below, but this earlier test catches it first, so
        // for URL the address is always formatted as IPv4.
        if (target == ProbeItemType.MEMORY || target == ProbeItemType.DISK
                || target == ProbeItemType.NETWORK
                || target ==  ProbeItemType.THREAD
                || ProbeItemType.URL == target) {
            return Ipv4Packet.toIpString(from);
        } else if (target == ProbeItemType.PROCESS || target == ProbeItemType.SERVICE) {
            return MacFrame.formatMac(from);
        } else if (target == ProbeItemType.FILE || target == ProbeItemType.URL) {
            return String.valueOf(from);
        }
        return "";
    }

    /**
     * Returns the destination host address.
     * @return the destination host address.
     */
    public final long getTo() {
        return to;
    }

    /**
     * Returns the destination host address as a String. The format is
     * the String representation of a IPv4 address or MAC address,
     * depending on the target.
     * @return the destination host address as a String.
     */
    public final String getToText() {
        if (target == ProbeItemType.DISK || target == ProbeItemType.THREAD) {
            return Ipv4Packet.toIpString(to);
        } else if (target == ProbeItemType.SERVICE) {
            return MacFrame.formatMac(to);
        }
        return "";
    }

    /**
     * Returns the timestamp that the alarm refers to.
     * @return the timestamp that the alarm refers to.
     */
    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the timestamp as a String.
     * @return the timestamp that the alarm refers to (for the CPU, NETWORK and THREAD).
     */
    public final String getTimestampText() {
        if (target != ProbeItemType.CPU && target != ProbeItemType.NETWORK
                && target != ProbeItemType.THREAD) {
            return "";
        }
        // Only CPU, NETWORK and THREAD targets get a text form. For every other target the
        // timestamp is shown as an empty string.
        return Packet.toPathString(timestamp);
    }

    /**
     * Returns the port number.
     * @return the port number.
     */
    public final int getPort() {
        return port;
    }

    /**
     * Sets the high threshold at which the alarm should be triggered.
     * @param d the high threshold.
     */
    public final void setHighThreshold(double d) {
        // The value must be strictly positive. The XML constructor assigns highThreshold directly
        // and does not apply this check.
        Preconditions.checkTrue(StringTable.get(20983), d > 0);
        this.highThreshold = d;
    }

    /**
     * Returns the high threshold value for the alarm.
     * @return the high threshold value for the alarm.
     */
    public final double getHighThreshold() {
        return highThreshold;
    }

    /**
     * Sets the low threshold at which the alarm should be triggered.
     * @param d the low threshold.
     */
    public final void setLowThreshold(double d) {
        // Zero is allowed here, unlike the high threshold. The value is also copied into
        // minimumSample, so a later setMinimumSample call replaces it.
        Preconditions.checkTrue(StringTable.get(20926), d >= 0);
        this.lowThreshold = d;
        setMinimumSample(this.lowThreshold);
    }
    
    /**
     * Returns the low threshold value for the alarm.
     * @return the low threshold value for the alarm.
     */
    public final double getLowThreshold() {
        return lowThreshold;
    }

    /**
     * Sets the mode of the alarm.
     * @param mode the mode of the alarm.
     */
    public final void setThresholdMode(int mode) {
        // Mode 0 selects the low threshold and low unit, and mode 1 selects the high ones, as in
        // AlarmStore.checkAlarmState.
        Preconditions.checkTrue(StringTable.get(20848), mode == 0 || mode == 1);
        this.thresholdMode = mode;
    }

    /**
     * Returns the mode of the alarm.
     * @return the mode of the alarm.
     */
    public final int getThresholdMode() {
        return thresholdMode;
    }
    /**
     * Sets the interval in between each action as well as the timespan on which
     * values should be evaluated.
     *
     * @param seconds the interval in seconds, between some of the actions.
     */
    public final void setIntervalSeconds(int seconds) {
        // Zero is rejected because the interval is used as a divisor in rate calculations and is
        // multiplied by 1000 in isIntervalElapsed.
        Preconditions.checkTrue(StringTable.get(20899), seconds > 0);
        this.intervalSeconds = seconds;
    }

    /**
     * Returns the interval when some of the actions are taken.
     * @return the interval when some of the actions are taken.
     */
    public final int getIntervalSeconds() {
        return intervalSeconds;
    }

    /**
     * Sets the mode for the measure unit of the alarm.
     * @param mode the mode for the measure unit of the aproperty.
     */
    public final void setUpperMode(MeasureUnit mode) {
        Preconditions.checkNotNull(StringTable.get(20970), mode);
        this.upperMode = mode;
    }

    /**
     * Returns the mode for the measure unit of the aproperty.
     * @return the mode for the measure unit of the aproperty.
     */
    public final MeasureUnit getUpperMode() {
        return this.upperMode;
    }

    /**
     * Sets the mode for the measure unit of the alarm.
     * @param mode the mode for the measure unit of the aproperty.
     */
    public final void setLowMode(MeasureUnit mode) {
        Preconditions.checkNotNull(StringTable.get(20970), mode);
        this.lowMode = mode;
    }

    /**
     * Returns the mode for the measure unit of the aproperty.
     * @return the mode for the measure unit of the aproperty.
     */
    public final MeasureUnit getLowMode() {
        return this.lowMode;
    }

    /**
     * Sets the description of the alarm.
     * @param description the description of the alarm.
     */
    public final void setDescription(String description) {
        // A null or blank description is stored as "". getDescription therefore never returns
        // null, and non-blank text is stored trimmed.
        this.description = "";
        if (!Preconditions.isBlank(description)) {
            this.description = description.trim();
        }
    }

    /**
     * Returns the description of the alarm.
     * @return the description of the alarm.
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Sets the level of the alarm.
     * @param l to level of the alarm.
     */
    public final void setLevel(int l) {
        // The level accepts 0 through 3 inclusive.
        Preconditions.checkTrue(StringTable.get(20882), l >= 0 && l <= 3);
        level = l;
    }

    /**
     * Returns the level of the alarm.
     *
     * @return the level of the alarm.
     */
    public final int getLevel() {
        return level;
    }

    /**
     * Sets whether the alarm is enabled or not.
     * <p>
     * This setting is per default <false>.
     * @param b true if the alarm is enabled, otherwise false.
     */
    public final void setEnabled(boolean b) {
        enabled = b;
    }

    /**
     * Returns whether the alarm is enabled or not.
     * @return true if the alarm is enabled, otherwise false.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the alarm notifyLevel. This specifies what kinds of values
     * that will trigger the alarm.
     * @param notifyLevel
     */
    public final void setNotifyLevel(int notifyLevel) {
        // The notify level accepts 0 through 2 inclusive. The rejected value is appended to the
        // message.
        Preconditions.checkTrue(StringTable.get(20861) + notifyLevel, notifyLevel >= 0 && notifyLevel <= 2);
        this.notifyLevel = notifyLevel;
    }

    /**
     * Returns the alarm notifyLevel.
     * @return the alarm notifyLevel.
     */
    public final int getNotifyLevel() {
        return notifyLevel;
    }

    public final void setTriggered(boolean b) {
        this.triggered = b;
    }

    /**
     * Returns true if this alarm has been triggered, otherwise false.
     * @return true if this alarm has been triggered, otherwise false.
     */
    public final boolean triggered() {
        return triggered;
    }

    /*
     * Register this alarm with the measure registry.
     */
    public final void register() {
        // The registry entry is looked up by the target name and the from/to/timestamp key. When
        // an entry exists its serial is advanced. A missing entry is ignored.
        String targetType = getTarget().name();
        BaseEntry entry = MeterRegistry.getInstance()
                .getItem(targetType)
                .getEntry(getFrom(), getTo(), getTimestamp());
        if(entry != null) {
            entry.nextSerial();
        }
    }

    /**
     * Adds the specified action to this alarm.
     * @param action the action to add to this alarm.
     */
    public final void addAction(AlarmAction action) {
        Preconditions.checkNotNull(StringTable.get(19882), action);
        // Action IDs are unique within this alarm: adding an action with an existing ID replaces
        // it in place and keeps its position.
        int actionIndex = indexOfAction(action.getId());
        if (actionIndex >= 0) {
            actions.set(actionIndex, action);
        } else {
            actions.add(action);
        }
    }

    /**
     * Returns the actions that should be taken when the alarm is triggered.
     * @return an array of triggered actions.
     */
    public final AlarmAction[] getActions() {
        // The returned array is a new array, so callers can iterate it while actions are added or
        // removed.
        return (AlarmAction[])actions.toArray(new AlarmAction[0]);
    }

    /**
     * Returns all defined email actions for this alarm, or null if none exist.
     * @return all defined email actions for this alarm, or null if none exist.
     */
    public final EmailAlarmAction[] getEmailActions() {
        return (EmailAlarmAction[])selectActionsByType(getActions(), AlarmAction.EMAIL_TYPE,
                getEmailActionClass());
    }

    /**
     * Returns all defined program actions for this alarm, or null if none exist.
     * @return all defined program actions for this alarm, or null if none exist.
     */
    public final ProgramAlarmAction[] getProgramActions() {
        return (ProgramAlarmAction[])selectActionsByType(getActions(), AlarmAction.PROGRAM_TYPE,
                getProgramActionClass());
    }

    /**
     * Returns the alarm action of the given id.
     * @param actionId the action ID.
     * @return the alarm action of the given ID, or null if no action with the specified ID  was found.
     */
    public final AlarmAction getAction(int actionId) {
        int actionIndex = indexOfAction(actionId);
        return actionIndex >= 0 ? (AlarmAction)actions.get(actionIndex) : null;
    }

    /**
     * Removes the action with the specified ID from this alarm.
     * @param actionId
     */
    public final void removeAction(int actionId) {
        int index = indexOfAction(actionId);
        if (index >= 0) {
            actions.remove(index);
        }
    }

    /**
     * Triggers the actions defined for this alarm for the specified
     * triggered alarm and stores the triggered alarm.
     *
     * @param triggered the triggered alarm.
     */
    public final synchronized void dispatch(TriggeredAlarm triggered) {
        // One failing action does not stop the others. Its AlarmException is logged and the loop
        // goes on, and the alarm is stored after every action has run.
        for (int i = 0; i < actions.size(); i++) {
            try {
                ((AlarmAction)actions.get(i)).trigger(triggered);
            } catch (AlarmException ex) {
                Logger.getInstance().info(ex.getMessage());
            }
        }
        AlarmStore.getInstance().broadcastAlarm(triggered);
    }


    /**
     * Triggers the actions defined for this alarm asyncronously (in a different
     * thread) for the specified triggered alarm.
     *
     * @param triggered the triggered alarm.
     */
    public final void dispatchInBackground(TriggeredAlarm triggered) {
        // The call returns at once. The worker thread is given this alarm and the triggered event.
        AlarmWorker worker = new AlarmWorker(this, triggered);
        worker.start();
    }


    /**
     * Set the time for the creation of the alarm.
     * @param timestamp the time for the creation of the alarm,
     * or -1 if no value has been set
     */
    public final void setCreatedTime(long timestamp) {
        // -1 is accepted as the "no value" marker. Anything below it is rejected.
        Preconditions.checkTrue(StringTable.get(7245), timestamp >= -1);
        createdTime = timestamp;
    }

    /**
     * Returns a formatted string for the create time of the alarm.
     * @return a formatted string for the create time of the alarm.
     */
    public final String getCreatedTimeText() {
        return com.bridalix.probe.util.NetAddressUtil.formatAddress(createdTime);
    }

    /**
     * Check if the specified value is at or above the high threshold for this alarm.
     * @param value the value to check.
     * @return true if the specified value is at or above the high threshold for this alarm.
     */
    public final boolean isHighExceeded(long value) {
        // The raw value is converted with upperMode before the comparison. For example, with a
        // rate mode and intervalSeconds 10, a converted value of 500 becomes 50 before it is
        // compared.
        return triggerValue(value, upperMode) >= highThreshold;
    }

    /**
     * Check if the specified value is at or below the low threshold for this alarm.
     * @param value the value to check.
     * @return true if the specified value is at or below the low threshold for this alarm.
     */
    public final boolean isLowExceeded(long value) {
        // The test is inclusive. A converted value equal to lowThreshold counts as exceeded.
        return triggerValue(value, lowMode) <= lowThreshold;

    }

    /**
     * Check if an updated value has ever reached the minimum sample for this alarm.
     * @return true if an updated value has ever reached the minimum sample for this alarm.
     */
    public final boolean isReachedLimit() {
        return reachedLimit;
    }

    /**
     * Sets the minimum value a data point must reach for the limit to count as reached.
     * @param minimumSample
     */
    public final void setMinimumSample(double minimumSample) {
        Preconditions.checkTrue(StringTable.get(20955), minimumSample >= 0);
        this.minimumSample = minimumSample;
    }

    /**
     * Updates the alarm's triggered state based on the given data point
     * @param value
     */
    public final void update(long value) {
        // Negative samples are rejected before any state changes.
        Preconditions.checkTrue(StringTable.get(20955), value >= 0);
        // Thresholds are compared with the difference from the previous sample, not the raw value.
        // For example, lastValue 100 and value 150 give a delta of 50. The cast to long drops any
        // fraction before the comparison.
        if ((long) formatValue(value, lowMode) < lowThreshold) {
            lowTriggered = true;
        }
        if ((long) formatValue(value, upperMode) >= highThreshold) {
            highTriggered = true;
        }
        // The new value must be stored only after both comparisons, because formatValue reads the
        // previous lastValue.
        lastValue = value;
        lastTime = System.currentTimeMillis();

        // The minimum is compared with the raw sample, not the delta. Once reachedLimit is set,
        // update never clears it; only reset does.
        if (value >= minimumSample) {
            reachedLimit = true;
        }
    }

    /**
     * Returns the last updated data point
     * @return
     */
    public final long getLastValue() {
        return lastValue;
    }

    /**
     * Sets whether the high threshold of this alarm has been triggered.
     * @param b
     * @see #triggered()
     */
    final void setHighTriggered(boolean b) {
        highTriggered = b;
    }

    /**
     * Returns true if the alarm's high threshold has been triggered, otherwise false
     * @return true if the alarm's high threshold has been triggered, otherwise false
     * @see #setHighTriggered(boolean)
     * @see #triggered()
     */
    public final boolean isHighTriggered() {
        return highTriggered;
    }

    /**
     * Sets whether the low threshold of this alarm has been triggered.
     * @param b
     * @see #triggered()
     */
    final void setLowTriggered(boolean b) {
        lowTriggered = b;
    }

    /**
     * Returns true if the alarm's low threshold has been triggered, otherwise false
     * @return true if the alarm's low threshold has been triggered, otherwise false
     * @see #setLowTriggered(boolean)
     * @see #triggered()
     */
    public final boolean isLowTriggered() {
        return lowTriggered;
    }

    /**
     * Returns whether the interval has elapsed since the last data point was received
     * @param now
     * @return
     */
    public final boolean isIntervalElapsed(long now) {
        // The check is strictly greater than. Exactly intervalSeconds * 1000 ms since the last
        // update does not count as elapsed. The product is int arithmetic.
        return now - lastTime > intervalSeconds * 1000;
    }

    /**
     * Returns true if the alarm's notify level matches the cumulative type of the event
     * @return true if the alarm's notify level matches the cumulative type of the event
     */
    public final boolean matchesNotify(Account type) {
        // A kind-0 entry always matches, kind 1 matches at notify levels 0 or 1, and notify
        // level 0 matches any kind. A null type never matches.
        return type != null && (type.getType() == 0
                || type.getType() == 1 && (notifyLevel == 1 || notifyLevel == 0)
                || notifyLevel == 0);
    }

    /**
     * Resets the alarm's data points back to initial values
     */
    public final void reset() {
        // reset clears both triggered flags and sets lastValue back to -1, as before the first
        // update.
        lastValue = -1;
        lowTriggered = false;
        highTriggered = false;
        reachedLimit = false;
        triggered = false;
    }

    /**
     * Returns a String describing the alarm.
     * @return a String describing the alarm.
     */
    public final String describe() {
        return
        StringTable.get(8891)
        + type
        + StringTable.get(8905)
        + StringTable.get(8911)
        + target
        + StringTable.get(8919)
        + StringTable.get(8928)
        + getFromText()
        + StringTable.get(8934)
        + StringTable.get(8941)
        + getToText()
        + StringTable.get(8947)
        + StringTable.get(8954)
        + getTimestampText()
        + StringTable.get(8960)
        + StringTable.get(8967)
        + getCreatedTimeText()
        + StringTable.get(8975)
        + StringTable.get(8984)
        + port
        + StringTable.get(8996)
        + StringTable.get(9009)
        + highThreshold
        + StringTable.get(9029)
        + StringTable.get(9050)
        + lowThreshold
        + StringTable.get(9070)
        + StringTable.get(9091)
        + intervalSeconds
        +StringTable.get(9106)
        +StringTable.get(7345)

        + description
        + StringTable.get(7365)
        + StringTable.get(9122)

        + level
        + StringTable.get(9133)
        + StringTable.get(9145)

        + enabled
        + StringTable.get(9161)
        + StringTable.get(9178)

        + (thresholdMode == 1 ? StringTable.get(9192) : StringTable.get(9198))
        + StringTable.get(9204)
        + StringTable.get(9219)

        + upperMode.label()
        + StringTable.get(9231)
        + StringTable.get(9244)

        + lowMode.label()
        + StringTable.get(9256)
        + StringTable.get(9269)

        + notifyLevel
        + StringTable.get(9282)

        + actionsText()
        + StringTable.get(9296);
    }

    /**
     * Returns the actions that should be taken when the alarm is triggered as an XML-formatted String.
     * @return the actions that should be taken when the alarm is triggered as an XML-formatted String.
     */
    public final String actionsText() {
        try {
            // The actions' XML is enclosed between the opening and closing fragments from the
            // string table. An encoding failure in any action makes the whole result null.
            String result = StringTable.get(9307);
            for (int i = 0; i < actions.size(); i++) {
                result += ((AlarmAction)actions.get(i)).toXml();
            }
            result = result + StringTable.get(9317);
            return result;
        } catch (java.io.UnsupportedEncodingException utf) {
            return null;
        }
    }

    /**
     * Writes the alarm properties named by the given fields to the stream,
     * separated by ';'.
     * @param fields a list of delimited field names.
     * @param out the stream to write the values to.
     * @exception IOException if an error occurs while writing to <code>out</code>
     */
    public final void writeValues(String fields, OutputStream out) throws IOException {
        Preconditions.checkNotNull(StringTable.get(20144), out);
    	// A blank field list is replaced by a default list from the string table, and the method
    	// recurses once with that list.
    	if (Preconditions.isBlank(fields)) {
    		writeValues(StringTable.get(20166), out);
    	} else {
	        StringTokenizer tok = new StringTokenizer(fields, StringTable.get(10417));
	        while (tok.hasMoreTokens()) {
	            String field = tok.nextToken();
	            if (StringTable.get(10452).equalsIgnoreCase(field)) {
	                NumberWriter.writeDecimal(getType(), out);
	            } else if (StringTable.get(10455).equalsIgnoreCase(field)) {
	                NumberWriter.writeString(getTarget().name(), out);
	            } else if (StringTable.get(10479).equalsIgnoreCase(field)) {
	                NumberWriter.writeDecimal(port, out);
	            } else if (StringTable.get(10461).equalsIgnoreCase(field)) {
	                // Zero is treated as "unset" for from, to and timestamp, and for the
	                // description when it is blank. An empty slot is written, but the separator is
	                // still emitted.
	                if (from != 0) {
	                       NumberWriter.writeDecimal(from, out);
	                }
	            } else if (StringTable.get(10465).equalsIgnoreCase(field)) {
	                if (to != 0) {
	                       NumberWriter.writeDecimal(to, out);
	                }
	            } else if (StringTable.get(10469).equalsIgnoreCase(field)) {
	                if (timestamp != 0) {
	                       NumberWriter.writeDecimal(timestamp, out);
	                }
	            } else if (StringTable.get(10489).equalsIgnoreCase(field)) {
	                NumberWriter.writeString(numberFormat.format(highThreshold), out);
	            } else if (StringTable.get(10507).equalsIgnoreCase(field)) {
	                NumberWriter.writeString(numberFormat.format(lowThreshold), out);
	            } else if (StringTable.get(10373).equalsIgnoreCase(field)) {
	                // Mode 1 writes the high threshold and any other mode writes the low one,
	                // matching the mode selection in setThresholdMode.
	                if (thresholdMode == 1) {
	                    NumberWriter.writeString(numberFormat.format(highThreshold), out);
	                } else {
	                    NumberWriter.writeString(numberFormat.format(lowThreshold), out);
	                }
	            } else if (StringTable.get(10525).equalsIgnoreCase(field)) {
	                NumberWriter.writeDecimal(intervalSeconds, out);
	            } else if (StringTable.get(10538).equalsIgnoreCase(field) && !Preconditions.isBlank(description)) {
	                NumberWriter.writeString(description, out);
	            } else if (StringTable.get(10550).equalsIgnoreCase(field)) {
	                NumberWriter.writeDecimal(level, out);
	            } else if (StringTable.get(10559).equalsIgnoreCase(field)) {
	                NumberWriter.writeString(enabled + "", out);
	            } else if (StringTable.get(10573).equalsIgnoreCase(field)) {
	                NumberWriter.writeDecimal(thresholdMode, out);
	            } else if (StringTable.get(10585).equalsIgnoreCase(field)) {
	                NumberWriter.writeString(upperMode.label(), out);
	            } else if (StringTable.get(10595).equalsIgnoreCase(field)) {
	                NumberWriter.writeString(lowMode.label(), out);
	            } else if (StringTable.get(20324).equalsIgnoreCase(field)) {
	                if (thresholdMode == 1) {
	                    NumberWriter.writeString(upperMode.label(), out);
	                } else {
	                    NumberWriter.writeString(lowMode.label(), out);
	                }
	            } else if (StringTable.get(10605).equalsIgnoreCase(field)) {
	                NumberWriter.writeDecimal(notifyLevel, out);
	            }
	            // The separator is written only between tokens, so there is none after the last
	            // field, and unknown field names still produce an empty slot.
	            if (tok.hasMoreTokens()) {
	                out.write(';');
	            }
	        }
    	}
    }

    /**
     * Returns a description of the alarm.
     * @return a description of the alarm.
     */
    public final String toString() {
        return describe();
    }

    protected final String formatNumber(double d) {
        return numberFormat.format(d);
    }

    /*
     * Selects the actions of the given type into an array of the given class,
     * or returns null if none match.
     */
    private Object[] selectActionsByType(AlarmAction[] actions, int actionType, Class clazz) {
        ArrayList al = new ArrayList();
        for (int i = 0; i < actions.length; i++) {
            if (actionType == actions[i].getType()) {
                al.add(actions[i]);
            }
        }
        // No match returns null, not an empty array. The typed array is created by reflection so
        // callers can cast it to the concrete action array type.
        return al.size() > 0 ? al.toArray((Object[])Array.newInstance(clazz, 0)) : null;
    }

    private int indexOfAction(int actionId) {
        for (int i = 0; i < actions.size(); i++) {
            if (actionId == ((AlarmAction)actions.get(i)).getId()) {
                return i;
            }
        }
        return -1;
    }

    /*
     * Parses the specifed string to a long value. The parse sequence is:
     * IPv4 mapping, MAC mapping, integer value.
     */
    private long parseAddress(String s) {
        // Parsing is attempted in order: IPv4, then MAC, then a plain integer. A blank or
        // unparseable string yields 0, which is the same as "unset".
        if (Preconditions.isBlank(s)) {
            return 0;
        }
        try {
            return Ipv4Packet.ipToLong(s);
        } catch (IllegalArgumentException e) {
            try {
                return MacFrame.parseMac(s);
            } catch (IllegalArgumentException e2) {
                try {
                    return Long.parseLong(s);
                } catch (IllegalArgumentException e3) {
                    return 0;
                }
            }
        }
    }

    private long parsePathKey(String s) {
        try {
            return Packet.parsePath(s);
        } catch (IllegalArgumentException e) {
            // An unparseable path becomes 0, the same as "unset" in writeValues.
            return 0;
        }
    }

    final double triggerValue(long value, MeasureUnit mode)  {
        // Size units are converted from the base unit first. Rate modes then divide by the
        // interval, and because the result is a double, no integer truncation happens.
        final double rValue = mode.isSizeUnit() ? mode.fromBaseUnit(value) : value;
        return mode.isRate() ? rValue / getIntervalSeconds() : rValue;
    }
    
    private double formatValue(long value, MeasureUnit mode)  {
        // The delta from the previous sample is converted as triggerValue converts a value. Before
        // the first update lastValue is -1, so the delta is value + 1.
        return triggerValue(value - getLastValue(), mode);
    }
    
    /**
     * Any IllegalArgumentException, including NumberFormatException from a null or malformed
     * value, is rethrown with the field name and value. Unknown names are ignored. Values set here
     * bypass the range checks in the public setters.
     */
    private void setField(String name, String value) {
        try {
            if (StringTable.get(10452).equalsIgnoreCase(name)) {
                type = Integer.parseInt(value);
            } else if (StringTable.get(10455).equalsIgnoreCase(name)) {
                target = ProbeItemType.fromLabel(value);
            } else if (StringTable.get(10461).equalsIgnoreCase(name)) {
                from = parseAddress(value);
            } else if (StringTable.get(10465).equalsIgnoreCase(name)) {
                to = parseAddress(value);
            } else if (StringTable.get(10469).equalsIgnoreCase(name)) {
                timestamp = parsePathKey(value);
            } else if (StringTable.get(10473).equalsIgnoreCase(name)) {
                createdTime = parseAddress(value);
            } else if (StringTable.get(10479).equalsIgnoreCase(name)) {
                port = Integer.parseInt(value);
            } else if (StringTable.get(10489).equalsIgnoreCase(name)) {
                highThreshold = Double.parseDouble(value);
            } else if (StringTable.get(10507).equalsIgnoreCase(name)) {
                lowThreshold = Double.parseDouble(value);
            } else if (StringTable.get(10525).equalsIgnoreCase(name)) {
                intervalSeconds = Integer.parseInt(value);
            } else if (StringTable.get(10538).equalsIgnoreCase(name)) {
                setDescription(value);
            } else if (StringTable.get(10550).equalsIgnoreCase(name)) {
                level = Integer.parseInt(value);
            } else if (StringTable.get(10559).equalsIgnoreCase(name)) {
                // enabled is true only when the text equals the string-table value, ignoring case.
                // Any other value, or null, gives false.
                enabled = StringTable.get(26).equalsIgnoreCase(value);
            } else if (StringTable.get(10573).equalsIgnoreCase(name)) {
                // Only the label that describe() writes for mode 1 maps back to 1. Any other text
                // becomes 0.
                thresholdMode = StringTable.get(9192).equalsIgnoreCase(value) ? 1 : 0;
            } else if (StringTable.get(10585).equalsIgnoreCase(name)) {
                upperMode = MeasureUnit.fromLabel(value);
            } else if (StringTable.get(10595).equalsIgnoreCase(name)) {
                lowMode = MeasureUnit.fromLabel(value);
            } else if (StringTable.get(10605).equalsIgnoreCase(name)) {
                notifyLevel = Integer.parseInt(value);
            }
        } catch (IllegalArgumentException iae) {
            throw new IllegalArgumentException(StringTable.get(10398) + name + StringTable.get(10127) + value);
        }
    }

    private void readActions(Node node) {
        try {
            final NodeList nodes = node.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Every child node, including whitespace text nodes, is passed to
                // AlarmAction.fromXml. A parse failure aborts the whole list with a generic
                // message. An encoding failure is only logged, and the actions read so far are
                // kept.
                AlarmAction action = AlarmAction.fromXml(nodes.item(i));
                actions.add(action);
            }
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException(StringTable.get(10764));
        } catch (UnsupportedEncodingException ex) {
            Logger.getInstance().info(ex.getMessage());
        }
    }

    // Help method for loading action implementations only when needed
    private static final Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // A missing class is turned into an Error that keeps the original cause, so callers
            // need no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    private static final Class getEmailActionClass() {
        // The class is loaded on first use and cached. Without synchronization, concurrent first
        // calls may each load it, which yields the same Class.
        return emailActionClass == null ? (emailActionClass = loadClass(StringTable.get(18592))) 
                : emailActionClass;
    }
    
    private static final Class getProgramActionClass() {
        return programActionClass == null ? (programActionClass = loadClass(StringTable.get(18420))) 
                : programActionClass;
    }
}
