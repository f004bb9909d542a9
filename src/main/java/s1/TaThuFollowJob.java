package s1;

/** Team follow for Tà Thú beacons: leader posts map/zone/kill id. */
public final class TaThuFollowJob implements AutoJob {
    /**
     * Inbox opcode that marks a beacon entry; entries with any other opcode are consumed and
     * dropped.
     */
    static final int BEACON_OPCODE = -20;

    /** Beacon considered stale after this long without a new one. */
    private static final long BEACON_TIMEOUT_MS = 20_000L;
    /** Minimum interval between map-travel requests. */
    private static final long MAP_TRAVEL_RETRY_MS = 2_000L;
    /**
     * Counted from the first tick of a map travel; once it passes, the travel is abandoned with a
     * cooldown.
     */
    private static final long MAP_ARRIVAL_DEADLINE_MS = 30_000L;
    /**
     * A zone change is requested only once, so this deadline is the only retry bound.
     */
    private static final long ZONE_ARRIVAL_DEADLINE_MS = 15_000L;
    /**
     * Set on a beacon timeout or a failed travel; due() stays false until it passes.
     */
    private static final long RETRY_COOLDOWN_MS = 5_000L;

    private final AutoNav nav;
    private final AutoZone zone;
    private final AutoGroup group;
    private final AutoQuest quest;
    /**
     * Reused across hunts; killActive records whether begin() is still unmatched by leave().
     */
    private final KillQuotaStep kill = new KillQuotaStep();
    /**
     * Reused buffer that AutoInbox.poll fills in place.
     */
    private final AutoInboxEntry entry = new AutoInboxEntry();

    private boolean active;
    private boolean hasBeacon;
    private long lastBeaconAt;
    private int beaconMapId;
    private int beaconZoneId;
    private int beaconKillId;

    /** True while the kill step is running for {@code activeKillId} -
      *  skips re-running begin() on every tick. */
    private boolean killActive;
    private int activeKillId;

    /** Travel state: deadlines are set on the first tick of a travel. */
    private long mapTravelDeadline;
    private long lastMapTravelAt;
    private long zoneArrivalDeadline;
    private long retryNotBeforeMillis;

    private static TaThuFollowJob instance;

    public TaThuFollowJob(AutoNav nav, AutoZone zone, AutoGroup group,
                          AutoQuest quest) {
        this.nav = nav;
        this.zone = zone;
        this.group = group;
        this.quest = quest;
    }

    public static synchronized TaThuFollowJob getInstance() {
        if (instance == null) {
            // The LiveAutoTaskOrder is passed as the AutoQuest argument.
            instance = new TaThuFollowJob(new LiveAutoNav(), new LiveAutoZone(),
                new LiveAutoGroup(), new LiveAutoTaskOrder());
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
        // A group leader never runs this job.
        return active && !group.isLeader() && now >= retryNotBeforeMillis;
    }

    public void toggle(long now) {
        active = !active;
        if (active) {
            // Switching on clears any pending cooldown, so the job is due at once.
            retryNotBeforeMillis = now;
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Zone named by the current beacon when it is for {@code mapId};
     * -1 when there is no beacon or it names a different map.
     */
    public int beaconZoneOnMap(int mapId) {
        return hasBeacon && beaconMapId == mapId ? beaconZoneId : -1;
    }

    @Override
    public void enter(AutoWorld world, long now) {
        hasBeacon = false;
        // Starts the staleness clock at entry, so with no beacon step() returns 3 after 20 s.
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
        // Drain before the staleness check so a beacon queued since the last tick refreshes
        // lastBeaconAt first.
        drainBeacon(now);
        if (now - lastBeaconAt >= BEACON_TIMEOUT_MS) {
            clearKillActive();
            hasBeacon = false;
            armCooldown(now);
            return 3;
        }
        if (!hasBeacon) {
            // Waiting - do nothing until the next beacon arrives (or
            // it goes stale after BEACON_TIMEOUT_MS above).
            return 0;
        }
        if (world.mapId() != beaconMapId) {
            // Cleared so a zone travel started after the map arrives gets a fresh 15 s window.
            zoneArrivalDeadline = 0L;
            clearKillActive();
            return travelToBeaconMap(now);
        }
        // On the right map: a later map change starts a new 30 s travel window.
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

    /** Hard reset of all state. */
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

    // ---- Beacon parsing / travel / hunt ----

    /** Drain every queued inbox entry; only `-20` beacons are used,
      *  every other entry is dropped. */
    private void drainBeacon(long now) {
        while (AutoInbox.poll(entry)) {
            // Beacons are applied in queue order, so the last well-formed one wins.
            if (entry.opcode == BEACON_OPCODE && parseBeacon(entry.text)) {
                hasBeacon = true;
                lastBeaconAt = now;
            }
        }
    }

    /** Payload format: `"<mapId> <zoneId> <killId>"`. Returns true only for a
      *  well-formed beacon; malformed text is ignored. */
    private boolean parseBeacon(String text) {
        if (text == null) {
            return false;
        }
        // Splits on the first two spaces, e.g. "12 3 45" gives map 12, zone 3, kill 45; "12 3 45
        // x" fails because the tail must be a single int.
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
            // Assigned only after all three parse, so a malformed beacon leaves the previous one
            // intact.
            beaconMapId = mapId;
            beaconZoneId = zoneId;
            beaconKillId = killId;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private int travelToBeaconMap(long now) {
        // 0 means no map travel in progress; the first tick arms now + 30 s.
        if (mapTravelDeadline == 0L) {
            mapTravelDeadline = now + MAP_ARRIVAL_DEADLINE_MS;
        }
        if (now >= mapTravelDeadline) {
            mapTravelDeadline = 0L;
            armCooldown(now);
            return 3;
        }
        // At most one request per 2 s, and none while a load is running.
        if (!nav.isLoading() && now - lastMapTravelAt >= MAP_TRAVEL_RETRY_MS) {
            nav.requestTravel(beaconMapId);
            lastMapTravelAt = now;
        }
        return 0;
    }

    private int travelToBeaconZone(long now) {
        if (zoneArrivalDeadline == 0L) {
            zoneArrivalDeadline = now + ZONE_ARRIVAL_DEADLINE_MS;
            // Unlike map travel, the zone request is sent once per travel and never repeated.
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
        // Also restarts when a newer beacon names a different kill id.
        if (!killActive || activeKillId != beaconKillId) {
            beginHunt(now);
        }
        kill.step(world, s, now);
        int status = kill.status();
        if (status != 0) {
            // No quota of our own: any terminal status just ends this
            // hunt; the next tick restarts it via beginHunt.
            killActive = false;
        }
        // Always 0: only a beacon timeout, a failed travel or toggling off ends this job.
        return 0;
    }

    private void beginHunt(long now) {
        activeKillId = beaconKillId;
        kill.begin(new HuntSpec(
            beaconKillId, 8, false, false),
            quest, 1, Integer.MAX_VALUE, now);
        killActive = true;
    }

    private void clearKillActive() {
        // leave() is called only once after each begin().
        if (killActive) {
            kill.leave();
            killActive = false;
        }
    }

    private void armCooldown(long now) {
        retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
    }
}
