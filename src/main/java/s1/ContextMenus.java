package s1;

/**
 * Context menus and the default soft-key commands of the game screen.
 */
public class ContextMenus {
    public static void restoreDefaultCommands(GameScr screen) {
        throw new UnsupportedOperationException("[screen]");
    }
}
