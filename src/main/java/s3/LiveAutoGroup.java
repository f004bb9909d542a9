/*
 * Answers party questions: leadership by exact, case-sensitive name match, plus nearby members and
 * party chat.
 */
package s3;

/** Live {@link AutoGroup}. */
public final class LiveAutoGroup implements AutoGroup {

    /** isLeader. */
    @Override
    public boolean isLeader() {
        return Char.getMyChar().cName.equals(NSOT_MOB.leaderName);
    }

    /** membersNearby. */
    @Override
    public boolean membersNearby() {
        return PartyTracker.hasNearbyMembers();
    }

    /** broadcast. */
    @Override
    public void broadcast(String text) {
        SocialRequests.chatParty(Session_ME.getInstance(), text);
    }
}
