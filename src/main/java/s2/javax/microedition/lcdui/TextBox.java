package s2.javax.microedition.lcdui;

/** MIDP {@code TextBox}: a {@link Screen} holding a single text value, whose
 * value, capacity and input constraints live in a {@link TextContent}. */
public class TextBox extends Screen {

    /** {@code TextField.ANY} constraint (MIDP spec). */
    public static final int ANY = 0x0000;
    /** {@code TextField.NUMERIC} constraint (MIDP spec). */
    public static final int NUMERIC = 0x0002;
    /** MIDP {@code TextField.PASSWORD} constraint flag. */
    public static final int PASSWORD = 0x10000;

    /** The text value, capacity and constraints. */
    private final TextContent content;

    public TextBox(String title, String text, int maxSize, int constraints) {
        super(title);
        // A null text becomes empty. A maxSize below 1 is raised to 1. The text is truncated to
        // maxSize.
        this.content = new TextContent(text, maxSize, constraints);
    }

    public String getString() {
        return content.getString();
    }

    public void setString(String text) {
        content.setString(text);
    }

    public int getConstraints() {
        return content.getConstraints();
    }

    public void setConstraints(int constraints) {
        content.setConstraints(constraints);
    }

    public int getMaxSize() {
        return content.getMaxSize();
    }

    /** @return the resulting capacity (shrinking truncates the current value,
     * per MIDP {@code TextBox.setMaxSize} semantics). */
    public int setMaxSize(int maxSize) {
        // The value returned may differ from the request, because 0 or a negative size is clamped
        // to 1.
        return content.setMaxSize(maxSize);
    }

    public int size() {
        // This counts chars, matching the capacity used by maxSize.
        return content.getString().length();
    }
}
