package s2.javax.microedition.lcdui;

import s2.javax.microedition.midlet.MIDlet;

/**
 * The one display scene2 presents Displayables on.
 */
public final class Display {

  // One real display; translated code obtains it via getDisplay.
  private static final Display INSTANCE = new Display();

  /**
   * Volatile so that the host's getCurrent, which is not synchronized, sees the latest value.
   */
  private volatile Displayable current;

  private Display() {}

  /** Returns the single display; the MIDlet argument is ignored. */
  public static Display getDisplay(MIDlet midlet) {
    return INSTANCE;
  }

  /**
   * Show {@code next}. When {@code next} is an {@link Alert}, remember the {@link #current}
   * Displayable it was launched from as the Alert's return target -- so dismissing the Alert
   * via {@link #dismiss} returns the user to where they were. If the head is currently an Alert
   * (an Alert showing another Alert), inherit the existing return target instead, so the
   * chain unwinds to the original caller.
   */
  public synchronized void setCurrent(Displayable next) {
    if (next == null) {
      return; // null is ignored
    }
    if (next instanceof Alert) {
      // For example, with Menu current, showing A1 and then A2 gives both Alerts Menu as their
      // target, so dismissing A2 goes straight to Menu.
      Displayable under = (current instanceof Alert) ? ((Alert) current).returnTo() : current;
      ((Alert) next).setReturnTo(under);
    }
    current = next;
  }

  /**
   * Make {@code alert} current for {@code nextDisplayable}: the listed Displayable becomes the Alert's
   * dismissal target (where the user returns when the Alert is dismissed) and the Alert is shown.
   */
  public synchronized void setCurrent(Alert alert, Displayable nextDisplayable) {
    if (alert == null || nextDisplayable == null) throw new NullPointerException();
    // Targeting an Alert could leave a chain of Alerts returning to Alerts, so this is rejected.
    if (nextDisplayable instanceof Alert) throw new IllegalArgumentException();
    alert.setReturnTo(nextDisplayable);
    current = alert;
  }

  /** The Displayable the host should render this frame. */
  public Displayable getCurrent() {
    return current;
  }

  /** Dismiss {@code alert}, returning the user to the Displayable it interrupted. */
  public synchronized void dismiss(Alert alert) {
    // A stale dismiss for an Alert that is no longer shown, or one with no target, leaves the
    // display unchanged.
    if (current == alert && alert.returnTo() != null) {
      current = alert.returnTo();
    }
  }
}
