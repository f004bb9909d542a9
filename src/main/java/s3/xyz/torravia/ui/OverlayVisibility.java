package s3.xyz.torravia.ui;

/**
 * Decides whether the on-screen controls are shown. Kept pure so it can be
 * tested on the JVM without any display.
 */
public final class OverlayVisibility {

    private OverlayVisibility() {}

    /** The overlay's new liveness, and whether publishing it retracts a claim. */
    public static final class Result {
        /** Whether the controls are live this frame. */
        public final boolean show;

        /**
         * Whether to drop everything held through the controls. True only when
         * the controls go from shown to hidden, so it fires at most once per hide.
         */
        public final boolean releaseHeld;

        /**
         * Package-private so only update can build a Result, which keeps releaseHeld tied to a
         * real shown-to-hidden transition.
         */
        Result(boolean show, boolean releaseHeld) {
            this.show = show;
            this.releaseHeld = releaseHeld;
        }
    }

    /**
     * @param wasShown        last frame's liveness
     * @param joystickEnabled the on-screen pad is enabled
     * @param overGame        the controls are over the game view
     * @param controlsAllowed the controls may be used right now
     */
    public static Result update(boolean wasShown, boolean joystickEnabled,
            boolean overGame, boolean controlsAllowed) {
        // All conditions must hold; anywhere else the controls would be dead UI.
        boolean show = joystickEnabled && overGame && controlsAllowed;
        // Report a release only on the shown-to-hidden edge, so held input is dropped once per
        // hide and never while the controls stay hidden or become shown.
        return new Result(show, wasShown && !show);
    }
}
