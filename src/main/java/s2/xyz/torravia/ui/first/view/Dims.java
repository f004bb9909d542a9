package s2.xyz.torravia.ui.first.view;

/**
 * Vertical layout sizes of the first-run pages.
 *
 * <p>The gap scale and the logo heights are data, not constants. Each page
 * has a height estimate, and {@link #forHeight} picks the roomiest scale at
 * which the {@link #worstPage() tallest page} still fits.
 */
public final class Dims {
    // --- at g == 1 (design units) ---
    public static final float PAD_V = 28f;
    public static final float PAD_H = 36f;
    public static final float BUTTON_H = 54f;
    public static final float BUTTON_W = 400f;
    public static final float LINK_H = 44f;
    public static final float FIELD_H = 52f;
    public static final float FOOTER_H = 44f;
    public static final float BACK_H = 44f;

    public static final float TITLE_34 = 41f;
    public static final float TITLE_32 = 38f;
    public static final float NAME_36 = 43f;
    public static final float TEXT_17 = 24f;
    public static final float TEXT_15 = 22f;
    public static final float TEXT_14 = 20f;

    /**
     * Text sizes are paired with line heights, so a size 48 code takes 58 design units.
     */
    public static final float MONO_48 = 58f; // the link code

    /** Height of the notice row. */
    private static final float NOTICE_ROW = 45f;

    /** Scale applied to design gaps by {@link #g}. */
    public final float gap;
    /** The logo height on the new-player home page. */
    public final float logoNew;
    /** The logo height on the returning-player home page. */
    public final float logoBack;

    private Dims(float gap, float logoNew, float logoBack) {
        this.gap = gap;
        this.logoNew = logoNew;
        this.logoBack = logoBack;
    }

    /** Every design at its roomiest. */
    public static Dims roomy() {
        // Gap scale 1 with full 120 and 104 high logos.
        return new Dims(1f, 120f, 104f);
    }

    /**
     * The roomiest treatment whose worst page fits {@code unitsHeight}:
     * the gap scale steps down from 0.9 to 0.4, the logos shrink with it
     * down to 60%, and the tightest treatment is the fallback.
     *
     * @param unitsHeight the available height, in design units.
     */
    public static Dims forHeight(float unitsHeight) {
        Dims roomy = roomy();
        // The roomy design is tried first and kept whenever the tallest page fits.
        if (roomy.worstPage() <= unitsHeight) return roomy;
        // Float steps accumulate error, so the last value may fall just below 0.4 and skip that
        // step; the fallback after the loop covers it.
        for (float g = 0.9f; g >= 0.4f; g -= 0.1f) {
            // Logos follow the gap scale but never go below 60%: at g 0.7 the new-player logo is
            // 84, at 0.5 it is 72.
            Dims tighter = new Dims(g, 120f * Math.max(0.6f, g), 104f * Math.max(0.6f, g));
            if (tighter.worstPage() <= unitsHeight) return tighter;
        }
        // Returned even if it still does not fit, so a layout always exists.
        return new Dims(0.4f, 72f, 62f);
    }

    /** A design-unit gap scaled by {@link #gap}, rounded to whole units. */
    public float g(float designGap) {
        // Rounds to whole units, so 18 at scale 0.9 gives 16, not 16.2.
        return Math.round(designGap * gap);
    }

    // --- page height estimates, in design units ---

    public float homeNewHeight() {
        return PAD_V + PAD_V
                + (logoNew + g(18f) + TITLE_34 + g(6f) + TEXT_17 + g(44f)
                        + BUTTON_H + g(12f) + BUTTON_H + g(18f)
                        + noteHeight() + g(10f) + NOTICE_ROW)
                + FOOTER_H;
    }

    /** Design units taken by the note block under the buttons. */
    public float noteHeight() {
        return NOTICE_ROW;
    }

    public float homeBackHeight() {
        return PAD_V + PAD_V
                + (logoBack + g(22f) + TEXT_17 + g(6f) + NAME_36 + g(6f) + TEXT_15 + g(40f)
                        + BUTTON_H + g(14f) + LINK_H + g(6f) + NOTICE_ROW)
                + FOOTER_H;
    }

    public float loginHeight() {
        return PAD_V + PAD_V + BACK_H + (
                TITLE_32 + g(8f) + TEXT_17 + g(22f)
                        + (TEXT_15 + g(8f) + FIELD_H) * 2
                        + g(14f) + g(14f) + errorHeight() + g(22f)
                        + LINK_H + g(22f)
                        + BUTTON_H + g(22f)
                        + LINK_H);
    }

    /** Design units of the error line. */
    public float errorHeight() {
        return NOTICE_ROW;
    }

    public float linkHeight() {
        return PAD_V + PAD_V + BACK_H + (
                TITLE_34 + g(10f) + TEXT_17 + g(28f)
                        + cardHeight() + g(28f)
                        + TEXT_15 + g(28f)
                        + BACK_H);
    }

    /** The device card on the link page: the code column beside the QR column. */
    public float cardHeight() {
        float codeColumn = TEXT_15 + g(12f) + MONO_48 + g(12f) + TEXT_15;
        // The QR column is a fixed 156 unit image plus a 20 unit caption, so only its gap scales.
        float qrColumn = 156f + g(10f) + 20f;
        // 28 units of padding on top and bottom, around the taller of the two columns.
        return 28f + 28f + Math.max(codeColumn, qrColumn);
    }

    public float linkedHeight() {
        return PAD_V + BACK_H + g(24f)
                + TEXT_17 + g(8f) + NAME_36 + g(24f)
                + 4f + g(24f) + TEXT_15;
    }

    /** The tallest of the home, login and link pages. */
    public float worstPage() {
        // linkedHeight is not included, so it never drives the choice of scale.
        return Math.max(Math.max(homeNewHeight(), homeBackHeight()),
                Math.max(loginHeight(), linkHeight()));
    }
}
