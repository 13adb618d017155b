package app.ui;

import java.util.EventListener;

/** A listener interface for receiving AppEvent objects. */
public interface AppEventListener extends EventListener {
  /**
   * Called with each AppEvent delivered to this listener.
   */
  void onAppEvent(AppEvent e);
}
