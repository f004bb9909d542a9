package s1.javax.microedition.lcdui;

/**
 * All text state lives in TextContent, shared with TextField. The constraint bits are stored as
 * given and never used to filter the text.
 */
public class TextBox extends Screen {
    // Input constraint: accepts any character (no filtering)
    public static final int ANY = 0;
    // Input constraint: numeric digits only
    public static final int NUMERIC = 2;
    // Constraint modifier: mask the text for password entry
    public static final int PASSWORD = 0x10000;

    private final TextContent content;

    public TextBox(String title, String text, int maxSize, int inputConstraints) {
        super(title);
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

    // The effective max size may differ from the requested one (it is at least 1);
    // the actual value is returned
    public int setMaxSize(int maxSize) {
        // The current text is cut to the new limit before the effective value is returned.
        return content.setMaxSize(maxSize);
    }

    // Character count of the content
    public int size() {
        // This counts UTF-16 chars, not code points.
        return content.getString().length();
    }
}
