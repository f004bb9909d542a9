package s1;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import s1.xyz.torravia.gdx.SafePoint;
import xyz.torravia.multi.control.AutoActivity;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.control.InventorySnapshot;
import xyz.torravia.multi.control.ManualOverrideMode;
import xyz.torravia.multi.kernel.SessionControlPort;
import xyz.torravia.multi.telemetry.GameReading;

/**
 * The session's control port for the host: posts work to the game thread and answers
 * config, telemetry, command and inventory requests.
 */
public class HostControlBridge implements SessionControlPort {
    /** Item type of food in the bag. */
    private static final int TYPE_FOOD = 18;

    private final Runnable wakeGameLoop;
    private final Runnable requestLogout;
    /** The host's hook for each session tick; one bridge per session, so one per universe. */
    private static volatile Runnable tickHook;
    private final HostTelemetry telemetry = new HostTelemetry();
    /** Set by a wanted logout (the host's or the game's own); cleared once back in game after it. */
    private static volatile boolean logoutRequested;
    /**
     * Marks that the session has been out of game since the logout request; the request clears
     * only after such an out and a later in.
     */
    private static boolean outSinceLogout;
    /**
     * Per bridge, unlike the logout flags; counts the alive-to-dead changes that readTelemetry
     * sees.
     */
    private long deathCount;
    private boolean dead;

    public HostControlBridge(Runnable wakeGameLoop, Runnable requestLogout) {
        this.wakeGameLoop = wakeGameLoop;
        this.requestLogout = requestLogout;
    }

    /** Runs the host's tick hook; the game loop calls it once per tick. */
    static void tick() {
        Runnable hook = tickHook;
        if (hook != null) {
            hook.run();
        }
    }

    /** True while a named character is on the game screen. */
    static boolean inGame() {
        Char me = Char.peekMyChar();
        // Needs both a named own character and the GameScr screen; either alone counts as not in
        // game.
        return me != null && me.cName != null && me.cName.length() > 0 && GameCanvas.currentScreen instanceof GameScr;
    }

    /** True while the game connection is up (connected is set as an attempt starts). */
    static boolean socketUp() {
        Session_ME session = Session_ME.getInstance();
        return session.connected && !session.connecting;
    }

    /** The account of this session's login, or null before one is known. */
    static String account() {
        String user = CredentialLogin.lastUser();
        if (user == null || user.length() == 0) {
            // Falls back to the login form's name; an empty string from either source counts as
            // none.
            user = SelectServerScr.uname;
        }
        return user == null || user.length() == 0 ? null : user;
    }

    public static void noteLogoutRequested() {
        logoutRequested = true;
        // Resets the out mark so the logout only counts as done after leaving the game and coming
        // back.
        outSinceLogout = false;
    }

    @Override
    public void post(Runnable task) {
        // Queued before waking, so the woken loop already finds the task.
        SafePoint.post(task);
        wakeGameLoop.run();
    }

    @Override
    public void setTickHook(Runnable hook) {
        tickHook = hook;
    }

    /** None after a wanted logout until back in game (the own character keeps its name). */
    @Override
    public String characterKey() {
        // Null while a logout is pending and not in game; once back in game the key returns even
        // before readSession clears the flag.
        return logoutRequested && !inGame() ? null : HostControlHooks.characterKey();
    }

    @Override
    public String accountId() {
        return account();
    }

    @Override
    public Map<String, Object> readConfig() {
        Hashtable config = HostControlHooks.readConfig();
        if (config == null) {
            return null;
        }
        Map<String, Object> out = new HashMap<>();
        for (Enumeration keys = config.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            out.put((String) key, config.get(key));
        }
        return out;
    }

    @Override
    public int configFingerprint() {
        return HostControlHooks.configFingerprint();
    }

    @Override
    public String applyPatch(Map<String, Object> changes) {
        return HostControlHooks.applyPatch(table(changes));
    }

    @Override
    public String execute(AutoCommandType type, Map<String, String> args) {
        return HostControlHooks.execute(type.name(), table(args));
    }

    /** A Hashtable copy; Hashtable holds no nulls, so null keys and values are left out. */
    private static Hashtable table(Map<String, ?> map) {
        Hashtable out = new Hashtable();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return out;
    }

    @Override
    public boolean readTelemetry(GameReading sink) {
        // One HostTelemetry is reused per bridge, so any field the hook does not set keeps its
        // previous reading.
        HostTelemetry t = telemetry;
        HostControlHooks.readTelemetry(t);
        sink.classId = t.classId;
        sink.level = t.level;
        sink.hp = t.hp;
        sink.maxHp = t.maxHp;
        sink.mp = t.mp;
        sink.maxMp = t.maxMp;
        sink.mapId = t.mapId;
        sink.zoneId = t.zoneId;
        sink.x = t.x;
        sink.y = t.y;
        sink.mapName = t.mapName;
        sink.bagFreeSlots = t.bagFreeSlots;
        sink.bagCapacity = t.bagCapacity;
        sink.hasActiveFoodBuff = t.hasActiveFoodBuff;
        // valueOf throws for a label with no matching AutoActivity constant or for null; only
        // manualOverride has a default for null.
        sink.autoActivity = AutoActivity.valueOf(t.autoActivity);
        sink.dailyQuestDone = t.dailyQuestDone;
        sink.dailyQuestMax = t.dailyQuestMax;
        sink.taThuRemaining = t.taThuRemaining;
        sink.caveDone = t.caveDone;
        sink.caveMax = t.caveMax;
        sink.attendanceDone = t.attendanceDone;
        sink.manualOverride = t.manualOverride == null ? ManualOverrideMode.NONE
                : ManualOverrideMode.valueOf(t.manualOverride);
        sink.openDialogWaitSeconds = t.openDialogWaitSeconds;
        sink.partyLeaderName = t.partyLeaderName;
        sink.yenEarnedThisHour = t.yenEarnedThisHour;
        sink.expEarnedThisHour = t.expEarnedThisHour;
        sink.tickP99Ms = t.tickP99Ms;
        readSession(sink);
        return true;
    }

