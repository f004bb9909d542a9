/*
 * Exposes a character's automation settings as a flat table of 66 named keys: ids 0..43 are fields
 * of a CharAutoSettingsBlob captured from the backend, and ids 44..65 are read and written through
 * HostAutoConfigBackend by name. Parallel static arrays indexed by key id hold each key's name,
 * type and bounds, and every read, hash, check and write branches on that type. read and
 * fingerprint capture the blob into a caller-supplied scratch object, then walk all ids in order.
 * validate checks each patch entry's type and range, then the backend on/off switches. apply
 * expects a patch that passed validate: it changes backend flags first (offs before ons), then
 * writes blob keys back in one applyBlob call and other backend keys one by one.
 */
package s1;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 自動化設定的鍵值表。
 *
 * 把 {@link CharAutoSettingsBlob} 與後端儲存的自動化選項攤成一張可枚舉的鍵值表，
 * 並提供讀取、指紋、驗證與套用。
 */
public final class HostAutoConfig {

    // ---- 型別 ----
    /** 開關。 */
    private static final int T_BOOL = 0;
    /** 整數，限定在 min..max 區間。 */
    private static final int T_INT = 1;
    /** 必須是有限集合中的其中一個值。 */
    private static final int T_LEVEL = 2;
    /** 編號串列（int[]）。 */
    private static final int T_IDS = 3;
    /** 時間 "HH:mm"。 */
    private static final int T_TIME = 4;
    /** 同 T_TIME，但空字串代表未設。 */
    private static final int T_TIME_OR_NONE = 5;

    /** 錨點「地圖:區域:x:y」，讀出時空字串代表未設。 */
    private static final int T_ANCHOR = 6;
    /** (x,y) 座標串列（int[]），成對出現。 */
    private static final int T_PAIRS = 7;

    // ---- 鍵 ----
    private static final int K_VITAL_HP_ENABLED = 0;
    private static final int K_VITAL_HP_PERCENT = 1;
    private static final int K_VITAL_MP_ENABLED = 2;
    private static final int K_VITAL_MP_PERCENT = 3;
    private static final int K_VITAL_FOOD_ENABLED = 4;
    private static final int K_VITAL_FOOD_LEVEL = 5;
    private static final int K_SKILL_SUPPORT = 6;
    private static final int K_SKILL_MANA_SHIELD = 7;
    private static final int K_SKILL_BURN_AND_HIDE = 8;
    private static final int K_SKILL_CLONE = 9;
    private static final int K_LOOT_YEN = 10;
    private static final int K_LOOT_HPMP_ENABLED = 11;
    private static final int K_LOOT_HPMP_LEVEL = 12;
    private static final int K_LOOT_STONE_ENABLED = 13;
    private static final int K_LOOT_STONE_LEVEL = 14;
    private static final int K_LOOT_REFINE_ENABLED = 15;
    private static final int K_LOOT_REFINE_LEVEL = 16;
    private static final int K_LOOT_EQUIPMENT_ENABLED = 17;
    private static final int K_LOOT_EQUIPMENT_LEVEL = 18;
    private static final int K_LOOT_QUEST_ITEMS = 19;
    private static final int K_LOOT_EVENT_ITEMS = 20;
    private static final int K_LOOT_ALL = 21;
    private static final int K_LOOT_SVC = 22;
    private static final int K_LOOT_NONE = 23;
    /** 拾取物品編號。 */
    private static final int K_LOOT_TEMPLATE_IDS = 24;

    private static final int K_HUNT_REMAP = 25;
    private static final int K_HUNT_EMPTY_MAP = 26;
    private static final int K_UPKEEP_BUY_FOOD = 27;
    private static final int K_HUNT_WHEN_NO_MP = 28;
    private static final int K_SESSION_AUTO_RECONNECT = 29;
    private static final int K_HUNT_CHANGE_MAP_NO_BOSS = 30;
    private static final int K_HUNT_TATL = 31;
    private static final int K_HUNT_NORMAL = 32;
    private static final int K_HUNT_ELITE = 33;
    private static final int K_HUNT_CHIEF = 34;
    private static final int K_GROWTH_POTENTIAL = 35;
    private static final int K_GROWTH_SKILL = 36;
    private static final int K_HUNT_GROUP = 37;
    private static final int K_HUNT_AVOID_PK = 38;
    private static final int K_SESSION_AUTO_LOGIN_ENABLED = 39;
    private static final int K_SESSION_AUTO_LOGIN_AT = 40;
    private static final int K_SESSION_AUTO_LOGOUT_AT = 41;
    private static final int K_HUNT_TICK_SPEED = 42;
    private static final int K_HUNT_NEXT_MAP_SPEED = 43;
    /** 以上 0..43 的值存在 {@link CharAutoSettingsBlob} 中，讀投影時直接從 blob 取值。 */
    private static final int LAST_BLOB_KEY = 43;

    /**
     * Ids from here to KEY_COUNT - 1 live in the backend, not the blob. boolOf and apply split on
     * LAST_BLOB_KEY, and validateSwitches and apply start their flag loops at this id, so a new
     * key must be placed on the correct side of this boundary.
     */
    private static final int K_CAVE_ENABLED = 44;
    private static final int K_CAVE_AT = 45;
    private static final int K_CAVE_USE_TOKEN_ENABLED = 46;
    private static final int K_CAVE_USE_TOKEN_AT = 47;
    private static final int K_JOB_DAILY_QUEST = 48;
    private static final int K_JOB_TA_THU = 49;
    private static final int K_JOB_ATTENDANCE = 50;
    private static final int K_FILTER_SELL_DROP = 51;

    private static final int K_VOLATILE_ANCHOR = 52;
    private static final int K_VOLATILE_TA_THU_FOLLOW = 53;
    /**
     * Together with K_VOLATILE_LUCKY_FLIP, this is one of the two keys holdsStandaloneSlot names;
     * validateSwitches refuses a batch that switches both from off to on.
     */
    private static final int K_VOLATILE_HSXA = 54;
    private static final int K_CAVE_DAN_ENABLED = 55;
    private static final int K_PVP_AUTO_PK_AM = 56;
    private static final int K_VOLATILE_KEEP_LEVEL = 57;
    private static final int K_VOLATILE_HUNT_RADIUS = 58;
    /** x,y 成對的座標串列。 */
    private static final int K_VOLATILE_POSITIONS = 59;
    private static final int K_VOLATILE_MAIN_QUEST = 60;
    private static final int K_VOLATILE_LUCKY_FLIP = 61;

