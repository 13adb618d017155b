/*
 * Table panel over a RecordTableModel that labels, types and sizes its eight columns, paints each
 * row by its status and builds a context menu. When the menu command matches one table string,
 * handleEvent opens a separate frame. That frame holds a two-column table pairing the selected
 * row's pipe-separated name and label values, and WindowCloseHandler closes it. Tooltips put the
 * row's enabled and level state in front of the base tooltip, and other menu commands go to the
 * base handler.
 */
package app.ui2;

import app.check.Preconditions;
import app.check.ByteTokenizer;
import app.text.StringTable;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.ContextMenu;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.MenuActionEvent;
import com.bridalix.probe.client.TableMenuItem;
import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

public class SearchPanel extends BaseTablePanel {
    private static final long serialVersionUID = 1L;

    public SearchPanel(ContentFetcher contentFetcher, DataStore dataStoreAdapter) {
        super(new RecordTableModel(contentFetcher, dataStoreAdapter));

        getColumn(0).setLabel(StringTable.get(6798));
        getColumn(1).setLabel(StringTable.get(13358));
        getColumn(2).setLabel(StringTable.get(13364));
        getColumn(3).setLabel(StringTable.get(13375));
        getColumn(4).setLabel(StringTable.get(13381));
        getColumn(5).setLabel(StringTable.get(13387));
        getColumn(6).setLabel(StringTable.get(13399));
        getColumn(7).setLabel(StringTable.get(13405));
        getColumn(0).setType(2);
        getColumn(1).setType(1);
        getColumn(6).setType(14);

        getColumn(0).setPercent(115.0);
        getColumn(1).setPercent(40.0);
        getColumn(2).setPercent(120.0);
        getColumn(3).setPercent(300.0);
        getColumn(4).setPercent(100.0);
        getColumn(5).setPercent(300.0);
        getColumn(6).setPercent(60.0);
        getColumn(7).setPercent(60.0);

        // Columns 1 and 6 start with sort order 2; the other columns keep the base default.
        getColumn(1).setSortOrder(2);
        getColumn(6).setSortOrder(2);

        setColumnTooltip(0, StringTable.get(6825));
        setColumnTooltip(1, StringTable.get(13414));
        setColumnTooltip(2, StringTable.get(13463));
        setColumnTooltip(3, StringTable.get(13532));
        setColumnTooltip(4, StringTable.get(13563));
        setColumnTooltip(5, StringTable.get(13602));
        setColumnTooltip(6, StringTable.get(6858));
        setColumnTooltip(7, StringTable.get(13639));

        setGridShown(true);
        setFilterBarShown(false);
        setAlternateRows(false);

        // The first four items are added only when the fetcher is not lenient, so the item at
        // index 3, which showPopup toggles, depends on this order.
        if (!contentFetcher.isLenient()) {
            getPopupMenu().add(new TableMenuItem(StringTable.get(6347)));
            getPopupMenu().add(new TableMenuItem(StringTable.get(6357)));
            getPopupMenu().add(new TableMenuItem(StringTable.get(6368)));
            getPopupMenu().add(new TableMenuItem(StringTable.get(6379)));
        }

        getPopupMenu().add(new TableMenuItem(StringTable.get(6763)));
        getPopupMenu().add(new TableMenuItem(StringTable.get(4286)));
        getPopupMenu().add(new TableMenuItem(StringTable.get(10294), StringTable.get(13672)));
    }

    /**
     * Reads the selected row before building the frame; a null record gives an empty value table,
     * because createValueTable skips filling it.
     */
    public final Frame createFrame() {
        DataTable dataTable = createValueTable((RowData) getRecord(getSelected()));
        Frame frame = new Frame(StringTable.get(6783));

        frame.add(StringTable.get(4434), dataTable);
        frame.setSize(300, 300);
        frame.setLocation(getLocationOnScreen().x, getLocationOnScreen().y);
        frame.setVisible(true);
        // The handler hides and disposes the frame on close; without a listener an AWT Frame
        // ignores its close button.
        frame.addWindowListener(new WindowCloseHandler(this));

        return frame;
    }

    public final String buildTitle(int recordIndex) {
        // Preconditions rejects an index with no record; the title joins table strings, the
        // client's label and the index.
        Preconditions.checkArgumentWithMessage(StringTable.get(6670), getRecord(recordIndex) != null);
        return new StringBuffer().append(StringTable.get(6691))
                .append(getClient().getLabel())
                .append(StringTable.get(6758))
                .append(recordIndex).toString();
    }

    /**
     * Synchronized; does nothing when no row is selected, that is when getSelected is below 0.
     */
    public final synchronized void openSelected() {
        if (getSelected() >= 0)
            handleAction(buildTitle(getSelected()));
    }

