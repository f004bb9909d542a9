package s3.xyz.torravia.ui;

/** Hit-tests the touch skill strip. */
public final class SkillStripHit {
    private SkillStripHit() {}

    /**
     * Returns the touched slot, or -1 when the point lies outside the strip.
     */
    public static int slotAt(boolean wide, int x0, int y0,
            int yOrigin, int count, int px, int py) {
        if (count <= 0) return -1;
        // Cells are 30 wide in a row; a column uses 30-wide, 25-tall cells and is tested only when
        // not wide.
        boolean inRow = wide && inside(px, py, x0, y0, count * 30, 30);
        boolean inColumn = !wide && inside(px, py, x0, yOrigin, 30, count * 25);
        if (!inRow && !inColumn) return -1;

        int slot = wide
                ? (px - x0) / 30
                : (py - yOrigin) / 25;
        // Clamped because inside() includes the far edge, where the division would give count.
        return Math.max(0, Math.min(slot, count - 1));
    }

    private static boolean inside(int px, int py, int x, int y, int w, int h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }
}
