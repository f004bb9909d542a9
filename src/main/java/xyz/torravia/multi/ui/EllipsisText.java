/*
 * Draws a single line of text clipped to a width, letting BitmapFont cut it short and append the
 * given truncation string. Null or empty text, or a non-positive width, draws nothing.
 */
package xyz.torravia.multi.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

final class EllipsisText {
    private EllipsisText() {
    }

    static void draw(BitmapFont font, Batch batch, String text, float x, float topY, float width, int align) {
        if (text == null || text.isEmpty() || width <= 0f) {
            return;
        }
        font.draw(batch, text, x, topY, 0, text.length(), width, align, false, "\u2026");
    }
}
