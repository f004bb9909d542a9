package s2.xyz.torravia.gdx;

/**
 * Bottom inset that keeps a panel clear of an on-screen keyboard. The inset is the keyboard's
 * overlap expressed in world units plus {@link #PADDING_WORLD}, clamped so the panel keeps at
 * least {@code minPanelHeight} of room.
 */
public final class KeyboardAvoidance {

    /** Keyboards covering less than this fraction of the viewport are treated as floating and ignored. */
    static final float FLOATING_KEYBOARD_FRACTION = 0.15f;
    /** Clearance between the panel's bottom edge and the keyboard's top edge, world units. */
    static final float PADDING_WORLD = 8f;

    private KeyboardAvoidance() {}

    /**
     * Bottom inset (world units) for the current keyboard state, 0 when there is no keyboard or
     * it is floating.
     *
     * @param minPanelHeight the panel height, in world units, the inset must leave free
     */
    public static float bottomInset(
        int viewportHeightPx, int keyboardOverViewportPx, float pxPerWorld,
        float worldHeight, float minPanelHeight) {
        // Degenerate inputs give no inset instead of dividing by zero.
        if (viewportHeightPx <= 0 || pxPerWorld <= 0 || worldHeight <= 0) return 0;
        int px = Math.max(0, Math.min(keyboardOverViewportPx, viewportHeightPx));
        // Example: with an 800 px viewport, a keyboard under 120 px is treated as floating.
        if (px == 0 || px < viewportHeightPx * FLOATING_KEYBOARD_FRACTION) return 0;
        // Example: 300 px at 2 px per world unit gives 150 + 8 = 158.
        float inset = px / pxPerWorld + PADDING_WORLD;
        // Never negative, even when minPanelHeight is larger than worldHeight.
        float maxInset = Math.max(0, worldHeight - minPanelHeight);
        return Math.min(inset, maxInset);
    }
}
