/*
 * Repacks a grid of frames laid out edge to edge into a larger image. Each frame there is
 * surrounded by a gutter of its own edge pixels, so that filtering at a frame's border samples
 * copies of that frame rather than its neighbour. `cellRect` gives a frame's position inside the
 * repacked image. `withGutters` uses it to place each frame, and callers use it to cut regions, so
 * the two always agree.
 */
package s1.xyz.torravia.ui.hud;

import com.badlogic.gdx.graphics.Pixmap;

public final class HudAtlasRepack {

    private HudAtlasRepack() {
    }

    /**
     * A frame's rectangle in the repacked image, measured in pixels from the image's top-left
     * corner.
     */
    public static final class CellRect {

        public final int x;
        public final int y;
        public final int w;
        public final int h;

        CellRect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }

    /**
     * Each column takes the frame width plus a gutter on both sides. For example, 4 columns of 32
     * px with a gutter of 4 give 160 px.
     */
    public static int packedWidth(int cols, int frameW, int gutter) {
        return cols * (frameW + 2 * gutter);
    }

    public static int packedHeight(int rows, int frameH, int gutter) {
        return rows * (frameH + 2 * gutter);
    }

    /**
     * Cells are numbered row-major. For example, cell 5 with 4 columns, 32x16 frames and a gutter
     * of 4 is at column 1, row 1, so x = 1·40 + 4 = 44 and y = 1·24 + 4 = 28.
     */
    public static CellRect cellRect(int cell, int cols, int frameW, int frameH, int gutter) {
        int col = cell % cols;
        int row = cell / cols;
        int x = col * (frameW + 2 * gutter) + gutter;
        int y = row * (frameH + 2 * gutter) + gutter;
        return new CellRect(x, y, frameW, frameH);
    }

    public static Pixmap withGutters(Pixmap source, int rows, int cols, int frameW, int frameH, int gutter) {
        Pixmap packed = new Pixmap(packedWidth(cols, frameW, gutter), packedHeight(rows, frameH, gutter),
                Pixmap.Format.RGBA8888);
        // With blending off, source pixels and their alpha are copied exactly instead of being
        // mixed with the blank target.
        packed.setBlending(Pixmap.Blending.None);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int cell = row * cols + col;
                CellRect r = cellRect(cell, cols, frameW, frameH, gutter);
                // In the source, frames sit edge to edge with no spacing.
                int srcX = col * frameW;
                int srcY = row * frameH;
                packed.drawPixmap(source, srcX, srcY, frameW, frameH, r.x, r.y, frameW, frameH);
                if (gutter > 0) {
                    extrudeEdges(packed, source, srcX, srcY, frameW, frameH, r.x, r.y, gutter);
                }
            }
        }
        return packed;
    }

    /**
     * Repeats the cell's outermost columns into the side gutters, then the widened
     * top and bottom rows into the upper and lower gutters.
     */
    private static void extrudeEdges(Pixmap dst, Pixmap src, int srcX, int srcY, int w, int h, int dstX,
            int dstY, int gutter) {
        // Copies the first and last columns of the frame outward, one gutter column at a time.
        for (int g = 1; g <= gutter; g++) {
            dst.drawPixmap(src, srcX, srcY, 1, h, dstX - g, dstY, 1, h);
            dst.drawPixmap(src, srcX + w - 1, srcY, 1, h, dstX + w - 1 + g, dstY, 1, h);
        }
        int fullW = w + 2 * gutter;
        // Copies rows from `dst` itself after the side gutters are filled. This widens the top and
        // bottom rows across the gutters, so the corner gutters get the frame's corner pixels.
        for (int g = 1; g <= gutter; g++) {
            dst.drawPixmap(dst, dstX - gutter, dstY, fullW, 1, dstX - gutter, dstY - g, fullW, 1);
            dst.drawPixmap(dst, dstX - gutter, dstY + h - 1, fullW, 1, dstX - gutter, dstY + h - 1 + g, fullW, 1);
        }
    }
}
