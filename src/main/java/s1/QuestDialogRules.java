package s1;

/** How quest dialog texts are compared. */
public final class QuestDialogRules {
    private QuestDialogRules() {}

    /** The comparable form of a dialog text; null for null. */
    public static String normalize(String text) {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
