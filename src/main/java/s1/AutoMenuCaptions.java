package s1;

/** The captions of an opened NPC menu, at most 16. */
public final class AutoMenuCaptions {
    public final String[] captions = new String[16];
    public int count;

    /** Index of the one caption that matches {@code expected}; -1 when none or several match. */
    public int indexOfUniqueMatch(String expected) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
