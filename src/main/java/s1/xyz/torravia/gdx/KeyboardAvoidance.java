package s1.xyz.torravia.gdx;

/**
 * Soft-keyboard avoidance: the bottom inset, in world units, that keeps content clear of a docked
 * keyboard. Pure: inputs are raw sizes, output is the inset. A keyboard covering less than 15% of
 * the viewport height is treated as floating and gets no inset.
 */
public final class KeyboardAvoidance {

  /** Below this keyboard/viewport ratio the keyboard floats, not docks. */
  static final float FLOATING_KEYBOARD_FRACTION = 0.15f;

  /** Breathing room between the keyboard's top edge and the content. */
  static final float PADDING_WORLD = 8f;

  private KeyboardAvoidance() {}

  /**
   * The world-unit bottom inset for an open docked keyboard, or 0.
   *
   * @param viewportHeightPx active viewport screen height
   * @param keyboardOverViewportPx keyboard overlap of the viewport, in pixels
   * @param pxPerWorld screen px per world unit
   * @param worldHeight the fixed world height
   * @param minPanelHeight the smallest height the inset may leave
   */
  public static float bottomInset(
      int viewportHeightPx,
      int keyboardOverViewportPx,
      float pxPerWorld,
      float worldHeight,
      float minPanelHeight) {
    if (viewportHeightPx <= 0 || pxPerWorld <= 0f || worldHeight <= 0f) {
      return 0f; // sizes not known yet
    }
    // Clamp the overlap to the viewport.
    int px = Math.max(0, Math.min(keyboardOverViewportPx, viewportHeightPx));
    // Example: with a 1000 px viewport, an overlap under 150 px is treated as floating and gives
    // an inset of 0.
    if (px == 0 || px < viewportHeightPx * FLOATING_KEYBOARD_FRACTION) {
      return 0f; // closed, or a floating keyboard
    }
    // Example: 300 px at 2 px per world unit gives 150 + 8 = 158 world units.
    float inset = px / pxPerWorld + PADDING_WORLD;
    // The cap keeps at least minPanelHeight of world visible; if minPanelHeight is larger than the
    // world, the inset is 0.
    float maxInset = Math.max(0f, worldHeight - minPanelHeight);
    return Math.min(inset, maxInset);
  }
}
