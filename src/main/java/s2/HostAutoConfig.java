/*
 * Maps each per-character automation setting to a stable dotted string name, a value type and a
 * range, and converts between those settings and a Hashtable of name to value. Keys 0 to 43 live
 * in a CharAutoSettingsBlob that the backend fills with captureBlob and stores with applyBlob;
 * keys 44 to 65 are read and written one at a time through HostAutoConfigBackend by name. read and
 * fingerprint capture the blob and walk every key to build a snapshot or a hash. validate checks a
 * whole patch against the key table and the backend's flag rules without changing anything. apply
 * then sets backend flags in two passes, writes other backend values one by one, and writes blob
 * keys into a freshly captured blob that is stored once.
 */
package s2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Bảng khoá cấu hình tự động theo nhân vật: mỗi khoá có một tên chuỗi ổn
 * định, kiểu và phạm vi; đọc, kiểm và áp patch qua HostAutoConfigBackend.
 */
public final class HostAutoConfig {
    /**
     * Upper bound on the number of entries in the filter.sellDrop id list; it is stored as that
     * key's MAX and checked by validateIds.
     */
    public static final int MAX_FILTER_ENTRIES = 64;
    /**
     * Upper bound on the number of entries in loot.templateIds, checked by validateIds before the
     * list is narrowed to short[] in the blob.
     */
    public static final int MAX_PICKUP_IDS = 2048;
    /**
     * Upper bound on the number of x,y positions; volatile.positions stores flat pairs, so its MAX
     * is twice this (128 ints).
     */
    public static final int MAX_POSITIONS = 64;
    /**
     * Upper bound for every list entry, coordinate, anchor part and the three signed int keys;
     * because it equals Short.MAX_VALUE, the (short) cast in applyToBlob cannot change a validated
     * id.
     */
    public static final int MAX_ID = 32767; // giới hạn của short

    /**
     * Value types: T_BOOL is Boolean, T_INT is Integer within MIN..MAX, T_LEVEL is Integer from a
     * fixed level table, T_IDS and T_PAIRS are int[], T_TIME is "HH:mm", T_TIME_OR_NONE also
     * accepts "", and T_ANCHOR is "map:khu:x:y" or "". Switches treat T_ANCHOR as their default
     * branch.
     */
    private static final int T_BOOL = 0, T_INT = 1, T_LEVEL = 2, T_IDS = 3,
            T_TIME = 4, T_TIME_OR_NONE = 5, T_ANCHOR = 6, T_PAIRS = 7;

    // --- bảng khóa ---------------------------------------------------
    // Lưu trong CharAutoSettingsBlob (id 0..43): đọc lúc captureBlob,
    // ghi lúc applyBlob.
    private static final int K_VITAL_HP_ENABLED = 0;
    /**
     * Each key id indexes NAMES, TYPES, MIN and MAX. Ids up to LAST_BLOB_KEY are stored in blob
     * fields and higher ids in the backend, so the numbering decides where a value is kept.
     */
    private static final int K_VITAL_HP_PERCENT = 1;
    private static final int K_VITAL_MP_ENABLED = 2;
    private static final int K_VITAL_MP_PERCENT = 3;
    private static final int K_VITAL_FOOD_ENABLED = 4;
    private static final int K_VITAL_FOOD_LEVEL = 5;
    private static final int K_SKILL_SUPPORT = 6;     // isAFood
    private static final int K_SKILL_MANA_SHIELD = 7; // isABuff
    private static final int K_SKILL_BURN_AND_HIDE = 8; // isAResuscitate
    private static final int K_SKILL_CLONE = 9;       // isAPickYen
    private static final int K_LOOT_YEN = 10;         // isAPickYHM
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
    private static final int K_HUNT_TICK_SPEED = 42;   // tickSpGame (0..99)
    private static final int K_HUNT_NEXT_MAP_SPEED = 43; // nextMapSpeed
    /**
     * Boundary between blob and backend storage: boolOf, apply and the blob accessors compare key
     * ids against it, so a new blob key must get an id at or below this value.
     */
    private static final int LAST_BLOB_KEY = 43;
    // Lưu qua backend (id 44..65).
    private static final int K_CAVE_ENABLED = 44;
    private static final int K_CAVE_AT = 45;
    private static final int K_CAVE_USE_TOKEN_ENABLED = 46;
    private static final int K_CAVE_USE_TOKEN_AT = 47;
    private static final int K_JOB_DAILY_QUEST = 48;
    private static final int K_JOB_TA_THU = 49;
    private static final int K_JOB_ATTENDANCE = 50;
    private static final int K_FILTER_SELL_DROP = 51;
    private static final int K_VOLATILE_ANCHOR = 52; // map:khu:x:y
    private static final int K_VOLATILE_TA_THU_FOLLOW = 53;
    private static final int K_VOLATILE_HSXA = 54;
    private static final int K_CAVE_DAN_ENABLED = 55;
    private static final int K_PVP_AUTO_PK_AM = 56;
    private static final int K_VOLATILE_KEEP_LEVEL = 57;
    private static final int K_VOLATILE_HUNT_RADIUS = 58;
    private static final int K_VOLATILE_POSITIONS = 59;
    private static final int K_VOLATILE_MAIN_QUEST = 60;
    private static final int K_VOLATILE_LUCKY_FLIP = 61;
    private static final int K_FILTER_AUTO_SELL_ENABLED = 62;
    private static final int K_LOOT_VACUUM = 63;
    private static final int K_LOOT_PICKUP_RANGE = 64;
    // -1 = mọi quái.
    private static final int K_HUNT_TARGET_TEMPLATE_ID = 65;
    /**
     * Must be one more than the highest key id; it sizes the descriptor arrays and bounds every
     * loop over keys.
     */
    private static final int KEY_COUNT = 66;

