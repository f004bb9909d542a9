package s3;

/**
 * Pure layout for the web account screen: wraps the text and computes the
 * geometry of the panel, steps, QR code, URL box and buttons. It draws nothing.
 */
public final class WebAccountLayout {
    /** Action indices. */
    public static final int ACT_PRIMARY = 0;
    public static final int ACT_REOPEN   = 1;
    public static final int ACT_BACK     = 2;
    public static final int ACT_COUNT    = 3;

    public static final int STEPS = 3;

    // ---- inputs ----
    public String title = "", intro = "";
    public final String[] stepTitle = new String[STEPS];
    public final String[] stepSub = new String[STEPS];
    public String qrCaption = "", url = "";
    public String primaryLabel = "", reopenLabel = "", backLabel = "";

    // ---- computed geometry ----
    public boolean wide;
    public int border, shadow, pad;
    public int panelX, panelY, panelW, panelH;

    public String[] titleLines = new String[0];
    public int titleX, titleY;
    public String[] introLines = new String[0];
    public int introX, introY;

    public int badge;
    public final int[] stepX = new int[STEPS], stepY = new int[STEPS];
    public final int[] stepW = new int[STEPS], stepH = new int[STEPS];
    /** Wrapped lines per step (same data that was measured — rendering reuses it). */
    private final Object[] stepTitleWrapped = new Object[STEPS];
    private final Object[] stepSubWrapped   = new Object[STEPS];

    public int qr, qrX, qrY;
    public String[] qrCaptionLines = new String[0];
    public int qrCaptionX, qrCaptionY;

    public int urlX, urlY, urlW, urlH;

