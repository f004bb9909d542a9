package s2.xyz.torravia.ui;

/**
 * Visual cooldown state for the skill bar; display only.
 * No MIDP/j2se imports.
 */
public final class SkillCooldowns {

    public static final int SLOTS = 5;
    public static final int SLOT_SIZE = 24;

    public static boolean visible;

    /** Slot positions in screen px. */
    public static final int[] x = new int[SLOTS];
    public static final int[] y = new int[SLOTS];
    public static final boolean[] filled = new boolean[SLOTS];

    /** Time in milliseconds when each slot was last used. */
    public static final long[] lastUseMs = new long[SLOTS];

    /** Cooldown length per slot, in milliseconds. */
    public static final int[] cooldownMs = new int[SLOTS];

    private SkillCooldowns() {}

    /** Fraction 0..1 (1 = full dim, 0 = ready). */
    public static float remaining(int slot, long nowMs) {
        // Empty slots and non-positive cooldowns always read ready, which also avoids dividing by
        // zero.
        if (!filled[slot] || cooldownMs[slot] <= 0) return 0f;
        long ready = lastUseMs[slot] + (long) cooldownMs[slot];
        long rem = ready - nowMs;
        if (rem <= 0L) return 0f;
        // Clamped to 1 because a lastUseMs later than nowMs would give a fraction above 1.
        return Math.min(1f, (float) rem / (float) cooldownMs[slot]);
    }

    /** Short label: "4" (s), "0.5" (s), or "" when ready/unknown. */
    public static String label(int slot, long nowMs) {
        long ready = lastUseMs[slot] + (long) cooldownMs[slot];
        long rem = ready - nowMs;
        // Unlike remaining(), a zero cooldown is not tested here; it yields "" because rem is then
        // never positive.
        if (!filled[slot] || rem <= 0L) return "";
        if (rem > 1000L) {
            // Whole seconds are rounded up: 1001 ms shows "2", 4000 ms shows "4".
            long secs = (rem + 999L) / 1000L;
            return Long.toString(secs);
        }
        long dec = (rem + 99L) / 100L; // tenths of a second, rounded up
        // Exactly 901..1000 ms round up to 10 tenths and show "1" rather than "0.10".
        if (dec >= 10L) return "1";
        return "0." + dec;
    }
}
