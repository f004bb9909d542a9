/*
 * Holds flat int tables of task-step data and answers lookups keyed by task id and step index.
 * Each table packs fixed-width records into one array. Kill, item, shop and misc lookups return
 * the record's start offset as a row handle, which the matching accessors check before reading a
 * column, while level-gate and explore lookups return the value column directly. Kill rows index a
 * shared map list by offset and count, and the two resolveTarget methods read a per-task byte
 * array supplied by the caller, replacing entries of -1 with a class-based default.
 */
package s1;

/*
 * Lookup tables for task steps: kill targets, drop items, item actions,
 * level gates, exploration maps, shop purchases and misc actions, plus
 * resolution of the target map and NPC for a task step.
 */
public final class TaskTransitionTable {

    /**
     * Negative sentinels returned by resolveTargetMap and resolveTargetNpc; -1 is also the value
     * in the caller's arrays that triggers the class fallback.
     */
    public static final byte STATUS_OUT_OF_BOUNDS = -3;
    public static final byte STATUS_CHOOSE_CLASS = -2;
    public static final byte STATUS_UNKNOWN = -1;

    public static final String KILL_PROFILE_VERSION = "kill-2026-09-27a";
    public static final int KILL_NO_ROW = -1;
    /**
     * Row handles are offsets into KILL_ROWS, so a valid one is a multiple of 7: the third record
     * starts at 14.
     */
    private static final int KILL_ROW_STRIDE = 7;
    /**
     * Only rows marked with the source-profile value pass isKillRowEnabled; predicate-only rows
     * still resolve to a handle, but every accessor treats them as disabled.
     */
    private static final int EVIDENCE_PREDICATE_ONLY = 0;
    private static final int EVIDENCE_SOURCE_PROFILE = 1;
    private static final int BOSS_ANY = -1;
    private static final int BOSS_LEVEL_1 = 2;
    private static final int NO_MAPS = 0;
    /**
     * Shared pool of map ids; each kill row reads the slice that starts at its map_offset and runs
     * for map_count entries. For example, the task 3 step 3 row reads indices 8 to 12, giving 2,
     * 6, 21, 23, 25.
     */
    private static final int[] KILL_MAPS = {
        1,
        10, 22, 27, 38, 43,
        21, 23,

        2, 6, 21, 23, 25,
        3, 28,
        4,
        21, 23,
        6, 20, 46
    };
    private static final int[] KILL_ROWS = {
        // task_id, step_index, mob_template_id, boss_mask, source_evidence, map_offset, map_count
        2, 1, 0, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 0, 6,
        3, 2, 1, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 6, 2,
        3, 3, 2, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 8, 5,
        4, 1, 3, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 16, 1,
        4, 2, 4, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 17, 1,
        5, 1, 54, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 18, 2,
        10, 0, 5, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 13, 2,
        10, 1, 6, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 15, 1,
        10, 2, 7, BOSS_ANY, EVIDENCE_SOURCE_PROFILE, 20, 1,

        16, 1, 23, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        16, 2, 24, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        21, 1, 30, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        21, 2, 31, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        25, 1, 37, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        25, 2, 38, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        28, 1, 42, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        28, 2, 43, BOSS_ANY, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS,
        29, 1, 44, BOSS_LEVEL_1, EVIDENCE_PREDICATE_ONLY, 0, NO_MAPS
    };

    private TaskTransitionTable() {
    }

    /**
     * Linear scan matching the first two columns; it returns the first match's offset, so a
     * duplicate key would hide later rows. Negative ids short-circuit to KILL_NO_ROW.
     */
    public static int resolveKillRow(int taskId, int stepIndex) {
        if (taskId < 0 || stepIndex < 0) {
            return KILL_NO_ROW;
        }
        for (int i = 0; i < KILL_ROWS.length; i += KILL_ROW_STRIDE) {
            if (KILL_ROWS[i] == taskId && KILL_ROWS[i + 1] == stepIndex) {
                return i;
            }
        }
        return KILL_NO_ROW;
    }

