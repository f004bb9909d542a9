/*
 * Answers timing and placement questions for skill animations from parallel tables in
 * Tier130SkillData. Each row belongs to one logical skill and one phase name, and covers the frame
 * window [FRAME_START_MS, FRAME_START_MS + DURATION_MS). Phase bounds, total duration and the
 * frame row for a moment are all found by linear scans over those rows. The overloads without a
 * skill id use skill 99. Position helpers offset caster and target points, and travel eases
 * movement across the strike phase.
 */
package s2;

public final class Tier130SkillTimeline {
    public static final int PHASE_CAST = 0;
    public static final int PHASE_STRIKE = 1;
    public static final int PHASE_BURST = 2;
    public static final int PHASE_SPIRIT = 3;

    public static final int TOTAL_MS = 1300;
    public static final int MAX_TARGET_LAYERS = 16;
    public static final int MAX_INSTANCES = 16;

    private Tier130SkillTimeline() {}

    public static int phaseStart(int phase) {
        return phaseStart(99, phase);
    }

    /**
     * Returns PHASE_START_MS of the first row matching both skill and phase name, or 0 when none
     * matches.
     */
    public static int phaseStart(int logicalSkillId, int phase) {
        String phaseId = phaseName(phase);
        for (int i = 0; i < Tier130SkillData.PHASE_IDS.length; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == logicalSkillId
                    && phaseId.equals(Tier130SkillData.PHASE_IDS[i])) {
                return Tier130SkillData.PHASE_START_MS[i];
            }
        }
        return 0;
    }

    public static int phaseEnd(int phase) {
        return phaseEnd(99, phase);
    }

    /**
     * Takes the latest frame end among matching rows, so a gap between frames doesn't shorten the
     * phase. With no match it returns 0, which makes frameForPhase reject every time for that
     * phase.
     */
    public static int phaseEnd(int logicalSkillId, int phase) {
        String phaseId = phaseName(phase);
        int end = -1;
        for (int i = 0; i < Tier130SkillData.PHASE_IDS.length; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == logicalSkillId
                    && phaseId.equals(Tier130SkillData.PHASE_IDS[i])) {
                int candidate = Tier130SkillData.FRAME_START_MS[i]
                        + Tier130SkillData.DURATION_MS[i];
                if (candidate > end) end = candidate;
            }
        }
        return end < 0 ? 0 : end;
    }

    public static int strikeDuration() {
        return strikeDuration(99);
    }

    public static int strikeDuration(int logicalSkillId) {
        return phaseEnd(logicalSkillId, PHASE_STRIKE) - phaseStart(logicalSkillId, PHASE_STRIKE);
    }

    /**
     * The latest frame end over all phases of the skill. An unknown skill gets 0, so its events
     * count as finished at once.
     */
    public static int totalDuration(int logicalSkillId) {
        int end = 0;
        for (int i = 0; i < 136; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == logicalSkillId) {
                int candidate = Tier130SkillData.FRAME_START_MS[i]
                        + Tier130SkillData.DURATION_MS[i];
                if (candidate > end) end = candidate;
            }
        }
        return end;
    }

    public static boolean isSkill(int logicalSkillId) {
        for (int i = 0; i < Tier130SkillData.CLASS_SKILL_IDS.length; i++) {
            if (Tier130SkillData.CLASS_SKILL_IDS[i] == logicalSkillId) return true;
        }
        return false;
    }

    public static int frameForPhase(int phase, long localMs) {
        return frameForPhase(99, phase, localMs);
    }

    /**
     * Returns the table row index, which also indexes FRAME_IDS and the pivot tables. It returns
     * -1 outside the phase window or in a gap between frames. For example, if strike rows cover
     * 300–400 and 400–500, localMs 450 returns the second row.
     */
    public static int frameForPhase(int logicalSkillId, int phase, long localMs) {
        if (phase < PHASE_CAST || phase > PHASE_SPIRIT
                || localMs < phaseStart(logicalSkillId, phase)
                || localMs >= phaseEnd(logicalSkillId, phase)) return -1;
        String phaseId = phaseName(phase);
        for (int i = 0; i < 136; i++) {
            if (Tier130SkillData.LOGICAL_SKILL_IDS[i] == logicalSkillId
                    && phaseId.equals(Tier130SkillData.PHASE_IDS[i])) {
                long frameStart = Tier130SkillData.FRAME_START_MS[i];
                long frameEnd = frameStart + Tier130SkillData.DURATION_MS[i];
                if (localMs >= frameStart && localMs < frameEnd) return i;
            }
        }
        return -1;
    }

    public static boolean phaseActive(int phase, long localMs) {
        return phaseActive(99, phase, localMs);
    }

    public static boolean phaseActive(int logicalSkillId, int phase, long localMs) {
        return frameForPhase(logicalSkillId, phase, localMs) >= 0;
    }

    public static int casterX(int x, int y) {
        return x;
    }

    public static int casterY(int x, int y) {
        return y - 21;
    }

    /**
     * The hand sits 3 units ahead of the caster in its facing direction and 30 units above its y.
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

    public static int travel(int from, int to, long localMs) {
        return travel(99, from, to, localMs);
    }

    /**
     * Here localMs is the time since the strike phase starts. For example, with a 400 ms strike
     * from 0 to 100 and localMs 200: linear is 500, eased is 250, and the result is 25. A
     * zero-length strike returns from or to before reaching the division.
     */
    public static int travel(int logicalSkillId, int from, int to, long localMs) {
        if (localMs <= 0) return from;
        if (localMs >= strikeDuration(logicalSkillId)) return to;
        long elapsed = localMs;
        long strike = strikeDuration(logicalSkillId);
        long linearMilli = elapsed * 1000L / strike;
        // Quadratic ease-in over the strike phase.
        long easedMilli = linearMilli * linearMilli / 1000L;
        return from + (int) ((to - from) * easedMilli / 1000L);
    }

    /**
     * Clamps a backward wall-clock step to 0, so the logical clock pauses instead of rewinding.
     */
    public static long safeDelta(long now, long lastTime) {
        long delta = now - lastTime;
        return delta < 0 ? 0 : delta;
    }

    /**
     * A mirrored image measures the pivot from the right edge. For example, width 40 and pivot 10
     * become 30 when facing left.
     */
    public static int mirroredPivot(int width, int pivotX, int direction) {
        return direction < 0 ? width - pivotX : pivotX;
    }

    /**
     * Rounds half up for non-negative input: 12499 gives 12 and 12500 gives 13.
     */
    public static int pivotPixels(int pivotMilli) {
        return (pivotMilli + 500) / 1000;
    }

    /**
     * The strings must match the PHASE_IDS entries, and any value other than 0..2 maps to the
     * spirit phase.
     */
    private static String phaseName(int phase) {
        if (phase == PHASE_CAST) return "cast";
        if (phase == PHASE_STRIKE) return "strike";
        if (phase == PHASE_BURST) return "impact-burst";
        return "impact-spirit";
    }
}
