package s1;

/**
 * Layout for the login screen. Holds every tap rect, panel field and text position
 * {@link LoginScr} reads, all decided in one {@link #compute} pass.
 */
public final class LoginLayout {

    public static final int ACT_USER = 0;

    public static final int ACT_PASS = 1;

    public static final int ACT_REMEMBER = 2;

    public static final int ACT_PRIMARY = 3;

    public static final int ACT_FORGOT = 4;

    public static final int ACT_CREATE = 5;

    /**
     * Size of the ax/ay/aw/ah arrays and the modulus for keypad focus cycling; the ACT_ values
     * must stay 0..ACT_COUNT-1.
     */
    public static final int ACT_COUNT = 6;

    // ---- Texts supplied by the screen ----

    public String title = "";

    public String userLabel = "";

    public String passLabel = "";

    public String helper = "";

    public String rememberLabel = "";

    public String primaryLabel = "";

    public String forgotLabel = "";

    public String createLabel = "";

    public String brand = "";

    public boolean wide;

    public int border;
    public int shadow;
    public int pad;
    /** Logo pixel size, or 0 when none fits. */
    public int logo;

    public int logoX;
    public int logoY;
    /** Whether the brand block is drawn and counted in the column. */
    public boolean brandOn;

    public int brandX;
    public int brandY;

    public int panelX;
    public int panelY;
    public int panelW;
    public int panelH;

    public String[] titleLines = new String[0];

    public int titleX;
    public int titleY;
    /** Shared left edge of both labels and both fields. */
    public int labelX;
    public int userLabelY;
    public int passLabelY;

