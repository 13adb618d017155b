package com.bridalix.probe.client;

/**
 * Cache for double arrays.
 *
 */
public class DoubleArrayCache {

  /** Cache table. */
  private CacheEntry[] buckets;
  /** Initial capacity of the hashtable. */
  private int initialCapacity = 101;

  /** Current number of items in the hashtable. */
  private int size;

  /**
   * Clears any cached data in this cache.
   */
  public final synchronized void clear() {
    buckets = null;
    size = 0;
  }

  /**
   * Stores the given data in this cache.
   *
   * @param row row
   * @param col column
   * @param data data
   */
  public final synchronized void set(int row, int col, double[] data) {
    // Null or empty arrays are never stored, so get() returning null always means a miss.
    if(data == null || data.length == 0) {
      return;
    }

    if(buckets == null) {
      buckets = new CacheEntry[initialCapacity];
    }

    // Keys hash on row minus column, so every pair on one diagonal, e.g. (3,1) and (7,5), falls
    // into the same bucket.
    int index = ((row - col) & 0x7FFFFFFF) % buckets.length;
    for(CacheEntry e = buckets[index]; e != null; e = e.next) {
      if(e.key1 == row && e.key2 == col) {
        e.values = data;
        return;
      }
    }

    // Grows once entries equal the bucket count and then retries, so an existing key is updated
    // without growing.
    if(size >= buckets.length) {
      rehash();
      set(row, col, data);
      return;
    }

    CacheEntry e = new CacheEntry(this, row, col, data);
    e.next = buckets[index];
    buckets[index] = e;

    ++size;
  }

  /**
   * Retrieves values for the given indices from cache.
   *
   * @param row row
   * @param col column
   * @return cached values or null if none found.
   */
  public final synchronized double[] get(int row, int col) {
    if(buckets == null) {
      return null;
    }

    int index = ((row - col) & 0x7FFFFFFF) % buckets.length;
    for(CacheEntry e = buckets[index]; e != null; e = e.next) {
      if(e.key1 == row && e.key2 == col) {
        return e.values;
      }
    }

    return null;
  }

  /**
   * Increases the capacity of this hashtable and redistributes its entries. Called when the number
   * of entries reaches the hashtable's capacity.
   */
  private void rehash() {
    int capacity = buckets.length;
    // Capacity goes 101, 203, 407 and so on, with 2n+1 keeping it odd.
    int new_capacity = capacity * 2 + 1;

    CacheEntry[] new_table = new CacheEntry[new_capacity];

    for(int i=capacity; i-- > 0;) {
      for(CacheEntry old = buckets[i]; old != null; ) {
        CacheEntry e = old;
        old = old.next;

        int index = ((e.key1 - e.key2) & 0x7FFFFFFF) % new_capacity;
        e.next = new_table[index];
        new_table[index] = e;
      }
    }

    buckets = new_table;
  }

} // DoubleArrayCache
