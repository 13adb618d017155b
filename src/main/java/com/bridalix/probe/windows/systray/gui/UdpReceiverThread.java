/*
 * Loops receiving datagrams on the socket LogWindow opened on port 7030 and compares each message
 * with the two strings sendServiceState sends. The "not running" string marks the window inactive.
 * The "running" string marks it active and refreshes the interface list. Any other text is shown
 * as a log line.
 */
package com.bridalix.probe.windows.systray.gui;

import app.archive.Scheduler;
import strings.StringTable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * Receives UDP messages on the log window's socket: state changes toggle the
 * window, any other text is shown as a log line.
 */
class UdpReceiverThread extends Thread {
    private final LogWindow window;

    // Constructor:

    UdpReceiverThread(LogWindow window) {
        this.window = window;
    }

    // Methods / Thread:

    public final void run() {
        boolean running = true;
        while (running) {
            try {
                // A new 1024-byte buffer is allocated for each packet, and longer datagrams are
                // cut off. trim strips the trailing zero bytes left in the buffer by shorter ones
                // before comparing.
                byte[] data = new byte[1024];
                InetAddress ipAddr = InetAddress.getByName(StringTable.get(5720));
                DatagramPacket dp = new DatagramPacket(data, data.length, ipAddr, 7030);
                // Blocks until a datagram arrives. An IOException is ignored and the loop waits
                // again.
                LogWindow.getSocket(window).receive(dp);
                String udpData = new String(dp.getData());
                if (udpData.trim().equalsIgnoreCase(StringTable.get(-23857))) {
                    LogWindow.setWindowRunning(window, false);
                } else if (udpData.trim().equalsIgnoreCase(StringTable.get(-23816))) {
                    LogWindow.setWindowRunning(window, true);
                    // The Scheduler's connection count is used as the one-based index to reselect.
                    window.refreshList(Scheduler.getInstance().getConnectionCount());
                } else {
                    LogWindow.logLine(udpData.trim());
                }
            } catch (IOException ex) {
            }
        }
    }
}
