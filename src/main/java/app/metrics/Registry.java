package app.metrics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import app.util.Preconditions;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.util.Logger;
import text.StringTable;

/**
 * A global registry of numeric tokens and their associated names,
 * organized hierarchically. A link between codes allows their names to
 * be composed.
 */
public class Registry
{
   // NB Private fields
   private RegistryEntry[] buckets;
   private BitSet flags;
   private String documentRootPath;
   
   // Singleton instance
   private static Registry instance = new Registry();

   /**
    * Construct this registry. A registry is a singleton, so 
    * this constructor is private.
    */
   private Registry()
   {
      // The document root is read before loadDefaults runs, since every default file path is built
      // from it.
      this.documentRootPath = ServerOptions.getInstance().getDocumentRootPath();
      buckets = new RegistryEntry[1001];
      flags   = new BitSet();
      
      // Create the root entry.
      register(1, StringTable.decode(7923), StringTable.decode(7929));
      
      // Load default codes and flags.
      loadDefaults();      
   }
   
   /**
    * Get this registry.
    */
   public final static Registry getInstance()
   {
      return instance;
   }
   
   /**
    * Register a code and give it a name.
    *
    * @param code the target code.
    * @param name the name of the code.
    * @param alias the description or alias for this code.
    */
   public final RegistryEntry register(long code, String name, String alias)
   {
      // Check code and entry...
      if (name == null || name.trim().length() == 0)
         throw new IllegalArgumentException(StringTable.decode(8706));
      if (code > (long) 0xFFFF)
      {
         // A code above 0xFFFF must have its parent (the code shifted right by 16) already
         // registered, so parents load before children.
         if (getEntry(code >> 16) == null)
            throw new IllegalStateException(StringTable.decode(8737) + RegistryEntry.formatCode(code));
      }
      if (alias == null || alias.trim().length() == 0)
         alias = name.toString();

      RegistryEntry newEntry = new RegistryEntry(code, name, alias);
      // Hashing masks off the sign bit first, so negative codes still land in range; codes equal
      // modulo 2^31 share a bucket and are told apart by the full code in the chain.
      int index = (int) (code & 0x7FFFFFFF) % buckets.length;
      
      // Check to see if already registered. If so, just give the
      // pre-existing entry back.
      RegistryEntry entry = buckets[index];
      // Re-registering a code returns the first entry and drops the new name and alias; the new
      // entry has already been built and its strings stay in the shared pool.
      while (entry != null)
      {
         if (entry.code == code)
            return entry;
         entry = entry.next;
      }
      newEntry.code = code;
      // New entries are pushed onto the head of the chain, so a chain lists entries newest first.
      newEntry.next = buckets[index];
      buckets[index] = newEntry;

      // If this entry has a parent, link back to the parent.
      RegistryEntry parent = getEntry(code >> 16);
      if (parent != null)
      {
         newEntry.setTarget(parent);
      }
      return newEntry;
   }

   /**
    * Get an entry from the registry, by code.
    * 
    * @param code the target code.
    * @return the related entry, or <code>null</code>.
    */
   public final RegistryEntry getEntry(long code)
   {
      RegistryEntry entry = null;
      int index = (int) (code & 0x7FFFFFFF) % buckets.length;
      entry = buckets[index];
      while (entry != null)
      {
         if (entry.code == code)
            return entry;
         entry = entry.next;
      }
      return null;
   }

