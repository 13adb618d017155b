package com.bridalix.probe.client;

import com.bridalix.probe.client.MessageKeys;

/**
 * An event of a chart interval. Only the value 0 is accepted.
 */
public class IntervalEvent
{
  private int value;
  
  public IntervalEvent(int value)
  {
    // Any nonzero value is rejected, with the value appended to the message.
    if (value != 0)
    {
      throw new IllegalArgumentException(new StringBuffer().append(MessageKeys.get(4804)).append(value).toString());
    }
    this.value = value;
  }
}
