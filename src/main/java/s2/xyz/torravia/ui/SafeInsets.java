package s2.xyz.torravia.ui;

/**
 * World-space padding derived from safe-area insets in device px.
 *
 * Invariant: 0 inset => 0 world padding.
 * No MIDP imports.
 */
final class SafeInsets {

    private SafeInsets() {}

    /** Convert an inset in device px to world units; 0/invalid scale => 0. */
    static float toWorld(int insetPx, float pxPerWorld) {
        // Negative insets clamp to 0, and a zero or negative scale returns 0 instead of dividing.
        if (insetPx <= 0 || pxPerWorld <= 0f) return 0f;
        return insetPx / pxPerWorld;
    }
}
