package app.ui2;

import app.check.Preconditions;
import app.strings.StringTable;
import app.ui.TabbedPanel;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.MenuActionEvent;
import com.bridalix.probe.client.ProbeListener;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.HashSet;

/**
 * Two-row panel. The detail tabs are on top and the probe table tabs below. It routes context-menu
 * actions from both tables to dialogs.
 */
public class DualPanel extends Panel implements ProbeListener {
    private ProbePanel table;
    private SearchPanel detail;
    private TabbedPanel probeTabs = new TabbedPanel();
    private TabbedPanel detailTabs = new TabbedPanel();
    private HashSet listeners = new HashSet();
    private ContentFetcher fetcher;

    public DualPanel(ContentFetcher client, DataStore store) {
        // Both collaborators are required. Null fails here, before any child is built.
        Preconditions.checkNotNullWithMessage(StringTable.lookup(13280), client);
        Preconditions.checkNotNullWithMessage(StringTable.lookup(13303), store);
        this.fetcher = client;
        this.setBackground(new Color(13619150));
        // Two rows, one column. The add order below decides which is on top.
        this.setLayout(new GridLayout(2, 1));
        this.table = new ProbePanel(client, store);
        this.table.getPopupMenu().addListener(this);
        this.probeTabs = new TabbedPanel();
        this.probeTabs.setBackground(this.getBackground());
        this.probeTabs.add(StringTable.lookup(13326), this.table);
        this.detail = new SearchPanel(client, store);
        this.detail.getPopupMenu().addListener(this);
        this.detail.setBackground(this.getBackground());
        this.detailTabs = new TabbedPanel();
        this.detailTabs.setBackground(this.getBackground());
        this.detailTabs.add(StringTable.lookup(13341), this.detail);
        // Added first, so the detail tabs take the upper cell.
        this.add(this.detailTabs);
        this.add(this.probeTabs);
    }

    public final ProbePanel getTable() {
        return this.table;
    }

    public final SearchPanel getDetailTable() {
        return this.detail;
    }

    public final SearchController openDialog(String label, String description) {
        return this.createDialog(label, description);
    }

    /**
     * Removes the probe table and the detail menu entries that would act on it. Passing false
     * changes nothing, and the change is not undone.
     */
    public final void hideToolbar(boolean hidden) {
        if (hidden) {
            this.remove(this.probeTabs);
            this.getDetailTable().getPopupMenu().removeItem(StringTable.lookup(6347));
            this.getDetailTable().getPopupMenu().removeItem(StringTable.lookup(6357));
            this.getDetailTable().getPopupMenu().removeItem(StringTable.lookup(6368));
            this.getDetailTable().getPopupMenu().removeItem(StringTable.lookup(6379));
        }

    }

    /**
     * A lenient client skips the refresh.
     */
    public final void refreshIfNeeded() {
        if (!this.getTable().getClient().isLenient()) {
            this.getTable().refresh();
            this.getDetailTable().refresh();
        }

    }

    public final void refresh() {
        this.getTable().refresh();
        this.getDetailTable().refresh();
    }

    /**
     * Starts the periodic reload of both tables, as a graph does when its tab is selected.
     */
    public final void open() {
        this.getTable().startThreads();
        this.getDetailTable().startThreads();
    }

    /**
     * Stops the periodic reload of both tables.
     */
    public final void close() {
        this.getTable().stopThreads();
        this.getDetailTable().stopThreads();
    }

    /**
     * Null is rejected. A listener already present is kept once, and it is returned for chaining.
     */
    public final ModeListener addListener(ModeListener listener) {
        Preconditions.checkNotNullWithMessage(StringTable.lookup(8369), listener);
        this.listeners.add(listener);
        return listener;
    }

    /**
     * Menu labels are matched without regard to case. A null event or item is ignored.
     */
    public final void handleEvent(MenuActionEvent event) {
        if (event != null && event.getItem() != null) {
            SearchController dlg;
            if (StringTable.lookup(6347).equalsIgnoreCase(event.getItem().getLabel())) {
                dlg = this.createDefaultDialog();
                // getLocationOnScreen throws IllegalComponentStateException when the panel is not
                // showing.
                dlg.setLocation(this.getLocationOnScreen().x, this.getLocationOnScreen().y);
                dlg.show();
            } else if (StringTable.lookup(6357).equalsIgnoreCase(event.getItem().getLabel())) {
                dlg = this.createDefaultDialog();
                dlg.setLocation(this.getLocationOnScreen().x, this.getLocationOnScreen().y);
                // The record comes from whichever table raised the event, using that table's
                // selection.
                dlg.loadEntry(event.getSource() == this.getTable() ? this.table.getRecord(this.table.getSelected()) : this.detail.getRecord(this.detail.getSelected()), this.getTable());
                dlg.show();
            } else if (StringTable.lookup(6368).equalsIgnoreCase(event.getItem().getLabel())) {
                dlg = this.createDefaultDialog();
                dlg.setLocation(this.getLocationOnScreen().x, this.getLocationOnScreen().y);
                dlg.showEntry(event.getSource() == this.getTable() ? this.table.getRecord(this.table.getSelected()) : this.detail.getRecord(this.detail.getSelected()), this.getTable());
                dlg.show();
            } else if (StringTable.lookup(6379).equalsIgnoreCase(event.getItem().getLabel())) {
                // Opening goes to the table that raised the event. Other sources do nothing.
                if (event.getSource() == this.getTable()) {
                    this.getTable().openSelected();
                } else if (event.getSource() == this.getDetailTable()) {
                    this.getDetailTable().openSelected();
                }
            }

        }
    }

    private SearchController createDefaultDialog() {
        return this.createDialog((String)null, (String)null);
    }

    /**
     * The labelled constructor is used when either text is non-null. Each dialog's mode events go
     * through ModeHandler to this panel's listeners.
     */
    private SearchController createDialog(String label, String description) {
        SearchController dialog = label != null || description != null ? new SearchController(this.fetcher, label, description) : new SearchController(this.fetcher);
        dialog.addListener(new ModeHandler(this));
        return dialog;
    }

    /**
     * HashSet iteration order is unspecified, so listeners must not rely on call order.
     */
    private void fire(ModeEvent e) {
        for (ModeListener listener : (HashSet<ModeListener>) this.listeners) {
            listener.modeChanged(e);
        }
    }

    static final void dispatchMode(DualPanel panel, ModeEvent e) {
        panel.fire(e);
    }
}
