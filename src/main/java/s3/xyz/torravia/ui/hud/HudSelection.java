package s3.xyz.torravia.ui.hud;

/** Pure draw-state selection & ratio math for the HUD widgets.
 *
 *  No engine types — the caller decides visibility/held and calls in. */
public final class HudSelection {

    /**
     * Static helpers only; never instantiated.
     */
    private HudSelection() {}

    /** Base art state for a stepped button: idle box, or a cell of the press/release phase sheet. */
    public static final class BaseState {
        /** {@code "idle"} draws the idle art; {@code "press"}/{@code "release"} draw the
         *  phase sheet at {@code cell}. */
        public final String stateId;
        public final int cell;
        BaseState(String stateId, int cell) { this.stateId = stateId; this.cell = cell; }
        @Override public boolean equals(Object o) {
            if (!(o instanceof BaseState b)) return false;
            // Value equality on state and cell, so a caller can compare two frames' selections to
            // decide whether to redraw.
            return cell == b.cell && stateId.equals(b.stateId);
        }
        /**
         * Consistent with equals: equal stateId and cell give equal hashes.
         */
        @Override public int hashCode() { return stateId.hashCode() * 31 + cell; }
        @Override public String toString() { return stateId + "#" + cell; }
    }

    /** Idle unless {@code anim} is mid press/release. */
    public static BaseState selectBaseState(PressAnimator anim) {
        // A null animator always selects idle; IDLE phase falls through to the same result.
        if (anim != null) switch (anim.phase()) {
            case PRESS -> { return new BaseState("press", anim.cell()); }
            case RELEASE -> { return new BaseState("release", anim.cell()); }
            default -> { }
        }
        // Cell -1 matches PressAnimator.cell() when idle and marks "no sheet cell".
        return new BaseState("idle", -1);
    }

    /** At count ≤ 0 the empty icon (when there is one) is drawn in place of the regular icon. */
    public static String iconFor(String icon, String emptyIcon, int count) {
        // Without an empty icon the regular icon stays even at zero or negative counts.
        if (count <= 0 && emptyIcon != null) return emptyIcon;
        return icon;
    }

    /** A key is shown selected when it backs one of the character's own skills. */
    public static boolean isSkillSelected(boolean isMySkill) {
        // Pass-through: selection is exactly the caller's own-skill flag.
        return isMySkill;
    }

    /** Fill fraction clamped to [0,1]; a non-positive {@code max} draws empty. */
    public static float ratio(long current, long max) {
        // Guards the division: max 0 would give NaN or infinity before the clamp.
        if (max <= 0) return 0f;
        // Example: current 30, max 120 gives 0.25; current -5 clamps to 0, 200 of 120 clamps to 1.
        return HudDrawMath.clamp01((float) current / (float) max);
    }

    /** HP/MP rule: any current above max draws empty, then fraction clamp. */
    public static float ratioWithHpOverflowGuard(long current, long max) {
        if (max <= 0) return 0f;
        // Unlike ratio(), overflow draws empty rather than full: 150 of 100 gives 0, not 1.
        if (current > max) return 0f;
        return HudDrawMath.clamp01((float) current / (float) max);
    }
}
