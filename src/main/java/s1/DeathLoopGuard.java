package s1;

/**
 * Handles deaths during an automated run: on death it triggers a revive,
 * waits until the character is loaded and back above a safe HP level, and
 * stops the run when the revive times out or the death budget is used up.
 */
public final class DeathLoopGuard {

    /**
     * Returned by step() when the caller may proceed; distinct from the 0 and 3 results.
     */
    public static final int NOT_DEAD = -1;

    private static final long REVIVE_TIMEOUT_MS = 15000L;
    /** HP percent the revived character must reach before play resumes. */
    private static final int SAFE_HP_PERCENT = 70;
    /**
     * A negative budget (such as this value) turns off the death limit in step() and
     * deathLimitReached().
     */
    public static final int UNLIMITED_DEATHS = -1;
    public static final long DEATH_LOOP_COOLDOWN_MS = 6L * 60L * 60L * 1000L;

    /** Death budget of the no-arg constructor; a negative budget means unlimited. */
    private static final int MAX_DEATHS_PER_RUN = 2;

    private final int maxDeathsPerRun;
    private boolean reviving;
    private long reviveDeadline;
    private int deathCount;
    private boolean justResumed;
    private boolean justDied;

    public DeathLoopGuard() {
        this(MAX_DEATHS_PER_RUN);
    }

    public DeathLoopGuard(int maxDeathsPerRun) {
        this.maxDeathsPerRun = maxDeathsPerRun;
    }

    public void reset() {
        reviving = false;
        deathCount = 0;
        justResumed = false;
        justDied = false;
    }

    /**
     * Polled once per guarded tick before any map/quest logic.
     *
     * @return 0 while a revive is in progress, 3 to stop the run, or
     *         NOT_DEAD when the caller may proceed.
     */
    public int step(AutoWorld world, AutoNav nav, long now) {
        // Checked first so that dying again during a revive keeps the original deadline rather
        // than starting a new one.
        if (world.dead()) {
            if (!reviving) {
                reviving = true;
                reviveDeadline = now + REVIVE_TIMEOUT_MS;
                // Counted once per death, on the tick that first sees it, since later dead ticks
                // take the reviving branch.
                deathCount++;
                justDied = true;
                world.trace("AUTO DEATH #" + deathCount
                        + " map=" + world.mapId()
                        + " hp=" + world.hpPercent()
                        + " mp=" + world.mpPercent());
                world.reviveFromDeath();
                return 0;
            }
            // The revive must finish within REVIVE_TIMEOUT_MS of the death; otherwise the run
            // stops.
            if (now >= reviveDeadline) {
                reviving = false;
                return 3;
            }
            return 0;
        }

        // The character is alive but still reviving, so the same deadline also covers the loading
        // and healing wait.
        if (reviving) {
            if (now >= reviveDeadline) {
                reviving = false;
                return 3;
            }
            // Play resumes only after loading has finished and HP is at least SAFE_HP_PERCENT.
            if (nav.isLoading()) return 0;
            if (world.hpPercent() < SAFE_HP_PERCENT) return 0;

            reviving = false;
            // The limit applies after a successful revive, so with a budget of 2 the second death
            // still revives and then stops the run.
            if (maxDeathsPerRun >= 0 && deathCount >= maxDeathsPerRun) return 3;
            justResumed = true;
        }
        return NOT_DEAD;
    }

    /**
     * Read-and-clear, so each resume is reported once; the same holds for consumeJustDied.
     */
    public boolean consumeJustResumed() {
        boolean result = justResumed;
        justResumed = false;
        return result;
    }

    public boolean consumeJustDied() {
        boolean result = justDied;
        justDied = false;
        return result;
    }

    public boolean deathLimitReached() {
        return maxDeathsPerRun >= 0 && deathCount >= maxDeathsPerRun;
    }

    public int deathCount() {
        return deathCount;
    }

}
