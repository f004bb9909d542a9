package s3.javax.microedition.lcdui;

/**
 * Shared text model for {@link TextField} / {@link TextBox}: a string clipped to
 * a max length, with constraints stored but not interpreted.
 */
final class TextContent {

    private String text;
    private int maxSize;
    private int constraints;

    TextContent(String text, int maxSize, int constraints) {
        // A max size of zero or less is raised to 1, so the clipping in setString always has a
        // positive bound.
        this.maxSize = Math.max(1, maxSize);
        this.constraints = constraints;
        setString(text);
    }

    String getString() {
        return text;
    }

    void setString(String value) {
        // Null is stored as the empty string, so getString never returns null.
        String v = value == null ? "" : value;
        text = v.length() > maxSize ? v.substring(0, maxSize) : v;
    }

    int getMaxSize() {
        return maxSize;
    }

    int setMaxSize(int size) {
        maxSize = Math.max(1, size);
        setString(text); // re-clip the existing content to the new budget
        return maxSize;
    }

    int getConstraints() {
        return constraints;
    }

    void setConstraints(int value) {
        constraints = value;
    }
}
