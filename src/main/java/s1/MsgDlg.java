package s1;

/**
 * The message dialog with up to three commands. A wait dialog ({@link #isWait}) has none and only
 * its text; the answer it waits for closes it.
 */
public class MsgDlg extends Dialog {
    private static final int WIDTH = 220;

    public Command1 center;
    public boolean isWait;
    public Command1 left;
    public Command1 right;

    private String info = "";
    private String[] lines = new String[0];

    /** Shows {@code text} with the three commands (each may be null); not a wait dialog. */
    public void setInfo(String text, Command1 left, Command1 center, Command1 right) {
        this.info = text == null ? "" : text;
        this.left = left;
        this.center = center;
        this.right = right;
        // setInfo always clears the wait state. A wait dialog has to set isWait after calling it.
        this.isWait = false;
        // The text is split once, here, at WIDTH - 20 = 200 px. The split lines are what paint and
        // the box height use.
        this.lines = mFont.tahoma_7_white.splitFontArray(info, WIDTH - 20);
    }

    /** The text shown. */
    public String text() {
        return info;
    }

    @Override
    public void update() {
        // A wait dialog has no commands, so it takes no input here.
        if (!isWait) {
            updateCommands(left, center, right, buttonsY());
        }
    }

    @Override
    public void paint(mGraphics g) {
        Res.resetTrans(g);
        int top = paintBox(g, WIDTH, boxHeight());
        int lineH = mFont.tahoma_7_white.getHeight() + 2;
        for (int i = 0; i < lines.length; i++) {
            mFont.tahoma_7_white.drawString(g, lines[i], GameCanvas.screenWidth / 2, top + 10 + i * lineH, 2);
        }
        if (isWait) {
            // Three dots stepping with the clock show the wait is alive.
            String dots = ".".repeat(1 + GameCanvas.gameTick / 8 % 3);
            mFont.tahoma_7_yellow.drawString(g, dots, GameCanvas.screenWidth / 2, top + 10 + lines.length * lineH, 2);
        } else {
            paintCommands(g, left, center, right, buttonsY());
        }
    }

    private int boxHeight() {
        // 20 px above the text, one row per line, and 10 px below it.
        return 20 + lines.length * (mFont.tahoma_7_white.getHeight() + 2) + 10;
    }

    private int buttonsY() {
        // Assuming the box is centred vertically, this places the buttons 6 px below its bottom
        // edge.
        return (GameCanvas.screenHeight + boxHeight()) / 2 + 6;
    }
}
