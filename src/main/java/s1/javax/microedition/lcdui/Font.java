/*
 * Measures text with one shared font: every request returns the same instance, whose BitmapFont is
 * built on first use and measured through a shared GlyphLayout.
 */
package s1.javax.microedition.lcdui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public final class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int SIZE_SMALL = 8;

    private static BitmapFont defaultFont;
    private static final GlyphLayout LAYOUT = new GlyphLayout();
    private static final Font INSTANCE = new Font();

    /**
     * Always returns the single shared instance; face, style and size are
     * ignored.
     */
    public static Font getFont(int face, int style, int size) {
        return INSTANCE;
    }

    BitmapFont delegate() {
        if (defaultFont == null) {
            // The true flag flips the glyphs so they draw upright in y-down canvas coordinates.
            defaultFont = new BitmapFont(true);
        }
        return defaultFont;
    }

    public int stringWidth(String s) {
        LAYOUT.setText(delegate(), s == null ? "" : s);
        // Rounds up, so a 12.3-pixel layout width reports 13 and never undercuts the text.
        return (int) Math.ceil(LAYOUT.width);
    }

    public int getHeight() {
        return (int) Math.ceil(delegate().getLineHeight());
    }
}
