/*
 * Supplies per-skill timing and geometry to the skill renderer. Phase timings come from scanning
 * the parallel Tier130SkillData rows whose logical skill id and phase name both match. The
 * matching row index also serves as the frame index for images and pivots. Position helpers turn a
 * ground point into cast, hand, body and impact anchors, and travel eases the strike from hand to
 * body.
 */
package s1;

/**
 * The skill timeline: strike travels from hand to body and the impact
 * effects play during their own phases.
 */
public final class Tier130SkillTimeline {
    public static final int PHASE_CAST = 0;
    public static final int PHASE_STRIKE = 1;
    public static final int PHASE_BURST = 2;
    public static final int PHASE_SPIRIT = 3;
    public static final int TOTAL_MS = 1300;
    public static final int MAX_TARGET_LAYERS = 16;
    public static final int MAX_INSTANCES = 16;

    private Tier130SkillTimeline() {
    }

    /**
     * The overloads without a skill id use logical skill id 99.
     */
    public static int phaseStart(int phase) {
        return phaseStart(99, phase);
    }

    public static int phaseStart(int skillId, int phase) {
        // Returns the start stored on the first matching row, or 0 when the skill has no row for
        // that phase.
        String name = phaseName(phase);
        for (int i = 0; i < Tier130SkillData.PHASE_IDS.length; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == skillId
                    && name.equals(Tier130SkillData.PHASE_IDS[i])) {
                return Tier130SkillData.PHASE_START_MS[i];
            }
        }
        return 0;
    }

    public static int phaseEnd(int phase) {
        return phaseEnd(99, phase);
    }

    /**
     * The end is the latest frame start plus duration among matching rows, or 0 when none match.
     * Start and end therefore come from different columns.
     */
    public static int phaseEnd(int skillId, int phase) {
        String name = phaseName(phase);
        int end = -1;
        for (int i = 0; i < Tier130SkillData.PHASE_IDS.length; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == skillId
                    && name.equals(Tier130SkillData.PHASE_IDS[i])) {
                int candidate = Tier130SkillData.FRAME_START_MS[i]
                        + Tier130SkillData.DURATION_MS[i];
                if (candidate > end) {
                    end = candidate;
                }
            }
        }
        return end < 0 ? 0 : end;
    }

    public static int strikeDuration() {
        return strikeDuration(99);
    }

    public static int strikeDuration(int skillId) {
        return phaseEnd(skillId, PHASE_STRIKE) - phaseStart(skillId, PHASE_STRIKE);
    }

    public static int totalDuration(int skillId) {
        int end = 0;
        // Scans a fixed 136 rows, so the data arrays must hold at least that many. A skill with no
        // rows has duration 0, so its events expire at once.
        for (int i = 0; i < 136; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == skillId) {
                int candidate = Tier130SkillData.FRAME_START_MS[i]
                        + Tier130SkillData.DURATION_MS[i];
                if (candidate > end) {
                    end = candidate;
                }
            }
        }
        return end;
    }

    public static boolean isSkill(int skillId) {
        for (int i = 0; i < Tier130SkillData.CLASS_SKILL_IDS.length; i++) {
            if (Tier130SkillData.CLASS_SKILL_IDS[i] == skillId) {
                return true;
            }
        }
        return false;
    }

    public static int frameForPhase(int phase, long elapsed) {
        return frameForPhase(99, phase, elapsed);
    }

    public static int frameForPhase(int skillId, int phase, long elapsed) {
        if (phase < PHASE_CAST || phase > PHASE_SPIRIT) {
            return -1;
        }
        if (elapsed < phaseStart(skillId, phase) || elapsed >= phaseEnd(skillId, phase)) {
            return -1;
        }
        String name = phaseName(phase);
        // Returns the row whose own window holds the elapsed time, or -1 in a gap between frames.
        for (int i = 0; i < 136; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == skillId
                    && name.equals(Tier130SkillData.PHASE_IDS[i])) {
                long start = Tier130SkillData.FRAME_START_MS[i];
                long end = start + Tier130SkillData.DURATION_MS[i];
                if (elapsed >= start && elapsed < end) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static boolean phaseActive(int phase, long elapsed) {
        return phaseActive(99, phase, elapsed);
    }

    public static boolean phaseActive(int skillId, int phase, long elapsed) {
        return frameForPhase(skillId, phase, elapsed) >= 0;
    }

    public static int casterX(int x, int y) {
        return x;
    }

    public static int casterY(int x, int y) {
        return y - 21;
    }

    /**
     * The hand sits 3 units toward the facing side and 30 above the ground point. The body is 17
     * above, the cast anchor 21 above, and the impact point is the ground point itself.
     */
    public static int handX(int x, int y, int direction) {
        return x + (direction < 0 ? -3 : 3);
    }

    public static int handY(int x, int y) {
        return y - 30;
    }

    public static int bodyX(int x, int y) {
        return x;
    }

    public static int bodyY(int x, int y) {
        return y - 17;
    }

    public static int impactX(int x, int y) {
        return x;
    }

    public static int impactY(int x, int y) {
        return y;
    }

    public static int travel(int from, int to, long localElapsed) {
        return travel(99, from, to, localElapsed);
    }

    /**
     * Quadratic ease-in over the strike duration. Example: with duration 400 and elapsed 200,
     * progress is 500 milli, eased to 250, so moving from 100 to 20 gives 80. A zero duration with
     * positive elapsed returns the end point before any division.
     */
    public static int travel(int skillId, int from, int to, long localElapsed) {
        if (localElapsed <= 0L) {
            return from;
        }
        if (localElapsed >= strikeDuration(skillId)) {
            return to;
        }
        long t = localElapsed;
        long d = strikeDuration(skillId);
        long progressMilli = t * 1000L / d;
        long accelerated = progressMilli * progressMilli / 1000L;
        return from + (int) (((long) (to - from) * accelerated) / 1000L);
    }

    /**
     * Clamps a backwards wall-clock step to 0.
     */
    public static long safeDelta(long wallNow, long lastWall) {
        long delta = wallNow - lastWall;
        return delta < 0L ? 0L : delta;
    }

    /**
     * Facing left measures the pivot from the right edge, matching the horizontal mirror used when
     * drawing.
     */
    public static int mirroredPivot(int width, int pivotPixels, int direction) {
        return direction < 0 ? width - pivotPixels : pivotPixels;
    }

    /**
     * Rounds milli-units to the nearest pixel, with halves going up for non-negative input: 1499
     * gives 1 and 1500 gives 2.
     */
    public static int pivotPixels(int milli) {
        return (milli + 500) / 1000;
    }

    /**
     * Any phase value other than 0, 1 or 2 maps to the spirit name. frameForPhase rejects
     * out-of-range phases before calling this; phaseStart and phaseEnd do not.
     */
    private static String phaseName(int phase) {
        if (phase == PHASE_CAST) {
            return "cast";
        }
        if (phase == PHASE_STRIKE) {
            return "strike";
        }
        if (phase == PHASE_BURST) {
            return "impact-burst";
        }
        return "impact-spirit";
    }
}
