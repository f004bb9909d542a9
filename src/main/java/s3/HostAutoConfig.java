package s3;

import java.util.Enumeration;
import java.util.Hashtable;

public final class HostAutoConfig {
    private HostAutoConfig() {
    }

    /**
     * Value kinds a patch must use. T_BOOL takes a Boolean, T_INT and T_LEVEL take an Integer,
     * T_IDS and T_PAIRS take an int[], and T_TIME, T_TIME_OR_NONE and T_ANCHOR take a String.
     */
    private static final int T_BOOL = 0;
    private static final int T_INT = 1;
    private static final int T_LEVEL = 2;
    private static final int T_IDS = 3;
    private static final int T_TIME = 4;
    private static final int T_TIME_OR_NONE = 5;
    private static final int T_ANCHOR = 6;
    private static final int T_PAIRS = 7;

    /**
     * Key ids are indexes into NAMES, TYPES, MIN and MAX and run contiguously from 0. Ids 0..43
     * live in the character blob and later ids in the backend store, so renumbering moves keys
     * between storages.
     */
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
    // Keys up to this id are stored in the character blob; later keys go through the backend.
    private static final int LAST_BLOB_KEY = K_HUNT_NEXT_MAP_SPEED;

    /**
     * From here on values are read and written by name through the backend. Bools among them are
     * switched with getFlag and setFlag rather than stored as plain values.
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
    private static final int K_HUNT_TARGET_TEMPLATE_ID = 65;

    /**
     * Must equal the last id plus one, and every id below it needs a def call. An undefined slot
     * leaves NAMES[i] null, and idOf then throws on NAMES[i].equals.
     */
    private static final int KEY_COUNT = 66;

    public static final int MAX_FILTER_ENTRIES = 64;
    public static final int MAX_PICKUP_IDS = 2048;
    public static final int MAX_POSITIONS = 64;
    /**
     * Equals Short.MAX_VALUE, so any id accepted here fits the short[] kept in the blob.
     */
    public static final int MAX_ID = 32767;

    /**
     * Parallel tables indexed by key id. MIN and MAX give an inclusive range for T_INT and a
     * maximum length for T_IDS and T_PAIRS. Other types leave them 0 and ignore them.
     */
    private static final String[] NAMES = new String[KEY_COUNT];
    private static final int[] TYPES = new int[KEY_COUNT];
    private static final int[] MIN = new int[KEY_COUNT];
    private static final int[] MAX = new int[KEY_COUNT];

    /**
     * Allowed values for T_LEVEL keys. allowedLevels gives HPMP_LEVELS only for loot.hpmp.level,
     * and every other level key, including loot.equipment.level, uses this list.
     */
    private static final int[] FOOD_LEVELS = {1, 10, 20, 30, 40, 50, 60, 70};

    private static final int[] HPMP_LEVELS = {1, 10, 30, 50, 70};

    private static void def(int id, String name, int type, int min, int max) {
        NAMES[id] = name;
        TYPES[id] = type;
        MIN[id] = min;
        MAX[id] = max;
    }

    static {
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
        // The lower bound -1 lies one below the 0..MAX_ID range that ids and coordinates use
        // elsewhere.
        def(K_VOLATILE_HUNT_RADIUS, "volatile.huntRadius", T_INT, -1, MAX_ID);
        // The maximum is a count of ints, not pairs: 2 * 64 = 128 ints, holding 64 x,y pairs.
        def(K_VOLATILE_POSITIONS, "volatile.positions", T_PAIRS, 0, 2 * MAX_POSITIONS);

        def(K_VOLATILE_MAIN_QUEST, "volatile.mainQuest", T_BOOL, 0, 0);
        def(K_VOLATILE_LUCKY_FLIP, "volatile.luckyFlip", T_BOOL, 0, 0);
        def(K_FILTER_AUTO_SELL_ENABLED, "filter.autoSell.enabled", T_BOOL, 0, 0);
        def(K_LOOT_VACUUM, "loot.vacuum", T_BOOL, 0, 0);
        def(K_LOOT_PICKUP_RANGE, "loot.pickupRange", T_INT, -1, MAX_ID);
        def(K_HUNT_TARGET_TEMPLATE_ID, "hunt.targetTemplateId", T_INT, -1, MAX_ID);

    }

    public static int keyCount() {
        return KEY_COUNT;
    }

