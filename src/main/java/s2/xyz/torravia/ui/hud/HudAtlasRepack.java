package s2.xyz.torravia.ui.hud;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Atlas repacking for the runtime HUD layer — the grid-atlas geometry used by
 * {@link HudAtlas} for upload and region lookup.
 *
 * <p>Each grid cell is copied into a larger repacked sheet with a replicated
 * border ("gutter", a.k.a. extrusion) so that texture filtering, including
 * mipmap sampling, does not bleed an adjacent frame into a cell.
 */
public final class HudAtlasRepack {

    private HudAtlasRepack() {}

    /** Absolute texel rectangle of one cell in the repacked sheet. */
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

    /** @return width of the repacked sheet holding {@code cols} cells + gutters */
    public static int packedWidth(int cols, int frameW, int gutter) {
        // Each cell takes a gutter on both sides; e.g. 4 cols of 32 px with gutter 4 is 4 * 40 =
        // 160 px.
        return cols * (frameW + 2 * gutter);
    }

    /** @return height of the repacked sheet holding {@code rows} cells + gutters */
    public static int packedHeight(int rows, int frameH, int gutter) {
        return rows * (frameH + 2 * gutter);
    }

    /**
     * Returns the absolute rect of 0-indexed cell {@code cell} (row-major) inside the
     * repacked sheet — frame dimensions, excluding gutters; extruded gutter texels live
     * just outside the rect.
     */
    public static CellRect cellRect(int cell, int cols, int frameW, int frameH, int gutter) {
        int col = cell % cols;
        int row = cell / cols;
        // The frame starts one gutter into its slot; e.g. cell 5 with 4 cols, 32x32 frames and
        // gutter 4 sits at (44, 44).
        int x = col * (frameW + 2 * gutter) + gutter;
        int y = row * (frameH + 2 * gutter) + gutter;
        return new CellRect(x, y, frameW, frameH);
    }

    /**
     * Repacks {@code source} into a {@code (cols, rows)} grid with
     * {@code gutter}-texel replicated borders around every cell.
     *
     * <p>Uses {@link Pixmap.Blending#None}, so texels are copied unchanged.
     *
     * @param source source pixmap (grid layout, top-left)
     * @param rows grid rows
     * @param cols grid columns
     * @param frameW cell width in pixels
     * @param frameH cell height in pixels
     * @param gutter replicated border width per side, in pixels
     * @return the repacked sheet
     */
    public static Pixmap withGutters(
            Pixmap source, int rows, int cols, int frameW, int frameH, int gutter) {
        Pixmap packed = new Pixmap(
                packedWidth(cols, frameW, gutter),
                packedHeight(rows, frameH, gutter),
                Pixmap.Format.RGBA8888);
        packed.setBlending(Pixmap.Blending.None);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int cell = row * cols + col;
                CellRect r = cellRect(cell, cols, frameW, frameH, gutter);
                // The source is read as a plain grid with no spacing between frames.
                int srcX = col * frameW;
                int srcY = row * frameH;
                // Texel-for-texel copy with no scaling, so the frame appears in its slot
                // unchanged.
                packed.drawPixmap(source, srcX, srcY, frameW, frameH, r.x, r.y, frameW, frameH);
                if (gutter > 0) {
                    extrudeEdges(packed, source, srcX, srcY, frameW, frameH, r.x, r.y, gutter);
                }
            }
        }
        return packed;
    }

    /**
     * Extrudes the outermost source row/column of one cell into its gutter,
     * including the four corner blocks (corners replicate the corresponding
     * corner texel).
     */
    private static void extrudeEdges(
            Pixmap dst, Pixmap src, int srcX, int srcY, int w, int h, int dstX, int dstY, int gutter) {
        // Side strips: each edge column replicated `gutter` times.
        for (int g = 1; g <= gutter; g++) {
            // The columns are drawn outward one pixel at a time, so each gutter column repeats the
            // frame's edge column.
            dst.drawPixmap(src, srcX, srcY, 1, h, dstX - g, dstY, 1, h); // left
            dst.drawPixmap(src, srcX + w - 1, srcY, 1, h, dstX + w - 1 + g, dstY, 1, h); // right
        }
        // Top/bottom strips extend across the full (now gutter-ringed) width so
        // the corners are populated by the same replication.
        int fullW = w + 2 * gutter;
        for (int g = 1; g <= gutter; g++) {
            // This copies from dst itself, after the side strips are written, so the gutter
            // corners pick up the corner texels; the order matters.
            dst.drawPixmap(dst, dstX - gutter, dstY, fullW, 1, dstX - gutter, dstY - g, fullW, 1); // top
            dst.drawPixmap(
                    dst, dstX - gutter, dstY + h - 1, fullW, 1, dstX - gutter, dstY + h - 1 + g, fullW, 1); // bottom
        }
    }
}
