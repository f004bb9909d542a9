package s3;

/**
 * Player-vs-player auto behaviour:
 *   MODE_DPK (1)  — "auto đánh ai bật pk": go to the pk spot in the fight zone
 *                   and attack nearby players whose pk type is 3;
 *   MODE_CPK (2)  — "auto chờ pk": go to the pk spot in the wait zone and stay there;
 *   MODE_APK (3)  — negative-exp pk loop: while the own pk count is at most 10,
 *                   wait in the wait zone and attack every nearby player; above
 *                   that, park in the fight zone until the count drops to 6 or
 *                   below; stops once the exp-down bar is back within 15%.
 * Death in any mode revives first. Travel, walking and attacks are paced.
 */
public final class PvpBehavior implements AutoJob {

    /**
     * Shared instance wired to the live implementations; the package-private constructor below
     * lets other code in the package supply its own collaborators.
     */
    public static final PvpBehavior INSTANCE = new PvpBehavior();

    public static final int MODE_NONE = 0;
    public static final int MODE_DPK = 1;
    public static final int MODE_CPK = 2;
    public static final int MODE_APK = 3;

    /** Minimum interval between re-requesting map travel / zone change. */
    private static final long TRAVEL_RETRY_MS = 2000L;
    /** Minimum interval between walk requests. */
    private static final long WALK_INTERVAL_MS = 600L;
    /** Square proximity (px) treated as "arrived at the pk spot". */
    private static final int ARRIVED_PX = 24;
    /** Minimum interval between attack bursts. */
    private static final long ATTACK_INTERVAL_MS = 300L;
    /** Max attack radius (px) on each axis. */
    private static final int ATTACK_RADIUS_PX = 50;
    /** APK stop threshold (exp-down percent must stay within this). */
    private static final long APK_STOP_PERCENT = 15L;
    /** APK: pk count above which the fight-zone phase starts, and the count it waits to drop to. */
    private static final int APK_CHASE_MAX_PK = 10;
    private static final int APK_PARK_RESET_PK = 6;

    /** Capacity of the attack target scratch buffer. */
    private static final int MAX_SCRATCH = 32;

    private final AutoWorld world;
    private final AutoNav nav;
    private final AutoZone zone;
    private final AutoPvp pvp;
    private final PvpTarget probe = new PvpTarget();
    private final int[] scratchIds = new int[MAX_SCRATCH];

    /** Active mode (MODE_NONE when off). */
    private int mode = MODE_NONE;
    /** True while this job holds the scheduler's base slot. */
    private boolean active;

    private long lastTravelRequestAt;
    private long lastWalkAt;
    private long lastAttackAt;
    /** APK: holds the fight-zone phase until the pk count drops to 6 or below. */
    private boolean apkParkLatch;

    private PvpBehavior() {
        this(new LiveAutoWorld(), new LiveAutoNav(), new LiveAutoZone(), new LiveAutoPvp());
    }

    PvpBehavior(AutoWorld world, AutoNav nav, AutoZone zone, AutoPvp pvp) {
        this.world = world;
        this.nav = nav;
        this.zone = zone;
        this.pvp = pvp;
    }

    @Override
    public int id() {
        return 8;
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long nowMs) {
        // This job never asks to run; it is driven from tick() once enter() has put it in the base
        // slot.
        return false; // pull-based via AutoScheduler.setBase
    }

    @Override
    public void enter(AutoWorld world, long nowMs) {
        // Takes the base slot before marking active, so tick() only steps while this job owns the
        // slot.
        AutoScheduler.setBase(this);
        active = true;
    }

    @Override
    public int step(AutoWorld world, AutoSession session, long nowMs) {
        return 1; // pull-based — see due()
    }

    @Override
    public void leave() {
        active = false;
        AutoScheduler.clearBase();
    }

    // ------------------------------------------------------------------ control

    /** Stop and reset the mode — leave() + clearBase. */
    public void stop() {
        // leave() clears the base slot even when this job is not active; the mode is reset only
        // here, not in leave().
        leave();
        mode = MODE_NONE;
    }

    /** Start a specific mode unconditionally — resets timers and the APK latch. */
    public void start(int newMode, long nowMs) {
        // No active check: calling start while a mode runs switches mode in place and restarts the
        // pacing.
        this.mode = newMode;
        // Zeroed timestamps make the first travel/walk/attack immediate.
        this.lastTravelRequestAt = 0L;
        this.lastWalkAt = 0L;
        this.lastAttackAt = 0L;
        this.apkParkLatch = false;
        enter(world, nowMs);
    }

