/*
 * Shows a two-field input dialog with two commands. show() clears both fields, focuses the first
 * and makes the dialog current. Each update advances both fields, swaps focus on key 2 or 8 or on
 * a click inside a field, and places the commands. paint() draws the title and the labelled fields
 * and also sets each field's bounds, which the next update's click test relies on.
 */
package s1;

/**
 * A dialog with two text inputs under a title, each with its label. Up and down move the focus
 * between them; the typed keys go to the focused one.
 */
public class Input2Dlg extends Dialog {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 84;

    private final TField first = new TField();
    private final TField second = new TField();
    private String label1 = "";
    private String label2 = "";
    private String title = "";
    private Command1 left;
    private Command1 right;

    public void setLabels(String text1, String text2) {
        label1 = text1;
        label2 = text2;
    }

    /**
     * Opens the dialog with both fields empty, of the given kinds ({@link TField#setInputType}),
     * the focus on the first, and the two commands on the left and right keys.
     */
    public void show(String text, Command1 command1, Command1 command2, int type1, int type2) {
        title = text;
        left = command1;
        right = command2;
        first.setText("");
        second.setText("");
        first.setInputType(type1);
        second.setInputType(type2);
        first.activate();
        second.isFocus = false;
        GameCanvas.clearKeyPressed();
        GameCanvas.currentDialog = this;
    }

    /**
     * Keys go to the first field only while it has focus; otherwise they go to the second field,
     * even if neither is focused.
     */
    @Override
    public void keyPress(int value) {
        (first.isFocus ? first : second).keyPress(value);
    }

    @Override
    public void update() {
        first.d();
        second.d();
        if (GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) {
            // Either key just flips the focus, since with two fields both up and down lead to the
            // other one.
            boolean toFirst = !first.isFocus;
            first.isFocus = toFirst;
            second.isFocus = !toFirst;
            GameCanvas.clearKeyPressed();
        }
        if (GameCanvas.isPointerClick) {
            // These bounds are the ones the last paintField call set, so a click before the first
            // paint tests whatever x and y the fields already held.
            if (GameCanvas.isPointerInRect(first.x, first.y, first.width, first.height)) {
                first.activate();
                second.isFocus = false;
            } else if (GameCanvas.isPointerInRect(second.x, second.y, second.width, second.height)) {
                second.activate();
                first.isFocus = false;
            }
        }
        updateCommands(left, null, right, buttonsY());
    }

    @Override
    public void paint(mGraphics g) {
        Res.resetTrans(g);
        int top = paintBox(g, WIDTH, HEIGHT);
        int x = (GameCanvas.screenWidth - WIDTH) / 2;
        mFont.tahoma_7b_white.drawString(g, title, GameCanvas.screenWidth / 2, top + 6, 2);
        // Both fields start at the same x, past the wider label. For example, labels of 30 and 42
        // px give labelW 46 and a field width of 220-20-46 = 154.
        int labelW = Math.max(mFont.tahoma_7_white.getWidth(label1), mFont.tahoma_7_white.getWidth(label2)) + 4;
        paintField(g, first, label1, x + 10, top + 24, labelW);
        paintField(g, second, label2, x + 10, top + 50, labelW);
        paintCommands(g, left, null, right, buttonsY());
    }

    private static void paintField(mGraphics g, TField field, String label, int x, int y, int labelW) {
        mFont.tahoma_7_white.drawString(g, label, x, y + 4, 0);
        field.x = x + labelW;
        field.y = y;
        field.width = WIDTH - 20 - labelW;
        field.height = mScreen.fieldBaseHeight;
        field.paintFlat(g, field.isFocus ? 0xFFD24D : 0xD8B070, 0x141821, 1);
    }

    private static int buttonsY() {
        // On a 320 px tall screen this gives (320+84)/2+6 = 208.
        return (GameCanvas.screenHeight + HEIGHT) / 2 + 6;
    }
}
