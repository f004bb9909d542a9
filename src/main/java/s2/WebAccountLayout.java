/*
 * Lays out an onboarding panel that points to a web address: a title, an optional intro, three
 * steps, an optional QR code with a caption, a URL box and up to three action buttons. Callers
 * fill the text fields and call compute with font metrics, screen size and touch mode, then read
 * the public positions and wrapped lines. compute tries up to six tiers of smaller spacing and
 * less content until the height fits. It then places each block from top to bottom, in two columns
 * on wide screens.
 */
package s2;

public final class WebAccountLayout {

    /**
     * These index the ax, ay, aw and ah button rectangle arrays.
     */
    public static final int ACT_PRIMARY = 0, ACT_REOPEN = 1, ACT_BACK = 2, ACT_COUNT = 3;
    public static final int STEPS = 3;

    public String title = "", intro = "";
    public final String[] stepTitle = new String[STEPS];
    public final String[] stepSub = new String[STEPS];
    public String qrCaption = "", url = "";
    public String primaryLabel = "", reopenLabel = "", backLabel = "";

    public boolean wide;
    public int border, shadow, pad;

    public int panelX, panelY, panelW, panelH;

    public String[] titleLines = new String[0];
    public int titleX, titleY;

    public String[] introLines = new String[0];
    public int introX, introY;

    /**
     * badge and qr are set by the tier that wins; a qr of 0 means no code is placed.
     */
    public int badge;
    public final int[] stepX = new int[STEPS], stepY = new int[STEPS];
    public final int[] stepW = new int[STEPS], stepH = new int[STEPS];
    /**
     * Each element holds a String[] per step. stepTitleLines and stepSubLines return null before
     * the first compute.
     */
    private final Object[] stepTitleWrapped = new Object[STEPS];
    private final Object[] stepSubWrapped = new Object[STEPS];

    public int qr;
    public int qrX, qrY;
    public String[] qrCaptionLines = new String[0];
    public int qrCaptionX, qrCaptionY;

    public int urlX, urlY, urlW, urlH;

