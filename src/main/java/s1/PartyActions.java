/*
 * Forwards party actions over the shared Session_ME instance to SocialRequests, WorldRequests or
 * ResourceRequests. moveMember and changeLeader pass GameScr.indexRow as the chosen row.
 */
package s1;

public final class PartyActions {
    private PartyActions() {}

    public static void createParty() {
        SocialRequests.createParty(Session_ME.getInstance());
    }

    public static void openFindParty() {
        // Resets the selection to row 0 before the list is requested.
        GameScr.indexRow = 0;
        SocialRequests.openFindParty(Session_ME.getInstance());
    }

    public static void requestJoinSelectedParty() {
        // An out-of-range row or a null entry sends nothing. The join request names the party by
        // its name field.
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

    public static void invitePlayer(Object target) {
        // target must be a String or null; any other type throws ClassCastException.
        String name = (String) target;
        SocialRequests.addParty(Session_ME.getInstance(), name);
    }

    public static void moveMember() {
        WorldRequests.moveMember(Session_ME.getInstance(), GameScr.indexRow);
    }

    public static void changeLeader() {
        ResourceRequests.changeTeamLeader(Session_ME.getInstance(), GameScr.indexRow);
    }
}
