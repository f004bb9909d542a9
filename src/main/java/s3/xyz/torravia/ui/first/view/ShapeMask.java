package s3.xyz.torravia.ui.first.view;

/**
 * Anti-aliased rounded-rect alpha masks, optionally reduced to a ring.
 */
public final class ShapeMask {

    private ShapeMask() {}

    /** Mask side for corner radius {@code r}: {@code 2r+2}. */
    public static int side(int r) {
        // The mask has two corner radii plus a two-texel straight core; r = 8 gives a 18×18 mask.
        return 2 * r + 2;
    }

    /**
     * A {@code side(r) × side(r)} anti-aliased rounded-rect alpha mask (one byte
     * per texel, row-major). When {@code ring} &gt; 0 the inner shape inset by
     * {@code ring} is subtracted, leaving only the outline band.
     */
    public static byte[] alpha(int r, int ring) {
        final int size = side(r);
        final byte[] a = new byte[size * size];
        // The core spans [r, r+2], so a texel centre inside it is distance 0 from the shape on
        // that axis.
        final float core0 = r, core1 = r + 2f; // centre segment between the two corners

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Sampling at texel centres keeps the mask symmetric about its middle.
                float px = x + 0.5f;
                float py = y + 0.5f;
                // Distance from the centre segment: zero inside it, growing
                // outward so the corners become arcs.
                float dx = Math.max(Math.max(core0 - px, px - core1), 0f);
                float dy = Math.max(Math.max(core0 - py, py - core1), 0f);
                float d = (float) Math.hypot(dx, dy);

                // Coverage is r - d + 0.5 clamped to [0, 1]; the ring is the
                // outline minus the same formula inset by ring.
                float outlineAlpha = clamp01(r - d + 0.5f);
                float cov = outlineAlpha;
                if (ring > 0) {
                    float innerAlpha = clamp01(r - ring - d + 0.5f);
                    // Subtracting the inset coverage leaves a band about ring texels wide; a ring
                    // of r or more leaves the whole outline filled.
                    cov = clamp01(outlineAlpha - innerAlpha);
                }

                // The rounded value lies in 0..255; above 127 it wraps to a negative Java byte,
                // while the stored bits stay the unsigned alpha.
                a[y * size + x] = (byte) Math.round(cov * 255f);
            }
        }
        return a;
    }

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
