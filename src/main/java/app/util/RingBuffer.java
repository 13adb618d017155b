package app.util;

/**
 * A fixed-size first-in-first-out queue of ints shared by one producer and one consumer thread.
 * Adding never blocks, so it can be done on the packet path; when the buffer is full the oldest
 * value is overwritten. Removing waits until a value is there.
 */
public class RingBuffer {


  /* ---------------------------------------------------------------
   *  Data
   * --------------------------------------------------------------- */

  private final int [] values;
  /**
   * The oldest value lies at head; size values follow it, wrapping round the end of the array.
   */
  private int head;
  private int size;


  //
  // CONSTRUCTORS
  //

  /**
   * Constructor.
   * @param capacity the number of values held before the oldest is overwritten; must be positive
   */
  public RingBuffer (int capacity) {
    if (capacity <= 0)
      throw new IllegalArgumentException (String.valueOf (capacity));

    values = new int [capacity];
  }


  //
  // METHODS
  //

  /**
   * Appends a value without waiting. A full buffer drops its oldest value to make room.
   */
  public final synchronized void add (int value) {
    if (size == values.length) {
      head = (head + 1) % values.length;
      size--;
    }

    values [(head + size) % values.length] = value;
    size++;
    notifyAll ();
  }


  /**
   * Takes the oldest value out, waiting while the buffer is empty.
   * @throws InterruptedException if the thread is interrupted while waiting
   */
  public final synchronized int remove () throws InterruptedException {
    while (size == 0)
      wait ();

    int value = values [head];
    head = (head + 1) % values.length;
    size--;
    return value;
  }
}
