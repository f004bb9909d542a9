package s1;

/**
 * Pure, deterministic rules for distributing a character's potential points
 * across strength, agility, vitality and chakra.
 *
 * allocate() splits points by percentage and hands out the rounding
 * remainder one point at a time to the largest fractional shares.
 */
public final class PotentialAllocationPolicy {
    public static final int STAT_STRENGTH = 0;
    public static final int STAT_AGILITY = 1;
    public static final int STAT_VITALITY = 2;
    public static final int STAT_CHAKRA = 3;

    public static final int STAT_COUNT = 4;

    public static final int PRESET_SCHOOL = 0;
    public static final int PRESET_FOCUS = 1;
    public static final int PRESET_EVEN = 2;
    public static final int PRESET_CUSTOM = 3;
    public static final int PRESET_COUNT = 4;

    private static final int SCHOOL_PRIMARY_PERCENT = 70;
    private static final int SCHOOL_VITALITY_PERCENT = 30;

    private PotentialAllocationPolicy() {
    }

    /**
     * Primary stat index for a class: classes 2, 4 and 6 use chakra, every
     * other classId falls back to STAT_STRENGTH.
     */
    public static int primaryStat(int classId) {
        if (classId == 2 || classId == 4 || classId == 6) {
            return STAT_CHAKRA;
        }
        return STAT_STRENGTH;
    }

    /**
     * Percent split [str, agi, vit, chakra] for a preset.
     * customPercent is only consulted for PRESET_CUSTOM. If a Custom split
     * is invalid, falls back to school percentages.
     */
    public static int[] percentsForPreset(int preset, int primaryStat, int[] customPercent) {
        int[] percents = new int[STAT_COUNT];
        if (preset == PRESET_FOCUS) {
            // Only the primary stat gets points; the other three stay 0.
            percents[primaryStat] = 100;
        } else if (preset == PRESET_EVEN) {
            percents[0] = 25;
            percents[1] = 25;
            percents[2] = 25;
            percents[3] = 25;
        } else if (preset == PRESET_CUSTOM && isValidCustomSplit(customPercent)) {
            percents[0] = customPercent[0];
            percents[1] = customPercent[1];
            percents[2] = customPercent[2];
            percents[3] = customPercent[3];
        } else {
            // PRESET_SCHOOL, and the fallback for unknown presets/invalid Custom.
            percents[primaryStat] += SCHOOL_PRIMARY_PERCENT;
            percents[STAT_VITALITY] += SCHOOL_VITALITY_PERCENT;
        }
        return percents;
    }

    /**
     * True if all four Custom percentages are 0-100 and sum to exactly 100.
     */
    public static boolean isValidCustomSplit(int[] customPercent) {
        if (customPercent == null || customPercent.length != STAT_COUNT) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < STAT_COUNT; i++) {
            if (customPercent[i] < 0 || customPercent[i] > 100) {
                return false;
            }
            sum += customPercent[i];
        }
        return sum == 100;
    }

    /**
     * Splits `total` points by `percents` (must sum to 100); the returned
     * quantities then sum to total.
     */
    public static int[] allocate(int total, int[] percents) {
        int[] quantities = new int[STAT_COUNT];
        // A non-positive total or a wrong-length array yields four zeros.
        if (total <= 0 || percents == null || percents.length != STAT_COUNT) {
            return quantities;
        }
        int[] remainders = new int[STAT_COUNT];
        int assigned = 0;
        for (int i = 0; i < STAT_COUNT; i++) {
            // total must stay at or below Integer.MAX_VALUE / 100 for this product to fit in an
            // int.
            int scaled = percents[i] * total;
            quantities[i] = scaled / 100;
            remainders[i] = scaled % 100;
            assigned += quantities[i];
        }
        // With percents summing to 100, leftover is the sum of remainders / 100, so at most 3.
        // Example: total 7 with 70/0/30/0 gives 4,0,2,0 with remainders 90,0,10,0, leftover 1, and
        // a result of 5,0,2,0.
        int leftover = total - assigned;
        for (int given = 0; given < leftover; given++) {
            int bestIndex = -1;
            int bestRemainder = -1;
            for (int i = 0; i < STAT_COUNT; i++) {
                // Strict > gives ties to the lowest stat index.
                if (remainders[i] > bestRemainder) {
                    bestRemainder = remainders[i];
                    bestIndex = i;
                }
            }
            quantities[bestIndex]++;
            remainders[bestIndex] = -1; // each stat gets at most one extra point
        }
        return quantities;
    }
}