    public final int[] ax = new int[ACT_COUNT], ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT], ah = new int[ACT_COUNT];
    public boolean backOn = true;

    /**
     * True when even tier 5 is taller than the region, in which case the panel extends past the
     * available height.
     */
    public boolean overflow;

    public String[] stepTitleLines(int i) {
        return (String[]) stepTitleWrapped[i];
    }

    public String[] stepSubLines(int i) {
        return (String[]) stepSubWrapped[i];
    }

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
        boolean qrAllowed = w >= 320 && h >= 240;

        int fullBadge = lineB + 6;

        panelW = wide ? Math.min(w - 2 * margin, 560) : Math.min(w - 2 * margin, 400);
        int contentW = panelW - 2 * (pad + border);
        int urlBoxW = m.width(1, url) + 2 * pad + 2 * border;
        int urlBoxH = lineB + 8;
        int colGap = 16;
        // The right column is as wide as the URL box or the first QR size, whichever is more; the
        // left column gets the rest after a 16 px gap.
        int qrColW = Math.max(urlBoxW, OnboardingLayout.QR_SIZES[0]);
        int leftW = wide ? contentW - colGap - qrColW : contentW;

        titleLines = OnboardingLayout.wrap(m, 1, title, contentW);
        // This local shadows the field. The field is set only at placement, and is empty when the
        // tier hides the intro.
        String[] introLines = OnboardingLayout.wrap(m, 0, intro, leftW);
        qrCaptionLines = OnboardingLayout.wrap(m, 0, qrCaption, wide ? qrColW : contentW);
        // Step text sits right of the badge, inside the step's own border and padding, with 6 px
        // between them.
        int stepTextW = leftW - 2 * (border + pad) - fullBadge - 6;
        // Step titles do not depend on the tier, so they are wrapped once.
        for (int i = 0; i < STEPS; i++) {
            stepTitleWrapped[i] = OnboardingLayout.wrap(m, 1, stepTitle[i], stepTextW);
        }

        int regionTop = margin / 2;
        // The region leaves margin/2 at the top and at least 2 px at the bottom, above the bar
        // height already removed.
        int regionH = availH - Math.max(2, margin / 2) - regionTop;
        int gap = 0;
        int hitH = 0;
        boolean showHint = true;
        boolean showIntro = true;
        int stepPad = padV - 1 + border;
        boolean placeAsRow = false;
        int btnH = 0;
        int[] sh = new int[STEPS];
        int blockH = 0;
        int bodyH = 0;
        int actH = 0;
        int titleH = 0;
        int introH = 0;
        int primaryW = m.width(1, primaryLabel);
        int reopenW = m.width(1, reopenLabel);
        int backBtnW = m.width(0, backLabel);

        // Shrink tier by tier until the panel fits the available height.
        for (int tier = 0; tier < 6; tier++) {
            boolean full = tier == 0;
            gap = full ? 6 : (tier >= 3 ? 3 : 4);
            hitH = touch ? (tier < 4 ? 44 : 30) : 0;
            showHint = tier < 2;
            showIntro = tier < 3;
            badge = tier < 3 ? fullBadge : (lineB + 2);
            stepPad = tier < 3 ? padV - 1 + border : border;
            qr = (qrAllowed && tier < 3) ? OnboardingLayout.QR_SIZES[tier == 0 ? 0 : 1] : 0;
            btnH = Math.max(lineB + 2 * (tier >= 5 ? 3 : padV), hitH);
            backOn = touch || tier < 5;

            int stepsH = 0;
            for (int i = 0; i < STEPS; i++) {
                // Hints are wrapped again on each tier because showHint changes; titles keep their
                // earlier wrapping.
                stepSubWrapped[i] = showHint ? OnboardingLayout.wrap(m, 0, stepSub[i], stepTextW) : new String[0];
                int textH = stepTitleLines(i).length * lineB
                        + stepSubLines(i).length * lineS;
                // Each step is as tall as its badge or its text, whichever is more, plus padding
                // above and below.
                sh[i] = Math.max(badge, textH) + 2 * stepPad;
                stepsH += sh[i] + (i > 0 ? gap : 0);
            }
            titleH = titleLines.length * lineB;
            introH = showIntro ? introLines.length * lineS + gap : 0;
            int qrTotalH = qr > 0 ? qrCaptionLines.length * lineS : 0;
            if (wide) {
                int leftH = introH + stepsH;
                int rightH = (qr > 0 ? qr + gap + qrTotalH + gap : 0) + urlBoxH;
                bodyH = Math.max(leftH, rightH);
            } else {
                bodyH = introH + stepsH
                        + (qr > 0 ? gap + qr + gap + qrTotalH : 0)
                        + gap + urlBoxH;
            }

            int actPad = pad;
            placeAsRow = false;
            if (wide) {
                // The row width counts three padded labels, borders on primary and reopen only,
                // and two gaps. If that is too wide, the padding drops to 6 and the row is used
                // only if it then fits.
                int btnW = primaryW + reopenW + backBtnW + 6 * actPad + 4 * border + 2 * gap;
                if (btnW > contentW) {
                    actPad = 6;
                    btnW = primaryW + reopenW + backBtnW + 6 * actPad + 4 * border + 2 * gap;
                }
                placeAsRow = btnW <= contentW;
            }
            // For stacked buttons with btnH 30, gap 4 and back on, the height is 3*30 + 2*4 = 98.
            actH = placeAsRow ? btnH : (backOn ? 3 : 2) * btnH + (backOn ? 2 : 1) * gap;

            int blockBase = titleH + gap + bodyH + gap + actH + 2 * (pad + border);
            blockH = blockBase;
            if (blockH <= regionH) {
                break;
            }
        }
        // When no tier fits, blockH keeps the tier-5 height.
        overflow = blockH > regionH;

        panelH = blockH;
        panelX = (w - panelW) / 2;
        // The panel is centred in the region, but an overflowing panel starts at regionTop rather
        // than above it.
        panelY = regionTop + Math.max(0, (regionH - panelH) / 2);
        int contentX = panelX + border + pad;
        int cursorY = panelY + border + pad;

        titleX = contentX;
        titleY = cursorY;
        cursorY += titleH + gap;

        introX = contentX;
        introY = cursorY;
        this.introLines = showIntro ? introLines : new String[0];
        // introH already includes its trailing gap when the intro is shown, and is 0 otherwise.
        int stepTopY = cursorY + introH;
        int stepY = stepTopY;
        for (int i = 0; i < STEPS; i++) {
            stepX[i] = contentX;
            this.stepY[i] = stepY;
            stepW[i] = leftW;
            stepH[i] = sh[i];
            stepY += sh[i] + gap;
        }
        // This removes the gap added after the last step.
        int stepsEndY = stepY - gap;
        int bodyEndY;
        if (wide) {
            int colX = contentX + leftW + colGap;
            // The right column starts level with the intro, not with the steps.
            int sy = introY;
            if (qr > 0) {
                qrX = colX + (qrColW - qr) / 2;
                qrY = sy;
                // qrCaptionX is the column centre, not a left edge.
                qrCaptionX = colX + qrColW / 2;
                qrCaptionY = sy + qr + gap;
                sy += qr + gap + qrCaptionLines.length * lineS + gap;
            }
            urlW = urlBoxW;
            urlH = urlBoxH;
            urlX = colX + (qrColW - urlW) / 2;
            urlY = sy;
            bodyEndY = Math.max(stepsEndY, urlY + urlH);
        } else {
            int sy = stepsEndY + gap;
            if (qr > 0) {
                qrX = (w - qr) / 2;
                qrY = sy;
                qrCaptionX = w / 2;
                qrCaptionY = sy + qr + gap;
                sy += qr + gap + qrCaptionLines.length * lineS + gap;
            }
            // Only the narrow layout clamps the URL box to contentW.
            urlW = Math.min(urlBoxW, contentW);
            urlH = urlBoxH;
            urlX = (w - urlW) / 2;
            urlY = sy;
            bodyEndY = urlY + urlH;
        }

        int actionY = bodyEndY + gap;
        if (placeAsRow) {
            // This repeats the loop's padding choice, so the row matches the width tested there.
            int btnW = primaryW + reopenW + backBtnW + 6 * pad + 4 * border + 2 * gap;
            int actPad = btnW > contentW ? 6 : pad;
            int pbW = primaryW + 2 * actPad + 2 * border;
            int rbW = reopenW + 2 * actPad + 2 * border;
            // The back button width includes no border.
            int bbW = backBtnW + 2 * actPad;
            place(ACT_PRIMARY, contentX, actionY, pbW, btnH);
            place(ACT_REOPEN, contentX + pbW + gap, actionY, rbW, btnH);
            place(ACT_BACK, contentX + contentW - bbW, actionY, bbW, btnH);
        } else {
            place(ACT_PRIMARY, contentX, actionY, contentW, btnH);
            place(ACT_REOPEN, contentX, actionY + btnH + gap, contentW, btnH);
            // With back off, the slot keeps its position but has zero height.
            place(ACT_BACK, contentX, actionY + 2 * (btnH + gap), contentW, backOn ? btnH : 0);
        }
    }

    /**
     * Writes one action's rectangle into the four parallel arrays at the same index.
     */
    private void place(int action, int x, int y, int bw, int bh) {
        ax[action] = x;
        ay[action] = y;
        aw[action] = bw;
        ah[action] = bh;
    }
}
