package s1;

/**
 * The legacy auto-hunt module ("tàn sát"): hunt spots and positions, the target template,
 * the leader and party roster, PK spot, loot settings, tracked buff items, the online window,
 * scheduled logout and keep-level. Its per-character switches persist under the records
 * {@code nstconnect}, {@code nstglv}, {@code nstvacuum}, {@code nstpickrange} and
 * {@code nsttargetmob}.
 */
public final class NSOT_MOB implements AutoJob {

    /** A map/zone/position the hunt keeps to. */
    public static final class Spot {
        public int mapId;
        public int zoneId;
        public int x;
        public int y;
    }

    /** The loaded module; null while the hunt module is not loaded. */
    public static NSOT_MOB instance;
    /** The module the disposal batch restarts after it finishes. */
    public static NSOT_MOB mod_nst;
    /** The running hunt task; null when none runs. */
    public static Object activeTask;

    /** The spot the hunt follows. */
    public static Spot huntSpot;
    /** The saved hunt place (moved with the anchor). */
    public static Spot huntPlace;
    /** The area the hunt gathers to (moved by gather-to-leader). */
    public static Spot huntArea;

    /** Hunt radius in pixels around (huntCenterX, huntCenterY); 0 or less is none. */
    public static int huntRadius;
    public static int huntCenterX;
    public static int huntCenterY;

    /** Saved hunt positions, as parallel lists of Integer. */
    public static MyVector positionXs = new MyVector();
    public static MyVector positionYs = new MyVector();
    /** Points shown on the minimap while {@link #showPoints}: the saved positions themselves. */
    public static MyVector pointsX = positionXs;
    public static MyVector pointsY = positionYs;
    public static boolean showPoints;
    public static int selectedPoint;

    /** Item counts of the trade slots. */
    public static int[] slotCounts = new int[0];

    /** Party leader name; null when none is set. */
    public static String leaderName;

    /** PK spot: map, wait zone, fight zone, position. */
    public static int nst_idMap;
    public static int nst_khuCho;
    public static int nst_khuDanh;
    public static int nst_x;
    public static int nst_y;

    /** Set by the pickup path when the server refused a remote pickup; read-and-cleared. */
    public static boolean remotePickupRejected;

    /** Tick delay of the game loop. */
    public static int tickDelay;
    /** Idle time before an auto-jump (set by {@link AutoNhayPanel}). */
    public static long jumpIdleMs = 10_000L;
    /** Next-map speed used for the village change-map delay. */
    public static int villageChangeMapDelay;

    /** Stop everything and close once the level is about to go up. */
    public static boolean keepLevel;
    /** Time left before the scheduled logout; 0 or less is none. */
    public static long logoutRemaining;

    /** Online window: logged out inside start..end (from the timed logout to the timed login). */
    public static boolean onlineWindowEnabled;
    public static int scheduleStartHour;
    public static int scheduleStartMinute;
    public static int scheduleEndHour;
    public static int scheduleEndMinute;

    private static final long TRAVEL_RETRY_MS = 2_000L;
    private static final long REVIVE_RETRY_MS = 15_000L;
    private static final long WALK_INTERVAL_MS = 600L;
    /** Idle time at one saved position before the hunt walks on to the next. */
    private static final long PATROL_IDLE_MS = 3_000L;
    private static final int ARRIVED_PX = 24;

    /** Template the running hunt kills (-1 any); -2 while no hunt is loaded. */
    private static int huntTemplate = -2;

    // Party roster from the host.
    private static String[] groupMembers = new String[0];
    private static boolean autoInvite;

    /** Tracked buff items, as Integer template ids. */
    private static final MyVector trackedIds = new MyVector();

    // Per-character switches, loaded for the character {@link #loadedKey}.
    private static final AutoCharIdentity IDENTITY = new LiveAutoCharIdentity();
    private static final AutoCharSettingsStore STORE = new RmsAutoCharSettingsStore();
    private static String loadedKey;
    private static boolean keepConnected;
    private static boolean autoPkAm;
    private static boolean vacuum;
    private static int pickRange = -1;
    private static int targetMob = -1;

