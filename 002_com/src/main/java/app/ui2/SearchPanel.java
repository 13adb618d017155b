package app.ui2;

import app.check.Preconditions;
import app.check.ByteTokenizer;
import app.text.StringTable;
import com.bridalix.probe.client.ContentFetcher;
import com.bridalix.probe.client.ContextMenu;
import com.bridalix.probe.client.DataStore;
import com.bridalix.probe.client.MenuEvent;
import com.bridalix.probe.client.TableMenuItem;
import com.bridalix.probe.client.gui.table.DataTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Panel showing records in a RecordTableModel with eight configured columns and a context menu.
 */
public class SearchPanel extends BaseTablePanel {
    private static final long serialVersionUID = 1L;

    public SearchPanel(ContentFetcher contentFetcher, DataStore dataStoreAdapter) {
        super(new RecordTableModel(contentFetcher, dataStoreAdapter));

        getColumn(0).setTitle(StringTable.get(6798));
        getColumn(1).setTitle(StringTable.get(13358));
        getColumn(2).setTitle(StringTable.get(13364));
        getColumn(3).setTitle(StringTable.get(13375));
        getColumn(4).setTitle(StringTable.get(13381));
        getColumn(5).setTitle(StringTable.get(13387));
        getColumn(6).setTitle(StringTable.get(13399));
        getColumn(7).setTitle(StringTable.get(13405));
        // Display types and widths are set per column index and must stay in line with the model's
        // eight columns.
        getColumn(0).setDisplayType(2);
        getColumn(1).setDisplayType(1);
        getColumn(6).setDisplayType(14);

        getColumn(0).setWidth(115.0);
        getColumn(1).setWidth(40.0);
        getColumn(2).setWidth(120.0);
        getColumn(3).setWidth(300.0);
        getColumn(4).setWidth(100.0);
        getColumn(5).setWidth(300.0);
        getColumn(6).setWidth(60.0);
        getColumn(7).setWidth(60.0);

        getColumn(1).setSortOrder(2);
        getColumn(6).setSortOrder(2);

        setColumnDescription(0, StringTable.get(6825));
        setColumnDescription(1, StringTable.get(13414));
        setColumnDescription(2, StringTable.get(13463));
        setColumnDescription(3, StringTable.get(13532));
        setColumnDescription(4, StringTable.get(13563));
        setColumnDescription(5, StringTable.get(13602));
        setColumnDescription(6, StringTable.get(6858));
        setColumnDescription(7, StringTable.get(13639));

        setGridVisible(true);
        setHeaderVisible(false);
        setMultipleSelection(false);

        // These four menu items are added only when the fetcher is not lenient, which shifts the
        // positions of the items after them.
        if (!contentFetcher.isLenient()) {
            getMenuItems().add(new TableMenuItem(StringTable.get(6347)));
            getMenuItems().add(new TableMenuItem(StringTable.get(6357)));
            getMenuItems().add(new TableMenuItem(StringTable.get(6368)));
            getMenuItems().add(new TableMenuItem(StringTable.get(6379)));
        }

        getMenuItems().add(new TableMenuItem(StringTable.get(6763)));
        getMenuItems().add(new TableMenuItem(StringTable.get(4286)));
        // This item carries both a label and a separate action command.
        getMenuItems().add(new TableMenuItem(StringTable.get(10294), StringTable.get(13672)));
    }

    /**
     * Opens a 300 by 300 frame at the panel's screen position listing the selected row's timestamp
     * and value pairs.
     */
    public final Frame createFrame() {
        DataTable dataTable = createValueTable((RowData) getRow(getSelectedRow()));
        Frame frame = new Frame(StringTable.get(6783));

        frame.add(StringTable.get(4434), dataTable);
        frame.setSize(300, 300);
        frame.setLocation(getLocationOnScreen().x, getLocationOnScreen().y);
        frame.setVisible(true);
        // The listener is attached after the frame is shown; closing hides and disposes it.
        frame.addWindowListener(new WindowCloseHandler(this));

        return frame;
    }

    /**
     * Fails through the precondition when no row exists at this index.
     */
    public final String buildTitle(int recordIndex) {
        Preconditions.checkArgumentWithMessage(StringTable.get(6670), getRow(recordIndex) != null);
        return new StringBuffer().append(StringTable.get(6691))
                .append(getDataModel().getKey())
                .append(StringTable.get(6758))
                .append(recordIndex).toString();
    }