    private static final int K_FILTER_AUTO_SELL_ENABLED = 62;

    private static final int K_LOOT_VACUUM = 63;
    private static final int K_LOOT_PICKUP_RANGE = 64;

    private static final int K_HUNT_TARGET_TEMPLATE_ID = 65;
    /**
     * Sizes the metadata arrays and bounds every id loop, so it must stay one past the highest key
     * id.
     */
    private static final int KEY_COUNT = 66;

    /** 篩選串列上限。 */
    public static final int MAX_FILTER_ENTRIES = 64;

    /** 撿取編號串列上限。 */
    public static final int MAX_PICKUP_IDS = 2048;

    /** 座標點數上限；每點佔 x,y 兩個值。 */
    public static final int MAX_POSITIONS = 64;

    /** ID 上限。 */
    public static final int MAX_ID = 32767;

    // ---- 元資料平行陣列 (依鍵 id 索引) ----
    private static final String[] NAMES = new String[KEY_COUNT];
    /**
     * TYPES picks the branch each reader, checker and writer takes for a key; MIN and MAX are read
     * only by validateValue.
     */
    private static final int[] TYPES = new int[KEY_COUNT];
    private static final int[] MIN = new int[KEY_COUNT];
    private static final int[] MAX = new int[KEY_COUNT];

    /** 飽食度與裝備撿取等級的合法值。 */
    private static final int[] FOOD_LEVELS = {1, 10, 20, 30, 40, 50, 60, 70};
    /** 撿取 HP/MP 藥水等級的合法值。 */
    private static final int[] HPMP_LEVELS = {1, 10, 30, 50, 70};

    static {
        // Each key id gets one def call here, and since ids are array indexes the order of calls
        // doesn't matter. For T_INT, min and max are an inclusive range; for T_IDS and T_PAIRS,
        // max is the largest array length (64 * 2 = 128 ints for positions) and min is ignored;
        // other types pass 0, 0.
        def(K_VITAL_HP_ENABLED, "vital.hp.enabled", T_BOOL, 0, 0);
        def(K_VITAL_HP_PERCENT, "vital.hp.percent", T_INT, 1, 99);
        def(K_VITAL_MP_ENABLED, "vital.mp.enabled", T_BOOL, 0, 0);
        def(K_VITAL_MP_PERCENT, "vital.mp.percent", T_INT, 1, 99);
        def(K_VITAL_FOOD_ENABLED, "vital.food.enabled", T_BOOL, 0, 0);
        def(K_VITAL_FOOD_LEVEL, "vital.food.level", T_LEVEL, 0, 0);
        def(K_SKILL_SUPPORT, "skill.support", T_BOOL, 0, 0);
        def(K_SKILL_MANA_SHIELD, "skill.manaShield", T_BOOL, 0, 0);
        def(K_SKILL_BURN_AND_HIDE, "skill.burnAndHide", T_BOOL, 0, 0);
        def(K_SKILL_CLONE, "skill.clone", T_BOOL, 0, 0);
        def(K_LOOT_YEN, "loot.yen", T_BOOL, 0, 0);
        def(K_LOOT_HPMP_ENABLED, "loot.hpmp.enabled", T_BOOL, 0, 0);
        def(K_LOOT_HPMP_LEVEL, "loot.hpmp.level", T_LEVEL, 0, 0);
        def(K_LOOT_STONE_ENABLED, "loot.stone.enabled", T_BOOL, 0, 0);
        def(K_LOOT_STONE_LEVEL, "loot.stone.level", T_INT, 1, 7);
        def(K_LOOT_REFINE_ENABLED, "loot.refineMax.enabled", T_BOOL, 0, 0);
        def(K_LOOT_REFINE_LEVEL, "loot.refineMax.level", T_INT, 4, 12);
        def(K_LOOT_EQUIPMENT_ENABLED, "loot.equipment.enabled", T_BOOL, 0, 0);
        def(K_LOOT_EQUIPMENT_LEVEL, "loot.equipment.level", T_LEVEL, 0, 0);
        def(K_LOOT_QUEST_ITEMS, "loot.questItems", T_BOOL, 0, 0);
        def(K_LOOT_EVENT_ITEMS, "loot.eventItems", T_BOOL, 0, 0);
        def(K_LOOT_ALL, "loot.all", T_BOOL, 0, 0);
        def(K_LOOT_SVC, "loot.svc", T_BOOL, 0, 0);
        def(K_LOOT_NONE, "loot.none", T_BOOL, 0, 0);
        def(K_LOOT_TEMPLATE_IDS, "loot.templateIds", T_IDS, 0, MAX_PICKUP_IDS);
        def(K_HUNT_REMAP, "hunt.remap", T_BOOL, 0, 0);
        def(K_HUNT_EMPTY_MAP, "hunt.emptyMap", T_BOOL, 0, 0);
        def(K_UPKEEP_BUY_FOOD, "upkeep.buyFood", T_BOOL, 0, 0);
        def(K_HUNT_WHEN_NO_MP, "hunt.whenNoMp", T_BOOL, 0, 0);
        def(K_SESSION_AUTO_RECONNECT, "session.autoReconnect", T_BOOL, 0, 0);
        def(K_HUNT_CHANGE_MAP_NO_BOSS, "hunt.changeMapNoBoss", T_BOOL, 0, 0);
        def(K_HUNT_TATL, "hunt.tatl", T_BOOL, 0, 0);
        def(K_HUNT_NORMAL, "hunt.normal", T_BOOL, 0, 0);
        def(K_HUNT_ELITE, "hunt.elite", T_BOOL, 0, 0);
        def(K_HUNT_CHIEF, "hunt.chief", T_BOOL, 0, 0);
        def(K_GROWTH_POTENTIAL, "growth.potential", T_BOOL, 0, 0);
        def(K_GROWTH_SKILL, "growth.skill", T_BOOL, 0, 0);
        def(K_HUNT_GROUP, "hunt.group", T_BOOL, 0, 0);
        def(K_HUNT_AVOID_PK, "hunt.avoidPk", T_BOOL, 0, 0);
        def(K_SESSION_AUTO_LOGIN_ENABLED, "session.autoLogin.enabled", T_BOOL, 0, 0);
        def(K_SESSION_AUTO_LOGIN_AT, "session.autoLogin.at", T_TIME, 0, 0);
        def(K_SESSION_AUTO_LOGOUT_AT, "session.autoLogout.at", T_TIME, 0, 0);
        def(K_HUNT_TICK_SPEED, "hunt.tickSpeed", T_INT, 0, 99);
        def(K_HUNT_NEXT_MAP_SPEED, "hunt.nextMapSpeed", T_INT, 1, 100);
        def(K_CAVE_ENABLED, "cave.enabled", T_BOOL, 0, 0);
        def(K_CAVE_AT, "cave.at", T_TIME_OR_NONE, 0, 0);
        def(K_CAVE_USE_TOKEN_ENABLED, "cave.useToken.enabled", T_BOOL, 0, 0);
        def(K_CAVE_USE_TOKEN_AT, "cave.useToken.at", T_TIME_OR_NONE, 0, 0);
        def(K_JOB_DAILY_QUEST, "job.dailyQuest", T_BOOL, 0, 0);
        def(K_JOB_TA_THU, "job.taThu", T_BOOL, 0, 0);
        def(K_JOB_ATTENDANCE, "job.attendance", T_BOOL, 0, 0);
        def(K_FILTER_SELL_DROP, "filter.sellDrop", T_IDS, 0, MAX_FILTER_ENTRIES);
        def(K_VOLATILE_ANCHOR, "volatile.anchor", T_ANCHOR, 0, 0);
        def(K_VOLATILE_TA_THU_FOLLOW, "volatile.taThuFollow", T_BOOL, 0, 0);
        def(K_VOLATILE_HSXA, "volatile.hsxa", T_BOOL, 0, 0);
        def(K_CAVE_DAN_ENABLED, "cave.dan.enabled", T_BOOL, 0, 0);
        def(K_PVP_AUTO_PK_AM, "pvp.autoPkAm", T_BOOL, 0, 0);
        def(K_VOLATILE_KEEP_LEVEL, "volatile.keepLevel", T_BOOL, 0, 0);
        // The low end is -1, so this key and the two others defined with -1..MAX_ID accept -1 as
        // well as 0..32767.
        def(K_VOLATILE_HUNT_RADIUS, "volatile.huntRadius", T_INT, -1, MAX_ID);
        def(K_VOLATILE_POSITIONS, "volatile.positions", T_PAIRS, 0, MAX_POSITIONS * 2);
        def(K_VOLATILE_MAIN_QUEST, "volatile.mainQuest", T_BOOL, 0, 0);
        def(K_VOLATILE_LUCKY_FLIP, "volatile.luckyFlip", T_BOOL, 0, 0);
        def(K_FILTER_AUTO_SELL_ENABLED, "filter.autoSell.enabled", T_BOOL, 0, 0);
        def(K_LOOT_VACUUM, "loot.vacuum", T_BOOL, 0, 0);
        def(K_LOOT_PICKUP_RANGE, "loot.pickupRange", T_INT, -1, MAX_ID);
        def(K_HUNT_TARGET_TEMPLATE_ID, "hunt.targetTemplateId", T_INT, -1, MAX_ID);
    }

