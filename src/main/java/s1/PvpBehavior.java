/*
 * Drives automatic player-versus-player play in three modes, stepped from tick(now) and only while
 * no main auto task is active. Each mode step revives on death, then ensureAtSpot moves the
 * character to the configured map, zone and point, and the attacking steps call scanAndAttack only
 * after arrival. Travel, walk and attack time stamps throttle requests, and start zeroes them so
 * the first checks pass at once. enter and leave register and clear the behaviour as scheduler
 * base; stop also resets the mode to none.
 */
package s1;

public final class PvpBehavior implements AutoJob {
    public static final int MODE_NONE = 0;
    public static final int MODE_DPK = 1;
    public static final int MODE_CPK = 2;
    public static final int MODE_APK = 3;

    /**
     * Map and zone requests share lastTravelRequestAt, so at most one of them goes out per 2 s
     * window.
     */
    private static final long TRAVEL_RETRY_MS = 2_000L;
    private static final long WALK_INTERVAL_MS = 600L;
    /**
     * Arrival is a square test on each axis: offsets (20, 24) count as arrived, (25, 0) do not.
     */
    private static final int ARRIVED_PX = 24;
    private static final long ATTACK_INTERVAL_MS = 300L;
    /**
     * Targets must lie within 50 px on each axis, a square around the character.
     */
    private static final int ATTACK_RADIUS_PX = 50;

    /**
     * Exp-down play continues while the exp percent magnitude stays at or below this.
     */
    private static final long APK_STOP_PERCENT = 15L;
    /**
     * Above 10 own PK points APK stops chasing and parks; apkParkLatch decides when chasing
     * resumes.
     */
    private static final int APK_CHASE_MAX_PK = 10;
    private static final int APK_PARK_RESET_PK = 6;

    /**
     * Caps one attack batch whatever maxPkTargets reports.
     */
    private static final int MAX_SCRATCH = 32;

    /**
     * Shared instance wired to the live implementations; the package-private constructor takes
     * substitutes.
     */
    public static final PvpBehavior INSTANCE = new PvpBehavior();

    private final AutoWorld world;
    private final AutoNav nav;
    private final AutoZone zone;
    private final AutoPvp pvp;

    /**
     * probe and scratchIds are reused by every scan; after a scan only the first taken ids of
     * scratchIds are current.
     */
    private final PvpTarget probe = new PvpTarget();
    private final int[] scratchIds = new int[MAX_SCRATCH];

    private int mode = MODE_NONE;
    private boolean active;

    private long lastTravelRequestAt;
    private long lastWalkAt;
    private long lastAttackAt;