    private final LiveAutoWorld world = new LiveAutoWorld();
    private final AutoNav nav = new LiveAutoNav();
    private final AutoZone zone = LiveAutoZone.getInstance();
    private final HuntBehavior hunt = new HuntBehavior();
    private final LootBehavior loot = new LootBehavior();
    private final AutoTarget probe = new AutoTarget();
    private AutoSession session;
    private long lastTravelAt;
    private boolean zoneRefused;
    private long nextReviveAt;
    private long lastPatrolWalkAt;

    /** Restarts the hunt; -1 keeps the current setting. */
    public void restart(int zoneId, int mapId) {
        // A loaded hunt keeps its template, otherwise the character's saved target is used. A map
        // of -1 falls back to the hunt spot and then to the current map. A zone of -1 falls back
        // to the spot's zone and then to any zone.
        Spot s = huntSpot;
        resumeHunt(huntTemplate >= -1 ? huntTemplate : targetMobTemplateId(),
                mapId >= 0 ? mapId : s != null ? s.mapId : TileMap.mapID,
                zoneId >= 0 ? zoneId : s != null ? s.zoneId : -1);
    }

    /** The legacy hunt is job 0 of the scheduler, a base job driven by {@link #tickHunt}. */
    @Override
    public int id() {
        return 0;
    }

    @Override
    public int priority() {
        return 0;
    }

    /** Never due: it runs as the base. */
    @Override
    public boolean due(AutoClock clock, AutoLedger ledger, long now) {
        return false;
    }

    @Override
    public void enter(AutoWorld w, long now) {
        // Being the base and the active task is what lets tickHunt drive it.
        AutoScheduler.setBase(this);
        activeTask = this;
        // The legacy hunt reads the runner's own policy, not a published spec.
        HuntSpec.active = null;
        // Clearing the session, loot and travel state makes every start begin fresh, and it also
        // allows a zone change that was refused earlier to be tried again.
        session = null;
        loot.reset();
        lastTravelAt = 0L;
        zoneRefused = false;
    }

    @Override
    public int step(AutoWorld w, AutoSession s, long now) {
        // The scheduler's step does no work here. The hunt advances through tickHunt instead.
        return 1;
    }

    /** Suspended by the scheduler the hunt stays loaded; any other leave unloads it. */
    @Override
    public void leave() {
        // The order matters: the task is released and the base is cleared first, then the module
        // is unloaded unless the scheduler is only suspending it.
        if (activeTask == this) activeTask = null;
        AutoScheduler.clearBase();
        if (!AutoScheduler.isSuspendingBase() && instance == this) unload();
    }

    /** One tick of the running hunt; nothing while none runs or a lease holds it. */
    static void tickHunt(long now) {
        NSOT_MOB m = instance;
        // Nothing runs while the module is unloaded, while another task holds activeTask, or while
        // a lease holds automation.
        if (m != null && activeTask == m && !AutomationManager.getInstance().isHeld()) m.step(now);
    }

