package s2;

import s2.javax.microedition.lcdui.Image;

/** The first-run paint surface: cached image assets plus solid-fill widgets drawn through mGraphics. */
public final class OnboardingUi implements OnboardingMetrics {

  public static final int GROUND = 0x08090c; // background
  public static final int PANEL = 0x0d0e12; // panel fill
  public static final int RAISED = 0x141821; // secondary fill
  public static final int BORDER = 0x2a3344; // widget border
  public static final int DIVIDER = 0x1b2230; // divider rules
  public static final int AMBER = 0xfcd34d; // focus ring, CTA fill, accent text
  public static final int AMBER_SHADOW = 0xb8901f; // primary CTA offset shadow
  public static final int INK = 0xf4f4f5; // body and heading text
  public static final int MUTED = 0xa3adbf; // secondary copy
  public static final int ERROR_BORDER = 0xc2410c; // error border
  public static final int SHADOW = 0x050608; // panel drop shadow

  public static final int T_INK = 0;
  public static final int T_MUTED = 1;
  public static final int T_AMBER = 2;
  public static final int T_DARK = 3; // dark text

  private OnboardingUi() {}

  public static final OnboardingUi METRICS = new OnboardingUi();

  @Override
  public int width(int font, String text) {
    return metricFont(font).a(text);
  }

  @Override
  public int height(int font) {
    return metricFont(font).d();
  }

  private static mFont metricFont(int font) {
    // Metrics ignore tone and use the white variant of each slot; this assumes every tone of a
    // slot has the same widths.
    return font == OnboardingLayout.F_SMALL
        ? mFont.tahoma_7_white
        : (font == OnboardingLayout.F_BOLD ? mFont.tahoma_7b_white : mFont.tahoma_8b);
  }

  private static mFont fontFor(int font, int tone) {
    if (font == OnboardingLayout.F_TITLE) {
      return mFont.tahoma_8b;
    }
    if (font == OnboardingLayout.F_SMALL) {
      switch (tone) {
        case T_MUTED:  return mFont.tahoma_7_muted;
        case T_AMBER:  return mFont.tahoma_7_amber;
        case T_DARK:   return mFont.tahoma_7;
        default:       return mFont.tahoma_7_white;
      }
    }
    switch (tone) {
      case T_AMBER:  return mFont.tahoma_7b_amber;
      case T_DARK:   return mFont.tahoma_7b_dark;
      default:       return mFont.tahoma_7b_white;
    }
  }

  public static void text(mGraphics g, int font, int tone, String s, int x, int y, int align) {
    fontFor(font, tone).a(g, s, x, y, align);
  }

  public static void lines(
      mGraphics g, int font, int tone, String[] ls, int x, int y, int align) {
    int lh = OnboardingLayout.line(METRICS, font);
    for (int i = 0; i < ls.length; i++) {
      text(g, font, tone, ls[i], x, y + i * lh, align);
    }
  }

  public static void linesCentered(
      mGraphics g, int font, int tone, String[] ls, int x, int boxY, int boxH, int align) {
    int lh = OnboardingLayout.line(METRICS, font);
    // The +1 rounds the odd pixel downward, so for three 9 px lines in a 30 px box the top is boxY
    // + 2.
    int top = boxY + (boxH - ls.length * lh + 1) / 2;
    lines(g, font, tone, ls, x, top, align);
  }

  /**
   * Centered text with extra px between characters. mFont has no letter-spacing hook, so each
   * char is drawn separately with an advance cursor.
   */
  public static void spaced(mGraphics g, int font, int tone, String s, int cx, int y, int gap) {
    mFont f = fontFor(font, tone);
    // A gap sits between characters only, so n characters add n-1 gaps; an empty string gives a
    // negative gap term but draws nothing.
    int total = f.a(s) + gap * (s.length() - 1);
    int x = cx - total / 2;
    for (int i = 0; i < s.length(); i++) {
      String ch = s.substring(i, i + 1);
      f.a(g, ch, x, y, 0);
      x += f.a(ch) + gap;
    }
  }

