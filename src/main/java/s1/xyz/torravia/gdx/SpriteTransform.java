package s1.xyz.torravia.gdx;

/**
 * The eight sprite transforms and the mapping from a destination point back
 * to the source point it shows. Bit 2 of a transform means the source axes
 * are swapped.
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

    private SpriteTransform() { }

    public static boolean swapsAxes(int transform) {
        // Transforms 4-7 swap width and height, so a 10x20 source draws as 20x10.
        return (transform & 4) != 0;
    }

    /**
     * The source point under a destination point, for a source of size
     * {@code w} x {@code h}; the result goes to {@code out[0]} and
     * {@code out[1]}.
     */
    public static void sourcePoint(int transform, int w, int h,
                                   float x, float y, float[] out) {
        float u, v;
        switch (transform) {
        case ROT180:
            u = w - x;
            v = h - y;
            break;
        case MIRROR:
            u = w - x;
            v = y;
            break;
        case MIRROR_ROT180:
            u = x;
            v = h - y;
            break;
        case ROT270:
            // With swapped axes x runs along the source height, and y along the source width.
            u = w - y;
            v = x;
            break;
        case ROT90:
            u = y;
            v = h - x;
            break;
        case MIRROR_ROT90:
            u = w - y;
            v = h - x;
            break;
        case MIRROR_ROT270:
            u = y;
            v = x;
            break;
        default:
            u = x;
            v = y;
        }
        out[0] = u;
        out[1] = v;
    }

    /**
     * The source pixel under a destination pixel, sampled at the pixel's
     * center (+0.5) and floored. {@code scratch} needs room for two floats.
     */
    public static void sourcePixel(int transform, int w, int h, int dx, int dy,
                                   int[] out, float[] scratch) {
        float[] p = scratch;
        // Sampling the center keeps edges exact: with w = 4 and ROT180, dx = 0 gives 4 - 0.5 =
        // 3.5, which floors to 3, the last column.
        sourcePoint(transform, w, h, dx + 0.5f, dy + 0.5f, p);
        // Floor rather than a cast, so a negative coordinate rounds down and does not go toward
        // zero.
        out[0] = (int) Math.floor(p[0]);
        out[1] = (int) Math.floor(p[1]);
    }
}