    private void step(long now) {
        // The world snapshot is refreshed before any query of this tick.
        world.beginTick();
        trackMobs();
        if (world.dead()) {
            // A revive is asked for at most once every 15 s. While dead, nothing else in the tick
            // runs.
            if (Char.reviveAndReturn && now >= nextReviveAt) {
                nextReviveAt = now + REVIVE_RETRY_MS;
                world.reviveFromDeath();
            }
            return;
        }
        // Displaced (death, teleport, a job's trip): back to the hunt's map and zone first.
        Spot spot = huntSpot;
        if (spot != null && spot.mapId >= 0 && world.mapId() != spot.mapId) {
            // A trip is asked for at most every 2 s and never while a map is loading. The tick
            // ends here until the hunt's map is reached.
            if (!nav.isLoading() && now - lastTravelAt >= TRAVEL_RETRY_MS) {
                lastTravelAt = now;
                nav.requestTravel(spot.mapId);
            }
            return;
        }
        // The zone is checked only after the map matches. It is skipped when zones are ignored,
        // and after a refusal, until the next enter.
        if (spot != null && spot.zoneId >= 0 && !Char.ignoreZone && world.zoneId() != spot.zoneId
                && !zoneRefused) {
            if (now - lastTravelAt >= TRAVEL_RETRY_MS) {
                lastTravelAt = now;
                // Without a zone item or NPC the hunt stays in this zone.
                zoneRefused = !zone.requestZone(spot.zoneId);
            }
            return;
        }
        // Loot comes before hunting, and a tick spent on loot does no hunting.
        if (!world.ready()) return;
        if (loot.step(world, world, now)) return;
        // A new session starts on every map or zone change, so hunt state never carries across
        // zones.
        if (session == null || session.mapId != world.mapId() || session.zoneId != world.zoneId()) {
            session = new AutoSession(world.mapId(), world.zoneId(), 0);
        }
        hunt.step(world, session, now);
        patrol(now);
    }

    /** Fills {@link Auto#mobs} with the monsters this hunt would take, for the minimap. */
    private void trackMobs() {
        MyVector out = Auto.mobs;
        // Rebuilt from scratch every tick, so mobs that left or stopped qualifying drop off the
        // minimap.
        out.removeAllElements();
        for (int i = 0, n = world.targetCount(); i < n; i++) {
            if (world.target(i, probe) && world.targetable(probe) && world.accepted(probe)) {
                Mob m = Auto.mobById(probe.id);
                // A target with no matching Mob on the map is left out.
                if (m != null) out.addElement(m);
            }
        }
    }

    /** With nothing to hunt for a while, walks on to the next saved position. */
    private void patrol(long now) {
        // Using the smaller size keeps the parallel lists safe to index even if their sizes ever
        // differ.
        int n = Math.min(positionXs.size(), positionYs.size());
        // The hunt patrols only after it has been idle for 3 s, and walks at most once per 600 ms.
        if (n == 0 || session.state != HuntBehavior.IDLE || now - session.stateSince < PATROL_IDLE_MS
                || now - lastPatrolWalkAt < WALK_INTERVAL_MS) {
            return;
        }
        // The index may be left over from a longer list or a different one, so it restarts at the
        // first position.
        if (selectedPoint < 0 || selectedPoint >= n) selectedPoint = 0;
        int x = ((Integer) positionXs.elementAt(selectedPoint)).intValue();
        int y = ((Integer) positionYs.elementAt(selectedPoint)).intValue();
        // Arrival is checked as a 24 px box on each axis, not a circle. On arrival the index moves
        // to the next position and wraps after the last.
        if (Math.abs(world.myX() - x) <= ARRIVED_PX && Math.abs(world.myY() - y) <= ARRIVED_PX) {
            selectedPoint = (selectedPoint + 1) % n;
            return;
        }
        world.walkTo(x, y);
        lastPatrolWalkAt = now;
    }

    public static void releaseModule() {
        // The hunt is stopped before its settings are cleared, so no tick runs on half-cleared
        // state.
        stopAllAuto();
        applyHostPartyRoster(null, null, false);
        trackedIds.removeAllElements();
        positionXs.removeAllElements();
        positionYs.removeAllElements();
        huntRadius = 0;
        keepLevel = false;
        Auto.attackSkill = null;
        Auto.farmSkill = null;
        // The next character loads its own switches.
        loadedKey = null;
    }

    public static void stopAllAuto() {
        NSOT_MOB m = instance;
        // The module leaves the scheduler only when it is the base there (running or suspended).
        if (m != null && (activeTask == m || (AutoScheduler.hasBase() && AutoScheduler.baseJobId() == 0))) {
            m.leave();
        } else {
            unload();
        }
    }

