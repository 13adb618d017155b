package app.ui;

import app.text.StringTable;
import java.awt.AWTEvent;
import java.awt.Component;

/** An application event carrying a kind, a detail string and a component. */
public class AppEvent extends AWTEvent {
  private static final long serialVersionUID = 1L;

  private int kind;
  private String detail;
  private Component component;

  /** Creates a new AppEvent of the given type. */
  public AppEvent(int kind, Object source, String detail, Component component) {
    // 2000 is the event ID passed to AWTEvent for every instance, whatever the kind.
    super(source, 2000);
    this.kind = kind;
    this.detail = detail;
    this.component = component;
  }

  public final int getKind() {
    return this.kind;
  }

  public final String getDetail() {
    return this.detail;
  }

  /** Returns a label for the kind followed by the detail. */
  public final String toString() {
    String retval = ""; //$NON-NLS-1$
    // Kinds 0 to 5 get a label; any other kind yields the detail alone.
    switch (kind) {
      case 0:
        retval += StringTable.get(4566);
        break;
      case 1:
        retval += StringTable.get(4573);
        break;
      case 2:
        retval += StringTable.get(4581);
        break;
      case 3:
        retval += StringTable.get(4591);
        break;
      case 4:
        retval += StringTable.get(4601);
        break;
      case 5:
        retval += StringTable.get(4608);
        break;
      default:
        break;
    }
    // A null detail is appended as the text "null".
    retval += this.detail;
    return retval;
  }
}
