package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;

/**
 * The first-screen colour palette.
 */
public final class Palette {

    private Palette() {
    }

    /** Primary text. */
    public static final Color TEXT = rgb(0xF2F3F5);
    /** Secondary text. */
    public static final Color SOFT = rgb(0xC9CED6);
    /** Muted text. */
    public static final Color MUTED = rgb(0x9097A3);
    /** Faintest text. */
    public static final Color FAINT = rgb(0x7C8492);
    /** Dividers. */
    public static final Color DIVIDER = rgb(0x3A3F4B);

    /** Primary amber. */
    public static final Color AMBER = rgb(0xF5C542);
    public static final Color AMBER_HOVER = rgb(0xFFD45C);
    public static final Color AMBER_PRESSED = rgb(0xDDB038);

    /** Near-black ink drawn on amber fills. */
    public static final Color INK = rgb(0x0A0B0F);

    public static final Color ERROR = rgb(0xFCA5A5);

    /** Translucent glass plate. */
    public static final Color GLASS = new Color(0.08235294f, 0.09019608f, 0.11764706f, 0.72f);
    /** Hover and pressed glass shades. */
    public static final Color GLASS_HOVER = rgb(0x1C1F28);
    public static final Color GLASS_PRESSED = rgb(0x242835);

    /** QR module colours. */
    public static final Color QR_LIGHT = rgb(0xF2F3F5);
    public static final Color QR_DARK = rgb(0x0A0B0F);

    /** Translucent amber selection wash (35% alpha). */
    public static final Color SELECTION = new Color(0.9607843f, 0.77254903f, 0.25882354f, 0.35f);

    /**
     * Expects 0xRRGGBB; bits above the low 24 are ignored and alpha is always 1, e.g. 0xF5C542
     * gives red 245/255.
     */
    public static Color rgb(int rgb) {
        return new Color(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f);
    }
}
