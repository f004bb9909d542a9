package s1.xyz.torravia.ui.first.view;

/**
 * Rasterises an {@link Icon} (vector strokes on the 24×24 grid) into an alpha
 * mask. Pure Java.
 */
public final class IconRaster {

    private IconRaster() {}

    /**
     * Rasterise {@code icon} into a {@code px}×{@code px} alpha mask
     * (row-major) by measuring each texel's distance to the
     * icon's strokes, with ~1px anti-aliased edges.
     */
    public static byte[] mask(Icon icon, int px) {
        // One byte per texel, row-major; a px of 0 yields an empty array.
        byte[] out = new byte[px * px];
        // Grid units per texel. For example, px = 48 gives 0.5, so texel (0, 0) samples grid point
        // (0.25, 0.25).
        float unit = Icon.GRID / px;
        float half = icon.stroke / 2f;
        for (int y = 0; y < px; y++) {
            for (int x = 0; x < px; x++) {
                float gx = (x + 0.5f) * unit;
                float gy = (y + 0.5f) * unit;
                float best = Float.MAX_VALUE;
                for (float[] path : icon.paths) {
                    best = Math.min(best, distanceToPath(path, gx, gy));
                }
                // The full-coverage edge sits half a texel inside the stroke and zero sits half a
                // texel outside, so the edge ramps over one texel. At a distance equal to half the
                // stroke, inside = 0.5, which gives alpha 128.
                float inside = (half - best) / unit + 0.5f;     // 1px AA band
                int value = Math.round(Math.max(0f, Math.min(1f, inside)) * 255f);
                // Values above 127 wrap to negative bytes; read them back as unsigned.
                out[y * px + x] = (byte) value;
            }
        }
        return out;
    }

    private static float distanceToPath(float[] p, float x, float y) {
        // A single vertex is a dot, so the distance is to that point. Zero-length two-vertex paths
        // such as (12, 16, 12, 16) reach the same result through distanceToSegment.
        if (p.length == 2) return (float) Math.hypot(x - p[0], y - p[1]);
        float best = Float.MAX_VALUE;
        // Walks consecutive vertex pairs. A trailing odd float is ignored, and an empty path
        // returns Float.MAX_VALUE, so it draws nothing.
        for (int i = 0; i + 3 < p.length; i += 2) {
            best = Math.min(best, distanceToSegment(p[i], p[i + 1], p[i + 2], p[i + 3], x, y));
        }
        return best;
    }

    private static float distanceToSegment(float x1, float y1, float x2, float y2, float x, float y) {
        float dx = x2 - x1, dy = y2 - y1;
        float len2 = dx * dx + dy * dy;
        // A degenerate segment, where len2 is 0, falls back to t = 0: the distance to its single
        // point, with no divide by zero.
        float t = len2 == 0f ? 0f : ((x - x1) * dx + (y - y1) * dy) / len2;
        // Clamping t keeps the nearest point on the segment itself, which gives round caps at both
        // ends.
        t = Math.max(0f, Math.min(1f, t));
        return (float) Math.hypot(x - (x1 + t * dx), y - (y1 + t * dy));
    }
}
