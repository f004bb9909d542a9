/*
 * Lays out the onboarding home screen for a given size and input mode, and stores every result in
 * public fields that drawing and hit-testing code read afterwards. The caller fills the text
 * fields and the returning flag first. compute then wraps the texts to the panel width and tries
 * up to four spacing tiers until the panel fits above the footer. Next it places the logo and
 * brand beside the panel on wide screens or above it otherwise, and finally places each action
 * rectangle. Each compute call overwrites the previous geometry.
 */
package s1;

/**
 * Pure geometry for the onboarding home screen: computes every rectangle
 * and text wrap for the given screen size.
 */
public final class HomeLayout {
    /**
     * Indexes into ax, ay, aw, ah and aOn; ACT_COUNT sets the size of those arrays.
     */
    public static final int ACT_PRIMARY = 0;
    public static final int ACT_SECONDARY = 1;
    public static final int ACT_LINK = 2;
    public static final int ACT_SERVER = 3;
    public static final int ACT_COUNT = 4;

    /**
     * Selects the returning layout: a user card plus the link action, with no heading, sub-label
     * or note.
     */
    public boolean returning;
    public String heading = "";
    public String primaryLabel = "";
    public String primarySub = "";
    public String secondaryLabel = "";
    public String note = "";
    public String cardTitle = "";
    public String cardUser = "";
    public String cardServer = "";
    public String linkLabel = "";
    public String serverLabel = "";
    public String version = "";
    public String brand = "";

    public boolean wide;
    public int border;
    public int shadow;
    public int pad;
    public int logo;
    public int logoX;
    public int logoY;
    public boolean brandOn;
    public int brandX;
    public int brandY;
    public int panelX;
    public int panelY;
    public int panelW;
    public int panelH;

    public String[] headLines = new String[0];
    public int headX;
    public int headY;
    public int cardX;
    public int cardY;
    public int cardW;
    public int cardH;

