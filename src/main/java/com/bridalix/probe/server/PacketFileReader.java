package com.bridalix.probe.server;

import app.util.Preconditions;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import com.bridalix.probe.net.PacketBuffer;
import com.bridalix.probe.util.Logger;

/**
 * Reads packets from a packet file and feeds them to the probe engine.
 *
 */

class PacketFileReader
    extends Thread {
    /**
     * The pathname of the file to read the packets from.
     */

    private String path;

    /**
     * Should the packet file be read again after it has ended?
     */

    private boolean repeat;

    private final ProbeEngine engine;

    /**
     * Constructs a packet file reader.
     *
     * @param pEngine The engine whose reader thread this is
     *
     * @param path    The pathname of the packet file to read
     *
     * @param repeat  True if the file should be read again after the end has
     *                been reached.
     */

    public PacketFileReader(ProbeEngine pEngine, String path, boolean repeat) {
        super();
        this.engine = pEngine;
        Preconditions.checkNotBlank(ResourceStrings.StringTable.get(-24330) + path, path);
        this.path = path;
        this.repeat = repeat;
    }

    /**
     * The thread entry point. Reads the file specified in the constructor,
     * again and again if requested, while this is still the engine's reader
     * thread. Exits the process if the file can't be read. Afterwards logs
     * the memory in use and publishes an event.
     */

    public final void run() {
        // Each pass reopens the file and skips its leading long. It then reads records made of an
        // int length, that many bytes, and an optional trailing long.
        try {
            do {
                int packets = 0;
                FileInputStream in = new FileInputStream(path);
                DataInputStream input = new DataInputStream(in);

                int timestamps = 0;
                input.readLong();

                // MAIN LOOP
                // while we have input and are the current reader thread, keep going
                while (input.available() > 0
                    && this == ProbeEngine.getWatchdog(engine)) {
                    PacketBuffer b = ProbeEngine.getOutputQueue(
                        ProbeEngine.getInstance()).remove();

                    // read packet from disk into buffer
                    b.length = input.readInt();
                    // The record length must fit within b.data.
                    input.read(b.data, 0, b.length);

                    // submit buffer to probe engine
                    ProbeEngine.getInputQueue(ProbeEngine.getInstance()).
                        add(b);

                    // The trailing long is read only when 8 bytes remain, so a file whose last
                    // record has no timestamp still ends cleanly.
                    if (input.available() >= 8) {
                        input.readLong();
                        timestamps++;
                    }

                    if (packets % 1000 == 0 && packets != 0) {
                    }
                    packets++;
                }

                Logger.getInstance().info(
                    ResourceStrings.StringTable.get(-24301) + packets +
                    ResourceStrings.StringTable.get(-24282));

                input.close();

            } while (repeat && ProbeEngine.getWatchdog(engine) == this);

        } catch (FileNotFoundException ex) {
            Logger.getInstance().info(
                ResourceStrings.StringTable.get(-24273) + path +
                ResourceStrings.StringTable.get(29698));
            // A missing or unreadable file ends the whole process with status 0.
            System.exit(0);
        } catch (IOException ex) {
            Logger.getInstance().info(
                ResourceStrings.StringTable.get(-24226) + path +
                ResourceStrings.StringTable.get(29698));
            System.exit(0);
        }

        // This is reached only after the reading loop ends without an exception. Collecting
        // garbage first brings the used figure closer to live data, which is shown in units of
        // 1024 bytes.
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        long used = runtime.totalMemory() - runtime.freeMemory();
        System.out.println(ResourceStrings.StringTable.get(-24174) + used / 1024 + ResourceStrings.StringTable.get(-24937));

        try {
            // A failure to publish is only logged, and only when logging is enabled.
            ResourceStrings.ProjectEvent ev = new ResourceStrings.ProjectEvent(ServerMode.TERTIARY.getValue(), ResourceStrings.StringTable.get(27216));
            ServerSession.getInstance().post(ev);
        } catch (IOException ex) {
            if (ServerOptions.getInstance().isLoggingEnabled()) {
                Logger.getInstance().info(
                    ResourceStrings.StringTable.get(-25077) + ex.getMessage());
            }
        }
    }
}
