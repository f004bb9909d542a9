package s2.javax.microedition.lcdui;

/** MIDP {@code TextField}: an {@link Item} holding a text value, whose value,
 * capacity and constraints live in a {@link TextContent} (as for
 * {@link TextBox}). */
public class TextField extends Item {

    /** {@code TextField.ANY} constraint (MIDP spec). */
    public static final int ANY = 0x0000;
    /** {@code TextField.EMAILADDR} constraint (MIDP spec). */
    public static final int EMAILADDR = 0x0001;
    /** {@code TextField.NUMERIC} constraint (MIDP spec). */
    public static final int NUMERIC = 0x0002;
    /** {@code TextField.PHONENUMBER} constraint (MIDP spec). */
    public static final int PHONENUMBER = 0x0003;
    /** {@code TextField.URL} constraint (MIDP spec). */
    public static final int URL = 0x0004;
    /** {@code TextField.DECIMAL} constraint (MIDP spec). */
    public static final int DECIMAL = 0x0005;
    /** {@code TextField.PASSWORD} constraint flag (MIDP spec). */
    public static final int PASSWORD = 0x10000;
    /** The constraint class mask (MIDP spec — the low 16 bits hold the class). */
    public static final int CONSTRAINT_MASK = 0x0000FFFF;

    /** The text value, capacity and constraints — see {@link TextContent}. */
    private final TextContent content;

    public TextField(String label, String text, int maxSize, int constraints) {
        super(label);
        // The same TextContent rules apply: null becomes "", maxSize is at least 1, and the text
        // is truncated to fit.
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
        // Only the value is recorded. The current text is not checked against the new constraints.
        content.setConstraints(constraints);
    }

    public int getMaxSize() {
        return content.getMaxSize();
    }

    /** @return the resulting capacity (a shrink truncates the content, per
     * MIDP {@code TextField.setMaxSize}). */
    public int setMaxSize(int maxSize) {
        // A request of 0 or less becomes 1, so callers should use the value returned.
        return content.setMaxSize(maxSize);
    }

    public int size() {
        // This is the length in chars of the current, already truncated value.
        return content.getString().length();
    }
}