    public final int[] ax = new int[ACT_COUNT];
    public final int[] ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT];
    public final int[] ah = new int[ACT_COUNT];

    public String[] helperLines = new String[0];
    public boolean helperOn;
    public int helperX;
    public int helperY;

    public String[] forgotLines = new String[0];
    public String[] createLines = new String[0];

    public String[] rememberLines = new String[0];

    /** The remember toggle and the primary action share one row; set on canvases at least 320 wide. */
    public boolean sideBySide;

    /** Labels are drawn inside the fields instead of above them. */
    public boolean labelsInside;
    /** The column still does not fit after the ladder runs out of rungs. */
    public boolean overflow;

    /**
     * Per-tier gaps, indexed by the ladder rung t in 0..3; all four TIER_ arrays must have exactly
     * four entries.
     */
    private static final int[] TIER_GAP_WIDE = {8, 4, 4, 3};

    private static final int[] TIER_GAP = {6, 4, 4, 3};

    /**
     * Touch field heights shrink per tier, e.g. 32 on rung 0 down to 22 on rung 3.
     */
    private static final int[] TIER_FIELD_TOUCH = {32, 28, 24, 22};

    private static final int[] TIER_FIELD_KEYPAD = {26, 24, 22, 22};

    /** Builds every rect and text position for a w*h canvas. */
    public void compute(OnboardingMetrics m, int w, int h, boolean touch) {
        wide = OnboardingLayout.isWide(w, h);
        border = OnboardingLayout.border(w);
        shadow = OnboardingLayout.shadow(w);
        pad = OnboardingLayout.pad(w);
        int margin = OnboardingLayout.margin(w);
        int availH = h - OnboardingLayout.bar(touch);
        int lineS = OnboardingLayout.line(m, 0);
        int lineB = OnboardingLayout.line(m, 1);
        int lineT = OnboardingLayout.line(m, 2);

        int padV = wide ? 6 : 5;

        // ---- 1. Panel column, shrunk until it fits the region height ----
        int gap = 0;
        int field = 0;
        int rememberH = 0;
        int primaryH = 0;
        int linksH = 0;
        // The forgot and create links sit side by side, each in half the inner width.
        int cellW;
        int lw = OnboardingLayout.LOGO_SIZES[0];
        int colGap = 24;
        // On wide canvases the logo column and colGap sit beside the panel, so the panel takes the
        // remaining width, capped at 300.
        int pw = wide
                ? Math.min(300, w - lw - colGap - 2 * margin)
                : Math.min(320, w - 2 * margin);
        panelW = pw;
        // Inner width excludes padding and border on both sides; e.g. pw 300, pad 8, border 2
        // gives iw 280.
        int iw = pw - 2 * (pad + border);
        titleLines = OnboardingLayout.wrap(m, 1, title, iw);
        helperLines = OnboardingLayout.wrap(m, 0, helper, iw);
        // Two link cells share one row with pad between them; e.g. iw 280, pad 8 gives cellW 136.
        cellW = (iw - pad) / 2;
        forgotLines = OnboardingLayout.wrap(m, 0, forgotLabel, cellW - 6);
        createLines = OnboardingLayout.wrap(m, 0, createLabel, cellW - 6);

        // The links row is as tall as the link that wraps to more lines.
        int linkLines = Math.max(forgotLines.length, createLines.length);
        sideBySide = w >= 320;
        int t;
        int rCb = 12;

        int panelHeight = 0;
        int regionY = margin / 2;
        // The region loses a bottom margin of at least 2 pixels, even when margin is 0.
        int regionH = availH - Math.max(2, margin / 2) - regionY;
        // Each tier tightens gaps and fields, moves the labels into the fields and finally drops the
        // helper text, until the panel fits the region.
        for (t = 0; t < 4; t++) {
            gap = wide ? TIER_GAP_WIDE[t] : TIER_GAP[t];
            field = touch ? TIER_FIELD_TOUCH[t] : TIER_FIELD_KEYPAD[t];
            // Touch rows keep a 44 pixel minimum tap height until the last rung drops it to 30;
            // keypad rows have no minimum.
            int hit = touch ? (t < 3 ? 44 : 30) : 0;
            helperOn = t < 3;
            labelsInside = t >= 2;
            int labelH = labelsInside ? 0 : lineB + 2;

            // The remember toggle takes 11/20 of the shared row; e.g. iw 280, gap 8 gives
            // (272*11)/20 = 149.
            int actCol = sideBySide ? (iw - gap) * 11 / 20 : iw;
            rememberLines = OnboardingLayout.wrap(m, 1, rememberLabel,
                    actCol - rCb - 2 * pad);
            rememberH = Math.max(rememberLines.length * lineB + 8, hit);
            // The last tier uses tighter vertical padding.
            int pv = t >= 3 ? 3 : padV;
            primaryH = Math.max(lineB + 2 * pv, hit);
            linksH = Math.max(linkLines * lineS + 2 * pv, hit);
            if (sideBySide) {
                // A shared row uses one height for both controls.
                rememberH = Math.max(rememberH, primaryH);
                primaryH = rememberH;
            }
            int actR = sideBySide ? rememberH : rememberH + gap + primaryH;
            // Must add up the same pieces in the same order as the placement pass below, or panelH
            // will not match the placed rects.
            int colH = titleLines.length * lineB
                    + gap
                    + (labelH + field)
                    + gap
                    + (labelH + field)
                    + gap
                    + actR
                    + gap
                    + linksH;
            if (helperOn) {
                colH += gap + helperLines.length * lineS;
            }
            colH += 2 * (pad + border);
            panelHeight = colH;
            // Stops at the first rung that fits; otherwise t ends at 4 and the values from rung 3
            // remain.
            if (panelHeight <= regionH) {
                break;
            }
        }
        // When even rung 3 is too tall, the panel keeps that height and extends past the region.
        overflow = panelHeight > regionH;
        panelH = panelHeight;

        // ---- 2. Brand + column placement ----
        if (wide) {
            // The logo budget leaves room for the wordmark line and the 8 pixel spacing below the
            // logo.
            int logoBudget = Math.min(lw, regionH - lineT - 8);
            logo = OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoBudget);
            brandOn = true;
            // The 8 pixel logo gap is counted only when a logo is drawn (logo > 0).
            int blockH = (logo > 0 ? logo + 8 : 0) + lineT;
            int totalW = lw + colGap + pw;
            int startX = (w - totalW) / 2;
            panelX = startX + lw + colGap;
            // Panel and brand block are each centred vertically within the region on their own.
            panelY = regionY + (regionH - panelH) / 2;
            int blockY = regionY + (regionH - blockH) / 2;
            logoX = startX + (lw - logo) / 2;
            logoY = blockY;
            brandX = startX + lw / 2;
            brandY = blockY + (logo > 0 ? logo + 8 : 0);
        } else {
            panelX = (w - pw) / 2;
            // The brand block is shown only when the room left above the panel holds the wordmark line.
            int room = regionH - panelH - gap;
            brandOn = room >= lineT;
            logo = brandOn
                    ? OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, room - lineT - 6)
                    : 0;
            int blockH = brandOn ? (logo > 0 ? logo + 4 : 0) + lineT : 0;
            int stackH = blockH + (brandOn ? gap : 0) + panelH;
            // The Math.max clamp stops an overflowing stack from starting above the region.
            int blockY = regionY + Math.max(0, (regionH - stackH) / 2);
            logoX = (w - logo) / 2;
            logoY = blockY;
            brandX = w / 2;
            brandY = blockY + (logo > 0 ? logo + 4 : 0);
            panelY = blockY + (brandOn ? blockH + gap : 0);
        }

        int innerX = panelX + border + pad;
        int innerY = panelY + border + pad;
        titleX = innerX;
        titleY = innerY;
        innerY += titleLines.length * lineB + gap;

        labelX = innerX;
        // Must match the labelH used while measuring, so rects line up with the computed height.
        int effLabelH = labelsInside ? 0 : lineB + 2;
        userLabelY = innerY;
        place(ACT_USER, innerX, innerY + effLabelH, iw, field);
        innerY += effLabelH + field + gap;
        passLabelY = innerY;
        place(ACT_PASS, innerX, innerY + effLabelH, iw, field);
        innerY += effLabelH + field + gap;

        if (helperOn) {
            helperX = innerX;
            helperY = innerY;
            innerY += helperLines.length * lineS + gap;
        }

        if (sideBySide) {
            // Same 11/20 split used while measuring, so the remember row wraps to the width it was
            // measured at.
            int actCol = (iw - gap) * 11 / 20;
            place(ACT_REMEMBER, innerX, innerY, actCol, rememberH);
            place(ACT_PRIMARY, innerX + actCol + gap, innerY, iw - actCol - gap, primaryH);
            innerY += rememberH + gap;
        } else {
            place(ACT_REMEMBER, innerX, innerY, iw, rememberH);
            innerY += rememberH + gap;
            place(ACT_PRIMARY, innerX, innerY, iw, primaryH);
            innerY += primaryH + gap;
        }

        place(ACT_FORGOT, innerX, innerY, cellW, linksH);
        // The create link is aligned to the right edge, so any leftover pixel from the halving
        // sits between the links.
        place(ACT_CREATE, innerX + iw - cellW, innerY, cellW, linksH);
    }

    private void place(int action, int rx, int ry, int rw, int rh) {
        ax[action] = rx;
        ay[action] = ry;
        aw[action] = rw;
        ah[action] = rh;
    }
}
