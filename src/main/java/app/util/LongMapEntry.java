package app.util;

/* --------------------------------------------------------------------------------
 * An entry of a singly linked chain of key/value longs, used by LongHashMap.<br/>
 * Internal use only, hence no-modifiers.
 * --------------------------------------------------------------------------------
 */
class LongMapEntry {


  /* ---------------------------------------------------------------
   *  Data
   * --------------------------------------------------------------- */

  long key;
  /**
   * Chains are built and traversed only through next; null ends the chain.
   */
  long value;
  LongMapEntry next;
}