    private static void unload() {
        instance = null;
        mod_nst = null;
        activeTask = null;
        huntTemplate = -2;
        // All three names point at one spot, so all three are cleared together.
        huntSpot = huntPlace = huntArea = null;
        Auto.mobs.removeAllElements();
    }

    /**
     * Starts the hunt ("tàn sát") for {@code templateId} (-1 any) on {@code mapId}, zone
     * {@code zoneId} (-1 any): the module becomes the scheduler's base and travels there.
     */
    public static void resumeHunt(int templateId, int mapId, int zoneId) {
        // An existing module is reused, so its world, navigation and behaviour objects carry over.
        NSOT_MOB m = instance != null ? instance : new NSOT_MOB();
        instance = m;
        mod_nst = m;
        // A template of -2 or less becomes -1 (any), so a started hunt never reads as unloaded.
        huntTemplate = templateId < -1 ? -1 : templateId;
        Spot s = new Spot();
        s.mapId = mapId;
        s.zoneId = zoneId;
        Char me = Char.peekMyChar();
        // The start position is taken only when the hunt starts on the current map. Otherwise x
        // and y are -1.
        boolean here = me != null && mapId == TileMap.mapID;
        s.x = here ? me.cx : -1;
        s.y = here ? me.cy : -1;
        // One spot under three names: the hunt's, the anchor's place and the gather area.
        huntSpot = huntPlace = huntArea = s;
        SessionTrace.record("AUTO HUNT START tpl=" + huntTemplate + " map=" + mapId + " zone=" + zoneId);
        // enter resets the session, loot and zone refusal, and makes this module the base.
        m.enter(m.world, System.currentTimeMillis());
    }

    /** Template id of the running hunt; -2 when none is saved. */
    public static int huntTemplateId() {
        // Reports -2 while unloaded, whatever huntTemplate holds.
        return instance == null ? -2 : huntTemplate;
    }

    /** The template the legacy hunt is limited to; -1 for any. */
    static int huntTemplateFilter() {
        // Both -1 and -2 mean no limit.
        return huntTemplate >= 0 ? huntTemplate : -1;
    }

    public static int targetMobTemplateId() {
        ensureLoaded();
        return targetMob;
    }

    public static void setTargetMobTemplateId(int templateId) {
        // Loading first means a later first read cannot overwrite this value with the stored one.
        // With no character logged in, the value is kept in memory only, and the next login's load
        // replaces it.
        String key = ensureLoaded();
        targetMob = templateId;
        if (key != null) writeInt("nsttargetmob", key, templateId);
    }

    public static void applyHostPartyRoster(String leader, String[] members, boolean autoInvite) {
        leaderName = leader == null || leader.length() == 0 ? null : leader;
        // The roster is copied, so later changes to the caller's array do not show here. Null
        // becomes an empty roster.
        groupMembers = members == null ? new String[0] : members.clone();
        NSOT_MOB.autoInvite = autoInvite;
    }

    public static int groupMemberCount() {
        return groupMembers.length;
    }

    public static String groupMemberAt(int index) {
        // An index outside 0..groupMemberCount()-1 throws.
        return groupMembers[index];
    }

    public static boolean isGroupMember(String name) {
        // A null name is never a member.
        for (int i = 0; name != null && i < groupMembers.length; i++) {
            if (name.equals(groupMembers[i])) return true;
        }
        return false;
    }

    public static boolean autoInviteEnabled() {
        return autoInvite;
    }

    /** The bag chores belong to the loaded hunt, and wait while a lease holds the bag. */
    public static boolean bagChoresEnabled() {
        return instance != null && !AutomationManager.getInstance().isHeld();
    }

    /** Keep the connection alive while idle. */
    public static boolean nstconnect() {
        ensureLoaded();
        return keepConnected;
    }

    static void setNstconnect(boolean value) {
        String key = ensureLoaded();
        keepConnected = value;
        if (key != null) writeBool("nstconnect", key, value);
    }

