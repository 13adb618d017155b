package app.check;

/**
 * Chained hash table from long keys to long values, starting with at least 101 buckets.
 */
public class LongLongMap {
    private LongHashEntry[] buckets;
    private int size;

    public LongLongMap(){
        this( 101 );
    }

    public LongLongMap( int capacity ){
        if ( capacity <= 0 )
            throw new IllegalArgumentException( strings.StringTable.get(2001) + capacity );
        this.buckets = new LongHashEntry[ Math.max( 101, capacity ) ];
    }

    public final void put( long key, long value ){
        int index = 0;
        LongHashEntry entry = null;

        // search for in-use entry with given key, set value if found
        index = (int)( key & 0x7fffffffL ) % this.buckets.length;
        entry = this.buckets[ index ];
        while ( entry != null ){
            if ( entry.key == key ){
                entry.value = value;
                return;
            }
            entry = entry.next;
        }

        // if count == buckets.length then need to rehash to increase
        // capacity to avoid frequent collisions and slowness
        if ( this.size >= this.buckets.length ){
            rehash();
            // The put starts over after rehash because the index was computed for the old length.
            put( key, value );
            return;
        }

        entry = new LongHashEntry();
        entry.key = key;
        entry.value = value;
        entry.next = this.buckets[ index ];
        this.buckets[ index ] = entry;

        // increment count
        this.size++;
    }

    /**
     * Returns -1 for a missing key, so a stored -1 cannot be told apart from an absent one.
     */
    public final long get( long key ){
        LongHashEntry entry = null;
        int index = (int)( key & 0x7fffffffL ) % this.buckets.length;
        entry = this.buckets[ index ];
        while ( entry != null ){
            if ( entry.key == key )
                return entry.value;
            entry = entry.next;
        }

        return -1L;
    }

	private void rehash() {
        int count = this.buckets.length;
        // Doubling plus one; for example 101 buckets become 203.
        int newcapacity = ( count * 2 ) + 1;
        LongHashEntry[] newbuckets = new LongHashEntry[newcapacity];

        // rehash entries
        // iterate over array of buckets
        for ( int i1 = count; i1-- > 0; ) {
            LongHashEntry entry = this.buckets[i1];

            // keep track of current as compared to next node in the linked list of hashEntries
            // in the hash table bucket, set next to next collision node for re-use after setting old.
            // we break the chain then back it set chain to new location
            while ( entry != null ){
                LongHashEntry old = entry;
                // The next link is saved before old.next is reused for the new chain.
                entry = entry.next;

                // compute new index
                int index = (int)( old.key & 0x7fffffffL ) % newcapacity;

                // setup chain
                // set next lowest sibling to bottom of bucket
                // set bucket part of chain to next highest value
                old.next = newbuckets[index];
                newbuckets[index] = old;
            }
        }
        // swap the buckets, since the old is dropped out of scope, it is
        // garbage collected.
        this.buckets = newbuckets;
    }
}
