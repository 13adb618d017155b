/*
 * Records one alarm's firings as parallel lists of values and epoch-millisecond timestamps, one
 * pair per sample at the same index. Each alarm is tied to a DefinedAlarm whose modes decide how
 * values are converted, scaled and labelled. An alarm is built either from a definition and a
 * first value, or from an XML node whose value and timestamp texts are parsed back before the
 * first value is moved to the base unit. addSample appends; lastValue, lastTime and sampleCount
 * read the newest entry; describe and writeFields render the history as text. compareTo sorts
 * newest first.
 */
package com.bridalix.probe.alarm;

import app.util.DateFormatter;
import app.util.Describable;
import app.util.Preconditions;
import strings.StringTable;
import streamutil.NumberWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class holds the samples of a triggered alarm.
 *
 */

public class TriggeredAlarm implements Describable, Comparable
{
    private DefinedAlarm definition;
    /**
     * Value i pairs with timestamps entry i; sampleCount() and both array helpers take their size
     * from this list alone.
     */
    private ArrayList values = new ArrayList();
    private ArrayList timestamps = new ArrayList();
    private boolean refreshNeeded; // set by reset(), cleared when a sample is added

    public TriggeredAlarm(DefinedAlarm definition, long firstValue)
    {
        // Checks run before any field is set; the first value then goes through addSample, so it
        // gets the same conversion and time stamp as later samples.
        Preconditions.checkNotNull(StringTable.get(17155), definition);
        Preconditions.checkTrue(StringTable.get(17890), firstValue >= 0);

        this.definition = definition;
        addSample(firstValue);
    }