    /**
     * An id outside 0..KEY_COUNT-1 throws ArrayIndexOutOfBoundsException.
     */
    public static String keyName(int id) {
        return NAMES[id];
    }

    /**
     * Linear scan over all 66 names. A null or unknown key gives -1.
     */
    public static int idOf(String key) {
        for (int i = 0; i < KEY_COUNT; i++) {
            if (NAMES[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null or empty names give null. Otherwise, for example, server 3 and "abc" give "3:abc".
     */
    public static String characterKey(int serverId, String characterName) {
        if (characterName == null || characterName.length() == 0) {
            return null;
        }
        return serverId + ":" + characterName;
    }

    /**
     * Returns null when no character is active. Otherwise it returns one entry per key, and
     * scratch is overwritten with the captured blob. The capacity of 132 keeps the 66 entries
     * under the default load factor.
     */
    public static Hashtable read(HostAutoConfigBackend backend,
                                 CharAutoSettingsBlob scratch) {
        if (backend.characterKey() == null) {
            return null;
        }
        backend.captureBlob(scratch);
        Hashtable out = new Hashtable(KEY_COUNT * 2);
        for (int id = 0; id < KEY_COUNT; id++) {
            out.put(NAMES[id], valueOf(backend, scratch, id));
        }
        return out;
    }

    private static Object valueOf(HostAutoConfigBackend backend,
                                  CharAutoSettingsBlob blob, int id) {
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
                // Blob times come from minutesOrZero and so always format as a time. Only a
                // negative minute count from the backend becomes "".
                return formatTime(timeOf(backend, blob, id));
            default:
                return formatAnchor(backend);
        }
    }

    private static boolean boolOf(HostAutoConfigBackend backend,
                                  CharAutoSettingsBlob blob, int id) {
        // Ids above LAST_BLOB_KEY are read from the backend by name, not from the blob.
        if (id > LAST_BLOB_KEY) {
            return backend.getFlag(NAMES[id]);
        }
        switch (id) {
            case K_VITAL_HP_ENABLED:
                return blob.timeStartBlink;
            case K_VITAL_MP_ENABLED:
                return blob.isAHP;
            case K_VITAL_FOOD_ENABLED:
                return blob.isAMP;
            case K_SKILL_SUPPORT:
                return blob.isAFood;
            case K_SKILL_MANA_SHIELD:
                return blob.isABuff;
            case K_SKILL_BURN_AND_HIDE:
                return blob.isAResuscitate;
            case K_SKILL_CLONE:
                return blob.isAPickYen;
            case K_LOOT_YEN:
                return blob.isAPickYHM;
            case K_LOOT_HPMP_ENABLED:
                return blob.isAPickYHMS;
            case K_LOOT_STONE_ENABLED:
                return blob.lootStoneEnabled;
            case K_LOOT_REFINE_ENABLED:
                return blob.lootRefineEnabled;
            case K_LOOT_EQUIPMENT_ENABLED:
                return blob.lootEquipmentEnabled;
            case K_LOOT_QUEST_ITEMS:
                return blob.lootQuestItems;
            case K_LOOT_EVENT_ITEMS:
                return blob.lootEventItems;
            case K_LOOT_ALL:
                return blob.lootAll;
            case K_LOOT_SVC:
                return blob.lootSvc;
            case K_LOOT_NONE:
                return blob.lootNone;
            case K_HUNT_REMAP:
                return blob.huntRemap;
            case K_HUNT_EMPTY_MAP:
                return blob.huntEmptyMap;
            case K_UPKEEP_BUY_FOOD:
                return blob.upkeepBuyFood;
            case K_HUNT_WHEN_NO_MP:
                return blob.huntWhenNoMp;
            case K_SESSION_AUTO_RECONNECT:
                return blob.sessionAutoReconnect;
            case K_HUNT_CHANGE_MAP_NO_BOSS:
                return blob.huntChangeMapNoBoss;
            case K_HUNT_TATL:
                return blob.huntTatl;
            case K_HUNT_NORMAL:
                return blob.huntNormal;
            case K_HUNT_ELITE:
                return blob.huntElite;
            case K_HUNT_CHIEF:
                return blob.huntChief;
            case K_GROWTH_POTENTIAL:
                return blob.growthPotential;
            case K_GROWTH_SKILL:
                return blob.growthSkill;
            case K_HUNT_GROUP:
                return blob.huntGroup;
            case K_HUNT_AVOID_PK:
                return blob.huntAvoidPk;
            case K_SESSION_AUTO_LOGIN_ENABLED:
                return blob.autoLoginEnabled;
            default:
                return false;
        }
    }

    private static void setBoolInBlob(CharAutoSettingsBlob blob, int id, boolean v) {
        switch (id) {
            case K_VITAL_HP_ENABLED:
                blob.timeStartBlink = v;
                break;
            case K_VITAL_MP_ENABLED:
                blob.isAHP = v;
                break;
            case K_VITAL_FOOD_ENABLED:
                blob.isAMP = v;
                break;
            case K_SKILL_SUPPORT:
                blob.isAFood = v;
                break;
            case K_SKILL_MANA_SHIELD:
                blob.isABuff = v;
                break;
            case K_SKILL_BURN_AND_HIDE:
                blob.isAResuscitate = v;
                break;
            case K_SKILL_CLONE:
                blob.isAPickYen = v;
                break;
            case K_LOOT_YEN:
                blob.isAPickYHM = v;
                break;
            case K_LOOT_HPMP_ENABLED:
                blob.isAPickYHMS = v;
                break;
            case K_LOOT_STONE_ENABLED:
                blob.lootStoneEnabled = v;
                break;
            case K_LOOT_REFINE_ENABLED:
                blob.lootRefineEnabled = v;
                break;
            case K_LOOT_EQUIPMENT_ENABLED:
                blob.lootEquipmentEnabled = v;
                break;
            case K_LOOT_QUEST_ITEMS:
                blob.lootQuestItems = v;
                break;
            case K_LOOT_EVENT_ITEMS:
                blob.lootEventItems = v;
                break;
            case K_LOOT_ALL:
                blob.lootAll = v;
                break;
            case K_LOOT_SVC:
                blob.lootSvc = v;
                break;
            case K_LOOT_NONE:
                blob.lootNone = v;
                break;
            case K_HUNT_REMAP:
                blob.huntRemap = v;
                break;
            case K_HUNT_EMPTY_MAP:
                blob.huntEmptyMap = v;
                break;
            case K_UPKEEP_BUY_FOOD:
                blob.upkeepBuyFood = v;
                break;
            case K_HUNT_WHEN_NO_MP:
                blob.huntWhenNoMp = v;
                break;
            case K_SESSION_AUTO_RECONNECT:
                blob.sessionAutoReconnect = v;
                break;
            case K_HUNT_CHANGE_MAP_NO_BOSS:
                blob.huntChangeMapNoBoss = v;
                break;
            case K_HUNT_TATL:
                blob.huntTatl = v;
                break;
            case K_HUNT_NORMAL:
                blob.huntNormal = v;
                break;
            case K_HUNT_ELITE:
                blob.huntElite = v;
                break;
            case K_HUNT_CHIEF:
                blob.huntChief = v;
                break;
            case K_GROWTH_POTENTIAL:
                blob.growthPotential = v;
                break;
            case K_GROWTH_SKILL:
                blob.growthSkill = v;
                break;
            case K_HUNT_GROUP:
                blob.huntGroup = v;
                break;
            case K_HUNT_AVOID_PK:
                blob.huntAvoidPk = v;
                break;
            case K_SESSION_AUTO_LOGIN_ENABLED:
                blob.autoLoginEnabled = v;
                break;
            default:
                break;
        }
    }

    /**
     * Ids with no blob field fall through to the backend store by name.
     */
    private static int intOf(HostAutoConfigBackend backend,
                             CharAutoSettingsBlob blob, int id) {
        switch (id) {
            case K_VITAL_HP_PERCENT:
                return blob.vitalHpPercent;
            case K_VITAL_MP_PERCENT:
                return blob.vitalMpPercent;
            case K_VITAL_FOOD_LEVEL:
                return blob.vitalFoodLevel;
            case K_LOOT_HPMP_LEVEL:
                return blob.lootHpmpLevel;
            case K_LOOT_STONE_LEVEL:
                return blob.lootStoneLevel;
            case K_LOOT_REFINE_LEVEL:
                return blob.lootRefineLevel;
            case K_LOOT_EQUIPMENT_LEVEL:
                return blob.lootEquipmentLevel;
            case K_HUNT_TICK_SPEED:
                return blob.tickSpGame;
            case K_HUNT_NEXT_MAP_SPEED:
                return blob.nextMapSpeed;
            default:
                return backend.getInt(NAMES[id]);
        }
    }

    private static void setIntInBlob(CharAutoSettingsBlob blob, int id, int v) {
        switch (id) {
            case K_VITAL_HP_PERCENT:
                blob.vitalHpPercent = v;
                break;
            case K_VITAL_MP_PERCENT:
                blob.vitalMpPercent = v;
                break;
            case K_VITAL_FOOD_LEVEL:
                blob.vitalFoodLevel = v;
                break;
            case K_LOOT_HPMP_LEVEL:
                blob.lootHpmpLevel = v;
                break;
            case K_LOOT_STONE_LEVEL:
                blob.lootStoneLevel = v;
                break;
            case K_LOOT_REFINE_LEVEL:
                blob.lootRefineLevel = v;
                break;
            case K_LOOT_EQUIPMENT_LEVEL:
                blob.lootEquipmentLevel = v;
                break;
            case K_HUNT_TICK_SPEED:
                blob.tickSpGame = v;
                break;
            case K_HUNT_NEXT_MAP_SPEED:
                blob.nextMapSpeed = v;
                break;
            default:
                break;
        }
    }

    private static int timeOf(HostAutoConfigBackend backend,
                              CharAutoSettingsBlob blob, int id) {
        switch (id) {
            case K_SESSION_AUTO_LOGIN_AT:
                return minutesOrZero(blob.autoLoginHour, blob.autoLoginMinute);
            case K_SESSION_AUTO_LOGOUT_AT:
                return minutesOrZero(blob.autoLogoutHour, blob.autoLogoutMinute);
            default:
                return backend.getTime(NAMES[id]);
        }
    }

    /**
     * Example: 7 and 30 give 450. Any out-of-range part, such as hour 24, gives 0, which formats
     * the same as midnight.
     */
    private static int minutesOrZero(int hour, int minute) {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            return 0;
        }
        return hour * 60 + minute;
    }

    private static int[] listOf(HostAutoConfigBackend backend,
                                CharAutoSettingsBlob blob, int id) {
        if (id == K_LOOT_TEMPLATE_IDS) {
            short[] ids = blob.pickupTemplateIds;
            int n = ids == null ? 0 : ids.length;
            int[] out = new int[n];
            for (int i = 0; i < n; i++) {
                out[i] = ids[i];
            }
            return out;
        }
        int n = backend.listSize(NAMES[id]);
        int[] out = new int[n];
        for (int i = 0; i < n; i++) {
            out[i] = backend.listAt(NAMES[id], i);
        }
        return out;
    }

    /**
     * 450 gives "07:30" and 5 gives "00:05". A negative count gives "", the same empty text
     * validate accepts for T_TIME_OR_NONE.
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
     * A negative map part means no anchor and gives "". parseAnchor reads the result back only
     * when the other parts are -1 or within 0..MAX_ID.
     */
    private static String formatAnchor(HostAutoConfigBackend backend) {
        int map = backend.anchorPart(0);
        if (map < 0) {
            return "";
        }
        return map + ":" + backend.anchorPart(1) + ":"
                + backend.anchorPart(2) + ":" + backend.anchorPart(3);
    }

    /**
     * Hashes every key's current value, with int arithmetic wrapping on overflow, so callers can
     * see whether anything changed. Returns 0 when no character is active, and equal values always
     * give an equal hash.
     */
    public static int fingerprint(HostAutoConfigBackend backend,
                                  CharAutoSettingsBlob scratch) {
        if (backend.characterKey() == null) {
            return 0;
        }
        backend.captureBlob(scratch);
        int h = 17;
        for (int id = 0; id < KEY_COUNT; id++) {
            switch (TYPES[id]) {
                case T_BOOL:
                    h = h * 31 + (boolOf(backend, scratch, id) ? 1 : 2);
                    break;
                case T_INT:
                case T_LEVEL:
                    h = h * 31 + intOf(backend, scratch, id);
                    break;
                case T_IDS:
                case T_PAIRS:
                    if (id == K_LOOT_TEMPLATE_IDS) {
                        short[] ids = scratch.pickupTemplateIds;
                        int n = ids == null ? 0 : ids.length;
                        // The length goes in before the elements, so moving an element between two
                        // adjacent lists still changes the hash.
                        h = h * 31 + n;
                        for (int i = 0; i < n; i++) {
                            h = h * 31 + ids[i];
                        }
                    } else {
                        int n = backend.listSize(NAMES[id]);
                        h = h * 31 + n;
                        for (int i = 0; i < n; i++) {
                            h = h * 31 + backend.listAt(NAMES[id], i);
                        }
                    }
                    break;
                case T_TIME:
                case T_TIME_OR_NONE:
                    h = h * 31 + timeOf(backend, scratch, id);
                    break;
                default:
                    // All four anchor parts are hashed even when the map part is negative and read
                    // shows "", so two such states can differ here while reading the same.
                    for (int part = 0; part < 4; part++) {
                        h = h * 31 + backend.anchorPart(part);
                    }
                    break;
            }
        }
        return h;
    }

    /**
     * Returns null when the whole patch is acceptable, otherwise the first failure found.
     * Hashtable enumeration order is unspecified, so with several bad keys the one reported is not
     * fixed.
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
            Object k = keys.nextElement();
            if (!(k instanceof String)) {
                return "Khoá cấu hình không phải chuỗi";
            }
            String key = (String) k;
            int id = idOf(key);
            if (id < 0) {
                return "Khoá cấu hình không hợp lệ: " + shorten(key);
            }
            String reason = validateValue(id, patch.get(key), backend);
            if (reason != null) {
                return reason;
            }
        }
        return validateSwitches(patch, backend);
    }

    private static String validateSwitches(Hashtable patch, HostAutoConfigBackend backend) {
        boolean slotFreed = false;
        int slotAsked = 0;
        // Starts at K_CAVE_ENABLED, so blob-stored bools never go through checkFlag or the slot
        // rule.
        for (int id = K_CAVE_ENABLED; id < KEY_COUNT; id++) {
            if (TYPES[id] != T_BOOL || !patch.containsKey(NAMES[id])) {
                continue;
            }
            if (!holdsStandaloneSlot(id)) {
                continue;
            }
            // Runs only after every value passed validateValue, so each bool key present in the
            // patch holds a Boolean here.
            boolean want = ((Boolean) patch.get(NAMES[id])).booleanValue();
            boolean now = backend.getFlag(NAMES[id]);
            if (now && !want) {
                slotFreed = true;
            } else if (!now && want) {
                slotAsked++;
            }
        }
        // At most one standalone-slot switch may go from off to on in a single patch. slotFreed
        // tells checkFlag that a slot switch now on is being turned off, so the other one may take
        // its place.
        if (slotAsked > 1) {
            return "Lật hình và hồi sinh xa không bật cùng lúc, hãy bật một trong hai";
        }
        for (int id = K_CAVE_ENABLED; id < KEY_COUNT; id++) {
            if (TYPES[id] != T_BOOL || !patch.containsKey(NAMES[id])) {
                continue;
            }
            boolean want = ((Boolean) patch.get(NAMES[id])).booleanValue();
            // Only switches that actually change are checked, the same test apply uses when it
            // skips a flag.
            if (backend.getFlag(NAMES[id]) == want) {
                continue;
            }
            String reason = backend.checkFlag(NAMES[id], want, slotFreed);
            if (reason != null) {
                return reason;
            }
        }
        return null;
    }

    private static boolean holdsStandaloneSlot(int id) {
        return id == K_VOLATILE_HSXA
                || id == K_VOLATILE_LUCKY_FLIP;
    }

    /**
     * Compares exact runtime class names. A null value yields "" and fails every kind, and "[I" is
     * the JVM name of int[].
     */
    private static String validateValue(int id, Object value, HostAutoConfigBackend backend) {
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
                int v = ((Integer) value).intValue();
                // Inclusive on both ends. For example, vital.hp.percent accepts 1 through 99.
                return v >= MIN[id] && v <= MAX[id] ? null : outOfRange(key);
            }
            case T_LEVEL:
                if (!"java.lang.Integer".equals(type)) {
                    return wrongType(key);
                }
                return contains(allowedLevels(id), ((Integer) value).intValue())
                        ? null : outOfRange(key);
            case T_IDS:
                if (!"[I".equals(type)) {
                    return wrongType(key);
                }
                return validateIds((int[]) value, key, MAX[id]);
            case T_TIME:
                if (!"java.lang.String".equals(type)) {
                    return wrongType(key);
                }
                return parseTime((String) value) < 0 ? badTime(key) : null;
            case T_TIME_OR_NONE: {
                if (!"java.lang.String".equals(type)) {
                    return wrongType(key);
                }
                String text = (String) value;
                // An empty string means no time and is stored through setTime(key, -1, 0).
                return text.length() == 0 || parseTime(text) >= 0 ? null : badTime(key);
            }
            case T_PAIRS:
                if (!"[I".equals(type)) {
                    return wrongType(key);
                }
                return validatePairs((int[]) value, key, MAX[id]);
            default:
                if (!"java.lang.String".equals(type)) {
                    return wrongType(key);
                }
                // An empty string is the unset anchor that read returns.
                if (((String) value).length() == 0) {
                    return null;
                }
                return parseAnchor((String) value) == null
                        ? "Điểm neo không đúng dạng map:khu:x:y" : null;
        }
    }

