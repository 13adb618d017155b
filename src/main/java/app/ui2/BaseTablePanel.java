package app.ui2;

import app.check.Preconditions;
import app.check.TagParser;
import app.strings.StringTable;
import app.ui.AboutDialog;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.ContextMenu;
import com.bridalix.probe.client.gui.table.DataTable;
import com.bridalix.probe.client.gui.table.ResultTable;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

/**
 * Table view over a BaseTableModel. The model uses ';' as its field separator.
 */
public class BaseTablePanel extends DataTable {
    private static final String[] ROW_LABELS = new String[]{StringTable.lookup(4472), StringTable.lookup(4502), StringTable.lookup(4534)};
    private HashSet listeners = new HashSet();

    protected BaseTablePanel(ResultTable model) {
        super(model);
        this.setFilterBarShown(true);
        this.setLabelText(StringTable.lookup(6902));
        this.getModel().setSeparator(';');
        this.setSelectionColor(new Color(2848924));
    }

    public final BaseRow getRecord(int row) {
        return ((BaseTableModel)this.getModel()).getRecord(row);
    }

    public String getTooltip(int row, int column) {
        // Gives null when there is no record or the column is out of range.
        if (this.getRecord(row) != null && column >= 0 && column < this.getCount()) {
            String result = StringTable.lookup(10733) + this.getModel().formatDouble(this.getRecord(row).ratio, true) + StringTable.lookup(2450) + this.getRecord(row).title + StringTable.lookup(3148);
            result = result + StringTable.lookup(10749) + this.getModel().formatDouble(this.getRecord(row).offset, true) + StringTable.lookup(2450) + this.getRecord(row).summary + StringTable.lookup(3148);
            // Priority must be 0 to 2, or the ROW_LABELS lookup throws.
            result = result + StringTable.lookup(10765) + ROW_LABELS[this.getRecord(row).priority];
            return result;
        } else {
            return null;
        }
    }

    /**
     * Row actions are enabled only while a row is selected. The base menu is prepared after these
     * states are set.
     */
    public void showPopup(ContextMenu menu, Component component, int x, int y) {
        Preconditions.checkNotNullWithMessage(StringTable.lookup(6301), menu);
        // A lenient client leaves these three items as they are.
        if (!this.getClient().isLenient()) {
            menu.findItem(StringTable.lookup(6357)).setEnabled(this.getSelected() >= 0);
            menu.findItem(StringTable.lookup(6368)).setEnabled(this.getSelected() >= 0);
            menu.findItem(StringTable.lookup(6379)).setEnabled(this.getSelected() >= 0);
        }

        // This item may be missing from the menu, hence the null check.
        if (menu.findItem(StringTable.lookup(6763)) != null) {
            menu.findItem(StringTable.lookup(6763)).setEnabled(this.getSelected() >= 0);
        }

        super.showPopup(menu, component, x, y);
    }

    public final ContentFetcher getClient() {
        return this.getModel().getProbe();
    }

    protected final void fireModeChanged(ModeEvent e) {
        for (ModeListener listener : (HashSet<ModeListener>) this.listeners) {
            listener.modeChanged(e);
        }
    }

    /**
     * Does nothing without a selection. A reply with an end tag counts as success, and the row is
     * removed.
     */
    protected final void handleAction(String url) {
        if (this.getSelected() >= 0) {
            String result = this.getClient().fetchContent(url);
            String message;
            if (result != null && TagParser.containsEndTag(result)) {
                // The index is captured before removal so the event can name the removed row.
                int row = this.getSelected();
                this.removeItem(this.getSelected());
                this.fireModeChanged(new ModeEvent(this, 2, row));
                return;
            }

            AboutDialog dialog;
            if (result != null) {
                // Any other reply is shown to the user as the extracted tag value.
                message = TagParser.extractTagValue(result);
                dialog = new AboutDialog(message);
                dialog.centerOn(this);
                dialog.setVisible(true);
            } else if (result == null) {
                // A null reply, meaning no content, gets a fixed message.
                message = StringTable.lookup(6392);
                dialog = new AboutDialog(message);
                dialog.centerOn(this);
                dialog.setVisible(true);
            }
        }

    }

    /**
     * Reloads the rows and then drops any row whose id was not read in this load. Synchronized so
     * a concurrent load cannot interleave with the pruning.
     */
    public final synchronized void loadRows(InputStream input) throws IOException {
        HashSet processed = ((BaseTableModel)this.getModel()).loaded;
        // Cleared first. readFrom refills it with the ids seen in this load.
        processed.clear();
        super.loadRows(input);
        int rows = this.getModel().getRowCount();

        for(int i = 0; i < rows; ++i) {
            Integer key = new Integer(this.getModel().getRowIndex(i));
            // Negative ids are never pruned.
            if (key >= 0 && !processed.contains(key)) {
                this.removeItem(key);
                // Steps back so the position is checked again after the removal.
                --i;
            }
        }

    }
}
