/*
 * Hash table of entries keyed by their source, destination and address triple, chaining collisions
 * through each entry's own nextEntry field so no extra nodes are allocated. Every public method
 * other than the constructors is synchronized. Adding an entry rewires its nextEntry. The bucket
 * is chosen from source - dest - address, masked to 31 bits, modulo the bucket count.
 */
package app.metrics;

import app.text.Strings;
import app.util.Preconditions;

public class EntryTable {

  private BaseEntry[] buckets;

  /**
   * Number of linked entries; when it reaches the bucket count, add grows the array before
   * linking.
   */
  private int count;


  public EntryTable() {
    this(101);
  }


  /**
   * capacity is the initial bucket count; a negative value is rejected.
   */
  public EntryTable(int capacity) {
    Preconditions.checkTrue(Strings.get(11749) + capacity, capacity >= 0);
    buckets = new BaseEntry[capacity];
  }


  public final synchronized void add(BaseEntry entry) {
    if(entry == null) {
      throw new IllegalArgumentException(Strings.get(11847));
    }
    // Triples with equal differences share a bucket, e.g. (5,2,0) and (3,0,0) both give key 3;
    // with 101 buckets, an address-only key of 205 lands in that same bucket 3.
    long key = entry.sourceAddress - entry.destAddress - entry.address;
    int index = (int)(key & Integer.MAX_VALUE) % buckets.length;
    // An existing entry with the same triple wins, and the new one is dropped without notice.
    for(BaseEntry existing = buckets[index]; existing != null; existing = existing.nextEntry) {
      if(existing.sourceAddress == entry.sourceAddress && existing.destAddress == entry.destAddress && existing.address == entry.address) {
        return;
      }
    }

    if(count >= buckets.length) {
      // Grow the table and rehash every chained entry.
      int oldLength = buckets.length;
      // 2n + 1 keeps the length odd: 101 grows to 203, then 407. Relinking prepends, so chain
      // order can reverse.
      int newLength = oldLength * 2 + 1;
      BaseEntry newBuckets[] = new BaseEntry[newLength];
      int bucket = oldLength;
      while(bucket-- > 0)  {
        BaseEntry next = buckets[bucket];
        while(next != null)  {
          BaseEntry moved = next;
          next = next.nextEntry;
          int newIndex = (int)((moved.sourceAddress - moved.destAddress - moved.address) & Integer.MAX_VALUE) % newLength;
          moved.nextEntry = newBuckets[newIndex];
          newBuckets[newIndex] = moved;
        }
      }
      buckets = newBuckets;
      // The index must be recomputed against the new length before the new entry is linked.
      index = (int)(key & Integer.MAX_VALUE) % buckets.length;
      entry.nextEntry = buckets[index];
      buckets[index] = entry;
      count++;
      return;
    } else {
      entry.nextEntry = buckets[index];
      buckets[index] = entry;
      count++;
      return;
    }
  }


  public final synchronized BaseEntry get(long sourceAddress, long destAddress, long address) {
    long key = sourceAddress - destAddress - address;
    int index = (int)(key & Integer.MAX_VALUE) % buckets.length;
    for(BaseEntry entry = buckets[index]; entry != null; entry = entry.nextEntry) {
      if(entry.sourceAddress == sourceAddress && entry.destAddress == destAddress && entry.address == address) {
        return entry;
      }
    }

    return null;
  }


  /**
   * Walks the chain of the current bucket, then moves to the next non-empty bucket; null starts
   * from bucket 0, and null is returned after the last entry. The bucket of entry is recomputed
   * from its key, so its triple must not change between calls.
   */
  public final synchronized BaseEntry nextAfter(BaseEntry entry) {
    if(entry == null || entry.nextEntry == null) {
      int index;
      if(entry != null) {
        long sourceAddress = entry.sourceAddress;
        long destAddress = entry.destAddress;
        long address = entry.address;
        long key = sourceAddress - destAddress - address;
        index = (int)(key & Integer.MAX_VALUE) % buckets.length + 1;
      } else {
        index = 0;
      }
      for(; index < buckets.length; index++) {
        if(buckets[index] != null) {
          return buckets[index];
        }
      }

    } else {
      return entry.nextEntry;
    }
    return null;
  }


  /**
   * Unlinks the matching entry by patching the bucket head or the previous link; an absent triple
   * leaves the table unchanged.
   */
  public final synchronized void remove(long sourceAddress, long destAddress, long address) {
    long key = sourceAddress - destAddress - address;
    int index = (int)(key & Integer.MAX_VALUE) % buckets.length;
    BaseEntry previous = null;
    for(BaseEntry current = buckets[index]; current != null; current = current.nextEntry) {
      if(current.sourceAddress == sourceAddress && current.destAddress == destAddress && current.address == address) {
        if(previous != null) {
          previous.nextEntry = current.nextEntry;
        } else {
          buckets[index] = current.nextEntry;
        }
        count--;
        return;
      }
      previous = current;
    }
  }


  /**
   * Drops every entry by returning to 101 buckets, whatever capacity the table was built with.
   */
  public final synchronized void clear() {
    buckets = new BaseEntry[101];
    count = 0;
  }


  public final synchronized int size() {
    return count;
  }
}