    /**
     * Does nothing when no row is selected; otherwise navigates to the title built for that row.
     */
    public final synchronized void refresh() {
        if (getSelectedRow() >= 0)
            navigate(buildTitle(getSelectedRow()));
    }

    /**
     * Returns null for a missing row or a line outside 0 to getLineCount() - 1.
     */
    public final String describeCell(int rowIndex, int cellLine) {
        if (getRow(rowIndex) != null && cellLine >= 0 && cellLine < getLineCount()) {
            // The flagged state goes first, then the level (zero or nonzero), then the base
            // description.
            String cellDescription = new StringBuffer()
                    .append(StringTable.get(10778))
                    .append(getRow(rowIndex).flagged ? StringTable.get(10791) : StringTable.get(10800))
                    .append(StringTable.get(3148))
                    .toString();

            cellDescription = new StringBuffer()
                    .append(cellDescription)
                    .append(StringTable.get(10806))
                    .append(getRow(rowIndex).level == 0 ? StringTable.get(10821) : StringTable.get(10827))
                    .append(StringTable.get(3148))
                    .toString();

            cellDescription = new StringBuffer()
                    .append(cellDescription)
                    .append(super.describeCell(rowIndex, cellLine))
                    .toString();

            return cellDescription;
        } else {
            return null;
        }
    }

    public final void prepareMenu(ContextMenu contextMenu, Component component, int length, int i) {
        Preconditions.checkNotNullWithMessage(StringTable.get(6301), contextMenu);

        // Item 3 is enabled only while a row is selected; menus with three or fewer items are left
        // alone.
        if (contextMenu.getItemCount() > 3)
            contextMenu.getItem(3).setEnabled(getSelectedRow() >= 0);

        super.prepareMenu(contextMenu, component, length, i);
    }

    /**
     * Rows found in the model fill the cell with their group colour; all others use the base
     * painting.
     */
    protected final void paintCell(Graphics graphics, Rectangle rectangle, int rowIndex) {
        BaseRow rowData = (RowData) getRow(getModel().getRowKey(rowIndex));

        if (rowData != null) {
            graphics.setColor(getGroupColor(rowData.group));
            graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        } else {
            super.paintCell(graphics, rectangle, rowIndex);
        }
    }

    /**
     * Matches the frame command ignoring case; every other command goes to the base handler.
     */
    public final void onAction(MenuEvent menuEvent) {
        if (StringTable.get(6763).equalsIgnoreCase(menuEvent.getItem().getActionCommand()))
            createFrame();
        else
            super.onAction(menuEvent);
    }

    private DataTable createValueTable(RowData rowData) {
        DataTable dataTable = createEmptyValueTable();

        if (rowData != null) {
            ByteTokenizer timestampTokenizer = new ByteTokenizer(rowData.timestamps, '|');
            ByteTokenizer valueTokenizer = new ByteTokenizer(rowData.values, '|');

            // Pairs timestamps and values by position and stops at the shorter list, so extra
            // entries are dropped.
            while (timestampTokenizer.hasToken() && valueTokenizer.hasToken()) {
                long timestamp = timestampTokenizer.readLong();
                double value = valueTokenizer.readDouble();
                // Passing -1 adds a new row; the returned index places the value in the same row.
                int rowIndex = dataTable.getModel().putLong(-1, 0, timestamp);
                dataTable.getModel().putDouble(rowIndex, 1, value);
            }

            // Sorted by timestamp after loading, whatever the stored order was.
            dataTable.sortByColumn(0);
        }

        return dataTable;
    }

    /**
     * Two-column table with time in column 0 and value in column 1, using this panel's number
     * format.
     */
    private DataTable createEmptyValueTable() {
        DataTable dataTable = new DataTable(2);

        dataTable.getModel().setFormat(getModel().getFormat());
        dataTable.setHeaderBackground(new Color(2848924));
        dataTable.setRowBackground(new Color(15198183));

        dataTable.getColumn(0).setTitle(StringTable.get(6798));
        dataTable.getColumn(1).setTitle(StringTable.get(6811));

        dataTable.getColumn(0).setDisplayType(2);
        dataTable.getColumn(1).setDisplayType(14);
        dataTable.getColumn(0).setResizable(true);
        dataTable.getColumn(1).setResizable(true);

        dataTable.setGridVisible(true);
        dataTable.setSortable(true);
        dataTable.setColumnDescription(0, StringTable.get(6825));
        dataTable.setColumnDescription(1, StringTable.get(6858));
        dataTable.setCaption(StringTable.get(6902));

        return dataTable;
    }
}
