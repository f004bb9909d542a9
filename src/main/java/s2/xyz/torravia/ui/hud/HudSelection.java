package s2.xyz.torravia.ui.hud;

/**
 * The <b>deterministic</b> part of the bottom panel's state, pulled out of the
 * chrome so it's unit-testable without libGDX.
 *
 * <p>{@link #selectBaseState} picks the base cell from the {@link PressAnimator}
 * phase. It is <b>not</b> pre-composed with any lock overlay; that is applied
 * separately by the drawer.
 */
public final class HudSelection {

    private HudSelection() {}

    /** The base cell choice (locked overlay applied separately). */
    public static final class BaseState {
        public final String stateId;   // "idle" | "press" | "release"
        public final int cell;         // -1 when idle

        BaseState(String stateId, int cell) {
            this.stateId = stateId;
            this.cell = cell;
        }

        @Override public boolean equals(Object o) {
            if (!(o instanceof BaseState)) return false;
            BaseState b = (BaseState) o;
            // Both fields take part, so two states with the same id but different cells differ; a
            // null stateId would throw here.
            return cell == b.cell && stateId.equals(b.stateId);
        }

        /**
         * Kept consistent with equals: the same two fields, combined the usual 31-based way.
         */
        @Override public int hashCode() { return stateId.hashCode() * 31 + cell; }

        @Override public String toString() { return stateId + "#" + cell; }
    }

    /**
     * The base state for the given press-animation state. Idle (or no animator)
     * is cell -1; press and release take their cell from {@code anim.cell()}.
     */
    public static BaseState selectBaseState(PressAnimator anim) {
        if (anim != null) {
            switch (anim.phase()) {
                case PRESS:   return new BaseState("press", anim.cell());
                case RELEASE: return new BaseState("release", anim.cell());
                default:      break;
            }
        }
        // No animator and the IDLE phase both land here, so callers never see a null state.
        return new BaseState("idle", -1);
    }

    /**
     * The action icon to show: {@code emptyIcon} once the count has run out
     * (count <= 0) and an empty icon is given, else {@code icon}.
     */
    public static String iconFor(String icon, String emptyIcon, int count) {
        // A count of 0 or below swaps icons only when an empty icon was given; with a null
        // emptyIcon the normal icon stays even at zero.
        return count <= 0 && emptyIcon != null ? emptyIcon : icon;
    }

    /** Whether a slot's skill reads as selected — the skill is the player's own. */
    public static boolean isSkillSelected(boolean isMySkill) {
        return isMySkill;
    }

    /** A HUD resource bar's fraction: {@code current/max} clamped 0..1; 0 when {@code max} is unknown/0. */
    public static float ratio(long current, long max) {
        // Guards the division: max 0 would give NaN or infinity, so an unknown max draws an empty
        // bar.
        if (max <= 0) return 0f;
        // The cast to float keeps the division fractional, e.g. 30/120 gives 0.25 where long
        // division would give 0.
        return HudDrawMath.clamp01((float) current / (float) max);
    }

    /**
     * HP fraction (0..1), guarded against a reading with current &gt; max: such a reading
     * draws EMPTY instead of being clamped to full as {@link #ratio} would.
     * 0 when {@code max} is unknown/0.
     */
    public static float ratioWithHpOverflowGuard(long current, long max) {
        if (max <= 0) return 0f;
        // An over-full HP reading draws empty rather than full; e.g. 150 of 100 gives 0, not 1.
        if (current > max) return 0f;
        return HudDrawMath.clamp01((float) current / (float) max);
    }
}
