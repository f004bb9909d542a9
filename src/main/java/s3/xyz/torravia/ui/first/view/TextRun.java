package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;

/**
 * One text run with a cached {@link GlyphLayout}: {@link #setText} re-lays out
 * only on change, and {@link #draw} re-records the glyphs only when the color changes.
 */
final class TextRun {

    private final BitmapFont font;
    private final GlyphLayout layout = new GlyphLayout();
    private final Color laidOutIn = new Color();
    /**
     * Null until the constructor's setText call, which therefore needs a non-null string.
     */
    private String text;
    /**
     * Set only by draw(); setText clears it so the next draw re-records the layout with its
     * colour.
     */
    private boolean laidOut;

    TextRun(BitmapFont font, String text) {
        this.font = font;
        setText(text);
    }

    /** Re-lay out only on an actual change. */
    void setText(String s) {
        // A null argument throws here; the constructor is always reached with a value, so callers
        // must never pass null.
        if (s.equals(text) && laidOut) return;
        text = s;
        laidOut = false;
        // This uncoloured layout gives width() and height() right away, before the first draw.
        layout.setText(font, s);
    }

    String text() { return text; }

    float width() { return layout.width; }

    float height() { return layout.height; }

    /** Draw with the left edge at {@code x} and the top at {@code topY}.
     *  Re-records the glyphs only when {@code color} changed. */
    void draw(Batch batch, float x, float topY, Color color) {
        // Comparing with a copy of the last colour means a caller can mutate the same Color object
        // and still trigger a re-record.
        if (!laidOut || !laidOutIn.equals(color)) {
            layout.setText(font, text, color, 0, Align.left, false);
            laidOutIn.set(color);
            laidOut = true;
        }
        font.draw(batch, layout, x, topY);
    }
}
