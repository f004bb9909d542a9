package s3.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain-line icons the app uses, drawn as 24-unit paths. Each is a list of polylines
 * plus a stroke width; {@link IconRaster} turns one into a pixel mask.
 */
public enum Icon {

    /** An arrow leaving a box. */
    EXTERNAL(2.2f,
            path(14, 4, 20, 4, 20, 10),
            path(20, 4, 11, 13),
            path(18, 14, 18, 19, 17, 20, 5, 20, 4, 19, 4, 7, 5, 6, 10, 6)),

    /** Back buttons. */
    CHEVRON_LEFT(2.0f, path(15, 18, 9, 12, 15, 6)),

    /** A downward chevron. */
    CHEVRON_DOWN(2.0f, path(6, 9, 12, 15, 18, 9)),

    /** Two stacked rounded boxes, each with a status dot. */
    SERVER(2.0f, closed(roundRect(3, 4, 18, 7, 2)), closed(roundRect(3, 13, 18, 7, 2)),
            path(7, 7.5f, 7, 7.5f), path(7, 16.5f, 7, 16.5f)),

    /** A circled exclamation mark. */
    ALERT(2.0f, closed(circle(12, 12, 9)), path(12, 8, 12, 13), path(12, 16, 12, 16)),

    /** A tick mark. */
    CHECK(2.6f, path(5, 12, 10, 17, 20, 7));

    /** The 24-unit grid every path below is expressed in. */
    public static final float GRID = 24f;

    /**
     * Each entry is a flat x,y list in grid units; a two-value entry is a single point that the
     * raster draws as a round dot.
     */
    final List<float[]> paths;
    final float stroke;

    Icon(float stroke, float[]... paths) {
        this.stroke = stroke;
        List<float[]> list = new ArrayList<>();
        for (float[] p : paths) list.add(p);
        this.paths = list;
    }

    /**
     * Returns the varargs array itself, so each literal path becomes one polyline with no copy.
     */
    private static float[] path(float... xy) {
        return xy;
    }

    /** {@code points} with the first point repeated at the end, so the stroke draws as a
     * ring rather than a path with two ends. */
    private static float[] closed(float[] points) {
        // The first point is repeated, so the last segment joins back to the start. A 32-point
        // circle becomes 66 values.
        float[] ring = new float[points.length + 2];
        System.arraycopy(points, 0, ring, 0, points.length);
        ring[points.length] = points[0];
        ring[points.length + 1] = points[1];
        return ring;
    }

    /**
     * The circle is approximated by 32 chords, and the first point is not repeated here, so pass
     * the result to closed() to draw a ring.
     */
    private static float[] circle(float cx, float cy, float r) {
        int steps = 32;
        float[] points = new float[steps * 2];
        for (int i = 0; i < steps; i++) {
            double angle = Math.PI * 2.0 * i / steps;
            points[i * 2] = (float) (cx + Math.cos(angle) * r);
            points[i * 2 + 1] = (float) (cy + Math.sin(angle) * r);
        }
        return points;
    }

    private static float[] roundRect(float x, float y, float w, float h, float r) {
        // Each corner takes 5 points across 90 degrees (0, 22.5, 45, 67.5, 90), so the straight
        // sides come from the gaps between corners. That gives 40 values in all.
        int arc = 4;
        float[] points = new float[(arc + 1) * 4 * 2];
        int out = 0;
        // Four corner arcs, starting at the top-right and walking clockwise.
        float[][] corners = {
                {x + w - r, y + r, -90},     // top-right
                {x + w - r, y + h - r, 0},   // bottom-right
                {x + r, y + h - r, 90},      // bottom-left
                {x + r, y + r, 180},         // top-left
        };
        for (float[] corner : corners) {
            for (int i = 0; i <= arc; i++) {
                // In y-down coordinates, angles of -90 to 0 sweep the top-right corner. Each
                // corner starts where the previous one ended, so the outline runs clockwise
                // without crossing.
                double angle = Math.toRadians(corner[2] + 90.0 * i / arc);
                points[out++] = (float) (corner[0] + Math.cos(angle) * r);
                points[out++] = (float) (corner[1] + Math.sin(angle) * r);
            }
        }
        return points;
    }
}
