/*
 * Turns a preset and class into four stat percentages and splits potential points by them.
 * percentsForPreset picks the percentages, using primaryStat for the focus and school presets and
 * isValidCustomSplit to accept a custom split. allocate then converts them into whole points that
 * add up to the total.
 */
package s2;

// Pure policy for splitting potential points across the four stats by preset.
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

   public static int primaryStat(int classId) {
      // Class ids 2, 4 and 6 map to chakra; every other id, including 0, maps to strength.
      if (classId == 2 || classId == 4 || classId == 6) {
         return STAT_CHAKRA;
      }
      return STAT_STRENGTH;
   }

   public static int[] percentsForPreset(int preset, int primaryStat, int[] custom) {
      int[] p = new int[STAT_COUNT];
      if (preset == PRESET_FOCUS) {
         p[primaryStat] = 100;
      } else if (preset == PRESET_EVEN) {
         p[STAT_STRENGTH] = 25;
         p[STAT_AGILITY] = 25;
         p[STAT_VITALITY] = 25;
         p[STAT_CHAKRA] = 25;
      } else if (preset == PRESET_CUSTOM && isValidCustomSplit(custom)) {
         p[STAT_STRENGTH] = custom[STAT_STRENGTH];
         p[STAT_AGILITY] = custom[STAT_AGILITY];
         p[STAT_VITALITY] = custom[STAT_VITALITY];
         p[STAT_CHAKRA] = custom[STAT_CHAKRA];
      } else {
         // Additions rather than assignments keep the total at 100 even if the primary stat passed
         // in is vitality.
         p[primaryStat] += SCHOOL_PRIMARY_PERCENT;
         p[STAT_VITALITY] += SCHOOL_VITALITY_PERCENT;
      }
      return p;
   }

   public static boolean isValidCustomSplit(int[] custom) {
      if (custom == null || custom.length != STAT_COUNT) {
         return false;
      }
      int sum = 0;
      for (int i = 0; i < STAT_COUNT; i++) {
         if (custom[i] < 0 || custom[i] > 100) {
            return false;
         }
         sum += custom[i];
      }
      return sum == 100;
   }

   // Largest-remainder split: floor shares first, then leftover points go to
   // the stats with the biggest remainders.
   public static int[] allocate(int points, int[] percents) {
      int[] out = new int[STAT_COUNT];
      // Zero or negative points, or a missing or wrong-length percent array, give all zeros.
      if (points <= 0 || percents == null || percents.length != STAT_COUNT) {
         return out;
      }
      int[] remainder = new int[STAT_COUNT];
      int assigned = 0;
      for (int i = 0; i < STAT_COUNT; i++) {
         int scaled = points * percents[i];
         out[i] = scaled / 100;
         remainder[i] = scaled % 100;
         assigned += out[i];
      }
      int left = points - assigned;
      // With percents summing to 100, left equals the sum of remainders over 100, so it stays
      // below STAT_COUNT. For example, 7 points at 70/0/30/0 give 4,0,2,0 with remainders
      // 90,0,10,0, and the one point left goes to strength for 5,0,2,0.
      for (int n = 0; n < left; n++) {
         int best = -1;
         int bestRem = -1;
         for (int i = 0; i < STAT_COUNT; i++) {
            // The strict comparison sends ties to the lowest stat index.
            if (remainder[i] > bestRem) {
               bestRem = remainder[i];
               best = i;
            }
         }
         out[best]++;
         // Marking the remainder -1 gives each stat at most one extra point.
         remainder[best] = -1;
      }
      return out;
   }
}
