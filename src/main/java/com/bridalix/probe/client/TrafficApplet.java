/*
 * Builds a monitoring applet with seven chart tabs, a network probe tab and a search tab, all
 * inside one lazily created TabbedPanel, and routes tab, table and popup-menu events back into
 * itself. Each chart tab pairs a graph from GraphPanel with a ChartView that has the same index.
 * The constructor builds the components. init configures the ContentFetcher from applet parameters
 * and server responses, then sets icons, menus and data sources, and outside lenient mode starts a
 * low-priority thread whose run method loads host-name data and starts the loads. slaveSelected
 * starts an UpdateThread, and updateData rebuilds the ten source URLs handed to the ParameterSet.
 * Package-level static accessors give classes that hold a TrafficApplet reference access to its
 * private panels and operations.
 */
package com.bridalix.probe.client;

import app.check.Preconditions;
import app.text.StringTable;
import app.ui.AppEvent;
import app.ui.AppEventListener;
import app.ui.SizedPanel;
import app.ui.TabbedPanel;
import app.ui2.SearchController;
import app.ui2.DualPanel;
import app.util.StringUtils;
import com.bridalix.probe.client.gui.table.DataTable;
import com.bridalix.probe.client.gui.table.ImageBank;
import com.bridalix.probe.client.gui.table.TableEvent;
import com.bridalix.probe.client.gui.table.TableListener;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Acts as the Runnable for its own startup thread and as the listener for tab events (onAppEvent),
 * table events (onEvent) and popup-menu actions (handleEvent).
 */
public class TrafficApplet extends Applet implements Runnable, AppEventListener, ProbeListener, TableListener {

    private static final long serialVersionUID = 1L;

    /**
     * Tab titles of the seven charts. The array index is the chart index used by chartViews,
     * graphPanel.getGraphAt and chartIndexOf, so the order must match the graph order in
     * GraphPanel.
     */
    private static final String[] chartNames = {StringTable.get(8043), StringTable.get(8023),
            StringTable.get(8029), StringTable.get(8172), StringTable.get(8112),
            StringTable.get(8053), StringTable.get(8085)};

    /**
     * Eight commands. Entries 0 to 6 go to the popup menus of the seven graphs and entry 7 goes to
     * the network table's menu, as paired in addMenuItems.
     */
    private static final String[] menuCommands = {StringTable.get(11153), StringTable.get(11214),
            StringTable.get(11271), StringTable.get(11336), StringTable.get(11406), StringTable.get(11484),
            StringTable.get(11549), StringTable.get(11627)};

    /**
     * Static, so it is shared by every instance in the same class loader. run sets it after
     * loading names and limits, so later runs skip those loads. The lenient branch of init reads
     * it but does not set it.
     */
    private static boolean monitoringStarted;

    private ContentFetcher fetcher;

    private DataStore dataStore = new DataStore();

    private TabbedPanel parameterPanel;

    private DualPanel searchPanel;

    private GraphPanel graphPanel;

    /**
     * Must have the same length as chartNames, because the constructor reads chartNames[i] for
     * every i below chartViews.length.
     */
    private ChartView[] chartViews = new ChartView[7];

    private NetworkProbePanel networkPanel;
    
    /**
     * A one-element array that serves as both monitor and flag. releaseStartLock sets element 0 to
     * true and notifies, and run waits on it at startup.
     */
    private boolean[] startLock = new boolean[1];

    /**
     * Receives the UrlSet built in updateData and is stopped first in clearAll.
     */
    private ParameterSet parameters = new ParameterSet(this);

    private String source;

    /**
     * At most one update thread is tracked. slaveSelected replaces it and interrupts the previous
     * one if that thread is still alive.
     */
    private UpdateThread updateThread;

    /**
     * The public no-argument constructor is the one an applet container calls; it builds the
     * non-servlet variant.
     */
    public TrafficApplet() {

        this(false);
    }

    /**
     * Order matters here: fetcher is assigned before GraphPanel is built, and before the first
     * call to parameterPanel(), which reads fetcher.isEnabled() when it creates the tabbed panel.
     */
    protected TrafficApplet(boolean isServlet) {

        setBackground(Color.white);

        fetcher = new ContentFetcher(isServlet);

        addComponentListener(new AppletResizeListener(this));

        graphPanel = new GraphPanel(fetcher, dataStore);

        for (int i = 0; i < chartViews.length; i++) {

            chartViews[i] = new ChartView(fetcher, i, chartNames[i]);
            chartViews[i].addMouseListener(new ChartMouseAdapter(this, i));
            chartViews[i].addChartListener(new ReportingListener(this, i));
            chartViews[i].addSelectionListener(new ChartItemListener(this, i));
            // The chart's line shares the interval data of the model of the graph at the same
            // index, so the line and its graph stay on one time scale.
            chartViews[i].line().setIntervalData(graphPanel.getGraphAt(i).getModel().interval());

            // Both listeners are keyed by i, so graph i reports resizes and table events that
            // onEvent later maps back to chartViews[i].
            graphPanel.getGraphAt(i).addComponentListener(new ChartResizeListener(this, i));
            graphPanel.getGraphAt(i).addListener(this);

            // Each chart tab stacks the graph on top of its ChartView in a two-row grid.
            Container container = new SizedPanel(new GridLayout(2, 1));
            container.add(graphPanel.getGraphAt(i));
            container.add(chartViews[i]);

            parameterPanel().add(chartNames[i], container);
        }

        // The value returned by add is cast and kept as the network panel field, which stop, run
        // and the menu setup use later.
        networkPanel = (NetworkProbePanel) parameterPanel().add(StringTable.get(8290),
                new NetworkProbePanel(fetcher, dataStore, graphPanel.network()));

        // Same pattern as the network tab. The search tab is registered under the key that
        // onAppEvent, runCommand and handleEvent compare against.
        searchPanel = (DualPanel) parameterPanel().add(StringTable.get(4449), new DualPanel(fetcher, dataStore));
        searchPanel.addListener(new SearchListener(this));

        setLayout(new BorderLayout());
        // BorderLayout is set before the tabbed panel is added under a constraint name taken from
        // the string table.
        add(StringTable.get(4434), parameterPanel());
    }

