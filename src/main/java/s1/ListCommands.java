package s1;

/**
 * Command lists of the game screen panels.
 */
public class ListCommands {
    public static void setItemBagCommands(GameScr gameScr) {
        throw new UnsupportedOperationException("[screen]");
    }

    public static void setTeamCommands(GameScr screen) {
        throw new UnsupportedOperationException("[screen]");
    }
}
