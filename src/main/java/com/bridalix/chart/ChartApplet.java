/*
 * Shows a bar, line, pie, generic or custom-component chart in an AWT applet and configures it
 * from applet parameters. The constructor creates a bar, line and pie chart. If the bar chart has
 * a ChartData, the line and pie charts get it too, and all three charts are registered on a
 * ChartAttributeApplier (chartState). init() may swap the chart classes, adds the charts directly
 * or inside BufferedPanels, and then reads parameters through getParameter, which handles the name
 * prefix, the parent applet and the default table. It gathers them with collectParameters, passes
 * them to chartState.applyAttributes, and sends the prefixed subset through setAttribute. Sub
 * charts are further ChartApplet instances that read their parameters from this applet under a
 * name prefix. Selections and clicks are mapped by findUrlTarget and buildParamKey to URL actions,
 * which are shown through the applet context, or to command strings, which runCommand invokes by
 * reflection.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import strings.StringPool;

/**
 * Applet that shows a bar, line, pie or custom chart configured through
 * applet parameters.
 */
public class ChartApplet extends Applet implements ItemListener,
        MouseListener, MouseMotionListener {


    // Common parameters. 
    private static final String[] commonParamNames =
            new String[] { StringPool.get(899), StringPool.get(988), StringPool.get(2300),
                    StringPool.get(1210), StringPool.get(1225), StringPool.get(1955), StringPool.get(2025),
                    StringPool.get(2105), StringPool.get(2122), StringPool.get(2089), StringPool.get(6086),
                    StringPool.get(2072), StringPool.get(2317), StringPool.get(1017), StringPool.get(1834),
                    StringPool.get(1862), StringPool.get(1847), StringPool.get(1880), StringPool.get(6101),
                    StringPool.get(1716), StringPool.get(1747), StringPool.get(1762), StringPool.get(1729),
                    StringPool.get(6117), StringPool.get(2326), StringPool.get(2378), StringPool.get(2416),
                    StringPool.get(6133), StringPool.get(2494), StringPool.get(2483), StringPool.get(3348),
                    StringPool.get(2505), StringPool.get(923), StringPool.get(2521), StringPool.get(2562),
                    StringPool.get(2589), StringPool.get(6154), StringPool.get(2432), StringPool.get(2441),
                    StringPool.get(2467), StringPool.get(1942), StringPool.get(2594), StringPool.get(1075),
                    StringPool.get(2628), StringPool.get(2645), StringPool.get(6165), StringPool.get(2922),
                    StringPool.get(2704), StringPool.get(2745), StringPool.get(2755), StringPool.get(2723),
                    StringPool.get(2770), StringPool.get(2785), StringPool.get(6183), StringPool.get(2816),
                    StringPool.get(6198), StringPool.get(6218), StringPool.get(2938), StringPool.get(2004),
                    StringPool.get(2058), StringPool.get(2041), StringPool.get(1575), StringPool.get(2140),
                    StringPool.get(2978), StringPool.get(6237), StringPool.get(2992), StringPool.get(3197),
                    StringPool.get(3314), StringPool.get(3060), StringPool.get(2898), StringPool.get(6255),
                    StringPool.get(1916), StringPool.get(3104), StringPool.get(3331), StringPool.get(6262),
                    StringPool.get(6281), StringPool.get(2282), StringPool.get(3292), StringPool.get(3297),
                    StringPool.get(6300), StringPool.get(3324), StringPool.get(258) };

    // Bar chart specific parameters.
    private static final String[] barParamNames =
            new String[] { StringPool.get(6315), StringPool.get(6325), StringPool.get(6337), StringPool.get(6351),
                    StringPool.get(6364), StringPool.get(6379), StringPool.get(6398), StringPool.get(6411),
                    StringPool.get(6425), StringPool.get(6439), StringPool.get(6455), StringPool.get(6468),
                    StringPool.get(6476), StringPool.get(6485) };

    // Line chart specific parameters.
    private static final String[] lineParamNames =
            new String[] { StringPool.get(6494), StringPool.get(6379), StringPool.get(6513), StringPool.get(6527),
                    StringPool.get(6544), StringPool.get(6554), StringPool.get(6565), StringPool.get(6575),
                    StringPool.get(6588), StringPool.get(6600), StringPool.get(6610), StringPool.get(6621),
                    StringPool.get(6639), StringPool.get(6660) };

    // Pie chart specific parameters.
    private static final String[] pieParamNames =
            new String[] { StringPool.get(3864), StringPool.get(3897), StringPool.get(6680), StringPool.get(6696),
                    StringPool.get(6714), StringPool.get(6726), StringPool.get(6746), StringPool.get(6763),
                    StringPool.get(6783), StringPool.get(6798), StringPool.get(6809), StringPool.get(6822),
                    StringPool.get(6838), StringPool.get(6855), StringPool.get(6873), StringPool.get(6890),
                    StringPool.get(6904) };

    // Line chart extra parameters.
    private static final String[] extraParamNames =
            new String[] { StringPool.get(6922), StringPool.get(6944), StringPool.get(6960), StringPool.get(6980),
                    StringPool.get(6994), StringPool.get(7004), StringPool.get(7014), StringPool.get(7024),
                    StringPool.get(7041) };

    // Generic chart parameters.
    private static final String[] genericParamNames =
            new String[] { StringPool.get(7052), StringPool.get(7058), StringPool.get(7070), StringPool.get(7082),
                    StringPool.get(7094), StringPool.get(7106), StringPool.get(7121), StringPool.get(7136),
                    StringPool.get(7155), StringPool.get(7174), StringPool.get(7182), StringPool.get(7190),
                    StringPool.get(7201), StringPool.get(7212), StringPool.get(7220), StringPool.get(7231),
                    StringPool.get(7253), StringPool.get(7276), StringPool.get(7297), StringPool.get(7317),
                    StringPool.get(7336), StringPool.get(7358), StringPool.get(7384), StringPool.get(7409),
                    StringPool.get(7433), StringPool.get(7460), StringPool.get(7473), StringPool.get(7490),
                    StringPool.get(7506), StringPool.get(7520), StringPool.get(7534), StringPool.get(7551),
                    StringPool.get(7568), StringPool.get(7587), StringPool.get(7606), StringPool.get(7615),
                    StringPool.get(7624), StringPool.get(7634), StringPool.get(6379), StringPool.get(6544),
                    StringPool.get(6527), StringPool.get(7645), StringPool.get(7654), StringPool.get(7667),
                    StringPool.get(7680), StringPool.get(7695), StringPool.get(7709), StringPool.get(7722),
                    StringPool.get(7737), StringPool.get(7752), StringPool.get(7768), StringPool.get(7781),
                    StringPool.get(7796), StringPool.get(7813), StringPool.get(7831), StringPool.get(7849),
                    StringPool.get(7868), StringPool.get(7886), StringPool.get(7905), StringPool.get(7924),
                    StringPool.get(7943), StringPool.get(7963), StringPool.get(2572), StringPool.get(7974),
                    StringPool.get(7984), StringPool.get(7994), StringPool.get(8006), StringPool.get(2282),
                    StringPool.get(2179), StringPool.get(6183), StringPool.get(8023), StringPool.get(8038),
                    StringPool.get(8051), StringPool.get(8066), StringPool.get(8080), StringPool.get(258) };

    // Custom chart parameters.
    private static final String[] customParamNames = new String[] {
            StringPool.get(3886), StringPool.get(8094), StringPool.get(1348), StringPool.get(1377), StringPool.get(1473),
            StringPool.get(1524), StringPool.get(8103), StringPool.get(8117), StringPool.get(6183), StringPool.get(8133),
            StringPool.get(8149), StringPool.get(2494), StringPool.get(2483), StringPool.get(923), StringPool.get(2505),
            StringPool.get(8166), StringPool.get(2300), StringPool.get(2863), StringPool.get(2880), StringPool.get(2317),
            StringPool.get(1942), StringPool.get(1225), StringPool.get(2326), StringPool.get(2378), StringPool.get(6154),
            StringPool.get(8181) };

    // Custom chart parameters that may also appear with an index.
    private static final String[] customIndexedNames = new String[] {
            StringPool.get(8193), StringPool.get(8201), StringPool.get(8214), StringPool.get(8227), StringPool.get(8239),
            StringPool.get(8255), StringPool.get(8267), StringPool.get(8274), StringPool.get(1688) };

    // Parameters with these prefixes are applied through the setAttribute() 
    // method, e.g. because they need to load an image or create a sub chart.
    private static final String[] subChartPrefixes = {
            StringPool.get(3314), StringPool.get(6133), StringPool.get(3197), StringPool.get(3310), StringPool.get(3331),
            StringPool.get(3358), StringPool.get(8286), StringPool.get(3348), StringPool.get(3371), StringPool.get(3292),
            StringPool.get(3297) };

    // Prefixes of the parameters that are indexed by series.
    private static final String[] indexedPrefixes = { StringPool.get(1001),
            StringPool.get(8296), StringPool.get(8314), StringPool.get(1260), StringPool.get(1969),
            StringPool.get(2159) };

    // Parameters that are also recognized with an index appended to their name.
    private static final String[] suffixedParamNames = new String[] {
            StringPool.get(1511), StringPool.get(1524), StringPool.get(1535), StringPool.get(1688), StringPool.get(2801),
            StringPool.get(2863), StringPool.get(2880), StringPool.get(2832), StringPool.get(1984), StringPool.get(1659),
            StringPool.get(1318), StringPool.get(1348), StringPool.get(1377), StringPool.get(1473), StringPool.get(1409),
            StringPool.get(1436), StringPool.get(1559) };


    /** The chart currently shown. */
    public Chart currentChart;

    /** A BarChart instance. This is the default chart type for the applet. */
    public BarChart barChart;

    /** Line chart instance. */
    public LineChart lineChart;

    /** A PieChart instance. */
    public PieChart pieChart;

    /** The chart attached to the chart state. */
    public Chart activeChart;

    /** A GenericChart instance loaded by class name. */
    public GenericChart customChart;

    /** A custom component that does the chart rendering. */
    public Component customComponent;

    // Chart type that is shown.
    String chartType;

    /** The separator used to split chart values. */
    protected String separator = StringPool.get(1047);

    // Parent applet of this applet, used for instance to read parameters from.
    private Applet parentApplet;

    // ChartApplet instances for the sub charts.
    private Hashtable subApplets;

    // The tag name set through setAttribute().
    private String tagName;

    // Delay of the animation thread.
    private int animationDelay;
    // If the animation should keep looping.
    private boolean animationLoop;

    /* Thread that runs the animation. */
    private Thread animationThread;
    /* Thread that keeps reloading the data. */
    private Thread reloadThread;

    /**
     * Hand cursor set on a chart in mouseMoved when the pointer is over a label that has a URL, or
     * inside the graph while a chart-wide click action (pool entry 5438) exists.
     */
    private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    private static Cursor defaultCursor =
            new Cursor(Cursor.DEFAULT_CURSOR);

    // Keeps track of the number of values.
    protected int valueCount;
    // Keeps track of the number of series.
    protected int seriesCount;

    // The keys of this hashtable provide a unique list of the data names.
    protected Hashtable dataNames;

    // The prefix string added to all applet parameters.
    private String prefix;

    /**
     * Sized to 25 entries in the constructor; reset() sets each of the 25 slots to -1.
     */
    private double[] sampleValues;

    /**
     * Reload period in milliseconds; the default 3600000 is one hour. Every assignment in this
     * class yields at least 100, so start() always creates the reload thread.
     */
    private int reloadInterval;

    // URL instances or command strings run when the user selects an item.
    private Hashtable itemActions;

    // Target window names used when showing a document.
    private Hashtable targets;

    // Default parameters used when the applet has no parameter of a name.
    private Hashtable defaultParams;

    // Used to track clicks and selections.
    private boolean noClickDelay;
    /**
     * Sample index of the previous selection; -1 until the first one. itemStateChanged compares it
     * with the next selection to detect a quick reselection of the same item.
     */
    private int lastIndex;
    /**
     * Series index of the previous selection, paired with lastIndex; -1 means none yet.
     */
    private int lastSeries;
    /**
     * Time of the previous item selection in milliseconds, used for the 350 ms reselection window.
     */
    private long lastEventTime;
    /**
     * Time of the previous mouse click in milliseconds. mouseClicked updates it on every click, so
     * a second click within 350 ms can trigger the chart click action.
     */
    private long lastClickTime;

    // Set if the charts are added directly instead of inside a panel.
    private boolean embedded;
    // Is set to true, if the value count is set explicitly in the configuration.
    private boolean contentTypeSet;
    // This is true after a document has been shown by this chart.
    private boolean urlShown;

    // Holds the state of the charts.
    public ChartAttributeApplier chartState;

    // Panels used to hold the respective charts.
    private BufferedPanel barPanel;
    /**
     * Wraps the line chart when not embedded; switching to an extended line type replaces its
     * contents with the chart returned by the new state.
     */
    private BufferedPanel linePanel;
    /**
     * Wraps the pie chart when not embedded; like the other panels it is released in destroy().
     */
    private BufferedPanel piePanel;

    // The parameters collected for the page.
    private Hashtable pageParams;


    /**
     * Creates an instance for all chart types; the bar chart is shown.
     */
    public ChartApplet() {
        // Delegates with the bar type string, which both constructors and createChart map to the
        // BarChart instance.
        this(StringPool.get(240));
    }


    /**
     * @param type the chart type to show.
     */
    public ChartApplet(String type) {
        // The type is stored before the chart selection below, which compares against it.
        chartType = type;
        // Fixed at 25 entries, the same count reset() walks when it clears the samples to -1.
        sampleValues = new double[25];

        itemActions = new Hashtable();
        targets = new Hashtable();
        // Seeds the base target key with its default window. reset() and a blank value in
        // setAttribute put the same entry back, so itemStateChanged's last fallback lookup finds
        // it.
        targets.put(StringPool.get(3197), StringPool.get(3207));

        // Filled by loadExternalParams; getParameter falls back on it only when the page has no
        // parameter of that name.
        defaultParams = new Hashtable();

        // Maps a sub chart name to the ChartApplet created for it in setAttribute.
        subApplets = new Hashtable();

        // Only its keys matter: collectParameters puts each data name as both key and value, so
        // duplicates collapse.
        dataNames = new Hashtable();
        // Same one-hour default as the fallback used by setAttribute for blank or invalid reload
        // values.
        reloadInterval = 3600000;
        // -1 marks that nothing has been selected yet. The first real selection cannot match it,
        // because itemStateChanged drops events whose series and sample are both -1.
        lastIndex = -1;
        lastSeries = -1;

        // All three charts are always created; changing the type later only toggles which one, or
        // which panel, is visible.
        barChart = new BarChart();
        lineChart = new LineChart();
        pieChart = new PieChart();

        // The applet listens to every chart, so selections, clicks and hover cursors work
        // whichever chart is shown.
        barChart.addItemListener(this);
        lineChart.addItemListener(this);
        pieChart.addItemListener(this);
        barChart.addMouseListener(this);
        lineChart.addMouseListener(this);
        pieChart.addMouseListener(this);
        barChart.addMouseMotionListener(this);
        lineChart.addMouseMotionListener(this);
        pieChart.addMouseMotionListener(this);

        // The bar chart is the fallback for any type that is not the line or pie string.
        activeChart = barChart;
        if (chartType.equals(StringPool.get(214))) {
            activeChart = lineChart;
        } else if (chartType.equals(StringPool.get(236))) {
            activeChart = pieChart;
        } else if (chartType.equals(StringPool.get(219))
                || chartType.equals(StringPool.get(229))
                || chartType.equals(StringPool.get(244))
                || chartType.equals(StringPool.get(252))) {
            // Load the chart state class for the extended chart types.
            chartState = createChartState();
        }
        // Kept in step with activeChart here and again after attachChart below.
        currentChart = activeChart;

        // Make sure that all charts contain the same values.
        ChartData chartData = barChart.getChartData();
        // The charts share the bar chart's data object so that switching type shows the same
        // values; when the bar chart has no data, each chart keeps its own.
        if (chartData != null) {
            lineChart.setChartData(chartData);
            pieChart.setChartData(chartData);
        }

        // A fresh ChartAttributeApplier is set up with references to all three charts and the
        // current type.
        chartState = new ChartAttributeApplier();
        chartState.setChartType(chartType);
        chartState.barChart = barChart;
        chartState.lineChart = lineChart;
        chartState.pieChart = pieChart;
        // The return value of attachChart, not its argument, becomes the active and current chart.
        activeChart = (Chart) chartState.attachChart(activeChart);
        currentChart = activeChart;

        // With no layout manager, children are sized by hand; doLayout() fits the shown chart to
        // the applet.
        setLayout(null);
    }


    /** The chart reports its selection, clicks and mouse moves to this applet. */
    private void listenTo(Chart chart) {
        // Used by init() for charts whose class was replaced by a parameter, since the constructor
        // registered the listeners only on the original instances.
        chart.addItemListener(this);
        chart.addMouseListener(this);
        chart.addMouseMotionListener(this);
    }

    /**
     * Used on a newly created sub applet so that it works on the overlay state of its parent. The
     * chart references and the type are all copied from the state, so the state must already hold
     * them.
     */
    private void setChartState(ChartAttributeApplier state) {
        chartState = state;
        // The applet's active chart becomes whatever chart the given state holds.
        currentChart = activeChart = state.chart;
        barChart = state.barChart;
        lineChart = state.lineChart;
        pieChart = state.pieChart;
        chartType = state.chartType;
    }


    // Clears all collected parameters and resets the charts.
    public final void reset() {
        // Actions and targets are rebuilt from the parameters after each reset.
        itemActions.clear();
        targets.clear();
        // The base target entry is restored straight after the clear, so it is present even when
        // no target parameter exists.
        targets.put(StringPool.get(3197), StringPool.get(3207));
        defaultParams.clear();
        // Emptied so that collectParameters collects only the data names of the current
        // parameters.
        dataNames.clear();
        // Selection tracking starts again as if nothing had been selected.
        lastIndex = -1;
        lastSeries = -1;

        // Clear the list of sub applets.
        subApplets.clear();

        // Reset internal state.
        contentTypeSet = false;
        // Walks the same 25 slots the constructor allocated.
        for (int i = 0; i < 25; i++) {
            sampleValues[i] = -1;
        }

        // Back to the default separator, which generic-chart value counting in collectParameters
        // splits by.
        separator = StringPool.get(1047);
        noClickDelay = false;
        // Each chart and the state are reset too, so no values from a previous init() survive.
        barChart.reset();
        lineChart.reset();
        pieChart.reset();
        chartState.reset();
    }


    /**
     * Loads a chart class by name for the bar, line or pie type. Every failure is printed and
     * falls back to the existing chart of that type, so the casts in init() receive the matching
     * class.
     */
    protected final Chart createChart(String type, String className) {
        // If no class is specified, use the existing chart.
        if (className == null || className.equals("")) {
            // Without a class name the existing chart of a known type is returned at once.
            System.out.println(StringPool.get(9755));
            if (type.equals(StringPool.get(240))) {
                return barChart;
            }
            if (type.equals(StringPool.get(214))) {
                return lineChart;
            }
            if (type.equals(StringPool.get(236))) {
                return pieChart;
            }
        }

        // Make sure the specified class can be loaded and instantiated.
        try {
            // The class is loaded and instantiated before the cast below checks it against the
            // requested type.
            Class c = Class.forName(className);
            if (type.equals(StringPool.get(240))) {
                // A class that is not a subclass of the requested chart type fails this cast and
                // ends in the ClassCastException branch.
                return (BarChart) c.newInstance();
            } else if (type.equals(StringPool.get(214))) {
                return (LineChart) c.newInstance();
            } else if (type.equals(StringPool.get(236))) {
                return (PieChart) c.newInstance();
            }
        } catch (ClassNotFoundException e) {
            System.out.println(StringPool.get(9784) + className);
        } catch (InstantiationException e) {
            System.out.println(StringPool.get(9802) + className);
        } catch (IllegalAccessException e) {
            System.out.println(StringPool.get(9846) + className);
        } catch (ClassCastException e) {
            // Chooses the expected class text for the message from the requested type; the bar
            // text is the default.
            String expected = StringPool.get(10027);
            if (type.equals(StringPool.get(214))) {
                expected = StringPool.get(10059);
            } else if (type.equals(StringPool.get(236))) {
                expected = StringPool.get(10092);
            }
            System.out.println(StringPool.get(9902) + className
                    + StringPool.get(10124) + expected + StringPool.get(10148) + type
                    + StringPool.get(10187));
        }

        // Fall back to the existing chart.
        if (type.equals(StringPool.get(214))) {
            return lineChart;
        } else if (type.equals(StringPool.get(236))) {
            return pieChart;
        }
        return barChart;
    }



    /**
     * Loads a GenericChart subclass by name. On any caught failure the current customChart is
     * returned, which is null if none was created before.
     */
    private GenericChart createGenericChart(String className) {
        // If no class is specified, use the existing chart.
        if (className == null || className.equals("")) {
            // An empty name keeps the existing generic chart.
            System.out.println(StringPool.get(9755));
            return customChart;
        }

        // Make sure the specified class can be loaded and instantiated.
        try {
            Class c = Class.forName(className);
            // A loaded class that is not a GenericChart throws at this cast, which is caught
            // below.
            return (GenericChart) c.newInstance();
        } catch (ClassNotFoundException e) {
            System.out.println(StringPool.get(9784) + className);
        } catch (InstantiationException e) {
            System.out.println(StringPool.get(9802) + className);
        } catch (IllegalAccessException e) {
            System.out.println(StringPool.get(9846) + className);
        } catch (ClassCastException e) {
            System.out.println(StringPool.get(9902) + className
                    + StringPool.get(9913));
        }
        // Reached after every caught failure.
        return customChart;
    }


    // Create a new ChartState instance.
    final static ChartAttributeApplier createChartState() {
        // Loads the state class named by pool entry 5104 by reflection. The result stays null when
        // the class is missing, cannot be instantiated, is not a ChartAttributeApplier, or when
        // any other Throwable occurs; each case is only printed.
        ChartAttributeApplier state = null;
        // Load the chartState and cast it accordingly.
        try {
            // The class is looked up only by name, so nothing in this class depends on it at
            // compile time.
            Class c = Class.forName(StringPool.get(5104));
            if (c != null) {
                Object o = c.newInstance();
                // Checked before the cast so that a wrong type is reported instead of throwing.
                if (o instanceof ChartAttributeApplier) {
                    state = (ChartAttributeApplier) o;
                } else {
                    System.out.println(StringPool.get(5150));
                }
            }
        } catch (ClassNotFoundException e) {
            System.out.println(StringPool.get(5219));
        } catch (InstantiationException e) {
            System.out.println(StringPool.get(5282));
            System.out.println(e.getMessage());
        } catch (IllegalAccessException e) {
            System.out.println(StringPool.get(5282));
            System.out.println(e.getMessage());
        } catch (Throwable e) {
            System.out.println(StringPool.get(5351));
            System.out.println(e.getMessage());
        }
        return state;
    }



    /**
     * Creates the charts and applies the applet parameters to them.
     */
    public final void init() {
        // The original instances are kept so that the code below can tell which charts a parameter
        // replaced.
        BarChart oldBar = barChart;
        LineChart oldLine = lineChart;
        PieChart oldPie = pieChart;

        // The chart classes may be replaced by classes named in the
        // parameters.
        String paramType = getParameter(StringPool.get(208));
        if (paramType == null) {
            // Fall back on the default chart type.
            paramType = chartType;
        }

        // Override the class of the chart of this type if specified.
        String className = getParameter(StringPool.get(9660));
        if (className != null) {
            if (paramType.equals(StringPool.get(240))) {
                barChart =
                        (BarChart) createChart(StringPool.get(240),
                                className);
            } else if (paramType.equals(StringPool.get(214))) {
                lineChart =
                        (LineChart) createChart(StringPool.get(214),
                                className);
            } else if (paramType.equals(StringPool.get(236))) {
                pieChart =
                        (PieChart) createChart(StringPool.get(236),
                                className);
            }
        }

        // The following overrides the chart class for each chart type.
        String barName = getParameter(StringPool.get(9671));
        if (barName != null) {
            barChart = (BarChart) createChart(StringPool.get(240),
                    barName);
        }

        String lineName = getParameter(StringPool.get(9686));
        if (lineName != null) {
            lineChart = (LineChart) createChart(StringPool.get(214),
                    lineName);
        }

        String pieName = getParameter(StringPool.get(9702));
        if (pieName != null) {
            pieChart = (PieChart) createChart(StringPool.get(236),
                    pieName);
        }

        // Replaced charts report here too, and the chart state holds them.
        if (barChart != oldBar) {
            listenTo(barChart);
            chartState.barChart = barChart;
        }
        if (lineChart != oldLine) {
            listenTo(lineChart);
            chartState.lineChart = lineChart;
        }
        if (pieChart != oldPie) {
            listenTo(pieChart);
            chartState.pieChart = pieChart;
        }

        // The generic chart is created only when its class parameter is given, and only a mouse
        // listener is attached to it.
        String genericName = getParameter(StringPool.get(9717));
        if (genericName != null) {
            customChart = createGenericChart(genericName);
            if (customChart != null) {
                customChart.addMouseListener(this);
            }
        }

        // The active chart follows chartType from the constructor, not paramType; the type
        // parameter is applied later through setAttribute.
        activeChart = barChart;
        if (chartType.equals(StringPool.get(214))) {
            activeChart = lineChart;
        } else if (chartType.equals(StringPool.get(236))) {
            activeChart = pieChart;
        }
        // Only a chart that a parameter replaced is attached here; an original instance is left
        // untouched.
        if (activeChart != oldBar && activeChart != oldLine
                && activeChart != oldPie) {
            activeChart = (Chart) chartState.attachChart(activeChart);
        }
        // Kept equal to activeChart, as everywhere else.
        currentChart = activeChart;

        // Make sure that all charts contain the same values.
        ChartData chartData = barChart.getChartData();
        if (chartData != null) {
            lineChart.setChartData(chartData);
            pieChart.setChartData(chartData);
        }

        // Flag indicating if the charts are added directly instead of
        // inside panels.
        String embeddedValue = getParameter(StringPool.get(9736));
        // Embedded mode is turned on only when the value equals pool entry 1519 exactly.
        if (embeddedValue != null && embeddedValue.equals(StringPool.get(1519))) {
            embedded = true;
        }

        // In embedded mode all three charts are direct children and visibility is toggled on the
        // charts themselves.
        if (embedded) {
            add(barChart);
            add(lineChart);
            add(pieChart);

            // All are hidden first, then only the active chart is shown.
            barChart.setVisible(false);
            lineChart.setVisible(false);
            pieChart.setVisible(false);
            activeChart.setVisible(true);
        } else {
            // Create panels.
            barPanel = new BufferedPanel(null);
            linePanel = new BufferedPanel(null);
            piePanel = new BufferedPanel(null);

            barPanel.add(barChart);
            linePanel.add(lineChart);
            piePanel.add(pieChart);

            add(barPanel);
            add(linePanel);
            add(piePanel);

            // Visibility is toggled on the panels, not the charts, so only the active chart's
            // panel is shown.
            barChart.getParent().setVisible(false);
            lineChart.getParent().setVisible(false);
            pieChart.getParent().setVisible(false);
            activeChart.getParent().setVisible(true);
        }

        // Apply the chart type; without a parameter, the type the
        // charts were created with is used.
        String typeValue = getParameter(StringPool.get(208));
        if (typeValue == null) {
            typeValue = chartType;
            chartType = null;
        }
        // Routed through setAttribute so that switching to an extended, generic or custom type
        // builds its state and components here.
        setAttribute(StringPool.get(208), typeValue);

        // Turn off automatic repaint for the duration of the initialization.
        activeChart.setAutomaticRepaintOn(false);

        // Get rid of any info from last call to init().
        reset();

        // The external file fills defaultParams. getParameter uses those values only for names the
        // page itself does not set.
        if (getParameter(StringPool.get(3292)) != null) {
            loadExternalParams(getParameter(StringPool.get(3292)),
                    defaultParams);
        }

        // Sub charts are created and configured before the page parameters of this applet are
        // collected.
        loadSubCharts();

        // Collect the parameters for the page.
        pageParams = new Hashtable();
        // If the external file set the key at pool entry 3292, that value replaces the one
        // collectParameters stores under the same key.
        String savedTag = (String) defaultParams.get(StringPool.get(3292));
        collectParameters(pageParams);
        if (savedTag != null) {
            pageParams.put(StringPool.get(3292), savedTag);
        }
        // Apply the collected parameters.
        chartState.applyAttributes(pageParams);
        applyParameters(pageParams);

        // Turned back on before the explicit repaint so that the chart draws with the final
        // settings.
        activeChart.setAutomaticRepaintOn(true);

        // Repaint the chart with the new settings.
        activeChart.repaint();
    } // end of init method


    /**
     * Creates the sub charts named in the parameters and applies their
     * parameters.
     */
    public final void loadSubCharts() {
        // A named sub chart is handled only when its parameter exists. setAttribute may register a
        // sub applet under that name; if it did, the sub applet's parameters, read from this
        // applet through its prefix, go to the overlay state and then through the sub applet's own
        // setAttribute.
        if (getParameter(StringPool.get(787)) != null) {
            setAttribute(StringPool.get(787),
                    getParameter(StringPool.get(787)));

            // Copy the applet parameters to the sub chart.
            ChartApplet sub =
                    (ChartApplet) subApplets.get(StringPool.get(787));
            // No sub applet exists when setAttribute did not create one, for example for an
            // unknown type value.
            if (sub != null) {
                Hashtable hashtable = new Hashtable();
                sub.collectParameters(hashtable);
                // The overlay state receives the attributes before the sub applet applies its
                // prefixed ones, the same order init() uses for this applet.
                chartState.getOverlayChart(StringPool.get(787)).applyAttributes(hashtable);
                sub.applyParameters(hashtable);
            }
        }

        // Same steps as above for the second fixed sub chart name, pool entry 835.
        if (getParameter(StringPool.get(835)) != null) {
            setAttribute(StringPool.get(835),
                    getParameter(StringPool.get(835)));

            // Copy the applet parameters to the sub chart.
            ChartApplet sub =
                    (ChartApplet) subApplets.get(StringPool.get(835));
            if (sub != null) {
                Hashtable hashtable = new Hashtable();
                sub.collectParameters(hashtable);
                chartState.getOverlayChart(StringPool.get(835)).applyAttributes(hashtable);
                sub.applyParameters(hashtable);
            }
        }

        // Numbered sub charts, until the first missing number.
        for (int i = 1;
                getParameter(StringPool.get(787) + i) != null;
                i++) {
            setAttribute(StringPool.get(787) + i,
                    getParameter(StringPool.get(787) + i));

            // Copy the applet parameters to the sub chart.
            ChartApplet sub =
                    (ChartApplet) subApplets.get(StringPool.get(787) + i);
            if (sub != null) {
                Hashtable hashtable = new Hashtable();
                sub.collectParameters(hashtable);
                chartState.getOverlayChart(StringPool.get(787) + i).applyAttributes(hashtable);
                sub.applyParameters(hashtable);
            }
        }
    }


    /**
     * Reads the parameters of the applet that apply to the chart type and
     * puts them in the given hashtable.
     *
     * @param params The hashtable to populate with the parameter list.
     */
    public final void collectParameters(Hashtable params) {
        // A null table leaves all fields unchanged and collects nothing.
        if (params == null) {
            return;
        }

        // valueCount is recomputed on every call; the explicit count parameter sets it directly
        // and marks it as fixed.
        valueCount = 0;
        if (getParameter(StringPool.get(9036)) != null) {
            String value = getParameter(StringPool.get(9036));
            try {
                // A valid explicit count is stored under pool entry 955 and sets contentTypeSet,
                // which stops the data lengths below from raising the count. An invalid number is
                // printed and the count stays 0.
                valueCount = (Integer.parseInt(value));
                contentTypeSet = true;
                params.put(StringPool.get(955), value);
            } catch (NumberFormatException e) {
                System.out.println(StringPool.get(1188) + value);
            }
        }

        // Get the common parameters.
        String key, value;
        // Names are lowercased before lookup, and the lowercased name is used as the table key.
        for (int i = 0; i < commonParamNames.length; i++) {
            key = commonParamNames[i].toLowerCase();
            value = getParameter(key);
            // A value is kept when it is not blank, or when it equals pool entry 1714.
            if ((value != null && value.trim().length() > 0)
                    || (value != null && value.equals(StringPool.get(1714)))) {
                params.put(key, value);
                try {
                    // While the count is not fixed, the data value at pool entry 9048 raises it to
                    // its number of parsed doubles. A value that parses to 7 numbers with
                    // valueCount 5 gives 7; a parse error is ignored and leaves the count as it
                    // was.
                    if (!contentTypeSet
                            && key.equalsIgnoreCase(StringPool.get(9048))) {
                        Double[] ds = parseDoubles(value);
                        valueCount =
                                Math.max((ds != null ? ds.length : 0),
                                valueCount);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        // Collect the indexed values.
        seriesCount = 1;
        // The series count comes from pool entry 899, the first common name; it defaults to 1 and
        // stays 1 when the number is invalid.
        if (params.containsKey(StringPool.get(899))) {
            try {
                seriesCount =
                        Integer.parseInt((String) params.get(StringPool.get(899)));
            } catch (NumberFormatException e) {
            }
        }

        // Each indexed prefix is combined with series numbers 0 to seriesCount-1; with 3 series,
        // prefix X yields keys X0, X1 and X2.
        for (int i = 0; i < indexedPrefixes.length; i++) {
            for (int j = 0; j < seriesCount; j++) {
                key = (indexedPrefixes[i] + j).toLowerCase();
                value = getParameter(key);
                if (value != null && value.trim().length() > 0) {
                    params.put(key, value);
                    // Keys that start with pool entry 988 hold data, so they raise valueCount the
                    // same way as the common data value.
                    if (!contentTypeSet
                            && key.startsWith(StringPool.get(988))) {
                        Double[] ds = parseDoubles(value);
                        valueCount =
                                Math.max((ds != null ? ds.length : 0),
                                valueCount);
                    }
                }
            }
        }

        // Numbered parameters, until the first missing one.
        int i = 0;
        // The first element is read under pool entry 9061 but stored as 9079+0; the following ones
        // are read and stored as 9079+1, 9079+2 and so on, up to the first missing or empty one.
        value = getParameter(StringPool.get(9061));
        while (value != null && value.length() > 0) {
            params.put(StringPool.get(9079) + i, value);
            value = getParameter(StringPool.get(9079) + (++i));
        }

        // Exactly 100 slots are checked one by one, so gaps are allowed, unlike in the loop above.
        for (int j = 0; j < 100; j++) {
            key = (StringPool.get(3358) + j);
            if (getParameter(key) != null) {
                params.put(key, getParameter(key));
            }
        }

        // Numbered groups of related parameters.
        i = 0;
        // The first group is read under its own names, later groups under pool entries 3125, 9170
        // and the others with the group number appended. Every group is stored under new names
        // with that number.
        String text = getParameter(StringPool.get(9096));
        String position = getParameter(StringPool.get(9104));
        String angle = getParameter(StringPool.get(9115));
        String offset = getParameter(StringPool.get(9132));
        String url = getParameter(StringPool.get(9145));
        String target = getParameter(StringPool.get(9158));
        while (text != null && text.length() > 0) {
            params.put(StringPool.get(3125) + i, text);
            // An angle is stored only when its group also has a position.
            if (position != null && position.length() > 0) {
                params.put(StringPool.get(3156) + i, position);
                if (angle != null && angle.length() > 0) {
                    params.put(StringPool.get(3166) + i, angle);
                }
            }
            if (offset != null && offset.length() > 0) {
                params.put(StringPool.get(3213) + i, offset);
            }
            if (url != null && url.length() > 0) {
                params.put(StringPool.get(3265) + i, url);
            }
            if (target != null && target.length() > 0) {
                params.put(StringPool.get(3254) + i, target);
            }
            // Collection stops at the first group whose text is missing or empty.
            i++;
            text = getParameter(StringPool.get(3125) + i);
            position = getParameter(StringPool.get(9170) + i);
            angle = getParameter(StringPool.get(9180) + i);
            offset = getParameter(StringPool.get(9196) + i);
            url = getParameter(StringPool.get(9208) + i);
            target = getParameter(StringPool.get(9220) + i);
        }

        // Parameters indexed by series for all chart types.
        for (int j = 0; j < seriesCount; j++) {
            key = StringPool.get(9231) + j;
            if (getParameter(key) != null) {
                params.put(key, getParameter(key));
            }
        }
        // -------------------------------------------------------------
        // Bar chart parameters.
        // -------------------------------------------------------------
        if (chartType.equals(StringPool.get(240)) && params != null) {
            for (int i2 = 0; i2 < barParamNames.length; i2++) {
                key = barParamNames[i2].toLowerCase();
                value = getParameter(key);
                if (value != null && value.trim().length() > 0) {
                    params.put(key, value);
                }
            }
        }

        // -------------------------------------------------------------
        // Line chart parameters.
        // -------------------------------------------------------------
        boolean lineChartSet =
                chartType.equals(StringPool.get(214))
                || chartType.equals(StringPool.get(219))
                || chartType.equals(StringPool.get(229));
        if (lineChartSet && params != null) {
            for (int i2 = 0; i2 < lineParamNames.length; i2++) {
                key = lineParamNames[i2].toLowerCase();
                value = getParameter(key);
                if (value != null && value.trim().length() > 0) {
                    params.put(key, value);
                }
            }

            if (getParameter(StringPool.get(9248)) != null) {
                params.put(StringPool.get(3371),
                        getParameter(StringPool.get(3371)));
            }

            // Looked up under the original name but stored lowercased.
            for (int j = 0; j < seriesCount; j++) {
                key = (StringPool.get(9269)) + j;
                if (getParameter(key) != null) {
                    params.put(key.toLowerCase(), getParameter(key));
                }
            }
            // Every series and value pair is checked; 2 series and 3 values give 6 lookups of
            // 9269+k+1015+j.
            for (int k = 0; k < seriesCount; k++) {
                for (int j = 0; j < valueCount; j++) {
                    key = (StringPool.get(9269) + k
                            + StringPool.get(1015) + j);
                    if (getParameter(key) != null) {
                        params.put(key.toLowerCase(), getParameter(key));
                    }
                }
            }
            // A fixed 25 slots, checked one by one.
            for (int j = 0; j < 25; j++) {
                key = StringPool.get(3654) + j;
                if (getParameter(key) != null) {
                    params.put(key.toLowerCase(), getParameter(key));
                }
            }

            // -------------------------------------------------------------
            // Extra line chart parameters.
            // -------------------------------------------------------------
            if (chartType.equals(StringPool.get(219)) && params != null) {
                for (int i2 = 0; i2 < extraParamNames.length; i2++) {
                    key = extraParamNames[i2].toLowerCase();
                    value = getParameter(key);
                    if (value != null && value.trim().length() > 0) {
                        params.put(key, value);
                    }
                }

                // Each series value is split by the default separator, not the separator field.
                // Each part is split again by pool entry 1223, and its first piece is recorded as
                // a data name.
                for (int j = 0; j < seriesCount; j++) {
                    key = (StringPool.get(9291)) + j;
                    value = getParameter(key);
                    if (value != null) {
                        String[] values = splitValues(value, StringPool.get(1047));
                        for (int k2 = 0; k2 < values.length; k2++) {
                            String[] v = splitValues(values[k2], StringPool.get(1223));

                            // The hashtable keys make the name list unique.
                            if (!dataNames.containsKey(v[0])) {
                                dataNames.put(v[0], v[0]);
                            }
                        }
                        // The raw value is stored unchanged; the splitting above only gathers
                        // names.
                        params.put(key, value);
                    }
                }

                // For each collected data name, two name-suffixed parameters are looked up.
                for (Enumeration e = dataNames.elements();
                        e.hasMoreElements(); ) {
                    String name = (String) e.nextElement();
                    // Parameters named after each data name.
                    key = StringPool.get(9302) + name;
                    if (getParameter(key) != null) {
                        params.put(key,
                                getParameter(key));
                    }

                    key = StringPool.get(9307) + name;
                    if (getParameter(key) != null) {
                        params.put(key,
                                getParameter(key));
                    }
                }
                // Parameters named after each series and data name.
                for (int k2 = 0; k2 < seriesCount; k2++) {
                    for (Enumeration e1 = dataNames.elements();
                            e1.hasMoreElements(); ) {
                        String name = (String) e1.nextElement();
                        key = StringPool.get(9302)
                                + k2 + StringPool.get(1015) + name;
                        if (getParameter(key) != null) {
                            params.put(key, getParameter(key));
                        }

                        key = StringPool.get(9307)
                                + k2 + StringPool.get(1015) + name;
                        if (getParameter(key) != null) {
                            params.put(key, getParameter(key));
                        }
                    }
                }
            }
        } // end of line chart parameter setting.


        // -------------------------------------------------------------
        // Pie chart parameters.
        // -------------------------------------------------------------
        if (chartType.equals(StringPool.get(236))) {
            if (params != null) {
                for (int i2 = 0; i2 < pieParamNames.length; i2++) {
                    key = pieParamNames[i2].toLowerCase();
                    value = getParameter(key);
                    if (value != null && value.trim().length() > 0) {
                        params.put(key, value);
                    }
                }
            }

            // The value read at pool entry 9318 is stored under a different key, pool entry 4344.
            if (getParameter(StringPool.get(9318)) != null) {
                params.put(StringPool.get(4344),
                        getParameter(StringPool.get(9318)));
            }

            // A single series gives one slot, index 0. Otherwise there is one slot per value: 3
            // series with 5 values check indexes 0 to 4.
            int count =
                    (seriesCount == 1 ? 1 : valueCount);
            for (int j = 0; j < count; j++) {
                key = (StringPool.get(9333)) + j;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }

            if (getParameter(StringPool.get(9349)) != null) {
                params.put(StringPool.get(3965),
                        getParameter(StringPool.get(3965)));
            }

            for (int j = 0; j < count; j++) {
                key = (StringPool.get(9367)) + j;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }

            if (getParameter(StringPool.get(9385)) != null) {
                params.put(StringPool.get(4030),
                        getParameter(StringPool.get(4030)));
            }

            for (int j = 0; j < count; j++) {
                key = (StringPool.get(9404)) + j;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }

            if (getParameter(StringPool.get(9423)) != null) {
                params.put(StringPool.get(4097),
                        getParameter(StringPool.get(4097)));
            }

            for (int j = 0; j < count; j++) {
                key = (StringPool.get(9443)) + j;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }
        } // -- end of pie chart parameter setting.


        // -------------------------------------------------------------
        // Generic chart parameters.
        // -------------------------------------------------------------
        if (chartType.equals(StringPool.get(244))) {
            if (params != null) {
                for (int i2 = 0; i2 < genericParamNames.length; i2++) {
                    key = genericParamNames[i2].toLowerCase();
                    value = getParameter(key);
                    if (value != null && value.trim().length() > 0) {
                        params.put(key, value);

                        // For the key at pool entry 7052, the value count grows to the number of
                        // parts after splitting by the separator field.
                        if (key.equalsIgnoreCase(StringPool.get(7052))) {
                            String[] values0 = splitValues(value, separator);
                            valueCount =
                                    Math.max((values0 != null ? values0.length
                                    : 0), valueCount);
                        }
                    }
                }
            }

            // Parameters indexed by series.
            for (int i2 = 0; i2 < seriesCount; i2++) {
                key = (StringPool.get(9463)) + i2;
                value = getParameter(key);
                if (value != null) {
                    params.put(key, value);

                    if (key.startsWith(StringPool.get(9463))) {
                        String[] values0 = splitValues(value, separator);
                        valueCount =
                                Math.max((values0 != null ? values0.length
                                : 0), valueCount);
                    }
                }

                key = (StringPool.get(9470)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }

                key = (StringPool.get(9480)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }

            // Four more series-indexed keys are copied when present.
            for (int i2 = 0; i2 < seriesCount; i2++) {
                key = (StringPool.get(9492)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
                key = (StringPool.get(9511)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
                key = (StringPool.get(9531)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
                key = (StringPool.get(9550)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }

            for (int i2 = 0; i2 < seriesCount; i2++) {
                key = (StringPool.get(9570)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
                key = (StringPool.get(9586)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }

            for (int i2 = 0; i2 < seriesCount; i2++) {
                key = (StringPool.get(9602)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
                key = (StringPool.get(9622)) + i2;
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }

            // The same 100 fixed slots as earlier are read again for the generic type; here the
            // value is fetched once.
            for (int j = 0; j < 100; j++) {
                key = (StringPool.get(3358) + j);
                value = getParameter(key);
                if (value != null) {
                    params.put(key, value);
                }
            }

            for (int i2 = 0; i2 < seriesCount; i2++) {
                key = (StringPool.get(9642)) + i2;
                value = getParameter(key);
                if (value != null) {
                    params.put(key, value);
                }
            }
        } // end of generic chart parameter setting.


        // -------------------------------------------------------------
        // Custom chart parameters.
        // -------------------------------------------------------------
        if (chartType.equals(StringPool.get(252))) {
            if (params != null) {
                for (int i2 = 0; i2 < customParamNames.length; i2++) {
                    key = customParamNames[i2].toLowerCase();
                    value = getParameter(key);
                    if (value != null && value.trim().length() > 0) {
                        params.put(key, value);
                    }
                }
            }

            if (params != null) {
                // Each indexed name is looked up plain and then with 1015 plus 0 to 24 appended,
                // 26 lookups per name.
                for (int i2 = 0; i2 < customIndexedNames.length;
                        i2++) {
                    value = getParameter(customIndexedNames[i2]);
                    if (value != null && value.trim().length() > 0) {
                        params.put(customIndexedNames[i2], value);
                    }

                    // The same parameters with an index appended.
                    for (int k2 = 0; k2 < 25;
                            k2++) {
                        key = (customIndexedNames[i2]
                                + StringPool.get(1015) + k2);
                        value = getParameter(key);
                        if (value != null && value.trim().length() > 0) {
                            params.put(key, value);
                        }
                    }
                }
            }
        } // end of custom chart parameter settings.

        // The base action and target keys are copied for every type; both also start with
        // setAttribute prefixes, so applyParameters routes them there.
        if (getParameter(StringPool.get(3310)) != null) {
            params.put(StringPool.get(3310),
                    getParameter(StringPool.get(3310)));
        }
        if (getParameter(StringPool.get(3197)) != null) {
            params.put(StringPool.get(3197),
                    getParameter(StringPool.get(3197)));
        }

        // -------------------------------------------------------------
        // Parameters indexed by series or value.
        // -------------------------------------------------------------
        int max = Math.max(seriesCount, valueCount);
        for (int k2 = 0; k2 < max; k2++) {
            key = (StringPool.get(9302) + k2);
            if (getParameter(key) != null) {
                params.put(key, getParameter(key));
            }
            key = (StringPool.get(9307) + k2);
            if (getParameter(key) != null) {
                params.put(key, getParameter(key));
            }

            key = (StringPool.get(9653) + k2);
            if (getParameter(key) != null) {
                params.put(key, getParameter(key));
            }
        }

        // -------------------------------------------------------------
        // Parameters indexed by series and value.
        // -------------------------------------------------------------
        for (int k2 = 0; k2 < seriesCount; k2++) {
            for (int j = 0; j < valueCount; j++) {
                key = (StringPool.get(9302) + k2
                        + StringPool.get(1015) + j);
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }

                key = (StringPool.get(9307) + k2
                        + StringPool.get(1015) + j);
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }
        }

        // Two single keys, the chart click action (5438) and its target (5595), which mouseClicked
        // reads from itemActions and targets.
        if (getParameter(StringPool.get(5438)) != null) {
            params.put(StringPool.get(5438),
                    getParameter(StringPool.get(5438)));
        }
        if (getParameter(StringPool.get(5595)) != null) {
            params.put(StringPool.get(5595),
                    getParameter(StringPool.get(5595)));
        }

        // -------------------------------------------------------------
        // Parameters with and without an index appended.
        // -------------------------------------------------------------
        for (int k2 = 0; k2 < suffixedParamNames.length; k2++) {
            for (int j = 0; j <= 25; j++) {
                key = suffixedParamNames[k2];
                if (j > 0) {
                    key += StringPool.get(1015) + j;
                }
                if (getParameter(key) != null) {
                    params.put(key, getParameter(key));
                }
            }
        }
    } // end of collectParameters method.


    /**
     * Loads chart parameters from an external file. Each line of the file
     * holds a name and a value separated by a delimiter.
     *
     * @param source A fully qualified or relative URL to a chart properties 
     * file.
     * @param params A hashtable to populate with the parameter list.
     */
    public final void loadExternalParams(String source, Hashtable params) {
        // A blank source or a null table leaves the table unchanged.
        if (source == null || source.trim().length() == 0) {
            return;
        }

        if (params == null) {
            return;
        }

        // See if the URL can be made.
        URL url = toUrl(source);
        if (url == null) {
            return;
        }

        try {
            URLConnection connection = url.openConnection();

            // Check to see if the server has provided an encoding.
            String encoding = connection.getContentType();
            if (encoding != null) {
                int i = (encoding.indexOf(StringPool.get(8912)));
                if (i >= 0) {
                    encoding = encoding.substring(i + 8);
                } else {
                    encoding = null;
                }
            }

            // Read the file and add all lines containing parameters to the list.
            InputStream is = connection.getInputStream();
            BufferedReader reader;
            // Use the server's encoding if given, else the default one.
            if (encoding != null) {
                // An unsupported encoding name throws an IOException here, which is caught and
                // printed below.
                reader = new BufferedReader(new InputStreamReader(is, encoding));
            } else {
                reader = new BufferedReader(new InputStreamReader(is));
            }

            String line, name, value;
            int i;
            while ((line = reader.readLine()) != null) {
                // A line is split at the first pool entry 767. Requiring i > 0 skips lines that
                // lack the delimiter or start with it, since the name would be empty.
                i = line.indexOf(StringPool.get(767));
                if (i > 0) {
                    name = line.substring(0, i).trim();
                    value = line.substring(i + 1).trim();
                    // Names are stored lowercased, so getParameter finds them only under lowercase
                    // keys.
                    params.put(name.toLowerCase(), value);
                }
            }

            reader.close();
            is.close();
        } catch (FileNotFoundException e) {
            // A missing file, a read error and a denied access each print the URL; the table keeps
            // any lines read before the error.
            System.out.println(StringPool.get(8921)
                    + url.toExternalForm());
        } catch (IOException e) {
            System.out.println(StringPool.get(8947)
                    + url.toExternalForm());
        } catch (SecurityException e) {
            System.out.println(StringPool.get(8985)
                    + url.toExternalForm());
            e.printStackTrace();
        }
    }


    /**
     * Applies the parameters that need the setAttribute() method.
     */
    public final void applyParameters(Hashtable params) {
        // Walks every collected key; the hashtable order is unspecified, so matching keys are
        // applied in no fixed order.
        String key;
        for (Enumeration e = params.keys();
                e.hasMoreElements(); ) {
            key = (String) e.nextElement();
            String value = (String) params.get(key);

            for (int i = 0; i < subChartPrefixes.length; i++) {
                // The first matching prefix sends the key to setAttribute, and the break keeps a
                // key that matches two prefixes from being applied twice.
                if (key.startsWith(subChartPrefixes[i])) {
                    setAttribute(key, value);
                    break;
                }
            }
        }
    }


    /**
     * Sets an applet attribute. Attributes not handled by the applet are
     * passed on to the chart state.
     *
     * @param name the attribute name.
     * @param value a string representing the attribute value.
     */
    public final void setAttribute(String name, String value) {
        // A null name is ignored; any other attribute goes through the branches below.
        if (name == null) {
            return;
        }

        // Optionally adjust the label angle cache size of the renderer.
        if (getParameter(StringPool.get(8371))
                != null) {
            String angleCache =
                    getParameter(StringPool.get(8371));
            if (angleCache != null
                    && angleCache.trim().length()
                    > 0) {
                try {
                    Renderer.setLabelAngleCacheSize(Integer.parseInt(angleCache));
                } catch (NumberFormatException e) {
                    System.out.println(StringPool.get(8391)
                            + angleCache);
                }
            }
        }

        // Lowercased once so that every comparison below uses the lowercase name.
        name = name.toLowerCase();

        // ------------------------------------------------------
        // Chart type.
        // ------------------------------------------------------
        if (name.equals(StringPool.get(208))) {
            // Nothing to do if the type is the same.
            if (!(value == null || value.equals(chartType)
                    || value.trim().length() == 0)) {
                // The trimmed, lowercased value is the type that chartType and the comparisons
                // below use.
                value = value.trim().toLowerCase();
                chartType = value;
                Chart chart = null;

                // The line type and the two extended types all end with chart set to lineChart.
                if (chartType.equals(StringPool.get(214))
                        || chartType.equals(StringPool.get(219))
                        || chartType.equals(StringPool.get(229))) {
                    // The extended line chart types use a line chart
                    // attached to a newly loaded chart state.
                    if ((chartType.equals(StringPool.get(219))
                            || chartType.equals(StringPool.get(229)))
                            && chart != lineChart) {
                        // Switch to a new chart state.
                        chartState = createChartState();
                        chartState.setChartType(chartType);

                        // Hide the existing chart and attach it to the new
                        // chart state.
                        if (!embedded) {
                            // The old chart's panel is hidden before the chart is moved.
                            activeChart.getParent().setVisible(false);
                        }
                        activeChart =
                                currentChart =
                                (Chart) chartState.attachChart(activeChart);
                        lineChart = (LineChart) activeChart;
                        lineChart.addItemListener(this);
                        lineChart.addMouseListener(this);
                        lineChart.addMouseMotionListener(this);

                        // When embedded, every child is removed and only the new chart is added;
                        // otherwise only the line panel's contents are swapped.
                        if (embedded) {
                            removeAll();
                            add(activeChart);
                            activeChart.setVisible(true);
                        } else {
                            linePanel.removeAll();
                            linePanel.add(activeChart);
                            linePanel.setVisible(true);
                        }
                    }
                    // Set so that the switch step below shows the line chart if another chart is
                    // active.
                    chart = lineChart;
                } else if (value.equals(StringPool.get(240))) {
                    // Bar and pie only select the existing instance; the switch step below shows
                    // it.
                    chartType = StringPool.get(240);
                    chart = barChart;
                } else if (value.equals(StringPool.get(236))) {
                    chartType = StringPool.get(236);
                    chart = pieChart;
                } else if (value.equals(StringPool.get(244))) {
                    // Load a new chart state.
                    chartState = createChartState();

                    // Create the GenericChart instance.
                    chartType = StringPool.get(244);
                    customChart = chartState.getChart(chartType);
                    chartState.setChartType(chartType);
                    chartState.attachChart(customChart);
                    customChart.addMouseListener(this);

                    removeAll();
                    if (embedded) {
                        add(customChart);
                        customChart.setSize(getSize().width,
                                getSize().height);
                    } else {
                        BufferedPanel panel = new BufferedPanel(null);
                        panel.add(customChart);
                        add(panel);
                        panel.setSize(getSize().width,
                                getSize().height);
                        customChart.setSize(getSize().width,
                                getSize().height);
                    }
                    // onAttach runs only after the chart has been added and sized.
                    chartState.onAttach(this);
                } else if (value.equals(StringPool.get(252))) {
                    // Load a new chart state.
                    chartState = createChartState();
                    try {
                        Class c =
                                Class.forName(StringPool.get(8421));
                        if (c != null) {
                            Object o = c.newInstance();
                            if (o instanceof java.awt.Component) {
                                customComponent = (Component) o;
                            } else {
                                System.out.println(StringPool.get(8459));
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        System.out.println(StringPool.get(8520));
                    } catch (InstantiationException e) {
                        System.out.println(StringPool.get(8575));
                        System.out.println(e.getMessage());
                    } catch (IllegalAccessException e) {
                        System.out.println(StringPool.get(8575));
                        System.out.println(e.getMessage());
                    } catch (Throwable e) {
                        System.out.println(StringPool.get(8636));
                        System.out.println(e.getMessage());
                    }

                    // Attach the Component instance.
                    chartType = StringPool.get(252);
                    chartState.setChartType(chartType);
                    chartState.attachChart(customComponent);

                    // Like the generic type, every existing child is removed and the component
                    // alone fills the applet.
                    removeAll();
                    if (embedded) {
                        add(customComponent);
                        customComponent.setSize(getSize().width,
                                getSize().height);
                    } else {
                        BufferedPanel panel = new BufferedPanel(null);
                        panel.add(customComponent);
                        add(panel);
                        panel.setSize(getSize().width,
                                getSize().height);
                        customComponent.setSize(getSize().width,
                                getSize().height);
                    }
                    chartState.onAttach(this);
                } else {
                    // An unknown type is printed; chart stays null, so the switch step below is
                    // skipped.
                    System.out.println(StringPool.get(8715)
                            + name + StringPool.get(1131)
                            + value);
                }

                // Switch to the corresponding chart, if different.
                if (chart != null && chart != activeChart) {
                    if (chart.getParent() instanceof BufferedPanel) {
                        chart.getParent().setVisible(true);
                        activeChart.getParent().setVisible(false);
                    } else {
                        chart.setVisible(true);
                        activeChart.setVisible(false);
                    }
                    chartType = value;
                    activeChart = chart;
                    currentChart = activeChart;

                    chartState.setChartType(chartType);
                    chartState.attachChart(activeChart);

                    doLayout();
                }
            }
        } else if (activeChart == null) {
            // All other attributes need a chart.
            throw new IllegalStateException(StringPool.get(1049));
        } else if (name.equals(StringPool.get(1133))) {
            if (value != null && value.trim().length() > 0) {
                try {
                    int width = Integer.parseInt(value.trim());
                    setSize(width, activeChart.getSize().height);
                    activeChart.setSize(width, activeChart.getSize().height);
                } catch (NumberFormatException nfe) {
                    System.out.println(StringPool.get(1139)
                            + value);
                }
            }
        } else if (name.equals(StringPool.get(1155))) {
            if (value != null && value.trim().length() > 0) {
                try {
                    int height = Integer.parseInt(value.trim());
                    setSize(activeChart.getSize().width, height);
                    activeChart.setSize(activeChart.getSize().width, height);
                } catch (NumberFormatException nfe) {
                    System.out.println(StringPool.get(1162)
                            + value);
                }
            }
        } else // ------------------------------------------------------
        // Reload interval.
        // ------------------------------------------------------
        if (name.equals(StringPool.get(6133))) {
            try {
                if (value != null && value.trim().length() > 0) {
                    reloadInterval =
                            Math.max(100, Integer.parseInt(value));
                } else {
                    // Default reload interval = 1 hour.
                    reloadInterval = 3600000;
                }
            } catch (NumberFormatException e) {
                System.out.println(StringPool.get(8724)
                        + value);
                // Default reload interval = 1 hour.
                reloadInterval = 3600000;
            }
        } else // ------------------------------------------------------
        // Target window.
        // ------------------------------------------------------
        if (name.startsWith(StringPool.get(3197))) {
            if (value != null && value.trim().length() > 0) {
                targets.put(name, value);
            } else {
                if (name.equals(StringPool.get(3197))) {
                    targets.put(name, StringPool.get(3207));
                } else {
                    targets.remove(name);
                }
            }
        } else // ------------------------------------------------------
        // URL/Command Action.
        // ------------------------------------------------------
        if (name.startsWith(StringPool.get(3310))) {
            if (value != null && value.trim().length() > 0) {
                if (value.trim().toLowerCase().startsWith(
                        StringPool.get(5518))
                        || name.trim().toLowerCase().equals(
                        StringPool.get(5438))) {
                    itemActions.put(name, value);
                } else {
                    URL url = toUrl(value);
                    if (url != null) {
                        itemActions.put(name, url);
                    }
                }
            } else {
                itemActions.remove(name);
            }
        } else // ------------------------------------------------------
        // No click delay.
        // ------------------------------------------------------
        if (name.equals(StringPool.get(3331))) {
            noClickDelay =
                    (value != null && value.trim().equalsIgnoreCase(
                    StringPool.get(1519)));
        } else // ------------------------------------------------------
        // Images for prefixed attributes.
        // ------------------------------------------------------
        if (name.startsWith(StringPool.get(3358))
                || name.startsWith(StringPool.get(8286))) {
            try {
                if (value != null && value.trim().length() > 0) {
                    Image image = null;
                    // Some implementations throw a null pointer
                    // exception instead of returning a null image.
                    try {
                        image = getImage(getDocumentBase(), value);
                    } catch (NullPointerException e) {
                    }

                    // Register the image on the ChartState.
                    chartState.applyImage(name, image);
                }
            } catch (SecurityException e) {
                System.out.println(StringPool.get(8755)
                        + value);
            }
        } else // ------------------------------------------------------
        // Single image attribute.
        // ------------------------------------------------------
        if (name.equals(StringPool.get(3348))) {
            try {
                if (value != null && value.trim().length() > 0) {
                    Image image = null;
                    // Some implementations throw a null pointer
                    // exception instead of returning a null image.
                    try {
                        image = getImage(getDocumentBase(), value);
                    } catch (NullPointerException e) {
                    }

                    // Register the image on the ChartState.
                    chartState.applyImage(StringPool.get(3348), image);
                }
            } catch (SecurityException e) {
                System.out.println(StringPool.get(8755)
                        + value);
            }
        } else // ------------------------------------------------------
        // Sub chart attribute.
        // ------------------------------------------------------
        if (name.startsWith(StringPool.get(787))) {
            chartState.applyAttribute(name, value);
            ChartAttributeApplier overlay =
                    chartState.getOverlayChart(name);

            // Create a sub chart applet for a new sub chart name.
            if (name.indexOf(StringPool.get(1015)) == -1
                    && !subApplets.containsKey(name)) {
                if (value != null) {
                    value = value.trim().toLowerCase();
                    ChartApplet sub = null;

                    if (value != null) {
                        // Only the listed type strings create a sub applet; any other value is
                        // printed and none is made.
                        if (value.equals(StringPool.get(240))
                                || value.equals(StringPool.get(214))
                                || value.equals(StringPool.get(229))
                                || value.equals(StringPool.get(219))
                                || value.equals(StringPool.get(236))
                                || value.equals(StringPool.get(244))) {
                            sub = new ChartApplet(value);
                        } else {
                            System.out.println(StringPool.get(1113)
                                    + name
                                    + StringPool.get(1131)
                                    + value);
                        }
                    }

                    // The sub applet reads parameters, the document base and the applet context
                    // through this applet. With prefix name+1015, its lookup of key K asks this
                    // applet for name+1015+K, and it works on the overlay state.
                    if (sub != null) {
                        sub.setParentApplet(this);
                        sub.setPrefix(name + StringPool.get(1015));
                        subApplets.put(name, sub);
                        sub.setChartState(overlay);
                    }
                } else {
                    subApplets.remove(name);
                }
            }
        } else // ------------------------------------------------------
        // Sample highlight images.
        // ------------------------------------------------------
        if (name.startsWith(StringPool.get(3371))) {
            if (value != null && value.trim().length() > 0) {
                Image image = null;
                // Some implementations throw a null pointer
                // exception instead of returning a null image.
                try {
                    image = getImage(getDocumentBase(), value);
                } catch (NullPointerException e) {
                }

                if (image != null) {
                    activeChart.addImage(name, image);
                    try {
                        // The name may end with one or two indexes.
                        if (name.equals(StringPool.get(3371))) {
                            lineChart.setSampleHighlightImage(-1, -1, name);
                        } else if (name.indexOf(95, 21) == -1) {
                            int sample =
                                    Integer.parseInt(name.substring(21));
                            lineChart.setSampleHighlightImage(sample, -1, name);
                        } else {
                            int series =
                                    Integer.parseInt(name.substring(21, name.indexOf(95, 21)));
                            int sample =
                                    Integer.parseInt(name.substring(name.indexOf(95, 21) + 1));
                            lineChart.setSampleHighlightImage(series, sample, name);
                        }
                    } catch (NumberFormatException nfe) {
                        System.out.println(StringPool.get(8798)
                                + name);
                    }
                }
            }
        } else // The tag name is only stored.
        if (name.equalsIgnoreCase(StringPool.get(3292))) {
            // Stored only; getTagName exposes it.
            this.tagName = value;
        } else if (name.equalsIgnoreCase(StringPool.get(8846))) {
            // The value is split by the default separator. The first token is the delay, which
            // makes start() run the animation thread when above 0. A second token equal to pool
            // entry 8859 turns looping on.
            if (value != null && value.trim().length() > 0) {
                try {
                    StringTokenizer tokenizer =
                            new StringTokenizer(value, StringPool.get(1047));
                    if (tokenizer.hasMoreTokens()) {
                        this.animationDelay =
                                Integer.parseInt(tokenizer.nextToken().trim());
                    }

                    if (tokenizer.hasMoreTokens()) {
                        this.animationLoop =
                                tokenizer.nextToken().trim().equalsIgnoreCase(
                                StringPool.get(8859));
                    }
                } catch (NumberFormatException e) {
                    System.out.println(StringPool.get(1179)
                            + name + StringPool.get(1131)
                            + value);
                }
            }
        } else if (name.equalsIgnoreCase(StringPool.get(8865))) {
            // Places a label keyed by pool entry 5530, 40 pixels from the right edge and 2 from
            // the bottom. Its URL is stored on the chart and in the state, and its text in the
            // state, which mouseClicked later reads as the target window.
            activeChart.setLabel(StringPool.get(5530),
                    StringPool.get(5530),
                    getSize().width - 40,
                    getSize().height - 2);
            activeChart.setLabelURL(StringPool.get(5530), value.trim());
            chartState.labelUrls.put(StringPool.get(5530),
                    value.trim());
            chartState.labelTexts.put(StringPool.get(5530),
                    StringPool.get(8875));
        } else {
            // ------------------------------------------------------
            // All other attributes sent to the chart state.
            // ------------------------------------------------------
            chartState.applyAttribute(name, value);
        }
    }


    /**
     * Sets the parent applet used when the chart is a sub chart.
     */
    public final void setParentApplet(Applet applet) {
        // An applet cannot be its own parent.
        if (applet == this) {
            // Passing this applet clears the parent rather than creating a loop.
            applet = null;
        }
        parentApplet = applet;
    }


    /**
     *  Get the applet context of our applet.
     */
    public final AppletContext getAppletContext() {
        // A sub chart uses the parent's context, so showDocument goes through the page's applet.
        if (parentApplet != null) {
            return parentApplet.getAppletContext();
        }
        return super.getAppletContext();
    }


    /**
     * Returns the document base of the parent applet, if any.
     */
    public final URL getDocumentBase() {
        // Relative image and file names of a sub chart resolve against the parent's document base.
        if (parentApplet != null) {
            return parentApplet.getDocumentBase();
        }
        return super.getDocumentBase();
    }


    /**
     * Runs a command string by calling a method found through reflection,
     * passing the method name and the parsed arguments.
     * 
     * @param command the command string.
     */
    public final void runCommand(String command) {
        // Only strings that start with the command prefix are run; anything else returns silently.
        if (command == null
                || !command.trim().toLowerCase().startsWith(StringPool.get(5518))) {
            return;
        }

        try {
            // The class at pool entry 5721 is loaded, and its static method 5750 is called with
            // this applet to get the object the command is run on.
            Class c = Class.forName(StringPool.get(5721));
            Object o = c.getMethod(StringPool.get(5750),
                    new Class[]{Class.forName(StringPool.get(5760))}).invoke(null,
                    new Object[]{this});

            // The method called at the end takes a String name and an Object array of arguments.
            Method m =
                    c.getMethod(StringPool.get(5779),
                    new Class[]{"".getClass(), new Object[0].getClass()});

            // The name is the text after the first pool entry 5089. If pool entry 5784 occurs, the
            // text after it becomes the argument list and the text before it the name.
            String phraseName =
                    command.substring(command.indexOf(StringPool.get(5089)) + 1);
            String params;
            int i = phraseName.indexOf(StringPool.get(5784));

            if (i >= 0) {
                params = phraseName.substring(i + 1);
                phraseName = phraseName.substring(0, i);
            } else {
                phraseName += "";
                params = "";
            }

            // A trailing pool entry 5786 removes the last two characters; otherwise a trailing
            // 5789 removes one.
            if (params.length() > 0
                    && params.endsWith(StringPool.get(5786))) {
                params =
                        params.substring(0, params.length() - 2);
            } else if (params.length() > 0
                    && params.endsWith(StringPool.get(5789))) {
                params =
                        params.substring(0, params.length() - 1);
            }

            // Split the arguments; quoted arguments may contain the separator.
            StringTokenizer tokenizer =
                    new StringTokenizer(params, StringPool.get(1047));
            // The array has one slot per token, so groups leave null slots at the end. Tokens Qa,
            // b, cQ and d, with Q the marker, give a+b+c (joined by the separator), d, null, null.
            Object[] listargs = new Object[tokenizer.countTokens()];

            boolean singleObject = false;
            i = 0;
            String temps = null;
            while (tokenizer.hasMoreTokens()) {
                if (singleObject && temps != null) {
                    temps =
                            temps + StringPool.get(1047)
                            + tokenizer.nextToken();
                } else {
                    temps = tokenizer.nextToken();
                }

                if (temps.startsWith(StringPool.get(5791))
                        && !singleObject) {
                    temps = temps.substring(1);
                    singleObject = true;
                }
                if (temps.endsWith(StringPool.get(5791))) {
                    temps = temps.substring(0, temps.length() - 1);
                    singleObject = false;
                }

                if (!singleObject) {
                    listargs[i++] = temps;
                }
            }

            // The name and the argument array are passed to the method found above.
            m.invoke(o, new Object[]{phraseName, listargs});
        } catch (ClassNotFoundException ce) {
            // Each failure is only printed; for an exception thrown by the invoked method, its own
            // stack trace is printed.
            System.out.println(StringPool.get(5793));
        } catch (NoSuchMethodException ne) {
            System.out.println(StringPool.get(5883));
        } catch (SecurityException se) {
            System.out.println(StringPool.get(5957));
            se.printStackTrace();
        } catch (InvocationTargetException ite) {
            System.out.println(StringPool.get(6007));
            ite.getTargetException().printStackTrace();
        } catch (Throwable t) {
            System.out.println(StringPool.get(6037));
            t.printStackTrace();
        }
    }


    /**
     * Returns a parameter, with the prefix prepended to its name. A sub
     * chart reads its parameters from the parent applet; otherwise the
     * default parameters are used when the applet has none of this name.
     */
    public final String getParameter(String key) {
        // A null key returns null without consulting any source.
        String value = null;
        if (key == null) {
            return null;
        }

        // If we have a prefix string, we should use it.
        if (prefix != null && prefix.length() > 0) {
            // With a prefix, every name is looked up as prefix+key.
            key = prefix + key;
        }

        if (parentApplet != null) {
            // A sub chart asks its parent, which applies its own prefix and default table in turn.
            value = parentApplet.getParameter(key);
        } else {
            // The call to super.getParameter() might throw a null  
            // pointer exception.
            try {
                // Applet.getParameter throws when the applet has no stub; that case is treated as
                // a missing parameter.
                value = super.getParameter(key);
            } catch (NullPointerException e) {
            }

            // Fall back on the default parameters.
            if ((value == null) && (defaultParams != null)) {
                // Defaults from the external file are used only when the page gives no value.
                value = (String) defaultParams.get(key);
            }
        }
        return value;
    }


    /**
     * Sets the prefix prepended to all parameter names; used by sub charts
     * to read their parameters from the parent applet.
     */
    public final void setPrefix(String prefix) {
        // Set by setAttribute on each new sub applet to its name plus pool entry 1015.
        this.prefix = prefix;
    }


    public final String toString() {
        // Also names the reload and animation threads in start().
        return activeChart.toString();
    }


    protected final static Double[] parseDoubles(String s) {
        // Used to count data values in collectParameters.
        return ChartAttributeApplier.parseDoubles(s);
    }

    protected final static String[] splitValues(String s,
            String separator) {
        // Splits a value list by the given separator, for value counting and data names.
        return Chart.getStringValues(s, separator);
    }

    // Creates a URL, completing a relative one with the document base.
    private URL toUrl(String url) {
        // Returns an absolute URL as it is. Otherwise it builds one from the document base, except
        // for command strings, which give null.
        if (url == null) {
            return null;
        }
        URL verifiedUrl = null;

        // If the url is relative, complete it with the url of the document base
        // to create a full qualified url.
        try {
            verifiedUrl = new URL(url);
        } catch (MalformedURLException e) {
            // Command strings are never turned into a URL.
            if (!url.trim().toLowerCase().startsWith(
                    StringPool.get(5518))) {
                URL d = null;
                try {
                    // Without a document base, doc stays empty. Every cut below then leaves it
                    // empty, so the second URL attempt fails too and null is returned.
                    d = getDocumentBase();
                } catch (NullPointerException e0) {
                    System.out.println(StringPool.get(5648)
                            + url);
                }
                String doc = "";
                if (d != null) {
                    doc = d.toExternalForm();
                }

                // Cut the document base at the last delimiter.
                int i = doc.lastIndexOf(StringPool.get(5593));
                if (i > -1) {
                    doc = doc.substring(0, i);
                }

                // Keep only the start of the document base if the url is
                // absolute, else remove the document file name.
                if (url.startsWith(StringPool.get(5686))) {
                    i = doc.indexOf(StringPool.get(5688));
                    if (i >= 0) {
                        int j = doc.indexOf(StringPool.get(5686), i + 2);
                        if (j >= 0) {
                            doc = doc.substring(0, j);
                        }
                    }
                } else if (!doc.endsWith(StringPool.get(5686))) {
                    doc =
                            doc.substring(0, doc.lastIndexOf(StringPool.get(5686)) + 1);
                }

                // Replace the start of the document base.
                if (doc.startsWith(StringPool.get(5691))) {
                    doc = StringPool.get(5699)
                            + doc.substring(8);
                }

                // Construct the valid url.
                try {
                    // A failure to build the completed URL is printed, and null is returned.
                    verifiedUrl = new URL(doc + url);
                } catch (MalformedURLException e0) {
                    System.out.println(StringPool.get(5707)
                            + doc + url);
                }
            }
        }
        return verifiedUrl;
    } // end toUrl method


    /**
     * Prints the active chart.
     */
    public final void print(Graphics graphics) {
        // Only the active chart is printed, even for the generic and custom types.
        activeChart.print(graphics);
    }


    /**
     * Sizes the shown chart to the applet.
     */
    public final void doLayout() {
        // The generic and custom types size their component, and any panel around it, to the
        // applet. Other types size the active chart and its panel.
        if (chartType.equals(StringPool.get(244))) {
            if (customChart != null) {
                if (customChart.getParent() instanceof BufferedPanel) {
                    customChart.getParent().setSize(getSize().width,
                            getSize().height);
                }
                customChart.setSize(getSize().width, getSize().height);
            }
        } else if (chartType.equals(StringPool.get(252))) {
            if (customComponent != null) {
                if (customComponent.getParent() instanceof BufferedPanel) {
                    customComponent.getParent().setSize(getSize().width,
                            getSize().height);
                }
                customComponent.setSize(getSize().width,
                        getSize().height);
            }
        } else if (activeChart != null) {
            if (activeChart.getParent()
                    instanceof BufferedPanel) {
                activeChart.getParent().setSize(getSize().width,
                        getSize().height);
            }
            activeChart.setSize(getSize().width, getSize().height);
        }
    }


    /**
     * Starts the reload and animation threads when configured.
     */
    public final void start() {
        // RepaintThread is started with mode 0 here and 1 for animation. The thread name is the
        // chart text plus a suffix.
        if (reloadInterval > 0) {
            reloadThread =
                    new RepaintThread(this, 0,
                    toString() + StringPool.get(8333));
            reloadThread.start();
        }

        // The animation thread runs only when an animation value set a delay above 0.
        if (animationDelay > 0) {
            animationThread =
                    new RepaintThread(this, 1,
                    toString() + StringPool.get(8349));
            animationThread.start();
        }
    }


    public final void stop() {
        // The field is cleared before the interrupt, so getReloadThread and getAnimationThread
        // return null from then on.
        if (reloadThread != null) {
            Thread thread = this.reloadThread;
            this.reloadThread = null;
            thread.interrupt();
        }

        if (animationThread != null) {
            Thread thread = this.animationThread;
            this.animationThread = null;
            thread.interrupt();
        }
    }


    public final void destroy() {
        // The panels exist only outside embedded mode, so each is checked before its image is
        // released.
        if (barPanel != null) {
            barPanel.releaseImage();
        }
        if (linePanel != null) {
            linePanel.releaseImage();
        }
        if (piePanel != null) {
            piePanel.releaseImage();
        }
    }


    /**
     * Runs the URL or command action of a selected item.
     */
    public final void itemStateChanged(final ItemEvent ie) {
        // Acts on a selected item only when clicks need no delay, or when the same item is
        // selected again within 350 ms. The last selection is always recorded.
        int series, sample;
        if (chartType.equals(StringPool.get(244))) {
            // Generic charts report an int array of series and sample; anything shorter than 2 is
            // ignored.
            int[] seriesSample = (int[]) (int[]) ie.getItem();
            if (seriesSample == null
                    || seriesSample.length < 2) {
                return;
            }

            series = seriesSample[0];
            sample = seriesSample[1];
        } else {
            // Other charts report a ChartSample, which holds the index and series.
            ChartSample chartSample = (ChartSample) ie.getItem();
            if (chartSample == null) {
                return;
            }

            sample = chartSample.getIndex();
            series = chartSample.getSeries();
        }

        final Component cs = (Component) ie.getSource();
        // Deselections, events without a source, and items with both series and sample at -1 are
        // ignored.
        if (ie.getStateChange() != ItemEvent.SELECTED
                || cs == null || (series == -1 && sample == -1)) {
            return;
        }

        long eventTime = System.currentTimeMillis();
        // Compares with the previous selection, which starts as -1 for both.
        boolean seriesMatched =
                (sample == lastIndex && series == lastSeries);

        // Act on the selection if no click delay is wanted, or if the same
        // item was selected again within 350 milliseconds.
        boolean immediateSelect =
                (noClickDelay || (seriesMatched
                && (eventTime - lastEventTime) < 350));

        if (immediateSelect) {
            ChartApplet owner = this;

            // A sub chart may own the selected chart.
            if (!chartType.equals(StringPool.get(244))
                    && subApplets != null) {
                for (Enumeration e = subApplets.elements();
                        e.hasMoreElements(); ) {
                    ChartApplet sub = (ChartApplet) e.nextElement();
                    if (sub != null
                            && sub.activeChart == cs) {
                        owner = sub;
                        break;
                    }
                }
            }

            // Check if the selected item has a URL or command action.
            Object action =
                    owner.findUrlTarget(
                            seriesCount,
                            series, sample);

            // Target lookup order: series and sample, then series only (more than one series) or
            // sample only, then the base key, which is present after every reset.
            if (action != null && action instanceof URL) {
                String key =
                        buildParamKey(StringPool.get(3197), series, sample);
                String targetWindow =
                        (String) owner.targets.get(key);

                // Fall back on the target of the series or sample.
                if (targetWindow == null) {
                    if (seriesCount > 1) {
                        key =
                                buildParamKey(StringPool.get(3197),
                                series, -1);
                    } else {
                        key =
                                buildParamKey(StringPool.get(3197),
                                -1, sample);
                    }
                    targetWindow = (String) owner.targets.get(key);
                }

                // Fall back on the default target.
                if (targetWindow == null) {
                    targetWindow =
                            (String) owner.targets.get(StringPool.get(3197));
                }

                // Remember that a document was shown so that the click
                // event that follows does not run an action too.
                try {
                    AppletContext context = getAppletContext();
                    if (context != null) {
                        context.showDocument((URL) action, targetWindow);
                        // Recorded only when a context was available to show the document.
                        urlShown = true;
                    }
                } catch (NullPointerException e) {
                    System.out.println(StringPool.get(5613)
                            + action);
                }
            } else if (action != null && action instanceof String) {
                // Command strings run through runCommand on this applet.
                runCommand((String) action);
            }
        } // end if immediateSelect

        // Recorded on every handled event, which is what lets a quick second selection act.
        lastIndex = sample;
        lastSeries = series;
        lastEventTime = eventTime;
    } // end itemStateChanged method  


    /**
     * Shows a hand cursor over items and labels that have an action.
     *
     * @param event The event object.
     */
    public final void mouseMoved(MouseEvent event) {
        // Without any actions the cursor is left as it is.
        if (itemActions == null
                || itemActions.size() == 0) {
            return;
        }

        Chart chart = (Chart) event.getSource();
        Point p = new Point(event.getX(), event.getY());
        // The item under the pointer, or null, decides whether the hand cursor shows.
        ChartSample item = chart.checkSelection(p);
        int seriesCount = chart.getSeriesCount();

        // Get the graph rectangle.
        Rectangle r = new Rectangle(chart.getGraphBounds());
        if (r == null) {
            return;
        }

        // In 3D mode the left edge moves by the depth's x, the width grows by it, and the height
        // shrinks by its y. Bounds x=50 w=200 h=100 with depth (10,8) become x=40 w=210 h=92.
        if (chart.is3DModeOn()) {
            r.x -= chart.depth3dPoint.x;
            r.width += chart.depth3dPoint.x;
            r.height -= chart.depth3dPoint.y;
        }

        // While a chart-wide click action exists, any point in the graph, or anywhere on a pie
        // chart, shows the hand cursor, but only when the chart's new_cursor equals
        // Renderer.DEFAULT_CURSOR.
        if (itemActions.get(StringPool.get(5438)) != null
                && (r.contains(p)
                || chartType.equals(StringPool.get(236)))) {
            if (chart.new_cursor == Renderer.DEFAULT_CURSOR) {
                chart.setCursor(handCursor);
            }
        } else if (r.contains(p)
                || chartType.equals(StringPool.get(236))
                || (p.y == -1)) {
            // Starts from the renderer's default cursor and becomes the renderer's hand cursor
            // when the item has an action, and handCursor when the label under the pointer has a
            // URL.
            Cursor c = Renderer.DEFAULT_CURSOR;
            if (item != null) {
                if (findUrlTarget(seriesCount, item.getSeries(), item.getIndex())
                        != null) {
                    c = Renderer.HAND_CURSOR;
                }
            }

            // Labels with a URL also get the hand cursor.
            String label = chart.getLabelAtPoint(p.x, p.y);
            if (label != null) {
                if (chart.labelURLs.get(label) != null) {
                    c = handCursor;
                }
            }

            // Set even when it is the default cursor, so leaving an item restores the normal
            // pointer.
            chart.setCursor(c);
        } else {
            // Outside the graph, away from a pie and with y not -1, the chart's new_cursor is
            // cleared and no cursor is set.
            chart.new_cursor = null;
        }
    }


    public final void mouseDragged(MouseEvent event) {
    }


    /**
     * Shows the document of a clicked label, or runs the click action of
     * the chart.
     *
     * @param me The MouseEvent instance.
     */
    public final void mouseClicked(MouseEvent me) {
        // A label under the click opens its URL. Otherwise the chart click action runs when its
        // conditions hold.
        int x = me.getX();
        int y = me.getY();
        // The source is cast to GenericChart to call getLabelAtPoint and getGraphBounds.
        GenericChart obj = (GenericChart) me.getSource();
        Point p = new Point(x, y);

        // Does this click occur on a label of the renderer?
        String label = obj.getLabelAtPoint(x, y);
        String value = null;

        if (label != null) {
            // Label URLs are read from the state's labelUrls table, where setAttribute stored
            // them.
            value = (String) chartState.labelUrls.get(label);
        } else {
            // The click action runs only if no document was shown by a
            // selection, the click follows the last one within 350
            // milliseconds (or no delay is wanted), and the click is in
            // the graph area or on a pie chart.
            boolean clicked = !urlShown;

            boolean dataClicked = noClickDelay;
            if (!dataClicked) {
                dataClicked = (System.currentTimeMillis() - this.lastClickTime < 350);
            }
            // If clicks need a delay and the previous click was 500 ms ago, this click does
            // nothing; a click 200 ms after the previous one passes.
            clicked &= dataClicked;

            boolean actionableArea =
                    (obj.getGraphBounds().contains(p)
                    || chartType.equals(StringPool.get(236)));
            // The point must also be in the graph bounds, unless the chart is a pie.
            clicked &= actionableArea;

            if (clicked) {
                value =
                        (String) itemActions.get(StringPool.get(5438));
            }
        }

        if (value != null) {
            // Check for command, otherwise assume value is a URL.
            if (value.trim().toLowerCase().startsWith(
                    StringPool.get(5518))) {
                // Command values run directly and no document is shown.
                runCommand(value);
            } else {
                // The label at pool entry 5530 first runs a command with the applet size plus 20
                // in each direction; 400 wide and 300 high give 420 and 320. The page parameters
                // are then appended to its URL.
                if (label != null
                        && label.equals(StringPool.get(5530))) {
                    int height = getSize().height + 20;
                    int width = getSize().width + 20;
                    runCommand(StringPool.get(5537)
                            + height + StringPool.get(5581)
                            + width + StringPool.get(5589));

                    // Append the page parameters to the URL.
                    value += StringPool.get(5593);

                    // The chart applet size may have changed.
                    pageParams.put(StringPool.get(1133),
                            getSize().width + "");
                    pageParams.put(StringPool.get(1155),
                            getSize().height + "");

                    for (Enumeration e = pageParams.keys();
                            e.hasMoreElements(); ) {
                        String param = (String) e.nextElement();
                        String paramValue = (String) pageParams.get(param);

                        // Each pair is name, pool entry 767, and the URL-encoded value, followed
                        // by pool entry 785.
                        value += param + StringPool.get(767)
                                + URLEncoder.encode(paramValue)
                                + StringPool.get(785);
                    }
                }

                URL url = toUrl(value);

                // Find the target window.
                String target = null;
                // A label's target comes from the state's labelTexts; the click action uses the
                // target at pool entry 5595. Either falls back to the base target in labelTexts.
                if (label != null) {
                    target =
                            (String) chartState.labelTexts.get(label);
                } else {
                    target = (String) targets.get(StringPool.get(5595));
                }
                if (target == null) {
                    target = (String) chartState.labelTexts.get(StringPool.get(3197));
                }

                // A null context skips showing; a NullPointerException from the context is printed
                // with the URL.
                try {
                    AppletContext context = getAppletContext();
                    if (context != null) {
                        context.showDocument(url, target);
                    }
                } catch (NullPointerException e) {
                    System.out.println(StringPool.get(5613)
                            + url);
                }
            }
        }

        // Recorded after every click, so the next click measures its 350 ms against this one.
        this.lastClickTime = System.currentTimeMillis();
    } // mouseClicked


    /**
     * Press, release, enter and exit are not used; clicks are handled in mouseClicked.
     */
    public final void mousePressed(MouseEvent me) {
    }

    public final void mouseReleased(MouseEvent me) {
    }

    public final void mouseEntered(MouseEvent me) {
    }

    public final void mouseExited(MouseEvent me) {
    }


    // Returns the URL action or command assigned to the specified series/sample,
    // or null if no action has been defined.
    private Object findUrlTarget(int seriesCount, int series, int sample) {
        // Looks up the action from the most to the least specific key and returns the first found,
        // or null when none exists.
        if (itemActions == null) {
            return null;
        }
        Object action;

        // 1. An action set for the series and sample.
        String key = buildParamKey(StringPool.get(3310), series, sample);
        // With base P and separator S (pool entry 1015), series 1 sample 3 is looked up first as
        // P+S+1+S+3.
        action = itemActions.get(key);

        // 2. An action set for the series, then for the sample.
        if (action == null) {
            // With more than one series, the series key P+S+1 is tried before the sample key. If
            // it finds an action, the lookup below repeats the same key.
            if (seriesCount > 1) {
                key =
                        buildParamKey(StringPool.get(3310), series,
                        -1);
                action = itemActions.get(key);

                if (action == null) {
                    key =
                            buildParamKey(StringPool.get(3310), -1,
                            sample);
                }
            } else {
                key =
                        buildParamKey(StringPool.get(3310), -1,
                        sample);
            }
            // Finds the sample-only action, or repeats the series lookup when that one already
            // succeeded.
            action = itemActions.get(key);
        }

        // 3. The default action of the chart.
        if (action == null) {
            // Both indexes at -1 give the chart-wide key; with several series on the active chart,
            // buildParamKey appends pool entry 5450 to it.
            key =
                    buildParamKey(StringPool.get(3310), -1, -1);
            action = itemActions.get(key);
        }

        return action;
    } // end findUrlTarget method


    // Builds the key of a parameter for the given series and sample.
    private String buildParamKey(String param,
            int series, int sample) {
        // Appends separator and series when the series is at least 0. A negative series on a chart
        // with several series appends pool entry 5450 instead.
        String key = param;
        if (series >= 0) {
            key = key + StringPool.get(1015) + series;
        } else if (activeChart.getSeriesCount() > 1) {
            key = key + StringPool.get(5450);
        }
        // Samples are numbered, except for the type at pool entry 219. There the line chart is
        // asked by reflection (class 5453, method 5494 taking an int) for a label, which replaces
        // the number.
        if (sample >= 0) {
            if (chartType.equals(StringPool.get(219))) {
                String lbl = null;
                try {
                    Class c =
                            Class.forName(StringPool.get(5453));
                    Method m =
                            c.getMethod(StringPool.get(5494),
                            new Class[]{int.class});
                    lbl = (String) m.invoke(lineChart, new Object[]{new Integer(sample)});
                } catch (ClassNotFoundException ce) {
                    // Each reflection failure is printed; lbl then stays null and is appended as
                    // the text null.
                    System.out.println(ce);
                } catch (NoSuchMethodException ne) {
                    System.out.println(ne);
                } catch (IllegalAccessException ie) {
                    System.out.println(ie);
                } catch (InvocationTargetException ite) {
                    System.out.println(ite);
                }
                key = key + StringPool.get(1015) + lbl;
            } else {
                // Series 2 sample 4 with base P gives P+S+2+S+4.
                key = key + StringPool.get(1015) + sample;
            }
        }
        return key;
    }


    /**
     * Gives access to the reload thread.
     */
    final static Thread getReloadThread(ChartApplet bi) {
        // Static package-level accessors read private fields of the given applet for code in the
        // same package.
        return bi.reloadThread;
    }

    /**
     * Gives access to the reload interval.
     */
    final static int getReloadInterval(ChartApplet bi) {
        // The value is in milliseconds, at least 100 on every path that sets it.
        return bi.reloadInterval;
    }

    /**
     * Gives access to the animation delay.
     */
    final static int getAnimationDelay(ChartApplet bi) {
        // 0 unless an animation value set it.
        return bi.animationDelay;
    }

    /**
     * Gives access to the animation Thread.
     */
    final static Thread getAnimationThread(ChartApplet bi) {
        // Null after stop() or before start() creates it.
        return bi.animationThread;
    }

    /**
     * Gives access to animationLoop flag setting.
     */
    final static boolean isAnimationLoop(ChartApplet bi) {
        // True only when the second token of the animation value matched pool entry 8859.
        return bi.animationLoop;
    }

    /**
     * Gives access to the tag name.
     */
    final static String getTagName(ChartApplet bi) {
        // Whatever value setAttribute stored, possibly null.
        return bi.tagName;
    }

}
