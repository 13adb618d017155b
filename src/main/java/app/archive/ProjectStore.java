package app.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ResourceStrings.ProjectEvent;
import ResourceStrings.ProjectListener;
import app.common.StringTable;
import app.util.FileUtils;
import app.util.Preconditions;
import app.util.XmlUtils;
import com.bridalix.probe.server.ServerSession;
import com.bridalix.probe.util.Logger;
import streamutil.NumberWriter;

/**
 * Singleton holding an in-memory list of archive entries plus two indexes: typeMap groups
 * registered entries by type name, profileMap groups them by profile name. Entries are keyed by
 * identifier, mime type and source type together.
 */
public class ProjectStore extends LicenseBase implements ProjectListener {
	
	private ArrayList entries;
	private Hashtable typeMap;
	private Hashtable profileMap;
	private static ProjectStore instance = new ProjectStore();
	
	/**
	 * Startup order matters: stale directories are renamed and the index rewritten first, then
	 * entries are loaded from disk, and only then is the index loaded, since loadEntry registers
	 * only entries already present in the list. An IOException is logged and leaves the store
	 * partly loaded without the session listener.
	 */
	private ProjectStore() {
		this.entries = new ArrayList();
		this.typeMap = new Hashtable();
		this.profileMap = new Hashtable();
		try {
			cleanUp();
		    loadEntries();
			loadIndex();
			ServerSession.getInstance().addListener(this);
		} catch (IOException e) {
			Logger.getInstance().info(StringTable.get(22239) + e.getMessage());
		}
	}

	public static final ProjectStore getInstance() {
		return instance;
	}
	
	public final boolean isPersistent() {
		return false;
	}
	
	public final boolean isShared() {
		return false;
	}
	
	protected final boolean isAsync() {
		return false;
	}
	
	public final void rename(ArchiveEntry entry, String name) throws IOException {
		Preconditions.checkNotNull(StringTable.get(23338), entry);
		Preconditions.checkNotBlank(StringTable.get(22028), name);
		assertNotInTypes(StringTable.get(23373), entry);
		assertNotInProfiles(StringTable.get(23420), entry);
		// The new name must not collide with an existing entry of the same mime type and source.
		Preconditions.checkTrue(StringTable.get(23464) + name + StringTable.get(23485), find(name, entry.getMimeType(), entry.getSource()) == null);

		// The old path must be computed before setIdentifier changes the name, because pathOf
		// derives the directory from the identifier. The result of renameTo is not checked;
		// writeEntryFile then recreates the directory at the new path.
		File oldPath = new File(pathOf(entry));
		entry.setIdentifier(name);
		File newPath = new File(pathOf(entry));
		oldPath.renameTo(newPath);
		writeEntryFile(entry);		
	}

	public final void store(ArchiveEntry entry) throws IOException {
		Preconditions.checkNotNull(StringTable.get(22816), entry);
		// An entry with the same name, mime and source is updated in place with only its
		// description copied, so callers keep working with the stored instance rather than the one
		// passed in.
		int index = indexOfEntry(entry.getIdentifier(), entry.getMimeType(), entry.getSource());
		if (index > -1) {
			ArchiveEntry existing = (ArchiveEntry) entries.get(index);
			existing.setDescription(entry.getDescription()); 
			entry = existing;
		} else {
		    entries.add(entry);			
		}		
        writeEntryFile(entry);
	}

	public final ArchiveEntry find(String name, String mime, Account type) {
		Preconditions.checkNotBlank(StringTable.get(22337), name);
		Preconditions.checkNotNull(StringTable.get(22377), type);
		Preconditions.checkNotBlank(StringTable.get(22409), mime);
		int index = indexOfEntry(name, mime, type);
		return index > -1 ? (ArchiveEntry) entries.get(index) : null;
	}