   /**
    * Search this Registry for entries that match the provided
    * search string. The name and full name are both examined, 
    * case insensitive. A partial search also accepts entries that
    * contain the search string; otherwise an exact match is required.
    * 
    * @param pKey the search string.
    * @param pPartialSearch whether to allow partial searches.
    * @return an array of related entries, or <code>null</code> if nothing
    * found.
    */
   public final RegistryEntry[] search(String pKey, boolean pPartialSearch)
   {
      Preconditions.checkNotNull(StringTable.decode(-18778), pKey);

      ArrayList l = new ArrayList();
      RegistryEntry entry = null;
      String name, alias;
      String key = pKey.toLowerCase();
      for (int i = 0; i < buckets.length; i++)
      {
         if (buckets[i] != null)
         {
            entry = buckets[i];
            while (true)
            {
               name = entry.getName().toLowerCase();
               alias = entry.getFullName().toLowerCase();
               // With partial search, a substring hit on the name or the full name adds the entry;
               // otherwise only an exact match on either does. Both sides are lower-cased, so
               // matching ignores case.
               if (pPartialSearch && ((name.indexOf(key) > -1) || (alias.indexOf(key) > -1)))
               {
                  l.add(entry);
               }
               else
               {
                  if (name.equals(key) || alias.equals(key))
                  {
                     l.add(entry);
                  }
               }
               if (entry.next == null)
                  break;
               entry = entry.next;
            }
         }
      }
      // Returns null rather than an empty array when nothing matches, so callers must check for
      // null.
      return (l.size() > 0) ? (RegistryEntry[]) l.toArray(new RegistryEntry[0]) : null;
   }

   /**
    * Get a list referrer codes for any given code.
    * 
    * @param code the target code.
    * @return the <code>BitSet</code> of referring code values.
    */
   public final BitSet referrersOf(long code)
   {
      RegistryEntry entry = getEntry(code);
      if (entry == null)
         return null;
      // Returns the entry's own BitSet, not a copy, so changes made by the caller show up in the
      // registry; it is null when no child has linked to the entry.
      return entry.getReferrers();
   }

   /**
    * Return a bitset of flag fields. Each bit denotes a
    * distinct flag.
    */
   public final BitSet getFlags()
   {
      // Returns the live set, so callers share and can change the registry's flags.
      return flags;
   }

   // N.B. Private
   private void loadDefaults()
   {
      // Order matters: category 1 children need root 1, and later files may rely on entries
      // registered by earlier ones.
      loadFile(documentRootPath + StringTable.decode(7938), 1L, 2, 16); 
      loadFile(documentRootPath + StringTable.decode(7968), 67584L, 3, 10);
      loadRanges(documentRootPath + StringTable.decode(7992), StringTable.decode(8021));
      loadRanges(documentRootPath + StringTable.decode(7992), StringTable.decode(8025));
      loadFlags(documentRootPath + StringTable.decode(8029));
   }