    /**
     * Writes one slot of each parallel array with no checks, so a repeated id would overwrite the
     * earlier entry.
     */
    private static void def(int key, String name, int type, int min, int max) {
        NAMES[key] = name;
        TYPES[key] = type;
        MIN[key] = min;
        MAX[key] = max;
    }

    /**
     * Only static members are used; no instance is made.
     */
    private HostAutoConfig() {
    }

    // ------------------------------------------------------------------
    // 元資料
    // ------------------------------------------------------------------

    /** 鍵數量。 */
    public static int keyCount() {
        return KEY_COUNT;
    }

    /** 第 id 個鍵的字串名稱。 */
    public static String keyName(int id) {
        // Throws ArrayIndexOutOfBoundsException for ids outside 0..keyCount() - 1.
        return NAMES[id];
    }

    /** 名稱轉 id，不存在回 -1。 */
    public static int idOf(String key) {
        // Linear scan over all names compared with equals, so a null key matches nothing and
        // yields -1.
        for (int i = 0; i < KEY_COUNT; i++) {
            if (NAMES[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------
    // 角色識別 — key = serverId + ":" + characterName
    // ------------------------------------------------------------------

    /** 取得 serverId:characterName；角色名稱為 null 或空時回 null。 */
    public static String characterKey(int serverId, String characterName) {
        // Example: server 3 and name "abc" give "3:abc"; a null or empty name gives null instead.
        if (characterName == null || characterName.length() == 0) {
            return null;
        }
        return serverId + ":" + characterName;
    }

    // ------------------------------------------------------------------
    // 讀 — 目前設定投影成鍵值表
    // ------------------------------------------------------------------

    /**
     * 把目前設定攤成 (鍵名 -> 值) 表。
     *
     * <p>值型別: Boolean / Integer / String(時間 "HH:mm"、錨點或空) / int[] (IDS/PAIRS)。</p>
     *
     * @param backend 實作；尚未認識角色時 characterKey() 為 null
     * @param scratch 可重用的工作區 blob
     * @return 鍵值表；角色未認識時回 null
     */
    public static Hashtable read(HostAutoConfigBackend backend, CharAutoSettingsBlob scratch) {
        // Returns null before touching scratch when no character is known. Otherwise the blob is
        // captured once, and every key is then read from that one snapshot or from the backend, so
        // all blob keys come from the same capture.
        if (backend.characterKey() == null) {
            return null;
        }
        backend.captureBlob(scratch);
        // A capacity of 132 keeps the 66 entries under Hashtable's 0.75 load factor (99), so no
        // rehash happens while filling. No value put here is null, which Hashtable would reject.
        Hashtable out = new Hashtable(KEY_COUNT * 2);
        for (int id = 0; id < KEY_COUNT; id++) {
            out.put(NAMES[id], valueOf(backend, scratch, id));
        }
        return out;
    }

    private static Object valueOf(HostAutoConfigBackend backend, CharAutoSettingsBlob blob, int id) {
        // Booleans and ints are boxed, lists are copied into new int arrays, and times become
        // "HH:mm" strings or "".
        switch (TYPES[id]) {
            case T_BOOL:
                return new Boolean(boolOf(backend, blob, id));
            case T_INT:
            case T_LEVEL:
                return new Integer(intOf(backend, blob, id));
            case T_IDS:
            case T_PAIRS:
                return listOf(backend, blob, id);
            case T_TIME:
            case T_TIME_OR_NONE:
                return formatTime(timeOf(backend, blob, id));
            // T_ANCHOR is the only type left and there is a single anchor key, so the id isn't
            // needed.
            default:
                return formatAnchor(backend);
        }
    }

    private static boolean boolOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int id) {
        // Backend-held flags are looked up by key name; ids 0..43 map to the blob fields below.
        if (id > LAST_BLOB_KEY) {
            return backend.getFlag(NAMES[id]);
        }
        switch (id) {
            // The key-to-field pairing here must match setBoolInBlob case for case, or a value
            // read out would be written back into a different field.
            case K_VITAL_HP_ENABLED:           return b.timeStartBlink;
            case K_VITAL_MP_ENABLED:           return b.isAHP;
            case K_VITAL_FOOD_ENABLED:         return b.isAMP;
            case K_SKILL_SUPPORT:              return b.isAFood;
            case K_SKILL_MANA_SHIELD:          return b.isABuff;
            case K_SKILL_BURN_AND_HIDE:        return b.isAResuscitate;
            case K_SKILL_CLONE:                return b.isAPickYen;
            case K_LOOT_YEN:                   return b.isAPickYHM;
            case K_LOOT_HPMP_ENABLED:          return b.isAPickYHMS;
            case K_LOOT_STONE_ENABLED:         return b.lootStoneEnabled;
            case K_LOOT_REFINE_ENABLED:        return b.lootRefineEnabled;
            case K_LOOT_EQUIPMENT_ENABLED:     return b.lootEquipmentEnabled;
            case K_LOOT_QUEST_ITEMS:           return b.lootQuestItems;
            case K_LOOT_EVENT_ITEMS:           return b.lootEventItems;
            case K_LOOT_ALL:                   return b.lootAll;
            case K_LOOT_SVC:                   return b.lootSvc;
            case K_LOOT_NONE:                  return b.lootNone;
            case K_HUNT_REMAP:                 return b.huntRemap;
            case K_HUNT_EMPTY_MAP:             return b.huntEmptyMap;
            case K_UPKEEP_BUY_FOOD:            return b.upkeepBuyFood;
            case K_HUNT_WHEN_NO_MP:            return b.huntWhenNoMp;
            case K_SESSION_AUTO_RECONNECT:     return b.autoReconnect;
            case K_HUNT_CHANGE_MAP_NO_BOSS:    return b.changeMapNoBoss;
            case K_HUNT_TATL:                  return b.huntTatl;
            case K_HUNT_NORMAL:                return b.huntNormal;
            case K_HUNT_ELITE:                 return b.huntElite;
            case K_HUNT_CHIEF:                 return b.huntChief;
            case K_GROWTH_POTENTIAL:           return b.growthPotential;
            case K_GROWTH_SKILL:               return b.growthSkill;
            case K_HUNT_GROUP:                 return b.huntGroup;
            case K_HUNT_AVOID_PK:              return b.avoidPk;
            case K_SESSION_AUTO_LOGIN_ENABLED: return b.autoLoginEnabled;
            // Reached only for blob ids that aren't booleans, which valueOf and fingerprint never
            // pass here.
            default:                           return false;
        }
    }

    private static void setBoolInBlob(CharAutoSettingsBlob b, int id, boolean v) {
        switch (id) {
            // Mirror of the boolOf switch; ids with no blob boolean field are ignored.
            case K_VITAL_HP_ENABLED:           b.timeStartBlink = v; return;
            case K_VITAL_MP_ENABLED:           b.isAHP = v; return;
            case K_VITAL_FOOD_ENABLED:         b.isAMP = v; return;
            case K_SKILL_SUPPORT:              b.isAFood = v; return;
            case K_SKILL_MANA_SHIELD:          b.isABuff = v; return;
            case K_SKILL_BURN_AND_HIDE:        b.isAResuscitate = v; return;
            case K_SKILL_CLONE:                b.isAPickYen = v; return;
            case K_LOOT_YEN:                   b.isAPickYHM = v; return;
            case K_LOOT_HPMP_ENABLED:          b.isAPickYHMS = v; return;
            case K_LOOT_STONE_ENABLED:         b.lootStoneEnabled = v; return;
            case K_LOOT_REFINE_ENABLED:        b.lootRefineEnabled = v; return;
            case K_LOOT_EQUIPMENT_ENABLED:     b.lootEquipmentEnabled = v; return;
            case K_LOOT_QUEST_ITEMS:           b.lootQuestItems = v; return;
            case K_LOOT_EVENT_ITEMS:           b.lootEventItems = v; return;
            case K_LOOT_ALL:                   b.lootAll = v; return;
            case K_LOOT_SVC:                   b.lootSvc = v; return;
            case K_LOOT_NONE:                  b.lootNone = v; return;
            case K_HUNT_REMAP:                 b.huntRemap = v; return;
            case K_HUNT_EMPTY_MAP:             b.huntEmptyMap = v; return;
            case K_UPKEEP_BUY_FOOD:            b.upkeepBuyFood = v; return;
            case K_HUNT_WHEN_NO_MP:            b.huntWhenNoMp = v; return;
            case K_SESSION_AUTO_RECONNECT:     b.autoReconnect = v; return;
            case K_HUNT_CHANGE_MAP_NO_BOSS:    b.changeMapNoBoss = v; return;
            case K_HUNT_TATL:                  b.huntTatl = v; return;
            case K_HUNT_NORMAL:                b.huntNormal = v; return;
            case K_HUNT_ELITE:                 b.huntElite = v; return;
            case K_HUNT_CHIEF:                 b.huntChief = v; return;
            case K_GROWTH_POTENTIAL:           b.growthPotential = v; return;
            case K_GROWTH_SKILL:               b.growthSkill = v; return;
            case K_HUNT_GROUP:                 b.huntGroup = v; return;
            case K_HUNT_AVOID_PK:              b.avoidPk = v; return;
            case K_SESSION_AUTO_LOGIN_ENABLED: b.autoLoginEnabled = v; return;
            default:                           return;
        }
    }

    private static int intOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int id) {
        // Only the nine blob-held ints and levels are listed; every other id, such as
        // volatile.huntRadius or loot.pickupRange, is fetched from the backend by name.
        switch (id) {
            case K_VITAL_HP_PERCENT:      return b.hpPercent;
            case K_VITAL_MP_PERCENT:      return b.mpPercent;
            case K_VITAL_FOOD_LEVEL:      return b.foodLevel;
            case K_LOOT_HPMP_LEVEL:       return b.hpmpLootLevel;
            case K_LOOT_STONE_LEVEL:      return b.stoneLevel;
            case K_LOOT_REFINE_LEVEL:     return b.refineLevel;
            case K_LOOT_EQUIPMENT_LEVEL:  return b.equipmentLevel;
            case K_HUNT_TICK_SPEED:       return b.tickSpGame;
            case K_HUNT_NEXT_MAP_SPEED:   return b.nextMapSpeed;
            default:                      return backend.getInt(NAMES[id]);
        }
    }

    private static void setIntInBlob(CharAutoSettingsBlob b, int id, int v) {
        // Must stay paired with intOf. Backend ints never reach this method, because apply calls
        // applyToBlob only for ids up to LAST_BLOB_KEY.
        switch (id) {
            case K_VITAL_HP_PERCENT:      b.hpPercent = v; return;
            case K_VITAL_MP_PERCENT:      b.mpPercent = v; return;
            case K_VITAL_FOOD_LEVEL:      b.foodLevel = v; return;
            case K_LOOT_HPMP_LEVEL:       b.hpmpLootLevel = v; return;
            case K_LOOT_STONE_LEVEL:      b.stoneLevel = v; return;
            case K_LOOT_REFINE_LEVEL:     b.refineLevel = v; return;
            case K_LOOT_EQUIPMENT_LEVEL:  b.equipmentLevel = v; return;
            case K_HUNT_TICK_SPEED:       b.tickSpGame = v; return;
            case K_HUNT_NEXT_MAP_SPEED:   b.nextMapSpeed = v; return;
            default:                      return;
        }
    }

    // ---- 時間鍵與 blob 的 (小時, 分鐘) 互轉 ----

    private static int timeOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int id) {
        // The two session times sit in the blob as separate hour and minute fields. The cave times
        // come from the backend as a minute count, and formatTime turns a negative count into "".
        switch (id) {
            case K_SESSION_AUTO_LOGIN_AT:
                return minutesOrZero(b.autoLoginHour, b.autoLoginMinute);
            case K_SESSION_AUTO_LOGOUT_AT:
                return minutesOrZero(b.autoLogoutHour, b.autoLogoutMinute);
            default:
                return backend.getTime(NAMES[id]);
        }
    }

    private static int minutesOrZero(int h, int m) {
        if (h > 23 || h < 0 || m < 0 || m > 59) {
            // 超出範圍的小時/分鐘當作 00:00。
            return 0;
        }
        // Example: hour 7, minute 30 gives 7 * 60 + 30 = 450.
        return h * 60 + m;
    }

    private static int[] listOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int id) {
        // Pickup ids are the only list held in the blob, as short[]; each is widened to int, and a
        // null array reads as an empty list.
        if (id == K_LOOT_TEMPLATE_IDS) {
            short[] src = b.pickupTemplateIds;
            int n = src == null ? 0 : src.length;
            int[] out = new int[n];
            for (int i = 0; i < n; i++) {
                out[i] = src[i];
            }
            return out;
        }
        // Other lists are copied element by element from the backend into a new array.
        int n = backend.listSize(NAMES[id]);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            out[i] = backend.listAt(NAMES[id], i);
        }
        return out;
    }

    private static String formatTime(int minutes) {
        // A negative count formats as "". Example: 545 gives h = 9 and m = 5, and so "09:05".
        if (minutes < 0) {
            return "";
        }
        int h = minutes / 60;
        int m = minutes % 60;
        return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
    }

    private static String formatAnchor(HostAutoConfigBackend backend) {
        // Only a negative map part means no anchor; otherwise all four parts are joined with ':'.
        // Example: map 12, area 3, x -1, y 40 gives "12:3:-1:40", which parseAnchor accepts back.
        int map = backend.anchorPart(0);
        if (map < 0) {
            return "";
        }
        return map + ":" + backend.anchorPart(1) + ":" + backend.anchorPart(2) + ":" + backend.anchorPart(3);
    }

    // ------------------------------------------------------------------
    // 指紋
    // ------------------------------------------------------------------

    /** 對一份設定投影算 hash；characterKey() 為 null 回 0。 */
    public static int fingerprint(HostAutoConfigBackend backend, CharAutoSettingsBlob scratch) {
        // Returns 0 without capturing the blob when no character is known; a real hash can also be
        // 0, so 0 alone doesn't mean no character.
        if (backend.characterKey() == null) {
            return 0;
        }
        backend.captureBlob(scratch);
        // A 17/31 polynomial hash in key-id order, and int overflow simply wraps. Example: if key
        // 0 is true, the first step gives 17 * 31 + 1 = 528.
        int h = 17;
        for (int id = 0; id < KEY_COUNT; id++) {
            switch (TYPES[id]) {
                case T_BOOL:
                    // true and false fold in as 1 and 2, not 1 and 0, so a false flag still moves
                    // the hash.
                    h = h * 31 + (boolOf(backend, scratch, id) ? 1 : 2);
                    break;
                case T_INT:
                case T_LEVEL:
                    h = h * 31 + intOf(backend, scratch, id);
                    break;
                case T_IDS:
                case T_PAIRS: {
                    // Same split as listOf: pickup ids come from the blob array and other lists
                    // from the backend.
                    if (id == K_LOOT_TEMPLATE_IDS) {
                        short[] src = scratch.pickupTemplateIds;
                        int n = src == null ? 0 : src.length;
                        // The length goes in before the elements, so [] and [0] take different
                        // steps.
                        h = h * 31 + n;
                        for (int i = 0; i < n; i++) {
                            h = h * 31 + src[i];
                        }
                        break;
                    }
                    int n = backend.listSize(NAMES[id]);
                    h = h * 31 + n;
                    for (int i = 0; i < n; i++) {
                        h = h * 31 + backend.listAt(NAMES[id], i);
                    }
                    break;
                }
                case T_TIME:
                case T_TIME_OR_NONE:
                    // Uses the raw minute count, not the formatted string, so an out-of-range blob
                    // time hashes the same as 00:00.
                    h = h * 31 + timeOf(backend, scratch, id);
                    break;
                default:
                    // Hashes all four raw anchor parts, even when the map part is negative and
                    // read would show "".
                    for (int part = 0; part < 4; part++) {
                        h = h * 31 + backend.anchorPart(part);
                    }
                    break;
            }
        }
        return h;
    }

    // ------------------------------------------------------------------
    // 驗證 — 整批不合法回錯誤字串
    // ------------------------------------------------------------------

    /**
     * 驗證一批待套用的變更。
     *
     * @param patch   鍵名 -> 值（型別見 {@link #read} 所述）
     * @param backend 用來查現況旗標（互斥規則要看既有狀態）
     * @return null = 通過；否則是錯誤字串
     */
    public static String validate(Hashtable patch, HostAutoConfigBackend backend) {
        // Checks run in this order: character present, patch present, each entry's key and value,
        // and only then the on/off switches. validateSwitches casts values to Boolean on the
        // strength of the per-entry type checks.
        if (backend.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        if (patch == null) {
            return "Patch rỗng";
        }
        // Stops at the first bad entry. Hashtable's enumeration order is not defined, so with
        // several bad entries the error returned can vary.
        Enumeration keys = patch.keys();
        while (keys.hasMoreElements()) {
            Object k = keys.nextElement();
            if (!(k instanceof String)) {
                return "Khoá cấu hình không phải chuỗi";
            }
            String key = (String) k;
            int id = idOf(key);
            if (id < 0) {
                // Unknown keys longer than 48 characters are cut to 48 in the message.
                return "Khoá cấu hình không hợp lệ: " + shorten(key);
            }
            String e = validateValue(id, patch.get(key), backend);
            if (e != null) {
                return e;
            }
        }
        return validateSwitches(patch, backend);
    }

    /** 檢查後端開關：單一欄位的開關同一批最多開一個，其餘交給後端判定。 */
    private static String validateSwitches(Hashtable patch, HostAutoConfigBackend backend) {
        // slotFreed means some slot-holding flag that is on now is switched off in this patch.
        // slotAsked counts slot-holding flags that are off now and asked on. Only backend flags,
        // ids from K_CAVE_ENABLED up, are looked at.
        boolean slotFreed = false;
        int slotAsked = 0;
        for (int id = K_CAVE_ENABLED; id < KEY_COUNT; id++) {
            if (TYPES[id] != T_BOOL || !patch.containsKey(NAMES[id]) || !holdsStandaloneSlot(id)) {
                continue;
            }
            boolean want = ((Boolean) patch.get(NAMES[id])).booleanValue();
            boolean now = backend.getFlag(NAMES[id]);
            if (now && !want) {
                slotFreed = true;
            } else if (!now && want) {
                slotAsked++;
            }
        }
        // Two off-to-on requests in one batch are refused outright, even though neither is
        // currently on.
        if (slotAsked > 1) {
            return "Lật hình và hồi sinh xa không bật cùng lúc, hãy bật một trong hai";
        }
        // Each backend flag that would change is then checked by the backend, with slotFreed
        // passed along. Flags already in the wanted state are skipped, and the first refusal is
        // returned.
        for (int id = K_CAVE_ENABLED; id < KEY_COUNT; id++) {
            if (TYPES[id] != T_BOOL || !patch.containsKey(NAMES[id])) {
                continue;
            }
            boolean want = ((Boolean) patch.get(NAMES[id])).booleanValue();
            if (backend.getFlag(NAMES[id]) == want) {
                continue;
            }
            String e = backend.checkFlag(NAMES[id], want, slotFreed);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** 共用同一個單一欄位的開關。 */
    private static boolean holdsStandaloneSlot(int id) {
        // Only these two keys share the slot; every other flag counts as independent here.
        return id == K_VOLATILE_HSXA || id == K_VOLATILE_LUCKY_FLIP;
    }

    private static String validateValue(int id, Object value, HostAutoConfigBackend backend) {
        // Types are matched by exact class name, and a null value gets type "", so null fails
        // every branch as a wrong type. "[I" is the JVM name of int[].
        String type = value == null ? "" : value.getClass().getName();
        String key = NAMES[id];
        switch (TYPES[id]) {
            case T_BOOL:
                if (!"java.lang.Boolean".equals(type)) {
                    return wrongType(key);
                }
                return null;
            case T_INT: {
                if (!"java.lang.Integer".equals(type)) {
                    return wrongType(key);
                }
                // Example: hunt.tickSpeed accepts 0..99, so 100 is out of range, while the
                // -1..MAX_ID keys also accept -1.
                int v = ((Integer) value).intValue();
                // 範圍由元資料決定。
                return v < MIN[id] || v > MAX[id] ? outOfRange(key) : null;
            }
            case T_LEVEL: {
                if (!"java.lang.Integer".equals(type)) {
                    return wrongType(key);
                }
                int v = ((Integer) value).intValue();
                // Example: 40 is allowed for the food and equipment levels but not for
                // loot.hpmp.level, whose set is 1, 10, 30, 50, 70.
                return contains(allowedLevels(id), v) ? null : outOfRange(key);
            }
            case T_IDS: {
                if (!"[I".equals(type)) {
                    return wrongType(key);
                }
                // MAX[id] here is the list length cap: 2048 for loot.templateIds and 64 for
                // filter.sellDrop.
                return validateIds((int[]) value, key, MAX[id]);
            }
            case T_PAIRS: {
                if (!"[I".equals(type)) {
                    return wrongType(key);
                }
                // MAX[id] is 128 ints, that is 64 points.
                return validatePairs((int[]) value, key, MAX[id]);
            }
            case T_TIME: {
                if (!"java.lang.String".equals(type)) {
                    return wrongType(key);
                }
                // Example: "7:30" fails on its length and "24:00" on its hour.
                return parseTime((String) value) < 0 ? badTime(key) : null;
            }
            case T_TIME_OR_NONE: {
                if (!"java.lang.String".equals(type)) {
                    return wrongType(key);
                }
                String s = (String) value;
                // Of the time types only T_TIME_OR_NONE accepts "". T_TIME must parse.
                return s.length() == 0 || parseTime(s) >= 0 ? null : badTime(key);
            }
            default: {
                if (!"java.lang.String".equals(type)) {
                    return wrongType(key);
                }
                // Only the anchor key reaches this default. The "" that read returns for an unset
                // anchor is accepted as it is.
                String s = (String) value;
                return s.length() == 0 || parseAnchor(s) != null ? null : "Điểm neo không đúng dạng map:khu:x:y";
            }
        }
    }

    private static String validatePairs(int[] values, String key, int maxCount) {
        // Length is checked first, then pairing: [5, 7, 9] has 3 values and is refused as
        // unpaired. Each coordinate must be 0..MAX_ID, so -1 is not accepted here, unlike in
        // anchors.
        if (values.length > maxCount) {
            return "Danh sách quá dài: " + key;
        }
        if ((values.length % 2) != 0) {
            return "Danh sách toạ độ phải theo cặp x,y: " + key;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] < 0 || values[i] > MAX_ID) {
                return outOfRange(key);
            }
        }
        return null;
    }

    private static String wrongType(String key) {
        return "Sai kiểu giá trị: " + key;
    }

    private static String outOfRange(String key) {
        return "Giá trị ngoài phạm vi: " + key;
    }

    private static String badTime(String key) {
        return "Giờ không đúng dạng HH:mm: " + key;
    }

    private static String shorten(String key) {
        // Example: a 60-character key is cut to its first 48 characters.
        return key.length() > 48 ? key.substring(0, 48) : key;
    }

    private static int[] allowedLevels(int id) {
        // Only the HP/MP loot level uses HPMP_LEVELS; the food and equipment level keys both fall
        // to FOOD_LEVELS.
        return id == K_LOOT_HPMP_LEVEL ? HPMP_LEVELS : FOOD_LEVELS;
    }

    private static boolean contains(int[] set, int value) {
        for (int i = 0; i < set.length; i++) {
            if (set[i] == value) {
                return true;
            }
        }
        return false;
    }

    /** 物品編號串列: 0..MAX_ID，不重複，最多 maxCount 筆。 */
    private static String validateIds(int[] ids, String key, int maxCount) {
        // Each id is range-checked before it is compared with the earlier ones. Example: [3, 5, 3]
        // passes the range check, but at i = 2 it matches j = 0 and is refused as a duplicate.
        if (ids.length > maxCount) {
            return "Danh sách quá dài: " + key;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0 || ids[i] > MAX_ID) {
                return outOfRange(key);
            }
            for (int j = 0; j < i; j++) {
                if (ids[j] == ids[i]) {
                    return "Danh sách có mã trùng: " + key;
                }
            }
        }
        return null;
    }

    /** "HH:mm" 解析，失敗回 -1。只接受 ASCII 數字。 */
    public static int parseTime(String s) {
        // Needs exactly five characters with ':' at index 2. Example: "07:30" gives 7 * 60 + 30 =
        // 450, while "7:30" (length 4) and "24:00" (hour 24) give -1.
        if (s == null || s.length() != 5 || s.charAt(2) != ':') {
            return -1;
        }
        int h = twoDigits(s.charAt(0), s.charAt(1));
        int m = twoDigits(s.charAt(3), s.charAt(4));
        return (h < 0 || h > 23 || m < 0 || m > 59) ? -1 : h * 60 + m;
    }

    private static int twoDigits(char a, char b) {
        // Only '0'..'9' pass, so signs, spaces and non-ASCII digits make the whole time invalid.
        if (a < '0' || a > '9' || b < '0' || b > '9') {
            return -1;
        }
        return (a - '0') * 10 + (b - '0');
    }

    /** 地圖:區域:x:y。第一段以外可為 -1，其餘為 0..MAX_ID。 */
    public static int[] parseAnchor(String s) {
        if (s == null) {
            return null;
        }
        // Walks four ':'-separated parts; p is the start of the current part and end the index
        // just past it.
        int[] out = new int[4];
        int p = 0;
        for (int part = 0; part < 4; part++) {
            // The last part runs to the end of the string, so trailing text such as "4:5" reaches
            // the digit check and fails on its ':'. For the earlier parts a missing ':' makes
            // indexOf return -1, which fails end <= p.
            int end = part == 3 ? s.length() : s.indexOf(':', p);
            // Empty parts and parts over five characters are refused. Five digits reach at most
            // 99999, so v can't overflow before the MAX_ID check.
            if (end <= p || end - p > 5) {
                return null;
            }
            // Only the exact text "-1" is taken as a negative, and never for the map part.
            if (part > 0 && end - p == 2 && s.charAt(p) == '-' && s.charAt(p + 1) == '1') {
                out[part] = -1;
                p = end + 1;
                continue;
            }
            int v = 0;
            for (int i = p; i < end; i++) {
                char c = s.charAt(i);
                if (c < '0' || c > '9') {
                    return null;
                }
                v = v * 10 + (c - '0');
            }
            if (v > MAX_ID) {
                return null;
            }
            out[part] = v;
            p = end + 1;
        }
        // Example: "12:3:-1:40" gives [12, 3, -1, 40], while "12::3:4" gives null on its empty
        // second part.
        return out;
    }

    // ------------------------------------------------------------------
    // 套用
    // ------------------------------------------------------------------

    /**
     * 驗證後套用。
     *
     * @return null = 全部套用成功；否則是錯誤字串
     */
    public static String validateAndApply(Hashtable patch, HostAutoConfigBackend backend) {
        // apply runs only when validate returns null, so a rejected patch changes nothing.
        String e = validate(patch, backend);
        if (e != null) {
            return e;
        }
        return apply(patch, backend);
    }

    /**
     * 套用設定。
     *
     * <p>先關閉所有要關的旗標，再開啟要開的；之後把 blob 鍵寫回 blob，其餘非開關鍵寫入後端。</p>
     *
     * @return null = 成功；否則是錯誤字串（此時可能已套用一部分開關）
     */
    public static String apply(Hashtable patch, HostAutoConfigBackend backend) {
        // 第一輪關、第二輪開。
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 switches flags off and pass 1 switches them on, so a flag that shares a slot
            // with one being turned off is turned on only after the other is off. Only backend
            // flags, ids 44..65, are set here.
            boolean turnOn = pass == 1;
            for (int id = K_CAVE_ENABLED; id < KEY_COUNT; id++) {
                // Non-boolean keys and keys absent from the patch both give null and are skipped.
                Object value = TYPES[id] == T_BOOL ? patch.get(NAMES[id]) : null;
                if (value == null) {
                    continue;
                }
                boolean want = ((Boolean) value).booleanValue();
                if (want != turnOn) {
                    continue;
                }
                // setFlag is called only for real changes. A refusal returns at once: flags
                // changed earlier stay changed, and none of the blob or store writes below happen.
                if (backend.getFlag(NAMES[id]) != want) {
                    String refused = backend.setFlag(NAMES[id], want);
                    if (refused != null) {
                        return refused;
                    }
                }
            }
        }

        // A fresh blob is captured after the flags are set, so fields not in the patch keep their
        // current values when the blob is written back.
        CharAutoSettingsBlob blob = new CharAutoSettingsBlob();
        backend.captureBlob(blob);
        boolean blobTouched = false;
        Enumeration keys = patch.keys();
        while (keys.hasMoreElements()) {
            // The cast and the idOf lookup assume a patch that passed validate, whose keys are
            // known strings.
            String key = (String) keys.nextElement();
            int id = idOf(key);
            Object value = patch.get(key);
            // Ids up to LAST_BLOB_KEY, booleans included, go into the blob copy; backend booleans
            // were already handled by the flag passes.
            if (id <= LAST_BLOB_KEY) {
                blobTouched = true;
                applyToBlob(blob, id, value);
            } else if (TYPES[id] != T_BOOL) {
                applyToStore(backend, id, value);
            }
        }
        // applyBlob runs once, and only when the patch held a blob key.
        if (blobTouched) {
            backend.applyBlob(blob);
        }
        // The store writes have no error path, so once the flags are through the result is null.
        return null;
    }

    private static void applyToBlob(CharAutoSettingsBlob blob, int id, Object value) {
        // Among ids 0..43 the only types are T_BOOL, T_INT, T_LEVEL, T_IDS and T_TIME, so the
        // default branch handles the two session times.
        switch (TYPES[id]) {
            case T_BOOL:
                setBoolInBlob(blob, id, ((Boolean) value).booleanValue());
                return;
            case T_INT:
            case T_LEVEL:
                setIntInBlob(blob, id, ((Integer) value).intValue());
                return;
            case T_IDS: {
                int[] ids = (int[]) value;
                short[] narrowed = new short[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    // The cast keeps each value because validateIds limits ids to 0..32767, the
                    // top of the short range.
                    narrowed[i] = (short) ids[i];
                }
                blob.pickupTemplateIds = narrowed;
                return;
            }
            default: {
                // Example: "07:30" parses to 450, stored as hour 450 / 60 = 7 and minute 450 % 60
                // = 30. Any id other than the login time is taken as the logout time, since those
                // are the only blob time keys.
                int minutes = parseTime((String) value);
                if (id == K_SESSION_AUTO_LOGIN_AT) {
                    blob.autoLoginHour = minutes / 60;
                    blob.autoLoginMinute = minutes % 60;
                } else {
                    blob.autoLogoutHour = minutes / 60;
                    blob.autoLogoutMinute = minutes % 60;
                }
                return;
            }
        }
    }

    private static void applyToStore(HostAutoConfigBackend backend, int id, Object value) {
        String key = NAMES[id];
        // Reached only for non-boolean backend keys; T_LEVEL never shows up here because every
        // level key is a blob key.
        switch (TYPES[id]) {
            case T_INT:
                backend.setInt(key, ((Integer) value).intValue());
                return;
            case T_IDS:
            case T_PAIRS:
                backend.setList(key, (int[]) value);
                return;
            case T_TIME:
            case T_TIME_OR_NONE: {
                String s = (String) value;
                // An empty time, accepted only for T_TIME_OR_NONE keys, is sent as hour -1 and
                // minute 0.
                if (s.length() == 0) {
                    backend.setTime(key, -1, 0);
                    return;
                }
                int minutes = parseTime(s);
                // Example: "21:05" parses to 1265 and is sent as hour 21, minute 5.
                backend.setTime(key, minutes / 60, minutes % 60);
                return;
            }
            default: {
                String s = (String) value;
                // An empty string is passed on as map -1, which sets no anchor.
                if (s.length() == 0) {
                    backend.setAnchor(-1, -1, -1, -1);
                    return;
                }
                // The string that reaches here has passed parseAnchor in validate, so the same
                // parse yields four parts.
                int[] a = parseAnchor(s);
                backend.setAnchor(a[0], a[1], a[2], a[3]);
                return;
            }
        }
    }
}
