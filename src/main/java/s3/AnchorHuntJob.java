/*
 * Keeps the player hunting around a saved anchor: start or reanchorHere records map, zone and
 * coordinates, and each tick call does one step. A tick first handles death with an optional
 * revive retried on a window, then travels back to the anchor map, zone and point when away. Only
 * when back and the world is ready does it loot, optionally hop zones away from nearby PK players,
 * and run one hunt step through AnchorHuntWorld limited to the anchor area. enter registers the
 * job as scheduler base and leave clears it; due always returns false and step does no work.
 */
package s3;

public final class AnchorHuntJob implements AutoJob
{
	/**
	 * Indexed by boss mask 1 to 7; slot 0 stays null, and maskSpec maps out-of-range masks to 1 so
	 * it is never returned.
	 */
	private static final HuntSpec[] MASK_SPECS = buildMaskSpecs();
	private static HuntSpec[] buildMaskSpecs()
	{
		HuntSpec[] specs = new HuntSpec[8];
		for (int mask = 1; mask < 8; mask++)
		{
			specs[mask] = new HuntSpec(-1, mask, false, false);
		}

		return specs;
	}
	/**
	 * E.g. mask 0, 8 or -2 all give the mask-1 spec.
	 */
	private static HuntSpec maskSpec(int mask)
	{
		if (mask <= 0 || mask >= MASK_SPECS.length)
		{
			mask = 1;
		}

		return MASK_SPECS[mask];
	}

	public static final AnchorHuntJob INSTANCE = new AnchorHuntJob();

	/**
	 * When it passes, travelingBack ends; if still on the wrong map or zone the next tick starts a
	 * fresh attempt, otherwise hunting resumes from the current spot.
	 */
	private static final long RETURN_TIMEOUT_MS = 60000L;
	private static final long REVIVE_RETRY_MS = 15000L;
	private static final long TRAVEL_RETRY_MS = 2000L;
	private static final long WALK_INTERVAL_MS = 600L;
	private static final long ZONE_HOP_RETRY_MS = 5000L;
	/**
	 * Tolerance per axis: within 24 px both horizontally and vertically counts as arrived.
	 */
	private static final int ARRIVED_PX = 24;
	private static final int PK_THREAT_RADIUS_PX = 300;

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
	/**
	 * Reused while template and effective mask stay the same, so ticks do not allocate a new spec
	 * each time.
	 */
	private HuntSpec cachedTargetSpec;

	/**
	 * A negative template uses the shared mask spec; otherwise the spec filters on that template,
	 * e.g. mask 9 with template 12 gives template 12 with mask 1.
	 */
	private HuntSpec resolveSpec(int mask, int targetTpl)
	{
		if (targetTpl < 0)
		{
			return maskSpec(mask);
		}

		int effMask = (mask > 0 && mask < MASK_SPECS.length) ? mask : 1;

		if (cachedTargetSpec == null ||
			cachedTargetSpec.templateFilter != targetTpl ||
			cachedTargetSpec.bossMask != effMask)
		{
			cachedTargetSpec = new HuntSpec(targetTpl, effMask, false, false);
		}

		return cachedTargetSpec;
	}

	private int anchorMapId = -1;
	private int anchorZoneId = -1;
	private int anchorX;
	private int anchorY;
	private boolean reviving;
	private long reviveDeadline;
	private boolean travelingBack;
	private long travelDeadline;
	private long lastTravelRequestAt;
	private long lastWalkAt;
	private long lastZoneHopRequestAt;

	private AnchorHuntJob()
	{
		// The fifth argument, a second LiveAutoWorld, serves as the AutoLoot.
		this(new LiveAutoWorld(), new LiveAutoNav(), new LiveAutoZone(),
			new LiveAutoPvp(), new LiveAutoWorld());
	}

