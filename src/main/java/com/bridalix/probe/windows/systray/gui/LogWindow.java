package com.bridalix.probe.windows.systray.gui;

import com.bridalix.probe.server.ConfigStore;
import com.bridalix.probe.server.ProbeEngine;
import com.bridalix.probe.server.Probe;
import com.bridalix.probe.server.ServerOptions;
import com.bridalix.probe.server.ServerState;
import com.bridalix.probe.windows.systray.TrayHandler;
import com.bridalix.probe.windows.systray.TrayException;
import com.bridalix.probe.windows.systray.WindowsTrayIcon;
import com.bridalix.probe.util.ImageLoader;
import com.bridalix.probe.util.Logger;
import com.bridalix.probe.util.NativeDriver;
import com.bridalix.probe.util.SystemInfo;
import strings.StringTable;
import app.util.Preconditions;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This class implements the GUI window for the Probe server.<br><br>
 * <p/>
 * The GUI window contains:<pre>
 * - A logging window
 * - A combo box
 * - 2 custom buttons (start/stop, service mode)
 * - An open folder button (opens settings GUI screen)
 * - A run command button</pre>
 *
 */
public class LogWindow extends Frame {
    private static final long serialVersionUID = 1L;
    private Probe p;
    private DatagramSocket socket;
    private Process p1;
    /**
     * These components are static, so a second LogWindow would replace those of the first and
     * static helpers act on the newest window.
     */
    private static TextArea ta_log;
    private static Choice c_log;
    private static ImageButton start_stop;
    private static ImageButton service_toggle;
    private String base_path;

    // Constructors:

    public LogWindow(Probe p) {
        this(p, null);
    }

