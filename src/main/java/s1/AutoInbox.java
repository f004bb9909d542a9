package s1;

/**
 * Server texts addressed to the automation jobs (NPC replies, party beacons, notices). The
 * network thread pushes, the game thread polls.
 */
public final class AutoInbox {
    private AutoInbox() {}

    public static void push(int opcode, int npcId, String text) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Moves the oldest entry into {@code out}; false when the inbox is empty. */
    public static boolean poll(AutoInboxEntry out) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void clear() {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
