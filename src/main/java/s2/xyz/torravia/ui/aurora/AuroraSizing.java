package s2.xyz.torravia.ui.aurora;

/**
 * Offscreen-buffer sizing: the backbuffer divided by a divisor, then capped by total pixels.
 * <p>
 * Pure geometry with no GL calls, so it is covered by plain unit tests.
 */
public final class AuroraSizing {

    /** Pixel cap of the intro target at HIGH (960x540). */
    public static final int INTRO_MAX_PIXELS = 960 * 540;

    /** Pixel cap of the intro target at LOW (640x360). */
    public static final int INTRO_LOW_MAX_PIXELS = 640 * 360;

    /** Pixel cap of the edge target. */
    public static final int EDGE_MAX_PIXELS = 256 * 144;

    private static final int SNAP = 16;
    private static final int MIN_SIDE = 32;

    private AuroraSizing() { }

    /**
     * The target dimensions for a backbuffer {@code backW}x{@code backH}, {@code divisor} times
     * smaller, shrunk to stay within {@code maxPixels} while keeping the window's aspect. Sides snap
     * down to multiples of 16, with a minimum of 32; invalid input yields the minimum size.
     */
    public static int[] fit(int backW, int backH, int divisor, int maxPixels) {
        if (backW <= 0 || backH <= 0 || divisor <= 0 || maxPixels <= 0) {
            return new int[] {MIN_SIDE, MIN_SIDE};
        }
        double w = (double) backW / divisor;
        double h = (double) backH / divisor;
        // Scaling both sides by the square root of the ratio keeps the aspect. Example: 3840x2160
        // divided by 2 is 1920x1080, and k = 0.5 gives 960x540.
        if (w * h > maxPixels) {
            double k = Math.sqrt(maxPixels / (w * h));
            w *= k;
            h *= k;
        }
        return new int[] {snap(w), snap(h)};
    }

    private static int snap(double v) {
        // Example: 270.4 floors to 256, because sides snap down to multiples of 16; anything under
        // 32 becomes 32, so the result can exceed maxPixels for tiny caps.
        int n = (int) Math.floor(v / SNAP) * SNAP;
        return Math.max(MIN_SIDE, n);
    }
}
