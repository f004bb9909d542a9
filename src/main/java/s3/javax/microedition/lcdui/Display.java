/*
 * Single shared display tracking the current screen. Alerts remember the non-alert screen beneath
 * them, so dismiss can return to it.
 */
package s3.javax.microedition.lcdui;

import s3.javax.microedition.midlet.MIDlet;

/** J2ME Display. One logical Display; screens are switched via setCurrent. */
public final class Display {

    private static final Display INSTANCE = new Display();

    private volatile Displayable current;

    private Display() {
    }

    public static Display getDisplay(MIDlet midlet) {
        return INSTANCE;
    }

    public synchronized void setCurrent(Displayable next) {
        if (next == null) {
            return;
        }
        if (next instanceof Alert) {
            // Stacking an alert on an alert inherits the lower alert's return target. Dismissing
            // then goes back to the underlying non-alert screen, not to the replaced alert.
            Displayable under = (current instanceof Alert) ? ((Alert) current).returnTo() : current;
            ((Alert) next).setReturnTo(under);
        }
        current = next;
    }

    public synchronized void setCurrent(Alert alert, Displayable nextDisplayable) {
        if (alert == null || nextDisplayable == null) {
            throw new NullPointerException();
        }
        if (nextDisplayable instanceof Alert) {
            throw new IllegalArgumentException();
        }
        alert.setReturnTo(nextDisplayable);
        current = alert;
    }

    public Displayable getCurrent() {
        return current;
    }

    public synchronized void dismiss(Alert alert) {
        // Nothing happens if the alert is no longer current, for example when another screen was
        // set in the meantime.
        if (current == alert && alert.returnTo() != null) {
            current = alert.returnTo();
        }
    }
}
