/*
 * Holds the recorded school profile for six classes and the checks the class-enrollment flow runs
 * against it. openMenu builds one command per class from the server's class table, choose
 * validates a pick before opening the potential panel, and the lookups read a flat table of four
 * ints per class. The verify and text methods return null when a check passes and a pause or
 * status message otherwise, so a caller can treat any non-null result as a reason to stop.
 */
package s1;

public final class QuestClassChoice {
    public static final String PROFILE_VERSION = "school-src-snapshot-1";
    public static final String PROFILE_SOURCE_SHA256 =
            "1d699b35d5a565c4f398360de679e5f1bfdf581ef898c3a0979e5a61480f7397";

    /** Command action that opens the school menu. */
    public static final int ACTION_OPEN_MENU = 1100110;
    /** Command action for class 1; class n uses base + n - 1. */
    public static final int ACTION_CLASS_BASE = 1100111;
    /**
     * Returned by row for an unlisted class id; the other lookups then answer -1 or null.
     */
    public static final int NO_ROW = -1;
    public static final String PARENT_CAPTION = "Nh\u1eadp h\u1ecdc";

    private static final int ROW_STRIDE = 4;
    // Per row: class id, school NPC id, expected root menu entry count, child caption index.
    private static final int[] SCHOOL_ROWS = {
            1, 9, 5, 0,
            2, 9, 5, 1,
            3, 10, 5, 0,
            4, 10, 5, 1,
            5, 11, 5, 0,
            6, 11, 5, 1
    };
    /**
     * Indexed by class id minus one, not by the child caption index column.
     */
    private static final String[] CHILD_CAPTION = {
            "Ninja Ki\u1ebfm",
            "Ninja Phi Ti\u00eau",
            "Ninja Kunai",
            "Ninja Cung",
            "Ninja \u0110ao",
            "Ninja Qu\u1ea1t"
    };

    /**
     * Position of the enrollment group within an NPC template's menu, the same for every class.
     */
    private static final int PARENT_STATIC_INDEX = 1;
    /**
     * A group has the parent caption at index 0 followed by two child captions.
     */
    private static final int GROUP_LEN = 3;
    private static final int MIN_LEVEL = 10;
    /**
     * Index in arrItemBody read for a worn weapon.
     */
    private static final int WEAPON_BODY_SLOT = 1;
    private static final int MIN_FREE_BAG_SLOTS = 2;

    public static final int ENROLL_TASK_ID = 9;

    private QuestClassChoice() {}

    public static void openMenu() {
        NClass[] table = GameScr.nClasss;
        // Class ids 1..6 index the table directly, so it needs more than six entries; index 0 is
        // not read.
        if (table == null || table.length <= 6) {
            ChatActions.addChatPopup("[NV 1-20] Chưa nhận được bảng môn phái từ server, chưa thể bật tự động nhiệm vụ.");
            return;
        }
        MyVector entries = new MyVector();
        for (int classId = 1; classId <= 6; classId++) {
            NClass entry = table[classId];
            if (entry == null || entry.name == null) {
                ChatActions.addChatPopup("[NV 1-20] Bảng môn phái thiếu mục " + classId
                        + ", chưa thể bật tự động nhiệm vụ.");
                return;
            }
            // Trace: class 1 gives 1100111 and class 6 gives 1100116.
            entries.addElement(new Command1(entry.name, ACTION_CLASS_BASE + classId - 1));
        }
        GameCanvas.menu.startAt(entries);
        ChatActions.addChatPopup("[NV 1-20] Chọn môn phái để bắt đầu; không chọn thì không chạy.");
    }

    public static void choose(int classId) {
        if (row(classId) == NO_ROW) {
            ChatActions.addChatPopup("[NV 1-20] Môn phái không hợp lệ (" + classId + ").");
            return;
        }
        PotentialAllocationPanel.openFor(classId);
    }