    // --- mô tả khoá: tên, kiểu, cận dưới, cận trên -------------------
    private static final String[] NAMES = new String[KEY_COUNT];
    private static final int[] TYPES = new int[KEY_COUNT];
    private static final int[] MIN = new int[KEY_COUNT];
    private static final int[] MAX = new int[KEY_COUNT];

    /**
     * Allowed values for T_LEVEL keys. A foodLevel or equipment level of 25 is rejected because it
     * is not in the table, while 20 passes.
     */
    private static final int[] FOOD_LEVELS = {1, 10, 20, 30, 40, 50, 60, 70};
    private static final int[] HPMP_LEVELS = {1, 10, 30, 50, 70};

    static {
        // Every id from 0 to KEY_COUNT - 1 needs a def call here; an undefined slot leaves a null
        // name, and idOf would then throw when it calls equals on that slot.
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
        // The lower bound of -1 lets huntRadius, pickupRange and targetTemplateId hold -1 as well
        // as 0..32767.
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
     * Fills one slot of each descriptor array; a later call with the same key would overwrite the
     * earlier one.
     */
    private static void def(int key, String name, int type, int min, int max) {
        NAMES[key] = name;
        TYPES[key] = type;
        MIN[key] = min;
        MAX[key] = max;
    }

    private HostAutoConfig() {
    }

    // ------------------------------------------------------------ identity
    public static int keyCount() {
        return KEY_COUNT;
    }

    /**
     * No range check: an id outside 0..KEY_COUNT - 1 throws ArrayIndexOutOfBoundsException.
     */
    public static String keyName(int key) {
        return NAMES[key];
    }

    /** Chỉ số khóa một canonical setting key, hoặc -1 nếu lạ (key lạ bị từ chối). */
    public static int idOf(String name) {
        for (int k = 0; k < KEY_COUNT; k++) {
            if (NAMES[k].equals(name)) {
                return k;
            }
        }
        return -1;
    }

    /** Định danh nhân vật cho storage key, hoặc null khi chưa có nhân vật. */
    public static String characterKey(int orderId, String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        return orderId + ":" + name;
    }

    // ----------------------------------------------------------------- read
    /**
     * Chụp cấu hình tự động của nhân vật hiện tại thành Hashtable
     * tên khoá → giá trị. Null khi chưa đăng nhập. scratch dùng để đọc blob.
     */
    public static Hashtable read(HostAutoConfigBackend backend, CharAutoSettingsBlob scratch) {
        if (backend.characterKey() == null) {
            return null;
        }
        backend.captureBlob(scratch);
        Hashtable out = new Hashtable(KEY_COUNT * 2);
        for (int k = 0; k < KEY_COUNT; k++) {
            out.put(NAMES[k], valueOf(backend, scratch, k));
        }
        return out;
    }

    /**
     * Dispatches on the key's type; the default branch is T_ANCHOR, the only type not listed.
     */
    private static Object valueOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int key) {
        switch (TYPES[key]) {
            case T_BOOL:
                return new Boolean(boolOf(backend, b, key));
            case T_INT:
            case T_LEVEL:
                return new Integer(intOf(backend, b, key));
            case T_IDS:
            case T_PAIRS:
                return listOf(backend, b, key);
            case T_TIME:
            case T_TIME_OR_NONE:
                return formatTime(timeOf(backend, b, key));
            default:
                return formatAnchor(backend);
        }
    }

