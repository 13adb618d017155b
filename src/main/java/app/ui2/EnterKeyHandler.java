/*
 * Routes an Enter key press to the owning search controller: the text-based response runs when its
 * current id is -1, the id-based response otherwise.
 */
package app.ui2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyHandler extends KeyAdapter {
    private final SearchController owner;

    EnterKeyHandler(SearchController owner) {
        this.owner = owner;
    }

    public final void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            if (SearchController.getCurrentId(owner) == -1)
                SearchController.processTextResponseOf(owner);
            else
                SearchController.processIdResponseOf(owner);
        }
    }
}