    public static int row(int classId) {
        // Returns the array offset of the row's first int, a multiple of 4, not a row number;
        // class 3 gives 8, so schoolNpc reads index 9 (10) and childIndex index 11 (0).
        for (int i = 0; i < SCHOOL_ROWS.length; i += ROW_STRIDE) {
            if (SCHOOL_ROWS[i] == classId) return i;
        }
        return NO_ROW;
    }

    public static int schoolNpc(int classId) {
        int row = row(classId);
        return row == NO_ROW ? -1 : SCHOOL_ROWS[row + 1];
    }

    public static int staticGroupCount(int classId) {
        int row = row(classId);
        return row == NO_ROW ? -1 : SCHOOL_ROWS[row + 2];
    }

    public static int childIndex(int classId) {
        int row = row(classId);
        return row == NO_ROW ? -1 : SCHOOL_ROWS[row + 3];
    }

    public static int parentIndex(int classId) {
        // Every listed class shares the same parent index.
        return row(classId) == NO_ROW ? -1 : PARENT_STATIC_INDEX;
    }

    public static String childCaption(int classId) {
        // Reached only for ids 1..6 after the row check, so the caption index stays within 0..5.
        return row(classId) == NO_ROW ? null : CHILD_CAPTION[classId - 1];
    }

    public static boolean isEnrollmentStep(int taskId, int realClassId, int npcId, int pick) {
        // True only for task 9 while the character has no class (0) and the NPC is the pick's
        // school NPC; npcId >= 0 keeps an unlisted pick, whose schoolNpc is -1, from matching an
        // id of -1.
        return taskId == ENROLL_TASK_ID && realClassId == 0 && npcId >= 0 && npcId == schoolNpc(pick);
    }

    public static boolean isEnrolled(int realClassId, int pick) {
        // An unlisted pick never counts as enrolled, even when the ids are equal.
        return row(pick) != NO_ROW && realClassId == pick;
    }

    /** Checks the enrollment menu shape against the recorded profile; null when it matches. */
    public static String verifyEnrollmentShape(int pick, int rootCount, String[] group) {
        // Checks run in order and the first failure is reported: unknown pick, root count, group
        // size, parent caption, then the pick's child caption.
        int recorded = staticGroupCount(pick);
        if (recorded < 0) {
            return "T\u1ea1m d\u1eebng: kh\u00f4ng c\u00f3 h\u1ed3 s\u01a1 m\u00f4n ph\u00e1i \u0111\u00e3 "
                    + "ch\u1ecdn (" + pick + ") trong " + PROFILE_VERSION + ".";
        }
        if (rootCount != recorded) {
            return mismatch("s\u1ed1 m\u1ee5c g\u1ed1c", String.valueOf(recorded), String.valueOf(rootCount));
        }
        if (group == null || group.length != GROUP_LEN) {
            return mismatch("s\u1ed1 m\u1ee5c con c\u1ee7a '" + PARENT_CAPTION + "'", String.valueOf(GROUP_LEN),
                    String.valueOf(group == null ? 0 : group.length));
        }
        if (!equalsNormalized(PARENT_CAPTION, group[0])) {
            return mismatch("nh\u00e3n nh\u00f3m nh\u1eadp h\u1ecdc", PARENT_CAPTION, group[0]);
        }
        int child = childIndex(pick);
        // childIndex is 0 or 1, so the child caption sits at group index 1 or 2; pick 2 has child
        // 1 and compares group[2].
        if (!equalsNormalized(childCaption(pick), group[1 + child])) {
            return mismatch("nh\u00e3n môn phái tại mục con " + child, childCaption(pick), group[1 + child]);
        }
        return null;
    }

    public static String verifyEnrollmentMenu(int pick, Npc npc, int rootCount) {
        // A missing NPC, template, menu or group entry yields a null group, reported as a group
        // size of 0.
        String[][] menu = npc == null || npc.template == null ? null : npc.template.menu;
        String[] group = menu == null || PARENT_STATIC_INDEX >= menu.length
                ? null : menu[PARENT_STATIC_INDEX];
        return verifyEnrollmentShape(pick, rootCount, group);
    }