    public final String getTooltip(int rowIndex, int cellLine) {
        // Returns null unless the row has a record and cellLine lies in 0 to getCount() - 1.
        if (getRecord(rowIndex) != null && cellLine >= 0 && cellLine < getCount()) {
            // Built in three steps: the enabled state, then the level (zero versus nonzero), each
            // followed by the same table string, then the base class's tooltip.
            String cellDescription = new StringBuffer()
                    .append(StringTable.get(10778))
                    .append(getRecord(rowIndex).enabled ? StringTable.get(10791) : StringTable.get(10800))
                    .append(StringTable.get(3148))
                    .toString();

            cellDescription = new StringBuffer()
                    .append(cellDescription)
                    .append(StringTable.get(10806))
                    .append(getRecord(rowIndex).level == 0 ? StringTable.get(10821) : StringTable.get(10827))
                    .append(StringTable.get(3148))
                    .toString();

            cellDescription = new StringBuffer()
                    .append(cellDescription)
                    .append(super.getTooltip(rowIndex, cellLine))
                    .toString();

            return cellDescription;
        } else {
            return null;
        }
    }

    public final void showPopup(ContextMenu contextMenu, Component component, int length, int i) {
        // contextMenu must be non-null; item 3 is enabled only while a row is selected, and a menu
        // with three or fewer items is left unchanged.
        Preconditions.checkNotNullWithMessage(StringTable.get(6301), contextMenu);

        if (contextMenu.getItemCount() > 3)
            contextMenu.getItem(3).setEnabled(getSelected() >= 0);

        super.showPopup(contextMenu, component, length, i);
    }

    protected final void paintRowBackground(Graphics graphics, Rectangle rectangle, int rowIndex) {
        // rowIndex goes through the model's getRowIndex before the lookup; a row with a record is
        // filled with a color picked by its status, and any other row uses the base painting.
        BaseRow rowData = (RowData) getRecord(getModel().getRowIndex(rowIndex));

        if (rowData != null) {
            graphics.setColor(getAlternateColor(rowData.status));
            graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        } else {
            super.paintRowBackground(graphics, rectangle, rowIndex);
        }
    }

    public final void handleEvent(MenuActionEvent menuEvent) {
        // The command is compared ignoring case; any other command goes to the base handler.
        if (StringTable.get(6763).equalsIgnoreCase(menuEvent.getItem().getActionCommand()))
            createFrame();
        else
            super.handleEvent(menuEvent);
    }

    /**
     * Pairs the i-th pipe-separated timestamp in name with the i-th value in label and stops at
     * the shorter list; name "10|20|30" with label "1.5|2.5" gives rows (10, 1.5) and (20, 2.5),
     * which are then sorted on column 0.
     */
    private DataTable createValueTable(RowData rowData) {
        DataTable dataTable = createEmptyValueTable();

        if (rowData != null) {
            ByteTokenizer timestampTokenizer = new ByteTokenizer(rowData.name, '|');
            ByteTokenizer valueTokenizer = new ByteTokenizer(rowData.label, '|');

            while (timestampTokenizer.hasToken() && valueTokenizer.hasToken()) {
                long timestamp = timestampTokenizer.readLong();
                double value = valueTokenizer.readDouble();
                // The value cell uses the index returned here, so each timestamp and its value
                // share one row.
                int rowIndex = dataTable.getModel().setCellNumber(-1, 0, timestamp);
                dataTable.getModel().setCellNumber(rowIndex, 1, value);
            }

            dataTable.sort(0, dataTable.getDefaultSortOrder(0));
        }

        return dataTable;
    }

    /**
     * Two-column table that takes the panel model's locale, with both columns collapsible and
     * loading set true from the start.
     */
    private DataTable createEmptyValueTable() {
        DataTable dataTable = new DataTable(2);

        dataTable.getModel().setLocale(getModel().getLocale());
        dataTable.setSelectionColor(new Color(2848924));
        dataTable.setStripeColor(new Color(15198183));

        dataTable.getColumn(0).setLabel(StringTable.get(6798));
        dataTable.getColumn(1).setLabel(StringTable.get(6811));

        dataTable.getColumn(0).setType(2);
        dataTable.getColumn(1).setType(14);
        dataTable.getColumn(0).setCollapsible(true);
        dataTable.getColumn(1).setCollapsible(true);

        dataTable.setGridShown(true);
        dataTable.setLoading(true);
        dataTable.setColumnTooltip(0, StringTable.get(6825));
        dataTable.setColumnTooltip(1, StringTable.get(6858));
        dataTable.setLabelText(StringTable.get(6902));

        return dataTable;
    }
}
