package s3.javax.microedition.lcdui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * Very small Font facade: exposes the J2ME constants the games use and
 * delegates stringWidth to libGDX's default BitmapFont. One Font instance.
 */
public final class Font {

    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int SIZE_SMALL = 8;

    /**
     * Created lazily on first use because a BitmapFont needs a live GL context.
     */
    private static BitmapFont defaultFont;
    /**
     * Shared layout, so stringWidth is not safe to call from several threads at once.
     */
    private static final GlyphLayout LAYOUT = new GlyphLayout();

    private static final Font INSTANCE = new Font();

    /**
     * Face, style and size are ignored; every call returns the same instance.
     */
    public static Font getFont(int face, int style, int size) {
        return INSTANCE;
    }

    BitmapFont delegate() {
        BitmapFont f = defaultFont;
        if (f == null) {
            f = new BitmapFont(true); // flipped -> top-left origin, matches J2ME
            defaultFont = f;
        }
        return f;
    }

    public int stringWidth(String s) {
        LAYOUT.setText(delegate(), s == null ? "" : s);
        // Rounded up so a measured width never undercuts the drawn text; 40.2 becomes 41.
        return (int) Math.ceil(LAYOUT.width);
    }

    public int getHeight() {
        return (int) Math.ceil(delegate().getLineHeight());
    }
}
