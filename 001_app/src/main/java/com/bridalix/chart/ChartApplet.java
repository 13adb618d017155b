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

/**
 * Applet that shows a bar, line or pie chart, a generic chart or a custom component,
 * configured through applet parameters.
 */
public class ChartApplet extends java.applet.Applet implements ItemListener, MouseListener, MouseMotionListener {

    /**
     * Recognized general parameter names.
     */
    private static final String[] generalParams = {ResourceStrings.StringTable.get(24844), ResourceStrings.StringTable.get(24933), ResourceStrings.StringTable.get(26224), ResourceStrings.StringTable.get(25149), ResourceStrings.StringTable.get(25162), ResourceStrings.StringTable.get(25882), ResourceStrings.StringTable.get(25952), ResourceStrings.StringTable.get(26032), ResourceStrings.StringTable.get(26049), ResourceStrings.StringTable.get(26016), ResourceStrings.StringTable.get(29993), ResourceStrings.StringTable.get(25999), ResourceStrings.StringTable.get(26241), ResourceStrings.StringTable.get(24960), ResourceStrings.StringTable.get(25761), ResourceStrings.StringTable.get(25789), ResourceStrings.StringTable.get(25774), ResourceStrings.StringTable.get(25807), ResourceStrings.StringTable.get(30008), ResourceStrings.StringTable.get(25643), ResourceStrings.StringTable.get(25674), ResourceStrings.StringTable.get(25689), ResourceStrings.StringTable.get(25656), ResourceStrings.StringTable.get(30024), ResourceStrings.StringTable.get(26250), ResourceStrings.StringTable.get(26302), ResourceStrings.StringTable.get(26340), ResourceStrings.StringTable.get(30040), ResourceStrings.StringTable.get(26418), ResourceStrings.StringTable.get(26407), ResourceStrings.StringTable.get(27265), ResourceStrings.StringTable.get(26429), ResourceStrings.StringTable.get(24868), ResourceStrings.StringTable.get(26445), ResourceStrings.StringTable.get(26486), ResourceStrings.StringTable.get(26513), ResourceStrings.StringTable.get(30061), ResourceStrings.StringTable.get(26356), ResourceStrings.StringTable.get(26365), ResourceStrings.StringTable.get(26391), ResourceStrings.StringTable.get(25869), ResourceStrings.StringTable.get(26518), ResourceStrings.StringTable.get(25016), ResourceStrings.StringTable.get(26552), ResourceStrings.StringTable.get(26569), ResourceStrings.StringTable.get(30072), ResourceStrings.StringTable.get(26846), ResourceStrings.StringTable.get(26628), ResourceStrings.StringTable.get(26669), ResourceStrings.StringTable.get(26679), ResourceStrings.StringTable.get(26647), ResourceStrings.StringTable.get(26694), ResourceStrings.StringTable.get(26709), ResourceStrings.StringTable.get(30090), ResourceStrings.StringTable.get(26740), ResourceStrings.StringTable.get(30105), ResourceStrings.StringTable.get(30125), ResourceStrings.StringTable.get(26862), ResourceStrings.StringTable.get(25931), ResourceStrings.StringTable.get(25985), ResourceStrings.StringTable.get(25968), ResourceStrings.StringTable.get(25507), ResourceStrings.StringTable.get(26067), ResourceStrings.StringTable.get(26902), ResourceStrings.StringTable.get(30144), ResourceStrings.StringTable.get(26916), ResourceStrings.StringTable.get(27121), ResourceStrings.StringTable.get(27238), ResourceStrings.StringTable.get(26984), ResourceStrings.StringTable.get(26822), ResourceStrings.StringTable.get(30162), ResourceStrings.StringTable.get(25843), ResourceStrings.StringTable.get(27028), ResourceStrings.StringTable.get(27248), ResourceStrings.StringTable.get(30169), ResourceStrings.StringTable.get(30188), ResourceStrings.StringTable.get(26209), ResourceStrings.StringTable.get(27216), ResourceStrings.StringTable.get(27221), ResourceStrings.StringTable.get(30207), ResourceStrings.StringTable.get(7088), ResourceStrings.StringTable.get(24446)
    };

    /**
     * Parameter names read for bar charts.
     */
    private static final String[] sampleParamNames = {ResourceStrings.StringTable.get(30222), ResourceStrings.StringTable.get(30232), ResourceStrings.StringTable.get(30244), ResourceStrings.StringTable.get(30258), ResourceStrings.StringTable.get(30271), ResourceStrings.StringTable.get(30286), ResourceStrings.StringTable.get(30305), ResourceStrings.StringTable.get(30318), ResourceStrings.StringTable.get(30332), ResourceStrings.StringTable.get(30346), ResourceStrings.StringTable.get(30362), ResourceStrings.StringTable.get(30375), ResourceStrings.StringTable.get(30383), ResourceStrings.StringTable.get(30392)
    };

    /**
     * Parameter names read for line charts.
     */
    private static final String[] typeParams = {ResourceStrings.StringTable.get(30401), ResourceStrings.StringTable.get(30286), ResourceStrings.StringTable.get(30420), ResourceStrings.StringTable.get(30434), ResourceStrings.StringTable.get(30451), ResourceStrings.StringTable.get(30461), ResourceStrings.StringTable.get(30472), ResourceStrings.StringTable.get(30482), ResourceStrings.StringTable.get(30495), ResourceStrings.StringTable.get(30507), ResourceStrings.StringTable.get(30517), ResourceStrings.StringTable.get(30528), ResourceStrings.StringTable.get(30546), ResourceStrings.StringTable.get(30567)
    };

    /**
     * Parameter names read for pie charts.
     */
    private static final String[] imageParams = {ResourceStrings.StringTable.get(27781), ResourceStrings.StringTable.get(27814), ResourceStrings.StringTable.get(30587), ResourceStrings.StringTable.get(30603), ResourceStrings.StringTable.get(30621), ResourceStrings.StringTable.get(30633), ResourceStrings.StringTable.get(30653), ResourceStrings.StringTable.get(30670), ResourceStrings.StringTable.get(30690), ResourceStrings.StringTable.get(30705), ResourceStrings.StringTable.get(30716), ResourceStrings.StringTable.get(30729), ResourceStrings.StringTable.get(30745), ResourceStrings.StringTable.get(30762), ResourceStrings.StringTable.get(30780), ResourceStrings.StringTable.get(30797), ResourceStrings.StringTable.get(30811)
    };

    /**
     * Parameter names read for the extended line chart type.
     */
    private static final String[] chartParams = {ResourceStrings.StringTable.get(30829), ResourceStrings.StringTable.get(30851), ResourceStrings.StringTable.get(30867), ResourceStrings.StringTable.get(30887), ResourceStrings.StringTable.get(30901), ResourceStrings.StringTable.get(30911), ResourceStrings.StringTable.get(30921), ResourceStrings.StringTable.get(30931), ResourceStrings.StringTable.get(30948)
    };

    /**
     * Parameter names read for generic charts.
     */
    private static final String[] listParams = {ResourceStrings.StringTable.get(30959), ResourceStrings.StringTable.get(30965), ResourceStrings.StringTable.get(30977), ResourceStrings.StringTable.get(30989), ResourceStrings.StringTable.get(31001), ResourceStrings.StringTable.get(31013), ResourceStrings.StringTable.get(31028), ResourceStrings.StringTable.get(31043), ResourceStrings.StringTable.get(31062), ResourceStrings.StringTable.get(31081), ResourceStrings.StringTable.get(31089), ResourceStrings.StringTable.get(31097), ResourceStrings.StringTable.get(31108), ResourceStrings.StringTable.get(31119), ResourceStrings.StringTable.get(31127), ResourceStrings.StringTable.get(31138), ResourceStrings.StringTable.get(31160), ResourceStrings.StringTable.get(31183), ResourceStrings.StringTable.get(31204), ResourceStrings.StringTable.get(31224), ResourceStrings.StringTable.get(31243), ResourceStrings.StringTable.get(31265), ResourceStrings.StringTable.get(31291), ResourceStrings.StringTable.get(31316), ResourceStrings.StringTable.get(31340), ResourceStrings.StringTable.get(31367), ResourceStrings.StringTable.get(31380), ResourceStrings.StringTable.get(31397), ResourceStrings.StringTable.get(31413), ResourceStrings.StringTable.get(31427), ResourceStrings.StringTable.get(31441), ResourceStrings.StringTable.get(31458), ResourceStrings.StringTable.get(31475), ResourceStrings.StringTable.get(31494), ResourceStrings.StringTable.get(31513), ResourceStrings.StringTable.get(31522), ResourceStrings.StringTable.get(31531), ResourceStrings.StringTable.get(31541), ResourceStrings.StringTable.get(30286), ResourceStrings.StringTable.get(30451), ResourceStrings.StringTable.get(30434), ResourceStrings.StringTable.get(31552), ResourceStrings.StringTable.get(31561), ResourceStrings.StringTable.get(31574), ResourceStrings.StringTable.get(31587), ResourceStrings.StringTable.get(31602), ResourceStrings.StringTable.get(31616), ResourceStrings.StringTable.get(31629), ResourceStrings.StringTable.get(31644), ResourceStrings.StringTable.get(31659), ResourceStrings.StringTable.get(31675), ResourceStrings.StringTable.get(31688), ResourceStrings.StringTable.get(31703), ResourceStrings.StringTable.get(31720), ResourceStrings.StringTable.get(31738), ResourceStrings.StringTable.get(31756), ResourceStrings.StringTable.get(31775), ResourceStrings.StringTable.get(31793), ResourceStrings.StringTable.get(31812), ResourceStrings.StringTable.get(31831), ResourceStrings.StringTable.get(31850), ResourceStrings.StringTable.get(31870), ResourceStrings.StringTable.get(26496), ResourceStrings.StringTable.get(31881), ResourceStrings.StringTable.get(31891), ResourceStrings.StringTable.get(31901), ResourceStrings.StringTable.get(31913), ResourceStrings.StringTable.get(26209), ResourceStrings.StringTable.get(26106), ResourceStrings.StringTable.get(30090), ResourceStrings.StringTable.get(31930), ResourceStrings.StringTable.get(31945), ResourceStrings.StringTable.get(31958), ResourceStrings.StringTable.get(31973), ResourceStrings.StringTable.get(31987), ResourceStrings.StringTable.get(24446)
    };

    /**
     * Parameter names read for custom components.
     */
    private static final String[] selectionParams = {ResourceStrings.StringTable.get(27803), ResourceStrings.StringTable.get(32001), ResourceStrings.StringTable.get(25285), ResourceStrings.StringTable.get(25314), ResourceStrings.StringTable.get(25410), ResourceStrings.StringTable.get(25456), ResourceStrings.StringTable.get(32010), ResourceStrings.StringTable.get(32024), ResourceStrings.StringTable.get(30090), ResourceStrings.StringTable.get(32040), ResourceStrings.StringTable.get(32056), ResourceStrings.StringTable.get(26418), ResourceStrings.StringTable.get(26407), ResourceStrings.StringTable.get(24868), ResourceStrings.StringTable.get(26429), ResourceStrings.StringTable.get(32073), ResourceStrings.StringTable.get(26224), ResourceStrings.StringTable.get(26787), ResourceStrings.StringTable.get(26804), ResourceStrings.StringTable.get(26241), ResourceStrings.StringTable.get(25869), ResourceStrings.StringTable.get(25162), ResourceStrings.StringTable.get(26250), ResourceStrings.StringTable.get(26302), ResourceStrings.StringTable.get(30061), ResourceStrings.StringTable.get(32088)
    };

    /**
     * Indexed parameter names read for custom components.
     */
    private static final String[] clearParams = {ResourceStrings.StringTable.get(32100), ResourceStrings.StringTable.get(32108), ResourceStrings.StringTable.get(32121), ResourceStrings.StringTable.get(32134), ResourceStrings.StringTable.get(32146), ResourceStrings.StringTable.get(32162), ResourceStrings.StringTable.get(32174), ResourceStrings.StringTable.get(32181), ResourceStrings.StringTable.get(25620)
    };

    /**
     * Prefixes of the parameters handled by applyParameters.
     */
    private static final String[] seriesParams = {ResourceStrings.StringTable.get(27238), ResourceStrings.StringTable.get(30040), ResourceStrings.StringTable.get(27121), ResourceStrings.StringTable.get(27234), ResourceStrings.StringTable.get(27248), ResourceStrings.StringTable.get(27275), ResourceStrings.StringTable.get(32193), ResourceStrings.StringTable.get(27265), ResourceStrings.StringTable.get(27288), ResourceStrings.StringTable.get(27216), ResourceStrings.StringTable.get(27221)
    };

    /**
     * Prefixes of per-series parameters.
     */
    private static final String[] prefixes = {ResourceStrings.StringTable.get(24946), ResourceStrings.StringTable.get(32203), ResourceStrings.StringTable.get(32221), ResourceStrings.StringTable.get(25197), ResourceStrings.StringTable.get(25896), ResourceStrings.StringTable.get(26086)
    };

    /**
     * Parameter names that may carry a numeric suffix.
     */
    private static final String[] indexedParams = {ResourceStrings.StringTable.get(25448), ResourceStrings.StringTable.get(25456), ResourceStrings.StringTable.get(25467), ResourceStrings.StringTable.get(25620), ResourceStrings.StringTable.get(26725), ResourceStrings.StringTable.get(26787), ResourceStrings.StringTable.get(26804), ResourceStrings.StringTable.get(26756), ResourceStrings.StringTable.get(25911), ResourceStrings.StringTable.get(25591), ResourceStrings.StringTable.get(25255), ResourceStrings.StringTable.get(25285), ResourceStrings.StringTable.get(25314), ResourceStrings.StringTable.get(25410), ResourceStrings.StringTable.get(25346), ResourceStrings.StringTable.get(25373), ResourceStrings.StringTable.get(25491)
    };