    /**
     * Synchronized on the applet. The label is set first because readLimit and readMode build
     * their request paths from fetcher.getLabel(). The base URL defaults to the document base only
     * when none is set yet.
     */
    public final synchronized void init() {

        fetcher.setLabel(getParameter(StringTable.get(11686)));
        if (fetcher.getBaseUrl() == null) {
            fetcher.setBaseUrl(getDocumentBase());
        }
        readLimit();
        readMode();

        // Lenient mode is on only when the named applet parameter equals the string-table value,
        // ignoring case. A missing parameter gives null, and equalsIgnoreCase(null) returns false,
        // so lenient stays off.
        fetcher.setLenient(StringTable.get(11690).equalsIgnoreCase(getParameter(StringTable.get(11695))));

        // In lenient mode the search panel drops its toolbar and collapses to a single-cell grid.
        if (fetcher.isLenient()) {

            searchPanel.hideToolbar(true);
            searchPanel.setLayout(new GridLayout(1, 1));
        }

        addMenuItems();

        parameterPanel().setTabBackground(new Color(13619150));
        parameterPanel().setTabIcon(null, loadImage(StringTable.get(11709)));
        parameterPanel().setTabIcon(StringTable.get(8043), loadImage(StringTable.get(11730)));
        parameterPanel().setTabIcon(StringTable.get(8023), loadImage(StringTable.get(11755)));
        parameterPanel().setTabIcon(StringTable.get(8029), loadImage(StringTable.get(11755)));
        parameterPanel().setTabIcon(StringTable.get(8172), loadImage(StringTable.get(11730)));
        parameterPanel().setTabIcon(StringTable.get(8112), loadImage(StringTable.get(11730)));
        parameterPanel().setTabIcon(StringTable.get(8053), loadImage(StringTable.get(11780)));
        parameterPanel().setTabIcon(StringTable.get(8085), loadImage(StringTable.get(11780)));

        // The network table header reuses the same image as the tab icon registered for the null
        // key above.
        networkPanel.getTable().setHeaderIcon(loadImage(StringTable.get(11709)));
        graphPanel.configureLabels();
        
	    // The applet context is given to the graphs and tables only when the fetcher is not
	    // enabled.
	    if (! fetcher.isEnabled()) {

	    	graphPanel.setAppletContext(getAppletContext());
            networkPanel.getTable().setAppletContext(getAppletContext());
            searchPanel.getTable().setAppletContext(getAppletContext());
            searchPanel.getDetailTable().setAppletContext(getAppletContext());
	    }

        // ProbeUrl receives the document base before the table sources below are assigned.
        ProbeUrl.setBaseUrl(getDocumentBase());

        // Outside lenient mode, each graph, the network table and both search tables read their
        // source from a separate applet parameter. getParameter returns null for any parameter the
        // page does not supply.
        if (! fetcher.isLenient()) {
            
	        graphPanel.getGraphAt(0).setSource(getParameter(StringTable.get(11804)));
	        networkPanel.getTable().setSource(getParameter(StringTable.get(11818)));
	        graphPanel.getGraphAt(1).setSource(getParameter(StringTable.get(11831)));
	        graphPanel.getGraphAt(2).setSource(getParameter(StringTable.get(11843)));
	        graphPanel.getGraphAt(3).setSource(getParameter(StringTable.get(11857)));
	        graphPanel.getGraphAt(4).setSource(getParameter(StringTable.get(11869)));
	        graphPanel.getGraphAt(5).setSource(getParameter(StringTable.get(11883)));
	        graphPanel.getGraphAt(6).setSource(getParameter(StringTable.get(11896)));
	        searchPanel.getTable().setSource(getParameter(StringTable.get(11911)));
	        searchPanel.getDetailTable().setSource(getParameter(StringTable.get(11926)));
        }
        
	    // All seven graphs start expandable and in the loading state until later calls change
	    // them.
	    for (int i = 0; i <= 6; i++) {

	        graphPanel.getGraphAt(i).setExpandableX(true);
	        graphPanel.getGraphAt(i).setLoading(true);
	    }

        networkPanel.getTable().setExpandableX(true);

        // Each ChartView gets its three tab images, background and refresh icon before layout.
        // doLayout runs last so the layout sees the images.
        for (int i = 0; i < chartViews.length; i++) {

            chartViews[i].setTabImage(StringTable.get(2821), loadImage(StringTable.get(11943)));
            chartViews[i].setTabImage(StringTable.get(3062), loadImage(StringTable.get(11963)));
            chartViews[i].setTabImage(StringTable.get(2825), loadImage(StringTable.get(11983)));
            chartViews[i].setBackgroundImage(loadImage(StringTable.get(12004)));
            chartViews[i].line().setRefreshIcon(loadImage(StringTable.get(12033)));
            chartViews[i].doLayout();
        }

        if (! fetcher.isEnabled()) {

            parameterPanel().setBackgroundImage(loadImage(StringTable.get(12004)));
        }

        parameterPanel().doLayout();

		// Only graph 0 is switched to automatic repaint here; stop later turns it off for all
		// seven graphs.
		graphPanel.getGraph0().setAutoRepaint(true);

        // Outside lenient mode the loads run on a separate thread at minimum priority. setPriority
        // may throw a SecurityException; it is swallowed, so the thread still starts at the
        // default priority.
        if (! fetcher.isLenient()) {

	        Thread thread = new Thread(this);

	        try {

	            thread.setPriority(Thread.MIN_PRIORITY);

	        } catch (Exception ex) {
	        }

        	thread.start();

        } else {

            // Lenient mode starts no thread and loads limits before names here, the reverse of the
            // order in run.
            if (! monitoringStarted) {

                loadLimits();
                loadNames();
            }

            // Only the graphs at indices 0 to 5 and the network table are set back to
            // non-expandable.
            for (int i = 0; i < 6; i++) {

                graphPanel.getGraphAt(i).setExpandableX(false);
            }

            networkPanel.getTable().setExpandableX(false);
        }
    }

