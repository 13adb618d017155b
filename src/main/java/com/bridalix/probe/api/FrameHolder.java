/*
 * Holds a MacFrame reference assigned through setFrame; no getter is shown.
 */
package com.bridalix.probe.api;

import com.bridalix.probe.net.MacFrame;

/**
 * Holds a MAC frame.
 *
 */

public class FrameHolder
{
    private MacFrame frame;

    public final void setFrame(MacFrame frame)
    {
        this.frame = frame;
    }
}
