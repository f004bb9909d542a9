package s3;

/**
 * Death guard for the auto run.
 *
 * <p>On a death it asks the world to revive the character, then waits until the respawn map has
 * loaded and HP is at least {@link #SAFE_HP_PERCENT} before letting the run continue. A revive
 * that does not finish within {@link #REVIVE_TIMEOUT_MS} stops the run, and so does reaching the
 * per-run death cap.</p>
 *
 * <p>It touches the game only through {@link AutoWorld}
 * ({@code dead / reviveFromDeath / mapId / hpPercent / mpPercent / trace}) and {@link AutoNav}.</p>
 */
public final class DeathLoopGuard {

    public static final int NOT_DEAD = -1;

    private static final long REVIVE_TIMEOUT_MS = 15000;
    private static final int  SAFE_HP_PERCENT   = 70;

    /** Default per-run death cap. */
    private static final int MAX_DEATHS_PER_RUN = 2;

    /** {@link #maxDeathsPerRun} value meaning "revive forever, never stop". */
    public static final int UNLIMITED_DEATHS = -1;

    /** How long a death-looped run stays stopped before it is retried. */
    public static final long DEATH_LOOP_COOLDOWN_MS = 6L * 60L * 60L * 1000L;

    private final int maxDeathsPerRun;

    /**
     * True from a new death until the revive finishes or times out. A fresh death is counted only
     * while this is false, so one death is never counted twice across steps.
     */
    private boolean reviving;
    private long reviveDeadline;
    private int deathCount;
    // Reported once per event; cleared on reset.
    private boolean justResumed;
    private boolean justDied;

    /** Default constructor: uses {@link #MAX_DEATHS_PER_RUN}. */
    public DeathLoopGuard() {
        this(MAX_DEATHS_PER_RUN);
    }

    /**
     * @param maxDeathsPerRun N &gt;= 0 → stop once the N-th death has been revived;
     *                        {@link #UNLIMITED_DEATHS} → revive forever.
     */
    public DeathLoopGuard(int maxDeathsPerRun) {
        this.maxDeathsPerRun = maxDeathsPerRun;
    }

    /** Reset per-run state. deathCount is counted since the last reset. */
    public void reset() {
        // deathCount is cleared here too, so the cap applies per run and not over the guard's
        // lifetime.
        reviving = false;
        deathCount = 0;
        justResumed = false;
        justDied = false;
    }

    /**
     * Run one death/revive decision of the auto run.
     *
     * <ol>
     *   <li>{@code dead()} on a new death: count it, start the revive and wait.</li>
     *   <li>Revive not finished before the deadline: stop.</li>
     *   <li>Respawn map still loading or HP below {@link #SAFE_HP_PERCENT}: wait.</li>
     *   <li>Back in-world with enough HP: stop if the death cap is reached, otherwise resume.</li>
     * </ol>
     *
     * @return {@link #NOT_DEAD} → continue, 0 → wait for the revive, 3 → stop the run.
     */
    public int step(AutoWorld world, AutoNav nav, long now) {
        if (world.dead()) {
            if (!reviving) {
                reviving = true;
                // The deadline is fixed at the first sign of death and is not pushed back. Time
                // spent dead, loading and healing all counts against the same 15 s budget.
                reviveDeadline = now + REVIVE_TIMEOUT_MS;
                deathCount++;
                justDied = true;
                world.trace("AUTO DEATH #" + deathCount + " map=" + world.mapId() + " hp="
                        + world.hpPercent() + " mp=" + world.mpPercent());
                world.reviveFromDeath();
                return 0;
            }
            // While dead() stays true, only the deadline can end the wait. A revive that never
            // takes keeps returning 0 until then and stops the run once.
            if (now >= reviveDeadline) {
                reviving = false;
                return 3;
            }
            return 0;
        }
        // The character is no longer dead but the revive is not confirmed yet. The deadline is
        // checked before loading and HP, so a slow map load or slow healing still stops the run.
        if (reviving) {
            if (now >= reviveDeadline) {
                reviving = false;
                return 3;
            }
            if (nav.isLoading()) return 0;       // still loading the respawn map
            if (world.hpPercent() < SAFE_HP_PERCENT) {
                // Respawned but badly wounded: wait for HP to recover.
                return 0;
            }
            // Back in-world and alive: the revive is done.
            reviving = false;
            // The cap is checked only after a revive completes, so the capping death is still
            // revived before the stop. With a cap of 2, the first death resumes and the second
            // returns 3 once back in-world. With a cap of 0, the first death is revived and then
            // the run stops. A negative cap skips this check.
            if (maxDeathsPerRun >= 0 && deathCount >= maxDeathsPerRun) {
                return 3;
            }
            justResumed = true;
            return NOT_DEAD;
        }
        return NOT_DEAD;
    }

    /** True once after a revive has finished and the run may resume (cleared after read). */
    public boolean consumeJustResumed() {
        boolean v = justResumed;
        justResumed = false;
        return v;
    }

    /**
     * True once after a new death was detected (cleared after read). Lets the host tell
     * "just died, reviving" apart from other steps of the death window.
     */
    public boolean consumeJustDied() {
        boolean v = justDied;
        justDied = false;
        return v;
    }

    /** True once the death cap has been reached. */
    public boolean deathLimitReached() {
        return maxDeathsPerRun >= 0 && deathCount >= maxDeathsPerRun;
    }

    public int deathCount() { return deathCount; }
}
