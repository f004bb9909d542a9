package s1.xyz.torravia.ui.hud;

/**
 * HUD slot base-state selection and gauge ratio helpers. Every decision is a local
 * {@link BaseState}; a slot whose animator is idle (or absent) draws the IDLE base.
 */
public final class HudSelection {
    private HudSelection() {}

    /**
     * Base state used by the HUD. Cell -1 is the base IDLE.
     */
    public static final class BaseState {
        public final String stateId;
        public final int cell;

        BaseState(String id, int cell) {
            this.stateId = id;
            this.cell = cell;
        }

        @Override public boolean equals(Object o) {
            if (!(o instanceof BaseState)) return false;
            BaseState b = (BaseState) o;
            // Value equality on both fields, so two separately built states for the same phase and
            // cell compare equal; a null stateId would throw here, but selectBaseState never
            // builds one.
            return cell == b.cell && stateId.equals(b.stateId);
        }
        /**
         * Matches equals: the same stateId and cell always give the same hash.
         */
        @Override public int hashCode() { return stateId.hashCode() * 31 + cell; }
        @Override public String toString() { return stateId + "#" + cell; }
    }

    /** Base state mapping for the drawn animator phase/cell. */
    public static BaseState selectBaseState(PressAnimator anim) {
        if (anim != null) {
            switch (anim.phase()) {
                // A fresh BaseState is built on every call; compare results with equals, not ==.
                case PRESS: return new BaseState("press", anim.cell());
                case RELEASE: return new BaseState("release", anim.cell());
                default: break;
            }
        }
        // A null animator and an IDLE phase both fall through to the shared idle base with cell
        // -1.
        return new BaseState("idle", -1);
    }

    /**
     * Normal icon, or the empty icon (when one is given) while the count is zero or less.
     */
    public static String iconFor(String normalIcon, String emptyIcon, int count) {
        // The empty icon is used only when one is given; a null emptyIcon keeps the normal icon
        // even at zero or negative counts.
        return (count <= 0 && emptyIcon != null) ? emptyIcon : normalIcon;
    }

    /** A skill is selected exactly when the caller reports it as the player's own selected skill. */
    public static boolean isSkillSelected(boolean serverSelected) {
        return serverSelected;
    }

    /**
     * Gauge fill ratio current / max, clamped to 0..1. Zero or negative max scales to empty.
     */
    public static float ratio(long cur, long max) {
        // This guards the division: a zero max would give NaN or infinity before the clamp.
        if (max <= 0) return 0f;
        // For example cur 150 and max 100 give 1.5, which clamps to 1.0; a negative cur clamps to
        // 0.
        return HudDrawMath.clamp01((float) cur / (float) max);
    }

    /**
     * HP bar ratio: cur &gt; max (hp overflow) -> ratio 0.0, not the clamp-to-1.0 used by
     * {@link #ratio(long, long)}.
     */
    public static float ratioWithHpOverflowGuard(long cur, long max) {
        if (max <= 0) return 0f;
        // Overflow reads as an empty bar here, unlike ratio, which would clamp 150/100 to a full
        // bar.
        if (cur > max) return 0f;
        return HudDrawMath.clamp01((float) cur / (float) max);
    }
}
