package s2.xyz.torravia.ui.first.view;

/**
 * CPU rasteriser for {@link Icon}: the minimum distance to the icon's polylines, turned into
 * coverage by a one-pixel-wide linear ramp across the stroke edge.
 */
public final class IconRaster {

    private IconRaster() {}

    /**
     * {@code size*size} alpha bytes (0 outside, 255 on the stroke), row-major from the top.
     */
    public static byte[] mask(Icon icon, int size) {
        byte[] out = new byte[size * size];
        // Grid units per pixel; at size 48 one pixel is 0.5 units.
        float unit = Icon.GRID / size;
        float half = icon.stroke / 2f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Sample at the pixel centre, not its corner.
                float gx = (x + 0.5f) * unit;
                float gy = (y + 0.5f) * unit;
                float best = Float.MAX_VALUE;
                for (float[] path : icon.paths) best = Math.min(best, distanceToPath(path, gx, gy));
                // 0.5px either side of the edge.
                float inside = (half - best) / unit + 0.5f;
                int value = Math.round(Math.max(0f, Math.min(1f, inside)) * 255f);
                out[y * size + x] = (byte) value;
            }
        }
        return out;
    }

    private static float distanceToPath(float[] p, float x, float y) {
        // A lone point is a dot: distance to that point.
        if (p.length == 2) return (float) Math.hypot(x - p[0], y - p[1]);
        float best = Float.MAX_VALUE;
        for (int i = 0; i + 3 < p.length; i += 2) {
            best = Math.min(best, distanceToSegment(p[i], p[i + 1], p[i + 2], p[i + 3], x, y));
        }
        return best;
    }

    private static float distanceToSegment(float x1, float y1, float x2, float y2, float x, float y) {
        float dx = x2 - x1, dy = y2 - y1;
        float len2 = dx * dx + dy * dy;
        // A zero-length segment would divide by zero, so it is measured from its start.
        float t = len2 == 0f ? 0f : ((x - x1) * dx + (y - y1) * dy) / len2;
        t = Math.max(0f, Math.min(1f, t));
        return (float) Math.hypot(x - (x1 + t * dx), y - (y1 + t * dy));
    }
}
