package app.util;

import java.util.Arrays;

/**
 * Sorts arrays of <code>Comparable</code> elements into ascending order of their
 * <code>compareTo</code>. The sort is stable: elements that compare as 0 keep their order.
 */
public class ArraySorter {

  //
  // METHODS
  //

  /**
   * Sorts the whole array.
   */
  public static final void sort (Object [] array) {
    Arrays.sort (array);
  }


  /**
   * Sorts the elements from index <code>from</code> to index <code>to</code>, both included;
   * the elements outside stay where they are.
   */
  public static final void sortRange (Object [] array, int from, int to) {
    Arrays.sort (array, from, to + 1);
  }
}