   // N.B. Private
   private void loadFile(String fileName, long category, int type, int radix)
   {
      if (fileName == null || fileName.trim().length() == 0)
      {
         throw new IllegalArgumentException(StringTable.decode(8067));
      }
      if (radix != 8 && radix != 10 && radix != 16)
      {
         throw new IllegalArgumentException(StringTable.decode(8516) + radix);
      }
      InputStream fis = null;
      BufferedReader r = null;
      String line = null;
      try
      {
         fis = new FileInputStream(fileName);
         r = new BufferedReader(new InputStreamReader(fis));
         while ((line = r.readLine()) != null)
         {
            if (line.trim().length() == 0 || line.startsWith(StringTable.decode(5974)))
               continue;
            try
            {
               long code;
               String name = "";
               String desc = "";
               int part;
               StringTokenizer t = new StringTokenizer(line);
               part = Integer.parseInt(t.nextToken().trim(), radix);
               if (t.hasMoreTokens())
               {
                  if (type == 2)
                  {
                     // Type 2 takes the rest of the line as the name and reuses it as the
                     // description; other types take one token as the name and the rest as the
                     // description.
                     name = t.nextToken(StringTable.decode(3294)).trim();
                     desc = name;
                  }
                  else
                  {
                     name = t.nextToken();
                     if (t.hasMoreTokens())
                     {
                        desc = t.nextToken(StringTable.decode(3294)).trim();
                     }
                  }
               }
               // The category becomes the upper bits and the parsed number the low 16 bits; for
               // example, category 1 and part 0x50 give 0x10050. Parts above 0xFFFF are truncated
               // by the mask.
               code = category << 16;
               code = code | ((long) part & (long) 0xFFFF);
               register(code, name, desc);
            }
            catch (NumberFormatException nfe)
            {
               // A bad line is logged and skipped, so one malformed entry never stops the rest of
               // the file loading.
               Logger.getInstance().log(2, StringTable.decode(8541) + line);
            }
            catch (Exception e)
            {
               Logger.getInstance().log(4, StringTable.decode(8588) + e.getMessage());
            }
         } //end: while	
      } // try
      catch (FileNotFoundException fnfe)
      {
         Logger.getInstance().log(1, StringTable.decode(8423) + fileName);
      }
      catch (IOException ioe)
      {
         Logger.getInstance().log(1, StringTable.decode(8635) + fileName);
      }
      catch (Exception e)
      {
         Logger.getInstance().log(4, StringTable.decode(8666) + e.getMessage());
      }
      finally
      {
         // Even when the file is missing or unreadable, a catch-all child with low bits 0xFFFF is
         // registered under the category if the category entry exists (otherwise this is logged),
         // which formatCode and writeCode render specially.
         // Category 1 gets none.
         if (category != 1L)
         {
            try
            {
               register((category << 16) | (long) 0xFFFF, StringTable.decode(8407), StringTable.decode(8415));
            }
            catch (IllegalStateException ise)
            {
               Logger.getInstance().log(4, StringTable.decode(8666) + ise.getMessage());
            }
         }
         if (fis != null)
         {
            try
            {
               fis.close();
            }
            catch (IOException ioe) {
            }
         }
      }
   }

   // N.B. Private.
   private void loadRanges(String fileName, String protocol)
   {
      if (fileName == null || fileName.trim().length() == 0)
      {
         throw new IllegalArgumentException(StringTable.decode(8227));
      }
      if (protocol == null || protocol.trim().length() == 0)
      {
         throw new IllegalArgumentException(StringTable.decode(8254));
      }
      // Normalised once here, so endsWith and equals below compare lower-case values.
      protocol = protocol.toLowerCase().trim();
      if (!(protocol.equals(StringTable.decode(8021)) || 
            protocol.equals(StringTable.decode(8025))))
      {
         throw new IllegalArgumentException(StringTable.decode(8280) + protocol);
      }
      InputStream fis = null;
      BufferedReader r = null;
      String line = null;
      try
      {
         fis = new FileInputStream(fileName);
         r = new BufferedReader(new InputStreamReader(fis, StringTable.decode(8299)));
         while ((line = r.readLine()) != null)
         {
            if (line.trim().length() == 0 || line.startsWith(StringTable.decode(5974)))
            {
               continue;
            }
            try
            {
               StringTokenizer t = new StringTokenizer(line);
               String name = "";
               if (!line.startsWith(StringTable.decode(3411)))
               {
                  name = t.nextToken();
               }
               String range = t.nextToken().trim().toLowerCase();
               // Each file is read once per protocol, and lines whose range token ends with a
               // different protocol are skipped.
               if (!range.endsWith(protocol))
               {
                  continue;
               }
               if (name.trim().length() == 0)
               {
                  name = range;
               }
               int index = -1;
               int low = index;
               // If the range has no separator, low and high stay at -1, the loop below runs once,
               // and index -1 masks to low bits 0xFFFF.
               int high = index;
               if ((index = range.indexOf(StringTable.decode(8310))) >= 0)
               {
                  range = range.substring(0, index);
                  if ((index = range.indexOf(StringTable.decode(3413))) == -1)
                  {
                     low = Integer.parseInt(range);
                     high = low;
                  }
                  else
                  {
                     low = Integer.parseInt(range.substring(0, index));
                     high = Integer.parseInt(range.substring(index + 1));
                  }
               }
               String desc = name;
               if (t.hasMoreTokens())
               {
                  desc = t.nextToken(StringTable.decode(3294)).trim();
               }
               long code, category;
               if (protocol.equals(StringTable.decode(8025)))
               {
                  category = 4429185041L;
               }
               else
               {
                  category = 4429185030L;
               }
               // Every number from low to high inclusive is registered as its own entry, so a wide
               // range creates that many entries; if low is greater than high, nothing is
               // registered.
               for (index = low; index <= high; index++)
               {
                  code = (category << 16) | ((long) index & (long) 0xFFFF);
                  register(code, name, desc);
               }
            }
            catch (NumberFormatException nfe)
            {
               Logger.getInstance().log(2, StringTable.decode(8312) + line);
            }
            catch (NoSuchElementException nse)
            {
               Logger.getInstance().log(2, StringTable.decode(8334) + line);
            }
            catch (Exception e)
            {
               Logger.getInstance().log(4, StringTable.decode(8372) + e.getMessage());
            }
         } // while ( (line = r.readLine()) != null )
      } // try
      catch (FileNotFoundException fnfe)
      {
         Logger.getInstance().log(1, StringTable.decode(8423) + fileName);
      }
      catch (IOException ioe)
      {
         Logger.getInstance().log(1, StringTable.decode(8454) + fileName);
      }
      catch (Exception e)
      {
         Logger.getInstance().log(4, StringTable.decode(8484) + e.getMessage());
      }
      finally
      {
         // The catch-all entry for the protocol's category is registered even if the file failed
         // to load, provided its parent exists; otherwise this is logged.
         try
         {
            if (protocol.equals(StringTable.decode(8025)))
               register(290271070912511L, StringTable.decode(8407), StringTable.decode(8415));
            else
               register(290271070191615L, StringTable.decode(8407), StringTable.decode(8415));
         }
         catch (IllegalStateException ise)
         {
            Logger.getInstance().log(4, StringTable.decode(8484) + ise.getMessage());
         }
         if (fis != null)
            try
            {
               fis.close();
            }
            catch (IOException ioe) {
            }
      }
   }

