package s3.xyz.torravia.ui.first.view;

/**
 * Every height the pages lay out with, settled in one place.
 *
 * <p>All figures are game units.
 *
 * <p>The spacing is multiplied by {@link #gap} on a short screen: only the gaps close up, and
 * the logos shrink with them. Type is never shrunk.
 */
public final class Dims {

    /** Outer padding and the edge of the content column. */
    public static final float PAD_V = 28;

    /**
     * Left and right padding; PAD_V is counted twice per page height, top and bottom.
     */
    public static final float PAD_H = 36;

    public static final float BUTTON_H = 54;

    public static final float BUTTON_W = 400;

    /** The quiet links (back, forgot password). */
    public static final float LINK_H = 44;

    public static final float FIELD_H = 52;

    /** One line of support text under a button row. */
    public static final float FOOTER_H = 44;
    public static final float BACK_H = 44;

    /** The text sizes the pages compose with, in game units. */
    public static final float TITLE_34 = 41;
    public static final float TITLE_32 = 38;
    public static final float NAME_36 = 43;
    public static final float TEXT_17 = 24;
    public static final float TEXT_15 = 22;
    public static final float TEXT_14 = 20;
    public static final float MONO_48 = 58;

    /** Multiplies the spacing. */
    public final float gap;

    /** The logo heights on the two home pages. */
    public final float logoNew;
    public final float logoBack;

    /** One line of notice or error text. */
    private static final float NOTICE_ROW = 45;

    private Dims(float gap, float logoNew, float logoBack) {
        this.gap = gap;
        this.logoNew = logoNew;
        this.logoBack = logoBack;
    }

    public static Dims roomy() {
        return new Dims(1f, 120, 104);
    }

    /**
     * The roomiest spacing whose tallest page fits in the given height, stepping the gap down
     * from 0.9 to 0.4; the tightest layout when none fits.
     */
    public static Dims forHeight(float unitsHeight) {
        Dims roomy = roomy();
        if (roomy.worstPage() <= unitsHeight) {
            return roomy;
        }
        // Float steps can drift, so the last pass may land just under 0.4 and be skipped; the
        // final return covers that.
        for (float g = 0.9f; g >= 0.4f; g -= 0.1f) {
            // Logos stop shrinking at 0.6 of their size: at g = 0.5 the new-player logo is 72.
            Dims tight = new Dims(g, 120 * Math.max(0.6f, g), 104 * Math.max(0.6f, g));
            if (tight.worstPage() <= unitsHeight) {
                return tight;
            }
        }
        // Same as the 0.4 step would give: 120 * 0.6 = 72 and 104 * 0.6 ≈ 62.
        return new Dims(0.4f, 72, 62);
    }

    /** A gap after scaling, rounded to a whole unit. */
    public float g(float designGap) {
        // Rounded, so at gap 0.5 a design gap of 18 becomes 9 and one of 6 becomes 3.
        return Math.round(designGap * gap);
    }

    /** The home page for a new player, counted from top to bottom. */
    public float homeNewHeight() {
        return PAD_V * 2
                + (logoNew + g(18) + TITLE_34 + g(6) + TEXT_17 + g(44) + BUTTON_H + g(12) + BUTTON_H + g(18)
                        + noteHeight() + g(10) + NOTICE_ROW)
                + FOOTER_H;
    }

    /** One line of note text. */
    public float noteHeight() {
        return NOTICE_ROW;
    }

    /** The home page for a returning player, counted the same way. */
    public float homeBackHeight() {
        return PAD_V * 2
                + (logoBack + g(22) + TEXT_17 + g(6) + NAME_36 + g(6) + TEXT_15 + g(40) + BUTTON_H + g(14)
                        + LINK_H + g(6) + NOTICE_ROW)
                + FOOTER_H;
    }

    /** The login page, counted the same way. */
    public float loginHeight() {
        return PAD_V * 2 + FOOTER_H
                + (TITLE_32
                        + g(8)
                        + TEXT_17
                        + g(22)
                        + (TEXT_15 + g(8) + FIELD_H) * 2
                        + g(14)
                        + g(14)
                        + errorHeight()
                        + g(22)
                        + BACK_H
                        + g(22)
                        + BUTTON_H
                        + g(22)
                        + BACK_H);
    }

    /** One line, same as {@link #noteHeight()}. */
    public float errorHeight() {
        return NOTICE_ROW;
    }

    /** The link page, counted the same way. */
    public float linkHeight() {
        return PAD_V * 2 + FOOTER_H
                + (TITLE_34 + g(10) + TEXT_17 + g(28) + cardHeight() + g(28) + TEXT_15 + g(28) + LINK_H);
    }

    /** The code card: the taller of the code column and the QR column. */
    public float cardHeight() {
        float text = TEXT_15 + g(12) + MONO_48 + g(12) + TEXT_15;
        float qr = 156 + g(10) + TEXT_14;
        // 56 is the card's fixed chrome; 156 is the QR square.
        return 56 + Math.max(text, qr);
    }

    /** The linked page, counted the same way. */
    public float linkedHeight() {
        // Not counted in worstPage(), so forHeight never sizes against it.
        return 72 + g(24) + TEXT_17 + g(8) + NAME_36 + g(24) + 4 + g(24) + TEXT_15;
    }

    /** The tallest of the home, login and link pages. */
    public float worstPage() {
        return Math.max(Math.max(homeNewHeight(), homeBackHeight()), Math.max(loginHeight(), linkHeight()));
    }
}