    /**
     * Toggling the mode that is running turns it OFF (popup, stop); anything
     * else turns it ON (popup, take over the base slot, then start the
     * requested mode).
     */
    public void toggle(int requestedMode, long nowMs) {
        // Only the same mode while active turns off; requesting another mode while active switches
        // to it directly.
        if (active && mode == requestedMode) {
            pvp.popup(labelFor(requestedMode, false));
            stop();
            return;
        }
        pvp.popup(labelFor(requestedMode, true));
        // Preempts the current base owner first, so the setBase in enter() is not contested.
        AutoScheduler.preemptBaseForManualOwner();
        start(requestedMode, nowMs);
    }

    /** Popup label for a mode, on/off — "Bật auto đánh ai bật pk", etc. */
    private static String labelFor(int mode, boolean on) {
        final String name;
        switch (mode) {
            case MODE_DPK: name = "auto đánh ai bật pk"; break;
            case MODE_CPK: name = "auto chờ pk"; break;
            case MODE_APK: name = "auto pk âm kinh nghiệm"; break;
            default:       name = "pk"; break;
        }
        return (on ? "Bật " : "Tắt ") + name;
    }

    public boolean isActive() {
        return active;
    }

    public int mode() {
        return mode;
    }

    // --------------------------------------------------------------------- tick

    /**
     * One frame of the active mode. While off, checks the EXP-based
     * auto-switch into APK.
     */
    public void tick(long nowMs) {
        // The task runner does its own moving/attacking; stay out of its way.
        if (AutoTaskMain.getInstance().isActive()) {
            return;
        }
        // Begin the tick before reading world/pvp state in either branch.
        world.beginTick();
        pvp.beginTick();
        // Only one branch runs per tick, so the auto-switch is never checked while a mode is
        // active.
        if (active) {
            stepActive(nowMs);
            return;
        }
        maybeAutoSwitchToApk(nowMs);
    }

    /**
     * EXP-threshold start: with no mode set and the scheduler neither
     * standalone nor busy, starts APK once the auto-switch is enabled and the
     * EXP progress reaches the configured threshold.
     */
    private void maybeAutoSwitchToApk(long nowMs) {
        // If leave() was called without stop(), the mode stays set and blocks the auto-switch
        // until stop() or start().
        if (mode != MODE_NONE) {
            return;
        }
        if (AutoScheduler.isStandalone() || AutoScheduler.isBusy()) {
            return;
        }
        if (!pvp.pkAutoSwitchEnabled()) {
            return;
        }
        // The comparison is inclusive: with a threshold of 80, a progress of exactly 80 starts
        // APK.
        if (pvp.expProgressPercent() < pvp.pkAutoSwitchThreshold()) {
            return;
        }
        AutoScheduler.preemptBaseForManualOwner();
        start(MODE_APK, nowMs);
    }

    private void stepActive(long nowMs) {
        switch (mode) {
            case MODE_DPK:
                stepDpk(nowMs);
                break;
            case MODE_CPK:
                stepCpk(nowMs);
                break;
            case MODE_APK:
                stepApk(nowMs);
                break;
            default:
                stop(); // unknown/NONE
                break;
        }
    }

    // ---- MODE_DPK: go to the fight zone, attack pk-type-3 players near us ----

    private void stepDpk(long nowMs) {
        // A revive consumes the whole tick; travel resumes on a later tick.
        if (world.dead()) {
            world.reviveFromDeath();
            return;
        }
        int fightZone = pvp.pkFightZone();
        if (!ensureAtSpot(fightZone, nowMs, /* announcePk2 */ false)) {
            return;
        }
        // The timestamp advances even when no target is found, so the scan repeats at most every
        // 300 ms.
        if (nowMs - lastAttackAt >= ATTACK_INTERVAL_MS) {
            scanAndAttack(3, nowMs);
            lastAttackAt = nowMs;
        }
    }

    // ---- MODE_CPK: just sit in the waiting zone ------------------------------

    private void stepCpk(long nowMs) {
        if (world.dead()) {
            world.reviveFromDeath();
            return;
        }
        int waitZone = pvp.pkWaitZone();
        // The arrival result is ignored; this mode does nothing once it stands at the spot.
        ensureAtSpot(waitZone, nowMs, /* announcePk2 */ false);
        // Nothing else — this mode only stays at the wait spot.
    }

    // ---- MODE_APK: exp-negative pk loop --------------------------------------

