/*
 * Makes a group member who is not the leader follow beacons taken from the inbox. Each beacon
 * gives a map, a zone and a kill id. Step drains the beacons, travels to the beacon map, then to
 * the zone, then runs a KillQuotaStep hunt on the kill id. Beacon freshness, travel deadlines and
 * a retry cooldown live in plain fields that step, enter, toggle and stop reset or update. due
 * keeps the job idle while it is inactive, while the group reports this player as leader, or until
 * the cooldown ends.
 */
package s2;

public final class TaThuFollowJob implements AutoJob {
	static final int BEACON_OPCODE = -20;
	/**
	 * Measured from lastBeaconAt, which enter sets to the entry time, so a job entered with no
	 * beacon gives up 20 s later.
	 */
	private static final long BEACON_TIMEOUT_MS = 20_000L;
	private static final long MAP_ARRIVAL_DEADLINE_MS = 30_000L;
	private static final long MAP_TRAVEL_RETRY_MS = 2_000L;
	private static final long ZONE_ARRIVAL_DEADLINE_MS = 15_000L;
	private static final long RETRY_COOLDOWN_MS = 5_000L;

	private final AutoNav nav;
	private final AutoZone zone;
	private final AutoGroup group;
	private final AutoQuest quest;
	private final KillQuotaStep kill = new KillQuotaStep();
	private final AutoInboxEntry entry = new AutoInboxEntry();

	private boolean active;
	private boolean hasBeacon;
	private long lastBeaconAt;
	private int beaconMapId;
	private int beaconZoneId;
	private int beaconKillId;
	private boolean killActive;
	private int activeKillId;
	/**
	 * 0 means no map trip is being timed; it is set on the first off-map step and cleared once the
	 * player is on the beacon map.
	 */
	private long mapTravelDeadline;
	private long lastMapTravelAt;
	private long zoneArrivalDeadline;
	private long retryNotBeforeMillis;

	private static TaThuFollowJob instance;

	public TaThuFollowJob(AutoNav nav, AutoZone zone, AutoGroup group, AutoQuest quest) {
		this.nav = nav;
		this.zone = zone;
		this.group = group;
		this.quest = quest;
	}

	/**
	 * Lazily builds one shared job wired to the live adapters; synchronized so two concurrent
	 * first calls cannot build two instances.
	 */
	public static synchronized TaThuFollowJob getInstance() {
		if (instance == null) {
			instance = new TaThuFollowJob(new LiveAutoNav(), new LiveAutoZone(), new LiveAutoGroup(),
					new LiveAutoTaskOrder());
		}
		return instance;
	}

	@Override
	public int id() {
		return 5;
	}

	@Override
	public int priority() {
		return 15;
	}

	@Override
	public boolean due(AutoClock clock, AutoLedger ledger, long now) {
		return active && !group.isLeader() && now >= retryNotBeforeMillis;
	}

