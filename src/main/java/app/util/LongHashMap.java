package app.util;

import core.StringTable;

/* --------------------------------------------------------------------------------
 * Implements a hashtable of long keys and long values.
 * Internals: hash chained longs.
 * --------------------------------------------------------------------------------
 */
public class LongHashMap {


  /* ---------------------------------------------------------------
   *  Data
   * --------------------------------------------------------------- */

  private LongMapEntry [] buckets;
  /**
   * Number of entries held, not buckets used; put compares it with the bucket count to decide on
   * resizing.
   */
  private int count;


  //
  // CONSTRUCTORS
  //

  /**
   * Constructor with the default capacity of 101.
   */
  public LongHashMap() {
    this (101);
  }


  /**
   * Constructor.
   * @param capacity initial capacity; values below 101 are raised to 101
   */
  public LongHashMap (int capacity) {
    // Zero and negative capacities are rejected before the minimum of 101 is applied.
    if (capacity <= 0)
      throw new IllegalArgumentException (StringTable.get (9839) + capacity);

    capacity = Math.max (101, capacity);
    buckets = new LongMapEntry [capacity];
  }


  //
  // METHODS
  //

  /**
   * Store elements.
   * Insertion is done Last-In-First-Out or LIFO.
   */
  public final void put (long key, long value) {
    // Masking clears the sign bit so the remainder is never negative; key -1 gives 0x7FFFFFFF %
    // 101.
    int index = (int) (key & 0x7FFFFFFFL) % buckets.length;

    LongMapEntry predecessor = buckets [index];
    for (; predecessor != null; predecessor = predecessor.next) {
      // An existing key is updated in place and count is unchanged, so duplicates never add
      // entries.
      if (predecessor.key == key) {
        predecessor.value = value;
        return;
      }
    }

    // not found
    // check for resizing before insertion ... and insert again.
    if (count >= buckets.length) {
      // The table grows once entries reach the bucket count, a load factor of 1; the recursive put
      // recomputes the index for the new length.
      resize();
      put (key, value);
      return;
    }

    LongMapEntry entry      = new LongMapEntry();
    entry.key               = key;
    entry.value             = value;
    entry.next              = buckets [index];
    buckets [index]         = entry;
    count++;
  }


  /**
   * Retrieve the contents corresponding to the given key
   * @return -1 if not found else the stored value.
   */
  public final long get (long key) {
    // The index must be computed exactly as in put, or stored keys cannot be found.
    int index = (int) (key & 0x7FFFFFFFL) % buckets.length;

    // the successor holds the contents
    LongMapEntry successor = buckets [index];
    for (; successor != null; successor = successor.next) {
      if (successor.key == key) {
        // A stored value of -1 cannot be told apart from a missing key.
        return successor.value;
      }
    }

    // not found
    return -1;
  }


  /**
   * Delete the given key from the hashtable
   */
  public final void remove (long key) {
    int index = (int) (key & 0x7FFFFFFFL) % buckets.length;

    // the successor will be deleted
    LongMapEntry predecessor = null;
    // The predecessor is tracked so a match in the middle of a chain can be unlinked.
    LongMapEntry successor   = buckets [index];
    for (; successor != null; predecessor = successor, successor = successor.next) {
      if (successor.key == key) {
        // delete successor
        if (predecessor != null)
          predecessor.next = successor.next;
        else
          buckets [index] = successor.next;

        count--;
        return;
      }
    }
  }


  /**
   * Returns the number of entries in this hashtable.
   */
  public final int size() {
    return count;
  }


  /**
   * Returns all keys.
   */
  public final long [] keys() {
    // Sized from count, so the key < keys.length guard only protects against count and the chains
    // disagreeing.
    long [] keys = new long [size()];
    int key = 0;

    for (int i = 0; i < buckets.length; i++) {
      // iterate thru
      for (LongMapEntry entry = buckets [i]; (entry != null && key < keys.length); entry = entry.next) {
        keys [key++] = entry.key;
      }
    }

    return keys;
  }


  /**
   * Clear this hashtable so that it contains no keys.
   */
  public final void clear() {
    // The bucket array keeps its grown length; only the chains are dropped.
    for (int i = 0; i < buckets.length; i++) {
      buckets [i] = null;
    }

    // preserve allocated space ...
    count = 0;
  }


  /**
   * Expands the table to twice its size plus one and rehashes all entries.
   */
  private void resize() {
    // expand by factor 2
    int capacity  = (buckets.length * 2) + 1;
    LongMapEntry [] table = new LongMapEntry [capacity];

    // move every entry : recompute the hashcode and re-insert
    int count = buckets.length;
    while (count-- > 0) {

      // OK if this entry is not populated
      LongMapEntry old = buckets [count];

      for (; old != null;) {
        LongMapEntry e = old;
        old = old.next;

        // Entries are rehashed modulo the new capacity; 101 buckets grow to 203, then 407.
        int index  = (int) (e.key & 0x7FFFFFFFL) % capacity;
        e.next     = table [index];
        table [index] = e;
      }
    }

    buckets = table;
  }
}
