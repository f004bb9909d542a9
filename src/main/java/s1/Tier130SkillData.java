package s1;

/**
 * The Tier130 skill resource tables: frames, icons, sizes, timings and hashes.
 */
public class Tier130SkillData {
    public static int[] CLASS_SKILL_IDS;
    public static int[] DURATION_MS;
    public static int[] FRAME_IDS;
    public static int[] FRAME_START_MS;
    public static int[][] HEIGHTS;
    public static int[] LOGICAL_SKILL_IDS;
    public static String[] PHASE_IDS;
    public static int[] PHASE_START_MS;
    public static int[][] PIVOT_X_MILLI;
    public static int[][] PIVOT_Y_MILLI;
    public static int[][] PNG_BYTES;
    public static String[][] PNG_SHA256;
    public static int[][] SCROLL_ICON_BYTES;
    public static int[][] SCROLL_ICON_HEIGHTS;
    public static int[] SCROLL_ICON_IDS;
    public static String[][] SCROLL_ICON_SHA256;
    public static int[][] SCROLL_ICON_WIDTHS;
    public static int[][] SKILL_ICON_BYTES;
    public static int[][] SKILL_ICON_HEIGHTS;
    public static int[] SKILL_ICON_IDS;
    public static String[][] SKILL_ICON_SHA256;
    public static int[][] SKILL_ICON_WIDTHS;
    public static int[][] WIDTHS;
}