    public static boolean isKillRowEnabled(int row) {
        // isKillRow guards the column read, so a bad handle such as -1 or 3 returns false instead
        // of throwing.
        return isKillRow(row) && KILL_ROWS[row + 4] == EVIDENCE_SOURCE_PROFILE;
    }

    public static int defaultKillMap(int row) {
        if (!isKillRowEnabled(row)) {
            return -1;
        }
        // The first map in the slice is the default: for task 3 step 3 (row 14) that is
        // KILL_MAPS[8] = 2. Disabled rows and rows with zero maps give -1.
        int mapCount = KILL_ROWS[row + 6];
        return mapCount > 0 ? KILL_MAPS[KILL_ROWS[row + 5]] : -1;
    }

    /**
     * Checks mapId against each entry in the row's slice; negative map ids and disabled rows are
     * rejected before the loop.
     */
    public static boolean isKillMapValid(int row, int mapId) {
        if (!isKillRowEnabled(row) || mapId < 0) {
            return false;
        }
        int offset = KILL_ROWS[row + 5];
        int count = KILL_ROWS[row + 6];
        for (int i = 0; i < count; i++) {
            if (KILL_MAPS[offset + i] == mapId) {
                return true;
            }
        }
        return false;
    }

    public static int killMobTemplate(int row) {
        return isKillRowEnabled(row) ? KILL_ROWS[row + 2] : -1;
    }

    /**
     * Disabled rows yield 0 here rather than the -1 the other kill accessors return.
     */
    public static int killBossMask(int row) {
        return isKillRowEnabled(row) ? KILL_ROWS[row + 3] : 0;
    }

    /**
     * True only while progress is still short: count 3 of required 5 is pending, 5 of 5 is not,
     * and a required value of 0 or a negative count is never pending.
     */
    public static boolean isKillCountPending(int count, int required) {
        return required > 0 && count >= 0 && count < required;
    }

    /**
     * A handle must be non-negative, start a whole record (a multiple of the stride) and leave
     * room for all seven columns, so the largest valid value is the length minus 7.
     */
    private static boolean isKillRow(int row) {
        return row >= 0
                && row <= KILL_ROWS.length - KILL_ROW_STRIDE
                && row % KILL_ROW_STRIDE == 0;
    }

    /**
     * Records of task id, step index and drop item id, searched three ints at a time by
     * dropItemId.
     */
    private static final int[] DROP_ITEMS = {
        4, 1, 209,
        4, 2, 210,
        5, 1, 211,
        14, 1, 212,
        14, 2, 213,
        18, 1, 216,
        18, 2, 217,
        22, 1, 230,
        26, 1, 236,
        27, 1, 238
    };

    /**
     * Hard-coded to three task/step pairs and does not read DROP_ITEMS, so a step such as task 14
     * step 1 has a drop item id without being reported here.
     */
    public static boolean isDropStep(int taskId, int stepIndex) {
        return (taskId == 4 && (stepIndex == 1 || stepIndex == 2))
                || (taskId == 5 && stepIndex == 1);
    }

    /**
     * Returns the item column directly, not a row handle; unmatched pairs give -1.
     */
    public static int dropItemId(int taskId, int stepIndex) {
        for (int i = 0; i < DROP_ITEMS.length; i += 3) {
            if (DROP_ITEMS[i] == taskId && DROP_ITEMS[i + 1] == stepIndex) {
                return DROP_ITEMS[i + 2];
            }
        }
        return -1;
    }

    /**
     * A null object or null taskMaint gives -1; otherwise the task id comes from ctaskId and the
     * step from taskMaint.index.
     */
    public static int currentDropItemId(Char chTask) {
        if (chTask == null || chTask.taskMaint == null) {
            return -1;
        }
        return dropItemId(chTask.ctaskId, chTask.taskMaint.index);
    }

