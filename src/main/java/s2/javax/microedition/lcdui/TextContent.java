package s2.javax.microedition.lcdui;

/** The shared text state of a {@link TextBox} or {@link TextField}: the
 * value, its capacity and its input constraints.
 *
 * <p>Capacity is in chars (MIDP {@code maxSize} counts chars).
 */
final class TextContent {

    private String text;
    private int maxSize;
    private int constraints;

    TextContent(String text, int maxSize, int constraints) {
        // Capacity is at least 1, so a maxSize of 0 or less still allows one char.
        this.maxSize = Math.max(1, maxSize);
        this.constraints = constraints;
        // This must run after maxSize is set, because setString truncates against it.
        setString(text);
    }

    String getString() {
        return text;
    }

    /** Replaces the content, truncating to capacity (MIDP setString). */
    void setString(String value) {
        String v = value == null ? "" : value;
        // For example, with maxSize 3, "hello" becomes "hel". Truncation may split a surrogate
        // pair.
        text = v.length() > maxSize ? v.substring(0, maxSize) : v;
    }

    int getMaxSize() {
        return maxSize;
    }

    /** @return the resulting capacity (a shrink truncates the content, per
     * MIDP {@code TextBox.setMaxSize}). */
    int setMaxSize(int size) {
        maxSize = Math.max(1, size);
        // Re-applying the current text truncates it to the new, smaller capacity. Growing the
        // capacity leaves the text unchanged.
        setString(text);
        return maxSize;
    }

    int getConstraints() {
        return constraints;
    }

    void setConstraints(int value) {
        // The constraints are stored as given. Neither the existing text nor the values passed in
        // are checked against them.
        constraints = value;
    }
}
