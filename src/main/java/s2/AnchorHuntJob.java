/*
 * Keeps the character hunting around an anchor (map, zone, x, y), which is captured by start or
 * set with setAnchor. Each tick, while active, the job works through the world, pvp, nav and zone
 * interfaces in this order: handle death by reviving and then travelling back, travel back
 * whenever it is off the anchor map or zone, loot, maybe hop zones away from a PK threat, and
 * finally run HuntBehavior through an AnchorHuntWorld centred on the anchor. Timing never picks
 * this job: due is always false and step does nothing, so the work happens only when tick is
 * called. enter installs the job as the scheduler base and publishes its spec in the static
 * HuntSpec.active, and leave undoes both.
 */
package s2;

public final class AnchorHuntJob implements AutoJob {
    /**
     * While reviving, once this window passes the character is still dead, the reviving flag is
     * cleared so the next dead tick sends another revive request.
     */
    private static final long REVIVE_RETRY_MS = 15000L;
    /**
     * When this runs out, travelingBack is cleared, but the next tick starts travel again if the
     * character is still off the anchor map or zone.
     */
    private static final long RETURN_TIMEOUT_MS = 60000L;
    private static final long TRAVEL_RETRY_MS = 2000L;
    private static final long WALK_INTERVAL_MS = 600L;
    private static final long ZONE_HOP_RETRY_MS = 5000L;
    /**
     * Tolerance on each axis: being within 24 px of the anchor on both x and y counts as arrived.
     */
    private static final int ARRIVED_PX = 24;
    private static final int PK_THREAT_RADIUS_PX = 300;
    /**
     * Index m (1 to 7) holds a spec for boss mask m with no template filter; maskSpec never
     * returns index 0.
     */
    private static final HuntSpec[] MASK_SPECS = buildMaskSpecs();

    private static HuntSpec[] buildMaskSpecs() {
        HuntSpec[] specs = new HuntSpec[8];
        for (int m = 1; m < 8; ++m) specs[m] = new HuntSpec(-1, m, false, false);
        return specs;
    }

    /**
     * A mask outside 1..7, including 0 or a negative value, falls back to 1; for example 9 gives
     * MASK_SPECS[1].
     */
    private static HuntSpec maskSpec(int mask) {
        if (mask <= 0 || mask >= MASK_SPECS.length) mask = 1;
        return MASK_SPECS[mask];
    }

    public static final AnchorHuntJob INSTANCE = new AnchorHuntJob();

    private final AutoWorld world;
    private final AutoNav nav;
    private final AutoZone zone;
    private final AutoPvp pvp;
    private final AutoLoot loot;
    private final AnchorHuntWorld huntWorld;
    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior lootBehavior = new LootBehavior();
    private final PvpTarget pvpProbe = new PvpTarget();

    private AutoSession session;

    private boolean active;
    private HuntSpec activeSpec;

    private HuntSpec cachedTargetSpec;

    /**
     * Reuses one cached spec per template and effective mask, so leave's identity check still
     * matches. For example, tpl 5 with mask 0 becomes (5,1); the next call with (5,1) returns the
     * same object.
     */
    private HuntSpec resolveSpec(int mask, int targetTpl) {
        if (targetTpl < 0) return maskSpec(mask);
        int effMask = (mask <= 0 || mask >= MASK_SPECS.length) ? 1 : mask;
        if (cachedTargetSpec == null || cachedTargetSpec.templateFilter != targetTpl
                || cachedTargetSpec.bossMask != effMask) {
            cachedTargetSpec = new HuntSpec(targetTpl, effMask, false, false);
        }
        return cachedTargetSpec;
    }

    private int anchorMapId = -1;
    private int anchorZoneId = -1;
    /**
     * A negative anchorX or anchorY means there is no anchor point: hunting centres on the
     * character and travel back ends at the right map and zone.
     */
    private int anchorX;
    private int anchorY;

