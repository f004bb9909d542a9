/*
 * Follows a group leader's hunt rather than running one of its own. Each step drains the shared
 * AutoInbox and keeps the last beacon that parses as three integers. It then moves to the beacon's
 * map, then to its zone, and only once both match does it run a KillQuotaStep on the beacon's kill
 * id. Map travel and the zone change each have their own deadline, and 20 seconds with no beacon
 * ends the run. Each failure sets a short retry cooldown that due() checks, and the job is only
 * due while toggled on and not the group leader.
 */
package s3;

/**
 * Follower for the Ta Thu daily quest.
 *
 * Listens for the group leader's beacon (opcode -20: "mapId zoneId killId")
 * and reproduces it: travel to the named map, change to the named zone, and
 * hunt the reported mob id. The order itself is never claimed here.
 */
public final class TaThuFollowJob implements AutoJob {

    /**
     * Inbox opcode that marks a beacon entry; drainBeacon still consumes entries with any other
     * opcode and drops them.
     */
    static final int BEACON_OPCODE = -20;
    /**
     * Silence longer than this ends the run with a cooldown; each good beacon restarts the window.
     */
    private static final long BEACON_TIMEOUT_MS = 20000L;
    private static final long MAP_ARRIVAL_DEADLINE_MS = 30000L;
    /**
     * Minimum gap between repeated travel requests while the map has not yet changed.
     */
    private static final long MAP_TRAVEL_RETRY_MS = 2000L;
    private static final long ZONE_ARRIVAL_DEADLINE_MS = 15000L;
    private static final long RETRY_COOLDOWN_MS = 5000L;

    // --- collaborators ---
    private final AutoNav nav;
    private final AutoZone zone;
    private final AutoGroup group;
    private final AutoQuest quest;
    /**
     * Reused across hunts: beginHunt() restarts it and clearKillActive() releases it.
     */
    private final KillQuotaStep kill = new KillQuotaStep();
    /**
     * Scratch entry that AutoInbox.poll fills in place on each read.
     */
    private final AutoInboxEntry entry = new AutoInboxEntry();

    // --- state ---
    private boolean active;
    /**
     * Set once a beacon parses; the beacon fields below hold the last good beacon.
     */
    private boolean hasBeacon;
    private long lastBeaconAt;
    private int beaconMapId;
    private int beaconZoneId;
    private int beaconKillId;
    /**
     * True while kill has been begun and neither left nor finished; it guards kill.leave() so that
     * runs at most once per hunt.
     */
    private boolean killActive;
    private int activeKillId;
    /**
     * Zero means no deadline is armed; the travel helpers arm one on their first call, and it is
     * cleared on arrival or timeout.
     */
    private long mapTravelDeadline;
    private long lastMapTravelAt;
    private long zoneArrivalDeadline;
    /**
     * due() returns false until now reaches this value.
     */
    private long retryNotBeforeMillis;

    private static TaThuFollowJob instance;

    public TaThuFollowJob(AutoNav nav, AutoZone zone, AutoGroup group, AutoQuest quest) {
        this.nav = nav;
        this.zone = zone;
        this.group = group;
        this.quest = quest;
    }

