/*
 * J2ME-style alert screen holding a title, a message, a type and a stored timeout. Display records
 * which screen lies beneath it, and a command fired with no listener set dismisses the alert back
 * to that screen.
 */
package s3.javax.microedition.lcdui;

/**
 * J2ME alert with type, message and timeout; the image argument is ignored.
 */
public class Alert extends Screen {

    public static final int FOREVER = -2;

    private final AlertType type;
    private int timeout = FOREVER;
    private String message;
    /**
     * Screen to restore on dismiss. Display.setCurrent sets it, and it may be null.
     */
    private Displayable returnTo;

    public Alert(String title) {
        this(title, null, null, null);
    }

    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        super(title);
        this.message = alertText;
        this.type = alertType;
    }

    public String getString() {
        return message;
    }

    public void setString(String alertText) {
        message = alertText;
    }

    public AlertType getType() {
        return type;
    }

    public int getDefaultTimeout() {
        return FOREVER;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int milliseconds) {
        // Stored only; this host never auto-dismisses an alert.
        timeout = milliseconds;
    }

    @Override
    public void fireCommand(Command c) {
        // With no listener, any command closes the alert through the single shared Display
        // instance.
        if (listener == null) {
            Display.getDisplay(null).dismiss(this);
        } else {
            super.fireCommand(c);
        }
    }

    Displayable returnTo() {
        return returnTo;
    }

    void setReturnTo(Displayable d) {
        returnTo = d;
    }
}