   // N.B. Private.
   private void loadFlags(String fileName)
   {
      if (fileName == null || fileName.trim().length() == 0)
      {
         throw new IllegalArgumentException(StringTable.decode(8067));
      }
      InputStream fis = null;
      BufferedReader r = null;
      String line = null;
      try
      {
         fis = new FileInputStream(fileName);
         r = new BufferedReader(new InputStreamReader(fis));
         while ((line = r.readLine()) != null)
         {
            if (line.trim().length() == 0 || line.startsWith(StringTable.decode(5974)))
            {
               continue;
            } // end if line starts with...
            try
            {
               // The flag number is the text between the first space and the first '/'. A line
               // missing either character, or with the '/' before the space, throws and is logged
               // as bad.
               flags.set(Integer.parseInt(line.substring(line.indexOf(' '), line.indexOf('/')).trim()));
            }
            catch (NumberFormatException nfe)
            {
               Logger.getInstance().log(2, StringTable.decode(8086) + line);
            }
            catch (IndexOutOfBoundsException iobe)
            {
               Logger.getInstance().log(2, StringTable.decode(8086) + line);
            }
            catch (NullPointerException npe)
            {
               Logger.getInstance().log(2, StringTable.decode(8086) + line);
            }
            catch (Exception e)
            {
               Logger.getInstance().log(4, StringTable.decode(8116) + e.getMessage());
            }
         } // while ( (line = r.readLine()) != null )
      } // try
      catch (FileNotFoundException fnfe)
      {
         Logger.getInstance().log(1, StringTable.decode(8155) + fileName);
      }
      catch (IOException ioe)
      {
         Logger.getInstance().log(1, StringTable.decode(8191) + fileName);
      }
      catch (Exception e)
      {
         Logger.getInstance().log(4, StringTable.decode(8116) + e.getMessage());
      }
      finally
      {
         if (fis != null)
            try
            {
               fis.close();
            }
            catch (IOException ioe) {
            }
      }
   }

}
