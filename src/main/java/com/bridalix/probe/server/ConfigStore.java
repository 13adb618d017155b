package com.bridalix.probe.server;

import com.bridalix.probe.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Stores the server configuration.
 */

public class ConfigStore {
   private String filePath;

   private Hashtable values;

   private Hashtable blockValues;

   private Hashtable comments;
   
   private static ConfigStore instance = new ConfigStore();

   private ConfigStore() {
      // An explicit configuration file wins; otherwise the file lives under the document root.
      if (ServerOptions.getInstance().hasConfigFile()) {
         filePath = ServerOptions.getInstance().getConfigFile();
      } else {
         filePath = new StringBuffer().append(ServerOptions
               .getInstance().getDocumentRootPath()).append(
               ResourceStrings.StringTable.getString(5941)).toString();
      }

      this.values = new Hashtable();
      this.blockValues = new Hashtable();
      this.comments = new Hashtable();

      // br stays null when the file is missing, so the read loop is skipped and the store starts
      // empty.
      BufferedReader br = null;

      try {
         File file = new File(this.filePath);
         br = new BufferedReader(new FileReader(file));
      } catch (FileNotFoundException fnfe) {
      }

      String line = null;
      String key = null;
      String value = null;
      String comment = null;
      StringTokenizer st = null;

      String lineSep = System.getProperty(ResourceStrings.StringTable
            .getString(5959));
      try {
         // Comment lines directly above an entry are collected and stored under that entry's key.
         while (br != null && (line = br.readLine()) != null) {
            comment = "";
            // Read the comment block if there is any.
            if (line.startsWith(ResourceStrings.StringTable
                  .getString(5974))) {
               comment += line + lineSep;

               // This inner loop consumes the first non-comment line, so the checks below see the
               // entry line, not a comment.
               while ((line = br.readLine()) != null
                     && line.startsWith(ResourceStrings.StringTable
                           .getString(5974))) {
                  comment += line + lineSep;
               }
            }

            // A null line means the file ended inside a comment block, and that trailing comment
            // is dropped.
            if (line == null
                  || line.trim().startsWith(ResourceStrings.StringTable
                        .getString(5974))
                  || line.trim().equalsIgnoreCase("")) {
               continue;
            } else if (line.trim().endsWith(ResourceStrings.StringTable
                  .getString(5976))) {
               // A line ending in the block marker starts a multi-line value. Everything before
               // the last marker, trimmed, becomes the key.
               key = line.substring(0,
                     line.lastIndexOf(
                           ResourceStrings.StringTable
                                 .getString(5976))).trim();
               value = "";

               // Lines are read up to the terminator line. Empty lines inside the block are not
               // kept, and each kept line gets a line separator.
               while ((line = br.readLine()) != null
                     && !line.equalsIgnoreCase(ResourceStrings.StringTable
                           .getString(5978))) {
                  if (!line.equalsIgnoreCase(""))
                     value += line + lineSep;
               }
               if (!(ResourceStrings.StringTable.getString(5978)
                     .equalsIgnoreCase(line))) {
                  Logger.getInstance().info(ResourceStrings.StringTable
                        .getString(5980));
               }
               // The block key is stored as read, not lowercased, while the getters look keys up
               // in lower case.
               this.blockValues.put(key, value);
               this.comments.put(key, comment);
            } else {
               // A plain entry is split on the delimiter. The first token, lowercased, is the key
               // and the rest of the line is the value.
               st = new StringTokenizer(line,
                     ResourceStrings.StringTable.getString(6025));
               // A line made only of delimiters holds no key and is skipped.
               if (!st.hasMoreTokens()) {
                  continue;
               }
               key = st.nextToken().trim().toLowerCase();
               value = st.hasMoreTokens() ? stripLeading(st.nextToken(""),
                     ResourceStrings.StringTable.getString(6025)).trim() : "";

               this.values.put(key, value);
               this.comments.put(key, comment);
            }
         }
      } catch (IOException ie) {
         if (ServerOptions.getInstance().isDebug()) {
            Logger.getInstance().info(
                  ResourceStrings.StringTable.getString(6027)
                        + ie.getMessage());
         }
      } catch (Throwable t) {
         if (ServerOptions.getInstance().isDebug()) {
            Logger.getInstance().info(
                  ResourceStrings.StringTable.getString(6027)
                        + t.getMessage());
         }
      }

      // On first run the entry is created with a default value and a comment, and the file is
      // written at once.
      if (getValue(ResourceStrings.StringTable.getString(6050)) == null) {
            setValue(ResourceStrings.StringTable.getString(6050),
                  ResourceStrings.StringTable.getString(2896));
         setComment(ResourceStrings.StringTable.getString(6050),
               ResourceStrings.StringTable.getString(6058));
         save();
      }
   }