    public final int[] ax = new int[ACT_COUNT], ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT], ah = new int[ACT_COUNT];

    /** Back button is drawn/clickable. */
    public boolean backOn = true;
    /** True when even the most compact tier does not fit the region. */
    public boolean overflow;

    /**
     * Both accessors return null until compute() has run.
     */
    public String[] stepTitleLines(int i) { return (String[]) stepTitleWrapped[i]; }
    public String[] stepSubLines(int i)   { return (String[]) stepSubWrapped[i]; }

    /** Lay out the content for a screen of w x h. */
    public void compute(OnboardingMetrics m, int w, int h, boolean touch) {
        wide = OnboardingLayout.isWide(w, h);
        border = OnboardingLayout.border(w);
        shadow = OnboardingLayout.shadow(w);
        pad    = OnboardingLayout.pad(w);
        int margin = OnboardingLayout.margin(w);
        // Height left above the command bar.
        int availH = h - OnboardingLayout.bar(touch);
        int lineS = OnboardingLayout.line(m, 0);
        int lineB = OnboardingLayout.line(m, 1);
        int padV = wide ? 6 : 5;
        // No QR code on small screens; the URL text is still shown.
        boolean qrAllowed = w >= 320 && h >= 240;
        int badgeFull = lineB + 6;

        // Panel width cap differs per orientation.
        int pw = wide ? Math.min(w - 2 * margin, 560) : Math.min(w - 2 * margin, 400);
        panelW = pw;
        int iw = pw - 2 * (pad + border);

        // URL box: label plus padding and border.
        int urlBoxW = m.width(1, url) + 2 * pad + 2 * border;
        int urlBoxH = lineB + 8;
        int colGap = 16;
        // The right column is as wide as the URL box or the largest QR size, whichever is wider.
        int rcw = Math.max(urlBoxW, OnboardingLayout.QR_SIZES[0]);
        int lcw = wide ? iw - colGap - rcw : iw;

        // Wrap once; the measured lines are reused for painting.
        titleLines = OnboardingLayout.wrap(m, 1, title, iw);
        String[] introAll = OnboardingLayout.wrap(m, 0, intro, lcw);
        qrCaptionLines = OnboardingLayout.wrap(m, 0, qrCaption, wide ? rcw : iw);
        // Leaves room for the box border and pad on both sides, the badge, and a 6 px gap before
        // the text.
        int stepTextW = lcw - 2 * (border + pad) - badgeFull - 6;
        for (int i = 0; i < STEPS; i++) {
            stepTitleWrapped[i] = OnboardingLayout.wrap(m, 1, stepTitle[i], stepTextW);
        }

        int regionTop = margin / 2;
        // Keeps at least 2 px below the panel.
        int regionH = availH - Math.max(2, margin / 2) - regionTop;

        int gap = 0;
        boolean showIntro = true;
        boolean rowButtons = false;
        int btnH = 0;
        int[] stepBoxH = new int[STEPS];
        int panelHeight = 0;
        int titleH = 0, bodyH = 0, buttonsH = 0, introH = 0;
        int primaryW = m.width(1, primaryLabel);
        int reopenW = m.width(1, reopenLabel);
        int backW = m.width(0, backLabel);
        // Try tiers from roomiest to most compact; the first that fits wins, otherwise the last one stays.
        for (int tier = 0; tier < 6; tier++) {
            gap = tier == 0 ? 6 : (tier >= 3 ? 3 : 4);
            int hit = touch ? (tier < 4 ? 44 : 30) : 0;
            boolean showSub = tier < 2;
            showIntro = tier < 3;
            badge = tier < 3 ? badgeFull : lineB + 2;
            int stepPad = tier < 3 ? padV - 1 + border : border;
            qr = qrAllowed && tier < 3 ? OnboardingLayout.QR_SIZES[tier == 0 ? 0 : 1] : 0;
            btnH = Math.max(lineB + 2 * (tier >= 5 ? 3 : padV), hit);
            backOn = touch || tier < 5;
            int stepsH = 0;
            for (int i = 0; i < STEPS; i++) {
                // Subtitles are rewrapped per tier because showSub changes. Titles keep one wrap
                // because their width never changes.
                stepSubWrapped[i] = showSub ? OnboardingLayout.wrap(m, 0, stepSub[i], stepTextW) : new String[0];
                int text = stepTitleLines(i).length * lineB + stepSubLines(i).length * lineS;
                stepBoxH[i] = Math.max(badge, text) + 2 * stepPad;
                stepsH += stepBoxH[i] + (i > 0 ? gap : 0);
            }
            titleH = titleLines.length * lineB;
            introH = showIntro ? introAll.length * lineS + gap : 0;
            int qcap = qr > 0 ? qrCaptionLines.length * lineS : 0;
            if (wide) {
                // Intro and steps on the left, QR and URL on the right.
                int left = introH + stepsH;
                int right = (qr > 0 ? qr + gap + qcap + gap : 0) + urlBoxH;
                bodyH = Math.max(left, right);
            } else {
                bodyH = introH + stepsH + (qr > 0 ? gap + qr + gap + qcap : 0) + gap + urlBoxH;
            }

            // Buttons in one row when they fit the inner width (wide only), shrinking their x-pad if needed.
            int pPadX = pad;
            rowButtons = false;
            if (wide) {
                int need = primaryW + reopenW + backW + 6 * pPadX + 4 * border + 2 * gap;
                if (need > iw) { pPadX = 6; need = primaryW + reopenW + backW + 6 * pPadX + 4 * border + 2 * gap; }
                rowButtons = need <= iw;
            }
            // Stacked layout is three buttons with two gaps, or two buttons with one gap when Back
            // is hidden.
            buttonsH = rowButtons ? btnH : (backOn ? 3 : 2) * btnH + (backOn ? 2 : 1) * gap;

            panelHeight = titleH + gap + bodyH + gap + buttonsH + 2 * (pad + border);
            if (panelHeight <= regionH) {
                break;
            }
        }
        // On overflow the last tier's values stay in place.
        overflow = panelHeight > regionH;

        // Panel rect: centered inside the region.
        panelH = panelHeight;
        panelX = (w - pw) / 2;
        // Math.max pins an overflowing panel to regionTop instead of pushing it above the region.
        panelY = regionTop + Math.max(0, (regionH - panelH) / 2);

        int cx = panelX + border + pad;
        int y = panelY + border + pad;

        titleX = cx; titleY = y; y += titleH + gap;
        introX = cx; introY = y;
        introLines = showIntro ? introAll : new String[0];

        // Left column: steps.
        int stepsTop = y + introH;
        int sy = stepsTop;
        for (int i = 0; i < STEPS; i++) {
            stepX[i] = cx; stepY[i] = sy; stepW[i] = lcw; stepH[i] = stepBoxH[i];
            sy += stepBoxH[i] + gap;
        }
        // Removes the gap added after the last step.
        int stepsBottom = sy - gap;

        if (wide) {
            int rx = cx + lcw + colGap;
            int ry = introY; // right column starts level with the intro
            if (qr > 0) {
                qrX = rx + (rcw - qr) / 2;
                qrY = ry;
                // Caption x is the column centre, not a left edge. The narrow branch uses w/2 the
                // same way.
                qrCaptionX = rx + rcw / 2;
                qrCaptionY = ry + qr + gap;
                ry += qr + gap + qrCaptionLines.length * lineS + gap;
            }
            urlW = urlBoxW;
            urlH = urlBoxH;
            urlX = rx + (rcw - urlW) / 2;
            urlY = ry;
            y = Math.max(stepsBottom, urlY + urlH);
        } else {
            y = stepsBottom + gap;
            if (qr > 0) {
                qrX = (w - qr) / 2;
                qrY = y;
                qrCaptionX = w / 2;
                qrCaptionY = y + qr + gap;
                y += qr + gap + qrCaptionLines.length * lineS + gap;
            }
            // Only the narrow layout clips the URL box to the inner width.
            urlW = Math.min(urlBoxW, iw);
            urlH = urlBoxH;
            urlX = (w - urlW) / 2;
            urlY = y;
            y = urlY + urlH;
        }

        // Buttons: one stacked column, or one row.
        y += gap;
        if (rowButtons) {
            // Shrinks button x-pad if the row does not fit the inner width.
            int pPadX = pad;
            int need = primaryW + reopenW + backW + 6 * pPadX + 4 * border + 2 * gap;
            if (need > iw) pPadX = 6;
            int pW = primaryW + 2 * pPadX + 2 * border;
            int rW = reopenW + 2 * pPadX + 2 * border;
            int bW = backW + 2 * pPadX;
            place(ACT_PRIMARY, cx, y, pW, btnH);
            place(ACT_REOPEN, cx + pW + gap, y, rW, btnH);
            // Back is right-aligned to the inner edge, while Primary and Reopen run from the left.
            place(ACT_BACK, cx + iw - bW, y, bW, btnH);
        } else {
            place(ACT_PRIMARY, cx, y, iw, btnH);                  y += btnH + gap;
            place(ACT_REOPEN, cx, y, iw, btnH);                   y += btnH + gap;
            // A hidden Back gets a zero-height rect.
            place(ACT_BACK, cx, y, iw, backOn ? btnH : 0);
        }
    }

    private void place(int a, int x, int y, int w, int h) {
        ax[a] = x; ay[a] = y; aw[a] = w; ah[a] = h;
    }
}
