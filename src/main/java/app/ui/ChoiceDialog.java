package app.ui;

import app.text.StringTable;
import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/** A modal dialog that asks the user to choose between two buttons. */
public class ChoiceDialog extends Dialog implements ActionListener {
  private static final long serialVersionUID = 1L;

  private Component content;
  private Panel buttonPanel;
  private int result;

  /** Creates a modal dialog with two buttons. */
  public ChoiceDialog(Frame owner) {
    super(owner, true);

    // Set the window properties.
    setResizable(false);
    // Uses the platform's standard control colour so the dialog matches native dialogs.
    setBackground(SystemColor.control);

    // Construct the button area.
    Button okButton = new Button(StringTable.get(6448));
    okButton.setActionCommand(StringTable.get(19893));
    Button cancelButton = new Button(StringTable.get(19896));
    cancelButton.setActionCommand(StringTable.get(19903));
    this.buttonPanel = new Panel();
    this.buttonPanel.setLayout(new FlowLayout());
    this.buttonPanel.add(okButton);
    this.buttonPanel.add(cancelButton);
    add(StringTable.get(6451), this.buttonPanel);

    // Add for handling.
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

  /**
   * Sets the desired component as the content of this dialog. The content may
   * be removed by setting <code>content</code> to <code>null</code>.
   */
  public final void setContent(Component content) {
    if (content != null) {
      // Adding a new content does not remove any earlier one from the layout region; only the
      // field is replaced.
      add(StringTable.get(4434), content);
      this.content = content;
    } else {
      // Passing null with no content set calls remove(null).
      remove(this.content);
      this.content = null;
    }
  }

  /** Returns the user's response: 0 for the first button, 1 otherwise. */
  public final int getResult() {
    return this.result;
  }

  /** Packs, centers, then displays the dialog. */
  public final void show() {
    pack();

    // Center the dialog on the screen.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((screenSize.width / 2) - (getSize().width / 2),
        (screenSize.height / 2) - (getSize().height / 2));

    // Show the dialog.
    super.show();
  }

  /** Exits the dialog. */
  private void closeWith(int result) {
    // Only 0 and 1 are valid; anything else throws before the dialog is hidden, leaving it open.
    if (result != 0 && result != 1) {
      throw new IllegalArgumentException(StringTable.get(19910)
          + result);
    }
    this.result = result;
    setVisible(false);
    dispose();
  }

  /** Returns the superclass insets widened by one on the top, left and right. */
  public final Insets getInsets() {
    Insets superInsets = super.getInsets();
    // Adds a one-pixel gap on three sides; getInsets returns a fresh copy, so the superclass
    // values are not changed.
    superInsets.top++;
    superInsets.left++;
    superInsets.right++;
    return superInsets;
  }

  /** Returns the dimensions to use for this dialog. */
  public final Dimension getPreferredSize() {
    // Start from the button area; the content may widen it and adds its height.
    Dimension dims = new Dimension(this.buttonPanel.getPreferredSize());

    if (this.content != null) {
      dims.width = Math.max(this.content.getPreferredSize().width, dims.width);
      dims.height += this.content.getPreferredSize().height;
    }

    // Add space for borders and from the edges.
    Insets insets = getInsets();
    dims.width += insets.left + insets.right;
    dims.height += insets.top + insets.bottom;

    return dims;
  }

  /** Handles frame events. */
  protected final void processEvent(AWTEvent event) {
    // Every event other than window closing is dropped here, since the superclass is never called.
    if (event instanceof WindowEvent
        && event.getID() == WindowEvent.WINDOW_CLOSING) {
      closeWith(1);
    }
  }

  /** Handles button-click events, for both the buttons in the button panel. */
  public final void actionPerformed(ActionEvent e) {
    try {
      // Compared case-insensitively against the OK button's action command; any other command,
      // including cancel, gives 1.
      if (e.getActionCommand().equalsIgnoreCase(StringTable.get(19893))) {
        closeWith(0);
      } else {
        closeWith(1);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
