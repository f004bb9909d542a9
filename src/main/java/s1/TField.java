package s1;

/**
 * A text input field.
 */
public class TField {
    public static boolean h;

    public int b;
    public Command1 cmdClear;
    public int d;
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

    public void setInputType(int value) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void setMaxLength(int value) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void setText(String player) {
        throw new UnsupportedOperationException("[screen]");
    }
}
