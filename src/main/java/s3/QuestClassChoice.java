/*
 * Maps class ids 1..6 to a school NPC, an expected root-menu count and a child-menu index through
 * a flat int table, and uses it to build the class picker, recognise the enrollment task, check an
 * NPC's enrollment menu and build pause or status text. openMenu turns the server class table into
 * commands whose action ids encode the class. choose and every lookup go through row(), so an
 * unknown id yields NO_ROW or null instead of an index error. The check methods return null on
 * success and a message otherwise, so callers can pause on any non-null result.
 */
package s3;

/**
 * Quest-driven class choice for the level range 1..20.
 *
 * <p>The class/NPC rows keep the first-six order of the school profile
 * school-src-snapshot-1. Rows are always resolved by class id.
 */
public final class QuestClassChoice {

    public static final String PROFILE_VERSION = "school-src-snapshot-1";
    public static final String PROFILE_SOURCE_SHA256 =
            "1d699b35d5a565c4f398360de679e5f1bfdf581ef898c3a0979e5a61480f7397";

    /** Menu action ids. */
    public static final int ACTION_OPEN_MENU = 1_100_110;
    /**
     * Class c gets action id ACTION_CLASS_BASE + c - 1, so classes 1..6 map to
     * 1_100_111..1_100_116; for example, class 3 maps to 1_100_113.
     */
    public static final int ACTION_CLASS_BASE = 1_100_111;
    /**
     * This sentinel comes back from row and the per-column lookups, and schoolNpc also returns it,
     * so comparisons against NPC ids must exclude it.
     */
    public static final int NO_ROW = -1;
    public static final String PARENT_CAPTION = "Nhập học";

    /**
     * Each class takes four consecutive ints: the class id sits at offset i, and the three fields
     * sit at i+1..i+3.
     */
    private static final int ROW_STRIDE = 4;
    /** [class, schoolNpc, staticGroupCount, childMenuIndex]. */
    private static final int[] SCHOOL_ROWS = {
            1, 9, 5, 0, 2, 9, 5, 1, 3, 10, 5, 0,
            4, 10, 5, 1, 5, 11, 5, 0, 6, 11, 5, 1
    };
    /**
     * Indexed by classId - 1, so its order must follow class ids 1..6 as listed in SCHOOL_ROWS.
     */
    private static final String[] CHILD_CAPTION = {
            "Ninja Kiếm", "Ninja Phi Tiêu", "Ninja Kunai",
            "Ninja Cung", "Ninja Đao", "Ninja Quạt"
    };

    /**
     * Index of the enrollment group in npc.template.menu. group[0] holds its caption, and group[1
     * + childMenuIndex] holds the class entry.
     */
    private static final int PARENT_STATIC_INDEX = 1;
    /**
     * The parent caption plus two children, which matches the childMenuIndex values 0 and 1 in the
     * table.
     */
    private static final int GROUP_LEN = 3;
    private static final int MIN_LEVEL = 10;
    /**
     * Index into arrItemBody whose non-null entry means a weapon is worn.
     */
    private static final int WEAPON_BODY_SLOT = 1;
    private static final int MIN_FREE_BAG_SLOTS = 2;
    public static final int ENROLL_TASK_ID = 9;

    private QuestClassChoice() {}

    /** Opens a menu with one row per class 1..6, built from the server's class table. */
    public static void openMenu() {
        NClass[] classes = GameScr.nClasss;
        // A length of 6 or less means index 6 is missing. Index 0 is never read here.
        if (classes == null || classes.length <= 6) {
            ChatActions.addChatPopup(
                    "[NV 1-20] Chưa nhận được bảng môn phái từ server, chưa thể bật tự động nhiệm vụ.");
            return;
        }
        MyVector rows = new MyVector();
        for (int classId = 1; classId <= 6; classId++) {
            NClass row = classes[classId];
            if (row == null || row.name == null) {
                ChatActions.addChatPopup(
                        "[NV 1-20] Bảng môn phái thiếu mục " + classId + ", chưa thể bật tự động nhiệm vụ.");
                return;
            }
            // Rows are added in class order, and the action id carries the class id, so a menu
            // pick maps back to its class directly.
            rows.addElement(new Command1(row.name, ACTION_CLASS_BASE + classId - 1));
        }
        GameCanvas.menu.startAt(rows);
        ChatActions.addChatPopup("[NV 1-20] Chọn môn phái để bắt đầu; không chọn thì không chạy.");
    }

    /** Opens the potential allocation panel for a valid class id. */
    public static void choose(int classId) {
        if (row(classId) == NO_ROW) {
            ChatActions.addChatPopup("[NV 1-20] Môn phái không hợp lệ (" + classId + ").");
            return;
        }
        PotentialAllocationPanel.openFor(classId);
    }

    public static int row(int classId) {
        // Only the first column of each row is compared. For example, class 4 is found at offset
        // 12, so schoolNpc(4) reads SCHOOL_ROWS[13] = 10.
        for (int i = 0; i < SCHOOL_ROWS.length; i += ROW_STRIDE) {
            if (SCHOOL_ROWS[i] == classId) return i;
        }
        return NO_ROW;
    }

    public static int schoolNpc(int classId) {
        int i = row(classId);
        return i == NO_ROW ? NO_ROW : SCHOOL_ROWS[i + 1];
    }

    public static int staticGroupCount(int classId) {
        int i = row(classId);
        return i == NO_ROW ? NO_ROW : SCHOOL_ROWS[i + 2];
    }

    public static int childIndex(int classId) {
        int i = row(classId);
        return i == NO_ROW ? NO_ROW : SCHOOL_ROWS[i + 3];
    }

