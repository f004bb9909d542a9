package s2.xyz.torravia.ui;

/**
 * Maps a stylus down-point to a skill-strip slot index in screen pixels.
 * Pure int arithmetic; no MIDP/j2se imports.
 */
public final class SkillStripHit {

    private SkillStripHit() {}

    /** Horizontal cell stride; also the strip height and column width. */
    private static final int SLOT_STRIDE = 30;

    /** Vertical cell stride in the tall layout. */
    private static final int ROW_STRIDE  = 25;

    /**
     * Map a stylus down-point to a skill slot index, or -1 for a miss.
     *
     * @param wide   true = horizontal strip anchored at (x0,y0);
     *               false = vertical column, cell {@code i} at (x0, yOrigin+i*25)
     * @param x0     strip left edge
     * @param y0     strip top edge
     * @param yOrigin first cell top edge (tall layout only)
     * @param count  number of usable slots
     * @param px     down-point x, screen px
     * @param py     down-point y, screen px
     */
    public static int slotAt(boolean wide,
                             int x0, int y0, int yOrigin,
                             int count, int px, int py) {
        if (count <= 0) {
            return -1;
        }
        // The wide layout tests its horizontal box; the tall layout its column box.
        boolean inRow = wide && inside(px, py, x0, y0, count * SLOT_STRIDE, SLOT_STRIDE);
        boolean inColumn = !wide && inside(px, py, x0, yOrigin, SLOT_STRIDE, count * ROW_STRIDE);
        if (!inRow && !inColumn) {
            return -1;
        }
        // The tall layout indexes from yOrigin, not y0, so a hit in the box can still compute an
        // index out of range.
        int best = wide
                ? (px - x0) / SLOT_STRIDE
                : (py - yOrigin) / ROW_STRIDE;
        // Clamping maps edge hits, such as px == x0 + count*30, onto the first or last slot.
        if (best < 0) {
            best = 0;
        }
        if (best >= count) {
            best = count - 1;
        }
        return best;
    }

    private static boolean inside(int px, int py,
                                  int x, int y, int w, int h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }
}