  /** One-line ellipsis fallback, measured with the font's own widths. */
  public static String fit(int font, String s, int maxPx) {
    if (METRICS.width(font, s) <= maxPx) return s;
    String base = s;
    // Stops at one char, so the result can still exceed maxPx when even one char plus "..." is too
    // wide.
    while (base.length() > 1 && METRICS.width(font, base + "...") > maxPx) {
      base = base.substring(0, base.length() - 1);
    }
    return base + "...";
  }

  public static void fill(mGraphics g, int x, int y, int w, int h, int color) {
    // Non-positive sizes are skipped, so frame insets thicker than half the box draw only the
    // border.
    if (w <= 0 || h <= 0) return;
    g.a(color);
    g.c(x, y, w, h);
  }

  /** {@code b}px border plus a filled inset. */
  public static void frame(
      mGraphics g, int x, int y, int w, int h, int b, int ink, int inset) {
    fill(g, x, y, w, h, ink);
    fill(g, x + b, y + b, w - 2 * b, h - 2 * b, inset);
  }

  public static void panel(mGraphics g, int x, int y, int w, int h, int b, int shadow) {
    // Drop shadow offset toward the bottom-right.
    fill(g, x + shadow, y + shadow, w, h, SHADOW);
    frame(g, x, y, w, h, b, BORDER, PANEL);
  }

  /** The focus ring: amber, 2px wide, drawn outside the widget. */
  public static void focusRing(mGraphics g, int x, int y, int w, int h) {
    // Top and bottom bars span w+6; the sides start at y-1 and are h+2 tall so the corners are not
    // painted twice. The ring leaves a 1 px gap around the widget.
    fill(g, x - 3, y - 3, w + 6, 2, AMBER);
    fill(g, x - 3, y + h + 1, w + 6, 2, AMBER);
    fill(g, x - 3, y - 1, 2, h + 2, AMBER);
    fill(g, x + w + 1, y - 1, 2, h + 2, AMBER);
  }

  /**
   * The primary CTA: an amber face over an {@code AMBER_SHADOW} offset shadow; when pressed the
   * face moves onto the shadow position.
   */
  public static void primary(
      mGraphics g, int x, int y, int w, int h, int b, int shadow, boolean focused,
      boolean pressed) {
    // The face is shrunk by the shadow offset so face plus shadow stay inside w×h.
    int bw = w - shadow;
    int bh = h - shadow;
    if (pressed) {
      // When pressed, only the face at the offset is drawn, with no shadow under it.
      frame(g, x + shadow, y + shadow, bw, bh, b, GROUND, AMBER);
    } else {
      fill(g, x + shadow, y + shadow, bw, bh, AMBER_SHADOW);
      frame(g, x, y, bw, bh, b, GROUND, AMBER);
    }
    if (focused) focusRing(g, x, y, w, h);
  }

  /** De-emphasised secondary button; focus swaps the border and rings it. */
  public static void secondary(
      mGraphics g, int x, int y, int w, int h, int b, boolean focused, boolean pressed) {
    frame(g, x, y, w, h, b, focused ? AMBER : BORDER, pressed ? PANEL : RAISED);
    if (focused) focusRing(g, x, y, w, h);
  }

  /** Bordered box on the raised fill; checked adds an amber inner square. */
  public static void checkbox(
      mGraphics g, int x, int y, int sz, boolean checked, boolean focused) {
    frame(g, x, y, sz, sz, 1, focused ? AMBER : BORDER, RAISED);
    if (checked) {
      fill(g, x + 3, y + 3, sz - 6, sz - 6, AMBER);
    }
  }

