package s1.javax.microedition.lcdui;

/**
 * State shared by {@link TextBox} and {@link TextField}: the entered string, its
 * maximum size (at least 1), and the input-constraint bit mask.
 */
final class TextContent {

    private String text;
    private int maxSize;
    private int constraints;

    TextContent(String initialText, int maxSize, int constraints) {
        // A maxSize of zero or below is raised to 1.
        this.maxSize = Math.max(1, maxSize);
        this.constraints = constraints;
        // A null initial text becomes empty, and an overlong one is cut to maxSize.
        setString(initialText);
    }

    String getString() {
        return text;
    }

    void setString(String newText) {
        String value = (newText == null) ? "" : newText;
        // The cut is by UTF-16 char index, so it can split a surrogate pair.
        this.text = (value.length() > maxSize) ? value.substring(0, maxSize) : value;
    }

    int getMaxSize() {
        return maxSize;
    }

    int setMaxSize(int requested) {
        this.maxSize = Math.max(1, requested);
        // Shrinking the limit cuts the stored text, and the lost part is not restored if the limit
        // grows again.
        setString(text); // re-apply truncation to the current content
        return maxSize;
    }

    int getConstraints() {
        return constraints;
    }

    void setConstraints(int constraints) {
        // The value is stored without checking the mode or any modifier bit.
        this.constraints = constraints;
    }
}
