/*
 * Holds a snapshot of one skill cast: caster position and facing, the mob and character targets,
 * and the renderer's logical start time. Target arrays are copied and capped at MAX_TARGET_LAYERS.
 * Targets are read as one list with mobs first, then characters.
 */
package s1;

public final class Tier130SkillEvent {
    public final int casterId;
    public final int skillId;
    public final int casterX;
    public final int casterY;
    public final int direction;
    public final int[] mobIds;
    public final int[] mobX;
    public final int[] mobY;
    public final int[] charIds;
    public final int[] charX;
    public final int[] charY;
    public final long startedAt;

    public Tier130SkillEvent(int casterId, int skillId, int casterX, int casterY,
                             int direction, int[] mobIds, int[] mobX, int[] mobY,
                             int[] charIds, int[] charX, int[] charY,
                             long startedAt) {
        this.casterId = casterId;
        this.skillId = skillId;
        this.casterX = casterX;
        this.casterY = casterY;
        // Any negative direction becomes -1 and everything else, including 0, becomes 1, so later
        // code only tests the sign.
        this.direction = direction < 0 ? -1 : 1;
        this.mobIds = copy(mobIds);
        this.mobX = copy(mobX);
        this.mobY = copy(mobY);
        this.charIds = copy(charIds);
        this.charX = copy(charX);
        this.charY = copy(charY);
        this.startedAt = startedAt;
    }

    public int targetCount() {
        return targetLength(mobIds, mobX, mobY)
                + targetLength(charIds, charX, charY);
    }

    /**
     * The index must be below targetCount. With 2 mobs, index 3 reads charIds[1]; an index past
     * the end throws ArrayIndexOutOfBoundsException.
     */
    public int targetId(int index) {
        int mobs = targetLength(mobIds, mobX, mobY);
        if (index < mobs) {
            return mobIds[index];
        }
        return charIds[index - mobs];
    }

    public int targetX(int index) {
        int mobs = targetLength(mobIds, mobX, mobY);
        if (index < mobs) {
            return mobX[index];
        }
        return charX[index - mobs];
    }

    public int targetY(int index) {
        int mobs = targetLength(mobIds, mobX, mobY);
        if (index < mobs) {
            return mobY[index];
        }
        return charY[index - mobs];
    }

    /**
     * Counts only entries present in all three arrays, so ids of length 5 with x of length 3 give
     * 3 targets.
     */
    private static int targetLength(int[] ids, int[] xs, int[] ys) {
        int length = ids.length;
        if (xs.length < length) {
            length = xs.length;
        }
        if (ys.length < length) {
            length = ys.length;
        }
        return length;
    }

    private static int[] copy(int[] source) {
        // Null or empty input yields a fresh empty array, so targetLength never sees null.
        if (source == null || source.length == 0) {
            return new int[0];
        }
        int length = source.length > Tier130SkillTimeline.MAX_TARGET_LAYERS
                ? Tier130SkillTimeline.MAX_TARGET_LAYERS : source.length;
        int[] result = new int[length];
        System.arraycopy(source, 0, result, 0, length);
        return result;
    }
}