    private void stepApk(long nowMs) {
        // Termination: done once the exp-down bar is inactive or within the stop percent.
        boolean continuePkAm = !pvp.pkExpDownActive()
                || abs(pvp.pkExpPercent()) <= APK_STOP_PERCENT;
        if (!continuePkAm) {
            pvp.changePk(0);
            pvp.popup("Đã pk âm xong!!");
            stop();
            return;
        }

        int myPk = pvp.myPkCount();
        // The latch keeps the park phase even after the count falls back to 10 or below. Example:
        // 11 sets the latch, 8 still parks, and only at 6 is the latch cleared, so the chase
        // resumes the tick after.
        if (myPk <= APK_CHASE_MAX_PK && !apkParkLatch) {
            // Pk count at most 10: go to the wait zone and attack every nearby player.
            if (world.dead()) {
                world.reviveFromDeath();
                return;
            }
            int waitZone = pvp.pkWaitZone();
            if (!ensureAtSpot(waitZone, nowMs, /* announcePk2 */ true)) {
                return;
            }
            if (nowMs - lastAttackAt >= ATTACK_INTERVAL_MS) {
                scanAndAttack(-1, nowMs);
                lastAttackAt = nowMs;
            }
            return;
        }

        // Pk count above 10 (or latched): park at the fight zone; the latch
        // holds this phase until the count drops to 6 or below.
        apkParkLatch = myPk > APK_PARK_RESET_PK;
        if (world.dead()) {
            world.reviveFromDeath();
            return;
        }
        int fightZone = pvp.pkFightZone();
        // Unlike CPK and DPK, walking to the fight zone here also switches the pk type to 3.
        ensureAtSpot(fightZone, nowMs, /* announcePk2 */ true);
    }

    /**
     * Drive the character to the pk spot in {@code targetZone} (map travel
     * first, then zone change, then walking). Returns true only when standing
     * (roughly) at the spot. With {@code announcePk2} the pk type is switched
     * to 3 on each walk request.
     */
    private boolean ensureAtSpot(int targetZone, long nowMs, boolean announcePk2) {
        // Both zones share one map and one spot; only the zone number differs.
        int targetMap = pvp.pkMapId();
        int targetX = pvp.pkX();
        int targetY = pvp.pkY();

        if (world.mapId() != targetMap) {
            // Travel is not re-requested while the map is loading; map travel and zone change
            // share one 2 s retry timer.
            if (!nav.isLoading() && nowMs - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                nav.requestTravel(targetMap);
                lastTravelRequestAt = nowMs;
            }
            return false;
        }
        if (world.zoneId() != targetZone) {
            if (nowMs - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                zone.requestZone(targetZone);
                lastTravelRequestAt = nowMs;
            }
            return false;
        }
        int dx = abs(world.myX() - targetX);
        int dy = abs(world.myY() - targetY);
        // Square box, not a circle: offsets of (24, 24) count as arrived, (25, 0) do not.
        if (dx <= ARRIVED_PX && dy <= ARRIVED_PX) {
            return true; // at the pk spot
        }
        // The pk type change is sent only with a walk request, so it is not repeated while
        // standing at the spot.
        if (nowMs - lastWalkAt >= WALK_INTERVAL_MS) {
            if (announcePk2) {
                pvp.changePk(3);
            }
            world.walkTo(targetX, targetY);
            lastWalkAt = nowMs;
        }
        return false;
    }

    /**
     * Attack all live characters within ATTACK_RADIUS_PX that match the pk type
     * filter (negative = any type). The scan stops at the first character that
     * cannot be read.
     */
    private void scanAndAttack(int typePkFilter, long nowMs) {
        // The cap is clamped to the scratch buffer size so the writes below stay in bounds; zero
        // or a negative cap means no attack at all.
        int cap = pvp.maxPkTargets();
        if (cap > MAX_SCRATCH) {
            cap = MAX_SCRATCH;
        }
        if (cap <= 0) {
            return;
        }
        int myX = world.myX();
        int myY = world.myY();

        int count = pvp.charCount();
        int taken = 0;
        // charAt fills the shared probe, so every field must be read before the next call.
        for (int i = 0; i < count && taken < cap && pvp.charAt(i, probe); i++) {
            if (probe.hp <= 0) continue; // dead
            if (typePkFilter >= 0 && probe.typePk != typePkFilter) continue;
            // Per-axis box of 50 px, so a diagonal target can be up to about 70 px away.
            if (abs(myX - probe.x) <= ATTACK_RADIUS_PX
                    && abs(myY - probe.y) <= ATTACK_RADIUS_PX) {
                scratchIds[taken++] = probe.charId;
            }
        }
        if (taken > 0) {
            // Only the first taken entries are valid; later slots hold ids from earlier scans.
            pvp.attackChars(scratchIds, taken);
        }
    }

    /**
     * Used for the exp percent, which can be negative.
     */
    private static long abs(long v) {
        return v < 0 ? -v : v;
    }

    private static int abs(int v) {
        return v < 0 ? -v : v;
    }
}
