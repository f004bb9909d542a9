/*
 * Computes coordinates and sizes for a home screen panel, logo, brand text and footer from text
 * metrics and the screen size. It writes them into public fields for a renderer. Callers set the
 * label strings and returning, then call compute. compute wraps the texts, steps through up to
 * four spacing tiers until the panel fits, positions the logo and panel side by side (wide) or
 * stacked (narrow), and records action rectangles through place. returning swaps the
 * heading-and-note layout for a card plus a link action.
 */
package s2;

public final class HomeLayout {

    public static final int ACT_PRIMARY = 0;
    public static final int ACT_SECONDARY = 1;
    public static final int ACT_LINK = 2;
    public static final int ACT_SERVER = 3;
    public static final int ACT_COUNT = 4;

    /**
     * When true, the heading, primary subtext and note are not shown; the card and the link action
     * are placed instead.
     */
    public boolean returning;

    public String heading = "", primaryLabel = "", primarySub = "", secondaryLabel = "";
    public String note = "";
    public String cardTitle = "", cardUser = "", cardServer = "", linkLabel = "", serverLabel = "";
    public String version = "", brand = "";

    public boolean wide;
    public int border, shadow, pad, logo;
    public int logoX, logoY;
    public boolean brandOn;
    public int brandX, brandY;

    public int panelX, panelY, panelW, panelH;

    public String[] headLines = {};
    public int headX, headY;

    public int cardX, cardY, cardW, cardH;

    /**
     * Parallel arrays indexed by the ACT_* constants. aOn marks which actions were placed by the
     * latest compute.
     */
    public final int[] ax = new int[ACT_COUNT];
    public final int[] ay = new int[ACT_COUNT];
    public final int[] aw = new int[ACT_COUNT];
    public final int[] ah = new int[ACT_COUNT];
    public final boolean[] aOn = new boolean[ACT_COUNT];

    public String[] primaryLabelLines = {};
    public String[] primarySubLines = {};
    public String[] secondaryLines = {};
    public boolean noteOn;
    public String[] noteLines = {};
    public int noteX, noteY, dividerY;

    public int verX, verY;

    /**
     * Set when even the tightest tier does not fit. The panel keeps its full height and can extend
     * past its region.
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
        int chevron = 14;
        int logoW = OnboardingLayout.LOGO_SIZES[0];
        int colGap = 24;

        int pw;
        // Wide layouts put the panel beside a logo column and cap it at 300; narrow layouts cap it
        // at 320. Example: narrow with w 240 and margin 10 gives 220.
        if (wide)
            pw = Math.min(300, w - logoW - colGap - 2 * margin);
        else
            pw = Math.min(320, w - 2 * margin);
        panelW = pw;
        // Inner content width inside padding and border on both sides.
        int iw = pw - 2 * (pad + border);

        headLines = returning ? new String[0]
                : OnboardingLayout.wrap(m, 1, heading, iw);
        // Action labels wrap narrower to leave padding on both sides and 14 pixels for a chevron.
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

        // Tighten gaps, drop the note and shrink touch targets tier by tier until the panel fits.
        int gap = 0, footerH = footerNatural, footerY = 0;
        int regionTop = 0, regionH = 0, panelHeight = 0;
        boolean showNote = false;
        int hit = 0, primaryH = 0, secondaryH = 0, linkH = 0;
        // Tier 0 uses gap 8 (wide) or 6. Tier 1 uses gap 4. Tier 2 also drops the note. Tier 3
        // shrinks touch targets from 44 to 30. The loop stops at the first tier that fits;
        // otherwise tier 3's values remain.
        for (int tier = 0; tier < 4; tier++) {
            gap = tier == 0 ? (wide ? 8 : 6) : 4;
            showNote = !returning && tier < 2;
            hit = touch ? (tier < 3 ? 44 : 30) : 0;
            footerH = touch ? Math.max(hit, lineS + 8) : footerNatural;
            // The footer sits at the bottom of the height above the bar, with at least 2 pixels of
            // space below it.
            footerY = availH - Math.max(2, margin / 2) - footerH;
            regionTop = margin / 2;
            regionH = footerY - gap - regionTop;
            primaryH = Math.max(primaryContent + 2 * padV, hit);
            secondaryH = Math.max(secondaryContent + 2 * padV, hit);
            linkH = Math.max(linkContent + 2 * padV - 2, hit);
            int body;
            if (returning) {
                cardH = cardContent + 2 * padV;
                body = cardH + gap + primaryH + gap + secondaryH + gap + linkH;
            } else {
                body = headLines.length * lineB + gap + primaryH + gap + secondaryH;
                if (showNote)
                    body += gap + 1 + gap + noteAll.length * lineS;
            }
            panelHeight = body + 2 * (pad + border);
            if (panelHeight <= regionH)
                break;
        }
        overflow = panelHeight > regionH;
        panelH = panelHeight;

        if (wide) {
            // The logo may not exceed the region height minus one brand text line and 8 pixels of
            // spacing.
            int logoLimit = Math.min(logoW, regionH - lineT - 8);
            logo = OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoLimit);
            brandOn = true;
            int blockH = (logo > 0 ? logo + 8 : 0) + lineT;
            int total = logoW + colGap + pw;
            int x0 = (w - total) / 2;
            panelX = x0 + logoW + colGap;
            panelY = regionTop + (regionH - panelH) / 2;
            // The logo and brand block is centred vertically on its own, independent of the panel.
            int top = regionTop + (regionH - blockH) / 2;
            logoX = x0 + (logoW - logo) / 2;
            logoY = top;
            brandX = x0 + logoW / 2;
            brandY = top + (logo > 0 ? logo + 8 : 0);
        } else {
            panelX = (w - pw) / 2;
            int spare = regionH - panelH - gap;
            // Narrow: brand text appears only if the spare space above the panel holds a text
            // line. The logo appears only if pickSize finds a size in what remains.
            brandOn = spare >= lineT;
            int logoLimit = spare - lineT - 6;
            logo = brandOn ? OnboardingLayout.pickSize(OnboardingLayout.LOGO_SIZES, logoLimit) : 0;
            int blockH = brandOn ? ((logo > 0 ? logo + 4 : 0) + lineT) : 0;
            int stack = blockH + (brandOn ? gap : 0) + panelH;
            // The stacked block is centred, but clamped to the region top when it is taller than
            // the region.
            int top = regionTop + Math.max(0, (regionH - stack) / 2);
            logoX = (w - logo) / 2;
            logoY = top;
            brandX = w / 2;
            brandY = top + (logo > 0 ? logo + 4 : 0);
            panelY = top + (brandOn ? blockH + gap : 0);
        }

        int cx = panelX + border + pad;
        int cy = panelY + border + pad;
        // Clearing first keeps actions placed by an earlier compute, such as the link when
        // returning was true, from staying on.
        java.util.Arrays.fill(aOn, false);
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
        if (returning) {
            place(ACT_LINK, cx, cy, iw, linkH);
        } else if (showNote) {
            dividerY = cy;
            noteLines = noteAll;
            noteX = cx;
            noteY = cy + 1 + gap;
            noteOn = true;
        }

        // The server action hugs the left margin with a width from its label. verX is the right
        // margin edge and verY centres one small text line in the footer.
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
