package s2;

/** Class (school) choice: the school menu, the recorded school rows and the
 *  enrollment checks with their pause texts. */
public final class QuestClassChoice {
    public static final String PROFILE_VERSION = "school-src-snapshot-1";
    public static final String PROFILE_SOURCE_SHA256 =
            "1d699b35d5a565c4f398360de679e5f1bfdf581ef898c3a0979e5a61480f7397";

    public static final int ACTION_OPEN_MENU = 1100110;
    public static final int ACTION_CLASS_BASE = 1100111;
    public static final int NO_ROW = -1;
    public static final String PARENT_CAPTION = "Nhập học";
    /** Number of ints per school row. */
    private static final int ROW_STRIDE = 4;
    /** School rows: class id, npc id, root entry count, child index. */
    private static final int[] SCHOOL_ROWS = {
        1, 9, 5, 0, 2, 9, 5, 1, 3, 10, 5, 0, 4, 10, 5, 1, 5, 11, 5, 0, 6, 11, 5, 1
    };
    /** Child captions indexed by class id - 1. */
    private static final String[] CHILD_CAPTION = {
        "Ninja Kiếm", "Ninja Phi Tiêu", "Ninja Kunai",
        "Ninja Cung", "Ninja Đao", "Ninja Quạt"
    };
    private static final int PARENT_STATIC_INDEX = 1;
    private static final int GROUP_LEN = 3;
    private static final int MIN_LEVEL = 10;
    private static final int WEAPON_BODY_SLOT = 1;
    /** Free bag slots required before enrolling. */
    private static final int MIN_FREE_BAG_SLOTS = 2;

    /** Task id of the enrollment step. */
    public static final int ENROLL_TASK_ID = 9;

    private QuestClassChoice() {
    }

    /** Open the one-of-six school drop-down, built from {@code GameScr.nClasss}. */
    public static void openMenu() {
        NClass[] table = GameScr.nClasss;
        // Entries 1 to 6 are read and index 0 is not used, so the table needs more than 6 entries.
        if (table == null || table.length <= 6) {
            ChatActions.addChatPopup(
                    "[NV 1-20] Chưa nhận được bảng môn phái từ server, chưa thể bật tự động nhiệm vụ.");
            return;
        }
        MyVector entries = new MyVector();
        for (int classId = 1; classId <= 6; classId++) {
            NClass entry = table[classId];
            if (entry == null || entry.name == null) {
                ChatActions.addChatPopup(
                        "[NV 1-20] Bảng môn phái thiếu mục " + classId
                                + ", chưa thể bật tự động nhiệm vụ.");
                return;
            }
            // Class 1 maps to action 1100111 and class 6 to 1100116.
            entries.addElement(new Command1(entry.name, ACTION_CLASS_BASE + classId - 1));
        }
        GameCanvas.menu.startAt(entries);
        ChatActions.addChatPopup("[NV 1-20] Chọn môn phái để bắt đầu; không chọn thì không chạy.");
    }

    /** Handle a chosen school; invalid ids only show a popup. */
    public static void choose(int classId) {
        if (row(classId) == -1) {
            ChatActions.addChatPopup(
                    "[NV 1-20] Môn phái không hợp lệ (" + classId + ").");
            return;
        }
        PotentialAllocationPanel.openFor(classId);
    }

    /** Start index of the class's row in {@code SCHOOL_ROWS}, or -1 for an invalid class. */
    public static int row(int classId) {
        for (int i = 0; i < SCHOOL_ROWS.length; i += ROW_STRIDE) {
            if (SCHOOL_ROWS[i] == classId) {
                return i;
            }
        }
        return -1;
    }

    /** Recorded school NPC id; -1 for an invalid class. */
    public static int schoolNpc(int classId) {
        int row = row(classId);
        return row == -1 ? -1 : SCHOOL_ROWS[row + 1];
    }

    /** Recorded root entry count of the school menu; -1 for an invalid class. */
    public static int staticGroupCount(int classId) {
        int row = row(classId);
        return row == -1 ? -1 : SCHOOL_ROWS[row + 2];
    }

    /** Recorded child index inside the enrollment group; -1 for an invalid class. */
    public static int childIndex(int classId) {
        int row = row(classId);
        return row == -1 ? -1 : SCHOOL_ROWS[row + 3];
    }

    /** Fixed parent entry index; -1 for an invalid class. */
    public static int parentIndex(int classId) {
        return row(classId) == -1 ? -1 : PARENT_STATIC_INDEX;
    }

    /** Child caption of the class, or null for an invalid class. */
    public static String childCaption(int classId) {
        // Safe to index because row() only finds class ids 1 to 6.
        return row(classId) == -1 ? null : CHILD_CAPTION[classId - 1];
    }

