package com.bridalix.probe.client;

public interface IntervalListener {
  void onEvent(final IntervalEvent ie);
}