    /**
     * Restores a triggered alarm from an XML node.
     */
    public TriggeredAlarm(Node node)
    {
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            // The definition element becomes a nested DefinedAlarm; every other child goes to
            // parseField, which ignores names it does not know.
            if (StringTable.get(10365).equalsIgnoreCase(child.getNodeName()))
                this.definition = new DefinedAlarm(child);
            else
                if (child.getChildNodes() != null && child.getChildNodes().getLength() == 1)
                    this.parseField(child.getNodeName(), child.getChildNodes().item(0).getNodeValue());
                else
                    this.parseField(child.getNodeName(), null);
        }
        // Runs after the loop, so the definition is known whatever the order of the children.
        normalizeFirstValue();
    }

    /**
     * Returns the alarm that triggered an event.
     */
    public final DefinedAlarm getDefinition()
    {
        return this.definition;
    }

    /**
     * Adds a new value with the current time.
     */
    public final synchronized void addSample(long value)
    {
        double v = value;

        // Disabled definitions convert here via triggerValue, using the upper mode when threshold
        // mode is 1 and the low mode otherwise; enabled ones store the raw value and convert it
        // when formatted in scaleValue.
        if (!this.definition.isEnabled())
        {
            v = this.definition.triggerValue(value,
                this.definition.getThresholdMode() == 1 ?
                    this.definition.getUpperMode() : this.definition.getLowMode());
        }

        // Both lists grow together under the lock, so other synchronized methods never see them at
        // different lengths.
        this.values.add(new Double(v));
        this.timestamps.add(new Long(System.currentTimeMillis()));

        this.refreshNeeded = false;
    }

    /**
     * Adds a new value and replaces its time with the given timestamp.
     */
    public final synchronized void addSample(long value, long ts)
    {
        // The sample is first stamped with the current time and then overwritten; the reentrant
        // lock keeps both steps together.
        Preconditions.checkPositive(StringTable.get(10314), ts);

        addSample(value);
        this.timestamps.set(this.timestamps.size() - 1, new Long(ts));
    }

    /**
     * Returns the last added value.
     */
    public final synchronized double lastValue()
    {
        // Throws IndexOutOfBoundsException when no sample exists.
        return ((Double)this.values.get(this.sampleCount() - 1)).doubleValue();
    }

    /**
     * Gets the last value formatted for display.
     * @param text true to append the unit label.
     */
    public final synchronized String formatLastValue(boolean text)
    {
        return formatValue(this.lastValue(), text);
    }

    /**
     * Returns the last occurrence in milliseconds.
     * @see #lastValue()
     */
    public final synchronized long lastTime()
    {
        // Indexed by the values count, so it relies on both lists having equal length.
        return ((Long)this.timestamps.get(this.sampleCount() - 1)).longValue();
    }

    /**
     * Returns the last occurrence formatted according to the given pattern.
     * @see #lastTime()
     * @see DateFormatter
     */
    public final String formatLastTime(String pattern)
    {
        return DateFormatter.format(pattern, this.lastTime());
    }

    /**
     * Returns the number of samples for this alarm.
     */
    public final synchronized int sampleCount()
    {
        return this.values.size();
    }

    /**
     * Marks this alarm as needing a refresh.
     */
    public final void reset()
    {
        this.refreshNeeded = true;
    }

    /**
     * Returns whether a refresh is needed to show the most up to date alarms state.
     * @see #reset()
     */
    public final boolean needsRefresh()
    {
        return this.refreshNeeded;
    }

    /**
     * Returns a description of this alarm, including its definition.
     * @see Describable#describe()
     */
    public final synchronized String describe()
    {
        // Values carry unit labels and timestamps are raw milliseconds; both use the separator
        // that parseDoubles and parseLongs split on.
        return
            StringTable.get(17217)+
            this.joinFormatted(this.toDoubleArray(this.values), true, StringTable.get(10417))+
            StringTable.get(17239)+
            StringTable.get(17255)+this.joinLongs(toLongArray(this.timestamps), StringTable.get(10417))+
            StringTable.get(17269)+
            StringTable.get(17284)+
            this.sampleCount() + StringTable.get(17299)+
                this.definition.describe()+
            StringTable.get(17315);
    }

    /**
     * Writes the named fields, separated by semicolons.
     */
    public final void writeFields(String commaIntervalFields, OutputStream out) throws IOException
    {
        Preconditions.checkNotNull(StringTable.get(20051), out);

        // A blank list recurses once with the default field list from the string table.
        if (Preconditions.isBlank(commaIntervalFields))
        {
            this.writeFields(StringTable.get(20072), out);
        }
        else
        {
            StringTokenizer st = new StringTokenizer(commaIntervalFields, StringTable.get(10417));
            while (st.hasMoreTokens())
            {
                // Names match case-insensitively; values are written without labels, and any
                // unrecognised name is delegated to the definition.
                String field = st.nextToken();
                if (StringTable.get(10373).equalsIgnoreCase(field))
                    NumberWriter.writeString(joinFormatted(toDoubleArray(values), false, StringTable.get(18395)), out);
                else if (StringTable.get(10386).equalsIgnoreCase(field))
                    NumberWriter.writeString(joinLongs(toLongArray(timestamps), StringTable.get(18395)), out);
                else if (StringTable.get(20131).equalsIgnoreCase(field))
                    NumberWriter.writeDecimal(this.sampleCount(), out);
                else
                    this.definition.writeValues(field, out);

                // Semicolons go only between fields, e.g. a;b;c for three fields; StringTokenizer
                // skips empty tokens.
                if (st.hasMoreTokens()) out.write(';');
            }
        }
    }

    /**
     * Handles reverse chronological sorting.
     */
    public final int compareTo(Object anotherTriggeredAlarm)
    {
        if (!(anotherTriggeredAlarm instanceof TriggeredAlarm))
            throw new ClassCastException(StringTable.get(8854));

        long otherTime = ((TriggeredAlarm)anotherTriggeredAlarm).lastTime();
        // The arguments are swapped: with this alarm at 2000 and the other at 1000,
        // Long.compare(1000, 2000) is negative, so the newer alarm sorts first.
        return Long.compare(otherTime, this.lastTime());
    }

    private double[] toDoubleArray(ArrayList values)
    {
        double[] interval = new double[this.sampleCount()];
        for (int j = 0; j < interval.length; j++)
            interval[j] = ((Double)values.get(j)).doubleValue();

        return interval;
    }

    private long[] toLongArray(ArrayList stamps)
    {
        // Copies timestamps but takes its size from the values count.
        long[] interval = new long[this.sampleCount()];
        for (int j = 0; j < interval.length; j++)
            interval[j] = ((Long)stamps.get(j)).longValue();

        return interval;
    }

    private String joinFormatted(double[] array, boolean text, String separator)
    {
        // The separator goes only between elements; an empty array yields an empty string.
        String join = "";

        for (int i = 0; i < array.length; i++)
        {
            join += this.formatValue(array[i], text);
            if (i < array.length - 1) join += separator;
        }

        return join;
    }

    private String formatValue(double value, boolean text)
    {
        double v = scaleValue(value);

        /* we round such quantities like 15.1499923823872 so that we present 15.1 instead */
        String str;
        // The digit count follows the upper mode, while the label below follows the threshold
        // mode. With 0 digits, half-even rounding turns 15.5 into 16 and 14.5 into 14.
        if (definition.getUpperMode().isSizeUnit())
            str = formatNumber(v, 1);
        else
            str = formatNumber(v, 0);

        if (text)
        {
            // parseDoubles cuts tokens at this same separator, so a value written with its label
            // reads back as the bare number.
            str += StringTable.get(3411);
            str += (definition.getThresholdMode() == 1 ?
                    definition.getUpperMode().label() : definition.getLowMode().label());
        }

        return str;
    }

    private double scaleValue(double value)
    {
        // Disabled definitions already converted the value in addSample, so it is returned
        // unchanged.
        if (!definition.isEnabled()) return value;

        if (definition.getUpperMode().isSizeUnit())
            value = definition.getUpperMode().fromBaseUnit(value);
        // Rate units are divided by the interval after any size conversion, e.g. 600 over 60
        // seconds shows 10.
        if (definition.getUpperMode().isRate())
            value /= definition.getIntervalSeconds();

        return value;
    }

    private String joinLongs(long[] array, String separator)
    {
        String join = "";

        for (int i = 0; i < array.length; i++)
        {
            join += array[i];
            if (i < array.length - 1) join += separator;
        }

        return join;
    }

    private void parseField(String name, String value)
    {
        try
        {
            if (StringTable.get(10373).equalsIgnoreCase(name))
                this.values = this.parseDoubles(value);
            else if (StringTable.get(10386).equalsIgnoreCase(name))
                this.timestamps = this.parseLongs(value);
        }
        catch (IllegalArgumentException e)
        {
            // NumberFormatException is an IllegalArgumentException, so a malformed number is
            // rethrown with the field name and raw text in the message.
            throw new IllegalArgumentException(StringTable.get(10398)+name+StringTable.get(10127)+value);
        }
    }

    private ArrayList parseDoubles(String list)
    {
        ArrayList l = new ArrayList();
        StringTokenizer st = new StringTokenizer(list, StringTable.get(10417));

        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            // Drops any unit label after the first separator before parsing.
            int index = token.indexOf(StringTable.get(3411));
            if (index > -1) token = token.substring(0, index);

            l.add(new Double(Double.parseDouble(token)));
        }

        return l;
    }

    private ArrayList parseLongs(String list)
    {
        ArrayList l = new ArrayList();
        // Each token must be a plain decimal long; otherwise parseLong throws and parseField
        // rewraps the error.
        StringTokenizer st = new StringTokenizer(list, StringTable.get(10417));

        while (st.hasMoreTokens()) l.add(new Long(Long.parseLong(st.nextToken())));

        return l;
    }

    private String formatNumber(double value, int maximumFractionDigits)
    {
        // The US locale fixes '.' as the decimal point so parseDouble can read the output back;
        // with grouping off, 12345.6 stays unseparated, and 15.0 prints as 15.
        NumberFormat f = NumberFormat.getInstance(Locale.US);
        f.setGroupingUsed(false);
        f.setMinimumFractionDigits(0);
        f.setMaximumFractionDigits(maximumFractionDigits);

        return f.format(value);
    }

    /**
     * Converts the first value to the base unit when the active
     * measure unit is a size unit.
     */
    private void normalizeFirstValue()
    {
        // Matches scaleValue, which also converts units only for enabled definitions.
        if (!definition.isEnabled()) return;

        // The unit is chosen by threshold mode here, whereas scaleValue uses the upper mode.
        MeasureUnit m = definition.getThresholdMode() == 1 ?
                definition.getUpperMode() : definition.getLowMode();
        if (m.isSizeUnit())
        {
            // Only index 0 is converted, and the list must be non-empty.
            double v = m.toBaseUnit(((Double)values.get(0)).doubleValue());
            values.set(0, new Double(v));
        }
    }
}
