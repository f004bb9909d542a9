package s3.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Crisp cooldown labels on the overlay camera. The font is rasterised at the density of backbuffer
 * pixels per world unit and scaled back down, so it stays sharp however far the viewport is scaled.
 * The digits carry a black border so they read over any slot icon.
 */
final class OverlayFont {

    private static final String FONT_PATH = "fonts/Roboto-Regular.ttf";
    private static final float LOGICAL_SIZE = 10f;

    private BitmapFont font;
    private float scale;

    /** The font sized for the overlay viewport's current screen size, rebuilt when that drifts. */
    BitmapFont get(Viewport viewport) {
        float want = density(viewport);
        // Rebuilding only when the density drifts by more than 0.05 avoids regenerating the font
        // on small float changes.
        if (font == null || Math.abs(want - scale) > 0.05f) build(want);
        return font;
    }

    // Backbuffer pixels per world unit actually landing on screen. The backing ratio falls back to 1
    // while the window width is not yet known.
    private static float density(Viewport viewport) {
        int points = Gdx.graphics.getWidth();
        // On high-density displays the backbuffer is wider than the window; the ratio is never
        // taken below 1.
        float backing = points <= 0 ? 1f : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
        float fit = viewport.getScreenWidth() / viewport.getWorldWidth();
        // E.g. a 1280-wide viewport over a 640 world on a 2x backbuffer gives density 4, so the
        // font is rasterised at size 40 and drawn at scale 0.25.
        return Math.max(0.5f, backing * fit);
    }

    private void build(float density) {
        FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.classpath(FONT_PATH));
        try {
            FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // At least 6 pixels so a small viewport still rasterises legible glyphs.
            p.size = Math.max(6, Math.round(LOGICAL_SIZE * density));
            // Any other character has no glyph in this font.
            p.characters = "0123456789.";   // the only glyphs cooldowns print
            // White fill with a black border of at least one world unit.
            p.color = Color.WHITE;
            p.borderColor = Color.BLACK;
            p.borderWidth = Math.max(1f, density);
            p.minFilter = Texture.TextureFilter.Linear;   // drawn scaled to world units
            p.magFilter = Texture.TextureFilter.Linear;
            BitmapFont next = gen.generateFont(p);
            next.getData().setScale(1f / density);        // glyphs to the overlay's world units
            next.setUseIntegerPositions(false);           // correct for a font at any scale
            // The old font is freed only after the new one is built, so a failed build leaves the
            // previous font in use.
            dispose();
            font = next;
            scale = density;
        } finally {
            // The generator is needed only to rasterise, so it is released even when generation
            // throws.
            gen.dispose();
        }
    }

    void dispose() {
        if (font != null) { font.dispose(); font = null; }
    }
}
