/*
 * Checks the game's bitmap fonts under headless GL, once mFont is set up. Vietnamese letters must
 * have glyphs of their own, text must reach the GPU when drawn, and splitting must give lines that
 * fit a width. HeadlessGl counts draw calls, which is how drawing is seen here.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import s1.javax.microedition.lcdui.Graphics;
import s1.xyz.torravia.gdx.VietnameseGlyphs;

class mFontTest {

    @BeforeAll
    static void gl() {
        HeadlessGl.start();
        mFont.init(2);
    }

    @Test
    void measuresAndDrawsVietnameseText() {
        // The Vietnamese letters have glyphs of their own: a letter without one would measure
        // like a character the font lacks.
        int missing = mFont.tahoma_7.getWidth("\u4E00");
        int own = 0;
        for (int i = 0; i < VietnameseGlyphs.LETTERS.length(); i++) {
            int lw = mFont.tahoma_7.getWidth(VietnameseGlyphs.LETTERS.substring(i, i + 1));
            assertTrue(lw > 0);
            if (lw != missing) own++;
        }
        // More than half the letters must differ from that width, which leaves room for letters
        // whose real width equals it.
        assertTrue(own > VietnameseGlyphs.LETTERS.length() / 2, own + " letters measured apart");
        String text = "Đăng nhập tài khoản";
        int w = mFont.tahoma_7_white.getWidth(text);
        assertTrue(w > mFont.tahoma_7_white.getWidth("Đăng nhập"));
        assertTrue(mFont.tahoma_7.getHeight() > 8 && mFont.tahoma_7.getHeight() < 20);

        SpriteBatch batch = new SpriteBatch();
        Pixmap px = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        Texture white = new Texture(px);
        px.dispose();
        batch.begin();
        // Draw count before drawing, so only this text's draws are compared.
        int before = HeadlessGl.draws.get();
        mGraphics g = new mGraphics(new Graphics(batch, white, 640, 360, 2));
        mFont.tahoma_7_yellow.drawString(g, text, 320, 10, 2);
        mFont.tahoma_7_yellow.drawStringBorder(g, "Ninja Thử", 20, 40, 0, mFont.tahoma_7_grey);
        batch.end();
        assertTrue(HeadlessGl.draws.get() > before, "the text reached the GPU");
        batch.dispose();
        white.dispose();
    }

    @Test
    void splitsTextIntoLinesThatFit() {
        String text = "Nhiệm vụ: tiêu diệt mười con quái vật ở làng đầu tiên\nrồi quay về gặp trưởng làng";
        // A 120-pixel limit with an explicit newline, so both wrapping and the forced break are
        // exercised.
        String[] lines = mFont.tahoma_7.splitFontArray(text, 120);
        assertTrue(lines.length >= 3);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(mFont.tahoma_7.getWidth(line) <= 120, line);
            joined.append(line).append(' ');
        }
        // Joining with single spaces rebuilds the text with its newline as a space, so the split
        // drops only the breaking spaces and keeps every letter.
        assertEquals(text.replace('\n', ' '), joined.toString().trim());
        // A word wider than the line is cut, never left overflowing.
        for (String line : mFont.tahoma_7.splitFontArray("Ngheeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee", 60)) {
            assertTrue(mFont.tahoma_7.getWidth(line) <= 60, line);
        }
        // Empty text still yields one line.
        assertEquals(1, mFont.tahoma_7.splitFontArray("", 60).length);
    }
}
