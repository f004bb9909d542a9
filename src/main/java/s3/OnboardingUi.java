/*
 * Draws the onboarding screens with mGraphics and mFont, and measures text for OnboardingLayout
 * through the METRICS singleton. A font code plus a tone picks one fixed mFont preset. fill, frame
 * and panel build every box, and the button, checkbox and bar-command helpers layer on them. Logo
 * and QR images load on the first request for each table size and stay in static caches until
 * release clears them.
 */
package s3;

import s3.javax.microedition.lcdui.Image;

/** Drawing helpers and font metrics for the onboarding screens. */
public final class OnboardingUi implements OnboardingMetrics {
    public static final int GROUND = 0x08090C;
    public static final int PANEL = 0x0D0E12;
    public static final int RAISED = 0x141821;
    public static final int BORDER = 0x2A3344;
    public static final int DIVIDER = 0x1B2230;
    public static final int AMBER = 0xFCD34D;
    public static final int AMBER_SHADOW = 0xB8901F;
    public static final int INK = 0xF4F4F5;
    public static final int MUTED = 0xA3ADBF;
    public static final int ERROR_BORDER = 0xC2410C;
    public static final int SHADOW = 0x050608;
    // Text tones selecting the mFont colour preset.
    public static final int T_INK = 0;
    public static final int T_MUTED = 1;
    public static final int T_AMBER = 2;
    public static final int T_DARK = 3;

    /**
     * A shared measurer, so layout code can be handed these fonts without making instances.
     */
    public static final OnboardingUi METRICS = new OnboardingUi();
    private static Image[] logos = new Image[OnboardingLayout.LOGO_SIZES.length];
    private static Image[] qrs = new Image[OnboardingLayout.QR_SIZES.length];

    private OnboardingUi() { }

    @Override
    public int width(int font, String text) { return metricFont(font).width(text); }
    @Override
    public int height(int font) { return metricFont(font).height(); }

    /**
     * Measurement ignores tone; any code other than small or bold measures as the title font.
     */
    private static mFont metricFont(int font) {
        if (font == OnboardingLayout.F_SMALL) return mFont.tahoma_7_white;
        return font == OnboardingLayout.F_BOLD ? mFont.tahoma_7b_white : mFont.tahoma_8b;
    }

    /**
     * The title font ignores tone, and small honours all four tones. Bold and any other code have
     * no muted preset, so T_MUTED falls back to white.
     */
    private static mFont fontFor(int font, int tone) {
        if (font == OnboardingLayout.F_TITLE) return mFont.tahoma_8b;
        if (font == OnboardingLayout.F_SMALL) switch (tone) {
            case T_MUTED: return mFont.tahoma_7_muted;
            case T_AMBER: return mFont.tahoma_7_amber;
            case T_DARK: return mFont.tahoma_7;
            default: return mFont.tahoma_7_white;
        }
        switch (tone) {
            case T_AMBER: return mFont.tahoma_7b_amber;
            case T_DARK: return mFont.tahoma_7b_dark;
            default: return mFont.tahoma_7b_white;
        }
    }

    public static void text(mGraphics g, int font, int tone, String s, int x, int y, int align) {
        fontFor(font, tone).draw(g, s, x, y, align);
    }

    public static void lines(mGraphics g, int font, int tone, String[] s, int x, int y, int align) {
        int pitch = OnboardingLayout.line(METRICS, font);
        for (int i = 0; i < s.length; i++) text(g, font, tone, s[i], x, y + i * pitch, align);
    }

    public static void linesCentered(mGraphics g, int font, int tone, String[] s, int x, int boxY, int boxH, int align) {
        int pitch = OnboardingLayout.line(METRICS, font);
        // Centres the block's real height, n*pitch-1, because the last line has no trailing
        // spacing pixel. For example, two lines of pitch 10 in a 40 px box start (40-20+1)/2 = 10
        // px down.
        int top = boxY + (boxH - s.length * pitch + 1) / 2;
        lines(g, font, tone, s, x, top, align);
    }

    public static void spaced(mGraphics g, int font, int tone, String s, int cx, int y, int spacing) {
        mFont f = fontFor(font, tone);
        // Adds n-1 gaps to the text width so the spaced string is centred on cx. Each character is
        // then drawn on its own with align 0, advancing by its width plus spacing.
        int total = f.width(s) + spacing * (s.length() - 1);
        int x = cx - total / 2;
        for (int i = 0; i < s.length(); i++) {
            String ch = s.substring(i, i + 1);
            f.draw(g, ch, x, y, 0);
            x += f.width(ch) + spacing;
        }
    }

    public static String fit(int font, String text, int maxW) {
        // Text that fits is returned unchanged. Otherwise characters are dropped from the end
        // until text plus the ellipsis fits, stopping at one character even if that is still too
        // wide.
        if (METRICS.width(font, text) <= maxW) return text;
        String cut = text;
        while (cut.length() > 1 && METRICS.width(font, cut + "...") > maxW) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "...";
    }

