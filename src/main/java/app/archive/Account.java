/*
 * Holds one account: a normalized lowercase key, a display name, a non-blank value, an integer
 * type limited to 0, 1 or 2, and a synchronized table of per-path allow flags. Types 0 and 1 skip
 * the table entirely: isAllowed answers true and registerEntries does nothing. Type 0 also rejects
 * later changes to its display name and type. Path checks fall back to dotted parent paths. The
 * query-string builders call isAllowed to decide which node paths to list, and accounts sort by
 * key.
 */
package app.archive;

import app.util.Preconditions;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class Account implements Comparable {
    private String key;
    private String value;
    private String displayName;
    private int type;
    private Hashtable allowedPaths = new Hashtable();
    
    public Account(String key, String displayName, String value, int type) {
		// The key must be non-blank before it is lowercased and trimmed. The type must be 0, 1 or
		// 2, or construction is rejected.
		Preconditions.checkNotBlank(StringTable.get(-26503) + key, key);
		Preconditions.checkTrue(StringTable.get(-26651) + type, 
				(type == 0 || type == 1 || type == 2));
		
		// "Admin " and "admin" both become "admin", so compareTo treats them as equal.
		this.key = key.toLowerCase().trim();
		// A blank display name falls back to the key as it was passed, before lowercasing and
		// trimming.
		this.displayName = (Preconditions.isBlank(displayName) ? key : displayName.trim());
		// setValue rejects a blank value, so the constructor also needs a non-blank value.
		setValue(value);
		this.type = type;
    }
    
    public final int compareTo(Object obj) {
		// A null argument is rejected, and a non-Account argument raises ClassCastException. The
		// order is the natural string order of the normalized keys.
		Preconditions.checkNotNull(StringTable.get(2765), obj);
		Preconditions.check(new ClassCastException(StringTable.get(2778) + obj.getClass()), 
				obj instanceof Account);
		
		return this.getKey().compareTo(((Account)obj).getKey());
    }
    
    public final String getKey() {
		// key is immutable thus not defensively copied
		return key;
    }
    
    public final void setDisplayName(String displayName) {
		// A type 0 account cannot be renamed, and the attempt raises SecurityException.
		Preconditions.check(new SecurityException(StringTable.get(-26677)), this.getType() != 0);
		
		this.displayName = (Preconditions.isBlank(displayName) ? key.trim() : displayName.trim());
    }
    
    public final String getDisplayName() {
		return displayName;
    }

    public final void setValue(String value) {
		Preconditions.checkNotBlank(StringTable.get(-26803) + value, value);
		this.value = value;
    }
    
    public final String getValue() {
		return value;
    }
    
    public final void setType(int type) {
		Preconditions.check(new SecurityException(StringTable.get(-26677)), this.getType() != 0);
		// Only 1 or 2 are accepted, so no account can move to type 0. Together with the check
		// above, a type 0 account keeps its type for good.
		Preconditions.checkTrue(StringTable.get(-26651) + type, 
				(type == 1 || type == 2));
		
		this.type = type;
    }
    
    public final int getType() {
		return type;
    }
	
    public final synchronized void allow(String path, boolean allow) {
		Preconditions.checkNotBlank(StringTable.get(2713) + path, path);
		
		// The path is stored lowercased and trimmed, and a repeated call replaces the earlier
		// flag.
		this.allowedPaths.put(path.toLowerCase().trim(), new Boolean(allow));
    }
    
    public final synchronized boolean isAllowed(String path) {
		Preconditions.checkNotBlank(StringTable.get(2713) + path, path);
		
		// Types 0 and 1 are allowed every path, whatever the table holds.
		if (this.type == 0 || this.type == 1) {
			return true;
		}
		
		String passedPath = path;
		// When the marker string occurs (case-insensitively) and the account is allowed the second
		// entry, the path is rewritten. It becomes a fixed prefix plus the text after the marker
		// position, skipped by the length of that second entry.
		int tempIndex = path.toLowerCase().indexOf(StringTable.get(2740));
		if (tempIndex > -1 && isAllowed(StringTable.get(2753))) {
			passedPath = StringTable.get(2373) + path.substring(tempIndex+StringTable.get(2753).length());
		}
		
		// The lookup needs an exact match on the normalized path. With no entry it walks up
		// through dotted parents: "a.b.c" tries "a.b", then "a", then gives false. An explicit
		// false on a child ends the walk even if its parent is true.
		Boolean allow = (Boolean)this.allowedPaths.get(passedPath.toLowerCase().trim());
		return allow != null ? allow.booleanValue() : 
				// check for allowed parent of given path
				(passedPath.lastIndexOf('.') == -1 ? false : isAllowed(passedPath.substring(0, passedPath.lastIndexOf('.'))));
    }
    
    public final synchronized String[] getAllowedPaths() {
		if (this.allowedPaths.size() > 0) {
			// Two passes over the keys: the first counts the keys that pass isAllowed and sizes
			// the array, the second fills it. This includes keys allowed only through a parent.
			// The index bound keeps the fill inside the array.
			int count = 0;
			Enumeration e = this.allowedPaths.keys();
			while (e.hasMoreElements()) if (isAllowed((String)e.nextElement())) count++;
			
			String[] rootKeys = new String[count];
			int index = 0;
			
			e = this.allowedPaths.keys();
			while (e.hasMoreElements() && index < rootKeys.length) {
				String key = (String)e.nextElement();
				if (isAllowed(key)) {
					rootKeys[index++] = key;
				}
			}
			
			return rootKeys;
		}
		
		return new String[0];
    }
    
    public final synchronized void denyAll() {
		// Every stored path is kept but set to false. Types 0 and 1 still pass isAllowed.
		Enumeration paths = allowedPaths.keys();
		
		// replacing values is safe operation
		// it does not alter structure of hash table
		while (paths.hasMoreElements()) {
		    String key = (String)paths.nextElement();
		    allowedPaths.put(key, new Boolean(false));
		}
    }
    
    public final synchronized void registerEntries(ConfigNode[] entries) {
		// A null array is rejected, even for types 0 and 1.
		Preconditions.checkNotNull(StringTable.get(15486), entries);
		
		if (this.type == 0 || this.type == 1) {
			return;
		}
		
		for (int i=0; i<entries.length; i++) {
		    String path = entries[i].getPath().trim().toLowerCase();
		    if (this.allowedPaths.get(path) == null) {
				// A new path starts out denied. Existing flags, including grants, are left as they
				// are.
				allowedPaths.put(path, new Boolean(false));
			}
		}
    }
	
    /**
     * Converts account information to its string form without listing entries.
     */
    public final String toQueryString(boolean disabledPublic) throws UnsupportedEncodingException {
		return toQueryStringWithEntries(disabledPublic, null);
    }
    
    public final String toQueryStringWithEntries(boolean disabledPublic, ConfigNode[] nodes) 
    			throws UnsupportedEncodingException {
    	
		// Key and display name are URL-encoded with the charset named in the table. Node paths
		// appended below are not encoded.
		String query = StringTable.get(-26955)  + URLEncoder.encode(getKey(), StringTable.get(7359)) +
		    		   StringTable.get(-26941) + StringTable.get(7395) + URLEncoder.encode(getKey(), StringTable.get(7359)) + 
		    		   StringTable.get(7403)   + StringTable.get(7330) + URLEncoder.encode(getDisplayName(), StringTable.get(7359)) + 
		    		   StringTable.get(7337)   + StringTable.get(-26938) + typeName() + StringTable.get(-26931) + 
		    		   StringTable.get(-26923) + (disabledPublic ? StringTable.get(11517) : StringTable.get(-26912)) + StringTable.get(-26909);
	
		// list allowed paths/items
		for (int i=0; nodes!=null && i<nodes.length; i++) {
			// only enabled and effective nodes are listed
		    if (nodes[i].isEnabled() && nodes[i].isEffective() && isAllowed(nodes[i].getPath())) {
		    	query+=StringTable.get(-26897) + nodes[i].getPath() + StringTable.get(-26886);
		    }
		}
		// query tail
		query += StringTable.get(-26874);
		
		return query;
    }
    
    public final String toString() {
		// Joins key, display name and type label with one separator. Construction and setType keep
		// the type at 0, 1 or 2, so one case always matches.
		String buffer = key + StringTable.get(2804) + displayName + StringTable.get(2804);
		
		switch (type) {
		    case 0:
		    	buffer += StringTable.get(2830);
		    	break;
		    case 1:
		    	buffer += StringTable.get(2819);
		    	break;
		    case 2:
		    	buffer += StringTable.get(2807);
		    	break;
		}
		return buffer;
    }
    
    private String typeName() {
	// Any type other than 0 or 1 gets the type 2 label, which matches the labels toString uses.
	return (type == 0 ? StringTable.get(2830) :
	    (type == 1 ? StringTable.get(2819) : 
	    StringTable.get(2807)));
    }
    
}