    /**
     * Idempotent. Only the first call flips the flag and wakes waiters, and a run that starts
     * after that finds the flag set and skips waiting.
     */
    protected final void releaseStartLock() {
    		
    		synchronized (startLock) {
    			
    			if (! startLock[0]) {
            			
            		startLock[0] = true;
            		startLock.notifyAll();
    			}
    		}
    }
    
    /**
     * Whether it is woken, times out or is interrupted, run continues, so startup is never held
     * longer than the single timed wait.
     */
    public final void run() {
        
	    	synchronized (startLock) {
    		
	        // Wait up to five seconds for the start lock to be released:
	        
	    		if (! startLock[0]) {
	    				
		    		try {
		            startLock.wait(5000);
			    		
	    		} catch (InterruptedException ex) {
	    				ex.printStackTrace();
	    		}
	    		}
	    }
	    
        // After the wait, host names and limit tables load at most once per class loader. The
        // network panel stays active while both load phases run.
        graphPanel.getGraph0().requestFocus();

        if (! monitoringStarted) {

            loadNames();
            loadLimits();

            monitoringStarted = true;
        }

        networkPanel.setActive(true);

        // Each phase catches its own IOException and prints a message, so a failed connection
        // phase does not skip the monitoring phase.
        try {

            startConnections();

        } catch(IOException ex) {

            System.out.println(StringTable.get(10963));
        }

        try {

            startMonitoring();

        } catch (IOException ex) {

            System.out.println(StringTable.get(11004));
        }

        networkPanel.setActive(false);

        // Only graph 0's threads are started here; other graphs are started through startUpdating
        // or runCommand.
        graphPanel.getGraphAt(0).startThreads();
    }

    public final ContentFetcher getSettings() {

        return fetcher;
    }

    /**
     * Pauses rather than tears down: repainting stops and streams close for the seven graphs, the
     * network table and both search tables, while their threads remain until destroy.
     */
    public final void stop() {

        for (int i = 0; i <= 6; i++) {
            
	        graphPanel.getGraphAt(i).setAutoRepaint(false);
	        graphPanel.getGraphAt(i).closeStreams();
        }

        graphPanel.network().setAutoRepaint(false);
        graphPanel.network().closeStreams();

        searchPanel.getTable().closeStreams();
        searchPanel.getDetailTable().closeStreams();
    }

    /**
     * Stops the threads of every graph and table, then flushes the static ImageBank cache, which
     * affects every user of ImageBank in the same class loader.
     */
    public final void destroy() {

        for (int i = 0; i <= 6; i++) {

            graphPanel.getGraphAt(i).stopThreads();
        }

        graphPanel.network().stopThreads();
        searchPanel.getTable().stopThreads();
        searchPanel.getDetailTable().stopThreads();

        ImageBank.flushImages();
    }

    /**
     * Blank names are ignored. The old thread is interrupted but not joined, so it may still be
     * finishing while the new UpdateThread starts.
     */
    public final void slaveSelected(String name) {
        
	    	if (Preconditions.isBlank(name)) {
	        return;
	    	}

        if (updateThread != null && updateThread.isAlive()) {

            updateThread.interrupt();
        }

        updateThread = new UpdateThread(this, name, this);
        updateThread.start();
    }

    /**
     * Closes every graph's streams, stops each chart's line, then refreshes the network panel.
     */
    public final void stopUpdating() {

        for (int i = 0; i <= 6; i++) {

            graphPanel.getGraphAt(i).closeStreams();
            chartViews[i].line().stop();
        }

        networkPanel.refresh();
    }

    /**
     * The key of the selected tab decides what reloads: a chart title reloads and restarts that
     * graph, one string-table key covers the network table, and another covers both search tables.
     * An IOException from a load prints a message and skips the remaining steps for that
     * component.
     */
    public final void startUpdating() {

        try {

            String url = parameterPanel().getSelectedKey();

            int index = chartIndexOf(url);

            if (index >= 0 && index <= 6) {

                graphPanel.getGraphAt(index).loadGzipped();
                graphPanel.getGraphAt(index).loadSelected();
                graphPanel.getGraphAt(index).startThreads();

            } else if (StringTable.get(4441).equalsIgnoreCase(url)) {

                graphPanel.network().loadGzipped();
                graphPanel.network().loadSelected();
                graphPanel.network().startThreads();

            } else if (StringTable.get(19437).equalsIgnoreCase(url)) {

                searchPanel.getTable().loadGzipped();
                searchPanel.getDetailTable().loadGzipped();

                searchPanel.getTable().startThreads();
                searchPanel.getDetailTable().startThreads();
            }

        } catch (IOException ex) {

            System.out.println(StringTable.get(19444));
        }
    }