	public final ArchiveEntry[] findAll(String mime, Account type) {
		Preconditions.checkNotBlank(StringTable.get(23662), mime);
		Preconditions.checkNotNull(StringTable.get(23719), type);
		ArrayList results = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			ArchiveEntry entry = (ArchiveEntry) entries.get(i);
	        if (mime.equals(entry.getMimeType()) && type == entry.getSource()) {
				results.add(entry);
	        }		
		}
		// Returns null, not an empty array, when nothing matches.
		return results.size() == 0 ? null : (ArchiveEntry[]) results.toArray(new ArchiveEntry[0]);
	}

	public final ArchiveEntry[] findByType(Account type) {
		Preconditions.checkNotNull(StringTable.get(23924), type);
		ArrayList results = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			ArchiveEntry entry = (ArchiveEntry) entries.get(i);
	        if (type == entry.getSource()) {
				results.add(entry);
	        }		
		}
		// Returns null, not an empty array, when nothing matches.
		return results.size() == 0 ? null : (ArchiveEntry[]) results.toArray(new ArchiveEntry[0]);
	}
	
	public final ArchiveEntry remove(String name, String mime, Account type) {
		Preconditions.checkNotBlank(StringTable.get(22337), name);		
		Preconditions.checkNotNull(StringTable.get(22377), type);
		Preconditions.checkNotBlank(StringTable.get(22409), mime);
		// Fails with IllegalArgumentException if the entry is unknown, registered in its type, or
		// used by any profile.
		ArchiveEntry entry = find(name, mime, type);
		Preconditions.checkNotNull(StringTable.get(23820), entry);	
		assertNotInTypes(StringTable.get(23857), entry);
		assertNotInProfiles(StringTable.get(23892), entry);
		int index = indexOfEntry(name, mime, type);
		if (index > -1) {
		    entries.remove(index);
		}
		FileUtils.deleteRecursively(pathOf(entry));
		// findByType returns null rather than an empty array, so this length-zero test never holds
		// and the type directory is never deleted here.
		if (findByType(type) != null && findByType(type).length == 0) {
			FileUtils.deleteRecursively(pathFor(type.getKey()));
		}
		return entry;
	}

	/**
	 * Creates, persists and registers a new entry; store may merge it into an existing one with
	 * the same key, and register then receives the instance passed in.
	 */
	public final ArchiveEntry create(String name, Account type) throws IOException {
		Preconditions.checkNotNull(StringTable.get(22749), type);
		Preconditions.checkNotNull(StringTable.get(22409), name);
		ArchiveEntry entry = new ArchiveEntry(StringTable.get(22792), name, type);
		entry.setDescription(StringTable.get(22800));
		store(entry);
		register(entry);
		return entry;
	}
	
	public final synchronized void register(ArchiveEntry entry) throws IOException {
		Preconditions.checkNotNull(StringTable.get(22272), entry);
		
		// Only entries already present in the entry list can be registered.
		if (find(entry.getIdentifier(), entry.getMimeType(), entry.getSource()) == null) {
			throw new IllegalArgumentException(StringTable.get(22306) + entry.getSource().getKey() + StringTable.get(15068));
		}
		ArrayList entries = (ArrayList) typeMap.get(entry.getSource().getKey());
		entries = entries == null ? new ArrayList() : entries; 			
		// Within a type, at most one entry per mime type is kept; a later registration replaces
		// the earlier one, and the whole index file is rewritten every time.
		addOrReplace(entry, entries);
		typeMap.put(entry.getSource().getKey(), entries);		
		writeIndexFile();		
	}
	
	/**
	 * Despite the parameter name, the match is against the entry's mime type within the given
	 * type.
	 */
	public final synchronized ArchiveEntry lookup(String name, Account type) {
		Preconditions.checkNotBlank(StringTable.get(22959), name);
		Preconditions.checkNotNull(StringTable.get(23015), type);
		ArrayList entries = (ArrayList) typeMap.get(type.getKey());
		for (int i = 0; entries != null && i < entries.size(); i++) {
			ArchiveEntry entry = (ArchiveEntry) entries.get(i);
			if (name.equals(entry.getMimeType())) {
				return entry;
			}
		}
		return null;
	}
	
	public final synchronized void loadEntries() throws IOException {		
		// Clearing first means a missing project directory leaves the store empty rather than
		// stale.
		this.entries.clear();
		File project = new File(StringTable.get(21503));
		if (!project.exists() || !project.isDirectory()) {
			return;
		}
		File[] children = project.listFiles();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isDirectory()) {
				loadTypeDirectory(children[i]);
			}
		}		
	}

	public final synchronized void loadIndex() throws IOException {
		this.typeMap.clear();
		File indexFile = new File(StringTable.get(21520));
		try {
			// A missing or zero-length index file is treated as no registrations. Parse errors are
			// logged and swallowed, while a bad single node only skips that node.
			if (indexFile.exists() && indexFile.isFile() && indexFile.length() > 0) {		
				DocumentBuilder builder = createDocumentBuilder();
				Document doc = builder.parse(StringTable.get(21520));
			   	NodeList nodes = doc.getElementsByTagName(StringTable.get(21821));
			   	for (int i = 0; i < nodes.getLength(); i++) {
			   		try {
			   		    loadEntry(nodes.item(i));
			   		} catch (IllegalArgumentException e) {
			   			Logger.getInstance().info(e.getMessage());
			   		}
				}
			}
		} catch (ParserConfigurationException | SAXException e) {
			Logger.getInstance().info(StringTable.get(11683));
		}
	}
	
	public final String pathOf(ArchiveEntry entry) {
		Preconditions.checkNotNull(StringTable.get(22839), entry);
		// Layout is type directory, separator, then identifier and mime type joined by a second
		// marker, with a trailing separator.
		return pathFor(entry.getSource().getKey()) + StringTable.get(8310) + entry.getIdentifier() + StringTable.get(11199) + entry.getMimeType() + StringTable.get(8310);
	}

	public final void activateProfile(String name, ArchiveEntry entry) {
		Preconditions.checkNotBlank(StringTable.get(22681), name);		
		Preconditions.checkNotNull(StringTable.get(22692), entry);
		if (find(entry.getIdentifier(), entry.getMimeType(), entry.getSource()) == null) {
			throw new IllegalArgumentException(StringTable.get(22724) + entry.getSource().getKey() + StringTable.get(15068));
		}
		ArrayList entries = (ArrayList) profileMap.get(name);
		entries = entries != null ? entries : new ArrayList();
		// A profile holds at most one entry per mime type; the profile map is kept only in memory
		// and is never written out.
		replaceInProfile(entry, entries);
		profileMap.put(name, entries);
	}

	public final ArchiveEntry findInProfile(String name, String mime) {
		Preconditions.checkNotBlank(StringTable.get(22681), name);
		Preconditions.checkNotBlank(StringTable.get(23196), mime);
		ArrayList entries = (ArrayList) profileMap.get(name);
		for (int i = 0; entries != null && i < entries.size(); i++) {
			ArchiveEntry entry = (ArchiveEntry) entries.get(i);
			if (mime.equals(entry.getMimeType())) {
				return entry;
			}
		}
		return null;
	}
	
	public final void removeProfile(String name) {
		Preconditions.checkNotBlank(StringTable.get(21405), name);
		profileMap.remove(name);
	}
	
	// Renames entry directories that lack the separator and rewrites the index file.
	public final void cleanUp() throws IOException {		
		// Runs at construction before anything is loaded, so it must not depend on the entry list
		// or the maps.
		FileUtils.deleteRecursively(StringTable.get(22439));	
		File project = new File(StringTable.get(21503));
		if (!project.exists() || !project.isDirectory()) {
			return;
		}
		File[] children = project.listFiles();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isDirectory()) {
				renameStale(children[i]);
			}
		}
		writeIndex();
	}
	
	public final void handleEvent(ProjectEvent evt) {
		// Directory events are ignored; others drop the type named by the event path from disk,
		// entries, index and profiles.
		if (evt.isDirectory()) {
			return;
		}
		try {
			removeType((String) evt.getPath());
		} catch (IOException e) {
			Logger.getInstance().info(StringTable.get(21462));
		} 
	}
	
	/**
	 * Rewrites each indexed element textually, substituting the identifier element with a fixed
	 * replacement; elements without an identifier are copied unchanged. A missing or blank index
	 * file is left alone.
	 */
	private void writeIndex() throws IOException {
		File index = new File(StringTable.get(21520));		
		if (!index.exists() || Preconditions.isBlank(FileUtils.readText(index))) {
			return;
		}
		String contents = FileUtils.readText(index);
		String updated = StringTable.get(21556);
		String[] nodes = XmlUtils.findElements(StringTable.get(21821), contents);
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			String identifier = XmlUtils.findElement(StringTable.get(10538), nodes[i]);
			if (Preconditions.isBlank(identifier)) {
			   updated += nodes[i];
			} else {
			   identifier = StringTable.get(7345) + identifier + StringTable.get(7365);
			   String replace = StringTable.get(22470);
			   updated += nodes[i].replaceAll(identifier, replace);
			}
		}
		updated += StringTable.get(21574);
		FileUtils.writeText(updated, index);
	}
	
	private void renameStale(File dir) throws IOException {
		File[] children = dir.listFiles();
		for (int i = 0; i < children.length; i++) {
			// Skips plain files and directories whose names already contain the marker, so running
			// cleanUp again does not rename twice.
			if (!children[i].isDirectory() || !isNotBackup(children[i])) {
				continue;
			}
			File backup = new File(children[i].getPath() + StringTable.get(11199) + StringTable.get(22594));
			// The entry file is rewritten before the directory is renamed, because backupEntry
			// looks for it under the old path.
			backupEntry(children[i]); children[i].renameTo(backup);
		}
	}
	
	private void backupEntry(File dir) throws IOException {
		File index = new File(dir.getPath() + StringTable.get(8310) + StringTable.get(21809));
		if (!index.exists() || !index.isFile()) {
			return;
		}
		String contents = FileUtils.readText(index);
		if (!Preconditions.isBlank(contents)) {
			FileUtils.writeText(rewriteName(contents, StringTable.get(22594)), index);
		}
	}
	
	// Inserts an element before the first closing marker and drops whatever followed it.
	private String rewriteName(String contents, String prefix) {
		int start = contents.indexOf(StringTable.get(21661));
		if (start == -1) {
			return contents;
		}
		String value = contents.substring(0, start);
		value = value + StringTable.get(22599) + prefix + StringTable.get(22609);
		return value + StringTable.get(21661);
	}
	
	private boolean isNotBackup(File dir) {
		return (dir.getName().indexOf(StringTable.get(11199)) > -1) ? false : true;
	}

	private void assertNotInTypes(String msg, ArchiveEntry entry) {
		if (isInType(entry, entry.getSource())) {
			throw new IllegalArgumentException(msg);
		}
	}

	private void assertNotInProfiles(String msg, ArchiveEntry entry) {
		if (isInAnyProfile(entry)) {
			throw new IllegalArgumentException(msg);
		}		
	}
	
	/**
	 * Membership is by object identity, not equality, so only the exact stored instance counts.
	 */
	private boolean isInAnyProfile(ArchiveEntry entry) {
		Enumeration keys = profileMap.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			ArrayList profileEntries = (ArrayList) profileMap.get(key);
			if (profileEntries != null && indexIn(entry, profileEntries) > -1) {
				return true;
			}
		}
		return false;				
	}
	
	private boolean isInType(ArchiveEntry entry, Account type) {
		ArrayList typeEntries = (ArrayList) typeMap.get(type.getKey());
		return (typeEntries != null && indexIn(entry, typeEntries) > -1) ? true : false;
	}
	
	private void removeType(String type) throws IOException {
		FileUtils.deleteRecursively(pathFor(type));
		loadEntries();
		// Entries are reloaded from disk after deletion so the list no longer holds entries of the
		// removed type.
		dropType(type);
		dropProfilesOfType(type);
	}

	private void dropType(String type) throws IOException {
		ArrayList entries = (ArrayList) typeMap.get(type);
		if (entries == null) {
			return;
		}
		typeMap.remove(type);		
		writeIndexFile();
	}
	
	private void dropProfilesOfType(String type) {
		Enumeration keys = profileMap.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			ArrayList profileEntries = (ArrayList) profileMap.get(key);
			// A profile is dropped when its first entry belongs to the type, on the assumption
			// that all of its entries share that type.
			if (profileEntries != null && profileEntries.size() != 0 &&
				((ArchiveEntry) profileEntries.get(0)).getSource().getKey().equals(type)) {
				profileMap.remove(key);
			}
		}
	}
	
	private void loadEntry(Node node) throws IOException {
		ArchiveEntry entry = new ArchiveEntry(node);	
		// Index nodes that do not match a loaded entry are skipped, and the loaded instance, not
		// the parsed one, is registered.
		if (find(entry.getIdentifier(), entry.getMimeType(), entry.getSource()) == null) {
			return;
		}
		register(find(entry.getIdentifier(), entry.getMimeType(), entry.getSource()));
	}
	
	private String pathFor(String type) {
		return StringTable.get(21503) + type;
	}
	
	private void writeEntryFile(ArchiveEntry entry) throws IOException {
		FileUtils.createDirectories(pathOf(entry));
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(pathOf(entry) + StringTable.get(8310) + StringTable.get(21809)));
			NumberWriter.writeString(StringTable.get(6250), out);
			NumberWriter.writeString(StringTable.get(3294), out);
			entry.write(null, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	private void writeIndexFile() throws IOException {
		FileUtils.createDirectories(StringTable.get(21503));
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(StringTable.get(21520)));
			NumberWriter.writeString(StringTable.get(6250), out);
			NumberWriter.writeString(StringTable.get(3294), out);
			NumberWriter.writeString(StringTable.get(21556), out);
			Enumeration keys = typeMap.keys();
			while (keys.hasMoreElements()) {
				ArrayList entries = (ArrayList) typeMap.get(keys.nextElement());
				writeEntries(entries, out);				
			}
			NumberWriter.writeString(StringTable.get(21574), out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	private void writeEntries(ArrayList entries, OutputStream out) throws IOException {
		for (int i = 0; i < entries.size(); i++) {
			((ArchiveEntry) entries.get(i)).write(StringTable.get(21593), out);
		}
	}
	
	private void loadTypeDirectory(File dir) throws IOException {
		// Type directories whose name is unknown to the credential store are ignored.
		if (CredentialStore.getSingleton().find(dir.getName()) == null) {
			return;
		}		
		File[] children = dir.listFiles();
		for (int i = 0; i < children.length; i++) {
			if (children[i].isDirectory()) {
				loadEntryFile(children[i]);
			}
		}
	}
	
	private void loadEntryFile(File dir) throws IOException {
		File source = new File(dir.getPath() + StringTable.get(8310) + StringTable.get(21809));
		try {
			if (source.exists() && source.isFile() && source.length() > 0) {
				DocumentBuilder builder = createDocumentBuilder();
				Document doc = builder.parse(dir.getPath() + StringTable.get(8310) + StringTable.get(21809));
				NodeList nodes = doc.getElementsByTagName(StringTable.get(21821));
				try {
				    // Only the first matching element of each entry file is read.
				    this.entries.add(new ArchiveEntry(nodes.item(0)));
				} catch (IllegalArgumentException e) {
					Logger.getInstance().info(e.getMessage());
				}
			}
		} catch (ParserConfigurationException | SAXException e) {
			Logger.getInstance().info(StringTable.get(11683));
		}
	}	
	
	// Parser that does not resolve external entities or load external DTDs.
	private static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory.newDocumentBuilder();
	}
	
	private void replaceInProfile(ArchiveEntry entry, ArrayList profile) {
		for (int i = 0; i < profile.size(); i++) {
			if (((ArchiveEntry) profile.get(i)).getMimeType().equals(entry.getMimeType())) {
				profile.set(i, entry);
				return;
			}
		}
		profile.add(entry);
	}
		
	/**
	 * Matches on both mime type and source, replacing in place to keep list order.
	 */
	private void addOrReplace(ArchiveEntry entry, ArrayList entries) {
		for (int i = 0; i < entries.size(); i++) {
			ArchiveEntry other = (ArchiveEntry) entries.get(i);
			boolean equalMime = other.getMimeType().equals(entry.getMimeType());
			boolean equalType = other.getSource().equals(entry.getSource());
			if (equalMime && equalType) {
				entries.set(i, entry);
				return;
			}
		}
		entries.add(entry);
	}
	
	private int indexIn(ArchiveEntry entry, ArrayList entries) {
		for (int i = 0; i < entries.size(); i++) {
			if (entry == entries.get(i)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Source types are compared by identity, so Account values must be shared instances.
	 */
	private int indexOfEntry(String name, String mime, Account type) {
		for (int i = 0; i < entries.size(); i++) {
			ArchiveEntry entry = (ArchiveEntry) entries.get(i);
			if (entry.getIdentifier().equals(name) && entry.getSource() == type && entry.getMimeType().equals(mime)) {
				return i;
			}
		}
		return -1;
	}
	
}
