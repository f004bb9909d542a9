package s2.xyz.torravia.gdx;

/** UV coordinates for HUD textures on the Y-down canvas; passed through unchanged. */
public final class HudTextureUv {
    private HudTextureUv() {}

    /**
     * Always returns a new four-element array.
     */
    public static float[] forYDownCanvas(float u, float v, float u2, float v2) {
        return new float[] {u, v, u2, v2};
    }
}
