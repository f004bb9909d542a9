package s3.xyz.torravia.gdx;

/**
 * The eight axis-aligned orientations (the dihedral group of the square) as
 * pixel lookups.
 *
 * <p>{@link #sourcePoint} maps a DESTINATION pixel back to a SOURCE sample, so
 * each destination pixel is read independently.
 *
 * <p>A quarter turn changes the shape of a non-square image, so the
 * destination needs {@code [swapsAxes] ? h : w} columns and
 * {@code [swapsAxes] ? w : h} rows.
 */
public final class SpriteTransform {

    private SpriteTransform() {}

    public static final int NONE         = 0;
    public static final int MIRROR_ROT180 = 1;
    public static final int MIRROR       = 2;
    public static final int ROT180       = 3;
    public static final int MIRROR_ROT270 = 4;
    public static final int ROT90        = 5;
    public static final int ROT270       = 6;
    public static final int MIRROR_ROT90 = 7;

    /** True for the four transforms that exchange width and height. */
    public static boolean swapsAxes(int transform) {
        // MIRROR_ROT270 is 4, and bit 2 is set exactly for transforms 4 to 7, the quarter turns.
        return (transform & MIRROR_ROT270) != 0;
    }

    /** Writes the source point feeding destination point (x, y) into
     *  {@code out}. Source sized w x h, result {u, v}. */
    public static void sourcePoint(int transform, int w, int h, float x, float y, float[] out) {
        float u;
        float v;
        switch (transform) {
            case MIRROR:         u = w - x; v = y; break;
            case ROT180:         u = w - x; v = h - y; break;
            case MIRROR_ROT180:  u = x; v = h - y; break;
            // Coordinates are continuous: the pixel centre x + 0.5 on a width w maps to w - x -
            // 0.5, staying inside [0, w).
            case ROT90:          u = y; v = h - x; break;
            case MIRROR_ROT90:   u = w - y; v = h - x; break;
            case MIRROR_ROT270:  u = y; v = x; break;
            case ROT270:         u = w - y; v = x; break;
            default:             u = x; v = y; break; // NONE
        }
        out[0] = u;
        out[1] = v;
    }

    /** Samples the source behind destination pixel (dx, dy), nearest-neighbour,
     *  writing the source texel coordinates into {@code out}. */
    public static void sourcePixel(int transform, int w, int h, int dx, int dy, int[] out, float[] scratch) {
        float[] p = scratch;
        // Sampling at the pixel centre avoids edge cases at w - x; example: w = 4, MIRROR, dx = 0
        // gives 3.5, floor 3.
        sourcePoint(transform, w, h, dx + 0.5f, dy + 0.5f, p);
        // Floor rather than a cast keeps the result correct if a point lands slightly negative.
        out[0] = (int) Math.floor(p[0]);
        out[1] = (int) Math.floor(p[1]);
    }
}
