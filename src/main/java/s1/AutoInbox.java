package s1;

/**
 * Server texts addressed to the automation jobs (NPC replies, party beacons, notices). The
 * network thread pushes, the game thread polls.
 */
public final class AutoInbox {
    private AutoInbox() {}

    /** At most this many entries wait; a push into a full inbox drops the oldest. */
    private static final int CAPACITY = 32;

    /**
     * Parallel arrays: one slot index holds all three fields of an entry.
     */
    private static final int[] opcodes = new int[CAPACITY];
    private static final int[] npcIds = new int[CAPACITY];
    private static final String[] texts = new String[CAPACITY];
    /** Index of the oldest entry and the number waiting. */
    private static int head;
    private static int size;

    public static synchronized void push(int opcode, int npcId, String text) {
        if (size == CAPACITY) {
            // Nobody polled for a while; the oldest text is the least useful one.
            head = (head + 1) % CAPACITY;
            size--;
        }
        // Example: head 30 and size 5 give slot 35 % 32 = 3, wrapping to the front.
        int at = (head + size) % CAPACITY;
        opcodes[at] = opcode;
        npcIds[at] = npcId;
        texts[at] = text;
        size++;
    }

    /** Moves the oldest entry into {@code out}; false when the inbox is empty. */
    public static synchronized boolean poll(AutoInboxEntry out) {
        if (size == 0) return false;
        out.opcode = opcodes[head];
        out.npcId = npcIds[head];
        out.text = texts[head];
        // Drops the ring's reference to a text once it has been handed out.
        texts[head] = null;
        head = (head + 1) % CAPACITY;
        size--;
        return true;
    }

    public static synchronized void clear() {
        // Only texts need clearing; the int slots are always written before they are read again.
        for (int i = 0; i < CAPACITY; i++) texts[i] = null;
        head = 0;
        size = 0;
    }
}
