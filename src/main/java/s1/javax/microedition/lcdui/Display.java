package s1.javax.microedition.lcdui;

import s1.javax.microedition.midlet.MIDlet;

public final class Display {
    private static final Display INSTANCE = new Display();

    /** Volatile because it is read without locking (getCurrent) while the
     *  synchronized setters may be writing it from another thread. */
    private volatile Displayable current;

    private Display() {}

    /**
     * The midlet argument is ignored; every caller shares one Display, so null is accepted.
     */
    public static Display getDisplay(MIDlet midlet) {
        return INSTANCE;
    }

    /**
     * Set the current Displayable. When {@code next} is an Alert, the
     * "return-to" pointer is captured from whatever was current before
     * (or the previous Alert's return-to, for stacked Alerts) so that
     * dismissing the Alert knows where to go. Synchronized so the pair
     * (current, return-to) lands atomically against dismiss.
     */
    public synchronized void setCurrent(Displayable next) {
        // A null argument leaves the current screen unchanged rather than clearing it.
        if (next == null) return;
        if (next instanceof Alert) {
            // Stacking Alerts inherits the lower Alert's return-to, so dismissing any of them
            // skips past all Alerts to the first non-Alert screen.
            Displayable under = (current instanceof Alert) ? ((Alert) current).returnTo() : current;
            ((Alert) next).setReturnTo(under);
        }
        current = next;
    }

    /**
     * Set {@code alert} as current with {@code next} as the dismiss
     * fallback. {@code next} must not itself be an Alert. Throws
     * NullPointerException if either argument is null.
     */
    public synchronized void setCurrent(Alert alert, Displayable next) {
        if (alert == null || next == null) {
            throw new NullPointerException();
        }
        if (next instanceof Alert) {
            throw new IllegalArgumentException();
        }
        alert.setReturnTo(next);
        current = alert;
    }

    public Displayable getCurrent() {
        return current;
    }

    /**
     * Dismiss path: called when a command fires on an Alert that has no
     * listener. No-op if that Alert is no longer current or has no
     * return-to screen.
     */
    public synchronized void dismiss(Alert alert) {
        // Compared by identity, so a dismiss for an Alert already replaced does nothing.
        if (current == alert && alert.returnTo() != null) {
            current = alert.returnTo();
        }
    }
}