    /**
     * Synchronized on the applet, and clearAll is reentrant on the same lock. Clearing and
     * resetting happen before the name check, so a blank or excluded name still leaves every view
     * empty.
     */
    public final synchronized void updateData(String name, String parent) {

        clearAll();
        removeLogData();

        // The suffix is empty when parent is blank or equals one fixed table string. Otherwise it
        // is parent wrapped in two fixed strings: parent "p" gives S8 + "p" + S19.
        String suffix = Preconditions.isBlank(parent) || StringTable.get(1).equals(parent) ? "" 
        		: StringTable.get(8) + parent + StringTable.get(19);
        
        // The name is checked after trimming, but the untrimmed name is what goes into the URLs
        // below.
        if (name == null || name.trim().length() == 0 || name.trim().equals(StringTable.get(21))) {

            return;
        }

        UrlSet urls = new UrlSet(this);

        // Each of the ten URLs has the form common prefix + label + its own segment + name + its
        // own closing segment + suffix, and the ten differ only in the two segments.
        urls.primary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(30) + name + StringTable.get(108) + suffix;

        urls.secondary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(215) + name + StringTable.get(291) + suffix;

        urls.tertiary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(420) + name + StringTable.get(498) + suffix;

        urls.quaternary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(607) + name + StringTable.get(683) + suffix;

        urls.quinary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(812) + name + StringTable.get(890) + suffix;

        urls.senary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(1023) + name + StringTable.get(1097) + suffix;

        urls.septenary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(1285) + name + StringTable.get(1361) + suffix;

        urls.octonary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(1508) + name + StringTable.get(1585) + suffix;

        urls.nonary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(1620) + name + StringTable.get(19) + suffix;

        urls.denary = StringTable.get(23) + fetcher.getLabel() + StringTable.get(1679) + name + StringTable.get(1741) + suffix;
        
        parameters.set(urls);
    }

    /**
     * Synchronized wrapper around resetData for outside callers.
     */
    public final synchronized void removeLogData() {

        resetData();
    }

    /**
     * Index 7 selects the network table, 0 to 6 select a graph, and any other value yields an
     * empty string. getIntervalExportData uses the same mapping for subtitles.
     */
    public final String getExportData(int index) {

        if (index == 7) {

            return graphPanel.network().getTitle();

        } else if (index >= 0 && index <= 6) {

            return graphPanel.getGraphAt(index).getTitle();
        }

        return "";
    }

    public final String getIntervalExportData(int index) {

        if (index == 7) {

            return graphPanel.network().getSubtitle();

        } else if (index >= 0 && index <= 6) {

            return graphPanel.getGraphAt(index).getSubtitle();
        }

        return "";
    }

    /**
     * The event's table must be a ChartModel, and its id value indexes chartViews, so it must lie
     * between 0 and 6. Type codes not listed in the switch are ignored.
     */
    public final void onEvent(TableEvent evt) {

        ChartModel model = (ChartModel) evt.getTable();

        switch (evt.getType()) {

            case 0:
            case 2:
                // A row of -1 skips selection. Otherwise the row is selected only when its column
                // type is 1 or 5. The chart is updated either way, and startLoad is told whether
                // the event carries a location.
                int row = evt.getRow();
                if (row != -1 && (model.getColumn(row).getType() == 1
                		|| model.getColumn(row).getType() == 5)) {
                    model.select(row);
                }
                model.updateChart(chartViews[model.getIdValue()]);
                model.startLoad(evt.getLocation() != null);
                break;

            case 3:
                // Clears the selection only when one exists, then redraws the chart.
                if (model.getSelected() >= 0) {
                    model.setRowSelected(-1, false);
                }
                model.updateChart(chartViews[model.getIdValue()]);
                break;

            case 4:
                model.updateLine(chartViews[model.getIdValue()]);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                model.updateChart(chartViews[model.getIdValue()]);
                break;

            case 10:
                model.updateChart(chartViews[model.getIdValue()]);
                break;

            case 11:
                ChartView view = chartViews[model.getIdValue()];
                // Maps the column to a display index and subtracts the model's row: display index
                // 7 with row 3 gives label 4. A negative column gives -1.
                int index = evt.getColumn() >= 0 ? model.getModel().getDisplayIndex(evt.getColumn()) - model.getRow() : -1;
                view.displayLabelAt(index);
                break;
        }
    }

