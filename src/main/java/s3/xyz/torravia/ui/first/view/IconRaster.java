package s3.xyz.torravia.ui.first.view;

/**
 * Rasterises a {@link Icon} into a single-channel mask (0 → 255), anti-aliased by sampling
 * the stroke's distance function.
 */
public final class IconRaster {
    private IconRaster() {
    }

    /**
     * The icon rendered at {@code size} pixels square, one byte per pixel.
     *
     * @param icon the icon
     * @param size the output side length in pixels
     * @return {@code size * size} bytes, row-major, 255 where the stroke covers the pixel
     */
    public static byte[] mask(Icon icon, int size) {
        byte[] out = new byte[size * size];
        // Icon units per pixel. At size 48 this is 0.5, so a 2.0 stroke spans 4 pixels. A size of
        // zero gives an empty mask, because the loops never run.
        float scale = Icon.GRID / size;
        float half = icon.stroke / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Sample the pixel's centre in icon units.
                float px = (x + 0.5f) * scale;
                float py = (y + 0.5f) * scale;
                float nearest = Float.MAX_VALUE;
                for (float[] points : icon.paths) {
                    nearest = Math.min(nearest, distanceToPath(points, px, py));
                }
                // One pixel of analytic anti-aliasing across the stroke edge.
                float coverage = (half - nearest) / scale + 0.5f;
                coverage = Math.max(0f, Math.min(1f, coverage));
                // Values above 127 wrap to negative in a Java byte, so readers must mask the value
                // with 0xFF.
                out[y * size + x] = (byte) Math.round(coverage * 255f);
            }
        }
        return out;
    }

    /** The distance from {@code (px, py)} to the polyline {@code points}. */
    private static float distanceToPath(float[] points, float px, float py) {
        // The lone-point case has to come before the loop, because with only one point the loop
        // would never run and the distance would stay at MAX_VALUE.
        if (points.length == 2) {
            // A single point is a round-capped dot.
            return (float) Math.hypot(px - points[0], py - points[1]);
        }
        float best = Float.MAX_VALUE;
        for (int i = 0; i + 3 < points.length; i += 2) {
            best = Math.min(best,
                    distanceToSegment(points[i], points[i + 1], points[i + 2], points[i + 3], px, py));
        }
        return best;
    }

    private static float distanceToSegment(float x1, float y1, float x2, float y2, float px, float py) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float lengthSq = dx * dx + dy * dy;
        // A zero-length segment collapses to its start point and avoids dividing by zero. This is
        // how paths like (7, 7.5, 7, 7.5) become dots.
        float t = lengthSq == 0f ? 0f : ((px - x1) * dx + (py - y1) * dy) / lengthSq;
        t = Math.max(0f, Math.min(1f, t));
        return (float) Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
    }
}
