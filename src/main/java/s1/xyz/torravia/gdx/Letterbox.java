package s1.xyz.torravia.gdx;

/**
 * Maps window pixels to the game's logical canvas.
 *
 * <p>The canvas keeps its aspect ratio and is centred inside the window; the unused area becomes
 * letterbox bars. Touches are converted back through the same transform. Pure and immutable.
 */
final class Letterbox {

  final int logicalWidth;
  final int logicalHeight;

  /** Uniform scale applied to the logical canvas. */
  final float scale;

  /** Top-left of the canvas rectangle inside the window (window px, y-down). */
  final float x, y;

  /** Size of the canvas rectangle (window px). */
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

  /**
   * Fits the canvas into the window, preserving aspect ratio. Falls back to a 1:1 identity
   * transform while the window size is still unknown.
   */
  static Letterbox fit(int logicalWidth, int logicalHeight, int windowWidth, int windowHeight) {
    if (windowWidth <= 0 || windowHeight <= 0) {
      // With the identity transform, window coordinates map straight to logical coordinates.
      return new Letterbox(logicalWidth, logicalHeight, 1f, 0f, 0f);
    }
    // Example: a 240x320 canvas in a 1080x1920 window gives s = min(4.5, 6) = 4.5, with vertical
    // bars of 240 px.
    float s = Math.min((float) windowWidth / logicalWidth, (float) windowHeight / logicalHeight);
    float ox = (windowWidth - logicalWidth * s) / 2f;
    float oy = (windowHeight - logicalHeight * s) / 2f;
    return new Letterbox(logicalWidth, logicalHeight, s, ox, oy);
  }

  /** True when a window-space touch lies on the canvas (not inside a letterbox bar). */
  boolean contains(float windowX, float windowY) {
    return windowX >= x && windowX < x + width && windowY >= y && windowY < y + height;
  }

  int toLogicalX(float windowX) {
    // Touches on the bars are clamped to the nearest edge pixel, from 0 to logicalWidth - 1.
    return clamp((int) Math.floor((windowX - x) / scale), logicalWidth);
  }

  int toLogicalY(float windowY) {
    return clamp((int) Math.floor((windowY - y) / scale), logicalHeight);
  }

  /** The canvas raster scale that covers the fitted window at the platform backing scale. */
  int pixelScale(float backingScale) {
    // The 0.01 tolerance stops float error from rounding up: 2.004 becomes 2, not 3.
    int s = (int) Math.ceil(scale * backingScale - 0.01f);
    return Math.max(1, Math.min(MAX_PIXEL_SCALE, s));
  }

  static final int MAX_PIXEL_SCALE = 4;

  private static int clamp(int v, int size) {
    // A size of zero returns -1.
    return v < 0 ? 0 : (v >= size ? size - 1 : v);
  }
}
