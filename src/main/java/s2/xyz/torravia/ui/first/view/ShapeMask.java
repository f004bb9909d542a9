package s2.xyz.torravia.ui.first.view;

/**
 * Anti-aliased rounded-rectangle alpha masks, as row-major grayscale bytes.
 */
public final class ShapeMask {

  private ShapeMask() {}

  /** Side length of one mask: two corners of {@code radius} plus a 2px core. */
  public static int side(int radius) {
    // E.g. radius 8 → 18×18 mask.
    return radius * 2 + 2;
  }

  /**
   * Row-major alpha bytes for a rounded rect with {@code radius}, optionally
   * hollow with a ring of {@code strokeWidth} kept inside the shape. The 2px
   * core between the corners is fully covered so the mask stretches cleanly.
   */
  public static byte[] alpha(int radius, int strokeWidth) {
    int side = side(radius);
    byte[] out = new byte[side * side];
    float r = radius;
    // The core the corner arcs meet at; everything between is full coverage.
    float cx = radius;
    float cy = radius;
    float spanX = radius + 2; // core spans [radius, radius+2) in both axes
    float spanY = radius + 2;
    for (int y = 0; y < side; y++) {
      for (int x = 0; x < side; x++) {
        float px = x + 0.5f;
        float py = y + 0.5f;
        // Distance outside the core along each axis, zero inside it; pixels between the corners
        // get dist 0 and full coverage.
        float dx = Math.max(Math.max(cx - px, px - spanX), 0f);
        float dy = Math.max(Math.max(cy - py, py - spanY), 0f);
        float dist = (float) Math.hypot(dx, dy);
        // One-pixel anti-aliased edge, centered on the true radius.
        float outer = clamp01(r - dist + 0.5f);
        float value = outer;
        if (strokeWidth > 0) {
          // The inner shape is shrunk by strokeWidth, so subtracting it leaves a ring of that
          // width inside the outer edge.
          float inner = clamp01(r - strokeWidth - dist + 0.5f);
          value = clamp01(outer - inner);
        }
        // Values are 0..255 stored in a signed byte; readers must mask with 0xff.
        out[y * side + x] = (byte) Math.round(value * 255f);
      }
    }
    return out;
  }

  private static float clamp01(float v) {
    return Math.max(0f, Math.min(1f, v));
  }
}
