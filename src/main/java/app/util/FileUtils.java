package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Whole-file text reading and writing and directory helpers. Text is read and written in the
 * platform's default charset, as <code>FileReader</code> and <code>FileWriter</code> do.
 */
public class FileUtils {

  //
  // METHODS
  //

  /**
   * Returns the whole content of the file as text.
   */
  public static final String readText (File file) throws IOException {
    Reader in = null;
    try {
      in = new InputStreamReader (new FileInputStream (file));
      StringBuffer text = new StringBuffer ();
      char [] buffer = new char [4096];
      int num;
      while ((num = in.read (buffer, 0, buffer.length)) != -1) {
        text.append (buffer, 0, num);
      }
      return text.toString ();
    } finally {
      if (in != null)
        in.close ();
    }
  }


  /**
   * Replaces the content of the file with the given text, creating the file if it is missing.
   */
  public static final void writeText (String text, File file) throws IOException {
    Writer out = null;
    try {
      out = new OutputStreamWriter (new FileOutputStream (file));
      out.write (text);
    } finally {
      if (out != null)
        out.close ();
    }
  }


  /**
   * Deletes the file or directory at the path, with everything below it. A missing path is left
   * alone; a symbolic link is deleted itself, not what it points to. Files that cannot be deleted
   * are skipped.
   */
  public static final void deleteRecursively (String path) {
    delete (new File (path));
  }


  /**
   * Creates the directory at the path together with any missing parents.
   * @throws IOException if the path is not a directory afterwards
   */
  public static final void createDirectories (String path) throws IOException {
    File dir = new File (path);
    if (!dir.mkdirs () && !dir.isDirectory ())
      throw new IOException (path);
  }


  /**
   * Returns <code>true</code> if the file lies somewhere below the directory once both paths are
   * resolved (".." and links); the directory itself is not below itself. A path that cannot be
   * resolved gives <code>false</code>.
   */
  public static final boolean containsFile (File dir, File file) {
    try {
      File root = dir.getCanonicalFile ();
      for (File f = file.getCanonicalFile ().getParentFile (); f != null; f = f.getParentFile ()) {
        if (f.equals (root))
          return true;
      }
      return false;
    } catch (IOException e) {
      return false;
    }
  }


  private static void delete (File file) {
    if (file.isDirectory () && !Files.isSymbolicLink (file.toPath ())) {
      File [] children = file.listFiles ();
      for (int i = 0; children != null && i < children.length; i++) {
        delete (children [i]);
      }
    }
    file.delete ();
  }
}
