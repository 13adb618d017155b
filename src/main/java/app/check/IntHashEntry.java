/*
 * Chain node for IntObjectMap buckets: int key, value, next colliding entry.
 */
package app.check;

class IntHashEntry {
    int key;
    Object value;
    IntHashEntry next;
    private final IntObjectMap owner;
    IntHashEntry( IntObjectMap owner ){ this.owner = owner; }
}
