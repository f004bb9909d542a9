package s2;

/**
 * The PK hotkey's behavior as an {@link AutoJob}. Owned by {@link AutoScheduler}
 * as the base-behavior slot. All tuning sits in constants at the top.
 */
public final class PvpBehavior implements AutoJob {
    public static final int MODE_NONE = 0;
    public static final int MODE_DPK = 1;
    public static final int MODE_CPK = 2;
    public static final int MODE_APK = 3;

    // ---- tuning --------------------------------------------------------------------------
    private static final long TRAVEL_RETRY_MS = 2_000L;
    private static final long WALK_INTERVAL_MS = 600L;
    private static final int ARRIVED_PX = 24;

    private static final long ATTACK_INTERVAL_MS = 300L;
    private static final int ATTACK_RADIUS_PX = 50;

    private static final long APK_STOP_PERCENT = 15L;
    private static final int APK_CHASE_MAX_PK = 10;
    private static final int APK_PARK_RESET_PK = 6;

    private static final int MAX_SCRATCH = 32;

    public static final PvpBehavior INSTANCE = new PvpBehavior();

    private final AutoWorld world;
    private final AutoNav nav;
    private final AutoZone zone;
    private final AutoPvp pvp;

    /**
     * One reused probe and id buffer, so scanning allocates nothing per tick.
     */
    private final PvpTarget probe = new PvpTarget();
    private final int[] scratchIds = new int[MAX_SCRATCH];