    /**
     * Lazily builds one shared instance wired to the live collaborators; synchronized so
     * concurrent first calls cannot build two.
     */
    public static synchronized TaThuFollowJob getInstance() {
        if (instance == null) {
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
        // The leader sends beacons rather than following them, so the job stays idle for the
        // leader.
        return active && !group.isLeader()
                && now >= retryNotBeforeMillis;
    }

    @Override
    public void enter(AutoWorld world, long now) {
        hasBeacon = false;
        // Starting the timeout window here means a run that never hears a beacon still ends
        // BEACON_TIMEOUT_MS after entry.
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

        // Draining first lets a beacon that arrived since the last step refresh lastBeaconAt
        // before the timeout check below.
        drainBeacon(now);

        // Example: with one beacon at 1000 ms and none after it, the run gives up on the first
        // step where now is 21000 or later.
        if (now - lastBeaconAt >= BEACON_TIMEOUT_MS) {
            clearKillActive();
            hasBeacon = false;
            armCooldown(now);
            return 3;
        }

        // Still inside the window but nothing has parsed yet, so wait without moving.
        if (!hasBeacon) {
            return 0;
        }

        // Leaving the map voids any zone deadline and any running hunt, so both are reset before
        // travel.
        if (world.mapId() != beaconMapId) {
            zoneArrivalDeadline = 0L;
            clearKillActive();
            return travelToBeaconMap(now);
        }

        // On the right map now, so a later map change starts a fresh travel window.
        mapTravelDeadline = 0L;

        if (world.zoneId() != beaconZoneId) {
            clearKillActive();
            return travelToBeaconZone(now);
        }

        // On the right zone now, so a later zone change requests the zone again and arms a new
        // deadline.
        zoneArrivalDeadline = 0L;
        return hunt(world, s, now);
    }

    @Override
    public void leave() {
        clearKillActive();
    }

    // --- public control API ---

    public void toggle(long now) {
        // Turning on clears any cooldown left from an earlier failure, so due() accepts at once.
        active = !active;
        if (active) {
            retryNotBeforeMillis = now;
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Unlike toggle(), this also forgets the beacon and every deadline, so a later start begins
     * from scratch.
     */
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

    /**
     * Returns the beacon's zone when the beacon names the given map, otherwise -1, including
     * before any beacon has arrived.
     */
    public int beaconZoneOnMap(int mapId) {
        return hasBeacon && beaconMapId == mapId ? beaconZoneId : -1;
    }

    // --- private ---

    private void drainBeacon(long now) {
        // Consumes the whole inbox each step, so entries meant for other readers are lost; when
        // several beacons are queued, the last good one wins.
        while (AutoInbox.poll(entry)) {
            if (entry.opcode == BEACON_OPCODE && parseBeacon(entry.text)) {
                hasBeacon = true;
                lastBeaconAt = now;
            }
        }
    }

    /**
     * Expects three integers separated by single spaces, as in "12 3 45"; the kill id is
     * everything after the second space, so extra text or a doubled space makes parsing fail.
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
            // Fields change only after all three parts parse, so a rejected beacon leaves the
            // previous one intact.
            beaconMapId = mapId;
            beaconZoneId = zoneId;
            beaconKillId = killId;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private int travelToBeaconMap(long now) {
        // Armed on the first call after a map mismatch; step() clears it once the map matches.
        if (mapTravelDeadline == 0L) {
            mapTravelDeadline = now + MAP_ARRIVAL_DEADLINE_MS;
        }
        if (now >= mapTravelDeadline) {
            mapTravelDeadline = 0L;
            armCooldown(now);
            return 3;
        }
        // The first request goes out at once because lastMapTravelAt starts at 0; after that,
        // travel is asked for again every 2 seconds while not loading, until the 30 second
        // deadline.
        if (!nav.isLoading() && now - lastMapTravelAt >= MAP_TRAVEL_RETRY_MS) {
            nav.requestTravel(beaconMapId);
            lastMapTravelAt = now;
        }
        return 0;
    }

    private int travelToBeaconZone(long now) {
        // Unlike map travel, the zone change is requested only once, when the 15 second deadline
        // is armed.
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
        // A new kill id from the leader, or a hunt that finished last step, starts a fresh hunt.
        if (!killActive || activeKillId != beaconKillId) {
            beginHunt(now);
        }
        kill.step(world, s, now);
        int status = kill.status();
        // Any non-zero status ends this hunt, and the next step begins another on the same beacon,
        // so hunting continues for as long as the job follows.
        if (status != 0) {
            killActive = false;
        }
        return 0;
    }

    private void beginHunt(long now) {
        activeKillId = beaconKillId;
        // Passes bounds of 1 and Integer.MAX_VALUE, where TaThuJob passes 1 and the order's
        // maxCount.
        kill.begin(new HuntSpec(beaconKillId, 8, false, false),
                quest, 1, Integer.MAX_VALUE, now);
        killActive = true;
    }

    private void clearKillActive() {
        if (killActive) {
            kill.leave();
            killActive = false;
        }
    }

    private void armCooldown(long now) {
        retryNotBeforeMillis = now + RETRY_COOLDOWN_MS;
    }
}