   /**
    * Returns the singleton instance of this class.
    * 
    * @return The singleton instance of this class.
    */
   public static final ConfigStore getInstance() {
      return instance;
   }

   /**
    * Sets a key-value pair.
    * 
    * @param key
    *          Key.
    * @param value
    *          Value.
    */
   public final synchronized void setValue(String key, String value) {
      if (key != null && value != null) {
         // The key is normalized here and again in setValueWithComment; lowercasing twice gives
         // the same key.
         setValueWithComment(key.trim().toLowerCase(), value, null);
      }
   }

   /**
    * Sets a key-value pair with a comment.
    * 
    * @param key
    *          Key.
    * @param value
    *          Value.
    * @param comment
    *          Comment that precedes the value.
    */
   public final synchronized void setValueWithComment(String key,
         String value, String comment) {
      if (key != null && value != null) {
         this.values.put(key.trim().toLowerCase(), value);

         if (comment != null) {
            setComment(key, comment);
         }
      }
      // Every setter rewrites the whole file, even when nothing changed because the key or value
      // was null.
      save();
   }

   /**
    * Gets a value.
    * 
    * @param key
    *          Key that stands for the value.
    * @return The value stored under a given key.
    */
   public final synchronized String getValue(String key) {
      if (key != null) {
         return (String) this.values.get(key.trim().toLowerCase());
      }
      return null;
   }

   /**
    * Gets an integer.
    * 
    * @param key
    *          Key that stands for the value.
    * @param defValue
    *          Default value if there is no value stored under the given key.
    * @return The value stored under a given key, or the default value.
    */
   public final synchronized int getInt(String key, int defValue) {
      if (key != null) {
         try {
            // A missing entry gives parseInt a null, which throws just as non-numeric text does.
            return Integer.parseInt((String) this.values.get(key.trim()
                  .toLowerCase()));
         } catch (Exception e) {
            // The default is written back, so the file then holds the value the caller received.
            setValueWithComment(key, defValue + "", null);
         }
      }
      return defValue;
   }

   /**
    * Sets a block value.
    * 
    * @param key
    *          Key.
    * @param value
    *          Value.
    */
   public final synchronized void setBlockValue(String key, String value) {
      setBlockValueWithComment(key, value, null);
   }

   /**
    * Sets a block key-value pair with a comment.
    * 
    * @param key
    *          Key.
    * @param value
    *          Value.
    * @param comment
    *          Comment that precedes the value.
    */
   public final synchronized void setBlockValueWithComment(String key,
         String value, String comment) {
      if (key != null && value != null) {
         this.blockValues.put(key.trim().toLowerCase(), value);

         if (comment != null) {
            setComment(key, comment);
         }
      }
      save();
   }

   /**
    * Gets a block value.
    * 
    * @param key
    *          Key that stands for the value.
    * @return The value stored under a given key.
    */
   public final synchronized String getBlockValue(String key) {
      if (key != null) {
         return (String) this.blockValues.get(key.trim().toLowerCase());
      }
      return null;
   }

   /**
    * Sets a comment.
    * 
    * @param key
    *          Key.
    * @param comment
    *          Comment.
    */
   public final synchronized void setComment(String key, String comment) {
      String lineSep = System.getProperty(ResourceStrings.StringTable
            .getString(5959));

      // A comment already framed by the marker and containing the header text is stored unchanged,
      // so re-saving loaded comments does not wrap them twice.
      if (comment != null
            && comment
                  .trim()
                  .startsWith(ResourceStrings.StringTable.getString(5974))
            && comment
                  .trim()
                  .endsWith(ResourceStrings.StringTable.getString(5974))
            && comment
                  .trim()
                  .indexOf(
                        ResourceStrings.StringTable.getString(6131)) > -1
            && key != null) {
         this.comments.put(key.toLowerCase(), comment);
      } else if (key != null && comment != null) {
         // Otherwise each line is prefixed and the text is wrapped in header and footer lines.
         // StringTokenizer skips empty lines, so blank lines in the comment disappear.
         StringTokenizer st = new StringTokenizer(comment, lineSep);
         String line = "";

         String newComment = ResourceStrings.StringTable
               .getString(6131)
               + lineSep;
         while (st.hasMoreTokens()) {
            line = ResourceStrings.StringTable.getString(6209)
                  + st.nextToken() + lineSep;
            newComment += line;
         }
         newComment += ResourceStrings.StringTable.getString(6131)
               + lineSep;

         this.comments.put(key.toLowerCase(), newComment);
      } else if (key != null) {
         this.comments.remove(key.toLowerCase());
      }
      save();
   }

