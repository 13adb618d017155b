package com.bridalix.probe.client;

/**
 * The ten source URLs that switch an applet to another probe: the seven graph tables, the network
 * table, the alarm table and the address names.
 */
class UrlSet
{
  /** The applet the URLs are made for. */
  private final TrafficApplet applet;

  /** Sources of graph tables 0 to 6. */
  String primary;
  String secondary;
  String tertiary;
  String quaternary;
  String quinary;
  String senary;
  String septenary;

  /** Source of the network table. */
  String octonary;

  /** Source of the alarm table. */
  String nonary;

  /** Address names, loaded into the applet's data store. */
  String denary;

  UrlSet(TrafficApplet applet)
  {
    this.applet = applet;
  }
}
