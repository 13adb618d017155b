package app.metrics;

import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

import app.util.Preconditions;
import text.StringTable;

/**
 * Base definition for a Registry entry. 
 */
public class RegistryEntry
{
   // Names and aliases of all entries, each stored with a two-byte
   // length prefix in one shared pool.
   private static byte[] pool = new byte[10000];
   private static int poolSize = 0;
   // N.B. Code and next are "protected" so accessible by Registry class.
   protected long code;
   protected RegistryEntry next;
   private RegistryEntry target;
   private BitSet referrers;
   private int offset;
   
   /**
    * Constructor.
    *
    * @param code the numeric code sequence to register.
    * @param name the string name.
    * @param desc the string description.
    */
   public RegistryEntry(long code, String name, String desc)
   {
      if ((name == null) || (name.trim().length() == 0))
      {
         throw new IllegalArgumentException(StringTable.decode(8816));
      }
      this.code = code;
      int nameSize = (name != null) ? name.length() : 0;
      int descSize = (desc != null) ? desc.length() : 0;
      // The four extra bytes are the two 2-byte length prefixes. Growth adds a fixed 10000 bytes
      // once, so a single entry longer than that would overflow the new array.
      if (poolSize + nameSize + descSize + 4 >= pool.length)
      {
         byte[] tmp = new byte[pool.length+10000];
         System.arraycopy(pool, 0, tmp, 0, pool.length);
         pool = tmp;
      }
      offset = poolSize;
      poolSize += nameSize + descSize + 4;
      int n = offset;
      pool[n] = (byte)((nameSize >> 8) & 0xFF);
      pool[n+1] = (byte)(nameSize & 0xFF);
      // Sizes count chars but the bytes come from getBytes in the default charset, so only
      // single-byte text round-trips exactly. Lengths are stored in 16 bits, so strings of 65536
      // chars or more lose their size.
      if (nameSize > 0) System.arraycopy(name.getBytes(), 0, pool, n+2, nameSize);
      n = n + 2 + nameSize;
      pool[n] = (byte)((descSize >> 8) & 0xFF);
      pool[n+1] = (byte)(descSize & 0xFF);
      if (descSize > 0) System.arraycopy(desc.getBytes(), 0, pool, n+2, descSize);
   }

   /**
    * Get the full numeric code sequence.
    * 
    * @return the code.
    */
   public final long getCode()
   {
      return code;
   }

   /**
    * Return a string representation of this code.
    * 
    * @param code the code.
    * @return a string representation.
    */
   public final static String formatCode(long code)
   {
      long n = code;
      if (n == 0L)
         return StringTable.decode(3406);
      String val = "";
      // The loop splits the code into 16-bit groups from the low end and prepends each one. A
      // negative code gives an empty string, and a group of 0xFFFF is shown with a special marker.
      while (n > 0L)
      {
         int part = (int)(n & (long) 0xFFFF);
         n >>= 16;
         if (n > 0L)
         {
            if (part == 0xFFFF)
               val = StringTable.decode(8847) + val; 
            else
               val = StringTable.decode(8850) + part + val; 
         }
         else
         {
            if (part == 0xFFFF)
               val = StringTable.decode(8852) + val;
            else
               val = part + val;
         }
      } //while
      return val;
   }

   /**
    * Write a string representation of this code to the given
    * output stream.
    * 
    * @param code the code.
    * @param output the output stream.
    */
   public final static void writeCode(long code, OutputStream output) throws IOException
   {
      if (output == null)
      {
         throw new IllegalArgumentException(StringTable.decode(-28509));
      }
      // Masking off the sign bit picks how many 16-bit groups to print, from one to four. Negative
      // codes are treated like their positive counterpart.
      if ((code & ~0x8000000000000000L) <= 0xFFFFL)
      {
         if ((code & 0xFFFF) == 0xFFFF)
            output.write('?');
         else
            BaseEntry.writeNumber(code & (long) 0xFFFF, output);
      }
      else if ((code & ~0x8000000000000000L) <= 0xFFFFFFFFL)
      {
         BaseEntry.writeNumber((code >> 16) & (long) 0xFFFF, output);
         output.write('.');
         if ((code & 0xFFFF) == 0xFFFF)
            output.write('?');
         else
            BaseEntry.writeNumber(code & (long) 0xFFFF, output);
      }
      else if ((code & ~0x8000000000000000L) <= 0xFFFFFFFFFFFFL)
      {
         BaseEntry.writeNumber((code >> 32) & (long) 0xFFFF, output);
         output.write('.');
         BaseEntry.writeNumber((code >> 16) & (long) 0xFFFF, output);
         output.write('.');
         if ((code & 0xFFFF) == 0xFFFF)
            output.write('?');
         else
            BaseEntry.writeNumber(code & (long) 0xFFFF, output);
      }
      else if ((code & ~0x8000000000000000L) <= ~0x8000000000000000L)
      {
         BaseEntry.writeNumber((code >> 48) & (long) 0xFFFF, output);
         output.write('.');
         BaseEntry.writeNumber((code >> 32) & (long) 0xFFFF, output);
         output.write('.');
         BaseEntry.writeNumber((code >> 16) & (long) 0xFFFF, output);
         output.write('.');
         if ((code & 0xFFFF) == 0xFFFF)
            output.write('?');
         else
            BaseEntry.writeNumber(code & (long) 0xFFFF, output);
      }
   }
   
