package s1.xyz.torravia.ui.first.view;

/**
 * Coverage masks for rounded shapes, generated in Java.
 */
public final class ShapeMask {

    private ShapeMask() {
    }

    /** Edge length of the square mask for {@code radius}. */
    public static int side(int radius) {
        // A radius of r gives a side of 2r + 2, e.g. 10 gives a 22×22 mask with a 2px straight
        // core.
        return 2 * radius + 2;
    }

    /**
     * Alpha bytes (row-major) for a rounded rect with corner {@code radius} and a
     * border of {@code ring} px (0 = solid fill), edged with half-pixel anti-aliasing.
     */
    public static byte[] alpha(int radius, int ring) {
        int side = side(radius);
        byte[] out = new byte[side * side];
        final float r = radius;
        // The straight span between the corner arcs, in mask coordinates.
        float core0 = r;
        float core1 = r + 2f;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                float px = x + 0.5f;
                float py = y + 0.5f;
                // Distance from the pixel centre to the core square, zero inside it, so corners
                // round and edges stay straight.
                float dx = Math.max(Math.max(core0 - px, px - core1), 0f);
                float dy = Math.max(Math.max(core0 - py, py - core1), 0f);
                float dist = (float) Math.hypot(dx, dy);
                // Adding 0.5 gives a one-pixel ramp centred on the edge, e.g. a distance exactly r
                // yields half coverage.
                float outer = clamp01(r - dist + 0.5f);
                float value = outer;
                if (ring > 0) {
                    // A ring subtracts the coverage of a shape shrunk by ring pixels, leaving an
                    // anti-aliased border.
                    float inner = clamp01(r - ring - dist + 0.5f);
                    value = clamp01(outer - inner);
                }
                out[y * side + x] = (byte) Math.round(value * 255f);
            }
        }
        return out;
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