    /**
     * Ids must be in 0..MAX_ID and unique. The pairwise duplicate scan costs up to 2048 * 2047 / 2
     * = 2,096,128 comparisons at the maximum length.
     */
    private static String validateIds(int[] ids, String key, int maxCount) {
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

    /**
     * Needs an even length of at most maxCount ints, each in 0..MAX_ID. Repeated pairs are
     * accepted.
     */
    private static String validatePairs(int[] values, String key, int maxCount) {
        if (values.length > maxCount) {
            return "Danh sách quá dài: " + key;
        }
        if (values.length % 2 != 0) {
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

    /**
     * Caps an echoed key at 48 characters so an oversized key does not swell the message.
     */
    private static String shorten(String key) {
        return key.length() > 48 ? key.substring(0, 48) : key;
    }

    private static int[] allowedLevels(int id) {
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

    /**
     * Accepts only two-digit "HH:mm" and returns minutes past midnight, or -1. "07:30" gives 450,
     * while "7:30" and "24:00" give -1.
     */
    public static int parseTime(String text) {
        if (text == null || text.length() != 5 || text.charAt(2) != ':') {
            return -1;
        }
        int h = twoDigits(text.charAt(0), text.charAt(1));
        int m = twoDigits(text.charAt(3), text.charAt(4));
        if (h < 0 || h > 23 || m < 0 || m > 59) {
            return -1;
        }
        return h * 60 + m;
    }

    private static int twoDigits(char tens, char ones) {
        if (tens < '0' || tens > '9' || ones < '0' || ones > '9') {
            return -1;
        }
        return (tens - '0') * 10 + (ones - '0');
    }

    /**
     * Parses exactly four colon-separated parts of one to five characters each, every part within
     * MAX_ID. Any part but the first may be exactly "-1". Example: "12:0:-1:-1" gives {12, 0, -1,
     * -1}, while "1:2" and "1:2:3:4:5" both give null.
     */
    public static int[] parseAnchor(String text) {
        if (text == null) {
            return null;
        }
        int[] out = new int[4];
        int start = 0;
        for (int part = 0; part < 4; part++) {
            int end = part == 3 ? text.length() : text.indexOf(':', start);
            // Covers a missing colon, where indexOf returns -1, and an empty part. The 5-character
            // cap keeps value at most 99999, so the digit loop cannot overflow before the MAX_ID
            // check.
            if (end <= start || end - start > 5) {
                return null;
            }
            // Every part but the map may be "-1".
            if (part > 0 && end - start == 2
                    && text.charAt(start) == '-'
                    && text.charAt(start + 1) == '1') {
                out[part] = -1;
                start = end + 1;
                continue;
            }
            int value = 0;
            for (int i = start; i < end; i++) {
                char c = text.charAt(i);
                if (c < '0' || c > '9') {
                    return null;
                }
                value = value * 10 + (c - '0');
            }
            if (value > MAX_ID) {
                return null;
            }
            out[part] = value;
            start = end + 1;
        }
        return out;
    }

    public static String validateAndApply(Hashtable patch, HostAutoConfigBackend backend) {
        String reason = validate(patch, backend);
        return reason != null ? reason : apply(patch, backend);
    }

    public static String apply(Hashtable patch, HostAutoConfigBackend backend) {
        // First pass turns flags off, second pass turns flags on.
        for (int pass = 0; pass < 2; pass++) {
            // The order matches validateSwitches, which checks turn-ons with slotFreed on the
            // assumption that the turn-offs happen first. A standalone-slot switch going off
            // therefore reaches the backend before the other one comes on.
            boolean turnOn = pass == 1;
            for (int id = K_CAVE_ENABLED; id < KEY_COUNT; id++) {
                Object value = TYPES[id] == T_BOOL ? patch.get(NAMES[id]) : null;
                if (value == null) {
                    continue;
                }
                boolean want = ((Boolean) value).booleanValue();
                if (want != turnOn || backend.getFlag(NAMES[id]) == want) {
                    continue;
                }
                // A refusal returns at once. Flags switched earlier in these passes stay switched,
                // and no blob or store value from the patch is written.
                String refused = backend.setFlag(NAMES[id], want);
                if (refused != null) {
                    return refused;
                }
            }
        }
        // A fresh blob is filled from the backend first, so fields the patch does not name keep
        // their current values when applyBlob writes the whole blob back.
        CharAutoSettingsBlob blob = new CharAutoSettingsBlob();
        backend.captureBlob(blob);
        boolean blobTouched = false;
        Enumeration keys = patch.keys();
        while (keys.hasMoreElements()) {
            // Expects a patch that already passed validate. Here a non-String key throws
            // ClassCastException, and an unknown key gives id -1, which passes the blob test and
            // fails on TYPES[-1].
            String key = (String) keys.nextElement();
            int id = idOf(key);
            Object value = patch.get(key);
            // Same boundary as LAST_BLOB_KEY. Keys 0..43 are written into the captured blob. Bool
            // keys above it were already switched by the two flag passes, so only their non-bool
            // siblings go to the store.
            if (id <= K_HUNT_NEXT_MAP_SPEED) {
                blobTouched = true;
                applyToBlob(blob, id, value);
            } else if (TYPES[id] != T_BOOL) {
                applyToStore(backend, id, value);
            }
        }
        // applyBlob runs only when the patch named at least one blob key.
        if (blobTouched) {
            backend.applyBlob(blob);
        }
        return null;
    }

    private static void applyToBlob(CharAutoSettingsBlob blob, int id, Object value) {
        switch (TYPES[id]) {
            case T_BOOL:
                setBoolInBlob(blob, id, ((Boolean) value).booleanValue());
                break;
            case T_INT:
            case T_LEVEL:
                setIntInBlob(blob, id, ((Integer) value).intValue());
                break;
            case T_IDS: {
                int[] ids = (int[]) value;
                // The narrowing is lossless for validated input, because validateIds bounds every
                // id to 0..MAX_ID. For example, 32767 stays 32767 as a short.
                short[] narrowed = new short[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    narrowed[i] = (short) ids[i];
                }
                blob.pickupTemplateIds = narrowed;
                break;
            }
            // Among blob keys only session.autoLogin.at and session.autoLogout.at are T_TIME.
            // Pairs, anchor and optional times all sit above the blob range, so they never reach
            // here. Example: "07:30" gives 450 minutes, so hour 7 and minute 30.
            default: {
                int minutes = parseTime((String) value);
                if (id == K_SESSION_AUTO_LOGIN_AT) {
                    blob.autoLoginHour = minutes / 60;
                    blob.autoLoginMinute = minutes % 60;
                } else {
                    blob.autoLogoutHour = minutes / 60;
                    blob.autoLogoutMinute = minutes % 60;
                }
                break;
            }
        }
    }

    private static void applyToStore(HostAutoConfigBackend backend, int id, Object value) {
        String key = NAMES[id];
        switch (TYPES[id]) {
            case T_INT:
                backend.setInt(key, ((Integer) value).intValue());
                break;
            case T_IDS:
            case T_PAIRS:
                backend.setList(key, (int[]) value);
                break;
            case T_TIME:
            case T_TIME_OR_NONE: {
                String text = (String) value;
                if (text.length() == 0) {
                    backend.setTime(key, -1, 0);
                } else {
                    int minutes = parseTime(text);
                    backend.setTime(key, minutes / 60, minutes % 60);
                }
                break;
            }
            default:
                // Only volatile.anchor reaches here. Its parts go to setAnchor positionally rather
                // than by key name; an empty string goes as map -1, which sets no anchor.
                if (((String) value).length() == 0) {
                    backend.setAnchor(-1, -1, -1, -1);
                    break;
                }
                int[] anchor = parseAnchor((String) value);
                backend.setAnchor(anchor[0], anchor[1], anchor[2], anchor[3]);
                break;
        }
    }
}
