package s1;

/**
 * Mediates party chat and the party-nearby lookup. The leader check is a case-sensitive
 * match of the own character name against {@code NSOT_MOB.leaderName}; the nearby-party
 * scan is the static engine helper {@code PartyProximity.membersNearby()}.
 */
public final class LiveAutoGroup implements AutoGroup {

    @Override
    public boolean isLeader() {
        // Exact, case-sensitive comparison: a leader name differing only in letter case does not
        // count as this character.
        return Char.getMyChar().cName.equals(NSOT_MOB.leaderName);
    }

    @Override
    public boolean membersNearby() {
        return PartyProximity.membersNearby();
    }

    @Override
    public void broadcast(String text) {
        // The text is sent as given through the current session.
        SocialRequests.chatParty(Session_ME.getInstance(), text);
    }
}
