package app.archive;

import app.common.StringTable;

/**
 * Fixed set of priority constants; instances are only created here, so identity comparison works.
 */
public class Priority {
	
	public static final Priority NONE = new Priority(0, StringTable.get(-23093));
	/**
	 * UNKNOWN has level 8, after FOURTH, though it is declared second.
	 */
	public static final Priority UNKNOWN = new Priority(8, StringTable.get(-23262));
	public static final Priority LOW = new Priority(1, StringTable.get(-23083));
	public static final Priority MEDIUM = new Priority(2, StringTable.get(-23076));
	public static final Priority HIGH = new Priority(3, StringTable.get(-23069));
	public static final Priority FIRST = new Priority(4, StringTable.get(-23061));
	public static final Priority SECOND = new Priority(5, StringTable.get(-23051));
	public static final Priority THIRD = new Priority(6, StringTable.get(-23042));
	public static final Priority FOURTH = new Priority(7, StringTable.get(-23035));
	
	private int level;
	private String label;
	
	private Priority(int level, String label) {
		this.level = level;
		this.label = label;
	}
	
	/**
	 * Accepts levels 0 to 8 only; any other level throws IllegalArgumentException.
	 */
	public static final Priority fromLevel(int level) {
		switch (level) {
			case 0: return NONE;
			case 1: return LOW;
			case 2: return MEDIUM;
			case 3: return HIGH;
			case 4: return FIRST;
			case 5: return SECOND;
			case 6: return THIRD;			
			case 7: return FOURTH;
			case 8: return UNKNOWN;
			default: throw new IllegalArgumentException(StringTable.get(-22279));
		}
	}
	
	public final int getLevel() {
		return this.level;
	}
	
	public final String getLabel() {
		return this.label;
	}
	
	public final String toString() {
		return getLevel() + StringTable.get(3411) + getLabel();
	}
	
}
