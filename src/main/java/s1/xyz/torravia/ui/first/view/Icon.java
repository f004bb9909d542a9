package s1.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A small set of vector icons (paths in a 24×24 grid), drawn as stroked polylines.
 * {@link IconRaster} turns a path list into a mask.
 */
public enum Icon {

    /** Opens an external page — square with a corner arrow. */
    EXTERNAL(2.2f,
            path(14, 4, 20, 4, 20, 10), path(20, 4, 11, 13),
            path(18, 14, 18, 19, 17, 20, 5, 20, 4, 19, 4, 7, 5, 6, 10, 6)),

    /** “Back”. */
    CHEVRON_LEFT(2f, path(15, 18, 9, 12, 15, 6)),

    /** Downward chevron. */
    CHEVRON_DOWN(2f, path(6, 9, 12, 15, 18, 9)),

    /** Server card icon — two stacked rack units. */
    SERVER(2f, closed(roundRect(3, 4, 18, 7, 2)), closed(roundRect(3, 13, 18, 7, 2)),
            path(7, 7.5f, 7, 7.5f), path(7, 16.5f, 7, 16.5f)),

    /** Warning mark — exclamation in a circle. */
    ALERT(2f, closed(circle(12, 12, 9)), path(12, 8, 12, 13), path(12, 16, 12, 16)),

    /** Check mark. */
    CHECK(2.6f, path(5, 12, 10, 17, 20, 7));

    /** The design grid all paths are authored against. */
    public static final float GRID = 24f;

    /** Stroke width in grid units. */
    final float stroke;

    /** Stroked polylines (point-to-point segments). */
    final List<float[]> paths;

    /**
     * Each vararg array is stored as given, not copied, so the path arrays are shared with the
     * factory helpers that built them.
     */
    Icon(float stroke, float[]... paths) {
        this.stroke = stroke;
        List<float[]> all = new ArrayList<>();
        for (float[] p : paths) all.add(p);
        this.paths = all;
    }

    /** Inline vertex list: x0,y0,x1,y1,…  */
    private static float[] path(float... points) {
        return points;
    }

    /** Append the first vertex so a polygon outline closes back to its start. */
    private static float[] closed(float[] points) {
        // Output is two floats longer: one extra vertex equal to the first, so the last segment
        // runs back to the start. Needs at least one vertex; an empty array would throw on index
        // 0.
        float[] out = new float[points.length + 2];
        System.arraycopy(points, 0, out, 0, points.length);
        // Repeating vertex 0 is what draws the closing edge; without it the rasteriser only
        // measures open segments.
        out[points.length] = points[0];
        out[points.length + 1] = points[1];
        return out;
    }

    /** 32-faceted circle outline centred at (cx,cy). */
    private static float[] circle(float cx, float cy, float r) {
        // 32 facets give 32 vertices, 64 floats, with vertex 0 at angle 0 (cx + r, cy). The circle
        // is open until wrapped in closed().
        int n = 32;
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            double a = Math.PI * 2 * i / n;
            pts[i * 2] = (float) (cx + Math.cos(a) * r);
            pts[i * 2 + 1] = (float) (cy + Math.sin(a) * r);
        }
        return pts;
    }

    /** Faceted rounded-rectangle outline. */
    private static float[] roundRect(float x, float y, float w, float h, float r) {
        int arc = 4;
        // Each of the 4 corners gets arc + 1 = 5 vertices, so 4 × 5 × 2 = 40 floats; the loop
        // below fills exactly that many.
        float[] pts = new float[(arc + 1) * 4 * 2];
        int k = 0;
        // Corner centres run top-right, bottom-right, bottom-left, top-left, each with its start
        // angle in degrees. Each corner sweeps 90°, so the corners join into one continuous
        // outline.
        float[][] centres = {
                {x + w - r, y + r, -90}, {x + w - r, y + h - r, 0},
                {x + r, y + h - r, 90}, {x + r, y + r, 180},
        };
        for (float[] c : centres)
            for (int i = 0; i <= arc; i++) {
                // With arc = 4 the steps are 0°, 22.5°, 45°, 67.5° and 90° past the corner's start
                // angle. The last point of one corner and the first point of the next lie on the
                // same straight side.
                double a = Math.toRadians(c[2] + 90.0 * i / arc);
                pts[k++] = (float) (c[0] + Math.cos(a) * r);
                pts[k++] = (float) (c[1] + Math.sin(a) * r);
            }
        return pts;
    }
}
