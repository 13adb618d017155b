package image.png;

/**
 * A linked entry in one bucket of a ColorMap. Each node maps a packed RGB key to a palette index.
 */
class ColorNode {
	/**
	 * A key value used to look up a value. 
	 */
	int key;
	
	/**
	 * An entry stored in this node.
	 */
	int value;
	
	/**
	 * The next node in the same bucket.
	 */
	ColorNode next;
	
	/**
	 * The map that owns this node.
	 */
	private final ColorMap owner;
	
	ColorNode(ColorMap owner) {
		this.owner = owner;
	}
}