    /**
     * The currently displayed chart.
     */
    public com.bridalix.chart.Chart displayedChart;

    /**
     * The bar chart.
     */
    public com.bridalix.chart.BarChart barChart;

    /**
     * The line chart.
     */
    public com.bridalix.chart.LineChart lineChart;

    /**
     * The pie chart.
     */
    public com.bridalix.chart.PieChart pieChart;

    /**
     * The active chart.
     */
    public com.bridalix.chart.Chart activeChart;

    /**
     * The generic chart.
     */
    public com.bridalix.chart.GenericChart genericChart;

    /**
     * The custom Component.
     */
    public java.awt.Component customComponent;

    /**
     * The chart type identifier.
     */
    String chartType;

    /**
     * Delimiter used to split list values.
     */
    protected String valueDelimiter = ResourceStrings.StringTable.get(10417);

    /**
     * The parent applet.
     */
    private Applet parentApplet;

    /**
     * The child charts by parameter name.
     */
    private Hashtable childApplets;

    /**
     * The stored group parameter value.
     */
    private String titleText;

    /**
     * The chart refresh interval.
     */
    private int refreshInterval;

    /**
     * If true then auto-scrolling is enabled.
     */
    private boolean autoScroll;

    /**
     * The chart refresh thread.
     */
    private Thread refreshThread;

    /**
     * The timeout thread.
     */
    private Thread timeoutThread;

