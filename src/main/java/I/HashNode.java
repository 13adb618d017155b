/*
 * Singly linked bucket entry holding one key-value pair.
 */
package I;

class HashNode {
	int key, value;
	HashNode next;
	private final ColorHashTable owner;
	
	HashNode(ColorHashTable owner) {
		this.owner = owner;
	}
}