    /**
     * Two commands match the action string exactly and two match as substrings. After that branch,
     * a TableMenuItem with a target table copies rows regardless of which branch ran. The item is
     * cast to TableMenuItem unconditionally.
     */
    public final void handleEvent(MenuActionEvent evt) {

        if (evt == null || evt.getItem() == null) {

            return;
        }

        if (StringTable.get(10305).equals(evt.getItem().getActionCommand())) {

            evt.getTable().setRowSelected(-1, false);

        } else if (StringTable.get(6347).equals(evt.getItem().getActionCommand())) {

            showEditDialog(evt.getTable());

        } else if (evt.getItem().getActionCommand().indexOf(StringTable.get(10314)) >= 0) {

            // Switches to the search tab, clears its flag, disables the detail table's filter and
            // refreshes its columns, then filters column 1 of the main search table by the title
            // from buildTitle.
            parameterPanel().selectTab(StringTable.get(4449));

            parameterPanel().setFlagged(StringTable.get(4449), false);
            searchPanel.getDetailTable().setFilterEnabled(-1, false);
            searchPanel.getDetailTable().getModel().refreshColumns(-1);

            searchPanel.getTable().setFilter(1, buildTitle(evt.getTable()));
            searchPanel.getTable().setFilterEnabled(1, true);

        } else if (evt.getItem().getActionCommand().indexOf(StringTable.get(10329)) >= 0) {

            // The mirror case: the main table's filter is disabled and the detail table is
            // filtered on column 3 instead.
            parameterPanel().selectTab(StringTable.get(4449));

            parameterPanel().setFlagged(StringTable.get(4449), false);
            searchPanel.getTable().setFilterEnabled(-1, false);
            searchPanel.getTable().getModel().refreshColumns(-1);

            searchPanel.getDetailTable().setFilter(3, buildTitle(evt.getTable()));
            searchPanel.getDetailTable().setFilterEnabled(3, true);
        }

        if (((TableMenuItem) evt.getItem()).getTable() != null) {

            // Declared as DataTable, but the target must be a ChartModel or the cast fails.
            DataTable model = (ChartModel) ((TableMenuItem) evt.getItem()).getTable();

            // The item's column and row arrays come from addMenuItems. For example, {1} and {3}
            // copy column 1 of the source selection into position 3 of the target.
            model.copySelectedRow(evt.getTable(), ((TableMenuItem) evt.getItem()).getColumns(),
            		((TableMenuItem) evt.getItem()).getRows());

            // After the copy, the target's chart tab is selected and unflagged when its id is a
            // chart index.
            resetSelection(model);
        }
    }

    /**
     * The command comes from the event detail, except when the source is a ChartView, whose index
     * supplies the chart title. Kinds 0 and 2 show or open; kind 1 hides or closes.
     */
    public final void onAppEvent(AppEvent evt) {

        if (evt == null) {

            return;
        }

        String command = evt.getDetail();

        if (evt.getSource() instanceof ChartView) {

            int index = ((ChartView) evt.getSource()).getIndex();

            command = chartNames[index];
        }

        int chartIndex = chartIndexOf(command);

        if (chartIndex >= 0 && chartIndex <= 6) {

            if (evt.getKind() == 0 || evt.getKind() == 2) {

                graphPanel.getGraphAt(chartIndex).showChart(chartViews[chartIndex]);

            } else if (evt.getKind() == 1) {

                // The graph hides its chart only when the ChartView is not on screen.
                if (! chartViews[chartIndex].isShowing()) {

                    graphPanel.getGraphAt(chartIndex).hideChart();
                }
            }

        } else if (command != null && command.trim().equalsIgnoreCase(StringTable.get(4441))) {

            if (evt.getKind() == 0 || evt.getKind() == 2) {

                networkPanel.refreshAll();

            } else if (evt.getKind() == 1) {

                networkPanel.deselect();
            }

        } else if (command != null && command.trim().equalsIgnoreCase(StringTable.get(4449))) {

            if (evt.getKind() == 0 || evt.getKind() == 2) {

                searchPanel.open();

            } else if (evt.getKind() == 1) {

                searchPanel.close();
            }
        }
    }

    /**
     * The dialog is shown before its fields are filled. Each graph fills different fields from
     * fixed columns of the selected row; for example, graph 4 uses columns 2, 4 and 6. A table
     * that matches none of the cases leaves the dialog unfilled.
     */
    private void showEditDialog(DataTable table) {

        SearchController dialog;

        dialog = searchPanel.openDialog(table.getName(), table.getColumnLabel(table.getSelectedRow()));

        dialog.show();

        int row = table.getSelected();

        if (table == graphPanel.getGraph0()) {

            dialog.applyUrl(table.getModel().getCellText(row, 2));

        } else if (table == graphPanel.getGraph1()) {

            dialog.getValueField().setText(table.getModel().getCellText(row, 2));

        } else if (table == graphPanel.getGraph2()) {

            dialog.getValueField().setText(table.getModel().getCellText(row, 2));
            dialog.getQueryValueField().setText(table.getModel().getCellText(row, 4));

        } else if (table == graphPanel.getGraph3()) {

            dialog.getValueField().setText(table.getModel().getCellText(row, 2));
            dialog.applyUrl(table.getModel().getCellText(row, 4));

        } else if (table == graphPanel.getGraph4()) {

            dialog.getValueField().setText(table.getModel().getCellText(row, 2));
            dialog.getQueryValueField().setText(table.getModel().getCellText(row, 4));
            dialog.applyUrl(table.getModel().getCellText(row, 6));

        } else if (table == graphPanel.getGraph5()) {

            // For graph 5, column 1 passes through StringUtils.replaceAllDefault with a table
            // string before it fills the value field.
            dialog.getValueField().setText(StringUtils.replaceAllDefault(table.getModel().getCellText(row, 1), 
            		StringTable.get(3148)));

        } else if (table == graphPanel.getGraph6()) {

            dialog.getValueField().setText(table.getModel().getCellText(row, 1));
            dialog.getQueryValueField().setText(table.getModel().getCellText(row, 5));

        } else if (table == graphPanel.network()) {

            dialog.getCountChoice().select(table.getModel().getCellText(row, 1));
        }
    }

