package com.bridalix.probe.api;

/** 
 * Represents a plugin loadable in the Probe.
 *
 */
public interface IPlugin extends CommandHandler
{
    /**
     * Plugins also take management commands through the inherited handle method.
     */
    void start();
    
    void stop();
}
