package s2.xyz.torravia.gdx;

/**
 * The eight MIDP sprite transforms ({@code TRANS_*}) and the mapping from destination pixels back to
 * source coordinates of the region.
 */
public final class SpriteTransform {

    public static final int NONE = 0;
    public static final int MIRROR_ROT180 = 1;
    public static final int MIRROR = 2;
    public static final int ROT180 = 3;
    public static final int MIRROR_ROT270 = 4;
    public static final int ROT90 = 5;
    public static final int ROT270 = 6;
    public static final int MIRROR_ROT90 = 7;

    private SpriteTransform() {
    }

    /** True when the transform swaps the region's width and height (the transforms with a 90° component). */
    public static boolean swapsAxes(int transform) {
        // Bit 2 is set for values 4 through 7: MIRROR_ROT270, ROT90, ROT270 and MIRROR_ROT90.
        return (transform & 4) != 0;
    }

    /**
     * Map a destination point {@code (dx, dy)} to source coordinates in the region of size {@code w × h},
     * matching MIDP's {@code TRANS_*} (ROT90 = {@code (x, y) -> (y, h - x)}). Output in {@code out}
     * (caller-owned, zero-GC).
     */
    public static void sourcePoint(int transform, int w, int h, float dx, float dy, float[] out) {
        // Unknown transform values fall back to the identity mapping.
        float sx, sy;
        switch (transform) {
            case MIRROR:
                sx = w - dx;
                sy = dy;
                break;
            case ROT180:
                sx = w - dx;
                sy = h - dy;
                break;
            case MIRROR_ROT180:
                sx = dx;
                sy = h - dy;
                break;
            case MIRROR_ROT270:
                sx = dy;
                sy = dx;
                break;
            case ROT90:
                sx = dy;
                sy = h - dx;
                break;
            case ROT270:
                sx = w - dy;
                sy = dx;
                break;
            case MIRROR_ROT90:
                sx = w - dy;
                sy = h - dx;
                break;
            default: /* NONE */
                sx = dx;
                sy = dy;
                break;
        }
        out[0] = sx;
        out[1] = sy;
    }

    /** Source pixel for destination pixel {@code (dx,dy)}: {@link #sourcePoint} of the pixel center,
     *  floored. Output in {@code out}; {@code scratch} is a caller-owned two-element buffer (zero-GC). */
    public static void sourcePixel(int transform, int w, int h, int dx, int dy, int[] out, float[] scratch) {
        // Pixel centers are sampled so that flips do not land on the edge. With w=4 under MIRROR,
        // dx=0 gives 4 - 0.5 = 3.5, which floors to 3 and stays inside 0..3.
        sourcePoint(transform, w, h, dx + 0.5f, dy + 0.5f, scratch);
        out[0] = (int) Math.floor(scratch[0]);
        out[1] = (int) Math.floor(scratch[1]);
    }
}
