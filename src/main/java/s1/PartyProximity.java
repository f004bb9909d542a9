package s1;

/** Whether the party members are near the player. */
public final class PartyProximity {
    private PartyProximity() {}

    public static boolean membersNearby() {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
