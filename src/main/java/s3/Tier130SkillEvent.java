/*
 * Holds one skill cast as a fixed record: the caster's position and facing, the mob and character
 * targets as parallel id and coordinate arrays, and a logical start time. Targets are exposed as
 * one combined list, with mobs first and then characters, through targetCount, targetId, targetX
 * and targetY. Each array is copied on construction and capped at MAX_TARGET_LAYERS. When parallel
 * arrays differ in length, only the shortest length counts.
 */
package s3;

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
                             int[] charIds, int[] charX, int[] charY, long startedAt) {
        this.casterId = casterId;
        this.skillId = skillId;
        this.casterX = casterX;
        this.casterY = casterY;
        // Facing is normalised to -1 or 1, and zero counts as 1.
        this.direction = direction < 0 ? -1 : 1;
        this.mobIds = copy(mobIds);
        this.mobX = copy(mobX);
        this.mobY = copy(mobY);
        this.charIds = copy(charIds);
        this.charX = copy(charX);
        this.charY = copy(charY);
        this.startedAt = startedAt;
    }

    /**
     * Each group counts only as many entries as its shortest array. For example, mobIds of length
     * 3, mobX of length 2 and mobY of length 3 give 2 mobs.
     */
    public int targetCount() {
        return targetLength(this.mobIds, this.mobX, this.mobY)
                + targetLength(this.charIds, this.charX, this.charY);
    }

    /**
     * An index below the mob count reads the mob arrays; otherwise the index is offset into the
     * character arrays. For example, with 2 mobs, index 3 reads charIds[1]. Callers must keep the
     * index below targetCount().
     */
    public int targetId(int index) {
        int mobCount = targetLength(this.mobIds, this.mobX, this.mobY);
        if (index < mobCount) {
            return this.mobIds[index];
        }
        return this.charIds[index - mobCount];
    }

    public int targetX(int index) {
        int mobCount = targetLength(this.mobIds, this.mobX, this.mobY);
        if (index < mobCount) {
            return this.mobX[index];
        }
        return this.charX[index - mobCount];
    }

    public int targetY(int index) {
        int mobCount = targetLength(this.mobIds, this.mobX, this.mobY);
        if (index < mobCount) {
            return this.mobY[index];
        }
        return this.charY[index - mobCount];
    }

    private static int targetLength(int[] ids, int[] xs, int[] ys) {
        int count = ids.length;
        if (xs.length < count) {
            count = xs.length;
        }
        if (ys.length < count) {
            count = ys.length;
        }
        return count;
    }

    /**
     * A null or empty source becomes a zero-length array, so targetLength never sees null. A
     * longer source keeps only its first MAX_TARGET_LAYERS (16) entries.
     */
    private static int[] copy(int[] source) {
        if (source == null || source.length == 0) {
            return new int[0];
        }
        int count = source.length > Tier130SkillTimeline.MAX_TARGET_LAYERS
                ? Tier130SkillTimeline.MAX_TARGET_LAYERS
                : source.length;
        int[] result = new int[count];
        System.arraycopy(source, 0, result, 0, count);
        return result;
    }
}
