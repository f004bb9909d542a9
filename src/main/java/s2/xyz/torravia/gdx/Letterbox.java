package s2.xyz.torravia.gdx;

/**
 * Where the game image sits on the host window: the uniform float fit in window points plus the
 * integer pixel scale the paint buffer renders at.
 */
final class Letterbox {

    /** Largest paint-buffer multiple; the buffer size grows with the square of the scale. */
    static final int MAX_PIXEL_SCALE = 4;

    final int logicalWidth, logicalHeight;
    final float scale, x, y, width, height;

    private Letterbox(int lw, int lh, float scale, float x, float y) {
        logicalWidth = lw; logicalHeight = lh; this.scale = scale; this.x = x; this.y = y;
        width = lw * scale; height = lh * scale;
    }

    /** The centered uniform fit of the logical size into the window. */
    static Letterbox fit(int logicalWidth, int logicalHeight, int windowWidth, int windowHeight) {
        if (windowWidth <= 0 || windowHeight <= 0) {
            // No window measure: scale 1 at the origin.
            return new Letterbox(logicalWidth, logicalHeight, 1f, 0f, 0f);
        }
        // The smaller axis ratio decides the fit: fitting 240×320 into 1000×800 gives 2.5, with
        // bars on the left and right.
        float s = Math.min((float) windowWidth / logicalWidth, (float) windowHeight / logicalHeight);
        return new Letterbox(logicalWidth, logicalHeight, s,
            (windowWidth - logicalWidth * s) / 2f,
            (windowHeight - logicalHeight * s) / 2f);
    }

    /** Whether the window-coordinate point lands on the game image. */
    boolean contains(float windowX, float windowY) {
        // The right and bottom edges are excluded, so a point on the far edge is off the image.
        return windowX >= x && windowX < x + width && windowY >= y && windowY < y + height;
    }

    /** The matching logical column, clamped to the logical size. */
    int toLogicalX(float windowX) { return clamp((int) Math.floor((windowX - x) / scale), logicalWidth); }

    /** The matching logical row, clamped to the logical size. */
    int toLogicalY(float windowY) { return clamp((int) Math.floor((windowY - y) / scale), logicalHeight); }

    /**
     * The integer paint-buffer scale for the given backing ratio (backbuffer pixels per window
     * point): ceil of (fit × ratio) with a 0.01 tolerance, clamped to [1, {@link #MAX_PIXEL_SCALE}].
     */
    int pixelScale(float backingScale) {
        // The tolerance stops float error from rounding up: 2.0001 gives 2, not 3.
        int s = (int) Math.ceil(scale * backingScale - 0.01f);
        return Math.max(1, Math.min(MAX_PIXEL_SCALE, s));
    }

    /**
     * Clamps the result to 0..size-1, so a point outside the image maps to the nearest edge row or
     * column.
     */
    private static int clamp(int v, int size) { return v < 0 ? 0 : (v >= size ? size - 1 : v); }
}
