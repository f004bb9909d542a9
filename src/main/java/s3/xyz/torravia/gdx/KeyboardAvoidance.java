package s3.xyz.torravia.gdx;

/**
 * Soft-keyboard avoidance as one pure function over plain numbers: how far
 * a bottom-anchored panel must be lifted to clear a keyboard covering the
 * bottom of the viewport.
 */
public final class KeyboardAvoidance {
    // Overlaps smaller than this fraction of the viewport height are ignored.
    static final float FLOATING_KEYBOARD_FRACTION = 0.15f;

    // Gap kept between the top of the keyboard and the panel, in world units.
    static final float PADDING_WORLD = 8f;

    private KeyboardAvoidance() {
    }

    /**
     * World-unit lift the bottom-anchored panel needs to clear the keyboard.
     *
     * @param viewportHeightPx       viewport height in pixels
     * @param keyboardOverViewportPx height of the keyboard over the viewport in pixels
     * @param pxPerWorld             pixels per world unit
     * @param worldHeight            the world height
     * @param minPanelHeight         panel height that must stay inside the world
     * @return the clamped bottom inset; {@code 0} when there is no keyboard to avoid
     */
    public static float bottomInset(int viewportHeightPx, int keyboardOverViewportPx,
            float pxPerWorld, float worldHeight, float minPanelHeight) {
        // Non-positive sizes or scale would make the division below meaningless, so there is no
        // lift.
        if (viewportHeightPx <= 0 || pxPerWorld <= 0f || worldHeight <= 0f)
            return 0f;
        // Clamped to 0..viewportHeightPx.
        int px = Math.max(0, Math.min(keyboardOverViewportPx, viewportHeightPx));
        // For example with an 800 px viewport, keyboards under 120 px count as floating and give
        // no lift.
        if (px == 0 || px < viewportHeightPx * FLOATING_KEYBOARD_FRACTION)
            return 0f; // no keyboard, or too small to count
        // For example 300 px at 2 px per world unit gives 150 + 8 = 158 world units.
        float inset = px / pxPerWorld + PADDING_WORLD;
        // Cap the lift so a panel of minPanelHeight still fits inside the world.
        float maxInset = Math.max(0f, worldHeight - minPanelHeight);
        return Math.min(inset, maxInset);
    }
}
