package s1;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import s1.xyz.torravia.gdx.VietnameseGlyphs;

/**
 * The game's text styles: a FreeType face (regular or bold, holding the Vietnamese letters) at a
 * size, and a colour. Widths and heights are in logical units; text is drawn through
 * {@link mGraphics} and scaled by its zoom. Align: 0 left, 1 right, 2 centre on x; y is the top.
 *
 * <p>Glyphs are rasterised at the canvas's pixel scale so text stays sharp in the scaled frame
 * buffer. A face needs GL to build: {@link #init()} builds every face on the GL thread before the
 * game thread starts, and a draw (always on the GL thread) rebuilds a face when the pixel scale
 * changes. Measuring only reads glyph metrics, so the game thread may measure at any time.
 */
public final class mFont {

    /** A TTF at one size; its font is replaced, never changed, when the raster changes. */
    private static final class Face {
        final String path;
        /** Size in logical pixels at zoom 1. */
        final int size;
        /**
         * Volatile, so the game thread sees each new font as soon as the GL thread sets it.
         */
        volatile BitmapFont font;
        /**
         * Read and written only by init, build and drawString, all of which run on the GL thread.
         */
        int raster;

        Face(String path, int size) {
            this.path = path;
            this.size = size;
        }

        /** Builds the font for {@code raster} device pixels per shim pixel; GL thread only. */
        void build(int raster) {
            // The TTF is read from the classpath again on every build.
            FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.classpath(path));
            try {
                FreeTypeFontGenerator.FreeTypeFontParameter p =
                        new FreeTypeFontGenerator.FreeTypeFontParameter();
                // Glyphs are rasterised in device pixels. Size 11 at zoom 2 and raster 3 gives a
                // 66-pixel font.
                p.size = size * mGraphics.zoomLevel * raster;
                p.characters = CHARACTERS;
                // flip makes y grow downward, to match the canvas, where y is the top of the text.
                p.flip = true;
                p.minFilter = Texture.TextureFilter.Linear;
                p.magFilter = Texture.TextureFilter.Linear;
                BitmapFont next = gen.generateFont(p);
                // Scales metrics back to shim pixels, so the 66-pixel font measures as 22.
                next.getData().setScale(1f / raster);
                // Keeps the fractional positions that the 1/raster scale produces instead of
                // rounding them.
                next.setUseIntegerPositions(false);
                // The field switches to the new font before the old font is disposed.
                BitmapFont old = font;
                font = next;
                this.raster = raster;
                if (old != null) old.dispose();
            } finally {
                // The generator is needed only while generating. The fonts it made stay usable
                // after it is disposed.
                gen.dispose();
            }
        }
    }

    /** Printable ASCII and Latin-1, the Vietnamese letters, dashes, quotes, bullet, ellipsis. */
    private static final String CHARACTERS = FreeTypeFontGenerator.DEFAULT_CHARS
            + VietnameseGlyphs.LETTERS + "\u2013\u2014\u2018\u2019\u201C\u201D\u2022\u2026";
    private static final String REGULAR = "fonts/Roboto-Regular.ttf";
    private static final String BOLD = "fonts/Roboto-Bold.ttf";
    /**
     * The mFont constants below share these three faces, so one build serves every colour of a
     * face.
     */
    private static final Face SMALL = new Face(REGULAR, 11);
    private static final Face SMALL_BOLD = new Face(BOLD, 11);
    private static final Face LARGE_BOLD = new Face(BOLD, 13);
    /**
     * init builds exactly these faces. getWidth and getHeight read face.font, so a face must be
     * built before it is measured.
     */
    private static final Face[] FACES = {SMALL, SMALL_BOLD, LARGE_BOLD};

    /**
     * Colours are 0xRRGGBB and always drawn opaque.
     */
    public static final mFont tahoma_7 = new mFont(SMALL, 0x000000);
    public static final mFont tahoma_7_white = new mFont(SMALL, 0xFFFFFF);
    public static final mFont tahoma_7_yellow = new mFont(SMALL, 0xFFFF00);
    public static final mFont tahoma_7_grey = new mFont(SMALL, 0x959595);
    public static final mFont tahoma_7_red = new mFont(SMALL, 0xFF4040);
    public static final mFont tahoma_7_green = new mFont(SMALL, 0x5CFF5C);
    public static final mFont tahoma_7_blue = new mFont(SMALL, 0x5DA9FF);
    public static final mFont tahoma_7_blue1 = new mFont(SMALL, 0x8FD3FF);
    public static final mFont tahoma_7_amber = new mFont(SMALL, OnboardingUi.AMBER);
    public static final mFont tahoma_7_muted = new mFont(SMALL, OnboardingUi.MUTED);
    public static final mFont tahoma_7b_white = new mFont(SMALL_BOLD, 0xFFFFFF);
    public static final mFont tahoma_7b_yellow = new mFont(SMALL_BOLD, 0xFFFF00);
    public static final mFont tahoma_7b_amber = new mFont(SMALL_BOLD, OnboardingUi.AMBER);
    public static final mFont tahoma_7b_dark = new mFont(SMALL_BOLD, OnboardingUi.GROUND);
    public static final mFont tahoma_8b = new mFont(LARGE_BOLD, OnboardingUi.INK);

    private final Face face;
    private final Color color;

    private mFont(Face face, int rgb) {
        this.face = face;
        // 0xFF4040 gives red 1.0 and green and blue about 0.25. Bits above the low 24 are ignored.
        this.color = new Color(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f, 1f);
    }

    /** Builds every face at {@code raster} device pixels per canvas pixel. GL thread only. */
    static void init(int raster) {
        for (Face f : FACES) {
            if (f.font == null || f.raster != raster) f.build(raster);
        }
    }

    /** Draws {@code s} with its top at y and x as its left edge, right edge or centre by align. */
    public void drawString(mGraphics g, String s, int x, int y, int align) {
        // Null and empty strings return before any face is built.
        if (s == null || s.isEmpty()) return;
        // A pixel scale below 1 counts as 1, so the font size can never be 0.
        int raster = Math.max(1, g.canvas.pixelScale());
        // Rebuilds when the canvas scale has changed. This is why drawing has to stay on the GL
        // thread.
        if (face.font == null || face.raster != raster) face.build(raster);
        BitmapFont font = face.font;
        int z = mGraphics.zoomLevel;
        float left = x;
        // Widths are logical, so the offset is taken before zooming. Width 40 centred on x 100
        // gives left 80.
        if (align == 1) left = x - getWidth(s);
        else if (align == 2) left = x - getWidth(s) / 2f;
        // Every colour of a face shares one font, so the colour must be set on each draw.
        font.setColor(color);
        // Only the zoom is applied here. The font's own scale already turned device pixels into
        // shim pixels.
        g.canvas.drawText(font, s, left * z, y * z);
    }

    /** Draws {@code s} outlined: {@code border} one unit around it, then this font on top. */
    public void drawStringBorder(mGraphics g, String s, int x, int y, int align, mFont border) {
        // Four side offsets and no diagonals, so s is drawn five times in all.
        border.drawString(g, s, x - 1, y, align);
        border.drawString(g, s, x + 1, y, align);
        border.drawString(g, s, x, y - 1, align);
        border.drawString(g, s, x, y + 1, align);
        drawString(g, s, x, y, align);
    }

    /** The width of {@code s} in logical units (null counts as empty). */
    public int getWidth(String s) {
        if (s == null || s.isEmpty()) return 0;
        // Reads metrics only, which is why the game thread may call it.
        BitmapFont.BitmapFontData data = face.font.getData();
        float w = 0;
        BitmapFont.Glyph last = null;
        for (int i = 0; i < s.length(); i++) {
            BitmapFont.Glyph glyph = data.getGlyph(s.charAt(i));
            // Characters outside CHARACTERS count as the missing glyph, or as nothing if the font
            // has none.
            if (glyph == null) glyph = data.missingGlyph;
            if (glyph == null) continue;
            // Kerning is added between each pair of glyphs, so a pair can measure narrower than
            // its glyphs' advances added up.
            if (last != null) w += last.getKerning(s.charAt(i)) * data.scaleX;
            // scaleX is 1/raster, which gives shim pixels.
            w += glyph.xadvance * data.scaleX;
            last = glyph;
        }
        // Rounded up after dividing by the zoom. 45 shim pixels at zoom 2 gives 23.
        return (int) Math.ceil(w / mGraphics.zoomLevel);
    }

    /** The line height in logical units. */
    public int getHeight() {
        // Shim-pixel line height, divided by the zoom and rounded up the same way as widths.
        return (int) Math.ceil(face.font.getLineHeight() / mGraphics.zoomLevel);
    }

    /**
     * Breaks {@code s} into lines no wider than {@code width}: at line breaks, between words, and
     * inside a word that is wider than a whole line.
     */
    public String[] splitFontArray(String s, int width) {
        // Gives the same lines as splitToLines, copied into an array.
        MyVector lines = splitToLines(s, width);
        String[] out = new String[lines.size()];
        for (int i = 0; i < out.length; i++) out[i] = (String) lines.elementAt(i);
        return out;
    }

    /** {@link #splitFontArray} as a vector of strings. */
    public MyVector splitToLines(String s, int width) {
        MyVector out = new MyVector();
        // Null gives no lines. An empty string gives one empty line.
        if (s == null) return out;
        // The -1 limit keeps trailing empty strings, so text ending in "\n" ends with an empty
        // line.
        for (String para : s.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            // Trailing spaces are dropped. A double space yields an empty word, which keeps both
            // spaces in the line.
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (getWidth(next) <= width) {
                    line.setLength(0);
                    line.append(next);
                    continue;
                }
                // The line cannot take this word, so the line is emitted and the word starts
                // fresh.
                if (line.length() > 0) out.addElement(line.toString());
                line.setLength(0);
                // A word wider than the line is cut where it stops fitting.
                while (word.length() > 1 && getWidth(word) > width) {
                    // Pieces are at least one character long, so the loop always shortens the
                    // word. A single character wider than the line gets a line of its own.
                    int cut = word.length() - 1;
                    while (cut > 1 && getWidth(word.substring(0, cut)) > width) cut--;
                    out.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                // The part that fits starts the next line, so later words may join it.
                line.append(word);
            }
            // Each paragraph ends its own line, even an empty paragraph.
            out.addElement(line.toString());
        }
        return out;
    }
}
