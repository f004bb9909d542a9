package s1;

/**
 * Remembers which automation ran before a disconnect and restarts it once the
 * character is back in a map.
 */
public class AutoReconnectSnapshot {
    /** The class the main quest last started with (1..6), 0 for none. */
    private static volatile int mainQuestClassId;
    /** The character whose main quest ran at the drop; null when nothing is pending. */
    private static volatile String pendingCharacter;

    /** At a drop: remembers the running main quest of {@code me}, if any, for the return. */
    static void capture(Char me) {
        // Nothing is remembered unless the main quest is running at the drop.
        if (me == null || me.cName == null || !AutoTaskMain.getInstance().isActive()) {
            return;
        }
        // A class recorded when the quest started is kept; the character's own class only fills a
        // missing one.
        if (mainQuestClassId < 1 && me.nClass != null) {
            mainQuestClassId = me.nClass.classId;
        }
        pendingCharacter = me.cName;
    }

    static boolean isPending() {
        return pendingCharacter != null;
    }

    public static void clear() {
        pendingCharacter = null;
        mainQuestClassId = 0;
    }

    /** Restarts the remembered main quest when {@code me} is the character it ran for, once. */
    public static void rearmIfPending(Char me) {
        String name = pendingCharacter;
        // A different character coming back leaves the snapshot pending for the right one.
        if (name == null || !name.equals(me.cName)) {
            return;
        }
        // Cleared before the restart, so one drop restarts the quest at most once.
        pendingCharacter = null;
        // A quest that kept running through the drop needs no restart.
        if (ReconnectPolicy.shouldRearm(true, HostControlBridge.inGame())
                && !AutoTaskMain.getInstance().isActive() && mainQuestClassId >= 1) {
            // The restart also needs a recorded class; 0 means none was ever set.
            AutoTaskMain.getInstance().start(mainQuestClassId);
        }
    }

    public static void recordMainQuestClassId(int effectiveClassId) {
        mainQuestClassId = effectiveClassId;
    }

    public static int savedMainQuestClassId() {
        return mainQuestClassId;
    }
}
