package s1.xyz.torravia.ui.first.view;

/**
 * Layout metrics resolved for one design-units height. {@link #forHeight} shrinks the gaps first and the artwork with them, until every page fits.
 */
public final class Dims {

    // floors the compaction never crosses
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
    public static final float MONO_48 = 58f;
    /**
     * This reserves a fixed row for the note and error space so the layout does not jump when a
     * message appears.
     */
    private static final float NOTICE_ROW = 45f;

    /** Gap scale factor and logo sizes for this height. */
    public final float gap;
    public final float logoNew;
    public final float logoBack;

    private Dims(float gap, float logoNew, float logoBack) {
        this.gap = gap;
        this.logoNew = logoNew;
        this.logoBack = logoBack;
    }

    /** Full-size metrics. */
    public static Dims roomy() {
        return new Dims(1f, 120f, 104f);
    }

    /** Roomiest dimensions whose every page fits {@code height}; the tightest preset when none do. */
    public static Dims forHeight(float height) {
        Dims roomy = roomy();
        if (roomy.worstPage() <= height) {
            return roomy;
        }
        // The loop adds floats and so drifts below 0.4 on its last step, which means it may stop
        // at about 0.5; the fallback after it covers 0.4.
        for (float gap = 0.9f; gap >= 0.4f; gap -= 0.1f) {
            // The logos shrink with the gap but never below 60%, e.g. gap 0.5 gives a logo of 120
            // × 0.6 = 72.
            Dims d = new Dims(gap, 120f * Math.max(0.6f, gap), 104f * Math.max(0.6f, gap));
            if (d.worstPage() <= height) {
                return d;
            }
        }
        // This is the tightest preset, returned even when the pages still do not fit; its logos
        // are 60% of 120 and 104.
        return new Dims(0.4f, 72f, 62f);
    }

    /** A design-units gap scaled by this height's factor, rounded. */
    public float g(float designGap) {
        // Scaled gaps are rounded to whole units, e.g. 18 × 0.7 = 12.6 becomes 13.
        return Math.round(designGap * gap);
    }

    // --- content heights per page ---

    public float homeNewHeight() {
        return PAD_V * 2f
                + (logoNew
                + g(18f) + TITLE_34
                + g(6f) + TEXT_17
                + g(44f) + BUTTON_H
                + g(12f) + BUTTON_H
                + g(18f) + noteHeight()
                + g(10f) + NOTICE_ROW)
                + FOOTER_H;
    }

    public float noteHeight() {
        return NOTICE_ROW;
    }

    public float homeBackHeight() {
        return PAD_V * 2f
                + (logoBack
                + g(22f) + TEXT_17
                + g(6f) + NAME_36
                + g(6f) + TEXT_15
                + g(40f) + BUTTON_H
                + g(14f) + LINK_H
                + g(6f) + NOTICE_ROW)
                + FOOTER_H;
    }

    public float loginHeight() {
        return PAD_V * 2f + BACK_H
                + (TITLE_32
                + g(8f) + TEXT_17
                + g(22f) + (TEXT_15 + g(8f) + FIELD_H) * 2f
                + g(14f)
                + g(14f) + errorHeight()
                + g(22f) + LINK_H
                + g(22f) + BUTTON_H
                + g(22f) + LINK_H);
    }

    public float errorHeight() {
        return NOTICE_ROW;
    }

    public float linkHeight() {
        return PAD_V * 2f + BACK_H
                + (TITLE_34
                + g(10f) + TEXT_17
                + g(28f) + cardHeight()
                + g(28f) + TEXT_15
                + g(28f) + LINK_H);
    }

    /** The taller of the code column and the QR column, plus padding. */
    public float cardHeight() {
        float codeColumn = TEXT_15 + g(12f) + MONO_48 + g(12f) + TEXT_15;
        float qrColumn = 156f + g(10f) + TEXT_14;
        // At full scale the code column is 22+12+58+12+22 = 126 and the QR column is 156+10+20 =
        // 186, so the QR column decides the height.
        return PAD_V * 2f + Math.max(codeColumn, qrColumn);
    }

    public float linkedHeight() {
        // worstPage leaves this page out, on the assumption that it is never the tallest.
        return 72f
                + g(24f) + TEXT_17
                + g(8f) + NAME_36
                + g(24f) + 4f
                + g(24f) + TEXT_15;
    }

    /** Tallest page. */
    public float worstPage() {
        return Math.max(Math.max(homeNewHeight(), homeBackHeight()), Math.max(loginHeight(), linkHeight()));
    }
}
