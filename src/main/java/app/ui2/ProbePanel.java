package app.ui2;

import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.TableMenuItem;

import app.check.Preconditions;
import app.strings.StringTable;

import java.awt.Color;

/**
 * Probe table. Its ten columns match the RecordTable created here.
 */
public class ProbePanel extends BaseTablePanel {
    private static final long serialVersionUID = 1L;

    public ProbePanel(ContentFetcher client, DataStore store) {
        super(new RecordTable(client, store));
        // Headers and types follow RecordTable.formatCell's column numbers. Reordering one without
        // the other mismatches the cells.
        this.getColumn(0).setLabel(StringTable.lookup(13364));
        this.getColumn(1).setLabel(StringTable.lookup(13375));
        this.getColumn(2).setLabel(StringTable.lookup(14065));
        this.getColumn(3).setLabel(StringTable.lookup(14072));
        this.getColumn(4).setLabel(StringTable.lookup(14084));
        this.getColumn(5).setLabel(StringTable.lookup(13381));
        this.getColumn(6).setLabel(StringTable.lookup(13387));
        this.getColumn(7).setLabel(StringTable.lookup(13405));
        this.getColumn(8).setLabel(StringTable.lookup(14089));
        // Column 9 has a type but no header.
        this.getColumn(2).setType(12);
        this.getColumn(3).setType(12);
        this.getColumn(4).setType(6);
        this.getColumn(7).setType(13);
        this.getColumn(9).setType(15);
        this.getColumn(0).setPercent(120.0D);
        this.getColumn(1).setPercent(220.0D);
        this.getColumn(2).setPercent(90.0D);
        this.getColumn(3).setPercent(90.0D);
        this.getColumn(4).setPercent(90.0D);
        this.getColumn(5).setPercent(100.0D);
        this.getColumn(6).setPercent(350.0D);
        this.getColumn(7).setPercent(60.0D);
        this.getColumn(8).setPercent(50.0D);
        this.getColumn(9).setPercent(20.0D);
        this.getColumn(9).setSortDirection(1);
        this.getColumn(2).setAlignment(2);
        this.getColumn(3).setAlignment(2);
        this.getColumn(4).setAlignment(2);
        this.getColumn(5).setAlignment(2);
        this.getColumn(8).setAlignment(2);
        this.getColumn(2).setNumeric(true);
        this.getColumn(3).setNumeric(true);
        this.getColumn(4).setNumeric(true);
        this.setColumnTooltip(0, StringTable.lookup(13463));
        this.setColumnTooltip(1, StringTable.lookup(14094));
        this.setColumnTooltip(2, StringTable.lookup(14120));
        this.setColumnTooltip(3, StringTable.lookup(14165));
        this.setColumnTooltip(4, StringTable.lookup(14215));
        this.setColumnTooltip(5, StringTable.lookup(14247));
        this.setColumnTooltip(6, StringTable.lookup(14283));
        this.setColumnTooltip(7, StringTable.lookup(13639));
        this.setColumnTooltip(8, StringTable.lookup(14318));
        this.setColumnTooltip(9, StringTable.lookup(14453));
        this.setBordered(false);
        this.setSelectionColor(new Color(15198183));
        this.setFilterBarShown(true);
        // These labels must match the ones DualPanel.handleEvent dispatches on, the ones
        // hideToolbar removes, and the ones prepareMenu enables.
        this.getPopupMenu().add(new TableMenuItem(StringTable.lookup(6347)));
        this.getPopupMenu().add(new TableMenuItem(StringTable.lookup(6357)));
        this.getPopupMenu().add(new TableMenuItem(StringTable.lookup(6368)));
        this.getPopupMenu().add(new TableMenuItem(StringTable.lookup(6379)));
        this.getPopupMenu().add(new TableMenuItem(StringTable.lookup(4286)));
        this.getPopupMenu().add(new TableMenuItem(StringTable.lookup(10294), StringTable.lookup(13672)));
    }

    /**
     * These getters read the formatted cell, so blank-value rules from formatCell apply.
     */
    public final String getDescriptionText(int row) {
        return this.getModel().getCellText(row, 1);
    }

    public final String getHostText(int row) {
        return this.getModel().getCellText(row, 2);
    }

    public final String getOriginText(int row) {
        return this.getModel().getCellText(row, 3);
    }

    public final String getTimeText(int row) {
        return this.getModel().getCellText(row, 4);
    }

    public final String getTypeText(int row) {
        return this.getModel().getCellText(row, 5);
    }

    public final String buildUrl(int row) {
        // Fails for a row that has no record. The URL ends with the row index.
        Preconditions.checkArgumentWithMessage(StringTable.lookup(6670), this.getRecord(row) != null);
        return StringTable.lookup(7618) + this.getClient().getLabel() + StringTable.lookup(6758) + row;
    }

    public final void openSelected() {
        // Does nothing without a selection.
        if (this.getSelected() >= 0) {
            this.handleAction(this.buildUrl(this.getSelected()));
        }

    }
}
