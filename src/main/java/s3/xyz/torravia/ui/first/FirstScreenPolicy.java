package s3.xyz.torravia.ui.first;

/**
 * Decides whether a native screen covers the client's current first screen.
 */
public final class FirstScreenPolicy {

    private FirstScreenPolicy() {}

    /** Whether a native screen should cover the client's screen in this state. */
    public static boolean covers(FirstScreenMode mode, FirstScreenState state, boolean classicFormShowing) {
        // A classic form already on screen always wins, and a missing mode or state never covers.
        if (mode == null || state == null || classicFormShowing) return false;
        if (!mode.hasNativeScreen(state.kind)) return false;
        // A dialog that is up, not waiting and without text is left to the client.
        if (state.dialogUp && !state.dialogWaiting && state.dialogText == null) return false;
        return true;
    }
}
