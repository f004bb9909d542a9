package s1;

/**
 * Hunt configuration snapshot: which targets may be hunted.
 */
public final class HuntSpec {

    /** Current snapshot; null while no hunt is configured. */
    public static volatile HuntSpec active;

    /** Restrict to one monster template id, or a negative value for any. */
    public final int templateFilter;
    /** Boss-kind mask. */
    public final int bossMask;
    /** Dungeon map. */
    public final boolean dungeon;
    /** Boss-only dungeon map. */
    public final boolean bossOnly;

    public HuntSpec(int templateFilter, int bossMask, boolean dungeon, boolean bossOnly) {
        this.templateFilter = templateFilter;
        this.bossMask = bossMask;
        this.dungeon = dungeon;
        this.bossOnly = bossOnly;
    }

    /**
     * Whether a target may be hunted. Template 202 with status 8 never is;
     * otherwise the template filter and the {@code levelBoss} kind mask apply.
     */
    public boolean accepts(int templateId, int status, int levelBoss, int effectiveMask) {
        // Rejected before any filter, whatever the mask says.
        if (templateId == 202 && status == 8) {
            return false;
        }
        if (templateFilter >= 0 && templateId != templateFilter) {
            return false;
        }
        return matchesBossMask(levelBoss, effectiveMask);
    }

    /**
     * A target matches when the bit for its tier is set. A negative mask
     * disables the filter.
     */
    private static boolean matchesBossMask(int levelBoss, int mask) {
        // Example: mask 3 accepts tiers 0 and 1. Mask 0 accepts nothing. Tiers above 3 match only
        // when the mask is negative.
        return mask < 0
            || (levelBoss == 0 && (mask & 1) > 0)
            || (levelBoss == 1 && (mask & 2) > 0)
            || (levelBoss == 2 && (mask & 4) > 0)
            || (levelBoss == 3 && (mask & 8) > 0);
    }
}
