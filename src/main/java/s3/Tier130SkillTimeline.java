/*
 * Answers timing and placement questions for skill effects from the Tier130SkillData tables, where
 * each row is one frame with its logical skill id, phase name, start time and duration. Phase
 * bounds and total length are found by scanning the rows for a skill, and frameForPhase picks the
 * row whose time window covers an elapsed time. The position helpers offset caster and target
 * points, and travel eases a projectile between two of them. Overloads without a skill id use
 * logical skill 99.
 */
package s3;

public final class Tier130SkillTimeline {
    public static final int PHASE_CAST = 0;
    public static final int PHASE_STRIKE = 1;
    public static final int PHASE_BURST = 2;
    public static final int PHASE_SPIRIT = 3;
    public static final int TOTAL_MS = 1300;
    /**
     * Caps both the per-event target arrays and the number of targets drawn in one paint.
     */
    public static final int MAX_TARGET_LAYERS = 16;
    /**
     * Maximum number of concurrent events the renderer keeps.
     */
    public static final int MAX_INSTANCES = 16;

    private Tier130SkillTimeline() {
    }

    public static int phaseStart(int phase) {
        return phaseStart(99, phase);
    }

    /**
     * Returns PHASE_START_MS of the first row that matches both the skill and the phase name, or 0
     * when no row matches.
     */
    public static int phaseStart(int skillId, int phase) {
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
     * The end is the latest frame end, start plus duration, among the matching rows, and 0 when no
     * row matches.
     */
    public static int phaseEnd(int skillId, int phase) {
        String name = phaseName(phase);
        int end = -1;
        for (int i = 0; i < Tier130SkillData.PHASE_IDS.length; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] != skillId
                    || !name.equals(Tier130SkillData.PHASE_IDS[i])) {
                continue;
            }
            int frameEnd = Tier130SkillData.FRAME_START_MS[i]
                    + Tier130SkillData.DURATION_MS[i];
            if (frameEnd > end) {
                end = frameEnd;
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
        // Scans rows 0 to 135, so the data tables must hold at least 136 entries. A skill with no
        // rows gets 0, and its events expire at once.
        for (int i = 0; i < 136; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] != skillId) {
                continue;
            }
            int frameEnd = Tier130SkillData.FRAME_START_MS[i]
                    + Tier130SkillData.DURATION_MS[i];
            if (frameEnd > end) {
                end = frameEnd;
            }
        }
        return end;
    }

    /**
     * Membership is checked against CLASS_SKILL_IDS, a different table from the LOGICAL_SKILL_IDS
     * used for timing.
     */
    public static boolean isSkill(int skillId) {
        for (int i = 0; i < Tier130SkillData.CLASS_SKILL_IDS.length; i++) {
            if (Tier130SkillData.CLASS_SKILL_IDS[i] == skillId) {
                return true;
            }
        }
        return false;
    }

    public static int frameForPhase(int phase, long elapsedMs) {
        return frameForPhase(99, phase, elapsedMs);
    }

    public static int frameForPhase(int skillId, int phase, long elapsedMs) {
        // A phase outside 0..3, or a time outside the phase bounds, gives -1. Otherwise the result
        // is the first matching row whose window contains elapsedMs.
        if (phase < 0 || phase > 3) {
            return -1;
        }
        if (elapsedMs < phaseStart(skillId, phase)
                || elapsedMs >= phaseEnd(skillId, phase)) {
            return -1;
        }
        String name = phaseName(phase);
        for (int i = 0; i < 136; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] != skillId
                    || !name.equals(Tier130SkillData.PHASE_IDS[i])) {
                continue;
            }
            long start = Tier130SkillData.FRAME_START_MS[i];
            long end = start + Tier130SkillData.DURATION_MS[i];
            if (elapsedMs >= start && elapsedMs < end) {
                return i;
            }
        }
        return -1;
    }

    public static boolean phaseActive(int phase, long elapsedMs) {
        return phaseActive(99, phase, elapsedMs);
    }

    public static boolean phaseActive(int skillId, int phase, long elapsedMs) {
        return frameForPhase(skillId, phase, elapsedMs) >= 0;
    }

    public static int casterX(int x, int y) {
        return x;
    }

    public static int casterY(int x, int y) {
        return y - 21;
    }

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

    public static int travel(int from, int to, long localMs) {
        return travel(99, from, to, localMs);
    }

    /**
     * Eases in quadratically. For example, with a 400 ms strike at localMs 200, progress is 500,
     * the accelerated value is 250, and the result from 0 to 100 is 25. A strike duration of zero
     * returns to before any division takes place.
     */
    public static int travel(int skillId, int from, int to, long localMs) {
        if (localMs <= 0) {
            return from;
        }
        if (localMs >= strikeDuration(skillId)) {
            return to;
        }
        long t = localMs;
        long d = strikeDuration(skillId);
        long progressMilli = t * 1000 / d;
        long acceleratedMilli = progressMilli * progressMilli / 1000;
        return from + (int) ((to - from) * acceleratedMilli / 1000);
    }

    public static long safeDelta(long currentMs, long lastMs) {
        long delta = currentMs - lastMs;
        return delta < 0 ? 0 : delta;
    }

    public static int mirroredPivot(int width, int pivotPx, int direction) {
        return direction < 0 ? width - pivotPx : pivotPx;
    }

    /**
     * Rounds half up for non-negative values: 1500 becomes 2 and 1499 becomes 1.
     */
    public static int pivotPixels(int milli) {
        return (milli + 500) / 1000;
    }

    /**
     * The returned names must equal the PHASE_IDS strings. Any value other than 0, 1 or 2 maps to
     * the spirit phase.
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
