package s1;

/**
 * Routes a numbered game action (menu and command ids) raised on the game screen.
 */
public class ActionRouter {
    public static void performAction(GameScr gameScr, int value, Object data) {
        throw new UnsupportedOperationException("[screen]");
    }
}
