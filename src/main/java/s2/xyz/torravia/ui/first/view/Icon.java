/*
 * Defines a fixed set of line icons as stroked polylines on a 24-unit grid, each paired with a
 * stroke width in the same units. Each path is a flat x,y float array built by static helpers:
 * circle() and roundRect() sample outlines into points, and closed() repeats the first point so
 * the outline ends where it began.
 */
package s2.xyz.torravia.ui.first.view;

import java.util.ArrayList;
import java.util.List;

public enum Icon {

    EXTERNAL(2.2f,
            path(14, 4, 20, 4, 20, 10),
            path(20, 4, 11, 13),
            path(18, 14, 18, 19, 17, 20, 5, 20, 4, 19, 4, 7, 5, 6, 10, 6)),

    CHEVRON_LEFT(2.0f, path(15, 18, 9, 12, 15, 6)),

    CHEVRON_DOWN(2.0f, path(6, 9, 12, 15, 18, 9)),

    SERVER(2.0f,
            closed(roundRect(3, 4, 18, 7, 2)),
            closed(roundRect(3, 13, 18, 7, 2)),
            path(7, 7.5f, 7, 7.5f),
            path(7, 16.5f, 7, 16.5f)),

    ALERT(2.0f,
            closed(circle(12, 12, 9)),
            path(12, 8, 12, 13),
            path(12, 16, 12, 16)),

    CHECK(2.6f, path(5, 12, 10, 17, 20, 7)),
    ;

    public static final float GRID = 24f;

    final List<float[]> paths;
    final float stroke;

    Icon(float stroke, float[]... paths) {
        this.stroke = stroke;
        List<float[]> list = new ArrayList<>();
        for (float[] p : paths) list.add(p);
        this.paths = list;
    }

    private static float[] path(float... points) {
        return points;
    }

    /**
     * Needs at least one x,y pair, since it reads indices 0 and 1.
     */
    private static float[] closed(float[] points) {
        float[] out = new float[points.length + 2];
        System.arraycopy(points, 0, out, 0, points.length);
        out[points.length] = points[0];
        out[points.length + 1] = points[1];
        return out;
    }

    /**
     * Samples 32 points at 11.25° steps, starting at (cx + r, cy); the final closing segment comes
     * only from closed().
     */
    private static float[] circle(float cx, float cy, float r) {
        int n = 32;
        float[] pts = new float[n * 2];
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            pts[i * 2] = (float) (cx + Math.cos(a) * r);
            pts[i * 2 + 1] = (float) (cy + Math.sin(a) * r);
        }
        return pts;
    }

    /**
     * Builds four 5-point quarter arcs (40 floats), ending at the top-left corner; straight sides
     * are the segments joining consecutive arcs. For SERVER's first box (3, 4, 18, 7, 2), the
     * first centre is (19, 6), so the outline starts at (19, 4).
     */
    private static float[] roundRect(float x, float y, float w, float h, float r) {
        int arc = 4;
        float[] pts = new float[(arc + 1) * 4 * 2];
        int k = 0;
        float[][] centres = {
                {x + w - r, y + r, -90},
                {x + w - r, y + h - r, 0},
                {x + r, y + h - r, 90},
                {x + r, y + r, 180},
        };
        for (float[] c : centres) {
            for (int i = 0; i <= arc; i++) {
                double a = Math.toRadians(c[2] + 90.0 * i / arc);
                pts[k++] = (float) (c[0] + Math.cos(a) * r);
                pts[k++] = (float) (c[1] + Math.sin(a) * r);
            }
        }
        return pts;
    }
}