  /** Small external-link glyph drawn from fills and one diagonal line. */
  public static void externalIcon(mGraphics g, int x, int y, int sz, int color) {
    g.a(color);
    g.c(x, y + 3, 1, sz - 3);
    g.c(x, y + sz - 1, sz - 3, 1);
    g.c(x + sz - 4, y + 5, 1, sz - 5);
    g.c(x, y + 3, 3, 1);
    g.a(x + 3, y + sz - 4, x + sz - 1, y);
    g.c(x + sz - 4, y, 4, 1);
    g.c(x + sz - 1, y, 1, 4);
  }

  // --- Image cache: each asset size is decoded once ---

  private static Image[] logos = new Image[OnboardingLayout.LOGO_SIZES.length];
  private static Image[] qrs = new Image[OnboardingLayout.QR_SIZES.length];

  public static Image logo(int size) {
    return sized(logos, OnboardingLayout.LOGO_SIZES, size, "/img/onboarding/logo-");
  }

  public static Image qr(int size) {
    return sized(qrs, OnboardingLayout.QR_SIZES, size, "/img/onboarding/qr-bat-dau-");
  }

  private static Image sized(Image[] cache, int[] tiers, int size, String prefix) {
    for (int i = 0; i < tiers.length; i++) {
      if (tiers[i] != size) continue;
      // Decoded lazily on first request; a failed load that returns null is retried on the next
      // call.
      if (cache[i] == null) {
        cache[i] = GameCanvas.loadImage(prefix + size + ".png");
      }
      return cache[i];
    }
    // Sizes outside the tier table return null, which drawImage treats as nothing to draw.
    return null;
  }

  /** Null-safe, so a missing asset simply draws nothing. */
  public static void drawImage(mGraphics g, Image img, int x, int y) {
    if (img != null) g.a(img, x, y, 0);
  }

  /** Drops the cached decoded images. */
  public static void release() {
    // New arrays replace the old ones instead of being cleared, so callers that still hold images
    // keep them.
    logos = new Image[OnboardingLayout.LOGO_SIZES.length];
    qrs = new Image[OnboardingLayout.QR_SIZES.length];
  }

  // --- Pointer + small state helpers ---

  /** A tap inside the rect. */
  public static boolean tapped(int x, int y, int w, int h) {
    return GameCanvas.o && GameCanvas.b(x, y, w, h);
  }

  public static boolean held(int x, int y, int w, int h) {
    return GameCanvas.m && GameCanvas.b(x, y, w, h);
  }

  /** Input is suppressed while a dialog or the menu is up. */
  public static boolean inputBlocked() {
    return GameCanvas.currentDialog != null
        || (GameCanvas.menu != null && GameCanvas.menu.showMenu);
  }

  /** "v" + MIDlet-Version, or "" when unavailable. */
  public static String versionText() {
    String ver = null;
    try {
      // Any failure, including a missing instance, leaves ver null, which yields "".
      ver = GameMidlet.instance.getAppProperty("MIDlet-Version");
    } catch (Throwable t) {
      // Version unavailable; no label is shown.
    }
    return (ver == null || ver.length() == 0) ? "" : "v" + ver;
  }

  /** Centered text command with a 1px amber underline; the label turns ink while pressed. */
  public static void barCommand(mGraphics g, int[] r, String label, boolean pressed) {
    int fh = METRICS.height(OnboardingLayout.F_SMALL);
    String l = fit(OnboardingLayout.F_SMALL, label, r[2]);
    int tw = METRICS.width(OnboardingLayout.F_SMALL, l);
    int ty = r[1] + (r[3] - fh) / 2;
    // Align 2 centers on x, so r[0] + r[2]/2 is the rect center.
    text(g, OnboardingLayout.F_SMALL, pressed ? T_INK : T_AMBER, l, r[0] + r[2] / 2, ty, 2);
    // The underline is placed 1 px below the glyphs and has the width of the fitted text, not of
    // the rect.
    fill(g, r[0] + (r[2] - tw) / 2, ty + fh + 1, tw, 1, AMBER);
  }
}
