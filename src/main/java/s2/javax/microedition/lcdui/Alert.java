package s2.javax.microedition.lcdui;

/**
 * MIDP's Alert: a titled message screen that returns to the Displayable it interrupted when
 * dismissed.
 */
public class Alert extends Screen {

  /** The alert stays until the user dismisses it. */
  public static final int FOREVER = -2;

  private final AlertType type;
  private String message;
  /**
   * Timeout is stored and returned as given; this class itself never closes the Alert when it runs
   * out.
   */
  private int timeout = FOREVER;
  private Displayable returnTo;

  public Alert(String title) {
    this(title, null, null, null);
  }

  /**
   * The image argument is not kept; title and text may be null, as the one-argument constructor
   * passes.
   */
  public Alert(String title, String alertText, Image image, AlertType type) {
    super(title);
    this.message = alertText;
    this.type = type;
  }

  public String getString() {
    return message;
  }

  public void setString(String alertText) {
    this.message = alertText;
  }

  public AlertType getType() {
    return type;
  }

  public int getDefaultTimeout() {
    // Always FOREVER, whatever setTimeout has stored.
    return FOREVER;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int millis) {
    this.timeout = millis;
  }

  /**
   * Without a command listener, any command dismisses the Alert; with one, the command is delivered
   * to it as usual.
   */
  @Override
  public void fireCommand(Command cmd) {
    // Dismissal goes through Display so that the Alert is replaced only while it is still current.
    if (listener == null) {
      Display.getDisplay(null).dismiss(this);
    } else {
      super.fireCommand(cmd);
    }
  }

  /** The Displayable this Alert returns to when dismissed (set by {@link Display#setCurrent}). */
  Displayable returnTo() {
    return returnTo;
  }

  void setReturnTo(Displayable d) {
    this.returnTo = d;
  }
}
