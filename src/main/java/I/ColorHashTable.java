/*
 * Maps int keys to int values in 101 fixed chained buckets; put overwrites an existing key's value
 * and get returns -1 for an absent key.
 */
package I;

class ColorHashTable {
	HashNode[] buckets;
	private final PalettePngWriter owner;
	
	ColorHashTable(PalettePngWriter owner) {
		this.owner = owner;
		buckets = new HashNode[101];
	}
	
	final void put(int key, int value) {
		// Clearing the sign bit keeps the modulo index non-negative.
		int index = (key & 0x7FFFFFFF) % buckets.length;
		for (HashNode h = buckets[index]; h != null; h = h.next) {
			if (h.key == key) {
				h.value = value;
				return;
			}
		}
		HashNode h = new HashNode(this);
		h.key = key;
		h.value = value;
		h.next = buckets[index];
		buckets[index] = h;
	}
	
	final int get(int key) {
		int index = (key & 0x7FFFFFFF) % buckets.length;
		for (HashNode h = buckets[index]; h != null; h = h.next) 
			if (h.key == key) 
				return h.value;
		return -1;
	}
}
