package s1;

/**
 * Base of the modal dialogs drawn over a screen. While a dialog is {@code
 * GameCanvas.currentDialog} it takes the keys and the pointer: the soft-left key, fire (or Enter)
 * and the soft-right key run its left, center and right commands, as a click on their buttons
 * does. The helpers draw the box in the middle of the screen and the row of buttons under it.
 */
public abstract class Dialog {
    /** Width of one command button and height of the button row. */
    static final int BUTTON_W = 64;
    static final int BUTTON_H = 20;

    /** A typed key code; the dialogs with a text field take it there. */
    public void keyPress(int value) {
    }

    public abstract void paint(mGraphics gr);

    public abstract void update();

    /** Draws a box of {@code w × h} in the middle of the screen and returns its top. */
    static int paintBox(mGraphics g, int w, int h) {
        // The box is centred on the screen; a box wider than the screen starts at a negative x.
        int x = (GameCanvas.screenWidth - w) / 2;
        int y = (GameCanvas.screenHeight - h) / 2;
        g.setColor(0x2A2118);
        // This draws a 2-pixel frame outside the box: with w = 100, it fills 104 pixels from x -
        // 2.
        g.fillRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(0x5A4630);
        g.fillRect(x, y, w, h);
        g.setColor(0xD8B070);
        // The width and height are w - 1 and h - 1 so the outline stays inside the w × h area.
        g.drawRect(x, y, w - 1, h - 1);
        return y;
    }

    /** Draws the buttons of the three commands on the row at {@code y}. */
    static void paintCommands(mGraphics g, Command1 left, Command1 center, Command1 right, int y) {
        for (int slot = 0; slot < 3; slot++) {
            Command1 c = slot == 0 ? left : slot == 1 ? center : right;
            // A command without a caption gets no button, yet its key in updateCommands still runs
            // it.
            if (c == null || c.caption == null || c.caption.isEmpty()) {
                continue;
            }
            int x = buttonX(slot);
            g.setColor(0x1B2230);
            g.fillRect(x, y, BUTTON_W, BUTTON_H);
            g.setColor(0xD8B070);
            g.drawRect(x, y, BUTTON_W - 1, BUTTON_H - 1);
            mFont.tahoma_7b_white.drawString(g, c.caption, x + BUTTON_W / 2,
                    y + (BUTTON_H - mFont.tahoma_7b_white.getHeight()) / 2, 2);
        }
    }

    /**
     * Runs the command whose key was pressed or whose button (on the row at {@code y}) was clicked
     * this frame; true when one ran.
     */
    static boolean updateCommands(Command1 left, Command1 center, Command1 right, int y) {
        for (int slot = 0; slot < 3; slot++) {
            Command1 c = slot == 0 ? left : slot == 1 ? center : right;
            int key = slot == 0 ? GameCanvas.KEY_SOFT_LEFT : slot == 1 ? GameCanvas.KEY_FIRE
                    : GameCanvas.KEY_SOFT_RIGHT;
            if (c == null) {
                continue;
            }
            // Clicks count only on buttons paintCommands draws, while keys need only a non-null
            // command.
            boolean clicked = GameCanvas.isPointerClick && c.caption != null && !c.caption.isEmpty()
                    && GameCanvas.isPointerInRect(buttonX(slot), y, BUTTON_W, BUTTON_H);
            if (GameCanvas.keyPressed[key] || clicked) {
                // The keys and the click are cleared so the same input reaches nothing else this
                // frame.
                GameCanvas.clearKeyPressed();
                GameCanvas.isPointerClick = false;
                c.performAction();
                // At most one command runs per call, with left taking precedence over center and
                // center over right.
                return true;
            }
        }
        return false;
    }

    private static int buttonX(int slot) {
        int mid = GameCanvas.screenWidth / 2;
        // With screenWidth 240 and mid 120, the buttons start at 18, 88 and 158, with 6-pixel gaps
        // between them.
        return slot == 0 ? mid - BUTTON_W * 3 / 2 - 6 : slot == 1 ? mid - BUTTON_W / 2 : mid + BUTTON_W / 2 + 6;
    }
}