    /**
     * Joins cell texts of the selected row with table-string separators and always ends with the
     * same closing string. For graph 2, column 1 "a" and column 3 "b" give "a" + S10506 + "b" +
     * S5593. Tables not listed return an empty string.
     */
    private String buildTitle(DataTable table) {

        int row = table.getSelected();

        String title = "";

        if (table == graphPanel.getGraph0() || table == graphPanel.getGraph1() || table == graphPanel.getGraph5()
        		|| table == graphPanel.network()) {

            title = new StringBuffer().append(table.getModel().getCellText(row, 1)).append(StringTable.get(5593))
            		.toString();

            return title;
        }

        if (table == graphPanel.getGraph2()) {

            title = new StringBuffer().append(table.getModel().getCellText(row, 1)).append(StringTable.get(10506))
            		.append(table.getModel().getCellText(row, 3)).append(StringTable.get(5593)).toString();

            return title;
        }

        if (table == graphPanel.getGraph3()) {

            title = new StringBuffer().append(table.getModel().getCellText(row, 1)).append(StringTable.get(4740))
            		.append(table.getModel().getCellText(row, 3)).append(StringTable.get(5593)).toString();

            return title;
        }

        if (table == graphPanel.getGraph4()) {

            title = new StringBuffer().append(table.getModel().getCellText(row, 1)).append(StringTable.get(10506))
            		.append(table.getModel().getCellText(row, 3)).append(StringTable.get(4740))
            		.append(table.getModel().getCellText(row, 5)).append(StringTable.get(5593)).toString();

            return title;
        }

        if (table == graphPanel.getGraph6()) {

            title = new StringBuffer().append(table.getModel().getCellText(row, 1)).append(StringTable.get(10506))
            		.append(table.getModel().getCellText(row, 5)).append(StringTable.get(5593)).toString();

            return title;
        }

        return title;
    }

    /**
     * Restarts a chart's threads when the command is a chart title. Otherwise the network or
     * search key picks the panel, and other commands do nothing.
     */
    private void runCommand(String command) {

        int chartIndex = chartIndexOf(command);

        if (chartIndex >= 0 && chartIndex <= 6) {

            graphPanel.getGraphAt(chartIndex).startThreads();

        } else if (StringTable.get(4441).equalsIgnoreCase(command)) {

            networkPanel.update();

        } else if (StringTable.get(4449).equalsIgnoreCase(command)) {

            searchPanel.getDetailTable().startThreads();
            searchPanel.getTable().startThreads();
        }
    }

    /**
     * For each graph, loads the gzipped data, then the selected data, then pushes the result into
     * its chart. The first IOException aborts the rest, including later graphs and the network and
     * search loads.
     */
    private void startConnections() throws IOException {

        for(int i = 0; i <= 6; i++) {

            graphPanel.getGraphAt(i).loadGzipped();
            graphPanel.getGraphAt(i).loadSelected();

            graphPanel.getGraphAt(i).updateChart(chartViews[i]);
        }

        networkPanel.getTable().loadGzipped();

        searchPanel.getTable().loadGzipped();
        searchPanel.getDetailTable().loadGzipped();
    }

    /**
     * Loads all graphs through the panel, then the network table's selected data.
     */
    private void startMonitoring() throws IOException {

        graphPanel.load();

        networkPanel.getTable().loadSelected();
    }

    /**
     * Resets the network panel and the shared DataStore, refreshes the graphs, then empties both
     * search tables.
     */
    private void resetData() {

        networkPanel.reset();
        dataStore.reset();

        graphPanel.refresh();

        searchPanel.getTable().clear();
        searchPanel.getDetailTable().clear();
    }

    /**
     * Applies the same parent to all ten tables in a fixed order. A MalformedURLException from one
     * table leaves the later tables unchanged.
     */
    private void applyUrl(String oldUrl) throws MalformedURLException {

        applyUrlTo(graphPanel.getGraph0(), oldUrl);

        applyUrlTo(graphPanel.getGraph1(), oldUrl);
        applyUrlTo(graphPanel.getGraph2(), oldUrl);
        applyUrlTo(graphPanel.getGraph3(), oldUrl);
        applyUrlTo(graphPanel.getGraph4(), oldUrl);
        applyUrlTo(graphPanel.getGraph5(), oldUrl);
        applyUrlTo(graphPanel.getGraph6(), oldUrl);

        applyUrlTo(networkPanel.getTable(), oldUrl);
        applyUrlTo(searchPanel.getTable(), oldUrl);
        applyUrlTo(searchPanel.getDetailTable(), oldUrl);
    }

    /**
     * A blank parent, or one equal to the fixed table string, removes the parameter. Any other
     * parent is prefixed, and the terminator is appended only when the current URL lacks the
     * parameter key. Either way the final fixed parameter is then set.
     */
    private void applyUrlTo(DataTable table, String parent) throws MalformedURLException {

        ProbeUrl url = table.getSource2();

        if (Preconditions.isBlank(parent) || StringTable.get(1).equals(parent)) {

            url.removeParameter(StringTable.get(5419));

        } else {

            parent = StringTable.get(8) + parent;

            if (url.getUrl().indexOf(StringTable.get(5419)) == -1) {

                parent += StringTable.get(19);
            }

            url.setParameter(parent);
        }

        url.setParameter(StringTable.get(19539));
    }

    /**
     * Created on first use, which happens inside the constructor loop after fetcher is assigned.
     * The background, closable state and title depend on fetcher.isEnabled() at that moment and
     * are not recomputed later.
     */
    private TabbedPanel parameterPanel() {

        if (parameterPanel == null) {

            parameterPanel = new TabbedPanel();
            parameterPanel.setBackground(fetcher.isEnabled() ? Color.white : new Color(679855));

            parameterPanel.setTabBackground(new Color(13619151));
            parameterPanel.setFont(new Font(StringTable.get(3191), Font.PLAIN, 11));
            parameterPanel.addListener(this);

            if (! fetcher.isEnabled()) {

                parameterPanel.setClosable(true);
                parameterPanel.setTitle(StringTable.get(10511));
            }
        }

        return parameterPanel;
    }

