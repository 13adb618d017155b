package com.bridalix.probe.client;

/**
 * Packages local values to display in a chart.
 */
class ChartValues
{
  String label;
  
  double[] values;

  /**
   * The argument is not stored. Both fields start null and stay null when no values are found.
   */
  ChartValues(NetworkGraph h)
  {
  }
}
