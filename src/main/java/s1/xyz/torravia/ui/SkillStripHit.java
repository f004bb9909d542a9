package s1.xyz.torravia.ui;

/**
 * Maps a point to the skill-strip slot it lands on.
 */
public final class SkillStripHit {
    private SkillStripHit() {}

    /// Slot index under (px,py), or -1 when outside the strip.
    public static int slotAt(final boolean wide, final int x, final int y,
                             final int yOrigin, final int slots, final int px, final int py) {
        if (slots <= 0) return -1;

        // Both rectangles use inclusive edges, so a point on the far edge counts as inside.
        final boolean overLine = wide && inside(px, py, x, y, slots * 30, 30);
        // The column test applies only when not wide, so a wide strip is tested as a line alone.
        final boolean overColumn = !wide
                && inside(px, py, x, yOrigin, 30, slots * 25);
        if (!overLine && !overColumn) return -1;

        // Wide strips index from x, and narrow ones from yOrigin, which may differ from y.
        final int raw = wide ? (px - x) / 30 : (py - yOrigin) / 25;
        // Clamping maps the inclusive far edge, which gives raw == slots, onto the last slot.
        return Math.max(0, Math.min(raw, slots - 1));
    }

    private static boolean inside(final int px, final int py, final int x, final int y,
                                  final int w, final int h) {
        return px >= x && px <= x + w && py >= y && py <= y + h;
    }
}
