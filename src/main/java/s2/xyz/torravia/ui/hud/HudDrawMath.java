package s2.xyz.torravia.ui.hud;

/** Shared geometry for drawing HUD art. */
public final class HudDrawMath {

    private HudDrawMath() {}

    /**
     * The largest scale at which the design size fits the rect, or 1 for a
     * non-positive design size.
     */
    public static float fitScale(int rectW, int rectH,
            float designW, float designH) {
        // The negated test also sends NaN design sizes to scale 1.
        if (!(designW > 0f) || !(designH > 0f)) return 1f;
        // Keeps the aspect ratio and lets the tighter axis decide. A 100x50 rect with design 64x32
        // gives min(1.5625, 1.5625) = 1.5625.
        return Math.min(rectW / designW, rectH / designH);
    }

    /** A scale from height alone, or 1 for a non-positive design height. */
    public static float verticalFitScale(int rectH, float designH) {
        if (!(designH > 0f)) return 1f;
        return rectH / designH;
    }

    public static float drawWidth(int frameWidth, int pixelDensity, float scale) {
        // Frame pixels are divided by pixelDensity to get logical units. A 128-pixel frame at
        // density 2 and scale 1.5 draws 96 wide.
        return (float) frameWidth / pixelDensity * scale;
    }

    public static float drawHeight(int frameHeight, int pixelDensity, float scale) {
        return (float) frameHeight / pixelDensity * scale;
    }

    public static float centeredX(int rectX, int rectW, float drawW) {
        // The result may be left of rectX when the art is wider than the rect, so the overflow
        // spreads evenly to both sides.
        return rectX + (rectW - drawW) / 2f;
    }

    public static float centeredY(int rectY, int rectH, float drawH) {
        return rectY + (rectH - drawH) / 2f;
    }

    /**
     * Left and right caps for a nine-slice drawn at a given width. The middle
     * is allowed to vanish but the corners may not overlap, so when the width
     * is smaller than the caps both are compressed in proportion.
     */
    public static float[] clampHorizontalCaps(float capLeft, float capRight, float width) {
        float l = capLeft;
        float r = capRight;
        float sum = l + r;
        // Caps that fit are returned unchanged, except that negative caps are clamped to zero; the
        // sum <= 0 test also avoids dividing by zero below.
        if (sum <= width || sum <= 0f) {
            return new float[]{Math.max(0f, l), Math.max(0f, r)};
        }
        // For example, caps 10 and 30 at width 20 scale by 0.5 to 5 and 15. A width of zero or
        // less collapses both caps to 0.
        float scale = width <= 0f ? 0f : width / sum;
        return new float[]{l * scale, r * scale};
    }

    /** Clamps to 0..1. */
    public static float clamp01(float v) {
        if (v < 0f) return 0f;
        if (v > 1f) return 1f;
        return v;
    }
}
