package s3.xyz.torravia.gdx;

/**
 * The canvas maximized but aspect-locked into the window. Pure geometry over
 * plain numbers, so input mapping is unit-testable off-device.
 */
final class Letterbox {
    /** Upper bound for {@link #pixelScale}. */
    static final int MAX_PIXEL_SCALE = 4;

    final int logicalWidth, logicalHeight;
    /** Fitted scale factor: logical pixel → window pixel (same in both axes). */
    final float scale;
    /** Fitted rectangle origin in window pixels. */
    final float x, y;
    /** Fitted rectangle size in window pixels. */
    final float width, height;

    private Letterbox(int logicalWidth, int logicalHeight, float scale, float x, float y) {
        this.logicalWidth = logicalWidth;
        this.logicalHeight = logicalHeight;
        this.scale = scale;
        this.x = x;
        this.y = y;
        this.width = logicalWidth * scale;
        this.height = logicalHeight * scale;
    }

    /** Fit a logical canvas into a window: as large as aspect allows, centred, bars elsewhere. */
    static Letterbox fit(int logicalWidth, int logicalHeight, int windowWidth, int windowHeight) {
        // A non-positive window gets a unit scale at the origin so the geometry stays finite.
        if (windowWidth <= 0 || windowHeight <= 0)
            return new Letterbox(logicalWidth, logicalHeight, 1f, 0f, 0f);
        // The smaller axis ratio wins: 240x320 into 1280x720 gives min(5.33, 2.25) = 2.25, a
        // 540x720 rectangle with 370 px side bars.
        float s = Math.min(windowWidth / (float) logicalWidth, windowHeight / (float) logicalHeight);
        return new Letterbox(logicalWidth, logicalHeight, s,
                (windowWidth - logicalWidth * s) / 2f,
                (windowHeight - logicalHeight * s) / 2f);
    }

    boolean contains(float windowX, float windowY) {
        // Right and bottom edges are exclusive, so a point exactly at x + width falls in the bar.
        return windowX >= x && windowX < x + width && windowY >= y && windowY < y + height;
    }

    /**
     * Window x &rarr; logical, clamped so float error at the right edge can never
     * reach logicalWidth.
     */
    int toLogicalX(float windowX) {
        // Points left of the canvas clamp to 0, points past its right edge to logicalWidth - 1.
        return clamp((int) Math.floor((windowX - x) / scale), logicalWidth); // floor: a pixel owns its whole scale block
    }

    /** Window y &rarr; logical, clamped symmetrically. */
    int toLogicalY(float windowY) {
        return clamp((int) Math.floor((windowY - y) / scale), logicalHeight);
    }

    /**
     * Backing pixels per logical pixel for the canvas buffer: the fitted scale
     * times the backing scale, rounded up and clamped to 1..MAX_PIXEL_SCALE.
     * The epsilon keeps a fitted 2.0000004 from ceiling to 3.
     */
    int pixelScale(float backingScale) {
        // For example a scale of 2.25 at backing scale 1 gives ceil(2.24) = 3.
        int s = (int) Math.ceil(scale * backingScale - 0.01f);
        return Math.max(1, Math.min(MAX_PIXEL_SCALE, s));
    }

    private static int clamp(int v, int size) {
        // Expects size of at least 1; a size of 0 would give -1.
        return v < 0 ? 0 : v >= size ? size - 1 : v;
    }
}
