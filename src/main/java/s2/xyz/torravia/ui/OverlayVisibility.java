package s2.xyz.torravia.ui;

/**
 * Pure state reconciliation for the joystick overlay.
 *
 * {@link Result#releaseHeld} asks the owner to release the held
 * virtual-joystick keys when the overlay ceases to be displayed, so hiding
 * the overlay never leaves a D-pad direction latched.
 *
 * No MIDP or j2se imports.
 */
public final class OverlayVisibility {

    private OverlayVisibility() {}

    public static final class Result {
        public final boolean show;
        public final boolean releaseHeld;

        Result(boolean show, boolean releaseHeld) {
            this.show = show;
            this.releaseHeld = releaseHeld;
        }
    }

    /**
     * @param wasShown          current overlay flag before this tick
     * @param joystickEnabled   player setting
     * @param overGame          foreground is the game view
     * @param controlsAllowed   whether on-screen controls are currently permitted
     */
    public static Result update(boolean wasShown,
                                boolean joystickEnabled,
                                boolean overGame,
                                boolean controlsAllowed) {
        // Any one false input hides the overlay; there is no hysteresis, so show follows the
        // inputs on every tick.
        boolean show = joystickEnabled && overGame && controlsAllowed;
        // True only on a shown-to-hidden edge, so held keys are released once, not on every hidden
        // tick.
        boolean releaseHeld = wasShown && !show;
        return new Result(show, releaseHeld);
    }
}