    public static void fill(mGraphics g, int x, int y, int w, int h, int rgb) {
        // Non-positive sizes draw nothing, so frame degrades to a solid border when the box is
        // smaller than twice the border width.
        if (w <= 0 || h <= 0) return;
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void frame(mGraphics g, int x, int y, int w, int h, int bw, int border, int fill) {
        // Filling the border colour under the whole box and the fill colour over the inset keeps
        // the border bw pixels thick on every side.
        fill(g, x, y, w, h, border);
        fill(g, x + bw, y + bw, w - 2 * bw, h - 2 * bw, fill);
    }

    public static void panel(mGraphics g, int x, int y, int w, int h, int bw, int shadow) {
        // The shadow is drawn first, offset by shadow pixels, so the framed panel covers all of it
        // except its lower-right edge.
        fill(g, x + shadow, y + shadow, w, h, SHADOW);
        frame(g, x, y, w, h, bw, BORDER, PANEL);
    }

    public static void focusRing(mGraphics g, int x, int y, int w, int h) {
        // Two-pixel bars sit one pixel outside the box, leaving a one-pixel gap. The side bars
        // span only y-1 to y+h, so corners are not drawn twice.
        fill(g, x - 3, y - 3, w + 6, 2, AMBER);
        fill(g, x - 3, y + h + 1, w + 6, 2, AMBER);
        fill(g, x - 3, y - 1, 2, h + 2, AMBER);
        fill(g, x + w + 1, y - 1, 2, h + 2, AMBER);
    }

    /** An amber button with a drop shadow; when pressed it sits on the shadow's position. */
    public static void primary(mGraphics g, int x, int y, int w, int h, int bw, int shadow,
                               boolean focused, boolean pressed) {
        // The face is smaller than the bounds by the shadow offset, so both the pressed and
        // unpressed states fit in w by h; the focus ring wraps the full bounds.
        int fw = w - shadow;
        int fh = h - shadow;
        if (pressed) {
            frame(g, x + shadow, y + shadow, fw, fh, bw, GROUND, AMBER);
        } else {
            fill(g, x + shadow, y + shadow, fw, fh, AMBER_SHADOW);
            frame(g, x, y, fw, fh, bw, GROUND, AMBER);
        }
        if (focused) focusRing(g, x, y, w, h);
    }

    public static void secondary(mGraphics g, int x, int y, int w, int h, int bw,
                                 boolean focused, boolean pressed) {
        frame(g, x, y, w, h, bw, focused ? AMBER : BORDER, pressed ? PANEL : RAISED);
        if (focused) focusRing(g, x, y, w, h);
    }

    public static void checkbox(mGraphics g, int x, int y, int size, boolean checked, boolean focused) {
        frame(g, x, y, size, size, 1, focused ? AMBER : BORDER, RAISED);
        // The check mark is an amber square inset 3 px from each side.
        if (checked) fill(g, x + 3, y + 3, size - 6, size - 6, AMBER);
    }

    /** A small external-link mark drawn from rectangles and one line. */
    public static void externalIcon(mGraphics g, int x, int y, int size, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y + 3, 1, size - 3); g.fillRect(x, y + size - 1, size - 3, 1);
        g.fillRect(x + size - 4, y + 5, 1, size - 5); g.fillRect(x, y + 3, 3, 1);
        g.drawLine(x + 3, y + size - 4, x + size - 1, y);
        g.fillRect(x + size - 4, y, 4, 1); g.fillRect(x + size - 1, y, 1, 4);
    }

    public static Image logo(int size) {
        return sized(logos, OnboardingLayout.LOGO_SIZES, size, "/img/onboarding/logo-");
    }

    public static Image qr(int size) {
        return sized(qrs, OnboardingLayout.QR_SIZES, size, "/img/onboarding/qr-bat-dau-");
    }

    /**
     * Only sizes in the table load, from prefix + size + ".png". Any other request returns null,
     * which drawImage then skips.
     */
    private static Image sized(Image[] cache, int[] sizes, int requested, String prefix) {
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] != requested) continue;
            if (cache[i] == null) cache[i] = GameCanvas.loadImage(prefix + requested + ".png");
            return cache[i];
        }
        return null;
    }

    public static void drawImage(mGraphics g, Image image, int x, int y) {
        if (image != null) g.drawImage(image, x, y, 0);
    }

    public static void release() {
        // Replacing the arrays drops the cached images, so the next logo or qr call reloads them
        // from resources.
        logos = new Image[OnboardingLayout.LOGO_SIZES.length];
        qrs = new Image[OnboardingLayout.QR_SIZES.length];
    }

    public static boolean tapped(int x, int y, int w, int h) {
        return GameCanvas.o && GameCanvas.b(x, y, w, h);
    }

    public static boolean held(int x, int y, int w, int h) {
        return GameCanvas.m && GameCanvas.b(x, y, w, h);
    }

    public static boolean inputBlocked() {
        // Input counts as blocked while a dialog is open or the menu is showing.
        return GameCanvas.currentDialog != null || (GameCanvas.menu != null && GameCanvas.menu.showMenu);
    }

    public static String versionText() {
        String version = null;
        // A failure reading the property, or an empty value, yields an empty string; otherwise the
        // version gets a v prefix.
        try { version = GameMidlet.instance.getAppProperty("MIDlet-Version"); }
        catch (Throwable ignored) { }
        return version == null || version.length() == 0 ? "" : "v" + version;
    }

    public static void barCommand(mGraphics g, int[] rect, String label, boolean pressed) {
        int font = OnboardingLayout.F_SMALL;
        int cell = METRICS.height(font);
        // The label is first fitted to the rect width, so the underline drawn below never runs
        // past the rect.
        String shown = fit(font, label, rect[2]);
        int textW = METRICS.width(font, shown);
        // Centres the font cell vertically in the rect. The underline sits one pixel under the
        // cell, as wide as the shown text and centred.
        int ty = rect[1] + (rect[3] - cell) / 2;
        // Centred label with an amber underline.
        text(g, font, pressed ? T_INK : T_AMBER, shown,
                rect[0] + rect[2] / 2, ty, 2);
        fill(g, rect[0] + (rect[2] - textW) / 2, ty + cell + 1, textW, 1, AMBER);
    }
}
