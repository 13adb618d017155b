package com.bridalix.probe.client.gui.table;

import app.check.Preconditions;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
 * This class represents a row of editable cells in a table.
 */
public class TableCellGrid extends TableCell {

    /**
     * Constructor.
     */
    public TableCellGrid(final ResultTable tableview, ScrollState scr) {
        super(tableview);

        // A non-null scroll state is required because its value shifts every cell left when
        // painting.
        Preconditions.checkNotNullWithMessage(StringTable.Lookup.lookup(6972), scr);
        owner = scr;
    }

    /**
     * This method sets whether the cells can be edited.
     */
    public final void setEditable(boolean flag) {
        editable = flag;
    }

    /**
     * Method to tell the caller whether the cells are editable or not.
     */
    public final boolean isEditable() {
        return editable;
    }

    /**
     * Method to set the state for a specified item, or for all items if -1 is given.
     */
    public final synchronized void setSelected(int index, boolean selected) {
        // -1 applies the flag to every column. The flag is stored as the valid state of that
        // column's filter editor, so it lives in the model.
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(2279) + index, (index >= -1 && index < getModel().getColumnCount()));

        if(index == -1)
            for(int i = 0; i < getModel().getColumnCount(); i++)
                editor(i).setValid(selected);
        else
            editor(index).setValid(selected);
    }

    /**
     * Method to return the state for a specified item. If -1 is given, true is
     * returned if any item is set.
     * @see #setSelected
     */
    public final synchronized boolean isSelected(int index) {
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(2279) + index, (index >= -1 && index < getModel().getColumnCount()));

        // -1 asks whether any column is selected. With zero columns the answer is false.
        if(index == -1) {
            for(int i = 0; i < getModel().getColumnCount(); i++)
                if(editor(i).isValid())
                    return true;
            return false;
        } else
            return editor(index).isValid();
    }

    /**
     * This method sets the text for a certain cell and moves its cursor to the end.
     *
     * @param column the 0-based index of the column.
     * @param text the text value for the cell.
     */
    public final void setText(int column, String text) {
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(2279) + column, (column >= 0 && column < getModel().getColumnCount()));

        editor(column).setText(text);
        // The cursor is placed after the last character. For null text it goes to 0.
        editor(column).setCursor(text != null ? text.length() : 0);
    }

    /**
     * This method returns the text for a certain cell.
     *
     * @param column the 0-based index of the column.
     *
     * @return the text value for the cell.
     */
    public final String getText(int column) {
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(2279) + column, (column >= 0 && column < getModel().getColumnCount()));

        return editor(column).getText();
    }

    /**
     * This method sets whether the keyboard input goes to the cellgrid of the table.
     */
    public final void setFocused(boolean focus) {
        focused = focus;
    }

    /**
     * This method returns whether the keyboard input-focus currently resides in
     * the cellgrid of the table or not.
     */
    public final boolean isFocused() {
        return focused;
    }

    /**
     * This method sets which index that currently has the focus. If -1 is
     * specified no index will have the caret (the caret is the vertical
     * line which is drawn at the cursor position).
     *
     * @see #isFocused
     */
    public final void setFocusIndex(int index) {
        // -1 removes the caret from every cell. Any other value must be a valid column index.
        Preconditions.checkArgumentWithMessage(StringTable.Lookup.lookup(10669) + index, (index >= -1 && index < getModel().getColumnCount()));

        focusIndex = index;
    }

    /**
     * This method returns the index of the item that currently has the focus.
     * If -1 is returned, no item has been assigned the focus.
     *
     * @see #setFocusIndex
     */
    public final int getFocusIndex() {
        return focusIndex;
    }

    /**
     * Method to return the bounds of the cellgrid.
     *
     * @return the bounds of the cellgrid.
     */
    public final Rectangle getBounds() {
        return bounds;
    }

    /**
     * Method to test if the specified position is contained within the bounds of this
     * cellgrid.
     *
     * @param x the x-position in pixels.
     * @param y the y-position in pixels.
     *
     * @return true if the position is located within this cellgrid.
     */
    public final boolean contains2(int x, int y) {
        return getBounds().contains(x, y);
    }

    /**
     * Method to paint the cellgrid.
     *
     * @param g the graphics context to paint into.
     */
    public final void paint(final Graphics g) {
        Preconditions.checkNotNullWithMessage(StringTable.Lookup.lookup(10862), g);
        g.setClip(getBounds());
        g.setColor(Color.white);
        g.fillRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);
        Rectangle colar = new Rectangle();
        colar.y = getBounds().y;
        colar.height = getBounds().height;

        Rectangle tar = new Rectangle();
        for(int column = 0; column < getModel().getColumnCount(); column++) {
            if(column > 0) {
                colar.x = getColumn(column - 1).getIndex() - owner.getValue();
                colar.width = getColumn(column).getIndex() - getColumn(column - 1).getIndex();
            } else {
                // colar.x is still 0 on the first pass, so the first cell starts at 3 minus the
                // scroll value, not at bounds.x.
                colar.x += (3 - owner.getValue());
                colar.width = getColumn(0).getIndex() - getBounds().x + 1;
            }

            g.setClip(colar.x, colar.y, colar.width, colar.height + 1);
            // Selected cells are filled with the grid color. Others are filled white.
            g.setColor(isSelected(column) ? gridColor : Color.white);
            g.fillRect(colar.x, colar.y, colar.width - 1, colar.height - 1);

            g.setColor(gridColor);
            // The outline starts one pixel left, so neighbouring cells share a border line.
            g.drawRect(colar.x - 1, colar.y, colar.width, colar.height);
            g.draw3DRect(colar.x, colar.y + 1, colar.width - 2, colar.height - 2, false);

            FontMetrics fm = g.getFontMetrics();

            //Determine and draw the text for this particular column.
            String text = null;
            if(!getColumn(column).isCollapsed())
                text = editor(column).getText();
            // tar is computed even for null text, because the caret below positions itself from
            // tar.x.
            alignText(text, colar, tar, 0, column, fm);
            if(text != null) {
                g.setColor(Color.black);
                // The text is raised by one pixel inside the cell.
                tar.y--;

                g.setClip(colar.x, colar.y, colar.width - 1, colar.height + 1);
                g.drawString(text, tar.x, tar.y);
            }

            //Draw the caret at the cursor position if the specified column currently
            //has the focus.
            if(getFocusIndex() == column && isFocused()) {
                // The caret sits one pixel left of the character at the cursor. With cursor 3 in
                // "abcdef" it is at tar.x - 1 + width("abc"). A cursor at or past the end uses the
                // full text width.
                int cursor = tar.x - 1;
                if(text != null) {
                    int cursorend = editor(column).getCursor();
                    if(cursorend < text.length()) {
                        String sub = text.substring(0, cursorend);
                        if(sub != null)
                            cursor += fm.stringWidth(sub);
                    } else
                        cursor += fm.stringWidth(text);
                }

                g.setClip(colar.x, colar.y, colar.width, colar.height + 1);
                g.setColor(Color.black);
                // The caret is two pixels wide and inset 3 pixels from the top and bottom.
                g.drawLine(cursor, colar.y + 3, cursor, colar.y + colar.height - 3);
                g.drawLine(cursor + 1, colar.y + 3, cursor + 1, colar.y + colar.height - 3);
            }
        }
    }

    /**
     * Method to read a key that the user has pressed while the cellgrid had the
     * keyboard focus.
     */
    public final synchronized void handleKey(KeyEvent e) {
        Preconditions.checkNotNullWithMessage(StringTable.Lookup.lookup(6234), e);
        // Every key acts on the focused column. With none focused, all keys are ignored. Enter
        // flips that column's selected flag.
        if(getFocusIndex() < 0)
            return;

        //Handle the typed characters.
        if(e.getID() == KeyEvent.KEY_TYPED) {
            char c = e.getKeyChar();
            // Only printable characters are inserted. Control codes below 0x20 and DEL (0x7f) are
            // dropped. Editing keys come through KEY_PRESSED instead.
            if(c >= 0x20 && c != 0x7f)
                editor(getFocusIndex()).insert(c);
        }

        //Handle the various non extended keys like BACKSPACE, END, LEFT, RIGHT etc.
        else if(isKeyPressed(e, KeyEvent.VK_HOME))
            editor(getFocusIndex()).setCursor(0);
        else if(isKeyPressed(e, KeyEvent.VK_END))
            editor(getFocusIndex()).setCursor(editor(getFocusIndex()).getText().length());
        else if(isKeyPressed(e, KeyEvent.VK_LEFT))
            editor(getFocusIndex()).moveLeft();
        else if(isKeyPressed(e, KeyEvent.VK_RIGHT))
            editor(getFocusIndex()).moveRight();
        else if(isKeyPressed(e, KeyEvent.VK_BACK_SPACE))
            editor(getFocusIndex()).backspace();
        else if(isKeyPressed(e, KeyEvent.VK_DELETE))
            editor(getFocusIndex()).deleteForward();
        else if(isKeyPressed(e, KeyEvent.VK_ENTER))
            editor(focusIndex).setValid(!editor(focusIndex).isValid());
        else if(isKeyPressed(e, KeyEvent.VK_TAB)) {
            // Tab moves focus right and Shift+Tab moves it left, wrapping at both ends. Hidden
            // columns and columns with a width ratio below 7.0 are skipped. If none qualifies, the
            // loop stops after one full lap back at start.
            int start = focusIndex;

            do {
                if(e.isShiftDown())
                    selectPrevious();
                else
                    selectNext();
            } while((getColumn(focusIndex).getPercent() < 7.0 || getColumn(focusIndex).isCollapsed()) && focusIndex != start);
        }
    }

    /**
     * Method to return the text editor for the specified index.
     *
     * @param index the index (0-based) of the element to return the editor for.
     *
     * @return the editor for the cell on the specified index.
     */
    private TextEditor editor(int index) {
        // A cell's editor is the model's filter for that column, so its text and selected flag are
        // shared with the model.
        return getModel().getFilter(index);
    }

    /**
     * Method to return whether the specified key was pressed.
     */
    private boolean isKeyPressed(KeyEvent e, int key) {
        // Only KEY_PRESSED events match, so the same key arriving as KEY_TYPED or KEY_RELEASED is
        // not handled twice.
        return e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == key;
    }

    /**
     * Private method to select previous text filter box. The previous text filter box is
     * the box to the left. If the cursor is above the leftmost text filter box, then the
     * rightmost text filter box will be selected.
     */
    private void selectPrevious() {
        // Focus wraps from the first column to the last. With 4 columns, 0 goes to 3.
        focusIndex = (focusIndex - 1 >= 0 ? focusIndex - 1 : getModel().getColumnCount() - 1);
    }

    /**
     * This private method selects the text filter box to the right of the current
     * text filter box. After the rightmost box, the leftmost will be selected.
     */
    private void selectNext() {
        // Focus wraps from the last column to the first. With 4 columns, 3 goes to 0.
        focusIndex = (focusIndex + 1 < getModel().getColumnCount() ? focusIndex + 1 : 0);
    }

    private Rectangle bounds = new Rectangle();
    private boolean editable = false;
    private int focusIndex = -1;
    private boolean focused = false;
    private ScrollState owner;
}