    /** Automatic switch to negative PK. */
    public static boolean nstglv() {
        ensureLoaded();
        return autoPkAm;
    }

    public static void setNstglv(boolean value) {
        String key = ensureLoaded();
        autoPkAm = value;
        if (key != null) writeBool("nstglv", key, value);
    }

    /** Remote pickup ("hút đồ"). */
    public static boolean isVacuum() {
        ensureLoaded();
        return vacuum;
    }

    public static void setVacuum(boolean value) {
        String key = ensureLoaded();
        vacuum = value;
        if (key != null) writeBool("nstvacuum", key, value);
    }

    /** Per-axis pickup distance in pixels; -1 for the whole map. */
    public static int pickupRange() {
        ensureLoaded();
        return pickRange;
    }

    public static void setPickupRange(int range) {
        String key = ensureLoaded();
        pickRange = range;
        if (key != null) writeInt("nstpickrange", key, range);
    }

    /** The item template is in the auto-use list. */
    public static boolean isAutoUse(int templateId) {
        // The lookup compares ids by value, not by object.
        return trackedIds.contains(new Integer(templateId));
    }

    /** Adds the template to, or drops it from, the auto-use list (the bag item menu's "Tự Dùng"). */
    public static void setAutoUse(int templateId, boolean on) {
        Integer id = new Integer(templateId);
        // Adding is idempotent: an id is stored at most once, so removeElement removes it
        // completely.
        if (!on) {
            trackedIds.removeElement(id);
        } else if (!trackedIds.contains(id)) {
            trackedIds.addElement(id);
        }
    }

    /** Tracked buff items: used again whenever their effect runs out. */
    public static int trackedItemCount() {
        return trackedIds.size();
    }

    public static int trackedItemIdAt(int index) {
        // The index must be within 0..trackedItemCount()-1.
        return ((Integer) trackedIds.elementAt(index)).intValue();
    }

    public static void removeTrackedItemAt(int index) {
        trackedIds.removeElementAt(index);
    }

    /** Loads the switches of the character now logged in; its key, or null when none is. */
    private static String ensureLoaded() {
        String key = IDENTITY.key();
        // The store is read only when the logged-in character changes. With no character logged
        // in, nothing is loaded and the previous values stay.
        if (key == null || key.equals(loadedKey)) return key;
        loadedKey = key;
        keepConnected = readBool("nstconnect", key);
        autoPkAm = readBool("nstglv", key);
        vacuum = readBool("nstvacuum", key);
        pickRange = readInt("nstpickrange", key, -1);
        targetMob = readInt("nsttargetmob", key, -1);
        return key;
    }

    private static boolean readBool(String prefix, String key) {
        byte[] raw = STORE.read(AutoCharRecordName.forChar(prefix, key));
        // Only a single byte of 1 reads as true. A missing record, another length or any other
        // value reads as false.
        return raw != null && raw.length == 1 && raw[0] == 1;
    }

    private static void writeBool(String prefix, String key, boolean value) {
        STORE.write(AutoCharRecordName.forChar(prefix, key), new byte[] {(byte) (value ? 1 : 0)});
    }

    private static int readInt(String prefix, String key, int absent) {
        byte[] raw = STORE.read(AutoCharRecordName.forChar(prefix, key));
        // A missing record, or one that is not exactly 4 bytes, gives the caller's default.
        if (raw == null || raw.length != 4) return absent;
        // The 4 bytes are read big-endian. raw[0] keeps its sign at the top, and the others are
        // masked to 0..255. For example, 00 00 01 2C gives 300, and FF FF FF FF gives -1.
        return (raw[0] << 24) | ((raw[1] & 0xFF) << 16) | ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF);
    }

    private static void writeInt(String prefix, String key, int value) {
        // This mirrors readInt: the most significant byte is written first.
        STORE.write(AutoCharRecordName.forChar(prefix, key),
                new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }
}