    /**
     * The hand cursor.
     */
    private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);

    /**
     * The default cursor.
     */
    private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    /**
     * The number of samples.
     */
    protected int maxCount;

    /**
     * The number of series.
     */
    protected int seriesCount;

    /**
     * The parameter prefix.
     */
    private String paramPrefix;

    /**
     * The index values.
     */
    private double[] indexValues;

    /**
     * The idle timeout.
     */
    private int idleTimeout;

    /**
     * The URLs or call strings associated with sample items.
     */
    private Hashtable itemUrls;

    /**
     * The browser frame labels associated with sample items.
     */
    private Hashtable labelTexts;

    /**
     * The applet parameter cache.
     */
    private Hashtable parameterCache;

    /**
     * The group parameters.
     */
    protected Hashtable groups;

    /**
     * If true then the user does not have to double-click the chart to open URLs.
     */
    private boolean noDelay;

    /**
     * The index of the last selected sample.
     */
    private int lastIndex;

    /**
     * The series of the last selected sample.
     */
    private int lastSeries;

    /**
     * The time of the last item selection event.
     */
    private long lastEventTime;

    /**
     * The time of the last mouse button click event.
     */
    private long lastClickTime;

    /**
     * If true then the charts are added directly, without panels.
     */
    private boolean embedded;

    /**
     * True if the number of samples was given explicitly.
     */
    private boolean countExplicit;

    /**
     * True once a URL has been opened from an item selection.
     */
    private boolean linkOpened;

    /**
     * The chart context.
     */
    public ChartContext context;

    /**
     * The bar chart panel.
     */
    private ChartPanel barPanel;

    /**
     * The line chart panel.
     */
    private ChartPanel linePanel;

    /**
     * The pie chart panel.
     */
    private ChartPanel piePanel;

    /**
     * The collected parameters.
     */
    private Hashtable extraParams;

    /**
     * Creates a ChartApplet of the default type.
     */
    public ChartApplet() {
        // Passes the ResourceStrings entry that createChart and init treat as the bar type, so a
        // no-argument applet starts with the bar chart active.
        this(ResourceStrings.StringTable.get(24428));
    }

    /**
     * Creates a ChartApplet of the given type.
     *
     * @param type a chart type specification.
     */
    public ChartApplet(String type) {
        // chartType must not be null here: the constructor compares it with equals right away, and
        // collectParameters, doLayout and itemStateChanged do the same later.
        this.chartType = type;
        // Twenty-five slots; reset fills exactly indexes 0 to 24 with -1, so this size and the
        // loop bound in reset must change together.
        this.indexValues = new double[25];
        this.itemUrls = new Hashtable();
        this.labelTexts = new Hashtable();

        // Seeds the bare frame-label key with its default. reset seeds it again, and
        // applyParameter restores it when given an empty value, so itemStateChanged has a last
        // fallback frame when no more specific label is stored.
        this.labelTexts.put(ResourceStrings.StringTable.get(27121), ResourceStrings.StringTable.get(27131));

        this.parameterCache = new Hashtable();
        this.childApplets = new Hashtable();
        this.groups = new Hashtable();
        // Default idle timeout. applyParameter puts this same value back when the timeout
        // parameter is empty or not numeric.
        this.idleTimeout = 3600000;
        // -1/-1 means no sample has been selected yet. itemStateChanged ignores events where both
        // series and index are -1, so the first real selection can never match this pair and pass
        // the double-select test.
        this.lastIndex = -1;
        this.lastSeries = -1;
        // All three built-in charts exist from the start, so switching between these types in
        // applyParameter only toggles visibility instead of building components.
        this.barChart = new BarChart();
        this.lineChart = new LineChart();
        this.pieChart = new PieChart();

        // This applet listens to every built-in chart. itemStateChanged opens sample links,
        // mouseMoved picks the cursor and mouseClicked handles label and default links.
        this.barChart.addItemListener(this);
        this.lineChart.addItemListener(this);
        this.pieChart.addItemListener(this);
        this.barChart.addMouseListener(this);
        this.lineChart.addMouseListener(this);
        this.pieChart.addMouseListener(this);
        this.barChart.addMouseMotionListener(this);
        this.lineChart.addMouseMotionListener(this);
        this.pieChart.addMouseMotionListener(this);

        // The bar chart is the fallback. Only the line type string and the pie type string select
        // another built-in chart.
        this.activeChart = this.barChart;

        if (this.chartType.equals(ResourceStrings.StringTable.get(24402))) {
            this.activeChart = this.lineChart;
        } else if (this.chartType.equals(ResourceStrings.StringTable.get(24424))) {
            this.activeChart = this.pieChart;
        } else if (this.chartType.equals(ResourceStrings.StringTable.get(24407)) || this.chartType.equals(ResourceStrings.StringTable.get(24417)) || this.chartType.equals(ResourceStrings.StringTable.get(24432)) || this.chartType.equals(ResourceStrings.StringTable.get(24440))) {
            // Handles the four types that need a reflectively loaded context: the two line
            // variants, the generic type and the custom-component type.
            this.context = createChartContext();
        }

        this.displayedChart = this.activeChart;

        // When the bar chart has data, the line and pie charts get the same ChartData object, so a
        // later type switch shows the same values.
        ChartData data = this.barChart.getChartData();

        if (data != null) {
            this.lineChart.setChartData(data);
            this.pieChart.setChartData(data);
        }

        // The context holds references to all three charts and the type. setChart's return value
        // becomes the active and displayed chart, so the context decides which component is
        // actually shown.
        this.context = new ChartContext();
        this.context.setChartType(this.chartType);
        this.context.barChart = this.barChart;
        this.context.lineChart = this.lineChart;
        this.context.pieChart = this.pieChart;
        this.activeChart = (Chart) this.context.setChart(this.activeChart);
        this.displayedChart = this.activeChart;
        // No layout manager; children are sized by hand in doLayout and in the type branch of
        // applyParameter.
        setLayout(null);
    }

    /**
     * Sets the given <code>ChartContext</code> object as the base context for this
     * <code>ChartApplet</code>.
     *
     * @param ctx the <code>ChartContext</code> root object.
     */
    private void applyContext(ChartContext ctx) {
        // Used only for child applets created in applyParameter. The child takes its chart
        // objects, active chart and type from the child context and drops the three charts its own
        // constructor made, along with their listener registrations.
        this.context = ctx;
        this.displayedChart = this.activeChart = ctx.activeChart;
        this.barChart = ctx.barChart;
        this.lineChart = ctx.lineChart;
        this.pieChart = ctx.pieChart;
        this.chartType = ctx.chartType;
    }

    /**
     * Clears all stored parameters, links and child charts, and resets the charts.
     */
    public final void reset() {
        // Drops all per-parameter state but keeps components and listeners. init calls this after
        // applying the type and before reading parameters, so anything stored earlier through
        // applyParameter is discarded.
        this.itemUrls.clear();
        this.labelTexts.clear();
        this.labelTexts.put(ResourceStrings.StringTable.get(27121), ResourceStrings.StringTable.get(27131));
        // Clearing the cache here is why init loads URL parameters only after calling reset;
        // loading them earlier would lose them.
        this.parameterCache.clear();
        this.groups.clear();
        this.lastIndex = -1;
        this.lastSeries = -1;
        this.childApplets.clear();
        // Lets collectParameters work out maxCount from value lists again unless the next
        // parameter set gives an explicit count.
        this.countExplicit = false;

        // Resets all 25 slots, matching the array size set in the constructor.
        for (int i = 0; i < 25; i++) {
            this.indexValues[i] = -1;
        }

        // Restores the default list delimiter, the same ResourceStrings entry the extended-line
        // grouping and invokeFunction split with.
        this.valueDelimiter = ResourceStrings.StringTable.get(10417);
        this.noDelay = false;

        // The charts are reset before the context, which holds references to them.
        this.barChart.reset();
        this.lineChart.reset();
        this.pieChart.reset();
        this.context.reset();
    }

    /**
     * Creates a chart of the given type from the given class name. The built-in chart
     * of that type is returned if the class cannot be used.
     *
     * @param type the chart type identifier.
     * @param className the Java class name of the chart to create.
     */
    protected final com.bridalix.chart.Chart createChart(String type, String className) {
        // With no class name, the built-in chart of a matching type is returned at once without
        // reflection.
        if (className == null || className.equals("")) {
            System.out.println(ResourceStrings.StringTable.get(-31874));

            // Return the standard bar, line, and pie charts.
            if (type.equals(ResourceStrings.StringTable.get(24428))) {
                return this.barChart;
            } else if (type.equals(ResourceStrings.StringTable.get(24402))) {
                return this.lineChart;
            } else if (type.equals(ResourceStrings.StringTable.get(24424))) {
                return this.pieChart;
            }
        }

        // Create the chart from the given class name.
        try {
            // Loads the class by name and builds it with its no-argument constructor. If the class
            // does not extend the type's chart class, the cast throws ClassCastException, which is
            // reported below.
            Class c = Class.forName(className);

            if (type.equals(ResourceStrings.StringTable.get(24428))) {
                return (BarChart) c.newInstance();
            } else if (type.equals(ResourceStrings.StringTable.get(24402))) {
                return (LineChart) c.newInstance();
            } else if (type.equals(ResourceStrings.StringTable.get(24424))) {
                return (PieChart) c.newInstance();
            }
        } catch (ClassNotFoundException e) {
            System.out.println(ResourceStrings.StringTable.get(-31845) + className);
        } catch (InstantiationException e) {
            System.out.println(ResourceStrings.StringTable.get(-31827) + className);
        } catch (IllegalAccessException e) {
            System.out.println(ResourceStrings.StringTable.get(-31783) + className);
        } catch (ClassCastException e) {
            // The message names the chart class that was expected. It starts with the bar name and
            // switches to the line or pie name when the type matches one of those.
            String chartTypeName = ResourceStrings.StringTable.get(-31602);

            if (type.equals(ResourceStrings.StringTable.get(24402))) {
                chartTypeName = ResourceStrings.StringTable.get(-31570);
            } else if (type.equals(ResourceStrings.StringTable.get(24424))) {
                chartTypeName = ResourceStrings.StringTable.get(-31537);
            }

            System.out.println(ResourceStrings.StringTable.get(-31727) + className + ResourceStrings.StringTable.get(-31505)
                + chartTypeName + ResourceStrings.StringTable.get(-31481) + type + ResourceStrings.StringTable.get(-31442));
        }

        // Instantiation failed, return the default bar, line, or pie chart.
        if (type.equals(ResourceStrings.StringTable.get(24402))) {
            return this.lineChart;
        } else if (type.equals(ResourceStrings.StringTable.get(24424))) {
            return this.pieChart;
        }

        return this.barChart;
    }

    /**
     * Creates a generic chart.
     *
     * @param className the Java class name of the generic chart to create.
     */
    private GenericChart createGenericChart(String className) {
        // Unlike createChart, the fallback is the current genericChart field. That field stays
        // null until applyParameter creates a generic chart, which is why init checks the result
        // before adding a listener.
        if (className == null || className.equals("")) {
            System.out.println(ResourceStrings.StringTable.get(-31874));
            return this.genericChart;
        }

        try {
            Class c = Class.forName(className);

            // A class that is not a GenericChart raises ClassCastException here; it is caught
            // below and the current field value is returned.
            return (GenericChart) c.newInstance();
        } catch (ClassNotFoundException e) {
            System.out.println(ResourceStrings.StringTable.get(-31845) + className);
        } catch (InstantiationException e) {
            System.out.println(ResourceStrings.StringTable.get(-31827) + className);
        } catch (IllegalAccessException e) {
            System.out.println(ResourceStrings.StringTable.get(-31783) + className);
        } catch (ClassCastException e) {
            System.out.println(ResourceStrings.StringTable.get(-31727) + className + ResourceStrings.StringTable.get(-31716));
        }

        return this.genericChart;
    }

    /**
     * Creates a {@link ChartContext} object by loading its implementation class by name.
     */
    static final ChartContext createChartContext() {
        // ctx is assigned only when the loaded object is a ChartContext, so every failure path,
        // including an object of another class, returns null.
        ChartContext ctx = null;

        try {
            Class c = Class.forName(ResourceStrings.StringTable.get(29015));

            if (c != null) {
                Object o = c.newInstance();

                if (o instanceof ChartContext) {
                    ctx = (ChartContext) o;
                } else {
                    System.out.println(ResourceStrings.StringTable.get(29061));
                }
            }
        } catch (ClassNotFoundException e) {
            System.out.println(ResourceStrings.StringTable.get(29130));
        } catch (InstantiationException e) {
            System.out.println(ResourceStrings.StringTable.get(29193));
            System.out.println(e.getMessage());
        } catch (IllegalAccessException e) {
            System.out.println(ResourceStrings.StringTable.get(29193));
            System.out.println(e.getMessage());
        } catch (Throwable e) {
            System.out.println(ResourceStrings.StringTable.get(29262));
            System.out.println(e.getMessage());
        }

        return ctx;
    }

    /**
     * Creates the charts and applies the applet parameters, including those of any child charts.
     */
    public final void init() {
        // Get the chart type parameter.
        String typeParameter = getParameter(ResourceStrings.StringTable.get(24396));

        // Without a type parameter, the type given to the constructor is used.
        if (typeParameter == null) {
            typeParameter = this.chartType;
        }

        // Load chart classes named by parameters.
        String classParameter = getParameter(ResourceStrings.StringTable.get(-31969));

        // The general class parameter replaces only the chart that matches the current type. The
        // type-specific class parameters below are read afterwards, so they win when both name the
        // same type.
        if (classParameter != null) {
            // Check the class name against the current type setting.
            if (typeParameter.equals(ResourceStrings.StringTable.get(24428))) {
                this.barChart = (BarChart) createChart(ResourceStrings.StringTable.get(24428), classParameter);
            } else if (typeParameter.equals(ResourceStrings.StringTable.get(24402))) {
                this.lineChart = (LineChart) createChart(ResourceStrings.StringTable.get(24402), classParameter);
            } else if (typeParameter.equals(ResourceStrings.StringTable.get(24424))) {
                this.pieChart = (PieChart) createChart(ResourceStrings.StringTable.get(24424), classParameter);
            }
        }

        // Each per-type class parameter replaces only its own chart. On any failure createChart
        // returns the existing chart of that type, so the field keeps a usable object.
        String barClassParameter = getParameter(ResourceStrings.StringTable.get(-31958));

        if (barClassParameter != null) {
            this.barChart = (BarChart) createChart(ResourceStrings.StringTable.get(24428), barClassParameter);
        }

        String lineParameter = getParameter(ResourceStrings.StringTable.get(-31943));

        if (lineParameter != null) {
            this.lineChart = (LineChart) createChart(ResourceStrings.StringTable.get(24402), lineParameter);
        }

        String pieParameter = getParameter(ResourceStrings.StringTable.get(-31927));

        if (pieParameter != null) {
            this.pieChart = (PieChart) createChart(ResourceStrings.StringTable.get(24424), pieParameter);
        }

        // A generic chart class is instantiated only when named. Only a mouse listener is added to
        // it; the built-in charts also get item and motion listeners.
        String genericParameter = getParameter(ResourceStrings.StringTable.get(-31912));

        if (genericParameter != null) {
            this.genericChart = createGenericChart(genericParameter);

            if (this.genericChart != null) {
                this.genericChart.addMouseListener(this);
            }
        }

        // The active chart is chosen again because the parameters above may have replaced the
        // chart objects the constructor picked. The choice uses the type field, not the type
        // parameter read above.
        this.activeChart = this.barChart;

        if (this.chartType.equals(ResourceStrings.StringTable.get(24402))) {
            this.activeChart = this.lineChart;
        } else if (this.chartType.equals(ResourceStrings.StringTable.get(24424))) {
            this.activeChart = this.pieChart;
        }

        this.displayedChart = this.activeChart;

        // Shares the bar chart's data object again, because replacement charts come without the
        // constructor's sharing.
        ChartData data = this.barChart.getChartData();

        if (data != null) {
            this.lineChart.setChartData(data);
            this.pieChart.setChartData(data);
        }

        // Check the embedded mode parameter.
        String embeddedParameter = getParameter(ResourceStrings.StringTable.get(-31893));

        // Embedded mode needs an exact, case-sensitive match; the no-delay flag in applyParameter
        // compares the same ResourceStrings entry ignoring case.
        if (embeddedParameter != null && embeddedParameter.equals(ResourceStrings.StringTable.get(26))) {
            this.embedded = true;
        }

        // Add the charts to this ChartApplet, each in a ChartPanel if not embedded.
        if (this.embedded) {
            // Add the components directly to this Container.
            add(this.barChart);
            // All three charts are added and hidden, then only the active one is shown. A later
            // type switch in applyParameter toggles visibility on these components.
            add(this.lineChart);
            add(this.pieChart);
            this.barChart.setVisible(false);
            this.lineChart.setVisible(false);
            this.pieChart.setVisible(false);
            this.activeChart.setVisible(true);
        } else {
            // Create one ChartPanel for each Chart.
            this.barPanel = new ChartPanel(null);
            // One panel per chart, each holding its chart alone. From here on, getParent() on a
            // built-in chart returns its panel, and visibility is switched on the panel.
            this.linePanel = new ChartPanel(null);
            this.piePanel = new ChartPanel(null);
            this.barPanel.add(this.barChart);
            this.linePanel.add(this.lineChart);
            this.piePanel.add(this.pieChart);
            add(this.barPanel);
            add(this.linePanel);
            add(this.piePanel);
            // Hides each panel through the chart's parent, the same route applyParameter uses when
            // it switches types.
            this.barChart.getParent().setVisible(false);
            this.lineChart.getParent().setVisible(false);
            this.pieChart.getParent().setVisible(false);
            this.activeChart.getParent().setVisible(true);
        }

        // Get the chart type parameter value.
        String type2 = getParameter(ResourceStrings.StringTable.get(24396));

        // Setting chartType to null before applyParameter makes its comparison with the current
        // type fail, so the type is fully applied even when it equals the constructor's type. This
        // is what makes the context-backed types swap in their context charts.
        if (type2 == null) {
            type2 = this.chartType;
            this.chartType = null;
        }

        // Apply the chart type.
        applyParameter(ResourceStrings.StringTable.get(24396), type2);

        // Disable automatic repainting of chart during reset and applyParameter calls.
        this.activeChart.setAutomaticRepaintOn(false);

        // Clear all data and labels.
        reset();

        // URL-listed parameters go into parameterCache after reset has emptied it. getParameter
        // falls back to this cache only when the applet has no parameter of that name, so page
        // parameters win over loaded ones.
        if (getParameter(ResourceStrings.StringTable.get(27216)) != null) {
            loadParametersFromUrl(getParameter(ResourceStrings.StringTable.get(27216)), this.parameterCache);
        }

        // Set up the child charts.
        initChildCharts();

        // Collect all parameters.
        this.extraParams = new Hashtable();

        // Reads the cache directly, so this finds a value only when the loaded resource itself
        // defined this key. Putting it back after collectParameters overrides any value
        // collectParameters stored under the same key from the page.
        String groupParameter = (String) this.parameterCache.get(ResourceStrings.StringTable.get(27216));

        // extraParams is kept as a field because mouseClicked later appends all of these entries
        // to a link URL.
        collectParameters(this.extraParams);

        if (groupParameter != null) {
            this.extraParams.put(ResourceStrings.StringTable.get(27216), groupParameter);
        }

        // Apply all parameters.
        this.context.prepareParameters(this.extraParams);
        applyParameters(this.extraParams);

        // Enable automatic repainting again and repaint chart.
        this.activeChart.setAutomaticRepaintOn(true);
        this.activeChart.repaint();
    }

    /**
     * Initializes any parameter-specified child charts.
     */
    public final void initChildCharts() {
        // For each child key, applyParameter must run first: it creates the child ChartApplet and
        // registers it in childApplets. The child then collects its own parameters (its
        // getParameter prefixes each name with the child key and a separator and reads from this
        // applet), its child context prepares them, and the child applies them.
        if (getParameter(ResourceStrings.StringTable.get(24732)) != null) {
            applyParameter(ResourceStrings.StringTable.get(24732), getParameter(ResourceStrings.StringTable.get(24732)));

            // Apply the collected parameters to the child chart.
            ChartApplet aChild = (ChartApplet) this.childApplets.get(ResourceStrings.StringTable.get(24732));

            // The child is absent when its type value was not recognised, so its parameters are
            // not collected.
            if (aChild != null) {
                Hashtable table = new Hashtable();

                aChild.collectParameters(table);
                this.context.getChildContext(ResourceStrings.StringTable.get(24732)).prepareParameters(table);
                aChild.applyParameters(table);
            }
        }

        // Second fixed child key, handled with the same three-step sequence.
        if (getParameter(ResourceStrings.StringTable.get(24780)) != null) {
            applyParameter(ResourceStrings.StringTable.get(24780), getParameter(ResourceStrings.StringTable.get(24780)));

            ChartApplet aChild = (ChartApplet) this.childApplets.get(ResourceStrings.StringTable.get(24780));

            if (aChild != null) {
                Hashtable table = new Hashtable();

                aChild.collectParameters(table);
                this.context.getChildContext(ResourceStrings.StringTable.get(24780)).prepareParameters(table);
                aChild.applyParameters(table);
            }
        }

        // Numbered children are read from 1 upward until the first missing number. With child keys
        // 1, 2 and 4, the loop stops at 3, so 4 is never read.
        for (int i = 1; getParameter(ResourceStrings.StringTable.get(24732) + i) != null; i++) {
            applyParameter(ResourceStrings.StringTable.get(24732) + i, getParameter(ResourceStrings.StringTable.get(24732) + i));

            ChartApplet aChild = (ChartApplet) this.childApplets.get(ResourceStrings.StringTable.get(24732) + i);

            if (aChild != null) {
                Hashtable table = new Hashtable();

                aChild.collectParameters(table);
                this.context.getChildContext(ResourceStrings.StringTable.get(24732) + i).prepareParameters(table);
                aChild.applyParameters(table);
            }
        }
    }

    /**
     * Collects chart parameters in a <code>Hashtable</code>.
     *
     * @param table a <code>Hashtable</code> to store chart parameters in.
     */
    public final void collectParameters(Hashtable table) {
        if (table == null) {
            return; // Don't do anything if the argument is null.
        }

        // maxCount starts at zero on each call. Unless a count is given explicitly, it becomes the
        // length of the longest value list found below.
        this.maxCount = 0;

        // An explicit count is parsed. On success countExplicit stops the value lists from
        // changing maxCount, and the count is stored under another key. A non-numeric count is
        // printed, maxCount stays 0 and the lists decide it.
        if (getParameter(ResourceStrings.StringTable.get(-32593)) != null) {
            String countValue = getParameter(ResourceStrings.StringTable.get(-32593));

            try {
                this.maxCount = Integer.parseInt(countValue);
                this.countExplicit = true;
                table.put(ResourceStrings.StringTable.get(24900), countValue);
            } catch (NumberFormatException e) {
                System.out.println(ResourceStrings.StringTable.get(25127) + countValue);
            }
        }

        // General parameters.
        for (int i = 0; i < generalParams.length; i++) {
            // General names are lowercased before lookup, so page parameters must use the
            // lowercase spelling for the applet lookup to find them.
            String key = generalParams[i].toLowerCase();
            String value = getParameter(key);

            // A value passes if it is not blank after trimming, or if it equals the one
            // ResourceStrings entry tested second; every passing value is stored under the
            // lowercased name.
            if ((value != null && value.trim().length() > 0) || ((value != null) && (value.equals(ResourceStrings.StringTable.get(7650))))) {
                table.put(key, value);

                try {
                    // Only the one values key, and only without an explicit count, raises maxCount
                    // to the parsed list length. For lists of 3 and then 5 entries the result is
                    // 5. A parse failure leaves maxCount as it was.
                    if (!this.countExplicit && key.equalsIgnoreCase(ResourceStrings.StringTable.get(-32581))) {
                        Double[] valuesArray = parseValues(value);

                        this.maxCount = Math.max((valuesArray != null) ? valuesArray.length : 0, this.maxCount);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        // Determine the number of series.
        this.seriesCount = 1;

        // The series count comes from the stored general parameter and stays 1 when it is not
        // numeric. It bounds every per-series loop below, so series numbered at or beyond it are
        // not read, and zero or a negative count reads none.
        if (table.containsKey(ResourceStrings.StringTable.get(24844))) {
            try {
                this.seriesCount = Integer.parseInt((String) table.get(ResourceStrings.StringTable.get(24844)));
            } catch (NumberFormatException e) {
                // Fail silently, don't print warning trace.
            }
        }

        // Per-series prefix parameters.
        for (int i = 0; i < prefixes.length; i++) {
            for (int j = 0; j < this.seriesCount; j++) {
                // Builds each per-series key from a prefix and the series number, lowercased. With
                // three series, numbers 0, 1 and 2 are tried for every prefix.
                String key = (prefixes[i] + j).toLowerCase();
                String value = getParameter(key);

                if (value != null && value.trim().length() > 0) {
                    table.put(key, value);

                    // Per-series value lists also raise maxCount, so it ends as the longest list
                    // over all series, for example 7 when series 0 has 4 values and series 1 has
                    // 7.
                    if (!this.countExplicit && key.startsWith(ResourceStrings.StringTable.get(24933))) {
                        Double[] valuesArray = parseValues(value);

                        this.maxCount = Math.max((valuesArray != null) ? valuesArray.length : 0, this.maxCount);
                    }
                }
            }
        }

        // Indexed parameters, read until the first missing one.
        int i = 0;
        // Index 0 is read under its own name but stored under the indexed name with suffix 0. From
        // index 1 on, the indexed name is read directly. The loop stops at the first missing or
        // empty value.
        String value = getParameter(ResourceStrings.StringTable.get(-32568));

        while (value != null && value.length() > 0) {
            table.put(ResourceStrings.StringTable.get(-32550) + i, value);
            i++;
            value = getParameter(ResourceStrings.StringTable.get(-32550) + i);
        }

        // Prefix parameters indexed up to 100.
        for (int j = 0; j < 100; j++) {
            // All 100 numbered keys are checked, so gaps do not stop the scan, unlike the loop
            // above.
            String key = ResourceStrings.StringTable.get(27275) + j;

            if (getParameter(key) != null) {
                table.put(key, getParameter(key));
            }
        }

        // Parameters read together by index until the first missing base value.
        int j = 0;
        // Six related values are read together, at index 0 under names of their own. The base
        // value drives the loop. The paired value is stored only when present, and the dependent
        // value only when the paired one is also present.
        String baseValue = getParameter(ResourceStrings.StringTable.get(-32533));
        String pairedValue = getParameter(ResourceStrings.StringTable.get(-32525));
        String dependentValue = getParameter(ResourceStrings.StringTable.get(-32514));
        String extraValue = getParameter(ResourceStrings.StringTable.get(-32497));
        String secondExtraValue = getParameter(ResourceStrings.StringTable.get(-32484));
        String thirdExtraValue = getParameter(ResourceStrings.StringTable.get(-32471));

        while (baseValue != null && baseValue.length() > 0) {
            table.put(ResourceStrings.StringTable.get(27049) + j, baseValue);

            if (pairedValue != null && pairedValue.length() > 0) {
                table.put(ResourceStrings.StringTable.get(27080) + j, pairedValue);

                if (dependentValue != null && dependentValue.length() > 0) {
                    table.put(ResourceStrings.StringTable.get(27090) + j, dependentValue);
                }
            }

            if (extraValue != null && extraValue.length() > 0) {
                table.put(ResourceStrings.StringTable.get(27137) + j, extraValue);
            }

            if (secondExtraValue != null && secondExtraValue.length() > 0) {
                table.put(ResourceStrings.StringTable.get(27189) + j, secondExtraValue);
            }

            if (thirdExtraValue != null && thirdExtraValue.length() > 0) {
                table.put(ResourceStrings.StringTable.get(27178) + j, thirdExtraValue);
            }

            // After index 0, all six values are read under the indexed names built here. The
            // stored keys for the base, extra values and paired values use the names in the puts
            // above.
            j++;
            baseValue = getParameter(ResourceStrings.StringTable.get(27049) + j);
            pairedValue = getParameter(ResourceStrings.StringTable.get(-32459) + j);
            dependentValue = getParameter(ResourceStrings.StringTable.get(-32449) + j);
            extraValue = getParameter(ResourceStrings.StringTable.get(-32433) + j);
            secondExtraValue = getParameter(ResourceStrings.StringTable.get(-32421) + j);
            thirdExtraValue = getParameter(ResourceStrings.StringTable.get(-32409) + j);
        }

        // Per-series parameters.
        for (int m = 0; m < this.seriesCount; m++) {
            // Per-series keys up to the series count; only names that exist are stored.
            String key = ResourceStrings.StringTable.get(-32398) + m;

            if (getParameter(key) != null) {
                table.put(key, getParameter(key));
            }
        }

        // Bar chart parameters.
        if (this.chartType.equals(ResourceStrings.StringTable.get(24428)) && (table != null)) {
            // Bar-specific names are read only while the type is the bar type, which is why init
            // applies the type before collecting.
            for (int k = 0; k < sampleParamNames.length; k++) {
                String key = sampleParamNames[k].toLowerCase();
                String value2 = getParameter(key);

                if (value2 != null && value2.trim().length() > 0) {
                    table.put(key, value2);
                }
            }
        }

        // Line chart parameters.
        if (this.chartType.equals(ResourceStrings.StringTable.get(24402)) || this.chartType.equals(ResourceStrings.StringTable.get(24407)) || this.chartType.equals(ResourceStrings.StringTable.get(24417))) {
            if (table != null) {
                for (int k = 0; k < typeParams.length; k++) {
                    String key = typeParams[k].toLowerCase();
                    String value2 = getParameter(key);

                    if (value2 != null && value2.trim().length() > 0) {
                        table.put(key, value2);
                    }
                }

                // Stores the highlight-image key that applyParameter turns into a
                // setSampleHighlightImage call. The key reaches applyParameter because it is one
                // of the seriesParams prefixes.
                if (getParameter(ResourceStrings.StringTable.get(-32381)) != null) {
                    table.put(ResourceStrings.StringTable.get(27288), getParameter(ResourceStrings.StringTable.get(27288)));
                }

                // Per-series highlight keys are stored in lowercase, matching the lowercasing
                // applyParameter does before comparing.
                for (int k = 0; k < this.seriesCount; k++) {
                    String key = ResourceStrings.StringTable.get(-32360) + k;

                    if (getParameter(key) != null) {
                        table.put(key.toLowerCase(), getParameter(key));
                    }
                }

                // One key per series and sample, so this depends on maxCount already being set
                // above. With 2 series and 10 samples, 20 names are checked.
                for (int k = 0; k < this.seriesCount; k++) {
                    for (int m = 0; m < this.maxCount; m++) {
                        String key = ResourceStrings.StringTable.get(-32360) + k + ResourceStrings.StringTable.get(11585) + m;

                        if (getParameter(key) != null) {
                            table.put(key.toLowerCase(), getParameter(key));
                        }
                    }
                }

                // Parameters indexed up to 25.
                for (int k = 0; k < 25; k++) {
                    String key = ResourceStrings.StringTable.get(27571) + k;

                    if (getParameter(key) != null) {
                        table.put(key.toLowerCase(), getParameter(key));
                    }
                }

                // Parameters of the extended line chart type.
                if (this.chartType.equals(ResourceStrings.StringTable.get(24407))) {
                    if (table != null) {
                        for (int k = 0; k < chartParams.length; k++) {
                            String key = chartParams[k].toLowerCase();
                            String value2 = getParameter(key);

                            if (value2 != null && value2.trim().length() > 0) {
                                table.put(key, value2);
                            }
                        }

                        for (int k = 0; k < this.seriesCount; k++) {
                            // Each series value is split by the default list delimiter, and each
                            // item is split again by a second separator; the part before it
                            // becomes a group name. groups keeps each name once, and only reset
                            // clears it, so names add up across calls.
                            String key1 = ResourceStrings.StringTable.get(-32338) + k;
                            String value2 = getParameter(key1);

                            if (value2 != null) {
                                String[] keys = splitValues(value2, ResourceStrings.StringTable.get(10417));

                                for (int m = 0; m < keys.length; m++) {
                                    String[] grouping = splitValues(keys[m], ResourceStrings.StringTable.get(18395));

                                    if (!this.groups.containsKey(grouping[0])) {
                                        this.groups.put(grouping[0], grouping[0]);
                                    }
                                }

                                table.put(key1, value2);
                            }
                        }

                        // For every collected group name, two group-suffixed keys are looked up.
                        Enumeration en1 = this.groups.elements();

                        while (en1.hasMoreElements()) {
                            String group = (String) en1.nextElement();
                            String groupKey = ResourceStrings.StringTable.get(-32327) + group;

                            if (getParameter(groupKey) != null) {
                                table.put(groupKey, getParameter(groupKey));
                            }

                            String secondKey = ResourceStrings.StringTable.get(-32322) + group;

                            if (getParameter(secondKey) != null) {
                                table.put(secondKey, getParameter(secondKey));
                            }
                        }

                        // Then every series and group pair is checked, the key joining series
                        // number and group name with the separator.
                        for (int k = 0; k < this.seriesCount; k++) {
                            Enumeration en2 = this.groups.elements();

                            while (en2.hasMoreElements()) {
                                String group = (String) en2.nextElement();
                                String groupKey = ResourceStrings.StringTable.get(-32327) + k + ResourceStrings.StringTable.get(11585) + group;

                                if (getParameter(groupKey) != null) {
                                    table.put(groupKey, getParameter(groupKey));
                                }

                                String secondKey = ResourceStrings.StringTable.get(-32322) + k + ResourceStrings.StringTable.get(11585) + group;

                                if (getParameter(secondKey) != null) {
                                    table.put(secondKey, getParameter(secondKey));
                                }
                            }
                        }
                    }
                }
            }
        }

        // Pie chart parameters.
        if (this.chartType.equals(ResourceStrings.StringTable.get(24424))) {
            if (table != null) {
                // Pie-specific names, lowercased like the other fixed lists.
                for (int k = 0; k < imageParams.length; k++) {
                    String key = imageParams[k].toLowerCase();
                    String value2 = getParameter(key);

                    if (value2 != null && value2.trim().length() > 0) {
                        table.put(key, value2);
                    }
                }
            }

            // Read under one name and stored under a different key, which is the key later stages
            // look for.
            if (getParameter(ResourceStrings.StringTable.get(-32311)) != null) {
                table.put(ResourceStrings.StringTable.get(28261), getParameter(ResourceStrings.StringTable.get(-32311)));
            }

            // A single-series pie reads only index 0 of each per-slice family; otherwise indexes
            // run to maxCount. With 3 series and 6 samples, indexes 0 to 5 are read.
            int limit = (this.seriesCount == 1) ? 1 : this.maxCount;

            for (int m = 0; m < limit; m++) {
                String key = ResourceStrings.StringTable.get(-32296) + m;

                if (getParameter(key) != null) {
                    table.put(key, getParameter(key));
                }
            }

            // Same pattern as above for the next per-slice family: the base key first, then the
            // indexed keys up to the limit.
            if (getParameter(ResourceStrings.StringTable.get(-32280)) != null) {
                table.put(ResourceStrings.StringTable.get(27882), getParameter(ResourceStrings.StringTable.get(27882)));
            }

            for (int m = 0; m < limit; m++) {
                String key = ResourceStrings.StringTable.get(-32262) + m;

                if (getParameter(key) != null) {
                    table.put(key, getParameter(key));
                }
            }

            if (getParameter(ResourceStrings.StringTable.get(-32244)) != null) {
                table.put(ResourceStrings.StringTable.get(27947), getParameter(ResourceStrings.StringTable.get(27947)));
            }

            for (int m = 0; m < limit; m++) {
                String key = ResourceStrings.StringTable.get(-32225) + m;

                if (getParameter(key) != null) {
                    table.put(key, getParameter(key));
                }
            }

            if (getParameter(ResourceStrings.StringTable.get(-32206)) != null) {
                table.put(ResourceStrings.StringTable.get(28014), getParameter(ResourceStrings.StringTable.get(28014)));
            }

            for (int m = 0; m < limit; m++) {
                String key = ResourceStrings.StringTable.get(-32186) + m;

                if (getParameter(key) != null) {
                    table.put(key, getParameter(key));
                }
            }
        }

        // Generic chart parameters.
        if (this.chartType.equals(ResourceStrings.StringTable.get(24432))) {
            if (table != null) {
                // Generic-chart names. The first name in listParams also sets maxCount, splitting
                // with the current valueDelimiter rather than parsing numbers.
                for (int k = 0; k < listParams.length; k++) {
                    String key = listParams[k].toLowerCase();
                    String value2 = getParameter(key);

                    if (value2 != null && value2.trim().length() > 0) {
                        table.put(key, value2);

                        if (key.equalsIgnoreCase(ResourceStrings.StringTable.get(30959))) {
                            String[] valuesArray = splitValues(value2, this.valueDelimiter);

                            this.maxCount = Math.max((valuesArray != null) ? valuesArray.length : 0, this.maxCount);
                        }
                    }
                }
            }

            // Per-series lists are stored even when blank, unlike the earlier lists, and their
            // split length raises maxCount.
            for (int k = 0; k < this.seriesCount; k++) {
                String key = ResourceStrings.StringTable.get(-32166) + k;
                String value2 = getParameter(key);

                if (value2 != null) {
                    table.put(key, value2);

                    if (key.startsWith(ResourceStrings.StringTable.get(-32166))) {
                        String[] valuesArray = splitValues(value2, this.valueDelimiter);

                        this.maxCount = Math.max((valuesArray != null) ? valuesArray.length : 0, this.maxCount);
                    }
                }

                String key2 = ResourceStrings.StringTable.get(-32159) + k;

                if (getParameter(key2) != null) {
                    table.put(key2, getParameter(key2));
                }

                String key3 = ResourceStrings.StringTable.get(-32149) + k;

                if (getParameter(key3) != null) {
                    table.put(key3, getParameter(key3));
                }
            }

            // Four more per-series families, each key stored only if the parameter exists.
            for (int k = 0; k < this.seriesCount; k++) {
                String key = ResourceStrings.StringTable.get(-32137) + k;

                if (getParameter(key) != null) {
                    table.put(key, getParameter(key));
                }

                String key2 = ResourceStrings.StringTable.get(-32118) + k;

                if (getParameter(key2) != null) {
                    table.put(key2, getParameter(key2));
                }

                String key3 = ResourceStrings.StringTable.get(-32098) + k;

                if (getParameter(key3) != null) {
                    table.put(key3, getParameter(key3));
                }

                String key4 = ResourceStrings.StringTable.get(-32079) + k;

                if (getParameter(key4) != null) {
                    table.put(key4, getParameter(key4));
                }
            }

            // Two further per-series families.
            for (int k = 0; k < this.seriesCount; k++) {
                String key1 = ResourceStrings.StringTable.get(-32059) + k;

                if (getParameter(key1) != null) {
                    table.put(key1, getParameter(key1));
                }

                String key2 = ResourceStrings.StringTable.get(-32043) + k;

                if (getParameter(key2) != null) {
                    table.put(key2, getParameter(key2));
                }
            }

            for (int k = 0; k < this.seriesCount; k++) {
                String key1 = ResourceStrings.StringTable.get(-32027) + k;

                if (getParameter(key1) != null) {
                    table.put(key1, getParameter(key1));
                }

                String key2 = ResourceStrings.StringTable.get(-32007) + k;

                if (getParameter(key2) != null) {
                    table.put(key2, getParameter(key2));
                }
            }

            // Prefix parameters indexed up to 100.
            for (int k = 0; k < 100; k++) {
                // Covers the same 100 numbered keys as the earlier scan; putting them again leaves
                // the table's contents unchanged.
                String key = ResourceStrings.StringTable.get(27275) + k;
                String value2 = getParameter(key);

                if (value2 != null) {
                    table.put(key, value2);
                }
            }

            for (int k = 0; k < this.seriesCount; k++) {
                String key = ResourceStrings.StringTable.get(-31987) + k;
                String value2 = getParameter(key);

                if (value2 != null) {
                    table.put(key, value2);
                }
            }
        }

        // Custom component parameters.
        if (this.chartType.equals(ResourceStrings.StringTable.get(24440))) {
            if (table != null) {
                // Custom-component names, lowercased like the other fixed lists.
                for (int k = 0; k < selectionParams.length; k++) {
                    String key = selectionParams[k].toLowerCase();
                    String value2 = getParameter(key);

                    if (value2 != null && value2.trim().length() > 0) {
                        table.put(key, value2);
                    }
                }
            }

            if (table != null) {
                // clearParams names are looked up as written, not lowercased. Each also gets 25
                // suffixed variants, 0 to 24.
                for (int k = 0; k < clearParams.length; k++) {
                    String value2 = getParameter(clearParams[k]);

                    if (value2 != null && value2.trim().length() > 0) {
                        table.put(clearParams[k], value2);
                    }

                    for (int m = 0; m < 25; m++) {
                        String key = clearParams[k] + ResourceStrings.StringTable.get(11585) + m;
                        String value3 = getParameter(key);

                        if (value3 != null && value3.trim().length() > 0) {
                            table.put(key, value3);
                        }
                    }
                }
            }
        }

        // The bare link key and the bare frame-label key are collected for every type.
        if (getParameter(ResourceStrings.StringTable.get(27234)) != null) {
            table.put(ResourceStrings.StringTable.get(27234), getParameter(ResourceStrings.StringTable.get(27234)));
        }

        if (getParameter(ResourceStrings.StringTable.get(27121)) != null) {
            table.put(ResourceStrings.StringTable.get(27121), getParameter(ResourceStrings.StringTable.get(27121)));
        }

        // Covers indexes up to the larger of series and sample counts, so keys indexed by either
        // fit. With 3 series and 12 samples, indexes 0 to 11 are checked.
        int max = Math.max(this.seriesCount, this.maxCount);

        for (int k = 0; k < max; k++) {
            String key = ResourceStrings.StringTable.get(-32327) + k;

            if (getParameter(key) != null) {
                table.put(key, getParameter(key));
            }

            String key2 = ResourceStrings.StringTable.get(-32322) + k;

            if (getParameter(key2) != null) {
                table.put(key2, getParameter(key2));
            }

            String key3 = ResourceStrings.StringTable.get(-31976) + k;

            if (getParameter(key3) != null) {
                table.put(key3, getParameter(key3));
            }
        }

        // Parameters per series and sample.
        for (int k = 0; k < this.seriesCount; k++) {
            for (int m = 0; m < this.maxCount; m++) {
                String key = ResourceStrings.StringTable.get(-32327) + k + ResourceStrings.StringTable.get(11585) + m;

                if (getParameter(key) != null) {
                    table.put(key, getParameter(key));
                }

                String key2 = ResourceStrings.StringTable.get(-32322) + k + ResourceStrings.StringTable.get(11585) + m;

                if (getParameter(key2) != null) {
                    table.put(key2, getParameter(key2));
                }
            }
        }

        // The default-link key and the frame key for default links, which mouseClicked and
        // itemUrls use.
        if (getParameter(ResourceStrings.StringTable.get(29349)) != null) {
            table.put(ResourceStrings.StringTable.get(29349), getParameter(ResourceStrings.StringTable.get(29349)));
        }

        if (getParameter(ResourceStrings.StringTable.get(29504)) != null) {
            table.put(ResourceStrings.StringTable.get(29504), getParameter(ResourceStrings.StringTable.get(29504)));
        }

        // Parameters with an optional numeric suffix.
        for (int k = 0; k < indexedParams.length; k++) {
            for (int m = 0; m <= 25; m++) {
                String key = indexedParams[k];

                if (m > 0) {
                    key = key + ResourceStrings.StringTable.get(11585) + m;
                }

                if (getParameter(key) != null) {
                    table.put(key, getParameter(key));
                }
            }
        }
    }

    /**
     * Loads parameters from a specified URL and adds them to the 'table' parameter.
     *
     * @param src the URL to the resource containing the parameter settings.
     * @param table a <code>Hashtable</code> to put the parameters into.
     */
    public final void loadParametersFromUrl(String src, Hashtable table) {
        // Blank sources and a null table are ignored without a message.
        if (src == null || src.trim().length() == 0) return;
        if (table == null) return;

        // resolveUrl accepts an absolute URL or builds one against the document base; null means
        // it could not be resolved.
        URL urlBase = resolveUrl(src);

        if (urlBase == null) return;

        try {
            URLConnection conn = urlBase.openConnection();
            String contentType = conn.getContentType();
            String charset = null;

            if (contentType != null) {
                // The charset is whatever follows the eight characters starting at the marker
                // found in the Content-Type header, up to the end of the header value.
                int chIdx = contentType.indexOf(ResourceStrings.StringTable.get(-32717));

                if (chIdx >= 0) {
                    charset = contentType.substring(chIdx + 8);
                }
            }

            InputStream urlStream = conn.getInputStream();
            // Decodes with the charset from the header, or with the platform default when there is
            // none. An unknown charset name throws UnsupportedEncodingException, an IOException
            // handled below.
            BufferedReader in = (charset != null) ? new BufferedReader(new InputStreamReader(urlStream, charset)) : new BufferedReader(new InputStreamReader(urlStream));
            String line;

            while ((line = in.readLine()) != null) {
                // Each line is split at the first separator only, so values may contain it. idx >
                // 0 skips lines without it and lines where it comes first. Names are trimmed and
                // lowercased, and a later line with the same name overwrites an earlier one.
                int idx = line.indexOf(ResourceStrings.StringTable.get(6025));

                if (idx > 0) {
                    table.put(line.substring(0, idx).trim().toLowerCase(), line.substring(idx + 1).trim());
                }
            }

            // Close the reader and input stream.
            in.close();
            // Closes the stream under the reader after the reader itself.
            urlStream.close();
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException, its superclass, so a missing
            // resource gets its own message.
            System.out.println(ResourceStrings.StringTable.get(-32708) + urlBase.toExternalForm());
        } catch (IOException e) {
            System.out.println(ResourceStrings.StringTable.get(-32682) + urlBase.toExternalForm());
        } catch (SecurityException e) {
            System.out.println(ResourceStrings.StringTable.get(-32644) + urlBase.toExternalForm());
            e.printStackTrace();
        }
    }

    /**
     * Applies the parameters from the given <code>Hashtable</code> whose names start with
     * one of the known prefixes.
     *
     * @param table a <code>Hashtable</code> object containing chart parameter key-value pairs.
     */
    public final void applyParameters(Hashtable table) {
        // Hashtable enumeration order is not defined, so parameters are applied in no set order. A
        // key is applied once even if it matches several prefixes, because the loop breaks at the
        // first match.
        Enumeration ke = table.keys();

        while (ke.hasMoreElements()) {
            String name = (String) ke.nextElement();
            String value = (String) table.get(name);

            for (int i = 0; i < seriesParams.length; i++) {
                if (name.startsWith(seriesParams[i])) {
                    applyParameter(name, value);

                    break;
                }
            }
        }
    }

    /**
     * Applies a parameter value to this applet.
     *
     * @param name the parameter name.
     * @param value the parameter value.
     */
    public final void applyParameter(String name, String value) {
        // A null name is ignored. Most branches below accept a null value.
        if (name == null) {
            return;
        }

        // Set the label angle cache size.
        if (getParameter(ResourceStrings.StringTable.get(32278)) != null) {
            String labelAngleCacheSize = getParameter(ResourceStrings.StringTable.get(32278));

            if (labelAngleCacheSize != null && labelAngleCacheSize.trim().length() > 0) {
                try {
                    Renderer.setLabelAngleCacheSize(Integer.parseInt(labelAngleCacheSize));
                } catch (NumberFormatException e) {
                    System.out.println(ResourceStrings.StringTable.get(32298) + labelAngleCacheSize);
                }
            }
        }

        // Keys are compared in lowercase. Values keep their case, except the type value, which is
        // lowercased.
        String key = name.toLowerCase();

        if (key.equals(ResourceStrings.StringTable.get(24396))) {
            // The type is applied only when it differs from the current chartType and is not
            // blank. The comparison happens before lowercasing, so the same type in different case
            // is applied again.
            if ((value != null) && !value.equals(this.chartType) && (value.trim().length() > 0)) {
                value = value.trim().toLowerCase();

                Chart newChart = null;

                this.chartType = value;

                // The line type and its two variants all use the lineChart slot.
                if (value.equals(ResourceStrings.StringTable.get(24402)) || value.equals(ResourceStrings.StringTable.get(24407)) ||
                    value.equals(ResourceStrings.StringTable.get(24417))) {
                    // For the variants, a new context is loaded and setChart returns the chart
                    // that replaces lineChart. Listeners are registered on it because it is a new
                    // component.
                    if ((value.equals(ResourceStrings.StringTable.get(24407)) || value.equals(ResourceStrings.StringTable.get(24417))) && newChart != this.lineChart) {
                        // Replace the line chart with one from a new chart context.
                        this.context = createChartContext();
                        this.context.setChartType(this.chartType);

                        // Hide the active chart.
                        if (!this.embedded) {
                            // The old active chart's panel is hidden before the swap, since the
                            // replacement goes into linePanel.
                            this.activeChart.getParent().setVisible(false);
                        }

                        // setChart receives the previous active chart. Its result becomes the
                        // active, displayed and line chart together.
                        this.activeChart = (Chart) this.context.setChart(this.activeChart);
                        this.displayedChart = this.activeChart;
                        this.lineChart = (LineChart) this.activeChart;
                        this.lineChart.addItemListener(this);
                        this.lineChart.addMouseListener(this);
                        this.lineChart.addMouseMotionListener(this);

                        // In embedded mode removeAll also removes the bar and pie charts, leaving
                        // only the new chart; with panels, only linePanel's content is replaced.
                        if (this.embedded) {
                            this.removeAll();
                            this.add(this.activeChart);
                            this.activeChart.setVisible(true);
                        } else {
                            this.linePanel.removeAll();
                            this.linePanel.add(this.activeChart);
                            this.linePanel.setVisible(true);
                        }
                    }

                    // After a variant swap, lineChart already is the active chart, so the
                    // visibility block below is skipped (newChart equals activeChart). For the
                    // plain line type, coming from bar or pie, it runs.
                    newChart = this.lineChart;
                } else if (value.equals(ResourceStrings.StringTable.get(24428))) {
                    newChart = this.barChart;
                    this.chartType = ResourceStrings.StringTable.get(24428);
                } else if (value.equals(ResourceStrings.StringTable.get(24424))) {
                    newChart = this.pieChart;
                    this.chartType = ResourceStrings.StringTable.get(24424);
                } else if (value.equals(ResourceStrings.StringTable.get(24432))) {
                    // Create a new generic chart.
                    this.context = createChartContext();
                    this.chartType = ResourceStrings.StringTable.get(24432);
                    this.genericChart = this.context.newGenericChart(this.chartType);
                    this.context.setChartType(this.chartType);
                    this.context.setChart(this.genericChart);
                    this.genericChart.addMouseListener(this);
                    this.removeAll();

                    if (this.embedded) {
                        this.add(this.genericChart);
                        this.genericChart.setSize(getSize().width, getSize().height);
                    } else {
                        // Create a ChartPanel.
                        ChartPanel panel = new ChartPanel(null);

                        panel.add(this.genericChart);
                        this.add(panel);
                        panel.setSize(getSize().width, getSize().height);
                        this.genericChart.setSize(getSize().width, getSize().height);
                    }

                    // The context is given this applet after the component is in place.
                    this.context.setApplet(this);
                } else if (value.equals(ResourceStrings.StringTable.get(24440))) {
                    // The custom component class is loaded reflectively from a fixed
                    // ResourceStrings name. On any failure customComponent keeps its previous
                    // value, and that value is still passed to setChart and added below.
                    this.context = createChartContext();

                    try {
                        // Create class instance.
                        Class c = Class.forName(ResourceStrings.StringTable.get(32328));

                        if (c != null) {
                            Object o = c.newInstance();

                            if (o instanceof Component) {
                                this.customComponent = (Component) o;
                            } else {
                                System.out.println(ResourceStrings.StringTable.get(32366));
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        System.out.println(ResourceStrings.StringTable.get(32427));
                    } catch (InstantiationException e) {
                        System.out.println(ResourceStrings.StringTable.get(32482));
                        System.out.println(e.getMessage());
                    } catch (IllegalAccessException e) {
                        System.out.println(ResourceStrings.StringTable.get(32482));
                        System.out.println(e.getMessage());
                    } catch (Throwable e) {
                        System.out.println(ResourceStrings.StringTable.get(32543));
                        System.out.println(e.getMessage());
                    }

                    // Set the context component.
                    this.chartType = ResourceStrings.StringTable.get(24440);
                    this.context.setChartType(this.chartType);
                    this.context.setChart(this.customComponent);
                    this.removeAll();

                    if (this.embedded) {
                        this.add(this.customComponent);
                        this.customComponent.setSize(getSize().width, getSize().height);
                    } else {
                        // Create a ChartPanel.
                        ChartPanel panel = new ChartPanel(null);

                        panel.add(this.customComponent);
                        this.add(panel);
                        panel.setSize(getSize().width, getSize().height);
                        this.customComponent.setSize(getSize().width, getSize().height);
                    }

                    // Set parent.
                    this.context.setApplet(this);
                } else {
                    // For an unknown type only a message is printed; chartType keeps the
                    // unrecognised value set above.
                    System.out.println(ResourceStrings.StringTable.get(32622) + key + ResourceStrings.StringTable.get(3411) + value);
                }

                // Set visible/invisible flag of old chart and new chart.
                if (newChart != null && newChart != this.activeChart) {
                    if (newChart.getParent() instanceof ChartPanel) {
                        newChart.getParent().setVisible(true);
                        this.activeChart.getParent().setVisible(false);
                    } else {
                        newChart.setVisible(true);
                        this.activeChart.setVisible(false);
                    }

                    // Set the new chart.
                    this.chartType = value;
                    this.activeChart = newChart;
                    this.displayedChart = this.activeChart;
                    this.context.setChartType(this.chartType);
                    this.context.setChart(this.activeChart);
                    doLayout(); // Set size.
                }
            }
        } else {
            // Every non-type key needs an active chart.
            if (this.activeChart == null) {
                throw new IllegalStateException(ResourceStrings.StringTable.get(24990));
            }

            // Set the applet dimensions.
            if (key.equals(ResourceStrings.StringTable.get(25072))) {
                if (value != null && value.trim().length() > 0) {
                    try {
                        int width = Integer.parseInt(value.trim());

                        setSize(width, this.activeChart.getSize().height);
                        this.activeChart.setSize(width, this.activeChart.getSize().height);
                    } catch (NumberFormatException e) {
                        System.out.println(ResourceStrings.StringTable.get(25078) + value);
                    }
                }
            } else if (key.equals(ResourceStrings.StringTable.get(25094))) {
                if (value != null && value.trim().length() > 0) {
                    try {
                        int height = Integer.parseInt(value.trim());

                        setSize(this.activeChart.getSize().width, height);
                        this.activeChart.setSize(this.activeChart.getSize().width, height);
                    } catch (NumberFormatException e) {
                        System.out.println(ResourceStrings.StringTable.get(25101) + value);
                    }
                }
            }

            // Initialize the timeout parameter.
            else if (key.equals(ResourceStrings.StringTable.get(30040))) {
                try {
                    if (value != null && value.trim().length() > 0) {
                        this.idleTimeout = Math.max(100, Integer.parseInt(value));
                    } else {
                        this.idleTimeout = 3600000;
                    }
                } catch (NumberFormatException e) {
                    System.out.println(ResourceStrings.StringTable.get(32631) + value);
                    this.idleTimeout = 3600000;
                }
            } else if (key.startsWith(ResourceStrings.StringTable.get(27121))) {
                if ((value != null) && (value.trim().length() > 0)) {
                    this.labelTexts.put(key, value);
                } else {
                    // Default behavior.
                    if (key.equals(ResourceStrings.StringTable.get(27121))) {
                        this.labelTexts.put(key, ResourceStrings.StringTable.get(27131));
                    } else {
                        this.labelTexts.remove(key);
                    }
                }
            } else if (key.startsWith(ResourceStrings.StringTable.get(27234))) {
                if (value != null && value.trim().length() > 0) {
                    // Call strings and the default entry are stored as text, other values as URLs.
                    if (value.trim().toLowerCase().startsWith(ResourceStrings.StringTable.get(29429)) || key.trim().toLowerCase().equals(ResourceStrings.StringTable.get(29349))) {
                        this.itemUrls.put(key, value);
                    } else {
                        URL url = resolveUrl(value);

                        if (url != null) {
                            this.itemUrls.put(key, url);
                        }
                    }
                } else {
                    this.itemUrls.remove(key);
                }
            } else if (key.equals(ResourceStrings.StringTable.get(27248))) {
                // No-delay is true only for a value equal, ignoring case and surrounding spaces,
                // to the same entry embedded mode checks.
                this.noDelay = ((value != null) && value.trim().equalsIgnoreCase(ResourceStrings.StringTable.get(26)));
            } else if (key.startsWith(ResourceStrings.StringTable.get(27275)) || key.startsWith(ResourceStrings.StringTable.get(32193))) {
                try {
                    if (value != null && value.trim().length() > 0) {
                        Image img = null;

                        try {
                            img = getImage(getDocumentBase(), value);
                        } catch (NullPointerException e) {
                            // This applet may not yet have an AppletContext if started manually.
                        }

                        this.context.setImage(key, img);
                    }
                } catch (SecurityException e) {
                    System.out.println(ResourceStrings.StringTable.get(32662) + value);
                }
            } else if (key.equals(ResourceStrings.StringTable.get(27265))) {
                try {
                    if (value != null && value.trim().length() > 0) {
                        Image img = null;

                        try {
                            img = getImage(getDocumentBase(), value);
                        } catch (NullPointerException e) {
                            // This applet may not yet have an AppletContext if started manually.
                        }

                        this.context.setImage(ResourceStrings.StringTable.get(27265), img);
                    }
                } catch (SecurityException e) {
                    System.out.println(ResourceStrings.StringTable.get(32662) + value);
                }
            } else if (key.startsWith(ResourceStrings.StringTable.get(24732))) {
                this.context.setParameter(key, value);

                // Context of the child chart.
                ChartContext ctx = this.context.getChildContext(key);

                // Only keys without the separator declare children, and only once each: an
                // existing child is kept. A recognised type creates a ChartApplet whose parameters
                // are read from this applet under the key plus the separator, and which takes its
                // charts from the child context.
                if (key.indexOf(ResourceStrings.StringTable.get(11585)) == -1 && !this.childApplets.containsKey(key)) {
                    if (value != null) {
                        String childType = value.trim().toLowerCase();
                        ChartApplet aChild = null;

                        // Check child type.
                        if (childType != null) {
                            if (childType.equals(ResourceStrings.StringTable.get(24428)) || childType.equals(ResourceStrings.StringTable.get(24402)) ||
                                childType.equals(ResourceStrings.StringTable.get(24417)) ||
                                childType.equals(ResourceStrings.StringTable.get(24407)) ||
                                childType.equals(ResourceStrings.StringTable.get(24424)) || childType.equals(ResourceStrings.StringTable.get(24432))) {
                                aChild = new ChartApplet(childType);
                            } else {
                                System.out.println(ResourceStrings.StringTable.get(25054) + key + ResourceStrings.StringTable.get(3411) + childType);
                            }
                        }

                        if (aChild != null) {
                            aChild.setParentApplet(this);
                            aChild.setParamPrefix(key + ResourceStrings.StringTable.get(11585));
                            this.childApplets.put(key, aChild);

                            // Give the child its context.
                            aChild.applyContext(ctx);
                        }
                    } else {
                        this.childApplets.remove(key);
                    }
                }
            } else if (key.startsWith(ResourceStrings.StringTable.get(27288))) {
                if (value != null && value.trim().length() > 0) {
                    Image image = null;

                    try {
                        image = getImage(getDocumentBase(), value);
                    } catch (NullPointerException e) {
                        // This applet may not yet have an AppletContext if started manually.
                    }

                    if (image != null) {
                        // Add the image specified.
                        this.activeChart.addImage(key, image);

                        // Set the highlight image for all samples, a series, or a single sample.
                        try {
                            if (key.equals(ResourceStrings.StringTable.get(27288))) {
                                this.lineChart.setSampleHighlightImage(-1, -1, key);
                            } else if (key.indexOf('_', 21) == -1) {
                                int index = Integer.parseInt(key.substring(21));

                                this.lineChart.setSampleHighlightImage(index, -1, key);
                            } else {
                                int series = Integer.parseInt(key.substring(21, key.indexOf('_', 21)));
                                int index = Integer.parseInt(key.substring(key.indexOf('_', 21) + 1));

                                this.lineChart.setSampleHighlightImage(series, index, key);
                            }
                        } catch (NumberFormatException e) {
                            System.out.println(ResourceStrings.StringTable.get(32705) + key);
                        }
                    }
                }
            } else if (key.equalsIgnoreCase(ResourceStrings.StringTable.get(27216))) {
                // Just store the parameter value for now.
                this.titleText = value;
            } else if (key.equalsIgnoreCase(ResourceStrings.StringTable.get(32753))) {
                if (value != null && value.trim().length() > 0) {
                    try {
                        StringTokenizer tok = new StringTokenizer(value, ResourceStrings.StringTable.get(10417));

                        if (tok.hasMoreTokens()) {
                            this.refreshInterval = Integer.parseInt(tok.nextToken().trim());
                        }

                        if (tok.hasMoreTokens()) {
                            this.autoScroll = tok.nextToken().trim().equalsIgnoreCase(ResourceStrings.StringTable.get(32766));
                        }
                    } catch (NumberFormatException e) {
                        System.out.println(ResourceStrings.StringTable.get(25118) + key + ResourceStrings.StringTable.get(3411) + value);
                    }
                }
            } else if (key.equalsIgnoreCase(ResourceStrings.StringTable.get(-32764))) {
                this.activeChart.setLabel(ResourceStrings.StringTable.get(29441), ResourceStrings.StringTable.get(29441), getSize().width - 40, getSize().height - 2);

                this.activeChart.setLabelURL(ResourceStrings.StringTable.get(29441), value.trim());
                this.context.labelUrls.put(ResourceStrings.StringTable.get(29441), value.trim());
                this.context.labelTargets.put(ResourceStrings.StringTable.get(29441), ResourceStrings.StringTable.get(-32754));
            }
            // Forward the parameter to the ChartContext to be handled there.
            else {
                // Any key not handled above is forwarded to the context.
                this.context.setParameter(key, value);
            }
        }
    }

    /**
     * Sets the parent applet. A parent applet when set then forwards applet context requests
     * to its AppletContext.
     *
     * @param parent the parent applet, or <code>null</code> if this applet is its own parent.
     */
    public final void setParentApplet(Applet parent) {
        // Setting an applet as its own parent is turned into null, because getAppletContext,
        // getDocumentBase and getParameter would otherwise call themselves without end.
        if (parent == this) {
            parent = null;
        }

        this.parentApplet = parent;
    }

    /**
     * Returns the applet context. If this applet has a parent applet then its
     * applet context is returned.
     */
    public final AppletContext getAppletContext() {
        // A chain of children ends at the root applet, so links from any child open through the
        // page's context.
        if (this.parentApplet != null) {
            return this.parentApplet.getAppletContext();
        } else {
            return super.getAppletContext();
        }
    }

    /**
     * Returns the document base. If this applet has a parent applet then its
     * document base is returned.
     */
    public final URL getDocumentBase() {
        // Relative image and link paths in child charts resolve against the root page.
        if (this.parentApplet != null) {
            return this.parentApplet.getDocumentBase();
        } else {
            return super.getDocumentBase();
        }
    }

    /**
     * Calls the function named in the given call string, with its arguments, through a
     * reflectively loaded class.
     *
     * @param call the function call string.
     */
    public final void invokeFunction(String call) {
        // Only strings that start, after trimming and ignoring case, with the call marker are run.
        if ((call == null) || !call.trim().toLowerCase().startsWith(ResourceStrings.StringTable.get(29429))) {
            return;
        }

        try {
            // A helper class is loaded by name. Its static method, given this applet, returns the
            // call target, and a method taking a String and an Object[] is looked up to make the
            // call.
            Class c = Class.forName(ResourceStrings.StringTable.get(29628));
            Object target = c.getMethod(ResourceStrings.StringTable.get(29657), Class.forName(ResourceStrings.StringTable.get(29667))).invoke(null, this);

            Method method = c.getMethod(ResourceStrings.StringTable.get(29686), "".getClass(), new Object[0].getClass());
            // The remainder after the first occurrence of the marker character is kept. If that
            // character is missing, indexOf gives -1, the +1 makes it 0, and the whole string is
            // kept.
            call = call.substring(call.indexOf(ResourceStrings.StringTable.get(7463)) + 1);

            // Split the call into the function name and its argument list.
            int cPos = call.indexOf(ResourceStrings.StringTable.get(29691));
            String functionName;
            String parameterString;

            if (cPos >= 0) {
                functionName = call.substring(0, cPos);
                parameterString = call.substring(cPos + 1);
            } else {
                functionName = String.valueOf(call) + "";
                parameterString = "";
            }

            // The two-character closing is checked first and trimmed by 2; otherwise a
            // one-character closing is trimmed by 1.
            if (parameterString.length() > 0 && parameterString.endsWith(ResourceStrings.StringTable.get(29693))) {
                parameterString = parameterString.substring(0, parameterString.length() - 2);
            } else if (parameterString.length() > 0 && parameterString.endsWith(ResourceStrings.StringTable.get(29696))) {
                parameterString = parameterString.substring(0, parameterString.length() - 1);
            }

            // Arguments are split on the list delimiter, which collapses consecutive delimiters. A
            // quoted argument that spans several tokens is rebuilt by joining them with one
            // delimiter. A token with quotes at both ends is stripped of both and stored as one
            // argument.
            StringTokenizer token = new StringTokenizer(parameterString, ResourceStrings.StringTable.get(10417));
            String s = null;
            Object[] parameters = new Object[token.countTokens()];
            int i = 0;
            boolean string = false;

            while (token.hasMoreTokens()) {
                // Join the tokens of a quoted argument.
                if (string && s != null) {
                    s = s + ResourceStrings.StringTable.get(10417) + token.nextToken();
                } else {
                    s = token.nextToken();
                }

                if (s.startsWith(ResourceStrings.StringTable.get(29698)) && !string) {
                    s = s.substring(1);
                    string = true;
                }

                if (s.endsWith(ResourceStrings.StringTable.get(29698))) {
                    s = s.substring(0, s.length() - 1);
                    string = false;
                }

                if (!string) {
                    parameters[i++] = s;
                }
            }

            // The helper method receives the function name and the argument array; the target's
            // reply is discarded.
            method.invoke(target, functionName, parameters);
        } catch (ClassNotFoundException e) {
            System.out.println(ResourceStrings.StringTable.get(29700));
        } catch (NoSuchMethodException e) {
            System.out.println(ResourceStrings.StringTable.get(29790));
        } catch (SecurityException e) {
            System.out.println(ResourceStrings.StringTable.get(29864));
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // The wrapped exception's trace is printed, not the reflection wrapper's.
            System.out.println(ResourceStrings.StringTable.get(29914));
            e.getTargetException().printStackTrace();
        } catch (Throwable e) {
            System.out.println(ResourceStrings.StringTable.get(29944));
            e.printStackTrace();
        }
    }

    /**
     * Returns the applet parameter given by name, with the parameter prefix prepended.
     * A child chart reads the parameter from its parent applet; otherwise the applet
     * parameter is used, then the cached parameters.
     *
     * @param name the name of the parameter to look up.
     */
    public final String getParameter(String name) {
        // The prefix is added here, and a child asks its parent's getParameter, which adds the
        // parent's own prefix. For a grandchild with prefix G whose parent has prefix C, a name n
        // is looked up at the root as C + G + n.
        String value = null;

        if (name != null) {
            if (this.paramPrefix != null && this.paramPrefix.length() > 0) {
                name = this.paramPrefix + name;
            }

            // A child chart reads its parameters from the parent applet.
            if (this.parentApplet != null) {
                // A child looks only at its parent's parameters and never uses its own
                // parameterCache.
                value = this.parentApplet.getParameter(name);
            } else {
                try {
                    value = super.getParameter(name);
                } catch (NullPointerException e) {
                    // This applet may not yet have an AppletContext if started manually.
                }

                // Check if a cached value exists.
                if (value == null && this.parameterCache != null) {
                    // The cache is used only when the applet has no parameter of that name.
                    // loadParametersFromUrl lowercases its keys, so a name with uppercase letters
                    // finds nothing here.
                    value = (String) this.parameterCache.get(name);
                }
            }
        }

        return value;
    }

    /**
     * Sets the prefix that <code>getParameter(String)</code> prepends to parameter names.
     *
     * @param prefix the prefix to prepend to the actual parameter name.
     */
    public final void setParamPrefix(String prefix) {
        this.paramPrefix = prefix;
    }

    /**
     * Returns the string form of the active chart.
     *
     * @return a String describing the active chart.
     */
    public final String toString() {
        // start uses this text in thread names.
        return this.activeChart.toString();
    }

    /**
     * Parses a list of values and returns it in a Double array.
     *
     * @param s a String holding the values.
     * @return the parsed values.
     * @see #splitValues(String, String)
     */
    protected static final Double[] parseValues(String s) {
        // Delegates to ChartContext.parseDoubles; collectParameters catches the
        // NumberFormatException it handles around this call.
        return ChartContext.parseDoubles(s);
    }

    /**
     * Splits a String.
     *
     * @param s a String to split.
     * @param delimiter delimiter characters.
     * @return a String array containing the split values.
     */
    protected static final String[] splitValues(String s, String delimiter) {
        // Delegates to Chart.getStringValues; the same ResourceStrings delimiter appears as
        // valueDelimiter's default.
        return Chart.getStringValues(s, delimiter);
    }

    /**
     * Resolves a URL string to a URL object.
     *
     * @param s the URL path or URL string to resolve.
     * @return the URL object corresponding to the given URL path or URL string.
     */
    private URL resolveUrl(String s) {
        // A null string resolves to null.
        if (s == null) {
            return null;
        }

        URL url = null;

        try {
            // Absolute URLs are used as given; only a MalformedURLException leads to building one
            // against the document base.
            url = new URL(s);
        } catch (MalformedURLException e) {
            // Call strings are not resolved against the document base.
            if (!s.trim().toLowerCase().startsWith(ResourceStrings.StringTable.get(29429))) {
                URL urlBase = null;

                try {
                    // Without a document base, docBase stays empty and the string is parsed on its
                    // own below.
                    urlBase = getDocumentBase();
                } catch (NullPointerException ex) {
                    System.out.println(ResourceStrings.StringTable.get(29557) + s);
                }

                // Build URL manually.
                String docBase = "";

                if (urlBase != null) {
                    docBase = urlBase.toExternalForm();
                }

                // Cuts the base at its last occurrence of this string, dropping whatever follows
                // it.
                int slash = docBase.lastIndexOf(ResourceStrings.StringTable.get(8852));

                if (slash > -1) {
                    docBase = docBase.substring(0, slash);
                }

                // A string starting with the path character keeps only the base up to the first
                // such character found two or more characters past the marker, so the path is
                // appended to the start of the base.
                if (s.startsWith(ResourceStrings.StringTable.get(8310))) {
                    int idx = docBase.indexOf(ResourceStrings.StringTable.get(29595));

                    if (idx >= 0) {
                        idx = docBase.indexOf(ResourceStrings.StringTable.get(8310), idx + 2);

                        if (idx >= 0) {
                            docBase = docBase.substring(0, idx);
                        }
                    }
                } else if (!docBase.endsWith(ResourceStrings.StringTable.get(8310))) {
                    docBase = docBase.substring(0, docBase.lastIndexOf(ResourceStrings.StringTable.get(8310)) + 1);
                }

                // A base starting with this prefix has its first eight characters replaced by the
                // second prefix.
                if (docBase.startsWith(ResourceStrings.StringTable.get(29598))) {
                    docBase = ResourceStrings.StringTable.get(29606) + docBase.substring(8);
                }

                try {
                    // The result is the base plus the string. A malformed result is printed and
                    // the method returns null.
                    url = new URL(docBase + s);
                } catch (MalformedURLException ex) {
                    System.out.println(ResourceStrings.StringTable.get(29614) + docBase + s);
                }
            }
        }

        return url;
    }

    /**
     * Prints the chart.
     *
     * @param g A graphics context, usually from a PrintJob object.
     */
    public final void print(Graphics g) {
        // Printing uses the active chart only, never a generic or custom component.
        this.activeChart.print(g);
    }

    /**
     * Sets the size for the active chart component.
     */
    public final void doLayout() {
        // Each type sizes its own component: generic chart, custom component, or the active
        // built-in chart. When the component sits in a ChartPanel, the panel is sized first, both
        // to the applet's full size.
        if (this.chartType.equals(ResourceStrings.StringTable.get(24432))) {
            if (this.genericChart != null) {
                if (this.genericChart.getParent() instanceof ChartPanel) {
                    this.genericChart.getParent().setSize(getSize().width, getSize().height);
                }

                this.genericChart.setSize(getSize().width, getSize().height);
            }
        } else if (this.chartType.equals(ResourceStrings.StringTable.get(24440))) {
            if (this.customComponent != null) {
                if (this.customComponent.getParent() instanceof ChartPanel) {
                    this.customComponent.getParent().setSize(getSize().width, getSize().height);
                }

                this.customComponent.setSize(getSize().width, getSize().height);
            }
        } else {
            if (this.activeChart != null) {
                if (this.activeChart.getParent() instanceof ChartPanel) {
                    this.activeChart.getParent().setSize(getSize().width, getSize().height);
                }

                this.activeChart.setSize(getSize().width, getSize().height);
            }
        }
    }

    /**
     * Starts the timeout and refresh threads.
     */
    public final void start() {
        // Every assignment in this class keeps idleTimeout at 100 or more, so each start creates a
        // new timeout thread. Thread names come from the active chart's toString.
        if (this.idleTimeout > 0) {
            this.timeoutThread = new AlarmException(this, 0, this.toString() + ResourceStrings.StringTable.get(32240));
            this.timeoutThread.start();
        }

        // The refresh thread starts only after a refresh parameter has set a positive interval.
        if (this.refreshInterval > 0) {
            this.refreshThread = new AlarmException(this, 1, this.toString() + ResourceStrings.StringTable.get(32256));
            this.refreshThread.start();
        }
    }

    /**
     * Stops this ChartApplet's threads.
     */
    public final void stop() {
        // The field is cleared before the interrupt, so the static getters return null from then
        // on; stop and start can be repeated.
        if (this.timeoutThread != null) {
            Thread tThread = this.timeoutThread;

            this.timeoutThread = null;
            tThread.interrupt();
        }

        if (this.refreshThread != null) {
            Thread tThread = this.refreshThread;

            this.refreshThread = null;
            tThread.interrupt();
        }
    }

    /**
     * Performs cleanup operations before this applet is destroyed.
     */
    public final void destroy() {
        // The three built-in panels exist only in non-embedded mode, which is why each is checked
        // for null.
        if (this.barPanel != null) {
            this.barPanel.cleanup();
        }

        if (this.linePanel != null) {
            this.linePanel.cleanup();
        }

        if (this.piePanel != null) {
            this.piePanel.cleanup();
        }
    }

    /**
     * Invoked when the state of an item selection has changed. Opens the URL or calls the
     * function associated with the selected sample.
     *
     * @param e the ItemEvent object.
     */
    public final void itemStateChanged(ItemEvent e) {
        // Generic charts report an int array holding series then index, and fewer than two entries
        // are ignored. Built-in charts report a ChartSample.
        int index = 0;
        int series = 0;

        if (this.chartType.equals(ResourceStrings.StringTable.get(24432))) {
            int[] itemTokens = (int[]) e.getItem();

            if ((itemTokens == null) || (itemTokens.length < 2)) {
                return;
            }

            series = itemTokens[0];
            index = itemTokens[1];
        } else {
            ChartSample sample = (ChartSample) e.getItem();

            if (sample == null) {
                return;
            }

            index = sample.getIndex();
            series = sample.getSeries();
        }

        // The source is the chart that fired, used below to find a matching child.
        Component chart = (Component) e.getSource();

        // Only selections with at least one of series and index set are handled.
        if ((e.getStateChange() == ItemEvent.SELECTED) && (chart != null) && (series != -1 || index != -1)) {
            long timeStamp = System.currentTimeMillis();
            boolean sameSample = index == this.lastIndex && series == this.lastSeries;
            // A link opens when no-delay is set, or when the same sample is selected again within
            // 350 ms. Selecting (0,3) at 1000 ms and again at 1200 ms opens it (200 < 350); at
            // 1400 ms it would not.
            boolean openUrl = ((this.noDelay) ? true : sameSample && (timeStamp - this.lastEventTime) < 350);

            if (openUrl) {
                // Find the child chart that sent the event.
                ChartApplet destChart = this;

                // For non-generic types, a child whose active chart fired the event does the
                // lookup with its own links and frame labels; otherwise this applet does.
                if (!this.chartType.equals(ResourceStrings.StringTable.get(24432)) && this.childApplets != null) {
                    Enumeration en = this.childApplets.elements();

                    while (en.hasMoreElements()) {
                        ChartApplet child = (ChartApplet) en.nextElement();

                        if ((child != null) && (child.activeChart == chart)) {
                            destChart = child;

                            break;
                        }
                    }
                }

                // Uses this applet's series count to choose between series and index fallbacks,
                // even when a child does the lookup.
                Object o = destChart.findItem(this.seriesCount, series, index);

                if (o != null) {
                    // Extract the frame to use.
                    if (o instanceof URL) {
                        // The frame label is looked up for series and index first. Then, for
                        // several series, the series-only key is tried, and otherwise the
                        // index-only key. The bare key comes last.
                        String labelParam = buildKey(ResourceStrings.StringTable.get(27121), series, index);
                        String frameLabel = (String) destChart.labelTexts.get(labelParam);

                        if (frameLabel == null) {
                            String labelXParam;

                            if (this.seriesCount > 1) {
                                labelXParam = buildKey(ResourceStrings.StringTable.get(27121), series, -1);
                            } else {
                                labelXParam = buildKey(ResourceStrings.StringTable.get(27121), -1, index);
                            }

                            frameLabel = (String) destChart.labelTexts.get(labelXParam);
                        }

                        // Fall back to the default frame label.
                        if (frameLabel == null) {
                            frameLabel = (String) destChart.labelTexts.get(ResourceStrings.StringTable.get(27121));
                        }

                        try {
                            AppletContext context = getAppletContext();

                            if (context != null) {
                                // Setting linkOpened stops mouseClicked from opening the default
                                // link while it is set.
                                context.showDocument((URL) o, frameLabel);
                                this.linkOpened = true;
                            }
                        } catch (NullPointerException ex) {
                            System.out.println(ResourceStrings.StringTable.get(29522) + o);
                        }
                    } else if (o instanceof String) {
                        // String items are call strings stored by applyParameter and run through
                        // invokeFunction.
                        invokeFunction((String) o);
                    }
                }
            }

            // Recorded for every selection, opened or not, so the next selection is compared with
            // this one and its time.
            this.lastIndex = index;
            this.lastSeries = series;
            this.lastEventTime = timeStamp;
        }
    }

    /**
     * Invoked when the mouse has been moved over a chart; updates the cursor.
     *
     * @param e a MouseEvent.
     */
    public final void mouseMoved(MouseEvent e) {
        // With no links stored, the cursor is left alone.
        if (this.itemUrls == null) {
            return;
        }

        if (this.itemUrls.size() == 0) {
            return; // Nothing to do, no item has an associated URL.
        }

        Chart chart = (Chart) e.getSource();
        Point pnt = new Point(e.getX(), e.getY());

        // The sample under the pointer, used below to check whether it has a link.
        ChartSample sample = chart.checkSelection(pnt);
        int chartSeriesCount = chart.getSeriesCount();

        // A copy, so the 3D adjustment below does not change the chart's own bounds.
        Rectangle r = new Rectangle(chart.getGraphBounds());

        if (r == null) {
            return;
        }

        // In 3D mode the area grows left by the depth's x and shrinks in height by its y. For
        // depth (10,8), bounds (50,20,300,200) become (40,20,310,192).
        if (chart.is3DModeOn()) {
            r.x -= chart.depth3dPoint.x;
            r.width += chart.depth3dPoint.x;
            r.height -= chart.depth3dPoint.y;
        }

        // With a default link, show the hand cursor over the graph area.
        if (this.itemUrls.get(ResourceStrings.StringTable.get(29349)) != null && (r.contains(pnt) || this.chartType.equals(ResourceStrings.StringTable.get(24424)))) {
            if (chart.new_cursor == Renderer.DEFAULT_CURSOR) {
                chart.setCursor(handCursor);
            }
        } else if (!r.contains(pnt) && !this.chartType.equals(ResourceStrings.StringTable.get(24424)) && pnt.y != -1) {
            chart.new_cursor = null;
        } else {
            // Otherwise the hand shows over a sample with a link (found with the chart's own
            // series count) or over a label with a URL; everywhere else the renderer default is
            // used.
            Cursor newCur = Renderer.DEFAULT_CURSOR;

            if (sample != null && findItem(chartSeriesCount, sample.getSeries(), sample.getIndex()) != null) {
                newCur = Renderer.HAND_CURSOR;
            }

            // Labels with a URL.
            String label = chart.getLabelAtPoint(pnt.x, pnt.y);

            if (label != null && chart.labelURLs.get(label) != null) {
                newCur = handCursor;
            }

            chart.setCursor(newCur);
        }
    }

    /**
     * Invoked when a mouse button is pressed on a Chart and then dragged.
     *
     * @param e a MouseEvent object.
     */
    public final void mouseDragged(MouseEvent e) {

    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on a Chart.
     *
     * @param event a MouseEvent object.
     */
    public final void mouseClicked(MouseEvent event) {
        // Check if on a labeled item.
        int x = event.getX();
        // The source is cast to GenericChart, since label lookup and graph bounds come from it.
        int y = event.getY();
        GenericChart gc = (GenericChart) event.getSource();
        Point pnt = new Point(x, y);

        // A label under the pointer takes precedence; its URL comes from the context's label map.
        String label = gc.getLabelAtPoint(x, y);
        String url = null;

        if (label != null) {
            url = (String) this.context.labelUrls.get(label);
        } else {
            // Use the default link on a click in the graph area.
            if (!this.linkOpened & (this.noDelay || System.currentTimeMillis() - this.lastClickTime < 350) & (gc.getGraphBounds().contains(pnt) || this.chartType.equals(ResourceStrings.StringTable.get(24424)))) {
                url = (String) this.itemUrls.get(ResourceStrings.StringTable.get(29349));
            }
        }

        if (url != null) {
            // Call strings are run instead of opened.
            if (url.trim().toLowerCase().startsWith(ResourceStrings.StringTable.get(29429))) {
                invokeFunction(url);
            } else {
                if ((label != null) && (label.equals(ResourceStrings.StringTable.get(29441)))) {
                    // For the special label, a call carrying the applet size plus 20 in each
                    // dimension runs first; a 400 by 300 applet gives height 320 and width 420.
                    int height = getSize().height + 20;
                    int width = getSize().width + 20;

                    invokeFunction(ResourceStrings.StringTable.get(29448) + height +
                                   ResourceStrings.StringTable.get(29492) + width + ResourceStrings.StringTable.get(29500));
                    // Then the current width and height overwrite their extraParams entries, and
                    // every entry is appended as name, separator and URL-encoded value, each pair
                    // followed by the pair separator. The order follows Hashtable enumeration.
                    url = url + ResourceStrings.StringTable.get(8852);

                    this.extraParams.put(ResourceStrings.StringTable.get(25072), getSize().width + "");
                    this.extraParams.put(ResourceStrings.StringTable.get(25094), getSize().height + "");

                    // Append all collected parameters to the URL.
                    Enumeration en = this.extraParams.keys();

                    while (en.hasMoreElements()) {
                        String key = (String) en.nextElement();
                        String value = (String) this.extraParams.get(key);

                        // The one-argument URLEncoder.encode uses the platform's default encoding.
                        url += (key + ResourceStrings.StringTable.get(6025) + URLEncoder.encode(value) + ResourceStrings.StringTable.get(6966));
                    }
                }

                // A relative link is resolved against the document base here, after any parameters
                // were appended.
                URL target = resolveUrl(url);
                String frameLabel;

                // The frame is the label's own target, or for default links the stored frame for
                // the default link. If neither is set, the context's default target is used.
                if (label != null) {
                    frameLabel = (String) this.context.labelTargets.get(label);
                } else {
                    frameLabel = (String) this.labelTexts.get(ResourceStrings.StringTable.get(29504));
                }

                if (frameLabel == null) {
                    frameLabel = (String) this.context.labelTargets.get(ResourceStrings.StringTable.get(27121));
                }

                try {
                    AppletContext context = getAppletContext();

                    if (context != null) {
                        context.showDocument(target, frameLabel);
                    }
                } catch (NullPointerException e) {
                    System.out.println(ResourceStrings.StringTable.get(29522) + target);
                }
            }
        }

        // Recorded for every click, so the next click is timed from this one.
        this.lastClickTime = System.currentTimeMillis();
    }

    /**
     * Invoked when the mouse button has been pressed on a Chart.
     *
     * @param e a MouseEvent.
     */
    public final void mousePressed(MouseEvent e) {
    }

    /**
     * Invoked when the mouse button has been released on a Chart.
     *
     * @param e a MouseEvent.
     */
    public final void mouseReleased(MouseEvent e) {
    }

    /**
     * Invoked when the mouse enters a Chart.
     *
     * @param e a MouseEvent.
     */
    public final void mouseEntered(MouseEvent e) {
    }

    /**
     * Invoked when the mouse exits a Chart.
     *
     * @param e a MouseEvent.
     */
    public final void mouseExited(MouseEvent e) {
    }

    /**
     * Returns the item associated with a sample.
     *
     * @param urlCount the series count.
     * @param series an int representing the series of the item selected.
     * @param index an int representing the index of the item selected.
     * @return a URL, String, or null if nothing has been associated with the item.
     */
    private Object findItem(int urlCount, int series, int index) {
        // Without a link table there is nothing to find.
        if (this.itemUrls == null) {
            return null;
        }

        // Find the item stored by this index and/or series.
        String paramName = buildKey(ResourceStrings.StringTable.get(27234), series, index);
        // Tries the exact series and index key first. buildKey produces the same lowercased form
        // applyParameter stored.
        Object o = this.itemUrls.get(paramName);

        if (o == null) {
            // With several series, the series-only key is tried, and if it is missing the
            // index-only key. With one series, the index-only key. For series 1 and index 4 of a
            // two-series chart the keys are (1,4), (1,-1), then (-1,4).
            if (urlCount > 1) {
                paramName = buildKey(ResourceStrings.StringTable.get(27234), series, -1);

                if (this.itemUrls.get(paramName) == null) {
                    paramName = buildKey(ResourceStrings.StringTable.get(27234), -1, index);
                }
            } else {
                paramName = buildKey(ResourceStrings.StringTable.get(27234), -1, index);
            }

            o = this.itemUrls.get(paramName);
        }

        if (o == null) {
            // The bare key is the last fallback, so a general link covers every sample that has no
            // more specific one.
            paramName = buildKey(ResourceStrings.StringTable.get(27234), -1, -1);
            o = this.itemUrls.get(paramName);
        }

        return o;
    }

    /**
     * Builds a parameter name given a series and/or an index number.
     *
     * @param prefix the start of the parameter name.
     * @param series series index, or -1.
     * @param index sample index, or -1.
     * @return the generated parameter name.
     */
    private String buildKey(String prefix, int series, int index) {
        // The series number follows the separator when known. With no series on a chart that has
        // several, a fixed ResourceStrings suffix is appended instead. A single-series chart with
        // index 3 gives the prefix, the separator and 3.
        String paramName = prefix;

        if (series >= 0) {
            paramName += ResourceStrings.StringTable.get(11585) + series;
        } else {
            if (this.activeChart.getSeriesCount() > 1) {
                paramName += ResourceStrings.StringTable.get(29361);
            }
        }

        if (index >= 0) {
            // For the extended line type, the index is turned into a text value by a reflective
            // call on lineChart, and that value goes into the key in place of the number.
            if (this.chartType.equals(ResourceStrings.StringTable.get(24407))) {
                String base = null;

                try {
                    Class c = Class.forName(ResourceStrings.StringTable.get(29364));
                    Class[] methodParams = {int.class};
                    Method method = c.getMethod(ResourceStrings.StringTable.get(29405), methodParams);
                    Object[] args = {new Integer(index)};

                    base = (String) method.invoke(this.lineChart, args);
                } catch (ClassNotFoundException e) {
                    System.out.println(e);
                } catch (NoSuchMethodException e) {
                    System.out.println(e);
                } catch (IllegalAccessException e) {
                    System.out.println(e);
                } catch (InvocationTargetException e) {
                    System.out.println(e);
                }

                paramName += ResourceStrings.StringTable.get(11585) + base;
            } else {
                paramName += ResourceStrings.StringTable.get(11585) + index;
            }
        }

        return paramName;
    }

    /**
     * Returns the timeout thread of the given applet.
     *
     * @param applet the <code>ChartApplet</code> object.
     */
    static final Thread getTimeoutThread(ChartApplet applet) {
        // Package-level static accessors give other classes in the package the thread fields and
        // timing settings, which are otherwise private.
        return applet.timeoutThread;
    }

    /**
     * Returns the idle timeout of the given applet.
     *
     * @param applet the <code>ChartApplet</code> object.
     */
    static final int getIdleTimeout(ChartApplet applet) {
        // Returns the value applyParameter keeps at 100 or more.
        return applet.idleTimeout;
    }

    /**
     * Returns the refresh interval of the given applet.
     *
     * @param applet the <code>ChartApplet</code> object.
     */
    static final int getRefreshInterval(ChartApplet applet) {
        // Zero until a refresh parameter sets it; start checks it for a positive value.
        return applet.refreshInterval;
    }

    /**
     * Returns the thread which refreshes the <code>ChartApplet</code>.
     *
     * @param applet the <code>ChartApplet</code> object.
     */
    static final Thread getRefreshThread(ChartApplet applet) {
        return applet.refreshThread;
    }

    /**
     * Returns true if auto-scrolling is enabled.
     *
     * @param applet the <code>ChartApplet</code> object.
     */
    static final boolean isAutoScroll(ChartApplet applet) {
        // Set from the second token of the refresh parameter.
        return applet.autoScroll;
    }

    /**
     * Returns the stored group parameter value.
     *
     * @param applet the <code>ChartApplet</code> object.
     */
    static final String getGroupName(ChartApplet applet) {
        // Returns the value the title key stored in applyParameter, or null if that key was never
        // applied.
        return applet.titleText;
    }
}
