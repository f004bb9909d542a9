/*
 * Keeps the player hunting around a fixed anchor (map, zone, x, y) taken from the current position
 * by start or set directly. Each externally driven tick first handles death: it retries revival,
 * then travels back. When displaced, it returns to the anchor map, zone and position. Otherwise it
 * picks up loot, hops zones when a PK-flagged player is close, republishes HuntSpec.active from
 * the boss mask and target template, and runs HuntBehavior through AnchorHuntWorld, which leashes
 * targets to the anchor. enter and leave register and clear the job as the scheduler base and
 * publish or withdraw its spec.
 */
package s1;

public final class AnchorHuntJob implements AutoJob {

	/**
	 * While dead, reviveFromDeath is called again at most once per this interval.
	 */
	private static final long REVIVE_RETRY_MS = 15000L;
	/**
	 * Travel back to the anchor is abandoned after this long.
	 */
	private static final long RETURN_TIMEOUT_MS = 60000L;
	/**
	 * Minimum gap between repeated map-travel or zone requests while returning.
	 */
	private static final long TRAVEL_RETRY_MS = 2000L;
	/**
	 * Minimum gap between walkTo calls toward the anchor position.
	 */
	private static final long WALK_INTERVAL_MS = 600L;
        /**
         * Minimum gap between successful threat-driven zone hops.
         */
        private static final long ZONE_HOP_RETRY_MS = 5000L;
        /** Return-to-anchor arrival tolerance. */
        private static final int ARRIVED_PX = 24;

        /** Per-axis distance within which a PK-flagged player is treated as a threat. */
        private static final int PK_THREAT_RADIUS_PX = 300;

        /** One shared spec per boss mask, indexed by mask. */
        private static final HuntSpec[] MASK_SPECS = buildMaskSpecs();

        private static HuntSpec[] buildMaskSpecs() {
                // Index 0 stays null; masks 1–7 cover every combination of three bits, and
                // maskSpec never returns index 0.
                final HuntSpec[] specs = new HuntSpec[8];
                for (int mask = 1; mask < specs.length; mask++)
                        specs[mask] = new HuntSpec(-1, mask, false, false);
                return specs;
        }