    /** True only at the enrollment step with the chosen school's NPC. */
    public static boolean isEnrollmentStep(int taskId, int realClassId, int npcId, int pick) {
        // The npcId >= 0 test stops an invalid pick, whose schoolNpc is -1, from matching an npc
        // id of -1. A realClassId of 0 is treated as having no school yet.
        return taskId == ENROLL_TASK_ID
                && realClassId == 0
                && npcId >= 0
                && npcId == schoolNpc(pick);
    }

    public static boolean isEnrolled(int realClassId, int pick) {
        // An invalid pick never counts as enrolled, even when realClassId equals it.
        return row(pick) != -1 && realClassId == pick;
    }

    /** Checks root count, group length and captions; null when the menu matches,
     *  else a pause text. */
    public static String verifyEnrollmentShape(int pick, int rootCount, String[] group) {
        int recorded = staticGroupCount(pick);
        // Checking the profile first ensures the child index is 0 or 1 before it is used.
        if (recorded < 0) {
            return "Tạm dừng: không có hồ sơ môn phái đã chọn (" + pick
                    + ") trong " + PROFILE_VERSION + ".";
        }
        if (rootCount != recorded) {
            return mismatch("số mục gốc", String.valueOf(recorded), String.valueOf(rootCount));
        }
        // With the length fixed at 3, group[1 + child] is always in bounds.
        if (group == null || group.length != GROUP_LEN) {
            return mismatch("số mục con của 'Nhập học'", String.valueOf(GROUP_LEN),
                    String.valueOf(group == null ? 0 : group.length));
        }
        if (!equalsNormalized("Nhập học", group[0])) {
            return mismatch("nhãn nhóm nhập học", "Nhập học", group[0]);
        }
        int child = childIndex(pick);
        if (!equalsNormalized(childCaption(pick), group[1 + child])) {
            return mismatch("nhãn môn phái tại mục con " + child,
                    childCaption(pick), group[1 + child]);
        }
        return null;
    }

    /** Same verifier on the NPC's template menu. */
    public static String verifyEnrollmentMenu(int pick, Npc npc, int rootCount) {
        String[][] menu = npc != null && npc.template != null ? npc.template.menu : null;
        // A null npc, null template or menu shorter than 2 rows yields a null group, which reports
        // a group-length mismatch of 0.
        String[] group = menu != null && PARENT_STATIC_INDEX < menu.length
                ? menu[PARENT_STATIC_INDEX] : null;
        return verifyEnrollmentShape(pick, rootCount, group);
    }

    private static boolean equalsNormalized(String expected, String actual) {
        // If the expected caption normalizes to null, the captions never match.
        String wanted = QuestDialogRules.normalize(expected);
        return wanted != null && wanted.equals(QuestDialogRules.normalize(actual));
    }

    private static String mismatch(String what, String expected, String actual) {
        return "Tạm dừng: menu nhập học không khớp hồ sơ " + PROFILE_VERSION
                + " (" + what + ": chờ '" + expected + "', nhận '" + actual + "').";
    }

    /** Level 10, no worn weapon, and 2 empty bag slots. Returns null when met,
     *  else the pause text. */
    public static String enrollPreconditionText(Char myChar, int freeBagSlots) {
        // Checks run in this order and only the first failure is reported.
        if (myChar == null) {
            return "Tạm dừng: không còn dữ liệu nhân vật khi nhập học.";
        }
        if (myChar.clevel < MIN_LEVEL) {
            return "Tạm dừng: cần cấp " + MIN_LEVEL + " mới nhập học được (hiện "
                    + myChar.clevel + ").";
        }
        if (isWeaponWorn(myChar)) {
            return "Tạm dừng: phải tháo vũ khí trước khi nhập học.";
        }
        if (freeBagSlots < MIN_FREE_BAG_SLOTS) {
            return "Tạm dừng: cần " + MIN_FREE_BAG_SLOTS + " ô hành trang trống để nhập học (còn "
                    + freeBagSlots + ").";
        }
        return null;
    }

    /** Any non-null item in the weapon body slot. */
    public static boolean isWeaponWorn(Char myChar) {
        // The length check lets bodies with fewer than 2 slots count as having no weapon.
        return myChar != null && myChar.arrItemBody != null
                && myChar.arrItemBody.length > WEAPON_BODY_SLOT
                && myChar.arrItemBody[WEAPON_BODY_SLOT] != null;
    }

    /** Pause text when the character already has a different school than the pick, else null. */
    public static String conflictText(int realClassId, int pick) {
        // No school yet, or the same school, is no conflict.
        if (realClassId == 0 || realClassId == pick) {
            return null;
        }
        return "Tạm dừng: nhân vật đã thuộc môn phái " + realClassId
                + " nhưng lượt chạy chọn môn phái " + pick + "; hãy bật lại và chọn đúng môn phái.";
    }

    public static String missingPickText() {
        return "Tạm dừng: cần chọn môn phái trước (NV 9).";
    }

    public static String enrolledText(int pick) {
        return "[NV 1-20] Đã vào môn phái " + pick + " (" + childCaption(pick) + "), tiếp tục nhiệm vụ.";
    }
}