    /**
     * Keep-alive is set only when the response contains the marker. A null response turns it off.
     */
    private void readMode() {

        String response = fetcher.fetchContent(StringTable.get(13058) + fetcher.getLabel() + StringTable.get(19));
        if (response != null && response.indexOf(StringTable.get(13137)) > -1) {
            fetcher.setKeepAlive(true);
        } else {
            fetcher.setKeepAlive(false);
        }
    }

    /**
     * When parsing fails, the message is printed and the retry count keeps its previous value.
     */
    private void readLimit() {

        try {

            String response = fetcher.fetchContent(StringTable.get(13164) + fetcher.getLabel() + StringTable.get(19));
            fetcher.setRetryCount(parseValue(response));

        } catch (NumberFormatException ex) {
            System.out.println(StringTable.get(13219));
        }
    }

    /**
     * The value is taken between a start marker and an end marker. With no start marker the text
     * stays empty and parseInt throws NumberFormatException, which readLimit catches. A null
     * response, or no end marker after the start marker, also leaves the text empty.
     */
    private int parseValue(String data) {

        String text = "";

        int index1 = data == null ? -1 : data.indexOf(StringTable.get(13244));
        if (index1 > -1) {

            int start = index1 + StringTable.get(13244).length();
            int index2 = data.indexOf(StringTable.get(13261), start);
            if (index2 > -1) {
                text = data.substring(start, index2);
            }
        }

        return Integer.parseInt(text);
    }

