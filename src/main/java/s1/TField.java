package s1;

/**
 * A text input field.
 */
public class TField {
    public static boolean h;

    public Command1 cmdClear;
    public int height;
    public boolean isFocus;
    public String j;
    public int width;
    public int x;
    public int y;

    public void activate() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void d() {
        throw new UnsupportedOperationException("[screen]");
    }

    public String getText() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void keyPress(int keyCode) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void paintFlat(mGraphics g, int value1, int value2, int border) {
        throw new UnsupportedOperationException("[screen]");
    }

    /** The kind of text taken: callers use 1 for a price, 2 for a password, 3 for a user name. */
    private int inputType;

    public void setInputType(int value) {
        inputType = value;
    }

    public void setMaxLength(int value) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void setText(String player) {
        throw new UnsupportedOperationException("[screen]");
    }
}
