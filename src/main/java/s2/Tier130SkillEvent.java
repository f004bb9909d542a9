/*
 * Holds one skill cast: the caster's position and facing, the start time on the renderer's logical
 * clock, and parallel id and coordinate arrays for mob and character targets. Targets are read as
 * one list with mobs first and characters after. Each group counts only as many entries as its
 * shortest array holds.
 */
package s2;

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

    public Tier130SkillEvent(int casterId, int skillId, int casterX, int casterY, int direction,
                             int[] mobIds, int[] mobX, int[] mobY,
                             int[] charIds, int[] charX, int[] charY, long startedAt) {
        this.casterId = casterId;
        this.skillId = skillId;
        this.casterX = casterX;
        this.casterY = casterY;
        // Reduces facing to -1 or 1, and zero counts as 1. Renderers use it to mirror images and
        // pivots.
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
     * Counts only complete id/x/y triples. For example, 3 mob ids with only 2 mob X values
     * contribute 2.
     */
    public int targetCount() {
        return targetLength(mobIds, mobX, mobY) + targetLength(charIds, charX, charY);
    }

    /**
     * Indexes below the mob count read the mob arrays, and higher ones read the character arrays
     * shifted by that count. For example, with 2 mobs, index 3 returns charIds[1].
     */
    public int targetId(int index) {
        int mobCount = targetLength(mobIds, mobX, mobY);
        if (index < mobCount) return mobIds[index];
        return charIds[index - mobCount];
    }

    public int targetX(int index) {
        int mobCount = targetLength(mobIds, mobX, mobY);
        if (index < mobCount) return mobX[index];
        return charX[index - mobCount];
    }

    public int targetY(int index) {
        int mobCount = targetLength(mobIds, mobX, mobY);
        if (index < mobCount) return mobY[index];
        return charY[index - mobCount];
    }

    private static int targetLength(int[] ids, int[] xs, int[] ys) {
        int length = ids.length;
        if (xs.length < length) length = xs.length;
        if (ys.length < length) length = ys.length;
        return length;
    }

    /**
     * Null and empty input both give a new empty array, so no field is ever null. Longer input
     * keeps only its first MAX_TARGET_LAYERS (16) values, so 20 mob ids become 16.
     */
    private static int[] copy(int[] source) {
        if (source == null || source.length == 0) return new int[0];
        int length = source.length > Tier130SkillTimeline.MAX_TARGET_LAYERS
                ? Tier130SkillTimeline.MAX_TARGET_LAYERS : source.length;
        int[] result = new int[length];
        System.arraycopy(source, 0, result, 0, length);
        return result;
    }
}