    /**
     * Per-action rectangles filled by place; aOn marks which actions were placed in the last
     * compute.
     */
    public final int[] ax = new int[ACT_COUNT];
    public final int[] ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT];
    public final int[] ah = new int[ACT_COUNT];
    public final boolean[] aOn = new boolean[ACT_COUNT];
    public String[] primaryLabelLines = new String[0];
    public String[] primarySubLines = new String[0];
    public String[] secondaryLines = new String[0];

    public boolean noteOn;
    public String[] noteLines = new String[0];
    public int noteX;
    public int noteY;
    public int dividerY;
    public int verX;
    public int verY;
    /**
     * Set when even the tightest tier leaves the panel taller than the region.
     */
    public boolean overflow;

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
        // Width kept free at the right of each action button; it is subtracted from the button's
        // wrap width.
        int chevron = 14;
        int lw = OnboardingLayout.LOGO_SIZES[0];

        int colGap = 24;
        int pw;
        if (wide) {
            // Wide screens reserve a column the width of the first logo size plus 24 px left of
            // the panel. For example, w=480, a first size of 96 and margin 8 give min(300,
            // 480-96-24-16) = 300.
            pw = Math.min(300, w - lw - colGap - 2 * margin);
        } else {
            pw = Math.min(320, w - 2 * margin);
        }
        panelW = pw;
        // Inner content width, inside the padding and border on both sides.
        int iw = pw - 2 * (pad + border);
        headLines = returning ? new String[0]
                : OnboardingLayout.wrap(m, 1, heading, iw);
        primaryLabelLines = OnboardingLayout.wrap(m, 1, primaryLabel, iw - 2 * pad - chevron);
        primarySubLines = returning ? new String[0]
                : OnboardingLayout.wrap(m, 0, primarySub, iw - 2 * pad - chevron);
        secondaryLines = OnboardingLayout.wrap(m, 1, secondaryLabel, iw - 2 * pad - chevron);
        String[] noteAll = returning ? new String[0]
                : OnboardingLayout.wrap(m, 0, note, iw);

        int primaryContent = primaryLabelLines.length * lineB + primarySubLines.length * lineS;
        int secondaryContent = secondaryLines.length * lineB;
        int linkContent = lineB;
        int cardContent = 2 * lineS + lineB;
        int padV = wide ? 6 : 5;
        int footerNatural = touch ? 44 : lineS + 8;
        int serverW = m.width(0, serverLabel) + 2 * pad + 2 * border;

        int gap = 0;
        int footerH = footerNatural;
        int footerY = 0;
        int regionTop = 0;
        int regionH = 0;
        // Local panel height used during the tier search; the field is written only once, after
        // the loop.
        int panelH = 0;
        boolean showNote = false;
        int hit = 0;
        int primaryH = 0;
        int secondaryH = 0;
        int linkH = 0;
        // Tighten spacing tier by tier until the panel fits the region.
        for (int tier = 0; tier < 4; tier++) {
            gap = tier == 0 ? (wide ? 8 : 6) : 4;
            showNote = !returning && tier < 2;
            hit = touch ? (tier < 3 ? 44 : 30) : 0;
            footerH = touch ? Math.max(hit, lineS + 8) : footerNatural;
            footerY = availH - Math.max(2, margin / 2) - footerH;
            regionTop = margin / 2;
            regionH = footerY - gap - regionTop;

            // In touch mode each action is at least hit px tall so it stays tappable; with touch
            // off, hit is 0 and the content height decides.
            primaryH = Math.max(primaryContent + 2 * padV, hit);
            secondaryH = Math.max(secondaryContent + 2 * padV, hit);
            linkH = Math.max(linkContent + 2 * padV - 2, hit);

            int body;
            if (returning) {
                cardH = cardContent + 2 * padV;
                body = cardH + gap + primaryH + gap + secondaryH + gap + linkH;
            } else {
                body = headLines.length * lineB + gap + primaryH + gap + secondaryH;
                if (showNote) {
                    // A gap, a 1 px divider, another gap, then the note rows.
                    body += gap + 1 + gap + noteAll.length * lineS;
                }
            }
            panelH = body + 2 * (pad + border);
            if (panelH <= regionH) {
                break;
            }
        }
        overflow = panelH > regionH;
        this.panelH = panelH;

        if (wide) {
            // The logo may exceed neither the first size nor the region height left after the
            // brand line and its 8 px spacing.
            int logoLimit = Math.min(lw, regionH - lineT - 8);
            logo = OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoLimit);
            brandOn = true;
            int blockH = (logo > 0 ? logo + 8 : 0) + lineT;
            int total = lw + colGap + pw;
            // Centres the reserved logo column and the panel together; the logo is then centred
            // inside its column.
            int x0 = (w - total) / 2;
            panelX = x0 + lw + colGap;
            panelY = regionTop + (regionH - panelH) / 2;
            int top = regionTop + (regionH - blockH) / 2;
            logoX = x0 + (lw - logo) / 2;
            logoY = top;
            brandX = x0 + lw / 2;
            brandY = top + (logo > 0 ? logo + 8 : 0);
        } else {
            panelX = (w - pw) / 2;
            // Room left above the panel. The brand line shows only if a full title line fits
            // there, and the logo gets what remains after that line and 6 px.
            int spare = regionH - panelH - gap;
            brandOn = spare >= lineT;
            int logoLimit = spare - lineT - 6;
            logo = brandOn ? OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoLimit) : 0;
            int blockH = brandOn ? (logo > 0 ? logo + 4 : 0) + lineT : 0;
            int stack = blockH + (brandOn ? gap : 0) + panelH;
            // Clamped so that an overflowing stack starts at the region top rather than above it.
            int top = regionTop + Math.max(0, (regionH - stack) / 2);
            logoX = (w - logo) / 2;
            logoY = top;
            brandX = w / 2;
            brandY = top + (logo > 0 ? logo + 4 : 0);
            panelY = top + (brandOn ? blockH + gap : 0);
        }

        int cx = panelX + border + pad;
        int cy = panelY + border + pad;
        // Cleared so that actions not placed this time, such as the link when not returning, stay
        // off.
        for (int i = 0; i < ACT_COUNT; i++) {
            aOn[i] = false;
        }
        noteOn = false;
        if (returning) {
            cardX = cx;
            cardY = cy;
            cardW = iw;
            cy += cardH + gap;
        } else {
            headX = cx;
            headY = cy;
            cy += headLines.length * lineB + gap;
        }
        place(ACT_PRIMARY, cx, cy, iw, primaryH);
        cy += primaryH + gap;
        place(ACT_SECONDARY, cx, cy, iw, secondaryH);
        cy += secondaryH + gap;
        // The link action exists only when returning. Otherwise the note follows the buttons if
        // the fitting tier kept it, and noteLines is replaced only in that case.
        if (returning) {
            place(ACT_LINK, cx, cy, iw, linkH);
        } else if (showNote) {
            dividerY = cy;
            noteLines = noteAll;
            noteX = cx;
            noteY = cy + 1 + gap;
            noteOn = true;
        }
        // The server button sits in the footer at the left margin, sized to its label. The version
        // text anchors at the right margin and is centred vertically in the footer.
        place(ACT_SERVER, margin, footerY, serverW, footerH);
        verX = w - margin;
        verY = footerY + (footerH - lineS) / 2;
    }

    private void place(int action, int x, int y, int width, int height) {
        ax[action] = x;
        ay[action] = y;
        aw[action] = width;
        ah[action] = height;
        aOn[action] = true;
    }
}
