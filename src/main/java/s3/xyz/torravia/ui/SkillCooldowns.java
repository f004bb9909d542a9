package s3.xyz.torravia.ui;

/**
 * Layout and cooldown state for the local-player skill icons, published as
 * static state so the touch layer can hit-test the cells the HUD draws.
 */
public final class SkillCooldowns {
    public static final int SLOTS = 5;
    /** Pixel-space cell size. */
    public static final int SLOT_SIZE = 24;

    /** Whether the skill row is currently on-screen at all. */
    public static boolean visible = false;

    /** Position of each cell, plus whether it is filled. */
    public static final int[] x = new int[SLOTS];
    public static final int[] y = new int[SLOTS];
    public static final boolean[] filled = new boolean[SLOTS];

    /** Per-slot cooldown state in milliseconds. */
    public static final long[] lastUseMs = new long[SLOTS];
    public static final int[] cooldownMs = new int[SLOTS];

    /**
     * Fraction of the cooldown still remaining for {@code slot} at the
     * supplied time. Pure so it is testable without the GL context.
     */
    public static float remaining(int slot, long nowMs) {
        // An empty slot or a zero cooldown shows no overlay and skips a division by zero below.
        if (!filled[slot] || cooldownMs[slot] <= 0) return 0f;
        long left = lastUseMs[slot] + cooldownMs[slot] - nowMs;
        if (left <= 0L) return 0f;
        // Clamped to 1 so a lastUseMs set in the future never overdraws the cell.
        return Math.min(1f, (float) left / cooldownMs[slot]);
    }

    /**
     * Seconds label for the centre of a cell: empty once the cooldown has
     * cleared. Tenths up to a second, whole seconds above.
     */
    public static String label(int slot, long nowMs) {
        long left = lastUseMs[slot] + cooldownMs[slot] - nowMs;
        if (!filled[slot] || left <= 0L) return "";
        // Rounds up, so 1001 ms shows "2" and the label never reads 0 while time remains.
        if (left > 1000L) return Long.toString((left + 999L) / 1000L);
        long tenths = (left + 99L) / 100L;
        // Tenths round up too: 950 ms gives "0.10"? no, 950 ms gives 10 tenths and shows "1"; 340
        // ms gives "0.4".
        return tenths >= 10L ? "1" : "0." + tenths;
    }

    private SkillCooldowns() {}
}