	AnchorHuntJob(AutoWorld world, AutoNav nav, AutoZone zone, AutoPvp pvp,
		AutoLoot loot)
	{
		this.world = world;
		this.nav = nav;
		this.zone = zone;
		this.pvp = pvp;
		this.loot = loot;
		this.huntWorld = new AnchorHuntWorld(world);
	}

	@Override
	public int id()
	{
		return 7;
	}

	@Override
	public int priority()
	{
		return 0;
	}

	@Override
	public boolean due(AutoClock clock, AutoLedger ledger, long now)
	{
		return false;
	}

	public void start(AutoWorld w, long now)
	{
		anchorMapId = w.mapId();
		anchorZoneId = w.zoneId();
		anchorX = w.myX();
		anchorY = w.myY();
		session = new AutoSession(anchorMapId, anchorZoneId, 0);
		enter(w, now);
	}

	/**
	 * Revive and travel state are cleared but the anchor is kept, so re-entering resumes around
	 * the same spot.
	 */
	@Override
	public void enter(AutoWorld w, long now)
	{
		AutoScheduler.setBase(this);
		active = true;
		reviving = false;
		travelingBack = false;
		activeSpec = resolveSpec(pvp.explicitBossMask(),
			pvp.targetMobTemplateId());
		// HuntSpec.active is shared static state; leave clears it only if it still holds this
		// job's spec.
		HuntSpec.active = activeSpec;
	}

	@Override
	public int step(AutoWorld world, AutoSession session, long now)
	{
		return 1;
	}

	@Override
	public void leave()
	{
		active = false;
		if (HuntSpec.active == activeSpec)
		{
			HuntSpec.active = null;
		}

		activeSpec = null;
		AutoScheduler.clearBase();
	}

	public boolean isActive()
	{
		return active;
	}

	public int anchorMapId()
	{
		return anchorMapId;
	}

	public int anchorZoneId()
	{
		return anchorZoneId;
	}

	public int anchorX()
	{
		return anchorX;
	}

	public int anchorY()
	{
		return anchorY;
	}

	public void setAnchor(int mapId, int zoneId, int x, int y)
	{
		// A negative map id leaves the old anchor and session untouched.
		if (mapId < 0)
		{
			return;
		}

		anchorMapId = mapId;
		anchorZoneId = zoneId;
		anchorX = x;
		anchorY = y;
		session = new AutoSession(mapId, zoneId, 0);
	}

	public void reanchorHere(AutoWorld w)
	{
		setAnchor(w.mapId(), w.zoneId(), w.myX(), w.myY());
	}

	public void tick(long now)
	{
		if (!active)
		{
			return;
		}

		world.beginTick();
		pvp.beginTick();
		if (world.dead())
		{
			// Without auto-revive the job just waits while dead.
			if (!pvp.autoReviveAndReturn())
			{
				return;
			}

			// E.g. dead at t=0 asks for revive; the first tick at or after t=15000 clears the
			// flag, and the following dead tick asks again.
			if (!reviving)
			{
				reviving = true;
				reviveDeadline = now + REVIVE_RETRY_MS;
				world.reviveFromDeath();
				return;
			}

			if (now >= reviveDeadline)
			{
				reviving = false;
			}

			return;
		}

		// The flag still set while alive means a revive just happened, so head back to the anchor.
		if (reviving)
		{
			reviving = false;
			beginTravelBack(now);
		}

		// A negative anchorZoneId accepts any zone on the anchor map.
		if (!travelingBack &&
			(world.mapId() != anchorMapId ||
			(anchorZoneId >= 0 && world.zoneId() != anchorZoneId)))
		{
			beginTravelBack(now);
		}

		if (travelingBack)
		{
			progressTravelBack(now);
			return;
		}

		if (!world.ready())
		{
			return;
		}

		lootBehavior.step(world, loot, now);
		maybeHopZoneOnThreat(now);
		int mask = pvp.explicitBossMask();
		int targetTpl = pvp.targetMobTemplateId();
		activeSpec = resolveSpec(mask, targetTpl);
		HuntSpec.active = activeSpec;
		// A negative anchor coordinate makes the hunt centre follow the player on that axis.
		int cx = anchorX >= 0 ? anchorX : world.myX();
		int cy = anchorY >= 0 ? anchorY : world.myY();
		huntWorld.configure(cx, cy, world.huntRadiusPx(), mask);
		hunt.step(huntWorld, session, now);
	}