    /**
     * Keeps APK parked after its PK count falls back to 10 or less; it clears only at 6 or less.
     */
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
    public int id() { return 8; }
    @Override
    public int priority() { return 0; }
    /**
     * Never reported due, so this job becomes active only through start.
     */
    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) { return false; }
    /**
     * Arguments are ignored; registering as scheduler base and setting active is all it does.
     */
    @Override
    public void enter(AutoWorld w, long now) {
        AutoScheduler.setBase(this);
        active = true;
    }
    /**
     * Returns 1 without work; the real stepping happens in tick.
     */
    @Override
    public int step(AutoWorld w, AutoSession s, long now) { return 1; }
    @Override
    public void leave() {
        active = false;
        AutoScheduler.clearBase();
    }

    public void stop() {
        leave();
        mode = MODE_NONE;
    }

    /**
     * Any mode value is accepted; an unknown one is stopped on the next active tick.
     */
    public void start(int newMode, long now) {
        this.mode = newMode;
        lastTravelRequestAt = 0L;
        lastWalkAt = 0L;
        lastAttackAt = 0L;
        apkParkLatch = false;
        enter(world, now);
    }

    /**
     * Requesting the running mode again turns it off; otherwise, even when switching from another
     * active mode, it announces the new mode, takes the scheduler base and restarts with fresh
     * timers and latch.
     */
    public void toggle(int requestedMode, long now) {
        if (active && mode == requestedMode) {
            pvp.popup(labelFor(requestedMode, false));
            stop();
            return;
        }
        pvp.popup(labelFor(requestedMode, true));
        AutoScheduler.preemptBaseForManualOwner();
        start(requestedMode, now);
    }

    private static String labelFor(int modeId, boolean on) {
        String name;
        switch (modeId) {
            case MODE_DPK: name = "auto đánh ai bật pk"; break;
            case MODE_CPK: name = "auto chờ pk"; break;
            case MODE_APK: name = "auto pk âm kinh nghiệm"; break;
            default: name = "pk"; break;
        }
        return (on ? "Bật " : "Tắt ") + name;
    }

    public boolean isActive() { return active; }
    public int mode() { return mode; }

    public void tick(long now) {
        if (AutoTaskMain.getInstance().isActive()) return;
        world.beginTick();
        pvp.beginTick();
        if (active) {
            stepActive(now);
            return;
        }
        maybeAutoSwitchToApk(now);
    }

    /**
     * Example: with the option on and threshold 90, progress 90 switches to APK and 89 does not.
     */
    private void maybeAutoSwitchToApk(long now) {
        if (mode != MODE_NONE) return;
        if (!AutoScheduler.isStandalone() && !AutoScheduler.isBusy()) {
            if (!pvp.pkAutoSwitchEnabled()) return;
            if (pvp.expProgressPercent() < pvp.pkAutoSwitchThreshold()) return;
            AutoScheduler.preemptBaseForManualOwner();
            start(MODE_APK, now);
        }
    }

    private void stepActive(long now) {
        switch (mode) {
            case MODE_DPK: stepDpk(now); return;
            case MODE_CPK: stepCpk(now); return;
            case MODE_APK: stepApk(now); return;
            // An unknown mode ends the behaviour rather than idling.
            default: stop(); return;
        }
    }

    private void stepDpk(long now) {
        if (world.dead()) { world.reviveFromDeath(); return; }
        if (!ensureAtSpot(pvp.pkFightZone(), now, false)) return;
        // lastAttackAt advances even when nothing was hit, so scans run at most every 300 ms.
        if (now - lastAttackAt >= ATTACK_INTERVAL_MS) {
            scanAndAttack(3, now);
            lastAttackAt = now;
        }
    }

    /**
     * Only holds position at the wait zone; it never attacks.
     */
    private void stepCpk(long now) {
        if (world.dead()) { world.reviveFromDeath(); return; }
        ensureAtSpot(pvp.pkWaitZone(), now, false);
    }

    private void stepApk(long now) {
        // Example: with exp-down active, -15 continues and -16 ends the run; an inactive exp-down
        // always continues.
        boolean continuePkAm = !pvp.pkExpDownActive() || abs(pvp.pkExpPercent()) <= APK_STOP_PERCENT;
        if (!continuePkAm) {
            pvp.changePk(MODE_NONE);
            pvp.popup("Đã pk âm xong!!");
            stop();
            return;
        }
        int myPk = pvp.myPkCount();
        // Trace: count 11 parks and latches; a later 8 still parks; at 6 the latch clears on that
        // parking tick, and the next tick chases if the count is still 10 or less.
        boolean chase = myPk <= APK_CHASE_MAX_PK && !apkParkLatch;
        if (chase) {
            if (world.dead()) { world.reviveFromDeath(); return; }
            // Chasing uses the wait zone and attacks any typePk (filter -1); parking goes to the
            // fight zone without attacking.
            if (!ensureAtSpot(pvp.pkWaitZone(), now, true)) return;
            if (now - lastAttackAt >= ATTACK_INTERVAL_MS) {
                scanAndAttack(-1, now);
                lastAttackAt = now;
            }
            return;
        }
        apkParkLatch = myPk > APK_PARK_RESET_PK;
        if (world.dead()) { world.reviveFromDeath(); return; }
        ensureAtSpot(pvp.pkFightZone(), now, true);
    }

    /**
     * Returns true only when on the PK map, in the requested zone and near the PK point; each
     * earlier stage sends its own throttled request and returns false.
     */
    private boolean ensureAtSpot(int zoneId, long now, boolean announcePk) {
        int mapId = pvp.pkMapId();
        int x = pvp.pkX();
        int y = pvp.pkY();

        if (world.mapId() != mapId) {
            // No new travel request while the navigator is still loading.
            if (!nav.isLoading() && now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                nav.requestTravel(mapId);
                lastTravelRequestAt = now;
            }
            return false;
        }
        if (world.zoneId() != zoneId) {
            if (now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                zone.requestZone(zoneId);
                lastTravelRequestAt = now;
            }
            return false;
        }
        int dx = abs(world.myX() - x);
        int dy = abs(world.myY() - y);
        if (dx <= ARRIVED_PX && dy <= ARRIVED_PX) return true;

        if (now - lastWalkAt >= WALK_INTERVAL_MS) {
            // With announcePk, changePk(3) goes out with every walk step, at most every 600 ms.
            if (announcePk) {
                pvp.changePk(MODE_APK);
            }
            world.walkTo(x, y);
            lastWalkAt = now;
        }
        return false;
    }

    /**
     * Example: maxPkTargets 50 is cut to 32, and 0 or less sends nothing; matching ids go out in
     * one attackChars call.
     */
    private void scanAndAttack(int typePkFilter, long now) {
        int cap = pvp.maxPkTargets();
        if (cap > MAX_SCRATCH) cap = MAX_SCRATCH;
        if (cap <= 0) return;

        int myX = world.myX();
        int myY = world.myY();
        int count = pvp.charCount();
        int taken = 0;
        for (int i = 0; i < count && taken < cap; i++) {
            // charAt fills the shared probe; false ends the scan early.
            if (!pvp.charAt(i, probe)) break;
            if (probe.hp <= 0) continue;
            if (typePkFilter >= 0 && probe.typePk != typePkFilter) continue;
            if (abs(myX - probe.x) > ATTACK_RADIUS_PX) continue;
            if (abs(myY - probe.y) > ATTACK_RADIUS_PX) continue;
            scratchIds[taken++] = probe.charId;
        }
        if (taken > 0) pvp.attackChars(scratchIds, taken);
    }

    private static long abs(long v) { return v < 0 ? -v : v; }
    private static int abs(int v) { return v < 0 ? -v : v; }
}
