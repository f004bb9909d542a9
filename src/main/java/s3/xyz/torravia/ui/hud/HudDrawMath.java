package s3.xyz.torravia.ui.hud;

/**
 * Pure, GL-free geometry for drawing HUD art into layout rects: each design
 * pixel lands on pixelDensity device pixels, widgets contain-fit (min-axis
 * scale) and are centered in their rect, and nine-slice caps are clamped to
 * the drawn width.
 */
public final class HudDrawMath {
    private HudDrawMath() {
    }

    public static float fitScale(int rectW, int rectH, float designW, float designH) {
        // Written with a negated comparison so that zero, negative and NaN sizes all fall back to
        // scale 1.
        if (!(designW > 0) || !(designH > 0)) {
            return 1f;
        }
        // Contain-fit: a 100x40 rect with a 50x10 design gives min(2, 4) = 2.
        return Math.min(rectW / designW, rectH / designH);
    }

    /** Vertical-only scale: the design height spans the rect height exactly,
     * so the width may overflow the rect. */
    public static float verticalFitScale(int rectH, float designH) {
        if (!(designH > 0)) {
            return 1f;
        }
        return rectH / designH;
    }

    public static float drawWidth(int frameWidth, int pixelDensity, float scale) {
        // Frames are authored at pixelDensity device pixels per design pixel: a 64-pixel frame at
        // density 2 and scale 1.5 draws 48 wide.
        return frameWidth / (float) pixelDensity * scale;
    }

    public static float drawHeight(int frameHeight, int pixelDensity, float scale) {
        return frameHeight / (float) pixelDensity * scale;
    }

    public static float centeredX(int rectX, int rectW, float drawW) {
        // A negative result is allowed when drawW is wider than the rect, so the art overhangs
        // both sides equally.
        return rectX + (rectW - drawW) / 2f;
    }

    public static float centeredY(int rectY, int rectH, float drawH) {
        return rectY + (rectH - drawH) / 2f;
    }

    /** Splits a nine-slice's horizontal cap bands over the width actually
     * drawn: the declared caps (never negative) when they fit, otherwise
     * scaled proportionally to fit the width. Returns {left, right}. */
    public static float[] clampHorizontalCaps(float capLeft, float capRight, float width) {
        float sum = capLeft + capRight;
        // Caps that fit are returned with negatives clamped to 0; a sum of zero or less also takes
        // this branch, which avoids dividing by zero.
        if (sum <= width || sum <= 0f) {
            return new float[]{Math.max(0, capLeft), Math.max(0, capRight)};
        }
        float scale = width <= 0 ? 0f : width / sum;
        // Caps 30 and 10 over width 20 scale by 0.5 to 15 and 5. A width of zero or less collapses
        // both to 0.
        return new float[]{capLeft * scale, capRight * scale};
    }

    public static float clamp01(float v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