    public static final String ITEM_PROFILE_VERSION = "item-2026-09-22a";
    public static final int ITEM_NO_ROW = -1;
    public static final int ITEM_EQUIP = 0;
    public static final int ITEM_UNEQUIP = 1;
    public static final int ITEM_UPGRADE = 2;
    public static final int ITEM_WEAPON = 0;
    public static final int ITEM_ADORN = 1;
    public static final int ITEM_CLOTHE = 2;
    private static final int ITEM_ROW_STRIDE = 6;
    /**
     * Negative step indices keep these two school rows out of resolveItemRow, which rejects
     * negative steps; only schoolUnequipRow and schoolEquipRow reach them.
     */
    private static final int SCHOOL_UNEQUIP_STEP = -11;
    private static final int SCHOOL_EQUIP_STEP = -12;
    private static final int[] ITEM_ROWS = {
        // task_id, step_index, action, item_type, incoming_body_item_index, enabled
        2, 0, ITEM_EQUIP, ITEM_WEAPON, 1, 1,
        12, 1, ITEM_UPGRADE, ITEM_WEAPON, 1, 1,
        12, 2, ITEM_UPGRADE, ITEM_ADORN, 3, 1,
        12, 3, ITEM_UPGRADE, ITEM_CLOTHE, 2, 1,
        9, SCHOOL_UNEQUIP_STEP, ITEM_UNEQUIP, ITEM_WEAPON, 1, 1,
        9, SCHOOL_EQUIP_STEP, ITEM_EQUIP, ITEM_WEAPON, 1, 1
    };

    public static int resolveItemRow(int taskId, int stepIndex) {
        return taskId < 0 || stepIndex < 0 ? ITEM_NO_ROW
                : findItemRow(taskId, stepIndex);
    }

    /**
     * Returns offset 24, the fifth record; schoolEquipRow returns 30, the sixth.
     */
    public static int schoolUnequipRow() {
        return findItemRow(9, SCHOOL_UNEQUIP_STEP);
    }

    public static int schoolEquipRow() {
        return findItemRow(9, SCHOOL_EQUIP_STEP);
    }

    public static boolean isItemRowEnabled(int row) {
        // The last column must be 1; every current row has it set.
        return isItemRow(row) && ITEM_ROWS[row + 5] == 1;
    }

    public static int itemAction(int row) {
        return isItemRowEnabled(row) ? ITEM_ROWS[row + 2] : -1;
    }

    public static int itemCategory(int row) {
        return isItemRowEnabled(row) ? ITEM_ROWS[row + 3] : -1;
    }

    /**
     * Reads the incoming_body_item_index column, for example 3 for the task 12 step 2 adorn
     * upgrade.
     */
    public static int itemBodySlot(int row) {
        return isItemRowEnabled(row) ? ITEM_ROWS[row + 4] : -1;
    }

    /**
     * Returns false for the two school rows because their step column is negative, even though
     * they are enabled.
     */
    public static boolean isItemStepCredited(int row) {
        return isItemRowEnabled(row) && ITEM_ROWS[row + 1] >= 0;
    }

    private static int findItemRow(int taskId, int stepIndex) {
        for (int i = 0; i < ITEM_ROWS.length; i += ITEM_ROW_STRIDE) {
            if (ITEM_ROWS[i] == taskId && ITEM_ROWS[i + 1] == stepIndex) {
                return i;
            }
        }
        return ITEM_NO_ROW;
    }

    private static boolean isItemRow(int row) {
        return row >= 0
                && row <= ITEM_ROWS.length - ITEM_ROW_STRIDE
                && row % ITEM_ROW_STRIDE == 0;
    }

    public static final int LEVEL_GATE_NO_ROW = -1;
    private static final int[] LEVEL_GATE_ROWS = {
        // task_id, step_index, required_level
        4, 0, 4,
        5, 0, 5,
        6, 0, 6,
        7, 0, 7,
        8, 0, 9,
        9, 0, 10
    };
    private static final int LEVEL_GATE_ROW_STRIDE = 3;

    /**
     * Returns the required_level column itself rather than an offset: task 8 step 0 gives 9.
     * Unmatched or negative input gives -1.
     */
    public static int resolveLevelGateRow(int taskId, int stepIndex) {
        if (taskId < 0 || stepIndex < 0) {
            return LEVEL_GATE_NO_ROW;
        }
        for (int i = 0; i < LEVEL_GATE_ROWS.length; i += LEVEL_GATE_ROW_STRIDE) {
            if (LEVEL_GATE_ROWS[i] == taskId && LEVEL_GATE_ROWS[i + 1] == stepIndex) {
                return LEVEL_GATE_ROWS[i + 2];
            }
        }
        return LEVEL_GATE_NO_ROW;
    }

