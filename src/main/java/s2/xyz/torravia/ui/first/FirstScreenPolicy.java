package s2.xyz.torravia.ui.first;

/**
 * Whether the local UI should front the client's current screen.
 *
 * Not while a form is already showing, not on a screen the mode leaves to the client, and not over
 * a dialog that has no text and is not a wait message.
 */
public final class FirstScreenPolicy {

    private FirstScreenPolicy() {
    }

    public static boolean covers(FirstScreenMode mode, FirstScreenState s, boolean nativeShowing) {
        if (mode == null || s == null || nativeShowing) {
            return false;
        }
        if (!mode.hasNativeScreen(s.kind)) {
            return false;
        }
        // A dialog that is up is covered only if it is a wait message or has text the flow can
        // read and dismiss; a bare dialog is left to the client.
        return !s.dialogUp || s.dialogWaiting || s.dialogText != null;
    }
}
