package s3.xyz.torravia.gdx;

/**
 * UV coordinates for HUD image draws onto the game&rsquo;s y-down canvas.
 * The coordinates are passed through unchanged.
 */
public final class HudTextureUv {
    private HudTextureUv() {
    }

    /**
     * @param u left
     * @param v top
     * @param u2 right
     * @param v2 bottom
     * @return {@code u, v, u2, v2}
     */
    public static float[] forYDownCanvas(float u, float v, float u2, float v2) {
        // A new array on each call; callers may modify it.
        return new float[]{u, v, u2, v2};
    }
}
