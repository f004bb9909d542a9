package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;

/**
 * The UI palette: dark surfaces, light text, amber as the one accent, and a
 * translucent glass fill for raised surfaces.
 */
public final class Palette {

  private Palette() {}

  // Text ladder: text > soft > muted > faint.
  public static final Color TEXT = rgb(0xf2f3f5);
  public static final Color SOFT = rgb(0xc9ced6);
  public static final Color MUTED = rgb(0x9097a3);
  public static final Color FAINT = rgb(0x7c8492);
  public static final Color DIVIDER = rgb(0x3a3f4b);

  // Amber: the only accent.
  public static final Color AMBER = rgb(0xf5c542);
  public static final Color AMBER_HOVER = rgb(0xffd45c);
  public static final Color AMBER_PRESSED = rgb(0xddb038);

  /** Ink: drawn on amber. */
  public static final Color INK = rgb(0x0a0b0f);

  public static final Color ERROR = rgb(0xfca5a5);

  /** Translucent raised fill. */
  public static final Color GLASS = new Color(0.08235294f, 0.09019608f, 0.11764706f, 0.72f);

  public static final Color GLASS_HOVER = rgb(0x1c1f28);
  public static final Color GLASS_PRESSED = rgb(0x242835);

  // QR module colors.
  public static final Color QR_LIGHT = rgb(0xf2f3f5);
  public static final Color QR_DARK = rgb(0x0a0b0f);

  /** Translucent amber text selection. */
  public static final Color SELECTION = new Color(0.9607843f, 0.77254903f, 0.25882354f, 0.35f);

  /**
   * Takes 0xRRGGBB; any bits above the low 24 are ignored and alpha is always 1, e.g. 0xf5c542 →
   * (0.961, 0.773, 0.259, 1).
   */
  public static Color rgb(int hex) {
    float r = ((hex >> 16) & 0xff) / 255f;
    float g = ((hex >> 8) & 0xff) / 255f;
    float b = (hex & 0xff) / 255f;
    return new Color(r, g, b, 1f);
  }
}
