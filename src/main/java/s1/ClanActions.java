package s1;

/**
 * Clan panel actions on the game screen.
 */
public class ClanActions {
    public static Member getSelectedMember() {
        throw new UnsupportedOperationException("[screen]");
    }
}
