package s1;

/**
 * The small information and "please wait" box of the game screen.
 */
public class InfoDlg {
    public int a;
    public int b;

    public static void hide() {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void showWait() {
        throw new UnsupportedOperationException("[screen]");
    }
}
