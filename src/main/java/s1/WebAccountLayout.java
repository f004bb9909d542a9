/*
 * Holds the texts of a three-step panel and, from compute, the pixel layout of its parts and three
 * action boxes. Callers fill the public text fields, then call compute with metrics, screen size
 * and touch mode. compute picks a one- or two-column form and wraps the text. It then tries six
 * tiers of tighter spacing until the panel fits the usable height. Results land in public fields
 * and in ax/ay/aw/ah, indexed by ACT_*. The step line accessors return null before compute has
 * run.
 */
package s1;

public final class WebAccountLayout {
    public static final int STEPS = 3;

    public static final int ACT_PRIMARY = 0;
    public static final int ACT_REOPEN = 1;
    public static final int ACT_BACK = 2;
    public static final int ACT_COUNT = 3;

    public String title = "";
    public String intro = "";
    public final String[] stepTitle = new String[STEPS];
    public final String[] stepSub = new String[STEPS];
    public String qrCaption = "";
    public String url = "";
    public String primaryLabel = "";
    public String reopenLabel = "";
    public String backLabel = "";

    public boolean wide;
    public int border;
    public int shadow;
    public int pad;
    public int panelX;
    public int panelY;
    public int panelW;
    public int panelH;
    public String[] titleLines = new String[0];
    public int titleX;
    public int titleY;
    public String[] introLines = new String[0];
    public int introX;
    public int introY;
    public int badge;
    public final int[] stepX = new int[STEPS];
    public final int[] stepY = new int[STEPS];
    public final int[] stepW = new int[STEPS];
    public final int[] stepH = new int[STEPS];
    /**
     * These hold one String[] per step, filled by compute and cast back by the step line
     * accessors.
     */
    private final Object[] stepTitleWrapped = new Object[STEPS];
    private final Object[] stepSubWrapped = new Object[STEPS];
    public int qr;
    public int qrX;
    public int qrY;
    public String[] qrCaptionLines = new String[0];
    public int qrCaptionX;
    public int qrCaptionY;
    public int urlX;
    public int urlY;
    public int urlW;
    public int urlH;
    public final int[] ax = new int[ACT_COUNT];
    public final int[] ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT];
    public final int[] ah = new int[ACT_COUNT];
    /**
     * Always true on touch, and without touch it turns false only in the last tier.
     */
    public boolean backOn = true;
    /**
     * True when even the last tier is taller than the region, and the panel then starts at
     * regionTop.
     */
    public boolean overflow;

    public String[] stepTitleLines(int i) { return (String[]) stepTitleWrapped[i]; }
    public String[] stepSubLines(int i) { return (String[]) stepSubWrapped[i]; }

    public void compute(OnboardingMetrics m, int w, int h, boolean touch) {
        wide = OnboardingLayout.isWide(w, h);
        border = OnboardingLayout.border(w);
        shadow = OnboardingLayout.shadow(w);
        pad = OnboardingLayout.pad(w);
        int margin = OnboardingLayout.margin(w);
        int availH = h - OnboardingLayout.bar(touch);
        int lineS = OnboardingLayout.line(m, 0);
        int lineB = OnboardingLayout.line(m, 1);
        int padV = wide ? 6 : 5;

        // The QR is shown only on screens of at least 320×240, and then only in the first three
        // tiers.
        boolean qrAllowed = w >= 320 && h >= 240;

        int fullBadge = lineB + 6;

        // Screen minus both margins, capped at 560 wide or 400 narrow: w 480 with margin 10,
        // narrow, gives min(460, 400) = 400.
        int pw = wide ? Math.min(w - 2 * margin, 560) : Math.min(w - 2 * margin, 400);
        panelW = pw;
        int iw = pw - 2 * (pad + border);
        int urlBoxW = m.width(1, url) + 2 * pad + 2 * border;
        int urlBoxH = lineB + 8;
        int colGap = 16;

        int rcw = Math.max(urlBoxW, OnboardingLayout.QR_SIZES[0]);

        // In wide mode the left column gets what remains after the gap and right column, so a long
        // URL narrows the steps.
        int lcw = wide ? iw - colGap - rcw : iw;

        titleLines = OnboardingLayout.wrap(m, 1, title, iw);
        String[] introAll = OnboardingLayout.wrap(m, 0, intro, lcw);
        qrCaptionLines = OnboardingLayout.wrap(m, 0, qrCaption, wide ? rcw : iw);
        // Step text is wrapped for the full badge in every tier, even in tiers that shrink the
        // badge.
        int stepTextW = lcw - 2 * (border + pad) - fullBadge - 6;
        for (int i = 0; i < STEPS; i++) {
            stepTitleWrapped[i] = OnboardingLayout.wrap(m, 1, stepTitle[i], stepTextW);
        }

        int regionTop = margin / 2;
        int regionH = availH - Math.max(2, margin / 2) - regionTop;

        int gap = 0;
        int hit = 0;
        boolean showSub = true;
        boolean showIntro = true;
        int stepPad = padV - 1 + border;
        boolean rowButtons = false;
        int btnH = 0;
        final int[] sh = new int[STEPS];
        int panelHeight = 0;
        int bodyH = 0;
        int buttonsH = 0;
        int titleH = 0;
        int introH = 0;

        int primaryW = m.width(1, primaryLabel);
        int reopenW = m.width(1, reopenLabel);
        int backW = m.width(0, backLabel);

        // Tier 0 has gap 6, tiers 1–2 gap 4 and 3–5 gap 3. From tier 2 subtitles drop, and from
        // tier 3 the intro, QR and full badge drop. From tier 4 touch targets shrink from 44 to
        // 30, and tier 5 thins button padding. If no tier fits, tier 5's values stay.
        for (int tier = 0; tier < 6; tier++) {
            gap = tier == 0 ? 6 : (tier >= 3 ? 3 : 4);
            hit = touch ? (tier < 4 ? 44 : 30) : 0;
            showSub = tier < 2;
            showIntro = tier < 3;
            badge = tier < 3 ? fullBadge : lineB + 2;
            stepPad = tier < 3 ? padV - 1 + border : border;
            qr = qrAllowed && tier < 3 ? OnboardingLayout.QR_SIZES[tier == 0 ? 0 : 1] : 0;
            btnH = Math.max(lineB + 2 * (tier >= 5 ? 3 : padV), hit);
            backOn = touch || tier < 5;

            int stepsH = 0;
            for (int i = 0; i < STEPS; i++) {
                // Rewrapped each tier, so a hidden subtitle stores an empty array rather than a
                // previous tier's lines.
                stepSubWrapped[i] = showSub ? OnboardingLayout.wrap(m, 0, stepSub[i], stepTextW) : new String[0];
                int text = stepTitleLines(i).length * lineB + stepSubLines(i).length * lineS;
                // A step is the taller of its badge and its text, plus padding above and below.
                sh[i] = Math.max(badge, text) + 2 * stepPad;
                stepsH += sh[i] + (i > 0 ? gap : 0);
            }
            titleH = titleLines.length * lineB;
            introH = showIntro ? introAll.length * lineS + gap : 0;
            int capH = qr > 0 ? qrCaptionLines.length * lineS : 0;
            if (wide) {
                int left = introH + stepsH;
                // The right column stacks QR, gap, caption, gap and URL box, and the body takes
                // the taller column.
                int right = (qr > 0 ? qr + gap + capH + gap : 0) + urlBoxH;
                bodyH = Math.max(left, right);
            } else {
                bodyH = introH + stepsH + (qr > 0 ? gap + qr + gap + capH : 0) + gap + urlBoxH;
            }

            int hpad = pad;
            rowButtons = false;
            if (wide) {
                // One row of buttons is possible only in wide mode. If normal padding is too wide,
                // padding drops to 6 before falling back to stacked buttons. With labels 80+80+40,
                // pad 10, border 2 and gap 4, the row needs 276 px.
                int row = primaryW + reopenW + backW + 6 * hpad + 4 * border + 2 * gap;
                if (row > iw) {
                    hpad = 6;
                    row = primaryW + reopenW + backW + 6 * hpad + 4 * border + 2 * gap;
                }
                rowButtons = row <= iw;
            }
            // Stacked buttons are three with two gaps when Back shows, otherwise two with one gap.
            buttonsH = rowButtons ? btnH : (backOn ? 3 : 2) * btnH + (backOn ? 2 : 1) * gap;

            panelHeight = titleH + gap + bodyH + gap + buttonsH + 2 * (pad + border);
            if (panelHeight <= regionH) {
                break;
            }
        }

        overflow = panelHeight > regionH;
        panelH = panelHeight;
        panelX = (w - pw) / 2;
        // The panel is centred in the region, and when it overflows it starts at regionTop instead
        // of moving up.
        panelY = regionTop + Math.max(0, (regionH - panelH) / 2);

        int cx = panelX + border + pad;
        int cy = panelY + border + pad;
        titleX = cx;
        titleY = cy;
        cy += titleH + gap;
        introX = cx;
        introY = cy;
        introLines = showIntro ? introAll : new String[0];
        // introH already includes the gap after the intro, or is 0 when the intro is hidden.
        int stepsTop = cy + introH;

        int sy = stepsTop;
        for (int i = 0; i < STEPS; i++) {
            stepX[i] = cx;
            stepY[i] = sy;
            stepW[i] = lcw;
            stepH[i] = sh[i];
            sy += sh[i] + gap;
        }
        int stepsBottom = sy - gap;

        int bodyBottom;
        if (wide) {
            int rx = cx + lcw + colGap;
            int ry = introY;
            if (qr > 0) {
                qrX = rx + (rcw - qr) / 2;
                qrY = ry;
                qrCaptionX = rx + rcw / 2;
                qrCaptionY = ry + qr + gap;
                ry += qr + gap + qrCaptionLines.length * lineS + gap;
            }
            urlW = urlBoxW;
            urlH = urlBoxH;
            urlX = rx + (rcw - urlW) / 2;
            urlY = ry;
            bodyBottom = Math.max(stepsBottom, urlY + urlH);
        } else {
            int ry = stepsBottom + gap;
            if (qr > 0) {
                qrX = (w - qr) / 2;
                qrY = ry;
                qrCaptionX = w / 2;
                qrCaptionY = ry + qr + gap;
                ry += qr + gap + qrCaptionLines.length * lineS + gap;
            }
            // Only narrow mode clips the URL box to the inner width.
            urlW = Math.min(urlBoxW, iw);
            urlH = urlBoxH;
            urlX = (w - urlW) / 2;
            urlY = ry;
            bodyBottom = urlY + urlH;
        }

        int by = bodyBottom + gap;
        if (rowButtons) {
            // Repeats the last tier's padding choice: 6 when the row with normal padding exceeds
            // iw.
            int hpad = (primaryW + reopenW + backW + 6 * pad + 4 * border + 2 * gap) > iw ? 6 : pad;
            int pwid = primaryW + 2 * hpad + 2 * border;
            int rwid = reopenW + 2 * hpad + 2 * border;
            // Back gets no border allowance and is right-aligned, while the other two start from
            // the left.
            int bwid = backW + 2 * hpad;
            place(ACT_PRIMARY, cx, by, pwid, btnH);
            place(ACT_REOPEN, cx + pwid + gap, by, rwid, btnH);
            place(ACT_BACK, cx + iw - bwid, by, bwid, btnH);
        } else {
            place(ACT_PRIMARY, cx, by, iw, btnH);
            place(ACT_REOPEN, cx, by + btnH + gap, iw, btnH);
            // Without Back the box keeps its position but has zero height.
            place(ACT_BACK, cx, by + 2 * (btnH + gap), iw, backOn ? btnH : 0);
        }
    }

    private void place(int action, int x, int y, int width, int height) {
        ax[action] = x;
        ay[action] = y;
        aw[action] = width;
        ah[action] = height;
    }
}
