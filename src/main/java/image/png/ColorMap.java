package image.png;

/**
 * A ColorMap presents the mappings of colors to indices of
 * a color look-up table.
 */
class ColorMap {
	/**
	 * This is a fixed table of 101 buckets. It is never resized, so the chains grow with the
	 * number of colours.
	 */
	ColorNode[] buckets;
	private final IndexedEncoder encoder;
	
	ColorMap(IndexedEncoder owner) {
		this.encoder = owner;
		/**
		 * Create a sufficiently large hash table.
		 */
		buckets = new ColorNode[ 101 ];
	}
	
	final void put( int key, int value ) {
		// Clearing the sign bit keeps the modulo result non-negative for any key.
		int index = (key & 0x7FFFFFFF) % buckets.length;
		ColorNode temp = buckets[ index ];
		while ( temp != null ) {
			// Putting an existing key replaces its value rather than adding a duplicate node.
			if ( temp.key == key ) {
				temp.value = value;
				return;
			}
			temp = temp.next;
		}
		ColorNode node = new ColorNode( this );
		node.key = key;
		node.value = value;
		node.next = buckets[ index ];
		buckets[ index ] = node;
	}
	
	final int get( int key ) {
		// The value -1 signals a missing key, because valid indices are 0 or greater.
		int value = -1;
		int index = (key & 0x7FFFFFFF) % buckets.length;
		ColorNode temp = buckets[ index ];
		while ( temp != null ) {
			if ( temp.key == key ) {
				return temp.value;
			}
			temp = temp.next;
		}
		return value;
	}
}
