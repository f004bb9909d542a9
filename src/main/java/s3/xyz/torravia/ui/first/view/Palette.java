package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;

/**
 * The shared colour vocabulary. Held as {@link Color} values; drop a tint into a
 * {@link com.badlogic.gdx.graphics.g2d.SpriteBatch} as-is or set it on a scene2d
 * actor / label style.
 *
 * <p>Text hierarchy is {@link #TEXT} → {@link #SOFT} → {@link #MUTED} →
 * {@link #FAINT}; {@link #GLASS} is translucent; {@link #AMBER} is the accent.
 */
public final class Palette {

    /**
     * Holds constants only; it is never instantiated.
     */
    private Palette() {}

    // ---- text ----
    public static final Color TEXT = rgb(0xF2F3F5);
    /**
     * Each rgb() call makes a fresh Color, but these public fields are shared, so changing one in
     * place would change it everywhere it is used.
     */
    public static final Color SOFT = rgb(0xC9CED6);
    public static final Color MUTED = rgb(0x9097A3);
    public static final Color FAINT = rgb(0x7C8492);

    public static final Color DIVIDER = rgb(0x3A3F4B);

    // ---- accent (amber / gold) ----
    public static final Color AMBER = rgb(0xF5C542);
    /**
     * Hover and pressed variants step lighter and darker around AMBER for button states.
     */
    public static final Color AMBER_HOVER = rgb(0xFFD45C);
    public static final Color AMBER_PRESSED = rgb(0xDDB038);
    /** Dark ink drawn ON amber (button labels, check marks). */
    public static final Color INK = rgb(0x0A0B0F);

    // ---- status ----
    public static final Color ERROR = rgb(0xFCA5A5);
    // ---- surfaces ----
    /** Translucent surface (#15171E @ 72%). */
    public static final Color GLASS = new Color(0x15 / 255f, 0x17 / 255f, 0x1E / 255f, 0.72f);
    /**
     * Hover and pressed surfaces are opaque, unlike the translucent GLASS.
     */
    public static final Color GLASS_HOVER = rgb(0x1C1F28);
    public static final Color GLASS_PRESSED = rgb(0x242835);

    // ---- QR codes ----
    public static final Color QR_LIGHT = rgb(0xF2F3F5);
    /**
     * The same values as TEXT and INK, kept separate so the QR colours can change without touching
     * the text colours.
     */
    public static final Color QR_DARK = rgb(0x0A0B0F);

    // ---- selection wash: amber at low alpha so the content reads through ----
    public static final Color SELECTION = new Color(0xF5 / 255f, 0xC5 / 255f, 0x42 / 255f, 0.35f);

    // ---- helpers --------------------------------------------------------------

    /** A {@link Color} from a {@code 0xRRGGBB} literal, alpha 1. */
    public static Color rgb(int rgb) {
        // Input bits above bit 23 are masked off, so any alpha byte in the literal is ignored; for
        // example 0xF5C542 gives 245/255, 197/255, 66/255.
        return new Color(((rgb >> 16) & 0xFF) / 255f,
                         ((rgb >> 8) & 0xFF) / 255f,
                         (rgb & 0xFF) / 255f, 1f);
    }
}
