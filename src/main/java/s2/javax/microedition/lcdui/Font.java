package s2.javax.microedition.lcdui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

/**
 * Minimal MIDP Font for Scene2. Every face/style/size maps to one shared LibGDX BitmapFont,
 * created on first use.
 *
 * <p>The layout used for measuring is allocated once at the class level to avoid per-call
 * allocation during text measurement; it is shared, so measuring is not thread-safe.
 */
public final class Font {

    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_PLAIN = 0;
    public static final int SIZE_SMALL = 8;

    /**
     * Lazily created because a BitmapFont needs a live GL context; not synchronized, so it is
     * meant for the render thread.
     */
    private static BitmapFont defaultFont;
    private static final GlyphLayout LAYOUT = new GlyphLayout();
    private static final Font INSTANCE = new Font();

    /**
     * Every face, style and size returns the same instance.
     */
    public static Font getFont(int face, int style, int size) {
        return INSTANCE;
    }

    BitmapFont delegate() {
        BitmapFont current = defaultFont;
        if (current == null) {
            // The true argument flips the font for the y-down projection that canvas drawing uses.
            current = new BitmapFont(true);
            defaultFont = current;
        }
        return current;
    }

    public int stringWidth(String text) {
        // Null measures as the empty string instead of throwing.
        LAYOUT.setText(delegate(), text == null ? "" : text);
        // Rounded up so text never overflows the width reported to layout code.
        return (int) Math.ceil(LAYOUT.width);
    }

    public int getHeight() {
        return (int) Math.ceil(delegate().getLineHeight());
    }
}
