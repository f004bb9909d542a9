package s1;

/**
 * Runs the automation jobs: one base job (main-quest farming, anchor hunt, PvP) plus the
 * overlay jobs that preempt it when due, the host hold and stop gate, and the standalone modes
 * (remote revive, lucky flip) that suspend both.
 */
public final class AutoScheduler {
    private AutoScheduler() {}

    public static void setBase(AutoJob job) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void clearBase() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean hasBase() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static int baseJobId() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** An overlay job is running or the character is returning from one. */
    public static boolean isBusy() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static int currentJobId() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Leaves {@code job} now when it is the one running. */
    public static void cancelIfCurrent(AutoJob job) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Host STOP_AUTO: stops the jobs and gates automatic starts. */
    public static void stopAll() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Lifts only the host stop gate. */
    public static void clearHostStop() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean isHostHeld() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Freezes base and overlays for the host; false when a standalone mode refuses. */
    public static boolean hostHold(int mode, boolean pause, AutoWorld world, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean hostRelease(AutoWorld world, long now, boolean atSavedPoint, AutoJob restart) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** The held {@link ManualOverrideMode}. */
    public static int manualOverride() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static ResumePoint resumePoint() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean isReturning() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static boolean isStandalone() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void preemptForStandaloneMode(AutoWorld world, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    public static void resumeFromStandaloneMode(AutoWorld world, long now) {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** The current base leaves because a manual owner takes over. */
    public static void preemptBaseForManualOwner() {
        throw new UnsupportedOperationException("[auto-core]");
    }

    /** Clears everything on logout. */
    public static void resetAccountState() {
        throw new UnsupportedOperationException("[auto-core]");
    }
}