    private static boolean equalsNormalized(String expected, String actual) {
        // An expected value that normalizes to null never matches, even a null actual.
        String wanted = QuestDialogRules.normalize(expected);
        return wanted != null && wanted.equals(QuestDialogRules.normalize(actual));
    }

    private static String mismatch(String what, String expected, String actual) {
        return "T\u1ea1m d\u1eebng: menu nh\u1eadp h\u1ecdc kh\u00f4ng kh\u1edbp h\u1ed3 s\u01a1 "
                + PROFILE_VERSION + " (" + what + ": ch\u1edd '" + expected + "', nh\u1eadn '" + actual + "').";
    }

    public static String enrollPreconditionText(Char myChar, int freeBagSlots) {
        // Checks in order: character data, level of at least 10, no weapon in the weapon slot,
        // then at least 2 free bag slots.
        if (myChar == null) return "T\u1ea1m d\u1eebng: kh\u00f4ng c\u00f2n d\u1eef li\u1ec7u nh\u00e2n v\u1eadt khi nh\u1eadp h\u1ecdc.";
        if (myChar.clevel < MIN_LEVEL) {
            return "T\u1ea1m d\u1eebng: c\u1ea7n c\u1ea5p " + MIN_LEVEL
                    + " m\u1edbi nh\u1eadp h\u1ecdc \u0111\u01b0\u1ee3c (hi\u1ec7n " + myChar.clevel + ").";
        }
        if (isWeaponWorn(myChar)) return "T\u1ea1m d\u1eebng: ph\u1ea3i th\u00e1o v\u0169 kh\u00ed tr\u01b0\u1edbc khi nh\u1eadp h\u1ecdc.";
        return freeBagSlots < MIN_FREE_BAG_SLOTS
                ? "T\u1ea1m d\u1eebng: c\u1ea7n " + MIN_FREE_BAG_SLOTS
                  + " \u00f4 h\u00e0nh trang tr\u1ed1ng \u0111\u1ec3 nh\u1eadp h\u1ecdc (c\u00f2n " + freeBagSlots + ")."
                : null;
    }

    public static boolean isWeaponWorn(Char myChar) {
        // A missing or too short body array counts as no weapon.
        return myChar != null && myChar.arrItemBody != null && myChar.arrItemBody.length > WEAPON_BODY_SLOT
                && myChar.arrItemBody[WEAPON_BODY_SLOT] != null;
    }

    public static String conflictText(int realClassId, int pick) {
        // 0 means no class yet, so only a different non-zero class yields a message.
        return realClassId != 0 && realClassId != pick
                ? "T\u1ea1m d\u1eebng: nh\u00e2n v\u1eadt \u0111\u00e3 thu\u1ed9c m\u00f4n ph\u00e1i " + realClassId
                  + " nh\u01b0ng l\u01b0\u1ee3t ch\u1ea1y ch\u1ecdn m\u00f4n ph\u00e1i " + pick
                  + "; h\u00e3y b\u1eadt l\u1ea1i v\u00e0 ch\u1ecdn \u0111\u00fang m\u00f4n ph\u00e1i." : null;
    }

    public static String missingPickText() {
        return "T\u1ea1m d\u1eebng: c\u1ea7n ch\u1ecdn m\u00f4n ph\u00e1i tr\u01b0\u1edbc (NV 9).";
    }

    public static String enrolledText(int pick) {
        // For an unlisted pick childCaption returns null, and the text shows it as null.
        return "[NV 1-20] \u0110\u00e3 v\u00e0o m\u00f4n ph\u00e1i " + pick + " (" + childCaption(pick)
                + "), ti\u1ebfp t\u1ee5c nhi\u1ec7m v\u1ee5.";
    }
}
