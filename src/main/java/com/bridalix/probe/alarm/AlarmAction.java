package com.bridalix.probe.alarm;

import app.metrics.EntryRegistry;
import app.metrics.MeterRegistry;
import app.metrics.ResourceStats;
import app.util.Preconditions;
import app.util.XmlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

/**
 * This class defines the programmatic interface for executing actions
 * associated with alarms.
 *
 * @see DefinedAlarm
 */
public abstract class AlarmAction {
    // Public constants
    public static int EMAIL_TYPE = 0;

    /**
     * These type codes are written into the XML and read back by fromXml to choose the subclass.
     */
    public static int PROGRAM_TYPE = 1;

    // Shared counter used to generate action ids.
    private static int idCounter = -1;

    // The action parameters.
    protected int id = -1;

    protected int type;

    //
    // Unmarshalling. Turns an XML fragment back into an AlarmAction subclass.
    //
    public static final AlarmAction fromXml(Node fragment)
            throws UnsupportedEncodingException {
        Preconditions.checkNotNull(I.I_2.I(10794), fragment);

        try {
            String xml = XmlUtils.toXmlString(fragment);
            // The type element picks the subclass; any code other than EMAIL_TYPE builds a
            // ProgramAlarmAction.
            String value = XmlUtils.findElement(I.I_2.I(10806), xml);

            if (Preconditions.isBlank(value))
                throw new IllegalArgumentException(I.I_2.I(10817));

            int type = Integer.parseInt(value);

            if (EMAIL_TYPE == type)
                return new EmailAlarmAction(fragment);
            else
                return new ProgramAlarmAction(fragment);
        } catch (TransformerException e) {
            throw new IllegalArgumentException(I.I_2.I(10817));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(I.I_2.I(10817));
        }
    }

    //
    // These methods are used to get access to data members.
    //
    public final int getId() {
        return id;
    }

    public final int getType() {
        return type;
    }

    public abstract void trigger(TriggeredAlarm data) throws AlarmException;

    public abstract String toXml()
            throws UnsupportedEncodingException;

    //
    // Writes the requested fields of the action to a stream.
    //
    public abstract void writeTo(String fields, OutputStream out)
            throws IOException;

    //
    // Creates an identical object.
    //
    public abstract AlarmAction copy();

    //
    // Utility methods to get an ID counter for a new alarm.
    //
    protected final int nextId() {
        // Post-increment returns the old value, which callers turn into an id by adding one.
        return idCounter++;
    }

    protected final void raiseIdCounter(int id) {
        // Raises the counter only, so loading actions with smaller ids never lowers it.
        if (id > idCounter)
            idCounter = id;
    }

    //
    // Replaces the alarm placeholders in a template with the alarm's values.
    //
    protected final String expandPlaceholders(String template,
                                              TriggeredAlarm data) {
        // Get the data to be used for filling placeholders.
        DefinedAlarm alarm = data.getDefinition();

        // Fill out the details.
        if (template.indexOf(I.I_2.I(17360)) > -1)
            template = template.replaceAll(I.I_2.I(17360), Matcher.quoteReplacement(alarm.getTimestampText()));
        if (template.indexOf(I.I_2.I(17368)) > -1)
            template = template.replaceAll(I.I_2.I(17368), Matcher.quoteReplacement(alarm.getFromText()));
        // Several placeholders expand to the same from or to text, so each of them resolves the
        // same way.
        if (template.indexOf(I.I_2.I(17375)) > -1)
            template = template.replaceAll(I.I_2.I(17375), Matcher.quoteReplacement(alarm.getFromText()));
        if (template.indexOf(I.I_2.I(17385)) > -1)
            template = template.replaceAll(I.I_2.I(17385), Matcher.quoteReplacement(alarm.getToText()));
        if (template.indexOf(I.I_2.I(17395)) > -1)
            template = template.replaceAll(I.I_2.I(17395), Matcher.quoteReplacement(alarm.getFromText()));
        if (template.indexOf(I.I_2.I(17403)) > -1)
            template = template.replaceAll(I.I_2.I(17403), Matcher.quoteReplacement(alarm.getFromText()));
        if (template.indexOf(I.I_2.I(17414)) > -1)
            template = template.replaceAll(I.I_2.I(17414), Matcher.quoteReplacement(alarm.getToText()));
        if (template.indexOf(I.I_2.I(17425)) > -1) {
            // Registry item 7 is assumed to hold ResourceStats entries keyed by the alarm source;
            // a missing entry expands to an empty string.
            ResourceStats res = (ResourceStats) ((EntryRegistry) MeterRegistry.getInstance().getItem(7)).getEntry(alarm.getFrom());
            template = template.replaceAll(I.I_2.I(17425), res == null ? "" : Matcher.quoteReplacement(res.getLabel()));
        }
        if (template.indexOf(I.I_2.I(17435)) > -1) {
            String time = data.formatLastTime(I.I_2.I(17451));
            template = template.replaceAll(I.I_2.I(17435), Matcher.quoteReplacement(time));
        }
        if (template.indexOf(I.I_2.I(17471)) > -1) {
            String value = data.formatLastValue(true);
            template = template.replaceAll(I.I_2.I(17471), Matcher.quoteReplacement(value));
        }

        // Return the instantiated template.
        return template;
    }
}
