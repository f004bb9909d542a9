package s1.javax.microedition.lcdui;

/**
 * The constants follow the MIDP constraint layout. Get and set pass through to TextContent, which
 * only limits length and does not filter the text.
 */
public class TextField extends Item {
    // Constraint modes occupy the low 16 bits; masked by CONSTRAINT_MASK
    public static final int ANY = 0;
    public static final int EMAILADDR = 1;
    public static final int NUMERIC = 2;
    public static final int PHONENUMBER = 3;
    public static final int URL = 4;
    public static final int DECIMAL = 5;
    // Modifier bit outside the mode bits: mask the text for password entry
    public static final int PASSWORD = 0x10000;
    // Extracts the constraint mode (low 16 bits) from the input-constraints int
    public static final int CONSTRAINT_MASK = 0xFFFF;

    private final TextContent content;

    public TextField(String label, String text, int maxSize, int inputConstraints) {
        super(label);
        this.content = new TextContent(text, maxSize, inputConstraints);
    }

    public String getString() {
        return content.getString();
    }

    public void setString(String s) {
        content.setString(s);
    }

    public int getConstraints() {
        return content.getConstraints();
    }

    public void setConstraints(int inputConstraints) {
        content.setConstraints(inputConstraints);
    }

    public int getMaxSize() {
        return content.getMaxSize();
    }

    public int setMaxSize(int maxSize) {
        // The result is at least 1, and the current text is cut to it.
        return content.setMaxSize(maxSize);
    }

    // Character count of the content
    public int size() {
        // The length counts UTF-16 chars, not code points.
        return content.getString().length();
    }
}
