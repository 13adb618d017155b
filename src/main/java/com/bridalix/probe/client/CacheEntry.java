/*
 * One cached double array, keyed by a start and a length, chained through next.
 */
package com.bridalix.probe.client;

class CacheEntry
{
  int key1;
  int key2;
  double[] values;
  CacheEntry next;

  CacheEntry(DoubleArrayCache h, int start, int length, double[] d)
  {
    this.key1 = start;
    this.key2 = length;
    this.values = d;
  }
}
