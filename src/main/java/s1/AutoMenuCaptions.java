package s1;

/** The captions of an opened NPC menu, at most 16. */
public final class AutoMenuCaptions {
    public final String[] captions = new String[16];
    public int count;

    /** Index of the one caption that matches {@code expected}; -1 when none or several match. */
    public int indexOfUniqueMatch(String expected) {
        // normalize may yield null for the expected text; then nothing can match and -1 is
        // returned.
        String wanted = QuestDialogRules.normalize(expected);
        if (wanted == null) return -1;
        int found = -1;
        // Only the first count slots are read; slots past count may hold captions of an earlier
        // menu.
        for (int i = 0; i < count; i++) {
            if (!wanted.equals(QuestDialogRules.normalize(captions[i]))) continue;
            // A second match makes the choice ambiguous.
            if (found >= 0) return -1;
            found = i;
        }
        return found;
    }
}