    /**
     * Backend keys are read by name through getFlag. Blob keys map to blob fields by id; the
     * mapping must mirror setBoolInBlob exactly, or a written value reads back under a different
     * key. Non-boolean blob ids fall to false.
     */
    private static boolean boolOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int key) {
        if (key > LAST_BLOB_KEY) {
            return backend.getFlag(NAMES[key]);
        }
        switch (key) {
            case K_VITAL_HP_ENABLED: return b.timeStartBlink;
            case K_VITAL_MP_ENABLED: return b.isAHP;
            case K_VITAL_FOOD_ENABLED: return b.isAMP;
            case K_SKILL_SUPPORT: return b.isAFood;
            case K_SKILL_MANA_SHIELD: return b.isABuff;
            case K_SKILL_BURN_AND_HIDE: return b.isAResuscitate;
            case K_SKILL_CLONE: return b.isAPickYen;
            case K_LOOT_YEN: return b.isAPickYHM;
            case K_LOOT_HPMP_ENABLED: return b.isAPickYHMS;
            case K_LOOT_STONE_ENABLED: return b.stoneEnabled;
            case K_LOOT_REFINE_ENABLED: return b.refineMaxEnabled;
            case K_LOOT_EQUIPMENT_ENABLED: return b.equipmentEnabled;
            case K_LOOT_QUEST_ITEMS: return b.lootQuestItems;
            case K_LOOT_EVENT_ITEMS: return b.lootEventItems;
            case K_LOOT_ALL: return b.lootAll;
            case K_LOOT_SVC: return b.lootSvc;
            case K_LOOT_NONE: return b.lootNone;
            case K_HUNT_REMAP: return b.huntRemap;
            case K_HUNT_EMPTY_MAP: return b.huntEmptyMap;
            case K_UPKEEP_BUY_FOOD: return b.buyFood;
            case K_HUNT_WHEN_NO_MP: return b.huntWhenNoMp;
            case K_SESSION_AUTO_RECONNECT: return b.autoReconnect;
            case K_HUNT_CHANGE_MAP_NO_BOSS: return b.huntChangeMapNoBoss;
            case K_HUNT_TATL: return b.huntTatl;
            case K_HUNT_NORMAL: return b.huntNormal;
            case K_HUNT_ELITE: return b.huntElite;
            case K_HUNT_CHIEF: return b.huntChief;
            case K_GROWTH_POTENTIAL: return b.growthPotential;
            case K_GROWTH_SKILL: return b.growthSkill;
            case K_HUNT_GROUP: return b.huntGroup;
            case K_HUNT_AVOID_PK: return b.huntAvoidPk;
            case K_SESSION_AUTO_LOGIN_ENABLED: return b.autoLoginEnabled;
            default: return false;
        }
    }

    /**
     * Inverse of boolOf for blob keys; ids not listed are ignored without error.
     */
    private static void setBoolInBlob(CharAutoSettingsBlob b, int key, boolean v) {
        switch (key) {
            case K_VITAL_HP_ENABLED: b.timeStartBlink = v; break;
            case K_VITAL_MP_ENABLED: b.isAHP = v; break;
            case K_VITAL_FOOD_ENABLED: b.isAMP = v; break;
            case K_SKILL_SUPPORT: b.isAFood = v; break;
            case K_SKILL_MANA_SHIELD: b.isABuff = v; break;
            case K_SKILL_BURN_AND_HIDE: b.isAResuscitate = v; break;
            case K_SKILL_CLONE: b.isAPickYen = v; break;
            case K_LOOT_YEN: b.isAPickYHM = v; break;
            case K_LOOT_HPMP_ENABLED: b.isAPickYHMS = v; break;
            case K_LOOT_STONE_ENABLED: b.stoneEnabled = v; break;
            case K_LOOT_REFINE_ENABLED: b.refineMaxEnabled = v; break;
            case K_LOOT_EQUIPMENT_ENABLED: b.equipmentEnabled = v; break;
            case K_LOOT_QUEST_ITEMS: b.lootQuestItems = v; break;
            case K_LOOT_EVENT_ITEMS: b.lootEventItems = v; break;
            case K_LOOT_ALL: b.lootAll = v; break;
            case K_LOOT_SVC: b.lootSvc = v; break;
            case K_LOOT_NONE: b.lootNone = v; break;
            case K_HUNT_REMAP: b.huntRemap = v; break;
            case K_HUNT_EMPTY_MAP: b.huntEmptyMap = v; break;
            case K_UPKEEP_BUY_FOOD: b.buyFood = v; break;
            case K_HUNT_WHEN_NO_MP: b.huntWhenNoMp = v; break;
            case K_SESSION_AUTO_RECONNECT: b.autoReconnect = v; break;
            case K_HUNT_CHANGE_MAP_NO_BOSS: b.huntChangeMapNoBoss = v; break;
            case K_HUNT_TATL: b.huntTatl = v; break;
            case K_HUNT_NORMAL: b.huntNormal = v; break;
            case K_HUNT_ELITE: b.huntElite = v; break;
            case K_HUNT_CHIEF: b.huntChief = v; break;
            case K_GROWTH_POTENTIAL: b.growthPotential = v; break;
            case K_GROWTH_SKILL: b.growthSkill = v; break;
            case K_HUNT_GROUP: b.huntGroup = v; break;
            case K_HUNT_AVOID_PK: b.huntAvoidPk = v; break;
            case K_SESSION_AUTO_LOGIN_ENABLED: b.autoLoginEnabled = v; break;
            default: break;
        }
    }

    /**
     * Blob ints come from fields; every other id, which here means the backend T_INT keys
     * huntRadius, pickupRange and targetTemplateId, is read by name through getInt.
     */
    private static int intOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int key) {
        switch (key) {
            case K_VITAL_HP_PERCENT: return b.hpPercent;
            case K_VITAL_MP_PERCENT: return b.mpPercent;
            case K_VITAL_FOOD_LEVEL: return b.foodLevel;
            case K_LOOT_HPMP_LEVEL: return b.hpmpLevel;
            case K_LOOT_STONE_LEVEL: return b.stoneLevel;
            case K_LOOT_REFINE_LEVEL: return b.refineMaxLevel;
            case K_LOOT_EQUIPMENT_LEVEL: return b.equipmentLevel;
            case K_HUNT_TICK_SPEED: return b.tickSpGame;
            case K_HUNT_NEXT_MAP_SPEED: return b.nextMapSpeed;
            default: return backend.getInt(NAMES[key]);
        }
    }

    /**
     * Inverse of intOf for blob keys; backend int keys are written in applyToStore instead.
     */
    private static void setIntInBlob(CharAutoSettingsBlob b, int key, int v) {
        switch (key) {
            case K_VITAL_HP_PERCENT: b.hpPercent = v; break;
            case K_VITAL_MP_PERCENT: b.mpPercent = v; break;
            case K_VITAL_FOOD_LEVEL: b.foodLevel = v; break;
            case K_LOOT_HPMP_LEVEL: b.hpmpLevel = v; break;
            case K_LOOT_STONE_LEVEL: b.stoneLevel = v; break;
            case K_LOOT_REFINE_LEVEL: b.refineMaxLevel = v; break;
            case K_LOOT_EQUIPMENT_LEVEL: b.equipmentLevel = v; break;
            case K_HUNT_TICK_SPEED: b.tickSpGame = v; break;
            case K_HUNT_NEXT_MAP_SPEED: b.nextMapSpeed = v; break;
            default: break;
        }
    }

    /** Số phút trong ngày; giờ/phút trong blob không hợp lệ thì 0. */
    private static int timeOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int key) {
        switch (key) {
            case K_SESSION_AUTO_LOGIN_AT:
                return minutesOrZero(b.autoLoginHour, b.autoLoginMinute);
            case K_SESSION_AUTO_LOGOUT_AT:
                return minutesOrZero(b.autoLogoutHour, b.autoLogoutMinute);
            default:
                return backend.getTime(NAMES[key]);
        }
    }

    /**
     * For hour 7 and minute 5 the result is 7*60+5 = 425. An hour of 24 or a minute of 60 gives 0,
     * the same value as 00:00.
     */
    private static int minutesOrZero(int h, int m) {
        if (h < 0 || h > 23 || m < 0 || m > 59) {
            return 0;
        }
        return h * 60 + m;
    }

    /**
     * The blob list is widened from short to int, and a null array becomes an empty one. Backend
     * lists are copied element by element, so the caller never holds the backend's storage.
     */
    private static int[] listOf(HostAutoConfigBackend backend, CharAutoSettingsBlob b, int key) {
        if (key == K_LOOT_TEMPLATE_IDS) {
            short[] src = b.pickupTemplateIds;
            int n = src == null ? 0 : src.length;
            int[] out = new int[n];
            for (int i = 0; i < n; i++) {
                out[i] = src[i];
            }
            return out;
        }
        int n = backend.listSize(NAMES[key]);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            out[i] = backend.listAt(NAMES[key], i);
        }
        return out;
    }

    /**
     * 425 minutes gives h = 7 and m = 5, padded to "07:05"; any negative value means "no time" and
     * yields "".
     */
    private static String formatTime(int minutes) {
        if (minutes < 0) {
            return "";
        }
        int h = minutes / 60;
        int m = minutes % 60;
        return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
    }

    /**
     * A negative map part means no anchor and yields ""; otherwise the four parts are joined, and
     * parts 1 to 3 may print as -1.
     */
    private static String formatAnchor(HostAutoConfigBackend backend) {
        int map = backend.anchorPart(0);
        if (map < 0) {
            return "";
        }
        return map + ":" + backend.anchorPart(1) + ":" + backend.anchorPart(2) + ":" + backend.anchorPart(3);
    }

    /** Dấu vân tay của mọi giá trị cấu hình, dùng theo dõi thay đổi; 0 khi chưa đăng nhập. */
    public static int fingerprint(HostAutoConfigBackend backend, CharAutoSettingsBlob scratch) {
        if (backend.characterKey() == null) {
            return 0;
        }
        backend.captureBlob(scratch);
        int h = 17;
        for (int k = 0; k < KEY_COUNT; k++) {
            switch (TYPES[k]) {
                case T_BOOL:
                    h = h * 31 + (boolOf(backend, scratch, k) ? 1 : 2);
                    break;
                case T_INT:
                case T_LEVEL:
                    h = h * 31 + intOf(backend, scratch, k);
                    break;
                case T_TIME:
                case T_TIME_OR_NONE:
                    h = h * 31 + timeOf(backend, scratch, k);
                    break;
                case T_ANCHOR:
                    for (int part = 0; part < 4; part++) {
                        h = h * 31 + backend.anchorPart(part);
                    }
                    break;
                case T_IDS:
                case T_PAIRS:
                    if (k == K_LOOT_TEMPLATE_IDS) {
                        short[] src = scratch.pickupTemplateIds;
                        int n = src == null ? 0 : src.length;
                        // The length is mixed in before the elements, so lists such as [0] and []
                        // produce different hashes.
                        h = h * 31 + n;
                        for (int i = 0; i < n; i++) {
                            h = h * 31 + src[i];
                        }
                    } else {
                        int n = backend.listSize(NAMES[k]);
                        h = h * 31 + n;
                        for (int i = 0; i < n; i++) {
                            h = h * 31 + backend.listAt(NAMES[k], i);
                        }
                    }
                    break;
            }
        }
        return h;
    }

    // ------------------------------------------------------------- validate
    /**
     * Kiểm cả patch trước khi đụng tới trạng thái: mọi khoá phải biết, đúng
     * kiểu và trong phạm vi; sau đó kiểm các công tắc bật/tắt.
     *
     * @return null khi hợp lệ, ngược lại là lý do bằng tiếng Việt cho người dùng.
     */
    public static String validate(Hashtable patch, HostAutoConfigBackend backend) {
        if (backend.characterKey() == null) {
            return "Chưa có nhân vật đăng nhập";
        }
        if (patch == null) {
            return "Patch rỗng";
        }
        Enumeration keys = patch.keys();
        while (keys.hasMoreElements()) {
            Object rawKey = keys.nextElement();
            // Only String keys can name settings; any other key type rejects the whole patch.
            if (!(rawKey instanceof String)) {
                return "Khoá cấu hình không phải chuỗi";
            }
            String name = (String) rawKey;
            int key = idOf(name);
            if (key < 0) {
                // The echoed key is cut to 48 characters by shorten so that an oversized name
                // cannot flood the message.
                return "Khoá cấu hình không hợp lệ: " + shorten(name);
            }
            String reason = validateValue(key, patch.get(name), backend);
            if (reason != null) {
                return reason;
            }
        }
        String switches = validateSwitches(patch, backend);
        if (switches != null) {
            return switches;
        }
        return null;
    }

    /** Các khoá chiếm chung một chỗ độc lập: chỉ một khoá được bật thêm mỗi lần. */
    private static boolean holdsStandaloneSlot(int key) {
        return key == K_VOLATILE_HSXA || key == K_VOLATILE_LUCKY_FLIP;
    }

    /** Kiểm các cờ bật/tắt (id 44..65) có trong patch với backend. */
    private static String validateSwitches(Hashtable patch, HostAutoConfigBackend backend) {
        boolean turnOffEditor = false;
        int turnOnStandauHoldible = 0;
        // Starting at K_CAVE_ENABLED limits the scan to backend-stored flags; blob booleans have
        // no switch rules.
        for (int key = K_CAVE_ENABLED; key < KEY_COUNT; key++) {
            if (TYPES[key] != T_BOOL || !patch.containsKey(NAMES[key])
                    || !holdsStandaloneSlot(key)) {
                continue;
            }
            boolean wanted = ((Boolean) patch.get(NAMES[key])).booleanValue();
            boolean cho = backend.getFlag(NAMES[key]);
            if (cho && !wanted) {
                turnOffEditor = true;
            } else if (!cho && wanted) {
                turnOnStandauHoldible++;
            }
        }
        if (turnOnStandauHoldible > 1) {
            return "Lật hình và hồi sinh xa không bật cùng lúc, hãy bật một trong hai";
        }
        for (int key = K_CAVE_ENABLED; key < KEY_COUNT; key++) {
            if (TYPES[key] != T_BOOL || !patch.containsKey(NAMES[key])) {
                continue;
            }
            boolean wanted = ((Boolean) patch.get(NAMES[key])).booleanValue();
            boolean cho = backend.getFlag(NAMES[key]);
            // Only real changes reach checkFlag, so resending a flag with its current value never
            // triggers backend rules.
            if (cho != wanted) {
                String reason = backend.checkFlag(NAMES[key], wanted, turnOffEditor);
                if (reason != null) {
                    return reason;
                }
            }
        }
        return null;
    }

    /**
     * Types are checked by exact class name; a null value gives cls "", so it fails every branch
     * as wrong type. "[I" is the class name of int[], so Integer[], short[] or long[] are
     * rejected.
     */
    private static String validateValue(int key, Object rawValue, HostAutoConfigBackend backend) {
        String cls = rawValue == null ? "" : rawValue.getClass().getName();
        String name = NAMES[key];
        switch (TYPES[key]) {
            case T_BOOL:
                return "java.lang.Boolean".equals(cls) ? null : wrongType(name);
            case T_INT: {
                if (!"java.lang.Integer".equals(cls)) {
                    return wrongType(name);
                }
                int value = ((Integer) rawValue).intValue();
                // Inclusive bounds: vital.hp.percent accepts 1 and 99 but rejects 0 and 100.
                return (value >= MIN[key] && value <= MAX[key]) ? null : outOfRange(name);
            }
            case T_LEVEL: {
                if (!"java.lang.Integer".equals(cls)) {
                    return wrongType(name);
                }
                int value = ((Integer) rawValue).intValue();
                // Membership in the key's level table, not a range; see allowedLevels for which
                // table applies.
                return contains(allowedLevels(key), value) ? null : outOfRange(name);
            }
            case T_IDS: {
                if (!"[I".equals(cls)) {
                    return wrongType(name);
                }
                return validateIds((int[]) rawValue, name, MAX[key]);
            }
            case T_PAIRS: {
                if (!"[I".equals(cls)) {
                    return wrongType(name);
                }
                return validatePairs((int[]) rawValue, name, MAX[key]);
            }
            case T_TIME: {
                if (!"java.lang.String".equals(cls)) {
                    return wrongType(name);
                }
                // T_TIME keys accept no empty value; "" fails parseTime and is reported as a bad
                // time.
                return parseTime((String) rawValue) < 0 ? badTime(name) : null;
            }
            case T_TIME_OR_NONE: {
                if (!"java.lang.String".equals(cls)) {
                    return wrongType(name);
                }
                String value = (String) rawValue;
                // "" is accepted as "no time" and stored as hour -1 by applyToStore.
                if (value.length() == 0) {
                    return null;
                }
                return parseTime(value) < 0 ? badTime(name) : null;
            }
            default:
                if (!"java.lang.String".equals(cls)) {
                    return wrongType(name);
                }
                // An empty anchor is accepted and clears the anchor when applied.
                if (((String) rawValue).length() == 0) {
                    return null;
                }
                return parseAnchor((String) rawValue) == null
                        ? "Điểm neo không đúng dạng map:khu:x:y" : null;
        }
    }

    /**
     * Checks the length limit, then that each id is within 0..MAX_ID, then duplicates by comparing
     * each entry with all earlier ones. For [5, 7, 5] the duplicate is found at i = 2. The
     * pairwise scan costs up to about two million comparisons at 2048 ids.
     */
    private static String validateIds(int[] ids, String name, int maxCount) {
        if (ids.length > maxCount) {
            return "Danh sách quá dài: " + name;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0 || ids[i] > MAX_ID) {
                return outOfRange(name);
            }
            for (int j = 0; j < i; j++) {
                if (ids[j] == ids[i]) {
                    return "Danh sách có mã trùng: " + name;
                }
            }
        }
        return null;
    }

    /**
     * Needs an even length within the limit (128 ints, 64 pairs) and every coordinate within
     * 0..MAX_ID; repeated pairs are allowed. A length of 3 is rejected as unpaired.
     */
    private static String validatePairs(int[] values, String name, int maxCount) {
        if (values.length > maxCount) {
            return "Danh sách quá dài: " + name;
        }
        if (values.length % 2 != 0) {
            return "Danh sách toạ độ phải theo cặp x,y: " + name;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] < 0 || values[i] > MAX_ID) {
                return outOfRange(name);
            }
        }
        return null;
    }

    private static String wrongType(String name) {
        return "Sai kiểu giá trị: " + name;
    }

    private static String outOfRange(String name) {
        return "Giá trị ngoài phạm vi: " + name;
    }

    private static String badTime(String name) {
        return "Giờ không đúng dạng HH:mm: " + name;
    }

    /**
     * Keeps at most the first 48 characters for messages.
     */
    private static String shorten(String value) {
        return value.length() > 48 ? value.substring(0, 48) : value;
    }

    /**
     * Only loot.hpmp.level uses HPMP_LEVELS; every other T_LEVEL key, food level and equipment
     * level, uses FOOD_LEVELS.
     */
    private static int[] allowedLevels(int key) {
        return key == K_LOOT_HPMP_LEVEL ? HPMP_LEVELS : FOOD_LEVELS;
    }

    private static boolean contains(int[] set, int value) {
        for (int i = 0; i < set.length; i++) {
            if (set[i] == value) {
                return true;
            }
        }
        return false;
    }

    /** "HH:mm" → phút [0,1439], -1 nếu sai dạng. */
    public static int parseTime(String value) {
        if (value == null || value.length() != 5 || value.charAt(2) != ':') {
            return -1;
        }
        int h = twoDigits(value.charAt(0), value.charAt(1));
        int m = twoDigits(value.charAt(3), value.charAt(4));
        if (h < 0 || h > 23 || m < 0 || m > 59) {
            return -1;
        }
        return h * 60 + m;
    }

    /**
     * Returns -1 unless both characters are ASCII digits, so signs and spaces are rejected.
     */
    private static int twoDigits(char a, char b) {
        if (a < '0' || a > '9' || b < '0' || b > '9') {
            return -1;
        }
        return (a - '0') * 10 + (b - '0');
    }

    /**
     * "map:khu:x:y" → [map, khu, x, y]; mỗi phần không quá 32767, null nếu sai dạng.
     */
    public static int[] parseAnchor(String value) {
        if (value == null) {
            return null;
        }
        int[] out = new int[4];
        int cursor = 0;
        for (int part = 0; part < 4; part++) {
            // For parts 0 to 2, a missing ':' makes indexOf return -1, and the end <= cursor test
            // below then rejects the string. The last part runs to the end, so any extra ':' there
            // fails the digit check.
            int end = part == 3 ? value.length() : value.indexOf(':', cursor);
            // Rejects empty parts. The five-character cap keeps v at most 99999, which fits in an
            // int before the MAX_ID check.
            if (end <= cursor || end - cursor > 5) {
                return null;
            }
            // Trừ phần map, mỗi phần có thể đúng là "-1"; không nhận số âm khác.
            if (part > 0 && end - cursor == 2
                    && value.charAt(cursor) == '-' && value.charAt(cursor + 1) == '1') {
                out[part] = -1;
                cursor = end + 1;
                continue;
            }
            int v = 0;
            for (int i = cursor; i < end; i++) {
                char c = value.charAt(i);
                if (c < '0' || c > '9') {
                    return null;
                }
                v = v * 10 + (c - '0');
            }
            if (v > MAX_ID) {
                return null;
            }
            out[part] = v;
            cursor = end + 1;
        }
        return out;
    }

    /**
     * Kiểm rồi áp patch.
     *
     * @return null khi thành công, ngược lại là lý do.
     */
    public static String validateAndApply(Hashtable patch, HostAutoConfigBackend backend) {
        String reason = validate(patch, backend);
        return reason != null ? reason : apply(patch, backend);
    }

    /**
     * apply expects a patch that has already passed validate. Backend flags are switched first; if
     * the backend refuses one, the method returns before any blob or store write, but flags
     * switched earlier in that call stay switched. The blob is then recaptured so that keys absent
     * from the patch keep their current values.
     */
    public static String apply(Hashtable patch, HostAutoConfigBackend backend) {
        String refused = apply2Pass(patch, backend);
        if (refused != null) {
            return refused;
        }
        CharAutoSettingsBlob blob = new CharAutoSettingsBlob();
        backend.captureBlob(blob);
        boolean dirty = false;
        Enumeration keys = patch.keys();
        while (keys.hasMoreElements()) {
            String name = (String) keys.nextElement();
            int key = idOf(name);
            Object value = patch.get(name);
            // Every blob key, boolean or not, goes into the blob. Backend booleans are skipped
            // here because apply2Pass has already handled them.
            if (key <= LAST_BLOB_KEY) {
                dirty = true;
                applyToBlob(blob, key, value);
            } else if (TYPES[key] != T_BOOL) {
                applyToStore(backend, key, value);
            }
        }
        // applyBlob runs once, and only when the patch had at least one blob key; a patch of
        // backend keys alone never rewrites the blob.
        if (dirty) {
            backend.applyBlob(blob);
        }
        return null;
    }

    /** Áp các cờ bật/tắt: lượt đầu tắt, lượt sau bật; trả lý do khi backend từ chối. */
    private static String apply2Pass(Hashtable patch, HostAutoConfigBackend backend) {
        for (int pass = 0; pass < 2; pass++) {
            boolean onPass = pass == 1;
            for (int key = K_CAVE_ENABLED; key < KEY_COUNT; key++) {
                Object w = TYPES[key] == T_BOOL ? patch.get(NAMES[key]) : null;
                if (w == null) {
                    continue;
                }
                boolean want = ((Boolean) w).booleanValue();
                if (want != onPass) {
                    continue;
                }
                if (backend.getFlag(NAMES[key]) != want) {
                    String reason = backend.setFlag(NAMES[key], want);
                    if (reason != null) {
                        return reason;
                    }
                }
            }
        }
        return null;
    }

    /** Ghi một khoá vào scratch blob. */
    private static void applyToBlob(CharAutoSettingsBlob b, int key, Object value) {
        switch (TYPES[key]) {
            case T_BOOL:
                setBoolInBlob(b, key, ((Boolean) value).booleanValue());
                break;
            case T_INT:
            case T_LEVEL:
                setIntInBlob(b, key, ((Integer) value).intValue());
                break;
            case T_IDS: {
                int[] ids = (int[]) value;
                short[] s = new short[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    s[i] = (short) ids[i];
                }
                b.pickupTemplateIds = s;
                break;
            }
            default: {
                // giờ tự đăng nhập / tự thoát, lưu tách giờ và phút
                int minutes = parseTime((String) value);
                if (key == K_SESSION_AUTO_LOGIN_AT) {
                    b.autoLoginHour = minutes / 60;
                    b.autoLoginMinute = minutes % 60;
                } else {
                    b.autoLogoutHour = minutes / 60;
                    b.autoLogoutMinute = minutes % 60;
                }
                break;
            }
        }
    }

    /** Ghi một khoá vào store của backend. */
    private static void applyToStore(HostAutoConfigBackend backend, int key, Object value) {
        String name = NAMES[key];
        switch (TYPES[key]) {
            case T_INT:
                backend.setInt(name, ((Integer) value).intValue());
                break;
            case T_IDS:
            case T_PAIRS:
                backend.setList(name, (int[]) value);
                break;
            case T_TIME:
            case T_TIME_OR_NONE: {
                String text = (String) value;
                if (text.length() == 0) {
                    backend.setTime(name, -1, 0);
                } else {
                    int minutes = parseTime(text);
                    backend.setTime(name, minutes / 60, minutes % 60);
                }
                break;
            }
            default: {
                String text = (String) value;
                if (text.length() == 0) {
                    backend.setAnchor(-1, -1, -1, -1);
                    break;
                }
                // validate has already accepted this text, so parseAnchor returns four parts here
                // rather than null.
                int[] p = parseAnchor(text);
                backend.setAnchor(p[0], p[1], p[2], p[3]);
                break;
            }
        }
    }
}
