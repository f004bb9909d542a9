package s1;

/** The chat commands that switch the automation jobs. */
public final class AutomationActions {
    private AutomationActions() {}

    /** {@code dd}. */
    public static void startAttendance() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    /** {@code anv}. */
    public static void toggleDailyQuest() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    /** {@code att}. */
    public static void toggleTaThu() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    /** {@code attn}. */
    public static void toggleTaThuFollow() {
        throw new UnsupportedOperationException("[auto-jobs]");
    }

    /** {@code ahd [now | HH[:MM]]}; {@code arg} is the trimmed rest, "" for a bare command. */
    public static void toggleCave(String arg) {
        throw new UnsupportedOperationException("[auto-jobs]");
    }
}
