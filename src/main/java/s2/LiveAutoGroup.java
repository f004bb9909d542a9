package s2;

/**
 * Binds the group/party-gated automation helpers to the live client: party leadership, party
 * co-presence and the broadcast chat message.
 *
 * <ul>
 *   <li><b>Leadership</b> — the local character is the leader exactly when the party leader
 *       name equals their own character name.</li>
 *   <li><b>Co-presence</b> — {@link PartyScan#membersNear()} reports whether party members are
 *       nearby.</li>
 *   <li><b>Broadcast</b> — {@link SocialRequests#chatParty} sends the text to the party chat.</li>
 * </ul>
 */
public final class LiveAutoGroup implements AutoGroup {

    public LiveAutoGroup() {
    }

    @Override
    public boolean isLeader() {
        // Compares by name only. A null partyLeaderName gives false.
        return Char.getMyChar().cName.equals(NSOT_MOB.partyLeaderName);
    }

    @Override
    public boolean membersNearby() {
        return PartyScan.membersNear();
    }

    @Override
    public void broadcast(String text) {
        // Sends the text through the shared session as party chat.
        SocialRequests.chatParty(Session_ME.getInstance(), text);
    }
}