    /**
     * Constructs new server/service GUI screen.
     *
     * @param p
     *          the Probe server object, or <code>null</code> when options are given.
     * @param so
     *          server options, used when no Probe object is given
     */
    public LogWindow(Probe p, ServerOptions so) {
        super(StringTable.get(-15185));
        // Either a Probe or server options must be given; base_path depends on whichever is
        // present.
        Preconditions.checkTrue(StringTable.get(-15167), (p != null || so != null));
        this.p = p;
        base_path = p != null ? ServerState.getInstance().getBaseDir() : so.getDocumentRootPath();
        // Load images for the buttons:
        Image img = ImageLoader.getInstance().loadImage(StringTable.get(2158));
        Image st_on = ImageLoader.getInstance().loadImage(StringTable.get(-15140));
        Image on = ImageLoader.getInstance().loadImage(StringTable.get(-15119));
        Image st_off = ImageLoader.getInstance().loadImage(StringTable.get(-15099));
        Image off = ImageLoader.getInstance().loadImage(StringTable.get(-15079));
        ta_log = new TextArea();
        ta_log.setEditable(false);
        ta_log.setBackground(Color.lightGray);
        // Create GUI components:
        FlowLayout flowLayout2 = new FlowLayout(FlowLayout.RIGHT);
        Panel pBottom = new Panel();
        Panel pChoice = new Panel();
        pChoice.setLayout(new FlowLayout());
        flowLayout2.setVgap(0);
        pBottom.setLayout(flowLayout2);
        BorderLayout thirdLayout = new BorderLayout();
        Panel pLower = new Panel(thirdLayout);
        Button b_command = new Button(StringTable.get(-15060));
        Button b_folder = new Button(StringTable.get(-15047));
        c_log = new Choice();
        c_log.setSize(300, 50);
        start_stop = new ImageButton(st_on, st_off);
        service_toggle = new ImageButton(on, off);
        start_stop.setBorderVisible(false);
        service_toggle.setBorderVisible(false);
        // Add listeners:
        start_stop.addListener(new StartStopListener(this));
        service_toggle.addListener(new ServiceToggleListener(this));
        b_command.addActionListener(new RunCommandListener(this));
        b_folder.addActionListener(new OpenFolderListener(this));
        // Add components to the GUI window:
        setBounds(Toolkit.getDefaultToolkit().getScreenSize().width - 600,
                Toolkit.getDefaultToolkit().getScreenSize().height - 242, 600, 215);
        setBackground(Color.lightGray);
        setIconImage(img);
        setLayout(new BorderLayout());
        add(ta_log, StringTable.get(-15036));
        pLower.setBackground(Color.lightGray);
        pBottom.add(c_log);
        pBottom.add(start_stop);
        pBottom.add(service_toggle);
        pBottom.add(b_command);
        pBottom.add(b_folder);
        pLower.add(pBottom, StringTable.get(-15029));
        add(pLower, StringTable.get(-15024));
        // Binds the same port 7030 that UdpReceiverThread reads and sendServiceState writes to; if
        // binding fails socket stays null.
        try {
            InetAddress ipAddr = InetAddress.getByName(StringTable.get(5720));
            int UDP_PORT = 7030;
            socket = new DatagramSocket(UDP_PORT, ipAddr);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // UDP listener thread:
        UdpReceiverThread listener = new UdpReceiverThread(this);
        // The thread is started before the log file is read and service mode detected, so state
        // messages may arrive while the constructor is still running.
        listener.start();
        // Read log file:
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(base_path + StringTable.get(2208)));
            StringBuffer buffer = new StringBuffer();
            String strLine;
            while ((strLine = in.readLine()) != null) {
                buffer.append(strLine.trim() + StringTable.get(2518));
            }
            ta_log.setText(buffer.toString());
            in.close();
        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
            Logger.getInstance().info(StringTable.get(-15018));
        }
        // Detect service mode:
        if (NativeDriver.isServiceInstalled()) {
            c_log.removeAll();
            // In service mode interface selection is disabled and the choice shows only the
            // service status.
            c_log.setEnabled(false);
            String state = "";
            if (NativeDriver.isServiceRunning()) {
                state = StringTable.get(-14989);
                setRunning(true);
                Logger.getInstance().info(StringTable.get(-14981));
                Logger.getInstance().info(StringTable.get(-14948));
            } else {
                state = StringTable.get(-14924);
                setRunning(false);
                Logger.getInstance().info(StringTable.get(-14912));
            }
            c_log.insert(StringTable.get(-14879) + state, 0);
        } else if (p != null) {
            c_log.setEnabled(false);
            setRunning(true);
            // Reselects the stored one-based interface index, defaulting to 1, the first entry.
            refreshList(ConfigStore.getInstance().getInt(StringTable.get(-23609), 1));
        }
        // Listen for window closing event:
        addWindowListener(new HideOnCloseListener(this));
    }

    // Methods:

    /**
     * Starts an external command, destroying the previously started process first.
     */
    public final void runCommand(String text_editor) {
        try {
            if (p1 != null) {
                p1.destroy();
            }
            String command = StringTable.get(-15249) + text_editor;
            // Runtime.exec splits the command on whitespace, so paths with spaces in the argument
            // would be split.
            p1 = Runtime.getRuntime().exec(command);
        } catch (IOException ex) {
            appendLine(StringTable.get(-15211) + ex.getMessage());
        }
    }

    /**
     * <p>Refreshes the combo box used to select available network interfaces.</p>
     *
     * @param oldIndex
     *          the one-based index of the network interface to select again.
     */
    public final void refreshList(int oldIndex) {
        int i = 0;
        int status = ProbeEngine.getInstance().getStatus();
        // A status of zero or below leaves the choice unchanged.
        if (status > 0) {
            c_log.removeAll();
            for (i = 0; i < status; i++) {
                String name = ProbeEngine.getInstance().getInterfaceName(i);
                if (name.length() > 45) {
                    // Names are cut to 45 characters to keep the choice narrow.
                    name = name.substring(0, 45);
                }
                c_log.insert(name, i);
            }
            if (oldIndex > 0) {
                try {
                    // Converts one-based to zero-based; an out-of-range index falls back to the
                    // first entry. An oldIndex of 0 or less selects nothing.
                    c_log.select(oldIndex - 1);
                } catch (IllegalArgumentException iae) {
                    c_log.select(0);
                }
            }
        }
    }

    /**
     * Sends the running state via UDP to the listening log window.
     *
     * @param running
     *          true if window is toggled to running mode, false otherwise.
     */
    public static final void sendServiceState(boolean running) {
        try {
            InetAddress ipAddress = InetAddress.getByName(StringTable.get(5710));
            DatagramSocket socket = new DatagramSocket();
            // The payload must equal the keywords UdpReceiverThread compares against, ignoring
            // case and surrounding whitespace.
            byte[] buf = running ? StringTable.get(-23816).getBytes() : StringTable.get(-23857).getBytes();
            DatagramPacket dp = new DatagramPacket(buf, buf.length, ipAddress, 7030);
            if (dp != null) {
                socket.send(dp);
                socket.close();
            }
        } catch (IOException ex) {
            Logger.getInstance().info(StringTable.get(-23802));
        }
    }

    /**
     * Sets the window state (active/inactive) by toggling the status of the
     * start/stop and service mode buttons. This ensures the user cannot
     * invoke both service mode and the standard server mode at the same time.
     */
    private void setRunning(boolean active) {
        // Start and service toggle are always in opposite enabled states so both modes cannot be
        // invoked at once.
        start_stop.setEnabled(!active);
        start_stop.showImage(!active);
        service_toggle.setEnabled(active);
        service_toggle.showImage(active);
        c_log.setEnabled(!active);
    }

    /**
     * Inserts a message as a new line at the top of the log text area.
     *
     * @param value
     *          The message to display.
     */
    private static void appendLine(String value) {
        ta_log.insert(value + StringTable.get(2518), 0);
    }

    public final static void main(String p_data[]) {
        // Parse command line arguments:
        ServerOptions so = null;
        try {
            so = new ServerOptions(p_data);
        } catch (IllegalArgumentException iae) {
            // Invalid arguments end the process with status 0.
            System.exit(0);
        }
        String base_path = so.getDocumentRootPath();
        boolean load_icon = false;
        // Native checks run only for these two OS type codes.
        if (SystemInfo.getOsType() == 1 || SystemInfo.getOsType() == 8) {
            try {
                try {
                    // The first call only probes whether the native library is loaded; on
                    // UnsatisfiedLinkError it is loaded from the base path and the check repeated.
                    NativeDriver.isAdmin();
                } catch (UnsatisfiedLinkError e) {
                    System.load(base_path + StringTable.get(1976));
                }
                if (!NativeDriver.isAdmin()) {
                    System.exit(0);
                }
                // Should we load the tray icon?
                load_icon = NativeDriver.isServiceInstalled();
            } catch (UnsatisfiedLinkError ule) {
                Logger.getInstance().info(StringTable.get(2004));
            }
        }
        // A busy port means another instance may be running; on these OS types it is activated
        // through the tray command and this process exits.
        if (Probe.isPortInUse(so)) {
            // Another instance may already be running; activate it:
            if (SystemInfo.getOsType() == 1 || SystemInfo.getOsType() == 8) {
                try {
                    // Ensure systray library is loaded:
                    WindowsTrayIcon.loadSystrayLibrary(base_path);
                    // Force activation:
                    if (WindowsTrayIcon.isRunning(StringTable.get(2058))) {
                        String cmd = StringTable.get(2072);
                        Runtime.getRuntime().exec(cmd);
                        System.exit(0);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                Logger.getInstance().info(StringTable.get(2132) + so.getMaxLength());
            }
        }
        // The window and tray icon are only created when the service is installed; otherwise main
        // does nothing visible here.
        if (load_icon) {
            try {
                WindowsTrayIcon.loadSystrayLibrary(base_path);
                if (!WindowsTrayIcon.isRunning(StringTable.get(2058))) {
                    WindowsTrayIcon.initTrayIcon(StringTable.get(2058));
                    LogWindow log = new LogWindow(null, so);
                    if (so.showWindow()) {
                        log.show();
                    }
                    TrayHandler st = new TrayHandler(log, so);
                } else {
                    // An existing tray instance is activated by command and this process exits.
                    String cmd = StringTable.get(2072);
                    Runtime.getRuntime().exec(cmd);
                    System.exit(0);
                }
            } catch (TrayException se) {
                se.printStackTrace();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Returns the application's base path used to locate resource files.
     */
    static final String getBasePath(LogWindow window) {
        return window.base_path;
    }

    /**
     * Returns the socket used for communication between multiple application instances.
     */
    static final DatagramSocket getSocket(LogWindow window) {
        return window.socket;
    }

    /**
     * Sets the current state of the LogWindow (active/inactive).
     *
     * @param active
     *          <code>true</code> if the application is active, <code>false</code> otherwise.
     */
    static final void setWindowRunning(LogWindow window, boolean active) {
        window.setRunning(active);
    }

    /**
     * Appends a line to the LogWindow's message viewer.
     */
    static final void logLine(String line) {
        appendLine(line);
    }

    /**
     * Returns the combo box containing interfaces to choose from.
     */
    static final Choice getLogChoice() {
        return c_log;
    }

    /**
     * Returns <code>Probe</code> server object.
     */
    static final Probe getProbe(LogWindow window) {
        return window.p;
    }
}
