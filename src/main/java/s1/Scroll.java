package s1;

/**
 * Scroll state of a list or panel.
 */
public class Scroll {
    public int cmy;
    public int itemHeight;
    public int xPos;
    public int yPos;

    public void clear() {
        throw new UnsupportedOperationException("[screen]");
    }

    public void moveTo(int value) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void setStyle(int alertLineCount, int value1, int popupX, int value2, int popupWidth, int value3, boolean flag, int value4) {
        throw new UnsupportedOperationException("[screen]");
    }

    public ScrollResult updateScroll() {
        throw new UnsupportedOperationException("[screen]");
    }
}
