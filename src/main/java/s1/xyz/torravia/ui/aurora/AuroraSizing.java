package s1.xyz.torravia.ui.aurora;

/**
 * Sizes the small aurora render passes: they render small and
 * the GPU upscales them.
 *
 * The sizes snap down to multiples of sixteen so a resize does
 * not reallocate a render target on every pixel of it.
 */
public final class AuroraSizing {

    /** Pixel cap of the intro pass at the high profile. */
    public static final int INTRO_MAX_PIXELS = 518400;

    /** About 0.23 megapixel at the fallback profile. */
    public static final int INTRO_LOW_MAX_PIXELS = 230400;

    /** Pixel cap of the edge pass at every profile. */
    public static final int EDGE_MAX_PIXELS = 36864;

    /**
     * For example, fit(1920, 1080, 2, 518400) gives 960×540 with no cap (exactly 518400), snapped
     * to 960×528.
     */
    private static final int SNAP = 16;
    private static final int MIN_SIDE = 32;

    private AuroraSizing() {
    }

    /**
     * A render-target size for a back buffer of backW x backH,
     * scaled to back/divisor and capped at maxPixels of surface.
     */
    public static int[] fit(int backW, int backH, int divisor, int maxPixels) {
        if (backW <= 0 || backH <= 0 || divisor <= 0 || maxPixels <= 0) {
            // Any zero or negative input gives the minimum 32×32, so callers never get an empty
            // target.
            return new int[] {MIN_SIDE, MIN_SIDE};
        }
        double w = backW / (double) divisor;
        double h = backH / (double) divisor;
        double surface = w * h;
        if (surface > maxPixels) {
            // Scales both sides by the same factor, keeping the aspect ratio while bringing the
            // area down to maxPixels.
            double scale = Math.sqrt(maxPixels / surface);
            w *= scale;
            h *= scale;
        }
        return new int[] {snap(w), snap(h)};
    }

    private static int snap(double v) {
        int snapped = (int) Math.floor(v / SNAP) * SNAP;
        // Snapping only rounds down, so the cap still holds except where the 32-pixel minimum
        // lifts a side.
        return Math.max(MIN_SIDE, snapped);
    }
}
