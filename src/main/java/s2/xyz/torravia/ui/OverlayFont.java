package s2.xyz.torravia.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Roboto digits for the overlay's own world-space text (cooldown labels, the debug trace).
 *
 * <p>Glyphs are rasterised at the output pixel density and scaled back down, so they stay sharp while
 * keeping world-unit sizes.
 */
final class OverlayFont {
    private static final String FONT_PATH = "fonts/Roboto-Regular.ttf";
    /** Glyph size in world units before scaling to the output density. */
    private static final float LOGICAL_SIZE = 10f;

    private BitmapFont font;
    private float scale;

    /**
     * Returns the font for the viewport's current output density (backing-store scale times the
     * viewport's fit ratio), rebuilding it only when that density moved by more than 0.05, so a burst
     * of resizes does not become a burst of FreeType rasterisations.
     */
    BitmapFont get(Viewport viewport) {
        float want = density(viewport);
        // Rebuilds only when the density drifts by more than 0.05 from the last build, e.g. from
        // 2.0 to 2.04 keeps the old font.
        if (font == null || Math.abs(want - scale) > 0.05f) {
            build(want);
        }
        return font;
    }

    private static float density(Viewport viewport) {
        int points = Gdx.graphics.getWidth();
        // The backing scale is never below 1. A width of 0, such as a minimised window, is treated
        // as 1 so the division stays defined.
        float backing = points <= 0 ? 1f : Math.max(1f, (float) Gdx.graphics.getBackBufferWidth() / points);
        float fit = viewport.getScreenWidth() / viewport.getWorldWidth();
        // For example, a 2x backing store and a 1280-wide viewport over 640 world units gives a
        // density of 4.
        return Math.max(0.5f, backing * fit);
    }

    private void build(float density) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.classpath(FONT_PATH));
        try {
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            // At a density of 2 this gives a 20px glyph, which setScale(0.5) draws back at 10
            // world units.
            parameter.size = Math.max(6, Math.round(LOGICAL_SIZE * density));
            // Only digits and '.' are rasterised; any other character in a label will not render.
            parameter.characters = "0123456789.";
            parameter.color = Color.WHITE;
            // Dark rim keeps the digits readable over both bright icons and the world.
            parameter.borderColor = Color.BLACK;
            parameter.borderWidth = Math.max(1f, density);
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            BitmapFont next = generator.generateFont(parameter);
            next.getData().setScale(1f / density);
            next.setUseIntegerPositions(false);
            // The old font is freed only after the new one is built, so a failed generation keeps
            // the previous font.
            dispose();
            font = next;
            scale = density;
        } finally {
            generator.dispose();
        }
    }

    void dispose() {
        if (font != null) {
            font.dispose();
            font = null;
        }
    }
}
