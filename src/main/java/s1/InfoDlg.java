package s1;

/**
 * The small information and "please wait" box of the game screen. It does not take the keys: the
 * game goes on under it until the answer it waits for hides it. {@link #a}, {@link #b} are where
 * it was last drawn.
 */
public class InfoDlg {
    private static final int WIDTH = 120;
    private static final int HEIGHT = 24;

    public int a;
    public int b;

    private static String text = "";

    public static void hide() {
        GameScr.isInfoDlgShown = false;
    }

    /** Shows the wait text. */
    public static void showWait() {
        // The text is static, so every dialog shows the last text set.
        text = mResources.waitText;
        GameScr.isInfoDlgShown = true;
    }

    /** Draws the box centred near the top of the game view. */
    void paint(mGraphics g) {
        // Recomputed on every paint, so a and b follow the current size of the game view.
        a = GameScr.gW2 - WIDTH / 2;
        b = GameScr.gH / 3;
        g.setColor(0x2A2118);
        g.fillRect(a, b, WIDTH, HEIGHT);
        g.setColor(0xD8B070);
        g.drawRect(a, b, WIDTH - 1, HEIGHT - 1);
        mFont.tahoma_7_white.drawString(g, text, GameScr.gW2, b + (HEIGHT - mFont.tahoma_7_white.getHeight()) / 2, 2);
    }
}
