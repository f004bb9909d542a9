package s1.xyz.torravia.gdx;

/** Packs HUD texture coordinates for the Y-down canvas; they pass through unchanged. */
public final class HudTextureUv {
  private HudTextureUv() {}

  /**
   * Returns a new array for each call; the order is u, v, u2, v2.
   */
  public static float[] forYDownCanvas(float u, float v, float u2, float v2) {
    return new float[] {u, v, u2, v2};
  }
}
