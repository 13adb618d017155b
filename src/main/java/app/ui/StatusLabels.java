/*
 * Shows a status message on an AWT Label, green for information and red for errors. setStatus
 * requires a label and applies the info text first and the error text second. When both are
 * non-blank, the error text and its red colour replace the info.
 */
package app.ui;

import app.text.StringTable;
import app.check.Preconditions;
import java.awt.Color;
import java.awt.Label;

/** Helpers that show informational or error text on a status label. */
public class StatusLabels {
  public static final void setStatus(String statusInfo, String statusError, Label statusLabel) {
	  Preconditions.checkNotNullWithMessage(StringTable.get(8671), statusLabel); //$NON-NLS-1$

    if (!Preconditions.isBlank(statusInfo)) {
      setInfo(statusInfo, statusLabel);
    }

    if (!Preconditions.isBlank(statusError)) {
      setWarning(statusError, statusLabel);
    }
  }

  /**
   * Only the text is reset; the colour of the last message stays on the label.
   */
  public static final void clear(Label statusLabel) {
    statusLabel.setText("");
  }
 
  private static void setInfo(String status, Label statusLabel) {
    statusLabel.setForeground(new Color(0x0A6F00));
    statusLabel.setText(status);
  }
  
  private static void setWarning(String warning, Label statusLabel) {
	    statusLabel.setForeground(Color.red);
	    statusLabel.setText(warning);
  }
}
