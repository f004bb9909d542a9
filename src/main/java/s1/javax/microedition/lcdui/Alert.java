package s1.javax.microedition.lcdui;

/**
 * Alert - a short message screen. When it is shown through {@link Display},
 * the Displayable to return to is recorded so that firing a command with no
 * listener attached dismisses the Alert back to that screen.
 */
public class Alert extends Screen {

    /** Sentinel timeout: never auto-dismiss. */
    public static final int FOREVER = -2;

    private String message;
    private final AlertType type;
    /**
     * Defaults to FOREVER, and setTimeout stores any value unchecked; nothing here counts it down.
     */
    private int timeout = FOREVER;
    private Displayable returnTo;

    public Alert(String title) {
        this(title, null, null, null);
    }

    /**
     * The image is not stored, and alertType may be null, as the one-argument constructor passes.
     */
    public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
        super(title);
        this.message = alertText;
        this.type = alertType;
    }

    public String getString() {
        return message;
    }

    public void setString(String s) {
        this.message = s;
    }

    public AlertType getType() {
        return type;
    }

    /**
     * Always FOREVER, whatever timeout has been set.
     */
    public int getDefaultTimeout() {
        return FOREVER;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int ms) {
        this.timeout = ms;
    }

    // ----------------------------- dismiss ----------------------------

    @Override
    public void fireCommand(Command c) {
        // Firing goes through Display's singleton, so dismiss only changes the screen if this
        // Alert is still current and has a return-to set.
        if (this.listener == null) {
            // No listener: dismiss back to the recorded return screen
            Display.getDisplay(null).dismiss(this);
        } else {
            super.fireCommand(c);
        }
    }

    /** The Displayable to return to when this Alert is dismissed. Set by
     *  {@link Display#setCurrent(Alert, Displayable)} or captured by
     *  {@link Display#setCurrent(Displayable)}; if it is null, dismissing
     *  has nowhere to go and the Alert stays current. */
    Displayable returnTo() {
        return returnTo;
    }

    void setReturnTo(Displayable d) {
        this.returnTo = d;
    }
}
