/*
 * Chain node for LongLongMap buckets: long key, long value, next entry.
 */
package app.check;

class LongHashEntry {
    long key;
    long value;
    LongHashEntry next;
}
