package s1;

/**
 * Base of the game's screens. {@link GameCanvas} keeps one current screen and, each frame, hands
 * it the keys ({@link #updateKey()}, typed codes through {@link #keyPress(int)}), lets it move
 * ({@link #update()}) and paint ({@link #paint(mGraphics)}). The base keeps the three soft-key
 * commands: soft-left, fire and soft-right (or a click on their buttons) run {@code left},
 * {@code center} and {@code right}, and {@link #paint(mGraphics)} draws them as a bar at the
 * bottom, except {@code drawnElsewhere}, which the screen draws itself.
 */
public class mScreen {

    /** Height of a soft-key button and of a one-line text field. */
    public static int fieldBaseHeight = 20;

    public Command1 left;
    public Command1 center;
    public Command1 right;
    /** A command the screen draws in its own layout; the bar skips it but its key still works. */
    public Command1 drawnElsewhere;

    /** Makes this the current screen, with no key left pressed from the previous one. */
    public void switchToMe() {
        // Held and pressed keys are cleared first, so the key that opened this screen does not
        // also fire one of its commands on the next frame.
        GameCanvas.clearKeyHold();
        GameCanvas.clearKeyPressed();
        GameCanvas.currentScreen = this;
    }

    /** Moves the screen one frame; the base has nothing to move. */
    public void update() {
    }

    /** A typed key code (characters, backspace, enter) for the screen's text fields. */
    public void keyPress(int keyCode) {
    }

    /** Runs the soft-key commands from their keys or from a click on their buttons. */
    public void updateKey() {
        // Left wins over fire, and fire over right, so at most one command runs per frame.
        if (GameCanvas.keyPressed[GameCanvas.KEY_SOFT_LEFT] || clicked(0, left)) {
            // The press is consumed before the action runs, so a screen the action switches to
            // does not see it again.
            GameCanvas.clearKeyPressed();
            run(left);
        } else if (GameCanvas.keyPressed[GameCanvas.KEY_FIRE] || clicked(1, center)) {
            GameCanvas.clearKeyPressed();
            run(center);
        } else if (GameCanvas.keyPressed[GameCanvas.KEY_SOFT_RIGHT] || clicked(2, right)) {
            GameCanvas.clearKeyPressed();
            run(right);
        }
    }

    /** Draws the soft-key bar. */
    public void paint(mGraphics g) {
        for (int slot = 0; slot < 3; slot++) {
            Command1 c = slot == 0 ? left : slot == 1 ? center : right;
            // Same test as clicked(), so a button that is not drawn cannot be clicked either.
            if (c == null || c == drawnElsewhere || c.caption == null || c.caption.isEmpty()) {
                continue;
            }
            // With screenWidth 240 the buttons sit at x 2, 80 and 158.
            int x = buttonX(slot);
            int y = GameCanvas.screenHeight - fieldBaseHeight;
            g.setColor(0x1B2230);
            g.fillRect(x, y, BUTTON_W, fieldBaseHeight);
            g.setColor(0x2A3344);
            g.drawRect(x, y, BUTTON_W - 1, fieldBaseHeight - 1);
            // The x is the button's centre; with a font 12 high, y lands 4 below the bar's top.
            mFont.tahoma_7b_white.drawString(g, c.caption, x + BUTTON_W / 2,
                    y + (fieldBaseHeight - mFont.tahoma_7b_white.getHeight()) / 2, 2);
        }
    }

    private static final int BUTTON_W = 80;

    private static int buttonX(int slot) {
        if (slot == 0) return 2;
        if (slot == 1) return (GameCanvas.screenWidth - BUTTON_W) / 2;
        return GameCanvas.screenWidth - BUTTON_W - 2;
    }

    /** Whether this frame's click landed on the bar button of {@code slot}. */
    private boolean clicked(int slot, Command1 c) {
        return c != null && c != drawnElsewhere && c.caption != null && !c.caption.isEmpty()
                && GameCanvas.isPointerClick
                && GameCanvas.isPointerInRect(buttonX(slot), GameCanvas.screenHeight - fieldBaseHeight,
                        BUTTON_W, fieldBaseHeight);
    }

    private static void run(Command1 c) {
        // An empty slot still consumes the key but does nothing.
        if (c != null) c.performAction();
    }
}
