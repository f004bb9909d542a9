package s1.xyz.torravia.ui;

/**
 * Decides whether the virtual-joystick overlay is shown, and whether a drag that was already in
 * flight must be cancelled because the overlay disappeared.
 *
 * The release is decided from the previous frame's state: the transition from shown to hidden is
 * what releases the held keys.
 */
public final class OverlayVisibility {

    private OverlayVisibility() {}

    /** The verdict for one frame. */
    public static final class Result {
        /** Whether the joystick overlay is shown this frame. */
        public final boolean show;

        /** Whether the overlay was hidden this frame and held keys must be released. */
        public final boolean releaseHeld;

        Result(boolean show, boolean releaseHeld) {
            this.show = show;
            this.releaseHeld = releaseHeld;
        }
    }

    /**
     * @param wasShown       whether the overlay was shown on the previous frame
     * @param joystickEnabled the preference
     * @param overGame       whether the game screen is what is being shown
     * @param controlsAllowed whether touch controls are allowed right now
     */
    public static Result update(boolean wasShown, boolean joystickEnabled, boolean overGame,
                                boolean controlsAllowed) {
        // All three conditions must hold; any one of them false hides the overlay.
        boolean show = joystickEnabled && overGame && controlsAllowed;
        // True only on the shown-to-hidden frame, so held keys are released once and not again
        // while the overlay stays hidden.
        boolean releaseHeld = wasShown && !show;
        return new Result(show, releaseHeld);
    }
}
