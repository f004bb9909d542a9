package s1;

/**
 * Remembers which automation ran before a disconnect and restarts it once the
 * character is back in a map.
 */
public class AutoReconnectSnapshot {
    public static void clear() {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static void rearmIfPending(Char me) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static void recordMainQuestClassId(int effectiveClassId) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static int savedMainQuestClassId() {
        throw new UnsupportedOperationException("[bridges]");
    }
}
