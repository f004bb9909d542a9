package s1;

/**
 * Base of the modal dialogs drawn over a screen.
 */
public class Dialog {
    public void keyPress(int value) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void paint(mGraphics gr) {
        throw new UnsupportedOperationException("[screen]");
    }

    public void update() {
        throw new UnsupportedOperationException("[screen]");
    }
}
