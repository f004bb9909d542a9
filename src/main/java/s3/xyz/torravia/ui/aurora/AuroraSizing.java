package s3.xyz.torravia.ui.aurora;

/**
 * Sizes the aurora's internal render targets from the backbuffer:
 *
 * <ul>
 *   <li>{@code divisor} shrinks the backbuffer's width and height;</li>
 *   <li>{@code maxPixels} then bounds the area, with a uniform scale so the aspect is preserved;</li>
 *   <li>both sides are snapped down to multiples of 16, with at least 32 pixels each.</li>
 * </ul>
 */
public final class AuroraSizing {

    /** The high profile's intro ceiling. */
    public static final int INTRO_MAX_PIXELS = 720 * 720;
    /** The low profile's intro ceiling. */
    public static final int INTRO_LOW_MAX_PIXELS = 480 * 480;
    /** The edge pass's ceiling. */
    public static final int EDGE_MAX_PIXELS = 36_864;

    private static final int SNAP = 16;
    private static final int MIN_SIDE = 32;

    private AuroraSizing() {
    }

    /**
     * The internal surface for a backbuffer. Aspect is preserved when the area budget binds, and both
     * sides are held to at least 32 pixels. Invalid input yields the minimum size.
     */
    public static int[] fit(int backW, int backH, int divisor, int maxPixels) {
        if (backW <= 0 || backH <= 0 || divisor <= 0 || maxPixels <= 0) {
            // Any non-positive input, divisor zero included, gives 32 by 32 rather than dividing
            // by zero.
            return new int[] {MIN_SIDE, MIN_SIDE};
        }
        double w = backW / (double) divisor;
        double h = backH / (double) divisor;
        if (w * h > maxPixels) {
            // Scaling both sides by the square root of the ratio keeps the aspect. For 1920x1080
            // at divisor 2 the 960x540 area is over 720x720, so k is about 1.0, giving 960x540; at
            // divisor 3, 640x360 is below 480x480 and passes.
            double k = Math.sqrt(maxPixels / (w * h));
            w *= k;
            h *= k;
        }
        return new int[] {snap(w), snap(h)};
    }

    private static int snap(double v) {
        // Snapping only rounds down, so the result can be below the budget but never above it,
        // except where the 32 minimum lifts it.
        int n = (int) Math.floor(v / SNAP) * SNAP;
        return Math.max(MIN_SIDE, n);
    }
}
