package s1;

/**
 * Clan panel actions on the game screen.
 */
public class ClanActions {
    /** The member on the selected row of the clan's member list; null when no row is selected. */
    public static Member getSelectedMember() {
        // Also null when the list is missing or the row index is past its end.
        if (GameScr.vClan == null || GameScr.indexRow < 0 || GameScr.indexRow >= GameScr.vClan.size()) {
            return null;
        }
        return (Member) GameScr.vClan.elementAt(GameScr.indexRow);
    }
}