        private static HuntSpec maskSpec(final int mask) {
                // Out-of-range masks fall back to 1; for example 0, -2 and 9 all give the mask-1
                // spec.
                final int idx = mask > 0 && mask < MASK_SPECS.length ? mask : 1;
                return MASK_SPECS[idx];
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
        /** Spec currently published as {@link HuntSpec#active}. */
        private HuntSpec activeSpec;
        /** Cached spec for a target template filter. */
        private HuntSpec cachedTargetSpec;

        /**
         * Rebuild HuntSpec only on delta (target template or boss mask changes).
         */
        private HuntSpec resolveSpec(final int mask, final int targetTpl) {
                // A negative template uses the shared per-mask spec. Otherwise the cached spec is
                // reused while its template and effective mask match. For example, template 12
                // with mask 0 and then mask 1 both give effective mask 1, so the cache is kept.
                if (targetTpl < 0)
                        return maskSpec(mask);
                final int effMask = mask > 0 && mask < MASK_SPECS.length ? mask : 1;
                if (cachedTargetSpec == null
                                || cachedTargetSpec.templateFilter != targetTpl
                                || cachedTargetSpec.bossMask != effMask)
                        cachedTargetSpec = new HuntSpec(targetTpl, effMask, false, false);
                return cachedTargetSpec;
        }

        /**
         * -1 marks no anchor map. A negative zone id disables every zone check, so any zone of the
         * anchor map counts.
         */
        private int anchorMapId = -1;
        private int anchorZoneId = -1;
        private int anchorX;
        private int anchorY;

	/**
	 * Revival and travel-back phases, each with its own deadline; travel timestamps are zeroed so
	 * the first request fires at once.
	 */
	private boolean reviving;
	private long reviveDeadline;
	private boolean travelingBack;
	private long travelDeadline;
	private long lastTravelRequestAt;
	private long lastWalkAt;
        private long lastZoneHopRequestAt;

        private AnchorHuntJob() {
                this(new LiveAutoWorld(), new LiveAutoNav(), new LiveAutoZone(), new LiveAutoPvp(),
                                                new LiveAutoWorld());
        }

        /**
         * Constructor with injectable collaborators.
         */
        AnchorHuntJob(final AutoWorld world, final AutoNav nav, final AutoZone zone,
                        final AutoPvp pvp, final AutoLoot loot) {
                this.world = world;
                this.nav = nav;
                this.zone = zone;
                this.pvp = pvp;
                this.loot = loot;
                // The hunt wrapper shares the same world the job ticks and revives with.
                this.huntWorld = new AnchorHuntWorld(world);
        }

	@Override
	public int id() { return 7; }

	@Override
	public int priority() { return 0; }

        /** Never scheduled as due; the job is driven through start and tick. */
        @Override
        public boolean due(final AutoClock clock, final AutoLedger ledger, final long now) {
                return false;
        }

        /** Begin anchored hunting at the current position. */
        public void start(final AutoWorld world, final long now) {
                // Captures the current map, zone and position as the anchor and starts a fresh
                // session before entering.
                this.anchorMapId = world.mapId();
                this.anchorZoneId = world.zoneId();
                this.anchorX = world.myX();
                this.anchorY = world.myY();
                this.session = new AutoSession(anchorMapId, anchorZoneId, 0);
                enter(world, now);
        }

        @Override
        public void enter(final AutoWorld world, final long now) {
                AutoScheduler.setBase(this);
                this.active = true;
                // Entering always clears any half-finished revive or return.
                this.reviving = false;
                this.travelingBack = false;
                this.activeSpec = resolveSpec(pvp.explicitBossMask(), pvp.targetMobTemplateId());
                HuntSpec.active = activeSpec;
        }

        @Override
        public int step(final AutoWorld world, final AutoSession s, final long now) {
                return 1;
        }

        @Override
        public void leave() {
                this.active = false;
                // Clears the shared spec only if it is still this job's, so a spec published by
                // another job survives.
                if (HuntSpec.active == activeSpec)
                        HuntSpec.active = null;
                activeSpec = null;
                AutoScheduler.clearBase();
        }

        public boolean isActive() { return active; }

        /** Live anchor state. */
        public int anchorMapId() { return anchorMapId; }

        public int anchorZoneId() { return anchorZoneId; }

        public int anchorX() { return anchorX; }

        public int anchorY() { return anchorY; }

	/**
	 * Set the anchor explicitly; ignored for a negative map id.
	 */
	public void setAnchor(final int mapId, final int zoneId, final int x, final int y) {
		if (mapId < 0)
			return;
		this.anchorMapId = mapId;
		this.anchorZoneId = zoneId;
		this.anchorX = x;
		this.anchorY = y;
		// Each new anchor gets a fresh session.
		this.session = new AutoSession(mapId, zoneId, 0);
	}

	/** Re-anchor to the player's current position. */
	public void reanchorHere(final AutoWorld world) {
		setAnchor(world.mapId(), world.zoneId(), world.myX(), world.myY());
	}

        /** One frame of anchored hunt: revive/return if needed, else pickup + hunt local area. */
        public void tick(final long now) {
		if (!active)
			return;
		world.beginTick();
		pvp.beginTick();

		// With auto revive off, the job idles while dead. On the first dead tick it calls revive
		// and sets a deadline; later dead ticks wait. Once the deadline passes, the flag clears so
		// the next dead tick revives again.
		if (world.dead()) {
			if (!pvp.autoReviveAndReturn())
				return;
			if (!reviving) {
				reviving = true;
				reviveDeadline = now + REVIVE_RETRY_MS;
				world.reviveFromDeath();
				return;
			}
			if (now >= reviveDeadline)
				reviving = false;
			return;
		}

		// The first live tick after a revive always starts travel back, even on the anchor map, so
		// the player walks back to the anchor position.
		if (reviving) {
			reviving = false;
			beginTravelBack(now);
		}

		// any teleport/log-out that dropped the player off-anchor -> go back.
		if (!travelingBack && (world.mapId() != anchorMapId
				|| (anchorZoneId >= 0 && world.zoneId() != anchorZoneId))) {
			beginTravelBack(now);
		}

		// While returning, no looting or hunting happens.
		if (travelingBack) {
			progressTravelBack(now);
			return;
		}

		if (!world.ready())
			return;

                // local drop pickup.
                lootBehavior.step(world, loot, now);

                // PK avoid: zone-hop only.
                maybeHopZoneOnThreat(now);

                // refresh the active spec from boss mask and target template.
                final int mask = pvp.explicitBossMask();
                final int targetTpl = pvp.targetMobTemplateId();
                activeSpec = resolveSpec(mask, targetTpl);
                HuntSpec.active = activeSpec;
                // hunt around the anchor, or around the player when no anchor position is set.
                final int cx = anchorX >= 0 ? anchorX : world.myX();
                final int cy = anchorY >= 0 ? anchorY : world.myY();
                // The leash radius is re-read from the world each tick.
                huntWorld.configure(cx, cy, world.huntRadiusPx(), mask);
                hunt.step(huntWorld, session, now);
        }

	private void beginTravelBack(final long now) {
		travelingBack = true;
		// Zeroed timestamps make the first travel request and the first walk fire on the next
		// progress call.
		travelDeadline = now + RETURN_TIMEOUT_MS;
		lastTravelRequestAt = 0L;
		lastWalkAt = 0L;
	}

	/**
	 * Works in order: map, then zone, then position. Each stage returns early, so at most one kind
	 * of request is issued per tick.
	 */
	private void progressTravelBack(final long now) {
		if (now >= travelDeadline) {
                        // return timed out; give up.
			travelingBack = false;
			return;
		}
		if (world.mapId() != anchorMapId) {
			// Travel is not re-requested while the map is loading.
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
                // A negative coordinate means no position target, so arriving on the right map and
                // zone ends the return.
                if (anchorX < 0 || anchorY < 0) {
                        travelingBack = false;
                        return;
                }
                final int dx = abs(world.myX() - anchorX);
                final int dy = abs(world.myY() - anchorY);
                // Arrival is a box of ±24 px on each axis; for example dx 20, dy 30 keeps walking.
                if (dx <= ARRIVED_PX && dy <= ARRIVED_PX) {
                        travelingBack = false;
			return;
		}
		if (now - lastWalkAt >= WALK_INTERVAL_MS) {
			world.walkTo(anchorX, anchorY);
			lastWalkAt = now;
		}
	}

        /**
         * Hop to the next zone when a PK player is near, rate-limited.
         */
        private void maybeHopZoneOnThreat(final long now) {
                // Both the PK-avoid and the zone-hop toggles must be on.
                if (!pvp.pkAvoidEnabled() || !pvp.autoZoneHopOnThreat()) {
                        return;
                }
                if (now - lastZoneHopRequestAt < ZONE_HOP_RETRY_MS) {
                        return;
                }
                if (!nearPkThreat(world.myX(), world.myY())) {
                        return;
                }
                // Always tries the next zone id up. The timestamp is set only when requestZone
                // reports success, so a refused hop is retried on the next tick.
                final int hopZoneId = world.zoneId() + 1;
                if (zone.requestZone(hopZoneId)) {
                        lastZoneHopRequestAt = now;
                        // The hunt stays anchored to the zone it hopped to.
                        if (anchorZoneId >= 0)
                                anchorZoneId = hopZoneId;
                        world.trace("AUTO ANCHOR HUNT NE ZONE HOP");
                }
        }

        /**
         * Any live player with typePk 3 within {@link #PK_THREAT_RADIUS_PX} of {@code (myX,myY)}
         * on both axes.
         */
        private boolean nearPkThreat(final int myX, final int myY) {
                final int count = pvp.charCount();
                // The scan stops at the first index charAt cannot fill, and dead players are
                // ignored.
                for (int i = 0; i < count; i++) {
                        if (!pvp.charAt(i, pvpProbe)) break;
                        if (pvpProbe.hp <= 0) continue;
                        if (pvpProbe.typePk != 3) continue;
                        // Both axes must be within the radius; for example dx 250, dy 310 is not a
                        // threat.
                        if (abs(myX - pvpProbe.x) <= PK_THREAT_RADIUS_PX
                                        && abs(myY - pvpProbe.y) <= PK_THREAT_RADIUS_PX)
                                return true;
                }
                return false;
        }

        private static int abs(final int v) {
                return v < 0 ? -v : v;
        }
}
