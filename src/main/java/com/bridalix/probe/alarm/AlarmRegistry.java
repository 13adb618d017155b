/*
 * Keeps an in-memory list of alarm actions keyed by id and mirrors it to one XML file. A single
 * instance is built when the class initializes, and its constructor loads that file. Every change
 * made through setAlarm or removeAlarm rewrites the whole file from the list. Lookups scan the
 * list by id, and the typed getters filter a snapshot by type code into arrays of a class that is
 * loaded by name on first use.
 */
package com.bridalix.probe.alarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.util.Preconditions;
import strings.StringTable;
import com.bridalix.probe.util.Logger;
import streamutil.NumberWriter;

/**
 * A repository for alarms. 
 */
public class AlarmRegistry {

    /**
     * Ids stay unique here because setAlarm replaces an existing entry with the same id instead of
     * appending a second one.
     */
    private ArrayList alarms;
    private File file;
    private static AlarmRegistry instance;
    /**
     * Resolved lazily by the typed getters, then cached; each is the runtime element type of the
     * array its getter returns.
     */
    static Class emailActionClass;
    static Class programActionClass;

    private AlarmRegistry() {

        this.alarms = new ArrayList();
        this.file = new File(StringTable.get(18468));

        try {
            load();
        } catch (IOException io) {
            // If the file cannot be read, the IOException is only logged, so construction still
            // succeeds.
            Logger.getInstance().info(StringTable.get(18494)+io.getMessage());
        }                
    }

    public final static AlarmRegistry getInstance() {
        return instance;
    }
    
    public final void setAlarm(AlarmAction alarm) throws IOException {

        Preconditions.checkNotNull(StringTable.get(18570), alarm);

        // An unseen id is appended; a known id is replaced in place. For example, ids [3, 7] plus
        // a new alarm with id 7 give [3, new 7].
        int pos = indexOf(alarm.getId());

        if (pos == -1) 
            alarms.add(alarm);        
        else 
            alarms.set(pos, alarm);

        writeFile(file);
    }

    public final AlarmAction getAlarm(int id) {
        Preconditions.checkTrue(StringTable.get(18760)+id, id >= 0);
        int i = indexOf(id);

        if (i >= 0) 
            return (AlarmAction) alarms.get(i);
        // Null means no alarm has this id.
        return null;
    }

    public final void removeAlarm(int id) throws IOException {
        Preconditions.checkTrue(StringTable.get(18707)+id, id >= 0);
        int index = indexOf(id);

        if (index >= 0) {
            alarms.remove(index);
            writeFile(file);
        }
    }

    public final AlarmAction[] getAlarms()  {
        // The array is newly built, so changing it does not change the registry.
        return (AlarmAction[]) alarms.toArray(new AlarmAction[0]);
    }

    public final EmailAlarmAction[] getEmailAlarms() {
        return (EmailAlarmAction[]) filterByType(getAlarms(),
                AlarmAction.EMAIL_TYPE, emailActionClass==null ? emailActionClass=loadClass(StringTable.get(18592)):emailActionClass);
    }

    public final ProgramAlarmAction[] getProgramAlarms() {
        return (ProgramAlarmAction[]) filterByType(getAlarms(),
                AlarmAction.PROGRAM_TYPE, programActionClass==null ? programActionClass = loadClass(StringTable.get(18420)) : programActionClass);
    }

    public final void load() throws IOException {
        readFile(file);
    }

    private Object[] filterByType(AlarmAction[] arr, int type, Class cls) {
        ArrayList al = new ArrayList();

        for (int i = 0; i <arr.length; i++) {
            if ((type) == arr[i].getType())
                al.add(arr[i]);
        }
        // Gives null rather than an empty array when nothing matches. The array's runtime type is
        // cls, so the caller's downcast succeeds.
        return al.size() > 0 ? al.toArray((Object[]) Array.newInstance(cls, 0)) : null;
    }
    
    private void readFile(File file) throws IOException {
        
        // A missing path or a directory counts as having no saved alarms.
        if (!file.exists() || !file.isFile())
            return;
        
        try {
            if (file.length() > 0) {

                Document  doc;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // These settings stop external entities and external DTDs from being fetched
                // during parsing.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(file);
                NodeList nodeList = doc.getElementsByTagName(StringTable.get(16934));

                for (int i = 0; i < nodeList.getLength(); i++) {
                    try {
                        // Each element goes through setAlarm, so a repeated id keeps the last
                        // element and the file is rewritten once per element. An element rejected
                        // with IllegalArgumentException is logged and skipped.
                        setAlarm(AlarmAction.fromXml(nodeList.item(i)));
                    } catch (IllegalArgumentException iae) {
                        Logger.getInstance().info(iae.getMessage());
                    }
                }                                                                                
            }
        } catch (ParserConfigurationException pce) {
            // A parse failure is logged, and any alarms added before it are kept.
            Logger.getInstance().info(StringTable.get(18532)+file);
        } catch (SAXException se) {
            Logger.getInstance().info(StringTable.get(18532)+file);
        }                    
    }
    
    
    private void writeFile(File f) throws IOException {

        FileOutputStream stream = null;

        try {
            // Opening the stream truncates the file, which is then rebuilt: leading text, each
            // alarm's toXml in list order, then closing text.
            stream = new FileOutputStream(f);
            NumberWriter.writeString(StringTable.get(6250), stream);
            stream.write('\n');
            NumberWriter.writeString(StringTable.get(9307), stream);

            for (int i = 0; i < alarms.size(); i++) {
                NumberWriter.writeString(((AlarmAction) alarms.get(i)).toXml(), stream);
            }

            NumberWriter.writeString(StringTable.get(9317), stream);
        } finally {
            // Closing in finally releases the handle even when a write throws.
            if (stream != null)
                stream.close();
        }
    }

    private int indexOf(int id) {

        for (int i = 0; i < alarms.size(); i++) {
            if (id == ((AlarmAction) alarms.get(i)).getId()) 
                return i;
        }

        return -1;
    }
    
    private static final Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
           // Turns the checked exception into an Error and keeps the original as its cause.
           NoClassDefFoundError ncfde = new NoClassDefFoundError();
           ncfde.initCause(cnfe);
           throw ncfde;
        }
    }
    
    static {
        // Runs during class initialization, so the file is read once, at that moment.
        instance = new AlarmRegistry();
    }    
}
