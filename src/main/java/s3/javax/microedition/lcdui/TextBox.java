/*
 * Screen that forwards every text, constraint and size-limit call to one private TextContent,
 * which holds the string, turns null into empty and clips it to the limit.
 */
package s3.javax.microedition.lcdui;

/** MIDP long-text screen backed by a {@link TextContent}. */
public class TextBox extends Screen {

    public static final int ANY = 0x0000;
    public static final int NUMERIC = 0x0002;
    /** Masks the entered text (PASSWORD input hint). */
    public static final int PASSWORD = 0x10000;

    private final TextContent content;

    public TextBox(String title, String text, int maxSize, int constraints) {
        super(title);
        content = new TextContent(text, maxSize, constraints);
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

    /**
     * Returns the limit actually applied, never below 1; for example setMaxSize(0) yields 1 and
     * cuts "abc" to "a".
     */
    public int setMaxSize(int maxSize) {
        return content.setMaxSize(maxSize);
    }

    /**
     * Counts the clipped string, so the result never exceeds getMaxSize().
     */
    public int size() {
        return content.getString().length();
    }
}