    /**
     * Cross-table items name a target graph plus source and target column arrays that handleEvent
     * passes to copySelectedRow. Some labels are reused on different source graphs with different
     * targets. The common entries added last carry each graph's menuCommands entry, and each menu
     * reports back to this applet.
     */
    private void addMenuItems() {

        graphPanel.getGraph0().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12214), graphPanel.getGraph3(), new int[] {1}, new int[] {3}));

        graphPanel.getGraph0().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12245), graphPanel.getGraph4(), new int[] {1}, new int[] {5}));


        graphPanel.getGraph1().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12284), graphPanel.getGraph3(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph1().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12317), graphPanel.getGraph2(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph1().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12357), graphPanel.getGraph2(), new int[] {1}, new int[] {3}));

        graphPanel.getGraph1().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12402), graphPanel.getGraph4(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph1().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12456), graphPanel.getGraph4(), new int[] {1}, new int[] {3}));


        graphPanel.getGraph2().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12515), graphPanel.getGraph4(), new int[] {1, 3}, new int[] {1, 3}));

        graphPanel.getGraph2().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12556), graphPanel.getGraph3(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph2().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12591), graphPanel.getGraph3(), new int[] {3}, new int[] {1}));

        graphPanel.getGraph2().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12631), graphPanel.getGraph4(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph2().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12688), graphPanel.getGraph4(), new int[] {3}, new int[] {3}));


        graphPanel.getGraph3().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12214), graphPanel.getGraph3(), new int[] {3}, new int[] {3}));

        graphPanel.getGraph3().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12245), graphPanel.getGraph4(), new int[] {3}, new int[] {5}));

        graphPanel.getGraph3().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12284), graphPanel.getGraph3(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph3().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12317), graphPanel.getGraph2(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph3().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12357), graphPanel.getGraph2(), new int[] {1}, new int[] {3}));


        graphPanel.getGraph4().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12245), graphPanel.getGraph4(), new int[] {5}, new int[] {5}));

        graphPanel.getGraph4().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12214), graphPanel.getGraph3(), new int[] {5}, new int[] {3}));

        graphPanel.getGraph4().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12515), graphPanel.getGraph4(), new int[] {1, 3}, new int[] {1, 3}));

        graphPanel.getGraph4().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12556), graphPanel.getGraph3(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph4().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12591), graphPanel.getGraph3(), new int[] {3}, new int[] {1}));


        graphPanel.getGraph5().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12750), graphPanel.getGraph5(), new int[] {4}, new int[] {4}));

        graphPanel.getGraph5().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12772), graphPanel.getGraph6(), new int[] {1}, new int[] {1}));

        graphPanel.getGraph5().getPopupMenu().add(
                new TableMenuItem(StringTable.get(12812), graphPanel.getGraph6(), new int[] {1}, new int[] {5}));

        // The network table gets edit-style items only outside lenient mode.
        if (! fetcher.isLenient()) {

            networkPanel.getTable().getPopupMenu().add(new TableMenuItem(StringTable.get(6347)));
            networkPanel.getTable().getPopupMenu().add(new TableMenuItem(StringTable.get(12857)));
            networkPanel.getTable().getPopupMenu().add(new TableMenuItem(StringTable.get(12892)));
        }

        for (int i = 0; i <= 6; i++) {
            graphPanel.getGraphAt(i).getPopupMenu().add(new TableMenuItem(StringTable.get(10305)));
            if (! fetcher.isLenient()) {
                graphPanel.getGraphAt(i).getPopupMenu().add(new MenuItem(StringTable.get(4286)));
                graphPanel.getGraphAt(i).getPopupMenu().add(new TableMenuItem(StringTable.get(6347)));
                graphPanel.getGraphAt(i).getPopupMenu().add(new TableMenuItem(StringTable.get(12929)));
                graphPanel.getGraphAt(i).getPopupMenu().add(new TableMenuItem(StringTable.get(12967)));
            }
            graphPanel.getGraphAt(i).getPopupMenu().add(new MenuItem(StringTable.get(4286)));
            graphPanel.getGraphAt(i).getPopupMenu().add(new TableMenuItem(StringTable.get(10282)));
            graphPanel.getGraphAt(i).getPopupMenu().add(new TableMenuItem(StringTable.get(10294), menuCommands[i]));
            graphPanel.getGraphAt(i).getPopupMenu().addListener(this);
        }

        graphPanel.network().getPopupMenu().add(new MenuItem(StringTable.get(4286)));
        graphPanel.network().getPopupMenu().add(new TableMenuItem(StringTable.get(10294), menuCommands[7]));
        graphPanel.network().getPopupMenu().addListener(this);
    }

    /**
     * Loads three host tables, each with its own long key and URL parameter. Each call catches its
     * own failure, so one bad URL does not stop the others.
     */
    private void loadLimits() {

        loadTable(1L, getParameter(StringTable.get(11054)));
        loadTable(67584L, getParameter(StringTable.get(11070)));
        loadTable(4429185030L, getParameter(StringTable.get(11089)));
    }

    /**
     * Any failure, including a missing parameter, is printed and swallowed, so startup continues
     * without names.
     */
    private void loadNames() {

        try {

            String namesUrl = getParameter(StringTable.get(11136));
            HostNameCache.getInstance().loadNames(new ProbeUrl(namesUrl).getCurrentUrl());

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    private void loadTable(long bytes, String baseUrl) {

        try {

            HostNameCache.getInstance().loadTable(bytes, new ProbeUrl(baseUrl).getCurrentUrl());

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Case-insensitive match against the chart titles. A null command matches nothing because
     * equalsIgnoreCase(null) is false, so the result is -1.
     */
    private int chartIndexOf(String command) {

        for (int i = 0; i < chartNames.length; i++) {

            if (chartNames[i].equalsIgnoreCase(command)) {

                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null when the image cannot be loaded, and callers pass that null straight to the
     * icon setters.
     */
    private Image loadImage(String name) {

        try {

            return ImageBank.getImage(name);

        } catch (Exception ex) {

            return null;
        }
    }

    /**
     * Ids below the chart count select and unflag that chart's tab; ids of 7 or more are ignored.
     */
    private void resetSelection(DataTable table) {

        if (table != null && table.getIdValue() < chartNames.length) {

            parameterPanel().selectTab(chartNames[table.getIdValue()]);

            parameterPanel().setFlagged(chartNames[table.getIdValue()], false);
        }
    }

    /**
     * Stops the ParameterSet before closing network streams and resetting graphs and the
     * DataStore.
     */
    private synchronized void clearAll() {

        parameters.stop();

        networkPanel.getTable().closeStreams();
        graphPanel.reset();

        dataStore.reset();
    }

    /**
     * Sets or clears the loading state on the network table and all seven graphs together.
     */
    private synchronized void applyLoading(boolean loading) {

        networkPanel.getTable().setLoading(loading);

        for (int i = 0; i <= 6; i++) {

            graphPanel.getGraphAt(i).setLoading(loading);
        }
    }

    /**
     * Makes the network table and all seven graphs expandable along X.
     */
    private synchronized void applyFont(boolean apply) {

        networkPanel.getTable().setExpandableX(true);

        for (int i = 0; i <= 6; i++) {

            graphPanel.getGraphAt(i).setExpandableX(true);
        }
    }

    /**
     * The static accessors below let classes that hold an applet reference reach its private
     * members. This one creates the tabbed panel if it does not exist yet.
     */
    static final TabbedPanel getParameters(TrafficApplet applet) {

        return applet.parameterPanel();
    }

    static final ChartView[] getCharts(TrafficApplet applet) {

        return applet.chartViews;
    }

    static final GraphPanel getChartGroup(TrafficApplet applet) {

        return applet.graphPanel;
    }

    static final void setFontEnabled(TrafficApplet applet, boolean apply) {

        applet.applyFont(apply);
    }

    static final void setLoading(TrafficApplet applet, boolean loading) {

        applet.applyLoading(loading);
    }

    static final NetworkProbePanel getControlPanel(TrafficApplet applet) {

        return applet.networkPanel;
    }

    static final DualPanel getDialogPanel(TrafficApplet applet) {

        return applet.searchPanel;
    }

    static final ContentFetcher getFetcher(TrafficApplet applet) {

        return applet.fetcher;
    }

    static final DataStore getDataStore(TrafficApplet applet) {

        return applet.dataStore;
    }

    /**
     * Stores the source and returns the same value, so the caller can use it inline.
     */
    static final String setSource(TrafficApplet applet, String source) {

        applet.source = source;

        return source;
    }

    static final void resetDataFor(TrafficApplet applet) {

        applet.resetData();
    }

    static final void applyUrlFor(TrafficApplet applet, String url) throws MalformedURLException {

        applet.applyUrl(url);
    }

    static final void readModeFor(TrafficApplet applet) {

        applet.readMode();
    }

    static final void readLimitFor(TrafficApplet applet) {

        applet.readLimit();
    }

    static final void startConnectionsFor(TrafficApplet applet) throws IOException {

        applet.startConnections();
    }

    static final void startMonitoringFor(TrafficApplet applet) throws IOException {

        applet.startMonitoring();
    }

    /**
     * Unlike getParameters, this reads the field directly and would return null before the first
     * parameterPanel() call. After construction it is always set.
     */
    static final TabbedPanel getParameterField(TrafficApplet applet) {

        return applet.parameterPanel;
    }

    static final void runCommandFor(TrafficApplet applet, String command) {

        applet.runCommand(command);
    }
}
