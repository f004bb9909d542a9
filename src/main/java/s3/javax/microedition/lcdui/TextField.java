package s3.javax.microedition.lcdui;

/**
 * MIDP editable text field {@link Item} backed by a {@link TextContent} model
 * (string clipped to {@code maxSize}; constraints stored and returned, not enforced).
 */
public class TextField extends Item {

    public static final int ANY = 0x0000;
    public static final int EMAILADDR = 0x0001;
    public static final int NUMERIC = 0x0002;
    public static final int PHONENUMBER = 0x0003;
    public static final int URL = 0x0004;
    public static final int DECIMAL = 0x0005;
    /** Masks the displayed text. */
    public static final int PASSWORD = 0x10000;
    /** Mask for the base constraint (excludes the modifier flags). */
    public static final int CONSTRAINT_MASK = 0xFFFF;

    private final TextContent content;

    /**
     * Constraints are kept but not enforced. Text longer than maxSize is silently truncated.
     */
    public TextField(String label, String text, int maxSize, int constraints) {
        super(label);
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

    public int setMaxSize(int maxSize) {
        return content.setMaxSize(maxSize);
    }

    public int size() {
        return content.getString().length();
    }
}