    private int mode = MODE_NONE;
    private boolean active; // owns scheduler base slot
    private long lastTravelRequestAt;
    private long lastWalkAt;
    private long lastAttackAt;
    private boolean apkParkLatch; // hysteresis: once parked, stay parked until pk falls to the reset count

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
        // Base-behavior slot, not a priority-queue job.
        return 0;
    }

    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) {
        // Never due: this job runs only through the base slot set in enter, not the priority
        // queue.
        return false;
    }

    @Override
    public void enter(AutoWorld w, long now) {
        // The slot is claimed before active is set, so isActive never reports true without a base
        // slot having been requested.
        AutoScheduler.setBase(this);
        active = true;
    }

    @Override
    public int step(AutoWorld world, AutoSession s, long now) {
        return 1;
    }

    @Override
    public void leave() {
        active = false;
        AutoScheduler.clearBase();
    }

    /** User-pressed stop (also resets the mode). */
    public void stop() {
        leave();
        mode = MODE_NONE;
    }

    /** Activate a mode directly. Interactive callers should go through {@link #toggle}. */
    public void start(int newMode, long now) {
        mode = newMode;
        // Zeroed timers let the first tick travel, walk and attack at once, for any now of at
        // least 2000.
        lastTravelRequestAt = 0;
        lastWalkAt = 0;
        lastAttackAt = 0;
        apkParkLatch = false;
        enter(world, now);
    }

    /** Key-handler entry: flip this mode on/off, with the Vietnamese toggle popup. */
    public void toggle(int requestedMode, long now) {
        // Only the same mode while active turns off. Any other mode, or an inactive behavior,
        // switches to the requested mode and resets its timers.
        if (active && mode == requestedMode) {
            pvp.popup(labelFor(requestedMode, false));
            stop();
        } else {
            pvp.popup(labelFor(requestedMode, true));
            // Preempt unconditionally when the user switches a mode on.
            AutoScheduler.preemptBaseForManualOwner();
            start(requestedMode, now);
        }
    }

    private static String labelFor(int m, boolean on) {
        String name;
        switch (m) {
            case MODE_DPK:
                name = "auto đánh ai bật pk";
                break;
            case MODE_CPK:
                name = "auto chờ pk";
                break;
            case MODE_APK:
                name = "auto pk âm kinh nghiệm";
                break;
            default:
                name = "pk";
                break;
        }
        return (on ? "Bật " : "Tắt ") + name;
    }

    /** Whether this behavior holds the base-behavior slot. */
    public boolean isActive() {
        return active;
    }

    public int mode() {
        return mode;
    }

    /** Does nothing while the task orchestrator is active. */
    public void tick(long now) {
        // The task orchestrator has priority: while it runs, even an active PK mode is frozen.
        if (AutoTaskMain.getInstance().isActive()) {
            return;
        }
        // Both beginTick calls come before any world or pvp read in the tick, including the idle
        // auto-switch.
        world.beginTick();
        pvp.beginTick();
        if (active) {
            stepActive(now);
            return;
        }
        maybeAutoSwitchToApk(now);
    }

    /** Idle + exp% >= threshold → auto-enter APK. */
    private void maybeAutoSwitchToApk(long now) {
        // Only a fully idle behavior switches. If the scheduler calls leave() directly, the mode
        // is kept, so the behavior is inactive but not idle and never auto-enters APK. After
        // stop() the mode is NONE, so APK can restart on the next tick if exp progress is still at
        // or above the threshold.
        if (mode != MODE_NONE) {
            return;
        }
        // Never take the base slot from standalone mode or a busy scheduler.
        if (AutoScheduler.isStandalone() || AutoScheduler.isBusy()) {
            return;
        }
        if (!pvp.pkAutoSwitchEnabled()) {
            return;
        }
        if (pvp.expProgressPercent() < pvp.pkAutoSwitchThreshold()) {
            return;
        }
        AutoScheduler.preemptBaseForManualOwner();
        start(MODE_APK, now);
    }

    // ---- the per-tick state machine ------------------------------------------------------

    private void stepActive(long now) {
        switch (mode) {
            case MODE_DPK:
                stepDpk(now);
                break;
            case MODE_CPK:
                stepCpk(now);
                break;
            case MODE_APK:
                stepApk(now);
                break;
            default:
                // An unknown mode value stops at once and resets to MODE_NONE.
                stop();
                break;
        }
    }

    /** dpk: stand at the fight zone, attack nearby foes with pk type 3. */
    private void stepDpk(long now) {
        if (world.dead()) {
            world.reviveFromDeath();
            return;
        }
        if (!ensureAtSpot(pvp.pkFightZone(), now, false)) {
            return;
        }
        if (now - lastAttackAt >= ATTACK_INTERVAL_MS) {
            // DPK hits only foes whose typePk is 3. APK passes -1 and hits any live foe in range.
            scanAndAttack(3, now);
            lastAttackAt = now;
        }
    }

    /** cpk: park at the wait zone. */
    private void stepCpk(long now) {
        if (world.dead()) {
            world.reviveFromDeath();
            return;
        }
        ensureAtSpot(pvp.pkWaitZone(), now, false);
    }

    /** apk: the only mode that self-stops, once the exp debt is within the stop percent.
     *  Chase leg: at the wait zone, attack nearby foes while the pk count is at most 10.
     *  Park leg: stand at the fight zone until the pk count falls back to 6. */
    private void stepApk(long now) {
        // The mode ends itself only when exp-down is active and the absolute pk exp percent
        // exceeds 15; otherwise it keeps running.
        boolean continuePkAm = !pvp.pkExpDownActive() || abs(pvp.pkExpPercent()) <= APK_STOP_PERCENT;
        if (!continuePkAm) {
            pvp.changePk(0);
            pvp.popup("Đã pk âm xong!!");
            stop();
            return;
        }
        int myPk = pvp.myPkCount();
        // Chase leg.
        if (myPk <= APK_CHASE_MAX_PK && !apkParkLatch) {
            if (world.dead()) {
                world.reviveFromDeath();
                return;
            }
            if (!ensureAtSpot(pvp.pkWaitZone(), now, true)) {
                return;
            }
            if (now - lastAttackAt >= ATTACK_INTERVAL_MS) {
                scanAndAttack(-1, now);
                lastAttackAt = now;
            }
            return;
        }
        // Park leg.
        apkParkLatch = myPk > APK_PARK_RESET_PK;
        if (world.dead()) {
            world.reviveFromDeath();
            return;
        }
        ensureAtSpot(pvp.pkFightZone(), now, true);
    }

    /**
     * Travel → zone-change → walk until within {@link #ARRIVED_PX}; true ⇔ on-spot this tick.
     * {@code announcePk}: send pk type 3 with each walk request actually sent.
     */
    private boolean ensureAtSpot(int zoneId, long now, boolean announcePk) {
        int mapId = pvp.pkMapId();
        int x = pvp.pkX();
        int y = pvp.pkY();
        if (world.mapId() != mapId) {
            // No new map travel while a load is in progress, and at most one request every 2 s.
            // Returning false keeps the caller from attacking off-spot.
            if (!nav.isLoading() && now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                nav.requestTravel(mapId);
                lastTravelRequestAt = now;
            }
            return false;
        }
        if (world.zoneId() != zoneId) {
            // Shares lastTravelRequestAt with map travel, so a zone request comes at least 2 s
            // after the last map or zone request.
            if (now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                zone.requestZone(zoneId);
                lastTravelRequestAt = now;
            }
            return false;
        }
        int dx = abs(world.myX() - x);
        int dy = abs(world.myY() - y);
        // Arrival is a 24 px square box per axis, not a circle, so a diagonal offset of up to
        // about 34 px still counts as arrived.
        if (dx <= ARRIVED_PX && dy <= ARRIVED_PX) {
            return true;
        }
        // Walk requests are throttled to one per 600 ms. The pk announce is sent only with a walk
        // that is actually sent, never on arrival.
        if (now - lastWalkAt >= WALK_INTERVAL_MS) {
            if (announcePk) {
                pvp.changePk(3);
            }
            world.walkTo(x, y);
            lastWalkAt = now;
        }
        return false;
    }

    /**
     * Attack every live pooled {@code Char} within {@code ATTACK_RADIUS_PX} of this char.
     *
     * @param typePkFilter {@code -1} = any foe; >= 0 = only foes whose {@code typePk} equals it.
     */
    private void scanAndAttack(int typePkFilter, long now) {
        // Clamping to MAX_SCRATCH keeps scratchIds in bounds. A cap of zero or less means no
        // attack at all.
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
        for (int i = 0; i < count && taken < cap; i++) {
            // A failed sample ends the scan, since later indices are not read.
            if (!pvp.charAt(i, probe)) {
                break;
            }
            if (probe.hp <= 0) {
                continue;
            }
            if (typePkFilter >= 0 && probe.typePk != typePkFilter) {
                continue;
            }
            // A square 50 px box per axis, matching the arrival check's shape.
            if (abs(myX - probe.x) > ATTACK_RADIUS_PX || abs(myY - probe.y) > ATTACK_RADIUS_PX) {
                continue;
            }
            scratchIds[taken++] = probe.charId;
        }
        if (taken > 0) {
            // Only the first taken entries are valid. Slots past it hold ids from earlier scans.
            pvp.attackChars(scratchIds, taken);
        }
    }

    private static long abs(long v) {
        return v < 0 ? -v : v;
    }

    private static int abs(int v) {
        return v < 0 ? -v : v;
    }
}
