/*
 * Runs an external program on its own thread and logs its output. The constructor requires a
 * program name; run builds a command whose prefix depends on the OS type, starts the process,
 * optionally writes input to it, then collects its standard output and logs it once. An
 * IOException at any of these steps is logged with the program name instead.
 */
package com.bridalix.probe.alarm;

import java.io.IOException;

import app.util.LineReader;
import app.util.Preconditions;
import strings.StringTable;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.SystemInfo;

/**
 * Thread used by <code>ProgramAlarmAction</code> to run a program
 * and log its output.
 */
class ProgramAlarmRunner extends Thread {    
    private String program, 
        arguments, input;
    private final ProgramAlarmAction action;
    
    public ProgramAlarmRunner(ProgramAlarmAction pa, String program, String arguments, String input) {
        super();
        this.action = pa;
        // Fails fast on a null program, while arguments and input may be null.
        Preconditions.checkNotNull(StringTable.get(17324), program);
        this.program = program;
        this.arguments = arguments;
        this.input = input;
    }

    public final void run() {
        try {
            String command;
            
            // The command form depends on the OS type
            if  (SystemInfo.getOsType() == 1 
                    || SystemInfo.getOsType() == 8) {
                // A null arguments string adds nothing, not even the separator.
                command = StringTable.get(17566) + program + StringTable.get(13588)
                    + (arguments == null ? "" : (StringTable.get(3411) + arguments));
            } else {
                command = StringTable.get(11625) + program 
                    + (arguments == null ? "" : (StringTable.get(3411) + arguments));
            }
            
            Process p = Runtime.getRuntime().exec(command);
            // The optional input text is written to the program's standard input, which is then
            // closed.
            if (!Preconditions.isBlank(input)) {
                p.getOutputStream().write(input.getBytes());
                p.getOutputStream().close();
            }
            LineReader reader = new LineReader(p.getInputStream());
            // The one-element array lets readLine report each line's byte count alongside the
            // returned buffer, which may be replaced.
            int[] len = new int[1];
            byte[] b = new byte[2600];
            String out = "";

            while ((b = reader.readLine(b, len)) != null)
                out = out + new String(b, 0, len[0]);
            Logger.getInstance().info(StringTable.get(17583) + program + StringTable.get(17593) + out);

        } catch (IOException e) {
            Logger.getInstance().info(StringTable.get(17608) + program);
        }
    }
}
