package app.check;

import strings.StringTable;

/**
 * Chained hash table from int keys to objects, starting with at least 101 buckets.
 */
public class IntObjectMap {
    private IntHashEntry[] buckets;
    private int size;

    public IntObjectMap(){
        this( 101 );
    }

    public IntObjectMap( int capacity ){
        if ( capacity <= 0 )
            throw new IllegalArgumentException( StringTable.get(2001) + capacity );
        // Capacities below 101 are raised to 101, so small requests still get 101 buckets.
        this.buckets = new IntHashEntry[ Math.max( 101, capacity ) ];
    }

    public final Object put( int key, Object value ){
        int index = 0;
        IntHashEntry entry = null;
        int hcode = key;

        // search for in-use entry with given key, set value if found
        index = ( hcode & 0x7fffffff ) % this.buckets.length;
        entry = this.buckets[ index ];
        while ( entry != null ){
            if ( entry.key == key ){
                entry.value = value;
                return value;
            }
            entry = entry.next;
        }

        // if count == buckets.length then need to rehash to increase
        // capacity to avoid frequent collisions and slowness
        if ( this.size >= this.buckets.length ){
            rehash();
            // The index was computed for the old array, so the put starts over to hash against the
            // new length.
            put( key, value );
            return value;
        }

        entry = new IntHashEntry( this );
        entry.key = key;
        entry.value = value;
        // New entries go at the head of the chain, so insertion does not walk the chain.
        entry.next = this.buckets[ index ];
        this.buckets[ index ] = entry;

        // increment count
        this.size++;
        return value;
    }

    /**
     * Returns the value <b>v</b> for the given key <b>k</b>, or null if the key <b>k</b> does not have a value associated with it.
     * @param key
     * @return the value or null if key not found
     */
    public final Object get( int key ){
        IntHashEntry entry = null;
        int hcode = key;
        int index = ( hcode & 0x7fffffff ) % this.buckets.length;
        entry = this.buckets[ index ];
        while ( entry != null ){
            if ( entry.key == key )
                return entry.value;
            entry = entry.next;
        }

        return null;
    }

    /**
     * Unlinks the entry for the key; a key that is absent leaves the table unchanged.
     */
    public final void remove(int key) {
	    int index = 0;
        IntHashEntry prev = null;
        IntHashEntry entry = null;
        int hcode = key;

        // find entry and delete it
        index = ( hcode & 0x7fffffff ) % this.buckets.length;
        entry = this.buckets[ index ];

        while ( entry != null ){
            if ( entry.key == key ) {
                if ( prev != null )
                    prev.next = entry.next;
                else
                    this.buckets[ index ] = entry.next;

                // decrement count
                this.size--;
                return;
            }
            prev = entry;
            entry = entry.next;
        }
	}

    public final void clear(){
	    for ( int i = 0; i < this.buckets.length; i++ )
            this.buckets[i] = null;
        this.size = 0;
	}

	private void rehash(){
        int count = this.buckets.length;
        // Doubling plus one keeps the length odd; for example 101 grows to 203.
        int newcapacity = ( count * 2 ) + 1;
        IntHashEntry[] newbuckets = new IntHashEntry[newcapacity];

        // rehash entries
        // iterate over array of buckets
        for ( int i1 = count; i1-- > 0; ) {
            IntHashEntry entry = this.buckets[i1];

            // keep track of current as compared to next node in the linked list of hashEntries
            // in the hash table bucket, set next to next collision node for re-use after setting old.
            // we break the chain then back it set chain to new location
            while ( entry != null ){
                IntHashEntry old = entry;
                // The next link is saved first because moving the entry overwrites its next field.
                entry = entry.next;

                // compute new index
                int index = ( old.key & 0x7fffffff ) % newcapacity;

                // setup chain
                // set nexts lowest sibling to bottom of bucket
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