   /**
    * Saves the values of the object.
    * 
    * @return true, if successfully saved. false, otherwise.
    */
   private boolean save() {
      // Keys are sorted so the file is written in a stable order. Plain values come first, then
      // block values.
      String[] tmp = new String[this.values.size()];
      String[] tmpBlock = new String[this.blockValues.size()];
      Enumeration keys = this.values.keys();
      Enumeration keysBlock = this.blockValues.keys();
      int i = 0;
      while (keys.hasMoreElements()) {
         tmp[i++] = (String) keys.nextElement();
      }

      i = 0;
      while (keysBlock.hasMoreElements()) {
         tmpBlock[i++] = (String) keysBlock.nextElement();
      }

      // For an empty table hi0 is -1, so the sort does nothing.
      sort(tmp, 0, tmp.length - 1);
      sort(tmpBlock, 0, tmpBlock.length - 1);

      String lineSep = System.getProperty(ResourceStrings.StringTable
            .getString(5959));
      try {
         FileWriter fw = new FileWriter(this.filePath);
         for (i = 0; i < tmp.length; i++) {
            String comment = (String) this.comments.get(tmp[i]);
            if (comment != null) {
               fw.write(comment);
            }
            // Each plain entry is followed by one blank line, which the loader skips.
            fw.write(tmp[i].toLowerCase()
                  + ResourceStrings.StringTable.getString(6110)
                  + this.values.get(tmp[i]) + lineSep + lineSep);
         }

         for (i = 0; i < tmpBlock.length; i++) {
            String comment = (String) this.comments.get(tmpBlock[i]);
            if (comment != null) {
               fw.write(comment);
            }
            // A block entry is written as a header line, the value, and a terminator line, the
            // same form the constructor parses.
            fw.write(tmpBlock[i].toLowerCase()
                  + ResourceStrings.StringTable.getString(3411)
                  + ResourceStrings.StringTable.getString(5976) + lineSep);
            fw.write(this.blockValues.get(tmpBlock[i]).toString()
                  + lineSep);
            fw.write(ResourceStrings.StringTable.getString(5978) + lineSep);
         }
         fw.close();
         return true;
      } catch (IOException ie) {
         Logger
               .getInstance()
               .info(
                     ResourceStrings.StringTable.getString(6114)
                           + this.filePath);
      }
      return false;
   }

   /**
    * Sorts the elements of the string array in increasing order.
    * 
    * @param a
    *          String array to be sorted.
    * @param lo0
    *          Lower bound of the sort.
    * @param hi0
    *          Upper bound of the sort.
    */
   private static void sort(String a[], int lo0, int hi0) {
      int lo = lo0;
      int hi = hi0;
      String mid = null;
      String b = null;

      // This is a recursive quicksort over a[lo0..hi0], inclusive on both ends. It uses
      // String.compareTo, so the order is case-sensitive.
      if (hi0 > lo0) {
         /*
          * Arbitrarily establish partition element as the midpoint of the array.
          */
         mid = a[(lo0 + hi0) / 2];

         // loop through the array until indices cross
         while (lo <= hi) {
            // The bounds checks keep lo and hi inside the range being sorted.
            while ((lo < hi0) && ((a[lo].compareTo(mid)) < 0)) {
               lo++;
            }
            while ((hi > lo0) && (a[hi].compareTo(mid) > 0)) {
               hi--;
            }

            // if the indices have not crossed, swap
            if (lo <= hi) {
               b = a[lo];
               a[lo] = a[hi];
               a[hi] = b;

               lo++;
               hi--;
            }
         }

         // If the right index has not reached the left side of array, must now
         // sort the left partition.
         if (lo0 < hi) {
            sort(a, lo0, hi);
         }

         // If the left index has not reached the right side of array, must now
         // sort the right partition.
         if (lo < hi0) {
            sort(a, lo, hi0);
         }
      }
   }

   private static String stripLeading(String s, String delims) {
      int i = 0;
      while (i < s.length() && delims.indexOf(s.charAt(i)) > -1) {
         i++;
      }
      return s.substring(i);
   }
}