	public void toggle(long now) {
		active = !active;
		if (active) {
			// Turning the job on clears any pending cooldown, so due can pass on the next check.
			retryNotBeforeMillis = now;
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Returns -1 when there is no beacon or the beacon names another map; e.g. a beacon for map
	 * 27, zone 4 gives 4 for 27 and -1 for 1.
	 */
	public int beaconZoneOnMap(int mapId) {
		return hasBeacon && beaconMapId == mapId ? beaconZoneId : -1;
	}

	@Override
	public void enter(AutoWorld world, long now) {
		// Each entry forgets the old beacon but restarts the silence timer, so a fresh beacon must
		// arrive within BEACON_TIMEOUT_MS.
		hasBeacon = false;
		lastBeaconAt = now;
		mapTravelDeadline = 0L;
		lastMapTravelAt = 0L;
		zoneArrivalDeadline = 0L;
	}

	@Override
	public int step(AutoWorld world, AutoSession s, long now) {
		if (!active) {
			clearKillActive();
			return 3;
		}
		// Draining before the timeout check lets a beacon that arrives this step refresh
		// lastBeaconAt first.
		drainBeacon(now);
		if (now - lastBeaconAt >= BEACON_TIMEOUT_MS) {
			clearKillActive();
			hasBeacon = false;
			armCooldown(now);
			return 3;
		}
		if (!hasBeacon) {
			return 0;
		}
		// Checks run as map, then zone, then hunt. Leaving the beacon area drops any running hunt,
		// and each branch clears the other level's deadline, so a later trip starts a fresh timer.
		if (world.mapId() != beaconMapId) {
			zoneArrivalDeadline = 0L;
			clearKillActive();
			return travelToBeaconMap(now);
		}
		mapTravelDeadline = 0L;
		if (world.zoneId() != beaconZoneId) {
			clearKillActive();
			return travelToBeaconZone(now);
		}
		zoneArrivalDeadline = 0L;
		return hunt(world, s, now);
	}

	@Override
	public void leave() {
		clearKillActive();
	}

	public void stop() {
		active = false;
		clearKillActive();
		hasBeacon = false;
		lastBeaconAt = 0L;
		beaconMapId = 0;
		beaconZoneId = 0;
		beaconKillId = 0;
		activeKillId = 0;
		mapTravelDeadline = 0L;
		lastMapTravelAt = 0L;
		zoneArrivalDeadline = 0L;
		retryNotBeforeMillis = 0L;
	}

	private void drainBeacon(long now) {
		// Consumes every queued entry and drops those with other opcodes; when several beacons are
		// queued, the last valid one is what remains in the beacon fields.
		while (AutoInbox.poll(entry)) {
			if (entry.opcode != BEACON_OPCODE) {
				continue;
			}
			if (parseBeacon(entry.text)) {
				hasBeacon = true;
				lastBeaconAt = now;
			}
		}
	}

	/**
	 * Expects three integers separated by single spaces; e.g. "27 4 130" gives map 27, zone 4 and
	 * kill 130. Fields are written only after all three parse, so a malformed beacon leaves the
	 * previous one in place.
	 */
	private boolean parseBeacon(String text) {
		if (text == null) {
			return false;
		}
		int sp1 = text.indexOf(' ');
		if (sp1 < 0) {
			return false;
		}
		int sp2 = text.indexOf(' ', sp1 + 1);
		if (sp2 < 0) {
			return false;
		}
		try {
			int mapId = Integer.parseInt(text.substring(0, sp1));
			int zoneId = Integer.parseInt(text.substring(sp1 + 1, sp2));
			int killId = Integer.parseInt(text.substring(sp2 + 1));
			beaconMapId = mapId;
			beaconZoneId = zoneId;
			beaconKillId = killId;
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private int travelToBeaconMap(long now) {
		if (mapTravelDeadline == 0L) {
			mapTravelDeadline = now + MAP_ARRIVAL_DEADLINE_MS;
		}
		if (now >= mapTravelDeadline) {
			mapTravelDeadline = 0L;
			armCooldown(now);
			return 3;
		}
		// Travel is re-requested at most every 2 s and never during loading, so a lost request is
		// retried without flooding.
		if (!nav.isLoading() && now - lastMapTravelAt >= MAP_TRAVEL_RETRY_MS) {
			nav.requestTravel(beaconMapId);
			lastMapTravelAt = now;
		}
		return 0;
	}

	private int travelToBeaconZone(long now) {
		// The zone request is sent only when the deadline is first armed; it is not repeated
		// within the 15 s window.
		if (zoneArrivalDeadline == 0L) {
			zoneArrivalDeadline = now + ZONE_ARRIVAL_DEADLINE_MS;
			zone.requestZone(beaconZoneId);
		}
		if (now >= zoneArrivalDeadline) {
			zoneArrivalDeadline = 0L;
			armCooldown(now);
			return 3;
		}
		return 0;
	}

	private int hunt(AutoWorld world, AutoSession s, long now) {
		// Restarts the hunt when none is running or when the beacon switched to another kill id.
		if (!killActive || activeKillId != beaconKillId) {
			beginHunt(now);
		}
		kill.step(world, s, now);
		int status = kill.status();
		// Any nonzero status ends the hunt, and the next step begins it again on the same kill id,
		// so the follower keeps hunting while beacons keep coming.
		if (status != 0) {
			killActive = false;
		}
		return 0;
	}

	private void beginHunt(long now) {
		activeKillId = beaconKillId;
		// Passes Integer.MAX_VALUE where TaThuJob passes the task's maxCount.
		kill.begin(new HuntSpec(beaconKillId, 8, false, false), quest, 1, Integer.MAX_VALUE, now);
		killActive = true;
	}

	private void clearKillActive() {
		// kill.leave runs only for a running hunt, so calling this repeatedly has no further
		// effect.
		if (killActive) {
			kill.leave();
			killActive = false;
		}
	}

	private void armCooldown(long now) {
		retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
	}
}
