package com.bridalix.probe.client;

class CacheEntry
{
  int start;
  int length;
  double[] data;
  /**
   * Links entries into a singly linked chain. It starts null.
   */
  CacheEntry next;

  /**
   * The cache argument is not stored.
   */
  CacheEntry(DoubleArrayCache h, int start, int length, double[] d)
  {
    this.start = start;
    this.length = length;
    this.data = d;
  }
}
