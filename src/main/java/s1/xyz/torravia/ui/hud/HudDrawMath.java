package s1.xyz.torravia.ui.hud;

/**
 * Pure drawing decisions for the HUD renderer: how the design size and the logical slot size
 * combine into one draw scale, where that rect lands inside its HUD slot, and how an oversized
 * nine-slice cap pair is kept from crossing.
 */
public final class HudDrawMath {

    private HudDrawMath() {}

    /**
     * Strict-fit scale for the design box inside the logical box: the smaller of the two axis
     * ratios. A non-positive design size yields 1f.
     */
    public static float fitScale(int logicalWidth, int logicalHeight, float designWidth, float designHeight) {
        // Written as a negated positive test so NaN also falls back to 1f.
        if (!(designWidth > 0f && designHeight > 0f)) return 1f;
        // Example: logical 40x20, design 80x20 gives min(0.5, 1.0) = 0.5, so the wider axis
        // decides.
        return Math.min(logicalWidth / designWidth, logicalHeight / designHeight);
    }

    /**
     * Height-only fit: the design height matches the logical height, the width may overflow.
     * A non-positive design height yields 1f.
     */
    public static float verticalFitScale(int logicalHeight, float designHeight) {
        if (!(designHeight > 0f)) return 1f;
        return logicalHeight / designHeight;
    }

    /** Draw width/height for an atlas frame after dividing by the pixel density and applying the scale. */
    public static float drawWidth(int frameWidth, int pixelDensity, float scale) {
        // Example: a 96 px frame at density 2 with scale 0.5 draws 24 units wide.
        return (float) frameWidth / pixelDensity * scale;
    }

    public static float drawHeight(int frameHeight, int pixelDensity, float scale) {
        return (float) frameHeight / pixelDensity * scale;
    }

    /** The draw rect centered horizontally inside its slot. */
    public static float centeredX(int logicalX, int logicalWidth, float drawWidth) {
        // Draw widths larger than the slot give a negative offset, so the rect overflows evenly on
        // both sides.
        return logicalX + (logicalWidth - drawWidth) / 2f;
    }

    /** The draw rect centered vertically inside its slot. */
    public static float centeredY(int logicalY, int logicalHeight, float drawHeight) {
        return logicalY + (logicalHeight - drawHeight) / 2f;
    }

    /**
     * Keeps a horizontal nine-slice's caps from crossing inside {@code drawWidth}. Caps that fit
     * are only clamped to at least 0; caps that together exceed the width scale down
     * proportionally so both still fit (to 0 when the width is not positive).
     */
    public static float[] clampHorizontalCaps(float leftDraw, float rightDraw, float drawWidth) {
        // The second condition covers caps summing to zero or less, which would otherwise divide
        // by zero below.
        if (leftDraw + rightDraw <= drawWidth || leftDraw + rightDraw <= 0f) {
            return new float[] {Math.max(0f, leftDraw), Math.max(0f, rightDraw)};
        }
        // Example: caps 30 and 10 in width 20 scale by 0.5 to 15 and 5.
        float ratio = drawWidth <= 0f ? 0f : drawWidth / (leftDraw + rightDraw);
        return new float[] {leftDraw * ratio, rightDraw * ratio};
    }

    /** Clamps a value into 0..1. */
    public static float clamp01(float v) {
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }
}