	private void beginTravelBack(long now)
	{
		travelingBack = true;
		travelDeadline = now + RETURN_TIMEOUT_MS;
		// Zeroed so the first request or walk in progressTravelBack fires on the next tick.
		lastTravelRequestAt = 0L;
		lastWalkAt = 0L;
	}

	private void progressTravelBack(long now)
	{
		if (now >= travelDeadline)
		{
			travelingBack = false;
			return;
		}

		// Map, then zone, then walking; each stage returns, so only one kind of request goes out
		// per tick.
		if (world.mapId() != anchorMapId)
		{
			if (!nav.isLoading() &&
				(now - lastTravelRequestAt) >= TRAVEL_RETRY_MS)
			{
				nav.requestTravel(anchorMapId);
				lastTravelRequestAt = now;
			}

			return;
		}

		if (anchorZoneId >= 0 && world.zoneId() != anchorZoneId)
		{
			// Shares lastTravelRequestAt with map travel, so the 2 s spacing spans both stages.
			if ((now - lastTravelRequestAt) >= TRAVEL_RETRY_MS)
			{
				zone.requestZone(anchorZoneId);
				lastTravelRequestAt = now;
			}

			return;
		}

		// Without point coordinates, reaching the right map and zone completes the return.
		if (anchorX < 0 || anchorY < 0)
		{
			travelingBack = false;
			return;
		}

		int dx = abs(world.myX() - anchorX);
		int dy = abs(world.myY() - anchorY);
		if (dx <= ARRIVED_PX && dy <= ARRIVED_PX)
		{
			travelingBack = false;
			return;
		}

		if ((now - lastWalkAt) >= WALK_INTERVAL_MS)
		{
			world.walkTo(anchorX, anchorY);
			lastWalkAt = now;
		}
	}

	/**
	 * Hops one zone id up only when both PK options are on, at most once per 5 s, and only near a
	 * threat. The timestamp is set only when the request is accepted, so a refused hop is retried
	 * next tick.
	 */
	private void maybeHopZoneOnThreat(long now)
	{
		if (!pvp.pkAvoidEnabled() || !pvp.autoZoneHopOnThreat())
		{
			return;
		}

		if ((now - lastZoneHopRequestAt) < ZONE_HOP_RETRY_MS)
		{
			return;
		}

		if (!nearPkThreat(world.myX(), world.myY()))
		{
			return;
		}

		int hopZoneId = world.zoneId() + 1;
		if (zone.requestZone(hopZoneId))
		{
			lastZoneHopRequestAt = now;
			// The anchor moves with the hop, so the return trip does not lead back to the threat.
			if (anchorZoneId >= 0)
			{
				anchorZoneId = hopZoneId;
			}
			world.trace("AUTO ANCHOR HUNT NE ZONE HOP");
		}
	}

	/**
	 * A threat is a character with hp above zero and typePk 3 within 300 px on both axes; the scan
	 * stops at the first index charAt cannot fill.
	 */
	private boolean nearPkThreat(int myX, int myY)
	{
		int count = pvp.charCount();
		for (int i = 0; i < count; i++)
		{
			if (!pvp.charAt(i, pvpProbe))
			{
				break;
			}

			if (pvpProbe.hp <= 0 || pvpProbe.typePk != 3)
			{
				continue;
			}

			if (abs(myX - pvpProbe.x) <= PK_THREAT_RADIUS_PX &&
				abs(myY - pvpProbe.y) <= PK_THREAT_RADIUS_PX)
			{
				return true;
			}
		}

		return false;
	}

	private static int abs(int v)
	{
		return v < 0 ? -v : v;
	}
}
