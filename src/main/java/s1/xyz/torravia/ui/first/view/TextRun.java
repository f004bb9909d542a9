/*
 * Caches one glyph layout for a string and its draw colour, and lays it out again only when the
 * text or the colour changes.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

/** A cached {@link GlyphLayout} for strings that redraw far more often than they change. */
final class TextRun {

    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private final Color laidOutIn = new Color();
    private String text;
    /**
     * False after setText, whose colourless layout draw must redo before first use.
     */
    private boolean laidOut;

    TextRun(BitmapFont font, String text) {
        this.font = font;
        setText(text);
    }

    void setText(String newText) {
        // newText must be non-null, since equals is called on it.
        if (newText.equals(text) && laidOut) {
            return;
        }
        text = newText;
        laidOut = false;
        layout.setText(font, newText);
    }

    String text() {
        return text;
    }

    float width() {
        return layout.width;
    }

    float height() {
        return layout.height;
    }

    void draw(Batch batch, float x, float topY, Color color) {
        // Compares colours by value, so drawing the same text in two alternating colours lays it
        // out on every call.
        if (!laidOut || !laidOutIn.equals(color)) {
            layout.setText(font, text, color, 0f, Align.left, false);
            laidOutIn.set(color);
            laidOut = true;
        }
        font.draw(batch, layout, x, topY);
    }
}