    public static int parentIndex(int classId) {
        return row(classId) == NO_ROW ? NO_ROW : PARENT_STATIC_INDEX;
    }

    public static String childCaption(int classId) {
        // classId - 1 is in range here because row() only succeeds for ids 1..6.
        return row(classId) == NO_ROW ? null : CHILD_CAPTION[classId - 1];
    }

    /** Enrollment is task 9 at the school NPC mapped to the selected class, with no class yet. */
    public static boolean isEnrollmentStep(int taskId, int realClassId, int npcId, int selectedClassId) {
        // The npcId >= 0 test keeps an unknown selected class, where schoolNpc returns -1, from
        // matching an npcId of -1.
        return taskId == ENROLL_TASK_ID && realClassId == 0 && npcId >= 0
                && npcId == schoolNpc(selectedClassId);
    }

    public static boolean isEnrolled(int accountClassId, int selectedClassId) {
        return row(selectedClassId) != NO_ROW && accountClassId == selectedClassId;
    }

    /** Returns null when the enrollment menu matches the profile, else a pause message. */
    public static String verifyEnrollmentShape(int classId, int rootCount, String[] group) {
        int expectedRoots = staticGroupCount(classId);
        if (expectedRoots == NO_ROW) {
            return "Tạm dừng: không có hồ sơ môn phái đã chọn (" + classId
                    + ") trong " + PROFILE_VERSION + ".";
        }
        if (rootCount != expectedRoots) {
            return mismatch("số mục gốc", String.valueOf(expectedRoots), String.valueOf(rootCount));
        }
        // A null group is reported with a received count of 0.
        if (group == null || group.length != GROUP_LEN) {
            return mismatch("số mục con của 'Nhập học'", String.valueOf(GROUP_LEN),
                    String.valueOf(group == null ? 0 : group.length));
        }
        if (!equalsNormalized(PARENT_CAPTION, group[0])) {
            return mismatch("nhãn nhóm nhập học", PARENT_CAPTION, group[0]);
        }
        int childIndex = childIndex(classId);
        // For example, class 2 has childIndex 1, so group[2] is compared with "Ninja Phi Tiêu".
        if (!equalsNormalized(childCaption(classId), group[1 + childIndex])) {
            return mismatch("nhãn môn phái tại mục con " + childIndex,
                    childCaption(classId), group[1 + childIndex]);
        }
        return null;
    }

    public static String verifyEnrollmentMenu(int classId, Npc npc, int rootCount) {
        // A null npc, template or menu, or a menu too short to hold index 1, all give a null
        // group, which verifyEnrollmentShape reports as a child-count mismatch.
        String[][] menu = npc == null || npc.template == null ? null : npc.template.menu;
        String[] group = menu != null && PARENT_STATIC_INDEX < menu.length
                ? menu[PARENT_STATIC_INDEX] : null;
        return verifyEnrollmentShape(classId, rootCount, group);
    }

    private static boolean equalsNormalized(String expected, String actual) {
        String normalized = QuestDialogRules.normalize(expected);
        // If the expected caption normalizes to null, the captions never count as equal.
        return normalized != null && normalized.equals(QuestDialogRules.normalize(actual));
    }

    private static String mismatch(String where, String expected, String actual) {
        return "Tạm dừng: menu nhập học không khớp hồ sơ " + PROFILE_VERSION
                + " (" + where + ": chờ '" + expected + "', nhận '" + actual + "').";
    }

    /**
     * Checks run in order: level, then worn weapon, then free bag slots. Only the first failure's
     * message is returned, and null means all three pass. For example, level 9 stops at the first
     * check.
     */
    public static String enrollPreconditionText(Char myChar, int freeBagSlots) {
        if (myChar == null) return "Tạm dừng: không còn dữ liệu nhân vật khi nhập học.";
        if (myChar.clevel < MIN_LEVEL) {
            return "Tạm dừng: cần cấp " + MIN_LEVEL + " mới nhập học được (hiện "
                    + myChar.clevel + ").";
        }
        if (isWeaponWorn(myChar)) {
            return "Tạm dừng: phải tháo vũ khí trước khi nhập học.";
        }
        if (freeBagSlots < MIN_FREE_BAG_SLOTS) {
            return "Tạm dừng: cần " + MIN_FREE_BAG_SLOTS
                    + " ô hành trang trống để nhập học (còn " + freeBagSlots + ").";
        }
        return null;
    }

    public static boolean isWeaponWorn(Char myChar) {
        // A missing body array, or one too short to hold slot 1, counts as no weapon worn.
        return myChar != null && myChar.arrItemBody != null
                && myChar.arrItemBody.length > WEAPON_BODY_SLOT
                && myChar.arrItemBody[WEAPON_BODY_SLOT] != null;
    }

    public static String conflictText(int accountClassId, int selectedClassId) {
        // Account class 0 means no class yet, so only a different non-zero class counts as a
        // conflict.
        return accountClassId != 0 && accountClassId != selectedClassId
                ? "Tạm dừng: nhân vật đã thuộc môn phái " + accountClassId
                        + " nhưng lượt chạy chọn môn phái " + selectedClassId
                        + "; hãy bật lại và chọn đúng môn phái."
                : null;
    }

    public static String missingPickText() {
        return "Tạm dừng: cần chọn môn phái trước (NV 9).";
    }

    public static String enrolledText(int classId) {
        return "[NV 1-20] Đã vào môn phái " + classId + " (" + childCaption(classId)
                + "), tiếp tục nhiệm vụ.";
    }
}