    private boolean reviving;
    private long reviveDeadline;

    private boolean travelingBack;
    private long travelDeadline;
    /**
     * This timestamp is shared by map-travel and zone requests. beginTravelBack zeroes it so the
     * first request goes out at once.
     */
    private long lastTravelRequestAt;
    private long lastWalkAt;
    private long lastZoneHopRequestAt;

    private AnchorHuntJob() {
        // Loot is served by a second LiveAutoWorld instance, not the one used as world.
        this(new LiveAutoWorld(), new LiveAutoNav(), new LiveAutoZone(), new LiveAutoPvp(), new LiveAutoWorld());
    }

    AnchorHuntJob(AutoWorld world, AutoNav nav, AutoZone zone, AutoPvp pvp, AutoLoot loot) {
        this.world = world;
        this.nav = nav;
        this.zone = zone;
        this.pvp = pvp;
        this.loot = loot;
        this.huntWorld = new AnchorHuntWorld(world);
    }

    @Override
    public int id() { return 7; }
    @Override
    public int priority() { return 0; }
    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) { return false; }

    public void start(AutoWorld w, long now) {
        anchorMapId = w.mapId();
        anchorZoneId = w.zoneId();
        anchorX = w.myX();
        anchorY = w.myY();
        session = new AutoSession(anchorMapId, anchorZoneId, 0);
        enter(w, now);
    }

    @Override
    public void enter(AutoWorld w, long now) {
        AutoScheduler.setBase(this);
        active = true;
        reviving = false;
        travelingBack = false;
        // The spec comes from the current pvp settings and is published in the static
        // HuntSpec.active.
        activeSpec = resolveSpec(pvp.explicitBossMask(), pvp.targetMobTemplateId());
        HuntSpec.active = activeSpec;
    }

    @Override
    public int step(AutoWorld w, AutoSession s, long now) {
        return 1;
    }

    @Override
    public void leave() {
        active = false;
        // The global is cleared only if it still holds this job's spec, so a spec set by other
        // code is left alone.
        if (HuntSpec.active == activeSpec) HuntSpec.active = null;
        activeSpec = null;
        AutoScheduler.clearBase();
    }

    public boolean isActive() { return active; }

    public int anchorMapId() { return anchorMapId; }
    public int anchorZoneId() { return anchorZoneId; }
    public int anchorX() { return anchorX; }
    public int anchorY() { return anchorY; }

    /**
     * A negative mapId is ignored. A new AutoSession restarts hunt state at the new anchor.
     */
    public void setAnchor(int mapId, int zoneId, int x, int y) {
        if (mapId < 0) return;
        anchorMapId = mapId;
        anchorZoneId = zoneId;
        anchorX = x;
        anchorY = y;
        session = new AutoSession(mapId, zoneId, 0);
    }

    public void reanchorHere(AutoWorld w) { setAnchor(w.mapId(), w.zoneId(), w.myX(), w.myY()); }

    public void tick(long now) {
        if (!active) return;
        world.beginTick();
        pvp.beginTick();

        if (world.dead()) {
            // With auto-revive off, the job stays idle while dead.
            if (!pvp.autoReviveAndReturn()) return;
            if (!reviving) {
                reviving = true;
                reviveDeadline = now + REVIVE_RETRY_MS;
                world.reviveFromDeath();
            } else if (now >= reviveDeadline) {
                reviving = false;
            }
            return;
        }
        // The first alive tick after reviving starts travel back even on the anchor map, so the
        // character walks back to the anchor point.
        if (reviving) {
            reviving = false;
            beginTravelBack(now);
        }

        if (!travelingBack && (world.mapId() != anchorMapId
                || (anchorZoneId >= 0 && world.zoneId() != anchorZoneId))) {
            beginTravelBack(now);
        }
        if (travelingBack) {
            progressTravelBack(now);
            return;
        }

        // Travel back runs even when the world is not ready; looting and hunting wait for it.
        if (!world.ready()) return;

        lootBehavior.step(world, loot, now);

        // A hop can move a pinned anchor zone, so it must happen before the next travel check.
        maybeHopZoneOnThreat(now);

        int mask = pvp.explicitBossMask();
        int targetTpl = pvp.targetMobTemplateId();
        activeSpec = resolveSpec(mask, targetTpl);
        HuntSpec.active = activeSpec;
        int cx = anchorX >= 0 ? anchorX : world.myX();
        int cy = anchorY >= 0 ? anchorY : world.myY();
        // The raw mask is passed on; AnchorHuntWorld reads its 0x02 and 0x04 bits.
        huntWorld.configure(cx, cy, world.huntRadiusPx(), mask);
        hunt.step(huntWorld, session, now);
    }

    private void beginTravelBack(long now) {
        travelingBack = true;
        travelDeadline = now + RETURN_TIMEOUT_MS;
        lastTravelRequestAt = 0;
        lastWalkAt = 0;
    }

    /**
     * Fixes map, then zone, then position, returning after each so at most one request goes out
     * per tick.
     */
    private void progressTravelBack(long now) {
        if (now >= travelDeadline) {
            travelingBack = false;
            return;
        }

        if (world.mapId() != anchorMapId) {
            // Map travel is not re-requested while loading, and at most once every 2 s.
            if (!nav.isLoading() && now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                nav.requestTravel(anchorMapId);
                lastTravelRequestAt = now;
            }
            return;
        }

        if (anchorZoneId >= 0 && world.zoneId() != anchorZoneId) {
            if (now - lastTravelRequestAt >= TRAVEL_RETRY_MS) {
                zone.requestZone(anchorZoneId);
                lastTravelRequestAt = now;
            }
            return;
        }

        if (anchorX >= 0 && anchorY >= 0) {
            int dx = abs(world.myX() - anchorX);
            int dy = abs(world.myY() - anchorY);
            // Example: 20 px off on x and 10 px off on y counts as arrived.
            if (dx <= ARRIVED_PX && dy <= ARRIVED_PX) {
                travelingBack = false;
                return;
            }
            if (now - lastWalkAt >= WALK_INTERVAL_MS) {
                world.walkTo(anchorX, anchorY);
                lastWalkAt = now;
            }
            return;
        }

        // With no anchor point, reaching the map and zone ends travel.
        travelingBack = false;
    }

    private void maybeHopZoneOnThreat(long now) {
        if (!pvp.pkAvoidEnabled() || !pvp.autoZoneHopOnThreat()) return;
        if (now - lastZoneHopRequestAt < ZONE_HOP_RETRY_MS) return;
        if (!nearPkThreat(world.myX(), world.myY())) return;
        // Asks for the zone one above the current one. The retry stamp is set only when
        // requestZone reports success.
        int nextZone = world.zoneId() + 1;
        if (zone.requestZone(nextZone)) {
            lastZoneHopRequestAt = now;
            // A pinned anchor zone follows the hop so travel back does not pull the character into
            // the threatened zone.
            if (anchorZoneId >= 0) anchorZoneId = nextZone;
            world.trace("AUTO ANCHOR HUNT NE ZONE HOP");
        }
    }

    private boolean nearPkThreat(int myX, int myY) {
        int n = pvp.charCount();
        // Reuses pvpProbe and stops at the first index charAt cannot fill. Only living characters
        // with typePk 3 inside a 300 px box on both axes count.
        for (int i = 0; i < n && pvp.charAt(i, pvpProbe); ++i) {
            if (pvpProbe.hp <= 0) continue;
            if (pvpProbe.typePk != 3) continue;
            if (abs(myX - pvpProbe.x) <= PK_THREAT_RADIUS_PX
                    && abs(myY - pvpProbe.y) <= PK_THREAT_RADIUS_PX) return true;
        }
        return false;
    }

    private static int abs(int v) { return v < 0 ? -v : v; }
}
