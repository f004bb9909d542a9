/*
 * Party actions that each send one request over the shared session. moveMember, changeLeader and
 * requestJoinSelectedParty read GameScr.indexRow as the chosen row, so the list must set it before
 * the call.
 */
package s2;

public final class PartyActions {
    private PartyActions() { }

    public static void createParty() {
        SocialRequests.createParty(Session_ME.getInstance());
    }

    /**
     * The row resets before the request so the party list starts at the top.
     */
    public static void openFindParty() {
        GameScr.indexRow = 0;
        SocialRequests.openFindParty(Session_ME.getInstance());
    }

    public static void requestJoinSelectedParty() {
        // Bounds-checked because indexRow may be stale after vPtMap changes; an out-of-range row
        // or null entry sends nothing.
        if (GameScr.indexRow >= 0 && GameScr.indexRow < GameScr.vPtMap.size()) {
            Party party = (Party) GameScr.vPtMap.elementAt(GameScr.indexRow);
            if (party != null) {
                SocialRequests.pleaseInputParty(Session_ME.getInstance(), party.name);
            }
        }
    }

    public static void leaveParty() {
        SocialRequests.outParty(Session_ME.getInstance());
    }

    public static void lockParty() {
        SocialRequests.lockParty(Session_ME.getInstance(), true);
    }

    public static void unlockParty() {
        SocialRequests.lockParty(Session_ME.getInstance(), false);
    }

    /**
     * input must be a String naming the player, or the cast throws.
     */
    public static void invitePlayer(Object input) {
        String name = (String) input;
        SocialRequests.addParty(Session_ME.getInstance(), name);
    }

    public static void moveMember() {
        WorldRequests.moveMember(Session_ME.getInstance(), GameScr.indexRow);
    }

    public static void changeLeader() {
        ResourceRequests.changeTeamLeader(Session_ME.getInstance(), GameScr.indexRow);
    }
}
