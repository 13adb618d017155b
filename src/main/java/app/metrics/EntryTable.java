package app.metrics;

import app.text.Strings;
import app.util.Preconditions;

/**
 * A chained hash table keyed by (source - dest - address); the difference is masked to be
 * non-negative before taking the modulus.
 */
public class EntryTable {

  private BaseEntry[] buckets;

  private int count;


  public EntryTable() {
    this(101);
  }


  public EntryTable(int i) {
    Preconditions.checkTrue(Strings.get(11749) + i, i >= 0);
    buckets = new BaseEntry[i];
  }


  public final synchronized void add(BaseEntry baseentry) {
    if(baseentry == null) {
      throw new IllegalArgumentException(Strings.get(11847));
    }
    // Adding a key that is already present does nothing and leaves the stored entry in place.
    long l = baseentry.sourceAddress - baseentry.destAddress - baseentry.address;
    int i = (int)(l & Integer.MAX_VALUE) % buckets.length;
    for(BaseEntry baseentry1 = buckets[i]; baseentry1 != null; baseentry1 = baseentry1.nextEntry) {
      if(baseentry1.sourceAddress == baseentry.sourceAddress && baseentry1.destAddress == baseentry.destAddress && baseentry1.address == baseentry.address) {
        return;
      }
    }

    // Grows once count reaches the bucket count, to 2n+1; for example 101 becomes 203. Every
    // bucket index must be recomputed for the new length.
    if(count >= buckets.length) {
      // Grow the table and rehash every chained entry.
      int j = buckets.length;
      int k = j * 2 + 1;
      BaseEntry abaseentry[] = new BaseEntry[k];
      int i1 = j;
      while(i1-- > 0)  {
        BaseEntry baseentry2 = buckets[i1];
        while(baseentry2 != null)  {
          BaseEntry baseentry3 = baseentry2;
          baseentry2 = baseentry2.nextEntry;
          int k1 = (int)((baseentry3.sourceAddress - baseentry3.destAddress - baseentry3.address) & Integer.MAX_VALUE) % k;
          baseentry3.nextEntry = abaseentry[k1];
          abaseentry[k1] = baseentry3;
        }
      }
      buckets = abaseentry;
      i = (int)(l & Integer.MAX_VALUE) % buckets.length;
      baseentry.nextEntry = buckets[i];
      buckets[i] = baseentry;
      count++;
      return;
    } else {
      baseentry.nextEntry = buckets[i];
      buckets[i] = baseentry;
      count++;
      return;
    }
  }


  public final synchronized BaseEntry get(long l, long l1, long l2) {
    long l3 = l - l1 - l2;
    int i = (int)(l3 & Integer.MAX_VALUE) % buckets.length;
    for(BaseEntry baseentry = buckets[i]; baseentry != null; baseentry = baseentry.nextEntry) {
      if(baseentry.sourceAddress == l && baseentry.destAddress == l1 && baseentry.address == l2) {
        return baseentry;
      }
    }

    return null;
  }


  /**
   * Walks the current chain first, then moves to the next non-empty bucket after this entry's
   * bucket. The table must not be changed during the walk, or entries can be skipped or repeated.
   */
  public final synchronized BaseEntry nextAfter(BaseEntry baseentry) {
    if(baseentry == null || baseentry.nextEntry == null) {
      int i;
      if(baseentry != null) {
        long l = baseentry.sourceAddress;
        long l1 = baseentry.destAddress;
        long l2 = baseentry.address;
        long l3 = l - l1 - l2;
        i = (int)(l3 & Integer.MAX_VALUE) % buckets.length + 1;
      } else {
        i = 0;
      }
      for(; i < buckets.length; i++) {
        if(buckets[i] != null) {
          return buckets[i];
        }
      }

    } else {
      return baseentry.nextEntry;
    }
    return null;
  }


  /**
   * Removing a key that is not present does nothing.
   */
  public final synchronized void remove(long l, long l1, long l2) {
    long l3 = l - l1 - l2;
    int i = (int)(l3 & Integer.MAX_VALUE) % buckets.length;
    BaseEntry baseentry = null;
    for(BaseEntry baseentry1 = buckets[i]; baseentry1 != null; baseentry1 = baseentry1.nextEntry) {
      if(baseentry1.sourceAddress == l && baseentry1.destAddress == l1 && baseentry1.address == l2) {
        if(baseentry != null) {
          baseentry.nextEntry = baseentry1.nextEntry;
        } else {
          buckets[i] = baseentry1.nextEntry;
        }
        count--;
        return;
      }
      baseentry = baseentry1;
    }
  }


  /**
   * Resets to the default size of 101, whatever size the table was created with.
   */
  public final synchronized void clear() {
    buckets = new BaseEntry[101];
    count = 0;
  }


  public final synchronized int size() {
    return count;
  }
}
