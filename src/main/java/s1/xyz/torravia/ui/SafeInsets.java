package s1.xyz.torravia.ui;

/**
 * Converts a safe inset measured in screen pixels to world units.
 */
final class SafeInsets {
    private SafeInsets() {}

    /**
     * @param insetPx   a measured side inset in screen pixels
     * @param pxPerWorld screen pixels per world unit; &lt;=0 degrades to 0
     * @return the equivalent world-unit inset, 0 when there is no inset or the ratio is unknown
     */
    static float toWorld(int insetPx, float pxPerWorld) {
        // A zero or negative ratio would divide to infinity or flip the sign, so it yields 0
        // instead.
        if (insetPx <= 0 || pxPerWorld <= 0f) {
            return 0f;
        }
        // For example, 48 px at 2.0 px per unit gives 24.0 units.
        return insetPx / pxPerWorld;
    }
}
