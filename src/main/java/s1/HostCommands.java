package s1;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Argument parsing and validation of the commands the host sends.
 */
public class HostCommands {
    /** The hunt modes START_HUNT accepts; each is a legacy command of the auto menu. */
    private static final String[] HUNT_MODES = {"ts", "tsn", "tsx", "ak"};

    /** The named argument, or null when it is missing (or there are no arguments). */
    public static String arg(Hashtable args, String text) {
        return args == null ? null : (String) args.get(text);
    }

    /** Null when the hunt can start, else the reason it cannot. */
    public static String checkHunt(String mode, String target) {
        if (mode == null || mode.length() == 0) {
            return "Thiếu chế độ săn";
        }
        boolean known = false;
        for (String each : HUNT_MODES) {
            // The matching is case-sensitive and has no early exit; the flag only records whether
            // any mode matched.
            known |= each.equals(mode);
        }
        if (!known) {
            return "Chế độ săn không hợp lệ: " + mode;
        }
        // Only tsx names a mob; it needs a template id, the other modes take none.
        if ("tsx".equals(mode) && parseNumber(target) < 0) {
            return "tsx cần mã quái (targetMobId)";
        }
        return null;
    }

    /** Null when the main quest may start with these picks, else the reason it may not. */
    public static String checkStartMainQuest(int currentClassId, Hashtable args) {
        // Here a bad or missing mode is an error, whereas parseAllocMode falls back to the school
        // preset for the same input.
        int mode = parseNumber(arg(args, "allocMode"));
        if (mode < 0 || mode >= PotentialAllocationPolicy.PRESET_COUNT) {
            return "Chế độ chia điểm tiềm năng không hợp lệ";
        }
        if (mode == PotentialAllocationPolicy.PRESET_CUSTOM
                && !PotentialAllocationPolicy.isValidCustomSplit(parseCustomSplit(args))) {
            return "Tỉ lệ tuỳ chỉnh cần đủ 4 chỉ số, mỗi chỉ số 0..100, tổng 100%";
        }
        int classId = effectiveMainQuestClassId(currentClassId, args);
        if (classId < 1 || classId > 6) {
            return "Bật Auto NV 1-20 cần chọn môn phái (classId 1..6)";
        }
        return null;
    }

    /**
     * The class the quest runs for: the character's own school once it has one (1..6), else the
     * classId argument; -1 when neither names a school.
     */
    public static int effectiveMainQuestClassId(int value, Hashtable args) {
        if (value >= 1 && value <= 6) {
            return value;
        }
        int picked = parseNumber(arg(args, "classId"));
        return picked >= 1 && picked <= 6 ? picked : -1;
    }

    /** The auto-menu command for a checked hunt mode, e.g. "tsx 12". */
    public static String huntCommand(String mode, String target) {
        // Call only after checkHunt; an unchecked tsx with a bad target would give "tsx -1".
        return "tsx".equals(mode) ? mode + " " + parseNumber(target) : mode;
    }

    /** The potential preset (PotentialAllocationPolicy.PRESET_*); the school preset when unset. */
    public static int parseAllocMode(Hashtable args) {
        int mode = parseNumber(arg(args, "allocMode"));
        return mode < 0 || mode >= PotentialAllocationPolicy.PRESET_COUNT
                ? PotentialAllocationPolicy.PRESET_SCHOOL : mode;
    }

    /** "1" and "true" are on; anything else, missing included, is off. */
    public static boolean parseBoolParam(Hashtable args, String text) {
        String value = arg(args, text);
        // Only "true" ignores case; "1" must match exactly, and neither is trimmed.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * The custom split in the policy's stat order (strength, agility, vitality, chakra) from the
     * host's strPct, agiPct, staPct and intPct; 25 each when any of them is missing.
     */
    public static int[] parseCustomSplit(Hashtable args) {
        int[] split = {
                parseNumber(arg(args, "strPct")), parseNumber(arg(args, "agiPct")),
                parseNumber(arg(args, "staPct")), parseNumber(arg(args, "intPct"))};
        for (int i = 0; i < split.length; i++) {
            // One missing or negative percentage discards all four, the valid ones too; the sum is
            // not checked here.
            if (split[i] < 0) {
                return new int[] {25, 25, 25, 25};
            }
        }
        return split;
    }

    /** A non-negative decimal number; -1 when missing or not a number. */
    public static int parseNumber(String target) {
        if (target == null) {
            return -1;
        }
        try {
            // Surrounding spaces are trimmed, a leading plus sign is accepted, and digits beyond
            // int range read as -1.
            int value = Integer.parseInt(target.trim());
            return value < 0 ? -1 : value;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The non-empty, trimmed names of a comma-separated list; empty for none. */
    public static String[] splitCsv(String membersCsv) {
        Vector names = new Vector();
        // A null list gives an empty array; blank entries are dropped, so ",a,,b ," gives {"a",
        // "b"}.
        String[] parts = membersCsv == null ? new String[0] : membersCsv.split(",");
        for (String part : parts) {
            if (part.trim().length() > 0) {
                names.addElement(part.trim());
            }
        }
        String[] out = new String[names.size()];
        names.copyInto(out);
        return out;
    }
}