    /** The fields the game's own telemetry lacks: connection, names, deaths and stock. */
    private void readSession(GameReading sink) {
        Char me = Char.peekMyChar();
        boolean named = me != null && me.cName != null && me.cName.length() > 0;
        sink.connected = socketUp();
        sink.loggedIn = inGame();
        sink.selectingCharacter = GameCanvas.currentScreen instanceof SelectCharScr;
        sink.reconnectExpected = Reconnector.isPending();
        if (logoutRequested) {
            // The out mark is updated from this reading first, so a reading that is out can never
            // clear the request; a later one in game does.
            outSinceLogout |= !sink.loggedIn;
            logoutRequested = !(outSinceLogout && sink.loggedIn);
        }
        sink.logoutRequested = logoutRequested;
        String account = account();
        sink.accountName = account == null ? "" : account;
        sink.characterName = named ? me.cName : "";
        sink.fps = DisplaySettings.currentFps;
        // Deaths are counted on the edge from alive to dead, once per telemetry reading.
        boolean nowDead = named && (me.cHp <= 0 || me.statusMe == 14);
        if (nowDead && !dead) {
            deathCount++;
        }
        dead = nowDead;
        sink.deathCount = deathCount;
        sink.captcha = named && me.isCaptcha;
        // Without a named character the bag is null and the level 0, and countUsable receives them
        // as they are.
        Item[] bag = named && me.inv != null ? me.inv.arrItemBag : null;
        int level = named ? me.clevel : 0;
        sink.hpPotions = PotionShopPolicy.countUsable(bag, PotionShopPolicy.TYPE_HP, level);
        sink.mpPotions = PotionShopPolicy.countUsable(bag, PotionShopPolicy.TYPE_MP, level);
        sink.foodItems = PotionShopPolicy.countUsable(bag, TYPE_FOOD, level);
        // Only a Boolean TRUE counts as wanted; a string "true" or a missing key reads as false.
        Hashtable config = named ? HostControlHooks.readConfig() : null;
        sink.hpPotionsWanted = config != null && Boolean.TRUE.equals(config.get("vital.hp.enabled"));
        sink.mpPotionsWanted = config != null && Boolean.TRUE.equals(config.get("vital.mp.enabled"));
        sink.foodWanted = config != null && Boolean.TRUE.equals(config.get("vital.food.enabled"));
        sink.leaderZoneId = named ? leaderZoneId(me) : -1;
    }

    /**
     * The zone of the party leader as this member knows it: the Tà Thú beacon's zone on this map,
     * else the hunt spot's when it lies on this map; -1 when solo, leading, or unknown.
     */
    private static int leaderZoneId(Char me) {
        if (GameScr.vParty == null || GameScr.vParty.size() == 0
                || ((Party) GameScr.vParty.firstElement()).charId == me.charID) {
            return -1;
        }
        int zone = TaThuFollowJob.getInstance().beaconZoneOnMap(TileMap.mapID);
        // The beacon zone wins; the hunt spot is used only when the beacon gives a negative zone
        // and the spot is on this map.
        if (zone < 0 && NSOT_MOB.huntSpot != null && NSOT_MOB.huntSpot.mapId == TileMap.mapID) {
            zone = NSOT_MOB.huntSpot.zoneId;
        }
        return zone;
    }

    @Override
    public InventorySnapshot readInventory(int slot, long minimumInventorySequence) {
        HostInventory inventory = HostControlHooks.readInventory();
        if (inventory == null) {
            return null;
        }
        return new InventorySnapshot(slot, System.currentTimeMillis(), entries(inventory.bag), entries(inventory.box),
                inventory.yen, inventory.xu, inventory.luong, inventory.luongTradeable);
    }

    /** Rows of {@link HostInventory#ROW} ints: template id, quantity, upgrade, locked. */
    private static List<InventorySnapshot.Entry> entries(int[] rows) {
        List<InventorySnapshot.Entry> out = new ArrayList<>();
        // Only whole rows are read, so a trailing partial row is ignored; a non-zero fourth int
        // marks the entry locked.
        for (int i = 0; i + HostInventory.ROW <= rows.length; i += HostInventory.ROW) {
            out.add(new InventorySnapshot.Entry(rows[i], rows[i + 1], rows[i + 2], rows[i + 3] != 0));
        }
        return out;
    }

    @Override
    public void requestLogout() {
        requestLogout.run();
    }
}