    public static final int EXPLORE_NO_ROW = -1;
    private static final int[] EXPLORE_ROWS = {
        // task_id, step_index, map_id
        6, 1, 2,
        6, 2, 71,
        6, 3, 26
    };
    private static final int EXPLORE_ROW_STRIDE = 3;

    /**
     * Also returns the value column, here map_id: task 6 step 2 gives 71, and unmatched pairs give
     * -1.
     */
    public static int resolveExploreRow(int taskId, int stepIndex) {
        if (taskId < 0 || stepIndex < 0) {
            return EXPLORE_NO_ROW;
        }
        for (int i = 0; i < EXPLORE_ROWS.length; i += EXPLORE_ROW_STRIDE) {
            if (EXPLORE_ROWS[i] == taskId && EXPLORE_ROWS[i + 1] == stepIndex) {
                return EXPLORE_ROWS[i + 2];
            }
        }
        return EXPLORE_NO_ROW;
    }

    public static final int SHOP_NO_ROW = -1;
    private static final int[] SHOP_ROWS = {
        // task_id, step_index, npc_id, shop_type_ui, item_id
        3, 0, 4, 9, 23
    };
    private static final int SHOP_ROW_STRIDE = 5;

    /**
     * Only one record exists, so the sole possible handle is 0, for task 3 step 0.
     */
    public static int resolveShopRow(int taskId, int stepIndex) {
        if (taskId < 0 || stepIndex < 0) {
            return SHOP_NO_ROW;
        }
        for (int i = 0; i < SHOP_ROWS.length; i += SHOP_ROW_STRIDE) {
            if (SHOP_ROWS[i] == taskId && SHOP_ROWS[i + 1] == stepIndex) {
                return i;
            }
        }
        return SHOP_NO_ROW;
    }

    /**
     * The shop accessors read columns 2 to 4 of the record; a handle of -1 from a failed lookup
     * yields -1.
     */
    public static int shopNpc(int row) {
        return isShopRow(row) ? SHOP_ROWS[row + 2] : -1;
    }

    public static int shopTypeUI(int row) {
        return isShopRow(row) ? SHOP_ROWS[row + 3] : -1;
    }

    public static int shopItemId(int row) {
        return isShopRow(row) ? SHOP_ROWS[row + 4] : -1;
    }

    private static boolean isShopRow(int row) {
        return row >= 0
                && row <= SHOP_ROWS.length - SHOP_ROW_STRIDE
                && row % SHOP_ROW_STRIDE == 0;
    }

    public static final int MISC_NO_ROW = -1;
    public static final int MISC_EAT_FOOD = 0;
    public static final int MISC_ADD_POTENTIAL = 1;
    public static final int MISC_ADD_SKILL = 2;
    /**
     * Records of task id, step index, action code and a parameter whose meaning depends on the
     * action.
     */
    private static final int[] MISC_ROWS = {
        3, 1, MISC_EAT_FOOD, 23,
        9, 1, MISC_ADD_POTENTIAL, 0,
        9, 2, MISC_ADD_SKILL, 1
    };
    private static final int MISC_ROW_STRIDE = 4;

    public static int resolveMiscRow(int taskId, int stepIndex) {
        if (taskId < 0 || stepIndex < 0) {
            return MISC_NO_ROW;
        }
        for (int i = 0; i < MISC_ROWS.length; i += MISC_ROW_STRIDE) {
            if (MISC_ROWS[i] == taskId && MISC_ROWS[i + 1] == stepIndex) {
                return i;
            }
        }
        return MISC_NO_ROW;
    }

    public static int miscAction(int row) {
        return isMiscRow(row) ? MISC_ROWS[row + 2] : -1;
    }

    /**
     * For task 3 step 1 (handle 0) this is 23, the same value as the item column of the task 3
     * step 0 shop record.
     */
    public static int miscParam(int row) {
        return isMiscRow(row) ? MISC_ROWS[row + 3] : -1;
    }

