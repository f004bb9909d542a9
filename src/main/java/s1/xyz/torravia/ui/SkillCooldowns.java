package s1.xyz.torravia.ui;

/**
 * Per-slot cooldown clocks for the skill strip.
 *
 * Arrays instead of a Slot object. Unfilled slots have no clock.
 */
public final class SkillCooldowns {

    public static final int SLOTS = 5;
    public static final int SLOT_SIZE = 24;

    // Slot geometry.
    public static final int[] x = new int[SLOTS];
    public static final int[] y = new int[SLOTS];

    // Cooldown clocks (filled, lastUseMs, cooldownMs).
    public static final boolean[] filled = new boolean[SLOTS];
    public static final long[] lastUseMs = new long[SLOTS];
    public static final int[] cooldownMs = new int[SLOTS];

    public static boolean visible;

    private SkillCooldowns() {}

    /// Remaining cooldown fraction, 1.0f->0.0f.
    /// Unfilled slots and slots without a cooldown report 0.
    public static float remaining(final int slot, final long nowMs) {
        // Checking cooldownMs here also keeps the division below from being by zero.
        if (!filled[slot] || cooldownMs[slot] <= 0) return 0.f;

        final long remain = (lastUseMs[slot] + cooldownMs[slot]) - nowMs;
        if (remain <= 0) return 0.f;
        // The min caps at 1 when lastUseMs lies in the future, as after a clock step back.
        return Math.min(1.f, (float) remain / cooldownMs[slot]);
    }

    /// Countdown text. Whole seconds rounded up above one second, and within the final second
    /// tenths rounded up ("1" while a full second remains). Empty when nothing is left.
    public static String label(final int slot, final long nowMs) {
        // Computed before the filled check, which is harmless because the result is unused for
        // unfilled slots.
        final long ms = (lastUseMs[slot] + cooldownMs[slot]) - nowMs;
        if (!filled[slot] || ms <= 0) return "";
        // For example, 1001 ms shows "2", and exactly 1000 ms falls through to the tenths branch.
        if (ms > 1000) return Long.toString((ms + 999) / 1000);
        final long tenths = (ms + 99) / 100;
        // For example, 950 ms gives 10 tenths and shows "1", and 1 ms shows "0.1".
        return tenths >= 10 ? "1" : "0." + tenths;
    }
}