   /**
    * Retrieve the name.
    * 
    * @return the name.
    */
   public final String getName()
   {
      int size = 0 | (((int) pool[offset]) & 0xFF) << 8 | (((int) pool[offset+1]) & 0xFF);
      return new String(pool, offset+2, size);
   }
      
   /**
    * Write this name to the given output stream.
    * 
    * @param output the output stream.
    */
   public final void writeName(OutputStream output) throws IOException
   {
      if (output == null)
      {
         throw new IllegalArgumentException(StringTable.decode(-28509));
      }
      int size = 0 | (((int) pool[offset]) & 0xFF) << 8 | (((int) pool[offset+1]) & 0xFF);
      output.write(pool, offset+2, size);
   }
   
   /**
    * Retrieve this alias or descriptive string.
    * 
    * @return the alias.
    */
   public final String getAlias()
   {
      int n = 0 | (((int) pool[offset]) & 0xFF) << 8 | (((int) pool[offset+1]) & 0xFF); // name size
      // The alias length prefix sits just after the name bytes, at offset + 2 + nameSize.
      int size = 0 | (((int) pool[offset+n+2]) & 0xFF) << 8 | (((int) pool[offset+n+3]) & 0xFF);
      return new String(pool, offset+n+4, size);
   }
      
   /**
    * Write the alias to the given output stream.
    * 
    * @param output the output stream.
    */
   public final void writeAlias(OutputStream output) throws IOException
   {
      if (output == null)
      {
         throw new IllegalArgumentException(StringTable.decode(-28509));
      }
      int n = 0 | (((int) pool[offset]) & 0xFF) << 8 | (((int) pool[offset+1]) & 0xFF); // name size
      int size = 0 | (((int) pool[offset+n+2]) & 0xFF) << 8 | (((int) pool[offset+n+3]) & 0xFF);
      output.write(pool, offset+n+4, size);
   }

   /**
    * Specify this code name to follow the scheme of another. For example,
    * if <i>x</i> is linked to <i>y</i> then the full name of <i>x</i>
    * is the full name of <i>y</i> followed by <i>x</i>. 
    * 
    * @param target the target registry entry.
    */
   public final void setTarget(RegistryEntry target)
   {
      if (target == null)
      {
         throw new IllegalArgumentException(StringTable.decode(8769));
      }
      if (target == this)
      {
         throw new IllegalArgumentException(StringTable.decode(8784));
      }
      this.target = target;
      if (target.referrers == null)
      {
         target.referrers = new BitSet();
      }
      int code = (int) (this.code & (long) 0xFFFF);
      // Always true, since the value is masked to 16 bits. The parent records only the child's low
      // 16 bits, so referrers hold child numbers within the parent, not full codes.
      if (code >= 0)
      {
         target.referrers.set(code);
      }
   }
   
   /**
    * Get the codes of the entries linked to this one.
    * 
    * @return the referrers, or <code>null</code> if there are none.
    */
   public final BitSet getReferrers()
   {
      return referrers;
   }
   
   /**
    * Get the full name of this code.
    * 
    * @return the full name.
    */
   public final String getFullName()
   {
      // Full names are built recursively up the target chain; a cycle made through setTarget would
      // recurse without end.
      if (target != null)
      {
         String name = target.getFullName();
         if ((name != null) && (name.length() > 0))
            name += StringTable.decode(8850) + this.getName();
         else
            name = this.getName();
         return name;
      }
      return this.getName();
   }

   /**
    * write the full name of this code to the output stream.
    * 
    * @param output the output.
    */
   public final void writeFullName(OutputStream output) throws IOException
   {
      Preconditions.checkNotNull(output);
      if (target != null)
      {
         target.writeFullName(output);
         // writeFullName always writes a '.' between parts, while getFullName uses a decoded
         // separator and leaves it out when the parent's name is empty.
         output.write('.');
         writeName(output);
      }
      else
      {
         writeName(output);
      }
   }
   
   /**
    * Returns a string representation of this RegistryEntry.
    */
   public final String toString()
   {
      return formatCode(code) + StringTable.decode(2804) + getFullName() + StringTable.decode(2804) + getAlias();
   }
}