    private static boolean isMiscRow(int row) {
        return row >= 0
                && row <= MISC_ROWS.length - MISC_ROW_STRIDE
                && row % MISC_ROW_STRIDE == 0;
    }

    /**
     * Class ids pair up: 1 and 2 give 9, 3 and 4 give 10, 5 and 6 give 11. Class 0 and any other
     * value give 0.
     */
    public static int resolveHieuTruong(int nclass) {
        switch (nclass) {
            case 1:
            case 2:
                return 9;
            case 3:
            case 4:
                return 10;
            case 5:
            case 6:
                return 11;
            case 0:
            default:
                return 0;
        }
    }

    /**
     * Uses the same pairing as resolveHieuTruong but returns maps; class 0 falls to the default
     * and gives -1.
     */
    public static int schoolMap(int classId) {
        switch (classId) {
            case 1:
            case 2:
                return 1;
            case 3:
            case 4:
                return 72;
            case 5:
            case 6:
                return 27;
            default:
                return -1;
        }
    }

    public static byte resolveTargetMap(byte[][] ctaskGotoMap,
            int taskId,
            int subName,
            int classId) {
        // A null table or a task id outside it yields STATUS_OUT_OF_BOUNDS, and so does a null or
        // empty entry for the task.
        if (ctaskGotoMap == null
                || taskId < 0
                || taskId >= ctaskGotoMap.length) {
            return STATUS_OUT_OF_BOUNDS;
        }

        byte[] step = ctaskGotoMap[taskId];
        if (step == null || step.length == 0) {
            return STATUS_OUT_OF_BOUNDS;
        }

        // Slot 0 holds the value for a negative subName, and subName n reads slot n + 1. An index
        // past the end clamps to the last slot, so subName 5 on a three-byte entry reads slot 2.
        int mapIndex = subName < 0 ? 0 : subName + 1;
        if (mapIndex >= step.length) {
            mapIndex = step.length - 1;
        }

        byte targetMap = step[mapIndex];
        // A stored -1 is replaced by a class default: class 0 on task 9 gets STATUS_CHOOSE_CLASS,
        // classes 0 to 2 get 1, 3 and 4 get 72, and 5 and 6 get 27. Other class ids keep -1, which
        // is returned as STATUS_UNKNOWN.
        if (targetMap == STATUS_UNKNOWN) {
            if (classId == 0 && taskId == 9) {
                targetMap = STATUS_CHOOSE_CLASS;
            } else if (classId == 0 || classId == 1 || classId == 2) {
                targetMap = 1;
            } else if (classId == 3 || classId == 4) {
                targetMap = 72;
            } else if (classId == 5 || classId == 6) {
                targetMap = 27;
            }
        }
        return targetMap;
    }

    /**
     * Same bounds checks, slot choice and clamping as resolveTargetMap, applied to the NPC table.
     */
    public static byte resolveTargetNpc(byte[][] ctaskGotoNpc,
            int taskId,
            int subName,
            int classId) {
        if (ctaskGotoNpc == null
                || taskId < 0
                || taskId >= ctaskGotoNpc.length) {
            return STATUS_OUT_OF_BOUNDS;
        }

        byte[] step = ctaskGotoNpc[taskId];
        if (step == null || step.length == 0) {
            return STATUS_OUT_OF_BOUNDS;
        }

        int npcIndex = subName < 0 ? 0 : subName + 1;
        if (npcIndex >= step.length) {
            npcIndex = step.length - 1;
        }

        byte targetNpc = step[npcIndex];
        // Fallback NPCs follow resolveHieuTruong's pairing (9, 10, 11), but class 0 gets 9 here
        // where that method returns 0.
        if (targetNpc == STATUS_UNKNOWN) {
            if (classId == 0 && taskId == 9) {
                targetNpc = STATUS_CHOOSE_CLASS;
            } else if (classId == 0 || classId == 1 || classId == 2) {
                targetNpc = 9;
            } else if (classId == 3 || classId == 4) {
                targetNpc = 10;
            } else if (classId == 5 || classId == 6) {
                targetNpc = 11;
            }
        }
        return targetNpc;
    }
}
