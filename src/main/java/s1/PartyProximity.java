package s1;

/** Whether the party members are near the player. */
public final class PartyProximity {
    private PartyProximity() {}

    /** Per-axis distance within which a member counts as near. */
    private static final int NEAR_PX = 300;

    /** True when every other party member stands in this map within {@link #NEAR_PX}; true solo. */
    public static boolean membersNearby() {
        Char me = Char.getMyChar();
        MyVector party = GameScr.vParty;
        if (me == null || party == null) return true;
        for (int i = 0; i < party.size(); i++) {
            Party p = (Party) party.elementAt(i);
            // Null entries and the player's own entry are skipped, so a party of one yields true.
            if (p == null || p.charId == me.charID) continue;
            // A member not listed in this map is not near.
            Char c = EntityRegistry.findChar(p.charId);
            // The check is per axis, not a radius, so a member 300 px off on both axes still
            // counts as near.
            if (c == null || Math.abs(c.cx - me.cx) > NEAR_PX || Math.abs(c.cy - me.cy) > NEAR_PX) {
                return false;
            }
        }
        return true;
    }
}
